package com.Lorrovia.M3.CLM.Handler;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Asynchronously handles the insert, update and delete operations in the content provider.
 *
 */
public class EntityAsyncHandler extends AsyncQueryHandler {

	// Keeps a weak reference of the implementing class
	private WeakReference<OnEntityActionFinishedListener> mListener = null;
	
	public EntityAsyncHandler(ContentResolver cr,
							  OnEntityActionFinishedListener listener) {
		
		super(cr);
		// Weak so this handler does not keep the listener alive. Once it is collected, results are
		// dropped without notice.
		mListener = new WeakReference<OnEntityActionFinishedListener>(listener);
	}
	
	/**
	 * Receives the result of an insert operation
	 */
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		
		// Callbacks run on the thread whose Looper created this handler. Token and cookie come
		// back unchanged from the matching start call.
		OnEntityActionFinishedListener listener = mListener.get(); 
		if (listener != null) {
			listener.onEntitySaved(token, cookie, uri);
		}
	}

	/**
	 * Receives the result of a delete operation
	 */
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		
		OnEntityActionFinishedListener listener = mListener.get(); 
		if (listener != null) {
			listener.onEntityDelete(token, cookie, result);
		}
	}

	/**
	 * Receives the result of an update operation
	 */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		
		OnEntityActionFinishedListener listener = mListener.get(); 
		if (listener != null) {
			listener.onEntityUpdated(token, cookie, result);
		}
	}

	/**
	 * One method per operation kind. An implementor must provide all three even if it starts only
	 * one kind.
	 */
	public interface OnEntityActionFinishedListener {
	
		public void onEntitySaved(int token, Object cookie, Uri uri);
		public void onEntityDelete(int token, Object cookie, int result);
		public void onEntityUpdated(int token, Object cookie, int result);
	}
}
