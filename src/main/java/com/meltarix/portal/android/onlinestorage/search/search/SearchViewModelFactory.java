/*
 * Builds SearchViewModel for ViewModelProvider from four dependencies injected into the factory,
 * as the view model's constructor is package-private and has no injection of its own. Each create
 * call returns a new instance; ViewModelProvider keeps one per owner.
 */
package com.meltarix.portal.android.onlinestorage.search.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.SearchRepository;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import javax.inject.Inject;

public class SearchViewModelFactory implements ViewModelProvider.Factory {

    private final SearchRepository searchRepository;
    private final ResourceRepository resourceRepository;
    private final TransferHelper transferHelper;
    private final ContainerEvents containerEvents;

    @Inject
    public SearchViewModelFactory(SearchRepository searchRepository, ResourceRepository resourceRepository, TransferHelper transferHelper,
            ContainerEvents containerEvents) {
        this.searchRepository = searchRepository;
        this.resourceRepository = resourceRepository;
        this.transferHelper = transferHelper;
        this.containerEvents = containerEvents;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts SearchViewModel or any of its supertypes, so the unchecked cast below always
        // holds; any other class is rejected.
        if (!modelClass.isAssignableFrom(SearchViewModel.class)) {
            throw new IllegalArgumentException("Unknown view model " + modelClass);
        }
        return (T) new SearchViewModel(searchRepository, resourceRepository, transferHelper, containerEvents);
    }
}
