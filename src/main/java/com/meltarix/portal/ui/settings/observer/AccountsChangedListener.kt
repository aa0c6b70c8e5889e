/*
 * Called by AccountsObserver on the main thread whenever the accounts change.
 */
package com.meltarix.portal.ui.settings.observer

interface AccountsChangedListener {
    fun onAccountsChanged()
}
