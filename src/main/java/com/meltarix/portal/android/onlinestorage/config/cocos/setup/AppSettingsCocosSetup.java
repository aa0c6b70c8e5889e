/*
 * Builds the COCOS request for the module's remote app settings. It only takes the app settings
 * bundle id from resources and leaves the server, headers and account context to ModuleCocosSetup.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.setup;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The request of the module's remote app settings.
 */
public class AppSettingsCocosSetup extends ModuleCocosSetup {

    public AppSettingsCocosSetup(Context context, OnlineStorageAccount[] accounts, PackageInformation packageInformation) {
        super(context, context.getString(R.string.cloud_cocos_app_settings_bundle_id), accounts, packageInformation);
    }
}
