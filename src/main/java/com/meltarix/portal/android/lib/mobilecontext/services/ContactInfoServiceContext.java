package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The address book section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactInfoServiceContext {

    @JsonProperty("addressbookURI")
    private String addressbookURI;

    public String getAddressbookURI() {
        return addressbookURI;
    }
}
