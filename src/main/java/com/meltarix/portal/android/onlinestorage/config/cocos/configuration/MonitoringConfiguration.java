/*
 * Carries one remote flag: whether monitoring counters may be sent.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class MonitoringConfiguration {

    public boolean isMonitoringEnabled;
}
