/*
 * Holds one gallery entry (id, title, description, status, added date, a record count and a list
 * of image names) and passes it between Android components as a Parcelable. Objects built with the
 * no-argument constructor start with empty strings, a zero count and an empty image list. One
 * rebuilt from a Parcel takes whatever was written, including nulls. writeToParcel and the Parcel
 * constructor must keep the same field order and types, since the Parcel stores no field names.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedData implements Parcelable
{
    int totalRecord;
    String galleryId;
    String galleryTitle;
    String galleryDescription;
    String galleryStatus;
    String galleryAddedDate;

    List<String> imageName;

    public NewsfeedData()
    {
        totalRecord=0;
        galleryId="";
        galleryTitle="";
        galleryDescription="";
        galleryStatus="";
        galleryAddedDate="";

        // Starts with an empty list so getImageName never returns null on a freshly built object.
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

    public String getGalleryAddedDate()
    {
        return galleryAddedDate;
    }

    public void setGalleryAddedDate(String galleryAddedDate)
    {
        this.galleryAddedDate = galleryAddedDate;
    }

    public String getGalleryDescription()
    {
        return galleryDescription;
    }

    public void setGalleryDescription(String galleryDescription)
    {
        this.galleryDescription = galleryDescription;
    }

    public String getGalleryId()
    {
        return galleryId;
    }

    public void setGalleryId(String galleryId)
    {
        this.galleryId = galleryId;
    }

    public String getGalleryStatus()
    {
        return galleryStatus;
    }

    public void setGalleryStatus(String galleryStatus)
    {
        this.galleryStatus = galleryStatus;
    }

    public String getGalleryTitle()
    {
        return galleryTitle;
    }

    public void setGalleryTitle(String galleryTitle)
    {
        this.galleryTitle = galleryTitle;
    }

    public List<String> getImageName()
    {
        return imageName;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through
     * getImageName.
     */
    public void setImageName(List<String> imageName)
    {
        this.imageName = imageName;
    }

    protected NewsfeedData(Parcel in)
    {
        totalRecord = in.readInt();
        galleryId = in.readString();
        galleryTitle = in.readString();
        galleryDescription = in.readString();
        galleryStatus = in.readString();
        galleryAddedDate = in.readString();
        // createStringArrayList pairs with writeStringList in writeToParcel; a list written as
        // null comes back null.
        imageName = in.createStringArrayList();
    }

    public static final Creator<NewsfeedData> CREATOR = new Creator<NewsfeedData>() {
        @Override
        public NewsfeedData createFromParcel(Parcel in) {
            return new NewsfeedData(in);
        }

        @Override
        public NewsfeedData[] newArray(int size) {
            return new NewsfeedData[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // totalRecord goes first as an int; reading it as a string or moving it would shift every
        // later field.
        dest.writeInt(totalRecord);
        dest.writeString(galleryId);
        dest.writeString(galleryTitle);
        dest.writeString(galleryDescription);
        dest.writeString(galleryStatus);
        dest.writeString(galleryAddedDate);
        dest.writeStringList(imageName);
    }
}
