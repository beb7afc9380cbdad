/*
 * Saves, updates and deletes a notebook on a server through content-provider calls, with each
 * operation mapped to its own path and HTTP request. onCreate registers one handler per path.
 * Saving goes through insert, updating through update, and deleting through either query or delete
 * on the delete path. Save and update turn the ContentValues into a JSON body and POST it, while
 * delete sends an HTTP DELETE whose server path and parameters come from the table name carried in
 * the content URI. Each contract's HttpHandler stores the raw response body in a one-row "result"
 * cursor, which the contract's convert reads back as a Boolean.
 */
package com.branerix.clm.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.StringUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Office365NotebookContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		// Each path matches the constant the corresponding contract's createUri appends, so URIs
		// built by a contract reach the handler registered under that path.
		addQueryHandler(Office365NotebookSaveContract.SAVE_PATH, mSaveDefaultNotebookHandler);
		addQueryHandler(Office365NotebookUpdateContract.UPDATE_PATH, mUpdateDefaultNotebookHandler);
		addQueryHandler(Office365NotebookDeleteContract.DELETE_PATH, mRemoveNotebookHandler);
		return true;
	}

	/**
	 * Handler for the save path; insert is the only method here that sends a request.
	 */
	private QueryHandler mSaveDefaultNotebookHandler = new QueryHandler() {

		// TODO : move this to BaseHttpRequestHandler
		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return Office365NotebookSaveContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			JSONObject entityJson = new JSONObject();

			// AccessToken is taken out of the caller's ContentValues, which is modified in place,
			// before the values are converted. As a result the token is sent only as a top-level
			// field and not inside ActivityNotebook.
			String accessToken = values.getAsString("AccessToken");
			values.remove("AccessToken");
			try {
				// The resulting body has the form {"ActivityNotebook": <remaining values as JSON>,
				// "AccessToken": <token>}.
				entityJson.put("ActivityNotebook", StringUtils.convertContentValuesToJson(values));
				entityJson.put("AccessToken", accessToken);
			} catch (JSONException e1) {
				// TODO : log should indicate the ActivityNotebook couldn't be parsed to JSON
				e1.printStackTrace();
			}

			RequestBody requestBody = RequestBody.create(JSON, entityJson.toString());

			Office365NotebookSaveContract.HttpHandler handler = new Office365NotebookSaveContract.HttpHandler();
			Request request = handler.createHttpPostRequest(getContext(), uri, requestBody);
			Uri result = null;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				// insert returns the given uri when the response reports success, and null when
				// the response reports failure or the request throws IOException.
				if (!response.success()) {
					int errorValue = response.getError().value;
				} else {
					result = uri;
				}
			} catch (IOException e) {
				e.printStackTrace(); // TODO: handle exception
			}

			// TODO: do we need to notify more specific?
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

	};

	private QueryHandler mUpdateDefaultNotebookHandler = new QueryHandler() {

		// TODO : move this to BaseHttpRequestHandler
		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return Office365NotebookUpdateContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Builds the same body as the save handler's insert, with AccessToken moved out of the
			// values and into a top-level field.
			JSONObject entityJson = new JSONObject();

			String accessToken = values.getAsString("AccessToken");
			values.remove("AccessToken");
			try {
				entityJson.put("ActivityNotebook", StringUtils.convertContentValuesToJson(values));
				entityJson.put("AccessToken", accessToken);
			} catch (JSONException e1) {
				// TODO : log should indicate the ActivityNotebook couldn't be parsed to JSON
				e1.printStackTrace();
			}

			RequestBody requestBody = RequestBody.create(JSON, entityJson.toString());

			Office365NotebookUpdateContract.HttpHandler handler = new Office365NotebookUpdateContract.HttpHandler();
			Request request = handler.createHttpPostRequest(getContext(), uri, requestBody);
			// The return value is an HTTP-style status rather than a row count: 200 on success,
			// the error's value on a failed response, and -1 if the request throws IOException.
			int result = -1; // assume failure
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				if (response.success()) {
					result = HttpURLConnection.HTTP_OK;
				} else {
					result = response.getError().value;
				}
			} catch (IOException e) {
				e.printStackTrace(); // TODO: handle exception
			}

			return result;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

	};

	/**
	 * Delete handler: query returns the raw response cursor for the contract to parse, while
	 * delete returns a status code.
	 */
	private QueryHandler mRemoveNotebookHandler = new QueryHandler() {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

			Office365NotebookDeleteContract.HttpHandler handler = new Office365NotebookDeleteContract.HttpHandler();
			Request request = handler.createHttpDeleteRequest(getContext(), uri);
			Cursor cursor = null;
			try {
				ContentProviderResponse r = HttpClient.INSTANCE.execute(request, handler);
				// The cursor holds the unparsed response body under "result", which
				// Office365NotebookDeleteContract.convert turns into a Boolean.
				cursor = r.data;
			} catch (IOException e) {
				e.printStackTrace();
				// TODO handle response
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			Office365NotebookDeleteContract.HttpHandler handler = new Office365NotebookDeleteContract.HttpHandler();
			Request request = handler.createHttpDeleteRequest(getContext(), uri);
			// Follows the same status convention as update: 200, the error's value, or -1 on
			// IOException.
			int result = -1;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);

				if (response.success()) {
					result = HttpURLConnection.HTTP_OK;
				} else {
					result = response.getError().value;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * The contract builds save URIs and reads the server's reply as a Boolean.
	 */
	public static class Office365NotebookSaveContract extends ContentProviderContract<Boolean> {

		public static final String SAVE_PATH = "notebook/save_notebook/office365";
		public static final String PARAM_TABLE_NAME = "table_name";

		protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
				+ Office365NotebookContentProvider.class.getName()
				.toLowerCase(Locale.getDefault()) + ".notebook.save.office365";

		public Office365NotebookSaveContract(Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName) {
			Uri result = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(SAVE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.build();
			return result;
		}
		
		@Override
		public Boolean convert(Cursor data) {
			Boolean result = Boolean.FALSE;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				// The stored body is parsed by the JSON converter's getResult as a Boolean. An
				// empty cursor gives FALSE.
				result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
			}
			return result;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_SAVE_PATH = "Notebook/SaveNotebook/Office365";

			@Override
			protected String getPath(Uri request) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				// The table name is prefixed directly to the suffix with no separator, so table
				// "T" gives "TNotebook/SaveNotebook/Office365".
				String path = tableName + URL_SAVE_PATH;
				return path;
			}

			/**
			 * No query parameters are added, because all of the data travels in the POST body.
			 */
			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override // TODO: is this convert good, or should we use a EntityConverter ?
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					String json = response.body().string();
					// The body is stored unparsed; parsing happens later in the contract's
					// convert.
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(json);

				} catch (IOException e) {
					e.printStackTrace();
					// TODO exception handling
				}
				return cursor;
			}
		}


	}

	public static class Office365NotebookDeleteContract extends ContentProviderContract<Boolean> {

		public static final String DELETE_PATH = "notebook/delete_notebook_by_id/access_token";

		private static final String PARAM_TABLE_NAME = "table_name";
		
		private static final String PARAM_ACCESS_TOKEN = "AccessToken";
		private static final String PARAM_PRIMARY_KEY_NAME = "NotebookID";

		protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
				+ Office365NotebookContentProvider.class.getName()
				.toLowerCase(Locale.getDefault()) + ".notebook.delete_notebook_by_id.access_token";

		public Office365NotebookDeleteContract(Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		/**
		 * Example: createUri("T", "42", tok) builds
		 * .../notebook/delete_notebook_by_id/access_token?table_name=T&TNotebookID=42&AccessToken=tok.
		 * The key parameter's name is the table name plus "NotebookID", the same text as
		 * HttpHandler.POST_FIX, so addParameters can rebuild that name to read the key back.
		 */
		public Uri createUri(String tableName, String primaryKeyValue, String accessToken) {
			Uri result = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(DELETE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(tableName + PARAM_PRIMARY_KEY_NAME, primaryKeyValue)
					.appendQueryParameter(PARAM_ACCESS_TOKEN, accessToken)
					.build();
			return result;
		}

		@Override
		public Boolean convert(Cursor data) {
			// Boolean.parseBoolean returns true only for a body equal to "true", ignoring case.
			// Any other text, including a JSON-wrapped value, gives false, and so does an empty
			// cursor.
			boolean result = false;
			if (data.moveToFirst()) {
				try {
					String json = data.getString(0);
					result = Boolean.parseBoolean(json);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			public static final String POST_FIX = "NotebookID";
			public static final String URL_REMOVE_PATH = "Notebook/RemoveByID";

			@Override
			protected String getPath(Uri request) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				// The server path is the table name followed directly by the suffix, so table "T"
				// gives "TNotebook/RemoveByID".
				return tableName + URL_REMOVE_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Forwards TNotebookID and AccessToken from the content URI into the server query.
				// The table_name parameter itself is not sent; it only shapes the path and the
				// key's parameter name.
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);

				builder.appendQueryParameter(tableName + POST_FIX,
						request.getQueryParameter(tableName + POST_FIX));

				builder.appendQueryParameter(PARAM_ACCESS_TOKEN,
						request.getQueryParameter(PARAM_ACCESS_TOKEN));
			}

			@Override
			Cursor convert(Response response) {
				// The cursor is created before the body is read, so an IOException returns null
				// explicitly rather than an empty cursor.
				MatrixCursor cursor = new MatrixCursor(new String[] { "result" }, 1);
				try {
					String json = response.body().string();
					cursor.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				return cursor;
			}
		}

	}

	/**
	 * The contract builds update URIs and reads the server's reply as a Boolean, in the same way
	 * as the save contract.
	 */
	public static class Office365NotebookUpdateContract extends ContentProviderContract<Boolean> {

		private static final String PARAM_TABLE_NAME = "table_name";
		public static final String UPDATE_PATH = "notebook/update_notebook/office365";

		protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
				+ Office365NotebookContentProvider.class.getName()
				.toLowerCase(Locale.getDefault())
				+ ".notebook.update.office365";

		public Office365NotebookUpdateContract(Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(String tableName) {
			Uri result = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(UPDATE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.build();
			return result;
		}

		@Override
		public Boolean convert(Cursor data) {
			Boolean result = Boolean.FALSE;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
			}
			return result;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_UPDATE_PATH = "Notebook/UpdateNotebook/Office365";

			@Override
			protected String getPath(Uri request) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				// For table "T" this yields "TNotebook/UpdateNotebook/Office365".
				String path = tableName + URL_UPDATE_PATH;
				return path;
			}

			/**
			 * Left empty because the notebook data and token travel in the POST body built by the
			 * update handler.
			 */
			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					String json = response.body().string();
					// TODO: migrate this. Utility story to the library or move to the base*
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(json);

				} catch (IOException e) {
					e.printStackTrace();
					// TODO exception handling
				}
				return cursor;
			}
		}

	}

}
