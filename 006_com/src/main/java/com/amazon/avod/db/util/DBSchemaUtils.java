package com.amazon.avod.db.util;

import com.amazon.avod.db.DBConstraint;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A Helper class with methods for composing SQL statements related to database-level metadata (tables, indices, etc).
 */
public class DBSchemaUtils {
    /**
     * <p>
     * Create an Index Statement with the given information.
     * 
     * @param dbTableName
     *            The name of the database table
     * @param indexName
     *            The name of the constructed index
     * @param indexColumnNames
     *            The names of table columns to be included in the index
     * @return Composed Index Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         indexName: myIndex
     *         <br>
     *         indexColumnNames: [foo, bar]
     * 
     *         <dt>Output<dt>
     *         <dd>
     *         "CREATE INDEX myIndex ON MyTable(foo,bar)"
     *         </dl>
     */
    public static String createIndexStatement(
            final String dbTableName,
            final String indexName,
            final List<String> indexColumnNames) {
        // Column names are joined with "," and no spaces, without quoting or escaping. An empty
        // list yields "CREATE INDEX i ON T()".
        return createIndexStatement(dbTableName, indexName, "(" + Joiner.on(",").join(indexColumnNames) + ")");
    }

    /**
     * <p>
     * Create an Index Statement with the given information.
     * 
     * @param dbTableName
     *            The name of the database table
     * @param indexName
     *            The name of the constructed index
     * @param descriptor
     *            Index descriptor
     * @return Composed Index Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         indexName: myIndex
     *         <br>
     *         descriptor: (foo,bar DESC)
     * 
     *         <dt>Output<dt>
     *         <dd>
     *         "CREATE INDEX myIndex ON MyTable(foo,bar DESC)"
     *         </dl>
     */
    public static String createIndexStatement(
            final String dbTableName,
            final String indexName,
            final String descriptor) {
        // Nothing separates the table name from the descriptor, so the descriptor must begin with
        // its own "(". For example, "T" and "(a)" give "T(a)".
        return "CREATE INDEX " + indexName + " ON " + dbTableName + descriptor;
    }

    /**
     * <p>
     * Create a Table Statement with the given information.
     * 
     * @param dbTableName
     *            The name of the database table
     * @param tableColumns
     *            The table columns to create
     * @return Composed Table Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         tableColumns: (myUniqueColumn,BIGINT UNIQUE)
     * 
     *         <dt>Output<dt>
     *         <dd>
     *         "CREATE TABLE MyTable (myUniqueColumn BIGINT UNIQUE)"
     *         </dl>
     */
    public static String createTableStatement(
            final String dbTableName,
            final Map<String, String> tableColumns) {
        // A null constraint produces no constraint clause, the same as NO_CONSTRAINT.
        return createTableStatement(dbTableName, tableColumns, null);
    }

    /**
     * <p>
     * Create a Table Statement with the given information.
     * 
     * @param dbTableName
     *            The name of the database table
     * @param tableColumns
     *            The table columns to create
     * @param constraint
     *            Any constraints that the table must enforce; its constraint query is appended
     *            after the column definitions
     * @return Composed Table Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         tableColumns: (myUniqueColumn,BIGINT UNIQUE)
     *         <br>
     *         constraint: a DBConstraint
     * 
     *         <dt>Output<dt>
     *         <dd>
     *         "CREATE TABLE MyTable (myUniqueColumn BIGINT UNIQUE&lt;constraint query&gt;)"
     *         </dl>
     */
    public static String createTableStatement(
            final String dbTableName,
            final Map<String, String> tableColumns,
            final DBConstraint constraint) {
        // Column order follows the map's iteration order, so pass an ordered map (such as
        // LinkedHashMap) when column order matters. An empty map yields "CREATE TABLE T ()".
        final Collection<String> tableColumnStrings = Collections2.transform(tableColumns.entrySet(),
                TABLE_COLUMNS_FUNCTION);
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(dbTableName);
        sb.append(" (");
        sb.append(Joiner.on(", ").join(tableColumnStrings));
        // The constraint text is appended directly after the last column with no separator, so it
        // must supply its own leading comma. For example, columns "a INTEGER" plus ", UNIQUE(a)"
        // give "CREATE TABLE T (a INTEGER, UNIQUE(a))".
        if (constraint != null && constraint != DBConstraint.NO_CONSTRAINT) {
            sb.append(constraint.toConstraintQuery());
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * <p>
     * Create an "Alter Table Add Column" Statement with the given information.
     *
     * @param dbTableName
     *      The name of the database table
     * @param columnName
     *      The name of the column in the given table
     * @param columnType
     *      The type of data that the column will contain, eg VARCHAR(64)
     * @return Composed Add Column Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         columnName: myUniqueColumn
     *         <br>
     *         columnType: SOMELONGSTRING
     *
     *         <dt>Output<dt>
     *         <dd>
     *         "ALTER TABLE MyTable ADD COLUMN myUniqueColumn SOMELONGSTRING"
     *         </dl>
     */
    public static String addColumnStatement(
            final String dbTableName,
            final String columnName,
            final String columnType) {
        // All parts are inserted verbatim; the type can carry extra column clauses.
        return "ALTER TABLE " + dbTableName + " ADD COLUMN " + columnName + " " + columnType;
    }

    /**
     * <p>
     * Create an "Alter Table Add Column" Statement with the given information,
     * as well as a default value. This can be used as a safe way to add a 
     * column to a table along with the tables current values.
     * 
     * @param dbTableName
     *            The name of the database table
     * @param columnName
     *            The name of the column in the given table
     * @param columnType
     *            The type of data that the column will contain, eg VARCHAR(64)
     * @param columnDefaultValue
     *            The default value of the type we are adding
     * @return Composed Add Column Statement, prepared for compilation
     *         Example:
     *         <dl>
     *         <dt>Input<dt>
     *         <dd>
     *         <br>
     *         dbTableName: MyTable
     *         <br>
     *         columnName: myUniqueColumn
     *         <br>
     *         columnType: NUMBER
     *         <br>
     *         columnDefaultValue: <code>5</code>
     *         
     *         <dt>Output<dt>
     *         <dd>
     *         "ALTER TABLE MyTable ADD COLUMN myUniqueColumn NUMBER DEFAULT 5"
     *         </dl>
     */
    public static String addColumnStatement(
            final String dbTableName,
            final String columnName,
            final String columnType,
            final String columnDefaultValue) {
        // The default is inserted as written, so a text default needs its own quotes. For example,
        // "'none'" gives "DEFAULT 'none'".
        return addColumnStatement(dbTableName, columnName, columnType) + " DEFAULT " + columnDefaultValue;
    }

    private static final Function<Map.Entry<String, String>, String> TABLE_COLUMNS_FUNCTION =
    new Function<Map.Entry<String, String>, String>(){
        @Override
        public String apply(final Map.Entry<String, String> entry) {
            // The key is the column name and the value its definition. For example, "id" and
            // "INTEGER PRIMARY KEY" give "id INTEGER PRIMARY KEY".
            return entry.getKey() + " " + entry.getValue();
        }
    };
}
