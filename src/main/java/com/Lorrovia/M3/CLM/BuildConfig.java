package com.Lorrovia.M3.CLM;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
