package com.branerix.clm.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.EnumSet;

/**
 * Opens the local database shared by the table helpers in this package. The constructor only
 * records the name; the file is opened and created on the first getReadableDatabase or
 * getWritableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "clm_common.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the filter layout definition table and the agenda table with its fixed columns only;
     * AgendaTableHelper.createAgendaTable rebuilds the agenda with as many column_order_N columns
     * as a filter needs.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(FilterLayoutDefTableHelper.CREATE);
        db.execSQL(new CreateQueryBuilder()
                .setTable(AgendaTableHelper.AGENDA_TABLE_NAME)
                .addIntegerColumn(AgendaTableHelper.KEY_ID, EnumSet.of(CreateQueryBuilder.ColumnConstraint.PrimaryKey,
                        CreateQueryBuilder.ColumnConstraint.AutoIncrement))
                .addTextColumn(AgendaTableHelper.COLUMN_PRIMARY_KEY, EnumSet.of(CreateQueryBuilder.ColumnConstraint.NotNull))
                .addIntegerColumn(AgendaTableHelper.COLUMN_NTH_DAY)
                .toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
