/*
 * Turns four content-provider paths (get, delete, create and save) into calls to a table-based
 * remote HTTP service. onCreate registers an anonymous QueryHandler for each path. Each handler
 * creates the matching nested contract's HttpHandler and asks it for an OkHttp request built from
 * the content URI. It runs that request through HttpClient.INSTANCE and returns the response's
 * cursor, or a status derived from it. Each nested contract works in both directions: createUri
 * builds the content URI a caller passes to the resolver, and convert turns the one-column reply
 * cursor back into a JSONObject or a Boolean. The table_name query parameter appears in every
 * content URI and becomes the first segment of the remote path.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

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

public abstract class EntityCrudContentProvider extends BaseContentProvider {
    
    @Override
    public boolean onCreate() {
        // Each path constant is paired with its handler, and the same constant is what the
        // contract's createUri writes into the URI, so the two must stay identical.
        addQueryHandler(EntityGetContract.GET_PATH, mGetQueryHandler);
        addQueryHandler(EntityDeleteContract.DELETE_PATH, mDeleteQueryHandler);
        addQueryHandler(EntityCreateContract.CREATE_PATH, mCreateQueryHandler);
        addQueryHandler(EntitySaveContract.SAVE_PATH, mSaveQueryHandler);
        
        return true;
    }
    
    /**
     * Create works only through query, which returns the remote reply body as a one-row cursor;
     * delete, update and insert do nothing and return 0 or null.
     */
    private QueryHandler mCreateQueryHandler = new QueryHandler() {
        
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            BaseHttpRequestHandler requestHandler = new EntityCreateContract.HttpHandler();
            
            // EntityCreateContract.HttpHandler supplies the remote path, table name plus
            // "/Create", and adds no query parameters, so only table_name from the URI matters.
            Request request = requestHandler.createHttpRequest(getContext(), uri);
        	
            Cursor result = null;
        	
            try {
				// An IOException is printed and null is returned, so callers must treat a null
				// cursor as a failed call.
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	
            return result;
        }
        
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
        
        @Override
        public String getType(Uri uri) {
            return EntityCreateContract.CONTENT_TYPE;
        }
    };
    
    /**
     * Get also works only through query. For table "Account", the handler maps the URI parameter
     * "Accountid" to the remote path "Account/Get" with the parameter "AccountID".
     */
    private QueryHandler mGetQueryHandler = new QueryHandler() {
        
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            BaseHttpRequestHandler requestHandler = new EntityGetContract.HttpHandler();
            
            Request request = requestHandler.createHttpRequest(getContext(), uri);
        	
            Cursor result = null;
        	
            try {
				// As with create, an IOException leaves the returned cursor null.
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	
            return result;
        }
        
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
        
        @Override
        public String getType(Uri uri) {
            return EntityGetContract.CONTENT_TYPE;
        }
    };
    
    
    /**
     * Delete is reachable through both delete and query against the table's RemoveByID endpoint:
     * delete interprets the reply as a row count, and query returns the raw reply cursor.
     */
    private QueryHandler mDeleteQueryHandler = new QueryHandler() {
        
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
        	int result = 0;
        	
            BaseHttpRequestHandler requestHandler = new EntityDeleteContract.HttpHandler();
            
            // createHttpDeleteRequest is used here, whereas get and create use createHttpRequest.
            Request request = requestHandler.createHttpDeleteRequest(getContext(), uri);
        	
            
            ContentProviderResponse response;
			try {
				response = HttpClient.INSTANCE.execute(request, requestHandler);
			

	            // Only a successful response is read. The first cell of its cursor holds the reply
	            // text, which is converted to a Boolean: true gives a count of 1, while false, an
	            // empty cursor, an unsuccessful reply or an IOException leave 0.
	            if (response != null && response.success()) {
	            	try {
		            	if (response.data.moveToFirst()) {
		            		String jsonData = response.data.getString(0);
		            		// A ClassCastException raised while converting the reply is caught
		            		// below and leaves the count at 0.
		            		Boolean deleted = HttpClient.newJSONConverter(jsonData).getResult(Boolean.class);
		            		result = deleted ? 1 : 0;
		            	}
	            	}
	            	catch (ClassCastException cce) {
	            		cce.printStackTrace();
	            	}
	            }
			} catch (IOException e1) {
				e1.printStackTrace();
			}

            return result;
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            BaseHttpRequestHandler requestHandler = new EntityDeleteContract.HttpHandler();
            
            // query sends the same RemoveByID request as delete, but hands back the unparsed reply
            // cursor instead of a count.
            Request request = requestHandler.createHttpDeleteRequest(getContext(), uri);
        	
            Cursor result = null;
        	
            try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	
            return result;
        }
        
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
        
        @Override
        public String getType(Uri uri) {
            return EntityDeleteContract.CONTENT_TYPE;
        }
    };
    
    /**
     * Save sends entity JSON in a POST body through three entry points. update and insert take the
     * JSON from ContentValues, and query takes it from the entity_data URI parameter.
     */
    private QueryHandler mSaveQueryHandler = new QueryHandler() {
        
    	// Media type shared by every request body this handler builds.
    	private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        	// StringUtils serializes the values into a JSON string that becomes the POST body. The
        	// save HttpHandler adds no query parameters, so the body carries all of the entity
        	// data.
        	String additionalData = StringUtils.convertContentValuesToJsonString(values);
        	RequestBody body = RequestBody.create(JSON, additionalData);
            BaseHttpRequestHandler requestHandler = new EntitySaveContract.HttpHandler();
            
            Request request = requestHandler.createHttpPostRequest(getContext(), uri, body);
            
            // Return codes are HTTP_OK on success, the server's error value on failure, and -1 if the
            // request throws.
            int result = -1;
        	
        	try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				if (response.success()) {
					result = HttpURLConnection.HTTP_OK;
				} else {
					result = response.getError().value;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	// Observers of the URI are notified on every outcome, including after an IOException.
        	getContext().getContentResolver().notifyChange(uri, null);
            return result;
        }
        
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor result = null;
            
            // EntitySaveContract.createUri adds only table_name, so a caller using query must
            // append entity_data to the URI itself.
            String additionalData = uri.getQueryParameter(EntitySaveContract.PARAM_ENTITY_DATA);
        	RequestBody body = RequestBody.create(JSON, additionalData);
            BaseHttpRequestHandler requestHandler = new EntitySaveContract.HttpHandler();
            
            Request request = requestHandler.createHttpPostRequest(getContext(), uri, body);
        	
            try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
            return result;
        }
        
        @Override
        public Uri insert(Uri uri, ContentValues values) {
        	// Same body and request as update; only the way the result is reported differs.
        	RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values));
            BaseHttpRequestHandler requestHandler = new EntitySaveContract.HttpHandler();
            
            Request request = requestHandler.createHttpPostRequest(getContext(), uri, body);
        	
           
            Uri result = null;
            try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, requestHandler);
				// insert returns the given URI on success and null on a failed reply or an
				// IOException.
				if (!response.success()) {
					@SuppressWarnings("unused")
					int error = response.getError().value;
				} else {
					result = uri;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
           	// Observers are notified here too, whether or not the save succeeded.
           	getContext().getContentResolver().notifyChange(uri, null);
           	
            return result;
        }
        
        @Override
        public String getType(Uri uri) {
            return EntitySaveContract.CONTENT_TYPE;
        }
    };
    

    /**
     * Builds get URIs and parses the reply as a JSON object. The key parameter name is the table
     * name followed by "id", so createUri("Account", "42") gives
     * entity/get?table_name=Account&Accountid=42.
     */
    public static class EntityGetContract extends ContentProviderContract<JSONObject> {

        public EntityGetContract(Class<? extends BaseContentProvider> _provider) {
            super(_provider);
        }
        
        private static final String GET_PATH = "entity/get"; //$NON-NLS-1$
        private static final String PARAM_TABLE_NAME = "table_name"; //$NON-NLS-1$
        private static final String PARAM_PRIMARY_KEY = "id"; //$NON-NLS-1$
        
        /**
         * The MIME type is built once from the provider's class name in lower case;
         * EntityCreateContract builds the identical string.
         */
        private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityCrudContentProvider.class.getName().toLowerCase(Locale.getDefault()); //$NON-NLS-1$
        
        public Uri createUri(String tableName, String primaryKey) {
            Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(getAuthority());
            // appendEncodedPath keeps the slash in "entity/get" as a path separator rather than
            // escaping it.
            builder.appendEncodedPath(GET_PATH);
            builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);
            builder.appendQueryParameter(tableName + PARAM_PRIMARY_KEY, primaryKey);
            Uri uri = builder.build();
           
            
            return uri;
        }
        
        @Override
        public JSONObject convert(Cursor cursor) {
            // Reads column 0 of the first row. Malformed JSON is printed and yields null, and an
            // empty cursor also yields null.
            if (cursor.moveToFirst()) {
                String jsonData = cursor.getString(0);
                
                JSONObject jsonObject = null;
                
                try {
					jsonObject = new JSONObject(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
                return jsonObject;
            } else {
                return null;
            }
        }
        
        public static class HttpHandler extends BaseHttpRequestHandler {
            
            private static final String HTTP_GET_PATH = "/Get";
            private static final String PARAM_POST_FIX = "ID";
            
            @Override
            protected String getPath(Uri request) {
                // The remote path is the table name plus "/Get". String concatenation turns a
                // missing table_name into "null/Get".
                return request.getQueryParameter(PARAM_TABLE_NAME) + HTTP_GET_PATH;
            }
            
            @Override
            protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                // Reads the key under the name createUri wrote (table name plus "id") and sends it
                // under table name plus "ID".
                String id = request.getQueryParameter(tableName + PARAM_PRIMARY_KEY);
                
                baseUriBuilder.appendQueryParameter(tableName + PARAM_POST_FIX, id);
            }
            
            @Override
            Cursor convert(Response response) {
                MatrixCursor result;
                try {
                    // The whole body is read as one string and stored in a one-row MatrixCursor
                    // with the single column "results"; a read failure returns null instead.
                    String json = response.body().string();
                    
                    result = new MatrixCursor(new String[] { "results" }, 1); //$NON-NLS-1$
                    result.newRow().add(json);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            
        }
        
        
    }
       
    /**
     * convert yields null for an empty cursor; otherwise it applies Boolean.parseBoolean to the
     * first cell, so any text other than "true", ignoring case, gives false.
     */
    public static class EntityDeleteContract extends ContentProviderContract<Boolean> {
        
        public EntityDeleteContract(Class<? extends BaseContentProvider> _provider) {
            super(_provider);
        }
        
        private static final String DELETE_PATH = "entity"; //$NON-NLS-1$
        private static final String PARAM_TABLE_NAME = "table_name"; //$NON-NLS-1$
        private static final String PARAM_PRIMARY_KEY = "id"; //$NON-NLS-1$
        
        /**
         * Ends in ".entity", so it differs from the get and create MIME type.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityCrudContentProvider.class.getName().toLowerCase(Locale.getDefault()) + ".entity"; //$NON-NLS-1$
        
        /**
         * Same parameter layout as the get URI, under the single path segment "entity".
         */
        public Uri createUri(String tableName, String primaryKey) {
            Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(getAuthority());
            builder.appendPath(DELETE_PATH);
            builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);
            builder.appendQueryParameter(tableName + PARAM_PRIMARY_KEY, primaryKey);
            Uri uri = builder.build();
            
            
            return uri;
        }

        @Override
        public Boolean convert(Cursor cursor) {
            Boolean result = null;
            if (cursor.moveToFirst()) {
                String data = cursor.getString(0);
    			result = Boolean.parseBoolean(data);
            }
            
            return result;
        }
        
        public static class HttpHandler extends BaseHttpRequestHandler {
            
            private static final String HTTP_URI = "/RemoveByID"; //$NON-NLS-1$
            private static final String HTTP_PARAM_POST_FIX = "ID"; //$NON-NLS-1$
            
            @Override
            protected String getPath(Uri request) {
                // The remote path is the table name plus "/RemoveByID"; the key is renamed exactly
                // as in the get handler.
                return request.getQueryParameter(PARAM_TABLE_NAME) + HTTP_URI;
            }
            
            @Override
            protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                String id = request.getQueryParameter(tableName + PARAM_PRIMARY_KEY);
                
                baseUriBuilder.appendQueryParameter(tableName + HTTP_PARAM_POST_FIX, id);
            }
            
            @Override
            Cursor convert(Response response) {
                MatrixCursor result;
                try {
                    // Same wrapping as the get handler: one row, one column, holding the raw body.
                    String json = response.body().string();
                    
                    result = new MatrixCursor(new String[] { "results" }, 1); //$NON-NLS-1$
                    result.newRow().add(json);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
              
                return result;
            }

            
        }
        
        
    }

    /**
     * createUri carries only table_name, because the entity data travels in the request body or in
     * a parameter the caller adds. convert returns FALSE for an empty cursor.
     */
    public static class EntitySaveContract extends ContentProviderContract<Boolean> {
        
        public EntitySaveContract(Class<? extends BaseContentProvider> _provider) {
            super(_provider);
        }
        
        private static final String SAVE_PATH = "entity/save"; //$NON-NLS-1$
        private static final String PARAM_TABLE_NAME = "table_name"; //$NON-NLS-1$
        private static final String PARAM_ENTITY_DATA = "entity_data"; //$NON-NLS-1$
        
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityCrudContentProvider.class.getName().toLowerCase(Locale.getDefault()) + "entity.save"; //$NON-NLS-1$
        
        public Uri createUri(String tableName) {
            Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(getAuthority());
            builder.appendEncodedPath(SAVE_PATH);
            builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);

            Uri uri = builder.build();
           
            
            return uri;
        }
        
        @Override
        public Boolean convert(Cursor cursor) {
            if (cursor.moveToFirst()) {
                String data = cursor.getString(0);
                try {
					return Boolean.parseBoolean(data);
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
            } 
            
            return Boolean.FALSE;
        }
        
        /**
         * Although private, this class is still usable from the enclosing provider's handlers,
         * because Java grants access among nested classes. The remote path is the table name plus
         * "/Save", and no parameters are added.
         */
        private static class HttpHandler extends BaseHttpRequestHandler {
            
            private static final String URL_SAVE_PATH = "/Save"; //$NON-NLS-1$
            
            @Override
            protected String getPath(Uri request) {
                return request.getQueryParameter(PARAM_TABLE_NAME) + URL_SAVE_PATH;
            }
            
            @Override
            protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
            }
            
            @Override
            Cursor convert(Response response) {
                MatrixCursor result;
                try {
                    String json = response.body().string();
                    
                    // The column is named "result" here but "results" in get and delete; the
                    // contracts read by index 0, so the name has no effect there.
                    result = new MatrixCursor(new String[] { "result" }, 1); //$NON-NLS-1$
                    result.newRow().add(json);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
               
                return result;
            }

            
        }
        
        
    }


    /**
     * Mirrors the get contract without a key: the URI holds only table_name, and the reply is
     * parsed as a JSON object, or null on an empty cursor or bad JSON.
     */
    public static class EntityCreateContract extends ContentProviderContract<JSONObject> {
        
        public EntityCreateContract(Class<? extends BaseContentProvider> _provider) {
            super(_provider);
        }
        
        private static final String CREATE_PATH = "entity/create"; //$NON-NLS-1$
        private static final String PARAM_TABLE_NAME = "table_name"; //$NON-NLS-1$
        
        private static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityCrudContentProvider.class.getName().toLowerCase(Locale.getDefault()); //$NON-NLS-1$
        
        public Uri createUri(String tableName) {
            Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT);
            builder.authority(getAuthority());
            builder.appendEncodedPath(CREATE_PATH);
            builder.appendQueryParameter(PARAM_TABLE_NAME, tableName);
            Uri uri = builder.build();
           
            
            return uri;
        }
        
        @Override
        public JSONObject convert(Cursor cursor) {
            if (cursor.moveToFirst()) {
                String jsonData = cursor.getString(0);
                
                JSONObject jsonObject = null;
                
                try {
					jsonObject = new JSONObject(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
                return jsonObject;
            } else {
                return null;
            }
        }
        
        public static class HttpHandler extends BaseHttpRequestHandler {
            
            private static final String URL_PATH = "/Create"; //$NON-NLS-1$
            
            @Override
            protected String getPath(Uri request) {
                // The remote path is the table name plus "/Create", with no added query
                // parameters.
                return request.getQueryParameter(PARAM_TABLE_NAME) + URL_PATH;
            }
            
            @Override
            protected void addParameters(Uri request, Uri.Builder baseUriBuilder) {
            }
            
            @Override
            Cursor convert(Response response) {
                MatrixCursor result;
                try {
                    String json = response.body().string();
                    
                    // A failed body read returns null, which the create handler's query passes
                    // straight back to its caller.
                    result = new MatrixCursor(new String[] { "result" }, 1); //$NON-NLS-1$
                    result.newRow().add(json);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

           
        }
        
        
    }
}
