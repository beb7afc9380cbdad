package com.Lorrovia.M3.CLM.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;
import com.branerix.clm.common.LoaderCallbackHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for platform fragments. It keeps one inflated view for the fragment's lifetime and parses
 * JSON from the intent extra "data" and the argument "JSON_DATA". It also reaches the shared CLM,
 * CurrentContext and AppSettings lazily.
 */
public abstract class BaseFragment extends Fragment {
	
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	
	/**
	 * This is an extra object which will be send within this intent
	 */
	private JSONObject mData;
	
	private OnBaseViewCreatedListener mListener;
	
	private View mBaseView; 
	
	private CLM mCLM;
	
	private CurrentContext mCurrentCtx;
	
	private AppSettings mSettings;
	
	private JSONObject mBundleData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps mBaseView and the parsed data across configuration changes, so inflateView can
		// hand back the same view.
		setRetainInstance(true);
		// Must exist before initLoader or destroyLoader is called, since both dereference it.
		mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
		// If the extra is absent or not valid JSON, mData stays null and getData then returns
		// null.
		initializeDataFromActivity();
		initializeBundleData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the cached view from its old parent so inflateView can return it into a new
		// container. A view can have only one parent, so adding it again without this would fail.
		if (mBaseView != null) {
			ViewGroup parent = (ViewGroup) mBaseView.getParent();
			if (parent != null) {
				parent.removeView(mBaseView);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Will inflate a view
	 * @param inflater Provided by the onCreateView method
	 * @param resource The layout resource to inflate in this view
	 * @param container Provide by the onCreateView
	 * @param attachToRoot	You should pass false
	 * @return	The inflated view
	 */
	public View inflateView(LayoutInflater inflater, int resource, ViewGroup container, boolean attachToRoot) {
		// Inflates only once. Later calls ignore resource and container and return the cached
		// view, and the listener fires only on this first inflation.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(resource, container, attachToRoot);
			if (mListener != null) {
				mListener.onBaseViewCreated(mBaseView);
			}
		}
		
		return mBaseView;
	}
	
	/**
	 * Inflate resource in the parent view. 
	 * NOTE: Unlike inflateView, this method will recreate the view
	 * @param inflater
	 * @param resource
	 * @param container
	 * @param attachToRoot
	 * @return
	 */
	public View reinflateView(LayoutInflater inflater, int resource, ViewGroup container, boolean attachToRoot) {
		// Replaces the cached view without notifying the listener.
		mBaseView = inflater.inflate(resource, container, attachToRoot);
		return mBaseView;
	}
	
	/**
	 * Get the base view which has been inflated
	 * @return
	 */
	public View getBaseView() {
		return mBaseView;
	}
	
	/**
	 * Return the loader callback handler
	 * @return
	 */
	protected LoaderCallbackHandler<android.database.Cursor> getLoaderCallbackHandler() {
		return mLoaderHandler;
	}
	
	/**
	 * Will attempt to retrieve data from the current activity.
	 * This method expects that the data will be in a JSON format and will be stored
	 * in mData.
	 */
	private void initializeDataFromActivity() {
		if (mData == null) {
			Activity activity = getActivity();
			if (activity != null) {
				Intent i = activity.getIntent();
				if (i != null) {
					if (i.hasExtra("data")) {
						try {
							String value = i.getStringExtra("data");
							mData = new JSONObject(value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Retrieve and initialize bundle data (if any)
	 */
	private void initializeBundleData() {
		Bundle args = getArguments();
		if (args != null) {
			String data = args.getString("JSON_DATA");
			if (data != null) {
				try {
					mBundleData = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Get the data provided from the activity intent, if any.
	 * @param key
	 * @param returnType
	 * @return	mixed (Primitive)
	 */
	public <T> T getData(String key, Class<T> returnType) {
		Object o = null;
		try {
			// An absent key returns null. A present value of another type makes the cast throw
			// ClassCastException.
			if (mData != null && mData.has(key)) {
				o = mData.get(key);
			}
			else {
				return null;
			}
		} catch (JSONException err) {
			err.printStackTrace();
		}
				
		return returnType.cast(o);
	}
	
	/**
	 * Get the data provided from the bundle, if any
	 * @param key The key
	 * @param classType The return type
	 * @return mixed
	 */
	public <T> T getBundleData(String key, Class<T> classType) {
		Object o = null;
		try {
			// If the key is absent, get throws and null is returned. This requires a "JSON_DATA"
			// argument parsed in onCreate, otherwise mBundleData is null here.
			o = mBundleData.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return classType.cast(o);
	}
	
	public View findViewById(int id) {
		// Valid only after inflateView or reinflateView has set mBaseView.
		return mBaseView.findViewById(id);
	}
	
	public <T extends View> T findViewById(int id, Class<T> classType) {
		View v = mBaseView.findViewById(id);
		if (v == null) { 
			return null; 
		}
		
		return classType.cast(v);
	}
	
	public CLM getCLM() {
		if (mCLM == null) {
			// The first call needs an attached activity; after that the instance stays cached.
			mCLM = CLM.getInstance(getActivity());
		}
		
		return mCLM;
	}
	
	public CurrentContext getCurrentContext() {
		if (mCurrentCtx == null) {
			mCurrentCtx = CurrentContext.getInstance(getActivity());
		}
		
		return mCurrentCtx;
	}
	
	public AppSettings getSettings() {
		if (mSettings == null) {
			mSettings = AppSettings.getInstance(getActivity());
		}
		return mSettings;
	}
	
	public void setOnBaseViewCreated(OnBaseViewCreatedListener listener) {
		mListener = listener;
	}
	
	public void cache(String key, String value) {
		getCLM().cache(key, value);
	}
	
	public String getCached(String key) {
		return getCLM().getCache(key);
	}
	
	public static interface OnBaseViewCreatedListener {
		public void onBaseViewCreated(View v);
	}
	
	protected void destroyLoader(LoaderCallbackHandler.LoaderHandler<Cursor> loader) {
		mLoaderHandler.destroyLoader(loader);
	}
	
	protected void initLoader(LoaderCallbackHandler.LoaderHandler<Cursor> loader) {
		// Loader arguments are always null.
		mLoaderHandler.initLoader(loader, null);
	}
}
