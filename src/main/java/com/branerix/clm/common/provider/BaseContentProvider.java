/*
 * Routes every ContentProvider operation to a QueryHandler chosen by matching the Uri against
 * registered paths. A subclass supplies getAuthority and registers one handler per path with
 * addQueryHandler, which appends the handler to a list and enters its match code into the shared
 * UriMatcher. query, delete, getType, insert and update each look the handler up through
 * findHandler and forward their arguments unchanged. Handlers must be registered before any call
 * arrives, as the code provider does in onCreate.
 */
package com.branerix.clm.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Implemented once per Uri path; the provider calls only the method for the operation it
     * received, passing the original Uri so a handler can read its query parameters.
     */
    public static interface QueryHandler {

        Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

        int delete(Uri uri, String selection, String[] selectionArgs);

        String getType(Uri uri);

        Uri insert(Uri uri, ContentValues contentValues);

        int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs);
    }

    /**
     * The root code is NO_MATCH, so a Uri that fits no registered path yields -1.
     */
    private UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * A handler's position in this list defines its match code, so entries are only appended,
     * never removed or reordered.
     */
    private List<QueryHandler> mHandler = new ArrayList<QueryHandler>();

    /**
     * Called during registration, so it must already return the final authority when
     * addQueryHandler runs; paths match only under this authority.
     */
    public abstract String getAuthority();

    // Match codes are the handler's list index plus one, so that NO_MATCH (-1) never collides
    protected void addQueryHandler(String pathToMatch, QueryHandler handler) {
        mHandler.add(handler);
        int index = mHandler.indexOf(handler);
        mUriMatcher.addURI(getAuthority(), pathToMatch, index + 1);
    }

    /**
     * Example: the first registered handler sits at index 0 and was added with code 1, so a
     * matching Uri yields 1 and get(0). Unknown paths or authorities raise
     * IllegalArgumentException, so every operation fails the same way.
     */
    private QueryHandler findHandler(Uri uri) {
        int matchID = mUriMatcher.match(uri);
        if (matchID == UriMatcher.NO_MATCH)
        {
            throw new IllegalArgumentException("No handler matched uri: " + uri.toString());
        }
        return mHandler.get(matchID - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryHandler handler = findHandler(uri);
        return handler.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryHandler handler = findHandler(uri);
        return handler.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        QueryHandler handler = findHandler(uri);
        return handler.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueryHandler handler = findHandler(uri);
        return handler.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryHandler handler = findHandler(uri);
        return handler.update(uri, values, selection, selectionArgs);
    }
}
