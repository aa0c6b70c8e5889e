package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.featuretoggle.Feature;

/**
 * Parcel tracking has no switch of its own in the config: it goes with the account's Track &amp;
 * Trace service, which the PAC document turns on or off (TrackAndTraceV2 isActive).
 */
public class SmartInboxTrackAndTraceParcelTrackingFeature implements Feature {

    @Override
    public boolean isEnabledByConfig() {
        return true;
    }
}
