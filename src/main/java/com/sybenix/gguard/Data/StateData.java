package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One state (region) offered by the branch filter, passed between screens as a Parcelable.
 */
public class StateData implements Parcelable
{
    String regionId;
    String regionName;

    /**
     * Every field starts as empty text, so callers can read any field before it is set.
     */
    public StateData()
    {
        regionId="";
        regionName="";
    }

    public String getRegionId()
    {
        return regionId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public String getRegionName()
    {
        return regionName;
    }

    public void setRegionName(String regionName)
    {
        this.regionName = regionName;
    }

    /**
     * Reads in the same order writeToParcel writes: region id, then region name.
     */
    protected StateData(Parcel in)
    {
        regionId = in.readString();
        regionName = in.readString();
    }

    public static final Parcelable.Creator<StateData> CREATOR = new Parcelable.Creator<StateData>() {
        @Override
        public StateData createFromParcel(Parcel in) {
            return new StateData(in);
        }

        @Override
        public StateData[] newArray(int size) {
            return new StateData[size];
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
        dest.writeString(regionId);
        dest.writeString(regionName);
    }
}
