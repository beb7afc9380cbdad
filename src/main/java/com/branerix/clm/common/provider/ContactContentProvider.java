/*
 * Turns provider calls on five URI paths into HTTP calls to a contact service and returns the JSON
 * reply inside a cursor. Each operation has three parts. A public contract class builds the
 * content URI and later parses the cursor. A private HttpHandler inside that contract names the
 * server path and parameters and wraps the reply body. A QueryHandler field, registered in
 * onCreate, joins the two. A caller builds a URI with the contract, calls the provider's query,
 * insert or delete with it, and passes the returned cursor to the same contract's convert.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.branerix.clm.common.StringUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class ContactContentProvider extends BaseContentProvider {

	/**
	 * Path segments of the content URIs. Each contract reuses one of these as its PATH, so a URI
	 * it builds carries the same path that onCreate registers its handler under.
	 */
	private static final String GET_ACCOUNT_CONTACT_LIST_PATH = "get_account_contact_list";
	private static final String GET_REL_ENTITY_CONTACT_LIST_PATH = "get_rel_entity_contact_list";
	
	private static final String CREATE_REL_ENTITY_CONTACT_PATH = "create_rel_entity_contact";
	private static final String SAVE_REL_ENTITY_CONTACT_PATH = "save_rel_entity_contact";
	private static final String DELETE_REL_ENTITY_CONTACT_PATH = "delete_rel_entity_contact";
	
	
	@Override
	public boolean onCreate() {
		// Each path is passed to addQueryHandler together with the handler that serves it. The
		// contracts build their URIs from these same constants, so a path changed on only one side
		// no longer lines up with its handler.
		addQueryHandler(GET_ACCOUNT_CONTACT_LIST_PATH, mAccountContactListQueryHandler);
		addQueryHandler(GET_REL_ENTITY_CONTACT_LIST_PATH, mRelEntityContactListQueryHandler);
		addQueryHandler(CREATE_REL_ENTITY_CONTACT_PATH, mRelEntityContactCreateQueryHandler);
		addQueryHandler(SAVE_REL_ENTITY_CONTACT_PATH, mRelEntityContactSaveQueryHandler);
		addQueryHandler(DELETE_REL_ENTITY_CONTACT_PATH, mRelEntityContactDeleteQueryHandler);
		return false;
	}
	
	/**
	 * Contract for one account's contacts. The content URI carries the account ID as the
	 * account_id parameter, and the result is a list of string maps parsed from the JSON body.
	 */
	public static class AccountContactListContract extends ContentProviderContract<List<Map<String, String>>>{

		private static final String PARAM_ACCOUNT_ID = "account_id";
		private static final String PATH = GET_ACCOUNT_CONTACT_LIST_PATH;
		/**
		 * Item MIME type made of the platform's cursor item base type, "/vnd.", this provider's
		 * lowercased class name and ".account_contact_list". The matching handler's getType
		 * returns it for any URI.
		 */
		private static final String CONTENT_TYPE =
			    ContentResolver.CURSOR_ITEM_BASE_TYPE +  "/vnd." +
			    ContactContentProvider.class.getName().toLowerCase() + ".account_contact_list";
		
		public AccountContactListContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}

		/**
		 * For account ID 42 this gives a content URI with this provider's authority, path
		 * get_account_contact_list and query account_id=42.
		 */
		public Uri createUri(String accountId) {
			Uri uri = new Uri.Builder()
				.authority(getAuthority())
				.scheme(ContentResolver.SCHEME_CONTENT)
				.appendEncodedPath(PATH)
				.appendQueryParameter(PARAM_ACCOUNT_ID, accountId)
				.build();

			return uri;
		}

		@Override
		public List<Map<String, String>> convert(Cursor data) {
			// Reads the single "result" cell that HttpHandler.convert stored and parses it as a
			// JSON list of maps. An empty cursor gives null, not an empty list.
			return data.moveToFirst()
					? HttpClient.newJSONConverter(data.getString(0)).getResultAsListOfMap()
							: null;
		}

		/**
		 * Maps the content URI onto the server call Account/GetAccountContactList by copying
		 * account_id into AccountID, so account_id=42 becomes AccountID=42.
		 */
		private static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Account/GetAccountContactList";

			private static final String URL_PARAM_ACCOUNT_ID = "AccountID";
			
			@Override
			protected String getPath(Uri request) {
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder urlBuilder) {
				urlBuilder.appendQueryParameter(URL_PARAM_ACCOUNT_ID, request.getQueryParameter(PARAM_ACCOUNT_ID));				
			}
			
			
			/**
			 * Reads the whole body as one string and stores it unparsed in a one-column, one-row
			 * cursor so it can pass through the cursor-based provider API. Parsing waits for the
			 * contract's convert. If reading the body throws, the stack trace is printed and null
			 * is returned instead of a cursor.
			 */
			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
					cursor.newRow().add(s);					
				} catch (IOException e) {
					e.printStackTrace();		
				}
				return cursor;
						
			}
			
		}
		
	}

	/**
	 * Serves only query. It builds the request from the content URI through the contract's
	 * HttpHandler and runs it on the shared HttpClient. It returns response.data without calling
	 * success(), so a failed call arrives as ContentProviderResponse's error cursor. Only an
	 * IOException leaves the result null. insert, update and delete do nothing and return null or
	 * 0.
	 */
	private QueryHandler mAccountContactListQueryHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor cursor = null;
			BaseHttpRequestHandler requestHandler = 
					new AccountContactListContract.HttpHandler();
			Request request = requestHandler.createHttpRequest(getContext(), uri);
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				cursor = response.data;				
			}catch (IOException e){
				e.printStackTrace();
			}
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

		@Override
		public String getType(Uri uri) {
			return AccountContactListContract.CONTENT_TYPE;
		}
		
	};
	
	
	/**
	 * Contact list for a row of any related table; the table name chooses both the key parameter
	 * and the server path. For example, tableName "Account" and key "42" give
	 * table_name=Account&Accountid=42 in the content URI. HttpHandler turns that into the path
	 * Account/GetrelAccountContactList with AccountID=42.
	 */
	public static class RelEntityGetContactListContract extends ContentProviderContract<List<Map<String, String>>>{
		
		private static final String PARAM_TABLE_NAME = "table_name";
		private static final String PARAM_POST_FIX = "id";
		
		private static final String PATH = GET_REL_ENTITY_CONTACT_LIST_PATH;
		public static final String CONTENT_TYPE =
				    ContentResolver.CURSOR_ITEM_BASE_TYPE +  "/vnd." +
				    ContactContentProvider.class.getName().toLowerCase() + ".rel_entity_contact_list";
		
		public RelEntityGetContactListContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}
		
		/**
		 * appendPath encodes the segment, where the other contracts use appendEncodedPath; for
		 * these underscore-only path constants both give the same URI. The key parameter name is
		 * the table name plus lowercase "id".
		 */
		public Uri createUri(String tableName, String keyFieldValue){
			Uri uri = new Uri.Builder()
				.authority(getAuthority())
				.scheme(ContentResolver.SCHEME_CONTENT)
				.appendPath(PATH)
				.appendQueryParameter(PARAM_TABLE_NAME, tableName)
				.appendQueryParameter(tableName + PARAM_POST_FIX, keyFieldValue)					
				.build();
			
			return uri;		
		}
		
		@Override
		public List<Map<String, String>> convert(Cursor data) {
			return data.moveToFirst()
					? HttpClient.newJSONConverter(data.getString(0)).getResultAsListOfMap()
							: null;
		}

		private static class HttpHandler extends BaseHttpRequestHandler{

			/**
			 * The server key suffix is uppercase "ID" while the content URI uses lowercase "id",
			 * so addParameters reads one name and writes the other.
			 */
			private static final String URL_PARAM_POST_FIX = "ID";

			@Override
			protected String getPath(Uri request) {
				String tablename = request.getQueryParameter(PARAM_TABLE_NAME);
				
				return tablename + "/Getrel" + tablename +"ContactList";
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder urlBuilder) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				urlBuilder.appendQueryParameter(tableName+URL_PARAM_POST_FIX, request.getQueryParameter(tableName + PARAM_POST_FIX));
				
			}
			
			/**
			 * Same body wrapping as the account handler: one "result" cell holding the raw JSON,
			 * or null when reading the body throws.
			 */
			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
					cursor.newRow().add(s);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
						
			}
		}	
	}

	/**
	 * Same flow as the account list handler, but using the table-driven HttpHandler. The response
	 * cursor is returned unchecked, and it is null only after an IOException.
	 */
	private QueryHandler mRelEntityContactListQueryHandler = new QueryHandler() {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor cursor = null;
			BaseHttpRequestHandler requestHandler = 
					new RelEntityGetContactListContract.HttpHandler();
			Request request = requestHandler.createHttpRequest(getContext(), uri);
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				cursor = response.data;				
			}catch (IOException e){
				e.printStackTrace();
			}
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

		@Override
		public String getType(Uri uri) {
			return RelEntityGetContactListContract.CONTENT_TYPE;
		}
		
	};

	
	
//Create Entity
	public static class RelEntityCreateContactContract extends ContentProviderContract<Map<String, String>>{

		/**
		 * The create contract's URI carries only the table name. HttpHandler maps it to
		 * rel<table>Contact/Create, for example relAccountContact/Create, and convert parses the
		 * JSON body as a single map.
		 */
		private static final String PARAM_TABLE_NAME = "table_name";
		
		private static final String PATH = CREATE_REL_ENTITY_CONTACT_PATH;
		
		public RelEntityCreateContactContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}
		
		public Uri createUri(String tableName){
			Uri uri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority())
				.appendEncodedPath(PATH)
				.appendQueryParameter(PARAM_TABLE_NAME, tableName)
				.build();
			
			return uri;
					
		}

		@Override
		public Map<String, String> convert(Cursor data) {
			return data.moveToFirst()
					? HttpClient.newJSONConverter(data.getString(0)).getResultAsMap()
							: null;
		}
		
		private static class HttpHandler extends BaseHttpRequestHandler{

			@Override
			protected String getPath(Uri request) {
				String tablename = request.getQueryParameter(PARAM_TABLE_NAME);				
				return "rel" + tablename + "Contact/Create";
			}

			/**
			 * No parameters are added; the table name appears only in the path.
			 */
			@Override
			protected void addParameters(Uri request,
					android.net.Uri.Builder urlBuilder) {
				
			}
			
			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
					cursor.newRow().add(s);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
						
			}
		}		
		
	}

	/**
	 * Creation is served through query, not insert, so the caller gets the reply JSON as a cursor
	 * for RelEntityCreateContactContract.convert. getType returns null, and this contract defines
	 * no content type.
	 */
	private QueryHandler mRelEntityContactCreateQueryHandler = new QueryHandler(){

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor cursor = null;
			BaseHttpRequestHandler requestHandler = 
					new RelEntityCreateContactContract.HttpHandler();
			Request request = requestHandler.createHttpRequest(getContext(), uri);
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				cursor = response.data;				
			}catch (IOException e){
				e.printStackTrace();
			}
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

		@Override
		public String getType(Uri uri) {
			return null;
		}

	};

//Save Entity
	public static class RelEntitySaveContactContract extends ContentProviderContract<Boolean>{

		/**
		 * The save contract's URI holds only the table name, and the record itself travels as
		 * ContentValues through insert. HttpHandler targets rel<table>Contact/Save, for example
		 * relAccountContact/Save.
		 */
		private static final String PARAM_TABLE_NAME = "table_name";
		
		private static final String PATH = SAVE_REL_ENTITY_CONTACT_PATH;

		public static final String CONTENT_TYPE =
			    ContentResolver.CURSOR_ITEM_BASE_TYPE +  "/vnd." +
			    ContactContentProvider.class.getName().toLowerCase() + ".save_rel_entity_contact";
				
		public RelEntitySaveContactContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}
		
		public Uri createUri(String tableName){
			
			Uri uri = new Uri.Builder()
				.authority(getAuthority())
				.scheme(ContentResolver.SCHEME_CONTENT)
				.appendPath(PATH)
				.appendQueryParameter(PARAM_TABLE_NAME, tableName)
				.build();			
			
			return uri;
		}
		

		@Override
		public Boolean convert(Cursor data) {
			// Boolean.parseBoolean gives true only when the cell text equals "true", ignoring
			// case. A JSON object, a quoted string or an empty cursor all read as false.
			return data.moveToFirst() ? Boolean.parseBoolean(data.getString(0)) : false;
		}

		private static class HttpHandler extends BaseHttpRequestHandler{

			@Override
			protected String getPath(Uri request) {
				String tablename = request.getQueryParameter(PARAM_TABLE_NAME);
				return "rel" + tablename +"Contact/Save";			
			}

			@Override
			protected void addParameters(Uri request,
					android.net.Uri.Builder urlBuilder) {
			}
			
			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
					cursor.newRow().add(s);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
						
			}
			
		}	
	}

	/**
	 * Saving is served only by insert. The ContentValues become a JSON string that is posted as
	 * the request body, and query returns null here.
	 */
	private QueryHandler mRelEntityContactSaveQueryHandler = new QueryHandler(){
		// Media type for the posted body; the utf-8 charset tells the server how the JSON text is
		// encoded.
		private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values));	

			BaseHttpRequestHandler requestHandler = 
					new RelEntitySaveContactContract.HttpHandler();				
			Request request = requestHandler.createHttpPostRequest(getContext(), uri,  body);
						
			Uri result = null;
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				// A failure is logged, and insert returns null for it; the given uri means saved.
				if(response == null || !response.success()){
					// The log tag is the lowercased name of this anonymous class. The message is
					// "No response" when execute returned null, and otherwise the name of the
					// response's ErrorCode.
					Log.e(getClass().getName().toLowerCase(), response == null ? "No response" : response.getError().name());
				} else {
					result = uri;
				}
			}catch (IOException e){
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
		
	};

//Delete Contact 
	
	public static class RelEntityDeleteContactContract extends ContentProviderContract<Boolean>{

		/**
		 * The delete contract turns tableName "Account" and key "42" into
		 * table_name=Account&Account_id=42. HttpHandler sends that as relAccountContact/RemoveByID
		 * with AccountID=42.
		 */
		private static final String PARAM_TABLE_NAME = "table_name";
		
		private static final String PATH = DELETE_REL_ENTITY_CONTACT_PATH;

		public static final String CONTENT_TYPE =
			    ContentResolver.CURSOR_ITEM_BASE_TYPE +  "/vnd." +
			    ContactContentProvider.class.getName().toLowerCase() + ".delete_rel_entity_contact";
		
		public RelEntityDeleteContactContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}

		/**
		 * The key parameter here is the table name plus "_id", unlike the "id" suffix used by the
		 * list contract. addParameters reads exactly this name.
		 */
		public Uri createUri(String tableName, String keyFieldValue){
			Uri uri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority())
				.appendEncodedPath(PATH)
				.appendQueryParameter(PARAM_TABLE_NAME, tableName)
				.appendQueryParameter(tableName + "_id", keyFieldValue)
				.build();
			
			return uri;			
		}
		
		@Override
		public Boolean convert(Cursor data) {
			// As with save, the result is true only for a cell reading "true" in any case, and
			// false for an empty cursor.
			return data.moveToFirst() ? Boolean.parseBoolean(data.getString(0)) : false;
		}
		
		private static class HttpHandler extends BaseHttpRequestHandler{

			@Override
			protected String getPath(Uri request) {
				String tablename = request.getQueryParameter(PARAM_TABLE_NAME);				
				return "rel" + tablename + "Contact/RemoveByID";
			}

			@Override
			protected void addParameters(Uri request,
					android.net.Uri.Builder urlBuilder) {
				String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
				urlBuilder.appendQueryParameter(tableName+"ID", request.getQueryParameter(tableName+"_id"));
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[]{"result"}, 1);
					cursor.newRow().add(s);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
						
			}
		}	
	}
	
	/**
	 * Offers two routes to the same server call. query builds the request with
	 * createHttpDeleteRequest and returns the raw cursor. delete builds it with createHttpRequest
	 * and reduces the reply to a row count.
	 */
	private QueryHandler mRelEntityContactDeleteQueryHandler = new QueryHandler(){

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			Cursor cursor = null;
			BaseHttpRequestHandler requestHandler = 
					new RelEntityDeleteContactContract.HttpHandler();
			Request request = requestHandler.createHttpDeleteRequest(getContext(), uri);
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				cursor = response.data;
			}catch (IOException e){
				e.printStackTrace();
			}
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

		// Returns 1 only when the response is not an error and its first cell parses through the
		// JSON converter to true. An error response, an empty cursor, a false result, a
		// ClassCastException from getResult or an IOException each leave 0.
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			int result = 0;
			BaseHttpRequestHandler requestHandler = 
					new RelEntityDeleteContactContract.HttpHandler();
			Request request = requestHandler.createHttpRequest(getContext(), uri);
			try{			
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				if(response != null && response.success()){
					
					try{
						if(response.data.moveToFirst()){
							String json = response.data.getString(0);
							Boolean isSuccess = 
									HttpClient.newJSONConverter(json).getResult(Boolean.class);
							if(isSuccess){
								result =  1;
							}
						}
					}catch (ClassCastException e){
						e.printStackTrace();
					}
				}
			}catch (IOException e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
		
	};
	
	
}
