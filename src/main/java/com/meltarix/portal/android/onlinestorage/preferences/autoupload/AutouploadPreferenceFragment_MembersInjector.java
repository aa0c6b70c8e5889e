/*
 * Sets the three injected dependencies of AutouploadPreferenceFragment from Dagger providers. Each
 * field has its own static helper that writes the package-private field directly, which works
 * because the injector shares the fragment's package. injectMembers reads each provider once per
 * call, in the order presenter provider, snackbar helper, account manager.
 */
package com.meltarix.portal.android.onlinestorage.preferences.autoupload;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.PresenterProvider;
import com.meltarix.portal.android.onlinestorage.utils.SnackbarHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutouploadPreferenceFragment_MembersInjector
        implements MembersInjector<AutouploadPreferenceFragment> {
    /**
     * Providers are held rather than instances, so each injectMembers call asks them again through
     * get(); whether that yields a new object depends on the provider.
     */
    private final Provider<PresenterProvider> presenterProvider;
    private final Provider<SnackbarHelper> snackbarHelperProvider;
    private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

    public AutouploadPreferenceFragment_MembersInjector(
            Provider<PresenterProvider> presenterProvider,
            Provider<SnackbarHelper> snackbarHelperProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        this.presenterProvider = presenterProvider;
        this.snackbarHelperProvider = snackbarHelperProvider;
        this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    }

    /**
     * Static factory that does the same as the constructor but returns the injector as its
     * MembersInjector type.
     */
    public static MembersInjector<AutouploadPreferenceFragment> create(
            Provider<PresenterProvider> presenterProvider,
            Provider<SnackbarHelper> snackbarHelperProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        return new AutouploadPreferenceFragment_MembersInjector(
                presenterProvider, snackbarHelperProvider, onlineStorageAccountManagerProvider);
    }

    @Override
    public void injectMembers(AutouploadPreferenceFragment instance) {
        // The instance must already exist; only its fields are assigned, and nothing is
        // constructed here.
        injectPresenterProvider(instance, presenterProvider.get());
        injectSnackbarHelper(instance, snackbarHelperProvider.get());
        injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
    }

    /**
     * The static helpers can set a single field without an injector instance.
     */
    public static void injectPresenterProvider(
            AutouploadPreferenceFragment instance, PresenterProvider presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }

    public static void injectSnackbarHelper(
            AutouploadPreferenceFragment instance, SnackbarHelper snackbarHelper) {
        instance.snackbarHelper = snackbarHelper;
    }

    public static void injectOnlineStorageAccountManager(
            AutouploadPreferenceFragment instance,
            OnlineStorageAccountManager onlineStorageAccountManager) {
        instance.onlineStorageAccountManager = onlineStorageAccountManager;
    }
}
