/*
 * Holds one of the user's cars and carries it between screens as a Parcelable. All seven fields
 * are strings, written and read in the same fixed order, so the parcel holds nothing but strings.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the user's cars, passed to the vehicle screen as a Parcelable. carPlate is the number
 * plate; addedDate is epoch seconds as text.
 */
public class UserCarDetail implements Parcelable
{
    String carDetailId;
    String carBrand;
    String carModel;
    /**
     * Car size is free text; nothing here limits it to a set of values.
     */
    String carSize;
    String carImage;
    String carPlate;
    /**
     * This date must be parsed to a long before any date arithmetic; for example, "86400" is one
     * day after the epoch.
     */
    String addedDate;

    /**
     * Every field starts as empty text, so callers can read any field before it is set.
     */
    public UserCarDetail()
    {
        carDetailId="";
        carBrand="";
        carModel="";
        carSize="";
        carImage="";
        carPlate="";
        addedDate="";
    }

    public String getCarDetailId()
    {
        return carDetailId;
    }

    public void setCarDetailId(String carDetailId)
    {
        this.carDetailId = carDetailId;
    }

    public String getCarBrand()
    {
        return carBrand;
    }

    public void setCarBrand(String carBrand)
    {
        this.carBrand = carBrand;
    }

    public String getCarModel()
    {
        return carModel;
    }

    public void setCarModel(String carModel)
    {
        this.carModel = carModel;
    }

    public String getCarSize()
    {
        return carSize;
    }

    public void setCarSize(String carSize)
    {
        this.carSize = carSize;
    }

    public String getCarImage()
    {
        return carImage;
    }

    public void setCarImage(String carImage)
    {
        this.carImage = carImage;
    }

    public String getCarPlate()
    {
        return carPlate;
    }

    public void setCarPlate(String carPlate)
    {
        this.carPlate = carPlate;
    }

    public String getAddedDate()
    {
        return addedDate;
    }

    public void setAddedDate(String addedDate)
    {
        this.addedDate = addedDate;
    }

    /**
     * Reads in the same order writeToParcel writes: the seven strings in declaration order.
     */
    protected UserCarDetail(Parcel in)
    {
        // Reads strictly in the order writeToParcel wrote. Swapping carBrand and carModel here,
        // for example, would swap their values after every round trip.
        carDetailId = in.readString();
        carBrand = in.readString();
        carModel = in.readString();
        carSize = in.readString();
        carImage = in.readString();
        carPlate = in.readString();
        addedDate = in.readString();
    }

    public static final Parcelable.Creator<UserCarDetail> CREATOR = new Parcelable.Creator<UserCarDetail>() {
        @Override
        public UserCarDetail createFromParcel(Parcel in) {
            return new UserCarDetail(in);
        }

        @Override
        public UserCarDetail[] newArray(int size) {
            // Returns an array of the requested size with all slots null.
            return new UserCarDetail[size];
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
        // A new field must be added at the same position here and in the Parcel constructor.
        dest.writeString(carDetailId);
        dest.writeString(carBrand);
        dest.writeString(carModel);
        dest.writeString(carSize);
        dest.writeString(carImage);
        dest.writeString(carPlate);
        dest.writeString(addedDate);
    }
}
