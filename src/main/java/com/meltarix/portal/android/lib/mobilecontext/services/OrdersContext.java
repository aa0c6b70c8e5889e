package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Feature flag section; isActive is a string flag. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrdersContext {

    @JsonProperty("isActive")
    private String active;

    public String isActive() {
        return active;
    }
}
