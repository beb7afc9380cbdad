/*
 * Starts the contextual action mode when a filter list row is long pressed, records that row as
 * selected in both the list and the adapter, and highlights it. The view highlighted the previous
 * time is reset to white, so only the latest long-pressed row keeps the highlight.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;
import com.branerix.m3.inforcontrols.listview.UIListview;

public class FilterListLongPressedListener implements AdapterView.OnItemLongClickListener {
	/**
	 * The last highlighted row view; it is null until the first long press.
	 */
	private View	mPreviousView	= null;
	private final Activity    			mAct;
	private final ActionMode.Callback	mCabListener;
	private FilterListItemAdapter 		mAdapter;
	private ActionMode					mActionMode;
	private Resources					mRes;
	
	public FilterListLongPressedListener(Activity act, FilterListItemAdapter adapter, ActionMode.Callback cabListener) {
		mAct		= act;
		mAdapter	= adapter;
		mCabListener = cabListener;
		mRes = act.getResources();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		UIListview list = (UIListview) parent;
		list.setSelectedIndex(position);
		// The returned mode is kept for getActionMode until destroyActionMode clears it.
		mActionMode	= mAct.startActionMode(mCabListener);
		
		if(mPreviousView != null) {
			mPreviousView.setBackgroundColor(mRes.getColor(android.R.color.white));
		}
		
		TextView filterTextView = (TextView) view.findViewById(R.id.filterlist_title);
		@SuppressWarnings("unused")
		String text = filterTextView.getText().toString();
		
		mAdapter.setItemSelected(position);
		view.setBackgroundColor(mRes.getColor(R.color.soho_light_azure));
		mPreviousView = view;
		
		// Returning true consumes the long press, so no normal click follows.
		return true;
	}
	
	public void destroyActionMode() {
		mActionMode = null;
	}
	
	public ActionMode getActionMode() {
		return mActionMode;
	}

}
