/*
 * Supplies fixed string lists for filter choices; each call builds a fresh ArrayList, so a caller
 * may add or remove entries without affecting later calls.
 */
package com.sybenix.gguard.Data;

import java.util.ArrayList;
import java.util.List;

public  class FilterExpandableListData
{
    /**
     * Entries come back in the order added, five in total.
     */
    public static List<String> getTypeOfServiceData()
    {
        List<String> typeOfService= new ArrayList<String>();
        typeOfService.add("Windowscreen Protector");
        typeOfService.add("Window Tint");
        typeOfService.add("Coating");
        typeOfService.add("Detailing");
        typeOfService.add("Xpel");

        return typeOfService;
    }

    public static List<String> getBranchData()
    {
        List<String> branch= new ArrayList<String>();
        branch.add("Petaling Jaya");
        branch.add("Mid Valley");
        branch.add("Bangsar");
        branch.add("Shah Alam");
        branch.add("Ipoh");

        return branch;
    }
}
