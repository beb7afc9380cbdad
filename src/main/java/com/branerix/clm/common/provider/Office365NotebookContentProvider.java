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

/**
 * Save runs through insert, update through update, and removal through query or delete, each
 * registered on its own path.
 */
public abstract class Office365NotebookContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		addQueryHandler(Office365NotebookSaveContract.SAVE_PATH, mSaveDefaultNotebookHandler);
		addQueryHandler(Office365NotebookUpdateContract.UPDATE_PATH, mUpdateDefaultNotebookHandler);
		addQueryHandler(Office365NotebookDeleteContract.DELETE_PATH, mRemoveNotebookHander);
		return true;
	}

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
			JSONObject mEntityJSON = new JSONObject();

			// The token is pulled out of the caller's ContentValues before serialising, so it
			// travels beside "ActivityNotebook" and not inside it; the caller's values are left
			// without it. org.json drops a key put with null, so a missing token leaves
			// "AccessToken" out of the body.
			String mAccessToken = values.getAsString("AccessToken");
			values.remove("AccessToken");
			try {
				mEntityJSON.put("ActivityNotebook", StringUtils.convertContentValuesToJson(values));
				mEntityJSON.put("AccessToken", mAccessToken);
			} catch (JSONException e1) {
				// TODO : log should indicate the ActivityNotebook couldn't be parsed to JSON
				e1.printStackTrace();
			}

			// The body is sent even if building the JSON threw, holding whatever was put before
			// the exception.
			RequestBody mRequestBody = RequestBody.create(JSON, mEntityJSON.toString());

			Office365NotebookSaveContract.HttpHandler mHandler = new Office365NotebookSaveContract.HttpHandler();
			Request mHttpRequest = mHandler.createHttpPostRequest(getContext(), uri, mRequestBody);
			Uri mResult = null;
			try {
				ContentProviderResponse mResponse = HttpClient.INSTANCE.execute(mHttpRequest, mHandler);
				if (!mResponse.success()) {
					int mErrorValue = mResponse.getError().value;
				} else {
					mResult = uri;
				}
			} catch (IOException e) {
				e.printStackTrace(); // TODO: handle exception
			}

			// TODO: do we need to notify more specific?
			getContext().getContentResolver().notifyChange(uri, null);
			return mResult;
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
			JSONObject mEntityJSON = new JSONObject();

			String mAccessToken = values.getAsString("AccessToken");
			values.remove("AccessToken");
			try {
				mEntityJSON.put("ActivityNotebook", StringUtils.convertContentValuesToJson(values));
				mEntityJSON.put("AccessToken", mAccessToken);
			} catch (JSONException e1) {
				// TODO : log should indicate the ActivityNotebook couldn't be parsed to JSON
				e1.printStackTrace();
			}

			RequestBody mRequestBody = RequestBody.create(JSON, mEntityJSON.toString());

			Office365NotebookUpdateContract.HttpHandler mHandler = new Office365NotebookUpdateContract.HttpHandler();
			Request mHttpRequest = mHandler.createHttpPostRequest(getContext(), uri, mRequestBody);
			int mReturnValue = -1; // assume failure
			try {
				ContentProviderResponse mResponse = HttpClient.INSTANCE.execute(mHttpRequest, mHandler);
				if (mResponse.success()) {
					mReturnValue = HttpURLConnection.HTTP_OK;
				} else {
					mReturnValue = mResponse.getError().value;
				}
			} catch (IOException e) {
				e.printStackTrace(); // TODO: handle exception
			}

			return mReturnValue;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

	};

	private QueryHandler mRemoveNotebookHander = new QueryHandler() {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

			Office365NotebookDeleteContract.HttpHandler mHandler = new Office365NotebookDeleteContract.HttpHandler();
			Request mHttpRequest = mHandler.createHttpDeleteRequest(getContext(), uri);
			Cursor mCursor = null;
			try {
				ContentProviderResponse r = HttpClient.INSTANCE.execute(mHttpRequest, mHandler);
				mCursor = r.data;
			} catch (IOException e) {
				e.printStackTrace();
				// TODO handle response
			}
			return mCursor;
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
			Office365NotebookDeleteContract.HttpHandler mHandler = new Office365NotebookDeleteContract.HttpHandler();
			Request mHttpRequest = mHandler.createHttpDeleteRequest(getContext(), uri);
			int mReturnValue = -1;
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(mHttpRequest, mHandler);

				if (response.success()) {
					mReturnValue = HttpURLConnection.HTTP_OK;
				} else {
					mReturnValue = response.getError().value;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return mReturnValue;
		}
	};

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
			Uri mResult = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(SAVE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.build();
			return mResult;
		}
		
		@Override
		public Boolean convert(Cursor data) {
			// Stays FALSE for an empty cursor; otherwise the JSON body in column 0 decides.
			Boolean mResult = Boolean.FALSE;
			if (data.moveToFirst()) {
				String mJSON = data.getString(0);
				mResult = HttpClient.newJSONConverter(mJSON).getResult(Boolean.class);
			}
			return mResult;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_SAVE_PATH = "Notebook/SaveNotebook/Office365";

			@Override
			protected String getPath(Uri request) {
				// The server path is prefixed with the table name: "Activity" gives
				// "ActivityNotebook/SaveNotebook/Office365". With no table_name, the prefix is the
				// text "null".
				String mTableName = request.getQueryParameter(PARAM_TABLE_NAME);
				String mPath = mTableName + URL_SAVE_PATH;
				return mPath;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override // TODO: is this convert good, or should we use a EntityConverter ?
			Cursor convert(Response reponse) {
				MatrixCursor mCursor = null;
				try {
					String mJSON = reponse.body().string();
					mCursor = new MatrixCursor(new String[] { "result" }, 1);
					mCursor.newRow().add(mJSON);

				} catch (IOException e) {
					e.printStackTrace();
					// TODO exception handling
				}
				return mCursor;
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
		 * The key parameter is named tableName + "NotebookID". For example, tableName "Activity"
		 * and key "42" give ?table_name=Activity&ActivityNotebookID=42&AccessToken=... HttpHandler
		 * rebuilds the same name from POST_FIX, so POST_FIX and PARAM_PRIMARY_KEY_NAME must stay
		 * equal.
		 */
		public Uri createUri(String tableName, String primaryKeyValue, String accessToken) {
			Uri mResult = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(DELETE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.appendQueryParameter(tableName + PARAM_PRIMARY_KEY_NAME, primaryKeyValue)
					.appendQueryParameter(PARAM_ACCESS_TOKEN, accessToken)
					.build();
			return mResult;
		}

		@Override
		public Boolean convert(Cursor data) {
			// Boolean.parseBoolean is true only for "true" in any letter case. A JSON object or a
			// null column gives false, as does an empty cursor.
			boolean mResult = false;
			if (data.moveToFirst()) {
				try {
					String mJSON = data.getString(0);
					mResult = Boolean.parseBoolean(mJSON);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			return mResult;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			public static final String POST_FIX = "NotebookID";
			public static final String URL_GET_PATH = "Notebook/RemoveByID";

			@Override
			protected String getPath(Uri request) {
				String mTableName = request.getQueryParameter(PARAM_TABLE_NAME);
				return mTableName + URL_GET_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Both the ID parameter name and the server path depend on table_name, so a delete
				// URI must carry it.
				String mTableName = request.getQueryParameter(PARAM_TABLE_NAME);

				builder.appendQueryParameter(mTableName + POST_FIX,
						request.getQueryParameter(mTableName + POST_FIX));

				builder.appendQueryParameter(PARAM_ACCESS_TOKEN,
						request.getQueryParameter(PARAM_ACCESS_TOKEN));
			}

			@Override
			Cursor convert(Response reponse) {
				// The cursor exists before the body is read, yet on IOException null is returned
				// rather than an empty cursor.
				MatrixCursor mCursor = new MatrixCursor(new String[] { "result" }, 1);
				try {
					String mResultJSON = reponse.body().string();
					mCursor.newRow().add(mResultJSON);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				return mCursor;
			}
		}

	}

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
			Uri mResult = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(UPDATE_PATH)
					.appendQueryParameter(PARAM_TABLE_NAME, tableName)
					.build();
			return mResult;
		}

		@Override
		public Boolean convert(Cursor data) {
			Boolean mResult = Boolean.FALSE;
			if (data.moveToFirst()) {
				String mJSON = data.getString(0);
				mResult = HttpClient.newJSONConverter(mJSON).getResult(Boolean.class);
			}
			return mResult;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_UPDATE_PATH = "Notebook/UpdateNotebook/Office365";

			@Override
			protected String getPath(Uri request) {
				String mTableName = request.getQueryParameter(PARAM_TABLE_NAME);
				String mPath = mTableName + URL_UPDATE_PATH;
				return mPath;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
			}

			@Override
			Cursor convert(Response reponse) {
				MatrixCursor mCursor = null;
				try {
					String mJSON = reponse.body().string();
					// TODO: migrate this. Utility story to the library or move to the base*
					mCursor = new MatrixCursor(new String[] { "result" }, 1);
					mCursor.newRow().add(mJSON);

				} catch (IOException e) {
					e.printStackTrace();
					// TODO exception handling
				}
				return mCursor;
			}
		}

	}

}
