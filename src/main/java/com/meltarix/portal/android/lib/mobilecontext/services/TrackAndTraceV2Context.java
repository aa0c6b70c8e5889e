package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The shipment tracking section; isActive is a string flag. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackAndTraceV2Context {

    @JsonProperty("baseUri")
    private String baseUri;

    @JsonProperty("atHint")
    private String atHint;

    @JsonProperty("isActive")
    private String active;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAtHint() {
        return atHint;
    }

    public String getIsActive() {
        return active;
    }
}
