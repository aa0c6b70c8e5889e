/*
 * Builds the command that loads FAQ content, wiring it to a request executor. The executor is set
 * up from the current accounts, the package details and a draft flag. Each getCommand call builds
 * a new executor, so account changes and the debug flag are picked up every time rather than
 * cached. The draft flag can only be true in a debug host build, and then only when the default
 * shared preference "debug_use_cocos_draft" is set.
 */
package com.meltarix.portal.android.onlinestorage.preferences.help;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor;
import com.meltarix.portal.android.cocos.TypeConstructor;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig;

public class FaqCommandProvider {

    private final Context context;
    private final OnlineStorageAccountManager onlineStorageAccountManager;
    private final PackageInformation packageInformation;
    private final FaqConfig faqConfig;

    public FaqCommandProvider(Context context, OnlineStorageAccountManager onlineStorageAccountManager,
            PackageInformation packageInformation, FaqConfig faqConfig) {
        this.context = context;
        this.onlineStorageAccountManager = onlineStorageAccountManager;
        this.packageInformation = packageInformation;
        this.faqConfig = faqConfig;
    }

    /**
     * A new executor is built per call, so two commands never share one; faqConfig is passed to
     * the command unchanged.
     */
    public FaqCommand getCommand() {
        return new FaqCommand(createExecutor(), faqConfig);
    }

    private DefaultCocosRequestExecutor<FaqCocosConfig> createExecutor() {
        // The account list is copied into an array at this moment. For example, with two accounts
        // signed in, the setup gets a two-element array, and with none it gets an empty array.
        // Accounts added later do not reach this executor.
        return new DefaultCocosRequestExecutor<>(new FaqCocosSetup(context,
                onlineStorageAccountManager.getListOfAccounts().toArray(new OnlineStorageAccount[] {}),
                packageInformation), TypeConstructor.constructType(FaqCocosConfig.class), isDraftEnabled());
    }

    /**
     * Debug-only switch.
     */
    private boolean isDraftEnabled() {
        // Release builds return false here without ever opening shared preferences.
        if (!HostBuildConfig.isDebug()) {
            return false;
        }
        // A missing preference reads as false, so drafts stay off until the key is explicitly set
        // to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_use_cocos_draft", false);
    }
}
