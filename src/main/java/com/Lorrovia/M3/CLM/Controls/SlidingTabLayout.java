package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's getPageTitle. A tap on a
 * tab selects its page. The strip takes the pager's page-change listener slot and passes every
 * callback on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the listener that receives the pager's page-change callbacks; null stops them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Binds the strip to the pager and rebuilds the tabs from its adapter, so it is called again
     * after the adapter's pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(new InternalViewPagerListener());

        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext(), null, 0, R.style.Soho_Widget_Button_Tab);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(mTabClickListener);
            mTabStrip.addView(tab);
        }
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through setCurrentItem(int, boolean), so a pager with page changes switched
            // off ignores the tap.
            mViewPager.setCurrentItem(mTabStrip.indexOfChild(v), true);
        }
    };

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
