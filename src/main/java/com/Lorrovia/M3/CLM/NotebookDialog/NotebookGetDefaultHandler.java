package com.Lorrovia.M3.CLM.NotebookDialog;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalNotebookContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.NotebookContentProvider;

import org.json.JSONObject;

/**
 * Handles CLM Notebook Default queries.
 */
public class NotebookGetDefaultHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
    private final String mTableName;
    private final String mPrimaryKey;
    private final Context mCtx;
    /**
     * Must be set before the load finishes, or the result never reaches anyone.
     */
    private OnDefaultNotebookReceivedListener mListener;
    private final NotebookContentProvider.NotebookGetDefaultContract mContract;

    /**
     * Creates a new NotebookGetDefaultHandler.
     * @param context The context of the caller.
     * @param tableName The tableName for the current notebook we would like to poll.
     * @param primaryKey The PrimaryKey for the current notebook we would like to poll.
     */
    public NotebookGetDefaultHandler(Context context, String tableName, String primaryKey){
        super();
        mCtx = context;
        mPrimaryKey = primaryKey;
        mTableName = tableName;
        mContract = new NotebookContentProvider.NotebookGetDefaultContract(LocalNotebookContentProvider.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle data) {
        // The URI is built from both the table name and the primary key; the Bundle is ignored.
        return new CursorLoader(mCtx, mContract.createUri(mTableName, mPrimaryKey), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The response is built before the listener check, so the cursor is wrapped even when
        // nobody listens.
        ContentProviderResponse r = new ContentProviderResponse(data);
        if(mListener != null){
            JSONObject json = null;
            if(r != null && r.success()){
                // json stays null unless the response reports success.
                json = r.getResult(mContract);
            }
            // A null json means no successful default result. The handler itself is passed so the
            // listener can reuse it.
            mListener.onDefaultNotebookReceived(this, json);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // There's nothing to implement here.
    }

    /**
     * Sets a listener which will be called when we received a Json object with the Default result for the
     * current notebook we would like to poll.
     * @param listener An implementation of OnDefaultNotebookReceivedListener which will be hooked to the event.
     */
    public void setOnDefaultNotebookReceived(OnDefaultNotebookReceivedListener listener){
        this.mListener = listener;
    }

    /**
     * Interface which get's called when there is a response for a polled Notebook.
     */
    public interface OnDefaultNotebookReceivedListener {
        public void onDefaultNotebookReceived(LoaderCallbackHandler.LoaderHandler<Cursor> loader, JSONObject default_json);
    }
}
