/*
 * Serves dialog layouts through a content provider by turning each content Uri into an HTTP
 * request and the reply back into a model. Two paths are handled, one for a given layout and one
 * for the latest layout, each with a QueryHandler, a contract that builds the content Uri, and an
 * HttpHandler that maps it to a web call. Data flows contract Uri to query, then HttpHandler
 * builds the request and wraps the raw body in a one-cell cursor, and the contract's convert
 * parses that cell as JSON, Base64-decodes its XML and maps it with XStream into a Dialog.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.branerix.clm.common.model.Condition;
import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.model.DialogGroup;
import com.branerix.clm.common.model.DialogInfo;
import com.branerix.clm.common.model.Field;
import com.branerix.clm.common.model.GetDialog;
import com.branerix.clm.common.model.MainTable;
import com.branerix.clm.common.model.Section;
import com.branerix.clm.common.model.Setter;
import com.branerix.clm.common.model.SubTable;
import com.branerix.clm.common.model.Table;
import com.branerix.clm.common.model.Trigger;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

public abstract class DialogContentProvider extends BaseContentProvider {
	/**
	 * Limits which classes XStream may build from the incoming XML; it must run on each new
	 * XStream before fromXML. NONE goes first so that only the permissions added after it apply:
	 * null, primitives and their wrappers, any Collection implementation, String and the listed
	 * model classes. An element naming any other class makes fromXML throw instead of creating it.
	 */
	private static void restrictDialogTypes(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, Dialog.class, DialogInfo.class,
				MainTable.class, SubTable.class, Table.class, DialogGroup.class, Section.class,
				Field.class, Trigger.class, Condition.class, Setter.class });
	}

	@Override
	public boolean onCreate() {
		// Each handler is registered under its contract's URI_PATH, so a content Uri built by a
		// contract's createUri reaches the matching handler.
		addQueryHandler(DialogContract.URI_PATH, mDialogHandler);
		addQueryHandler(DialogGetLatestContract.URI_PATH, mDialogGetLatestHandler);

		return false;
	}

	private QueryHandler mDialogHandler = new QueryHandler() {

		@Override
		public String getType(Uri uri) {
			return DialogContract.CONTENT_TYPE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// A fresh HttpHandler per call; it turns the form and table_id query parameters of the
			// content Uri into the HTTP request's path and parameters.
			DialogContract.HttpHandler httpHandler = new DialogContract.HttpHandler();
			Request request = httpHandler.createHttpRequest(getContext(), uri);

			Cursor cursor = null;
			try {
		    	// On success the cursor is the one HttpHandler.convert builds from the body: one
		    	// row with a single result column holding the raw reply text.
		    	ContentProviderResponse response = HttpClient.INSTANCE.execute(request, httpHandler);
				cursor = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null when the request fails with IOException, so callers must check for a null
			// cursor.
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, update and delete do nothing for this path; it is read-only.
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

	private QueryHandler mDialogGetLatestHandler = new QueryHandler() {

		@Override
		public String getType(Uri uri) {
			return DialogGetLatestContract.CONTENT_TYPE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// Same flow as the layout handler, but the request also carries the version and
			// timestamp parameters.
			DialogGetLatestContract.HttpHandler httpHandler = new DialogGetLatestContract.HttpHandler();
			Request request = httpHandler.createHttpRequest(getContext(), uri);

			Cursor cursor = null;
			try {
		    	ContentProviderResponse response = HttpClient.INSTANCE.execute(request, httpHandler);
				cursor = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null on IOException, as for the layout handler.
			return cursor;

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
	 * Builds the content Uri for one dialog layout and parses the cursor the provider returns into
	 * a Dialog with its DialogInfo.
	 */
	public static class DialogContract extends ContentProviderContract<Dialog> {
		/**
		 * createUri takes the form factor as text, so these values are passed as "1" or "2".
		 */
		public final static int SMARTPHONE_FORMFACTOR = 1;
		public final static int TABLET_FORMFACTOR = 2;

		private final static String URI_PATH = "dialog/layout";
		private final static String PARAM_FORM_FACTOR = "form";
		private final static String PARAM_TABLE_ID = "table_id";

		/**
		 * With CURSOR_ITEM_BASE_TYPE this yields
		 * vnd.android.cursor.item/vnd.com.branerix.clm.common.provider.dialogcontentprovider.dialog.layout,
		 * a single-item type.
		 */
		protected static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + "vnd." + DialogContentProvider.class.getName().toLowerCase() + ".dialog.layout";

		public DialogContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}

		public Uri createUri(String formfactor , String tableID) {
			Uri uri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority())
				.appendEncodedPath(URI_PATH)
				.appendQueryParameter(PARAM_FORM_FACTOR, formfactor)
				.appendQueryParameter(PARAM_TABLE_ID, tableID)
				.build();

			return uri;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {
			private final static String URL_PATH = "Dialog/Get";
			private final static String PARAM_HTTP_FORM_FACTOR = "FormFactor";
			private final static String PARAM_HTTP_TABLE_ID = "TableID";

			@Override
			protected String getPath(Uri request) {
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder uriBuilder) {
				// Renames the content Uri parameters to the server's names: form=2&table_id=7
				// becomes FormFactor=2&TableID=7 on the HTTP Uri.
				uriBuilder.appendQueryParameter(PARAM_HTTP_FORM_FACTOR, request.getQueryParameter(PARAM_FORM_FACTOR))
				          .appendQueryParameter(PARAM_HTTP_TABLE_ID, request.getQueryParameter(PARAM_TABLE_ID));
			}


			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					// string() reads the whole body into memory and consumes it, so it can be read
					// only once.
					String responseStr = response.body().string();
					// One column and one row; convert(Cursor) later reads this cell as column 0.
					cursor = new MatrixCursor(new String[]{"result"}, 1);
		            cursor.newRow().add(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}

	            // Null if reading the body fails.
	            return cursor;
			}
		}

		@Override
		public Dialog convert(Cursor cursor) {
			Dialog dialog = null;
			// An empty cursor makes moveToFirst false and the method returns null.
			if (cursor.moveToFirst()) {
				// The cell holds JSON despite the XStream set up below; the XML sits inside the
				// JSON.
				String json = cursor.getString(0);

				// A new XStream per call with DomDriver, which parses the whole document into a
				// DOM first. The aliases below map XML element names to model classes, so the root
				// element lclmdialog becomes a Dialog.
				XStream xstream = new XStream(new DomDriver());
				restrictDialogTypes(xstream);
				xstream.alias("lclmdialog", Dialog.class);
				xstream.alias("maintables", MainTable.class);
				xstream.alias("subtables", SubTable.class);
				// The tables items sit directly under subtables with no wrapper element, so each
				// table child is added to SubTable's tables collection.
				xstream.addImplicitCollection(SubTable.class, "tables");
				xstream.alias("table", Table.class);
				// useAttributeFor reads these fields from attributes: <table tableid="5"
				// name="X"/> fills tableid and name instead of expecting child elements.
				xstream.useAttributeFor(Table.class, "tableid");
				xstream.useAttributeFor(Table.class, "name");
				xstream.alias("group", DialogGroup.class);
				xstream.useAttributeFor(DialogGroup.class, "name");
				xstream.useAttributeFor(DialogGroup.class, "id");
				xstream.useAttributeFor(DialogGroup.class, "stringgenericid");
				xstream.useAttributeFor(DialogGroup.class, "translatedname");
				// Section children of a group go straight into DialogGroup's sections collection.
				xstream.addImplicitCollection(DialogGroup.class, "sections");
				xstream.alias("section", Section.class);
				xstream.useAttributeFor(Section.class, "name");
				xstream.useAttributeFor(Section.class, "id");
				xstream.useAttributeFor(Section.class, "stringgenericid");
				// Section fields come from attributes, e.g. <section name="A" columns="2"> sets
				// name and columns.
				xstream.useAttributeFor(Section.class, "collapsible");
				xstream.useAttributeFor(Section.class, "columns");
				xstream.useAttributeFor(Section.class, "fillcontainer");
				xstream.useAttributeFor(Section.class, "translatedname");
				xstream.alias("field", Field.class);
				// Every listed field attribute maps to the Field property of the same name; an
				// attribute not mapped here, and not a field of Field, makes fromXML throw.
				xstream.useAttributeFor(Field.class, "columnid");
				xstream.useAttributeFor(Field.class, "translatedname");
				xstream.useAttributeFor(Field.class, "name");
				xstream.useAttributeFor(Field.class, "type");
				xstream.useAttributeFor(Field.class, "dbtype");
				xstream.useAttributeFor(Field.class, "mandatory");
				xstream.useAttributeFor(Field.class, "length");
				xstream.useAttributeFor(Field.class, "conditional");
				xstream.useAttributeFor(Field.class, "istimeenabled");
				xstream.useAttributeFor(Field.class, "readonly");
				xstream.useAttributeFor(Field.class, "height");
				xstream.useAttributeFor(Field.class, "width");
				xstream.useAttributeFor(Field.class, "chartfiltergroupid");
				xstream.useAttributeFor(Field.class, "chartfiltergroupname");
				xstream.useAttributeFor(Field.class, "charttype");
				xstream.useAttributeFor(Field.class, "filtergroupid");
				xstream.useAttributeFor(Field.class, "filtergroupname");
				xstream.useAttributeFor(Field.class, "codegroupid");
				xstream.useAttributeFor(Field.class, "subtablename1");
				xstream.useAttributeFor(Field.class, "subtableid1");
				xstream.useAttributeFor(Field.class, "subtablename2");
				xstream.useAttributeFor(Field.class, "subtableid2");
				xstream.useAttributeFor(Field.class, "dialogmaintableid");
				// Trigger, Condition and Setter use the same attribute mapping; a change here must
				// also be made in DialogGetLatestContract.convert, which parses the same XML
				// format.
				xstream.alias("trigger", Trigger.class);
				xstream.useAttributeFor(Trigger.class, "event");
				xstream.useAttributeFor(Trigger.class, "operator");
				xstream.alias("condition", Condition.class);
				xstream.useAttributeFor(Condition.class, "name");
				xstream.useAttributeFor(Condition.class, "operator");
				xstream.useAttributeFor(Condition.class, "value");
				xstream.useAttributeFor(Condition.class, "columnid");
				xstream.useAttributeFor(Condition.class, "description");
				xstream.alias("setter", Setter.class);
				xstream.useAttributeFor(Setter.class, "trueaction");
				xstream.useAttributeFor(Setter.class, "falseaction");
				xstream.useAttributeFor(Setter.class, "type");
				xstream.useAttributeFor(Setter.class, "id");
				xstream.useAttributeFor(Setter.class, "name");
			
				// The JSON envelope carries the Base64 XML plus the metadata copied into
				// DialogInfo below.
				GetDialog getDialog = HttpClient.newJSONConverter(json).getResult(GetDialog.class);
				
				// The dialog layout arrives as Base64-encoded UTF-16 XML
				String base64Xml = getDialog.getXML(); 
				// android.util.Base64 throws IllegalArgumentException on input with bad padding.
				byte[] decodedBytes = Base64.decode(base64Xml, Base64.DEFAULT); 
				String xml = ""; 
				try {
					// Java's UTF-16 decoder reads the byte-order mark: FE FF means big-endian, FF
					// FE little-endian, and with no mark it assumes big-endian. UTF-16 is a
					// charset every Java platform must support, so the catch cannot be reached in
					// practice.
					xml = new String(decodedBytes, "UTF-16");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				// The cast holds only if the root element is lclmdialog.
				dialog = (Dialog)xstream.fromXML(xml);
				
				// DialogInfo is filled from the JSON envelope, not the XML, so it is set after
				// parsing.
				DialogInfo dialogInfo = new DialogInfo();
				dialogInfo.setName(getDialog.getName());
				dialogInfo.setVersion(getDialog.getVersion());
				dialogInfo.setDialogLayoutID(getDialog.getDialogLayoutID());
				dialogInfo.setFormFactor(getDialog.getFormFactor());
				dialogInfo.setDialogID(getDialog.getDialogID());
				dialogInfo.setChangeDATE(getDialog.getChangeDATE());
				dialog.setDialogInfo(dialogInfo);
			}

			return dialog;
		}
	}
	
	/**
	 * Same as DialogContract, but asks for the latest layout given the version and timestamp the
	 * caller already has.
	 */
	public static class DialogGetLatestContract extends ContentProviderContract<Dialog> {
		private final static String URI_PATH = "dialog/getlatest";
		private final static String PARAM_FORM_FACTOR = "form";
		private final static String PARAM_TABLE_ID = "table_id";
		private final static String PARAM_VERSION = "version";
		private final static String PARAM_TIMESTAMP = "timestamp";

		/**
		 * Same scheme as DialogContract, ending in .dialog.getlatest so the two paths report
		 * different types.
		 */
		protected static final String CONTENT_TYPE = 
				ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + "vnd." + DialogContentProvider.class.getName().toLowerCase() + ".dialog.getlatest";

		public DialogGetLatestContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}

		public Uri createUri(String formfactor , String tableID,
				             String version, String timestamp) {
			Uri uri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority())
				.appendEncodedPath(URI_PATH)
				.appendQueryParameter(PARAM_FORM_FACTOR, formfactor)
				.appendQueryParameter(PARAM_TABLE_ID, tableID)
				.appendQueryParameter(PARAM_VERSION, version)
				.appendQueryParameter(PARAM_TIMESTAMP, timestamp)
				.build();

			return uri;
		}

		public static class HttpHandler extends BaseHttpRequestHandler {
			private final static String URL_PATH = "Dialog/GetLatest";
			private final static String PARAM_HTTP_FORM_FACTOR = "FormFactor";
			private final static String PARAM_HTTP_TABLE_ID = "TableID";
			private final static String PARAM_HTTP_VERSION = "Version";
			private final static String PARAM_HTTP_TIMESTAMP = "Timestamp";

			@Override
			protected String getPath(Uri request) {
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder uriBuilder) {
				// Maps the four content Uri parameters to FormFactor, TableID, Version and
				// Timestamp in the same order.
				uriBuilder
				          .appendQueryParameter(PARAM_HTTP_FORM_FACTOR, request.getQueryParameter(PARAM_FORM_FACTOR))
				          .appendQueryParameter(PARAM_HTTP_TABLE_ID, request.getQueryParameter(PARAM_TABLE_ID))
				          .appendQueryParameter(PARAM_HTTP_VERSION, request.getQueryParameter(PARAM_VERSION))
				          .appendQueryParameter(PARAM_HTTP_TIMESTAMP, request.getQueryParameter(PARAM_TIMESTAMP));
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					// Reads the entire body as one string; this consumes it.
					String responseStr = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
		            cursor.newRow().add(responseStr);
				} catch (IOException e) {
					e.printStackTrace();
				}

	            // Null if reading the body fails, as in DialogContract.HttpHandler.
	            return cursor;
			}
		}

		@Override
		public Dialog convert(Cursor cursor) {
			Dialog dialog = null;
			// Returns null both for an empty cursor and for a reply without XML, so a caller
			// cannot tell the two apart from the result.
			if (cursor.moveToFirst()) {
				String json = cursor.getString(0);
				GetDialog getDialog = HttpClient.newJSONConverter(json).getResult(GetDialog.class);
				String xmldialog = getDialog.getXML();
				// No XML means the cached dialog is still the latest one
				if(xmldialog != null)
				{
					// Same XStream setup as DialogContract.convert, built only when there is XML
					// to parse.
					XStream xstream = new XStream(new DomDriver());
					restrictDialogTypes(xstream);
					xstream.alias("lclmdialog", Dialog.class);
					xstream.alias("maintables", MainTable.class);
					xstream.alias("subtables", SubTable.class);
					xstream.addImplicitCollection(SubTable.class, "tables");
					xstream.alias("table", Table.class);
					xstream.useAttributeFor(Table.class, "tableid");
					xstream.useAttributeFor(Table.class, "name");
					xstream.alias("group", DialogGroup.class);
					xstream.useAttributeFor(DialogGroup.class, "name");
					xstream.useAttributeFor(DialogGroup.class, "id");
					xstream.useAttributeFor(DialogGroup.class, "stringgenericid");
					xstream.useAttributeFor(DialogGroup.class, "translatedname");
					xstream.addImplicitCollection(DialogGroup.class, "sections");
					xstream.alias("section", Section.class);
					xstream.useAttributeFor(Section.class, "name");
					xstream.useAttributeFor(Section.class, "id");
					xstream.useAttributeFor(Section.class, "stringgenericid");
					xstream.useAttributeFor(Section.class, "collapsible");
					xstream.useAttributeFor(Section.class, "columns");
					xstream.useAttributeFor(Section.class, "fillcontainer");
					xstream.useAttributeFor(Section.class, "translatedname");
					xstream.alias("field", Field.class);
					xstream.useAttributeFor(Field.class, "columnid");
					xstream.useAttributeFor(Field.class, "translatedname");
					xstream.useAttributeFor(Field.class, "name");
					xstream.useAttributeFor(Field.class, "type");
					xstream.useAttributeFor(Field.class, "dbtype");
					xstream.useAttributeFor(Field.class, "mandatory");
					xstream.useAttributeFor(Field.class, "length");
					xstream.useAttributeFor(Field.class, "conditional");
					xstream.useAttributeFor(Field.class, "istimeenabled");
					xstream.useAttributeFor(Field.class, "readonly");
					xstream.useAttributeFor(Field.class, "height");
					xstream.useAttributeFor(Field.class, "width");
					xstream.useAttributeFor(Field.class, "chartfiltergroupid");
					xstream.useAttributeFor(Field.class, "chartfiltergroupname");
					xstream.useAttributeFor(Field.class, "charttype");
					xstream.useAttributeFor(Field.class, "filtergroupid");
					xstream.useAttributeFor(Field.class, "filtergroupname");
					xstream.useAttributeFor(Field.class, "codegroupid");
					xstream.useAttributeFor(Field.class, "subtablename1");
					xstream.useAttributeFor(Field.class, "subtableid1");
					xstream.useAttributeFor(Field.class, "subtablename2");
					xstream.useAttributeFor(Field.class, "subtableid2");
					xstream.useAttributeFor(Field.class, "dialogmaintableid");
					xstream.alias("trigger", Trigger.class);
					xstream.useAttributeFor(Trigger.class, "event");
					xstream.useAttributeFor(Trigger.class, "operator");
					xstream.alias("condition", Condition.class);
					xstream.useAttributeFor(Condition.class, "name");
					xstream.useAttributeFor(Condition.class, "operator");
					xstream.useAttributeFor(Condition.class, "value");
					xstream.useAttributeFor(Condition.class, "columnid");
					xstream.useAttributeFor(Condition.class, "description");
					xstream.alias("setter", Setter.class);
					xstream.useAttributeFor(Setter.class, "trueaction");
					xstream.useAttributeFor(Setter.class, "falseaction");
					xstream.useAttributeFor(Setter.class, "type");
					xstream.useAttributeFor(Setter.class, "id");
					xstream.useAttributeFor(Setter.class, "name");
					// Decoded and read as UTF-16 exactly as in DialogContract.convert.
					byte[] decodedBytes = Base64.decode(xmldialog, Base64.DEFAULT); 
					String xml = ""; 
					try {
						xml = new String(decodedBytes, "UTF-16");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
					dialog = (Dialog)xstream.fromXML(xml);
					// Metadata comes from the JSON envelope and is attached after the XML is
					// parsed.
					DialogInfo dialogInfo = new DialogInfo();
					dialogInfo.setName(getDialog.getName());
					dialogInfo.setVersion(getDialog.getVersion());
					dialogInfo.setDialogLayoutID(getDialog.getDialogLayoutID());
					dialogInfo.setFormFactor(getDialog.getFormFactor());
					dialogInfo.setDialogID(getDialog.getDialogID());
					dialogInfo.setChangeDATE(getDialog.getChangeDATE());
					dialog.setDialogInfo(dialogInfo);
				}
			}

			return dialog;
		}
	}
}
