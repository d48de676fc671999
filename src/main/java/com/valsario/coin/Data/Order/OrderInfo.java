/*
 * Holds one order or basket row, with nested goods and address objects, and carries it between
 * screens as a Parcel. writeToParcel and CREATOR must handle the same fields in the same order.
 * The nested product and address are written as Parcelables, so their own creators rebuild them.
 * Amounts, state codes and ids are stored exactly as they were set; this class does not compute or
 * check any of them.
 */
package com.valsario.coin.Data.Order;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.Address.AddressInfo;
import com.valsario.coin.Data.BaseData;
import com.valsario.coin.Data.Goods.GoodsInfo;

/**
 * An order, or a basket row before it is paid: the goods, the chosen model and count, and the
 * order's state, amounts and address. Parcelable: the basket hands the selected rows to the order
 * review screen as "sel_order".
 */
public class OrderInfo extends BaseData implements Parcelable {
    public long id;
    /** Order state (OrderListAdapter, OrderDetailsActivity switch on it). */
    public int status;
    /** After-sale state. */
    public int sale_status;
    /**
     * Defaults to an empty GoodsInfo, so product fields can be read before a real one is set.
     */
    public GoodsInfo product = new GoodsInfo();
    /** Id of the chosen GoodsModelInfo in product.models. */
    public long product_model_id;
    public int quantity;
    /**
     * Defaults to an empty AddressInfo for the same reason.
     */
    public AddressInfo address_info = new AddressInfo();
    /** Seconds since 1970. */
    public long create_time;
    public double total_amount;
    public double rebat_amount;
    public String note = "";
    public long logistics_id;
    /** 1 = total_amount is shown converted by currency_percent. */
    public int currency_type;
    /**
     * Carried together with currency_type; this class does not apply it to any amount.
     */
    public double currency_percent;

    public OrderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(status);
        dest.writeInt(sale_status);
        // writeParcelable records the nested object's class name so that readParcelable can find
        // its creator; flags are passed through unchanged.
        dest.writeParcelable(product, flags);
        dest.writeLong(product_model_id);
        dest.writeInt(quantity);
        dest.writeParcelable(address_info, flags);
        dest.writeLong(create_time);
        dest.writeDouble(total_amount);
        dest.writeDouble(rebat_amount);
        dest.writeString(note);
        dest.writeLong(logistics_id);
        dest.writeInt(currency_type);
        dest.writeDouble(currency_percent);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; one mismatch shifts every later
     * read and corrupts the rest of the order.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            OrderInfo info = new OrderInfo();
            info.id = source.readLong();
            info.status = source.readInt();
            info.sale_status = source.readInt();
            // GoodsInfo's class loader lets readParcelable load that creator. A product written as
            // null comes back as null and replaces the default instance.
            info.product = source.readParcelable(GoodsInfo.class.getClassLoader());
            info.product_model_id = source.readLong();
            info.quantity = source.readInt();
            // Likewise, a null address written out reads back as null rather than an empty
            // AddressInfo.
            info.address_info = source.readParcelable(AddressInfo.class.getClassLoader());
            info.create_time = source.readLong();
            info.total_amount = source.readDouble();
            info.rebat_amount = source.readDouble();
            info.note = source.readString();
            info.logistics_id = source.readLong();
            info.currency_type = source.readInt();
            info.currency_percent = source.readDouble();
            return info;
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
