package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Logos shown in the trusted-sender dialog. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrustedDialogContext {

    @JsonProperty("siegelLogo")
    private String siegelLogo;

    @JsonProperty("brandLogo")
    private String brandLogo;

    public String getSiegelLogo() {
        return siegelLogo;
    }

    public String getBrandLogo() {
        return brandLogo;
    }
}
