/*
 * Holds one product and the packages offered under it, and moves it between screens as a
 * Parcelable. Parcelling nests: writeToParcel writes the product's strings and then each package,
 * and each package writes its own price details and images. The Parcel constructor reads the same
 * tree back through PackageData.CREATOR. A change in any of these layers must be made on both its
 * write side and its read side.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One product passed between screens as a Parcelable, with its packages. productImage is a full
 * URL, or empty text when none was set.
 */
public class ProductData implements Parcelable
{
    String productId;
    String productName;
    String productStatus;
    /**
     * The added date is kept as text in whatever form it was set; nothing here parses or checks
     * it.
     */
    String productAddedDate;
    String productOrderPreference;
    String productType;
    String productImage;

    List<PackageData> packageDataList;

    /**
     * Every field starts non-null (empty text, empty list), so callers can read any field before
     * it is set.
     */
    public ProductData()
    {
        productId="";
        productName="";
        productStatus="";
        productAddedDate="";
        productOrderPreference="";
        productType="";
        productImage="";

        // Each instance gets a new list, so products never share a default package list.
        packageDataList=new ArrayList<>();
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getProductStatus()
    {
        return productStatus;
    }

    public void setProductStatus(String productStatus)
    {
        this.productStatus = productStatus;
    }

    public String getProductAddedDate()
    {
        return productAddedDate;
    }

    public void setProductAddedDate(String productAddedDate)
    {
        this.productAddedDate = productAddedDate;
    }

    public String getProductOrderPreference()
    {
        return productOrderPreference;
    }

    public void setProductOrderPreference(String productOrderPreference)
    {
        this.productOrderPreference = productOrderPreference;
    }

    public String getProductType()
    {
        return productType;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public String getProductImage()
    {
        return productImage;
    }

    public void setProductImage(String productImage)
    {
        this.productImage = productImage;
    }

    /**
     * Returns the stored list itself, so adding packages to it changes this product.
     */
    public List<PackageData> getPackageDataList()
    {
        return packageDataList;
    }

    /**
     * Keeps the given reference, null included; a null list is then written and read back as null.
     */
    public void setPackageDataList(List<PackageData> packageDataList)
    {
        this.packageDataList = packageDataList;
    }

    /**
     * Reads in the same order writeToParcel writes: seven strings, then the package list, rebuilt
     * through PackageData.CREATOR.
     */
    protected ProductData(Parcel in)
    {
        productId = in.readString();
        productName = in.readString();
        productStatus = in.readString();
        productAddedDate = in.readString();
        productOrderPreference = in.readString();
        productType = in.readString();
        productImage = in.readString();
        // Rebuilds the packages in the order they were written, each with its own price details
        // and images.
        packageDataList = in.createTypedArrayList(PackageData.CREATOR);
    }

    public static final Parcelable.Creator<ProductData> CREATOR = new Parcelable.Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            // Returns an array of the requested size with all slots null.
            return new ProductData[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero, because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(productStatus);
        dest.writeString(productAddedDate);
        dest.writeString(productOrderPreference);
        dest.writeString(productType);
        dest.writeString(productImage);
        // writeTypedList writes the package count first and then each package's fields, so a
        // product with no packages writes only the count 0.
        dest.writeTypedList(packageDataList);
    }
}
