/*
 * Signs an account in against local servers, turns on the inbox ad in every config block, and then
 * checks which screens carry an AdView and what its ad request holds. The first adapter row of the
 * inbox list holds an ad requested with the inbox placement and the account's brand, while another
 * folder's list has none. The lock screen shows its own slot with the same brand, and adView digs
 * the ad view out of each view tree.
 */
package com.meltarix.portal.ads

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.meltarix.portal.cocosconfig.network.AdvertisementJson
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maillist.view.MailListFragment
import com.meltarix.portal.ui.pinlock.LockScreenActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.StandInServers

@RunWith(RobolectricTestRunner::class)
class AdSlotsTest {

    /**
     * Started for each test instance and stopped in stop after each test.
     */
    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    /**
     * Depth-first search that returns the first AdView at or under view, or null when the tree
     * holds none.
     */
    private fun adView(view: View): AdView? = when (view) {
        is AdView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { adView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theInboxAndTheLockScreenShowTheirAdSlotsAskedWithTheAccountsRequest() {
        val account = SignedInAccount.create(servers, "anna@brand1.example")
        // The same document goes to each block, so every block carries googleInboxAd = true.
        ComponentProvider.getApplicationComponent().configBlocks.forEach {
            it.persistConfiguration(ConfigDocument(advertisement = AdvertisementJson(googleInboxAd = true)))
        }
        // the sign-in stored the account's inbox and trash
        val trash = FolderProviderClient(RuntimeEnvironment.getApplication()).getMailFolderByType(account.id, 3).id
        // The brand expected in both ad requests, as AdvertisementHelper derives it for this
        // account.
        val brand = AdvertisementHelper(account.uuid).getAccountBrand(null)

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val list = host.findViewById<ListView>(R.id.list)
        // the list's header, above the mails
        val inboxAd = adView(list.adapter.getView(0, null, list))!!.request
        assertEquals("inbox", inboxAd.customTargeting.getString("placement"))
        assertEquals(brand, inboxAd.customTargeting.getString("brand"))
        // personalised or not, as the account's opt-out says
        assertNotNull(inboxAd.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))

        // other folders have no ad
        (host.currentMainFragment as MailListFragment).onFolderSelected(trash)
        // Position 0 of the same list now holds a row with no AdView in it.
        assertNull(adView(list.adapter.getView(0, null, list)))

        val lock = Robolectric.buildActivity(LockScreenActivity::class.java).setup().get()
        val lockAd = adView(lock.findViewById(R.id.lock_screen_ad))!!.request
        assertEquals("lockscreen", lockAd.customTargeting.getString("placement"))
        assertEquals(brand, lockAd.customTargeting.getString("brand"))
    }
}
