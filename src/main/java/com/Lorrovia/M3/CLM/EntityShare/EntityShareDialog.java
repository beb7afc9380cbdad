/*
 * Dialog that lists the shares recorded for one entity and narrows the list with a text search and
 * a spinner filter over users and sales teams. The entity's table name and primary key come from
 * the activity's "data" JSON through getData. The security code in the arguments decides whether
 * list items respond to clicks. onCreateView builds the view once, shows the refresh spinner and
 * calls getSharedList, whose callback swaps in the result, reapplies the current filter and stops
 * refreshing. mUpdateMode switches search and filter between the share records and a mixed list of
 * users and sales teams.
 */
package com.Lorrovia.M3.CLM.EntityShare;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Dialog.BaseDialogFragment;
import com.Lorrovia.M3.CLM.Handler.UsersListHandler;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.SharePermission.EntitySharedListHandler;
import com.Lorrovia.M3.CLM.SharePermission.SalesTeamHandler;
import com.Lorrovia.M3.CLM.SharePermission.UpdatePermissionDialog;
import com.Lorrovia.M3.CLM.SharePermission.UserShareFilterAdapter;
import com.Lorrovia.M3.CLM.adapters.EntityShareAdapter;
import com.Lorrovia.M3.CLM.adapters.UserAndSalestTeamAdapter;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.EntityShare;
import com.branerix.clm.common.model.SalesTeam;

import java.util.ArrayList;
import java.util.List;

public class EntityShareDialog extends BaseDialogFragment
                               implements SwipeRefreshLayout.OnRefreshListener,
                                          AdapterView.OnItemClickListener,
                                          AdapterView.OnItemSelectedListener
{

    /**
     * Spinner positions that match the order of the filters array built in onCreateView: All,
     * Users, Sales Team.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_USERS = 1;
    private static final int FILTER_SALES_TEAM = 2;
    private static final String CRM_USER = "CRMUserID";
    private static final String SALES_TEAM = "SalesTeamID";

    private TextView mTitle;
    private EditText mSearchBox;
    private ListView mList;
    private Spinner mFilter;
    private SwipeRefreshLayout mSwipeLayout;
    private EntityShareAdapter mESAdapter;
    private UserAndSalestTeamAdapter mUSAdapter;
    private LoaderCallbackHandler<Cursor> mLoaderHandler;
    private List<EntityShare> mESRecords;
    /**
     * Mixed list of CRMUserLight and SalesTeam objects; onItemSelected tells them apart with
     * instanceof.
     */
    private List<Object> mUSRecords;
    private UpdatePermissionDialog mUpdatePermissionDialog;
    /**
     * Picks which list, adapter and filter the search box and spinner act on: user and sales-team
     * records when true, share records when false.
     */
    private boolean mUpdateMode;
    private EntityShare mSelectedObject;
    private UsersListHandler mUsersHandler;
    private SalesTeamHandler mSalesTeamHandler;
    private int mToCreateCount;
    private int mCreatedCount;
    private ProgressDialog mProgressDiag;
    private Button mBtnNeg;
    private Button mBtnPos;
    private Permission mPermission;
    private String mMainTableName;
    private String mPrimaryKey;
    private String mSimpleName;

    /**
     * Stores only is_child, so onCreate reads a SecurityCode of 0, which is Bundle's default for a
     * missing int key.
     */
    public static final EntityShareDialog newInstance(boolean isChild)
    {
        EntityShareDialog dialog = new EntityShareDialog();
        Bundle b = new Bundle(1);
        b.putBoolean("is_child", isChild);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Stores the code that onCreate turns into a Permission.
     */
    public static final EntityShareDialog newInstance(int securityCode)
    {
        EntityShareDialog dialog = new EntityShareDialog();
        Bundle b = new Bundle();
        b.putInt("SecurityCode", securityCode);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(getDialog() != null) {
            // Done in onStart because the dialog's window exists by then. The size comes from the
            // toolbar dialog dimensions.
            getDialog().getWindow().setLayout(getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_width), getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_height));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created only once, since the retained instance keeps the handler across re-creation.
        if(mLoaderHandler == null) mLoaderHandler = new LoaderCallbackHandler<>(getLoaderManager());

        Bundle b = getArguments();
        if(b != null) {
            // The security code becomes the Permission that onCreateView checks before enabling
            // list clicks.
            mPermission = new Permission(getActivity(), b.getInt("SecurityCode"));
        }

        // Both values come from the JSON parsed by the base class and stay null when the extra or
        // the key is missing.
        mMainTableName = getData("MainTableName", String.class);
        mPrimaryKey = getData("PrimaryKey", String.class);

        setStyle(STYLE_NO_TITLE, R.style.Soho_Theme_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The retained base view is built and wired only on the first call. Later calls return it
        // unchanged and do not reload the list.
        if (getBaseView() == null)
        {
            inflateBaseView(inflater, R.layout.dialog_fragment_share_list, container);
            mTitle = findViewById(R.id.dialog_usershare_actionbar_title, TextView.class);
            mSearchBox = findViewById(R.id.clm_share_list_searchbox, EditText.class);
            mBtnPos = findViewById(R.id.footer_bar_button_positive, Button.class);
            mBtnNeg = findViewById(R.id.footer_bar_button_negative, Button.class);
            mSwipeLayout = findViewById(R.id.user_share_list_swipe_layout, SwipeRefreshLayout.class);
            mList = findViewById(R.id.user_share_list, ListView.class);
            mFilter = findViewById(R.id.dialog_usershare_actionbar_filter, Spinner.class);

            String[] filters = {"All", "Users", "Sales Team"};

            mTitle.setText(getCLMString("Share"));
            mSwipeLayout.setOnRefreshListener(this);
            mSearchBox.addTextChangedListener(mSearchBoxWatcher);
            mFilter.setOnItemSelectedListener(this);
            mFilter.setAdapter(new UserShareFilterAdapter(getActivity(), filters));

            // Item clicks are wired only when the permission allows sharing, while the context
            // menu is registered either way.
            if(mPermission.canShare()) mList.setOnItemClickListener(this);
            registerForContextMenu(mList);

            // The spinner keeps showing until the shared-list callback turns it off.
            mSwipeLayout.setRefreshing(true);

            mBtnNeg.setText(getCLM().getString("close"));
            mBtnPos.setText(getCLM().getString("add_text"));

            getSharedList();
        }
        return getBaseView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mUSRecords = new ArrayList<>();
        mESRecords = new ArrayList<>();
        mUSAdapter = new UserAndSalestTeamAdapter(getActivity(), mUSRecords);
        mESAdapter = new EntityShareAdapter(getActivity(), mESRecords);
    }

    private TextWatcher mSearchBoxWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Sends the filtering to whichever adapter the current mode uses.
            if(mUpdateMode) mUSAdapter.getFilter().filter(s);
            else {
                mESAdapter.getFilter().filter(s);
            }
            // Adapter filtering runs asynchronously, so the redraw waits 200 ms to give the
            // filtered results time to be published.
            mList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mList.invalidateViews();
                }
            }, 200);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    public void getSharedList()
    {
        // The search box stays hidden until a list has arrived, since there is nothing to search
        // before then.
        mSearchBox.setVisibility(View.GONE);
        EntitySharedListHandler handler = new EntitySharedListHandler(getActivity().getContentResolver(), new EntitySharedListHandler.OnEntitySharedListReceivedListener()
        {
            @Override
            public void onEntitySharedListReceived(List<EntityShare> sharedList)
            {
                // A null result leaves the current records and adapter as they are, and the
                // refresh spinner stops either way.
                if(sharedList != null) {
                    mESRecords = sharedList;
                    mESAdapter.setData(mESRecords);
                    mESAdapter.notifyDataSetChanged();
                    mSearchBox.setVisibility(View.VISIBLE);
                    mList.setAdapter(mESAdapter);
                    // Calling the spinner handler again applies the selected filter to the new
                    // records, for example keeping only user shares when Users is chosen.
                    onItemSelected(mFilter, mFilter.getSelectedView(), mFilter.getSelectedItemPosition(), 0);
                }
                mSwipeLayout.setRefreshing(false);
            }
        });

        mESAdapter.notifyDataSetChanged();
        // The request is keyed by the table name and primary key read in onCreate, and the list
        // arrives through the listener above.
        handler.getSharedList(mMainTableName, mPrimaryKey);
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Each branch hands the adapter a filtered list while the field keeps the full list, so
        // choosing All again shows every record.
        if (mUpdateMode)
        {
            List<Object> filteredUS = new ArrayList<>();
            switch (position)
            {
                case FILTER_ALL:
                    filteredUS = mUSRecords;
                    break;
                case FILTER_USERS:
                    for (Object o : mUSRecords) {
                        // Users keeps only CRMUserLight objects and Sales Team only SalesTeam
                        // objects; any other position leaves the list empty.
                        if (o instanceof CRMUserLight) filteredUS.add(o);
                    }
                    break;
                case FILTER_SALES_TEAM:
                    for (Object o : mUSRecords) {
                        if (o instanceof SalesTeam) filteredUS.add(o);
                    }
                    break;
            }
            mUSAdapter.setData(filteredUS);
            mUSAdapter.notifyDataSetChanged();
        }
        else
        {
            List<EntityShare> filteredES = new ArrayList<>();
            switch (position)
            {
                case FILTER_ALL:
                    filteredES = mESRecords;
                    break;
                case FILTER_USERS:
                    for (EntityShare es : mESRecords) {

                        // A share with no sales team id counts as a user share. For example, two
                        // shares where only one has a team id give one row under Users and one
                        // under Sales Team.
                        if (es.getSalesTeamID() == null) filteredES.add(es);
                    }
                    break;
                case FILTER_SALES_TEAM:
                    for (EntityShare es : mESRecords) {
                        if (es.getSalesTeamID() != null) filteredES.add(es);
                    }
                    break;
            }
            mESAdapter.setData(filteredES);
            mESAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
