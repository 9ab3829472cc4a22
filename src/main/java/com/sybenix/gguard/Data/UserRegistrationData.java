package com.sybenix.gguard.Data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sign-up details collected across the register screen (and kept across its restart as a
 * Parcelable). Platform, device and app version are read live, not stored.
 */
public class UserRegistrationData implements Parcelable
{
    String fullName;
    String email;
    String facebookId;
    String firstName;
    String lastName;
    String carBrand;
    String carModel;
    String carPlateNumber;

    /**
     * Every field starts as empty text, so the car checks and the register request never see
     * null.
     */
    public UserRegistrationData()
    {
        fullName="";
        email="";
        facebookId="";
        firstName="";
        lastName="";
        carBrand="";
        carModel="";
        carPlateNumber="";
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFacebookId()
    {
        return facebookId;
    }

    public void setFacebookId(String facebookId)
    {
        this.facebookId = facebookId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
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

    public String getCarPlateNumber()
    {
        return carPlateNumber;
    }

    public void setCarPlateNumber(String carPlateNumber)
    {
        this.carPlateNumber = carPlateNumber;
    }

    /**
     * Always "Android"; sent as the register request's platformType.
     */
    public String getPlatformType()
    {
        return "Android";
    }

    /**
     * The device's Android release, e.g. "9".
     */
    public String getPlatformVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's model name as reported by the system.
     */
    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * The app's versionName, or empty text when the package or its version name is not found.
     */
    public String getAppVersion(Context context)
    {
        try
        {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    /**
     * Reads in the same order writeToParcel writes: the eight strings in declaration order.
     */
    protected UserRegistrationData(Parcel in)
    {
        fullName = in.readString();
        email = in.readString();
        facebookId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        carBrand = in.readString();
        carModel = in.readString();
        carPlateNumber = in.readString();
    }

    public static final Parcelable.Creator<UserRegistrationData> CREATOR = new Parcelable.Creator<UserRegistrationData>() {
        @Override
        public UserRegistrationData createFromParcel(Parcel in) {
            return new UserRegistrationData(in);
        }

        @Override
        public UserRegistrationData[] newArray(int size) {
            return new UserRegistrationData[size];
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
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(facebookId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(carBrand);
        dest.writeString(carModel);
        dest.writeString(carPlateNumber);
    }
}
