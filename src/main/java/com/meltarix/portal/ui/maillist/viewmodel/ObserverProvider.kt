/*
 * Creates a new AccountsObserver with the held context and the given listener on each call.
 */
package com.meltarix.portal.ui.maillist.viewmodel

import android.content.Context
import com.meltarix.portal.ui.settings.observer.AccountsChangedListener
import com.meltarix.portal.ui.settings.observer.AccountsObserver

class ObserverProvider(private val context: Context) {

    fun provideAccountsObserver(listener: AccountsChangedListener) = AccountsObserver(context, listener)
}
