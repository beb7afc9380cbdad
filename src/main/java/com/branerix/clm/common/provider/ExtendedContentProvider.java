/*
 * Exposes a remote HTTP service for "extended" entity records through the ContentProvider
 * interface, covering list, create, save, update and remove operations. onCreate registers five
 * QueryHandler objects by path. Each handler builds an OkHttp request with a contract's
 * HttpHandler, runs it through the shared HttpClient.INSTANCE, and returns a cursor, the input URI
 * or an HTTP-style status code. The nested contract classes are the caller's side of each path.
 * createUri packs the table name and key into content URI query parameters, the HttpHandler maps
 * them onto the remote path and parameters, and convert reads the one-column "result" cursor back
 * as JSON, a Boolean or a map.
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
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being abstract, only a concrete subclass can be instantiated, and that subclass inherits the
 * five path registrations made in onCreate.
 */
public abstract class ExtendedContentProvider extends BaseContentProvider {

    /**
     * Serves entity/extended_list. Only query reaches the network; update, getType, insert and
     * delete return 0 or null without doing anything.
     */
    private final QueryHandler mExtendedListQueryHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
         
            return 0;
        }
        
        @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
                // The handler is created anew on every call, so no request state carries over
                // between queries. The cursor stays null if execute throws IOException, so callers
                // must accept a null result.
                Cursor cursor = null;
                BaseHttpRequestHandler handler = new EntityExtendedListContract.HttpHandler();
                Request request = handler.createHttpRequest(getContext(), uri);
                try {
                    ContentProviderResponse response = HttpClient.INSTANCE
                            .execute(request, handler);
                    // EntityExtendedListContract.convert expects this cursor to hold the raw
                    // response body in its first column of its first row.
                    cursor = response.data;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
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
            public int delete(Uri uri, String selection, String[] selectionArgs) {
              
                return 0;
            }
    };
    
    /**
     * Follows the same flow as the list handler but uses EntityExtendedCreateContract.HttpHandler.
     * The remote path is therefore the table name followed by Extended/Create, with no query
     * parameters added.
     */
    private final QueryHandler mExtendedCreateQueryHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
         
            return 0;
        }
        
        @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
                // Null comes back when execute throws IOException, and the exception is only
                // printed.
                Cursor cursor = null;
                BaseHttpRequestHandler handler = new EntityExtendedCreateContract.HttpHandler();
                Request request = handler.createHttpRequest(getContext(), uri);
                try {
                    ContentProviderResponse response = HttpClient.INSTANCE
                            .execute(request, handler);
                    cursor = response.data;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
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
            public int delete(Uri uri, String selection, String[] selectionArgs) {
              
                return 0;
            }
    };
    
    /**
     * Serves extended/save by sending the ContentValues as a JSON POST body from insert. Query,
     * update, getType and delete do nothing.
     */
    private final QueryHandler mExtendedSaveQueryHandler = new QueryHandler() {
        
        // Content type attached to the request body. OkHttp's MediaType.parse returns null for a
        // malformed string, so this literal must stay a well-formed media type.
        private final MediaType JSON =
                MediaType.parse("application/json; charset=utf-8");  
        
        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
         
            return 0;
        }
        
        @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
               
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // All values are flattened into one JSON string. This body is the only place the
                // inserted data travels, because EntityExtendedSaveContract.HttpHandler adds no
                // query parameters.
                RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values)); 
                
                     
                BaseHttpRequestHandler handler = new EntityExtendedSaveContract.HttpHandler();
                // Builds a POST to the table name plus Extended/Save. For table Order, that is
                // OrderExtended/Save.
                Request request = handler.createHttpPostRequest(getContext(), uri, body);
                Uri result = null;
                try {
                    ContentProviderResponse response = HttpClient.INSTANCE
                            .execute(request, handler);
                    // A null or unsuccessful response is logged, either with the error name or
                    // with "no response".
                    if(response == null || !response.success()) {
                        Log.e(getClass().getName(), response != null ? response.getError().name() : "no response");
                    } else {
                        result = uri;
                    }
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            
                // The input URI is returned on success, and null on failure or IOException.
                return result;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
              
                return 0;
            }
    };

    /**
     * Serves extended/update. Unlike a normal provider update, it returns an HTTP-style status
     * code rather than a row count. Only update does work.
     */
    private final QueryHandler mExtendedUpdateQueryHandler = new QueryHandler() {
        
        private final MediaType JSON =
                MediaType.parse("application/json; charset=utf-8");  
        
        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
            // Only values is sent. The selection and selectionArgs arguments play no part in the
            // request.
            RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values)); 

            // The result stays -1 only when execute throws IOException. Success maps to HTTP_OK, and
            // any other outcome maps to the numeric value of the response's error.
            int result = -1;    
            BaseHttpRequestHandler handler = new EntityExtendedUpdateContract.HttpHandler();
            // Builds a POST, as save does, against the table name plus Extended/Update.
            Request request = handler.createHttpPostRequest(getContext(), uri, body);
            try {
                ContentProviderResponse response = HttpClient.INSTANCE
                        .execute(request, handler);
                if(response.success()) {
                    result = HttpURLConnection.HTTP_OK;
                } else {
                    result = response.getError().value;
                }
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The notification runs after the try block whether the call succeeded, returned an
            // error or threw. Observers of uri are therefore told on every call, even when the
            // result is -1.
            getContext().getContentResolver().notifyChange(uri, null);
        
            return result;
        }
        
        @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
                return null;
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
            public int delete(Uri uri, String selection, String[] selectionArgs) {
              
                return 0;
            }
        
    };
    
    /**
     * Serves extended/remove_by_id through delete. The other operations return 0 or null.
     */
    private final QueryHandler mExtendedDeleteQueryHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
           return 0;
        }
        
        @Override public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
                return null;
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
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                // Builds the DELETE request with the handler of
                // EntityContentProvider.TableRemoveContract, so that contract, not
                // EntityExtendedDeleteContract.HttpHandler, decides the remote path and parameters
                // here.
                EntityContentProvider.TableRemoveContract.HttpHandler handler = new EntityContentProvider.TableRemoveContract.HttpHandler();
                Request request = handler.createHttpDeleteRequest(getContext(), uri);
                // The result stays -1 when execute throws IOException, because the catch below is
                // empty. Success gives HTTP_OK, and any other outcome gives the error's numeric value.
                int result = -1;    
                try {
                    ContentProviderResponse response = HttpClient.INSTANCE
                            .execute(request, handler);
                    if(response.success()) {
                        result = HttpURLConnection.HTTP_OK;
                    } else {
                        result = response.getError().value;
                    }
                } catch (IOException e) {
                }
                // As in update, listeners on uri are notified whatever the outcome.
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }
    };

    /**
     * Each registration key equals the PATH constant of the matching contract class, so a URI
     * built by that contract's createUri carries the path registered here. Renaming one side
     * without the other breaks the match.
     */
    @Override
    public boolean onCreate() {
        addQueryHandler("entity/extended_list", mExtendedListQueryHandler);
        addQueryHandler("entity_extended/create", mExtendedCreateQueryHandler);
        addQueryHandler("extended/save", mExtendedSaveQueryHandler);
        addQueryHandler("extended/update", mExtendedUpdateQueryHandler);
        addQueryHandler("extended/remove_by_id", mExtendedDeleteQueryHandler);
        return false;
    }

    /**
     * The caller's side of entity/extended_list. It builds a URI that carries a table name and
     * primary key, and reads the reply as the first object of a JSON array.
     */
    public static class EntityExtendedListContract extends ContentProviderContract<JSONObject> {
        private static final String PATH = "entity/extended_list";
        private static final String PARAM_TABLE_NAME = "table_name";
        /**
         * Appended to the table name to form the key parameter's name. Table Order gives Order_id.
         */
        private static final String PARAM_POST_FIX = "_id";

        /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + EntityExtendedGetContract.class.getName().toLowerCase() + "extended_list";

    public EntityExtendedListContract(
        Class<? extends BaseContentProvider> providerClass) {
        super(providerClass);
    }
    
    public Uri createUri(String tableName, String primaryKey) {
        Uri uri = new Uri.Builder().authority(getAuthority())
                .scheme(ContentResolver.SCHEME_CONTENT)
                .appendEncodedPath(PATH)
                .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                .appendQueryParameter(tableName + PARAM_POST_FIX, primaryKey)
                .build();
        return uri;
    }

    @Override
    public JSONObject convert(Cursor data) {
        // Only the first cell of the first row is read. An empty cursor, an empty array or
        // unparsable JSON each give null. When the array has several elements, only index 0 is
        // returned.
        if(data.moveToFirst()) {
            try {
                String raw = data.getString(0);
                JSONArray ja = new JSONArray(raw);
                if(ja.length() > 0) {
                    return ja.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return null;
    }

    /**
     * Maps the content URI onto the remote list call and wraps the reply in a cursor.
     */
    private static class HttpHandler extends BaseHttpRequestHandler {
        /**
         * Both {0} markers are replaced, so table Order gives Order/GetOrderExtendedList.
         * String.replace throws NullPointerException when table_name is absent, so the URI must
         * carry that parameter, as createUri ensures.
         */
        private static final String URI_PATH = "{0}/Get{0}ExtendedList";
        private static final String URI_PARAM_POST_FIX = "ID";
        public HttpHandler() {}    
        
        @Override
        protected String getPath(Uri request) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            String path = URI_PATH.replace("{0}", tableName);
            return path;
        }
        
        @Override
        protected void addParameters(Uri request, Uri.Builder builder) {
            String tableName = request.getQueryParameter(EntityExtendedListContract.PARAM_TABLE_NAME);
            // The key is renamed from <table>_id to <table>ID. Order_id=42 on the content URI
            // becomes OrderID=42 on the remote request.
            String id = request.getQueryParameter(tableName+ EntityExtendedListContract.PARAM_POST_FIX);
            builder.appendQueryParameter(tableName + URI_PARAM_POST_FIX, id);
            
        }
        
        /**
         * The whole body is read as one string into a one-row cursor with a single "result"
         * column. If reading the body throws IOException, the cursor returned is null.
         */
        @Override Cursor convert(Response response) {
            MatrixCursor cursor = null;
            try {
                String data = response.body().string();
                cursor = new MatrixCursor(new String[] {"result"}, 1);
                cursor.newRow().add(data);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }
        }
    }
    
    /**
     * The caller's side of entity_extended/create. The URI carries only the table name, and the
     * reply is parsed as a single JSON object.
     */
    public static class EntityExtendedCreateContract extends ContentProviderContract<JSONObject> {
        private static final String PATH = "entity_extended/create";
        private static final String PARAM_TABLE_NAME = "table_name";

        /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + ExtendedContentProvider.class.getName().toLowerCase() + ".extended_create";

    public EntityExtendedCreateContract(
        Class<? extends BaseContentProvider> providerClass) {
        super(providerClass);
    }
    
    public Uri createUri(String tableName) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority())
                .appendEncodedPath(PATH)
                .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                .build();
        return uri;
    }

    @Override
    public JSONObject convert(Cursor data) {
        // An empty cursor gives null. Invalid JSON also gives null, after the JSONException is
        // printed.
        if(data.moveToFirst()) {
            try {
                String raw = data.getString(0);
                return new JSONObject(raw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return null;
    }

    private static class HttpHandler extends BaseHttpRequestHandler {
        private static final String URI_PATH = "Extended/Create";
        public HttpHandler() {}    
        
        @Override
        protected String getPath(Uri request) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            // No separator is inserted between the two parts, so table Order maps to
            // OrderExtended/Create.
            String path = tableName+URI_PATH;
            return path;
        }
        
        /**
         * The remote create call takes no parameters beyond its path.
         */
        @Override
        protected void addParameters(Uri request, Uri.Builder builder) {
          
        }
        
        /**
         * Wraps the body string in a one-row "result" cursor, as the list handler does, and
         * returns null if the body cannot be read.
         */
        @Override Cursor convert(Response response) {
            MatrixCursor cursor = null;
            try {
                String data = response.body().string();
                cursor = new MatrixCursor(new String[] {"result"}, 1);
                cursor.newRow().add(data);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }
        }
    }
    
    /**
     * The caller's side of extended/save. The reply body is read as a Boolean.
     */
    public static class EntityExtendedSaveContract extends ContentProviderContract<Boolean> {
        private static final String PATH = "extended/save";
        private static final String PARAM_TABLE_NAME = "table_name";

        /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + ExtendedContentProvider.class.getName().toLowerCase() + ".extended_save";

    public EntityExtendedSaveContract(
        Class<? extends BaseContentProvider> providerClass) {
        super(providerClass);
    }
    
    /**
     * Same URI shape as create. The table name is the only query parameter, and the record itself
     * travels in the insert's ContentValues.
     */
    public Uri createUri(String tableName) {
        Uri uri = new Uri.Builder().authority(getAuthority())
                .scheme(ContentResolver.SCHEME_CONTENT)
                .appendEncodedPath(PATH)
                .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                .build();
        return uri;
    }

    @Override
    public Boolean convert(Cursor data) {
        // Boolean.parseBoolean gives true only for the text true in any letter case. TRUE gives
        // true, while 1, an empty body or null give false, and so does an empty cursor.
        Boolean res = false;
        if(data.moveToFirst()) {
            String strResult = data.getString(0);
            res = Boolean.parseBoolean(strResult);
        }
        return res;
    }

    private static class HttpHandler extends BaseHttpRequestHandler {
        private static final String URI_PATH = "Extended/Save";
        public HttpHandler() {}    
        
        @Override
        protected String getPath(Uri request) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            // Table Order maps to OrderExtended/Save, with no separator.
            String path = tableName+URI_PATH;
            return path;
        }
        
        @Override
        protected void addParameters(Uri request, Uri.Builder builder) {
          
        }
        
        /**
         * Wraps the reply body in a one-row "result" cursor, which is null if reading the body
         * throws IOException.
         */
        @Override Cursor convert(Response response) {
            MatrixCursor cursor = null;
            try {
                String data = response.body().string();
                cursor = new MatrixCursor(new String[] {"result"}, 1);
                cursor.newRow().add(data);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }
        }
    }
    
    /**
     * The caller's side of extended/update, with the reply read as a Boolean.
     */
    public static class EntityExtendedUpdateContract extends ContentProviderContract<Boolean> {
        private static final String PATH = "extended/update";
        private static final String PARAM_TABLE_NAME = "table_name";

        /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + ExtendedContentProvider.class.getName().toLowerCase() + ".extended_update";

    public EntityExtendedUpdateContract(
        Class<? extends BaseContentProvider> providerClass) {
        super(providerClass);
    }
    
    /**
     * Carries only table_name. The changed fields travel in the ContentValues passed to update.
     */
    public Uri createUri(String tableName) {
        Uri uri = new Uri.Builder().authority(getAuthority())
                .scheme(ContentResolver.SCHEME_CONTENT)
                .appendEncodedPath(PATH)
                .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                .build();
        return uri;
    }

    @Override
    public Boolean convert(Cursor data) {
        // Follows the same parseBoolean rule as save: only a case-insensitive true gives true, and
        // an empty cursor gives false.
        Boolean res = false;
        if(data.moveToFirst()) {
            String strResult = data.getString(0);
            res = Boolean.parseBoolean(strResult);
        }
        return res;
    }

    private static class HttpHandler extends BaseHttpRequestHandler {
        private static final String URI_PATH = "Extended/Update";
        public HttpHandler() {}    
        
        @Override
        protected String getPath(Uri request) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            // Table Order maps to OrderExtended/Update.
            String path = tableName+URI_PATH;
            return path;
        }
        
        @Override
        protected void addParameters(Uri request, Uri.Builder builder) {
          
        }
        
        /**
         * Wraps the reply body in a one-row "result" cursor, which is null on IOException.
         */
        @Override Cursor convert(Response response) {
            MatrixCursor cursor = null;
            try {
                String data = response.body().string();
                cursor = new MatrixCursor(new String[] {"result"}, 1);
                cursor.newRow().add(data);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }
        }
    }
    
    /**
     * The caller's side of extended/remove_by_id, with the reply read as a Boolean.
     */
    public static class EntityExtendedDeleteContract extends ContentProviderContract<Boolean> {
        private static final String PATH = "extended/remove_by_id";
        private static final String PARAM_TABLE_NAME = "table_name";
        private static final String PARAM_POST_FIX = "_id";
        
     /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + ExtendedContentProvider.class.getName().toLowerCase() + ".extended_delete";

    public EntityExtendedDeleteContract(
        Class<? extends BaseContentProvider> providerClass) {
        super(providerClass);
    }
    
    public Uri createUri(String tableName, String primaryKey) {
        Uri uri = new Uri.Builder().authority(getAuthority())
                .scheme(ContentResolver.SCHEME_CONTENT)
                .appendEncodedPath(PATH)
                .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                .appendQueryParameter(tableName+PARAM_POST_FIX, primaryKey)
                .build();
        return uri;
    }

    @Override
    public Boolean convert(Cursor data) {
        // Any text other than a case-insensitive true, and an empty cursor, yield false.
        Boolean res = false;
        if(data.moveToFirst()) {
            String strResult = data.getString(0);
            res = Boolean.parseBoolean(strResult);
        }
        return res;
    }

    private static class HttpHandler extends BaseHttpRequestHandler {
        private static final String URI_PATH = "Extended/RemoveByID";
        private static final String URI_PARAM_POST_FIX = "ID";
        public HttpHandler() {}    
        
        @Override
        protected String getPath(Uri request) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            // Table Order maps to OrderExtended/RemoveByID.
            String path = tableName+URI_PATH;
            return path;
        }
        
        @Override
        protected void addParameters(Uri request, Uri.Builder builder) {
            String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
            // The key is renamed, so Order_id=7 becomes OrderID=7 on the remote request.
            String id = request.getQueryParameter(tableName+PARAM_POST_FIX);
            builder.appendQueryParameter(tableName + URI_PARAM_POST_FIX, id);
        }
        
        /**
         * Wraps the reply body in a one-row "result" cursor, which is null on IOException.
         */
        @Override Cursor convert(Response response) {
            MatrixCursor cursor = null;
            try {
                String data = response.body().string();
                cursor = new MatrixCursor(new String[] {"result"}, 1);
                cursor.newRow().add(data);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }
        }
    }



    /**
     * Builds a URI for a single extended record and turns the reply into a map of strings.
     */
    public static class EntityExtendedGetContract extends ContentProviderContract<Map<String, String>> {
        private static final String PATH = "_entity/get";
        private static final String PARAM_TABLE_NAME = "table_name";
        private static final String PARAM_POST_FIX = "_id";

        /**
         * MIME type for CLM table rows.
         */
        private static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd."
                + ExtendedContentProvider.class.getName().toLowerCase() + "entity_extended.get";

        public EntityExtendedGetContract(
            Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }
        
        public Uri createUri(String tableName, String primaryKey) {
            Uri.Builder builder = new Uri.Builder();
            builder.authority(getAuthority()).scheme(ContentResolver.SCHEME_CONTENT)
            .appendEncodedPath(tableName+PATH)
            .appendQueryParameter(PARAM_TABLE_NAME, tableName)
            .appendQueryParameter(tableName + PARAM_POST_FIX, primaryKey);
            return builder.build();
        }
    
        @Override
        public Map<String, String> convert(Cursor data) {
            // The first cell is passed to HttpClient.newJSONConverter and returned as a map. An
            // empty cursor gives null.
            if(data.moveToFirst()) {
                String raw = data.getString(0);
                return HttpClient.newJSONConverter(raw).getResultAsMap();
            }
            return null;
        }
    
        private static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URI_PATH = "Extended/Get";
            private static final String URI_PARAM_POST_FIX = "ExtendedID";
            public HttpHandler() {}    
            
            @Override
            protected String getPath(Uri request) {
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                // Table Order maps to OrderExtended/Get.
                String path = tableName+URI_PATH;
                return path;
            }
            
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                // The key gets a longer suffix here, so Order_id=5 becomes OrderExtendedID=5.
                String id = request.getQueryParameter(tableName + PARAM_POST_FIX);
                builder.appendQueryParameter(tableName + URI_PARAM_POST_FIX, id);
            }
            
            /**
             * Wraps the reply body in a one-row "result" cursor, which is null if the body cannot
             * be read.
             */
            @Override Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String data = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(data);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

}
