/*
 * Holds one newsfeed promotion and carries it between screens as a Parcelable. The int totalRecord
 * goes into the parcel first, ahead of the five strings and the image list, and the Parcel
 * constructor reads them back in exactly that order.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One promotion (newsfeed item) passed between screens; totalRecord is an int, imageName holds
 * full image URLs, every other field is text.
 */
public class PromotionData implements Parcelable
{
    /**
     * A plain int carried on each item; nothing in this class computes or checks it.
     */
    int totalRecord;
    String newsfeedId;
    String newsfeedTitle;
    String newsfeedDescription;
    String newsfeedStatus;
    String newsfeedAddedDate;

    List<String> imageName;

    /**
     * Fields start as empty text, zero and an empty list, so a new item never holds null.
     */
    public PromotionData()
    {
        totalRecord=0;
        newsfeedId="";
        newsfeedTitle="";
        newsfeedDescription="";
        newsfeedStatus="";
        newsfeedAddedDate="";

        // Each item gets its own new list, so promotions never share a default image list.
        imageName=new ArrayList<>();
    }

    public int getTotalRecord()
    {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord)
    {
        this.totalRecord = totalRecord;
    }

    public String getNewsfeedId()
    {
        return newsfeedId;
    }

    public void setNewsfeedId(String newsfeedId)
    {
        this.newsfeedId = newsfeedId;
    }

    public String getNewsfeedTitle()
    {
        return newsfeedTitle;
    }

    public void setNewsfeedTitle(String newsfeedTitle)
    {
        this.newsfeedTitle = newsfeedTitle;
    }

    public String getNewsfeedDescription()
    {
        return newsfeedDescription;
    }

    public void setNewsfeedDescription(String newsfeedDescription)
    {
        this.newsfeedDescription = newsfeedDescription;
    }

    public String getNewsfeedStatus()
    {
        return newsfeedStatus;
    }

    public void setNewsfeedStatus(String newsfeedStatus)
    {
        this.newsfeedStatus = newsfeedStatus;
    }

    public String getNewsfeedAddedDate()
    {
        return newsfeedAddedDate;
    }

    public void setNewsfeedAddedDate(String newsfeedAddedDate)
    {
        this.newsfeedAddedDate = newsfeedAddedDate;
    }

    /**
     * Returns the live list, so images a caller adds become part of this promotion.
     */
    public List<String> getImageName()
    {
        return imageName;
    }

    /**
     * Stores the reference as given; a null list replaces the empty default and is written to the
     * parcel as null.
     */
    public void setImageName(List<String> imageName)
    {
        this.imageName = imageName;
    }

    /**
     * Reads in the same order writeToParcel writes: int, five strings, then the image name list.
     */
    protected PromotionData(Parcel in)
    {
        // The int is read first because writeToParcel writes it first; reading a string here
        // instead would put every later field out of step.
        totalRecord = in.readInt();
        newsfeedId = in.readString();
        newsfeedTitle = in.readString();
        newsfeedDescription = in.readString();
        newsfeedStatus = in.readString();
        newsfeedAddedDate = in.readString();
        imageName = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PromotionData> CREATOR = new Parcelable.Creator<PromotionData>() {
        @Override
        public PromotionData createFromParcel(Parcel in) {
            return new PromotionData(in);
        }

        @Override
        public PromotionData[] newArray(int size) {
            // Returns an array of the requested size with all slots null, for the platform to
            // fill.
            return new PromotionData[size];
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
        dest.writeInt(totalRecord);
        dest.writeString(newsfeedId);
        dest.writeString(newsfeedTitle);
        dest.writeString(newsfeedDescription);
        dest.writeString(newsfeedStatus);
        dest.writeString(newsfeedAddedDate);
        // writeStringList writes the size and then each string, so an empty list adds only its
        // size to the parcel.
        dest.writeStringList(imageName);
    }
}
