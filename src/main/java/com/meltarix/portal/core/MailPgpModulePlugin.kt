/*
 * Gives the PGP module its directory and service communicators for an account id. It looks up the
 * account's uuid in preferences and asks a new MailCommunicatorProvider for that account's mail
 * communicator. An unknown id passes a null uuid on to the provider.
 */
package com.meltarix.portal.core

import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.network.MailCommunicatorProvider

class MailPgpModulePlugin(private val preferences: Preferences) : PgpModule.PgpModulePlugin {

    override fun getDirectoryCommunicator(accountId: Long): PgpDirectoryCommunicator {
        // A new provider is created on each call; the two methods differ only in which
        // communicator they build from the mail communicator.
        return MailCommunicatorProvider().getMailCommunicator(preferences.getAccount(accountId)?.uuid).createPgpDirectoryNetworkCommunicator()
    }

    override fun getServiceCommunicator(accountId: Long): PgpServiceCommunicator {
        return MailCommunicatorProvider().getMailCommunicator(preferences.getAccount(accountId)?.uuid).createPgpNetworkCommunicator()
    }
}
