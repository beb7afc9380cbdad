package com.Lorrovia.M3.CLM.SharePermission;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Asynchronously handles the insert, update and delete operations on an entity's shares and
 * passes each result to the listener.
 */
public class EntityShareSaveHandler extends AsyncQueryHandler {

	// Keeps a weak reference of the listener; the callers hold theirs in fields for as long as
	// they wait for results.
	private WeakReference<OnEntityShareActionFinishedListener> mListener = null;

	public EntityShareSaveHandler(ContentResolver cr,
								  OnEntityShareActionFinishedListener listener) {

		super(cr);
		mListener = new WeakReference<OnEntityShareActionFinishedListener>(listener);
	}

	/**
	 * Receives the result of an insert operation
	 */
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {

		OnEntityShareActionFinishedListener listener = mListener.get();
		if (listener != null) {
			listener.onEntityShareSaved(token, cookie, uri);
		}
	}

	/**
	 * Receives the result of a delete operation
	 */
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {

		OnEntityShareActionFinishedListener listener = mListener.get();
		if (listener != null) {
			listener.onEntityShareDelete(token, cookie, result);
		}
	}

	/**
	 * Receives the result of an update operation
	 */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {

		OnEntityShareActionFinishedListener listener = mListener.get();
		if (listener != null) {
			listener.onEntityShareUpdated(token, cookie, result);
		}
	}

	/**
	 * Receives the results of the share insert, update and delete calls.
	 */
	public interface OnEntityShareActionFinishedListener {

		public void onEntityShareSaved(int token, Object cookie, Uri uri);
		public void onEntityShareUpdated(int token, Object cookie, int result);
		public void onEntityShareDelete(int token, Object cookie, int result);
	}
}
