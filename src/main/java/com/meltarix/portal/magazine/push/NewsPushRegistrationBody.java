package com.meltarix.portal.magazine.push;

/**
 * The news push registration: the app installation and the push address (URN) it is reached at.
 */
public class NewsPushRegistrationBody {
    private final String applicationId;
    private final String urn;

    public NewsPushRegistrationBody(String applicationId, String urn) {
        this.applicationId = applicationId;
        this.urn = urn;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUrn() {
        return urn;
    }
}
