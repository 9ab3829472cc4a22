/*
 * Groups a package id, package name and product id with lists of BranchData, UserCarDetail and
 * UserRewardDetail, plus a map from strings to string lists. Unlike the other booking holders
 * here, it does not implement Parcelable. The no-argument constructor makes every string empty and
 * every collection a new empty instance, so getters return non-null values until a setter stores
 * null.
 */
package com.sybenix.gguard.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceData
{
    String packageId;
    String packageName;
    String productId;

    List<BranchData> branchDataList;
    List<UserCarDetail> userCarDetailList;
    List<UserRewardDetail> userRewardDetailList;

    /**
     * Each key maps to a list of strings; a key absent from the map yields null from get, not an
     * empty list.
     */
    HashMap<String,List<String>> limitedVehicleHM;

    public ServiceData()
    {
        packageId="";
        packageName="";
        productId="";

        branchDataList= new ArrayList<>();
        userCarDetailList=new ArrayList<>();
        userRewardDetailList=new ArrayList<>();

        limitedVehicleHM=new HashMap<>();
    }

    public HashMap<String, List<String>> getLimitedVehicleHM()
    {
        return limitedVehicleHM;
    }

    public void setLimitedVehicleHM(HashMap<String, List<String>> limitedVehicleHM)
    {
        this.limitedVehicleHM = limitedVehicleHM;
    }

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public List<BranchData> getBranchDataList()
    {
        return branchDataList;
    }

    /**
     * Setters store the given reference without copying, so the caller and this object share the
     * same list.
     */
    public void setBranchDataList(List<BranchData> branchDataList)
    {
        this.branchDataList = branchDataList;
    }

    public List<UserCarDetail> getUserCarDetailList()
    {
        return userCarDetailList;
    }

    public void setUserCarDetailList(List<UserCarDetail> userCarDetailList)
    {
        this.userCarDetailList = userCarDetailList;
    }

    public List<UserRewardDetail> getUserRewardDetailList()
    {
        return userRewardDetailList;
    }

    public void setUserRewardDetailList(List<UserRewardDetail> userRewardDetailList)
    {
        this.userRewardDetailList = userRewardDetailList;
    }
}
