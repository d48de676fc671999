/*
 * Carries a contact's name, email and phone and lets Android pass them in a Parcel. writeToParcel
 * writes the three strings in a fixed order, and CREATOR reads them back in that same order into a
 * new instance. Any added field needs the same position on both sides.
 */
package com.valsario.coin.Data.Goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.BaseData;

public class GoodsContactInfo extends BaseData implements Parcelable {
    /**
     * These default to empty strings, but reading a parcel that holds null strings sets them to
     * null.
     */
    public String contact_name = "";
    public String contact_email = "";
    public String contact_phone = "";

    public GoodsContactInfo() {

    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contact_name);
        dest.writeString(contact_email);
        dest.writeString(contact_phone);
    }

    public static final Creator<GoodsContactInfo> CREATOR = new Creator<GoodsContactInfo>() {
        @Override
        public GoodsContactInfo createFromParcel(Parcel source) {
            return readContactInfo(source);
        }

        @Override
        public GoodsContactInfo[] newArray(int size) {
            return newContactInfoArray(size);
        }

        // The reads must follow writeToParcel's order of name, email, phone; swapping two of them
        // swaps the values.
        public GoodsContactInfo readContactInfo(Parcel source) {
            GoodsContactInfo contactInfo = new GoodsContactInfo();
            contactInfo.contact_name = source.readString();
            contactInfo.contact_email = source.readString();
            contactInfo.contact_phone = source.readString();
            return contactInfo;
        }

        public GoodsContactInfo[] newContactInfoArray(int size) {
            return new GoodsContactInfo[size];
        }
    };
}
