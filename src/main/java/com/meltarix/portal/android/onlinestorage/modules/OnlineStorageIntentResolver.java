package com.meltarix.portal.android.onlinestorage.modules;

import android.content.Intent;
import android.net.Uri;

import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver;

/**
 * Claims the module links (action info.layer.direct.module.link) whose authority names one of the
 * module's screens, e.g. the auto upload settings.
 */
public class OnlineStorageIntentResolver implements IntentResolver {

    static final String ACTION_MODULE_LINK = "info.layer.direct.module.link";

    static final String MODULE_PACKAGE = "com.meltarix.portal.android.onlinestorage.";

    @Override
    public boolean isModuleIntent(Intent intent) {
        Uri data = intent != null && ACTION_MODULE_LINK.equals(intent.getAction()) ? intent.getData() : null;
        String authority = data != null ? data.getAuthority() : null;
        return authority != null && authority.startsWith(MODULE_PACKAGE);
    }
}
