package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The news service section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsServiceContext {

    @JsonProperty("baseUri")
    private String baseUri;

    @JsonProperty("atHint")
    private String atHint;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAtHint() {
        return atHint;
    }
}
