package com.meltarix.portal.trackingcrashes;

import javax.inject.Inject;

public class CrashManager {

    @Inject
    public CrashManager() {
    }
}
