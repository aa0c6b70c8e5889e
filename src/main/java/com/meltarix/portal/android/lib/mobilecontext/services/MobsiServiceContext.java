package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user profile (MobSI) section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobsiServiceContext {

    @JsonProperty("baseURI")
    private String baseURI;

    @JsonProperty("atHint")
    private String atHint;

    public String getBaseURI() {
        return baseURI;
    }

    public String getAtHint() {
        return atHint;
    }
}
