/*
 * Serves filter data through Android content URIs by turning each query into an HTTP call and
 * handing back the raw JSON. Each nested contract builds content URIs for one endpoint. Its
 * HttpHandler maps the URI's snake_case query parameters to the HTTP parameter names and wraps the
 * response body in a one-row cursor. The contract's convert then parses that cursor's JSON into
 * model objects. onCreate pairs each contract's URI_PATH with an anonymous QueryHandler, whose
 * query builds a fresh HttpHandler, runs the request through HttpClient.INSTANCE and returns the
 * resulting cursor. A caller therefore goes createUri, then a provider query, then convert on the
 * cursor it got back.
 */
package com.branerix.clm.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.common.base.Strings;
import com.branerix.clm.common.model.FilterData;
import com.branerix.clm.common.model.FilterGroupMetaData;
import com.branerix.clm.common.model.FilterLayout;
import com.branerix.clm.common.model.FilterLayoutAndContent;
import com.branerix.clm.common.model.SubFilter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Declared abstract, so only a subclass is instantiated; that subclass inherits the six handler
 * fields and the registration done in onCreate.
 */
public abstract class FilterContentProvider extends BaseContentProvider {

    /**
     * Appends key=value only when value has at least one character. Guava's isNullOrEmpty treats
     * both null and "" as absent, so passing "" for a drill-down parameter leaves the key out
     * entirely instead of sending an empty value. Both the content URIs and the HTTP URIs go
     * through this helper, so an optional parameter missing from one stays missing from the other.
     */
    private static void appendIfNotNull(Uri.Builder builder, String key, String value) {
        if (!Strings.isNullOrEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * The six handler field initializers run during construction, before the framework calls
     * onCreate, so every handler passed here is already non-null. Each URI_PATH passed here is the
     * same constant the matching contract's createUri writes into its path, so renaming one side
     * alone breaks the pairing.
     */
    @Override
    public boolean onCreate() {
        addQueryHandler(SubFilterContract.URI_PATH, mSubFilterHandler);
        addQueryHandler(FilterLayoutAndContentContract.URI_PATH, mLayoutAndContentHandler);
        addQueryHandler(FilterGroupMetaDataContract.URI_PATH, mFilterGroupMetaDataHandler);
        addQueryHandler(FilterLayoutContract.URI_PATH, mLayoutHandler);
        addQueryHandler(FilterContentContract.URI_PATH, mContentHandler);
        addQueryHandler(FilterContentByPageContract.URI_PATH, mPagingContentHandler);

        return false;
    }

    /**
     * Answers filter/filter-group-meta-data URIs. The same query pattern repeats in all six
     * handlers: build a new contract HttpHandler, let it turn the content URI into an OkHttp
     * Request, execute it, and return the cursor carried in the response's data field.
     */
    private QueryHandler mFilterGroupMetaDataHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A new HttpHandler per call means no handler state survives from one query to the
            // next.
            FilterGroupMetaDataContract.HttpHandler handler = new FilterGroupMetaDataContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            // Stays null when execute throws IOException; the trace is printed and the method then
            // returns null instead of a cursor, so callers of query must expect that.
            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cursor;
        }

        // This handler is read-only: insert creates nothing and returns null, and delete and
        // update below report zero affected rows.
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        // Reports the item MIME type from FilterGroupMetaDataContract.CONTENT_TYPE, matching the
        // single-result cursor that query returns.
        @Override
        public String getType(Uri uri) {
            return FilterGroupMetaDataContract.CONTENT_TYPE;
        }
    };

    /**
     * Answers filter/layout-with-content URIs through FilterLayoutAndContentContract.HttpHandler.
     * The query result is the one-row JSON cursor that FilterLayoutAndContentContract.convert
     * parses, and insert, delete and update do nothing.
     */
    private QueryHandler mLayoutAndContentHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            FilterLayoutAndContentContract.HttpHandler handler = new FilterLayoutAndContentContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return FilterLayoutAndContentContract.CONTENT_TYPE;
        }
    };

    /**
     * Answers filter/layout URIs through FilterLayoutContract.HttpHandler, whose request sends
     * FilterGroupID and, when present, FilterID. It is read-only like the other handlers.
     */
    private QueryHandler mLayoutHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            FilterLayoutContract.HttpHandler handler = new FilterLayoutContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return FilterLayoutContract.CONTENT_TYPE;
        }
    };

    /**
     * Answers filter/content_by_page URIs through FilterContentByPageContract.HttpHandler. The
     * returned cursor holds the response to a page-number and page-size request, which that
     * contract's convert parses into FilterData.
     */
    private QueryHandler mPagingContentHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            FilterContentByPageContract.HttpHandler handler = new FilterContentByPageContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return FilterContentByPageContract.CONTENT_TYPE;
        }
    };

    /**
     * Answers filter/content URIs through FilterContentContract.HttpHandler, which forwards the
     * group, filter, day, account and drill-down parameters. The resulting cursor is parsed into
     * FilterData.
     */
    private QueryHandler mContentHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            FilterContentContract.HttpHandler handler = new FilterContentContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return FilterContentContract.CONTENT_TYPE;
        }
    };

    /**
     * Answers filter/subfilter URIs through SubFilterContract.HttpHandler. Its cursor's JSON is
     * parsed as a list by SubFilterContract.convert rather than as one object.
     */
    private QueryHandler mSubFilterHandler = new QueryHandler() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SubFilterContract.HttpHandler handler = new SubFilterContract.HttpHandler();
            Request request = handler.createHttpRequest(getContext(), uri);

            Cursor cursor = null;
            try {
                ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
                cursor = response.data;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return SubFilterContract.CONTENT_TYPE;
        }
    };

    /**
     * Contract for the group metadata endpoint. createUri carries only the group id, the handler
     * sends it as FilterGroupID to Filter/FilterGroupMetaData, and convert parses the single JSON
     * result into a FilterGroupMetaData.
     */
    public static class FilterGroupMetaDataContract extends ContentProviderContract<FilterGroupMetaData> {
        /**
         * Built once at class load from three parts: the item MIME prefix, the provider's fully
         * qualified class name in lower case, and a per-contract suffix. Every contract here
         * shares the same middle part and differs only in the suffix.
         */
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.filter_group_meta_data";

        private static final String URI_PATH = "filter/filter-group-meta-data";
        /**
         * This is the key the content URI uses for the group id. createUri below writes the same
         * text as a literal, so the two must stay equal for addParameters to find the value.
         */
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";

        public FilterGroupMetaDataContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }


        public Uri createUri(String filterGroupID) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH)
                    .appendQueryParameter("filter_group_id", filterGroupID)
                    .build();
            return uri;
        }

        /**
         * Expects the cursor built by the handler's convert: one row whose column 0 is the raw
         * JSON body. An empty cursor gives null. A null cursor, which query returns after an
         * IOException, would throw on moveToFirst, so it must be checked before calling this.
         */
        @Override
        public FilterGroupMetaData convert(Cursor data) {
            if (data.moveToFirst()) {
                String json = data.getString(0);
                return HttpClient.newJSONConverter(json).getResult(FilterGroupMetaData.class);
            }
            return null;
        }

        /**
         * Maps a filter-group-meta-data content URI to a request on Filter/FilterGroupMetaData;
         * getPath ignores the URI and returns the fixed path.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "Filter/FilterGroupMetaData";
            private static final String PARAM_HTTP_FILTER_GROUPID = "FilterGroupID";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Reads filter_group_id back from the content URI and re-appends it as
                // FilterGroupID. getQueryParameter returns the value decoded, and
                // appendQueryParameter encodes it again. This is the only parameter the endpoint
                // receives.
                builder.appendQueryParameter(PARAM_HTTP_FILTER_GROUPID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
            }

            /**
             * Reads the whole response body into one String and wraps it in a cursor of exactly
             * one row and one column named result. If reading the body throws IOException, the
             * trace is printed and null is returned instead of a cursor.
             */
            @Override
            public Cursor convert(Response response) {
                try {
                    // Capacity 1 matches the single row added next. The column name is only a
                    // label, because every convert(Cursor) here reads column 0 by index.
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

    }

    /**
     * Contract for fetching a filter's layout and content together. createUri turns a group id,
     * filter id, day, up to ten drill-down values and an account id into content URI parameters.
     * The handler renames them for Filter/LayoutAndContent, and convert parses the JSON into
     * FilterLayoutAndContent.
     */
    public static class FilterLayoutAndContentContract extends ContentProviderContract<FilterLayoutAndContent> {
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.layout_with_content";

        private static final String URI_PATH = "filter/layout-with-content";
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";
        private static final String PARAM_FILTER_ID = "filter_id";
        private static final String PARAM_TODAY = "today";
        /**
         * These are the ten drill-down keys, p0 to p9. The type in each key name is only part of
         * the name: the matching createUri arguments are all Strings and pass through unchanged,
         * so the caller formats ints, doubles and calendars itself.
         */
        private static final String PARAM_STR_P0 = "drill_down_string_param0";
        private static final String PARAM_STR_P1 = "drill_down_string_param1";
        private static final String PARAM_STR_P2 = "drill_down_string_param2";
        private static final String PARAM_STR_P3 = "drill_down_string_param3";
        private static final String PARAM_INT_P4 = "drill_down_int_param4";
        private static final String PARAM_INT_P5 = "drill_down_int_param5";
        private static final String PARAM_DBL_P6 = "drill_down_double_param6";
        private static final String PARAM_DBL_P7 = "drill_down_double_param7";
        private static final String PARAM_CAL_P8 = "drill_down_calendar_param8";
        private static final String PARAM_CAL_P9 = "drill_down_calendar_param9";
        private static final String PARAM_ACCOUNT_ID = "account_id";


        public FilterLayoutAndContentContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }

        /**
         * Shortest form, with no drill-down values and no account id. Every omitted value is null,
         * which appendIfNotNull drops, so those keys never appear in the URI.
         */
        public Uri createUri(String filterGroupID, String filterID, Calendar date) {
            return createUri(filterGroupID, filterID, date, null, null, null, null, null, null, null, null, null, null, null);
        }

        /**
         * Mind the argument order: accountId comes first here, while the 14-argument form takes it
         * last. A four-argument call whose fourth argument is a Calendar resolves to this
         * overload, and a three-argument call resolves to the one above.
         */
        public Uri createUri(String accountId, String filterGroupID, String filterID, Calendar date) {
            return createUri(filterGroupID, filterID, date, null, null, null, null, null, null, null, null, null, null, accountId);
        }

        /**
         * Drill-down values without an account id. It forwards a null accountID, so account_id is
         * left out.
         */
        public Uri createUri(String filterGroupID, String filterID, Calendar date, String p0, String p1, String p2, String p3,
                             String p4, String p5, String p6, String p7,
                             String p8, String p9) {
            return createUri(filterGroupID, filterID, date, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, null);
        }

        /**
         * Every parameter except today is optional, since null or empty values are skipped by
         * appendIfNotNull. today is always present because sdate is always a formatted, non-empty
         * string.
         */
        public Uri createUri(String filterGroupID, String filterID, Calendar date, String p0, String p1, String p2, String p3,
                             String p4, String p5, String p6, String p7,
                             String p8, String p9, String accountID) {
            String sdate = null;
            // With no date given, today is taken from the current moment. The UTC Calendar only
            // supplies getTime(), an instant that carries no zone, so the formatter's own zone,
            // the device default, decides which day is written.
            if (date == null) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date current = c.getTime();
                // Only yyyy, MM and dd are date fields; the quoted part is literal text. Every
                // result is therefore that day followed by the fixed suffix T00:00:00.000Z,
                // whatever the time of day. A new SimpleDateFormat is made per call because
                // instances keep mutable state and must not be shared across threads.
                sdate = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000Z'", Locale.US).format(current);
            } else {
                // A caller's Calendar is formatted the same way: its instant, read through
                // getTime(), is printed in the device default zone. The Calendar's own time zone
                // therefore does not change the day written.
                sdate = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000Z'", Locale.US).format(date.getTime());
            }

            Uri.Builder builder = new Uri.Builder();
            // The builder is reassigned from the chained call. Each appendIfNotNull below then
            // adds to that same instance, in a fixed order that sets the order of keys in the URI.
            builder = builder.scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH);
            FilterContentProvider.appendIfNotNull(builder, PARAM_FILTER_GROUP_ID, filterGroupID);
            FilterContentProvider.appendIfNotNull(builder, PARAM_FILTER_ID, filterID);
            FilterContentProvider.appendIfNotNull(builder, PARAM_TODAY, sdate);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P0, p0);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P1, p1);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P2, p2);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P3, p3);
            FilterContentProvider.appendIfNotNull(builder, PARAM_INT_P4, p4);
            FilterContentProvider.appendIfNotNull(builder, PARAM_INT_P5, p5);
            FilterContentProvider.appendIfNotNull(builder, PARAM_DBL_P6, p6);
            FilterContentProvider.appendIfNotNull(builder, PARAM_DBL_P7, p7);
            FilterContentProvider.appendIfNotNull(builder, PARAM_CAL_P8, p8);
            FilterContentProvider.appendIfNotNull(builder, PARAM_CAL_P9, p9);
            FilterContentProvider.appendIfNotNull(builder, PARAM_ACCOUNT_ID, accountID);
            return builder.build();
        }

        /**
         * Same single-row handling as the other contracts: null for an empty cursor, otherwise
         * column 0 parsed as one FilterLayoutAndContent.
         */
        @Override
        public FilterLayoutAndContent convert(Cursor data) {
            if (data.moveToFirst()) {
                String json = data.getString(0);
                return HttpClient.newJSONConverter(json).getResult(FilterLayoutAndContent.class);
            }
            return null;
        }

        /**
         * Renames the fourteen content URI keys to the CamelCase names sent to
         * Filter/LayoutAndContent.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "Filter/LayoutAndContent";
            private static final String PARAM_HTTP_FILTER_GROUPID = "FilterGroupID";
            private static final String PARAM_HTTP_FILTER_ID = "FilterID";
            private static final String PARAM_HTTP_TODAY = "Today";
            private static final String PARAM_HTTP_STR_P0 = "DrillDownStringParam0";
            private static final String PARAM_HTTP_STR_P1 = "DrillDownStringParam1";
            private static final String PARAM_HTTP_STR_P2 = "DrillDownStringParam2";
            private static final String PARAM_HTTP_STR_P3 = "DrillDownStringParam3";
            private static final String PARAM_HTTP_INT_P4 = "DrillDownIntParam4";
            private static final String PARAM_HTTP_INT_P5 = "DrillDownIntParam5";
            private static final String PARAM_HTTP_DBL_P6 = "DrillDownDoubleParam6";
            private static final String PARAM_HTTP_DBL_P7 = "DrillDownDoubleParam7";
            private static final String PARAM_HTTP_CAL_P8 = "DrillDownCalendarParam8";
            private static final String PARAM_HTTP_CAL_P9 = "DrillDownCalendarParam9";
            private static final String PARAM_HTTP_ACCOUNT_ID = "AccountID";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            /**
             * Each key is read back from the content URI and re-appended only when non-empty. A
             * key missing from the content URI is therefore missing from the HTTP request too,
             * rather than sent with an empty value. today arrives already formatted and is
             * forwarded as text.
             */
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_FILTER_GROUPID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_FILTER_ID, request.getQueryParameter(PARAM_FILTER_ID));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_TODAY, request.getQueryParameter(PARAM_TODAY));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P0, request.getQueryParameter(PARAM_STR_P0));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P1, request.getQueryParameter(PARAM_STR_P1));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P2, request.getQueryParameter(PARAM_STR_P2));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P3, request.getQueryParameter(PARAM_STR_P3));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_INT_P4, request.getQueryParameter(PARAM_INT_P4));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_INT_P5, request.getQueryParameter(PARAM_INT_P5));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_DBL_P6, request.getQueryParameter(PARAM_DBL_P6));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_DBL_P7, request.getQueryParameter(PARAM_DBL_P7));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_CAL_P8, request.getQueryParameter(PARAM_CAL_P8));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_CAL_P9, request.getQueryParameter(PARAM_CAL_P9));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_ACCOUNT_ID, request.getQueryParameter(PARAM_ACCOUNT_ID));
            }

            /**
             * Same as the other handlers' convert: the response body becomes the single result
             * cell, or null if reading it fails.
             */
            @Override
            public Cursor convert(Response response) {
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

    }

    /**
     * Contract for a filter layout alone. It carries only the group id and an optional filter id,
     * sends them to Filter/FilterLayout, and convert parses the result into a FilterLayout.
     */
    public static class FilterLayoutContract extends ContentProviderContract<FilterLayout> {
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.layout";

        private static final String URI_PATH = "filter/layout";
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";
        private static final String PARAM_FILTER_ID = "filter_id";

        public FilterLayoutContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }

        /**
         * Returns null when the cursor has no row; otherwise parses column 0, the raw response
         * body, as a single FilterLayout.
         */
        @Override
        public FilterLayout convert(Cursor data) {
            if (data.moveToFirst()) {
                String json = data.getString(0);
                return HttpClient.newJSONConverter(json).getResult(FilterLayout.class);
            }
            return null;
        }

        /**
         * The URI carries filter_group_id and, when given, filter_id. The handler below forwards
         * them as FilterGroupID and FilterID.
         */
        public Uri createUri(String filterGroupId, String filterId) {
            Uri.Builder builder = new Uri.Builder();
            builder = builder.scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_FILTER_GROUP_ID, filterGroupId);
            // An empty filterId counts as not given and is dropped. filterGroupId above, by
            // contrast, is appended unconditionally, even when empty.
            FilterContentProvider.appendIfNotNull(builder, PARAM_FILTER_ID, filterId);
            return builder.build();
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String HTTP_PATH = "Filter/FilterLayout";
            private static final String HTTP_PARAM_FILTER_GROUP_ID = "FilterGroupID";
            private static final String HTTP_PARAM_FILTER_ID = "FilterID";

            @Override
            protected String getPath(Uri request) {
                return HTTP_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // Forwarded without the empty check, so FilterGroupID is always part of the
                // request. FilterID below goes through appendIfNotNull and is left out when the
                // content URI lacks it.
                builder.appendQueryParameter(HTTP_PARAM_FILTER_GROUP_ID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
                FilterContentProvider.appendIfNotNull(builder, HTTP_PARAM_FILTER_ID, request.getQueryParameter(PARAM_FILTER_ID));
            }

            /**
             * Declared without public, as is the by-page handler's convert, while the other four
             * handlers make convert public. Either way it wraps the body in the one result row.
             */
            @Override
            Cursor convert(Response response) {
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }


    }

    /**
     * Contract for filter content. It uses the same group, filter, day and drill-down keys as the
     * layout-with-content contract plus account_id, sends them to Filter/GetFilterContent, and
     * parses the result into FilterData.
     */
    public static class FilterContentContract extends ContentProviderContract<FilterData> {
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.content";

        private static final String URI_PATH = "filter/content";
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";
        private static final String PARAM_FILTER_ID = "filter_id";
        private static final String PARAM_TODAY = "today";
        private static final String PARAM_ACCOUNT_ID = "account_id";
        private static final String PARAM_STR_P0 = "drill_down_string_param0";
        private static final String PARAM_STR_P1 = "drill_down_string_param1";
        private static final String PARAM_STR_P2 = "drill_down_string_param2";
        private static final String PARAM_STR_P3 = "drill_down_string_param3";
        private static final String PARAM_INT_P4 = "drill_down_int_param4";
        private static final String PARAM_INT_P5 = "drill_down_int_param5";
        private static final String PARAM_DBL_P6 = "drill_down_double_param6";
        private static final String PARAM_DBL_P7 = "drill_down_double_param7";
        private static final String PARAM_CAL_P8 = "drill_down_calendar_param8";
        private static final String PARAM_CAL_P9 = "drill_down_calendar_param9";

        public FilterContentContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }

        /**
         * Convenience form without drill-down values. Unlike the layout-with-content contract,
         * accountID is the fourth argument here, before the drill-down values.
         */
        public Uri createUri(String filterGroupID, String filterID, Calendar date, String accountID) {
            return createUri(filterGroupID, filterID, date, accountID, null, null, null, null, null, null, null, null, null, null);
        }

        /**
         * Builds the URI the same way as FilterLayoutAndContentContract.createUri. Null or empty
         * values are left out, and today is always written as the day plus T00:00:00.000Z in the
         * device default zone. p0 to p9 are passed as the caller's strings.
         */
        public Uri createUri(String filterGroupID, String filterID, Calendar date, String accountID, String p0,
                             String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9) {
            String sdate = null;
            if (date == null) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date current = c.getTime();
                sdate = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000Z'", Locale.US).format(current);
            } else {
                sdate = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000Z'", Locale.US).format(date.getTime());
            }

            Uri.Builder builder = new Uri.Builder().scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH);
            FilterContentProvider.appendIfNotNull(builder, PARAM_FILTER_GROUP_ID, filterGroupID);
            FilterContentProvider.appendIfNotNull(builder, PARAM_FILTER_ID, filterID);
            // account_id is appended before today here. Key order in the content URI does not
            // matter, because addParameters looks each key up by name.
            FilterContentProvider.appendIfNotNull(builder, PARAM_ACCOUNT_ID, accountID);
            FilterContentProvider.appendIfNotNull(builder, PARAM_TODAY, sdate);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P0, p0);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P1, p1);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P2, p2);
            FilterContentProvider.appendIfNotNull(builder, PARAM_STR_P3, p3);
            FilterContentProvider.appendIfNotNull(builder, PARAM_INT_P4, p4);
            FilterContentProvider.appendIfNotNull(builder, PARAM_INT_P5, p5);
            FilterContentProvider.appendIfNotNull(builder, PARAM_DBL_P6, p6);
            FilterContentProvider.appendIfNotNull(builder, PARAM_DBL_P7, p7);
            FilterContentProvider.appendIfNotNull(builder, PARAM_CAL_P8, p8);
            FilterContentProvider.appendIfNotNull(builder, PARAM_CAL_P9, p9);
            return builder.build();
        }

        /**
         * Parses column 0 of the first row as one FilterData; an empty cursor gives null.
         */
        @Override
        public FilterData convert(Cursor data) {
            if (data.moveToFirst()) {
                String json = data.getString(0);
                return HttpClient.newJSONConverter(json).getResult(FilterData.class);
            }
            return null;
        }

        /**
         * Maps the fourteen content keys to the HTTP names for Filter/GetFilterContent.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "Filter/GetFilterContent";
            private static final String PARAM_HTTP_FILTER_GROUPID = "FilterGroupID";
            private static final String PARAM_HTTP_FILTER_ID = "FilterID";
            private static final String PARAM_HTTP_TODAY = "Today";
            private static final String PARAM_HTTP_ACCOUNT_ID = "AccountID";
            private static final String PARAM_HTTP_STR_P0 = "DrillDownStringParam0";
            private static final String PARAM_HTTP_STR_P1 = "DrillDownStringParam1";
            private static final String PARAM_HTTP_STR_P2 = "DrillDownStringParam2";
            private static final String PARAM_HTTP_STR_P3 = "DrillDownStringParam3";
            private static final String PARAM_HTTP_INT_P4 = "DrillDownIntParam4";
            private static final String PARAM_HTTP_INT_P5 = "DrillDownIntParam5";
            private static final String PARAM_HTTP_DBL_P6 = "DrillDownDoubleParam6";
            private static final String PARAM_HTTP_DBL_P7 = "DrillDownDoubleParam7";
            private static final String PARAM_HTTP_CAL_P8 = "DrillDownCalendarParam8";
            private static final String PARAM_HTTP_CAL_P9 = "DrillDownCalendarParam9";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            /**
             * Copies every key that is present and non-empty, so a drill-down value left out by
             * createUri is not sent at all. The HTTP key order follows this method, with AccountID
             * fourth.
             */
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_FILTER_GROUPID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_FILTER_ID, request.getQueryParameter(PARAM_FILTER_ID));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_TODAY, request.getQueryParameter(PARAM_TODAY));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_ACCOUNT_ID, request.getQueryParameter(PARAM_ACCOUNT_ID));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P0, request.getQueryParameter(PARAM_STR_P0));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P1, request.getQueryParameter(PARAM_STR_P1));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P2, request.getQueryParameter(PARAM_STR_P2));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_STR_P3, request.getQueryParameter(PARAM_STR_P3));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_INT_P4, request.getQueryParameter(PARAM_INT_P4));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_INT_P5, request.getQueryParameter(PARAM_INT_P5));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_DBL_P6, request.getQueryParameter(PARAM_DBL_P6));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_DBL_P7, request.getQueryParameter(PARAM_DBL_P7));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_CAL_P8, request.getQueryParameter(PARAM_CAL_P8));
                FilterContentProvider.appendIfNotNull(builder, PARAM_HTTP_CAL_P9, request.getQueryParameter(PARAM_CAL_P9));
            }

            @Override
            public Cursor convert(Response response) {
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }


    }

    /**
     * Contract for paged filter content. It adds page_number and page_size and encodes today as
     * epoch milliseconds instead of the day string the other contracts use. The result is parsed
     * into FilterData, as in FilterContentContract.
     */
    public static class FilterContentByPageContract extends ContentProviderContract<FilterData> {
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.content.by.page";

        private static final String URI_PATH = "filter/content_by_page";
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";
        private static final String PARAM_FILTER_ID = "filter_id";
        private static final String PARAM_TODAY = "today";
        private static final String PARAM_ACCOUNT_ID = "account_id";
        private static final String PARAM_PAGE_NUMBER = "page_number";
        private static final String PARAM_PAGE_SIZE = "page_size";

        public FilterContentByPageContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }

        /**
         * Argument order is pageSize then pageNumber, while the URI lists page_number first; both
         * are passed as the caller's strings without checks. Apart from account_id, every key is
         * appended unconditionally, even when its value is empty.
         */
        public Uri createUri(String filterGroupID, String filterID, String pageSize, String pageNumber,
                             Calendar date, String accountID) {
            // A missing date becomes the current moment. The default zone passed here does not
            // change getTimeInMillis(), which is zone independent.
            if (date == null) {
                date = Calendar.getInstance(TimeZone.getDefault());
            }
            // today is the raw millisecond count as decimal text, not a day string. For example, a
            // Calendar whose getTimeInMillis() is 1500 gives today=1500.
            String today = String.valueOf(date.getTimeInMillis());

            Uri.Builder builder = new Uri.Builder().scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH);
            builder.appendQueryParameter(PARAM_FILTER_GROUP_ID, filterGroupID);
            builder.appendQueryParameter(PARAM_FILTER_ID, filterID);

            builder.appendQueryParameter(PARAM_PAGE_NUMBER, pageNumber);
            builder.appendQueryParameter(PARAM_PAGE_SIZE, pageSize);
            builder.appendQueryParameter(PARAM_TODAY, today);
            // Only a null account id is omitted. An empty string is still appended as account_id
            // with an empty value, unlike the appendIfNotNull checks in the other contracts.
            if(accountID != null){
                builder.appendQueryParameter(PARAM_ACCOUNT_ID, accountID);
            }
            return builder.build();
        }

        /**
         * Same as FilterContentContract.convert: null for an empty cursor, otherwise column 0
         * parsed as FilterData.
         */
        @Override
        public FilterData convert(Cursor data) {
            if (data.moveToFirst()) {
                String json = data.getString(0);
                return HttpClient.newJSONConverter(json).getResult(FilterData.class);
            }
            return null;
        }


        /**
         * Sends the content URI's six keys to Filter/GetFilterContentByPage under CamelCase names.
         */
        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String HTTP_PATH = "Filter/GetFilterContentByPage";
            private static final String HTTP_PARAM_FILTER_GROUP_ID = "FilterGroupID";
            private static final String HTTP_PARAM_FILTER_ID = "FilterID";
            private static final String HTTP_PARAM_PAGE_NUMBER = "PageNumber";
            private static final String HTTP_PARAM_PAGE_SIZE = "PageSize";
            private static final String HTTP_PARAM_TODAY = "Today";
            private static final String HTTP_PARAM_ACCOUNT_ID = "AccountID";

            @Override
            protected String getPath(Uri request) {
                return HTTP_PATH;
            }

            /**
             * The first five values are forwarded as read, without an emptiness check.
             * FilterGroupID, FilterID, PageNumber, PageSize and Today are therefore always
             * appended.
             */
            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                builder.appendQueryParameter(HTTP_PARAM_FILTER_GROUP_ID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
                builder.appendQueryParameter(HTTP_PARAM_FILTER_ID, request.getQueryParameter(PARAM_FILTER_ID));
                builder.appendQueryParameter(HTTP_PARAM_PAGE_NUMBER, request.getQueryParameter(PARAM_PAGE_NUMBER));
                builder.appendQueryParameter(HTTP_PARAM_PAGE_SIZE, request.getQueryParameter(PARAM_PAGE_SIZE));
                builder.appendQueryParameter(HTTP_PARAM_TODAY, request.getQueryParameter(PARAM_TODAY));
                // AccountID is sent only when account_id exists in the content URI.
                // getQueryParameter returns null for a missing key and "" for a key with an empty
                // value, and "" is still forwarded.
                String accountId = request.getQueryParameter(PARAM_ACCOUNT_ID);
                if(accountId != null) {
                    builder.appendQueryParameter(HTTP_PARAM_ACCOUNT_ID, accountId);
                }
            }

            @Override
            Cursor convert(Response response) {
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

    }

    /**
     * Contract for the sub-filters of a group. It sends FilterGroupID to Filter/SubFilterList and
     * parses the result as a JSON list of SubFilter.
     */
    public static class SubFilterContract extends ContentProviderContract<List<SubFilter>> {
        protected static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd." +
                FilterContentProvider.class.getName().toLowerCase() + ".filter.subfilter";

        private static final String URI_PATH = "filter/subfilter";
        private static final String PARAM_FILTER_GROUP_ID = "filter_group_id";

        public SubFilterContract(Class<? extends BaseContentProvider> type) {
            super(type);
        }

        /**
         * The group id is appended unconditionally, as in FilterGroupMetaDataContract, but here
         * through the PARAM_FILTER_GROUP_ID constant that the handler reads back.
         */
        public Uri createUri(String filterGroupID) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme("content").authority(getAuthority()).appendEncodedPath(URI_PATH)
                    .appendQueryParameter(PARAM_FILTER_GROUP_ID, filterGroupID)
                    .build();
            return uri;
        }

        /**
         * Unlike the other contracts, an empty cursor yields an empty list rather than null. A
         * non-empty cursor has its first row's column 0 parsed with getResultAsList.
         */
        @Override
        public List<SubFilter> convert(Cursor data) {
            List<SubFilter> filters = new ArrayList<SubFilter>();
            if (data.moveToFirst()) {
                String json = data.getString(0);
                filters = HttpClient.newJSONConverter(json).getResultAsList(SubFilter.class);
            }
            return filters;
        }

        public static class HttpHandler extends BaseHttpRequestHandler {
            private static final String URL_PATH = "Filter/SubFilterList";
            private static final String PARAM_HTTP_FILTER_GROUPID = "FilterGroupID";

            @Override
            protected String getPath(Uri request) {
                return URL_PATH;
            }

            @Override
            protected void addParameters(Uri request, Uri.Builder builder) {
                // As in the metadata handler, FilterGroupID is forwarded without the empty check,
                // so it is always in the request.
                builder.appendQueryParameter(PARAM_HTTP_FILTER_GROUPID, request.getQueryParameter(PARAM_FILTER_GROUP_ID));
            }

            /**
             * Wraps the body in the one-row result cursor that convert above reads; returns null
             * if reading the body fails.
             */
            @Override
            public Cursor convert(Response response) {
                try {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"result"}, 1);
                    String body = response.body().string();
                    cursor.newRow().add(body);
                    return cursor;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }


}
