/*
 * Forwards two kinds of content-provider calls to an HTTP server: saving a share and removing an
 * entity by ID. In onCreate, each content path is registered with its query handler. For a save,
 * insert posts a JSON body built from the caller's ContentValues, and query sends a plain request
 * to the same path. For a removal, delete sends a delete request and returns the outcome as a
 * status code. Each contract builds the content URI and parses results, and its HttpHandler turns
 * that URI into a server path and parameters. The HttpHandler also wraps the raw response body as
 * a one-row, single-column cursor. The PARAM_* names have to match between a contract's createUri
 * and its HttpHandler.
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Office365ShareContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		// Both handler fields are assigned by instance initializers during construction, so they
		// are already non-null when registered here.
		addQueryHandler(Office365ShareSaveContract.SAVE_PATH, mShareSaveQueryHandler);
		addQueryHandler(Office365ShareDeleteContract.DELETE_PATH, mShareDeleteQueryHandler);
		return false;
	}
	
	/**
	 * Contract for the Office365 share save content provider.
	 */
	public static class Office365ShareSaveContract extends ContentProviderContract<Map<String, String>> {

		private static final String SAVE_PATH = "entity_share/save/office365";
		private static final String PARAM_TABLE_NAME = "table_name";
		/**
		 * With CURSOR_ITEM_BASE_TYPE this gives
		 * "vnd.android.cursor.item/vnd.com.branerix.clm.common.provider.office365sharecontentprovider.share.save.office365";
		 * getType of the save handler returns it.
		 */
		private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + Office365ShareContentProvider.class.getName().toLowerCase(Locale.getDefault()) 
				+ ".share.save.office365";
		
		/**
		 * Constructor
		 * @param clazz is the provider's class reference extends from <code>BaseContentProvider</code>
		 */
		public Office365ShareSaveContract(Class<? extends BaseContentProvider> clazz) {
			super(clazz);
		}
		
		/**
		 * Create the uri for this content provider and return it
		 * @param tableName is the table name which is associated to object type of share
		 * @return newly created uri
		 */
		public Uri createUri(String tableName) {
			return new Uri.Builder()
					.scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority())
					.appendEncodedPath(SAVE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.build();	
		}
		
		@Override
		public Map<String, String> convert(Cursor data) {
			// An empty cursor gives null; otherwise the first column of the first row holds the
			// raw JSON body stored by HttpHandler.convert, which is parsed into a map.
			Map<String, String> result = null;
			if (data.moveToFirst()) {
				String rawData = data.getString(0);
				HttpClient.HttpResultConverter converter = HttpClient.newJSONConverter(rawData);
				result = converter.getResultAsMap();
			}
			return result;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Share/Save/Office365";
			
			@Override
			protected String getPath(Uri request) {
				// The table name is joined to "Share/Save/Office365" with no separator, so
				// table_name=Activity becomes "ActivityShare/Save/Office365".
				return request.getQueryParameter(PARAM_TABLE_NAME) + URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder builder) {
				//no parameters needed
			}

			@Override
			Cursor convert(Response response) {
				// On an IOException while reading the body, the cursor stays null and null is
				// returned.
				MatrixCursor cursor = null;
				try {
					// The whole body is read as one string and stored unparsed in the single
					// "result" column; the contract's convert does the parsing.
					String rawResponse = response.body().string();
					cursor = new MatrixCursor(new String[] {"result"}, 1);
					cursor.newRow().add(rawResponse);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
			}
		}
	}
	
	private BaseContentProvider.QueryHandler mShareSaveQueryHandler = new BaseContentProvider.QueryHandler() {
	    // Media type of the POST body sent by insert.
	    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor result = null;
			// A fresh handler per call builds the request from the content URI, so the server path
			// comes from its table_name parameter; an IOException gives a null cursor.
			Office365ShareSaveContract.HttpHandler handler = new Office365ShareSaveContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			JSONObject obj = new JSONObject();
			//the access token is sent beside the share entity, not inside it
			String accessToken = values.getAsString("AccessToken");
			// Removing the token mutates the caller's ContentValues, so it does not appear inside
			// the converted share entity. The body becomes {"ActivityShare": {...}, "AccessToken":
			// "..."}. With no token, the null value leaves the "AccessToken" key out, because
			// JSONObject.put removes a key set to null.
			values.remove("AccessToken");
			
			try {
				obj.put("ActivityShare", StringUtils.convertContentValuesToJson(values));
				obj.put("AccessToken", accessToken);
			} catch (JSONException e1) {
				// After a JSONException the partly built object is still sent.
				e1.printStackTrace();
			}
			RequestBody body = RequestBody.create(JSON, obj.toString());
			
			Office365ShareSaveContract.HttpHandler handler = new Office365ShareSaveContract.HttpHandler();
			// The POST goes to the same server path as query, taken from the URI's table_name.
			Request request = handler.createHttpPostRequest(getContext(), uri, body);
			Uri result = null;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				if (response.success())
					result = uri;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Observers are notified whether the request succeeded, failed or threw; the uri is
			// returned only on success, and null otherwise.
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return Office365ShareSaveContract.CONTENT_TYPE;
		}	
	};
	
	/**
	 * Contract for the Office365 share removal content provider.
	 */
	public static class Office365ShareDeleteContract extends ContentProviderContract<Boolean> {

		private static final String DELETE_PATH = "entity/table_remove/office365";
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_ID = "id";
		private static final String PARAM_ACCESS_TOKEN = "AccessToken";
		
		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + Office365ShareContentProvider.class.getName().toLowerCase(Locale.getDefault()) 
				+ ".entity.table_remove.office365";
		
		/**
		 * delete returns this in place of a row count when the server reports success, so callers
		 * compare the int from ContentResolver.delete against it.
		 */
		public static final int DELETE_SUCCESS = 200;
		
		/**
		 * Constructor
		 * @param clazz is the provider's class reference extends from <code>BaseContentProvider</code>
		 */
		public Office365ShareDeleteContract(Class<? extends BaseContentProvider> clazz) {
			super(clazz);
		}
		
		public Uri createUri(String tableName, String id, String accessToken) {
			// The access token travels in the content URI as a query parameter, and
			// HttpHandler.addParameters later copies it into the HTTP query.
			return new Uri.Builder()
					.scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority())
					.appendEncodedPath(DELETE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(PARAM_ID, id)
					.appendQueryParameter(PARAM_ACCESS_TOKEN, accessToken)
					.build();	
		}
		
		@Override
		public Boolean convert(Cursor data) {
			Boolean convertedResult = null;
			// An empty cursor counts as failure (false) instead of null, unlike the save
			// contract's convert.
			if (data.moveToFirst()) {
				String rawData = data.getString(0);
				HttpClient.HttpResultConverter converter = HttpClient.newJSONConverter(rawData);
				convertedResult = converter.getResult(Boolean.class);
			} else {
				convertedResult = false;
			}
			return convertedResult;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {
			
			private static final String URL_PATH = "/RemoveByID";
			private static final String PARAM_HTTP_TABLE_NAME_POSTFIX = "ID";

			@Override
			protected String getPath(Uri request) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				// For table "sysbiz_common_addresstype" the server path is
				// "sysbiz_common_addresstype/RemoveByID".
				return tableName + URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder builder) {	
				//for example sysbiz_common_addresstype has sysbiz_common_addresstypeID in column definition
				//so that's why we have to append the table name with "ID" string
				builder.appendQueryParameter(
						request.getQueryParameter(PARAM_TABLE_NAME) + PARAM_HTTP_TABLE_NAME_POSTFIX, 
						request.getQueryParameter(PARAM_ID));
				// Continuing the example with id "42" gives
				// sysbiz_common_addresstypeID=42&AccessToken=<token> in the HTTP query.
				builder.appendQueryParameter(PARAM_ACCESS_TOKEN, request.getQueryParameter(PARAM_ACCESS_TOKEN));
			}

			@Override
			Cursor convert(Response response) {
				// Same wrapping as the save handler: the body goes into one "result" row, or null
				// is returned if reading it fails.
				MatrixCursor cursor = null;
				try {
					String rawResponse = response.body().string();
					cursor = new MatrixCursor(new String[] {"result"}, 1);
					cursor.newRow().add(rawResponse);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
			}
		}
	}
	
	private BaseContentProvider.QueryHandler mShareDeleteQueryHandler = new BaseContentProvider.QueryHandler() {
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// Only delete does work on this path; query and insert return null, and update returns
			// 0.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			Office365ShareDeleteContract.HttpHandler handler = new Office365ShareDeleteContract.HttpHandler();
			Request request = handler.createHttpDeleteRequest(getContext(), uri);
			//the result is reported as a response code, -1 when the request failed
			int responseCode = -1;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				if (response.success()) {
					// Success yields 200, a failed response yields its error value, and an
					// IOException leaves -1. Observers are notified in all three cases.
					responseCode =Office365ShareDeleteContract.DELETE_SUCCESS;
				} else {
					responseCode = response.getError().value;
				}
			} catch (IOException e) {
				//just swallow it
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return responseCode;
		}

		@Override
		public String getType(Uri uri) {
			return Office365ShareDeleteContract.CONTENT_TYPE;
		}
	};
}
