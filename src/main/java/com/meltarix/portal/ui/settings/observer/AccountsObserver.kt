package com.meltarix.portal.ui.settings.observer

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import com.meltarix.portal.android.database.MailProvider

/**
 * Tells the listener, on the main thread, of every change to the accounts of the mail database.
 */
class AccountsObserver(private val context: Context, private val listener: AccountsChangedListener) :
        ContentObserver(Handler(Looper.getMainLooper())) {

    fun register() {
        context.contentResolver.registerContentObserver(MailProvider.getAccountUri(context), true, this)
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean) {
        listener.onAccountsChanged()
    }
}
