/*
 * Serves a single read-only "language" path, and its query is answered by the server rather than a
 * local table. The query turns the content URI into a StringTable/GetList request through
 * LanguageContract.HttpHandler and runs it through HttpClient. It returns a one-cell cursor
 * holding the raw JSON body. LanguageContract builds the content URI for a language ID and parses
 * that cell into a StringTableData array. Insert, update and delete change nothing.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.model.StringTableData;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

public abstract class LanguageContentProvider extends BaseContentProvider {

    @Override
    public boolean onCreate() {
        // Registers the handler under the same "language" path that LanguageContract.createUri
        // appends.
        addQueryHandler(LanguageContract.PATH, mLanguageHandler);
        return true;
    }

    private QueryHandler mLanguageHandler = new QueryHandler() {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {

            // The handler's inherited createHttpRequest turns the content URI into the server
            // request.
            BaseHttpRequestHandler handler = new LanguageContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);
            Cursor data;
            try {
                // A network IOException is caught below and turned into a null cursor.
                ContentProviderResponse result = HttpClient.INSTANCE.execute(request, handler);
                // Unhandled HTTP status codes yield no response
                data = result != null ? result.data : null;
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert returns null, while update and delete report 0
            // rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return LanguageContract.CONTENT_TYPE;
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

    public static class LanguageContract extends ContentProviderContract<StringTableData[]> {

        private static final String PATH = "language";
        private static final String PARAM_LANGUAGE_ID = "languageid";
        private static final String PARAM_APPLICATION_TYPE = "application";

        /**
         * Lowercased with the default locale and ends in ".language".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                "/vnd." + LanguageContentProvider.class.getName().toLowerCase(Locale.getDefault()) + "." + PATH.replace('/', '.');

        public LanguageContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        public Uri createUri(String languageID) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(getAuthority())
                    .appendPath(PATH)
                    .appendQueryParameter(PARAM_APPLICATION_TYPE, "7")
                    .appendQueryParameter(PARAM_LANGUAGE_ID, languageID)
                    .build();
        }

        @Override
        public StringTableData[] convert(Cursor data) {
            StringTableData[] result = null;
            // Reads only column 0 of the first row, which is the single "results" cell built by
            // HttpHandler.convert. An empty cursor gives null.
            if (data.moveToFirst()) {
                String json = data.getString(0);
                result = HttpClient.newJSONConverter(json).getResult(StringTableData[].class);
            }
            return result;
        }


        /**
         * Maps the content URI onto the server's StringTable/GetList endpoint and wraps the reply
         * body in a cursor.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {

            private static final String PATH = "StringTable/GetList";
            private static final String PARAM_LANGUAGE_ID = "LanguageID";
            private static final String PARAM_APPLICATION_TYPE = "Application";

            @Override
            protected String getPath(Uri request) {
                return PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Renames the content URI's parameters to the server's names, e.g. languageid=EN
                // and application=7 become LanguageID=EN and Application=7, in that order.
                builder.appendQueryParameter(PARAM_LANGUAGE_ID, request.getQueryParameter(LanguageContract.PARAM_LANGUAGE_ID));
                builder.appendQueryParameter(PARAM_APPLICATION_TYPE, request.getQueryParameter(LanguageContract.PARAM_APPLICATION_TYPE));
            }

            @Override
            Cursor convert(Response response) {
                MatrixCursor cursor = null;
                try {
                    // string() reads the whole body into memory and closes it.
                    String s = response.body().string();
                    cursor = new MatrixCursor(new String[]{"results"}, 1);
                    cursor.newRow().add(s);
                } catch (IOException ioe) {
                    // On a read failure the cursor stays null, which HttpClient.execute still
                    // wraps as a success with null data.
                    ioe.printStackTrace();
                }
                return cursor;
            }
        };
    }
}
