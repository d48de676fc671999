// Stand-in for the yunfan base library's database helper: one SQLite file whose tables come from its daos.
package com.yunfan.base.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final List<IDatabaseDao> daos;
    private boolean opened;

    DatabaseHelper(Context context, String name, int version, List<IDatabaseDao> daos) {
        super(context, name, null, version);
        this.daos = daos;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IDatabaseDao dao : daos) {
            dao.createDao(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IDatabaseDao dao : daos) {
            dao.upgradeDao(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        opened = true;
    }

    /** A dao added after the database was opened gets its tables at once. */
    synchronized void addDao(IDatabaseDao dao) {
        if (daos.contains(dao)) {
            return;
        }
        daos.add(dao);
        if (opened) {
            dao.createDao(getWritableDatabase());
        }
    }

    /** Returns the new row id, or -1 on failure. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
