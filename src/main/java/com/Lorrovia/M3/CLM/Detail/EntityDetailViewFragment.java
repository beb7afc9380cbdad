/*
 * Shows one entity record as a form whose sections and field controls are built from a dialog
 * layout definition, filled from JSON record data, and switched between read-only viewing, editing
 * and creating. The host activity first calls setDialogLayout and then initializeLayout or
 * createLayoutContent, supplies the record permission through setPermission or updateViews, and
 * then calls mapDataToControl to load values. Every control built is registered in
 * mFieldControlsMap under its full field name, and data mapping, enabling and mandatory-field
 * validation all walk that map. The action mode stored by setActionMode decides the options menu,
 * the action bar layout, toolbar and header visibility and whether controls accept input. The
 * swipe layout, follow switch, toolbar buttons and save and close buttons all report to the host
 * activity, which must implement the matching listener interfaces.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.Controls.ControlFactory;
import com.Lorrovia.M3.CLM.Controls.SlidingTabLayout;
import com.Lorrovia.M3.CLM.Controls.UIComboBox;
import com.Lorrovia.M3.CLM.Controls.UIDateTimePicker;
import com.Lorrovia.M3.CLM.Controls.UIField;
import com.Lorrovia.M3.CLM.Controls.UISection;
import com.Lorrovia.M3.CLM.Dialog.NotebookDialog;
import com.Lorrovia.M3.CLM.EntityDetailActivity;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.adapters.DaysAdapter;
import com.Lorrovia.M3.CLM.utils.BaseFragmentV4;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.Lorrovia.M3.CLM.utils.ChartAsyncCreator;
import com.Lorrovia.M3.CLM.utils.ChartCreator;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.google.common.collect.Lists;
import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.model.DialogGroup;
import com.branerix.clm.common.model.Field;
import com.branerix.clm.common.model.Section;
import com.branerix.clm.common.model.Table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.GraphicalView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives value changes from the field controls it builds; the entity-subscribed callback is
 * implemented but does nothing.
 */
public class EntityDetailViewFragment extends BaseFragmentV4 implements EntitySubscribeTask.OnEntitySubscribedListener, UIField.OnValueChangedListener {

    // Content Controls
    private SwipeRefreshLayout mSwipeLayout; // Swipe Layout which holds entire content
    private LinearLayout mContentView; // Parent layout which holds the section controls
    private RelativeLayout mHeaderContainer; // Header which holds the entity image, title and subtitle
    private HorizontalScrollView mAccountMenuContainer; // Scrollable container which holds the menu controls linked to an account object
    private ImageButton mEntityImageButton, mNotebookButton; // Entity picture and notebook button
    private TextView mEntityTitle, mEntitySubTitle; // Entity title and subtitle
    /**
     * Non-null from startProgressDialog until dismissProgressDialog, and onActivityCreated reads
     * it to tell whether a save dialog must be shown again.
     */
    private ProgressDialog mProgressDialog;

    // Toolbar Controls
    private View mToolbar;
    private Switch mFollowSwitch;

    // Content variables
    private int mActionMode;
    /**
     * Filled from the record's "SecurityCode" value or from the permission's decimal
     * representation, and passed as text to the notebook dialog.
     */
    private int mSecurityCode;
    /**
     * Compared with the Constants table ids in initializeHeader and setDetailToolViewsVisible,
     * while the layout and menu code use mTableName instead.
     */
    private String mTableId;
    private String mTableName;
    /**
     * Rebuilt on each createLayoutContent call and null before the first one, so every method that
     * walks it needs the layout built first. Keys are field names exactly as the layout gives
     * them, for example "Account.Name1".
     */
    private HashMap<String, View> mFieldControlsMap;
    private Dialog mDialogLayout;
    /**
     * Set only when the layout contains the related-contact field, and read by
     * validateToolbarPermission to show or hide the contact action.
     */
    private boolean mHasRelContact;
    /**
     * Set by onValueChange and setHasChanges; hasChanges() does not read it and asks the section
     * controls instead.
     */
    private boolean mHasChanges;
    /**
     * Lets setDetailToolViewsVisible skip its view work when setActionMode runs before
     * onCreateView has looked up the views.
     */
    private boolean mViewCreated;

    /**
     * May be null; onCreateOptionsMenu treats null as writable, but validateToolbarPermission
     * calls methods on it, so it must be set before data is mapped outside create mode.
     */
    private Permission mRecordPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
        // The fragment instance and its fields survive activity recreation, which is why views and
        // dialogs are looked up or rebuilt afresh in the later lifecycle calls.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view tree the retained fragment already holds is reused, and the lookups below run
        // again against it so the fields point at the current views.
        if (getBaseView() == null) {
            inflateView(inflater, R.layout.fragment_entity_detail, container, false);
        }

        // Load Controls
        // Content
        mSwipeLayout = findViewById(R.id.entity_detail_swipelayout, SwipeRefreshLayout.class);
        mContentView = findViewById(R.id.entity_detail_content, LinearLayout.class);
        mHeaderContainer = findViewById(R.id.entity_detail_header, RelativeLayout.class);
        mAccountMenuContainer = findViewById(R.id.entity_detail_horizontal_view, HorizontalScrollView.class);
        mEntityImageButton = findViewById(R.id.entity_detail_image, ImageButton.class);
        mNotebookButton = findViewById(R.id.entity_detail_notebook, ImageButton.class);
        mEntityTitle = findViewById(R.id.entity_detail_title, TextView.class);
        mEntitySubTitle = findViewById(R.id.entity_detail_subTitle, TextView.class);

        mSwipeLayout.setEnabled(false); // Entity Detail cannot be refreshed additionally
        setHeaderVisible(false); // Entity Image and linked account menu

        // Toolbar
        mToolbar = findViewById(R.id.clm_entity_detail_toolbar, View.class);
        mToolbar.setVisibility(View.GONE); // Toolbar can only be visible in 'read mode'

        mFollowSwitch = findViewById(R.id.toolbar_follow, Switch.class);
        // Visible texts come from keyed lookups on the CLM object rather than from layout
        // resources.
        mFollowSwitch.setText(getCLM().getString("follow"));

        CLM clm = getCLM();

        // These three labels are looked up only to set their texts and are not kept in fields.
        TextView assignText = (TextView) findViewById(R.id.toolbar_assign_text);
        TextView shareText = (TextView) findViewById(R.id.toolbar_share_text);
        TextView contactText = (TextView) findViewById(R.id.toolbar_contact_text);

        assignText.setText(clm.getString("assign"));
        shareText.setText(clm.getString("share"));
        contactText.setText(clm.getString("cont"));

        // Listeners
        initializeListeners();
        // Set only after every view field is assigned, so code guarded by this flag never meets a
        // null view.
        mViewCreated = true;
        return getBaseView();
    }

    /**
     * Each cast fails with ClassCastException unless the host activity implements the refresh,
     * checked-change and click listener interfaces.
     */
    private void initializeListeners(){
        // Swipe Layout
        mSwipeLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
        // Toolbar
        mFollowSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) getActivity());
        ((ImageButton) mToolbar.findViewById(R.id.toolbar_assign_button)).setOnClickListener((View.OnClickListener) getActivity());
        ((ImageButton) mToolbar.findViewById(R.id.toolbar_share_button)).setOnClickListener((View.OnClickListener) getActivity());
        ((ImageButton) mToolbar.findViewById(R.id.toolbar_contact_button)).setOnClickListener((View.OnClickListener) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A save dialog still held from before the activity was recreated is shown again, built
        // anew for this activity; dismissProgressDialog clears the field so a finished save is not
        // shown again.
        if(mProgressDialog!=null)
            startProgressDialog();
        // mTableName is dereferenced right away, so "MainTableName" must be present in the
        // fragment data.
        mTableId = getData("MainTableID",String.class);
        mTableName = getData("MainTableName", String.class);

        // Only Account and Contact records show the header with a type icon; other tables keep the
        // hidden header set in onCreateView.
        if(mTableName.equals("Account")){
            mEntityImageButton.setImageResource(R.drawable.icon_account);
            mHeaderContainer.setVisibility(View.VISIBLE);
        }
        else if(mTableName.equals("Contact")){
            mEntityImageButton.setImageResource(R.drawable.icon_user);
            mHeaderContainer.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilt after each invalidateOptionsMenu call; only view mode inflates the menu, so edit and
     * create modes show no menu items from this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no permission set yet the edit item stays visible; once set it follows canWrite.
        if(mActionMode == EntityDetailActivity.ACTION_MODE_VIEW) {
            inflater.inflate(R.menu.entity_detail, menu);
            boolean canWrite = true;
            if(mRecordPermission != null)
                canWrite = mRecordPermission.canWrite();
            menu.findItem(R.id.clm_entity_detail_edit).setVisible(canWrite);
        }
    }

    /**
     * Falls through to the superclass in every case, so its return value is the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                // Outside view mode a back key-up event is synthesized and sent to the activity,
                // so the activity's own back handling decides how edit or create mode ends.
                if(mActionMode == EntityDetailActivity.ACTION_MODE_VIEW) {
                    getActivity().finish();
                }
                else {
                    KeyEvent e = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    getActivity().dispatchKeyEvent(e);
                }
                break;
            case R.id.clm_entity_detail_edit:
                // setActionMode invalidates the menu, and because only view mode inflates it, the
                // edit item disappears in update mode.
                setActionMode(EntityDetailActivity.ACTION_MODE_UPDATE);
                break;
            case R.id.clm_entity_detail_notebook:
                // The notebook dialog gets the table name, the primary key and the current
                // security code as text.
                NotebookDialog dialog = NotebookDialog.newInstance( getData("MainTableName",String.class) ,
                        getData("PrimaryKey",String.class), String.valueOf(mSecurityCode)  );
                dialog.show( getActivity().getFragmentManager(  ), "NOTEBOOK_DIALOG");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks title fields by table id. A missing key throws JSONException, which is caught, so the
     * header stays as it was; for a contact without "MiddleName" the title is never built and
     * nothing is shown.
     */
    public void initializeHeader(JSONObject data){
        boolean hasHeader = false;
        String title = "";
        String subTitle = "";

        try {
            switch(mTableId){
                case Constants.TABLE_ID_CONTACT:
                    // A contact's three name parts are joined with single spaces, so "A", "", "B"
                    // gives "A  B" with two spaces.
                    title = data.getString("FirstName") + " " + data.getString("MiddleName") + " " + data.getString("Surname");
                    subTitle = data.getString("Address");
                    hasHeader = true;
                    break;
                case Constants.TABLE_ID_ACCOUNT:
                    title = data.getString("Name1");
                    subTitle = data.getString("Address");
                    hasHeader = true;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(hasHeader){
            mHeaderContainer.setVisibility(View.VISIBLE);
            mEntityTitle.setText(title);
            mEntitySubTitle.setText(subTitle);
        }
    }

    /**
     * Must be called before createLayoutContent and getTables, which both read the stored layout.
     */
    public void setDialogLayout(Dialog dialog) {
        mDialogLayout = dialog;
    }

    public void initializeLayout() {
        createLayoutContent();
    }

    /**
     * Walks groups, then sections, then fields of the layout and builds one UISection per section
     * and one control per shown field. getGroups is called on mDialogLayout at once, so
     * setDialogLayout must come first.
     */
    public void createLayoutContent() {
        mFieldControlsMap = new HashMap<String, View>();
        List<DialogGroup> groups = mDialogLayout.getGroups();

        // Disable the content until all controls are loaded
        mContentView.setEnabled(false);

        // Check whether there is a valid dialog and groups
        if(mDialogLayout != null && groups != null) {
            // Loop through all group elements in the dialog definition
            for(DialogGroup group : groups) {

                // Groups without sections are skipped rather than failing the whole build.
                List<Section> sections = group.getSections();
                if(sections == null)
                    continue;
                // Loop through all sections in the group definition
                for(Section section : sections) {
                    // Create UISection to hold all the controls
                    UISection sectionControl = new UISection(getActivity(), Boolean.parseBoolean(section.getCollapsible()));
                    sectionControl.setText(section.getTranslatedname()); // Sets the section title
                    // Loop through all fields in the section definition
                    for(Field field : section.getFields()) {
                        String fieldName = field.getName(); // Retrieves column name
                        // Only the first dot splits: "Account.Name1" gives entity "Account" and
                        // field "Name1", "A.B.C" gives "A" and "B.C", and "Name1" gives entity ""
                        // and field "Name1".
                        int idxOfPoint = fieldName.indexOf("."); // Retrieves first index of the dot (TableName.Fieldname) which separates the parts of the name
                        String entityName = idxOfPoint == -1 ? "" : fieldName.substring(0, idxOfPoint); // Retrieves the entity name from the 'field name'
                        fieldName = idxOfPoint == -1 ? fieldName : fieldName.substring(idxOfPoint + 1); // Retrieves the field name from the 'field name'

                        // Skips fields of the user defined and terms collections
                        if(entityName.equalsIgnoreCase(mTableName + "UserDefined") || entityName.equalsIgnoreCase(mTableName + "Terms")){
                            continue;
                        }
                        else if (field.getType().equals("GraphControl")){
                            // Charts are built for every chart type except None and Funnel, and
                            // never while the activity is in create mode.
                            if(!field.getCharttype().equalsIgnoreCase("None") && !field.getCharttype().equalsIgnoreCase("Funnel")){
                                if(((EntityDetailActivity)getActivity()).getActivityActionMode() != EntityDetailActivity.ACTION_MODE_CREATE){
                                    final LinearLayout ll = new LinearLayout(getActivity());
                                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                    ll.setPadding(10,5,10,5);
                                    // The container's id is the hash code of the filter group
                                    // name, so two charts with the same group name share an id.
                                    ll.setId(field.getChartfiltergroupname().hashCode());

                                    // The empty container is added at once, so the chart keeps its
                                    // place in the section even though it is drawn later.
                                    sectionControl.addUIField(ll);

                                    // The creator loads the chart rows and then calls back; the
                                    // container only gets a child when ChartCreator returns a
                                    // view.
                                    ChartAsyncCreator c = new ChartAsyncCreator(getActivity(),field);
                                    c.setOnChartCreatedListener(new ChartAsyncCreator.OnChartCreatedListener() {
                                        @Override
                                        public void onChartCreated(Field field, List<FilterRow> rows) {
                                            GraphicalView gv = ChartCreator.createChart(
                                                    getActivity(),
                                                    field.getChartfiltergroupname(),
                                                    field.getCharttype(),
                                                    rows
                                            );
                                            if(gv != null && ll != null)
                                                ll.addView(gv);
                                        }
                                    });
                                    c.execute();
                                }
                            }
                        } else {
                            // The related contact field is not shown as a control; it enables the toolbar's contact action
                            if(fieldName.equalsIgnoreCase("rel" + mTableName + "ContactID")){
                                mHasRelContact = true;
                                continue;
                            }
                            else {
                                // Creates the UI control for the current field
                                UIField fieldControl = ControlFactory.createField(getActivity(), field);
                                if(fieldControl != null){
                                    // The begin and end date pickers get the cross-field date
                                    // listeners instead of this fragment, so their changes never
                                    // set mHasChanges through onValueChange.
                                    if(fieldControl instanceof UIDateTimePicker){
                                        if(fieldControl.getId() == R.id.begin_date)
                                            fieldControl.setOnValueChangedListener(START_DATE_LISTENER);
                                        else if(fieldControl.getId() == R.id.end_date)
                                            fieldControl.setOnValueChangedListener(END_DATE_LISTENER);
                                    }
                                    else {
                                        // Compares the unsplit name, case ignored, and gives that
                                        // combo box a day list adapter.
                                        if(fieldControl instanceof UIComboBox && field.getName().equalsIgnoreCase("preferredvisitday")){
                                            DaysAdapter adapter = new DaysAdapter(getActivity());
                                            ((UIComboBox)fieldControl).setAdapter(adapter);
                                        }

                                        fieldControl.setOnValueChangedListener(this);
                                    }

                                    // Clears any change state left by setting up the control, so a
                                    // new form starts unchanged.
                                    fieldControl.setHasChanges(false);
                                    // Stored under the full name, which mapDataToControl rebuilds
                                    // as tableName plus "." plus the JSON key.
                                    mFieldControlsMap.put(field.getName(), fieldControl); // Stores all controls to map
                                    // Add the field control to the UI control

                                    sectionControl.addUIField(fieldControl);
                                }
                            }
                        }
                    }
                    // Sections whose fields were all skipped are not added to the content.
                    if(sectionControl.getFieldCount() > 0)
                        mContentView.addView(sectionControl);
                }
            }
            mContentView.setEnabled(true);
        }
    }

    /**
     * For each JSON key the control stored under tableName plus "." plus key is looked up, so
     * table "Account" and key "Name1" reach "Account.Name1"; keys without a control are ignored.
     * Values are read as text, and the text "null" is treated as no value.
     */
    public void mapDataToControl(String tableName, JSONObject data) throws JSONException {
        Iterator<String> names = data.keys();

        // Retrieves all fields and their values from the retrieved JSON result
        while(names.hasNext()) {
            String name = names.next(); // Retrieves the name for each data field
            String value = data.getString(name); // Retrieves the value for each data field

            // Retrieves the UI control to which the data field belongs
            View view = mFieldControlsMap.get(tableName + "." + name);

            // Checks whether a UI control is found
            if(view != null && view instanceof UIField) {
                UIField fieldControl = (UIField)view; // Assigns the UI control as a UIField
                // Combo boxes take null for a missing value; inactive codes are removed after the
                // value is set, and the continue skips the change-flag reset at the end of the
                // loop.
                if(fieldControl instanceof UIComboBox){
                    if(value == null || value.equals("null"))
                        value = null;
                    fieldControl.setValue(value);
                    ((UIComboBox)fieldControl).removeInactiveCodes();
                    continue;
                }
                else {
                    // Every other control gets an empty string instead of null.
                    if(value == null || value.equals("null"))
                        value = "";
                    if(fieldControl instanceof UIDateTimePicker){
                        boolean dateOnly = ((UIDateTimePicker)fieldControl).isDateOnly();
                        if(mActionMode == EntityDetailActivity.ACTION_MODE_CREATE){
                            if(!dateOnly && !value.isEmpty()){
                                // In mode 0, full date-time values are read as millisecond strings
                                // and moved 15 minutes later, so 1000000 becomes 1900000. An empty
                                // value stays empty; a non-numeric one throws NumberFormatException.
                                long datetime = Long.parseLong(value);
                                datetime += 900000L; // 15 minutes
                                value = String.valueOf(datetime);
                                fieldControl.setValue(value);
                            } else {
                                // In create mode a date-only or empty value whose JSON key
                                // contains "Birth", such as "BirthDate", is cleared to null before
                                // it is set.
                                if(name.contains("Birth")){
                                    value = null;
                                }
                            }
                        }
                        fieldControl.setValue(value);
                    }else{
                        fieldControl.setValue(value); // Assigns the retrieved value to the field control
                    }
                }

                // Clears the control's own change flag so loaded values do not count as edits.
                fieldControl.setHasChanges(false);
            }
        }

        // A record without "SecurityCode" keeps the code set earlier, for example by updateViews.
        if(data.has("SecurityCode"))
            mSecurityCode = data.getInt("SecurityCode");

        // Follow state and toolbar actions belong to an existing record, so create mode skips
        // both; setChecked notifies the activity's checked-change listener when the state changes.
        if(mActionMode != EntityDetailActivity.ACTION_MODE_CREATE){
            if(data.has("Following"))
                mFollowSwitch.setChecked(data.getBoolean("Following"));
            validateToolbarPermission();
        }
        // Stops any refresh indicator, even though the swipe layout itself was disabled in
        // onCreateView.
        mSwipeLayout.setRefreshing(false);
    }

    public void setEntityImage(Bitmap image) {
        mEntityImageButton.setImageBitmap(image);
    }

    /**
     * Enables or disables every registered control. A registered LinearLayout whose first child is
     * a chart view hides the chart while enabled and shows it while disabled.
     */
    public void setControlsEnabled(boolean enabled) {
        Set<String> names = mFieldControlsMap.keySet();
        for(String name : names) {
            View view = mFieldControlsMap.get(name);
            view.setEnabled(enabled);
            if(view instanceof LinearLayout){
                View childView = ((LinearLayout)view).getChildAt(0);
                if(childView != null){
                    if(childView instanceof GraphicalView){
                        childView.setVisibility(enabled ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Share follows canShare, contact follows whether the layout had the related-contact field,
     * and assign needs assign, write and read rights together.
     */
    private void validateToolbarPermission() {
        if(!mRecordPermission.canShare())
            mToolbar.findViewById(R.id.toolbar_share_container).setVisibility(View.GONE);
        else
            mToolbar.findViewById(R.id.toolbar_share_container).setVisibility(View.VISIBLE);

        mToolbar.findViewById(R.id.toolbar_contact_container).setVisibility(mHasRelContact ? View.VISIBLE : View.GONE);

        boolean canAssign = mRecordPermission.canAssign() && mRecordPermission.canWrite() && mRecordPermission.canRead();
        mToolbar.findViewById(R.id.toolbar_assign_container).setVisibility(canAssign ? View.VISIBLE : View.GONE);
    }

    public Map<String, View> getFieldControlsMap() {
        return mFieldControlsMap;
    }

    /**
     * Matching is exact and case-sensitive, so "Quotes" falls back to the generic icon; a null
     * name throws NullPointerException in the string switch.
     */
    public int getAccountMenuIcon(String iconName) {
        switch(iconName) {
            case "quotes":
                return R.drawable.sel_acc_quotes;
            case "contacts":
                return R.drawable.sel_acc_cont;
            case "opportunities":
                return R.drawable.sel_acc_opport;
            case "activities":
                return R.drawable.sel_acc_activ;
            default:
                return R.drawable.generic;
        }
    }

    /**
     * Builds a new dialog on the current activity each time, which lets onActivityCreated show it
     * again after recreation. "{0}" in the message is replaced by "SimpleName" when that value
     * exists.
     */
    public void startProgressDialog(){
        mProgressDialog = new ProgressDialog(getActivity(),R.style.Soho_Theme_Dialog);
        String message = getCLM().getString("ProgressDialog_Saving");
        String simpleName = getData("SimpleName",String.class);
        message = simpleName == null ? message : message.replace("{0}",simpleName);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Neither touch nor back can close it, so it stays until dismissProgressDialog is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Needs a dialog that is showing, and clears the field so onActivityCreated does not show a
     * finished save again.
     */
    public void dismissProgressDialog(){
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * Stops at the first empty mandatory field in HashMap order, so which field the toast names is
     * not fixed. The string "null" and whitespace-only values count as empty.
     */
    public boolean validateMandatoryFields(){
        Set<String> keys = mFieldControlsMap.keySet();
        for(String key : keys){
            View view = mFieldControlsMap.get(key);
            if(view != null){
                if(view instanceof UIField){
                    UIField field = (UIField)view;
                    if(field.isMandatory()){
                        // String.valueOf turns a null value into "null", which the equals check
                        // below treats as empty.
                        String value = String.valueOf(field.getValue());
                        if(value == null || value.equals("null") || value.trim().isEmpty()){
                            String message = getCLM().getString("Toast_FieldIsRequired");
                            // "{0}" in the toast text is replaced by the field's label.
                            message = message.replace("{0}",field.getLabelText());

                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
    /**
     * Stores the mode and invalidates the menu, then rebuilds the action bar: view mode uses the
     * standard title and up button, while edit and create modes show a custom bar whose save and
     * close buttons report to the activity. getActionBar must return a bar here.
     */
    public void setActionMode(int actionMode) {
        mActionMode = actionMode;
        getActivity().invalidateOptionsMenu();

        ActionBar ab = getActivity().getActionBar();
        SlidingTabLayout tabLayout = (SlidingTabLayout)getActivity().findViewById(R.id.clm_entity_detail_tab_strip);
        if(mActionMode == EntityDetailActivity.ACTION_MODE_VIEW) {
            // Toggle detail visibility
            setDetailToolViewsVisible(true);
            // Viewing disables every control and shows the chart views again.
            setControlsEnabled(false);
            getActivity().invalidateOptionsMenu();

            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayUseLogoEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            // The tab strip is looked up in the activity and may be absent, so both branches check
            // it before use.
            if(tabLayout != null)
                tabLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Toggle detail visibility
            setDetailToolViewsVisible(false);
            setControlsEnabled(true);
            getActivity().invalidateOptionsMenu();

            // Set the correct title
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setCustomView(R.layout.clm_layout_actionbar_mode);

            View actionbarlayout = ab.getCustomView();
            TextView title = (TextView) actionbarlayout.findViewById(R.id.clm_cab_title);
            ImageButton btnSave = (ImageButton) actionbarlayout.findViewById(R.id.clm_cab_save);
            ImageButton btnClose = (ImageButton) actionbarlayout.findViewById(R.id.clm_cab_close);

            btnSave.setOnClickListener((View.OnClickListener) getActivity());
            btnClose.setOnClickListener((View.OnClickListener) getActivity());

            if(tabLayout != null)
                tabLayout.setVisibility(View.GONE);

            // The custom bar title is the "new" text in create mode and the edit-mode message
            // otherwise.
            if(mActionMode == EntityDetailActivity.ACTION_MODE_CREATE)
                title.setText(getCLM().getString("new_text"));
            else
                title.setText(getCLM().getString("editmode_msg"));
        }
    }

    /**
     * Contacts always hide the toolbar and let the header follow the flag; other tables let the
     * toolbar follow it, and accounts also let the header follow it and always hide the contact
     * action. The header of any other table is left unchanged.
     */
    private void setDetailToolViewsVisible(boolean visible) {
        int visibility;
        if(visible)
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;
        if(mViewCreated){
            // Layout Controls
            mAccountMenuContainer.setVisibility(visibility);
            if(mTableId.equals(Constants.TABLE_ID_CONTACT)){
                mToolbar.setVisibility(View.GONE);
                mHeaderContainer.setVisibility(visibility);
            }
            else{
                mToolbar.setVisibility(visibility);

                if(mTableId.equals(Constants.TABLE_ID_ACCOUNT)){
                    mHeaderContainer.setVisibility(visibility);
                    mToolbar.findViewById(R.id.toolbar_contact_container).setVisibility(View.GONE); // No Contact Functionality needed
                }
            }
        }
    }

    /**
     * Picks title and subtitle fields by main table name and turns any missing value or the text
     * "null" into an empty string. For a contact, first name "A" with surname "null" gives title
     * "A", and phone "1" with cell phone "2" gives subtitle "1 2".
     */
    public void updateHeader(JSONObject data) {
        String mainTableName = getData("MainTableName",String.class);
        String title = "";
        String subTitle = "";
        if(mainTableName.equals("Account")){
            title = CLMUtils.getStringFromJSONObject(data, "Name1");
            subTitle = CLMUtils.getStringFromJSONObject(data, "Address");
        }
        else if(mainTableName.equals("Contact")){
            String firstname = CLMUtils.getStringFromJSONObject(data,"FirstName");
            String surname = CLMUtils.getStringFromJSONObject(data,"Surname");
            String phone = CLMUtils.getStringFromJSONObject(data,"Phone");
            String cellphone = CLMUtils.getStringFromJSONObject(data,"CellPhone");


            if(firstname != null && !firstname.equalsIgnoreCase("null")){
                if(surname != null && !surname.equalsIgnoreCase("null"))
                    title = firstname + " " + surname;
                else
                    title = firstname;
            }else if(surname != null && !surname.equalsIgnoreCase("null"))
                title = surname;


            if(phone != null && !phone.equalsIgnoreCase("null")){
                if(cellphone != null && !cellphone.equalsIgnoreCase("null"))
                    subTitle = phone + " " + cellphone;
                else
                    subTitle = phone;
            }else if(cellphone != null && !cellphone.equalsIgnoreCase("null"))
                subTitle = cellphone;
        }
        else if(mainTableName.equals("Activity")){
            title = CLMUtils.getStringFromJSONObject(data, "Name");
            subTitle = CLMUtils.getStringFromJSONObject(data, "AccountName1");
        }
        else if(mainTableName.equals("Opportunity")){
            // Opportunities get only a title; tables other than these four leave both lines empty.
            title = CLMUtils.getStringFromJSONObject(data,"Name");
        }

        title = title == null || title.equalsIgnoreCase("null") ? "" : title;
        subTitle = subTitle == null || subTitle.equalsIgnoreCase("null") ? "" : subTitle;

        mEntityTitle.setText(title);
        mEntitySubTitle.setText(subTitle);

        Intent i = getActivity().getIntent();
        if(i != null){
            // Whatever the "EntityImage" extra holds, including null when it is absent, is passed
            // to the image button.
            Bitmap bitmap = i.getParcelableExtra("EntityImage");
            mEntityImageButton.setImageBitmap(bitmap);
        }
    }

    public void setPermission(Permission permission) {
        mRecordPermission = permission;
    }

    public Permission getPermission(){return mRecordPermission;}

    /**
     * Subscription results need no handling here.
     */
    @Override
    public void OnEntitySubscribed(boolean successful) {
    }

    /**
     * Marks the form as changed for any control that registered this fragment as its listener.
     */
    @Override
    public void onValueChange(UIField field, Object value) {
        mHasChanges = true;
    }

    public Dialog getDialogLayout() {
        return mDialogLayout;
    }

    /**
     * The main table comes first and the subtables follow in their layout order.
     */
    public List<Table> getTables() {
        List<Table> tables = Lists.newArrayList();
        tables.add(mDialogLayout.getMaintables().getTable());
        tables.addAll(mDialogLayout.getSubtables().getTables());
        return tables;
    }

    public void setHeaderVisible(boolean visible) {
        mHeaderContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAccountMenuVisible(boolean visible) {
        mAccountMenuContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setHasChanges(boolean hasChanges){
        mHasChanges = hasChanges;
    }

    public int getActionMode() {
        return mActionMode;
    }

    /**
     * Asks each UIField inside each UISection child of the content for its own change flag and
     * returns at the first changed one; mHasChanges plays no part here.
     */
    public boolean hasChanges(){
        int sectionCount = mContentView.getChildCount();
        if(sectionCount > 0) {
            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                View view = mContentView.getChildAt(sectionIndex);
                if (view instanceof UISection){
                    UISection section = (UISection)view;
                    if(section.getFieldCount() > 0){
                        for(int fieldIndex = 0; fieldIndex <= section.getFieldCount(); fieldIndex++) {
                            View field = section.getUIFieldAt(fieldIndex);
                            if (field instanceof UIField) {
                                if(((UIField) field).hasChanges())
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The security code is parsed from the permission's decimal representation and throws
     * NumberFormatException if that text is not an integer. Without read permission every control
     * is disabled before the toolbar is updated.
     */
    public void updateViews(Permission permission) {
        mRecordPermission = permission;
        mSecurityCode = Integer.parseInt(mRecordPermission.getDecimalRepresentation());
        if(!mRecordPermission.canRead())
            setControlsEnabled(false);
        validateToolbarPermission();
    }

    // Keeps the end date at least 15 minutes after the start date
    private final UIField.OnValueChangedListener START_DATE_LISTENER = new UIField.OnValueChangedListener() {
        // Only acts when the end is not after the new start: start 1000000 with end 900000 moves
        // the end to 1900000, while start 1000000 with end 1060000 is left alone.
        @Override
        public void onValueChange(UIField field, Object value) {
            if(value != null) {
                // Values are parsed from their text form, so a numeric string and a Long both work
                // and anything else throws NumberFormatException.
                long s_value = Long.parseLong(String.valueOf(value));
                UIDateTimePicker e_field = findViewById(R.id.end_date, UIDateTimePicker.class);
                if(e_field != null && e_field.getValue() != null) {
                    long e_value = Long.parseLong(String.valueOf(e_field.getValue()));
                    if(s_value >= e_value)
                        e_field.setValue(s_value + 900000L);
                }
            }
        }
    };

    // Keeps the start date at least 15 minutes before the end date
    private final UIField.OnValueChangedListener END_DATE_LISTENER = new UIField.OnValueChangedListener() {
        // Only acts when the new end is not after the start: end 1000000 with start 1200000 moves
        // the start to 100000, and equal values move it back 900000 too.
        @Override
        public void onValueChange(UIField field, Object value) {
            if(value != null) {
                long e_value = Long.parseLong(String.valueOf(value));
                // The begin picker is found by id in the fragment's views; if it is missing or
                // empty, the new end value stands unchanged.
                UIDateTimePicker s_field = findViewById(R.id.begin_date, UIDateTimePicker.class);
                if(s_field != null && s_field.getValue() != null) {
                    long s_value = Long.parseLong(String.valueOf(s_field.getValue()));
                    if(e_value <= s_value)
                        s_field.setValue(e_value - 900000L);
                }
            }
        }
    };
}
