/*
 * Manages an SQLite table named agenda whose layout varies between calls. createAgendaTable drops
 * the table and recreates it through CreateQueryBuilder with an autoincrement id, a required text
 * key, an nth_day integer, and a caller-chosen number of text columns numbered from
 * column_order_1. Rows are added with insert and removed with delete, and getAgendaList reads them
 * back as a Cursor. convert then turns that cursor into FilterRow objects, each holding one
 * FilterField per column_order_ column present. Every method gets its database from the
 * SQLiteOpenHelper supplied by CurrentContext, and the three transaction methods are meant to be
 * called in the order start, commit, end.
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
import com.branerix.clm.common.model.FilterField;
import com.branerix.clm.common.model.FilterRow;

import java.util.EnumSet;
import java.util.List;

public class AgendaTableHelper
{

    // Column Names
    public static final String KEY_ID            = "_id";
    public static final String COLUMN_PRIMARY_KEY = "primary_key";
    /**
     * This is only a prefix: createAgendaTable and convert append a 1-based number to it, giving
     * column_order_1, column_order_2 and so on.
     */
    public static final String COLUMN_ORDER      = "column_order_";
    public static final String COLUMN_NTH_DAY    = "nth_day";

    public static final String AGENDA_TABLE_NAME  = "agenda";

    /**
     * This is the shared open helper from CurrentContext; each method asks it for a database
     * afresh rather than keeping a database handle.
     */
    private SQLiteOpenHelper _SQLHelper;

    public AgendaTableHelper(Context context)
    {
        super();
        _SQLHelper = CurrentContext.getInstance(context).getHelper();
    }

    /**
     * Start a transaction on the database.  the endTransaction and commitTransaction must be called before this transaction is stopped.
     */
    public void startTransactions()
    {
        _SQLHelper.getWritableDatabase().beginTransaction();
    }

    /**
     * Commit Transaction
     * @throws IllegalStateException
     */
    public void commitTransactions()
    throws IllegalStateException
    {
        // This only marks the open transaction as successful; nothing is kept until
        // endTransactions runs, and ending without this call rolls the work back.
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
     * Returns false if either SQL statement fails; because the drop runs first, a failed create
     * can leave no agenda table at all. A columnSize of 0 or less yields only the three fixed
     * columns.
     */
    public boolean createAgendaTable(int columnSize)
    {
        boolean result = true;
        CreateQueryBuilder createBuilder = new CreateQueryBuilder()
                .setTable(AGENDA_TABLE_NAME)
                .addIntegerColumn(KEY_ID, EnumSet.of(CreateQueryBuilder.ColumnConstraint.PrimaryKey,
                        CreateQueryBuilder.ColumnConstraint.AutoIncrement))
                .addTextColumn(COLUMN_PRIMARY_KEY,EnumSet.of(CreateQueryBuilder.ColumnConstraint.NotNull))
                .addIntegerColumn(COLUMN_NTH_DAY);
        // Example: columnSize 3 adds column_order_1, column_order_2 and column_order_3 as text
        // columns, so the statement ends with "column_order_3 text)".
        for (int i = 1; i <= columnSize; i++) {
            createBuilder.addTextColumn(COLUMN_ORDER + String.valueOf(i));

        }
        String createBuilderQuery = createBuilder.toString();

        try
        {
            // Dropping first lets the column count change between calls, but any rows already
            // stored are lost.
            _SQLHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + AGENDA_TABLE_NAME);
            _SQLHelper.getWritableDatabase().execSQL(createBuilderQuery);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "Raw query failed: " + createBuilderQuery, sqle);
            result = false;
        }
        return result;
    }

    public boolean dropAgendaTable()
    {
        boolean result = true;
        try
        {
            _SQLHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + AGENDA_TABLE_NAME);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "Drop agenda table failed: ", sqle);
            result = false;
        }

        return result;

    }

    /**
     * Insert a row into the agenda table
     * @param values - Row Data to insert
     * @return rowID or 0 if error occurs
     */
    public long insert(ContentValues values)
    {
        long rowID = 0;
        try
        {
            // insertOrThrow raises SQLException on failure instead of returning -1, so the catch
            // is what turns a failure into the 0 result.
            rowID = _SQLHelper.getWritableDatabase().insertOrThrow(AGENDA_TABLE_NAME, null, values);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "Save filter row failed: ", sqle);
        }

        return rowID;
    }

    /**
     * Delete rows from the agenda table
     * @param where - where clause
     * @return number of rows deleted or 0 if error occurs
     */
    public long delete(String where, String[] args)
    {
        long rowAffected = 0;
        try
        {
            // A null where removes every row; args fill the ? placeholders in where, in order.
            rowAffected = _SQLHelper.getWritableDatabase().delete(AGENDA_TABLE_NAME, where,args);
        }
        catch (SQLException sqle)
        {
            Log.e(getClass().getSimpleName(), "delete failed: ", sqle);
        }

        return rowAffected;
    }

    public Cursor getAgendaList(String[] projection, String where, String[] args,String sortOrder)
    {
        // The returned cursor is left open, and closing it is up to the caller.
        return _SQLHelper.getReadableDatabase().query(AGENDA_TABLE_NAME,projection,where,args,null,null,sortOrder);
    }

    /**
     * Returns null both for a null cursor and for a cursor with no rows, never an empty list, so
     * callers must check for null.
     */
    public List<FilterRow> convert(Cursor data)
    {
        List<FilterRow> result = Lists.newArrayList();
        if(data == null)
            result = null;
        else
        {
            // From the cursor's initial position, moveToNext lands on the first row if one exists,
            // and moveToFirst resets to it; if the cursor already sits on its last row, the test
            // fails and null is returned.
            if(data.moveToNext() && data.moveToFirst())
            {
                do
                {
                    List<FilterField> filterFields = Lists.newArrayList();
                    // read column_order_1, column_order_2, ... until a column is missing
                    int col_index = 1;
                    // The loop stops at the first number missing from the cursor, so the field
                    // count follows the projection. Example: with column_order_1 and
                    // column_order_2 but no column_order_3, each FilterRow gets two fields
                    // numbered 1 and 2, and a gap in the numbering ends the read early.
                    int columnIndex = data.getColumnIndex(COLUMN_ORDER + col_index);
                    while(columnIndex != -1)
                    {
                        FilterField modelCol = new FilterField(col_index, data.getString(columnIndex));
                        filterFields.add(modelCol);
                        col_index = col_index + 1;
                        columnIndex = data.getColumnIndex(COLUMN_ORDER + col_index);
                    }
                    // The projection must include primary_key; its value becomes the key of the
                    // FilterRow.
                    String primaryKeyValue = data.getString(data.getColumnIndex(COLUMN_PRIMARY_KEY));
                    FilterRow filterRow = new FilterRow(primaryKeyValue, filterFields);
                    result.add(filterRow);

                }while(data.moveToNext());
            }
            else result = null;

        }

        return result;
    }
}
