/*
 * Extends the support ViewPager with two separate switches. One blocks finger swiping by refusing
 * to intercept or handle touches, and the other blocks page changes made through the two-argument
 * setCurrentItem. Both constructors start with both switches on.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UIViewPager extends ViewPager {

    private boolean mSwipingEnabled;
    private boolean mChangePageEnabled;

    public UIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSwipingEnabled = true;
        mChangePageEnabled = true;
    }

    public UIViewPager(Context context) {
        super(context);

        mSwipingEnabled = true;
        mChangePageEnabled = true;
    }

    public void setSwipingEnable(boolean swipingEnabled) {
        this.mSwipingEnabled = swipingEnabled;
    }

    public void setChangePageEnabled(boolean mChangePageEnabled) {
        this.mChangePageEnabled = mChangePageEnabled;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mChangePageEnabled) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, drags are left to the page's own views.
        return mSwipingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it goes back up to the parent views.
        return mSwipingEnabled ? super.onTouchEvent(event) : false;
    }
}
