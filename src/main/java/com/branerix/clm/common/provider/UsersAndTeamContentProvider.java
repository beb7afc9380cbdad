/*
 * Serves two read-only lists from a remote HTTP service through content URIs, one for CRM users
 * and one for sales teams. onCreate registers one query handler per contract path. Each query
 * builds a request with that contract's HttpHandler and runs it through HttpClient.INSTANCE. It
 * returns the response's cursor, which HttpHandler.convert fills with the whole response body as
 * one string in a single "results" row. Callers turn that cursor into typed objects with the
 * contract's convert, which parses the string as JSON into a list.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.SalesTeam;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public abstract class UsersAndTeamContentProvider extends BaseContentProvider {



	@Override
	public boolean onCreate() {
		// Each handler is paired with the same PATH constant that its contract's createUri
		// appends. The handler fields are set by instance initializers during construction, so
		// they are already non-null here.
		addQueryHandler(UsersContract.PATH, mUserListHandler);
		addQueryHandler(SalesTeamContract.PATH, mSalesTeamHandler);

		// Returning true tells Android the provider loaded.
		return true;
	}


	/**
	 * Only query does real work here: delete and update report zero rows, and insert returns null.
	 */
	private QueryHandler mUserListHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
			Cursor c = null;
			BaseHttpRequestHandler handler = new UsersContract.HttpHandler();
            // getPath ignores the URI and addParameters adds nothing, so every users query builds
            // a request for the same endpoint.
            Request request = handler.createHttpRequest(getContext(), uri);
            try {
            	// If execute throws IOException, the stack trace is printed and query returns
            	// null, so callers must handle a null cursor.
            	ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
            	c = response.data;
            } catch (IOException e) {
            	e.printStackTrace();
			}

			return c;
		}


		@Override
		public String getType(Uri uri) {
			return UsersContract.CONTENT_TYPE;
		}


		@Override
		public int delete(Uri uri, String where, String[] selectionArgs) {
			return 0;
		}


		@Override
		public int update(Uri uri, ContentValues values, String where,
				String[] selectionArgs) {
			return 0;
		}


		@Override
		public Uri insert(Uri uri, ContentValues initialValues) {
			return null;
		}
	};

	/**
	 * Follows the same flow as mUserListHandler, but uses SalesTeamContract's HttpHandler and
	 * content type.
	 */
	private QueryHandler mSalesTeamHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
			Cursor c = null;
			BaseHttpRequestHandler handler = new SalesTeamContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            try {
            ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
            c = response.data;
            } catch (IOException e) {
            	e.printStackTrace();
			}

			return c;
		}


		@Override
		public String getType(Uri uri) {
			return SalesTeamContract.CONTENT_TYPE;
		}


		@Override
		public int delete(Uri uri, String where, String[] selectionArgs) {
			return 0;
		}


		@Override
		public int update(Uri uri, ContentValues values, String where,
				String[] selectionArgs) {
			return 0;
		}


		@Override
		public Uri insert(Uri uri, ContentValues initialValues) {
			return null;
		}
	};

	public static class UsersContract extends ContentProviderContract<List<CRMUserLight>> {
		private static final String PATH = "userslist";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd."
				+ UserContentProvider.class.getName().toLowerCase() + "."+PATH;

		public UsersContract(Class<? extends BaseContentProvider> provider) {
			super(provider);
		}

		public Uri createUri() {
			Uri uri = (new Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority()))
				.appendPath(UsersContract.PATH)
				.build();
			return uri;
		}

		@Override
		public List<CRMUserLight> convert(Cursor data) {
			// Column 0 of the first row holds the raw JSON that HttpHandler.convert stored. An
			// empty cursor yields null rather than an empty list.
			return data.moveToFirst() ? HttpClient.newJSONConverter(data.getString(0)).getResultAsList(CRMUserLight.class) : null;
		}


		public static class HttpHandler extends BaseHttpRequestHandler {
			private static final String URI_PATH = "CRMUser/GetCRMUserList";

			@Override
			protected void addParameters(Uri uri, Builder uriBuilder) {

			}
			@Override
			protected String getPath(Uri uri) {
				return URI_PATH;
			}

			@Override
			Cursor convert(Response httpResponse) {
				Cursor cursor = null;
				try {
					String json = httpResponse.body().string();
					MatrixCursor c = new MatrixCursor(new String[] {"results"},1);
					c.newRow().add(json);
					cursor = c;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return cursor;

			}
		}
	}

	public static class SalesTeamContract extends ContentProviderContract<List<SalesTeam>> {
		private static final String PATH = "salesteam";
		/**
		 * The suffix here is "salesteamlist", not PATH, so this content type does not end with the
		 * URI path segment "salesteam".
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd."
				+ UserContentProvider.class.getName().toLowerCase() + ".salesteamlist";

		public SalesTeamContract(Class<? extends BaseContentProvider> provider) {
			super(provider);
		}

		public Uri createUri() {
			Uri uri = (new Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority()))
				.appendPath(SalesTeamContract.PATH)
				.build();
			return uri;
		}

		@Override
		public List<SalesTeam> convert(Cursor data) {
			// Works like UsersContract.convert, but parses into SalesTeam objects. It also returns
			// null when the cursor has no rows.
			return data.moveToFirst() ? HttpClient.newJSONConverter(data.getString(0)).getResultAsList(SalesTeam.class) : null;
		}


		public static class HttpHandler extends BaseHttpRequestHandler {
			private static final String URI_PATH = "SalesTeam/GetSalesTeamList";

			@Override
			protected void addParameters(Uri uri, Builder uriBuilder) {

			}
			@Override
			protected String getPath(Uri uri) {
				return URI_PATH;
			}

			@Override
			Cursor convert(Response httpResponse) {
				Cursor cursor = null;
				try {
					String json = httpResponse.body().string();
					MatrixCursor c = new MatrixCursor(new String[] {"results"},1);
					c.newRow().add(json);
					cursor = c;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return cursor;

			}
		}
	}
}
