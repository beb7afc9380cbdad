/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.branerix.m3.inforcontrols.ViewPager;

public class UIViewPager {}
