/*
 * A plain holder for a customer's account fields, filled through setters and read through getters.
 * It is not parcelled, so it cannot be put into an Intent or Bundle as it is.
 */
package com.sybenix.gguard.Data;

/**
 * The signed-up customer as returned by the register service. Not a Parcelable.
 */
public class UserData
{
    /**
     * The customer id is text, so an id with leading zeros keeps them.
     */
    String customerId;
    String customerFullName;
    String customerProfileImage;
    /**
     * The country code and the number are kept apart, so a full number has to be joined from the
     * two.
     */
    String customerMobileCountryCode;
    String customerMobileNumber;
    /**
     * The status is free text; nothing here limits it to known values.
     */
    String customerStatus;

    /**
     * Every field starts as empty text, so callers can read any field before it is set.
     */
    public UserData()
    {
        customerId="";
        customerFullName="";
        customerProfileImage="";
        customerMobileCountryCode="";
        customerMobileNumber="";
        customerStatus="";
    }

    public String getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public String getCustomerFullName()
    {
        return customerFullName;
    }

    public void setCustomerFullName(String customerFullName)
    {
        this.customerFullName = customerFullName;
    }

    public String getCustomerProfileImage()
    {
        return customerProfileImage;
    }

    public void setCustomerProfileImage(String customerProfileImage)
    {
        // Stores whatever reference is given, null included, which replaces the empty default.
        this.customerProfileImage = customerProfileImage;
    }

    public String getCustomerMobileCountryCode()
    {
        return customerMobileCountryCode;
    }

    public void setCustomerMobileCountryCode(String customerMobileCountryCode)
    {
        this.customerMobileCountryCode = customerMobileCountryCode;
    }

    public String getCustomerMobileNumber()
    {
        return customerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber)
    {
        this.customerMobileNumber = customerMobileNumber;
    }

    public String getCustomerStatus()
    {
        return customerStatus;
    }

    public void setCustomerStatus(String customerStatus)
    {
        this.customerStatus = customerStatus;
    }
}
