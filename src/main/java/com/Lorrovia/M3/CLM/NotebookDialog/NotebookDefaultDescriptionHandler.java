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

/**
 * Handles the Loading of the default NotebookDescription.
 */
public class NotebookDefaultDescriptionHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
    private final String mTableName;
    private final Context mCtx;
    private final NotebookContentProvider.NotebookDefaultNotebookDescriptionContract mContract;
    /**
     * Must be set before the load finishes; otherwise the result is never read.
     */
    private OnNotebookDescriptionReceivedListener mListener;

    /**
     * Creates a new NotebookDefaultDescriptionHandler.
     * @param context The Context from which the Handler is loaded.
     * @param tableName The name of the table for which we create the description.
     */
    public NotebookDefaultDescriptionHandler(Context context, String tableName){
        super();
        mTableName = tableName;
        mCtx = context;
        mContract = new NotebookContentProvider.NotebookDefaultNotebookDescriptionContract(LocalNotebookContentProvider.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle data) {
        // The Bundle is ignored; the URI is built from the table name alone.
        return new CursorLoader(mCtx, mContract.createUri(mTableName), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(mListener != null){
            String description = null;
            ContentProviderResponse r = new ContentProviderResponse(data);
            if(r != null && r.success()){
                // description stays null when the response reports failure.
                description = r.getResult(mContract);
            }

            // Passing this handler lets the listener reuse it for another load.
            mListener.OnNotebookDescriptionReceived(this, description);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to implement.
    }

    /**
     * Sets a listener which will receive updates when the notebook description creation is finished.
     * @param listener The listener which should be set.
     */
    public void setOnNotebookDescriptionReceivedListener(OnNotebookDescriptionReceivedListener listener){
        this.mListener = listener;
    }

    /**
     * Interface which get's called when the description is received.
     */
    public interface OnNotebookDescriptionReceivedListener{
        public void OnNotebookDescriptionReceived(LoaderCallbackHandler.LoaderHandler<Cursor> loader, String description);
    }
}
