/*
 * Carries the key service's URI, at-hint and account id, which Jackson fills from the
 * @JsonProperty keys into private fields that have no setters.
 */
package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The PGP key service section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PGPServiceContext {

    @JsonProperty("serviceURI")
    private String serviceURI;

    @JsonProperty("atHint")
    private String atHint;

    @JsonProperty("pgpAccountId")
    private String pgpAccountId;

    public String getServiceURI() {
        return serviceURI;
    }

    public String getAtHint() {
        return atHint;
    }

    /**
     * Null when the section has no pgpAccountId key.
     */
    public String getPgpAccountId() {
        return pgpAccountId;
    }
}
