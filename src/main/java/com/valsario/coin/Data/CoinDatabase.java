package com.valsario.coin.Data;

/**
 * The app's SQLite database: DatabaseFactory names the file after this class and creates in it the
 * tables of the daos registered with it.
 */
public final class CoinDatabase {
}
