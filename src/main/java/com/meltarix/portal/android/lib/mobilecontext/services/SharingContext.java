package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The cloud sharing section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SharingContext {

    @JsonProperty("sharingUri")
    private String sharingUri;

    public String getSharingUri() {
        return sharingUri;
    }
}
