// Stand-in for the yunfan base library's column description: name, SQLite type, default value, primary-key flag.
package com.yunfan.base.utils.db;

public class DataColumn {
    public enum DataType { TEXT, INTEGER }

    public final String name;
    public final DataType type;
    public final String defaultValue;
    public final boolean primaryKey;

    public DataColumn(String name, DataType type, String defaultValue, boolean primaryKey) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.primaryKey = primaryKey;
    }
}
