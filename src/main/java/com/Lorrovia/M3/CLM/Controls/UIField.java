/*
 * Provides the shared frame for form fields: a label, a mandatory sign and a container into which
 * each subclass puts its own input view. Subclasses supply getValue and setValue, call getListener
 * to report edits and keep the hasChanges flag up to date. Read-only state is only stored here,
 * and subclasses act on it in setEnabled.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

public abstract class UIField extends LinearLayout {

    /**
     * Each field has one params object, applied to its input view so that the view fills the row
     * width and wraps its height.
     */
    private final LinearLayout.LayoutParams PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    private TextView mTextLabel;
    private TextView mSign;
    private LinearLayout mInputContainer;

    private OnValueChangedListener mListener;
    private boolean mMandatory;
    private boolean mReadOnly;
    private boolean mHasChanges;

    public UIField(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root and attaching the result makes the layout's views
        // children of the field, so findViewById below can find them.
        li.inflate(R.layout.ui_control_field, this, true);

        mTextLabel = (TextView) findViewById(R.id.field_label);
        mSign = (TextView) findViewById(R.id.field_mandatory_sign);
        mInputContainer = (LinearLayout) findViewById(R.id.field_input_container);
    }

    public void addInputField(View v) {
        v.setLayoutParams(PARAMS);
        mInputContainer.addView(v);
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mMandatory) {
        this.mMandatory = mMandatory;
        // The sign view is visible only for mandatory fields and takes no space otherwise.
        mSign.setVisibility(mMandatory ? VISIBLE : GONE);
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean mReadOnly) {
        this.mReadOnly = mReadOnly;
    }

    public boolean hasChanges() {
        return mHasChanges;
    }

    public void setHasChanges(boolean hasChanges) {
        mHasChanges = hasChanges;
    }

    public void setLabelText(String text) {
        mTextLabel.setText(text);
    }

    public String getLabelText() {
        return mTextLabel.getText().toString();
    }

    public abstract Object getValue();

    public abstract void setValue(Object o);

    public void setOnValueChangedListener(OnValueChangedListener mListener) {
        this.mListener = mListener;
    }

    protected OnValueChangedListener getListener() {
        return mListener;
    }

    public interface OnValueChangedListener {
        void onValueChange(UIField field, Object newValue);
    }
}
