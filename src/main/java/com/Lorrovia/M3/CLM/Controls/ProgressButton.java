/*
 * Button that swaps itself for a progress indicator while an action runs. A tap hides the button,
 * shows the indicator, raises the in-progress flag and then notifies the listener. The caller must
 * call progressFinished to bring the button back, since nothing in this class does that on its
 * own.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.Lorrovia.M3.CLM.R;

public class ProgressButton extends LinearLayout implements View.OnClickListener {

	private Button mBtn;
	private ProgressBar mProgress;
	private OnProgressButtonClickListener mListener;
	private boolean mOnProgress;
	
	public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener)
	{
		mListener = listener;
	}
	
	public ProgressButton(Context context) {
		super(context);
		init(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private final void init(Context ctx, AttributeSet attrs)
	{
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this with true places the button and the indicator inside the layout, so
		// findViewById below can find them.
		inflater.inflate(R.layout.control_progress_button, this, true);
		
		mBtn = (Button)findViewById(R.id.progress_control_button_btn);
		mProgress = (ProgressBar)findViewById(R.id.progress_control_button_sign);
		
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.progress_control_button_btn)
		{
			mProgress.setVisibility(View.VISIBLE);
			mBtn.setVisibility(View.GONE);
			mOnProgress = true;
			
			if (mListener != null)
				mListener.onProgressButtonClick();
		}
	}
	
	/**
	 * Reverses onClick: the indicator is hidden, the button shows again and the flag is cleared.
	 */
	public void progressFinished()
	{
		mProgress.setVisibility(View.GONE);
		mBtn.setVisibility(View.VISIBLE);
		mOnProgress = false;
	}
	
	public boolean isOnProgress()
	{
		return mOnProgress;
	}
	
	public void setText(String text)
	{
		mBtn.setText(text);
	}
	
	public void setText(int res)
	{
		mBtn.setText(res);
	}
	
	public void performButtonClick()
	{
		mBtn.performClick();
	}
	
	/**
	 * Only the inner button is switched, the layout's own enabled state is left alone, and
	 * isEnabled reads the button's state back.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mBtn.setEnabled(enabled);
	}
	
	@Override
	public boolean isEnabled() {
		return mBtn.isEnabled();
	}
	
	public static interface OnProgressButtonClickListener
	{
		public void onProgressButtonClick();
	}
}
