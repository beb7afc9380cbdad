/*
 * An AlertDialog, themed without an action bar, that shows the shared title-bar frame and inflates
 * date and time pickers into its content container. The constructor keeps the CLM helper and the
 * given Calendar, then passes a freshly inflated frame to setView. The setView override looks up
 * the frame's widgets and adds the picker layout to them.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;

import java.util.Calendar;

public class DateTimeDialog extends AlertDialog
{
    private CLM mCLM;
    private TextView mTitle;
    private ImageButton mClose;
    private Button mAction;
    private ProgressBar mProgress;
    private LinearLayout mContainer;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Calendar mCal;

    public DateTimeDialog(Context context, Calendar cal)
    {
        super(context, R.style.Soho_Theme_Dialog_NoActionBar);

        mCLM = CLM.getInstance(context);
        mCal = cal;

        // The lookups in setView search the view passed in, which the dialog shows.
        setContentView(R.layout.dialog_title_bar);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_title_bar, null);
        setView(view);
    }

    @Override
    public void setView(View view)
    {
        // Every view passed here must contain the title-bar frame ids; otherwise mContainer is
        // null and the picker lookups below throw.
        super.setView(view);
        mTitle = (TextView) view.findViewById(R.id.dialog_actionbar_text);
        mClose = (ImageButton) view.findViewById(R.id.dialog_actionbar_close);
        mAction = (Button) view.findViewById(R.id.dialog_button_action);
        mProgress = (ProgressBar) view.findViewById(R.id.dialog_progress);
        mContainer = (LinearLayout) view.findViewById(R.id.dialog_content_container);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the picker layout becomes a child of the container and the
        // pickers are found inside it.
        inflater.inflate(R.layout.dialog_datetime_selection, mContainer, true);
        mDatePicker = (DatePicker) mContainer.findViewById(R.id.datetime_datePicker);
        mTimePicker = (TimePicker) mContainer.findViewById(R.id.datetime_timePicker);
    }

}
