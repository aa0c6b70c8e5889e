/*
 * Carries the mail service's base URI, at-hint and submission URI; Jackson fills the private
 * fields straight from the keys named in @JsonProperty.
 */
package com.meltarix.portal.android.lib.mobilecontext.services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The mail REST service section. Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailInfoContext {

    @JsonProperty("baseUri")
    private String baseUri;

    @JsonProperty("atHint")
    private String atHint;

    @JsonProperty("mailSubmissionUri")
    private String mailSubmissionUri;

    public String getBaseUri() {
        return baseUri;
    }

    public String getAtHint() {
        return atHint;
    }

    /**
     * Null when the section has no mailSubmissionUri key; nothing here falls back to baseUri.
     */
    public String getMailSubmissionUri() {
        return mailSubmissionUri;
    }
}
