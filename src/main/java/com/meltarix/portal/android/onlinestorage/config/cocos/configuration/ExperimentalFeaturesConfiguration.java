/*
 * Carries one remote flag: whether the experimental timeline is on.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration;

public class ExperimentalFeaturesConfiguration {

    public boolean experimentTimeline;
}
