/*
 * Two static lists shared process-wide; any caller's changes are seen by every other caller.
 */
package com.sybenix.gguard.Data;

import java.util.ArrayList;
import java.util.List;

public class FilterData
{
    public static List<ProductData> productDataList =new ArrayList<>();
    public static List<StateData> stateDataList=new ArrayList<>();
}
