package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The permission play-out platform section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionPlayOutContext {

    @JsonProperty("landingUri")
    private String landingUri;

    @JsonProperty("atHint")
    private String atHint;

    public String getLandingUri() {
        return landingUri;
    }

    public String getAtHint() {
        return atHint;
    }
}
