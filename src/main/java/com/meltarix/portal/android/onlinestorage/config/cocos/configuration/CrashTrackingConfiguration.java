/*
 * Carries the crash tracker type and server address as public fields.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class CrashTrackingConfiguration {

    public String type;

    public String serverUrl;
}
