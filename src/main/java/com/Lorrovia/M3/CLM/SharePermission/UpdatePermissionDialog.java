/*
 * Shows a dialog in which the user ticks which rights a share record grants, then saves the result
 * through EntityShareSaveHandler. The Builder fills in the entity's own permission, the share
 * record, the main table name and the primary key before any view exists. onCreateView then builds
 * a check list limited to rights the entity itself has, and seeds mSharedPermission from the
 * share's access rights. onItemClick mirrors each toggled box into mSharedPermission, and done
 * applies implied rights, then deletes the share row when no rights remain or updates it
 * otherwise, and dismisses.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.Lorrovia.M3.CLM.Api.LocalEntityContentProvider;
import com.Lorrovia.M3.CLM.Api.LocalEntityShareContentProvider;
import com.Lorrovia.M3.CLM.Dialog.BaseDialogFragment;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.Lorrovia.M3.CLM.Office365.Tasks.ActivityShareTask;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.model.EntityShare;
import com.branerix.clm.common.provider.EntityContentProvider;
import com.branerix.clm.common.provider.EntityShareContentProvider;

/**
 * This is the popup window where the user can modify the permission of the shared document of entity
 */
public class UpdatePermissionDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    @InjectView(R.id.user_permission_update_dialog_btn_done)
    Button mBtnDone;
    @InjectView(R.id.actionbar_title)
    TextView mTitle;         // The title of the popup window
    @InjectView(R.id.user_permission_update_dialog_list)
    ListView mList;          // The list of check items which contains the permission type

    private SharedPreferences mPref;
    private Permission mSharedPermission;   // The permission of the shared entity document
    private Permission mEntityPermission;   // The permission property of the entity
    private EntityShare mEntityShare;       // The entity share object
    private EntityShareSaveHandler.OnEntityShareActionFinishedListener shareActionListener;

    private String mMainTableName, mPrimaryKey;

    /**
     * Sets all four inputs through the private setters; create returns the same instance on every
     * call.
     */
    public static class Builder{
        private UpdatePermissionDialog mDialog;

        public Builder(String table, String primaryKey, Permission permission, EntityShare entityShare){
            mDialog = new UpdatePermissionDialog();
            mDialog.setPermission(permission);
            mDialog.setEntityShare(entityShare);
            mDialog.setMainTableName(table);
            mDialog.setPrimaryKey(primaryKey);
        }

        public UpdatePermissionDialog create(){
            return mDialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Soho_Theme_Dialog_NoActionBar_MinWidth);
        // Preferences file read later by done to choose the delete route.
        mPref = getActivity().getSharedPreferences("CLM", Context.MODE_PRIVATE);
    }

    @Override
    public void onStart() {
        super.onStart();

        setNotebookWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated only once; later calls return the cached view, so the title,
        // the adapter and mSharedPermission are not rebuilt.
        if(getBaseView() == null){
            inflateBaseView(inflater, R.layout.popup_window_permission_update, container);
            String name = getData("SimpleName", String.class);
            // The SimpleName data item replaces the {0} placeholder in the localized title, e.g. a
            // template "Permissions for {0}" with name "Report" becomes "Permissions for Report".
            mTitle.setText(getCLMString("ActionBar_UserPermission").replace("{0}", name));
            mList.setItemsCanFocus(true);
            mList.setAdapter(createPermissionTypeAdapter());
            mList.setOnItemClickListener(this);

            // A Permission separate from the one handed to the adapter: the adapter's copy keeps
            // the starting rights for drawing check states, while this one tracks the edits.
            mSharedPermission = new Permission(getActivity(), mEntityShare.getAccessRights());
            final Button btn = findViewById(R.id.user_permission_update_dialog_btn_done, Button.class);
            btn.setText(getCLMString("apply_text"));
        }

        return getBaseView();
    }

    /**
     * Rows appear only for rights the entity's own permission allows, in the order read, write,
     * delete, share, append; the adapter's Permission holds the share's current rights and decides
     * which rows start checked. E.g. an entity with read and share only yields two rows, read then
     * share.
     */
    private PermissionTypeAdapter createPermissionTypeAdapter(){
        CLM clm = getCLM();
        PermissionTypeAdapter adapter = new PermissionTypeAdapter(getActivity(), new Permission(getActivity(), mEntityShare.getAccessRights()));
        if(mEntityPermission.canRead())
            adapter.add(clm.getString("read"));
        if(mEntityPermission.canWrite())
            adapter.add(clm.getString("write"));
        if(mEntityPermission.canDelete())
            adapter.add(clm.getString("delete"));
        if(mEntityPermission.canShare())
            adapter.add(clm.getString("share"));
        if(mEntityPermission.canAppend())
            adapter.add(clm.getString("append"));

        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void setPermission(Permission permission){
        mEntityPermission = permission;
    }

    private void setEntityShare(EntityShare es){
        mEntityShare = es;
    }

    private void setMainTableName(String table){
        mMainTableName = table;
    }

    private void setPrimaryKey(String primaryKey){
        mPrimaryKey = primaryKey;
    }


    /**
     * Applies implied rights before saving: with only append ticked, the first rule adds write,
     * and write then makes the second rule add read, so append alone is saved as read, write and
     * append.
     */
    @OnClick(R.id.user_permission_update_dialog_btn_done)
    void done(){
        ContentValues val = new ContentValues();
        // Append or share permission needs write permission; write or delete permission needs read permission
        if(mSharedPermission.canAppend() || mSharedPermission.canShare())
            mSharedPermission.setWritePermission(true);
        if((mSharedPermission.canWrite() || mSharedPermission.canDelete()) && !mSharedPermission.canRead())
            mSharedPermission.setReadPermission(true);
        // The share's stored access rights come from the permission's decimal string form, parsed
        // back to an int.
        mEntityShare.setAccessRights(Integer.parseInt(mSharedPermission.getDecimalRepresentation()));
        EntityShareSaveHandler handler = new EntityShareSaveHandler(getActivity().getContentResolver(), shareActionListener);

        // The new shared permission does not have any permission so we must remove it instead of updating
        if(mSharedPermission.getIntegerRepresentation() == 0){
            // Three delete routes: the is1532 preference selects the
            // LocalEntityShareContentProvider delete contract, otherwise an Office 365 setting
            // enabled for the table hands deletion to ActivityShareTask, otherwise the generic
            // table remove contract is used; each addresses the table named main table plus
            // "Share" by the share's entity ID.
            if(mPref.getBoolean("is1532", false)){
                EntityShareContentProvider.EntityShareDeleteContract deleteContract = new EntityShareContentProvider.EntityShareDeleteContract(LocalEntityShareContentProvider.class);
                handler.startDelete(0, mMainTableName, deleteContract.createUri(new StringBuilder(String.valueOf(mMainTableName)).append("Share").toString(), mEntityShare.getEntityID()), null, null);

            }else if(Office365Utils.isOffice365Enabled(getActivity(),mMainTableName)){
                ActivityShareTask sTask = new ActivityShareTask(getActivity(), handler, new StringBuilder(String.valueOf(mMainTableName)).append("Share").toString(), mEntityShare.getEntityID());
                sTask.execute();
            }else{
                EntityContentProvider.TableRemoveContract removeContract = new EntityContentProvider.TableRemoveContract(LocalEntityContentProvider.class);
                handler.startDelete(0, mMainTableName, removeContract.createUri(new StringBuilder(String.valueOf(mMainTableName)).append("Share").toString(), mEntityShare.getEntityID()), null, null);
            }
        }else{
            // The update writes the share row's rights, keys and the owning record's key under a
            // column named from the table, e.g. table Account gives column AccountID and target
            // table AccountShare.
            val.put("AccessRights", mEntityShare.getAccessRights());
            val.put("PrimaryKey", mEntityShare.getEntityID());
            val.put(new StringBuilder(String.valueOf(mMainTableName)).append("ID").toString(), mPrimaryKey);
            val.put("CRMUserID", mEntityShare.getCRMUserID());
            val.put("SalesTeamID", mEntityShare.getSalesTeamID());
            val.put("SharedByCRMUserID", mEntityShare.getSharedByCRMUserID());
            EntityContentProvider.TableUpdateContract update = new EntityContentProvider.TableUpdateContract(LocalEntityContentProvider.class);
            handler.startUpdate(0, new StringBuilder(String.valueOf(mMainTableName)).append("Share").toString(), update.createUri(new StringBuilder(String.valueOf(mMainTableName)).append("Share").toString()), val, null, null);
        }
        // Dismisses right after the save is started, without waiting for its result.
        dismiss();
    }

    /**
     * A row tap clicks the row's check box itself, then copies the box's new checked state into
     * the matching right by comparing the row text with the localized right names.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = (String)mList.getItemAtPosition(position);
        CLM clm = getCLM();
        CheckBox cbx = (CheckBox)mList.getChildAt(position).findViewById(R.id.adapter_cbx_text1);
        cbx.performClick();

        // Add or remove the permission of the shared item
        // When share or append permission is on, it automatically turns on the write permission
        if(s.equals(clm.getString("read")))
            mSharedPermission.setReadPermission(cbx.isChecked());
        else if(s.equals(clm.getString("write")))
            mSharedPermission.setWritePermission(cbx.isChecked());
        else if(s.equals(clm.getString("delete")))
            mSharedPermission.setDeletePermission(cbx.isChecked());
        else if(s.equals(clm.getString("share"))){
            mSharedPermission.setSharePermission(cbx.isChecked());
            // Only turning share or append on forces write; turning them off leaves write as it
            // is.
            if(cbx.isChecked())
                checkWritePermission();
        }
        else if(s.equals(clm.getString("append"))){
            mSharedPermission.setAppendPermission(cbx.isChecked());
            if(cbx.isChecked())
                checkWritePermission();
        }

        Log.d(getClass().getName(), "Permission: " + mSharedPermission.getBinaryRepresentation());
    }

    /**
     * Takes the list's second child as the write box, which matches the adapter's order when read
     * and write are both offered; it clicks only an unchecked box, so a write already on is not
     * toggled off.
     */
    private void checkWritePermission(){
        CheckBox cbxWrite = (CheckBox)mList.getChildAt(1).findViewById(R.id.adapter_cbx_text1);
        if(!cbxWrite.isChecked()) {
            cbxWrite.performClick();
            mSharedPermission.setWritePermission(true);
        }
    }

    /**
     * Stored and passed to each EntityShareSaveHandler created in done; it may be left null.
     */
    public void setOnActionListener(EntityShareSaveHandler.OnEntityShareActionFinishedListener listener){
        shareActionListener = listener;
    }

    /**
     * Check-item rows whose starting check state comes from the Permission given at construction,
     * not from mSharedPermission.
     */
    private class PermissionTypeAdapter extends ArrayAdapter<String>{
        private LayoutInflater mInflater;
        private Permission mPermission;

        public PermissionTypeAdapter(Context context, Permission permission) {
            super(context, R.layout.adapter_check_item);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPermission = permission;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; a box is only ever set checked below, never
            // unchecked.
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.adapter_check_item, parent, false);

            String text = getItem(position);
            CheckBox cbx = (CheckBox)convertView.findViewById(R.id.adapter_cbx_text1);
            cbx.setText(text);
            CLM clm = getCLM();
            if(clm.getString("read").equals(text) && mPermission.canRead())
                cbx.setChecked(true);
            else if(clm.getString("write").equals(text) && mPermission.canWrite())
                cbx.setChecked(true);
            else if(clm.getString("delete").equals(text) && mPermission.canDelete())
                cbx.setChecked(true);
            else if(clm.getString("share").equals(text) && mPermission.canShare())
                cbx.setChecked(true);
            else if(clm.getString("append").equals(text) && mPermission.canAppend())
                cbx.setChecked(true);
            return convertView;
        }
    }
}
