/*
 * Holds the Jackson-bound form of a share that another account connected to this one, plus the
 * Listing wrapper that carries a list of them. Fields the server sends but this class lacks are
 * ignored.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the account's list of connected (foreign) shares.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseConnectedShare {

    /**
     * The answer listing the account's connected shares.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Listing {
        /**
         * Starts empty, so an answer without this field yields an empty list rather than null.
         */
        public java.util.List<ResponseConnectedShare> connectedShares = new java.util.ArrayList<>();
    }

    public String ownerName;
    public String shareHash;
    public String resourceType;
    public String name;
    /**
     * Primitive, so it is false when absent. The two Long times stay null when absent.
     */
    public boolean hasPin;
    public Long shareExpirationMillis;
    public Long shareCreationMillis;
    /**
     * Defaults to read-only access when the answer has no permission.
     */
    public SharePermission permission = new SharePermission(true, false, false);

    public String getOwnerName() {
        return ownerName;
    }

    public String getShareHash() {
        return shareHash;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getName() {
        return name;
    }

    public boolean getHasPin() {
        return hasPin;
    }

    public Long getShareExpirationMillis() {
        return shareExpirationMillis;
    }

    public Long getShareCreationMillis() {
        return shareCreationMillis;
    }

    public SharePermission getPermission() {
        return permission;
    }
}
