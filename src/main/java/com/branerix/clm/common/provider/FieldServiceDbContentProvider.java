/*
 * Registers two handlers that serve the agenda table and the filter layout definition table
 * through content URIs, and two contracts that clients use to build those URIs and turn the
 * returned cursors into model objects. Each handler method creates a fresh table helper for the
 * call. Inserts, updates and deletes run between the helper's startTransactions,
 * commitTransactions and endTransactions, then notify the content resolver about the URI. The
 * class is abstract, so a subclass supplies the concrete provider.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.branerix.clm.common.database.AgendaTableHelper;
import com.branerix.clm.common.database.FilterLayoutDefTableHelper;
import com.branerix.clm.common.model.FilterLayoutDef;
import com.branerix.clm.common.model.FilterRow;

import java.util.List;

public abstract class FieldServiceDbContentProvider extends BaseContentProvider {

    @Override
    public boolean onCreate() {

        // Each handler is keyed by the same URI_PATH string that its contract's createUri appends,
        // so the two must stay equal for a contract URI to reach its handler.
        addQueryHandler(AgendaContract.URI_PATH, mAgendaHandler);
        addQueryHandler(FilterLayoutDefContract.URI_PATH, mFilterLayoutDefHandler);

        return false;
    }


    /**
     * Agenda handler: query, insert and delete go through AgendaTableHelper, while update changes
     * nothing.
     */
    private BaseContentProvider.QueryHandler mAgendaHandler = new BaseContentProvider.QueryHandler() {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {


            // The cursor is handed straight back to the caller, which owns it and must close it.
            AgendaTableHelper helper = new AgendaTableHelper(getContext());
            return helper.getAgendaList(projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {


            AgendaTableHelper helper = new AgendaTableHelper(getContext());
            long id = -1;
            try {
                // commitTransactions sits inside the try, so an exception from insert skips the
                // commit, while endTransactions in finally runs either way.
                helper.startTransactions();
                id = helper.insert(values);
                helper.commitTransactions();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            } finally {
                helper.endTransactions();
            }

            // Observers are notified even when the insert threw, and the returned URI appends the
            // id to the request URI, e.g. id 42 gives ".../field_service_db/agenda/42", or
            // ".../agenda/-1" on failure.
            FieldServiceDbContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
            return Uri.parse(uri.toString() + "/" + id);
        }

        @Override
        public String getType(Uri uri) {
            return AgendaContract.CONTENT_TYPE;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) {

            // Agenda updates are not supported here, and the method always reports 0 rows without
            // touching the table.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {

            AgendaTableHelper helper = new AgendaTableHelper(getContext());
            int rowsDeleted = -1;
            try {
                helper.startTransactions();
                // The helper's long result is narrowed to int. rowsDeleted stays -1 when the delete
                // or commit throws.
                rowsDeleted = (int) helper.delete(selection, selectionArgs);
                helper.commitTransactions();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            } finally {
                helper.endTransactions();
            }

            // The notification is sent whether or not the delete succeeded, so callers must check
            // for -1 themselves.
            FieldServiceDbContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
            return rowsDeleted;
        }

    };




    /**
     * Filter layout handler: supports all four operations, and its writes use the same transaction
     * and notification pattern as the agenda handler.
     */
    private BaseContentProvider.QueryHandler mFilterLayoutDefHandler = new BaseContentProvider.QueryHandler() {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {


            FilterLayoutDefTableHelper helper = new FilterLayoutDefTableHelper(getContext());
            return helper.query(projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {


            FilterLayoutDefTableHelper helper = new FilterLayoutDefTableHelper(getContext());
            long id = -1;
            try {
                helper.startTransactions();
                id = helper.insert(values);
                helper.commitTransactions();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            } finally {
                helper.endTransactions();
            }

            FieldServiceDbContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
            return Uri.parse(uri.toString() + "/" + id);
        }

        @Override
        public String getType(Uri uri) {
            return FilterLayoutDefContract.CONTENT_TYPE;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) {

            FilterLayoutDefTableHelper helper = new FilterLayoutDefTableHelper(getContext());
            int rowUpdated = -1;
            try {
                helper.startTransactions();
                // The helper's long count is narrowed to int, and rowUpdated stays -1 if the
                // update or the commit throws.
                rowUpdated = (int) helper.update(values, selection, selectionArgs);
                helper.commitTransactions();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            } finally {
                helper.endTransactions();
            }

            FieldServiceDbContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
            return rowUpdated;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {

            FilterLayoutDefTableHelper helper = new FilterLayoutDefTableHelper(getContext());
            int rowsDeleted = -1;
            try {
                helper.startTransactions();
                rowsDeleted = (int) helper.delete(selection, selectionArgs);
                helper.commitTransactions();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString());
            } finally {
                helper.endTransactions();
            }

            FieldServiceDbContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
            return rowsDeleted;
        }

    };


    /**
     * Client-side contract for the agenda path, whose convert turns a query cursor into a List of
     * FilterRow.
     */
    public static class AgendaContract extends ContentProviderContract<List<FilterRow>> {

        private static final String URI_PATH = "field_service_db/agenda";
        /**
         * Built as "vnd.android.cursor.item/vnd." + the lowercased full name of
         * FilterContentProvider + "." + the path with slashes turned into dots, so it ends in
         * ".field_service_db.agenda".
         */
        protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                "/vnd." + FilterContentProvider.class.getName().toLowerCase() + "." + URI_PATH.replace('/', '.');


        public AgendaContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        public Uri createUri() {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority()).appendEncodedPath(URI_PATH).build();
        }

        @Override
        public List<FilterRow> convert(Cursor data) {
            // A helper with a null context is created only to reuse its cursor conversion.
            AgendaTableHelper helper = new AgendaTableHelper(null);
            return helper.convert(data);
        }

    }




    /**
     * Client-side contract for the filter layout path, whose convert turns a query cursor into a
     * single FilterLayoutDef.
     */
    public static class FilterLayoutDefContract extends ContentProviderContract<FilterLayoutDef> {

        private static final String URI_PATH = "field_service_db/filter_layout_def";
        /**
         * Derived the same way as the agenda type, ending in
         * ".field_service_db.filter_layout_def".
         */
        protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                "/vnd." + FilterContentProvider.class.getName().toLowerCase() + "." + URI_PATH.replace('/', '.');


        public FilterLayoutDefContract(Class<? extends BaseContentProvider> providerClass) {
            super(providerClass);
        }

        public Uri createUri() {
            // Same URI construction as the agenda contract, with only the path differing.
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority()).appendEncodedPath(URI_PATH).build();
        }

        @Override
        public FilterLayoutDef convert(Cursor data) {
            FilterLayoutDefTableHelper helper = new FilterLayoutDefTableHelper(null);
            return helper.convert(data);
        }

    }

}
