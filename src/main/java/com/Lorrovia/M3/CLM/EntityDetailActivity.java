/*
 * Hosts one entity record in create, view or update mode, with the record's detail form as page 0
 * of a tab pager, and reports the outcome to the calling activity. onCreate reads the mode and the
 * "data" JSON from the intent, shows a progress dialog and adds a headless data fragment that owns
 * the page list, titles, loaded entity data and all loading and saving. Results come back through
 * listener callbacks in a fixed chain: the dialog layout builds the form, which then requests
 * combo box codes and entity data. Account records also load an account menu that adds tab pages,
 * and every load ends in notifyLoadingComplete. Saving runs saveObjects, then onSavingCompleted,
 * then a filter-record request, and onReceivedEntityFilterRecord decides whether to finish or
 * return to view mode.
 */
package com.Lorrovia.M3.CLM;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.Comparator.CodeComparator;
import com.Lorrovia.M3.CLM.Controls.SlidingTabLayout;
import com.Lorrovia.M3.CLM.Controls.UIComboBox;
import com.Lorrovia.M3.CLM.Controls.UIViewPager;
import com.Lorrovia.M3.CLM.Detail.AccountMenuTasks;
import com.Lorrovia.M3.CLM.Detail.CodeTasks;
import com.Lorrovia.M3.CLM.Detail.DetailTabPagerAdapter;
import com.Lorrovia.M3.CLM.Detail.EntityDetailDataFragment;
import com.Lorrovia.M3.CLM.Detail.EntityDetailViewFragment;
import com.Lorrovia.M3.CLM.Detail.EntityDialogLayoutTask;
import com.Lorrovia.M3.CLM.Detail.EntityFilterRecordTask;
import com.Lorrovia.M3.CLM.Detail.EntitySaveTask;
import com.Lorrovia.M3.CLM.Dialog.ShareListDialog;
import com.Lorrovia.M3.CLM.FilterList.CodeAdapter;
import com.Lorrovia.M3.CLM.FilterList.FilterListItemFragment;
import com.Lorrovia.M3.CLM.Model.FilterData;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.RelContact.RelContactDialog;
import com.Lorrovia.M3.CLM.UserAssign.UserAssignDialog;
import com.Lorrovia.M3.CLM.utils.BaseFragmentV4;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.branerix.clm.common.StringUtils;
import com.branerix.clm.common.model.AccountMenu;
import com.branerix.clm.common.model.Code;
import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.model.Filter;
import com.branerix.clm.common.model.MenuItems;
import com.branerix.clm.common.model.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityDetailActivity extends FragmentActivity implements
    EntityDialogLayoutTask.OnReceivedDialogLayoutListener,
    SwipeRefreshLayout.OnRefreshListener,
    EntityDetailDataFragment.OnEntityDataLoadedListener,
    View.OnClickListener,
    CodeTasks.OnReceivedCodesListener,
    AccountMenuTasks.OnReceivedAccountMenuListener,
    ActionMode.Callback,
    EntitySaveTask.OnSavingCompletedListener,
    CompoundButton.OnCheckedChangeListener,
    UserAssignDialog.OnEntityAssignedListener,
    EntityFilterRecordTask.OnReceivedEntityFilterRecordListener,
    ViewPager.OnPageChangeListener,
    ShareListDialog.OnEntityShareListener {
  
  /** ACTION_MODE - when creating a new record */
  public static final int ACTION_MODE_CREATE  = 0;

  /** ACTION_MODE - when viewing a record */
  public static final int ACTION_MODE_VIEW    = 1;

  /** ACTION_MODE - when editing a record */
  public static final int ACTION_MODE_UPDATE  = 2;
  
  /**
   * Intent extra name for the action mode
   */
  public static final String ACTION_MODE = "ACTION_MODE";
  
  /** INTENT_EXTRA parameter - result code if the entity assigned does not have the permission to read */
  public static final int RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION = 100;
  
  /** INTENT_EXTRA parameter - result code if the entity assigned has the permission to read */
  public static final int RESULT_ENTITY_ASSIGNED_HAS_READ_PERMISSION = 200;
  
  /**
   * Bundle key under which onSaveInstanceState stores the pager's current page.
   */
  private static final String RETAINED_SELECTED_TAB = "SELECTED_TAB";
  private static final String RETAINED_SHOW_NOTEBOOK = "SHOW_NOTEBOOK";
  private static final String RETAINED_CAN_UPDATE = "CAN_UPDATE";
  
  /**
   * Tag of the data fragment added in onCreate, so a recreated activity finds the same instance
   * again, together with its page fragments and titles.
   */
  private static final String RETAINED_DATA_FRAGMENT = "DATA_FRAGMENT";

  
  private static int test;
  
  /**
   * The detail form shown as page 0; its own action mode is what the contextual bar, the
   * unsaved-changes prompt and key handling check, separately from mActionMode.
   */
  private EntityDetailViewFragment mViewFragment;
  
  private EntityDetailDataFragment mDataFragment;
  
  private DetailTabPagerAdapter mAdapter;
  
  /**
   * One of the ACTION_MODE_* values: read from the intent (create when missing), restored from
   * saved state, and switched to view after a save, a discarded edit or a missing write
   * permission.
   */
  private int mActionMode;
  
  /**
   * Parsed from the intent's "data" extra on first creation; used here only for its "PrimaryKey"
   * when building arguments for account tabs.
   */
  private JSONObject mData;
  
  /**
   * Set by onRefresh; while true, onEntityDataLoaded skips the account menu request, so the
   * existing tabs are not added a second time. It is cleared once the reload is handled.
   */
  private boolean mDoRefresh;
  
  /**
   * mLoadingComplete changes how dispatchKeyEvent treats the back key; mIsLoading is saved as
   * "IS_LOADING" so a recreated activity shows a progress dialog again.
   */
  private boolean mLoadingComplete, mIsLoading;
  
  /**
   * Dismissed and set to null in notifyLoadingComplete, so a later call there finds nothing to
   * dismiss.
   */
  private ProgressDialog mProgressDiag;
  
  /**
   * Private preferences file "CLM"; onReceivedEntityFilterRecord reads its "is1532" flag.
   */
  private SharedPreferences mPref;
  
  private SlidingTabLayout mTabLayout;
  
  private UIViewPager mViewPager;
  
  private int mSelectedTab = 0;
  
  /**
   * Result code returned to the caller: RESULT_FIRST_USER after a save,
   * RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION after an assignment, and possibly raised to
   * RESULT_ENTITY_ASSIGNED_HAS_READ_PERMISSION once the filter record is checked.
   */
  private int mResult;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_entity_detail);
    mPref = this.getSharedPreferences("CLM", Context.MODE_PRIVATE);
    mViewPager = (UIViewPager) findViewById(R.id.clm_test_pager);
    
    // Swiping is off while the record loads; onDestroyActionMode turns it back on.
    mViewPager.setSwipingEnable(false);
    mTabLayout = (SlidingTabLayout) findViewById(R.id.clm_entity_detail_tab_strip);
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction().commitAllowingStateLoss();
    // A null bundle means a first launch that builds the fragments; otherwise the retained data
    // fragment is reused.
    if (savedInstanceState == null) {
      Intent i = getIntent();
      if (i != null) {
        // A missing extra opens the screen in create mode.
        mActionMode = i.getIntExtra(ACTION_MODE, ACTION_MODE_CREATE);
        String json = i.getStringExtra("data");
        try {
          mData = new JSONObject(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      
      // "{0}" in the localized text is replaced by the "SimpleName" extra; if either is missing,
      // the dialog is shown without a message.
      String message = CLM.getInstance(EntityDetailActivity.this).getString("ProgressDialog_Loading");
      String simpleName = i.getStringExtra("SimpleName");
      mProgressDiag = new ProgressDialog(EntityDetailActivity.this, R.style.Soho_Theme_Dialog);
      if (message != null && simpleName != null) {
        message = message.replace("{0}", simpleName);
        mProgressDiag.setMessage(message);
      }
      mProgressDiag.show();
      mDataFragment = new EntityDetailDataFragment();
      // The adapter wraps the data fragment's own page list, so adding the view fragment to that
      // list and then notifying the adapter makes the form page 0. Titles start null, and the tab
      // strip is only attached once an account menu arrives.
      mAdapter = new DetailTabPagerAdapter(getSupportFragmentManager(), 
          mDataFragment.getPageFragments(), null);
      mViewFragment = new EntityDetailViewFragment();
      mDataFragment.addPageFragment(mViewFragment);
      mAdapter.notifyDataSetChanged();
      mViewPager.setAdapter(mAdapter);
      // The data fragment has no view and is found again later by its tag.
      fm.beginTransaction().add(mDataFragment, RETAINED_DATA_FRAGMENT).commit();
    } else {
      // The progress dialog is recreated only if a load was marked as running when state was
      // saved.
      if (savedInstanceState.containsKey("IS_LOADING") && savedInstanceState.getBoolean("IS_LOADING")) {
        mProgressDiag = new ProgressDialog(EntityDetailActivity.this, R.style.Soho_Theme_Dialog);
        mProgressDiag.setMessage(CLM.getInstance(this).getString("Label_Loading"));
        mProgressDiag.show();
      }
      mDataFragment = (EntityDetailDataFragment) fm.
              findFragmentByTag(RETAINED_DATA_FRAGMENT);

      List<String> titles = mDataFragment.getTitles();
      // An empty title list means no account menu tabs were built, so the strip stays hidden.
      if (titles.size() == 0) {
        mTabLayout.setVisibility(View.GONE);
      }
      mAdapter = new DetailTabPagerAdapter(getSupportFragmentManager(), 
          mDataFragment.getPageFragments(), titles == null? null : titles);

      mViewPager.setAdapter(mAdapter);
      mTabLayout.setViewPager(mViewPager);
      mTabLayout.setOnPageChangeListener(this);
      mActionMode = savedInstanceState.getInt(ACTION_MODE);
    }
    // Page-settle events drive the lazy start of tab fragments in onPageScrollStateChanged.
    mViewPager.setOnPageChangeListener(this);
    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setDisplayUseLogoEnabled(false);
  }
  
  @Override
  protected void onDestroy() {
    // Listeners are detached so the pager and strip do not call back into a destroyed activity.
    mViewPager.setOnPageChangeListener(null);
    mTabLayout.setOnPageChangeListener(null);
    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Together with "IS_LOADING", these are the values onCreate reads back on recreation.
    outState.putInt(ACTION_MODE, mActionMode);
    outState.putBoolean("IS_LOADING", mIsLoading);
    outState.putInt(RETAINED_SELECTED_TAB, mViewPager.getCurrentItem());
  }
  
  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  /**
   * While the contextual bar is open, paging is locked and the tabs are hidden. The title shows
   * create or edit text from the view fragment's mode; view mode sets no title.
   */
  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.cab_detail_view, menu);

    final CLM clm = CLM.getInstance(getApplicationContext());
    mViewPager.setChangePageEnabled(false);
    mTabLayout.setVisibility(View.GONE);
    if (mViewFragment.getActionMode() == ACTION_MODE_CREATE) {
      mode.setTitle(clm.getString("new_text"));
    } else if (mViewFragment.getActionMode() == ACTION_MODE_UPDATE) {
      mode.setTitle(clm.getString("editmode_msg"));
    }

    return true;
  }

  /**
   * Undoes the locking from onCreateActionMode. If the form is still in create or update mode when
   * the bar closes, the user is asked whether to save, with "{0}" replaced by the record's
   * SimpleName, and the answer goes to UNSAVED_DIALOG_LISTENER.
   */
  @Override
  public void onDestroyActionMode(ActionMode mode) {
    mViewPager.setSwipingEnable(true);
    mViewPager.setChangePageEnabled(true);
    mTabLayout.setVisibility(View.VISIBLE);
    if (mViewFragment.getActionMode() != ACTION_MODE_VIEW) {
      final CLM clm = CLM.getInstance(EntityDetailActivity.this);
      final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Soho_Theme_Dialog);
      builder.setTitle(clm.getString("WindowTitle_UnsavedChanges"))
      .setMessage(clm.getString("MessageBox_UnsavedEntityConfirmation").
          replace("{0}", mDataFragment.getData("SimpleName", String.class)))
      .setNegativeButton(clm.getString("no_msg"), UNSAVED_DIALOG_LISTENER)
      .setPositiveButton(clm.getString("yes_msg"), UNSAVED_DIALOG_LISTENER)
      .create().show();
    }
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    
    switch (item.getItemId()) {
    case R.id.clm_entity_detail_menu_save:
      // Nothing is saved unless every mandatory field has a value.
      if (mViewFragment.validateMandatoryFields()) {
        updateEntityData();
        saveObjects();
      }
      break;
    default:
      break;
    }
    return false;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The checkbox state is passed as the subscribe flag, together with the form.
    mDataFragment.subscribeEntity(isChecked, mViewFragment);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A permission is needed only for the three toolbar buttons. The form's permission, which
    // assignment and loading update, is preferred over the record permission held by the data
    // fragment.
    Permission permission = null;
    if (id == R.id.toolbar_assign_button || id == R.id.toolbar_share_button
        || id == R.id.toolbar_contact_button) {
      if (mViewFragment.getPermission() == null) {
        permission = mDataFragment.getRecordPermission();
      } else {
        permission = mViewFragment.getPermission();
      }
    }
    switch (v.getId()) {
    // Closing the bar asks the same save-or-discard question as onDestroyActionMode.
    case R.id.clm_cab_close:
      final CLM clm = CLM.getInstance(EntityDetailActivity.this);
      final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Soho_Theme_Dialog);
      builder.setTitle(clm.getString("WindowTitle_UnsavedChanges"))
      .setMessage(clm.getString("MessageBox_UnsavedEntityConfirmation").
          replace("{0}", mDataFragment.getData("SimpleName", String.class)))
      .setNegativeButton(clm.getString("no_msg"), UNSAVED_DIALOG_LISTENER)
      .setPositiveButton(clm.getString("yes_msg"), UNSAVED_DIALOG_LISTENER)
      .create().show();
      break;
    case R.id.clm_cab_save:
      if (mViewFragment.validateMandatoryFields()) {
        // saveObjects copies the control values into the entity data itself before saving.
        saveObjects();
      }
      break;
    case R.id.toolbar_share_button:
      // The share dialog receives the permission as an integer parsed from its decimal string
      // form.
      int securityCode = Integer.parseInt(permission.getDecimalRepresentation());
      ShareListDialog shareDialog = ShareListDialog.newInstance(securityCode);
      shareDialog.setOnEntityShareListener(this);
      shareDialog.show(getFragmentManager(), "ShareListDialog");
      break;
    case R.id.toolbar_assign_button:
      // Assignment targets the loaded record by main table name and primary key; the outcome
      // arrives in onEntityAssigned.
      UserAssignDialog dialog = UserAssignDialog.newInstance(
          mDataFragment.getData("MainTableName", String.class),
          mDataFragment.getData("PrimaryKey", String.class));
      dialog.setOnEntityAssignedListener(this);
      dialog.show(getFragmentManager(), "UserAssignDialog");
      break;
    case R.id.toolbar_contact_button:
      String accountID = CLMUtils.getStringFromJSONObject(mDataFragment.getMainEntityData(),
          "AccountID");
      // Related contacts are listed for the record's AccountID, with add and delete allowed
      // according to the append and delete rights.
      RelContactDialog relContactDialog = RelContactDialog.newInstance(accountID, false,
          permission.canAppend(), permission.canDelete());
      relContactDialog.show(getFragmentManager(), "RelContactDialog");
      break;
    default:
      // Any other clicked view is expected to carry its page position as an Integer tag; the page
      // at that position is initialized if it is a filter list.
      int position = (Integer) v.getTag();
      BaseFragmentV4 fragment = (BaseFragmentV4) mDataFragment.getPagerAdapter().getItem(position);
      if (fragment instanceof FilterListItemFragment) {
        ((FilterListItemFragment) fragment).initialize();
      }
      break;
    }
  }
  
  @Override
  public void OnReceivedDialogLayout(Dialog dialog) {
    // The form must be built first: its field control map is what initializeCodeComboBox walks,
    // and what the loaded data is later mapped into.
    mViewFragment.setDialogLayout(dialog);
    mViewFragment.createLayoutContent();
    initializeCodeComboBox();
    getEntityInformation();
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
    // Do nothing
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Tab pages are created with INIT_ON_START false and load only when the pager settles on them;
    // the isInitialize check keeps a revisited page from loading again.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      BaseFragmentV4 fragment = (BaseFragmentV4) mAdapter.getItem(mViewPager.getCurrentItem());
      if (fragment instanceof FilterListItemFragment) {
        FilterListItemFragment filterFragment = (FilterListItemFragment) fragment;
        if (!filterFragment.isInitialize()) {
          filterFragment.initialize();
        }
      }
    }
  }

  @Override
  public void onPageSelected(int arg0) {
    // Do nothing
  }
  
  private void getEntityInformation() {
    mDataFragment.loadEntityData();
  }
  
  /**
   * Issues one code request for each combo box, keyed by its code group name; replies arrive in
   * onReceivedCodes.
   */
  private void initializeCodeComboBox() {
    Map<String, View> controls = mViewFragment.getFieldControlsMap();
    Set<String> names = controls.keySet();
    for (String name : names) {
      View view = controls.get(name);
      
      if (view instanceof UIComboBox) {
        UIComboBox cbx = (UIComboBox) view;
        mDataFragment.loadCodesFromCodeGroupname(cbx.getCodeGroupName());
      }
    }
  }

  @Override
  public void onEntityDataLoaded(HashMap<String, JSONObject> data) {
    // An account record opened for view or update, and not being refreshed, loads its account menu
    // first, and OnReceivedAccountMenu then finishes loading. In create mode, on a refresh or for
    // any other table, loading finishes here at once.
    if (mViewFragment.getData("MainTableID", String.class).
        equals(Constants.TABLE_ID_ACCOUNT) 
        && (mActionMode != ACTION_MODE_CREATE 
        && !mDoRefresh)) {
      mDataFragment.loadAccountMenu();
    } else {
      notifyLoadingComplete();
    }
    
    if (mDoRefresh) {
      mDoRefresh = false;
    }
  }

  @Override
  public void onReceivedCodes(String codeGroupName, List<Code> codes) {
    // A blank entry with a null ID is added so a combo box can show no selection; it is added
    // before sorting, so CodeComparator decides its position.
    Code code = new Code();
    code.setCodeID(null);
    code.setDescription("");
    codes.add(code);
    Collections.sort(codes, new CodeComparator());
    for (Table table : mViewFragment.getTables()) {
      // Controls are keyed "table.codeGroup", so each table of the form is tried. For example,
      // tables Account and Contact with group "Status" look up "Account.Status" and
      // "Contact.Status", and each match gets its own adapter over the same list.
      UIComboBox cbx = (UIComboBox)mViewFragment.getFieldControlsMap().
          get(table.getName() + "." + codeGroupName);
      if (cbx != null) {
        CodeAdapter adapter = new CodeAdapter(EntityDetailActivity.this,
            codes);
        cbx.setAdapter(adapter);
      }
    }
  }
  
  @Override
  public void OnReceivedAccountMenu(AccountMenu menu) {
    // Tabs are built before notifyLoadingComplete, which hides the progress dialog.
    initializeTabFromAccountMenu(menu , mDataFragment.getRecordPermission());
    notifyLoadingComplete();
  }

  @Override
  public void onRefresh() {
    // The flag prevents a second account menu request, so the reload only remaps the data.
    mDoRefresh = true;
    getEntityInformation();
  }
  
  @Override
  public void onSavingCompleted(Map<String, Boolean> result) {
    // Each map entry is a key and its save outcome; each failed key produces a toast naming that
    // key. Whatever the outcomes, the result becomes RESULT_FIRST_USER, the controls are locked,
    // the progress dialog started by saveObjects is closed, and the filter-record request
    // continues in onReceivedEntityFilterRecord.
    Set<String> keys = result.keySet();
    final CLM clm = CLM.getInstance(this);
    for (String key : keys) {
      boolean isSuccessful = result.get(key);

      if (!isSuccessful) {
        String message = StringUtils.placeholder(clm.getString("Toast_FailedSavingEntity"), key);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      }
    }
    mResult = RESULT_FIRST_USER;
    mViewFragment.setControlsEnabled(false);
    mViewFragment.dismissProgressDialog();
    mDataFragment.getEntityFilterRecord();
  }
  
  @Override
  public void onReceivedEntityFilterRecord(FilterData filterData) {
    // The filter record goes back as a JSON "FilterRecord" extra, or as null when none was
    // returned.
    String jsonFilterData = null;
    Intent i = new Intent();
    if (filterData != null) {
      jsonFilterData = new Gson().toJson(filterData);
    }
    i.putExtra("FilterRecord", jsonFilterData);
    setActivityResult(mResult, i);
    // With the "is1532" flag set, a record assigned away without read access closes at once.
    if (mPref.getBoolean("is1532", false) && mResult == RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION) {
      finish();
    } else {
      setActivityResult(mResult, i);
      // An existing record whose filter returned rows stays open in view mode; anything else
      // finishes. For example, after an assignment mResult is 100, and a filter result of exactly
      // 1 row turns it into 200 before the screen returns to view mode; 0 rows, or create mode,
      // finishes.
      if (mActionMode != ACTION_MODE_CREATE && filterData != null && filterData.getFilterRow().size() != 0) {
        if (mResult  == RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION
                && filterData.getFilterRow().size() == 1) {
          mResult = RESULT_ENTITY_ASSIGNED_HAS_READ_PERMISSION;
        }
        setActivityResult(mResult, i);
        mActionMode = ACTION_MODE_VIEW;
        mViewFragment.setActionMode(mActionMode);
        mViewFragment.updateHeader(mDataFragment.getMainEntityData());
      } else {
        finish();
      }
    }
    
  }
  
  private void setActivityResult(int result, Intent i) {
    // When this activity is embedded in a parent activity, the result is set on the parent,
    // because the parent's result is what the caller receives.
    if (getParent() == null) {
      EntityDetailActivity.this.setResult(result, i);
    } else {
      getParent().setResult(result,i);
    }
  }
  
  @Override
  public void onEntityAssigned(DialogFragment dialog, Permission permission) {
    // The assignment starts as "no read permission"; onReceivedEntityFilterRecord may raise it
    // after checking the record against its filter.
    dialog.dismiss();
    mResult = RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION;
    mViewFragment.updateViews(permission);
    mViewFragment.setPermission(permission);
    mDataFragment.getEntityFilterRecord();
  }
  
  @Override
  public void onEntityShare(Permission permission) {
    // A changed share permission only refreshes the form's views; no result or reload follows.
    mViewFragment.updateViews(permission);
  }
  
  private void notifyLoadingComplete() {
    // An existing record without read permission sets the no-read result and calls finish. Create
    // mode has no record permission to check.
    if (mActionMode != ACTION_MODE_CREATE) {
      Permission permission = mDataFragment.getRecordPermission();
      if (!permission.canRead()) {
        setResult(RESULT_ENTITY_ASSIGNED_NO_READ_PERMISSION);
        finish();
      }
      mViewFragment.setPermission(permission);
    }
    mViewFragment.setActionMode(mActionMode);
    mViewFragment.updateHeader(mDataFragment.getMainEntityData());
    
    updateControlData();
    
    // Don't allow change to edit mode if user don't have permission to write
    if (mActionMode == ACTION_MODE_UPDATE) {
      Permission permission = mDataFragment.getRecordPermission();
      boolean canReadAndWrite = (permission.canWrite() && permission.canRead());
      if (!canReadAndWrite) {
        mActionMode = ACTION_MODE_VIEW;
        mViewFragment.setActionMode(ACTION_MODE_VIEW);
        Toast.makeText(EntityDetailActivity.this,
            CLM.getInstance(EntityDetailActivity.this).
                getString("not_allowed_msg"),
                Toast.LENGTH_SHORT).show();
      }
    }
    
    mLoadingComplete = true;
    if (mProgressDiag != null) {
      mProgressDiag.dismiss();
      mProgressDiag = null;
    }
    if (mDoRefresh) {
      mDoRefresh = false;
    }
    /*
     * Notify framework to call OnPrepareOptionsMenu
     */
    invalidateOptionsMenu();
  }
  
  private void updateEntityData() {
    // Copies the current control values into the data fragment's entity data, which is what
    // saveChanges writes.
    mDataFragment.updateEntityData(mViewFragment.getFieldControlsMap());
  }
  
  /**
   * initializeTabFromAccountMenu
   * @param menu {@link AccountMenu} containing the menu items to show as tabs
   * @param accountPermit permission of the account record
   */
  public void initializeTabFromAccountMenu(AccountMenu menu, Permission accountPermit) {
    if (menu != null) {
      MenuItems items = menu.getItems();
      List<String> titles = Lists.newArrayList();
      // Every menu item adds a title, but only items whose type is not "accountinfo" add a lazily
      // started filter list page.
      for (com.branerix.clm.common.model.MenuItem item : items.getItems()) {
        titles.add(item.getName());
        if (!item.getType().equals("accountinfo")) {
          JSONObject jsonData = createBundleDataFromMenuItem(item, accountPermit);
          Bundle bundle = new Bundle();
          bundle.putString("JSON_DATA", jsonData.toString());
          bundle.putBoolean("INIT_ON_START", false);
          FilterListItemFragment fragment = new FilterListItemFragment();
          fragment.setArguments(bundle);
          mDataFragment.addPageFragment(fragment);
        }
      }
      // Titles go into the retained list, so a recreated activity finds them in onCreate and keeps
      // the tab strip visible.
      mDataFragment.getTitles().addAll(titles);
      mAdapter.setTitles(mDataFragment.getTitles());
      mAdapter.notifyDataSetChanged();
      mTabLayout.setViewPager(mViewPager);
      mTabLayout.setVisibility(View.VISIBLE);
      mTabLayout.setOnPageChangeListener(this);
    }
  }
  
  private JSONObject createBundleDataFromMenuItem(com.branerix.clm.common.model.MenuItem item, Permission permit) {
    JSONObject jsonData = new JSONObject();
    Filter filter = item.getFilter();
    
    String mainTableId = filter.getMaintableid().toUpperCase();
    // The child permission comes from the user's rights on the filter's main table, upper-cased.
    int rights = CLM.getInstance(getApplicationContext()).getUserRights(mainTableId);
    Permission childPermit = new Permission(this, rights);
    
    boolean canCreate;
    // Contacts need parent read, write and append plus child create; other tables need parent read
    // and append plus child read and create. For example, a parent with read and append but no
    // write denies the contact tab's create, but allows it for another table whose child rights
    // include read and create.
    if (mainTableId.equalsIgnoreCase(Constants.TABLE_ID_CONTACT)) {
      canCreate = permit.canRead() && permit.canWrite() 
          && permit.canAppend() && childPermit.canCreate()? true : false; 
    } else {
      canCreate = permit.canRead() && permit.canAppend() && childPermit.canRead() &&
          childPermit.canCreate()? true : false;
    }
    try {
      jsonData.put("FilterGroupID", filter.getId());
      jsonData.put("MainTableID", filter.getMaintableid());
      jsonData.put("MainTableName", filter.getMaintablename());
      jsonData.put("Description", item.getDescription());
      jsonData.put("Image", CLMUtils.getAccountMenuIcon(item.getIcon()));
      jsonData.put("CanCreate", canCreate);
      jsonData.put("AccountID", CLMUtils.getStringFromJSONObject(mData, "PrimaryKey"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonData;
  }
  
  private void updateControlData() {
    // Each table's JSON is mapped on its own, so one table failing to map is logged and the others
    // are still filled.
    Map<String, JSONObject> entityMap = mDataFragment.getEntityData();
    Set<String> keys = entityMap.keySet();
    for (String tableName : keys) {
      JSONObject json = entityMap.get(tableName);
      try {
        mViewFragment.mapDataToControl(tableName, json);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  
  private void saveObjects() {
    // The progress dialog opened here is closed in onSavingCompleted, and the current mode is
    // passed to saveChanges.
    mViewFragment.startProgressDialog();
    updateEntityData();
    mDataFragment.saveChanges(mActionMode);
  }
  
  /**
   * Answers the unsaved-changes prompt. "No" in create mode closes the screen; otherwise it
   * returns to view mode and remaps the loaded data over the edited controls. "Yes" saves only if
   * the mandatory fields validate, and otherwise does nothing.
   */
  private final DialogInterface.OnClickListener UNSAVED_DIALOG_LISTENER = new DialogInterface.OnClickListener() {
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
      
      case DialogInterface.BUTTON_NEGATIVE:
        if (mViewFragment.getActionMode() == ACTION_MODE_CREATE) {
          EntityDetailActivity.super.finish();
        } else {
          mActionMode = ACTION_MODE_VIEW;
          mViewFragment.setActionMode(mActionMode);
          updateControlData();
        }
        break;
      
      case DialogInterface.BUTTON_POSITIVE:
        if (mViewFragment.validateMandatoryFields()) {
          updateEntityData();
          saveObjects();
        }
        break;

      default:
        break;
      }
    }
  };
  
  @Override
  public void onBackPressed() {
    // Back is handled here only in view mode; in create or update mode, dispatchKeyEvent turns the
    // back key release into the unsaved-changes prompt.
    if (mActionMode == ACTION_MODE_VIEW) {
      super.onBackPressed();
      finish();
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Until loading completes, every key is passed on normally. After that, outside view mode, the
    // back key release is consumed and handled like the close button, and all other events pass
    // on.
    boolean result = true;
    if (!mLoadingComplete) {
      result = super.dispatchKeyEvent(event);
    } else if (mViewFragment.getActionMode() != ACTION_MODE_VIEW) {
      if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        onClick(findViewById(R.id.clm_cab_close));
      } else {
        result = super.dispatchKeyEvent(event);
      }
    } else {
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }
  
  /**
   * Gives other code access to this screen's own mode, which can differ from the form's mode.
   */
  public int getActivityActionMode() {
    return mActionMode;
  }
}
