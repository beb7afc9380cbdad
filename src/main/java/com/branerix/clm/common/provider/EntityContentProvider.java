package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.StringUtils;
import com.branerix.clm.common.model.CreateTable;
import com.branerix.clm.common.model.TablesInBatch;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it is used through a subclass; the handler fields below are built by field
 * initialisers during construction, so they already exist when onCreate registers them.
 */
public abstract class EntityContentProvider extends BaseContentProvider {
    /**
     * Read-only handler for one main-table record: only query issues a request, while update and
     * delete report 0 and insert returns null without contacting the server.
     */
    private QueryHandler mMainTableHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A new HttpHandler is made per call; createHttpRequest gets the provider Context and
            // the content URI, whose main_table_name and primary_key parameters shape the HTTP
            // path and query.
            MainTableContract.HttpHandler handler = new MainTableContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            // Stays null when execute throws IOException, so the caller of query receives null
            // rather than a cursor and must check before passing it to a contract's convert.
            Cursor data = null;
            try {
                // The same handler goes to execute together with the request; response.data is the
                // cursor handed back to the ContentResolver caller.
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                data = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Item MIME type built in MainTableContract from this class's lower-cased fully
            // qualified name.
            return MainTableContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Same read flow as the main-table handler, but for one sub-table record; the sub-table name
     * picks the server path and the main-table name forms the key parameter.
     */
    private QueryHandler mSubTableHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Fresh SubTableContract handler per call; the request is derived from the content
            // URI's main_table_name, sub_table_name and primary_key parameters.
            SubTableContract.HttpHandler handler = new SubTableContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            Cursor data = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                data = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return SubTableContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Fetches an entity's image record through query; getType returns null for this path and the
     * write operations do nothing.
     */
    private QueryHandler mTableImageGetHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Null unless execute completes; on IOException the stack trace is printed and null is
            // returned to the caller.
            Cursor cursor = null;
            TableImageGetContract.HttpHandler handler = new TableImageGetContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            try {
                ContentProviderResponse r = HttpClient.INSTANCE.execute(request, handler);
                cursor = r.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Write handler for the update endpoint: only update talks to the server, and its int result
     * is a status code rather than a row count.
     */
    private QueryHandler mUpdateTableHandler = new QueryHandler() {
        // Media type for the POST body; the values are serialised to a JSON string and sent as
        // UTF-8 text.
        private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // ContentValues become the JSON body through StringUtils; selection and selectionArgs
            // are not used, so the target is named only by the URI's table_name parameter.
            RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values));
            TableUpdateContract.HttpHandler handler = new TableUpdateContract.HttpHandler();
            // POST to '<table_name>/Update', built by TableUpdateContract.HttpHandler, which adds
            // no query parameters.
            Request request = handler.createHttpPostRequest(getContext(), uri, body);
            // -1 is what update returns when execute throws IOException, since the empty catch
            // leaves it unchanged.
            int token = -1;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                // Success yields UPLOAD_SUCCESS (200); otherwise the error's value is returned, so
                // ContentResolver.update callers see 200, -1 or the server error value, not a
                // count of rows.
                if (response.success()) {
                    token = TableUpdateContract.UPLOAD_SUCCESS;
                } else {
                    token = response.getError().value;
                }
            } catch (IOException e) {
            }
            // Observers of this URI are told to reload after every attempt, whether it succeeded,
            // failed on the server or threw IOException.
            getContext().getContentResolver().notifyChange(uri, null);
            return token;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return TableUpdateContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Runs a read request against the create endpoint via query; the cursor it returns is turned
     * into a CreateTable by TableCreateContract.convert.
     */
    private QueryHandler mCreateTableHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            TableCreateContract.HttpHandler handler = new TableCreateContract.HttpHandler();
            // The request path joins table_name, '/Create' and the type parameter; no query
            // parameters are added.
            Request request = handler.createHttpRequest(getContext(), uri);
            Cursor data = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                data = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return TableCreateContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Write handler for the save endpoint; it works through insert, while its update and query do
     * nothing.
     */
    private QueryHandler mSaveTableHandler = new QueryHandler() {
        // Same JSON media type as the update handler, kept per handler instance.
        private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // ContentValues serialised by StringUtils become the JSON body, tagged
            // application/json; charset=utf-8.
            RequestBody body = RequestBody.create(JSON, StringUtils.convertContentValuesToJsonString(values));
            TableSaveContract.HttpHandler handler = new TableSaveContract.HttpHandler();
            // POST to '<table_name>/Save'; TableSaveContract.HttpHandler adds no query parameters.
            Request request = handler.createHttpPostRequest(getContext(), uri, body);
            // Stays null on a failed response or IOException; only success returns the input URI
            // unchanged, so a non-null result means the save was accepted.
            Uri result = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                if (!response.success()) {
                    int responseCode = response.getError().value;
                } else {
                    result = uri;
                }
            } catch (IOException e) {
            }
            // Notification goes out on every path, including failure, so observers reload even
            // when result is null.
            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return TableSaveContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Deletes one record through delete; the URI carries table_name and id, and the other
     * operations do nothing.
     */
    private QueryHandler mDeleteTableHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return TableUpdateContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            TableDeleteContract.HttpHandler handler = new TableDeleteContract.HttpHandler();
            // Builds an HTTP delete request rather than a GET or POST, aimed at
            // '<table_name>/Delete'.
            Request request = handler.createHttpDeleteRequest(getContext(), uri);
            // -1 survives only when execute throws IOException; otherwise it becomes
            // DELETE_SUCCESS (200) or the error value.
            int token = -1;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                if (response.success()) {
                    token = TableDeleteContract.DELETE_SUCCESS;
                } else {
                    token = response.getError().value;
                }
            } catch (IOException e) {
            }
            // Sent after success, server error and IOException alike.
            getContext().getContentResolver().notifyChange(uri, null);
            return token;
        }
    };

    /**
     * Same delete flow as the handler above but through TableRemoveContract, whose request goes to
     * '<table_name>/RemoveByID' and keeps the table name's case in the id parameter.
     */
    private QueryHandler mRemoveTableHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return TableUpdateContract.CONTENT_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            TableRemoveContract.HttpHandler handler = new TableRemoveContract.HttpHandler();
            Request request = handler.createHttpDeleteRequest(getContext(), uri);
            // Returned as -1 when execute throws IOException; 200 on success; the error value
            // otherwise.
            int token = -1;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                if (response.success()) {
                    token = TableRemoveContract.DELETE_SUCCESS;
                } else {
                    token = response.getError().value;
                }
            } catch (IOException e) {
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return token;
        }
    };

    /**
     * Reads several sub-tables for one main record in a single request; the resulting cursor holds
     * a JSON list parsed by TableByBatchContract.convert.
     */
    private QueryHandler mTableByBatchHandler = new QueryHandler() {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Request path is fixed; only the three query parameters vary between calls.
            TableByBatchContract.HttpHandler handler = new TableByBatchContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            Cursor data = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                data = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    };


    /**
     * Registers one handler per URI path; a path not added here has no handler attached by this
     * class.
     */
    @Override
    public boolean onCreate() {
        // Private URI_PATH constants are readable here because the contracts are nested in this
        // class.
        addQueryHandler(MainTableContract.URI_PATH, mMainTableHandler);
        addQueryHandler(SubTableContract.URI_PATH, mSubTableHandler);
        addQueryHandler(TableUpdateContract.URI_PATH, mUpdateTableHandler);
        addQueryHandler(TableCreateContract.URI_PATH, mCreateTableHandler);
        addQueryHandler(TableSaveContract.URI_PATH, mSaveTableHandler);
        addQueryHandler(TableDeleteContract.URI_PATH, mDeleteTableHandler);
        addQueryHandler(TableRemoveContract.URI_PATH, mRemoveTableHandler);
        addQueryHandler(TableByBatchContract.URI_PATH, mTableByBatchHandler);
        addQueryHandler(TableImageGetContract.URI_PATH, mTableImageGetHandler);
        return false;
    }

    /**
     * Builds batch-read URIs and parses the JSON list result into TablesInBatch objects.
     */
    public static class TableByBatchContract extends ContentProviderContract<List<TablesInBatch>> {
        /**
         * Appended to the authority with appendEncodedPath, so it is inserted as written and must
         * already be URI-encoded.
         */
        public static final String URI_PATH = "entity/get_by_batch";
        /**
         * Content-URI parameter names; HttpHandler reads them back and renames them for the
         * server.
         */
        private static final String PARAM_MAIN_TABLE_ID = "main_table_id";
        private static final String PARAM_MAIN_TABLE_PRIMARY_KEY = "main_table_primary_key";
        private static final String PARAM_SUBTABLE_ID_LIST = "sub_table_id_list";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CodeContentProvider.class.getName().toLowerCase() + ".entity.getbybatch";

        public TableByBatchContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Joins the ids with commas into one parameter value: ['7', '9', '12'] becomes '7,9,12',
         * and an empty list gives an empty string.
         */
        public Uri createUri(String mainTableId, String mainTablePrimaryKey, List<String> subTableIdList) {
            StringBuilder sb = new StringBuilder();
            // Guards the separator so a comma goes only between ids, never before the first or
            // after the last.
            boolean isFirst = true;
            // A null list throws NullPointerException here.
            for (String id : subTableIdList) {
                if (!isFirst) {
                    sb.append(',');
                }
                sb.append(id);
                isFirst = false;
            }

            String subTableIds = sb.toString();

            // The builder encodes each query value; HttpHandler.addParameters reads it back
            // through getQueryParameter, which decodes it.
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_MAIN_TABLE_ID, mainTableId)
                    .appendQueryParameter(PARAM_MAIN_TABLE_PRIMARY_KEY, mainTablePrimaryKey)
                    .appendQueryParameter(PARAM_SUBTABLE_ID_LIST, subTableIds)
                    .build();
            return uri;
        }

        /**
         * Reads the JSON from column 0 of the first row; an empty cursor yields an empty list, but
         * a null cursor throws on moveToFirst.
         */
        @Override
        public List<TablesInBatch> convert(Cursor data) {
            List<TablesInBatch> tablesList = new ArrayList<>();
            if (data.moveToFirst()) {
                String json = data.getString(0);
                tablesList = HttpClient.newJSONConverter(json).getResultAsList(TablesInBatch.class);
            }
            return tablesList;
        }

        /**
         * Maps the batch content URI to a fixed server path with three renamed parameters.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "Dialog/GetAllSubtableContent";
            private static final String PARAM_HTTP_MAIN_TABLE_ID = "MainTableID";
            private static final String PARAM_HTTP_MAIN_TABLE_PRIMARY_KEY = "MainTablePrimaryKey";
            private static final String PARAM_HTTP_SUBTABLE_ID_LIST = "SubTableIDList";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Copies each content parameter under its server name: main_table_id becomes
                // MainTableID, main_table_primary_key becomes MainTablePrimaryKey, and the comma
                // string passes unchanged as SubTableIDList.
                builder.appendQueryParameter(PARAM_HTTP_MAIN_TABLE_ID, request.getQueryParameter(PARAM_MAIN_TABLE_ID))
                        .appendQueryParameter(PARAM_HTTP_MAIN_TABLE_PRIMARY_KEY, request.getQueryParameter(PARAM_MAIN_TABLE_PRIMARY_KEY))
                        .appendQueryParameter(PARAM_HTTP_SUBTABLE_ID_LIST, request.getQueryParameter(PARAM_SUBTABLE_ID_LIST));
            }

            /**
             * Wraps the whole body text in a cursor with one column 'result' and one row; if
             * reading the body throws, the cursor is never created and null is returned.
             */
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    // string() reads the entire body into memory at once.
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * Builds URIs for a single sub-table record and parses its JSON object into a string map.
     */
    public static class SubTableContract extends ContentProviderContract<Map<String, String>> {
        private static final String URI_PATH = "entity/subtable";
        private static final String PARAM_MAIN_TABLE_NAME = "main_table_name";
        private static final String PARAM_SUB_TABLE_NAME = "sub_table_name";
        private static final String PARAM_PRIMARY_KEY = "primary_key";
        /**
         * Item MIME type: vnd.android.cursor.item/vnd. followed by this class's fully qualified
         * name lower-cased and '.entity.subtable'.
         */
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.subtable";

        public SubTableContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * All three values become query parameters on entity/subtable; none are checked for null
         * or empty.
         */
        public Uri createUri(String mainTableName, String subTableName, String primaryKey) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_MAIN_TABLE_NAME, mainTableName)
                    .appendQueryParameter(PARAM_SUB_TABLE_NAME, subTableName)
                    .appendQueryParameter(PARAM_PRIMARY_KEY, primaryKey)
                    .build();
            return uri;
        }

        /**
         * Empty cursor gives an empty HashMap; otherwise the map comes from the JSON converter's
         * getResultAsMap.
         */
        @Override
        public Map<String, String> convert(Cursor data) {
            Map<String, String> subTableMap = new HashMap<>();
            if (data.moveToFirst()) {
                String json = data.getString(0);
                subTableMap = HttpClient.newJSONConverter(json).getResultAsMap();
            }
            return subTableMap;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            /**
             * Appended to the sub-table name, so the path is relative to whatever base the request
             * handler adds.
             */
            private static final String URL_PATH = "/GetMain";
            private static final String PARAM_HTTP_MAIN_TABLE_POSTFIX = "ID";

            @Override
            protected String getPath(Uri request) {
                // For sub_table_name 'Order' the path becomes 'Order/GetMain'; a missing parameter
                // yields 'null/GetMain' by string concatenation.
                String prefixPath = request.getQueryParameter(PARAM_SUB_TABLE_NAME);
                return prefixPath + URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // The key parameter is named after the main table, not the sub-table:
                // main_table_name 'Customer' and primary_key '42' give CustomerID=42.
                builder.appendQueryParameter(request.getQueryParameter(PARAM_MAIN_TABLE_NAME) + PARAM_HTTP_MAIN_TABLE_POSTFIX,
                        request.getQueryParameter(PARAM_PRIMARY_KEY));
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * Builds URIs for one main-table record and parses the JSON object into a string map.
     */
    public static class MainTableContract extends ContentProviderContract<Map<String, String>> {
        private static final String URI_PATH = "entity/maintable";
        private static final String PARAM_MAIN_TABLE_NAME = "main_table_name";
        private static final String PARAM_PRIMARY_KEY = "primary_key";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.main_table";

        public MainTableContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        public Uri createUri(String mainTableName, String primaryKey) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_MAIN_TABLE_NAME, mainTableName)
                    .appendQueryParameter(PARAM_PRIMARY_KEY, primaryKey)
                    .build();
            return uri;
        }

        /**
         * Returns an empty map rather than null when the cursor has no rows.
         */
        @Override
        public Map<String, String> convert(Cursor data) {
            Map<String, String> mainTableMap = new HashMap<>();

            if (data.moveToFirst()) {
                String json = data.getString(0);
                mainTableMap = HttpClient.newJSONConverter(json).getResultAsMap();
            }

            return mainTableMap;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/Get";
            private static final String PARAM_HTTP_MAIN_TABLE_POSTFIX = "ID";

            @Override
            protected String getPath(Uri request) {
                // main_table_name 'Customer' gives the path 'Customer/Get'.
                String prefixPath = request.getQueryParameter(PARAM_MAIN_TABLE_NAME);
                return prefixPath + URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Same naming rule as the path: 'Customer' with primary_key '42' yields the query
                // CustomerID=42; the table name's case is kept.
                builder.appendQueryParameter(request.getQueryParameter(PARAM_MAIN_TABLE_NAME) + PARAM_HTTP_MAIN_TABLE_POSTFIX,
                        request.getQueryParameter(PARAM_PRIMARY_KEY));
            }

            /**
             * Identical one-row wrapping to the other handlers; the single column is read by index
             * 0 in convert(Cursor).
             */
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for the update endpoint; the data to write travels as the POST body, not in the URI.
     */
    public static class TableUpdateContract extends ContentProviderContract<Boolean> {
        /**
         * Returned by the update handler on success; equal to SAVE_SUCCESS and both DELETE_SUCCESS
         * constants.
         */
        public static final int UPLOAD_SUCCESS = 200;
        private static final String URI_PATH = "entity/table_update";
        private static final String PARAM_TABLE_NAME = "table_name";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.table_update";

        public TableUpdateContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Only the table name goes in the URI; everything else reaches the server through the
         * ContentValues body.
         */
        public Uri createUri(String tableName) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .build();
            return uri;
        }

        /**
         * Parses a JSON Boolean; an empty cursor yields FALSE rather than null.
         */
        @Override
        public Boolean convert(Cursor data) {
            Boolean result;
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
            } else {
                result = Boolean.FALSE;
            }
            return result;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/Update";

            @Override
            protected String getPath(Uri request) {
                // table_name 'Order' gives the path 'Order/Update'.
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                return tableName + URL_PATH;
            }

            /**
             * No query parameters: the update handler sends its data as the POST body.
             */
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for the create endpoint; the type parameter selects a suffix appended to the path.
     */
    public static class TableCreateContract extends ContentProviderContract<CreateTable> {
        private static final String URI_PATH = "entity/table_create";
        private static final String PARAM_TABLE_NAME = "table_name";
        private static final String PARAM_TYPE = "type";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.table_create";

        public TableCreateContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Both values are later concatenated into the HTTP path by HttpHandler.getPath.
         */
        public Uri createUri(String tableName, String type) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .appendQueryParameter(PARAM_TYPE, type)
                    .build();
            return uri;
        }

        /**
         * Returns null, not an empty object, when the cursor has no rows, so callers must
         * null-check.
         */
        @Override
        public CreateTable convert(Cursor data) {
            CreateTable result;
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(CreateTable.class);
            } else {
                result = null;
            }

            return result;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/Create";

            @Override
            protected String getPath(Uri request) {
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                String type = request.getQueryParameter(PARAM_TYPE);
                // The type is glued directly after '/Create' with no separator: table 'Order' and
                // type 'Default' give 'Order/CreateDefault'; an empty type gives 'Order/Create'.
                return tableName + URL_PATH + type;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for the save endpoint used by the insert handler; the record travels as the JSON POST
     * body.
     */
    public static class TableSaveContract extends ContentProviderContract<Boolean> {
        public static final int SAVE_SUCCESS = 200;
        public static final String URI_PATH = "entity/table_save";
        private static final String PARAM_TABLE_NAME = "table_name";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/.vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.table_save";

        public TableSaveContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Only the table name is placed in the URI; the values passed to insert form the body.
         */
        public Uri createUri(String tableName) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .build();
            return uri;
        }

        /**
         * Parses a JSON Boolean, falling back to FALSE for an empty cursor.
         */
        @Override
        public Boolean convert(Cursor data) {
            Boolean result;
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
            } else {
                result = Boolean.FALSE;
            }
            return result;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/Save";

            @Override
            protected String getPath(Uri request) {
                // table_name 'Order' gives 'Order/Save'.
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                return tableName + URL_PATH;
            }

            /**
             * No query parameters; the insert handler puts the data in the body.
             */
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for deleting one record by id; the HTTP handler derives the id parameter's name from
     * the table name.
     */
    public static class TableDeleteContract extends ContentProviderContract<Boolean> {
        public static final int DELETE_SUCCESS = 200;
        private static final String URI_PATH = "entity/table_delete";
        private static final String PARAM_TABLE_NAME = "table_name";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.table_delete";
        /**
         * Query parameter holding the record id, read back by HttpHandler.addParameters.
         */
        private static final String PARAM_ID = "id";

        public TableDeleteContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Both values become query parameters on entity/table_delete.
         */
        public Uri createUri(String tableName, String id) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .appendQueryParameter(PARAM_ID, id)
                    .build();
            return uri;
        }

        /**
         * Parses a JSON Boolean; FALSE when the cursor is empty.
         */
        @Override
        public Boolean convert(Cursor data) {
            Boolean result;
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
            } else {
                result = Boolean.FALSE;
            }
            return result;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/Delete";
            private static final String PARAM_HTTP_TABLE_NAME_POSTFIX = "ID";

            @Override
            protected String getPath(Uri request) {
                // table_name 'order' gives 'order/Delete'; the path keeps the original case.
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                return tableName + URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Capitalises only the first character for the parameter name: 'order' becomes
                // 'Order', so id '5' is sent as OrderID=5. An empty name throws
                // StringIndexOutOfBoundsException in substring(0, 1), and a missing one throws
                // NullPointerException.
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                tableName = new StringBuilder().append(tableName.substring(0, 1).toUpperCase())
                        .append(tableName.substring(1, tableName.length())).toString();
                builder.appendQueryParameter(tableName + PARAM_HTTP_TABLE_NAME_POSTFIX, request.getQueryParameter(PARAM_ID));
            }

            /**
             * Same one-row body wrapping as the other handlers.
             */
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for removing one record by id through the RemoveByID endpoint.
     */
    public static class TableRemoveContract extends ContentProviderContract<Boolean> {
        public static final int DELETE_SUCCESS = 200;
        private static final String URI_PATH = "entity/table_remove";
        private static final String PARAM_TABLE_NAME = "table_name";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.table_remove";
        private static final String PARAM_ID = "id";

        public TableRemoveContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * Same parameters as TableDeleteContract.createUri, under the entity/table_remove path.
         */
        public Uri createUri(String tableName, String id) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .appendQueryParameter(PARAM_ID, id)
                    .build();
            return uri;
        }

        /**
         * Parses a JSON Boolean; FALSE when the cursor is empty.
         */
        @Override
        public Boolean convert(Cursor data) {
            Boolean result;
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(Boolean.class);
            } else {
                result = Boolean.FALSE;
            }
            return result;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "/RemoveByID";
            private static final String PARAM_HTTP_TABLE_NAME_POSTFIX = "ID";

            @Override
            protected String getPath(Uri request) {
                // table_name 'Order' gives 'Order/RemoveByID'.
                String tableName = request.getQueryParameter(PARAM_TABLE_NAME);
                return tableName + URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Unlike the delete handler, the table name is used exactly as given: 'order' and
                // id '5' produce orderID=5.
                builder.appendQueryParameter(request.getQueryParameter(PARAM_TABLE_NAME) + PARAM_HTTP_TABLE_NAME_POSTFIX, request.getQueryParameter(PARAM_ID));
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }

    /**
     * URIs for fetching an entity's image record; the result is parsed into a string map.
     */
    public static class TableImageGetContract extends ContentProviderContract<Map<String, String>> {
        private static final String URI_PATH = "entity/image_get";
        private static final String PARAM_TABLE_NAME = "table_name";
        private static final String PARAM_ENTITY_ID = "entity_id";
        protected static final String CONTENT_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + EntityContentProvider.class.getName().toLowerCase() + ".entity.image_get";

        public TableImageGetContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }
        /**
         * Two query parameters on entity/image_get: the table name and the entity id.
         */
        public Uri createUri(String tableName, String entityId) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_TABLE_NAME, tableName)
                    .appendQueryParameter(PARAM_ENTITY_ID, entityId)
                    .build();
        }

        @Override
        public Map<String, String> convert(Cursor data) {
            // Returns null for an empty cursor, unlike the other map contracts, which return an
            // empty map.
            return data.moveToFirst() ? HttpClient.newJSONConverter(data.getString(0)).getResultAsMap() : null;
        }

        /**
         * Private, yet usable by the image handler field because both live inside the same
         * top-level class.
         */
        private static class HttpHandler extends BaseHttpRequestHandler {
            @Override
            protected String getPath(Uri request) {
                // No slash between the table name and the suffix: 'Order' gives 'OrderImage/Get'.
                return new StringBuilder()
                        .append(request.getQueryParameter(PARAM_TABLE_NAME))
                        .append("Image/Get")
                        .toString();
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Parameter name is the table name plus 'ImageID': 'Order' with entity id '8'
                // sends OrderImageID=8.
                builder.appendQueryParameter(new StringBuilder()
                                .append(request.getQueryParameter(PARAM_TABLE_NAME))
                                .append("ImageID").toString(),
                        request.getQueryParameter(PARAM_ENTITY_ID)
                );
            }

            /**
             * Wraps the body in the same one-column 'result' cursor that convert(Cursor) reads by
             * index 0.
             */
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[] {"result"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cursor;
            }
        }
    }
}
