/*
 * Exposes three remote service-assignment operations through content URIs: an agenda query for a
 * planned-start range, a status list query and a status update. Each operation pairs a private
 * QueryHandler with a public contract class. onCreate registers each handler under its contract's
 * PATH, and the contract builds matching content URIs and parses results. Each contract's nested
 * HttpHandler maps the URI to an HTTP request and stores the response body as JSON text in a
 * one-row cursor. Query handlers send a request built by createHttpRequest and the update handler
 * sends a JSON POST, both through the shared HttpClient.INSTANCE.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.branerix.clm.common.DateUtils;
import com.branerix.clm.common.StringUtils;
import com.branerix.clm.common.model.Agenda;
import com.branerix.clm.common.model.ServAssignStatus;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class ServiceAssignmentContentProvider extends BaseContentProvider
{
	/**
	 * Serves the agenda-by-customer URI; only query does work, while update and delete report zero
	 * rows and insert returns no URI.
	 */
	private QueryHandler mServiceAssignmentByCustomerHandler = new QueryHandler()
	{
		@Override
		public String getType(Uri uri)
		{
			return ServiceAssignmentByCustomerContract.CONTENT_TYPE;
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
			// A new HttpHandler is made per call; it turns the content URI's range parameters into
			// the HTTP query and is handed to execute together with the request it built.
			ServiceAssignmentByCustomerContract.HttpHandler httpHandler = new ServiceAssignmentByCustomerContract.HttpHandler();
			Request req = httpHandler.createHttpRequest(getContext(), uri);
			Cursor data = null;
			try
			{
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						req, httpHandler);
				data = response.data;
			} catch (IOException e)
			{
				// On a network or read failure the query returns null instead of a cursor, so
				// whoever reads this URI has to handle a null result.
				e.printStackTrace();
				data = null;
			}

			return data;
		}
	};

	public static class ServiceAssignmentByCustomerContract extends
			ContentProviderContract<List<Agenda>>
	{

		private static final String PATH = "assignment/bycustomer";
		private static final String PARAM_START = "range_start";
		private static final String PARAM_END = "range_end";

		/**
		 * Resolves to
		 * vnd.android.cursor.dir/vnd.com.branerix.clm.common.provider.serviceassignmentcontentprovider.assignment.bycustomer;
		 * it is built from the abstract class's own name, so every subclass reports the same type.
		 */
		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd."
				+ ServiceAssignmentContentProvider.class.getName()
						.toLowerCase() + ".assignment.bycustomer";

		public ServiceAssignmentByCustomerContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		@Override
		public List<Agenda> convert(Cursor data)
		{
			List<Agenda> result = null;
			// Reads the JSON text from column 0 of the first row, the layout HttpHandler.convert
			// produces; an empty cursor yields null rather than an empty list, and data itself
			// must not be null.
			if (data.moveToFirst())
			{
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResultAsList(
						Agenda.class);
			}
			return result;
		}

		public Uri createUri(Calendar utcRangeStart, Calendar utcRangeEnd)
		{
			String start = DateUtils.calendarToUTCString(utcRangeStart);
			String end = DateUtils.calendarToUTCString(utcRangeEnd);
			// appendEncodedPath keeps the slash in assignment/bycustomer as a path separator,
			// where appendPath would encode it; the two calendars are formatted by
			// DateUtils.calendarToUTCString and stored as range_start and range_end.
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(PATH)
					.appendQueryParameter(PARAM_START, start)
					.appendQueryParameter(PARAM_END, end).build();
			return uri;
		}

		/**
		 * Maps a bycustomer content URI onto the HTTP path ServiceAssignment/ByCustomer.
		 */
		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String URL_PATH = "ServiceAssignment/ByCustomer";
			private static final String PARAM_HTTP_RANGE_START = "PlannedStartBegin";
			private static final String PARAM_HTTP_RANGE_END = "PlannedStartEnd";

			@Override
			protected String getPath(Uri request)
			{
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder httpUriBuilder)
			{
				// Renames the content-URI parameters for the server, so range_start=S&range_end=E
				// becomes PlannedStartBegin=S&PlannedStartEnd=E with the values passed through
				// unchanged.
				String start = request.getQueryParameter(PARAM_START);
				String end = request.getQueryParameter(PARAM_END);
				httpUriBuilder.appendQueryParameter(PARAM_HTTP_RANGE_START,
						start).appendQueryParameter(PARAM_HTTP_RANGE_END, end);
			}

			@Override
			public Cursor convert(Response response)
			{
				MatrixCursor cursor = null;
				try
				{
					// The whole body is read as one string into a single-column, single-row
					// cursor; if reading the body throws, the exception is printed and null is
					// returned.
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

	/**
	 * Serves the status list URI; like the agenda handler it only implements query and returns
	 * null on IOException.
	 */
	private QueryHandler mServiceAssignmentGetStatusListHandler = new QueryHandler()
	{
		@Override
		public String getType(Uri uri)
		{
			return ServiceAssignmentGetStatusListContract.CONTENT_TYPE;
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
			ServiceAssignmentGetStatusListContract.HttpHandler httpHandler = new ServiceAssignmentGetStatusListContract.HttpHandler();
			Request req = httpHandler.createHttpRequest(getContext(), uri);
			Cursor data = null;
			try
			{
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						req, httpHandler);
				data = response.data;
			} catch (IOException e)
			{
				e.printStackTrace();
				data = null;
			}

			return data;
		}
	};

	public static class ServiceAssignmentGetStatusListContract extends
			ContentProviderContract<Map<String, List<Integer>>>
	{

		private static final String PATH = "assignment/statuslist";

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd."
				+ ServiceAssignmentContentProvider.class.getName()
						.toLowerCase() + ".assignment.statuslist";

		public ServiceAssignmentGetStatusListContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		@Override
		public Map<String, List<Integer>> convert(Cursor data)
		{
			// Starting from an empty map means an empty cursor yields an empty map, unlike the
			// agenda and status contracts here, which return null for no rows.
			Map<String, List<Integer>> statusMapInt = new HashMap<String, List<Integer>>();

			if (data.moveToFirst())
			{
				String json = data.getString(0);
				statusMapInt = HttpClient.newJSONConverter(json)
						.getResultAsMapOfIntegerList();
			}
			return statusMapInt;
		}

		public Uri createUri()
		{
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(PATH).build();
			return uri;
		}

		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String URL_PATH = "ServiceAssignment/GetStatusList";

			@Override
			protected String getPath(Uri request)
			{
				return URL_PATH;
			}

			/**
			 * The status list request carries no query parameters.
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

	/**
	 * Serves the status update URI; only update does work, sending the ContentValues as a JSON
	 * POST.
	 */
	private QueryHandler mServiceAssignmentUpdateStatusHandler = new QueryHandler()
	{
		// Media type for the POST body, declaring UTF-8 JSON.
		private final MediaType JSON = MediaType
				.parse("application/json; charset=utf-8");

		@Override
		public String getType(Uri uri)
		{
			return ServiceAssignmentUpdateStatusContract.CONTENT_TYPE;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs)
		{
			// The ContentValues are serialized to a JSON string with StringUtils and that string
			// becomes the POST body.
			RequestBody body = RequestBody.create(JSON,
					StringUtils.convertContentValuesToJsonString(values));

			ServiceAssignmentUpdateStatusContract.HttpHandler httpHandler = new ServiceAssignmentUpdateStatusContract.HttpHandler();
			Request req = httpHandler.createHttpPostRequest(getContext(), uri,
					body);
			// Result codes: UPDATE_SUCCESS (200) when the response reports success, the error's
			// value otherwise, and -1 when an IOException stops the request; observers are
			// notified in all three cases.
			int result = -1;
			try
			{
				ContentProviderResponse response = HttpClient.INSTANCE.execute(
						req, httpHandler);

				if (response.success())
				{
					result = ServiceAssignmentUpdateStatusContract.UPDATE_SUCCESS;
				} else
				{
					result = response.getError().value;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			// Notify observers that the status may have changed
			getContext().getContentResolver().notifyChange(uri, null);

			return result;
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
			// Reading this URI is not supported; query always returns null.
			return null;
		}
	};

	public static class ServiceAssignmentUpdateStatusContract extends
			ContentProviderContract<ServAssignStatus>
	{

		private static final String PATH = "assignment/status";

		public static final String PARAM_HTTP_SERVICE_ASSIGNMENT_ID = "ServiceAssignmentID";
		public static final String PARAM_HTTP_STATUS = "Status";

		/**
		 * The update handler returns this on success; it equals the HTTP OK code, so a result of
		 * 200 means success and anything else is an error value or -1.
		 */
		public static final int UPDATE_SUCCESS = 200;

		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd."
				+ ServiceAssignmentContentProvider.class.getName()
						.toLowerCase() + ".assignment.status";

		public ServiceAssignmentUpdateStatusContract(
				Class<? extends BaseContentProvider> providerClass)
		{
			super(providerClass);
		}

		@Override
		public ServAssignStatus convert(Cursor data)
		{
			ServAssignStatus result = null;
			// Parses a ServAssignStatus from the JSON in column 0 of the first row; an empty
			// cursor gives null.
			if (data.moveToFirst())
			{
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResult(
						ServAssignStatus.class);
			}
			return result;
		}

		public Uri createUri()
		{
			Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority()).appendEncodedPath(PATH).build();
			return uri;
		}

		public static class HttpHandler extends BaseHttpRequestHandler
		{
			private static final String URL_PATH = "ServiceAssignment/UpdateStatus";

			@Override
			protected String getPath(Uri request)
			{
				return URL_PATH;
			}

			/**
			 * Nothing is added to the URL; the update data travels in the POST body.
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

	@Override
	public boolean onCreate()
	{
		// Registers the three handlers under their contracts' PATH keys, the same paths each
		// createUri builds; returning true reports the provider as loaded.
		addQueryHandler(
				ServiceAssignmentByCustomerContract.PATH,
				mServiceAssignmentByCustomerHandler);

		addQueryHandler(
				ServiceAssignmentGetStatusListContract.PATH,
				mServiceAssignmentGetStatusListHandler);

		addQueryHandler(
				ServiceAssignmentUpdateStatusContract.PATH,
				mServiceAssignmentUpdateStatusHandler);
		return true;
	}
}
