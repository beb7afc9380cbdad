/*
 * Exposes one content path, entity_get, that fetches an entity's owner data from a remote service
 * and can also post to the same remote endpoint. onCreate registers mGetOwnerHandler. Its query
 * and update both build an EntityOwnerGetContract.HttpHandler, which turns the content URI's
 * table_name and key parameters into a remote path and query string, and run the request through
 * HttpClient.INSTANCE. The contract's createUri builds the content URI, and convert parses the
 * one-cell reply cursor into a string map.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.branerix.clm.common.StringUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class EntityOwnerContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		addQueryHandler(EntityOwnerGetContract.GET_PATH, mGetOwnerHandler);
		return false;
	}

	public static class EntityOwnerGetContract extends ContentProviderContract<Map<String, String>> {

		private static final String GET_PATH = "entity_get"; //$NON-NLS-1$
		private static final String PARAM_TABLE_NAME = "table_name"; //$NON-NLS-1$
		private static final String POST_FIX = "ID"; //$NON-NLS-1$

		public EntityOwnerGetContract(Class<? extends BaseContentProvider> _provider) {
			super(_provider);
		}

		/**
		 * createUri("Account", "7") gives entity_get?table_name=Account&AccountID=7. The key name
		 * already ends in "ID", so addParameters passes it on unchanged.
		 */
		public Uri createUri(String entityName, String tableId) {
			Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT);
			builder.authority(getAuthority());
			builder.appendEncodedPath(GET_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, entityName);
			builder.appendQueryParameter(entityName + POST_FIX, tableId);
			Uri ownerUri = builder.build();

			return ownerUri;
		}

		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityOwnerContentProvider.class.getName().toLowerCase() + ".get"; //$NON-NLS-1$

		@Override
		public Map<String, String> convert(Cursor cursor) {
			if (cursor.moveToFirst()) {
				String json = cursor.getString(0);
				// The first cell's JSON becomes a map through getResultAsMap; an empty cursor
				// yields null.
				return HttpClient.newJSONConverter(json).getResultAsMap();
			} else {
				return null;
			}
		}

		private static class HttpHandler extends BaseHttpRequestHandler {

			@Override
			protected String getPath(Uri request) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				StringBuilder path = new StringBuilder(String.valueOf(tableName));
				// For table "Account" the path becomes "AccountOwner/GetAccountOwner".
				// String.valueOf turns a missing table name into "null" at the start, while append
				// adds "null" at the later position.
				path.append("Owner/Get").append(tableName).append("Owner"); //$NON-NLS-1$ //$NON-NLS-2$
				return path.toString();
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				String idValue = request.getQueryParameter(tableName + POST_FIX);

				baseUriBuilder.appendQueryParameter(tableName + POST_FIX, idValue);
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor result;
				try {
					String json = response.body().string();

					result = new MatrixCursor(new String[] { "result" }, 1); //$NON-NLS-1$
					result.newRow().add(json);

				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

		}

	}

	/**
	 * query builds its request with createHttpRequest, and update POSTs the values as JSON. insert
	 * and delete do nothing.
	 */
	private QueryHandler mGetOwnerHandler = new QueryHandler() {

		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values));
			// update reuses the same HttpHandler, so the POST goes to the owner path and carries
			// the key as a query parameter, with the values in the body.
			BaseHttpRequestHandler requestHandler = new EntityOwnerGetContract.HttpHandler();

			Request request = requestHandler.createHttpPostRequest(getContext(), uri, body);

			// The response is not inspected: the result is HTTP_OK whenever execute returns, and -1
			// only if it throws IOException.
			int result = -1;

			try {
				@SuppressWarnings("unused")
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = HttpURLConnection.HTTP_OK;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor result = null;

			BaseHttpRequestHandler requestHandler = new EntityOwnerGetContract.HttpHandler();

			Request request = requestHandler.createHttpRequest(getContext(), uri);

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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return EntityOwnerGetContract.CONTENT_TYPE;
		}
	};
}
