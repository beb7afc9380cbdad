/*
 * Fetches the entity shares of one record asynchronously. getSharedList builds a URI from the main
 * table and primary key and starts a query. The inner query handler then parses the first column
 * of the first row as JSON into EntityShare objects. The listener, held weakly, receives the
 * parsed list, an empty list for the no-content code, or null on any other failure.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.Lorrovia.M3.CLM.Api.LocalEntityShareContentProvider;
import com.branerix.clm.common.ErrorCode;
import com.branerix.clm.common.model.EntityShare;
import com.branerix.clm.common.provider.EntityShareContentProvider;
import com.branerix.clm.common.provider.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EntitySharedListHandler {

	private EntitySharedListQueryHandler mQueryHandler;

	public EntitySharedListHandler(ContentResolver cs,
			OnEntitySharedListReceivedListener listener) {
		mQueryHandler = new EntitySharedListQueryHandler(cs, listener);

	}

	public void getSharedList(String mainTableName, String primaryKey) {
		EntityShareContentProvider.EntityShareShareMetaDataListContract contract = new EntityShareContentProvider.EntityShareShareMetaDataListContract(
				LocalEntityShareContentProvider.class);
		// Token 0 is fixed and the table name is passed as the cookie, and neither is read when
		// the query completes.
		mQueryHandler.startQuery(0, mainTableName,
				contract.createUri(mainTableName, primaryKey), null, null,
				null, null);
	}

	private static class EntitySharedListQueryHandler extends
			AsyncQueryHandler {

		private WeakReference<OnEntitySharedListReceivedListener> mListener;

		public EntitySharedListQueryHandler(ContentResolver cr,
				OnEntitySharedListReceivedListener listener) {
			super(cr);
			mListener = new WeakReference<OnEntitySharedListReceivedListener>(
					listener);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			List<EntityShare> sharedList = null;
			// An empty cursor leaves the list null.
			if (cursor.moveToFirst()) {
				String s = cursor.getString(0);
				try {
					sharedList = HttpClient.newJSONConverter(s)
							.getResultAsList(EntityShare.class);
				} catch (Exception e) {
					e.printStackTrace();
					// If the payload fails to parse but equals the no-content error code as text,
					// the request returned no shares, so the listener gets an empty list instead
					// of null.
					if (String.valueOf(ErrorCode.HttpNoContent.value)
							.equalsIgnoreCase(s)) {
						sharedList = new ArrayList<EntityShare>();
					}

				}
			}

			cursor.close();
			OnEntitySharedListReceivedListener listener = mListener.get();
			if (listener != null) {
				listener.onEntitySharedListReceived(sharedList);
			}

		}

	}

	public interface OnEntitySharedListReceivedListener {
		void onEntitySharedListReceived(List<EntityShare> sharedList);
	}
}
