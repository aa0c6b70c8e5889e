package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A generic PAC section; which of its URIs is set depends on the section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceContext {

    @JsonProperty("baseUri")
    private String baseUri;

    @JsonProperty("atHint")
    private String atHint;

    @JsonProperty("serviceUri")
    private String serviceUri;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAtHint() {
        return atHint;
    }

    public String getServiceUri() {
        return serviceUri;
    }
}
