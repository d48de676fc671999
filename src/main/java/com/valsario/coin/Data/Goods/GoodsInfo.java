/*
 * Carries one goods item, with its image lists, models, quantities, flags and contact fields, and
 * lets Android pass it in a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR's readGoodsInfo reads them back in exactly that order. The nested image and model lists
 * are written element by element through their own writeToParcel and rebuilt through their own
 * CREATORs.
 */
package com.valsario.coin.Data.Goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfo extends BaseData implements Parcelable {
    public String user_id;
    public long id = 0;
    public String title = "";
    public String info = "";
    /**
     * The lists start non-null because readGoodsInfo fills these existing instances with
     * readStringList and readTypedList instead of assigning new lists.
     */
    public List<String> images = new ArrayList<String>();
    public List<GoodsImageInfo> descimgs = new ArrayList<GoodsImageInfo>();
    public int total_quantity = 0;
    public int total_sold_quantity = 0;
    public List<GoodsModelInfo> models = new ArrayList<GoodsModelInfo>();
    public long defmodel = 0;
    public boolean canreturn = false;
    public boolean virtual = false;
    public String contact_name = "";
    public String contact_email = "";
    public String contact_phone = "";
    public String contact_qq = "";

    public GoodsInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeStringList(images);
        // writeTypedList writes each GoodsImageInfo through its own writeToParcel, and
        // readTypedList rebuilds it with GoodsImageInfo.CREATOR.
        dest.writeTypedList(descimgs);
        dest.writeInt(total_quantity);
        dest.writeInt(total_sold_quantity);
        dest.writeTypedList(models);
        dest.writeLong(defmodel);
        // Booleans are written as ints, 1 for true and 0 for false, and only a 1 reads back as
        // true.
        dest.writeInt(canreturn ? 1:0);
        dest.writeInt(virtual ? 1:0);
        dest.writeString(contact_name);
        dest.writeString(contact_email);
        dest.writeString(contact_phone);
        dest.writeString(contact_qq);
    }

    public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel source) {
            return readGoodsInfo(source);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return newGoodsInfoArray(size);
        }

        // Each read must line up with the matching write in writeToParcel; one misplaced read
        // shifts every later field.
        public GoodsInfo readGoodsInfo(Parcel source) {
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.id = source.readLong();
            goodsInfo.title = source.readString();
            goodsInfo.info = source.readString();
            source.readStringList(goodsInfo.images);
            source.readTypedList(goodsInfo.descimgs, GoodsImageInfo.CREATOR);
            goodsInfo.total_quantity = source.readInt();
            goodsInfo.total_sold_quantity = source.readInt();
            // Each model is rebuilt through GoodsModelInfo.CREATOR, so adding a field to
            // GoodsModelInfo changes the layout nested here as well.
            source.readTypedList(goodsInfo.models, GoodsModelInfo.CREATOR);
            goodsInfo.defmodel = source.readLong();
            goodsInfo.canreturn = source.readInt() == 1 ? true:false;
            goodsInfo.virtual = source.readInt() == 1 ? true:false;
            goodsInfo.contact_name = source.readString();
            goodsInfo.contact_email = source.readString();
            goodsInfo.contact_phone = source.readString();
            goodsInfo.contact_qq = source.readString();
            return goodsInfo;
        }

        public GoodsInfo[] newGoodsInfoArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
