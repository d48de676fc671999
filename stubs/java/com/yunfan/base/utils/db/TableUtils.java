// Stand-in for the yunfan base library's table helper: creates a table from its column descriptions.
package com.yunfan.base.utils.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class TableUtils {
    private TableUtils() {
    }

    public static void createTable(SQLiteDatabase db, String table, ArrayList<DataColumn> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            DataColumn column = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(column.name).append(' ').append(column.type.name());
            if (column.defaultValue != null) {
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue));
            }
            if (column.primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }
}
