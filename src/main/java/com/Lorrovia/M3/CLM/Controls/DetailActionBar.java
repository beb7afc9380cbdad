/*
 * A two-state header bar for detail screens, inflated from control_layout_detail_actionbar: a view
 * bar with title, subtitle and an action button, and an edit bar with a title plus done and cancel
 * buttons. setActionMode shows one of the two bars and hides the other. The three buttons report
 * clicks to this view, which forwards them to the one registered listener.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

public class DetailActionBar extends LinearLayout implements View.OnClickListener {

	/**
	 * VIEW shows the view bar; UPDATE and CREATE both show the edit bar.
	 */
	public enum ActionMode {
		VIEW, UPDATE, CREATE
	}

	private TextView mViewTitle;
	private TextView mViewSubTitle;
	private TextView mEditTitle;

	private Button mBtnAction;
	private ImageButton mBtnDone;
	private ImageButton mBtnCancel;

	private View mEditAB;
	private View mViewAB;
	private View mView;
	private OnActionBarButtonClickedListener mListener;

	public interface OnActionBarButtonClickedListener {

		/**
		 * When the done button cicked this listener will be called
		 */
		public void onDoneClicked();

		/**
		 * When the action button is clicked this listener will be called. Note
		 * the function of the action button is depending on action mode
		 * 
		 */
		public void onActionClicked();

		public void onCancelClicked();

	}

	public DetailActionBar(Context context) {
		super(context);
		initialize(context);
	}

	public DetailActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public DetailActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * All three constructors call this; the mView check means the layout is inflated and the
	 * button listeners attached only once per instance. The layout is attached to this
	 * LinearLayout, so the findViewById lookups search the inflated children.
	 */
	private final void initialize(Context context) {
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(
					R.layout.control_layout_detail_actionbar, this, true);

			mViewAB = findViewById(R.id.actionbar_detail_mode_view);
			mEditAB = findViewById(R.id.actionbar_detail_mode_edit);
			mViewTitle = (TextView) findViewById(R.id.detailview_actionbar_title1);
			mViewSubTitle = (TextView) findViewById(R.id.detailview_actionbar_title2);
			mEditTitle = (TextView) findViewById(R.id.detailview_actionbar_edit_text);

			mBtnAction = (Button) findViewById(R.id.detailview_actionbar_button_edit);
			mBtnDone = (ImageButton) findViewById(R.id.detailview_actionbar_button_ok);
			mBtnCancel = (ImageButton) findViewById(R.id.detailview_actionbar_button_cancel);

			mBtnAction.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
			mBtnDone.setOnClickListener(this);

		}
	}

	public void setEditTitle(String text) {
		mEditTitle.setText(text);
	}

	public void setViewTitle(String text) {
		mViewTitle.setText(text);
	}

	public void setViewSubtitle(String text) {
		mViewSubTitle.setText(text);

	}

	public void setActionMode(ActionMode action) {
		if (action == ActionMode.VIEW) {
			mEditAB.setVisibility(View.GONE);
			mViewAB.setVisibility(View.VISIBLE);
		} else {
			mViewAB.setVisibility(View.GONE);
			mEditAB.setVisibility(View.VISIBLE);
		}
	}

	public void setActionButtonEnabled(boolean enabled) {
		mBtnAction.setEnabled(enabled);
	}

	public void setActionButtonText(String text) {
		mBtnAction.setText(text);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE, not a
	 * boolean.
	 */
	public void setActionButtonVisible(int visible) {
		mBtnAction.setVisibility(visible);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null makes the buttons do
	 * nothing.
	 */
	public void setOnActionBarButtonClickedListener(
			OnActionBarButtonClickedListener listener) {
		mListener = listener;
	}

	/**
	 * Maps the clicked button's id to a callback: cancel to onCancelClicked, ok to onDoneClicked,
	 * edit to onActionClicked. With no listener set, clicks are dropped.
	 */
	@Override
	public void onClick(View view) {
		if (mListener != null) {
			switch (view.getId()) {
			case R.id.detailview_actionbar_button_cancel:
				mListener.onCancelClicked();
				break;
			case R.id.detailview_actionbar_button_ok:
				mListener.onDoneClicked();
				break;
			case R.id.detailview_actionbar_button_edit:
				mListener.onActionClicked();
				break;
			}
		}
	}

}
