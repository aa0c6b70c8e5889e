/*
 * Runs the app's WorkManager workers against local servers. Before each test, the shadow
 * ConnectivityManager reports a network with internet and validated capabilities, and a
 * WorkManagerImpl delegate is installed whose task executor runs tasks inline. awaitWork polls a
 * unique work by name until a condition holds or ten seconds pass, idling the main looper each
 * round. The tests cover the post-avise state refresh, scheduled through the config blocks or
 * directly, and the smart inbox permission reload, including success and retry after a refused or
 * unreachable server.
 */
package com.meltarix.portal.jobs

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.meltarix.portal.account.Account
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.FeaturesJson
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.post.PostAviseState
import com.meltarix.portal.commands.login.OAuth2LoginController
import com.meltarix.portal.network.SignedInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    private val servers = StandInServers.start(0)
    private val component = ComponentProvider.getApplicationComponent()
    private val context = component.mailApplication
    private val preferences = component.preferences

    @Before
    fun startWorkManagerOnAValidatedNetwork() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Gives the active network internet and validated capabilities, so network checks during
        // the work see a usable connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // WorkManager's own database in memory, its bookkeeping on the test's thread
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build(),
            WorkManagerTaskExecutor { it.run() }, true))
    }

    @After
    fun stop() {
        // Clearing the delegate stops the next test from getting this WorkManager and its queued
        // work.
        WorkManagerImpl.setDelegate(null)
        servers.stop()
    }

    /**
     * An account signed in at the stand-ins, whose PAC document points at them.
     */
    private fun signedIn(email: String): Account = SignedInAccount.create(servers, email)

    private fun awaitWork(name: String, done: (WorkInfo) -> Boolean): WorkInfo {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling the main looper lets anything posted to it run between polls.
            shadowOf(Looper.getMainLooper()).idle()
            // single() throws unless exactly one work item exists under the unique name.
            val info = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single()
            // On timeout the last WorkInfo is still returned, so the caller's asserts show the
            // state the work reached.
            if (done(info) || System.currentTimeMillis() > deadline) {
                return info
            }
            Thread.sleep(20)
        }
    }

    @Test
    fun aConfigWithPostAviseSchedulesTheRefreshOfTheAccountsStates() {
        val brandOne = signedIn("anna@brand1.example")
        val mailcom = signedIn("ben@brand2.example")
        servers.postAvise.setStatus("anna@brand1.example", "ACTIVATED")
        servers.postAvise.setStatus("ben@brand2.example", "ACTIVATED")

        // Every block stores the document first; the hooks run only after that, and here they
        // schedule the PostAviseUserStateUpdateWorker that is awaited below.
        component.configBlocks.forEach { it.persistConfiguration(ConfigDocument(features = FeaturesJson(postAviseEnabled = true))) }
        component.configBlocks.forEach { it.postConfigHook() }

        // Waits on the account's stored state, not the work's, since that state is the result
        // being checked.
        awaitWork("PostAviseUserStateUpdateWorker") { brandOne.postAviseState == PostAviseState.ACTIVATED }
        assertEquals(PostAviseState.ACTIVATED, brandOne.postAviseState)
        // not offered to the brand, so not asked for
        assertEquals(PostAviseState.UNKNOWN, mailcom.postAviseState)
    }

    @Test
    fun aRefusedPostAviseRequestIsRetried() {
        val account = signedIn("anna@brand1.example")
        // Without its refresh token the account's request is refused, so the work should be
        // retried rather than succeed.
        OAuth2LoginController().deleteRefreshToken(account)
        component.configBlocks.forEach { it.persistConfiguration(ConfigDocument(features = FeaturesJson(postAviseEnabled = true))) }

        // No postConfigHook here; the worker is scheduled directly after the config is stored.
        PostAviseUserStateUpdateWorker.schedule(context)

        val info = awaitWork("PostAviseUserStateUpdateWorker") { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
        // Exactly one attempt was made, the work is queued again, and the account's state stays
        // UNKNOWN.
        assertEquals(1, info.runAttemptCount)
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(PostAviseState.UNKNOWN, account.postAviseState)
    }

    @Test
    fun theSmartInboxPermissionsAreReloadedFromThePermissionCenter() {
        val account = signedIn("anna@brand1.example")
        // SI_SMART_INBOX is granted and SI_TRACK_AND_TRACE refused; the asserts below expect the
        // newsletter flag on and the orders category off.
        servers.permissions.grant("anna@brand1.example", "SI_SMART_INBOX", true)
        servers.permissions.grant("anna@brand1.example", "SI_TRACK_AND_TRACE", false)

        SmartInboxPermissionsReloadWorker.schedule(context, account.uuid)

        // The unique work name includes the account uuid, so each account has its own reload.
        val info = awaitWork("SmartInboxPermissionsUpdateWorker-" + account.uuid) { it.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertTrue(account.isSmartInboxNewsletterActive)
        assertFalse(account.isOrdersCategoryActive)
    }

    @Test
    fun aPermissionReloadThatCannotReachItsServerIsRetried() {
        val account = signedIn("anna@brand1.example")
        // Stopping the servers before scheduling makes the reload's request fail.
        servers.stop()

        SmartInboxPermissionsReloadWorker.schedule(context, account.uuid)

        // After one failed attempt the work is ENQUEUED again, and the account's newsletter flag
        // stays false.
        val info = awaitWork("SmartInboxPermissionsUpdateWorker-" + account.uuid) { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertFalse(account.isSmartInboxNewsletterActive)
    }
}
