package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;

/**
 * A module (such as cloud storage) as the host app drives it: started once with the host's API,
 * then asked for its screens, settings, push handling and account events.
 */
public interface ModuleApi {

    /**
     * @param isSmartModule whether the module runs inside the host app rather than as its own app
     */
    void onCreate(Context context, HostApi hostApi, boolean isSmartModule);

    Push getPush();

    Settings getSettings();

    Fragments getFragments();

    AccountEvents getAccountEventsHandler();

    IntentResolver getIntentResolver();

    void accountDeleted(String deletedAccountName);

    String getGCMSenderId(Context context);

    boolean isPushSupported();

    boolean shouldModuleBeEnabled(Context context);
}
