/*
 * Feeds the internal shares list screen from SharesRepository. Two streams produce
 * InternalSharesState snapshots: a long-lived database observer, started by initialize and
 * restarted by onAccountChanged, and one-off network syncs started by refreshShares. Each snapshot
 * reaches publishState on the main thread, which compares it with the last published snapshot and
 * pushes only the changed parts to three LiveData outputs: the share list, the loading state and a
 * single-shot error. onCleared disposes the sync subscriptions and the database subscription.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltarix.portal.android.lib.architecture.SingleLiveData;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState;
import com.meltarix.portal.android.onlinestorage.utils.Unique;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The ViewModel
 * <p>
 * Contains all logic, does all communication with the Model and provides its data to the View using LiveData.
 */
public class InternalSharesViewModel extends ViewModel {

    //Needed for the propagation of Lists, the view should observe this to get the latest list of shares
    private MutableLiveData<List<InternalShareListItem>> sharesList = new MutableLiveData<>();

    /*Needed for the propagation of Values like boolean or enums. In this case the view should observe this to get
     latest loading state (eg. to know if we are currently loading)*/
    private MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();

    /*Needed for the SingleLiveData implementation. The view should observe this to get the latest error state (e.g. to
    show a Snackbar when something goes wrong)*/
    private SingleLiveData<Throwable> errorState = new SingleLiveData<>();

    /*Needed for to know what changed in the state, so no ui changes will be performed or error state will be set if
    nothing changed*/
    private InternalSharesState sharesState = new InternalSharesState();

    /**
     * Collects one subscription per refreshShares call; they pile up until onCleared clears them
     * all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * At most one database subscription is live at a time: observeDatabaseChanges disposes the
     * previous one before it assigns a new one here.
     */
    private Disposable dbUpdatesDisposable = null;

    private final SharesRepository sharesRepository;

    InternalSharesViewModel(SharesRepository sharesRepository) {
        this.sharesRepository = sharesRepository;
    }

    void initialize() {
        observeDatabaseChanges();
    }

    private void observeDatabaseChanges() {
        // Disposing first means a repeated call, such as one from onAccountChanged, does not leave
        // two observers publishing into the same state.
        dispose(dbUpdatesDisposable);
        // throttleLatest with emitLast true emits the first update at once, then at most one per
        // 100 ms window, keeping the latest. For example, updates at 0, 30 and 60 ms yield reads
        // at 0 ms and about 100 ms. The database read runs on the io thread, and the Builder
        // lambda runs on the main thread, where publishState also writes sharesState.
        dbUpdatesDisposable = sharesRepository.observeDatabaseUpdates()
                .throttleLatest(100L, TimeUnit.MILLISECONDS, true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(ignored -> sharesRepository.getSharesWithSectionFromDb())
                .observeOn(AndroidSchedulers.mainThread())
                .map(shares -> {
                    InternalSharesState newState = new InternalSharesState.Builder(sharesState)
                            .setShares(shares)
                            .setState(LoadingState.DB_DONE)
                            .build();
                    Timber.d("getSharesFromDb: %s", newState);
                    return newState;
                })
                .onErrorReturn(it -> {
                    Timber.e(it, "Error in observeDatabaseChanges()");
                    CrashInfo.submitHandledCrash(it, "Error while observeDatabaseChanges()");
                    // This turns the error into a DB_ERROR snapshot that keeps the previous share
                    // list. The stream then completes, so no further database updates are seen
                    // until observeDatabaseChanges is called again.
                    return new InternalSharesState.Builder(sharesState)
                            .setState(LoadingState.DB_ERROR)
                            .setException(new Unique<>(it))
                            .build();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> Timber.e("doOnComplete"))
                .subscribe(this::publishState, it -> {
                    Timber.w(it, "Error while observeDatabaseChanges(). It shouldn't happen");
                    CrashInfo.submitHandledCrash(it, "Error while observeDatabaseChanges()");
                });
    }

    /**
     * Each call starts an independent sync. Errors inside it are already turned into NETWORK_ERROR
     * snapshots, so this consumer only logs failures raised after onErrorReturn, such as one
     * thrown from publishState.
     */
    public void refreshShares() {
        disposables.add(
                getSharesStateFromNetwork()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::publishState,
                                it -> Timber.w(it, "Error while getSharesModelFromServer()")));
    }

    private Flowable<InternalSharesState> getSharesStateFromNetwork() {
        // The first snapshot emitted is NETWORK_LOADING, built from sharesState when this method
        // is called. For each value the sync emits, the list is re-read from the database and a
        // NETWORK_DONE snapshot is built from sharesState at that moment. A failure anywhere
        // before onErrorReturn becomes NETWORK_ERROR, with the previous list kept.
        return sharesRepository.performSyncShares()
                .toFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(ignore -> sharesRepository.getSharesWithSectionFromDb())
                .observeOn(AndroidSchedulers.mainThread())
                .map(shares -> new InternalSharesState.Builder(sharesState)
                        .setShares(shares)
                        .setState(LoadingState.NETWORK_DONE)
                        .build())
                .startWith(new InternalSharesState.Builder(sharesState)
                        .setState(LoadingState.NETWORK_LOADING)
                        .build())
                .onErrorReturn(it -> {
                    Timber.w(it, "Error in getSharesModelFromServer()");
                    return new InternalSharesState.Builder(sharesState)
                            .setState(LoadingState.NETWORK_ERROR)
                            .setException(new Unique<>(it))
                            .build();
                });
    }

    /**
     * Maps shares to resource IDs in iteration order; an empty collection passes an empty list.
     * The method publishes no state of its own.
     */
    public void deleteShares(Collection<Resource> shares) {
        List<String> resourceIds = new ArrayList<>(shares.size());
        for (Resource share : shares) {
            resourceIds.add(share.getResourceId());
        }
        sharesRepository.requestDeleteShares(resourceIds);
    }

    /**
     * Fires each output only on change. With old state DB_DONE and a new NETWORK_LOADING snapshot
     * carrying the same list, only loadingState updates. An error fires only when it is non-null
     * and not equal to the old one, so a Unique copied forward by a Builder does not fire twice.
     * sharesState is replaced last, and since LiveData.setValue requires the main thread, so does
     * this method.
     */
    private void publishState(final InternalSharesState newState) {
        final InternalSharesState oldState = sharesState;
        if (newState.getException() != null && !Objects.equals(oldState.getException(), newState.getException())) {
            errorState.setValue(newState.getException().get());
        }
        if (!Objects.equals(oldState.getState(), newState.getState())) {
            loadingState.setValue(newState.getState());
        }
        if (!Objects.equals(oldState.getShares(), newState.getShares())) {
            sharesList.setValue(newState.getShares());
        }
        sharesState = newState;
    }

    void onAccountChanged(boolean needsUpdate) {
        // Refreshing from the network is optional, but the database observer is always restarted,
        // which also revives a database stream that ended after an error.
        if (needsUpdate) {
            this.refreshShares();
        }
        observeDatabaseChanges();
    }

    @Override
    protected void onCleared() {
        // Clears the network subscriptions and stops the database observer, so no state is
        // published after the ViewModel is cleared.
        disposables.clear();
        dispose(dbUpdatesDisposable);
    }

    private void dispose(final Disposable disposable) {
        // Null-safe and idempotent, so it can run before the first subscription exists or on one
        // that is already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The three getters expose the mutable holders as read-only LiveData, so only this class can
     * publish values.
     */
    public LiveData<List<InternalShareListItem>> getSharesList() {
        return sharesList;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public LiveData<Throwable> getErrorState() {
        return errorState;
    }

}
