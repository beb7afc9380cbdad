/*
 * Fragment dialog with a shared title bar: a title, a close button, an action button with a
 * progress spinner, and a content container that subclasses fill through onInflateContent. The
 * frame is inflated once and kept, because the instance is retained, and it is detached from its
 * parent whenever the view is destroyed so that the next onCreateView can return it again. A click
 * on the action button calls the onActionButtonClick hook and puts the button into a busy state
 * until progressFinished runs.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;

public class BaseDialog extends BaseDialogFragment
{
    private View mView;
    private CLM mCLM;
    private TextView mTitle;
    private ImageButton mClose;
    private Button mAction;
    private ProgressBar mProgress;
    private LinearLayout mContainer;
    /**
     * setActionButtonText saves the label here so that progressFinished can restore it after the
     * busy state has blanked the button.
     */
    private String mActionText;
    private CurrentContext mCurrentCtx;
    private AppSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView()
    {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown here
        // from reporting a dismissal that would remove the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            // A view can have only one parent, so the kept view is detached here; otherwise adding
            // it again from the next onCreateView would fail.
            if (parent != null) parent.removeView(mView);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call inflates and wires the frame. Later calls reuse the retained view,
        // but onInflateContent still runs on each call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.dialog_title_bar, container, false);
            mTitle = (TextView) findViewById(R.id.dialog_actionbar_text);
            mClose = (ImageButton) findViewById(R.id.dialog_actionbar_close);
            mAction = (Button) findViewById(R.id.dialog_button_action);
            mProgress = (ProgressBar) findViewById(R.id.dialog_progress);
            mContainer = (LinearLayout) findViewById(R.id.dialog_content_container);

            mClose.setOnClickListener(onButtonClick);
            mAction.setOnClickListener(onButtonClick);
        }

        onInflateContent(inflater, mContainer);

        return mView;
    }

    /**
     * Hook for subclasses to inflate their body into the frame's content container, which is
     * passed in as container.
     */
    public View onInflateContent(LayoutInflater inflater, ViewGroup container)
    {
        // Children override me instead.
        return null;
    }

    @Override
    public void inflateBaseView(LayoutInflater inflater, int layout, ViewGroup container)
    {
        mView = inflater.inflate(layout, container, false);
    }

    @Override
    public View findViewById(int resourceId)
    {
        // Searches mView, so it works only after onCreateView or inflateBaseView has set it.
        return mView.findViewById(resourceId);
    }

    @Override
    public View getBaseView()
    {
        return mView;
    }

    @Override
    public CLM getCLM()
    {
        // Fetched from the activity on first use and then cached, so the fragment must be attached
        // at that point.
        if (mCLM == null) mCLM = CLM.getInstance(getActivity());
        return mCLM;
    }

    @Override
    public CurrentContext getCurrentContext()
    {
        if (mCurrentCtx == null) mCurrentCtx = CurrentContext.getInstance(getActivity());
        return mCurrentCtx;
    }

    @Override
    public AppSettings getAppSettings()
    {
        if (mSettings == null) mSettings = AppSettings.getInstance(getActivity());
        return mSettings;
    }

    public void setActionButtonText(String text)
    {
        mActionText = text;
        mAction.setText(text);
    }

    public void setActionBarTitle(String title)
    {
        mTitle.setText(title);
    }

    private final View.OnClickListener onButtonClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.dialog_actionbar_close:
                    dismiss();
                    break;
                case R.id.dialog_button_action:
                    onActionButtonClick();
                    // While the spinner shows, the button is disabled and blanked, so further
                    // clicks cannot start the action again until progressFinished restores it.
                    mProgress.setVisibility(View.VISIBLE);
                    mAction.setEnabled(false);
                    mAction.setText("");
                    break;
            }
        }
    };

    public void onActionButtonClick()
    {

    }

    public void progressFinished()
    {
        mProgress.setVisibility(View.GONE);
        mAction.setEnabled(true);
        // If setActionButtonText was never called, mActionText is null and the button is left with
        // empty text.
        mAction.setText(mActionText);
    }
}
