/*
 * Exposes table metadata through one content URI. onCreate registers a query-only handler under
 * PATH, and TableDescriptionContract builds the URI from a table id and parses the result. Its
 * private HttpHandler sends the id to TableDescription/GetDescription and wraps the JSON response
 * body in a one-row cursor.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.branerix.clm.common.model.TableMetaData;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

abstract public class TableDescriptionContentProvider extends
		BaseContentProvider {

	/**
	 * Only query is implemented; update and delete report zero rows and insert returns null.
	 */
	private QueryHandler mTableHandler = new QueryHandler() {
		@Override
		public String getType(Uri uri) {
			return TableDescriptionContract.CONTENT_TYPE;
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

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor data = null;
			BaseHttpRequestHandler httpHandler = new TableDescriptionContract.HttpHandler();
			Request req = httpHandler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						req, httpHandler);
				data = response.data;
			} catch (IOException e) {
				// An IOException leaves data null, so the query returns null instead of a cursor.
				e.printStackTrace();
			}
			return data;
		}
	};

	@Override
	public boolean onCreate() {
		addQueryHandler(TableDescriptionContract.PATH, mTableHandler);
		return true;
	}

	public static class TableDescriptionContract extends
			ContentProviderContract<TableMetaData> {

		private static final String PATH = "tablemetadata";
		private static final String PARAM_TABLE_ID = "tableid";
		/**
		 * An item type, since one table's metadata comes back:
		 * vnd.android.cursor.item/vnd.com.branerix.clm.common.provider.tabledescriptioncontentprovider.tablemetadata,
		 * lowercased with the default locale.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd."
				+ TableDescriptionContentProvider.class.getName().toLowerCase(
						Locale.getDefault()) + ".tablemetadata";

		public TableDescriptionContract(
				Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		@Override
		public TableMetaData convert(Cursor data) {
			TableMetaData result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				// Any exception from parsing is printed and yields null, as does a cursor with no
				// rows; data itself must not be null.
				try {
					result = HttpClient.newJSONConverter(json).getResult(
							TableMetaData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		public Uri createUri(String tableid) {
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(PATH)
					.appendQueryParameter(PARAM_TABLE_ID, tableid).build();
			return uri;
		}

		private static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "TableDescription/GetDescription";
			private static final String URL_PARAM_TABLE_ID = "TableID";

			@Override
			protected String getPath(Uri request) {
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder httpUriBuilder) {
				String tableid = request.getQueryParameter(PARAM_TABLE_ID);
				httpUriBuilder.appendQueryParameter(URL_PARAM_TABLE_ID, tableid);
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					// If reading the body throws IOException, the exception is printed and null is
					// returned instead of a cursor.
					String json = response.body().string();
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
			}
		}
	}
}
