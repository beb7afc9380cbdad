/*
 * Serves two read-only content URIs, a start menu and an account menu, by fetching each from an
 * HTTP endpoint and returning its XML in a one-row cursor. onCreate registers one query handler
 * per path. Each handler builds a request with its contract's HttpHandler, runs it through
 * HttpClient.INSTANCE, and returns the cursor produced by that handler's convert(Response). The
 * contract classes build the content URIs that callers query and turn the returned cursor into
 * model objects: the account menu through XML-to-JSON and Gson, the start menu through XStream.
 * The form factor given to createUri travels as the "form" query parameter and is copied into the
 * server's FormFactor parameter.
 */
package com.branerix.clm.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.branerix.clm.common.model.AccountMenu;
import com.branerix.clm.common.model.Dir;
import com.branerix.clm.common.model.Filter;
import com.branerix.clm.common.model.MenuGroup;
import com.branerix.clm.common.model.StartMenu;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.XML;

public abstract class MenuContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		// Each path registered here is the same constant the matching contract's createUri
		// appends, so URIs built by the contracts carry the path these handlers are keyed by.
		addQueryHandler(StartMenuContract.URI_PATH, mStartMenuHandler);
		addQueryHandler(AccountMenuContract.ACCOUNT_MENU_PATH, mAccountMenuHandler);
		return true;
	}

	/**
	 * Read-only handler: only query contacts the server, while insert, update and delete return
	 * null or 0 without doing anything.
	 */
	private QueryHandler mStartMenuHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			BaseHttpRequestHandler handler = new StartMenuContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			Cursor result = null;

			try {
				// When the request throws IOException or the response is null, query returns null
				// instead of a cursor.
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				if (response != null)
					result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
				//TODO : handle failure
			}
			return result;
		}

		@Override
		public String getType(Uri uri) {
			return StartMenuContract.CONTENT_TYPE;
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
			return 0;
		}
	};

	/**
	 * Mirrors the start menu handler, using the account menu's HTTP handler and content type.
	 */
	private QueryHandler mAccountMenuHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			BaseHttpRequestHandler handler = new AccountMenuContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			Cursor result = null;

			try {
				ContentProviderResponse r = HttpClient.INSTANCE.execute(request, handler);
				if (r != null)
					result = r.data;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public String getType(Uri uri) {
			return AccountMenuContract.CONTENT_TYPE;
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
			return 0;
		}
	};

	public static class AccountMenuContract extends ContentProviderContract<AccountMenu> {

		private static final String ACCOUNT_MENU_PATH = "menu/account";
		private static final String PARAM_FORM_FACTOR = "form";
		public static final int SMARTPHONE_FORMFACTOR = 1;
		public static final int TABLET_FORMFACTOR = 2;

		/**
		 * MIME type built from the lowercased fully qualified name of MenuContentProvider with
		 * ".menu.account" appended; the account handler's getType returns it.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
				+ MenuContentProvider.class.getName()
						.toLowerCase(Locale.getDefault()) + ".menu.account";

		public AccountMenuContract(Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(int formfactor) {
			Uri result = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(ACCOUNT_MENU_PATH)
					.appendQueryParameter(PARAM_FORM_FACTOR, Integer.toString(formfactor))
					.build();
			return result;
		}

		@Override
		public AccountMenu convert(Cursor data) {
			AccountMenu result = null;
			// Only column 0 of the first row is read; it holds the XML that HttpHandler.convert
			// stored. An empty cursor yields null.
			if (data.moveToFirst()) {
				String accountMenuXml = data.getString(0);

				try {
					// org.json turns the XML into JSON, and the root "accountmenu" object is
					// unwrapped so that Gson maps its children directly onto AccountMenu. A
					// JSONException, such as a missing accountmenu element, leaves the result
					// null.
					String json = XML.toJSONObject(accountMenuXml).getJSONObject("accountmenu").toString();
					result = new GsonBuilder().create().fromJson(json, AccountMenu.class);
				} catch (JSONException e) {
					e.printStackTrace();
					// TODO : this might be an error
				}
			}
			return result;
		}

		private static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_ACCOUNT_NAVIGATION_PATH = "Navigation/AccountMenu";
			private static final String URL_PARAM_FORM_FACTOR = "FormFactor";

			@Override
			protected String getPath(Uri request) {
				return URL_ACCOUNT_NAVIGATION_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				// Copies the content URI's "form" value into the server's FormFactor parameter, so
				// form=1 becomes FormFactor=1.
				builder.appendQueryParameter(URL_PARAM_FORM_FACTOR, request.getQueryParameter(PARAM_FORM_FACTOR));
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				String accountMenuXml;
				try {
					String json = response.body().string();
					// The response body is JSON whose FileData entry holds Base64 text. After
					// decoding, the bytes are read as UTF-16, which in Java honours a byte-order
					// mark and otherwise assumes big-endian, to recover the menu XML.
					String fileData = HttpClient.newJSONConverter(json).getResultAsMap()
							.get("FileData");

					byte[] decodedBytes = Base64.decode(fileData, Base64.DEFAULT);
					accountMenuXml = new String(decodedBytes, "UTF-16");
					// One column named "result" and one row, matching the column 0 that
					// AccountMenuContract.convert reads. An IOException leaves the cursor null.
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(accountMenuXml);

				} catch (IOException e) {
					// TODO exception handling
				}
				return cursor;
			}
		}
	}

	public static class StartMenuContract extends ContentProviderContract<StartMenu> {

		private static final String PARAM_FORM_FACTOR = "form";
		public static final int SMARTPHONE_FORMFACTOR = 1;
		public static final int TABLET_FORMFACTOR = 2;
		private static final String URI_PATH = "menu/start";
		protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
				+ MenuContentProvider.class.getName()
						.toLowerCase(Locale.getDefault()) + ".menu.start";

		public StartMenuContract(Class<? extends BaseContentProvider> providerClass) {
			super(providerClass);
		}

		public Uri createUri(int formFactorType) {
			Uri result = new Uri.Builder().scheme("content")
					.authority(getAuthority())
					.appendEncodedPath(URI_PATH)
					.appendQueryParameter(PARAM_FORM_FACTOR, Integer.toString(formFactorType))
					.build();
			return result;
		}

		@Override
		public StartMenu convert(Cursor data) {
			StartMenu result = null;
			if (data.moveToFirst()) {
				String xml = data.getString(0);
				// A new XStream is configured on every call. Permissions start from none, and then
				// null values, primitives, the listed model classes, any class in the model
				// package, and the Collection and Map hierarchies are allowed. fromXML rejects any
				// other type named in the XML with an exception.
				XStream xs = new XStream(new DomDriver());
				xs.addPermission(NoTypePermission.NONE);
				xs.addPermission(NullPermission.NULL);
				xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xs.allowTypes(new Class[] { String.class, StartMenu.class, Filter.class, Dir.class, MenuGroup.class });
				xs.allowTypesByWildcard(new String[] { StartMenu.class.getPackage().getName() + ".*" });
				xs.allowTypeHierarchy(Collection.class);
				xs.allowTypeHierarchy(Map.class);
				// alias maps XML element names to classes. useAttributeFor makes the named fields
				// read from attributes instead of child elements, so <group name="..." type="...">
				// fills MenuGroup.name and MenuGroup.type.
				xs.alias("startmenu", StartMenu.class);

				xs.alias("filter", Filter.class);
				xs.useAttributeFor(Filter.class, "id");
				xs.useAttributeFor(Filter.class, "maintableid");
				xs.useAttributeFor(Filter.class, "maintablename");

				xs.alias("dir", Dir.class);
				xs.useAttributeFor(Dir.class, "path");

				xs.alias("group", MenuGroup.class);
				xs.useAttributeFor(MenuGroup.class, "type");
				xs.useAttributeFor(MenuGroup.class, "stringgenericid");
				xs.useAttributeFor(MenuGroup.class, "description");
				xs.useAttributeFor(MenuGroup.class, "hotkey");
				xs.useAttributeFor(MenuGroup.class, "icon");
				xs.useAttributeFor(MenuGroup.class, "name");

				// The cast expects the root element to be startmenu. Another aliased root, such as
				// filter, would make fromXML return a different class and the cast would throw
				// ClassCastException.
				result = (StartMenu) xs.fromXML(xml);
			}
			return result;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String START_MENU_URL_PATH = "Navigation/StartMenu";
			private static final String PARAM_HTTP_FORMFACTOR = "FormFactor";

			@Override
			protected String getPath(Uri request) {
				return START_MENU_URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder builder) {
				builder.appendQueryParameter(PARAM_HTTP_FORMFACTOR, request.getQueryParameter(PARAM_FORM_FACTOR));
			}

			@Override
			public Cursor convert(Response response) {
				MatrixCursor cursor = null;
				String startMenuXml;
				try {
					String json = response.body().string();
					// Same payload format as the account menu: Base64 FileData inside JSON,
					// decoded as UTF-16 XML into a single "result" row, or a null cursor on
					// IOException.
					String fileData = HttpClient.newJSONConverter(json).getResultAsMap()
							.get("FileData");

					byte[] decodedBytes = Base64.decode(fileData, Base64.DEFAULT);
					startMenuXml = new String(decodedBytes, "UTF-16");
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(startMenuXml);

				} catch (IOException e) {
					// TODO exception handling
				}
				return cursor;
			}
		}

	}
}
