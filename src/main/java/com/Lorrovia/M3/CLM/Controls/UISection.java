/*
 * Groups field views under a header button, inside a container that can be collapsed. When the
 * section is collapsible, clicking the button hides or shows the container and swaps the arrow
 * icon. setUIFieldsEnable passes an enabled state to every child, which reaches the fields' own
 * setEnabled overrides. mCollapsed starts false, so the first click collapses the section.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Lorrovia.M3.CLM.R;

public class UISection extends LinearLayout implements View.OnClickListener {

    private LinearLayout mContainer;
    private Button mSectionBtn;
    private boolean mCollapsible;
    /**
     * Tracks the state the last click produced. Calling expand directly does not change it.
     */
    private boolean mCollapsed;

    /**
     * Remembers the last state given to setUIFieldsEnable, and starts as true.
     */
    private boolean mFieldsEnabled;

    public UISection(Context context, boolean isCollapsable) {
        super(context);

        this.mFieldsEnabled = true;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.control_layout_section, this, true);

        mContainer = (LinearLayout) findViewById(R.id.control_section_scrollview_container);
        mSectionBtn = (Button) findViewById(R.id.control_section_button);
        mSectionBtn.setOnClickListener(this);

        this.mCollapsible = isCollapsable;
    }

    public void setText(String text) {
        mSectionBtn.setText(text);
    }

    public void addUIField(View field) {
        mContainer.addView(field);
    }

    public View getUIFieldAt(int position) {
        return mContainer.getChildAt(position);
    }

    public int getFieldCount() {
        return mContainer.getChildCount();
    }

    public void setCollapsible(boolean mCollapsible) {
        this.mCollapsible = mCollapsible;

        // Turning collapsing off also forces the container to be visible, because expand(false)
        // would no longer hide it.
        if (!this.mCollapsible) {
            expand(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.control_section_button) {
            // Clicks on a non-collapsible section do nothing. The flag flips only after the view
            // and the icon are updated.
            if (mCollapsible) {
                if (mCollapsed) {
                    expand(true);
                    // The up arrow marks an expanded section and the down arrow a collapsed one.
                    mSectionBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            getResources().getDrawable(R.drawable.ic_arrow_up),
                            null);
                } else {
                    mSectionBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            getResources().getDrawable(R.drawable.ic_arrow_down),
                            null);

                    expand(false);
                }

                mCollapsed = !mCollapsed;
            }
        }
    }

    public void setUIFieldsEnable(boolean enable) {
        // The count holds the last index, so the loop visits every child from 0 to childCount - 1.
        // With no children it runs zero times.
        int count = mContainer.getChildCount() - 1;
        for (int i = 0; i <= count; i++) {
            mContainer.getChildAt(i).setEnabled(enable);
        }

        mFieldsEnabled = enable;
    }

    public boolean areFieldsEnabled() {
        return mFieldsEnabled;
    }

    public void expand(boolean expand) {
        if (expand) {
            // Hiding is ignored for non-collapsible sections, but showing always works.
            mContainer.setVisibility(VISIBLE);
        } else if (mCollapsible) {
            mContainer.setVisibility(GONE);
        }
    }
}
