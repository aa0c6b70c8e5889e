/*
 * Supplies what a COCOS lookup needs: the bundle id, the endpoint from resources, the host's app
 * header, the WebView default user agent and a device context. The context is built once in the
 * constructor from the accounts and package data passed in. Later account changes therefore do not
 * reach an existing setup, and a new setup must be made for them. The header and user agent, in
 * contrast, are worked out again on each call.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.setup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.meltarix.portal.android.cocos.CocosConfiguration;
import com.meltarix.portal.android.cocos.model.context.CocosContext;
import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.config.cocos.ModuleCocosContextProvider;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.module.R;

import org.jetbrains.annotations.NotNull;

/**
 * A COCOS request of the module: the host's COCOS server, the module's bundle and a context of
 * the module's accounts, fixed when the setup is made.
 */
public abstract class ModuleCocosSetup implements CocosConfiguration {

    private final Context context;
    private final String bundleId;
    private final CocosContext cocosContext;

    protected ModuleCocosSetup(Context context, String bundleId, OnlineStorageAccount[] accounts, PackageInformation packageInformation) {
        this.context = context;
        this.bundleId = bundleId;
        // The device class comes from a resource, and the builder is built right away, so
        // getCocosContext returns the same object every time.
        this.cocosContext = new ModuleCocosContextProvider(context.getString(R.string.cloud_cocos_device_class), accounts,
                getPackageInfo(context), packageInformation).getPreFilledBuilder().build();
    }

    /**
     * Yields null rather than throwing when the package lookup fails, so construction does not
     * fail on it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the context then goes without install and update ages and with an unknown brand
            return null;
        }
    }

    @NotNull
    @Override
    public String getCocosBundleId() {
        return bundleId;
    }

    @NotNull
    @Override
    public String getXUiAppHeader() {
        // A new HeaderProvider is made on every call; nothing is cached here.
        return new HeaderProvider(context).getXuiAppHeader();
    }

    @NotNull
    @Override
    public String getCocosEndpointUrl() {
        return context.getString(R.string.cocosLookUpURL);
    }

    @NotNull
    @Override
    public CocosContext getCocosContext() {
        return cocosContext;
    }

    @NotNull
    @Override
    public String getDefaultUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }
}
