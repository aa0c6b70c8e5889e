package com.meltarix.portal.coms.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the Coms contacts server, as its JSON sends it; the uri names it on the server.
 */
public class Contact {

    private String uri;

    private String displayName;

    private List<String> emails = new ArrayList<>();

    private List<String> phoneNumbers = new ArrayList<>();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
