package com.meltarix.portal.ui.pinlock;

import javax.inject.Inject;

public class PinLockManager {

    @Inject
    public PinLockManager() {
    }
}
