// Stand-in for the yunfan base library's database factory: one SQLite database per database class, with the daos registered for it.
package com.yunfan.base.utils.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseFactory {
    private static final int VERSION = 1;
    private static final Map<Class<?>, DatabaseHelper> helpers = new HashMap<>();
    private static final Map<Class<?>, List<IDatabaseDao>> daos = new HashMap<>();

    private DatabaseFactory() {
    }

    /**
     * Adds a dao to the database of that class: its tables are created with the database file,
     * or at once when the database is already open.
     */
    public static synchronized void registerDao(Class<?> databaseClass, IDatabaseDao dao) {
        DatabaseHelper helper = helpers.get(databaseClass);
        if (helper != null) {
            helper.addDao(dao);
        } else if (!daosOf(databaseClass).contains(dao)) {
            daosOf(databaseClass).add(dao);
        }
    }

    /** The one helper of that database class; the file is named after the class. */
    public static synchronized DatabaseHelper getHelper(Context context, Class<?> databaseClass) {
        DatabaseHelper helper = helpers.get(databaseClass);
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext(), databaseClass.getSimpleName() + ".db",
                    VERSION, daosOf(databaseClass));
            helpers.put(databaseClass, helper);
        }
        return helper;
    }

    private static List<IDatabaseDao> daosOf(Class<?> databaseClass) {
        List<IDatabaseDao> list = daos.get(databaseClass);
        if (list == null) {
            list = new ArrayList<>();
            daos.put(databaseClass, list);
        }
        return list;
    }
}
