/*
 * One int shared by the whole process through a static field, starting at 0.
 */
package com.sybenix.gguard.Data;

public class BookingPagePosition
{
    public static int position=0;
}
