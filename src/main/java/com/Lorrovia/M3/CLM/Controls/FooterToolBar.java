/*
 * Composite footer bar built from an inflated layout with assign, share and contact buttons, their
 * captions and a follow switch. Construction inflates the layout into the bar, binds the child
 * views to the annotated fields and routes the three buttons to one shared click listener. That
 * listener turns the clicked view's id into an index constant and forwards it to the registered
 * listener. The visibility setters switch each control group between VISIBLE and GONE.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.Lorrovia.M3.CLM.R;

public class FooterToolBar extends LinearLayout {

	@InjectView(R.id.toolbar_assign_text)
	TextView mtvAssign;
	
	@InjectView(R.id.toolbar_contact_text)
	TextView mtvContact;
	
	@InjectView(R.id.toolbar_assign_button)
	ImageButton mBtnAssign;
	
	@InjectView(R.id.toolbar_share_text)
	TextView mtvShare;
	
	@InjectView(R.id.toolbar_share_button)
	ImageButton mBtnShare;
	
	@InjectView(R.id.toolbar_follow)
	Switch mFollow;
	
	@InjectView(R.id.toolbar_contact_button)
	ImageButton mBtnContact;
	
	/**
	 * These are the indices passed to OnToolbarButtonClicked, and a click on any other view id
	 * yields -1.
	 */
	public final static int BTN_ASSIGN = 0;
	public final static int BTN_SHARE = 1;
	public final static int BTN_CONTACT = 2;
	private OnToolbarButtonClickedListener mListener;
	
	private final OnClickListener onButtonClicked = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The value stays -1 when the id matches none of the three buttons, and clicks made
			// before a listener is set are dropped.
			int buttonIndex = -1;
			if (v.getId() == R.id.toolbar_assign_button)
				buttonIndex = BTN_ASSIGN;
			else if (v.getId() == R.id.toolbar_contact_button)
				buttonIndex = BTN_CONTACT;
			else if (v.getId() == R.id.toolbar_share_button)
				buttonIndex = BTN_SHARE;
			
			if (mListener != null)
				mListener.OnToolbarButtonClicked(buttonIndex);
		}
	};

	public FooterToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FooterToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FooterToolBar(Context context) {
		super(context);
		init(context);
	}

	private final void init(Context ctx) 
	{
		final View view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_toolbar, this);
		// Binding must come before the listener calls below, because the button fields are null
		// until it runs.
		ButterKnife.inject(this,view);
		
		mBtnAssign.setOnClickListener(onButtonClicked);
		mBtnContact.setOnClickListener(onButtonClicked);
		mBtnShare.setOnClickListener(onButtonClicked);
	}
	
	public void setFollowVisible(boolean visible)
	{
		int vis = (visible) ? VISIBLE : GONE;
		mFollow.setVisibility(vis);
	}
	
	/**
	 * Hides or shows the button and its caption together, and GONE rather than INVISIBLE lets the
	 * remaining controls close the gap.
	 */
	public void setContactControlVisible(boolean visible)
	{
		int vis = (visible) ? VISIBLE : GONE;
		mBtnContact.setVisibility(vis);
		mtvContact.setVisibility(vis);
	}
	
	public void setAssignControlVisible(boolean visible)
	{
		int vis = (visible) ? VISIBLE : GONE;
		mBtnAssign.setVisibility(vis);
		mtvAssign.setVisibility(vis);
	}
	
	public void setShareControlVisible(boolean visible)
	{
		int vis = (visible) ? VISIBLE : GONE;
		mBtnShare.setVisibility(vis);
		mtvShare.setVisibility(vis);
	}

	public void setOnToolbarButtonClickedListener(OnToolbarButtonClickedListener listener)
	{
		mListener = listener;
	}
	
	public static interface OnToolbarButtonClickedListener
	{
		public void OnToolbarButtonClicked(int buttonIndex);
	}
}
