/*
 * Plain holder of date parts as strings; currentDate stays null until assigned.
 */
package com.sybenix.gguard.Data;

import java.util.Date;

public class BookingDate
{
    public String day="";
    public String month="";
    public String year="";
    public String date="";
    public Date currentDate;
}
