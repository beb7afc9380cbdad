/*
 * Shows the contacts related to one entity in a dialog and lets the user add account contacts to
 * it or delete existing links. It has two modes, switched by the positive and negative buttons.
 * View mode lists the related contacts. Add mode (mUpdateMode) lists the account contacts not yet
 * related and allows multiple choice. The first load fetches the account contacts, and its result
 * fills the name lookup used by the related-list callback, so those callbacks must run in that
 * order. Applying in add mode starts one create loader and one insert per checked row, and counts
 * completions before returning to view mode.
 */
package com.Lorrovia.M3.CLM.RelContact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Api.LocalContactContentProvider;
import com.Lorrovia.M3.CLM.Api.LocalEntityContentProvider;
import com.Lorrovia.M3.CLM.DeleteEntityAction;
import com.Lorrovia.M3.CLM.Dialog.BaseDialogFragment;
import com.Lorrovia.M3.CLM.Handler.EntityAsyncHandler;
import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContactContentProvider;
import com.branerix.clm.common.provider.EntityContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelContactDialog extends BaseDialogFragment implements RelContactListHandler.OnGetRelContactListListener,
		AccountContactListHandler.OnGetAccountContactListListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView mList;
	/**
	 * Contains the key of which the "owned" contact belongs to (example: relOpportunityContacts)
	 */
	private String mTableName;
	/**
	 * Contains the key of the value which contains the whereclause for the query to retrieve the 
	 * contact list which is "owned" by a specific object.
	 */
	private String mPrimaryKey;	
	/**
	 * The one list-loading handler in flight. getAccountContacts or getRelEntityContacts sets it,
	 * and it is destroyed and nulled when its result arrives, so onActivityCreated only restarts a
	 * load that has not yet delivered.
	 */
	private LoaderCallbackHandler.LoaderHandler<Cursor> mHandler;
	/**
	 * Wraps the fragment's LoaderManager and drives both the list loads and the per-row create
	 * loaders.
	 */
	private LoaderCallbackHandler<Cursor> mLoaderHandler;
	private boolean mIsChild;
	private boolean mCanAppend;
	/**
	 * Set by clearItemAndShowLoadingProgress and cleared when a list result arrives; onRefresh
	 * ignores swipes while it is true.
	 */
	private boolean mIsLoading;
	/**
	 * True in add mode; it decides which list a refresh or an account result produces and what
	 * each button does.
	 */
	private boolean mUpdateMode;
	private boolean mCanDelete;
	private String mAccountID;
	private Button mBtnPos;
	private Button mBtnNeg;
	private AlertDialog mDialogInstance;
	/**
	 * Contains all the contacts that this account has. Using HashMap because its faster when searching
	 * if a contact is already associated to the entity. 
	 * [KEY,[CONTACT VALUE]]
	 * <ul>
	 * <li>{@code key}: It's primaryKey
	 * <li>{@code value}: It's the data that is to be used 
	 * </ul>
	 */
	private HashMap<String, Map<String, String>> mAccountContactList;
	/**
	 * Contact keys of the contacts already related to the entity.
	 */
	private List<String> mRelEntityContactKeys = new ArrayList<String>();
	/**
	 * Maps each create handler to the contact key to be associated
	 * with the object it creates.
	 */
	private HashMap<RelEntityContactCreateHandler, String> mMapHandlerAndContactID;
	private List<RelEntityContactCreateHandler> mCreateHandlers;
	private EditText mSearchBox;
	private RelContactAdapter mAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView mTitle;
	private String mSimpleName;
	private ProgressDialog mProgressDiag;
	private DeleteEntityAction mDeleteEntity; // the running delete; its handler holds it only weakly
	/**
	 * Used to determine if all the new RelContact are already successfully saved into the local db...
	 */
	private int mSavedCount;
	/**
	 * Number of checked rows whose create handler was started in createRelContact;
	 * notifySavingComplete compares mSavedCount against it.
	 */
	private int mToSaveCount;
	/**
	 * Adapter position chosen through SINGLE_CHOICE_LISTENER for deletion; reset to
	 * INVALID_POSITION after the delete callback.
	 */
	private int mSelectedContact;
	
	/**
	 * The arguments are read back in onCreate; this overload sets neither account_id nor
	 * can_delete, so mAccountID stays null and mCanDelete stays false.
	 */
	public static final RelContactDialog newInstance(boolean isChild, boolean canAppend) {
		RelContactDialog dialog = new RelContactDialog();
		Bundle b = new Bundle(2);
		b.putBoolean("is_child", isChild);
		b.putBoolean("can_append", canAppend);
		dialog.setArguments(b);
		return dialog;
	}
	
	public static final RelContactDialog newInstance(String accountID, boolean isChild, boolean canAppend, boolean canDelete) {
		RelContactDialog dialog = new RelContactDialog();
		Bundle b = new Bundle(2);
		b.putBoolean("is_child", isChild);
		b.putBoolean("can_append", canAppend);
		b.putBoolean("can_delete", canDelete);
		b.putString("account_id", accountID);
		dialog.setArguments(b);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Soho_Theme_Dialog_NoActionBar);
		Bundle b = getArguments();
		if(b != null) {
			if(b.containsKey("is_child")) {
				mIsChild = b.getBoolean("is_child");
			}
			if(b.containsKey("can_append")) {
				mCanAppend = b.getBoolean("can_append");
			}
			if(b.containsKey("can_delete")) {
				mCanDelete = b.getBoolean("can_delete");
			}
			if(b.containsKey("account_id")) {
				mAccountID = b.getString("account_id");
			}
		}
		
		// The table name and entity key come from the base class's data, not from the arguments;
		// they feed the list, create and delete URIs.
		mTableName			= getData("MainTableName", String.class);
		mPrimaryKey 		= getData("PrimaryKey", String.class); 

		// The loader wrapper must exist before onCreateDialog, which starts the first load through
		// it.
		if(mLoaderHandler == null) {
			mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
		}
		
		mAdapter = new RelContactAdapter(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null) {
			// The buttons exist only once the dialog is shown, so listeners are attached here. A
			// View.OnClickListener set directly on the button replaces the AlertDialog's default
			// handler, which would otherwise dismiss the dialog on every press.
			final AlertDialog dialog = (AlertDialog) getDialog();	
			mBtnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			mBtnNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			mBtnPos.setOnClickListener(ACTION_LISTENER);
			mBtnNeg.setOnClickListener(CANCEL_LISTENER);
			// Without append permission only the negative button remains, so add mode can never be
			// entered.
			if(!mCanAppend) {
				mBtnPos.setVisibility(View.GONE);
			}
			// Width is the dialog dimension plus 50 pixels.
			getDialog().getWindow().setLayout(getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_width) + 50, 
												getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_height));
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog);
		// Null button listeners here; the real ones are attached in onStart.
		builder.setTitle(getCLMString("cont")).setPositiveButton(getCLMString("add_text"), null).setNegativeButton(getCLMString("cancel_text"), null);
		mList 			= 	new ListView(getActivity());
		View view 		= 	LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rel_contact, null);
		builder.setView(view);
		mList 				= (ListView) view.findViewById(R.id.relcontact_list);
		mSwipeLayout 		= (SwipeRefreshLayout) view.findViewById(R.id.relcontact_swipe_layout);
		mSearchBox 			= (EditText) view.findViewById(R.id.clm_rel_contact_searchbox);
		// Hidden until a list finishes loading; the load callbacks make it visible again.
		mSearchBox.setVisibility(View.GONE);
		
		mDialogInstance = builder.create();
		// Starts the load chain: account contacts first, then, outside add mode, the related
		// contacts.
		getAccountContacts();
		
		mSwipeLayout.setOnRefreshListener(this);
		// Long-press delete is offered only when deletion was allowed.
		if(mCanDelete) {
			registerForContextMenu(mList);
		}			
		mSearchBox.addTextChangedListener(SEARCH_BOX_WATCHER);
		mList.setAdapter(mAdapter);
		return mDialogInstance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restarts the pending list load and any create loader whose result has not yet arrived,
		// so their callbacks reach this fragment.
		if(mHandler != null) {
			mLoaderHandler.initLoader(mHandler, null);
		}
		if(mMapHandlerAndContactID != null && mMapHandlerAndContactID.size() > 0) {
			Set<RelEntityContactCreateHandler> handlers = mMapHandlerAndContactID.keySet();
			for(RelEntityContactCreateHandler handler : handlers) {
				mLoaderHandler.initLoader(handler, null);
			}
		}
	}

	@Override
	public void onGetRelContactList(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<Map<String, String>> relContacts) {
		mLoaderHandler.destroyLoader(mHandler); mHandler = null;
		// Rebuilt on every related load; add mode filters the account list against these
		// ContactIDs.
		mRelEntityContactKeys = new ArrayList<String>(); 
		for(Map<String, String> relContact : relContacts) {
			String primaryKey = relContact.get("ContactID");
			mRelEntityContactKeys.add(primaryKey);
			// A related row's ContactID is an account contact's PrimaryKey, so the names are
			// looked up in mAccountContactList. That map must already be loaded, which is why the
			// first load goes through onGetAccountContactList.
			Map<String, String> accContact = mAccountContactList.get(primaryKey);
			relContact.put("FirstName", accContact.get("FirstName"));
			relContact.put("Surname", accContact.get("Surname"));
		} 
		mAdapter.clearAll();
		mAdapter.addAll(relContacts);
		mAdapter.sort(null);
		mSwipeLayout.setRefreshing(false);
		mSwipeLayout.setEnabled(true);
		mIsLoading = false;
		mSearchBox.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetAccountContactList(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<Map<String, String>> accountContacts) {
		mLoaderHandler.destroyLoader(mHandler); mHandler = null;
		// Rebuilt on every account load, keyed by each contact's PrimaryKey.
		mAccountContactList = new HashMap<String, Map<String, String>>();
		mAdapter.clearAll();
		for(Map<String, String> contact : accountContacts) {
			mAccountContactList.put(contact.get("PrimaryKey"), contact);			
			// In add mode only contacts missing from the related keys are listed. For example,
			// account contacts A, B and C with related keys [B] show A and C.
			if(mUpdateMode && !mRelEntityContactKeys.contains(contact.get("PrimaryKey"))) {
				mAdapter.add(contact);
			}
		}
		if(mUpdateMode) { //This list is loaded once we press the add button
			mAdapter.notifyDataSetChanged();
			mAdapter.sort(null);
			mSearchBox.setVisibility(View.VISIBLE);
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setEnabled(true);
			mIsLoading = false;
		} else { //Else show the whole list for the RelEntity
			// Outside add mode this result only fills the name lookup; the related load that
			// follows fills the adapter.
			getRelEntityContacts();
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a load runs, so a second swipe cannot replace mHandler mid-load.
		if(!mIsLoading) {
			mSearchBox.setVisibility(View.GONE);
			// Clearing the text also fires SEARCH_BOX_WATCHER, which resets any filter.
			mSearchBox.setText("");
			mSwipeLayout.setEnabled(false);
			if(mUpdateMode) { //Check if currently loading the Add Contact portion
				// Add mode reloads the account list and filters it again against the related keys
				// it already holds.
				getAccountContacts(); 
			} else { //Else show the whole list for the RelEntity
				// View mode reuses the existing mAccountContactList for names.
				getRelEntityContacts();
			}
		}
	}
	
	/*******************************
	 * PRIVATE HELPER METHOD
	 *******************************/
	
	/**
	 * Initialize the loading which retrieves all the contact from the account
	 */
	private final void getAccountContacts() {
		clearItemAndShowLoadingProgress();
		mHandler = new AccountContactListHandler(getActivity(), mAccountID);
		((AccountContactListHandler) mHandler).setListener(this);
		mLoaderHandler.initLoader(mHandler, null);		
	}
	
	/**
	 * Initialize the loading which retrieves the Related Contact List container
	 */
	private final void getRelEntityContacts() {
		clearItemAndShowLoadingProgress();
		mHandler = new RelContactListHandler(getActivity(), mTableName, mPrimaryKey);
		((RelContactListHandler) mHandler).setListener(this);
		mLoaderHandler.initLoader(mHandler, null);		
	}
	
	private void clearItemAndShowLoadingProgress() {
		// Shows the spinner, blocks further swipes and empties the list; the matching load
		// callback reverses each of these.
		mSwipeLayout.setRefreshing(true);
		mSwipeLayout.setEnabled(false);
		mIsLoading = true;
		mAdapter.clearAll();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts creating a related contact for every checked item so that it gets saved to the db.
	 */
	private void createRelContact() {
		// The progress dialog stays up until notifySavingComplete has counted every insert.
		mProgressDiag = new ProgressDialog(getActivity(), R.style.Soho_Theme_Dialog_NoActionBar_MinWidth);
		mProgressDiag.setMessage("Saving...");
		mProgressDiag.show();
		mMapHandlerAndContactID = new HashMap<RelEntityContactCreateHandler, String>();
		// The sparse array can hold positions whose value turned false after being unchecked, so
		// each value is tested. For example, {2: true, 5: false, 7: true} starts two handlers and
		// sets mToSaveCount to 2.
		SparseBooleanArray selectedItems = mList.getCheckedItemPositions();
		int count = selectedItems.size() - 1;
		int pos;
		for(int idx = 0; idx <= count; idx++) {
			if(selectedItems.valueAt(idx)) {
				mToSaveCount++;
				pos = selectedItems.keyAt(idx);
				RelEntityContactCreateHandler handler = new RelEntityContactCreateHandler(getActivity(), mTableName);
				// The contact key is stored per handler because the create callback receives only
				// the handler and a fresh row map.
				mMapHandlerAndContactID.put(handler, mAdapter.getItem(pos).get("PrimaryKey"));
				handler.setListener(REL_ENTITY_CONTACT_CREATED_LISTENER);
				mLoaderHandler.initLoader(handler, null);
			}
		}
		// Choices are cleared once all handlers are started; the rows reload only after the last
		// save.
		mList.clearChoices();
	}
	
	private final void setListChoiceModeMultiple(boolean multipleChoice) {
		// Keeps the adapter's selection, which drives row colours, in step with the ListView
		// choice mode, which drives getCheckedItemPositions.
		mAdapter.setChoiceModeIsMultiple(multipleChoice);
		mList.setChoiceMode(multipleChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Called on every saving rel entity contact. So that when its total save count is equals to it
	 * total save count required we finally notify that its done :)
	 */
	private void notifySavingComplete() {
		// Each completed insert counts once. With three rows checked, the third call matches
		// mToSaveCount, closes the progress dialog, zeroes both counters and runs CANCEL_LISTENER,
		// which leaves add mode and reloads the related list.
		mSavedCount++;
		if(mSavedCount == mToSaveCount) {
			mProgressDiag.dismiss();
			mProgressDiag = null;
			mSavedCount = 0;
			mToSaveCount = 0;
			CANCEL_LISTENER.onClick(mBtnNeg);
		}
	}
	
	private final void removeContact(String primaryKey) {
		EntityAsyncHandler deleteHandler = new EntityAsyncHandler(getActivity().getContentResolver(), REMOVE_CONTACT_LISTENER);
		EntityContentProvider.TableRemoveContract contract = new EntityContentProvider.TableRemoveContract(LocalEntityContentProvider.class);
		// The key is dropped before the delete finishes. The adapter row is removed in
		// REMOVE_CONTACT_LISTENER using mSelectedContact.
		mRelEntityContactKeys.remove(primaryKey);
		deleteHandler.startDelete(0, mTableName, contract.createUri("rel" + mTableName + "Contact", primaryKey), null, null);
	}
	
	
	/*******************************
	 * ANDROID EVENTS
	 *******************************/

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item is added with id Menu.NONE, which its click listener checks for.
		menu.add(Menu.NONE, Menu.NONE, 1, getCLM().getString("delete")).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId() == Menu.NONE) {
					// The menu info gives the adapter position of the long-pressed row.
					AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					final Map<String, String> contact= mAdapter.getItem(menuInfo.position);				

					DeleteEntityAction deleteEntity = new DeleteEntityAction(getActivity());
					mDeleteEntity = deleteEntity;
					deleteEntity.setOnEntityDeleteActionFinishedListener(new DeleteEntityAction.OnDeleteEntityActionFinishedListener() {								
						@Override
						public void onDeleteEntityActionFinished(ProgressDialog progressDialog, boolean success) {
							if (success) {
								// On success the row leaves the list and its ContactID leaves
								// mRelEntityContactKeys, so the contact appears again in add mode.
								mAdapter.remove(contact);
								mAdapter.notifyDataSetChanged();
								mRelEntityContactKeys.remove(contact.get("ContactID"));
							}
							// The progress dialog is dismissed whether or not the delete
							// succeeded.
							progressDialog.dismiss();						
						}		
					});
					deleteEntity.deleteEntity(mSimpleName, "rel" + mTableName + "Contact", contact.get("PrimaryKey"));
				}
				// Returning false leaves the click unconsumed, so it still reaches
				// onContextItemSelected.
				return false;
			}
		});		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/*******************************
	 * PRIVATE HELPER FIELDS
	 *******************************/
	private final TextWatcher SEARCH_BOX_WATCHER = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on each keystroke; the redraw of the visible rows is posted 200 ms later.
			mAdapter.search(s);
			mList.postDelayed(new Runnable() {	
				@Override
				public void run() {
					mList.invalidateViews();
				}
			}, 200);
		}			
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private final View.OnClickListener ACTION_LISTENER = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each press hides and clears the search box; it reappears when the next load
			// finishes.
			mSearchBox.setVisibility(View.GONE);
			mSearchBox.setText("");
			// In add mode the press applies the checked rows. mUpdateMode stays true until
			// notifySavingComplete calls CANCEL_LISTENER.
			if(mUpdateMode) {
				createRelContact();
				if(mCanDelete)
					registerForContextMenu(mList);
				mList.setOnItemClickListener(null);				
			} else {
				// Entering add mode turns off long-press delete, so listed account contacts cannot
				// be deleted from the context menu. Apply stays disabled until
				// MULTIPLE_CHOICE_LISTENER sees a checked row.
				unregisterForContextMenu(mList);
				mList.setOnItemClickListener(MULTIPLE_CHOICE_LISTENER);
				getAccountContacts();
				setListChoiceModeMultiple(true);
				mBtnPos.setText(getCLMString("apply_text"));
				mBtnNeg.setText(getCLMString("cancel_text"));
				mDialogInstance.setTitle(getCLMString("add_contact_text"));
				mUpdateMode = true;
				mBtnPos.setEnabled(false);
			}
		}
	};
	
	private final View.OnClickListener CANCEL_LISTENER = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In add mode this returns to view mode and reloads the related list; in view mode it
			// closes the dialog.
			if(mUpdateMode) {
				mBtnPos.setText(getCLMString("add_text"));
				mBtnNeg.setText(getCLMString("cancel_text"));
				mDialogInstance.setTitle(getCLMString("cont"));
				setListChoiceModeMultiple(false);
				getRelEntityContacts();
				mUpdateMode = false;
				if(mCanDelete)
					registerForContextMenu(mList);
				mList.setOnItemClickListener(null);
				mBtnPos.setEnabled(true);
				mList.clearChoices();
			} else {
				unregisterForContextMenu(mList);
				dismiss();
			}
		}
	};
	
	
	private final DialogInterface.OnClickListener ON_DIALOG_CLICK_LISTENER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
	
			case AlertDialog.BUTTON_POSITIVE:
				// mSelectedContact was set by SINGLE_CHOICE_LISTENER before this confirmation was
				// shown.
				removeContact(mAdapter.getItem(mSelectedContact).get("PrimaryKey") );
				dialog.dismiss();
				break;
			}
		}
	};
	
	private final AdapterView.OnItemClickListener SINGLE_CHOICE_LISTENER = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored for ON_DIALOG_CLICK_LISTENER and REMOVE_CONTACT_LISTENER,
			// which read it after the confirmation.
			mSelectedContact = position;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog_MinWidth);
			builder.setTitle(getCLM().getString("WindowTitle_ConfirmDelete"))
			.setMessage(getCLM().getString("MessageBox_ConfirmDelete"))
			.setPositiveButton(getCLMString("yes_msg"),ON_DIALOG_CLICK_LISTENER) 
			.setNegativeButton(getCLMString("no_msg"), ON_DIALOG_CLICK_LISTENER).create().show();				
		}
	};
	
	private final AdapterView.OnItemClickListener MULTIPLE_CHOICE_LISTENER = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Resources res = getActivity().getResources();
			// Toggles the adapter's own selection flag and the row colours. The ListView has
			// already toggled its checked state, which getCheckedItemCount reports below.
			if(mAdapter.indexIsSelected(position)) {
				mAdapter.removeSelected(position);
				view.setBackgroundColor(res.getColor(android.R.color.white));	
				((TextView) view.findViewById(R.id.code_text1)).setTextColor(res.getColor(R.color.soho_light_graphite));
			} else {
				mAdapter.setIndexAsSelected(position);
				view.setBackgroundColor(res.getColor(R.color.soho_light_azure));
				((TextView) view.findViewById(R.id.code_text1)).setTextColor(res.getColor(android.R.color.white));
			}
			
			int checkedItemCount = mList.getCheckedItemCount();
			// Apply is enabled only while at least one row is checked.
			mBtnPos.setEnabled(checkedItemCount != 0);
		}
	};
	
	private final RelEntityContactCreateHandler.OnRelEntityContactCreatedListener REL_ENTITY_CONTACT_CREATED_LISTENER = new RelEntityContactCreateHandler.OnRelEntityContactCreatedListener() {

		@Override
		public void OnRelEntityContactCreated(LoaderCallbackHandler.LoaderHandler<Cursor> handler, Map<String, String> relContact) {
			mLoaderHandler.destroyLoader(handler);
			// The handler's map entry supplies the contact key and is then removed, so each create
			// result is used once.
			String contactID = mMapHandlerAndContactID.get(handler);
			relContact.put("ContactID", contactID);
			// The new row links the contact key to the entity key mPrimaryKey under the column
			// named table plus "ID".
			relContact.put(mTableName + "ID", mPrimaryKey);
			ContentValues val = new ContentValues();
			Set<String> keys = relContact.keySet();
			mMapHandlerAndContactID.remove(handler);
			for(String key : keys) {
				val.put(key, relContact.get(key));						
			}
			RelEntityContactCRUDHandler crudHandler 				= new RelEntityContactCRUDHandler(getActivity().getContentResolver(), REL_ENTITY_CONTACT_CRUD_LISTENER);
			ContactContentProvider.RelEntitySaveContactContract contract 				= new ContactContentProvider.RelEntitySaveContactContract(LocalContactContentProvider.class);
			// The insert's completion arrives in REL_ENTITY_CONTACT_CRUD_LISTENER, which counts it
			// toward mToSaveCount.
			crudHandler.startInsert(0, mTableName, contract.createUri(mTableName), val);			
		}
	};
	
	private final EntityAsyncHandler.OnEntityActionFinishedListener REMOVE_CONTACT_LISTENER = new EntityAsyncHandler.OnEntityActionFinishedListener() {
		
		@Override
		public void onEntityUpdated(int token, Object cookie, int result) {}
		
		@Override
		public void onEntitySaved(int token, Object cookie, Uri uri) {}
		
		@Override
		public void onEntityDelete(int token, Object cookie, int result) {
			// Uses the position recorded by SINGLE_CHOICE_LISTENER, so it relies on the list not
			// changing between the confirmation and this callback.
			HashMap<String, String> contact = (HashMap<String, String>) mAdapter.getItem(mSelectedContact);
			mAdapter.remove(contact);
			mRelEntityContactKeys.remove(contact.get("ContactID"));
			mSelectedContact = AdapterView.INVALID_POSITION;
			mList.clearChoices();
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private final RelEntityContactCRUDHandler.RelEntityContactCRUDListener REL_ENTITY_CONTACT_CRUD_LISTENER = new RelEntityContactCRUDHandler.RelEntityContactCRUDListener() {
		
		@Override
		public void onRelEntityContactUpdated(int token, Object cookie, int result) {}
		
		@Override
		public void onRelEntityContactSaved(int token, Object cookie, Uri uri) {
			// Only saves are counted; update and delete results are ignored.
			notifySavingComplete();
		}
		
		@Override
		public void onRelEntityContactDelete(int token, Object cookie, int result) {}
	};
	

}
