/*
 * Serves code lookups over HTTP behind a content provider interface. onCreate registers two query
 * handlers under code/get_code and code/get_code_by_batch; each query builds a GET request with
 * the matching contract's HttpHandler, runs it through HttpClient.INSTANCE, and returns a cursor
 * whose single cell holds the raw JSON body. The nested contracts work both ends: createUri builds
 * the content Uri a caller queries, carrying the group name or id list as a query parameter, and
 * convert parses that one-cell cursor back into a list of models. The handlers support querying
 * only; the other operations return 0 or null.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.model.Code;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Left abstract because getAuthority is not implemented here; a concrete subclass fixes the
 * authority used at registration.
 */
public abstract class CodeContentProvider extends BaseContentProvider {

    /**
     * Handles code/get_code. A new CodeContract.HttpHandler is made per query and is also handed
     * to HttpClient.INSTANCE.execute; the cursor comes from the returned response's data field.
     */
    private QueryHandler mCodeHandler = new QueryHandler(){
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            CodeContract.HttpHandler handler = new CodeContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            // Stays null when the request throws IOException, so callers get a null cursor instead
            // of an exception on network failure.
            Cursor data = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                data = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }
        // Writes, deletes and type lookups are not served on this path: they return 0 or null
        // without touching the network.
        @Override
        public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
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
     * Same flow as mCodeHandler, but for code/get_code_by_batch with the batch contract's
     * HttpHandler.
     */
    private QueryHandler mCodeByBatchHandler = new QueryHandler(){
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            CodeByBatchContract.HttpHandler handler = new CodeByBatchContract.HttpHandler();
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
        public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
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

    @Override
    public boolean onCreate() {
        // Each call reads getAuthority, and registration order fixes the match codes: the
        // single-name path gets 1, the batch path 2.
        addQueryHandler(CodeContract.URI_PATH, mCodeHandler);
        addQueryHandler(CodeByBatchContract.URI_PATH, mCodeByBatchHandler);

        return false;
    }

    public static class CodeByBatchContract extends ContentProviderContract<List<com.branerix.clm.common.model.CodeGroup>> {

        public static final String URI_PATH = "code/get_code_by_batch";

        private static final String PARAM_CODE_GROUP_ID_LIST = "code_group_id_list";

        /**
         * MIME type string formed from the item cursor base type and the lowercased provider class
         * name.
         */
        protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CodeContentProvider.class.getName().toLowerCase() + ".code.getcodebybatch";

        public CodeByBatchContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        // The ids are sent as one comma separated query parameter
        public Uri createUri(List<String> codeGroupIdList) {
            // Example: ids ["3", "7"] become "3,7"; an empty list yields an empty value, which is
            // still forwarded as an empty CodeGroupIDList.
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (String id : codeGroupIdList) {
                if (!isFirst) {
                    sb.append(',');
                }
                sb.append(id);
                isFirst = false;
            }
            String codeGroupIds = sb.toString();

            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_CODE_GROUP_ID_LIST, codeGroupIds)
                    .build();

            return uri;
        }

        /**
         * Expects the one-cell cursor built by HttpHandler.convert: column 0 of the first row is
         * the whole JSON body. A cursor with no rows gives an empty list without parsing.
         */
        @Override
        public List<com.branerix.clm.common.model.CodeGroup> convert(Cursor data) {
            List<com.branerix.clm.common.model.CodeGroup> codeGroupList = new ArrayList<com.branerix.clm.common.model.CodeGroup>();

            if (data.moveToFirst()) {
                String json = data.getString(0);

                codeGroupList = HttpClient.newJSONConverter(json).getResultAsList(com.branerix.clm.common.model.CodeGroup.class);
            }

            return codeGroupList;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {

            /**
             * Server path relative to HttpClient's base URL; appendEncodedPath keeps its slash as
             * a segment separator.
             */
            private static final String URL_PATH = "Code/GetCodeDescriptionListPerCodeGroupID";

            private static final String PARAM_HTTP_CODE_GROUP_ID_LIST = "CodeGroupIDList";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // getQueryParameter decodes the comma separated list from the content Uri and
                // appendQueryParameter encodes it again for the HTTP URL, so the server receives
                // the same string.
                builder.appendQueryParameter(PARAM_HTTP_CODE_GROUP_ID_LIST, request.getQueryParameter(PARAM_CODE_GROUP_ID_LIST));
            }

            // Wraps the raw response body in a single-cell cursor
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor;
                try {
                    // string() reads the whole body into memory at once. On IOException the method
                    // returns null instead of a cursor.
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[]{ "result" }, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    cursor = null;
                }
                return cursor;
            }
        }
    }



    public static class CodeContract extends ContentProviderContract<List<Code>> {

        public static final String URI_PATH = "code/get_code";

        private static final String PARAM_CODE_GROUP_NAME = "code_group_name";

        protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + CodeContentProvider.class.getName().toLowerCase() + ".code.getcode";

        public CodeContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        /**
         * The group name goes through appendQueryParameter, so it is percent-encoded here and
         * decoded again by getQueryParameter in HttpHandler.addParameters.
         */
        public Uri createUri(String codeGroupName) {

            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_CODE_GROUP_NAME, codeGroupName)
                    .build();

            return uri;
        }

        /**
         * Same parsing as the batch contract: the first row's column 0 holds the JSON body, and no
         * rows means an empty list.
         */
        public List<Code> convert(Cursor data) {
            List<Code> codes = new ArrayList<Code>();

            if (data.moveToFirst()) {
                String json = data.getString(0);

                codes = HttpClient.newJSONConverter(json).getResultAsList(Code.class);
            }

            return codes;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {

            private static final String URL_PATH = "Code/GetCodeDescriptionListFromCodeGroupName";

            private static final String PARAM_HTTP_CODE_GROUP_NAME = "CodeGroupName";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Copies the decoded group name into the CodeGroupName HTTP parameter; if the
                // content Uri lacks the parameter, getQueryParameter passes null here.
                builder.appendQueryParameter(PARAM_HTTP_CODE_GROUP_NAME, request.getQueryParameter(PARAM_CODE_GROUP_NAME));
            }

            // Wraps the raw response body in a single-cell cursor
            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor;
                try {
                    // On IOException the method returns null instead of a cursor; the capacity of
                    // 1 matches the single row added.
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[]{ "result" }, 1);
                    cursor.newRow().add(s);
                } catch (IOException e) {
                    e.printStackTrace();
                    cursor = null;
                }
                return cursor;
            }
        }
    }
}
