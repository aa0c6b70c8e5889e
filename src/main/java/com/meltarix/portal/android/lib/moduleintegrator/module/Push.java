package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

/**
 * A module's part in push messaging: the host registers the device token and hands over messages.
 */
public interface Push {

    void registerPush(String token);

    boolean isFCMRequired();

    String getSupportedGCMType();

    void handlePushMessage(Intent message);
}
