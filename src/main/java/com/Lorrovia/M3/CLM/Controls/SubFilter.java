/*
 * Spinner whose entries are the sub filters of one filter group, loaded through a loader callback
 * handler. The group id comes from the subfilter_filter_group_id XML attribute or from
 * setFilterGroupId, and the handler comes from setLoaderCallbackHandler. Both must be set before
 * the view is attached or loadSubFilters is called, because they are read when the loader is
 * created. When loading finishes, the loader is destroyed and the results become a new adapter.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.Lorrovia.M3.CLM.FilterList.SubFilterListModel;
import com.Lorrovia.M3.CLM.FilterList.SubFilterListRowAdapter;
import com.Lorrovia.M3.CLM.FilterList.SubFilterLoaderHandler;
import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.LoaderCallbackHandler;

import java.util.ArrayList;

/**
 * Class to handle the sub filter
 */
public class SubFilter extends Spinner implements SubFilterLoaderHandler.SubFilterLoaderHandlerListener {
	
	private String mFilterGroupId;
	private SubFilterLoaderHandler mHandler;
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	/**
	 * Set once results arrive, so a later reattach to the window does not start another load.
	 */
	private boolean mLoaded = false;


	public SubFilter(Context context) {
		super(context);
		init(context, null);
	}

	public SubFilter(Context context, int mode) {
		super(context, mode);
		init(context, null);
	}

	public SubFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public SubFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}
	
	@SuppressLint("Recycle")
	private final void init(Context ctx, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.SubFilter);
			mFilterGroupId = ta.getString(R.styleable.SubFilter_subfilter_filter_group_id);
		}
	}
	
	public void setFilterGroupId(String groupId)
	{
		mFilterGroupId = groupId;
	}
	
	public void setLoaderCallbackHandler(LoaderCallbackHandler<Cursor> loader)
	{
		mLoaderHandler = loader;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (mLoaderHandler != null && !mLoaded)
		{
			if (mHandler == null)
			{
				mHandler = new SubFilterLoaderHandler(getContext(), mFilterGroupId);
				mHandler.setListener(this);
			}
			mLoaderHandler.initLoader(mHandler, null);
		}
	}
	
	/**
	 * Unlike the attach path, this ignores mLoaded and always builds a fresh handler, so it
	 * reloads with the current group id. Without a loader callback handler it does nothing.
	 */
	public void loadSubFilters()
	{
		if (mLoaderHandler != null)
		{
			mHandler = new SubFilterLoaderHandler(getContext(), mFilterGroupId);
			mHandler.setListener(this);
			mLoaderHandler.initLoader(mHandler, null);
		}
	}

	@Override
	public void onSubFilterLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> loader, ArrayList<SubFilterListModel> data) {
		// The handler is cleared so that the next attach or reload creates a new one.
		mLoaderHandler.destroyLoader(mHandler);
		mHandler = null;
		
		SubFilterListRowAdapter adapter = new SubFilterListRowAdapter(getContext(), data);
		this.setAdapter(adapter);
		mLoaded = true;
	}

}
