package com.branerix.m3.inforcontrols.listview;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.branerix.m3.inforcontrols.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView with loading and load-more footers, a search view and a selected-index list. It is its
 * own OnScrollListener, so other code should use setOnUIScrollListener, because
 * setOnScrollListener would replace this one.
 */
public class UIListview extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {


	// secondary listener for additional notifications
	private OnUIListViewScrollListener mScrollListener;
	
	
	// load more listener
	private OnLoadMoreListener mLoadMoreListener;
	private OnSearchClearListener mClearListener;
	
	/**
	 * Interface definition for a callback to be invoked when the list or grid
	 * has been scrolled.
	 */
	public interface OnUIListViewScrollListener {
		
		/**
		 * Callback method to be invoked while the list view or grid view is
		 * being scrolled. If the view is being scrolled, this method will be
		 * called before the next frame of the scroll is rendered.
		 * 
		 * @param view
		 *            The view whose scroll state is being reported
		 * @param scrollState
		 *            The current scroll state.
		 */
		public void onUIScrollStateChanged(UIListview view, int scrollState);
		
		/**
		 * Callback method to be invoked when the list or grid has been
		 * scrolled. This will be called after the scroll has completed
		 * <p>
		 * This callback will also be called if visible item range changes after
		 * a layout or adapter changes so that an application can keep track of
		 * visible items.
		 * 
		 * @param view
		 *            The view whose scroll state is being reported
		 * @param firstVisibleItem
		 *            the index of the first visible cell (ignore if
		 *            visibleItemCount == 0)
		 * @param visibleItemCount
		 *            the number of visible cells
		 * @param totalItemCount
		 *            the number of items in the list is
		 */
		public void onUIScroll(UIListview view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		
	}
	
	
	/**
	 * Interface definition for a callback to be invoked when the list or grid
	 * has reached the last item in list.
	 */
	public interface OnLoadMoreListener {
		
		/**
		 * Callback method to be invoked when the list or grid has reached the
		 * last item in list.
		 */
		public void onLoadMore();
		
	}
	/**
	 * Interface definition for a callback to be invoked when the search box
	 * is cleared.
	 */
	public interface OnSearchClearListener {
		
		/**
		 * Callback method to be invoked when the search box is cleared.
		 */
		public void onSearchClear();
		
	}
	
	
	// loading view
	private View mLoadingView;
	private View mLoadMoreView;
	private View mSearchView;
	
	/**
	 * Stays true from executeLoading until notifyLoadingComplete. The load listener must call that
	 * method after every load, or no further load fires.
	 */
	private boolean mIsLoading;
	
	private boolean mLoadMoreEnabled;
	private boolean mLastItemIsVisible;
	/**
	 * Set by onScroll when the end of the data is on screen. It is acted on when scrolling goes
	 * idle and cleared by executeLoading.
	 */
	private boolean mDoLoad;
	private boolean mAutoLoad;
	
	private List<Integer> mSelectedIndexes;
	
	public UIListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeControls();
	}
	
	public UIListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeControls();
	}
	
	public UIListview(Context context) {
		super(context);
		initializeControls();
	}
	
	private final void initializeControls() {
		
		mSelectedIndexes = new ArrayList<Integer>();
		
		// inflate footer and header views
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		mLoadingView = inflater.inflate(R.layout.layout_footer_listview_loading, null, false);
		mLoadMoreView = inflater.inflate(R.layout.layout_footer_listview_loadmore, null, false);
		mSearchView = inflater.inflate(R.layout.layout_header_listview_search, null, false);
		
		// Added as non-selectable footers in the constructor, before any adapter is set. Both
		// footers count in totalItemCount, which onScroll relies on.
		this.addFooterView(mLoadingView, null, false);
		this.addFooterView(mLoadMoreView, null, false);
		
		this.setOnScrollListener(this);
		
		Button buttonLoadmore = (Button) mLoadMoreView.findViewById(R.id.uilistview_footer_loadmore_button);
		buttonLoadmore.setOnClickListener(this);
		
		// setup view
		this.setLoadMoreVisible(false);
		this.setLoadingVisible(false);
		
	}
	
	/**
	 * Enable load more in the listview. If false the load more will not be invoked
	 * when the bottom is reached.
	 * 
	 * @param enabled
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		this.mLoadMoreEnabled = enabled;
	}
	
	/**
	 * Set load more button text
	 * 
	 * @param textLoadmore
	 */
	public void setLoadMoreButtonText(String textLoadmore) {
		Button buttonLoadmore = (Button) mLoadMoreView.findViewById(R.id.uilistview_footer_loadmore_button);
		buttonLoadmore.setText(textLoadmore);
	}
	
	/**
	 * Registers a callback to be invoked when the list or grid has been
	 * scrolled. This will be called after the scroll has completed
	 * 
	 * @param l
	 *            The callback to be invoked.
	 */
	public void setOnUIScrollListener(OnUIListViewScrollListener l) {
		this.mScrollListener = l;
	}
	
	/**
	 * Registers a callback to be invoked when the search box is cleared.
	 * 
	 * @param l
	 *            The callback to be invoked.
	 */
	public void setOnSearchClearListener(OnSearchClearListener l) {
		this.mClearListener = l;
	}
	
	/**
	 * Register a callback to be invoked when the list or grid has reached the
	 * last item in list.
	 * 
	 * @param l
	 *            The callback to invoke
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		this.mLoadMoreListener = l;
	}
	
	/**
	 * Adds a text watch to the search edit text control
	 * 
	 * @param tw
	 */
	public void addSearchBoxTextWatch(TextWatcher tw) {
		EditText searchBox = (EditText) mSearchView.findViewById(R.id.uilistview_header_search_box);
		searchBox.addTextChangedListener(tw);
	}
	
	/**
	 * Triggers the load when the end of the list is detected
	 */
	public void loadAutomaticallyWhenAtBottom(boolean autoLoad) {
		this.mAutoLoad = autoLoad;
		if (this.mAutoLoad) {
			View loadingView = mLoadingView.findViewById(R.id.uilistview_footer_loading_container);
			int visibility = loadingView.getVisibility();
			// Only turning auto-load on hides the loading container. Turning it off leaves the
			// visibility as it is.
			if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * @return true if list is loading more data
	 */
	public boolean isLoading() {
		return this.mIsLoading;
	}
	
	/**
	 * Shows or hides the Load More container
	 * 
	 * @param visible
	 */
	private final void setLoadMoreVisible(boolean visible) {
		mLoadMoreView.findViewById(R.id.uilistview_footer_loadmore_container).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows or hides the Loading container
	 * 
	 * @param visible
	 */
	private final void setLoadingVisible(boolean visible) {
		mLoadingView.findViewById(R.id.uilistview_footer_loading_container).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (this.mScrollListener != null) {
			this.mScrollListener.onUIScrollStateChanged((UIListview) view, scrollState);
		}
		
		// Acts only once the scroll comes to rest after the end was flagged. In auto mode it loads
		// at once if a listener exists. Otherwise it shows the Load More button.
		if (mDoLoad && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (mAutoLoad) {
				if (mLoadMoreListener != null) {
					this.executeLoading();
				}
			} else {
				this.setLoadMoreVisible(true);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		
		if (this.mScrollListener != null) {
			this.mScrollListener.onUIScroll((UIListview) view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// With load more disabled or no items at all, any pending load flag is dropped.
		if (!this.mLoadMoreEnabled || totalItemCount == 0) {
			mDoLoad = false;
			return;
		}
		
		// if the "… loading" item is visible, then load more data
		final int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// lastVisibleItem is one past the last visible position, and totalItemCount includes the
		// two footers. Example: 20 rows plus 2 footers gives 22; first 12 with 8 visible gives 20
		// = 22 - 2, so row 19 is the last one shown.
		this.mLastItemIsVisible = (lastVisibleItem == totalItemCount - 2);
		if (mLastItemIsVisible) {
			int count = this.getChildCount();
			View child = this.getChildAt(count - 1);
			// No load is flagged when there is no child, or when the last child ends exactly at
			// the list's bottom edge.
			if (child == null || child.getBottom() == getHeight()) {
				mDoLoad = false;
				return;
			}
			mDoLoad = true;
			if (mAutoLoad) {
				// In auto mode the loading footer appears as soon as the end is reached, before
				// the scroll settles.
				this.setLoadingVisible(true);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.uilistview_footer_loadmore_button) {
			if (this.mLoadMoreListener != null) {
				this.executeLoading();
			}
		} else if (v.getId() == R.id.uilistview_header_search_clear){
			if (this.mClearListener != null) {
				this.mClearListener.onSearchClear();
				
				// clear search box
				EditText searchBox = (EditText) mSearchView.findViewById(R.id.uilistview_header_search_box);
				
				// Runs after the clear listener. setText("") also fires any TextWatcher added
				// through addSearchBoxTextWatch.
				searchBox.setText("");
				
			}
		}
	}
	
	public void notifyLoadingComplete() {
		this.setLoadingVisible(false);
		mIsLoading = false;
	}
	
	private final void executeLoading() {
		// Guard against overlapping loads: a trigger while a load is in progress is ignored.
		if (!mIsLoading) {
			mIsLoading = true;
			mDoLoad = false;
			if (this.mLoadMoreListener != null) {
				this.mLoadMoreListener.onLoadMore();
			}
		}
	}
	
	public void setSearchBoxVisible(boolean visible){
		mSearchView.findViewById(R.id.uilistview_header_search_container).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public int getSelectedIndex() {
		// Throws IndexOutOfBoundsException when nothing is selected. Entry 0 is the single
		// selection kept by setSelectedIndex.
		return this.mSelectedIndexes.get(0);
	}
	
	public List<Integer> getSelectedIndexes() {
		// Returns the internal list itself, so changes made by the caller change the selection.
		return this.mSelectedIndexes;
	}
	
	public void setSelectedIndex(int index) {
		// Sets or replaces only entry 0. Entries added by addAsSelectedIndexes stay.
		if (this.mSelectedIndexes.size() == 0) {
			this.mSelectedIndexes.add(index);
		} else {
			this.mSelectedIndexes.set(0, index);
		}
	}
	
	public void addAsSelectedIndexes(int index) {
		// The int is boxed and compared with equals, so an index already in the list is not added
		// twice.
		if (!this.mSelectedIndexes.contains(index)) {
			this.mSelectedIndexes.add(index);
		}
	}

    public void clearSelectedIndexes() {
        this.mSelectedIndexes.clear();
    }
	
}
