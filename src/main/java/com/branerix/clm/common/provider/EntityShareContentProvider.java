/*
 * Bridges content-provider calls for entity sharing to HTTP requests against a remote server.
 * onCreate maps each content path to a QueryHandler, and a handler pairs a contract's HttpHandler
 * with the shared HttpClient.INSTANCE to build, run and convert the request. Each nested contract
 * works on both ends of that trip: createUri encodes a table name, and where needed a key, into a
 * content uri, and its HttpHandler reads the same query parameters back to build the server path
 * and query. The server's reply reaches the caller as a one-row cursor holding the raw JSON, and
 * the contract's convert(Cursor) parses it into entity shares, a map or a boolean.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.StringUtils;
import com.branerix.clm.common.model.EntityShare;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class EntityShareContentProvider extends BaseContentProvider {

	/**
	 * Read-only handler for the user-list path; update, insert, getType and delete return 0 or
	 * null.
	 */
	private QueryHandler mGetUserListQueryHandler = new QueryHandler() {

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// Turns the content uri into a server request through the user-list HttpHandler and
			// returns the cursor it produced; an IOException is printed and yields a null cursor.
			Cursor data = null;
			BaseHttpRequestHandler handler = new EntityShareUserListContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						request, handler);
				data = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};
	/**
	 * Read-only handler for the share metadata list; only query talks to the server.
	 */
	private QueryHandler mGetSharedListQueryHandler = new QueryHandler() {

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// Same flow as the user-list query, but the request goes to the metadata-list server
			// path.
			Cursor data = null;
			BaseHttpRequestHandler handler = new EntityShareShareMetaDataListContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						request, handler);
				data = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};
	/**
	 * Registered for both the create and the save paths: query sends a request through the Create
	 * handler, while insert posts a body through the Save handler.
	 */
	private QueryHandler mShareCreateQueryHandler = new QueryHandler() {

		// Media type for the POST body built in insert.
		private final MediaType JSON = MediaType
				.parse("application/json; charset=utf-8");

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor data = null;
			// A query yields a one-row cursor of raw JSON, which EntityShareCreateContract.convert
			// turns into a map.
			BaseHttpRequestHandler handler = new EntityShareCreateContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						request, handler);
				data = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The ContentValues become the JSON body of a POST; the uri only supplies the table
			// name for the server path.
			String json = StringUtils.convertContentValuesToJsonString(values);
			RequestBody body = RequestBody.create(JSON, json);
			BaseHttpRequestHandler handler = new EntityShareSaveContract.HttpHandler();
			Request request = handler.createHttpPostRequest(getContext(), uri,
					body);
			Uri result = null;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						request, handler);
				// The caller gets the input uri back only when the save worked, and null otherwise.
				if (response.success())
					result = uri;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Observers of the uri are notified whether the save succeeded, failed or threw, so
			// they re-read even after a failed save.
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		}

		@Override
		public String getType(Uri uri) {
			return EntityShareCreateContract.CONTENT_TYPE;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};
	/**
	 * Handles only delete; the other operations return 0 or null.
	 */
	private QueryHandler mDeleteTableHandler = new QueryHandler() {
		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return EntityContentProvider.TableUpdateContract.CONTENT_TYPE;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// delete() returns a status token, not a row count: HTTP_OK on success, the server's error
			// value on failure, and -1 if the request threw.
			int result = -1;

			// The delete contract's handler builds a DELETE request from the table name and the
			// primarykey parameter of the uri.
			EntityShareDeleteContract.HttpHandler handler = new EntityShareDeleteContract.HttpHandler();
			Request request = handler.createHttpDeleteRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						request, handler);
				if (response.success()) {
					// HTTP_OK is a fixed token meaning success. It is not read from the HTTP response.
					result = HttpURLConnection.HTTP_OK;
				} else {
					result = response.getError().value;
				}
			} catch (IOException e) {
				// a failed request leaves the result at -1
			}

			// Notification runs on every outcome, including the -1 case.
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		}

	};

	/**
	 * Binds each content path to its handler; the create and save paths share one handler object,
	 * and its query or insert method picks the server endpoint.
	 */
	@Override
	public boolean onCreate() {
		addQueryHandler(EntityShareCreateContract.CREATE_PATH,
				mShareCreateQueryHandler);
		addQueryHandler(EntityShareSaveContract.SAVE_PATH,
				mShareCreateQueryHandler);
		addQueryHandler(
				EntityShareShareMetaDataListContract.GET_PATH,
				mGetSharedListQueryHandler);
		addQueryHandler(EntityShareUserListContract.GET_PATH,
				mGetUserListQueryHandler);
		addQueryHandler(EntityShareDeleteContract.DELETE_PATH,
				mDeleteTableHandler);
		return false;
	}

	/**
	 * Content uri and server mapping for the list of share metadata of one entity row.
	 */
	public static class EntityShareShareMetaDataListContract extends
			ContentProviderContract<List<EntityShare>> {
		private static final String GET_PATH = "entity_share/share_meta_data_list";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_POST_FIX = "ID";
		/**
		 * Built from the lower-cased class name under the default locale, giving
		 * vnd.android.cursor.item/vnd.<lower-cased class name>.share.meta_data_list.
		 */
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ EntityCrudContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".share.meta_data_list";

		public EntityShareShareMetaDataListContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName, String primaryKey) {
			Uri uri = new Uri.Builder().scheme("content")
					.authority(getAuthority()).appendEncodedPath(GET_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(tableName + PARAM_POST_FIX, primaryKey)
					.build();
			return uri;
		}

		@Override
		public List<EntityShare> convert(Cursor data) {
			List<EntityShare> result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResultAsList(
						EntityShare.class);
			}
			return result;
		}

		/**
		 * Maps the content uri onto the server request and wraps the reply in a cursor.
		 */
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Share/ShareMetaDataList";
			private static final String URL_PARAM_POST_FIX = "ID";

			@Override
			protected String getPath(Uri request) {
				// The table name is prefixed directly with no separator: "Order" gives
				// "OrderShare/ShareMetaDataList", and a missing table_name gives
				// "nullShare/ShareMetaDataList" through String.valueOf.
				StringBuilder path = new StringBuilder(
						String.valueOf(request.getQueryParameter(PARAM_TABLE_NAME)));
				return path.append(URL_PATH).toString();
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Copies the key under the same name it had on the content uri; both suffixes are
				// "ID", so "OrderID=7" on the uri becomes "OrderID=7" on the server request.
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				builder.appendQueryParameter(
						tableName + URL_PARAM_POST_FIX,
						request.getQueryParameter(tableName + PARAM_POST_FIX));
			}

			@Override
			Cursor convert(Response response) {
				// Reads the whole response body as text and stores it in a single row of a
				// one-column cursor named "result"; a read failure returns null.
				MatrixCursor data = null;
				try {
					String json = response.body().string();
					data = new MatrixCursor(new String[] { "result" }, 1);
					data.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

		}

	}

	/**
	 * Same shape as the metadata-list contract, but the server path is Share/UsersList and the
	 * result is the list of users for the entity row.
	 */
	public static class EntityShareUserListContract extends
			ContentProviderContract<List<EntityShare>> {
		private static final String GET_PATH = "entity_share/user_list";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_POST_FIX = "ID";
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ EntityCrudContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".share.meta_data_list";

		public EntityShareUserListContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName, String primaryKey) {
			Uri uri = new Uri.Builder().scheme("content")
					.authority(getAuthority()).appendEncodedPath(GET_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(tableName + PARAM_POST_FIX, primaryKey)
					.build();
			return uri;
		}

		@Override
		public List<EntityShare> convert(Cursor data) {
			List<EntityShare> result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResultAsList(
						EntityShare.class);
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Share/UsersList";
			private static final String URL_PARAM_POST_FIX = "ID";

			@Override
			protected String getPath(Uri request) {
				// "Order" gives "OrderShare/UsersList".
				StringBuilder path = new StringBuilder(
						String.valueOf(request.getQueryParameter(PARAM_TABLE_NAME)));
				return path.append(URL_PATH).toString();
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Passes the <table>ID key through unchanged to the server query.
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				builder.appendQueryParameter(
						tableName + URL_PARAM_POST_FIX,
						request.getQueryParameter(tableName + PARAM_POST_FIX));
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor data = null;
				try {
					String json = response.body().string();
					data = new MatrixCursor(new String[] { "result" }, 1);
					data.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

		}

	}
	
	/**
	 * Create request for a table; the reply is parsed as a string map.
	 */
	public static class EntityShareCreateContract extends
			ContentProviderContract<Map<String, String>> {

		private static final String CREATE_PATH = "entity_share/create";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ EntityCrudContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".share.create";

		public EntityShareCreateContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName) {
			Uri uri = new Uri.Builder().scheme("content").authority(getAuthority())
					.appendEncodedPath(CREATE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName).build();
			return uri;
		}

		@Override
		public Map<String, String> convert(Cursor data) {
			// First row, column 0, parsed as a JSON map; an empty cursor gives null.
			Map<String, String> result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResultAsMap();
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Share/Create";

			@Override
			protected String getPath(Uri request) {
				// "Order" gives "OrderShare/Create".
				StringBuilder path = new StringBuilder(
						String.valueOf(request.getQueryParameter(PARAM_TABLE_NAME)));
				return path.append(URL_PATH).toString();
			}

			/**
			 * No query parameters are sent; the table name travels only in the path.
			 */
			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor data = null;
				try {
					String json = response.body().string();
					data = new MatrixCursor(new String[] { "result" }, 1);
					data.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
		}
	}
	
	/**
	 * Save request for a table; used by insert, where the body carries the data.
	 */
	public static class EntityShareSaveContract extends
			ContentProviderContract<Map<String, String>> {

		private static final String SAVE_PATH = "entity_share/save";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ EntityCrudContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".share.save";

		public EntityShareSaveContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName) {
			Uri uri = new Uri.Builder().scheme("content").authority(getAuthority())
					.appendEncodedPath(SAVE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName).build();
			return uri;
		}

		@Override
		public Map<String, String> convert(Cursor data) {
			Map<String, String> result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResultAsMap();
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Joined to the table name: "Order" gives "OrderShare/Save".
			 */
			private static final String URL_PATH = "Share/Save";

			@Override
			protected String getPath(Uri request) {
				StringBuilder path = new StringBuilder(
						String.valueOf(request.getQueryParameter(PARAM_TABLE_NAME)));
				return path.append(URL_PATH).toString();
			}

			/**
			 * The saved fields go in the JSON body, so no query parameters are added.
			 */
			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor data = null;
				try {
					String json = response.body().string();
					data = new MatrixCursor(new String[] { "result" }, 1);
					data.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
		}
	}

	/**
	 * Delete by key for one entity row.
	 */
	public static class EntityShareDeleteContract extends
			ContentProviderContract<Boolean> {
		private static final String DELETE_PATH = "entity_share/deletebyid";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_PRIMARY_KEY = "primarykey";
		@SuppressWarnings("unused")
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ EntityCrudContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".share.deletebyid";

		public EntityShareDeleteContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		/**
		 * The key goes under the fixed name "primarykey"; the HttpHandler renames it to <table>ID
		 * for the server.
		 */
		public Uri createUri(String tableName, String primaryKey) {
			Uri uri = new Uri.Builder().scheme("content")
					.authority(getAuthority()).appendEncodedPath(DELETE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(PARAM_PRIMARY_KEY, primaryKey)
					.build();
			return uri;
		}

		@Override
		public Boolean convert(Cursor data) {
			Boolean result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = Boolean.parseBoolean(json);
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * The leading slash separates table and action: "Order" gives "Order/DeleteByID".
			 */
			private static final String URL_PATH = "/DeleteByID";

			@Override
			protected String getPath(Uri request) {
				StringBuilder path = new StringBuilder(
						String.valueOf(request.getQueryParameter(PARAM_TABLE_NAME)));
				return path.append(URL_PATH).toString();
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Example: table_name=Order&primarykey=7 on the content uri becomes OrderID=7 on
				// the server request.
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				builder.appendQueryParameter(tableName + "ID",
						request.getQueryParameter(PARAM_PRIMARY_KEY));
			}

			@Override
			Cursor convert(Response response) {
				// Same wrapping as the other handlers: the raw body in one "result" row, or null
				// if reading fails.
				MatrixCursor data = null;
				try {
					String json = response.body().string();
					data = new MatrixCursor(new String[] { "result" }, 1);
					data.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
		}
	}
}
