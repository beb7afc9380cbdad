/*
 * Lets the user pick one user from a list and makes that user the owner of an entity given by
 * table name and key from the fragment arguments. The user list comes from a UsersListHandler run
 * through a shared LoaderCallbackHandler. Pressing assign switches mHandler to an
 * EntityOwnerGetHandler; its owner map gets the chosen user's CRMUserID and OrganisationUnitID and
 * is written by an async update to the table named after the main table plus "Owner". A successful
 * update fetches the entity again, and its SecurityCode becomes a Permission for the assign
 * listener; a failed one clears the selection. Each later step reads the selection from the
 * adapter's selected index.
 */
package com.Lorrovia.M3.CLM.UserAssign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.Api.LocalEntityContentProvider;
import com.Lorrovia.M3.CLM.Comparator.UserLightComparator;
import com.Lorrovia.M3.CLM.Detail.EntityDetailDataTask;
import com.Lorrovia.M3.CLM.Dialog.BaseDialogFragment;
import com.Lorrovia.M3.CLM.Handler.EntityAsyncHandler;
import com.Lorrovia.M3.CLM.Handler.UsersListHandler;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.provider.EntityContentProvider;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAssignDialog extends BaseDialogFragment implements
    UsersListHandler.OnUsersListReceivedListener, AdapterView.OnItemClickListener,
    EntityAsyncHandler.OnEntityActionFinishedListener,
    EntityOwnerGetHandler.OnGetEntityOwnerListener, DialogInterface.OnClickListener,
    EntityDetailDataTask.OnReceivedEntityDataListener {

    public interface OnEntityAssignedListener {
        public void onEntityAssigned(DialogFragment dialog, Permission permission);
    }

    /**
     * Stays null until the user list arrives; onStart checks for that before reading the
     * selection.
     */
    private CRMUserLightAdapter mAdapter;
    private ListView mList;
    private Button mBtnAssign, mBtnClose;
    private TextView mTitle;

    /**
     * Holds the current loader handler: the user list loader first, then an owner getter after
     * assign, and null once the owner result is handled.
     */
    private LoaderCallbackHandler.LoaderHandler<Cursor> mHandler;
    private LoaderCallbackHandler<Cursor> mLoaderHandler;

    private String mEntityKey;
    private String mMainTableName;

    private View mSelectedView;
    private AlertDialog mDialog;

    private EntityDetailDataTask mDataTask;

    private OnEntityAssignedListener mAssignListener;

    /**
     * Both strings go into the arguments bundle so they survive fragment re-creation; onCreate
     * reads them back under the same keys.
     */
    public static final UserAssignDialog newInstance(String mainTableName, String entityKey) {
        UserAssignDialog fragment = new UserAssignDialog();
        Bundle b = new Bundle();
        b.putString("entity_key", entityKey);
        b.putString("main_table_name", mainTableName);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing runs only when a dialog exists. The assign button stays off until the adapter
        // holds a selection of 0 or more, and the width is the toolbar dialog width plus 50
        // pixels.
        if (getDialog() != null) {

            Button positiveBtn = mDialog.getButton(Dialog.BUTTON_POSITIVE);

            if (mAdapter != null) {
                positiveBtn.setEnabled(mAdapter.getSelectedIndex() >= 0);
            } else {
                positiveBtn.setEnabled(false);
            }

            getDialog().getWindow().setLayout(
                getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_width) + 50,
                getResources().getDimensionPixelOffset(R.dimen.toolbar_dialog_height));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("entity_key")) {
                mEntityKey = b.getString("entity_key");
            }
            if (b.containsKey("main_table_name")) {
                mMainTableName = b.getString("main_table_name");
            }
        }

        // The loader wrapper is made once per fragment instance and reused by every later
        // initLoader and destroyLoader call.
        if (mLoaderHandler == null) {
            mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog);

        // The positive button gets a null listener here because its real listener is set on the
        // button itself in onShow.
        builder
            .setPositiveButton(getCLMString("assign"), null)
            .setNegativeButton(getCLMString("cancel_text"), this)
            .setTitle(getCLMString("ActionBar_AssignRecordOwner"));

        mList = new ListView(getActivity());
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(this);

        // The user list load starts only while no handler exists, so the first dialog creation
        // starts it and later ones skip it.
        if (mHandler == null) {
            mHandler = new UsersListHandler(getActivity());
            ((UsersListHandler) mHandler).setOnUsersListReceived(this);
            mLoaderHandler.initLoader(mHandler, null);
        }

        builder.setView(mList);
        mDialog = builder.create();

        // Setting the button's own click listener replaces AlertDialog's default handling, so
        // pressing assign leaves the dialog open while the owner lookup and update run.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                  .setOnClickListener(assignEntityListener);
            }
        });

        return mDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers whatever handler is current, user list or owner getter, with the loader
        // manager again once the activity exists.
        if (mHandler != null) {
            mLoaderHandler.initLoader(mHandler, null);
        }
    }

    @Override
    public void OnUsersListReceived(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
        List<CRMUserLight> users) {

        // Sorts in place before the adapter gets the list, so list positions, and so the saved
        // selected index, follow the sorted order.
        Collections.sort(users, new UserLightComparator());

        mAdapter = new CRMUserLightAdapter(getActivity(), users);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Any row click enables assign; the position goes into the adapter because the owner
        // update and the success toast read it from there.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        mAdapter.setSelectedIndex(position);
    }

    private final int getColor(int color) {
        return getResources().getColor(color);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The builder binds this listener to the negative button; the positive case repeats the
        // steps of assignEntityListener.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                mHandler = new EntityOwnerGetHandler(getActivity(), mMainTableName, mEntityKey);
                ((EntityOwnerGetHandler) mHandler).setOnGetEntityOwnerListener(this);
                mLoaderHandler.initLoader(mHandler, null);
                break;

            case Dialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void OnGetEntityOwner(LoaderCallbackHandler.LoaderHandler<Cursor> handler, Map<String, String> entity) {
        // The owner loader is torn down and mHandler cleared even when the lookup failed, so a
        // null result just returns and leaves the dialog open for another try.
        mLoaderHandler.destroyLoader(mHandler);
        mHandler = null;

        if (entity == null) {
            return;
        }

        // With the sorted list Ann, Ben, Cara and selected index 1, this is Ben, whose IDs then
        // overwrite the owner fields in the loaded map.
        CRMUserLight user = (CRMUserLight) mList.getItemAtPosition(mAdapter.getSelectedIndex());
        entity.put("CRMUserID", user.getCRMUserID());
        entity.put("OrganisationUnitID", user.getOrganisationUnitID());

        ContentValues val = new ContentValues();
        // Every entry, including the two replaced just above, is copied into ContentValues as a
        // string value.
        Iterator<String> keys = entity.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            val.put(key, entity.get(key));
        }

        EntityContentProvider.TableUpdateContract contract =
            new EntityContentProvider.TableUpdateContract(LocalEntityContentProvider.class);

        EntityAsyncHandler updateHandler = new EntityAsyncHandler(
            getActivity().getContentResolver(), this);

        // Token 0 and the cookie both carry the owner table name, for example AccountOwner for
        // main table Account; the outcome comes back through onEntityUpdated.
        updateHandler.startUpdate(0, mMainTableName + "Owner",
            contract.createUri(mMainTableName + "Owner"), val, null, null);

    }

    private View.OnClickListener assignEntityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHandler = new EntityOwnerGetHandler(getActivity(), mMainTableName, mEntityKey);
            ((EntityOwnerGetHandler) mHandler).setOnGetEntityOwnerListener(UserAssignDialog.this);
            mLoaderHandler.initLoader(mHandler, null);
        }
    };

    @Override
    public void onEntityUpdated(int token, Object cookie, int result) {

        // Only UPLOAD_SUCCESS counts as success. Any other result clears the selection, so the
        // user must pick again.
        if (result == EntityContentProvider.TableUpdateContract.UPLOAD_SUCCESS) {
            // On success the entity is fetched again so its new SecurityCode can be sent on; the
            // selection is left in place for the toast in OnReceivedEntityData.
            getEntityData();
        } else {
            Toast.makeText(getActivity(), getCLMString("Toast_FailedUserAssignment"),
                Toast.LENGTH_SHORT).show();
            mList.clearChoices();

            // The row is painted white only when a child exists at the selected index.
            View selectedView = mList.getChildAt(mAdapter.getSelectedIndex());
            if (selectedView != null) {
                selectedView.setBackgroundColor(getColor(android.R.color.white));
            }

            // Resetting to INVALID_POSITION and disabling assign restores the start state, so
            // another attempt needs a fresh row click.
            mAdapter.setSelectedIndex(AdapterView.INVALID_POSITION);
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public void onEntitySaved(int token, Object cookie, Uri uri) {
    }

    @Override
    public void onEntityDelete(int token, Object cookie, int result) {
    }

    public void setOnEntityAssignedListener(OnEntityAssignedListener listener) {
        mAssignListener = listener;
    }

    @Override
    public void OnReceivedEntityData(String tableName, JSONObject data) {
        //Getting user full name and building custom toast message
        CRMUserLight user = (CRMUserLight) mList.getItemAtPosition(mAdapter.getSelectedIndex());
        String user_fullname = user.getFirstName() + " " + user.getSurname();
        String message = getCLMString("Toast_AssignmentSuccess");

        //Setting that message to the toast
        Toast.makeText(getActivity(), message.replace("{0}", user_fullname), Toast.LENGTH_SHORT).show();

        Permission permission;

        if (data != null) {
            // SecurityCode falls back to 0 when the key is missing or is not an int, the same
            // value used when no data arrived at all.
            int securityCode = 0;
            try {
                securityCode = data.getInt("SecurityCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            permission = new Permission(getActivity(), securityCode);

        } else {
            permission = new Permission(getActivity(), 0);
        }

        // Without a registered listener the permission is built and then discarded.
        if (mAssignListener != null) {
            mAssignListener.onEntityAssigned(this, permission);
        }
    }

    private void getEntityData() {

        // An earlier task still held is cancelled first, so mDataTask always refers to the latest
        // fetch.
        if (mDataTask != null) {
            mDataTask.cancel(true);
        }

        mDataTask = new EntityDetailDataTask(getActivity());
        mDataTask.setOnReceivedEntityDataListener(this);
        mDataTask.execute(mMainTableName, "Get", mMainTableName, mEntityKey);
    }
}
