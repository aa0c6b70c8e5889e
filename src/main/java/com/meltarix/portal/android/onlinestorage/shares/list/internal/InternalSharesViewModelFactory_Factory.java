/*
 * Supplies InternalSharesViewModelFactory instances for Dagger from a Context provider and an
 * account manager provider. get() asks both providers again on every call and returns a new
 * factory. create only wraps the providers, and newInstance is the bare constructor call, usable
 * without any providers.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InternalSharesViewModelFactory_Factory
        implements Factory<InternalSharesViewModelFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<OnlineStorageAccountManager>
            onlineStorageAccountManagerProvider;

    public InternalSharesViewModelFactory_Factory(
            Provider<Context> contextProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        this.contextProvider = contextProvider;
        this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    }

    @Override
    public InternalSharesViewModelFactory get() {
        // The Context is fetched before the account manager, and nothing is cached, so every get()
        // yields a distinct factory.
        return newInstance(
                contextProvider.get(), onlineStorageAccountManagerProvider.get());
    }

    public static InternalSharesViewModelFactory_Factory create(
            Provider<Context> contextProvider,
            Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
        return new InternalSharesViewModelFactory_Factory(
                contextProvider, onlineStorageAccountManagerProvider);
    }

    public static InternalSharesViewModelFactory newInstance(
            Context context, OnlineStorageAccountManager onlineStorageAccountManager) {
        return new InternalSharesViewModelFactory(context, onlineStorageAccountManager);
    }
}
