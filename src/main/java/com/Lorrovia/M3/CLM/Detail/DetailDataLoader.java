/*
 * A fragment that runs loaders for table metadata, dialog layouts, new-entity templates, single
 * entities, the account menu and combo-box code groups; it also starts asynchronous inserts and
 * updates. Each loader method builds a handler, registers a listener on it, records it in mHandler
 * and starts it through the shared LoaderCallbackHandler. The matching callback destroys that
 * loader, clears mHandler and forwards the data to the outer listener the caller set. Save and
 * update skip the loaders and go through an EntityAsyncHandler on the content resolver.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalEntityContentProvider;
import com.Lorrovia.M3.CLM.Comparator.CodeComparator;
import com.Lorrovia.M3.CLM.Controls.UIComboBox;
import com.Lorrovia.M3.CLM.FilterList.CodeAdapter;
import com.Lorrovia.M3.CLM.Handler.AccountMenuHandler;
import com.Lorrovia.M3.CLM.Handler.CodeGroupHandler;
import com.Lorrovia.M3.CLM.Handler.DialogContentLoaderHandler;
import com.Lorrovia.M3.CLM.Handler.EntityAsyncHandler;
import com.Lorrovia.M3.CLM.Handler.EntityCreateHandler;
import com.Lorrovia.M3.CLM.Handler.EntityGetHandler;
import com.Lorrovia.M3.CLM.Handler.TableDescriptionHandler;
import com.Lorrovia.M3.CLM.utils.BaseFragment;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.AccountMenu;
import com.branerix.clm.common.model.Code;
import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.model.TableMetaData;
import com.branerix.clm.common.provider.DialogContentProvider;
import com.branerix.clm.common.provider.EntityContentProvider;
import com.branerix.clm.common.provider.MenuContentProvider;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DetailDataLoader extends BaseFragment implements TableDescriptionHandler.OnReceivedTableDescriptionListener,
																		EntityGetHandler.OnGetEntityListener,
																		DialogContentLoaderHandler.DialogContentLoaderHandlerListener,
																		EntityCreateHandler.OnEntityCreatedListener,
																		AccountMenuHandler.OnReceivedAccountMenuListener
																		{
	
	/**
	 * The most recently started loader handler that is still waiting for its result. It is null
	 * once a callback has run. Starting another request before the first one finishes overwrites
	 * it, so onActivityCreated only restarts the latest one.
	 */
	private LoaderCallbackHandler.LoaderHandler<Cursor> mHandler;
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	private List<LoaderCallbackHandler.LoaderHandler<Cursor>> mHandlers;

	
	/**
	 * Outer listeners, one for each kind of request. Every callback checks for null, so a request
	 * with no listener set still completes and its loader is destroyed; only the data is dropped.
	 */
	private OnTableDescriptionLoadedListener mTableListener;
	private OnEntityLoadedListener mGetListener;
	private OnDialogLayoutReceivedListener mDialogListener;
	private OnEntityCreatedListener mCreateListener;
	private OnAccountMenuReceivedListener mAccountMenuListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guards keep the existing loader helper and list if onCreate runs again on the same
		// instance.
		if( mLoaderHandler == null ){
			mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
		}
		
		if( mHandlers == null ){
			mHandlers = Lists.newArrayList();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/**
		 * 重新初始化Fragment會進行其中Loader的初始化過程
		 * 这里Loader重新绑定activity的上下文执行任务
		 */
		if( mHandler != null ){
			mLoaderHandler.initLoader(mHandler, null);
		}
	}
	
	public void getTableDescription( String entityName ){
		TableDescriptionHandler handler = new TableDescriptionHandler(getActivity(), entityName);
		handler.setOnReceivedTableDescriptionListener(this);
		// The handler is recorded before initLoader so that onActivityCreated can initialise it
		// again if the activity is set up again before the result arrives.
		mHandler = handler;
		mLoaderHandler.initLoader(mHandler, null);
	}
	
	public void getDialogLayout( String tableName ){
		DialogContentLoaderHandler handler = new DialogContentLoaderHandler(getActivity(), 
				DialogContentProvider.DialogContract.SMARTPHONE_FORMFACTOR,
				tableName);
		
		handler.setListener(this);
		mHandler = handler;
		mLoaderHandler.initLoader(mHandler, null);
	}
	
	public void createEntity( String entityName ){
		EntityCreateHandler handler = new EntityCreateHandler(getActivity(), entityName);
		mHandler = handler;
		handler.setOnEntityCreatedListener(this);
		mLoaderHandler.initLoader(mHandler, null);
	}
	
	public void getEntity( String entityName, String key ){
		EntityGetHandler handler = new EntityGetHandler(getActivity(), entityName, key);
		handler.setOnGetEntityListener(this);
		mHandler = handler;
		mLoaderHandler.initLoader(mHandler, null);
	}
	
	/**
	 * Inserts the values into the local entity table for entityName. The token is 0 and entityName
	 * travels as the cookie argument, so the listener can tell which entity finished. No loader is
	 * involved, so nothing here is restarted by onActivityCreated.
	 */
	public void saveEntity( String entityName, ContentValues values, EntityAsyncHandler.OnEntityActionFinishedListener listener ){
		EntityAsyncHandler handler = new EntityAsyncHandler(getActivity().getContentResolver(), listener);
		
		handler.startInsert(0, entityName,
				new EntityContentProvider.TableSaveContract(LocalEntityContentProvider.class).createUri(entityName), 
				values);
	}
	
	public void updateEntity( String entityName,  ContentValues values, EntityAsyncHandler.OnEntityActionFinishedListener listener ){
		EntityAsyncHandler handler = new EntityAsyncHandler(getActivity().getContentResolver(), listener);
		
		// The selection and its arguments are null, so this call adds no where clause; which row
		// changes depends on the provider URI and the values.
		handler.startUpdate(0, entityName,
				new EntityContentProvider.TableUpdateContract(LocalEntityContentProvider.class).createUri(entityName), 
				values, null, null);
	}
	
	public void getAccountMenu(){
		AccountMenuHandler handler = new AccountMenuHandler(getActivity(), MenuContentProvider.AccountMenuContract.SMARTPHONE_FORMFACTOR );
		handler.setOnReceivedAccountMenuListener(this);
		mHandler = handler;
		
		mLoaderHandler.initLoader(mHandler, null);
	}
	
	/**
	 * The code-group handler is not stored in mHandler, so onActivityCreated never restarts it.
	 * Several combo boxes can load at once, each with its own anonymous listener that captures
	 * comboBox and codeGroupName.
	 */
	public void supplyCodesForComboBox( UIComboBox comboBox, String codeGroupName ){
		CodeGroupHandler handler = new CodeGroupHandler(getActivity(),codeGroupName);
		handler.setOnReceivedCodeGroupListener( new CodeGroupHandler.OnReceivedCodeGroupListener() {
			
			@Override
			public void onReceivedCodeGroup(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<Code> result) {
				// The loader is destroyed first so that it cannot redeliver this result and fill
				// the combo box a second time.
				mLoaderHandler.destroyLoader(handler);
				
				//將取到的Code Group存放到快取中
				String cacheCode = new GsonBuilder().create().toJson(result);
				getCLM().cache(codeGroupName , cacheCode);
				
				
				// The cache receives the list before the blank entry is added, so cached data
				// holds only server codes. The blank code, with an empty description and a null
				// ID, gives the combo box an empty choice; its position comes from CodeComparator.
				Code blankCode = new Code();
				blankCode.setDescription("");
				blankCode.setCodeID(null);
				result.add(blankCode);
				
				Collections.sort(result, new CodeComparator());
				
				comboBox.setAdapter( new CodeAdapter(getActivity(), result) );
			}
		});
		
		mLoaderHandler.initLoader(handler, null);
	}
	
	@Override
	public void OnReceivedTableDescription(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
			TableMetaData tableData) {
		// Destroying the loader before forwarding stops LoaderManager from delivering the same
		// data again when the activity restarts. Clearing mHandler keeps onActivityCreated from
		// starting a finished request again.
		mLoaderHandler.destroyLoader(handler);
		mHandler = null;
		
		if( mTableListener != null ){
			mTableListener.onTableDescriptionLoaded(tableData);
		}
	}
	
	@Override
	public void onGetEntity(LoaderCallbackHandler.LoaderHandler<Cursor> handler, JSONObject jo) {
		mLoaderHandler.destroyLoader(handler);
		// Same teardown as the other callbacks: destroy the loader, clear mHandler, then notify
		// the listener if one is set.
		mHandler = null;
		
		if( mGetListener != null ){
			mGetListener.onEntityLoaded(jo);
		}
	}
	
	public void setOnTableDescriptionLoadedListener( OnTableDescriptionLoadedListener listener ){
		mTableListener = listener;
	}
	
	public void setOnEntityLoadedListener( OnEntityLoadedListener listener ){
		mGetListener = listener;
	}
	
	public void setOnDialogLayoutReceivedListener( OnDialogLayoutReceivedListener listener ){
		mDialogListener = listener;
	}
	
	public void setOnEntityCreatedListener( OnEntityCreatedListener listener ){
		mCreateListener = listener;
	}
	
	public void setOnAccountMenuReceivedListener( OnAccountMenuReceivedListener listener ){
		mAccountMenuListener = listener;
	}
	
	/**
	 * Outer callback interfaces; each carries only the data and not the handler, because the
	 * loader is already torn down by the time they are called.
	 */
	public interface OnTableDescriptionLoadedListener{
		public void onTableDescriptionLoaded( TableMetaData meta );
	}
	
	public interface OnEntityLoadedListener{
		public void onEntityLoaded( JSONObject jo );
	}
	
	public interface OnDialogLayoutReceivedListener{
		public void onDialogLayoutReceived(Dialog dialog);
	}
	
	public interface OnEntityCreatedListener{
		public void onEntityCreated( JSONObject jo );
	}
	
	public interface OnAccountMenuReceivedListener{
		public void onAccountMenuReceived(AccountMenu accountMenu);
	}

	@Override
	public void onDialogContentLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> handler, Dialog dialog) {
		mLoaderHandler.destroyLoader(handler);
		// The dialog layout loaded through DialogContentLoaderHandler is always requested with the
		// smartphone form factor.
		mHandler = null;
		
		if( mDialogListener != null ){
			mDialogListener.onDialogLayoutReceived(dialog);
		}
	}

	@Override
	public void onEntityCreate(LoaderCallbackHandler.LoaderHandler<Cursor> handler, JSONObject data) {
		mLoaderHandler.destroyLoader(handler);
		// The data passed on here is the template that EntityCreateHandler produced for a new
		// record of the requested entity.
		mHandler = null;
		
		if( mCreateListener != null ){
			mCreateListener.onEntityCreated(data);
		}
	}

	@Override
	public void onReceivedAccountMenu(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
			AccountMenu accountMenu) {
		// The account menu loaded here comes from the local menu provider, unlike
		// AccountMenuTasks, which fetches it over HTTP.
		mLoaderHandler.destroyLoader(handler);
		mHandler = null;
		
		if( mAccountMenuListener != null ){
			mAccountMenuListener.onAccountMenuReceived(accountMenu);
		}
	}
}
