package com.Lorrovia.M3.CLM.SharePermission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.Lorrovia.M3.CLM.R;
import com.google.common.collect.Lists;
import com.branerix.clm.common.model.EntityShare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter which shows entity shares, either as the user's name or as the
 * sales team name.
 */
public class EntityShareMetaDataAdapter extends ArrayAdapter<EntityShare> {

	/**
	 * inflater which is used to inflate a view
	 */
	private final LayoutInflater mInflater;

	/**
	 * Modes for filter(); any other value leaves the display list empty.
	 */
	public static final int ALL = 0;
	public static final int SALES_TEAM = 1;
	public static final int USERS = 2;

	private int mFilterMode = ALL;

	/**
	 * Full unfiltered list; filter and search always rebuild the shown rows from this copy, so
	 * every add or remove must reach both lists.
	 */
	private List<EntityShare> mListCopy = Lists.newArrayList();

	/**
	 * Rows actually shown; getCount, getItem and getView read only this list.
	 */
	private List<EntityShare> mDisplayItems = new ArrayList<EntityShare>();

	/**
	 * creates a new {@link EntityShareMetaDataAdapter}
	 * 
	 * @param context
	 *            the context which is needed to inflate views
	 */
	public EntityShareMetaDataAdapter(Context context) {
		// Both lists start empty here.
		super(context, R.layout.adapter_code_display);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * creates a new {@link EntityShareMetaDataAdapter}
	 * 
	 * @param context
	 *            the context which is needed to inflate views
	 * @param initList
	 *            the initial list which shall be displayed.
	 */
	public EntityShareMetaDataAdapter(Context context,
			List<EntityShare> initList) {
		super(context, R.layout.adapter_code_display, initList);

		mListCopy = Lists.newArrayList(initList);
		mDisplayItems = new ArrayList<EntityShare>(initList);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.adapter_code_display, parent,
					false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		EntityShare es = mDisplayItems.get(position);
		String cuid = es.getCRMUserID();
		// A CRM user id that is null, empty or the literal "null" is shown as a sales team row by
		// its team name.
		if (cuid != null && !cuid.equals("null") && !cuid.isEmpty()) {
			holder.text.setText(es.getFirstName() + " " + es.getSurname());
		} else {
			holder.text.setText(es.getSalesTeamName());
		}

		return view;
	}

	@Override
	public int getCount() {
		return mDisplayItems.size();
	}

	@Override
	public void clear() {
		// mListCopy is kept, so a later filter or search can rebuild the display.
		mDisplayItems.clear();
		super.clear();
	}

	/**
	 * Empties both lists but sends no change notification and leaves the base adapter list
	 * untouched.
	 */
	public void clearAll() {
		mDisplayItems.clear();
		mListCopy.clear();
	}

	@Override
	public void remove(EntityShare object) {
		// Removes from both lists only; no change notification is sent.
		mDisplayItems.remove(object);
		mListCopy.remove(object);
	}

	@Override
	public EntityShare getItem(int position) {
		return mDisplayItems.get(position);
	}

	@Override
	public void addAll(Collection<? extends EntityShare> collection) {
		// Adds to both lists only; no change notification is sent.
		mDisplayItems.addAll(collection);
		mListCopy.addAll(collection);
	}

	/**
	 * @param filterBy
	 *            the mode to filter by: {@link #ALL}, {@link #SALES_TEAM} or
	 *            {@link #USERS}
	 */
	public void filter(int filterBy) {
		// Starts from an empty display; the mode is stored so later searches skip the same
		// entries.
		clear();
		mFilterMode = filterBy;
		switch (filterBy) {
		case ALL:
			mDisplayItems.addAll(new ArrayList<EntityShare>(mListCopy));
			break;
		case SALES_TEAM:
			for (EntityShare es : mListCopy) {
				// Entries with a sales team ID count as sales teams, all others as users.
				if (es.getSalesTeamID() != null) {
					mDisplayItems.add(es);
				}
			}
			break;
		
		case USERS:
			for (EntityShare es : mListCopy) {
				if(es.getSalesTeamID() == null){
					mDisplayItems.add(es);
				}				
			}
			break;
		default:
			break;
		}
		// The argument is ignored, as the sort override always uses EntityShareMetaDataComparator.
		sort(null);
		notifyDataSetChanged();
	}

	/**
	 * Search for entries in the list matching the search String
	 * 
	 * @param query
	 *            the query String
	 * @see Filter#filter(CharSequence)
	 */
	public void search(CharSequence query) {
		// filter the query String
		getFilter().filter(query);
	}

	@Override
	public Filter getFilter() {

		// performFiltering runs on a worker thread and publishResults on the UI thread, so the
		// display list is only swapped on the UI thread.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			@SuppressLint("DefaultLocale")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The result is always a new list, so later edits to the display do not reach
				// mListCopy.
				mDisplayItems = (List<EntityShare>) results.values;
				notifyDataSetChanged();

			}

			@Override
			@SuppressLint("DefaultLocale")
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<EntityShare> items = new ArrayList<EntityShare>();

				// do the filter
				String query = constraint.toString().toLowerCase();
				// An empty query shows the whole copy regardless of the filter mode.
				if (constraint.length() != 0) {
					for (EntityShare item : mListCopy) {

						boolean isUser = false;
						// A null sales team name marks a user, matched on first name and surname
						// joined without a space: "Ann" and "Lee" match "annlee" but not "ann
						// lee".
						String name = item.getSalesTeamName();
						if (name == null) {
							isUser = true;
							name = item.getFirstName() + item.getSurname();
						}

						// skip entries excluded by the current filter mode
						if (isUser && mFilterMode == SALES_TEAM
								|| !isUser && mFilterMode == USERS) {
							continue;
						}

						if (name != null
								&& name.toLowerCase().contains(query)) {
							items.add(item);
						}
					}
					results.values = items;
					results.count = items.size();
				} else {
					results.values = new ArrayList<EntityShare>(mListCopy);
					results.count = mListCopy.size();
				}

				return results;
			}
		};

		return filter;
	}

	@Override
	public void sort(Comparator<? super EntityShare> comparator) {
		java.util.Collections.sort(mDisplayItems, new EntityShareMetaDataComparator());
		notifyDataSetChanged();
	}

	/**
	 * this is a viewholder for the layout adapter_code_display
	 */
	static class ViewHolder {

		/**
		 * creates a new view holder
		 * 
		 * @param view
		 *            the view which is going to be set up.
		 */
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}

		/**
		 * this is the textview which is used to display the label
		 */
		@InjectView(R.id.code_text1)
		TextView text;

	}
}
