/*
 * Drives the gallery's detail panel through two flows. The first opens the gallery straight on a
 * Trips folder, edits the description, renames twice and moves. The second opens it from the
 * explorer, where the folder's photos arrive late, and renames one photo before moving another
 * while the target screen is in front. Each check waits on the server search results or on the
 * gallery's views. The waits drain and advance the main looper, because loads, saves and the move
 * run off the main thread. A move is carried out by a service that the confirm starts, which the
 * test hands to DownloadQueueTest.runOnMainThread.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.TargetResourceListFragment
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragmentTest
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import com.meltarix.portal.android.onlinestorage.service.DownloadQueueTest
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The detail panel of the gallery: shows the item's details, saves an edited description, renames
 * (a taken name refused) and moves the item, the gallery staying on it; each photo's panel its own.
 */
@RunWith(RobolectricTestRunner::class)
class MediaDetailViewModelTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun showsTheDetailsAndSavesAnEditedDescriptionARenameAndAMove() {
        val user = "mia@example.com"
        val module = CloudTestModule(servers, user)
        val trips = servers.restFs.addFolder(user, RestFsServer.ROOT, "Trips")
        servers.restFs.addFile(user, trips, "b.jpg", "image/jpeg", ByteArray(3), 1L, 800)
        servers.restFs.addFile(user, trips, "c.jpg", "image/jpeg", ByteArray(3), 1L, 800)
        val search = SearchRepository(module.manager, DailyAggregationResponseConverter())
        // Sorted by name, so files[0] is b.jpg.
        val files = search.searchInNetwork("", trips).sortedBy { it.name }
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediaBrowserActivity.start(opener, files[0], files)
        val gallery = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        waitFor { gallery.findViewById<TextView>(R.id.media_name).text == "b.jpg" }

        gallery.findViewById<View>(R.id.media_info).performClick()
        val panel = gallery.findViewById<TextView>(R.id.media_detail)
        // The panel holds the name with its size, "3 B", and the parent folder's name.
        waitFor { panel.text.contains("b.jpg, 3 B") && panel.text.contains("Trips") }
        gallery.findViewById<EditText>(R.id.media_description).setText("Beach")
        // Typing the description is enough to save it; the wait ends once the server returns it
        // for b.jpg.
        waitFor { search.searchInNetwork("", trips).find { it.name == "b.jpg" }?.description == "Beach" }

        // The first name, "c", clashes with c.jpg and must raise the conflict toast; the second,
        // "d", succeeds and keeps the .jpg extension.
        for (name in listOf("c", "d")) {
            gallery.findViewById<View>(R.id.media_rename).performClick()
            // Lets the rename dialog fragment be shown before its views are looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = gallery.supportFragmentManager.findFragmentByTag(ResourceNameDialogFragment.TAG) as DialogFragment
            dialog.dialog!!.findViewById<EditText>(R.id.dialog_new_name).setText(name)
            (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            if (name == "c") waitFor { ShadowToast.getTextOfLatestToast() == gallery.getString(R.string.cloud_error_name_conflict) }
        }
        // b.jpg is now d.jpg, and c.jpg is untouched.
        waitFor { search.searchInNetwork("", trips).map { it.name }.sorted() == listOf("c.jpg", "d.jpg") }
        val name = gallery.findViewById<TextView>(R.id.media_name)
        waitFor { name.text == "d.jpg" }

        gallery.findViewById<View>(R.id.media_move).performClick()
        // The move opens the target screen for a result; confirming it without choosing a folder
        // moves d.jpg out of Trips to where a root search finds it.
        val target = Robolectric.buildActivity(TargetOperationActivity::class.java, shadowOf(gallery).nextStartedActivityForResult.intent).setup().get()
        target.findViewById<View>(R.id.target_confirm).performClick()
        DownloadQueueTest.runOnMainThread(shadowOf(module.app).nextStartedService)
        waitFor { search.searchInNetwork("", trips).map { it.name } == listOf("c.jpg") }
        assertTrue(search.searchInNetwork("d.jpg", RestFsServer.ROOT).any { it.name == "d.jpg" })
        // Once the move lands, the panel no longer names Trips, while the gallery stays on d.jpg.
        waitFor { !panel.text.contains("Trips") }
        assertEquals("d.jpg", name.text)
        gallery.findViewById<View>(R.id.media_next).performClick()
        waitFor { name.text == "c.jpg" }
    }

    @Test
    fun eachPhotosDetailsDescribeItAfterAnotherIsRenamedAndAMoveEndedBehindTheTargetScreenShows() {
        val user = "gil@brand1.example"
        // Signs the user in through the host, so the explorer below lists this account's files.
        SignedInAccount.create(servers, user)
        val coast = servers.restFs.addFolder(user, RestFsServer.ROOT, "Coast")
        val harbour = servers.restFs.addFolder(user, RestFsServer.ROOT, "Harbour")
        listOf("gull.jpg", "lighthouse.jpg", "pier.jpg").forEach { servers.restFs.addFile(user, coast, it, "image/jpeg", ByteArray(3), 1L, 800) }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val explorer = ExplorerFragment.newInstance(ExplorerFragment.ExplorerType.EXPLORER)
        // commitNow attaches the explorer at once, so its list view exists on the next line.
        host.supportFragmentManager.beginTransaction().replace(de.web.mobile.android.mail.R.id.module_container, explorer, "ExplorerFragment").commitNow()
        val files = explorer.requireView().findViewById<RecyclerView>(android.R.id.list)
        // Waits until the name is listed, then clicks the row at that adapter position.
        val tap = { list: RecyclerView, name: String ->
            waitFor { ExplorerFragmentTest.names(list).contains(name) }
            list.findViewHolderForAdapterPosition(ExplorerFragmentTest.names(list).indexOf(name))!!.itemView.performClick()
        }
        tap(files, "Coast")
        tap(files, "lighthouse.jpg")
        val opened = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val gallery = opened.get()
        val name = gallery.findViewById<TextView>(R.id.media_name)
        val panel = gallery.findViewById<TextView>(R.id.media_detail)
        val click = { id: Int -> gallery.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // the tapped photo shows alone until the folder's photos are listed
        waitFor { click(R.id.media_previous); name.text == "gull.jpg" }
        click(R.id.media_info)
        waitFor { panel.text.contains("gull.jpg") }
        click(R.id.media_next)
        click(R.id.media_info)
        waitFor { panel.text.contains("lighthouse.jpg") }
        click(R.id.media_rename)
        val dialog = gallery.supportFragmentManager.findFragmentByTag(ResourceNameDialogFragment.TAG) as DialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.dialog_new_name).setText("beacon")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The renamed photo keeps its .jpg extension.
        waitFor { name.text == "beacon.jpg" }
        click(R.id.media_previous)
        click(R.id.media_info)
        // The panel now describes gull.jpg in Coast, not the renamed photo.
        waitFor { panel.text.contains("gull.jpg") && panel.text.contains("Coast") }

        click(R.id.media_move)
        // the target folder screen in front until the move has ended
        opened.pause().stop()
        val target = Robolectric.buildActivity(TargetOperationActivity::class.java, shadowOf(gallery).nextStartedActivityForResult.intent).setup().get()
        tap((target.supportFragmentManager.findFragmentById(R.id.target_list) as TargetResourceListFragment).requireView().findViewById(android.R.id.list), "Harbour")
        target.findViewById<View>(R.id.target_confirm).performClick()
        // This time the move's service was started from the target screen.
        DownloadQueueTest.runOnMainThread(shadowOf(target).nextStartedService)
        // Bringing the gallery back must refresh the panel to show the new folder.
        opened.start().resume()
        waitFor { panel.text.contains("gull.jpg") && panel.text.contains("Harbour") }
        val search = SearchRepository(ComponentProvider.getApplicationComponent().onlineStorageAccountManager, DailyAggregationResponseConverter())
        assertEquals(listOf("beacon.jpg", "pier.jpg"), search.searchInNetwork("", coast).map { it.name }.sorted())
        assertEquals(listOf("gull.jpg"), search.searchInNetwork("", harbour).map { it.name })
        // gull.jpg, beacon.jpg and pier.jpg, each once
        assertEquals("gull.jpg", name.text)
        click(R.id.media_next)
        assertEquals("beacon.jpg", name.text)
        click(R.id.media_next)
        assertEquals("pier.jpg", name.text)
    }

    /**
     * Up to 200 rounds; idleFor moves the main looper's clock 50 ms ahead, and a real 50 ms sleep
     * gives background threads time to run (about 10 s in all).
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
