/*
 * Declares an empty public class with no fields or methods.
 */
package com.Lorrovia.M3.CLM.database.contract;

public class StringContract {}
