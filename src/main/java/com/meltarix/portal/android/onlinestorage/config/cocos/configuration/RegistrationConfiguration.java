/*
 * Carries the sign-up page address as a single public field.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class RegistrationConfiguration {

    public String url;
}
