/*
 * Describes a past booking (branches, dates, total and due cost, receipt title and description,
 * car brand and model, package name and an int rating) and passes it between Android components as
 * a Parcelable. The no-argument constructor starts every string empty, the list empty and the
 * rating at 0. The Parcel constructor reads the fields back in the order writeToParcel writes
 * them, branch list first and rating last, so both methods must change together.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OldBookingData implements Parcelable
{
    List<BranchData> branchDataList;
    String bookingDate;
    String totalCostPrice;
    String bookingMadeOn;
    String bookingId;
    String recieptTitle;
    String recieptDescription;
    String costPriceDue;
    String carBrand;
    String carModel;
    String packageName;
    /**
     * A plain int with default 0; the setter enforces no range, so any value set is stored and
     * parcelled as is.
     */
    int bookingRating;

    public OldBookingData()
    {
        // A new empty list means getBranchDataList never returns null for an object built here.
        branchDataList=new ArrayList<>();
        bookingDate="";
        totalCostPrice="";
        bookingMadeOn="";
        bookingId="";
        recieptTitle="";
        recieptDescription="";
        costPriceDue="";
        carBrand="";
        carModel="";
        packageName="";
        bookingRating=0;
    }

    public void setBookingRating(int bookingRating)
    {
        this.bookingRating = bookingRating;
    }

    public int getBookingRating()
    {
        return bookingRating;
    }

    public List<BranchData> getBranchDataList()
    {
        return branchDataList;
    }

    /**
     * Stores the given list reference directly; passing null makes writeTypedList write a null
     * list, which reads back as null.
     */
    public void setBranchDataList(List<BranchData> branchDataList)
    {
        this.branchDataList = branchDataList;
    }

    public String getBookingDate()
    {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate)
    {
        this.bookingDate = bookingDate;
    }

    public String getTotalCostPrice()
    {
        return totalCostPrice;
    }

    public void setTotalCostPrice(String totalCostPrice)
    {
        this.totalCostPrice = totalCostPrice;
    }

    public String getBookingMadeOn()
    {
        return bookingMadeOn;
    }

    public void setBookingMadeOn(String bookingMadeOn)
    {
        this.bookingMadeOn = bookingMadeOn;
    }

    public String getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(String bookingId)
    {
        this.bookingId = bookingId;
    }

    public String getRecieptTitle()
    {
        return recieptTitle;
    }

    public void setRecieptTitle(String recieptTitle)
    {
        this.recieptTitle = recieptTitle;
    }

    public String getRecieptDescription()
    {
        return recieptDescription;
    }

    public void setRecieptDescription(String recieptDescription)
    {
        this.recieptDescription = recieptDescription;
    }

    public String getCostPriceDue()
    {
        return costPriceDue;
    }

    public void setCostPriceDue(String costPriceDue)
    {
        this.costPriceDue = costPriceDue;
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

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    protected OldBookingData(Parcel in)
    {
        // The list comes first here because writeToParcel writes it first; createTypedArrayList
        // uses BranchData.CREATOR to rebuild each element.
        branchDataList = in.createTypedArrayList(BranchData.CREATOR);
        bookingDate = in.readString();
        totalCostPrice = in.readString();
        bookingMadeOn = in.readString();
        bookingId = in.readString();
        recieptTitle = in.readString();
        recieptDescription = in.readString();
        costPriceDue = in.readString();
        carBrand = in.readString();
        carModel = in.readString();
        packageName = in.readString();
        // readInt pairs with writeInt of the rating as the last field; reading it earlier would
        // consume bytes meant for a string.
        bookingRating = in.readInt();
    }

    public static final Creator<OldBookingData> CREATOR = new Creator<OldBookingData>() {
        @Override
        public OldBookingData createFromParcel(Parcel in) {
            return new OldBookingData(in);
        }

        @Override
        public OldBookingData[] newArray(int size) {
            return new OldBookingData[size];
        }
    };

    /**
     * Returns 0: no file descriptors in the parcel.
     */
    @Override
    public int describeContents()
    {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here is the wire format for the Parcel constructor; for example, adding
        // a field means placing it at the same spot in both methods.
        dest.writeTypedList(branchDataList);
        dest.writeString(bookingDate);
        dest.writeString(totalCostPrice);
        dest.writeString(bookingMadeOn);
        dest.writeString(bookingId);
        dest.writeString(recieptTitle);
        dest.writeString(recieptDescription);
        dest.writeString(costPriceDue);
        dest.writeString(carBrand);
        dest.writeString(carModel);
        dest.writeString(packageName);
        dest.writeInt(bookingRating);
    }
}
