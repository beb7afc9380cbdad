/*
 * Wraps one EditText as a UIField and reads and writes its text as the field value. setInputType
 * chooses the keyboard class. setEnabled checks read-only state and then calls
 * setPhoneFieldListener, which turns a disabled phone field into a tappable link to the dialer.
 * setValue clears the change flag, while onTextChanged reports each edit to the listener and sets
 * it.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class UITextBox extends UIField implements TextWatcher {

    private EditText mEditText;

    public UITextBox(Context context) {
        super(context);

        mEditText = new EditText(context);
        addInputField(mEditText);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Setting read-only only ever disables the text box. Clearing the flag does not re-enable it,
     * which is left to setEnabled.
     */
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);

        if (isReadOnly()) {
            mEditText.setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        if (isReadOnly()) {
            mEditText.setEnabled(false);
            mEditText.setFocusable(false);
        } else {
            mEditText.setEnabled(enable);
        }

        setPhoneFieldListener();
    }

    @Override
    public void setValue(Object o) {
        mEditText.setText(String.valueOf(o));
        setHasChanges(false);

        if (getListener() != null) {
            getListener().onValueChange(this, o);
        }
    }

    public void setInputType(Type type) {
        // Text does nothing, so the EditText keeps whatever input type it already has.
        switch (type) {
            case Text:
                break;
            case NumberOnly:
                // This allows signed integers only, while Decimal allows a decimal point but no
                // sign.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case Decimal:
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case PhoneNumber:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
    }

    @Override
    public Object getValue() {
        return mEditText.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (getListener() != null) {
            getListener().onValueChange(this, charSequence.toString());
        }

        setHasChanges(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public void setPhoneFieldListener() {
        // Make an OnClickHandler to dial the number that's in the field.

        boolean isEnable = mEditText.isEnabled();

        // Only an exact TYPE_CLASS_PHONE matches, so a phone class combined with other flags is
        // left alone.
        if (mEditText.getInputType() == InputType.TYPE_CLASS_PHONE) {
            // An enabled phone field gets normal editing back, and any dial click handler added
            // while it was disabled is removed.
            if (isEnable) {
                mEditText.setFocusableInTouchMode(true);
                mEditText.setFocusable(true);
                mEditText.setOnClickListener(null);
            } else {
                // A disabled phone field is re-enabled so it receives clicks, but it stays
                // unfocusable, so a tap reaches the listener instead of opening the keyboard.
                mEditText.setEnabled(true);
                mEditText.setFocusable(false);
                mEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText num = (EditText) v;
                        String phoneNum = num.getText().toString();

                        // Empty text does nothing, and on devices without telephony the tap is
                        // ignored. Otherwise the dialer opens with the number filled in, without
                        // placing the call.
                        if (phoneNum != null && !phoneNum.isEmpty()) {
                            Context context = v.getContext();
                            PackageManager pm = context.getPackageManager();
                            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    public enum Type {
        NumberOnly,
        Decimal,
        Text,
        PhoneNumber
    }
}
