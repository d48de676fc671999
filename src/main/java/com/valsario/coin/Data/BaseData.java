package com.valsario.coin.Data;

/**
 * Base of the app's data classes. It adds nothing and is not Serializable: GoodsInfo is a
 * Parcelable, and Intent.putExtra would be ambiguous for a class that is both.
 */
public class BaseData {
}
