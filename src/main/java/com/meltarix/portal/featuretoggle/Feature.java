package com.meltarix.portal.featuretoggle;

public interface Feature {

    /**
     * Whether the downloaded config (and, where a feature has one, its debug override) turns it on.
     */
    boolean isEnabledByConfig();
}
