package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Tells the share lists when the selected account's stored resources change.
 */
class RepositoryHelper(private val context: Context, private val onlineStorageAccountManager: OnlineStorageAccountManager) {

    /**
     * Emits once on subscription, so the list is read at once, then on every change.
     */
    fun observeDatabaseChanges(): Flowable<DatabaseChangedEvent> = Flowable.create({ emitter ->
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                emitter.onNext(DatabaseChangedEvent)
            }
        }
        onlineStorageAccountManager.selectedAccountId?.let {
            context.contentResolver.registerContentObserver(Contract.getURI(it), true, observer)
        }
        emitter.setCancellable { context.contentResolver.unregisterContentObserver(observer) }
        emitter.onNext(DatabaseChangedEvent)
    }, BackpressureStrategy.LATEST)
}
