/*
 * Carries an image's height, width and path and lets Android pass them in a Parcel. writeToParcel
 * writes the two ints and then the string, and CREATOR reads them back in that order into a new
 * instance, so both sides must change together.
 */
package com.valsario.coin.Data.Goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.BaseData;

public class GoodsImageInfo extends BaseData implements Parcelable {
    public int height = 0;
    public int width = 0;
    public String path = "";

    public GoodsImageInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Height comes before width here and in readImageInfo; reversing only one side transposes
        // the dimensions.
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(path);
    }

    public static final Creator<GoodsImageInfo> CREATOR = new Creator<GoodsImageInfo>() {
        @Override
        public GoodsImageInfo createFromParcel(Parcel source) {
            return readImageInfo(source);
        }

        @Override
        public GoodsImageInfo[] newArray(int size) {
            return newImageInfoArray(size);
        }

        // Also used by GoodsInfo, whose readTypedList calls this creator for each image entry.
        public GoodsImageInfo readImageInfo(Parcel source) {
            GoodsImageInfo imageInfo = new GoodsImageInfo();
            imageInfo.height = source.readInt();
            imageInfo.width = source.readInt();
            imageInfo.path = source.readString();
            return imageInfo;
        }

        public GoodsImageInfo[] newImageInfoArray(int size) {
            return new GoodsImageInfo[size];
        }
    };
}
