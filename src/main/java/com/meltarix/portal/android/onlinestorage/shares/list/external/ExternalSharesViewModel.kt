/*
 * Loads the external shares list off the main thread and exposes it through three LiveData
 * streams. Each load emits a loading snapshot, then a done or error snapshot. publishState
 * compares each one against the last published snapshot and pushes only the fields that changed.
 * Account events reset the snapshot and reload, share-alteration events reload, and deletions
 * reload on success. initialize must be called before anything is shown, and the subscriptions
 * held in disposables end in onCleared.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.search.EventBusToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus
import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState
import com.meltarix.portal.android.onlinestorage.utils.Unique
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ExternalSharesViewModel(
    private val connectedSharesRepository: ConnectedSharesRepository,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val eventBus: EventBusToRxJavaConverter
) : ViewModel() {

    val sharesList = MutableLiveData<List<ExternalShareListItem>>()
    val loadingState = MutableLiveData<LoadingState>()
    val errorState = SingleLiveData<Throwable>()

    /**
     * Last published snapshot; only publishState and onAccountChanged replace it.
     */
    private var sharesState = ExternalSharesState()
    private val disposables = CompositeDisposable()

    /**
     * Each call adds two more event subscriptions, so call it once.
     */
    fun initialize() {
        refreshShares()
        observeForAccountChanges()
        observeForExternalShareChanges()
    }

    private fun observeForAccountChanges() {
        disposables.add(
            eventBus.observeEventBus(GenericAccountEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    onAccountChanged()
                }
        )
    }

    private fun observeForExternalShareChanges() {
        disposables.add(
            externalShareAlteredEventBus.events
                .filter { it != null }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    Timber.d("External share altered, refreshing the list!")
                    refreshShares()
                }
        )
    }

    /**
     * The snapshot is read now, so the emitted states are built from it even if another refresh
     * publishes first.
     */
    fun refreshShares() {
        disposables.add(
            getSharesStateFromNetwork(sharesState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { newSharesState ->
                        publishState(newSharesState)
                    },
                    { Timber.e(it) }
                )
        )
    }

    @SuppressLint("CheckResult")
    fun deleteShare(resources: List<ExternalShareListItem.Resource>) {
        Single.fromCallable {
            resources.forEach {
                connectedSharesRepository.deleteShare(it.resource.shareHash)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                refreshShares()
            }, {
                Timber.w(it, "Error while deleteShare()")
                errorState.call()
            })
    }

    private fun getSharesStateFromNetwork(state: ExternalSharesState): Flowable<ExternalSharesState> =
        Flowable.fromCallable { connectedSharesRepository.getSharesWithSection() }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { shares ->
                state.copy(shares = shares, state = LoadingState.NETWORK_DONE)
            }
            .startWith(state.copy(state = LoadingState.NETWORK_LOADING))
            .onErrorReturn {
                Timber.w(it, "Error in getSharesModelFromServer()")
                state.copy(state = LoadingState.NETWORK_ERROR, exception = Unique(it))
            }

    private fun publishState(newSharesState: ExternalSharesState) {
        val currentState = sharesState

        if (currentState.exception != newSharesState.exception) {
            errorState.value = newSharesState.exception?.get()
        }

        if (currentState.state != newSharesState.state) {
            loadingState.value = newSharesState.state
        }

        if (currentState.shares != newSharesState.shares) {
            sharesList.value = newSharesState.shares
        }
        sharesState = newSharesState
    }

    private fun onAccountChanged() {
        // Dropping the old snapshot keeps the previous account's shares and error out of the new
        // load, and lets the new load publish its fields again.
        sharesState = ExternalSharesState()
        refreshShares()
    }

    override fun onCleared() {
        disposables.clear()
    }
}
