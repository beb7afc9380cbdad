package com.Lorrovia.M3.CLM.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support-library counterpart of BaseFragment without loader handling or a retained instance. It
 * reuses BaseFragment's listener interface.
 */
public abstract class BaseFragmentV4 extends Fragment {
	
	/**
	 * This is an extra object which will be send within this intent
	 */
	private JSONObject mData;
	
	private BaseFragment.OnBaseViewCreatedListener mListener;
	
	private View mBaseView; 
	
	private CLM mCLM;
	
	private CurrentContext mCurrentCtx;
	
	private AppSettings mSettings;
	
	private JSONObject mBundleData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the "data" extra is absent or not valid JSON, mData stays null and getData then
		// returns null.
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
		// container. A view can have only one parent.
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
		// Inflates only once. Later calls return the cached view, and the listener fires only on
		// the first inflation.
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
	 * NOTE: Unlike inflateView, this method will always inflate a new view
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
			// An absent key returns null. A value of another type makes the cast throw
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
	 * @param key
	 * @param returnType
	 * @return mixed
	 */
	public <T> T getBundleData(String key, Class<T> returnType) {
		// Parsing is retried on each call while no bundle data exists. If the arguments still lack
		// "JSON_DATA", mBundleData stays null.
		if(mBundleData == null) {
			initializeBundleData();
		}
		
		Object obj = null;
		try {
			// Unlike BaseFragment, an absent key returns null without going through an exception.
			if (mBundleData != null && mBundleData.has(key)) {
				obj = mBundleData.get(key);
			}
			
		} catch(JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return returnType.cast(obj);
	}
	
	public View findViewById(int id) {
		// Valid only after mBaseView has been inflated.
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
	
	public void setOnBaseViewCreated(BaseFragment.OnBaseViewCreatedListener listener) {
		mListener = listener;
	}
	
	public void cache(String key, String value) {
		getCLM().cache(key, value);
	}
	
	public String getCached(String key) {
		return getCLM().getCache(key);
	}
	
}
