/*
 * Shows a date, or a date with a time, as a formatted label inside the UIField frame and lets the
 * user pick a new one in a dialog. Tapping the label or the icon builds a dialog with new
 * DatePicker and TimePicker views, which start from the current value. The Set button copies their
 * fields into mCal and passes the result to setValue, which reformats the label, notifies the
 * listener and marks the field changed. The value lives in mCal, or in mDate when useCalendar is
 * false, and getValue reads from the same holder. setTimeZone affects mCal only before the first
 * value creates it, because initializeCalendar reuses an existing calendar.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UIDateTimePicker extends UIField implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(UIDateTimePicker picker, long newDateTime);
    }

    private TextView mDateTimeLabel;
    private ImageButton mButton;
    /**
     * Holds the picked instant, and null means no value. initializeCalendar creates it lazily in
     * mTimeZone.
     */
    private Calendar mCal;
    private CLM mCLM;
    private SimpleDateFormat mDateFormatter;
    /**
     * Second holder for the value, used instead of mCal when mUseCalendar is false. It starts as
     * the current time.
     */
    private Date mDate;
    /**
     * Chooses whether mCal or mDate is the source for formatting, for getValue and for the date
     * picker's starting date.
     */
    private boolean mUseCalendar;
    private TimeZone mTimeZone;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private boolean mDateOnly;
    private String mHint;

    /**
     * Registered on the AM/PM spinner so that flipping it shifts the hour by twelve. An hour of 12
     * or less gains 12 and a later hour loses 12, so 9 becomes 21 and 15 becomes 3.
     */
    private NumberPicker.OnValueChangeListener ON_AM_PM_CHANGED = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int old, int newValue) {
            int val = 12;
            int hour = mTimePicker.getCurrentHour();
            if (hour == 12 || hour < 12) {
                val = 1 * val;
            } else if (hour == 24 || hour > 12) {
                val = -1 * val;
            }
            mTimePicker.setCurrentHour(mTimePicker.getCurrentHour() + val);
        }
    };

    /**
     * Handles both dialog buttons. Set reads the pickers of the most recently opened dialog. In
     * date-only mode the hour and minute become 0, and because this five-argument set leaves
     * seconds and milliseconds untouched, they keep whatever mCal held before.
     */
    private final android.content.DialogInterface.OnClickListener mDialogButtonClickListener =
            new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case android.content.DialogInterface.BUTTON_POSITIVE:
                            // Set calendar with correct Datetime values
                            initializeCalendar();
                            if (mDateOnly) {
                                mCal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), 0, 0);
                            } else {
                                mCal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                            }

                            // Going through setValue reformats the label, notifies the listener
                            // and marks the field changed.
                            if (mUseCalendar) {
                                setValue(mCal.getTimeInMillis());
                            } else {
                                setValue(mCal.getTimeInMillis());
                            }
                            break;
                        case android.content.DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };

    @SuppressLint("InflateParams")
    public UIDateTimePicker(Context context, boolean useDatePickerOnly) {
        super(context);

        this.mCLM = CLM.getInstance(context);
        this.mDateOnly = useDatePickerOnly;
        mDate = new Date();

        // The inflated row is handed to UIField, which places it in its input container. Both the
        // text and the icon open the dialog.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_control_datetime_picker, null);
        mDateTimeLabel = (TextView) v.findViewById(R.id.datetimepicker_text);
        mButton = (ImageButton) v.findViewById(R.id.datetimepicker_icon);

        mDateTimeLabel.setOnClickListener(this);
        mButton.setOnClickListener(this);

        if (mDateOnly) {
            mDateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        } else {
            // The hh and a fields give a 12-hour clock with an AM/PM marker.
            mDateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        }

        addInputField(v);
    }

    /**
     * The zone goes to the formatter now and is kept for initializeCalendar, which uses it only
     * while mCal is still null. setValue later gives the formatter mCal as its calendar, so the
     * label follows mCal's zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.mTimeZone = timeZone;
        mDateFormatter.setTimeZone(timeZone);
    }

    @Override
    public void setValue(Object millis) {
        if (millis == null || String.valueOf(millis).isEmpty()) {
            mCal = null;
            mDateTimeLabel.setText("");
        } else {
            try {
                long time = Long.parseLong(String.valueOf(millis));

                String formatted = null;

                initializeCalendar();
                // Formatting with mCal as the formatter's calendar makes the label use mCal's time
                // zone.
                mDateFormatter.setCalendar(mCal);
                if (mUseCalendar) {
                    mCal.setTimeInMillis(time);
                    formatted = mDateFormatter.format(mCal.getTime());
                } else {
                    if (mDate == null) {
                        mDate = new Date();
                    }

                    mDate.setTime(mCal.getTimeInMillis());
                    mDate.setTime(time);

                    formatted = mDateFormatter.format(mDate.getTime());
                }

                mDateTimeLabel.setText(formatted);
                if (getListener() != null) {
                    getListener().onValueChange(this, millis);
                }

                // Any accepted value marks the field changed, including one set from code.
                setHasChanges(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void useCalendar(boolean useCalendar) {
        this.mUseCalendar = useCalendar;
    }

    @Override
    public Object getValue() {
        // Returns epoch milliseconds as a Long from whichever holder useCalendar selects. It
        // returns null while mCal is null, even in mDate mode.
        return mCal == null ? null : mUseCalendar ? mCal.getTimeInMillis() : mDate.getTime();
    }

    /**
     * Epoch milliseconds do not depend on the zone, so this returns the same number as mCal's
     * time. mCal must already exist, because it is read without a null check.
     */
    public Object getValueInUTC() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(mCal.getTimeInMillis());
        return cal.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        View layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_datetime_selection, null);

        mDatePicker = (DatePicker) layout.findViewById(R.id.datetime_datePicker);
        mTimePicker = (TimePicker) layout.findViewById(R.id.datetime_timePicker);
        // Internal framework id of the TimePicker's AM/PM spinner
        View am_pmButton = mTimePicker.findViewById(16909095);

        // The listener is attached only when that id resolves to a NumberPicker. Otherwise the
        // spinner keeps its default behavior.
        if ((am_pmButton != null) && (am_pmButton instanceof NumberPicker)) {
            ((NumberPicker) am_pmButton).setOnValueChangedListener(ON_AM_PM_CHANGED);
        }

        // When there is no value yet, the pickers start at the current time.
        Calendar defaultCal = mCal == null ? Calendar.getInstance() : mCal;

        // In mDate mode the date comes from mDate, but the time picker still reads defaultCal
        // below.
        if (mUseCalendar) {
            mDatePicker.init(defaultCal.get(Calendar.YEAR), defaultCal.get(Calendar.MONTH), defaultCal.get(Calendar.DATE), this);
        } else {
            // Date.getYear() counts years from 1900
            mDatePicker.init(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate(), this);
            // Zeroing mDate's time of day changes the stored value itself, before the user
            // confirms anything.
            mDate.setHours(0);
            mDate.setMinutes(0);
            mDate.setSeconds(0);
        }
        mTimePicker.setCurrentHour(defaultCal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(defaultCal.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(this);

        if (mDateOnly) {
            // The time picker is hidden, not removed, and the Set handler ignores it in this mode.
            mTimePicker.setVisibility(View.GONE);
        }

        // The title and button labels come from mCLM string lookups, and both buttons share one
        // handler.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.Soho_Theme_Dialog);
        dialogBuilder.setTitle(mCLM.getString("datetime_text"))
                .setView(layout)
                .setPositiveButton(mCLM.getString("set_text"), mDialogButtonClickListener)
                .setNegativeButton(mCLM.getString("cancel_text"), mDialogButtonClickListener)
                .show();
    }

    public void setHint(String hint) {
        // A blank hint is still shown now but is not stored, so setEnabled(true) brings back the
        // last non-blank hint instead.
        if (!hint.trim().isEmpty()) {
            this.mHint = hint;
        }
        mDateTimeLabel.setHint(hint);
    }

    public void removeHint() {
        mDateTimeLabel.setHint("");
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        if (isReadOnly()) {
            mButton.setEnabled(false);
            mDateTimeLabel.setEnabled(false);
            removeHint();
        } else {
            mButton.setEnabled(enable);
            mDateTimeLabel.setEnabled(enable);

            if (enable) {
                mDateTimeLabel.setHint(mHint);
            } else {
                removeHint();
            }
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    public boolean isDateOnly() {
        return mDateOnly;
    }

    /**
     * Creates mCal once, in mTimeZone or the device default. An existing calendar is kept with its
     * zone and fields.
     */
    private void initializeCalendar() {
        if (mCal == null) {
            mCal = Calendar.getInstance(mTimeZone == null ? TimeZone.getDefault() : mTimeZone);
        }
    }
}
