/*
 * Carries the hard and soft backoff times as public fields.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class TrafficControlConfiguration {

    public long hardBackoffTime;

    public long softBackoffTime;
}
