/*
 * Returns the six product labels in a fixed order, building a new list per call so callers can
 * change it freely.
 */
package com.sybenix.gguard.Data;

import java.util.ArrayList;
import java.util.List;

public class ProductListData
{
    public static List<String> getProductData()
    {
        List<String> productList=new ArrayList<>();
        productList.add("WINDOW TINT");
        productList.add("WINDOWSCREEN PROTECTOR");
        productList.add("CAR INTERIOR DETAILING");
        productList.add("CAR EXTERIOR DETAILING");
        productList.add("COATING");
        productList.add("COMBO DEALS");

        return productList;
    }
}
