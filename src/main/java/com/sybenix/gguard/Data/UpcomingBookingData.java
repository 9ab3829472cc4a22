/*
 * Holds a booking that is still ahead (branches, booking and creation dates, a time-ago label, id,
 * cost, discount, gst, payable and due amounts, car brand and model, package name, a success flag,
 * client token and customer id) and passes it between Android components as a Parcelable. The
 * no-argument constructor sets every string to empty, the flag to false and the list to a new
 * empty ArrayList. writeToParcel and the Parcel constructor handle the same seventeen fields in
 * the same order; changing one without the other corrupts every field after the change.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UpcomingBookingData implements Parcelable
{
    List<BranchData> branchDataList;
    String bookingDate;
    String totalCostPrice;
    String bookingMadeOn;
    String timeAgo;
    String bookingId;
    String discount;
    String gst;
    String priceAfterDiscount;
    String costPricePayable;
    String costPriceDue;
    String carBrand;
    String carModel;
    String packageName;
    /**
     * Primitive boolean, unlike the boxed flag in DoBookingData, so it cannot be null and is
     * parcelled as a single byte.
     */
    boolean isBookingSuccess;
    String clientToken;
    String customerId;

    public UpcomingBookingData()
    {
        // Fresh empty list, so a newly built object never hands back a null branch list.
        branchDataList=new ArrayList<>();
        bookingDate="";
        totalCostPrice="";
        bookingMadeOn="";
        timeAgo="";
        bookingId="";
        discount="";
        gst="";
        priceAfterDiscount="";
        costPricePayable="";
        costPriceDue="";
        carBrand="";
        carModel="";
        packageName="";
        isBookingSuccess=false;
        clientToken="";
        customerId="";
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public boolean isBookingSuccess() {
        return isBookingSuccess;
    }

    public void setBookingSuccess(boolean bookingSuccess) {
        isBookingSuccess = bookingSuccess;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public List<BranchData> getBranchDataList()
    {
        return branchDataList;
    }

    /**
     * Keeps the caller's list itself; later changes to that list show here and are parcelled with
     * it.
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

    public String getTimeAgo()
    {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo)
    {
        this.timeAgo = timeAgo;
    }

    public String getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(String bookingId)
    {
        this.bookingId = bookingId;
    }

    public String getDiscount()
    {
        return discount;
    }

    public void setDiscount(String discount)
    {
        this.discount = discount;
    }

    public String getPriceAfterDiscount()
    {
        return priceAfterDiscount;
    }

    public void setPriceAfterDiscount(String priceAfterDiscount)
    {
        this.priceAfterDiscount = priceAfterDiscount;
    }

    public String getCostPricePayable()
    {
        return costPricePayable;
    }

    public void setCostPricePayable(String costPricePayable)
    {
        this.costPricePayable = costPricePayable;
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

    /**
     * Mirrors writeToParcel field by field; for example, gst is the eighth value read because it
     * is the eighth written.
     */
    protected UpcomingBookingData(Parcel in)
    {
        // A branch list written as null reads back as null here, not as an empty list.
        branchDataList = in.createTypedArrayList(BranchData.CREATOR);
        bookingDate = in.readString();
        totalCostPrice = in.readString();
        bookingMadeOn = in.readString();
        timeAgo = in.readString();
        bookingId = in.readString();
        discount = in.readString();
        gst = in.readString();
        priceAfterDiscount = in.readString();
        costPricePayable = in.readString();
        costPriceDue = in.readString();
        carBrand = in.readString();
        carModel = in.readString();
        packageName = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isBookingSuccess = in.readByte() != 0;
        clientToken = in.readString();
        customerId = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild objects from a Parcel; newArray
     * sizes arrays of this type.
     */
    public static final Creator<UpcomingBookingData> CREATOR = new Creator<UpcomingBookingData>()
    {
        @Override
        public UpcomingBookingData createFromParcel(Parcel in)
        {
            return new UpcomingBookingData(in);
        }

        @Override
        public UpcomingBookingData[] newArray(int size)
        {
            return new UpcomingBookingData[size];
        }
    };

    /**
     * 0 signals no file descriptors inside the parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The list goes first, matching the first read in the Parcel constructor.
        dest.writeTypedList(branchDataList);
        dest.writeString(bookingDate);
        dest.writeString(totalCostPrice);
        dest.writeString(bookingMadeOn);
        dest.writeString(timeAgo);
        dest.writeString(bookingId);
        dest.writeString(discount);
        dest.writeString(gst);
        dest.writeString(priceAfterDiscount);
        dest.writeString(costPricePayable);
        dest.writeString(costPriceDue);
        dest.writeString(carBrand);
        dest.writeString(carModel);
        dest.writeString(packageName);
        // The flag is stored as byte 1 for true and 0 for false, which the Parcel constructor
        // turns back with != 0.
        dest.writeByte((byte) (isBookingSuccess ? 1 : 0));
        dest.writeString(clientToken);
        // customerId is the last value; a new field appended after it in both methods keeps the
        // order aligned.
        dest.writeString(customerId);
    }
}
