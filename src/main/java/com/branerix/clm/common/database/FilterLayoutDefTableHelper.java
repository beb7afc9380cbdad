/*
 * Stores and reads filter layout definitions in the filter_layout_def table, one row per column of
 * a filter. CREATE is a public constant holding the table's create statement, built once with
 * CreateQueryBuilder when the class loads. insert, update and delete return 0 instead of throwing
 * when an SQLException occurs, and query returns a cursor over the table. convert folds the rows
 * of one cursor into a single FilterLayoutDef, taking the header from the first row and adding one
 * FilterColumn per row. The transaction methods expect the order start, commit, end.
 */
package com.branerix.clm.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.collect.Lists;
import com.branerix.clm.common.CurrentContext;
import com.branerix.clm.common.model.FilterColumn;
import com.branerix.clm.common.model.FilterLayoutDef;

import java.util.EnumSet;
import java.util.List;

public class FilterLayoutDefTableHelper {
    // Column Names
    public static final String KEY_ID = "_id";
    /**
     * The group-level columns, from filter_group_id through column_order_for_status, are read by
     * convert from the first row only, so the rows of one filter are expected to share them.
     */
    public static final String FILTER_GROUP_ID = "filter_group_id";
     public static final String FILTER_NAME = "filter_name";
     public static final String MAIN_TABLE_ID = "main_table_id";
     public static final String PRIMARY_KEY_INDEX = "primary_key_index";
     public static final String COLUMN_ORDER_FOR_SORTING = "column_order_for_sorting";
     public static final String COLUMN_ORDER_FOR_STATUS = "column_order_for_status";
     /**
      * The per-column values from column_order onward become the fields of a FilterColumn and are
      * read from every row.
      */
     public static final String COLUMN_ORDER = "column_order";
     public static final String CAPTION = "caption";
     public static final String FILTER_FIELD_TYPE = "filter_field_type";
     public static final String TYPE = "type";
     public static final String QUERY_ORDER = "query_order";
     public static final String CODE_GROUP_ID = "code_group_id";
    public static final String CARD_VIEW_INDEX = "card_view_index";
    public static final String FILTER_GROUP_HEADING_ID = "filter_group_heading_id";
    public static final String HIDDEN = "hidden";
    public static final String COLUMN_NAME = "column_name";
    public static final String CHILD_FILTER_PARAMETER = "child_filter_parameter";

    // Table Name
    public static final String FILTER_LAYOUT_DEF_TABLE_NAME  = "filter_layout_def";
    /**
     * This is evaluated once at class load. _id is passed the PrimaryKey and AutoIncrement set,
     * which the builder reduces to "integer primary key". filter_group_id, main_table_id and
     * column_order are the only not null columns.
     */
    public static final String CREATE = new CreateQueryBuilder()
            .setTable(FILTER_LAYOUT_DEF_TABLE_NAME)
            .addIntegerColumn(KEY_ID, EnumSet.of(CreateQueryBuilder.ColumnConstraint.PrimaryKey,
                    CreateQueryBuilder.ColumnConstraint.AutoIncrement))
            .addTextColumn(FILTER_GROUP_ID,EnumSet.of(CreateQueryBuilder.ColumnConstraint.NotNull))
            .addTextColumn(FILTER_NAME)
            .addTextColumn(MAIN_TABLE_ID,EnumSet.of(CreateQueryBuilder.ColumnConstraint.NotNull))
            .addIntegerColumn(PRIMARY_KEY_INDEX)
            .addIntegerColumn(COLUMN_ORDER_FOR_SORTING)
            .addIntegerColumn(COLUMN_ORDER_FOR_STATUS)
            .addIntegerColumn(COLUMN_ORDER,EnumSet.of(CreateQueryBuilder.ColumnConstraint.NotNull))
            .addTextColumn(CAPTION)
            .addIntegerColumn(FILTER_FIELD_TYPE)
            .addTextColumn(TYPE)
            .addIntegerColumn(QUERY_ORDER)
            .addTextColumn(CODE_GROUP_ID)
            .addIntegerColumn(CARD_VIEW_INDEX)
            .addTextColumn(FILTER_GROUP_HEADING_ID)
            .addIntegerColumn(HIDDEN)
            .addTextColumn(COLUMN_NAME)
            .addTextColumn(CHILD_FILTER_PARAMETER).toString();


    /**
     * This is the shared helper from CurrentContext; each method fetches its database from it on
     * every call.
     */
    private SQLiteOpenHelper _SQLHelper;

    public FilterLayoutDefTableHelper(Context context)
    {
        super();
        _SQLHelper = CurrentContext.getInstance(context).getHelper();
    }

    /**
     * Start a transaction on the database.  the endTransaction and commitTransaction must be called before this transaction is stopped.
     */
    public void startTransactions()
    {
        // Each call must be paired with endTransactions on the same thread, with
        // commitTransactions in between if the work is to be kept; without that call,
        // endTransactions rolls the work back.
        _SQLHelper.getWritableDatabase().beginTransaction();
    }

    /**
     * Commit Transaction
     * @throws IllegalStateException
     */
    public void commitTransactions()
            throws IllegalStateException
    {
        // This marks success only; the commit itself happens in endTransactions.
        _SQLHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * End a transaction on the database
     */
    public void endTransactions()
    {
        _SQLHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Insert a row into the filter_layout_def table
     * @param values - Row Data to insert
     * @return rowID or 0 if error occurs
     */
    public long insert(ContentValues values)
    {
        long rowID = 0;
        try
        {
            // insertOrThrow raises SQLException instead of returning -1, and the catch maps that
            // to 0 so the caller sees 0 as failure.
            rowID = _SQLHelper.getWritableDatabase().insertOrThrow(FILTER_LAYOUT_DEF_TABLE_NAME, null, values);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "filter_layout_definsert failed: ", sqle);
        }

        return rowID;
    }

    /**
     * Update rows in the filter_layout_def table
     * @return number of rows updated or 0 if error occurs
     */
    public long update(ContentValues values, String whereClause, String[] whereArgs)
    {
        // A result of 0 can also mean the where clause matched no rows, and a null whereClause
        // updates every row.
        long rowsUpdated = 0;
        try
        {
            // It is also 0 when the update failed.
            rowsUpdated = _SQLHelper.getWritableDatabase().update(FILTER_LAYOUT_DEF_TABLE_NAME, values, whereClause, whereArgs);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "filter_layout_def update failed: ", sqle);
        }

        return rowsUpdated;
    }

    /**
     * Delete rows from the filter_layout_def table
     * @param where - where clause
     * @return number of rows deleted or 0 if error occurs
     */
    public long delete(String where, String[] args)
    {
        long rowAffected = 0;
        try
        {
            // A null where removes every row of the table.
            rowAffected = _SQLHelper.getWritableDatabase().delete(FILTER_LAYOUT_DEF_TABLE_NAME, where,args);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "delete failed: ", sqle);
        }

        return rowAffected;
    }


    /**
     * The returned cursor is left open for the caller to close. If it is passed to convert, its
     * projection must include every column convert reads, and a null projection covers them all.
     */
    public Cursor query(String[] projection, String where, String[] args, String sortOrder)
    {
        return _SQLHelper.getReadableDatabase().query(FILTER_LAYOUT_DEF_TABLE_NAME,projection,where,args,null,null,sortOrder);
    }


    /**
     * Returns null for a null cursor or one with no rows. Otherwise the header fields come from
     * the first row, and every row adds one FilterColumn in cursor order.
     */
    public FilterLayoutDef convert(Cursor filterLayoutDefData)
    {
        FilterLayoutDef header = null;
        List<FilterColumn> detail = Lists.newArrayList();
        if(filterLayoutDefData == null)
            header = null;
        else{
            String filterGroupId = null ;
            String mainTableId = null ;
            String filterName = null;
            int columnPrimaryKey = 0;
            // These defaults are overwritten from the first row whenever any row exists, and with
            // no rows the result stays null, so they never reach the result.
            int sortingKey = 1;
            int statusKey = -1;
            boolean headerData = false;
            FilterColumn column ;

            // From the initial position, moveToNext reaches the first row and moveToFirst resets
            // to it; a cursor already on its last row fails this test, and null is returned.
            if(filterLayoutDefData.moveToNext() && filterLayoutDefData.moveToFirst())
            {
                do {
                    // header values are taken from the first row only
                    if(!headerData) {
                        int filterGroupIdIndex = filterLayoutDefData.getColumnIndex(FILTER_GROUP_ID);
                        filterGroupId = filterLayoutDefData.getString(filterGroupIdIndex);
                        mainTableId = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(MAIN_TABLE_ID));
                        filterName  = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(FILTER_NAME));
                        columnPrimaryKey = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(PRIMARY_KEY_INDEX));
                        sortingKey = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(COLUMN_ORDER_FOR_SORTING));
                        statusKey = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(COLUMN_ORDER_FOR_STATUS));
                        // This flag is set after the first row, so later rows skip the header
                        // reads and any differing header values in them are ignored.
                        headerData =true;
                    }
                    // detail keeps the cursor's row order, so the sortOrder passed to query
                    // decides the column order; convert does not sort by column_order.
                    int columnOrder = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(COLUMN_ORDER));
                    String strCaption = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(CAPTION));
                    int filterFieldType = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(FILTER_FIELD_TYPE));
                    String columnType = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(TYPE));
                    int queryOrder = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(QUERY_ORDER));
                    String codeGroupId = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(CODE_GROUP_ID));
                    int cardViewIndex = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(CARD_VIEW_INDEX));
                    String headingFilterGroupId = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(FILTER_GROUP_HEADING_ID));
                    // hidden is passed on as the stored integer, not converted to a boolean.
                    int isHidden = filterLayoutDefData.getInt(filterLayoutDefData.getColumnIndex(HIDDEN));
                    String columnName = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(COLUMN_NAME));
                    String childParameter = filterLayoutDefData.getString(filterLayoutDefData.getColumnIndex(CHILD_FILTER_PARAMETER));
                    column = new FilterColumn(columnOrder,strCaption,filterFieldType,columnType,queryOrder,codeGroupId,cardViewIndex,headingFilterGroupId,isHidden,columnName,childParameter );
                    detail.add(column);
                }while (filterLayoutDefData.moveToNext());

                // This is built once after the loop, when detail holds every row. Example: three
                // rows for one filter group give one FilterLayoutDef with three FilterColumns and
                // the first row's group, table, name and key indexes.
                header = new FilterLayoutDef(filterGroupId,mainTableId,filterName,columnPrimaryKey,sortingKey,statusKey,detail);
            }
        }
        return header;
    }
}
