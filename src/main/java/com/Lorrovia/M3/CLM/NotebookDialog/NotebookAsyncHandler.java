package com.Lorrovia.M3.CLM.NotebookDialog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Handles async Database calls. The result of the database calls are sent back to
 * the specified Listener. If no one is listening the information will be dropped.
 */
public class NotebookAsyncHandler extends AsyncQueryHandler {
    /**
     * Held weakly so pending database calls do not keep the listener alive. Results that arrive
     * after it is collected are dropped.
     */
    private WeakReference<OnNotebookActionFinishedListener> mListener;

    /**
     * Creates a new NotebookAsyncHandler.
     * @param cr The ContentResolver used for the database calls.
     * @param listener The listener which receives the results; held weakly.
     */
    public NotebookAsyncHandler(ContentResolver cr, OnNotebookActionFinishedListener listener) {
        super(cr);
        this.mListener = new WeakReference<OnNotebookActionFinishedListener>(listener);
    }

    /**
     * AsyncQueryHandler runs these callbacks on the thread whose Looper was current when this
     * handler was created.
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        // Read once into a local so the referent cannot be cleared between the null check and the
        // call.
        OnNotebookActionFinishedListener listener = mListener.get();
        if (listener != null) {
            listener.onNotebookSaved(token, cookie, uri);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        OnNotebookActionFinishedListener listener = mListener.get();
        if (listener != null) {
            listener.onNotebookUpdated(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        OnNotebookActionFinishedListener listener = mListener.get();
        if(listener != null){
            listener.onNotebookDelete(token, cookie, result);
        }
    }

    /**
     * Interface which receives the results of the notebook insert, update and delete calls.
     */
    public interface OnNotebookActionFinishedListener {
        public void onNotebookSaved(int token, Object cookie, Uri uri);

        public void onNotebookUpdated(int token, Object cookie, int result);

        public void onNotebookDelete(int token, Object cookie, int result);
    }
}
