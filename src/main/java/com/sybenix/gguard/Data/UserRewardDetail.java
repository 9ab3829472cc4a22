package com.sybenix.gguard.Data;

/**
 * One reward of the user, as listed by the reward service; promoTitle is the text shown. Not a
 * Parcelable.
 */
public class UserRewardDetail
{
    String rewardId;
    String promoTitle;

    /**
     * Every field starts as empty text, so callers can read any field before it is set.
     */
    public UserRewardDetail()
    {
        rewardId="";
        promoTitle="";
    }

    public String getRewardId()
    {
        return rewardId;
    }

    public void setRewardId(String rewardId)
    {
        this.rewardId = rewardId;
    }

    public String getPromoTitle()
    {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle)
    {
        this.promoTitle = promoTitle;
    }
}
