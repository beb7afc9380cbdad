/*
 * Loading runs as a chain of up to three loaders: fetch the record's default notebook; if the
 * reply holds "error", create one from a template; then fetch the default description for that new
 * notebook. Each callback destroys its own loader before starting the next one. The loaded values
 * sit in mNotebook, and mIsNew tells save whether to insert or update. setBusy decides whether
 * editing is allowed. Write and delete results come back through NotebookAsyncHandler to the
 * onNotebook callbacks, which close the dialog on HTTP 200.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Lorrovia.M3.CLM.Api.LocalNotebookContentProvider;
import com.Lorrovia.M3.CLM.Model.Permission;
import com.Lorrovia.M3.CLM.NotebookDialog.NotebookAsyncHandler;
import com.Lorrovia.M3.CLM.NotebookDialog.NotebookCreateDefaultHandler;
import com.Lorrovia.M3.CLM.NotebookDialog.NotebookDefaultDescriptionHandler;
import com.Lorrovia.M3.CLM.NotebookDialog.NotebookGetDefaultHandler;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.Lorrovia.M3.CLM.Office365.Tasks.ActivityNotebookTask;
import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.StringUtils;
import com.branerix.clm.common.provider.NotebookContentProvider;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * The notes of one record: loads the record's default notebook, or creates one when the record
 * has none, shows its text, and saves (inserts a new one), updates or deletes it within the rights
 * of the record's security code. Saving an emptied existing notebook deletes it. Office 365
 * activities go through ActivityNotebookTask.
 */
public class NotebookDialog extends BaseDialogFragment implements
        NotebookGetDefaultHandler.OnDefaultNotebookReceivedListener,
        NotebookCreateDefaultHandler.OnDefaultNotebookCreatedListener,
        NotebookDefaultDescriptionHandler.OnNotebookDescriptionReceivedListener,
        NotebookAsyncHandler.OnNotebookActionFinishedListener, View.OnClickListener {

    /**
     * Bundle keys written in newInstance and read back in onCreate.
     */
    private static final String ARG_TABLE = "MainTableName";
    private static final String ARG_PRIMARY_KEY = "PrimaryKey";
    private static final String ARG_SECURITY_CODE = "SecurityCode";

    // Fields of the notebook record
    private static final String KEY_PRIMARY_KEY = "PrimaryKey";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_TEXT = "Text";

    /**
     * Runs the loaders of the load chain, one step at a time.
     */
    private LoaderCallbackHandler<Cursor> mLoaderHandler;
    private NotebookAsyncHandler mAsyncHandler;

    private String mTableName, mPrimaryKey;
    private Permission mPermission;
    /**
     * Decided once in onCreate from the table name plus "Notebook". For example, table "Account"
     * checks "AccountNotebook", so every save and delete of this dialog takes the same route.
     */
    private boolean mUseOffice365;

    private ContentValues mNotebook;    // The notebook shown; null until loaded or created
    private boolean mIsNew;             // True until a created notebook is first saved

    private TextView mTitle;
    private EditText mContent;
    private View mSave, mProgress;

    /**
     * @param securityCode the record's rights as a decimal string
     */
    public static NotebookDialog newInstance(String table, String primaryKey, String securityCode) {
        // The values go in the fragment's arguments rather than fields, so onCreate reads them
        // again whenever the fragment is created.
        NotebookDialog dialog = new NotebookDialog();
        Bundle b = new Bundle();
        b.putString(ARG_TABLE, table);
        b.putString(ARG_PRIMARY_KEY, primaryKey);
        b.putString(ARG_SECURITY_CODE, securityCode);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Soho_Theme_Dialog_NoActionBar_MinWidth);

        Bundle b = getArguments();
        mTableName = b.getString(ARG_TABLE);
        mPrimaryKey = b.getString(ARG_PRIMARY_KEY);
        // Built from the security code string; canWrite gates editing and saving, and canDelete
        // gates the blank-text delete.
        mPermission = new Permission(getActivity(), b.getString(ARG_SECURITY_CODE));
        mUseOffice365 = Office365Utils.isOffice365Enabled(getActivity(), mTableName + "Notebook");

        // Receives the results of the inserts, updates and deletes started here, and passes them
        // to the onNotebook callbacks.
        mAsyncHandler = new NotebookAsyncHandler(getActivity().getContentResolver(), this);
        mLoaderHandler = new LoaderCallbackHandler<Cursor>(getLoaderManager());

        // Starts the load chain; content and save stay disabled until showNotebook or a failed
        // step calls setBusy(false).
        NotebookGetDefaultHandler handler = new NotebookGetDefaultHandler(getActivity(), mTableName, mPrimaryKey);
        handler.setOnDefaultNotebookReceived(this);
        mLoaderHandler.initLoader(handler, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        setNotebookWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept with the retained fragment.
        if (getBaseView() == null) {
            inflateBaseView(inflater, R.layout.dialog_notebook, container);
            mTitle = findViewById(R.id.notebook_title, TextView.class);
            mContent = findViewById(R.id.notebook_content, EditText.class);
            mSave = findViewById(R.id.notebook_save);
            mProgress = findViewById(R.id.notebook_progress);
            findViewById(R.id.notebook_close).setOnClickListener(this);
            mSave.setOnClickListener(this);

            // Both stay off until setBusy(false) runs with a loaded notebook and write permission.
            mContent.setEnabled(false);
            mSave.setEnabled(false);
        }

        return getBaseView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notebook_close) {
            dismiss();
        } else if (v.getId() == R.id.notebook_save) {
            String text = mContent.getText().toString();
            // Delete is offered only when the text is blank after trim, the notebook already
            // exists on the server, and the user may delete. So "   " on an existing notebook asks
            // for confirmation. The same text on a new notebook, or without delete rights, is
            // saved as empty text.
            if (text.trim().isEmpty() && !mIsNew && mPermission.canDelete()) {
                confirmDelete();
            } else {
                save(text);
            }
        }
    }

    @Override
    public void onDefaultNotebookReceived(LoaderCallbackHandler.LoaderHandler<Cursor> loader, JSONObject default_json) {
        // Each step removes its finished loader before starting the next, so only one loader of
        // the chain is live at a time.
        mLoaderHandler.destroyLoader(loader);

        // A null reply means the load failed; mNotebook stays null, so setBusy(false) leaves
        // content and save disabled.
        if (default_json == null) {
            setBusy(false);
        } else if (default_json.has("error")) {
            // The record has no default notebook yet: create one from the server's template.
            NotebookCreateDefaultHandler handler = new NotebookCreateDefaultHandler(getActivity(), mTableName);
            handler.setOnDefaultNotebookCreatedListener(this);
            mLoaderHandler.initLoader(handler, null);
        } else {
            // An existing notebook: mIsNew false makes the next save an update.
            mNotebook = toContentValues(default_json);
            mIsNew = false;
            showNotebook();
        }
    }

    @Override
    public void OnDefaultNotebookCreated(LoaderCallbackHandler.LoaderHandler<Cursor> loader, JSONObject default_json) {
        mLoaderHandler.destroyLoader(loader);

        if (default_json == null) {
            setBusy(false);
        } else {
            mNotebook = toContentValues(default_json);
            // Links the new notebook to the record through the column named table plus "ID", e.g.
            // "AccountID" set to the record's primary key.
            mNotebook.put(mTableName + "ID", mPrimaryKey);
            // True so that the first save inserts rather than updates.
            mIsNew = true;

            NotebookDefaultDescriptionHandler handler = new NotebookDefaultDescriptionHandler(getActivity(), mTableName);
            handler.setOnNotebookDescriptionReceivedListener(this);
            mLoaderHandler.initLoader(handler, null);
        }
    }

    @Override
    public void OnNotebookDescriptionReceived(LoaderCallbackHandler.LoaderHandler<Cursor> loader, String description) {
        mLoaderHandler.destroyLoader(loader);

        // A null description keeps whatever description the template values carried.
        if (description != null) {
            mNotebook.put(KEY_DESCRIPTION, description);
        }
        showNotebook();
    }

    private void showNotebook() {
        // getAsString gives null for an absent key, which the TextView shows as empty text.
        mTitle.setText(mNotebook.getAsString(KEY_DESCRIPTION));
        mContent.setText(mNotebook.getAsString(KEY_TEXT));
        setBusy(false);
    }

    /**
     * Shows the progress while a call runs. Editing and saving need a loaded notebook and write
     * permission.
     */
    private void setBusy(boolean busy) {
        // Example: busy false, notebook loaded, canWrite false gives a read-only view with
        // progress hidden; busy true always disables both controls.
        boolean editable = !busy && mNotebook != null && mPermission.canWrite();
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mContent.setEnabled(editable);
        mSave.setEnabled(editable);
    }

    private void save(String text) {
        setBusy(true);
        // mNotebook keeps the typed text, so a retry after a failed save sends it again.
        mNotebook.put(KEY_TEXT, text);
        // The task and the provider change the values they get, so each call gets a copy.
        ContentValues values = new ContentValues(mNotebook);

        if (mUseOffice365) {
            // The task gets the operation name, "insert" or "update", chosen by mIsNew.
            new ActivityNotebookTask(getActivity(), mAsyncHandler, mTableName, values, mIsNew ? "insert" : "update").execute();
        } else if (mIsNew) {
            NotebookContentProvider.NotebookSaveContract contract = new NotebookContentProvider.NotebookSaveContract(LocalNotebookContentProvider.class);
            // The insert result arrives in onNotebookSaved, which sets mIsNew from the returned
            // URI.
            mAsyncHandler.startInsert(0, mTableName, contract.createUri(mTableName), values);
        } else {
            NotebookContentProvider.NotebookUpdateContract contract = new NotebookContentProvider.NotebookUpdateContract(LocalNotebookContentProvider.class);
            // The update result arrives in onNotebookUpdated.
            mAsyncHandler.startUpdate(0, mTableName, contract.createUri(mTableName), values, null, null);
        }
    }

    private void confirmDelete() {
        // delete runs only on the Yes button; No just closes the confirmation and leaves the text
        // and state as they were.
        new AlertDialog.Builder(getActivity(), R.style.Soho_Theme_Dialog_MinWidth)
                .setTitle(getCLMString("WindowTitle_ConfirmDelete"))
                .setMessage(getCLMString("MessageBox_ConfirmDelete"))
                .setPositiveButton(getCLMString("yes_msg"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(getCLMString("no_msg"), null)
                .show();
    }

    private void delete() {
        setBusy(true);
        // The notebook's own key comes from the loaded PrimaryKey field; this path is reached only
        // when mIsNew is false.
        String notebookId = mNotebook.getAsString(KEY_PRIMARY_KEY);

        if (mUseOffice365) {
            // This constructor form, with the notebook id, makes the task delete instead of save.
            new ActivityNotebookTask(getActivity(), mAsyncHandler, mTableName, notebookId).execute();
        } else {
            NotebookContentProvider.NotebookDeleteContract contract = new NotebookContentProvider.NotebookDeleteContract(LocalNotebookContentProvider.class);
            mAsyncHandler.startDelete(0, mTableName, contract.createUri(mTableName, notebookId), null, null);
        }
    }

    @Override
    public void onNotebookSaved(int token, Object cookie, Uri uri) {
        // The provider returns null when the server did not take the save; the notes stay new.
        mIsNew = uri == null;
        // Converts the insert result to the update's result code: a URI counts as HTTP 200 and
        // null as -1, so inserts and updates share the close-or-toast handling.
        onNotebookUpdated(token, cookie, uri != null ? HttpURLConnection.HTTP_OK : -1);
    }

    @Override
    public void onNotebookUpdated(int token, Object cookie, int result) {
        // Only HTTP 200 closes the dialog. Any other code re-enables editing and shows the failure
        // toast with table plus "Notebook" filled into its placeholder.
        if (result == HttpURLConnection.HTTP_OK) {
            dismiss();
        } else {
            setBusy(false);
            Toast.makeText(mContent.getContext(), StringUtils.placeholder(getCLMString("Toast_FailedSavingEntity"),
                    mTableName + "Notebook"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNotebookDelete(int token, Object cookie, int result) {
        // On failure the dialog stays open and editing is re-enabled, so the user can try again.
        if (result == HttpURLConnection.HTTP_OK) {
            dismiss();
        } else {
            setBusy(false);
        }
    }

    /**
     * Turns the JSON into ContentValues with a string value for each key. Example:
     * {"Text":"hi","Count":3,"X":null} gives Text "hi", Count "3" and X as null. A nested object
     * is stored as its JSON text.
     */
    private static ContentValues toContentValues(JSONObject json) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // opt returns the JSONObject.NULL sentinel for a JSON null, and the identity check
            // turns it into a real null column value.
            if (value == JSONObject.NULL) {
                values.putNull(key);
            } else {
                values.put(key, String.valueOf(value));
            }
        }
        return values;
    }
}
