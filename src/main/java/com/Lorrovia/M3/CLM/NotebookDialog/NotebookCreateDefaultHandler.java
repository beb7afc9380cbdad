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
 * Handles CLM Notebook Default creation calls.
 */
public class NotebookCreateDefaultHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
    private final Context mCtx;
    private final String mTableName;
    /**
     * Held strongly, unlike the listener in NotebookAsyncHandler. It must be set before the load
     * finishes, or the result is discarded.
     */
    private OnDefaultNotebookCreatedListener mListener;
    private final NotebookContentProvider.NotebookCreateDefaultContract mContract;

    /**
     * Creates a new NotebookCreateDefaultHandler.
     * @param context The context from which the Handler is created.
     * @param tableName The table name for the notebook Default.
     */
    public NotebookCreateDefaultHandler(Context context, String tableName){
        super();
        mCtx = context;
        mTableName = tableName;
        mContract = new NotebookContentProvider.NotebookCreateDefaultContract(LocalNotebookContentProvider.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle data) {
        // The Bundle is ignored. The URI depends only on the table name, with no projection,
        // selection or sort order.
        return new CursorLoader(mCtx, mContract.createUri(mTableName), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Without a listener the cursor is never read.
        if(mListener != null){
            JSONObject json = null;
            // json stays null when the response reports failure, so the listener gets null instead
            // of an error.
            ContentProviderResponse r = new ContentProviderResponse(data);
            if(r != null && r.success()){
                json = r.getResult(mContract);
            }

            // Passes this handler along so the listener can reuse it to load again.
            mListener.OnDefaultNotebookCreated(this, json);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to implement.
    }

    /**
     * Sets a listener which will receive updates when the notebook creation is finished.
     * @param listener The listener which will be attached.
     */
    public void setOnDefaultNotebookCreatedListener(OnDefaultNotebookCreatedListener listener){
        this.mListener = listener;
    }

    /**
     * Interface which get's called when the notebook default creation is finished.
     */
    public interface OnDefaultNotebookCreatedListener {

        /**
         * Executed when the default Notebook creation is finished. We also pass on the
         * LoaderHandler for possible reuse.
         * @param loader The Loader which loaded the data.
         * @param default_json A JSONObject describing the new default notebook, or null if there is none.
         */
        public void OnDefaultNotebookCreated(LoaderCallbackHandler.LoaderHandler<Cursor> loader, JSONObject default_json);
    }
}
