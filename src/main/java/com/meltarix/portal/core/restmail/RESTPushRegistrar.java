package com.meltarix.portal.core.restmail;

import com.meltarix.portal.push.FirebasePushPreferences;

/**
 * This installation's push address at the mail push server.
 */
public class RESTPushRegistrar {

    /**
     * Empty while Firebase has given no token.
     */
    public String getFirebaseMessagingURN() {
        String token = new FirebasePushPreferences().getPushToken();
        return token.isEmpty() ? "" : "urn:fcm:" + token;
    }
}
