// Stand-in for the yunfan base library's dao contract: a dao creates and upgrades its own tables.
package com.yunfan.base.utils.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseDao {
    void createDao(SQLiteDatabase db);

    void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
