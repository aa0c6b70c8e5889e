/*
 * Sets UiManager's network utility and context fields from the two providers. create wraps the
 * providers, and injectMembers takes a value from each provider on every call and assigns it
 * straight to the fields.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills UiManager's injected fields, as Dagger's generated injector would.
 */
public final class UiManager_MembersInjector implements MembersInjector<UiManager> {
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<Context> contextProvider;

    public UiManager_MembersInjector(Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
        this.networkUtilsProvider = networkUtilsProvider;
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<UiManager> create(Provider<NetworkUtils> networkUtilsProvider, Provider<Context> contextProvider) {
        return new UiManager_MembersInjector(networkUtilsProvider, contextProvider);
    }

    @Override
    public void injectMembers(UiManager instance) {
        // The fields are assigned directly, so in UiManager they must not be private.
        instance.networkUtils = networkUtilsProvider.get();
        instance.context = contextProvider.get();
    }
}
