package com.meltarix.portal.ui.smartinbox;

import javax.inject.Inject;

public class SmartInboxPermissionNetworkHandler {

    @Inject
    public SmartInboxPermissionNetworkHandler() {
    }
}
