/*
 * Holds one package with its price breakdown and images, and sends it between screens as a
 * Parcelable. Writing and reading go field by field in one fixed order. The price detail list is
 * written through each element's own writeToParcel and rebuilt through PriceDetailData.CREATOR, so
 * parcelling a package also depends on PriceDetailData's own write and read order matching.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One package of a product, passed between screens as a Parcelable. Prices stay text exactly as
 * received; imageList holds full image URLs.
 */
public class PackageData implements Parcelable
{
    String packageName;
    String packageId;
    String packageDescription;
    String packageServiceDuration;
    String packageDeliveryDays;
    String price;

    List<PriceDetailData> priceDetailDataList;
    List<String> imageList;

    /**
     * Every field starts non-null (empty text, empty list), so callers can read any field before
     * it is set.
     */
    public PackageData()
    {
        packageName="";
        packageId="";
        packageDescription="";
        packageServiceDuration="";
        packageDeliveryDays="";
        price="";

        // Each instance gets its own empty lists, so a list filled on one package is never seen by
        // another.
        priceDetailDataList=new ArrayList<>();
        imageList=new ArrayList<>();
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getPackageDescription()
    {
        return packageDescription;
    }

    public void setPackageDescription(String packageDescription)
    {
        this.packageDescription = packageDescription;
    }

    public String getPackageServiceDuration()
    {
        return packageServiceDuration;
    }

    public void setPackageServiceDuration(String packageServiceDuration)
    {
        this.packageServiceDuration = packageServiceDuration;
    }

    public String getPackageDeliveryDays()
    {
        return packageDeliveryDays;
    }

    public void setPackageDeliveryDays(String packageDeliveryDays)
    {
        this.packageDeliveryDays = packageDeliveryDays;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    /**
     * Returns the live list, so a caller's changes show up in this package and in what it later
     * writes to a parcel.
     */
    public List<PriceDetailData> getPriceDetailDataList()
    {
        return priceDetailDataList;
    }

    /**
     * Stores the reference as given, null included; a null list is then written as null and read
     * back as null.
     */
    public void setPriceDetailDataList(List<PriceDetailData> priceDetailDataList)
    {
        this.priceDetailDataList = priceDetailDataList;
    }

    public List<String> getImageList()
    {
        return imageList;
    }

    public void setImageList(List<String> imageList)
    {
        this.imageList = imageList;
    }

    /**
     * Reads in the same order writeToParcel writes: six strings, the price details (through
     * PriceDetailData.CREATOR), then the image list.
     */
    protected PackageData(Parcel in)
    {
        packageName = in.readString();
        packageId = in.readString();
        packageDescription = in.readString();
        packageServiceDuration = in.readString();
        packageDeliveryDays = in.readString();
        price = in.readString();
        // createTypedArrayList has PriceDetailData.CREATOR build each element, in list order, from
        // the bytes that writeTypedList wrote.
        priceDetailDataList = in.createTypedArrayList(PriceDetailData.CREATOR);
        imageList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PackageData> CREATOR = new Parcelable.Creator<PackageData>() {
        @Override
        public PackageData createFromParcel(Parcel in) {
            return new PackageData(in);
        }

        @Override
        public PackageData[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            return new PackageData[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(packageName);
        dest.writeString(packageId);
        dest.writeString(packageDescription);
        dest.writeString(packageServiceDuration);
        dest.writeString(packageDeliveryDays);
        dest.writeString(price);
        // writeTypedList writes the element count and then calls each element's writeToParcel, so
        // each price detail's own field order must also match PriceDetailData's reader.
        dest.writeTypedList(priceDetailDataList);
        dest.writeStringList(imageList);
    }
}
