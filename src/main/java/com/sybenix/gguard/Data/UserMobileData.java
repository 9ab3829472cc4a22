package com.sybenix.gguard.Data;

/**
 * The verified phone number, split into country code and number, shared process-wide; set after
 * phone verification and read when the registration is sent.
 */
public class UserMobileData
{
    public static String mobileCountryCode;
    public static String mobileNumber;
}
