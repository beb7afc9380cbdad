/*
 * Holds a loader callback wrapper, the loader handler to tear down and an optional action, so
 * subclasses can destroy their loader once its data has been used.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.database.Cursor;

import com.branerix.clm.common.LoaderCallbackHandler;

/**
 * Base class to save common objects used or referenced by subclasses of this class
 * @see FilterListMetaDataReceivedListener
 * @see FilterListDataReceivedListener
 *
 */
public abstract class BaseListener {
	private LoaderCallbackHandler.LoaderHandler<Cursor>			mHandler;
	private LoaderCallbackHandler<Cursor>	mLoaderHandler;
	private ActionListener					mListener;
	
	/**
	 * Must be called before destroyHandler or initAction, since both use these fields.
	 */
	public void setLoaderObjects(LoaderCallbackHandler<Cursor> loaderHandler, LoaderCallbackHandler.LoaderHandler<Cursor> handler) {
		mHandler		= handler;
		mLoaderHandler	= loaderHandler;
	}
	
	protected void destroyHandler() {
		mLoaderHandler.destroyLoader(mHandler);
	}
	
	/**
	 * Runs the action first and then destroys the loader; setActionListener must have been called
	 * before this.
	 */
	public void initAction() {
		mListener.executeAction();
		destroyHandler();
	}
	
	protected void setActionListener(ActionListener listener) {
		mListener = listener;
	}
	
	protected interface ActionListener {
		public void executeAction();
	}

}
