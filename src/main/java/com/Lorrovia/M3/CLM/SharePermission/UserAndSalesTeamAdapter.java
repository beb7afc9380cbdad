/*
 * Lists sales teams and CRM users in one adapter, keeping a master copy in mCopyOFObjects and the
 * shown rows in mItems. add, remove, addAll and the shared-record removals change the master copy,
 * while filter by type and search by name rebuild mItems from it and sort it with
 * UsersAndSalesTeamComparator. getCount and getItem read mItems rather than ArrayAdapter's own
 * storage. Selection is tracked by object in mSelectedList, apart from the rows, and search clears
 * it.
 */
package com.Lorrovia.M3.CLM.SharePermission;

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
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.EntityShare;
import com.branerix.clm.common.model.SalesTeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This is the array adapter which is for the listview of the User and Sales Team.
 * In this adapter, the selected entity can be highlighted. The records of the list
 * can also be filtered by type or searched by name
 */
public class UserAndSalesTeamAdapter extends ArrayAdapter<Object>{
    /**
     * Modes accepted by filter; any other value leaves the shown list empty.
     */
    public static final int ALL = 0;
    public static final int SALES_TEAM = 1;
    public static final int USERS = 2;

    private final LayoutInflater mInflater;
    /**
     * Rows currently shown; refilled by filter, search and the removal methods.
     */
    private List<Object> mItems;
    /**
     * Master list that every filter and search starts from.
     */
    private List<Object> mCopyOFObjects;
    private List<Object> mSelectedList;
    private HashMap<Object, Boolean> mSharedList;
    private int mFilterMode = ALL;
    private List<EntityShare> mFilteredRecord;

    static class ViewHolder{
        @InjectView(R.id.code_text1)
        TextView text;

        private ViewHolder(View v){
            ButterKnife.inject(this, v);
        }
    }

    public UserAndSalesTeamAdapter(Context context){
        super(context, R.layout.adapter_code_display);
        mItems = new ArrayList<Object>();
        mCopyOFObjects = new ArrayList<Object>();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedList = new ArrayList<Object>();
        mSharedList = new HashMap<Object, Boolean>();
    }

    /**
     * mItems is the caller's list itself, so later adds and clears change that list too;
     * mCopyOFObjects is a new copy.
     */
    public UserAndSalesTeamAdapter(Context context, List<Object> objects){
        super(context, R.layout.adapter_code_display);
        mItems = objects;
        mCopyOFObjects = new ArrayList<Object>(mItems);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedList = new ArrayList<Object>();
        mSharedList = new HashMap<Object, Boolean>();
    }

    /**
     * Adds to both lists without calling notifyDataSetChanged, so the caller refreshes the view.
     */
    @Override
    public void add(Object object) {
        mItems.add(object);
        mCopyOFObjects.add(object);
    }

    @Override
    public void remove(Object object) {
        mItems.remove(object);
        mCopyOFObjects.remove(object);
    }

    @Override
    public void addAll(Collection<? extends Object> collection) {
        for(Object o : collection){
            mItems.add(o);
            mCopyOFObjects.add(o);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.adapter_code_display, parent, false);
            // The selector background is set only when a row is inflated, and recycled rows keep
            // it.
            convertView.setBackgroundResource(R.drawable.selector_multiple_selection_azure_highlight);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (ViewHolder)convertView.getTag();

        // Items that are neither users nor sales teams show empty text; a user shows first name, a
        // space and surname.
        String text = "";
        Object o = getItem(position);
        if(o instanceof CRMUserLight){
            CRMUserLight user = (CRMUserLight)o;
            text = user.getFirstName() + " " + user.getSurname();
        }else if(o instanceof SalesTeam){
            SalesTeam sales = (SalesTeam)o;
            text = sales.getDescriptionString();
        }
        holder.text.setText(text);
        return convertView;
    }

    /**
     * Selection is stored by item object, so it stays with the item when filtering moves it to
     * another index; selecting the same index twice adds it twice, and removeSelected then removes
     * one copy.
     */
    public void setIndexAsSelected(int index){
        mSelectedList.add(getItem(index));
    }

    public boolean indexIsSelected(int index){
        return mSelectedList.contains(getItem(index));
    }

    public void removeSelected(int index){
        if(indexIsSelected(index)) {
            mSelectedList.remove(getItem(index));
        }
    }

    public List<Object> getSelected(){
        return mSelectedList;
    }

    public void clearSelectedItems(){
        mSelectedList.clear();
    }

    /**
     * In ALL mode mItems becomes a new list, detached from any list passed to the constructor;
     * every mode ends sorted.
     */
    public void filter(int filter){
        mItems.clear();
        switch(filter){
            case ALL:
                mItems = new ArrayList<Object>(mCopyOFObjects);
                break;
            case SALES_TEAM:
                for(Object o : mCopyOFObjects){
                    if(o instanceof SalesTeam)
                        mItems.add(o);
                }
                break;
            case USERS:
                for(Object o : mCopyOFObjects){
                    if(o instanceof CRMUserLight)
                        mItems.add(o);
                }
                break;
        }
        sort(null);
        notifyDataSetChanged();
    }

    /**
     * Empties the master copy as well, so later filters or searches find nothing until items are
     * added again.
     */
    public void clearAll(){
        mCopyOFObjects.clear();
        clear();
    }

    /**
     * Clears ArrayAdapter's own storage and then mItems; the master copy is kept, so filter(ALL)
     * can restore the rows.
     */
    @Override
    public void clear() {
        super.clear();
        mItems.clear();
    }

    /**
     * The given comparator is ignored; every sort uses UsersAndSalesTeamComparator on mItems.
     */
    @Override
    public void sort(Comparator<? super Object> comparator) {
        Collections.sort(mItems, new UsersAndSalesTeamComparator());
    }

    public void removeShared(List<String> primaryKeyList){
    }

    /**
     * Compares the key with a user's CRM user ID or a team's primary key using case-sensitive
     * equals, removes matches from the master copy, then shows the whole master copy unsorted,
     * dropping any type filter or search in effect.
     */
    public void removeSharedByPrimaryKey(String primaryKey){
        for(Object o : mItems){
            String foreignKey = null;
            if(o instanceof CRMUserLight)
                foreignKey = ((CRMUserLight)o).getCRMUserID();
            else if(o instanceof SalesTeam)
                foreignKey = ((SalesTeam)o).getPrimaryKey();

            if(primaryKey.equals(foreignKey))
                mCopyOFObjects.remove(o);
        }
        mItems.clear();
        mItems.addAll(new ArrayList<Object>(mCopyOFObjects));
        notifyDataSetChanged();
    }

    /**
     * Both the master copy and the shown rows are replaced by the kept objects in master order, so
     * any earlier type filter or search is dropped and the rows are left unsorted.
     */
    public void filterRecordsByUnshared(List<EntityShare> records){
        List<Object> unsharedObjects = new ArrayList<Object>();

        // Keep only the objects which match none of the share records
        for(Object o : mCopyOFObjects){
            String foreignKey = null;
            if(o instanceof CRMUserLight)
                foreignKey = ((CRMUserLight)o).getCRMUserID();
            else if(o instanceof SalesTeam)
                foreignKey = ((SalesTeam)o).getPrimaryKey();

            boolean isShared = false;
            for(EntityShare es : records){
                // Matching ignores case and checks each record's CRM user ID and sales team ID.
                // With no records, every object is kept.
                if(foreignKey.equalsIgnoreCase(es.getCRMUserID()) || foreignKey.equalsIgnoreCase(es.getSalesTeamID())){
                    isShared = true;
                    break;
                }
            }
            if(!isShared){
                unsharedObjects.add(o);
            }
        }
        mCopyOFObjects.clear();
        mCopyOFObjects.addAll(unsharedObjects);
        mItems.clear();
        mItems.addAll(unsharedObjects);
        notifyDataSetChanged();
    }

    /**
     * Clears the selection before filtering starts; the filtered rows arrive later through
     * publishResults.
     */
    public void search(String param){
        clearSelectedItems();
        getFilter().filter(param);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mItems is emptied and filled with the results here, on the UI thread. An empty
                // search publishes the whole master list.
                mItems.clear();
                if(results.values != null)
                    mItems.addAll((List<Object>)results.values);
                sort(null);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String search = constraint.toString();
                FilterResults result = new FilterResults();
                if(!search.isEmpty()){
                    List<Object> objects = new ArrayList<Object>();
                    for(Object o : mCopyOFObjects){
                        String name = "";
                        if(o instanceof CRMUserLight){
                            CRMUserLight user = (CRMUserLight)o;
                            name = user.getFirstName() + " " + user.getSurname();
                        }else if(o instanceof SalesTeam){
                            SalesTeam team = (SalesTeam)o;
                            name = team.getDescriptionString();
                        }

                        if(name != null && name.toLowerCase().contains(search.toLowerCase())){
                            objects.add(o);
                        }
                    }
                    result.values = objects;
                    result.count = objects.size();
                }else{
                    // Passes mCopyOFObjects itself, not a copy.
                    result.values = mCopyOFObjects;
                    result.count = mCopyOFObjects.size();
                }
                return result;
            }
        };
        return filter;
    }

}
