/*
 * Exposes three remote user lookups through content URIs: a user by login name, CRM user details
 * by id, and the users-in-own-org-unit list. For each lookup, onCreate registers a query-only
 * handler under the contract's path. The contract builds the content URI and turns the result
 * cursor into a model object. Its nested HttpHandler maps the URI to a CRMUser HTTP path and
 * parameters and stores the raw response body in column 0 of a one-row cursor. Every handler sends
 * its request through the shared HttpClient.INSTANCE and returns null when that throws
 * IOException.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.google.common.collect.Lists;
import com.branerix.clm.common.model.CRMUserID;
import com.branerix.clm.common.model.User;
import com.branerix.clm.common.model.UserInOrgUnit;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

abstract public class UserContentProvider extends BaseContentProvider
{
	/**
	 * Looks up a user by login; update and delete report zero rows and insert returns null.
	 */
	private QueryHandler mUserProfileHandler = new QueryHandler()
	{
		@Override
		public String getType(Uri uri)
		{
			return UserProfileContract.CONTENT_TYPE;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder)
		{
			Request req;
			BaseHttpRequestHandler httpHandler = new UserProfileContract.HttpHandler();
			// The handler that built the request is handed to execute along with it; an
			// IOException leaves data null.
			req = httpHandler.createHttpRequest(getContext(), uri);
			Cursor data = null;
			try
			{
				ContentProviderResponse result = HttpClient.INSTANCE.execute(
						req, httpHandler);
				data = result.data;

			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return data;
		}
	};

	/**
	 * Looks up CRM user details by id; only query does anything.
	 */
	private QueryHandler mUserProfileDetailsHandler = new QueryHandler()
	{
		@Override
		public String getType(Uri uri)
		{
			return UserProfileDetailsContract.CONTENT_TYPE;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder)
		{
			Request req;
			BaseHttpRequestHandler httpHandler = new UserProfileDetailsContract.HttpHandler();
			req = httpHandler.createHttpRequest(getContext(), uri);
			Cursor data = null;
			try
			{
				ContentProviderResponse response = HttpClient.INSTANCE
						.execute(req, httpHandler);
				data = response.data;

			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return data;
		}
	};

	/**
	 * Fetches the org-unit user list; the URI carries no parameters for it.
	 */
	private QueryHandler mUserInOwnOrgUnitHandler = new QueryHandler()
	{
		@Override
		public String getType(Uri uri)
		{
			return UsersInOwnOrgUnitListContract.CONTENT_TYPE;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder)
		{
			Request req;
			BaseHttpRequestHandler httpHandler = new UsersInOwnOrgUnitListContract.HttpHandler();
			req = httpHandler.createHttpRequest(getContext(), uri);
			Cursor data = null;
			try
			{
				ContentProviderResponse response = HttpClient.INSTANCE
						.execute(req, httpHandler);
				data = response.data;

			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return data;
		}
	};

	@Override
	public boolean onCreate()
	{
		// Registers the three handlers under the same constants the contracts' createUri methods
		// put in the path: users, user/crmuserid and user/userinownorgunit.
		addQueryHandler(UserProfileContract.PATH, mUserProfileHandler);
		addQueryHandler(
				UserProfileDetailsContract.URI_PATH,
				mUserProfileDetailsHandler);
		addQueryHandler(
				UsersInOwnOrgUnitListContract.URI_PATH,
				mUserInOwnOrgUnitHandler);
		return true;
	}

	public static class UserProfileContract extends
			ContentProviderContract<User>
	{
		private static final String PATH = "users";

		private static final String PARAM_LOGIN = "login";

		/**
		 * Resolves to
		 * vnd.android.cursor.item/vnd.com.branerix.clm.common.provider.usercontentprovider.user.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + UserContentProvider.class.getName().toLowerCase()
				+ ".user";

		public UserProfileContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		public Uri createUri(String loginName)
		{
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendPath(PATH)
					.appendQueryParameter(PARAM_LOGIN, loginName).build();
			return uri;
		}

		@Override
		public User convert(Cursor data)
		{
			User user = null;

			// Passes the raw JSON string in column 0 straight to the User constructor rather than
			// through the JSON converter; an empty cursor yields null.
			if (data.moveToFirst())
			{
				user = new User(data.getString(0));
			}

			return user;
		}

		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String LOGIN_URL_PATH = "CRMUser/GetCRMUserID";
			private static final String PARAM_HTTP_LOGIN = "LoginName";

			@Override
			protected String getPath(Uri request)
			{
				return LOGIN_URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder httpUriBuilder)
			{
				// Copies login to the server's LoginName parameter for CRMUser/GetCRMUserID.
				String loginName = request.getQueryParameter(PARAM_LOGIN);
				httpUriBuilder.appendQueryParameter(PARAM_HTTP_LOGIN, loginName);
			}

			@Override
			public Cursor convert(Response response)
			{
				MatrixCursor cursor = null;
				try
				{
					String json = response.body().string();

					// The column is named login rather than result, but convert reads by index 0,
					// so the name does not affect parsing.
					cursor = new MatrixCursor(new String[] { "login" }, 1);
					cursor.newRow().add(json);
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				return cursor;
			}
		}
	}

	public static class UserProfileDetailsContract extends
			ContentProviderContract<CRMUserID>
	{
		private static final String URI_PATH = "user/crmuserid";
		private static final String PARAM_CRM_USER_ID = "crmuserid";

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + UserContentProvider.class.getName().toLowerCase()
				+ ".user.crmuserid";

		public UserProfileDetailsContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		public Uri createUri(String crmUserId)
		{
			// appendEncodedPath keeps the slash in user/crmuserid as a separator; the id goes in
			// as crmuserid and addParameters renames it CRMUserID.
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(URI_PATH)
					.appendQueryParameter(PARAM_CRM_USER_ID, crmUserId).build();
			return uri;
		}

		@Override
		public CRMUserID convert(Cursor data)
		{
			CRMUserID result = null;
			// Parses a CRMUserID from column 0 of the first row; an empty cursor yields null.
			if (data.moveToFirst())
			{
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResult(
						CRMUserID.class);
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String URL_PATH = "CRMUser/Get";

			private static final String PARAM_HTTP_CRM_USER_ID = "CRMUserID";

			@Override
			protected String getPath(Uri request)
			{
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder httpUriBuilder)
			{
				String crmUserId = request
						.getQueryParameter(PARAM_CRM_USER_ID);
				httpUriBuilder.appendQueryParameter(PARAM_HTTP_CRM_USER_ID,
						crmUserId);
			}

			@Override
			public Cursor convert(Response response)
			{
				MatrixCursor cursor = null;
				try
				{
					String json = response.body().string();
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(json);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				return cursor;
			}
		}
	}

	public static class UsersInOwnOrgUnitListContract extends
			ContentProviderContract<List<UserInOrgUnit>>
	{
		private static final String URI_PATH = "user/userinownorgunit";

		/**
		 * Resolves to
		 * vnd.android.cursor.item/vnd.com.branerix.clm.common.provider.usercontentprovider.user.userinownorgunit.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd." + UserContentProvider.class.getName().toLowerCase()
				+ ".user.userinownorgunit";

		public UsersInOwnOrgUnitListContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		public Uri createUri()
		{
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(URI_PATH)
					.build();
			return uri;
		}

		@Override
		public List<UserInOrgUnit> convert(Cursor data)
		{
			// The empty list created first is always replaced, by the parsed list when a row
			// exists or by null when the cursor is empty, so a cursor with no rows yields null and
			// not an empty list.
			List<UserInOrgUnit> result = Lists.newArrayList();
			if (data.moveToFirst())
			{
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json)
						.getResultAsList(UserInOrgUnit.class);
			} else
			{
				result = null;
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String URL_PATH = "CRMUser/UsersInOwnOrgUnitList";

			@Override
			protected String getPath(Uri request)
			{
				return URL_PATH;
			}

			/**
			 * No parameters are added to the HTTP request.
			 */
			@Override
			protected void addParameters(Uri request, Builder httpUriBuilder)
			{
			}

			@Override
			public Cursor convert(Response response)
			{
				MatrixCursor cursor = null;
				try
				{
					// A failed body read prints the exception and returns null instead of a
					// cursor.
					String json = response.body().string();
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(json);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				return cursor;
			}
		}
	}
}
