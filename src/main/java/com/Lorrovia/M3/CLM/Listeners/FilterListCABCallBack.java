/*
 * Drives the contextual action bar for the filter list. It inflates the cab_filter_list menu when
 * an action mode starts, tracks whether a mode is active, and forwards creation, destruction and
 * the delete item to a single listener. The delete callback receives the list given at
 * construction.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.Lorrovia.M3.CLM.R;
import com.branerix.m3.inforcontrols.listview.UIListview;

/**
 * Class to create the CAB for the filter list
 *
 */
public class FilterListCABCallBack implements ActionMode.Callback{
	/**
	 * Set when the menu is inflated and cleared in onDestroyActionMode; it keeps the menu from
	 * being inflated twice while a mode is active.
	 */
	private boolean						mInAction;
	private UIListview					mList;
	private OnFilterCABEventListener	mListener;
	
	
	public FilterListCABCallBack(UIListview list) {
		mList = list;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		
		if(!mInAction) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_filter_list, menu);
			mInAction	= true;
		}
		
		if(mListener != null)
			mListener.onCreateCAB(mode, menu);
		
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed on prepare.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		switch(item.getItemId()) {
		case R.id.cab_filter_list_delete_record:
			// A listener must be set before the delete item can be tapped, since it is called here
			// without a null check.
			mListener.onDeleteAction(mList);
			break;
		default:
			break;
		}
		// Returns false, so the item is reported as not handled even after the listener has run.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mInAction = false;
		if(mListener != null)
			mListener.onDestroyCAB(mode);
	}
	
	public boolean isInActionMode() {
		return mInAction;
	}
	
	public void setOnFilterCABEventListener(OnFilterCABEventListener listener) {
		mListener = listener;
	}

	public interface OnFilterCABEventListener {
		public void onCreateCAB(ActionMode mode, Menu menu);
		public void onDestroyCAB(ActionMode mode);
		public void onDeleteAction(UIListview list);
	}
}
