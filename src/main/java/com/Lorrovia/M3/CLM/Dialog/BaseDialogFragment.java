/*
 * Base for the app's dialog fragments. It keeps one inflated root view, binds annotated fields to
 * that view with ButterKnife, and offers plain and typed view lookups. On creation it parses the
 * hosting activity's "data" intent extra as JSON, which getData then reads by key and casts to the
 * requested type. The CLM, CurrentContext and AppSettings instances are fetched lazily from the
 * activity and cached.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment
{
    private View mView;
    private CLM mCLM;
    private CurrentContext mCurrentCtx;
    private AppSettings mSettings;
    /**
     * Parsed from the activity's "data" extra; it stays null when the extra is absent or is not
     * valid JSON.
     */
    private JSONObject mData;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // The instance is retained, so this runs once and not on each configuration change.
        initializeDataFromActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) parent.removeView(mView);
        }
        super.onDestroyView();
    }

    /**
     * Gives the shown dialog's window the notebook's size, a transparent background and the
     * grow-and-shrink animation.
     */
    protected void setNotebookWindow()
    {
        // Does nothing when no dialog exists yet, so it only takes effect after the dialog has
        // been created.
        if (getDialog() != null) {
            int width = getResources().getDimensionPixelOffset(R.dimen.notebook_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.notebook_height);
            getDialog().getWindow().setLayout(width, height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimationGrowAndShrink;
        }
    }

    public void inflateBaseView(LayoutInflater inflater, int layout, ViewGroup container)
    {
        mView = inflater.inflate(layout, container, false);

        // Injection needs the inflated view, so it must come after the assignment to mView.
        ButterKnife.inject(this, mView);
    }

    public View findViewById(int resourceId)
    {
        return mView.findViewById(resourceId);
    }

    public <T extends View> T findViewById(int id, Class<T> type)
    {
        View view = mView.findViewById(id);
        // Returns null when no view has this id, while type.cast throws ClassCastException when
        // the view has a different class.
        if(view == null) return null;
        return type.cast(view);
    }

    public View getBaseView()
    {
        return mView;
    }

    public CLM getCLM()
    {
        if(mCLM == null) mCLM = CLM.getInstance(getActivity());
        return mCLM;
    }

    public CurrentContext getCurrentContext()
    {
        if (mCurrentCtx == null) mCurrentCtx = CurrentContext.getInstance(getActivity());
        return mCurrentCtx;
    }

    public AppSettings getAppSettings()
    {
        if (mSettings == null) mSettings = AppSettings.getInstance(getActivity());
        return mSettings;
    }

    public String getCLMString(String key)
    {
        // Delegates to the cached CLM instance, so it needs an attached activity on first use.
        return getCLM().getString(key);
    }

    private void initializeDataFromActivity()
    {
        if( mData == null ) {
            Activity act = getActivity();
            if (act != null) {
                Intent i = act.getIntent();
                // Only the "data" extra is read. A parse failure is printed and leaves mData null,
                // so every later getData call returns null.
                if (i != null && i.hasExtra("data")) {
                    try {
                        mData = new JSONObject(i.getStringExtra("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public <T> T getData(String name, Class<T> type)
    {
        Object o = null;
        try {
            // Returns null when nothing was parsed or the key is missing. The stored value is cast
            // as it is, so a JSON number requested as String.class throws ClassCastException
            // instead of being converted.
            if (mData != null && mData.has(name)) {
                o = mData.get(name);
            }
            else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type.cast(o);
    }
}
