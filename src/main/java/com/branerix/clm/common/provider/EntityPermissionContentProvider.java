/*
 * Provides one content path, permissiontable, that loads a user's entity permissions from a remote
 * service. The contract builds a content URI that carries crmuserid. The handler's query turns it
 * into a request to CRMUser/EntityPermissionsForUser with CRMUserID, runs the request through
 * HttpClient.INSTANCE, and returns the reply as a one-cell cursor. convert then parses that cell
 * as an array of EntityPermissionMetaData and wraps it in an EntityPermissionTable.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.branerix.clm.common.model.EntityPermissionMetaData;
import com.branerix.clm.common.model.EntityPermissionTable;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

public abstract class EntityPermissionContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		addQueryHandler(EntityPermissionContract.PATH, mPermissionHandler);
		return true;
	}

	public static class EntityPermissionContract extends ContentProviderContract<EntityPermissionTable> {

		private static final String PARAM_CRMUSER_ID = "crmuserid"; //$NON-NLS-1$

		public EntityPermissionContract(Class<? extends BaseContentProvider> _provider) {
			super(_provider);
		}

		private static final String PATH = "permissiontable"; //$NON-NLS-1$
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityPermissionContentProvider.class.getName().toLowerCase(Locale.getDefault()) + ".permission"; //$NON-NLS-1$

		public Uri createUri(String userId) {
			Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT);
			builder.authority(getAuthority());
			builder.appendPath(PATH);
			// createUri("15") gives permissiontable?crmuserid=15 under the contract's authority.
			builder.appendQueryParameter(PARAM_CRMUSER_ID, userId);

			Uri permissionUri = builder.build();

			return permissionUri;
		}

		@Override
		public EntityPermissionTable convert(Cursor cursor) {
			EntityPermissionTable permissionTable = null;
			// An empty cursor yields null rather than an empty table.
			if (cursor.moveToFirst()) {
				String json = cursor.getString(0);
				// The reply must be a JSON array that matches EntityPermissionMetaData.
				EntityPermissionMetaData[] permissions = HttpClient.newJSONConverter(json).getResult(EntityPermissionMetaData[].class);
				permissionTable = new EntityPermissionTable();
				permissionTable.setPermissions(permissions);
			}
			return permissionTable;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String _PARAM_CRMUSER_ID = "CRMUserID"; //$NON-NLS-1$
			private static final String _PATH = "CRMUser/EntityPermissionsForUser"; //$NON-NLS-1$

			@Override
			protected String getPath(Uri request) {
				// The remote path is fixed and ignores the URI; only the user ID varies between
				// requests.
				return _PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
				// The lower-case content parameter is renamed to CRMUserID for the remote call.
				String userId = request.getQueryParameter(PARAM_CRMUSER_ID);
				baseUriBuilder.appendQueryParameter(_PARAM_CRMUSER_ID, userId);
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor result = null;
				String json;
				try {
					json = response.body().string();
					// The whole body goes into one cell of a "results" column. On an IOException,
					// result stays null.
					result = new MatrixCursor(new String[] { "results" }, 1); //$NON-NLS-1$
					result.newRow().add(json);
					result.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

		}
	}

	/**
	 * Only query does work; delete, update and insert do nothing and return 0 or null.
	 */
	private QueryHandler mPermissionHandler = new QueryHandler() {

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			BaseHttpRequestHandler requestHandler = new EntityPermissionContract.HttpHandler();

			Request request = requestHandler.createHttpRequest(getContext(), uri);

			Cursor result = null;

			try {
				// An IOException is printed and leaves the returned cursor null.
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return EntityPermissionContract.CONTENT_TYPE;
		}
	};
}
