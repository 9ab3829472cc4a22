/*
 * Holds one branch's details as plain fields and carries them between screens through the
 * Parcelable contract. The Parcel constructor and writeToParcel are a pair: they must list the
 * same fields in the same order and with the same read and write types. CREATOR is how the
 * platform reaches that constructor. Getters and setters pass lists by reference, so the object
 * and its caller share one list.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One branch passed between screens as a Parcelable. Coordinates are kept as text exactly as
 * received; rating and review count are ints; imageList holds full image URLs.
 */
public class BranchData implements Parcelable
{
    String branchId;
    String branchName;
    String branchCity;
    String branchState;
    String branchAddress;
    String branchPostalCode;
    /**
     * Latitude and longitude stay strings, so any map or distance use has to parse them into
     * numbers first.
     */
    String branchLatitude;
    String branchLongitude;
    String branchOfficeNo;
    String branchMobileNo;
    String branchType;
    String executiveName;
    /**
     * A whole-number rating cannot hold a fractional score, and zero is the starting value, so an
     * unset rating looks the same as a zero rating.
     */
    int branchRating;
    int reviewsCount;

    List<String> product;
    List<String> imageList;

    /**
     * Every field starts non-null (empty text, zero, empty list), so callers can read any field
     * before it is set.
     */
    public BranchData()
    {
        branchId="";
        branchName="";
        branchCity="";
        branchState="";
        branchAddress="";
        branchPostalCode="";
        branchLatitude="";
        branchLongitude="";
        branchOfficeNo="";
        branchMobileNo="";
        branchType="";
        executiveName="";
        branchRating=0;
        reviewsCount=0;

        // Each instance gets its own new lists, so two BranchData objects never share a default
        // list.
        product=new ArrayList<>();
        imageList=new ArrayList<>();
    }

    public String getBranchId()
    {
        return branchId;
    }

    public void setBranchId(String branchId)
    {
        this.branchId = branchId;
    }

    public String getBranchName()
    {
        return branchName;
    }

    public void setBranchName(String branchName)
    {
        this.branchName = branchName;
    }

    public String getBranchCity()
    {
        return branchCity;
    }

    public void setBranchCity(String branchCity)
    {
        this.branchCity = branchCity;
    }

    public String getBranchState()
    {
        return branchState;
    }

    public void setBranchState(String branchState)
    {
        this.branchState = branchState;
    }

    public String getBranchAddress()
    {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress)
    {
        this.branchAddress = branchAddress;
    }

    public String getBranchPostalCode()
    {
        return branchPostalCode;
    }

    public void setBranchPostalCode(String branchPostalCode)
    {
        this.branchPostalCode = branchPostalCode;
    }

    public String getBranchLatitude()
    {
        return branchLatitude;
    }

    public void setBranchLatitude(String branchLatitude)
    {
        this.branchLatitude = branchLatitude;
    }

    public String getBranchLongitude()
    {
        return branchLongitude;
    }

    public void setBranchLongitude(String branchLongitude)
    {
        this.branchLongitude = branchLongitude;
    }

    public String getBranchOfficeNo()
    {
        return branchOfficeNo;
    }

    public void setBranchOfficeNo(String branchOfficeNo)
    {
        this.branchOfficeNo = branchOfficeNo;
    }

    public String getBranchMobileNo()
    {
        return branchMobileNo;
    }

    public void setBranchMobileNo(String branchMobileNo)
    {
        this.branchMobileNo = branchMobileNo;
    }

    public String getBranchType()
    {
        return branchType;
    }

    public void setBranchType(String branchType)
    {
        this.branchType = branchType;
    }

    public String getExecutiveName()
    {
        return executiveName;
    }

    public void setExecutiveName(String executiveName)
    {
        this.executiveName = executiveName;
    }

    public int getBranchRating()
    {
        return branchRating;
    }

    public void setBranchRating(int branchRating)
    {
        this.branchRating = branchRating;
    }

    public int getReviewsCount()
    {
        return reviewsCount;
    }

    public void setReviewsCount(int reviewsCount)
    {
        this.reviewsCount = reviewsCount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this branch and what it
     * later writes to a parcel.
     */
    public List<String> getProduct()
    {
        return product;
    }

    /**
     * Keeps the given reference as it is; a null list is accepted and replaces the empty default.
     */
    public void setProduct(List<String> product)
    {
        this.product = product;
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
     * Reads in the same order writeToParcel writes: twelve strings, two ints, then the product and
     * image lists. The booking classes rebuild their branch lists through CREATOR, so both sides
     * must stay in step.
     */
    protected BranchData(Parcel in)
    {
        branchId = in.readString();
        branchName = in.readString();
        branchCity = in.readString();
        branchState = in.readString();
        branchAddress = in.readString();
        branchPostalCode = in.readString();
        branchLatitude = in.readString();
        branchLongitude = in.readString();
        branchOfficeNo = in.readString();
        branchMobileNo = in.readString();
        branchType = in.readString();
        executiveName = in.readString();
        branchRating = in.readInt();
        reviewsCount = in.readInt();
        // createStringArrayList gives null when a null list was written, so a null product or
        // image list comes back as null, not as an empty list.
        product = in.createStringArrayList();
        imageList = in.createStringArrayList();
    }

    /**
     * The platform finds this public static field by the name CREATOR when it rebuilds a
     * BranchData from a Parcel or a Bundle.
     */
    public static final Parcelable.Creator<BranchData> CREATOR = new Parcelable.Creator<BranchData>() {
        @Override
        public BranchData createFromParcel(Parcel in) {
            return new BranchData(in);
        }

        @Override
        public BranchData[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill when it reads an array of branches.
            return new BranchData[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero, because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Values are read back by position alone. If one extra string were written after branchId,
        // branchName would receive that string, executiveName would receive branchType, and
        // branchRating would be read from where executiveName was written.
        dest.writeString(branchId);
        dest.writeString(branchName);
        dest.writeString(branchCity);
        dest.writeString(branchState);
        dest.writeString(branchAddress);
        dest.writeString(branchPostalCode);
        dest.writeString(branchLatitude);
        dest.writeString(branchLongitude);
        dest.writeString(branchOfficeNo);
        dest.writeString(branchMobileNo);
        dest.writeString(branchType);
        dest.writeString(executiveName);
        dest.writeInt(branchRating);
        dest.writeInt(reviewsCount);
        // writeStringList writes the list size and then each string, or a size of -1 for null, and
        // createStringArrayList follows that same layout.
        dest.writeStringList(product);
        dest.writeStringList(imageList);
    }
}
