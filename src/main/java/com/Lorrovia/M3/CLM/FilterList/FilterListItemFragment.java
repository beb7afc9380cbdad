/*
 * Shows the records of one filter group in a list, with a subfilter spinner, search,
 * pull-to-refresh, optional paging, row images, edit and delete from a context menu, and a detail
 * screen for viewing, creating and editing records. Setup runs as a chain of loader callbacks: the
 * table description and the filter layout load first, the layout callback builds the adapter and
 * the search listener, and then the filter group metadata, or a subfilter list delivered over the
 * bus, fills the spinner. Picking a subfilter clears mFilterRows and starts an AsyncTask that
 * fetches rows over HTTP and appends them, with mCurrentPage and mIsLoading tracking progress. The
 * same mFilterRows instance goes to the search listener and, through setData, to the adapter.
 * Results from the detail activity and from the item deleter patch that list in place instead of
 * reloading it.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.CLMApplication;
import com.Lorrovia.M3.CLM.Comparator.SubFilterComparator;
import com.Lorrovia.M3.CLM.EntityDetailActivity;
import com.Lorrovia.M3.CLM.Handler.SubFilterHandler;
import com.Lorrovia.M3.CLM.Handler.TableDescriptionHandler;
import com.Lorrovia.M3.CLM.Listeners.FilterListCabEventCatcher;
import com.Lorrovia.M3.CLM.Listeners.FilterListLongPressedListener;
import com.Lorrovia.M3.CLM.Listeners.FilterListMetaDataReceivedListener;
import com.Lorrovia.M3.CLM.Listeners.FilterListSearchQueryListener;
import com.Lorrovia.M3.CLM.Model.FilterData;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;
import com.Lorrovia.M3.CLM.utils.AsyncImageLoader;
import com.Lorrovia.M3.CLM.utils.BaseFragmentV4;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.FilterGroupMetaData;
import com.branerix.clm.common.model.FilterLayout;
import com.branerix.clm.common.model.SubFilter;
import com.branerix.clm.common.model.TableMetaData;
import com.branerix.clm.common.provider.HttpClient;
import com.branerix.m3.inforcontrols.listview.UIListview;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interface of each handler and view it drives, so every asynchronous step
 * of setup, loading, filtering and deletion calls back into this one instance.
 */
public class FilterListItemFragment extends BaseFragmentV4 implements FilterGroupMetaDataHandler.FilterGroupMetaDataListener, AdapterView.OnItemSelectedListener, UIListview.OnLoadMoreListener,
		UIListview.OnUIListViewScrollListener, FilterListSearchQueryListener.OnFilterListItemFilteredListener, FilterLayoutHandler.FilterLayoutListener,
		SwipeRefreshLayout.OnRefreshListener, FilterListMetaDataReceivedListener.OnFilterMetaDataReceivedListener, FilterListItemDeleter.OnFilterListItemDeletedListener,
		MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, TableDescriptionHandler.OnReceivedTableDescriptionListener {
	
	/**
	 * Result codes for the detail activity; 0 equals Activity.RESULT_CANCELED, and
	 * RESULT_CODE_SUCCESS selects the row-merge branch in onActivityResult.
	 */
	public static final int RESULT_CODE_FAILED = 0;
	public static final int RESULT_CODE_SUCCESS = 1;
	/**
	 * Item ids of the row context menu, matched in onMenuItemClick.
	 */
	private static final int CONTEXT_MENU_EDIT = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	/**
	 * Bundle keys for the flags and paging state that onSaveInstanceState writes and onCreate
	 * reads back when the fragment is recreated.
	 */
	private static final String RETAINED_HAS_IMAGE = "HAS_IMAGE";
	private static final String RETAINED_HAS_LAYOUT = "HAS_LAYOUT";
	private static final String RETAINED_INIT_ON_START = "INIT_ON_START";
	private static final String RETAINED_SEARCH_QUERY = "SEARCH_QUERY";
	private static final String RETAINED_USE_PAGING = "USE_PAGING";
	private static final String RETAINED_CURRENT_PAGE = "CURRENT_PAGE";
	private static final String RETAINED_IS_INITIALIZED = "IS_INIT";
	private static final String RETAINED_IS_LOADING = "IS_LOADING";
	private static final String RETAINED_SIMPLE_NAME = "SIMPLE_NAME";
	private static final String RETAINED_SUBFILTER_INITIALIZED = "SUBFILTER_INITIALIZED";
	/**
	 * Base service URL; initializeSubFilter appends the content path to it and, with paging,
	 * PageSize=50.
	 */
	private Uri.Builder mUriBuilder;
	private UIListview mList;
	private Spinner mSubFilter;
	private SwipeRefreshLayout mSwipeLayout;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private MenuItem mSearchMenu;
	private FilterListItemAdapter mFilterAdapter;
	private FilterListSearchQueryListener mSearchListener;
	private FilterListLongPressedListener mLongPressListener;
	private List<FilterRow> mFilterRows;
	private AsyncTask<String, Void, FilterData> mFilterDataLoader;
	/**
	 * Image loaders started for the visible rows; the batch is cancelled and the list cleared
	 * before each new batch, on pause, when scrolling starts and on destroy.
	 */
	private List<AsyncImageLoader> mImageDownloaders;
	private View mViewToScroll;
	private boolean mHasImage;
	private boolean mHasLayout;
	private boolean mInitOnStart;
	private JSONObject mData;
	/**
	 * Page last requested; it is reset to 0 on a new selection and incremented before each paged
	 * request, so the first request asks for page 1.
	 */
	private int mCurrentPage;
	private boolean mUsePaging;
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	private FilterLayoutHandler mLayoutHandler;
	private FilterGroupMetaDataHandler mFilterGroupMetaDataHandler;
	private TableDescriptionHandler mDescriptionHandler;
	private String mSimpleName;
	private boolean mIsInitialized;
	/**
	 * True from a spinner selection until the row request finishes; onRefresh ignores swipes while
	 * it is set.
	 */
	private boolean mIsLoading;
	private FilterListMetaDataReceivedListener mMetaDataListener;
	private FilterListItemDeleter mItemDeleter;
	private ProgressDialog mProgressDiag;
	/**
	 * Row the detail activity was opened for, or null when it was opened to create a record;
	 * onActivityResult uses it to find the row to replace or remove.
	 */
	private FilterRow mSelectedRow;
	private FilterListCabEventCatcher mCABEventCatcher;
	private EventBus mBus;
	/**
	 * Set once the spinner has its subfilter adapter, so a later layout callback does not request
	 * the filter group metadata again.
	 */
	private boolean mSubFilterInitialized;
	
	/**
	 * Shared by both buttons of the delete confirmation; the positive branch deletes the row that
	 * onMenuItemClick marked as selected in the adapter.
	 */
	private final DialogInterface.OnClickListener CONFIRM_DELETE_DIALOG_LISTENER = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				int index = mFilterAdapter.getSelectedItemPosition();
				FilterRow row = (FilterRow) mFilterAdapter.getItem(index);
				mProgressDiag = new ProgressDialog(getActivity(), R.style.Soho_Theme_Dialog);
				String msg = CLM.getInstance(getActivity()).getString("ProgressDialog_Deleting");

				// The localized message holds a {0} placeholder that becomes the table's simple
				// name, set in OnReceivedTableDescription.
				msg = msg.replace("{0}", mSimpleName);
				mProgressDiag.setMessage(msg);
				mItemDeleter = new FilterListItemDeleter(getActivity(), row, mProgressDiag);
				mItemDeleter.setOnFilterListItemDeletedListener(FilterListItemFragment.this);
				// The deleter reports back through OnFilterListItemDeleted, which removes the row
				// from the list on success.
				mItemDeleter.execute(getBundleData("MainTableName", String.class));
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
		
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The query is saved only once the options menu has been created.
		if (mSearchMenu != null) {
			CharSequence query = ((SearchView) mSearchMenu.getActionView()).getQuery();
			outState.putString(RETAINED_SEARCH_QUERY, query.toString());
		}
		outState.putBoolean(RETAINED_HAS_IMAGE, mHasImage);
		outState.putBoolean(RETAINED_HAS_LAYOUT, mHasLayout);
		outState.putBoolean(RETAINED_INIT_ON_START, mInitOnStart);
		outState.putBoolean(RETAINED_SUBFILTER_INITIALIZED, mSubFilterInitialized);
		outState.putBoolean(RETAINED_USE_PAGING, mUsePaging);
		outState.putBoolean(RETAINED_IS_INITIALIZED, mIsInitialized);
		outState.putBoolean(RETAINED_IS_LOADING, mIsLoading);
		outState.putInt(RETAINED_CURRENT_PAGE, mCurrentPage);
		outState.putString(RETAINED_SIMPLE_NAME, mSimpleName);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Stores the JSON as a string because a Bundle cannot hold a JSONObject; onCreate parses it
	 * back into mData when there is no saved state.
	 */
	public static final FilterListItemFragment newInstance(JSONObject jsonData, boolean initOnStart, boolean isChild) {
		FilterListItemFragment fragment = new FilterListItemFragment();
		Bundle bundle = new Bundle(1);
		String jsonString = jsonData.toString();
		bundle.putString("JSON_DATA", jsonString);
		bundle.putBoolean("INIT_ON_START", initOnStart);
		bundle.putBoolean("IS_CHILD", isChild);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering only between onStart and onStop means the @Subscribe methods get bus events
		// only while the fragment is started.
		if (mBus != null) {
			mBus.register(this);
		}
	}
	
	@Override
	public void onStop() {
		if (mBus != null) {
			mBus.unregister(this);
		}
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance keeps fields such as mFilterRows and the adapter across
		// configuration changes, and onCreate does not run again in that case.
		setRetainInstance(true);
		mPref = getActivity().getSharedPreferences("CLM", Context.MODE_PRIVATE);
		mEditor = mPref.edit();
		// The bus belongs to the application, so events posted from other screens also reach the
		// @Subscribe methods here.
		mBus = ((CLMApplication) getActivity().getApplication()).getEventBus();
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		// Arguments are read only on a first start; after recreation the flags come from
		// savedInstanceState instead.
		if (savedInstanceState == null) {
			Bundle b = getArguments();			
			if (b != null) {
				String jsonString = b.getString("JSON_DATA");
				if (b != null) {
					try {
						mData = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mInitOnStart = b.getBoolean("INIT_ON_START");
				}
			}
		}
		
		mLoaderHandler = new LoaderCallbackHandler<Cursor>(getActivity().getLoaderManager());
		if (mFilterRows == null) {
			mFilterRows = new ArrayList<FilterRow>();
		}
		
		FragmentManager fm = getActivity().getFragmentManager();

		// Made again after process death, when only the saved state is left.
		if (mImageDownloaders == null) {
			mImageDownloaders = new ArrayList<AsyncImageLoader>();
			mUriBuilder = HttpClient.newHttpUrlBuilder(getActivity());
		}
		// The headless fragment that catches contextual action bar events is added once, with this
		// fragment as its deletion listener, and is found again by tag after recreation.
		if (savedInstanceState == null) {
			mCABEventCatcher = new FilterListCabEventCatcher();
			mCABEventCatcher.setOnFilterListItemDeletedListener(this);
			fm.beginTransaction().add(mCABEventCatcher, "CAB_Event_Catcher").commit();
		} else {
			mCABEventCatcher = (FilterListCabEventCatcher) fm.findFragmentByTag("CAB_Event_Catcher");
			mHasImage = savedInstanceState.getBoolean(RETAINED_HAS_IMAGE, false);
			mHasLayout = savedInstanceState.getBoolean(RETAINED_HAS_LAYOUT, false);
			mInitOnStart = savedInstanceState.getBoolean(RETAINED_INIT_ON_START, false);
			mSubFilterInitialized = savedInstanceState.getBoolean(RETAINED_SUBFILTER_INITIALIZED, false);
			mUsePaging = savedInstanceState.getBoolean(RETAINED_USE_PAGING, false);
			mIsInitialized = savedInstanceState.getBoolean(RETAINED_IS_INITIALIZED, false);
			mIsLoading = savedInstanceState.getBoolean(RETAINED_IS_LOADING, false);
			// Defaults apply when a key is missing; the page then defaults to 1.
			mCurrentPage = savedInstanceState.getInt(RETAINED_CURRENT_PAGE, 1);
			mSimpleName = savedInstanceState.getString(RETAINED_SIMPLE_NAME, "");
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize list adapter and view
		if (getBaseView() == null) {
			inflateView(LayoutInflater.from(getActivity()), R.layout.fragment_filter_list_item, container, false);
		}
		
		mList = (UIListview) findViewById(R.id.clm_filterlist_filter_items);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.clm_filterlist_swiperefreshlayout);
		mSubFilter = (Spinner) findViewById(R.id.clm_filterlist_subfilter);
		registerForContextMenu(mList);
		mList.loadAutomaticallyWhenAtBottom(true);
		mList.setOnItemClickListener(this);
		mSubFilter.setOnItemSelectedListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mList.setOnUIScrollListener(this);
		
		//Disable the swipe layout until the content is ready.
		mSwipeLayout.setEnabled(false);
		return getBaseView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without INIT_ON_START the owner must call initialize itself.
		if (mInitOnStart) {
			initialize();
		}else {
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
	
	/**
	 * Starts the setup chain: the table description loader supplies mSimpleName, and
	 * loadFilterLayout requests the layout whose callback continues setup. Once a layout has
	 * arrived, mHasLayout makes later calls do nothing.
	 */
	public final void initialize() {
		if (!mHasLayout) {
			getActivity().setProgressBarIndeterminateVisibility(true);
			String accountId = getBundleData("AccountID", String.class);
			String tableID = getBundleData("MainTableID", String.class);
			mDescriptionHandler = new TableDescriptionHandler(getActivity(), tableID);
			mDescriptionHandler.setOnReceivedTableDescriptionListener(this);
			mLoaderHandler.initLoader(mDescriptionHandler, null);
			
			// Only account and contact tables get row images; this flag gates
			// loadImagesOfVisibleItem.
			if (tableID.equals(Constants.TABLE_ID_ACCOUNT) || tableID.equals(Constants.TABLE_ID_CONTACT)) {
				mHasImage = true;
			}
			loadFilterLayout();
		}
	}
	
	@Override
	public void onDestroy() {
		// cancel(true) asks each task to stop and interrupts its thread if it is running.
		cancelAllAsyncImageLoader();
		if (mFilterDataLoader != null) {
			mFilterDataLoader.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Image downloads stop on pause; they start again from onUIScrollStateChanged or after the
		// next data load.
		cancelAllAsyncImageLoader();
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.filter_list_items, menu);
		mSearchMenu = menu.findItem(R.id.clm_filterlist_menu_search);
		
		MenuItem newMenu = menu.findItem(R.id.clm_filterlist_menu_new);
		
		
		// Unboxes the CanCreate flag, so the bundle data must contain it.
		if (!getBundleData("CanCreate", Boolean.class)) {
			newMenu.setVisible(false);
		}
		
		String mainTableId = getBundleData("MainTableID", String.class);

		// Clearing the image cache is offered only for account and contact tables, the same tables
		// that show row images.
		if (!mainTableId.equalsIgnoreCase(Constants.TABLE_ID_ACCOUNT) 
				&& !mainTableId.equalsIgnoreCase(Constants.TABLE_ID_CONTACT)) {
			menu.findItem(R.id.clm_filterlist_menu_clear_image_cache).setVisible(false);
		}
		
		// If the layout has already arrived, the search listener is attached to the newly created
		// SearchView; otherwise onReceivedFilterlayout attaches it.
		if (mSearchListener != null) {
			SearchView sv = (SearchView) mSearchMenu.getActionView();
			sv.setOnQueryTextListener(mSearchListener);
		}
	}
	
	/**
	 * Builds the long-press menu for one row: the header comes from the row's title and, when it
	 * is shown, its image scaled to the ImageView's current size, then Edit and Delete items that
	 * onMenuItemClick handles.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		CLM clm = CLM.getInstance(getActivity());
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		View childView = info.targetView;
		TextView title = (TextView) childView.findViewById(R.id.filterlist_title);
		ImageView iv = (ImageView) childView.findViewById(R.id.filterlist_imageview);
		//Only set the icon if it is visible
		if (iv.getVisibility() == View.VISIBLE) {
			menu.setHeaderIcon(this.getScaledIcon(iv.getDrawable(), iv.getWidth(), iv.getHeight()));
		}
		
		menu.setHeaderTitle(title.getText().toString());
		
		this.createMenuForContextMenu(menu, Menu.NONE, CONTEXT_MENU_EDIT, Menu.NONE, clm.getString("edit_text"), android.R.drawable.ic_menu_edit);
		this.createMenuForContextMenu(menu, Menu.NONE, CONTEXT_MENU_DELETE, Menu.NONE, clm.getString("delete"), android.R.drawable.ic_menu_delete);
	}
	
	/**
	 * Requires a BitmapDrawable; scales without filtering to dstWidth by dstHeight, both of which
	 * must be positive for createScaledBitmap.
	 */
	public Drawable getScaledIcon(Drawable drawable, int dstWidth, int dstHeight) {
		Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();


		Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOrg, dstWidth, dstHeight, false);


		return new BitmapDrawable(this.getResources(), bitmapScaled);
	}
	
	private MenuItem createMenuForContextMenu(ContextMenu menu, int group, int id, int order, String text, int icon) {
		return menu.add(group, id, order, text)
				.setOnMenuItemClickListener(this)
				.setIcon(icon);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		// Clears the cached images for this table, then reloads every visible row's image with
		// ignoreEntityImage set, so images already shown are replaced. There is no break, so the
		// search case below also runs and stops the refresh indicator.
		case R.id.clm_filterlist_menu_clear_image_cache:
			Toast.makeText(getActivity(), getCLM().getString("refrimg_msg"), Toast.LENGTH_SHORT).show();
			String tblName = getBundleData("MainTableName", String.class);
			CLMUtils.clearCacheEntityImage(getActivity(), tblName);
			this.loadImagesOfVisibleItem(true);
		case R.id.clm_filterlist_menu_search:
			mSwipeLayout.setRefreshing(false);
			break;
		case R.id.clm_filterlist_menu_new:
			openDetailView(EntityDetailActivity.ACTION_MODE_CREATE, null, null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the listeners set on the views so the old views stop calling into this retained
		// instance.
		mSubFilter.setOnItemSelectedListener(null);
		mList.setOnItemLongClickListener(null);
		mList.setOnItemClickListener(null);
		mSwipeLayout.setOnRefreshListener(null);
	}
	
	/**
	 * Pull-to-refresh path: empties the rows, restarts paging and replays the current spinner
	 * selection through onItemSelected, which issues the request. A subfilter view must be
	 * selected, since its id is read.
	 */
	private void refreshContent() {
		mFilterRows.clear();
		mFilterAdapter.setData(mFilterRows);
		mSwipeLayout.setRefreshing(true);
		if (mUsePaging) {
			mCurrentPage = 0;
		}
		onItemSelected(mSubFilter, mSubFilter.getSelectedView(), 
				mSubFilter.getSelectedItemPosition(), mSubFilter.getSelectedView().getId());
	}
	
	/**
	 * The layout arrives in onReceivedFilterlayout, which destroys this loader once it has been
	 * used.
	 */
	private void loadFilterLayout() {
		mLayoutHandler = 
				new FilterLayoutHandler(getActivity(), getBundleData("FilterGroupID", String.class), null);
		mLayoutHandler.setFilterLayoutListener(this);
		mLoaderHandler.initLoader(mLayoutHandler, null);
	}
	
	public boolean isInitialize() {
		return mIsInitialized;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail screen in view mode for the tapped row and passes the row's view, so
		// the row image goes along.
		openDetailView(EntityDetailActivity.ACTION_MODE_VIEW, view, (FilterRow) parent.getItemAtPosition(position));
	}
	
	@Override
	public void OnReceivedTableDescription(LoaderCallbackHandler.LoaderHandler<Cursor> handler, TableMetaData metadata) {
		// Keeps the simple name for messages and for the detail screen, then drops the loader
		// because one description is enough.
		mSimpleName = metadata.getDbdescriptiontabledescription().getSimplename();
		mLoaderHandler.destroyLoader(mDescriptionHandler);
		mDescriptionHandler = null;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		// Marks the long-pressed row as selected first, because the delete dialog reads the
		// selection back instead of receiving the row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mFilterAdapter.setItemSelected(info.position);

		switch (item.getItemId()) {
		case CONTEXT_MENU_EDIT:
			openDetailView(EntityDetailActivity.ACTION_MODE_UPDATE, info.targetView, mFilterAdapter.getSelectedItem());
			break;
		case CONTEXT_MENU_DELETE:
			
			createConfirmationDialog().show();
			break;
		default:
			handled = false;
		}
		return handled;
	}
	
	
	@Override
	public void onUIScroll(UIListview view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	
	@Override
	public void onUIScrollStateChanged(UIListview view, int scrollState) {
		// Images load only when scrolling comes to rest; any movement cancels the pending
		// downloads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImagesOfVisibleItem(false);
		} else {
			cancelAllAsyncImageLoader();
		}
	}

	/**
	 * Starts image downloads for visible rows whose ImageView still shows the default user or
	 * account icon, or for all of them when ignoreEntityImage is set. The range runs from the
	 * first visible position to childCount + first - 3: with first = 10 and 8 child views,
	 * positions 10 to 15 are checked against child views 0 to 5. Rows without a view or an
	 * ImageView are skipped.
	 */
	private void loadImagesOfVisibleItem(boolean ignoreEntityImage) {
		if (mHasImage) {
			cancelAllAsyncImageLoader();
			Resources res = getResources();
			String tableName = getBundleData("MainTableName", String.class);
			int itemCount = mList.getFirstVisiblePosition();
			int viewCount = 0;
			int total = mList.getChildCount() + itemCount - 3;
			while (itemCount <= total) {
				View childView = mList.getChildAt(viewCount);
				
				if (mFilterRows.size() > itemCount) {
					FilterRow row = (FilterRow) mList.getItemAtPosition(itemCount);
					if (childView == null || row == null) {
						++itemCount;
						++viewCount;
					} else {
						ImageView iv = (ImageView) childView.findViewById(R.id.filterlist_imageview);
						if (iv == null) {
							++itemCount;
							++viewCount;
							continue;
						}
						// Default icons are recognised by comparing constant states, so a row that
						// already shows a downloaded image is left alone.
						Drawable.ConstantState cs = iv.getDrawable().getConstantState();
						
						if (res.getDrawable(R.drawable.icon_user).getConstantState().equals(cs) 
								|| res.getDrawable(R.drawable.icon_account).getConstantState().equals(cs)
								|| ignoreEntityImage) {
							// The cache name is table-primaryKey, for example Account-42.
							String fileName = new StringBuilder(String.valueOf(tableName)).append("-")
									.append(row.getPrimaryKey()).toString();
							AsyncImageLoader ail = new AsyncImageLoader(getActivity(), iv, fileName);
							mImageDownloaders.add(ail);
							String tableID = getBundleData("MainTableID", String.class);
							if (tableID.equals(Constants.TABLE_ID_ACCOUNT)) {
							} else if (tableID.equals(Constants.TABLE_ID_CONTACT)) {
							}
							// For table Account and key 42 this gives
							// <host>/AccountImage/GetAccountImage?AccountID=42.
							String serviceCall = 
									new StringBuilder(String.valueOf(getSettings().getHost()))
									.append("/").append(tableName).append("Image/Get").append(tableName).append("Image")
									.append("?").append(tableName).append("ID=")
									.append(row.getPrimaryKey()).toString();
							Log.d("Service", "Request: " + serviceCall);
							ail.execute(serviceCall);
						}
						++itemCount;
						++viewCount;
					}	
				} else {
					//No more rows for the remaining positions
					break;
				}
			}
		}
	}
	
	/**
	 * Cancels every loader with interruption and forgets it, so mImageDownloaders holds only the
	 * batch that starts next.
	 */
	private void cancelAllAsyncImageLoader() {
		for (AsyncImageLoader loader : mImageDownloaders) {
			loader.cancel(true);
		}
		mImageDownloaders.clear();
	}
	
	/**
	 * Called by the list near its bottom when load-more is on; fetches the next page for the
	 * current subfilter and does nothing without paging.
	 */
	@Override
	public void onLoadMore() {
		SubFilter sf = (SubFilter) mSubFilter.getSelectedItem();
		if (sf != null) {
			loadNextData(getBundleData("FilterGroupID", String.class), sf.getFilterID(), 
					getBundleData("AccountID", String.class));
		}
	}
	
	@Override
	public void OnFilterListItemFiltered(CharSequence constraint, final boolean isFiltered) {
		mSwipeLayout.postDelayed(new Runnable(){

			@Override
			public void run() {
				mSwipeLayout.setEnabled(!isFiltered);
				
			}
			
		}, 200L);
		mList.setLoadMoreEnabled(isFiltered ? false : mUsePaging);
		mFilterAdapter.setItemSelected(-1);
		loadImagesOfVisibleItem(false);
		if (!isFiltered && mViewToScroll != null) {
			mList.postDelayed(new Runnable(){

				@Override
				public void run() {
					mList.scrollTo((int) mViewToScroll.getY(), 
							(int) mViewToScroll.getY());
				}
				
			}, 200L);
		}
	}
	
	/**
	 * Listener for received filter group metadata
	 */
	@Override
	public void onReceivedFilterGroupMetaData(FilterGroupMetaData metadata) {
		if (metadata == null) {
			//No metadata was found for this filter group, so fall back to
			//loading the subfilters through the SubFilterHandler.
			mEditor.putBoolean("is1532", true).commit();
			SubFilterHandler handler = 
					new SubFilterHandler(getActivity().getApplicationContext(), 
							mBus, 
							getBundleData("FilterGroupID", String.class));
			mLoaderHandler.initLoader(handler, null);
		} else {
			mEditor.putBoolean("is1532", false).commit();
			// With metadata, paging comes from the metadata and the refresh gesture is enabled
			// before the spinner is filled.
			mUsePaging = metadata.isUsePaging();
			mSwipeLayout.setEnabled(true);

			//Initialize subfilters data
			initializeSubFilter(metadata.getSubFilterList());
		}
		
	}
	
	/**
	 * Bus event asking this fragment's loader manager to destroy a finished loader.
	 */
	@Subscribe
	public void destroyHandler(LoaderCallbackHandler.LoaderHandler<Cursor> loader) {
		mLoaderHandler.destroyLoader(loader);
	}
	
	/**
	 * Receives subfilter lists from the metadata callback or from the bus. Because the bus is
	 * application-wide, a list is used only when the group ID of its first entry matches, ignoring
	 * case, so the list must not be empty. The list is sorted and put in the spinner, and the base
	 * URL gets its content path.
	 */
	@Subscribe
	public void initializeSubFilter(List<SubFilter> filters) {
		String filterGroupID = getBundleData("FilterGroupID", String.class);
		
		if (filterGroupID.equalsIgnoreCase(filters.get(0).getFilterGroupID())) {
			Collections.sort(filters, new SubFilterComparator());
			mSubFilter.setAdapter(new SubFilterListAdapter(getActivity(), filters));
			mSubFilterInitialized = true;
			mLoaderHandler.destroyLoader(mFilterGroupMetaDataHandler);
			mFilterGroupMetaDataHandler = null;
			mIsInitialized = true;
			// Paging turns on load-more and resets the page, with 50 rows per page; otherwise all
			// rows come in one request and fast scroll is enabled.
			if (mUsePaging) {
				mList.setLoadMoreEnabled(true);
				
				mList.setOnLoadMoreListener(this);
				mCurrentPage = 0;
				mUriBuilder.appendEncodedPath("Filter/GetFilterContentByPage");
				mUriBuilder.appendQueryParameter("PageSize", "50");
			} else {
				
				mUriBuilder.appendEncodedPath("Filter/GetFilterContent");
				mList.setFastScrollEnabled(true);
			}
		}
	}
	
	/**
	 * Listener for received metadata
	 * @param usePaging
	 */
	@Override
	public void onFilterMetaDataReceived(boolean usePaging) {
		// Applies the paging setting reported for the metadata; only turning paging on changes the
		// list, and the page restarts at 0 so the next request asks for page 1.
		mUsePaging = usePaging;
		if (mUsePaging) {
			mList.setLoadMoreEnabled(true);
			mList.loadAutomaticallyWhenAtBottom(true);
			mList.setOnLoadMoreListener(this);
			mCurrentPage = 0;
		}
	}
	
	@Override
	public void onReceivedFilterlayout(FilterLayout layout) {
		if (layout != null) {
			mFilterRows = new ArrayList<FilterRow>();
			mHasLayout = true;
			String tableName = getBundleData("MainTableName", String.class);
			boolean hasIcon = 
					tableName.equals("Account") 
					|| tableName.equals("Contact") 
					? true 
					: false;
			mFilterAdapter = new FilterListItemAdapter(getActivity(),  
					tableName,
					layout, hasIcon);
			mSearchListener = new FilterListSearchQueryListener(mFilterAdapter, mFilterRows);
			
			//Set the adapter data source
			mFilterAdapter.setData(mFilterRows);
			
			mList.setAdapter(mFilterAdapter);
			mList.setOnItemLongClickListener(mLongPressListener);
			mSearchListener.setOnFilterListItemFilteredListener(this);
			//If the menu is already initialized
			if (mSearchMenu != null) {
				SearchView sv = (SearchView) mSearchMenu.getActionView();
				sv.setOnQueryTextListener(mSearchListener);
			} else {
				// With no menu yet, invalidating it makes onCreateOptionsMenu run and attach
				// mSearchListener.
				getActivity().invalidateOptionsMenu();
			}
			if (!mSubFilterInitialized) {
				mFilterGroupMetaDataHandler = new FilterGroupMetaDataHandler(getActivity(), 
						getBundleData("FilterGroupID", String.class));
				mFilterGroupMetaDataHandler.setFilterGroupMetaDataListener(this);
				mMetaDataListener = new FilterListMetaDataReceivedListener(mSubFilter);
				mMetaDataListener.setLoaderObjects(mLoaderHandler, mFilterGroupMetaDataHandler);
				mLoaderHandler.initLoader(mFilterGroupMetaDataHandler, null);
			}
			mLoaderHandler.destroyLoader(mLayoutHandler);
		}
	}
	
	/**
	 * Each subfilter pick restarts loading: the page is reset, the rows are cleared, and the swipe
	 * gesture stays off until onPostExecute turns it back on. With paging, the page goes to 0 here
	 * and to 1 in loadFilterRowDataByFilterID.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mIsLoading = true;
		mSwipeLayout.setRefreshing(true);
		mSwipeLayout.setEnabled(false);

		SubFilter sf = (SubFilter) parent.getItemAtPosition(position);

		if (sf != null) {
			if (mUsePaging) {
				mCurrentPage = 0;
			}
			mFilterRows.clear();
			if (mFilterAdapter != null) {
				mFilterAdapter.notifyDataSetChanged();
			}
			loadFilterRowDataByFilterID(sf.getFilterID());
		}
	}
	
	@Override
	public void onRefresh() {
		// A swipe does nothing while a load is running, so a refresh cannot clear rows under a
		// request in progress.
		if (!mIsLoading) {
			refreshContent();
		}
	}

	/**
	 * Deletion callback: on success the row is removed from both mFilterRows and the adapter's
	 * data; a failed or null result shows the permission message with the simple name filled in.
	 */
	@Override
	public void OnFilterListItemDeleted(FilterRow row, boolean isSuccessful) {
		
		//Check if deletion is successful
		if (row != null && isSuccessful) {
			mFilterAdapter.setItemSelected(-1);
			mFilterRows.remove(row);
			mFilterAdapter.getData().remove(row);
			mFilterAdapter.notifyDataSetChanged();
		} else {
			String msg = getCLM().getString("Toast_EntityDeleteLackPermission");
			msg = msg.replace("{0}", mSimpleName);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both buttons go to CONFIRM_DELETE_DIALOG_LISTENER, which tells them apart by its which
	 * argument.
	 */
	private AlertDialog createConfirmationDialog() {
		CLM clm = CLM.getInstance(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog);
		builder.setTitle(clm.getString("WindowTitle_ConfirmDelete"))
		.setMessage(clm.getString("MessageBox_ConfirmDelete"))
		.setPositiveButton(clm.getString("yes_msg"), CONFIRM_DELETE_DIALOG_LISTENER)
		.setNegativeButton(clm.getString("no_msg"), CONFIRM_DELETE_DIALOG_LISTENER);
		return builder.create();
	}

	/**
	 * Counts the page up before the request: a fresh selection at page 0 asks for page 1.
	 */
	private void loadFilterRowDataByFilterID(String filterId) {
		if (mUsePaging) {
			mCurrentPage++;
		}
		String baseUrl = mUriBuilder.build().toString();
		StringBuilder builder = new StringBuilder(baseUrl);
		builder.append("&FilterID=").append(filterId);
		loadFilterData(builder.toString());
	}
	
	/**
	 * Load-more path; without paging it does nothing.
	 */
	private void loadNextData(String filterGroupId, String filterId, String accountId) {
		if (mUsePaging) {
			mCurrentPage++;
			String baseUrl = mUriBuilder.build().toString();
			StringBuilder builder = new StringBuilder(baseUrl);
			builder.append("&FilterID=").append(filterId);
			loadFilterData(builder.toString());
		}
	}
	
	/**
	 * Fetches rows for the spinner's current subfilter and group on a background thread. The
	 * request URL is built from a fresh base with the content path, Today, AccountID,
	 * FilterGroupID and FilterID; with paging, doInBackground adds PageNumber from mCurrentPage at
	 * that moment.
	 */
	private void loadFilterData(final String url) {
		// A load still running for an earlier pick or refresh would add its rows as well.
		if (mFilterDataLoader != null)
			mFilterDataLoader.cancel(true);
		mFilterDataLoader = new AsyncTask<String, Void, FilterData>() {

			@Override
			protected void onPreExecute() {
				if (mSearchMenu != null) {
					mSearchMenu.collapseActionView();
				}
			}
			
			@Override
			protected FilterData doInBackground(String... params) {
				String url = params[0];
				if (mUsePaging) {
					url = new StringBuilder(String.valueOf(url))
					.append("&PageNumber=")
					.append(mCurrentPage).toString();
				}
				Request req = HttpClient.newRequestBuilder(getActivity()).url(url).build();
				Response res = HttpClient.INSTANCE.execute(req);
				Gson gson = new GsonBuilder().create();
				InputStreamReader isr = new InputStreamReader(res.body().byteStream());
		        
		        JsonReader reader = new JsonReader(isr);
				return gson.fromJson(reader, FilterData.class);
			}

			@Override
			protected void onPostExecute(FilterData result) {
				if (result != null) {
					// Rows are appended, so paged loads add up; a new selection or a refresh
					// clears the list first.
					mFilterRows.addAll(result.getFilterRow());
					if (mFilterAdapter != null) {
						mFilterAdapter.setData(mFilterRows);
					}
					// After 200 ms, images load for the rows now visible and the current query is
					// applied again so the new rows are filtered too.
					mList.postDelayed(new Runnable(){

						@Override
						public void run() {
							loadImagesOfVisibleItem(false);
							if (mSearchMenu != null) {
								SearchView sv = (SearchView) mSearchMenu.getActionView();
								CharSequence query = sv.getQuery();
								if (mSearchListener != null) {
									mSearchListener.onQueryTextChange(query.toString());
								}
							}
						}
						
					}, 200L);
				} else if (mUsePaging) {
					// A failed page is undone so the next load-more asks for the same page again:
					// if page 3 fails, mCurrentPage goes back to 2.
					mCurrentPage = mCurrentPage-1;
				}
				// Runs after success and failure alike, ending the loading state that
				// onItemSelected started.
				mIsLoading = false;
				mSwipeLayout.setEnabled(true);
				mSwipeLayout.setRefreshing(false);
				if (mSearchMenu != null) {
					mSearchMenu.setVisible(true);
				}
				mList.notifyLoadingComplete();
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
			
		};
		Uri.Builder builder = HttpClient.newHttpUrlBuilder(getActivity());
		if (mUsePaging) {
			builder.appendEncodedPath("Filter/GetFilterContentByPage");
			builder.appendQueryParameter("PageSize", "50");			
		} else {
			builder.appendEncodedPath("Filter/GetFilterContent");
		}
		
		// Builds local midnight, then formats that instant in UTC. At UTC+2, local midnight prints
		// as 22:00 of the previous day, and the unquoted Z prints the offset as +0000, giving
		// T22:00:00.000+0000.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcCal.setTimeInMillis(cal.getTimeInMillis());
		Date date = utcCal.getTime();
		// Hours and minutes are printed as they are; seconds and milliseconds are written as
		// literal zeros.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000Z");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		builder.appendQueryParameter("Today", formatter.format(date).toString());
		String accountID = getBundleData("AccountID", String.class);
		if (accountID != null) {
			builder.appendQueryParameter("AccountID", accountID);			
		}
		builder.appendQueryParameter("FilterGroupID", getBundleData("FilterGroupID", String.class));
		// A subfilter must be selected, since its filter ID is read directly.
		builder.appendQueryParameter("FilterID", ((SubFilter) mSubFilter.getSelectedItem()).getFilterID());
		mFilterDataLoader.execute(builder.build().toString());
	}
	
	/**
	 * Opens EntityDetailActivity with request code 1 and passes the table and filter context as
	 * JSON, plus the action mode; the result comes back in onActivityResult. A null row means
	 * create, and JSONObject.put with a null value leaves PrimaryKey out.
	 */
	private void openDetailView(final int actionMode,final View view, final FilterRow row) {

		mSelectedRow = row;
		JSONObject data = new JSONObject();

		Intent i = new Intent(getActivity(), EntityDetailActivity.class);
		try {
			data.put("MainTableID", getBundleData("MainTableID", String.class));
			data.put("MainTableName", getBundleData("MainTableName", String.class));
			data.put("FilterGroupID", getBundleData("FilterGroupID", String.class));
			data.put("PrimaryKey", row == null ? null : row.getPrimaryKey());
			data.put("AccountID", getBundleData("AccountID", String.class));
			data.put("SimpleName", mSimpleName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A row view must show a BitmapDrawable, whose bitmap is sent along as EntityImage.
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.filterlist_imageview);
			i.putExtra("EntityImage", ((BitmapDrawable) iv.getDrawable()).getBitmap());
		}
		i.putExtra("data", data.toString());
		i.putExtra(EntityDetailActivity.ACTION_MODE, actionMode);
		i.putExtra("SimpleName", mSimpleName);
		startActivityForResult(i, 1);
	}
	
	/**
	 * Merges the detail screen's FilterRecord into the list without reloading. When the
	 * fallback-subfilter flag is set, the returned rows replace everything. On success, more than
	 * one row replaces the list; exactly one row is appended for a create or replaces mSelectedRow
	 * for an edit; no rows removes mSelectedRow. A no-read-permission result drops mSelectedRow.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			FilterData filterData = null;
			if (data.hasExtra("FilterRecord")) {
				String jsonFilter = data.getStringExtra("FilterRecord");
				filterData = HttpClient.newJSONConverter(jsonFilter).getResult(FilterData.class);
			}
			boolean usesFallbackSubFilters = mPref.getBoolean("is1532", false);
			if (usesFallbackSubFilters) {
				
				mFilterRows.clear();
				mFilterRows.addAll(filterData.getFilterRow());
				mFilterAdapter.setData(mFilterRows);
			} else if (resultCode == RESULT_CODE_SUCCESS) {
				if (filterData.getFilterRow() != null 
						&& filterData.getFilterRow().size() != 0) {
					
					//Two cases, either the rows replacing the current row or it 
					//is a completely new data.
					if (filterData.getFilterRow().size() > 1) {
						//New data
						mFilterRows.clear();
						mFilterRows.addAll(filterData.getFilterRow());
					} else {//Updated data
						FilterRow newRow = filterData.getFilterRow().get(0);
						if (mSelectedRow == null) {//A new row created.
							mFilterRows.add(newRow);
						} else {
							int index = mFilterRows.indexOf(mSelectedRow);
							mFilterRows.set(index, newRow);
						}
					}
				} else {
					if (mSelectedRow != null) {
						int index = mFilterRows.indexOf(mSelectedRow);
						mFilterRows.remove(index);
						mFilterAdapter.notifyDataSetChanged();
					}
				}
				
			} else if (resultCode == EntityDetailActivity.RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION){
				mFilterRows.remove(mSelectedRow);
				mFilterAdapter.setData(mFilterRows);
				mFilterAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Applies the current search text again on resume; when the adapter exists, mSearchMenu must
	 * already have been created, since its SearchView is read directly.
	 */
	@Override
	public void onResume () {
		if (mFilterAdapter != null) {
			SearchView sv = (SearchView) mSearchMenu.getActionView();
			CharSequence query = sv.getQuery();
			mSearchListener.onQueryTextChange(query.toString());
		}
		super.onResume();
	}
}
