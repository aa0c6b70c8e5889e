/*
 * Carries the cloud storage service's URI, target and at-hint; Jackson sets the private fields
 * from the @JsonProperty keys, and a missing key leaves its getter returning null.
 */
package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The cloud storage (RestFS) section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestFsContext {

    @JsonProperty("serviceUri")
    private String serviceUri;

    @JsonProperty("serviceTarget")
    private String serviceTarget;

    @JsonProperty("atHint")
    private String atHint;

    public String getServiceUri() {
        return serviceUri;
    }

    /**
     * Kept apart from serviceUri; the two values are not joined here.
     */
    public String getServiceTarget() {
        return serviceTarget;
    }

    public String getAtHint() {
        return atHint;
    }
}
