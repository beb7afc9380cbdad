/*
 * Pager adapter that serves the detail screen's tab pages from a list of fragments and takes tab
 * titles from a separate list of strings. The page count depends on the fragment list alone.
 * Titles are looked up at the same position and fall back to an empty string when the title list
 * is null or empty. Pages added later only appear after the caller tells the adapter its data has
 * changed, as PagerAdapter requires.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.Lorrovia.M3.CLM.utils.BaseFragmentV4;
import com.google.common.collect.Lists;

import java.util.List;

public class DetailTabPagerAdapter extends FragmentStatePagerAdapter {
	private List<BaseFragmentV4> mFragments;
    private List<String> mTitles; // 標題描述
    
    public DetailTabPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        mFragments = Lists.newArrayList();
        mTitles = titles; // 設置標題描述
    }

    /**
     * The given list is stored as is, not copied, so adding to it through either reference changes
     * the pages this adapter reports.
     */
    public DetailTabPagerAdapter(FragmentManager fm, List<BaseFragmentV4> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles; // 設置標題描述
    }

    @Override
    public Fragment getItem(int position) {
    	return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
    
    public void addFragmentPage( BaseFragmentV4 fragment ){
    	mFragments.add(fragment);
    }
    
    public void addFragmentPages( List<BaseFragmentV4> fragments ){
    	mFragments.addAll(fragments);
    }
    
    public void setTitles( List<String> titles ){
    	mTitles = titles;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // 設置標題描述
    	String rtnTitle = "";
    	
    	// A non-empty title list must have an entry for every page position, or get() throws for
    	// the later pages.
    	if( mTitles != null && mTitles.size() > 0 )
    		rtnTitle = mTitles.get(position);
    	
        return rtnTitle;
    }
}
