/*
 * Runs the detail screen's background tasks in a retained fragment and keeps their results across
 * configuration changes. onCreate starts loading the dialog layout at once. loadEntityData fetches
 * the main table and its Extended table, and each result arrives in OnReceivedEntityData. That
 * method stores the result by entity name and, once mToLoadCount entities are present, cancels the
 * remaining data tasks and hands the map to the activity. The activity must implement every
 * listener interface the fragment casts it to.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.Lorrovia.M3.CLM.Controls.UIField;
import com.Lorrovia.M3.CLM.EntityDetailActivity;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.utils.BaseFragmentV4;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment 無畫面執行緒
 */
public class EntityDetailDataFragment extends BaseFragmentV4 
									  implements EntityDetailDataTask.OnReceivedEntityDataListener
    {
	private OnEntityDataLoadedListener mDataLoadedListener;
	private EntityDialogLayoutTask mDialogTask;
    /**
     * Keyed by entity name. The activity and EntitySaveTask receive this same map, so edits made
     * by updateEntityData are what gets saved.
     */
    private HashMap<String, JSONObject> mEntityData; 
    
    private List<CodeTasks> mCodeTasks;
	private List<EntityDetailDataTask> mDataTasks;
	private AccountMenuTasks mAccountMenuTask;
    
	private EntitySaveTask mSavingTask;
	
	private List<String> mEntityNames;
	/** Entities whose Create has been asked for in this load; a failed Create is not asked again. */
	private final Set<String> mCreateStarted = new java.util.HashSet<String>();
	private EntityFilterRecordTask mFilterRecordTask;
	private EntitySubscribeTask mSubscribeTask;
	
	private DetailTabPagerAdapter mPagerAdapter;
	private List<BaseFragmentV4> mFragments;
	private List<String> mTitles;
    
	/**
	 * Matches the two table names that loadEntityData requests (main and Extended). The completion
	 * check compares the map size with this value, so changing one without the other either never
	 * delivers or delivers early.
	 */
	private int mToLoadCount = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment gets onCreate only once, so the dialog layout is not requested again
		// when the activity is recreated.
		setRetainInstance(true);
		
		getActivity().setProgressBarIndeterminateVisibility(true);
		mEntityData = new HashMap<String, JSONObject>();

		mDataTasks = Lists.newArrayList();
		mCodeTasks = Lists.newArrayList();
		mEntityNames = Lists.newArrayList();
		mTitles = Lists.newArrayList();

		
		// Throws ClassCastException if the hosting activity does not implement
		// OnEntityDataLoadedListener.
		mDataLoadedListener = (OnEntityDataLoadedListener)getActivity();
		
		loadDialogLayout();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Cancelled AsyncTasks do not run onPostExecute, so none of these tasks calls back into an
		// activity that is going away.
		if( mDialogTask != null )
			mDialogTask.cancel(true);
		
		if( mSavingTask != null )
			mSavingTask.cancel(true);
		
		if( mSavingTask != null )
			mSavingTask.cancel(true);
		
		cancelEntityDataTasks();
		cancelCodesTasks();
		
		super.onDestroy();
	}
	
	public void loadDialogLayout(){
		mDialogTask = new EntityDialogLayoutTask(getActivity());
		mDialogTask.setOnReceivedDialogLayoutListener( (EntityDialogLayoutTask.OnReceivedDialogLayoutListener)getActivity() );
		mDialogTask.execute(getData("MainTableID", String.class));
	}
	
	public void loadEntityData(){
		String mainTableName = getData("MainTableName", String.class);
		// For example, with main table "Contact" this runs ("Contact","Get","Contact",pk) and
		// ("ContactExtended","GetMain","Contact",pk); the Extended table is fetched through the
		// main table's key.
		String[] tableNames = { mainTableName, mainTableName + "Extended" };
		mCreateStarted.clear();
		
		for( String tableName : tableNames ){
			boolean isSubTable;
			
			EntityDetailDataTask task = new EntityDetailDataTask(getActivity());
			task.setOnReceivedEntityDataListener( this );
			
			String primaryKey = getData("PrimaryKey", String.class);
			isSubTable = tableName.equals(mainTableName)?false:true;
			
			if( tableName.equals(mainTableName) 
					|| tableName.equals(mainTableName+"Extended") 
					|| tableName.equals(mainTableName+"UserDefined") ){
				task.execute(tableName, isSubTable?"GetMain": "Get", mainTableName,primaryKey);
				mDataTasks.add(task);
			}
		}
	}
	
	/**
	 * The Create task only needs the entity name. It goes into mDataTasks so it is cancelled with
	 * the rest, and its result comes back through OnReceivedEntityData.
	 */
	public void createEntityData( String entityName ){
		EntityDetailDataTask createTask = new EntityDetailDataTask(getActivity());
		mDataTasks.add(createTask);
		createTask.setOnReceivedEntityDataListener( this );
		createTask.execute(entityName,"Create");
	}
	
	/**
	 * Each call starts its own task. All of them stay in mCodeTasks until onDestroy cancels them.
	 */
	public void loadCodesFromCodeGroupname( String codeGroupName ){
		CodeTasks task = new CodeTasks(getActivity());
		mCodeTasks.add(task);
		task.setOnReceivedCodesListener((CodeTasks.OnReceivedCodesListener)getActivity());
		task.execute(codeGroupName);
	}
	
	public void loadAccountMenu(){
		mAccountMenuTask = new AccountMenuTasks(getActivity());
		mAccountMenuTask.setOnReceivedAccountMenuListener( (AccountMenuTasks.OnReceivedAccountMenuListener)getActivity() );
		mAccountMenuTask.execute();
	}
	
	/**
	 * Every key must have the form "Entity.Field" and name an entity already in mEntityData. For
	 * example, "ContactExtended.Phone" writes the field's value into
	 * mEntityData["ContactExtended"] under "Phone". Only the text after the first dot up to the
	 * next dot is used, and views that are not UIField are skipped.
	 */
	public void updateEntityData( Map<String, View> controlMap ){
		Set<String> ctrNames = controlMap.keySet();
		
		for( String ctrName : ctrNames ){
			String[] splitName = ctrName.split("\\.");
			
			View view = controlMap.get(ctrName);
			
			if( view != null ){
				if( view instanceof UIField ){
					UIField field = (UIField)view;
					
					JSONObject entity = mEntityData.get(splitName[0]);
					
					try {
						if( splitName[1].contains("DateOfBirth") ){
							Log.d("Test", splitName[1]);
						}
						
						entity.put(splitName[1], field.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The adapter is created once, shares mFragments and gets null titles, so tabs read as empty
	 * until setTitles is called on it.
	 */
	public DetailTabPagerAdapter initializePagerAdapter( FragmentManager fm ){
		if( mPagerAdapter == null ){
			
			if( mFragments == null )
				mFragments = Lists.newArrayList();
			
			mPagerAdapter = new DetailTabPagerAdapter(fm, mFragments, null);
		}
		
		return mPagerAdapter;
	}
	
	public List<String> getTitles(){
		return mTitles;
	}
	
    public void saveChanges( int actionMode )
    {
    	// The save task receives the live entity map. Create mode sends "Save"; any other mode
    	// sends "Update", along with the main table name and AccountID.
    	mSavingTask = new EntitySaveTask(getActivity(), mEntityData);
    	mSavingTask.setOnSavingCompletedListener((EntitySaveTask.OnSavingCompletedListener)getActivity());
    	mSavingTask.execute(actionMode == EntityDetailActivity.ACTION_MODE_CREATE?"Save":"Update"
    			,getData("MainTableName", String.class)
    			,getData("AccountID", String.class));
    }
    
    public void subscribeEntity( boolean doSubscribe, EntitySubscribeTask.OnEntitySubscribedListener l ){
    	// A running subscribe task is asked to stop before the new one starts.
    	if( mSubscribeTask != null ){
    		if (mSubscribeTask.cancel(true)){
    			
    		}
    	}
		mSubscribeTask = new EntitySubscribeTask(getActivity(), doSubscribe);
    	mSubscribeTask.setOnEntitySubscribedListener(l);
    	mSubscribeTask.execute(getData("MainTableID", String.class)
    			,getData("PrimaryKey", String.class)
    			,getCLM().getCRMUserID());
    }
    
    private void cancelEntityDataTasks(){
    	for( EntityDetailDataTask task : mDataTasks ){
    		task.cancel(true);
    	}
    	
    	// The list is cleared so that tasks which are already cancelled are not cancelled again
    	// later. This runs both when loading completes and in onDestroy.
    	mDataTasks.clear();
    }
    
    private final void cancelCodesTasks() {
		for (CodeTasks task : mCodeTasks) {
			task.cancel(true);
		}

		mCodeTasks.clear();
	}

	@Override
	public void OnReceivedEntityData(String entityName, JSONObject result) {
		// A null result starts a Create for that entity, once per load, and the create result
		// returns through this method.
		if( result != null ){
			mEntityData.put(entityName, result);
			mEntityNames.add( entityName );
			
			// Example: with mToLoadCount 2, the first stored entity leaves the size at 1 and
			// nothing happens. The second brings it to 2, so any task still running is cancelled
			// and the map goes to the activity. A repeated name only overwrites its entry and does
			// not raise the size.
			if( mEntityData.size() == mToLoadCount ){
				cancelEntityDataTasks();
				mDataLoadedListener.onEntityDataLoaded(mEntityData);
			}
		}else if( mCreateStarted.add(entityName) ){
			createEntityData(entityName);
		}
	}
	
	public interface OnEntityDataLoadedListener{
		public void onEntityDataLoaded( HashMap<String, JSONObject> data );
	}
	
	public List<BaseFragmentV4> getPageFragments(){
		if( mFragments == null ){
			mFragments = new ArrayList<BaseFragmentV4>();
		}
		
		return mFragments;
	}
	
	public DetailTabPagerAdapter getPagerAdapter(){
		return mPagerAdapter;
	}
	
	public void addPageFragment( BaseFragmentV4 fragment ){
		mFragments.add(fragment);
	}
	
	public List<String> getEntityNames(){
		return mEntityNames;
	}
	
	public Map<String, JSONObject> getEntityData(){
		return mEntityData;
	}
	
	public JSONObject getMainEntityData(){
		// Null until the main table's data has arrived.
		return mEntityData.get(getData("MainTableName", String.class));
	}
	
    public List<JSONObject> getSubEntityData()
    {
        // Every entry except the main table's, in HashMap iteration order, which is unspecified.
        Set<String> keys = mEntityData.keySet();

        List<JSONObject> entities = Lists.newArrayList();

        for (String key : keys)
        {
            if (!key.equals(getData("MainTableName", String.class)))
            {
                entities.add(mEntityData.get(key));
            }
        }
        return entities;
    }
    
    public Permission getRecordPermission()
    {
        // The permission comes from the record's own SecurityCode. It is null if the main entity
        // is not loaded or has no such field, because the JSONException is caught.
        JSONObject entityData = mEntityData.get(getData("MainTableName", String.class));
        
        Permission rtnPermission = null;
        
        if (entityData != null)
        {
        	try {
				String securityCode = entityData.getString("SecurityCode");
				rtnPermission = new Permission(getActivity(),securityCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return rtnPermission;
    }
    
    /**
     * 提供相關權限屬性的判斷
     */
    public Permission getEntityPermission(){
    	CLM clm = getCLM();
    	
    	// Unlike getRecordPermission, this uses the current user's rights for the table ID and
    	// does not depend on the loaded record.
    	int securityCode = clm.getUserRights(getData("MainTableID", String.class));
    	
    	return new Permission(getActivity(), securityCode);
    }
    
    public void getEntityFilterRecord(){
    	// Any previous filter-record request is cancelled before the new one starts.
    	if( mFilterRecordTask != null ){
    		mFilterRecordTask.cancel(true);
    	}
    	
    	mFilterRecordTask = new EntityFilterRecordTask(getActivity());
    	mFilterRecordTask.setOnReceivedEntityFilterRecord((EntityFilterRecordTask.OnReceivedEntityFilterRecordListener)getActivity());
    	
    	String filterGroupID = getData("FilterGroupID", String.class);
    	// The primary key is read from the loaded main entity's "PrimaryKey" field, not from the
    	// fragment's PrimaryKey argument.
    	String primaryKey = CLMUtils.getStringFromJSONObject(getMainEntityData(), "PrimaryKey");
		
		mFilterRecordTask.execute(filterGroupID,
				primaryKey,
				getData("AccountID", String.class));
	}
}
