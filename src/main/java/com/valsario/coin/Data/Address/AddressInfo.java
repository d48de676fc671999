/*
 * Holds one shipping address, with its strings defaulting to empty, and carries it between screens
 * as a Parcel. writeToParcel and CREATOR must write and read the same fields in the same order, so
 * a field added to one must go into the other at the same position.
 */
package com.valsario.coin.Data.Address;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsario.coin.Data.BaseData;

/**
 * A shipping address. Parcelable: the address book returns it as the "address_data" extra.
 */
public class AddressInfo extends BaseData implements Parcelable {
    public long id;
    public String receiver = "";
    public String tel = "";
    public String province = "";
    public String city = "";
    public String area = "";
    public String address_details = "";

    /**
     * createFromParcel starts from this empty instance and fills it field by field.
     */
    public AddressInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format createFromParcel reads back: the id first, then the six
        // strings.
        dest.writeLong(id);
        dest.writeString(receiver);
        dest.writeString(tel);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(address_details);
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel source) {
            AddressInfo info = new AddressInfo();
            info.id = source.readLong();
            // A string written as null reads back as null, so after unparcelling a field is not
            // sure to be an empty string.
            info.receiver = source.readString();
            info.tel = source.readString();
            info.province = source.readString();
            info.city = source.readString();
            info.area = source.readString();
            info.address_details = source.readString();
            return info;
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
