package com.meltarix.portal.android.onlinestorage.fragment

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Carries the name dialog's results to the screen that opened it, told apart by the event tag.
 */
class ResourceNameDialogEventBus {

    private val events = PublishSubject.create<Pair<String, Result<ResourceNameDialogFragment.ResourceName, ResourceNameDialogFragment.ResourceNameError>>>()

    fun post(eventTag: String, result: Result<ResourceNameDialogFragment.ResourceName, ResourceNameDialogFragment.ResourceNameError>) {
        events.onNext(eventTag to result)
    }

    fun getEvents(eventTag: String): Observable<Result<ResourceNameDialogFragment.ResourceName, ResourceNameDialogFragment.ResourceNameError>> =
        events.filter { it.first == eventTag }.map { it.second }
}
