/*
 * Assembles the text of an SQLite create table statement step by step. Each add method formats one
 * column or table constraint as a string, appends it to an ordered list, and returns the builder
 * so calls can be chained. toString joins the table name, every column entry in the order added,
 * and then every table constraint, separated by commas inside parentheses. Names pass into the SQL
 * exactly as given, and if setTable is never called the table name is printed as null.
 */
package com.branerix.clm.common.database;

import com.google.common.collect.Lists;

import java.util.EnumSet;
import java.util.List;

/**
 * Create Query builder helper. Can be used to build queries for create SQL statements.
 */
public class CreateQueryBuilder
{
    private String		  _sTable;
    /**
     * Holds column definitions and foreign key clauses in call order; toString emits all of these
     * before _constraintList.
     */
    private List<String> _columnsList = Lists.newArrayList();
    /**
     * Holds table-level unique and primary key clauses, which are emitted after every entry of
     * _columnsList.
     */
    private List<String> _constraintList = Lists.newArrayList();

    /**
     * Each constant carries the SQL keyword text it adds to a column definition.
     */
    public enum ColumnConstraint
    {
        NotNull ("not null"),
        PrimaryKey ("primary key"),
        AutoIncrement ("autoincrement");

        private String mValue;

        ColumnConstraint(String sValue)
        {
            mValue = sValue;
        }

        public String getValue()
        {
            return mValue;
        }
    }

    public CreateQueryBuilder setTable (String sTable)
    {
        _sTable = sTable;
        return this;
    }

    public CreateQueryBuilder addTextColumn (String sColumn)
    {
        StringBuilder result = new StringBuilder(sColumn).append(" text");
        _columnsList.add(result.toString());
        return this;
    }

    /**
     * Only one constraint is written even when the set holds several: PrimaryKey is checked first,
     * then AutoIncrement, then NotNull. For example, code with a set holding NotNull alone gives
     * "code text not null", and an empty set gives just "code text".
     */
    public CreateQueryBuilder addTextColumn (String sColumn, EnumSet<ColumnConstraint> constraintList)
    {
        StringBuilder result = new StringBuilder(sColumn).append(" text");

        if (constraintList.contains(ColumnConstraint.PrimaryKey))
        {
            result.append(" ").append(ColumnConstraint.PrimaryKey.getValue());
        }
        else if (constraintList.contains(ColumnConstraint.AutoIncrement))
        {
            result.append(" ").append(ColumnConstraint.AutoIncrement.getValue());
        }
        else if (constraintList.contains(ColumnConstraint.NotNull))
        {
            result.append(" ").append(ColumnConstraint.NotNull.getValue());
        }
        _columnsList.add(result.toString());
        return this;
    }

    public CreateQueryBuilder addIntegerColumn (String sColumn)
    {
        StringBuilder result = new StringBuilder(sColumn).append(" integer");
        _columnsList.add(result.toString());
        return this;
    }

    public CreateQueryBuilder addUTCTimestampColumn (String sColumn)
    {
        // The default lets SQLite fill in the current UTC time as ISO 8601 text with fractional
        // seconds whenever an insert omits this column.
        StringBuilder result = new StringBuilder(sColumn).append(" DATETIME DEFAULT (strftime('%Y-%m-%dT%H:%M:%f','now'))");
        _columnsList.add(result.toString());
        return this;
    }

    /**
     * This uses the same single-constraint order as the text overload, so passing PrimaryKey and
     * AutoIncrement together for _id yields "_id integer primary key".
     */
    public CreateQueryBuilder addIntegerColumn (String sColumn, EnumSet<ColumnConstraint> constraintList)
    {
        StringBuilder result = new StringBuilder(sColumn).append(" integer");

        if (constraintList.contains(ColumnConstraint.PrimaryKey))
        {
            result.append(" ").append(ColumnConstraint.PrimaryKey.getValue());
        }
        else if (constraintList.contains(ColumnConstraint.AutoIncrement))
        {
            result.append(" ").append(ColumnConstraint.AutoIncrement.getValue());
        }
        else if (constraintList.contains(ColumnConstraint.NotNull))
        {
            result.append(" ").append(ColumnConstraint.NotNull.getValue());
        }

        _columnsList.add(result.toString());
        return this;
    }

    /**
     * Example: arguments (a, b) give "unique (a,b)", and no arguments give "unique ()".
     */
    public CreateQueryBuilder addUniqueTableConstraint(String ... sColumns)
    {
        StringBuilder constraint = new StringBuilder();

        //loop through the list and append comma separated column names
        boolean bFirstValue = true;
        for (String sColumn : sColumns)
        {
            if(!bFirstValue)
            {
                constraint.append(",");
            }
            constraint.append(sColumn);
            bFirstValue = false;
        }

        constraint.insert(0, "unique (");
        constraint.append(")");

        _constraintList.add(constraint.toString());

        return this;
    }

    /**
     * Works like addUniqueTableConstraint but with a primary key prefix; for example, (a, b) gives
     * "primary key (a,b)".
     */
    public CreateQueryBuilder addPrimaryKeyTableConstraint(String ... sColumns)
    {
        StringBuilder constraint = new StringBuilder();

        //loop through the list and append comma separated column names
        boolean bFirstValue = true;
        for (String sColumn : sColumns)
        {
            if(!bFirstValue)
            {
                constraint.append(",");
            }
            constraint.append(sColumn);
            bFirstValue = false;
        }

        constraint.insert(0, "primary key (");
        constraint.append(")");

        _constraintList.add(constraint.toString());

        return this;
    }

    public CreateQueryBuilder addBLOBColumn (String sColumn)
    {
        StringBuilder result = new StringBuilder(sColumn).append(" blob");
        _columnsList.add(result.toString());
        return this;
    }

    /**
     * The clause goes into the column list rather than the constraint list, so it appears among
     * the columns at the point in the chain where it was called. It begins with a space.
     */
    public CreateQueryBuilder addForeignKey(String sColumn, String sReferenceTable, String sReferenceColumn)
    {
        StringBuilder result = new StringBuilder();
        result.append(" foreign key (").append(sColumn).append(")");
        result.append(" references ").append(sReferenceTable).append(" (").append(sReferenceColumn).append(")");
        _columnsList.add(result.toString());
        return this;
    }

    @Override public String toString()
    {
        StringBuilder query = new StringBuilder();

        query.append("create table ").append(_sTable);
        query.append(" (");

        // Each entry gets a trailing comma, and the replace below removes only the last one, so
        // columns "a text" and "b integer" on table t give "create table t (a text,b integer)".
        for (String column : _columnsList)
        {
            query.append(column).append(",");
        }

        for (String constraint : _constraintList)
        {
            query.append(constraint).append(",");
        }

        // drop the trailing comma
        query.replace(query.length() - 1, query.length(), "");
        query.append(")");

        return query.toString();
    }

}
