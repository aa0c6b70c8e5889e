package com.meltarix.portal.ads;

import com.meltarix.portal.manager.Gender;

/**
 * What an ad request tells the ad network about the user and the place of the ad.
 */
public class AdTargeting {
    public String advertisingId;
    public String birthday;
    public String section;
    public String tagId;
    public String categoryType;
    public boolean isPayingCustomer;
    public String country;
    public String postalCode;
    public Gender gender;
    public String hashedAccountId;
    public int optOut;
    private String accountBrand = "";

    public void setAccountBrand(String accountBrand) {
        this.accountBrand = accountBrand;
    }

    public String getAccountBrand() {
        return accountBrand;
    }
}
