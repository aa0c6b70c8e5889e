/*
 * Carries the upsell start percentage and its increment as fields.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class UpsellingConfiguration {

    public int percentage;

    public int percentageIncrement;
}
