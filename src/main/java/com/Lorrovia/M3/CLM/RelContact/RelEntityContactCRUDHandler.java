/*
 * Relays the completion callbacks of asynchronous insert, update and delete calls on a content
 * resolver to a listener, passing token, cookie and result through unchanged. The listener is held
 * only weakly, so each callback looks it up first and drops the result silently once it has been
 * collected.
 */
package com.Lorrovia.M3.CLM.RelContact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class RelEntityContactCRUDHandler extends AsyncQueryHandler {

	/**
	 * Weak so that a pending operation does not keep the listener alive; get() may return null at
	 * any time.
	 */
	private WeakReference<RelEntityContactCRUDListener> mListener;

	public RelEntityContactCRUDHandler(ContentResolver cr,
			RelEntityContactCRUDListener listener) {
		super(cr);
		mListener = new WeakReference<RelEntityContactCRUDListener>(listener);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		if (getListener() != null) {
			getListener().onRelEntityContactDelete(token, cookie, result);
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		if (getListener() != null) {
			getListener().onRelEntityContactSaved(token, cookie, uri);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		if (getListener() != null) {
			getListener().onRelEntityContactUpdated(token, cookie, result);
		}
	}

	private final RelEntityContactCRUDListener getListener() {
		return mListener.get();
	}

	public interface RelEntityContactCRUDListener {
		void onRelEntityContactSaved(int token, Object cookie, Uri relatedUri);

		void onRelEntityContactUpdated(int token, Object cookie,
				int numberOfUpdatedRows);

		void onRelEntityContactDelete(int token, Object cookie,
				int numberOfUpdatedRows);
	}

}
