/*
 * Gathers the result of making a booking (cost figures, discount, payable and due amounts, a
 * client token, booking and creation dates, a success flag, customer and booking ids, and a list
 * of BranchData) and passes it between Android components as a Parcelable. The no-argument
 * constructor sets strings to empty, the flag to false and the list to a new empty ArrayList. The
 * Parcel constructor instead restores exactly what writeToParcel wrote. All amounts are kept as
 * strings, so no arithmetic happens here.
 */
package com.sybenix.gguard.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DoBookingData implements Parcelable
{
    String totalCostPrice;
    String discount;
    String priceAfterDiscount;
    String costPricePayable;
    String costPriceDue;
    String clientToken;
    String bookingDate;
    String bookingMadeOn;
    /**
     * Boxed Boolean, so it can also hold null; the parcel code uses writeValue and readValue,
     * which carry null as well as true or false.
     */
    Boolean isBookingSuccess;
    String customerId;
    String bookingId;

    List<BranchData> branchDataList;

    public List<BranchData> getBranchDataList() {
        return branchDataList;
    }

    /**
     * Stores the caller's list itself, without copying, so later edits to that list are seen here.
     */
    public void setBranchDataList(List<BranchData> branchDataList) {
        this.branchDataList = branchDataList;
    }

    public String getBookingDate()
    {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getBookingMadeOn() {
        return bookingMadeOn;
    }

    public void setBookingMadeOn(String bookingMadeOn) {
        this.bookingMadeOn = bookingMadeOn;
    }

    public DoBookingData()
    {
        totalCostPrice="";
        discount="";
        priceAfterDiscount="";
        costPricePayable="";
        costPriceDue="";
        clientToken="";
        bookingDate="";
        bookingMadeOn="";
        isBookingSuccess=false;
        customerId="";
        bookingId="";

        branchDataList=new ArrayList<>();
    }

    public String getTotalCostPrice()
    {
        return totalCostPrice;
    }

    public void setTotalCostPrice(String totalCostPrice)
    {
        this.totalCostPrice = totalCostPrice;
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

    public String getClientToken()
    {
        return clientToken;
    }

    public void setClientToken(String clientToken)
    {
        this.clientToken = clientToken;
    }

    public Boolean getBookingSuccess()
    {
        return isBookingSuccess;
    }

    public void setBookingSuccess(Boolean bookingSuccess)
    {
        isBookingSuccess = bookingSuccess;
    }

    public String getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public String getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(String bookingId)
    {
        this.bookingId = bookingId;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the Parcel keeps no names, so any
     * mismatch in order or type shifts every later value.
     */
    protected DoBookingData(Parcel in)
    {
        totalCostPrice = in.readString();
        discount = in.readString();
        priceAfterDiscount = in.readString();
        costPricePayable = in.readString();
        costPriceDue = in.readString();
        clientToken = in.readString();
        bookingDate = in.readString();
        bookingMadeOn = in.readString();
        // readValue returns Object, hence the cast; the class loader argument lets it resolve the
        // stored value's type.
        isBookingSuccess = (Boolean) in.readValue(Boolean.class.getClassLoader());
        customerId = in.readString();
        bookingId = in.readString();
        // Rebuilds the list through BranchData.CREATOR; a list written as null comes back null
        // rather than empty.
        branchDataList = in.createTypedArrayList(BranchData.CREATOR);
    }

    public static final Creator<DoBookingData> CREATOR = new Creator<DoBookingData>() {
        @Override
        public DoBookingData createFromParcel(Parcel in) {
            return new DoBookingData(in);
        }

        @Override
        public DoBookingData[] newArray(int size) {
            return new DoBookingData[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(totalCostPrice);
        dest.writeString(discount);
        dest.writeString(priceAfterDiscount);
        dest.writeString(costPricePayable);
        dest.writeString(costPriceDue);
        dest.writeString(clientToken);
        dest.writeString(bookingDate);
        dest.writeString(bookingMadeOn);
        // writeValue tags the value with its type, so readValue in the Parcel constructor can
        // restore a null or a boxed Boolean.
        dest.writeValue(isBookingSuccess);
        dest.writeString(customerId);
        dest.writeString(bookingId);
        dest.writeTypedList(branchDataList);
    }
}
