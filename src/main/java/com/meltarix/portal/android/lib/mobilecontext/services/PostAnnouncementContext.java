package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The letter announcement section: status service and web app. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostAnnouncementContext {

    @JsonProperty("baseUri")
    private String baseUri;

    @JsonProperty("atHint")
    private String atHint;

    @JsonProperty("webAppUri")
    private String webAppUri;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAtHint() {
        return atHint;
    }

    public String getWebAppUri() {
        return webAppUri;
    }
}
