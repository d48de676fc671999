/*
 * Carries one model of a goods item, with its ids, texts, image list, prices and quantities, and
 * lets Android pass it in a Parcel. writeToParcel writes the fields in a fixed order and CREATOR's
 * readModelInfo reads them back in that same order. GoodsInfo nests a list of these, so their
 * layout is part of the GoodsInfo parcel.
 */
package com.valsario.coin.Data.Goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class GoodsModelInfo extends BaseData implements Parcelable {
    public long id = 0;
    public long product_id = 0;
    public String title = "";
    public String info = "";
    /**
     * Starts as an empty list because readModelInfo fills this instance through readStringList
     * rather than assigning a new one.
     */
    public List<String> images = new ArrayList<String>();
    public double cost_price = 0.0;
    public double sale_price = 0.0;
    public double rebat = 0.0;
    public int quantity = 0;
    public int sold_quantity = 0;
    public boolean is_limit = false;
    public int vendibility_quantity = 0;

    public GoodsModelInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(product_id);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeStringList(images);
        // The three doubles go in as cost, sale, then rebat, and readModelInfo must read them in
        // that same order.
        dest.writeDouble(cost_price);
        dest.writeDouble(sale_price);
        dest.writeDouble(rebat);
        dest.writeInt(quantity);
        dest.writeInt(sold_quantity);
        // is_limit is stored as an int, 1 or 0, between the two quantity ints.
        dest.writeInt(is_limit ? 1:0);
        dest.writeInt(vendibility_quantity);
    }

    public static final Creator<GoodsModelInfo> CREATOR = new Creator<GoodsModelInfo>() {
        @Override
        public GoodsModelInfo createFromParcel(Parcel source) {
            return readModelInfo(source);
        }

        @Override
        public GoodsModelInfo[] newArray(int size) {
            return newModelInfoArray(size);
        }

        public GoodsModelInfo readModelInfo(Parcel source) {
            GoodsModelInfo modelInfo = new GoodsModelInfo();
            modelInfo.id = source.readLong();
            modelInfo.product_id = source.readLong();
            modelInfo.title = source.readString();
            modelInfo.info = source.readString();
            source.readStringList(modelInfo.images);
            modelInfo.cost_price = source.readDouble();
            modelInfo.sale_price = source.readDouble();
            modelInfo.rebat = source.readDouble();
            modelInfo.quantity = source.readInt();
            modelInfo.sold_quantity = source.readInt();
            // Any value other than 1 reads back as false.
            modelInfo.is_limit = source.readInt() == 1 ? true:false;
            modelInfo.vendibility_quantity = source.readInt();
            return modelInfo;
        }

        public GoodsModelInfo[] newModelInfoArray(int size) {
            return new GoodsModelInfo[size];
        }
    };
}
