/*
 * Shows the rows of a stored filter in a searchable list, fetching them through a chain of loaders
 * run by the supplied LoaderCallbackHandler. refreshListContent resumes the chain at the first
 * missing piece: filter-group metadata, which decides paging, then the filter layout, which
 * creates the item adapter and the mRows list, then the row content, loaded all at once or in
 * pages. Each loader callback stores its result, destroys its loader and starts the next step.
 * Content callbacks append to mRows, then notify the adapter and the OnRefreshDoneListener. The
 * loader handler and a filter id must be set before a refresh.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.FilterList.FilterContentHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterContentPagingHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterGroupMetaDataHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterLayoutHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterLoaderHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterRowAdapter;
import com.Lorrovia.M3.CLM.Handler.TableDescriptionHandler;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.FilterData;
import com.branerix.clm.common.model.FilterField;
import com.branerix.clm.common.model.FilterGroupMetaData;
import com.branerix.clm.common.model.FilterLayout;
import com.branerix.clm.common.model.FilterRow;
import com.branerix.clm.common.model.TableMetaData;
import com.branerix.m3.inforcontrols.listview.UIListview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilterListView extends UIListview implements FilterLoaderHandler.FilterLoaderHandlerListener, TableDescriptionHandler.OnReceivedTableDescriptionListener, FilterLayoutHandler.FilterLayoutListener, FilterContentHandler.FilterContentListener, FilterContentPagingHandler.FilterContentPagingListener, UIListview.OnLoadMoreListener, FilterGroupMetaDataHandler.FilterGroupMetaDataListener, UIListview.OnSearchClearListener {

	/**
	 * Kept as a String because FilterContentPagingHandler takes page size and page number as text;
	 * every page request passes "50" as the size.
	 */
	private static final String PAGE_SIZE = "50";

	private String mTableName;
	private String mSimpleName;
	private String mMainTableId;

	private String mFilterId;
	private String mFilterGroupId;
	private String mAccountId;
	
	
	private FilterGroupMetaDataHandler mMetaDataHandler;
	
	private FilterContentPagingHandler mContentPagingHandler;
	private FilterContentHandler mContentHandler;

	private FilterLayoutHandler mLayoutHandler;

	private FilterLayout mLayout;

	private FilterRowAdapter mAdapter;
	
	private FilterListItemAdapter mFilterAdapter;

	/**
	 * Set from the filter group metadata or setPagingEnabled; decides whether content loads in
	 * pages or in one request.
	 */
	private boolean mUsePaging;
	/**
	 * The 1-based number of the next page to request; reset to 1 on refresh and when a layout
	 * arrives, and incremented after each page arrives.
	 */
	private int mPageNumber;

	/**
	 * True once metadata has arrived for the current filter; loadListByFilterId clears it when the
	 * filter id changes.
	 */
	private boolean mHasMetaData;
	
	
	/**
	 * All rows received so far. The list is created when the layout arrives, so it is null until
	 * then, and the content callbacks and the search filter rely on it existing.
	 */
	private List<FilterRow> mRows;
	
	private boolean mIsFiltered;
	
	private boolean mHasScrollListener;

	private OnRefreshDoneListener mRefreshListener;

	public interface OnRefreshDoneListener {
		public void onRefreshDone();
	}

	private LoaderCallbackHandler<Cursor> mLoaderHandler;



	public void setLoaderCallbackHandler(LoaderCallbackHandler<Cursor> loaderHandler) {
		mLoaderHandler = loaderHandler;
	}

	/**
	 * Leaves the filter, group, account and main table ids unset, so they must be set through the
	 * setters; a missing filter id makes refreshListContent only show a toast.
	 */
	public FilterListView(Context context) {
		super(context);
		isInEditMode();
	}

	/**
	 * Reads the filter group, filter, account and main table ids from the FilterListView XML
	 * attributes; an attribute absent from the layout leaves its field null.
	 */
	@SuppressLint("Recycle")
	public FilterListView(Context context, AttributeSet attrs, int defStyle) throws Exception {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			// Skipped in the layout editor.
			TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.FilterListView);
			mFilterGroupId = types.getString(R.styleable.FilterListView_filterlist_filter_group_id);
			mFilterId = types.getString(R.styleable.FilterListView_filterlist_filter_id);
			mAccountId = types.getString(R.styleable.FilterListView_filterlist_account_id);
			mMainTableId = types.getString(R.styleable.FilterListView_filterlist_main_table_id);
		}
	}

	@SuppressLint("Recycle")
	public FilterListView(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		if (!isInEditMode()) {
			TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.FilterListView);
			mFilterGroupId = types.getString(R.styleable.FilterListView_filterlist_filter_group_id);
			mFilterId = types.getString(R.styleable.FilterListView_filterlist_filter_id);
			mAccountId = types.getString(R.styleable.FilterListView_filterlist_account_id);
			mMainTableId = types.getString(R.styleable.FilterListView_filterlist_main_table_id);
		}
	}

	/**
	 * Search box listeners are only added once the view is attached to the
	 * window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Turns on automatic load-more at the bottom of the list and hooks the search box so that
		// each text change runs mDataFilter.
		loadAutomaticallyWhenAtBottom(true);
		setOnSearchClearListener(this);
		addSearchBoxTextWatch(mTextWatcher);
		
		setSearchBoxVisible(true);
	}

	/**
	 * Clears the row adapter first, then picks the first missing step. With no metadata the whole
	 * chain restarts. With metadata but no layout it starts at the layout. With both it reloads
	 * content, emptying mRows and requesting page 1 when paging.
	 */
	public final void refreshListContent() {
		if (mAdapter != null) {
			mAdapter.clear();
		}
		if (mFilterId == null) {
			Toast.makeText(getContext(), "Filter ID is null.", Toast.LENGTH_SHORT).show();

		} else {
			// If our Filter has no meta data lets get it
			if (!mHasMetaData) {
				getFilterMetaData();
			} else if (mLayout == null) {
				getFilterLayout();
			} else {
				if (mUsePaging) {
					mPageNumber = 1;
					mRows.clear();
					loadNextFilterData();
				} else {
					loadAllFilterData();
				}
			}
		}

	}

	/**
	 * Empties the rows and redraws before the single unpaged request, so old rows are not shown
	 * next to new ones; the current time is passed to the content handler.
	 */
	private void loadAllFilterData() {
		mRows.clear();
		mFilterAdapter.notifyDataSetChanged();
		mContentHandler = new FilterContentHandler(getContext(), mFilterGroupId, mFilterId, Calendar.getInstance(), mAccountId);
		mContentHandler.setFilterContentListener(this);
		mLoaderHandler.initLoader(mContentHandler, null);
	}

	/**
	 * Requests the page held in mPageNumber; the number only advances when that page arrives, so a
	 * repeated request before then asks for the same page.
	 */
	private void loadNextFilterData() {

		mContentPagingHandler = new FilterContentPagingHandler(getContext(), mFilterGroupId, PAGE_SIZE, String.valueOf(mPageNumber), mFilterId, Calendar.getInstance(), mAccountId);
		mContentPagingHandler.setFilterContentPagingListener(this);
		mLoaderHandler.initLoader(mContentPagingHandler, null);

	}

	private void getFilterMetaData() {
		mMetaDataHandler = new FilterGroupMetaDataHandler(getContext(), mFilterGroupId);
		mMetaDataHandler.setFilterGroupMetaDataListener(this);
		mLoaderHandler.initLoader(mMetaDataHandler, null);

	}

	
	private void getFilterLayout() {

		mLayoutHandler = new FilterLayoutHandler(getContext(), mFilterGroupId, mFilterId);
		mLayoutHandler.setFilterLayoutListener(this);
		mLoaderHandler.initLoader(mLayoutHandler, null);
	}

	
	
	
	/**
	 * Switching to a different id discards the metadata and layout, so the refresh rebuilds the
	 * chain from metadata; passing the current id keeps both and only reloads content. E.g. going
	 * from filter "A" to "B" sets mHasMetaData false and mLayout null; going from "A" to "A"
	 * resets nothing.
	 */
	public final void loadListByFilterId(String filterId){
		// Another filter has its own meta data and layout.
		boolean sameFilter = android.text.TextUtils.equals(filterId, mFilterId);
		mHasMetaData = mHasMetaData && sameFilter;
		if (!sameFilter)
			mLayout = null;
		mFilterId = filterId;
		refreshListContent();
	}


	

	@Override
	public void onFilterLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> handler, FilterLayout layout, FilterData content) {
		mMainTableId = content.getMainTableID();
		mLoaderHandler.destroyLoader(handler);
		
		
		mAdapter = new FilterRowAdapter(getContext(), content.getFilterRow(), layout.getColumnList(), 
				mMainTableId.equals(Constants.TABLE_ID_ACCOUNT) || mMainTableId.equals(Constants.TABLE_ID_CONTACT));
		setAdapter(mAdapter);		
		if(mRefreshListener != null){
			mRefreshListener.onRefreshDone();
		}		
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}

	public String getAccountId() {
		return mAccountId;
	}

	public void setFilterId(String filterId) {
		mFilterId = filterId;
	}

	public String getFilterId() {
		return mFilterId;
	}

	public void setMainTableName(String tableName) {
		mTableName = tableName;

	}

	public void setFilterGroupId(String filterGroupId) {
		mFilterGroupId = filterGroupId;

	}

	public String getFilterGroupId() {
		return mFilterGroupId;
	}

	public String getMainTableName() {
		return mTableName;
	}

	public String getEntitySimpleName() {
		return mSimpleName;
	}

	public String getMainTableId() {
		return mMainTableId;
	}

	public void setMainTableId(String mainTableId){
		mMainTableId = mainTableId;
	}
	
	public void setOnRefreshDoneListener(OnRefreshDoneListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Also toggles the list's load-more behaviour; metadata that arrives later overwrites this
	 * setting.
	 */
	public void setPagingEnabled(boolean enabled) {
		mUsePaging = enabled;
		setLoadMoreEnabled(enabled);

	}

	@Override
	public void OnReceivedTableDescription(LoaderCallbackHandler.LoaderHandler<Cursor> handler, TableMetaData metadata) {
		if (metadata != null) {
			mLoaderHandler.destroyLoader(handler);
			mTableName = metadata.getDbdescriptiontable().getName();
			mSimpleName = metadata.getDbdescriptiontabledescription().getSimplename();
		}
		

	}

	/**
	 * Creates the item adapter and a fresh mRows list, then loads content from page 1 or in one
	 * request. Only the account and contact table ids, compared with resource strings, get images
	 * and a table name; any other table gets no image and an empty name. A null layout stops the
	 * chain here.
	 */
	@Override
	public void onReceivedFilterlayout(FilterLayout layout) {
		if (layout != null) {
			mLayout = layout;
			
			
			Context ctx = getContext();
			boolean hasImage = false;
			String tableName = "";
			
			if(ctx.getString(R.string.table_id_account).equals(mMainTableId)){
				hasImage = true;
				tableName = ctx.getString(R.string.table_name_account);
			}else if(ctx.getString(R.string.table_id_contact).equals(mMainTableId)){
				hasImage = true;
				tableName = ctx.getString(R.string.table_name_contact);
			}
			
			
			mFilterAdapter = new FilterListItemAdapter(getContext(), tableName, mLayout, hasImage);
			setAdapter(mFilterAdapter);
			mRows = new ArrayList<FilterRow>();
			if (mUsePaging) {
				mPageNumber = 1;
				loadNextFilterData();
			} else {
				loadAllFilterData();
			}
		}

	}

	/**
	 * Appends the page and advances mPageNumber: after page 1 it becomes 2, so the next onLoadMore
	 * asks for page 2. Then it releases the loader and tells both the refresh listener and the
	 * list that loading finished.
	 */
	@Override
	public void onReceivedFilterContentPage(FilterData filterData) {
		mRows.addAll(new ArrayList<FilterRow>(filterData.getFilterRow()));
		mFilterAdapter.notifyDataSetChanged();
		mPageNumber++;
		mLoaderHandler.destroyLoader(mContentPagingHandler);
		mContentPagingHandler = null;

		if(mRefreshListener != null){
			mRefreshListener.onRefreshDone();
		}
		notifyLoadingComplete();
	}

	/**
	 * Same steps as the paged callback but with no page counter, since all rows arrive in one
	 * result.
	 */
	@Override
	public void onReceivedFilterContent(FilterData filterData) {
		mRows.addAll(new ArrayList<FilterRow>(filterData.getFilterRow()));
		mFilterAdapter.notifyDataSetChanged();
		mLoaderHandler.destroyLoader(mContentHandler);
		mContentHandler = null;
		
		if(mRefreshListener != null){
			mRefreshListener.onRefreshDone();
		}	
		notifyLoadingComplete();
	}

	
	
	/**
	 * Called by the list when more rows are wanted; while mIsFiltered is true it only ends the
	 * loading indicator.
	 */
	@Override
	public void onLoadMore() {		
		if(mIsFiltered){
			// Loading more is not supported while the list is filtered
			notifyLoadingComplete();
		}else{
			loadNextFilterData();
		}
	}

	/**
	 * Null metadata means paging is off. Marks metadata as present so later refreshes skip this
	 * step, registers the load-more listener, then moves on to the layout.
	 */
	@Override
	public void onReceivedFilterGroupMetaData(FilterGroupMetaData metadata) {
		if (metadata == null) {
			// Default to Paging disabled.
			mUsePaging = false;
		} else {
			mUsePaging = metadata.isUsePaging();
		}
		mHasMetaData = true;
		mLoaderHandler.destroyLoader(mMetaDataHandler);
		mMetaDataHandler = null;		
		setLoadMoreEnabled(mUsePaging);
		if(!mHasScrollListener){
			setOnLoadMoreListener(this);
		}
		getFilterLayout();
	}
	

	private Filter mDataFilter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			if (results != null) {
				mFilterAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults r = new Filter.FilterResults();
			List<FilterRow> filteredRows = new ArrayList<FilterRow>();
			if (constraint == null || constraint.toString().trim().isEmpty()) {
				filteredRows.addAll(new ArrayList<FilterRow>(mRows));
			} else {				
				for (FilterRow row : mRows) {
					boolean found = false;
					for (FilterField field : row.getRow()) {
						String value = field.getValue();

						if (value == null || value.equals("null") || value.trim().isEmpty()) {
							// Not valid
						} else if (value.toLowerCase().contains(constraint.toString().toLowerCase())) {
							// Found a match, we can bail and add row.
							found = true;
							break;
						}
					}
					if (found) {
						filteredRows.add(row);
					}
				}
			}
			r.count = filteredRows.size();
			r.values = filteredRows;
			return r;
		}

	};

	@Override
	public void onSearchClear() {
		mIsFiltered = false;
	}

	/**
	 * Passes every search-box change to mDataFilter; the before and after hooks do nothing.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mDataFilter.filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


}
