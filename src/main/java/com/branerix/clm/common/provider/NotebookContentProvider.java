/*
 * Turns notebook operations made through content provider calls into HTTP requests, and turns the
 * replies back into cursors or status codes. onCreate registers one QueryHandler per uri path.
 * Each handler builds an OkHttp request with the matching contract's HttpHandler, runs it through
 * HttpClient.INSTANCE, and returns the response's cursor or an int outcome. Each nested contract
 * pairs two parts. Its createUri builds the content uri that carries table_name and any key. Its
 * HttpHandler turns that uri into a server path prefixed by the table name and wraps the raw body
 * as a one-row cursor with a single result column. The contract's convert reads column 0 of the
 * first row of such a cursor back into a Boolean, String or JSONObject.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler waits for HttpClient.INSTANCE.execute to return before it answers, so every
 * provider call blocks for the whole length of its request.
 */
public abstract class NotebookContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {

		// Each path constant is the same one the matching contract's createUri appends, so a uri
		// built by a contract carries the path its handler is registered under here. The handler
		// fields are assigned during construction, so they are already set when onCreate runs.
		addQueryHandler(NotebookGetContract.GET_PATH, mGetNotebookHandler);
		addQueryHandler(NotebookGetDefaultContract.GET_PATH, mGetDefaultNotebookHandler);
		addQueryHandler(NotebookCreateContract.CREATE_PATH, mCreateNotebookHandler);
		addQueryHandler(NotebookCreateDefaultContract.CREATE_PATH, mCreateDefaultNotebookHandler);
		addQueryHandler(NotebookSaveContract.SAVE_PATH, mSaveDefaultNotebookHandler);
		addQueryHandler(NotebookUpdateContract.UPDATE_PATH, mUpdateDefaultNotebookHandler);
		addQueryHandler(NotebookDefaultNotebookDescriptionContract.DESCRIPTION_PATH, mDescriptionHandler);
		addQueryHandler(NotebookDeleteContract.DELETE_PATH, mRemoveNotebookHandler);

		// Returning true tells the platform that the provider has loaded.
		return true;
	}

	/**
	 * Serves both query and delete with the same request. query returns the server's reply as a
	 * cursor, while delete reduces it to a status code. Each call builds a fresh
	 * NotebookDeleteContract.HttpHandler.
	 */
	private BaseContentProvider.QueryHandler mRemoveNotebookHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			// Stays null when execute throws IOException.
			Cursor result = null;

			NotebookDeleteContract.HttpHandler deleteRequestHandler = new NotebookDeleteContract.HttpHandler();
            // Uses the handler's delete builder rather than createHttpRequest, so this query sends
            // the same kind of request as delete below.
            Request request = deleteRequestHandler.createHttpDeleteRequest(getContext(), uri);

            try {
                // The handler instance that built the request is also passed to execute, so
                // building the request and reading the reply stay tied to one contract.
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, deleteRequestHandler);
                result = response.data;

            } catch (IOException e) {
                e.printStackTrace();
            }

			return result;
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
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {

			// Returned unchanged only when execute throws IOException.
			int result = -1;

			NotebookDeleteContract.HttpHandler deleteRequestHandler = new NotebookDeleteContract.HttpHandler();
			Request request = deleteRequestHandler.createHttpDeleteRequest(getContext(), uri);

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, deleteRequestHandler);
				// Success is reported as HTTP_OK; otherwise the error's own value is returned.
				if (response.success())
					result = HttpURLConnection.HTTP_OK;
				else
					result = response.getError().value;

			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

	};

	/**
	 * Fetches the default notebook description. Only query does any work; getType names the
	 * description content type, and the other operations return null or 0.
	 */
	private BaseContentProvider.QueryHandler mDescriptionHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			Cursor result = null;

			// Built with the plain createHttpRequest and no body, unlike the save and update
			// handlers, which post JSON.
			BaseHttpRequestHandler getRequestHandler = new NotebookDefaultNotebookDescriptionContract.HttpHandler();
            Request request = getRequestHandler.createHttpRequest(getContext(), uri);

            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, getRequestHandler);
                result = response.data;

            } catch (IOException e) {
                e.printStackTrace();

            }

			return result;
		}

		@Override
		public String getType(Uri uri) {
			return NotebookDefaultNotebookDescriptionContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};

	/**
	 * Looks up one notebook. The table name and id both travel as query parameters of the uri.
	 */
	private QueryHandler mGetNotebookHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
		                    String[] selectionArgs, String sortOrder) {

			Cursor result = null;

			BaseHttpRequestHandler getRequestHandler = new NotebookGetContract.HttpHandler();
			// The handler reads table_name and id back out of this content uri in its getPath and
			// addParameters.
			Request request = getRequestHandler.createHttpRequest(getContext(), uri);

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, getRequestHandler);
				result = response.data;

			} catch (IOException e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		public String getType(Uri uri) {
			return NotebookGetContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};

	/**
	 * Asks the server to create a notebook for the table named in the uri. The create runs through
	 * query, so the caller gets the server's reply as a cursor.
	 */
	private QueryHandler mCreateNotebookHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			Cursor result = null;

			BaseHttpRequestHandler getRequestHandler = new NotebookCreateContract.HttpHandler();
			Request request = getRequestHandler.createHttpRequest(getContext(), uri);

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, getRequestHandler);
				result = response.data;

			} catch (IOException e) {
				e.printStackTrace();

			}

			return result;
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
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};

	/**
	 * Fetches the default notebook for a table and key. NotebookGetDefaultContract.HttpHandler
	 * replaces an empty reply body with an error object.
	 */
	private QueryHandler mGetDefaultNotebookHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			Cursor result = null;

			BaseHttpRequestHandler getRequestHandler = new NotebookGetDefaultContract.HttpHandler();
			Request request = getRequestHandler.createHttpRequest(getContext(), uri);

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, getRequestHandler);
				result = response.data;

			} catch (IOException e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		public String getType(Uri uri) {
			return NotebookDefaultNotebookDescriptionContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};

	/**
	 * Works like mCreateNotebookHandler but uses NotebookCreateDefaultContract.HttpHandler, whose
	 * server path depends on the table name.
	 */
	private QueryHandler mCreateDefaultNotebookHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			Cursor result = null;

			BaseHttpRequestHandler getRequestHandler = new NotebookCreateDefaultContract.HttpHandler();
			Request request = getRequestHandler.createHttpRequest(getContext(), uri);

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, getRequestHandler);
				result = response.data;

			} catch (IOException e) {
				e.printStackTrace();

			}

			return result;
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
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	};

	private QueryHandler mSaveDefaultNotebookHandler = new QueryHandler() {

		// Media type attached to the posted body. The update handler declares its own equal copy.
		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return NotebookSaveContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {

			// We need to get convert values to jsonSring.
			String jsonValues = StringUtils.convertContentValuesToJsonString(values);
			// The JSON text becomes the request body, so the ContentValues reach the server as one
			// JSON object, not as query parameters.
			RequestBody body = RequestBody.create(JSON, jsonValues);

			NotebookSaveContract.HttpHandler httpRequestHandler = new NotebookSaveContract.HttpHandler();
            // Posted to the path built from the uri's table_name; for example, Activity gives
            // ActivityNotebook/SaveNotebook.
            Request request = httpRequestHandler.createHttpPostRequest(getContext(), uri, body);

            Uri result = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, httpRequestHandler);
                // A failed save makes insert return null.
                if (!response.success()) {
                    int errorValue = response.getError().value;
                } else {
                    result = uri;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

			// Notifies observers registered against this provider that the data changed.
			getContext().getContentResolver().notifyChange(uri, null);

			// The uri is returned when the server took the save, and null otherwise.
			return result;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

	};

	/**
	 * Posts ContentValues as JSON and reports the outcome through update's int return value; query
	 * and insert do no work.
	 */
	private QueryHandler mUpdateDefaultNotebookHandler = new QueryHandler() {

		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return NotebookUpdateContract.CONTENT_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// We need to get convert values to jsonSring.
			String jsonValues = StringUtils.convertContentValuesToJsonString(values);
			RequestBody body = RequestBody.create(JSON, jsonValues);

			NotebookUpdateContract.HttpHandler httpRequestHandler = new NotebookUpdateContract.HttpHandler();
			// Uses the same JSON encoding and POST helper as the save handler but targets the
			// update path; for example, table Activity gives ActivityNotebook/UpdateNotebook.
			Request request = httpRequestHandler.createHttpPostRequest(getContext(), uri, body);

			// The result stays -1 when the request throws IOException. Success is reported as HTTP_OK,
			// and any other outcome returns the error's value.
			int result = -1;

			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, httpRequestHandler);
				if (response.success())
					result = HttpURLConnection.HTTP_OK;
				else
					result = response.getError().value;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

	};

	/**
	 * Builds delete uris and reads the server's reply as a Boolean.
	 */
	public static class NotebookDeleteContract extends ContentProviderContract<Boolean> {

		private static final String PARAM_TABLE_NAME = "table_name";
		/**
		 * Must stay equal to HttpHandler.POST_FIX. createUri writes the key under tableName plus
		 * this value, and addParameters reads it back under tableName plus POST_FIX.
		 */
		private static final String PARAM_PRIMARY_KEY_NAME = "NotebookID";

		/**
		 * Path
		 */
		public static final String DELETE_PATH = "notebook/delete_notebook_by_id";

		/**
		 * Uses the abstract class's name, not a subclass's, so every subclass reports the same
		 * type: the item base type followed by
		 * /vnd.com.branerix.clm.common.provider.notebookcontentprovider.notebook.delete_notebook_by_id.
		 */
		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "delete_notebook_by_id";

		public NotebookDeleteContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		/**
		 * For tableName Activity and primaryKeyValues 12, the uri carries table_name=Activity and
		 * ActivityNotebookID=12 as query parameters after the DELETE_PATH segments.
		 */
		public Uri createUri(String tableName, String primaryKeyValues) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			// The path is appended as given, so its slash separates two segments instead of being
			// escaped.
			builder.appendEncodedPath(DELETE_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);
			builder.appendQueryParameter(tableName + PARAM_PRIMARY_KEY_NAME, primaryKeyValues);

			return builder.build();
		}

		@Override
		public Boolean convert(Cursor cursor) {

			Boolean result = false;

			// An empty cursor leaves the result false.
			if (cursor.moveToFirst()) {
				try {
					// parseBoolean gives true only for the text true in any letter case. Any other
					// body, including error text, gives false.
					result = Boolean.parseBoolean(cursor.getString(0));
				} catch (ClassCastException e) {
					e.printStackTrace();
					result = false;
				}

			}

			return result;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the "remove by id" request.
			 */
			public static final String URL_REMOVE_PATH = "Notebook/RemoveByID";

			/**
			 * Suffix appended to the table name to build the key parameter name.
			 */
			public static final String POST_FIX = "NotebookID";

			@Override
			protected String getPath(Uri uri) {

				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				// For example, table Activity yields ActivityNotebook/RemoveByID.
				return tableName + URL_REMOVE_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);

				// Copies only the one key parameter, under the same name, from the content uri
				// onto the outgoing request.
				builder.appendQueryParameter(tableName + POST_FIX, uri.getQueryParameter(tableName + POST_FIX));
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					// Reads the whole body into one string. A read failure returns null instead of
					// a cursor.
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				// One column named result with room for one row; each contract's convert reads
				// this cell as column 0.
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	public static class NotebookDefaultNotebookDescriptionContract extends ContentProviderContract<String> {

		private static final String PARAM_TABLE_NAME = "table_name";

		/**
		 * Path
		 */
		public static final String DESCRIPTION_PATH = "notebook/default_notebook_description";

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "default_notebook_description";

		public NotebookDefaultNotebookDescriptionContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		/**
		 * Carries only table_name, because the description request needs no key.
		 */
		public Uri createUri(String tableName) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(DESCRIPTION_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);

			return builder.build();
		}

		@Override
		public String convert(Cursor cursor) {

			String result = null;
			JSONObject json = null;

			try {
				if (cursor.moveToFirst()) {
					// The first cell must hold a JSON object that has a Description field.
					json = new JSONObject(cursor.getString(0));
				}

				// A missing Description key throws JSONException, which is caught here, and the
				// method returns null.
				result = json.getString("Description");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the default notebook description request.
			 */
			private static final String URL_DESCRIPTION_PATH = "Notebook/DefaultNotebookDescription";

			@Override
			protected String getPath(Uri uri) {

				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				return tableName + URL_DESCRIPTION_PATH;
			}

			/**
			 * Sends no extra parameters, because the table name is already part of the path.
			 */
			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	public static class NotebookGetDefaultContract extends ContentProviderContract<JSONObject> {

		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_PRIMARY_KEY = "id";

		public static final int RESULT_NO_DEFAULT_NOTEBOOK = 0;
		/**
		 * Error code that HttpHandler.convert puts in place of an empty body.
		 */
		public static final int RESULT_NO_CONTENT = 1;

		/**
		 * Path
		 */
		public static final String GET_PATH = "notebook/get_default_notebook";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "get_default";

		public NotebookGetDefaultContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		/**
		 * For tablename Activity and pkValues 7, the uri carries table_name=Activity and id=7.
		 */
		public Uri createUri(String tablename, String pkValues) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(GET_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tablename);
			builder.appendQueryParameter(PARAM_PRIMARY_KEY, pkValues);

			return builder.build();

		}

		@Override
		public JSONObject convert(Cursor cursor) {

			JSONObject json = null;
			// An empty cursor leaves the result null.
			if (cursor.moveToFirst()) {
				try {
					// A body of {error: 1} from HttpHandler.convert parses here directly, because
					// org.json accepts unquoted keys. The result is an object whose error field is
					// 1.
					json = new JSONObject(cursor.getString(0));
				} catch (JSONException e) {
					// For example, a body of 0 is not an object, so it falls through to the int
					// reread below and becomes an object whose error field is 0.
					e.printStackTrace();
					try {
						// When the cell is not a JSON object, the result is rebuilt as an "error"
						// object from the same cell read as an int; other text gives null.
						json = new JSONObject("{error: " + cursor.getInt(0) + "}");
					} catch (JSONException | NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
			}

			return json;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the default notebook request.
			 */
			public static final String URL_GET_PATH = "Notebook/DefaultNotebook";

			/**
			 * Suffix appended to the table name to build the key parameter name.
			 */
			public static final String POST_FIX = "ID";

			@Override
			protected String getPath(Uri uri) {
				String tablename = uri.getQueryParameter(PARAM_TABLE_NAME);
				// For example, table Activity gives ActivityNotebook/DefaultNotebook.
				return tablename + URL_GET_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
				// Renames the generic id parameter to tableName plus ID; for example, id=7 for
				// table Activity goes out as ActivityID=7.
				builder.appendQueryParameter(uri.getQueryParameter(PARAM_TABLE_NAME) + POST_FIX,
						uri.getQueryParameter(PARAM_PRIMARY_KEY));
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
					// An empty body is replaced before wrapping, so the cursor never holds an
					// empty string and the contract always gets text it can parse as an object.
					if (result.isEmpty()) {
						result = "{error: " + RESULT_NO_CONTENT + "}";
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	/**
	 * Builds update uris and reads the server's reply as a Boolean.
	 */
	public static class NotebookUpdateContract extends ContentProviderContract<Boolean> {

		private static final String PARAM_TABLE_NAME = "table_name";

		/**
		 * Path
		 */
		public static final String UPDATE_PATH = "notebook/update_notebook";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "update";

		public NotebookUpdateContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		public Uri createUri(String tableName) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(UPDATE_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);

			return builder.build();
		}

		@Override
		public Boolean convert(Cursor cursor) {

			Boolean result = false;

			if (cursor.moveToFirst()) {
				// Passes the first cell to HttpClient's JSON converter and asks it for a Boolean.
				// An empty cursor leaves the result false.
				result = HttpClient.newJSONConverter(cursor.getString(0)).getResult(Boolean.class);
			}

			return result;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the update request.
			 */
			private static final String URL_UPDATE_PATH = "Notebook/UpdateNotebook";

			@Override
			protected String getPath(Uri uri) {

				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				return tableName + URL_UPDATE_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}	

	/**
	 * Builds save uris and reads the server's reply as a Boolean. PARAM_TABLE_NAME is public here,
	 * unlike in the sibling contracts.
	 */
	public static class NotebookSaveContract extends ContentProviderContract<Boolean> {

		public static final String PARAM_TABLE_NAME = "table_name";

		/**
		 * Path
		 */
		public static final String SAVE_PATH = "notebook/save_notebook";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "save";

		public NotebookSaveContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		public Uri createUri(String tableName) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(SAVE_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);

			return builder.build();
		}

		@Override
		public Boolean convert(Cursor cursor) {

			Boolean result = false;

			if (cursor.moveToFirst()) {
				// Reads the reply the same way NotebookUpdateContract does. An empty cursor gives
				// false.
				result = HttpClient.newJSONConverter(cursor.getString(0)).getResult(Boolean.class);
			}

			return result;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the save request.
			 */
			private static final String URL_SAVE_PATH = "Notebook/SaveNotebook";

			@Override
			protected String getPath(Uri uri) {

				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				return tableName + URL_SAVE_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	public static class NotebookCreateContract extends ContentProviderContract<JSONObject> {

		private static final String PARAM_TABLE_NAME = "table_name";

		/**
		 * Path
		 */
		private static final String CREATE_PATH = "notebook/create_notebook";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "create";

		public NotebookCreateContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		public Uri createUri(String tablename) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(CREATE_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tablename);

			return builder.build();

		}

		@Override
		public JSONObject convert(Cursor cursor) {

			JSONObject json = null;
			// An empty cursor or a body that is not a JSON object both give null.
			if (cursor.moveToFirst()) {
				String jsonString = cursor.getString(0);
				try {
					json = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return json;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of the create request.
			 */
			private static final String HTTP_CREATE_PATH = "Notebook/CreateNotebook";

			@Override
			protected String getPath(Uri uri) {
				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				// For example, table Activity gives ActivityNotebook/CreateNotebook.
				return tableName + HTTP_CREATE_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	/**
	 * Builds uris for creating a table's default notebook and reads the reply as a JSONObject.
	 * Requests go to one of two server paths, depending on the table.
	 */
	public static class NotebookCreateDefaultContract extends ContentProviderContract<JSONObject> {

		private static final String PARAM_TABLE_NAME = "table_name";

		/**
		 * Path
		 */
		private static final String CREATE_PATH = "notebook/create_default_notebook";

		/**
		 * Ends in create, so this is the same type string that NotebookCreateContract reports.
		 */
		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "create";

		public NotebookCreateDefaultContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		public Uri createUri(String tablename) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(CREATE_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tablename);

			return builder.build();

		}

		@Override
		public JSONObject convert(Cursor cursor) {

			JSONObject json = null;
			if (cursor.moveToFirst()) {
				String jsonString = cursor.getString(0);
				try {
					json = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return json;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url paths of the create requests.
			 */
			private static final String HTTP_CREATE_PATH = "Notebook/CreateDefaultNotebook";
			private static final String HTTP_CREATE_ACTIVITY_NOTEBOOK_PATH = "Notebook/CreateNotebook";

			@Override
			protected String getPath(Uri uri) {

				// Activity notebooks use the regular create request.
				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				// Activity gives ActivityNotebook/CreateNotebook; any other table, such as Task,
				// gives TaskNotebook/CreateDefaultNotebook. A uri without table_name makes equals
				// throw NullPointerException here.
				return tableName + (tableName.equals("Activity") ? HTTP_CREATE_ACTIVITY_NOTEBOOK_PATH : HTTP_CREATE_PATH);
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

	/**
	 * Builds uris for fetching one notebook by table and id, and reads the reply as a JSONObject.
	 */
	public static class NotebookGetContract extends ContentProviderContract<JSONObject> {

		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_PRIMARY_KEY = "id";

		/**
		 * Path
		 */
		public static final String GET_PATH = "notebook/get_notebook";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + NotebookContentProvider.class.getName().toLowerCase()
				+ ".notebook." + "get";

		public NotebookGetContract(Class<? extends BaseContentProvider> cls) {
			super(cls);
		}

		public Uri createUri(String tablename, String pkValue) {

			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority());
			builder.appendEncodedPath(GET_PATH);
			builder.appendQueryParameter(PARAM_TABLE_NAME, tablename);
			// For tablename Activity and pkValue 7, the uri carries table_name=Activity and id=7.
			builder.appendQueryParameter(PARAM_PRIMARY_KEY, pkValue);

			return builder.build();

		}

		@Override
		public JSONObject convert(Cursor cursor) {

			JSONObject json = null;
			// An empty cursor or a body that is not a JSON object both give null.
			if (cursor.moveToFirst()) {
				String jsonString = cursor.getString(0);
				try {
					json = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return json;

		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			/**
			 * Url path of "get detail by id" request.
			 */
			public static final String URL_GET_PATH = "Notebook/Get";

			/**
			 * Suffix appended to the table name to build the key parameter name.
			 */
			public static final String POST_FIX = "ID";

			@Override
			protected String getPath(Uri uri) {

				String tableName = uri.getQueryParameter(PARAM_TABLE_NAME);
				// For example, table Activity gives ActivityNotebook/Get.
				return tableName + URL_GET_PATH;
			}

			@Override
			protected void addParameters(Uri uri, Uri.Builder builder) {
				// Renames id to tableName plus ID, matching NotebookGetDefaultContract; for
				// example, id=7 for Activity is sent as ActivityID=7.
				builder.appendQueryParameter(uri.getQueryParameter(PARAM_TABLE_NAME) + POST_FIX,
						uri.getQueryParameter(PARAM_PRIMARY_KEY));
			}

			@Override
			Cursor convert(Response response) {

				String result = "";
				try {
					// A read failure returns null instead of a cursor. Otherwise the body, even if
					// empty, becomes the single result cell.
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"}, 1);
				matrixCursor.newRow().add(result);

				return matrixCursor;
			}

		}

	}

}
