/*
 * Dialog fragment that lists users and sales teams for sharing, with a spinner that filters the
 * list to All, Users or Sales Team. newInstance stores a security code in the arguments. onCreate
 * builds the Permission from that code and creates the adapter. onCreateView binds the views and
 * the spinner, and onActivityCreated creates the retriever task once. A spinner selection is
 * mapped by its label to one of the adapter's filter modes.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Dialog.BaseDialogFragment;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.SharePermission.UserAndSalesTeamRetrieverTask;
import com.Lorrovia.M3.CLM.SharePermission.UserShareFilterAdapter;
import com.Lorrovia.M3.CLM.adapters.UserSalesTeamAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Entity Share List Dialog
 */
public class EntityShareListDialog extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Arguments key under which newInstance stores the security code as an int.
     */
    public static final String ARG_PERMISSION = "PERMISSION";

    private Permission mPermission;
    private List<JSONObject> mData;

    private TextView mTitle;
    private Button mBtnNeg, mBtnPos;
    private ListView mList;
    private SwipeRefreshLayout mSwipeLayout;
    private Spinner mSpinner;

    private UserSalesTeamAdapter mAdapter;

    private UserAndSalesTeamRetrieverTask mUserSalesTeamRetrieverTask;

    public EntityShareListDialog() {}

    /**
     * Keeping the code in the arguments lets it survive when the system recreates the fragment.
     */
    public static final EntityShareListDialog newInstance(int securityCode) {
        EntityShareListDialog d = new EntityShareListDialog();
        Bundle b = new Bundle();
        b.putInt(ARG_PERMISSION, securityCode);
        d.setArguments(b);
        return d;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Without arguments, mPermission stays null.
        if (b != null) {
            int securityCode = b.getInt(ARG_PERMISSION);
            mPermission = new Permission(getActivity(), securityCode);
        }

        mAdapter = new UserSalesTeamAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated only once; later calls reuse it and bind the fields again.
        if (getBaseView() == null)
            inflateBaseView(inflater, R.layout.dialog_fragment_share_list, container);

        mBtnNeg = findViewById(R.id.footer_bar_button_negative, Button.class);
        mBtnPos = findViewById(R.id.footer_bar_button_positive, Button.class);
        mTitle = findViewById(R.id.dialog_usershare_actionbar_title, TextView.class);
        mSwipeLayout = findViewById(R.id.user_share_list_swipe_layout, SwipeRefreshLayout.class);
        mList = findViewById(R.id.user_share_list, ListView.class);
        mSpinner = findViewById(R.id.dialog_usershare_actionbar_filter, Spinner.class);

        // These labels are also the switch keys in onItemSelected, so changing text here requires
        // a matching change there.
        String[] filters = {
                "All",
                "Users",
                "Sales Team",
        };

        final UserShareFilterAdapter spinnerAdapter = new UserShareFilterAdapter(getActivity(), filters);
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setOnItemSelectedListener(this);
        // Pull-to-refresh gestures are switched off for this list.
        mSwipeLayout.setEnabled(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only once per fragment instance; if onActivityCreated runs again, the existing
        // task is kept.
        if (mUserSalesTeamRetrieverTask == null)
            mUserSalesTeamRetrieverTask = new UserAndSalesTeamRetrieverTask(getActivity());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String filter = (String)(parent.getItemAtPosition(position));
        // A label that matches no case leaves the current filter mode unchanged.
        switch (filter) {
            case "All":
                mAdapter.setFilterMode(UserSalesTeamAdapter.FILTER_MODE_ALL);
                break;
            case "Users":
                mAdapter.setFilterMode(UserSalesTeamAdapter.FILTER_MODE_USERS);
                break;
            case "Sales Team":
                mAdapter.setFilterMode(UserSalesTeamAdapter.FILTER_MODE_SALES_TEAM);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
