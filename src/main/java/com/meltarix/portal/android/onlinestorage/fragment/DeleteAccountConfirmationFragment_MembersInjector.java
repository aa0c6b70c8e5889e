/*
 * Sets DeleteAccountConfirmationFragment's account manager field from a provider; create and the
 * constructor are two equal ways to build the injector.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills DeleteAccountConfirmationFragment's injected field, as Dagger's generated injector would.
 */
public final class DeleteAccountConfirmationFragment_MembersInjector implements MembersInjector<DeleteAccountConfirmationFragment> {
    private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

    public DeleteAccountConfirmationFragment_MembersInjector(Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    }

    public static MembersInjector<DeleteAccountConfirmationFragment> create(
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        return new DeleteAccountConfirmationFragment_MembersInjector(onlineStorageAccountManagerProvider);
    }

    @Override
    public void injectMembers(DeleteAccountConfirmationFragment instance) {
        // The provider is asked again on every injection, so each fragment gets whatever the
        // provider hands out at that moment. The field must be visible from this package.
        instance.onlineStorageAccountManager = onlineStorageAccountManagerProvider.get();
    }
}
