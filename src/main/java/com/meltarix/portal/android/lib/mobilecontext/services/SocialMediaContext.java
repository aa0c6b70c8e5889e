package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Feature flag section with the test group the user is in. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialMediaContext {

    @JsonProperty("isActive")
    private String active;

    @JsonProperty("testgroup")
    private String testgroup;

    public String isActive() {
        return active;
    }

    public String getTestgroup() {
        return testgroup;
    }
}
