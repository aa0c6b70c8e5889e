/*
 * Builds an InternalSharesViewModel when the androidx ViewModelProvider asks for one. It wires a
 * new SharesRepository, with its ResourceHelper and RepositoryHelper, from the stored Context and
 * account manager.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.shares.RepositoryHelper;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;

public class InternalSharesViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final OnlineStorageAccountManager onlineStorageAccountManager;

    public InternalSharesViewModelFactory(
            Context context,
            OnlineStorageAccountManager onlineStorageAccountManager
    ) {
        this.context = context;
        this.onlineStorageAccountManager = onlineStorageAccountManager;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom matches when the requested class is InternalSharesViewModel or one of
        // its supertypes, such as ViewModel. Each match builds a new repository and helpers, so
        // two view models made by this factory share nothing but the context and account manager.
        if (modelClass.isAssignableFrom(InternalSharesViewModel.class)) {
            //noinspection unchecked
            return (T) new InternalSharesViewModel(
                    new SharesRepository(
                            new ResourceHelper(context),
                            onlineStorageAccountManager,
                            context,
                            new RepositoryHelper(context, onlineStorageAccountManager)));
        }
        // Any other requested class gets null here rather than an exception.
        return null;
    }
}
