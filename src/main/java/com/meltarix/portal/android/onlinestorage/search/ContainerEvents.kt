/*
 * Exposes this screen's event sources as RxJava streams. Account changes and finished operations
 * come off an event bus through EventBusToRxJavaConverter as Flowables. Rename-dialog results,
 * network connectivity and timeline-altered signals arrive as Observables. Each method just hands
 * back one injected source or a ReactiveNetwork stream; the class keeps no state beyond its
 * constructor arguments.
 */
package com.meltarix.portal.android.onlinestorage.search

import android.content.Context

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.CopyResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result

import io.reactivex.Flowable
import io.reactivex.Observable

class ContainerEvents(
    private val context: Context,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val eventBusToRxJavaConverter: EventBusToRxJavaConverter,
    private val timelineAlteredEventBus: TimelineAlteredEventBus
) {

    /**
     * Passes on every GenericAccountEvent from the bus unfiltered, so subscribers must pick out
     * the account events they care about.
     */
    fun accountChangesObservable(): Flowable<GenericAccountEvent> =
        eventBusToRxJavaConverter.observeEventBus(GenericAccountEvent::class.java)

    /**
     * Only operations that are a MoveResourcesOperation or CopyResourcesOperation pass through. Every other
     * OperationFinishedEvent is dropped here.
     */
    fun folderChangesObservable(): Flowable<OperationFinishedEvent> =
        eventBusToRxJavaConverter
            .observeEventBus(OperationFinishedEvent::class.java)
            .filter { it.operation is MoveResourcesOperation || it.operation is CopyResourcesOperation }

    /**
     * Hands eventTag straight to the dialog event bus; each item is a Result holding either the
     * entered ResourceName or a ResourceNameError.
     */
    fun resourceRenameObservable(eventTag: String): Observable<Result<ResourceNameDialogFragment.ResourceName, ResourceNameDialogFragment.ResourceNameError>> =
        resourceNameDialogEventBus.getEvents(eventTag)

    /**
     * Connectivity comes from ReactiveNetwork, using the Context given at construction.
     */
    fun internetConnectivityObservable(): Observable<Connectivity> = ReactiveNetwork.observeNetworkConnectivity(context)

    /**
     * Items are typed Any, so subscribers can use each one only as a signal that the timeline
     * changed.
     */
    fun timelineAlteredObservable(): Observable<Any> = timelineAlteredEventBus.getEvents()
}
