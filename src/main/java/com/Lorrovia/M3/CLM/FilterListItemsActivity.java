/*
 * Shows a list fragment of filtered items under an action bar whose icon and title come from the
 * JSON in the "data" extra. On first creation onCreate adds a new fragment built from that JSON
 * under a tag; after a restore it looks the fragment up by that tag instead. In both cases the
 * activity registers itself as the fragment's view-created listener and calls initialize only once
 * the fragment's view exists, and onDestroy clears that listener again.
 */
package com.Lorrovia.M3.CLM;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.Lorrovia.M3.CLM.FilterList.FilterListItemFragment;
import com.Lorrovia.M3.CLM.utils.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing the filtered items in a list fragment.
 * The intent extra "data" holds a JSON object with the icon ("Image") and title ("Description")
 * of the action bar and is handed to the list fragment.
 */
public class FilterListItemsActivity extends FragmentActivity implements BaseFragment.OnBaseViewCreatedListener {
    /** ID for the Fragment of the List */
    private static final String RETAINED_FILTERLIST_FRAGMENT = "RETAINED_FILTER_LIST";

    /** The GUI Fragment to show the Filter-List */
    private FilterListItemFragment mListFragment;


    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_filter_list_items);

        final Intent i = getIntent();
        final ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Stays null when there is no extra or it is not valid JSON, and null is then passed to
        // the fragment.
        JSONObject jsonData = null;
        if (i != null) {
            final String data = i.getStringExtra("data");
            if (data != null) {
                try {
                    jsonData = new JSONObject(data);
                    // If "Image" is missing, the JSONException skips setting the title, but
                    // jsonData is already assigned, so the fragment still receives the parsed
                    // object.
                    ab.setIcon(jsonData.getInt("Image"));

                    final String description = jsonData.getString("Description");
                    if (description != null)
                        ab.setTitle(description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        final FragmentManager fm = getSupportFragmentManager();
        // A saved state means the fragment manager has already restored the fragment, so adding
        // another here would create a second one.
        if (savedInstanceState == null) {
            mListFragment = FilterListItemFragment.newInstance(jsonData, true, false);
            mListFragment.setOnBaseViewCreated(this);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.clm_filterlist_framelayout, mListFragment, RETAINED_FILTERLIST_FRAGMENT);
            ft.commit();
        } else {
            // This lookup only works because the fragment was added with the same tag.
            mListFragment = (FilterListItemFragment)fm.findFragmentByTag(RETAINED_FILTERLIST_FRAGMENT);
            // Registers this new activity instance, since onDestroy cleared the listener on the
            // old one.
            mListFragment.setOnBaseViewCreated(this);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onDestroy() {
        // Releases the fragment's reference to this activity as it is destroyed.
        mListFragment.setOnBaseViewCreated(null);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The home button acts like back and returns to the previous screen.
                    onBackPressed();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener on view creation, after the OnCreateView of the parent method is called
     *
     * @param view The created view
     */
    @Override
    public void onBaseViewCreated(View view) {
        // Called back by the fragment after its view is created, including after a restore.
        mListFragment.initialize();
    }
}
