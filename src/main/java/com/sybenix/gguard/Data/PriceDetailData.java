/*
 * Carries one size with its normal and promotional prices as strings, and can travel between
 * Android components as a Parcelable. The no-argument constructor fills every field with an empty
 * string. The Parcel constructor and writeToParcel move the same three strings in the same order.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceDetailData implements Parcelable
{
    String size;
    String priceNormal;
    String pricePromo;

    public PriceDetailData()
    {
        size="";
        priceNormal="";
        pricePromo="";
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getPriceNormal()
    {
        return priceNormal;
    }

    public void setPriceNormal(String priceNormal)
    {
        this.priceNormal = priceNormal;
    }

    public String getPricePromo()
    {
        return pricePromo;
    }

    public void setPricePromo(String pricePromo)
    {
        this.pricePromo = pricePromo;
    }

    /**
     * Reads in the order writeToParcel wrote: size, normal, promo; reordering either side swaps
     * values without any error.
     */
    protected PriceDetailData(Parcel in)
    {
        size = in.readString();
        priceNormal = in.readString();
        pricePromo = in.readString();
    }

    public static final Creator<PriceDetailData> CREATOR = new Creator<PriceDetailData>() {
        @Override
        public PriceDetailData createFromParcel(Parcel in) {
            return new PriceDetailData(in);
        }

        @Override
        public PriceDetailData[] newArray(int size) {
            return new PriceDetailData[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A null field is written as a null string and comes back null, not empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(size);
        dest.writeString(priceNormal);
        dest.writeString(pricePromo);
    }
}
