/*
 * Dialog that lists the users and sales teams a record is shared with, and lets the user add,
 * change or remove shares. It has two modes, held in mUpdateMode. List mode shows existing shares
 * through mESAdapter, and add mode shows not-yet-shared users and sales teams through mUSAdapter
 * with multiple choice. The first press of the positive button switches to add mode and starts two
 * loaders whose results are merged once both report; the next press starts one share request per
 * checked user or team and reloads the list after every save has reported. Edits made in
 * UpdatePermissionDialog cause the record's SecurityCode to be re-read, and the dialog closes if
 * reading or sharing is no longer allowed; the listener gets the current Permission on dismissal.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.OnClick;

import com.Lorrovia.M3.CLM.Api.LocalEntityShareContentProvider;
import com.Lorrovia.M3.CLM.DeleteEntityAction;
import com.Lorrovia.M3.CLM.Detail.EntityDetailDataTask;
import com.Lorrovia.M3.CLM.Handler.UsersListHandler;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.Lorrovia.M3.CLM.Office365.Tasks.ActivityShareTask;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.SharePermission.EntityShareHandler;
import com.Lorrovia.M3.CLM.SharePermission.EntityShareMetaDataAdapter;
import com.Lorrovia.M3.CLM.SharePermission.EntityShareSaveHandler;
import com.Lorrovia.M3.CLM.SharePermission.EntitySharedListHandler;
import com.Lorrovia.M3.CLM.SharePermission.SalesTeamHandler;
import com.Lorrovia.M3.CLM.SharePermission.UpdatePermissionDialog;
import com.Lorrovia.M3.CLM.SharePermission.UserAndSalesTeamAdapter;
import com.Lorrovia.M3.CLM.SharePermission.UserShareFilterAdapter;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.EntityShare;
import com.branerix.clm.common.model.SalesTeam;
import com.branerix.clm.common.provider.EntityShareContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show all users with whom this entity is currently shared.<br>
 * <br>
 * Also properties of each user (if it's CRM user or a team), entity sharing information (permission to each entity) and action buttons.
 * 
 */
public class ShareListDialog extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener,
		UsersListHandler.OnUsersListReceivedListener, SalesTeamHandler.OnSalesTeamListReceivedListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		EntityDetailDataTask.OnReceivedEntityDataListener {

	/**
	 * Interface to pass data of action back to the origin.
	 * 
	 */
	public interface OnEntityShareListener {
		/**
		 * Receives the Permission held when the dialog closes, which OnReceivedEntityData may have
		 * rebuilt from a fresh SecurityCode.
		 */
		public void onEntityShare(Permission p);
	}

	private final ShareListDialog mInstance = this;
	/**
	 * Runs the user, sales team and share-creation loaders; created once in onCreate and reused
	 * for every load.
	 */
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	/**
	 * Non-null only while its loader is running; notifyLoadingDataComplete reads both handlers
	 * being null as both lists received.
	 */
	private UsersListHandler mUsersHandler;
	private SalesTeamHandler mSalesTeamHandler;
	private EntityShareMetaDataAdapter mESAdapter;
	private UserAndSalesTeamAdapter mUSAdapter;
	/**
	 * Shares currently on the record; addUnsharedUsersAndSalesTeams compares against these to
	 * leave out anyone already shared.
	 */
	private List<EntityShare> mESRecords;
	/**
	 * Mixed CRMUserLight and SalesTeam objects from the two loaders, before already-shared ones
	 * are removed.
	 */
	private List<Object> mUSRecords;
	private String mPrimaryKey;
	private String mMainTableName;
	private String mSimpleName;
	/**
	 * True while the list shows users and teams to add with multiple choice; false while it shows
	 * existing shares.
	 */
	private boolean mUpdateMode;
	private Permission mPermission;
	/**
	 * Share opened in UpdatePermissionDialog; removed from both lists when that dialog reports a
	 * delete.
	 */
	private EntityShare mSelectedObject;
	private OnEntityShareListener mListener;

	private EditText mSearchBox;
	private Spinner mFilter;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView mList;
	private Button mBtnPos;
	private Button mBtnNeg;
	private TextView mTitle;
	private ProgressDialog mProgressDiag;

	private UpdatePermissionDialog mUpdatePermissionDialog;
	private EntityDetailDataTask mDataTask;
	private DeleteEntityAction mDeleteEntity; // the running delete; its handler holds it only weakly

	/**
	 * The AlertDialog built in onCreateDialog, kept to reach its own positive and negative
	 * buttons.
	 */
	private Dialog mDialogInstance;

	/**
	 * Number of share requests started by shareToAllSelected and number whose save has reported;
	 * the list reloads when they match, and both then return to zero.
	 */
	private int mToCreateCount;
	private int mCreatedCount;

	private static final String CRM_USER = "CRMUserID";
	private static final String SALES_TEAM = "SalesTeamID";

	/**
	 * Stores only is_child, so onCreate finds no SecurityCode and builds the Permission from 0,
	 * the default of Bundle.getInt.
	 */
	public static final ShareListDialog newInstance(boolean isChild) {
		ShareListDialog dialog = new ShareListDialog();
		Bundle b = new Bundle(1);
		b.putBoolean("is_child", isChild);
		dialog.setArguments(b);
		return dialog;
	}

	public static final ShareListDialog newInstance(int securityCode) {
		ShareListDialog dialog = new ShareListDialog();
		Bundle b = new Bundle();
		b.putInt("SecurityCode", securityCode);
		dialog.setArguments(b);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// Widens the dialog 50 pixels past toolbar_dialog_width.
			getDialog().getWindow().setLayout(
					getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_width) + 50,
					getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_height));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept if already set, so a repeated onCreate reuses the same loader handler.
		if (mLoaderHandler == null) {
			mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
		}
		mESRecords = new ArrayList<EntityShare>();
		mUSRecords = new ArrayList<Object>();
		mESAdapter = new EntityShareMetaDataAdapter(getActivity());
		Bundle b = getArguments();
		if (b != null) {
			mPermission = new Permission(getActivity(), b.getInt("SecurityCode"));
		}
		mMainTableName = getData("MainTableName", String.class);
		mPrimaryKey = getData("PrimaryKey", String.class);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mSimpleName = getData("SimpleName", String.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog);
		// Null listeners here only make the buttons appear; their real handlers are attached in
		// onShow.
		builder.setPositiveButton(getCLM().getString("add_text"), null).setNegativeButton(getCLM().getString("cancel_text"), null);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_share_list, null);
		builder.setView(view);
		builder.setTitle(getCLMString("ActionBar_EntityUpdatePermission").replace("{0}", mSimpleName));
		mFilter = (Spinner) view.findViewById(R.id.clm_share_list_filter);
		mSearchBox = (EditText) view.findViewById(R.id.clm_share_list_searchbox);
		mBtnPos = (Button) view.findViewById(R.id.footer_bar_button_positive);
		mBtnNeg = (Button) view.findViewById(R.id.footer_bar_button_negative);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.user_share_list_swipe_layout);
		mList = (ListView) view.findViewById(R.id.user_share_list);

		String[] filters = new String[] { getCLMString("Label_All"), getCLMString("users"), getCLMString("Label_SalesTeam") };

		mSearchBox.setHint(getCLMString("search_text"));
		mSwipeLayout.setOnRefreshListener(this);
		mSearchBox.addTextChangedListener(mSearchBoxWatcher);
		mFilter.setOnItemSelectedListener(this);
		mFilter.setAdapter(new UserShareFilterAdapter(getActivity(), filters));
		// Without share permission, tapping a share does not open UpdatePermissionDialog.
		if (mPermission.canShare()) {
			mList.setOnItemClickListener(this);
		}
		registerForContextMenu(mList);
		// The spinner runs until mOnReceivedSharedEntityList receives the first result.
		mSwipeLayout.setRefreshing(true);
		getSharedList();
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog aDialog = (AlertDialog) dialog;
				// Attaching listeners to the buttons after show replaces AlertDialog's own click
				// handling, so a click no longer dismisses the dialog and the positive button can
				// switch modes instead.
				aDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ON_POSITIVE_BUTTON_CLICKED);
				aDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ON_NEGATIVE_BUTTON_CLICKED);
			}
		});

		mDialogInstance = dialog;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
		// Returns no view; the content is the layout set on the AlertDialog in onCreateDialog.
		return null;
	}

	/**
	 * Bound to the footer negative button by ShareListDialog$$ViewInjector. In add mode it reloads
	 * the shared list and drops the checked rows and the adapter's users and teams; otherwise it
	 * reports the permission and dismisses.
	 */
	@OnClick(R.id.footer_bar_button_negative)
	void close() {
		if (mUpdateMode) {
			mSwipeLayout.setEnabled(true);
			getSharedList();
			mList.clearChoices();
			registerForContextMenu(mList);
			mUSAdapter.clearAll();
			mUpdateMode = false;
			mBtnPos.setText(getCLM().getString("add_text"));
			mBtnPos.setEnabled(true);
		}
		else {
			if (mListener != null) {
				mListener.onEntityShare(mPermission);
			}
			dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh stays disabled until mOnReceivedSharedEntityList re-enables it, so a
		// second pull cannot start while a load is running.
		mSwipeLayout.setEnabled(false);
		getSharedList();
	}

	/**
	 * Both loaders start at once; the search box stays hidden until notifyLoadingDataComplete
	 * shows it.
	 */
	private void getCRMUserAndSalesTeam() {
		mSwipeLayout.setRefreshing(true);
		mSearchBox.setVisibility(View.GONE);
		getCRMUserList();
		getSalesTeamList();
	}

	/**
	 * Empties the record list and the adapter, then queries the shares of the record named by
	 * mMainTableName and mPrimaryKey; the result arrives in mOnReceivedSharedEntityList.
	 */
	public void getSharedList() {
		mESRecords.clear();
		mESAdapter.clearAll();
		mSearchBox.setVisibility(View.GONE);
		if (mESAdapter == null) {
			mESAdapter = new EntityShareMetaDataAdapter(getActivity());
		}
		EntitySharedListHandler handler = new EntitySharedListHandler(getActivity().getContentResolver(), mOnReceivedSharedEntityList);
		mESAdapter.notifyDataSetChanged();
		handler.getSharedList(mMainTableName, mPrimaryKey);
	}

	private final void getCRMUserList() {
		mUsersHandler = new UsersListHandler(getActivity());
		mUsersHandler.setOnUsersListReceived(this);
		mLoaderHandler.initLoader(mUsersHandler, null);
	}

	@Override
	public void OnUsersListReceived(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<CRMUserLight> users) {
		// Destroying the loader and nulling the handler marks the user list as received for
		// notifyLoadingDataComplete.
		mLoaderHandler.destroyLoader(mUsersHandler);
		mUsersHandler = null;
		// Records are kept only once apply has created mUSAdapter.
		if (mUSAdapter != null) {
			mUSRecords.addAll(new ArrayList<CRMUserLight>(users));
		}
		notifyLoadingDataComplete();
	}

	private final void getSalesTeamList() {
		mSalesTeamHandler = new SalesTeamHandler(getActivity());
		mSalesTeamHandler.setOnSalesTeamListReceivedListener(this);
		mLoaderHandler.initLoader(mSalesTeamHandler, null);
	}

	@Override
	public void OnSalesTeamListReceived(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<SalesTeam> salesTeamList) {
		mLoaderHandler.destroyLoader(mSalesTeamHandler);
		mSalesTeamHandler = null;
		if (mUSAdapter != null) {
			mUSRecords.addAll(new ArrayList<SalesTeam>(salesTeamList));
		}
		notifyLoadingDataComplete();
	}

	private void notifyLoadingDataComplete() {
		// Example: the users arrive first, so mSalesTeamHandler is still set and nothing happens;
		// when the teams arrive, both handlers are null and the lists are merged.
		if (mUsersHandler == null && mSalesTeamHandler == null) {
			mSwipeLayout.setRefreshing(false);
			addUnsharedUsersAndSalesTeams();
			mUSAdapter.notifyDataSetChanged();
			// Reapplies the current spinner filter and any search text to the fresh rows.
			onItemSelected(mFilter, mFilter.getSelectedView(), mFilter.getSelectedItemPosition(), 0);
			mSearchBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds to mUSAdapter each user or team in mUSRecords that has no matching share in mESRecords.
	 * Users match on CRMUserID and teams match their primary key against SalesTeamID, both
	 * ignoring case, so a share for user ab hides user AB.
	 */
	private void addUnsharedUsersAndSalesTeams() {
		for (Object o : mUSRecords) {
			boolean isUser = o instanceof CRMUserLight;
			boolean addToList = true;
			// we have to ignore those records which are already shared
			for (EntityShare es : mESRecords) {
				if (isUser) {
					CRMUserLight user = (CRMUserLight) o;
					if (user.getCRMUserID().equalsIgnoreCase(es.getCRMUserID())) {
						addToList = false;
					}
				}
				else {
					SalesTeam st = (SalesTeam) o;
					if (st.getPrimaryKey().equalsIgnoreCase(es.getSalesTeamID())) {
						addToList = false;
					}
				}
			}
			if (addToList) {
				mUSAdapter.add(o);
				// Filtering and sorting run after each added row, so the adapter stays filtered
				// and ordered while it grows.
				mUSAdapter.filter(mFilter.getSelectedItemPosition());
				mUSAdapter.sort(null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The AlertDialog's own positive button, which the user sees as Add or Apply.
		Button btnApply = ((AlertDialog) mDialogInstance).getButton(AlertDialog.BUTTON_POSITIVE);
		if (mUpdateMode) {
			// In add mode a tap only toggles a check, and Apply is enabled only while at least one
			// row is checked.
			int count = mList.getCheckedItemCount();
			btnApply.setEnabled(count > 0);
		}
		else {
			mSelectedObject = (EntityShare) parent.getItemAtPosition(position);
			// Opens the permission editor for the tapped share; its result comes back through
			// mShareActionListener.
			mUpdatePermissionDialog = new UpdatePermissionDialog.Builder(mMainTableName, mPrimaryKey, mPermission, mESAdapter.getItem(position)).create();
			mUpdatePermissionDialog.setOnActionListener(mShareActionListener);
			mUpdatePermissionDialog.show(getFragmentManager(), "update_share_permission");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position follows the filters array built in onCreateDialog: 0 all, 1 users, 2 sales
		// teams. Any search text is applied before the filter.
		String query = mSearchBox.getText().toString();
		boolean doSearch = query.length() > 0 ? true : false;

		if (mUpdateMode) {
			if (doSearch) {
				mUSAdapter.search(query);
			}
			mUSAdapter.filter(position);
		}
		else {
			// Acts only once the shares adapter is on the list, which mOnReceivedSharedEntityList
			// sets.
			if (mList.getAdapter() instanceof EntityShareMetaDataAdapter) {
				mESAdapter = (EntityShareMetaDataAdapter) mList.getAdapter();
				if (mESAdapter != null) {
					if (doSearch) {
						mESAdapter.search(query);
					}
					mESAdapter.filter(position);
				}
				mESAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}

	/**
	 * Bound to the footer positive button by ShareListDialog$$ViewInjector; it has the same
	 * two-step behavior as ON_POSITIVE_BUTTON_CLICKED.
	 */
	@OnClick(R.id.footer_bar_button_positive)
	void apply(View view) {
		if (mUpdateMode) {
			mSwipeLayout.setEnabled(true);
			shareToAllSelected();
			mUpdateMode = false;
			mBtnPos.setEnabled(true);
			mBtnPos.setText(getCLM().getString("add_text"));
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mUSAdapter.clearSelectedItems();
			registerForContextMenu(mList);
		}
		else {
			mSwipeLayout.setEnabled(false);
			mUpdateMode = true;
			mBtnPos.setEnabled(false);
			mBtnPos.setText(getCLM().getString("apply_text"));
			mBtnNeg.setText(getCLM().getString("cancel_text"));
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			unregisterForContextMenu(mList);
			// Users and teams are loaded only on the first entry into add mode; later entries
			// reuse mUSRecords and only repeat the comparison with the current shares.
			if (mUSAdapter == null) {
				mUSAdapter = new UserAndSalesTeamAdapter(getActivity());
				getCRMUserAndSalesTeam();
			}
			else {
				addUnsharedUsersAndSalesTeams(); // also anything changed and now it should list in this list we also revise it during update time
			}
			mList.setAdapter(mUSAdapter);
		}
	}

	/**
	 * Starts one EntityShareHandler loader per checked user or team, counting each in
	 * mToCreateCount; each loader's values go to an EntityCreatedListener that saves the share.
	 * The progress dialog stays up until notifyCreatingComplete has seen every save.
	 */
	private void shareToAllSelected() {
		int count = mList.getCheckedItemCount();
		SparseBooleanArray selectedItems = mList.getCheckedItemPositions();
		if (count + 1 > 0) {
			mProgressDiag = new ProgressDialog(getActivity(), R.style.Soho_Theme_Dialog_NoActionBar_MinWidth);

			String savingMessage = getCLMString("ProgressDialog_Saving");
			// Cuts the text at the first '{' and drops the character before it, so a message like
			// "Saving {0}" keeps "Saving" before the dots are appended.
			int r = savingMessage.indexOf('{');
			if (r >= 0) {
				savingMessage = savingMessage.substring(0, r - 1);
				savingMessage += "...";
			}
			mProgressDiag.setMessage(savingMessage + "...");
			mProgressDiag.setCancelable(false);
			mProgressDiag.setCanceledOnTouchOutside(false);
			mProgressDiag.show();

			for (int idx = 0; idx < selectedItems.size(); idx++) {
				// The checked-positions array can also hold rows that were unchecked again, with
				// value false, so only true entries count.
				if (selectedItems.valueAt(idx) == true) {
					mToCreateCount++;
					int pos = selectedItems.keyAt(idx);
					Object o = mList.getItemAtPosition(pos);

					EntityShareHandler handler = new EntityShareHandler(getActivity(), mMainTableName);
					if (o instanceof CRMUserLight) {
						handler.setOnEntityShareCreatedListener(new EntityCreatedListener("CRMUserID", ((CRMUserLight) o).getCRMUserID()));
					}
					else if (o instanceof SalesTeam) {
						handler.setOnEntityShareCreatedListener(new EntityCreatedListener("SalesTeamID", ((SalesTeam) o).getPrimaryKey()));
					}
					mLoaderHandler.initLoader(handler, null);
				}
			}
			// Runs after the loop has read the checked positions, because the text change triggers
			// mSearchBoxWatcher, which clears the list's choices.
			mSearchBox.setText("");
		}
	}

	/**
	 * Completes the values from one EntityShareHandler with who receives the share, who shares it,
	 * which record, and the access rights, then inserts the share; the save result goes to
	 * mEntityShareListener.
	 */
	private class EntityCreatedListener implements EntityShareHandler.OnEntityShareCreatedListener {

		private final String mSharedToKey;
		private final String mPrimaryKeyField;

		public EntityCreatedListener(String primaryKeyField, String primaryKey) {
			super();
			mSharedToKey = primaryKey;
			mPrimaryKeyField = primaryKeyField;
		}

		@Override
		public void onEntityShareCreated(LoaderCallbackHandler.LoaderHandler<Cursor> handler, Map<String, String> vals) {
			// Each share has its own loader, which is destroyed as soon as its values arrive.
			mLoaderHandler.destroyLoader(handler);
			vals.put(mPrimaryKeyField, mSharedToKey);
			vals.put("SharedByCRMUserID", getCLM().getCRMUserID());
			// The record key column is the table name plus ID; for example, table Opportunity
			// gives OpportunityID, holding mPrimaryKey.
			vals.put(mMainTableName + "ID", mPrimaryKey);
			vals.put("AccessRights", "1");
			EntityShareSaveHandler saveHandler = new EntityShareSaveHandler(getActivity().getContentResolver(), mEntityShareListener);
			ContentValues contentValues = new ContentValues();
			for (String key : vals.keySet()) {
				contentValues.put(key, vals.get(key));
				Log.d(getClass().getName(), key + ": " + vals.get(key));
			}
			// With Office 365 enabled for this table, the share goes through ActivityShareTask;
			// otherwise it is inserted at the local share content provider's URI for the table.
			if (Office365Utils.isOffice365Enabled(getActivity(), mMainTableName)) {
				ActivityShareTask sTask = new ActivityShareTask(getActivity(), saveHandler, mMainTableName, contentValues);
				sTask.execute();
			}
			else {
				EntityShareContentProvider.EntityShareSaveContract contract = new EntityShareContentProvider.EntityShareSaveContract(LocalEntityShareContentProvider.class);
				saveHandler.startInsert(1, mMainTableName, contract.createUri(mMainTableName), contentValues);
			}
		}
	}

	/**
	 * Fills the records and the adapter with the shares, puts the shares adapter back on the list,
	 * ends the refresh and reapplies the spinner filter.
	 */
	private EntitySharedListHandler.OnEntitySharedListReceivedListener mOnReceivedSharedEntityList = new EntitySharedListHandler.OnEntitySharedListReceivedListener() {
		@Override
		public void onEntitySharedListReceived(List<EntityShare> sharedList) {
			mESRecords.addAll(new ArrayList<EntityShare>(sharedList));
			mESAdapter.addAll(sharedList);
			mESAdapter.notifyDataSetChanged();
			mSearchBox.setVisibility(View.VISIBLE);
			mList.setAdapter(mESAdapter);
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setEnabled(true);
			mESAdapter.filter(mFilter.getSelectedItemPosition());
		}
	};

	/**
	 * Reruns the search on each text change, against the adapter of the current mode.
	 */
	private final TextWatcher mSearchBoxWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mUpdateMode) {
				if (mUSAdapter != null) {
					// The checked positions would point at other rows of the new result.
					mList.clearChoices();
					((AlertDialog) mDialogInstance).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					mUSAdapter.clear();
					mUSAdapter.clearSelectedItems();
					mUSAdapter.notifyDataSetChanged();
					mUSAdapter.search(s.toString());
					mUSAdapter.notifyDataSetChanged();
				}
			}
			else if (mESAdapter != null) {
				mESAdapter.clear();
				mESAdapter.notifyDataSetChanged();
				mESAdapter.search(s);
				mESAdapter.notifyDataSetChanged();
			}
			// redraw the rows shortly after the adapter content has changed
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.invalidateViews();
				}
			}, 200L);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Handler for the AlertDialog's own negative button; it does what close does for the footer
	 * button, but resets the dialog's positive button instead of mBtnPos.
	 */
	private final View.OnClickListener ON_NEGATIVE_BUTTON_CLICKED = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btnApply = ((AlertDialog) mDialogInstance).getButton(AlertDialog.BUTTON_POSITIVE);
			if (mUpdateMode) {
				mSwipeLayout.setEnabled(true);
				getSharedList();
				mList.clearChoices();
				registerForContextMenu(mList);
				mUSAdapter.clearAll();
				mUpdateMode = false;
				btnApply.setText(getCLM().getString("add_text"));
				btnApply.setEnabled(true);
			}
			else {
				if (mListener != null) {
					mListener.onEntityShare(mPermission);
				}
				dismiss();
			}
		}
	};

	/**
	 * The first press enters add mode with Apply disabled until a row is checked. A press in add
	 * mode shares the checked rows and returns to single choice, and notifyCreatingComplete
	 * reloads the list once the saves report.
	 */
	private final View.OnClickListener ON_POSITIVE_BUTTON_CLICKED = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btnApply = (Button) v;
			Button btnCancel = ((AlertDialog) mDialogInstance).getButton(AlertDialog.BUTTON_NEGATIVE);
			if (mUpdateMode) {
				mSwipeLayout.setEnabled(true);
				shareToAllSelected();
				mUpdateMode = false;
				btnApply.setEnabled(true);
				btnApply.setText(getCLM().getString("add_text"));
				mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mUSAdapter.clearSelectedItems();
				registerForContextMenu(mList);
			}
			else {
				mSwipeLayout.setEnabled(false);
				mUpdateMode = true;
				btnApply.setEnabled(false);
				btnApply.setText(getCLM().getString("apply_text"));
				btnCancel.setText(getCLM().getString("cancel_text"));
				((AlertDialog) mDialogInstance).getButton(AlertDialog.BUTTON_NEGATIVE);
				mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				unregisterForContextMenu(mList);
				if (mUSAdapter == null) {
					mUSAdapter = new UserAndSalesTeamAdapter(getActivity());
					getCRMUserAndSalesTeam();
				}
				else {
					addUnsharedUsersAndSalesTeams(); // also anything changed and now it should list in this list we also revise it during update time
				}
				mList.setAdapter(mUSAdapter);
			}
		}
	};

	/**
	 * Example: three shares started set mToCreateCount to 3; the third save brings mCreatedCount
	 * to 3, which closes the progress dialog and reloads the shared list.
	 */
	private void notifyCreatingComplete() {
		mCreatedCount++;
		if (mToCreateCount == mCreatedCount) {
			// reset all default values
			mCreatedCount = 0;
			mToCreateCount = 0;
			mProgressDiag.dismiss();
			mProgressDiag = null;
			mList.clearChoices();
			mUSAdapter.clearAll();
			mUSAdapter.clearSelectedItems();
			getSharedList();
		}
	}

	/**
	 * Save results for shares made by EntityCreatedListener: a save counts toward completion, and
	 * an update re-reads the record's permission.
	 */
	private final EntityShareSaveHandler.OnEntityShareActionFinishedListener mEntityShareListener = new EntityShareSaveHandler.OnEntityShareActionFinishedListener() {

		@Override
		public void onEntityShareUpdated(int token, Object cookie, int result) {
			getEntityDetail();
		}

		@Override
		public void onEntityShareSaved(int token, Object cookie, Uri uri) {
			notifyCreatingComplete();
		}

		@Override
		public void onEntityShareDelete(int token, Object cookie, int result) {
			// ignore delete case
		}
	};

	/**
	 * Results from UpdatePermissionDialog. Updates and saves re-read the record's SecurityCode
	 * through getEntityDetail; a delete only drops mSelectedObject locally.
	 */
	private final EntityShareSaveHandler.OnEntityShareActionFinishedListener mShareActionListener = new EntityShareSaveHandler.OnEntityShareActionFinishedListener() {

		@Override
		public void onEntityShareUpdated(int token, Object cookie, int result) {
			// update permission
			getEntityDetail();
		}

		@Override
		public void onEntityShareSaved(int token, Object cookie, Uri uri) {
			// added a new entity which was selected from UpdatePermissionDialog.java
			getEntityDetail();
		}

		@Override
		public void onEntityShareDelete(int token, Object cookie, int result) {
			// remove the entity which was deleted from UpdatePermissionDialog.java
			mESAdapter.remove(mSelectedObject);
			mESRecords.remove(mSelectedObject);
			mESAdapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Deleting a share is editing the shares, which the share permission gates.
		if (!mPermission.canShare())
			return;
		// The item gets id Menu.NONE, which the click handler checks for.
		menu.add(Menu.NONE, Menu.NONE, 1, getCLM().getString("delete")).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == Menu.NONE) {
					AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					// The menu position indexes the shares adapter, since the context menu is
					// registered only outside add mode.
					final EntityShare es = mESAdapter.getItem(menuInfo.position);
					DeleteEntityAction deleteEntity = new DeleteEntityAction(getActivity());
					mDeleteEntity = deleteEntity;
					deleteEntity.setOnEntityDeleteActionFinishedListener(new DeleteEntityAction.OnDeleteEntityActionFinishedListener() {
						@Override
						public void onDeleteEntityActionFinished(ProgressDialog dialog, boolean result) {
							// The share leaves both lists only when the delete succeeded; the
							// progress dialog closes either way.
							if (result) {
								mESAdapter.remove(es);
								mESRecords.remove(es);
								mESAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
						}
					});
					// Deletes the share row in the table named by the record table plus Share,
					// using the share's own entity ID.
					deleteEntity.deleteEntity(mSimpleName + getCLM().getString("share"), mMainTableName + "Share", es.getEntityID());
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	@Override
	public void OnReceivedEntityData(String tableName, JSONObject data) {
		// Missing data or a missing SecurityCode leaves the code at 0.
		int securityCode = 0;
		if (data != null) {
			try {
				securityCode = data.getInt("SecurityCode");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mPermission = new Permission(getActivity(), securityCode);
		// The dialog stays open only while the user can still read and share the record; otherwise
		// it reports the new permission and closes.
		if (mPermission.canRead() && mPermission.canShare()) {
			getSharedList();
		}
		else {
			mListener.onEntityShare(mPermission);
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is told on every dismissal, not only when the close paths call it.
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onEntityShare(mPermission); // return the same permission here
		}
	}

	/**
	 * Cancels any running request before starting a new one that asks for the record with a Get
	 * action; the result arrives in OnReceivedEntityData.
	 */
	private void getEntityDetail() {
		if (mDataTask != null) {
			mDataTask.cancel(true);
		}
		mDataTask = new EntityDetailDataTask(getActivity());
		mDataTask.setOnReceivedEntityDataListener(this);
		try {
			mDataTask.execute(new String[] { mMainTableName, "Get", mMainTableName, mPrimaryKey });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnEntityShareListener(OnEntityShareListener listener) {
		mListener = listener;
	}
}
