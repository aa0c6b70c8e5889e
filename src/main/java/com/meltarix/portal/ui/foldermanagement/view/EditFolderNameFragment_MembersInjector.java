/*
 * Lets a MembersInjector fill EditFolderNameFragment's folderProviderClient field from a Provider
 * given at construction. create and the constructor only store that Provider, and injectMembers
 * reads from it each time it runs.
 */
package com.meltarix.portal.ui.foldermanagement.view;

import com.meltarix.portal.database.providers.clients.FolderProviderClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the @Inject field of EditFolderNameFragment, as Dagger's processor would.
 */
public final class EditFolderNameFragment_MembersInjector implements MembersInjector<EditFolderNameFragment> {
    /**
     * Read once per injectMembers call, so each injected fragment gets whatever the Provider hands
     * out at that moment.
     */
    private final Provider<FolderProviderClient> folderProviderClientProvider;

    public EditFolderNameFragment_MembersInjector(Provider<FolderProviderClient> folderProviderClientProvider) {
        this.folderProviderClientProvider = folderProviderClientProvider;
    }

    public static MembersInjector<EditFolderNameFragment> create(Provider<FolderProviderClient> folderProviderClientProvider) {
        return new EditFolderNameFragment_MembersInjector(folderProviderClientProvider);
    }

    @Override
    public void injectMembers(EditFolderNameFragment instance) {
        // The field is assigned directly, so it must not be private in EditFolderNameFragment.
        instance.folderProviderClient = folderProviderClientProvider.get();
    }
}
