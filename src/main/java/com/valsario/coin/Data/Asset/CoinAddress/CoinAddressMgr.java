/*
 * Stores coin addresses in a SQLite table and reads them back. initPlugin must run first to get
 * the database helper. createDao defines the table with the same column names that toContentValues
 * writes and parseAddresses reads, so the three must stay in step. Adding goes through
 * toContentValues into an insert; listing queries every row and turns the cursor into
 * CoinAddressInfo objects.
 */
package com.valsario.coin.Data.Asset.CoinAddress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsario.coin.Data.BaseManager;
import com.valsario.coin.Data.CoinDatabase;
import com.yunfan.base.utils.db.DataColumn;
import com.yunfan.base.utils.db.DatabaseFactory;
import com.yunfan.base.utils.db.DatabaseHelper;
import com.yunfan.base.utils.db.IDatabaseDao;
import com.yunfan.base.utils.db.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinAddressMgr extends BaseManager implements AddressPlugin, IDatabaseDao {
    /**
     * The table and column names are shared by createDao, toContentValues and parseAddresses, so
     * changing one here changes all three.
     */
    private final String tableName = "TABLE_ADDRESS_MGR";
    private final String nameColumn = "address_name";
    private final String linkColumn = "address_link";
    private final String typeColumn = "address_type";
    private final String timeColumn = "create_time";

    /**
     * Null until initPlugin runs; addNewCoinAddressInfo and getAddressList dereference it, so
     * calling either one first throws NullPointerException.
     */
    private DatabaseHelper database;

    @Override
    public void initPlugin(Context context, String jsonArg) {
        pluginInfo.setName("ADDRESS_INFO_MGR");
        database = DatabaseFactory.getHelper(context, CoinDatabase.class);
    }

    @Override
    public void uninitPlugin() {

    }

    /**
     * isDefault is not stored and reads back as false.
     */
    private ContentValues toContentValues (CoinAddressInfo addrInfo) {
        ContentValues values = new ContentValues();
        values.put(nameColumn, addrInfo.addressName);
        values.put(linkColumn, addrInfo.addressLink);
        values.put(typeColumn, addrInfo.type);
        values.put(timeColumn, addrInfo.createTime);
        return values;
    }

    private List<CoinAddressInfo> parseAddresses (Cursor cursor) {
        // Stays null when the cursor is null or has no rows, so callers get null rather than an
        // empty list.
        List<CoinAddressInfo> addresses = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once, by name, before the rows are walked.
            int indexName = cursor.getColumnIndex(nameColumn);
            int indexLink = cursor.getColumnIndex(linkColumn);
            int indexType = cursor.getColumnIndex(typeColumn);
            int indexTime = cursor.getColumnIndex(timeColumn);

            addresses = new ArrayList<>(cursor.getCount());
            do {
                CoinAddressInfo addrInfo = new CoinAddressInfo();
                addrInfo.addressName = cursor.getString(indexName);
                addrInfo.addressLink = cursor.getString(indexLink);
                addrInfo.type = cursor.getInt(indexType);
                addrInfo.createTime = cursor.getLong(indexTime);
                addresses.add(addrInfo);
            } while (cursor.moveToNext());
        }

        // Parsing consumes the cursor: it is closed before returning, so the caller must not use
        // it afterwards.
        if (cursor != null) {
            cursor.close();
        }
        return addresses;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        // The four columns match what toContentValues writes: name and link as TEXT, type and
        // creation time as INTEGER.
        ArrayList<DataColumn> columns = new ArrayList<>();
        columns.add(new DataColumn(nameColumn, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(linkColumn, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(typeColumn, DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn(timeColumn, DataColumn.DataType.INTEGER, null, false));
        TableUtils.createTable(db, tableName, columns);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean addNewCoinAddressInfo(CoinAddressInfo addrInfo) {
        // Null input is rejected before any database call.
        if (addrInfo == null) {
            return false;
        }

        long ret = database.insert(tableName, null, toContentValues(addrInfo));
        // Any non-negative value from insert counts as success, and a negative value as failure.
        if (ret >= 0) {
            return true;
        }
        return false;
    }

    public List<CoinAddressInfo> getAddressList() {
        // Fetches all rows and columns with no filter or ordering; an empty table yields null from
        // parseAddresses.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null, null);
        return parseAddresses(cursor);
    }
}
