/*
 * Runs a vacuum on the mail provider's database, but only when that provider runs in this process,
 * and reports any failure to the crash manager instead of throwing.
 */
package com.meltarix.portal.commands.housekeeping

import android.annotation.SuppressLint
import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.trackingcrashes.CrashManager
import timber.log.Timber

class CompressMailDbsCommand(
    val context: Context,
    val preferences: Preferences,
    val crashManager: CrashManager
) {

    @SuppressLint("Recycle")
    fun executeVacuumCommand() {
        try {
            val providerClient = context.contentResolver.acquireContentProviderClient(MailProvider.getAuthority(context))
            providerClient?.use {
                val localContentProvider = providerClient.localContentProvider
                // The local provider is only available when the provider runs in this process; in
                // any other case, including a null client, nothing is vacuumed.
                if (localContentProvider is MailProvider) {
                    localContentProvider.vacuum()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            crashManager.submitHandledCrash(e, "cleaning mail.db failed")
        }
    }
}
