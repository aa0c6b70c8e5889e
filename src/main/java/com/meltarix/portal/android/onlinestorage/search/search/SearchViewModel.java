/*
 * Holds the search state across view recreation: search runs one network query at a time on the io
 * scheduler and publishes its hits, its loading flag and any error on the main thread. The running
 * field is the one query in flight; search and the account stream dispose it before they change
 * results. phrase and folderId keep the last request, so that moveToTrash can repeat it after
 * trashing.
 */
package com.meltarix.portal.android.onlinestorage.search.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.resource.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents;
import com.meltarix.portal.android.onlinestorage.search.SearchRepository;
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The file search in a folder: the results of the last phrase, whether a search runs, and its
 * errors. An account switch drops the results, as they belong to the other account.
 */
public class SearchViewModel extends ViewModel {

    private final SearchRepository searchRepository;
    private final ResourceRepository resourceRepository;
    private final TransferHelper transferHelper;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<List<Resource>> results = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    /**
     * The latest search; disposing it runs its doFinally, which sets loading back to false.
     */
    private Disposable running;
    private String phrase;
    private String folderId;

    SearchViewModel(SearchRepository searchRepository, ResourceRepository resourceRepository, TransferHelper transferHelper,
            ContainerEvents containerEvents) {
        this.searchRepository = searchRepository;
        this.resourceRepository = resourceRepository;
        this.transferHelper = transferHelper;
        // Account changes are observed on the main thread, so the LiveData can be set directly; an
        // error of that stream goes to error.
        disposables.add(containerEvents.accountChangesObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (running != null) {
                        running.dispose();
                    }
                    clear();
                }, error::setValue));
    }

    public LiveData<List<Resource>> getResults() {
        return results;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    /**
     * A new phrase replaces a search still running; a blank one only clears the results.
     */
    public void search(String phrase, String folderId) {
        // A null phrase counts as blank, and trimming makes a whitespace-only phrase blank too.
        this.phrase = phrase == null ? "" : phrase.trim();
        this.folderId = folderId;
        if (running != null) {
            running.dispose();
        }
        if (this.phrase.isEmpty()) {
            clear();
            return;
        }
        loading.setValue(true);
        // Copied to a local so the callable searches this phrase even if a later call changes the
        // field before it runs.
        String searched = this.phrase;
        running = Single.fromCallable(() -> searchRepository.searchInNetwork(searched, folderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading.setValue(false))
                .subscribe(results::setValue, error::setValue);
        disposables.add(running);
    }

    public void download(Set<Resource> resources) {
        transferHelper.startDownload(resources);
    }

    /**
     * Results come from many folders: each folder's share goes to the trash in its own call, then
     * the search runs again.
     */
    public void moveToTrash(Collection<Resource> resources) {
        // A LinkedHashMap keeps the order in which folders first appear; e.g. A and B in folder X
        // with C in folder Y give two calls, [A, B] then [C].
        Map<String, List<Resource>> byParent = new LinkedHashMap<>();
        for (Resource resource : resources) {
            byParent.computeIfAbsent(resource.getParentResourceId(), parent -> new ArrayList<>()).add(resource);
        }
        // All groups go in one action on the io thread; if one call throws, the later groups are
        // skipped, the error is set and the search is not repeated. If search was never called,
        // phrase is null and the repeat only clears the results.
        disposables.add(Completable.fromAction(() -> {
                    for (List<Resource> siblings : byParent.values()) {
                        resourceRepository.moveToTrash(siblings);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> search(phrase, folderId), error::setValue));
    }

    private void clear() {
        results.setValue(Collections.emptyList());
    }

    @Override
    protected void onCleared() {
        // This also disposes the running search, as it was added to disposables.
        disposables.clear();
    }
}
