/*
 * Ties the FAQ request to ModuleCocosSetup by supplying the module's FAQ bundle id.
 */
package com.meltarix.portal.android.onlinestorage.preferences.help;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.config.cocos.setup.ModuleCocosSetup;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * The request of the module's help (FAQ) document.
 */
public class FaqCocosSetup extends ModuleCocosSetup {

    public FaqCocosSetup(Context context, OnlineStorageAccount[] accounts, PackageInformation packageInformation) {
        // The bundle id comes from the module's string resources; the context, accounts and
        // package information are handed on as given.
        super(context, context.getString(R.string.cloud_cocos_faq_bundle_id), accounts, packageInformation);
    }
}
