/*
 * Carries the two URIs of the trusted-sender classification section; Jackson writes the private
 * fields by their @JsonProperty keys, as there are no setters.
 */
package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The trusted-sender classification section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmigServiceContext {

    @JsonProperty("emigTrustClassificationURI")
    private String emigTrustClassificationURI;

    @JsonProperty("domainsTopTrustedURI")
    private String domainsTopTrustedURI;

    /**
     * Returns null when the section has no such key.
     */
    public String getEmigTrustClassificationURI() {
        return emigTrustClassificationURI;
    }

    public String getDomainsTopTrustedURI() {
        return domainsTopTrustedURI;
    }
}
