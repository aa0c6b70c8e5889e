/*
 * Checks that MailSyncJob fetches each account's tgpOptOut flag from the Mobsi profile server, and
 * that AdvertisementHelper turns it into the npa extra of the AdMob request. The npa helper builds
 * the inbox ad configuration for one account UUID and reads npa from the request's network extras.
 * Once any account on the device has opted out, ads for the other accounts also carry npa 1.
 */
package com.meltarix.portal.manager

import com.google.ads.mediation.admob.AdMobAdapter
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.evernotejob.MailSyncJob
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class MobsiOptOutTest {

    private val servers = StandInServers.start(0)
    private val context = ComponentProvider.getApplicationComponent().mailApplication

    @After
    fun stop() = servers.stop()

    /**
     * The !! makes an inbox placement without a network fail the test with an exception instead of
     * returning null.
     */
    private fun npa(uuid: String): String? {
        val helper = AdvertisementHelper(uuid)
        return helper.createAdConfiguration(context, AdPlacement("inbox", 30)).network!!
            .createAdRequest(helper.getAdTargeting()).getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa")
    }

    @Test
    fun theDailyMobsiFetchBringsEachUsersAdOptOutIntoTheAdRequest() {
        servers.mobsi.profile("fred@example.com").put("tgpOptOut", 0)
        servers.mobsi.profile("gina@example.com").put("tgpOptOut", 1)
        val fred = SignedInAccount.create(servers, "fred@example.com")
        MailSyncJob().syncAccounts()
        // Each getTGPOptOut call passes the opposite of the expected value, so the asserted value
        // cannot simply be the argument handed back.
        assertEquals(0, MobsiManager(fred).getTGPOptOut(1))
        assertEquals("0", npa(fred.uuid))

        // a second user who opted out: no personalised ads for the device's accounts
        val gina = SignedInAccount.create(servers, "gina@example.com")
        MailSyncJob().syncAccounts()
        assertEquals(1, MobsiManager(gina).getTGPOptOut(0))
        // The first account's own profile still says 0, yet after the second account's sync its ad
        // request carries npa 1.
        assertEquals("1", npa(fred.uuid))
    }
}
