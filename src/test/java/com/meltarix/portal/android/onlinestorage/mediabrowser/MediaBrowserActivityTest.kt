/*
 * Opens the gallery from an activity on a list that mixes a text file with two JPEGs, then steps
 * to the next item and trashes it. The gallery is built from the intent that
 * MediaBrowserActivity.start records on the opener. waitFor drains the main looper between checks,
 * because the shown name arrives from background work. The server root is then searched again to
 * see what is left.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The gallery of a list's photos and videos: opens on the chosen one, steps on, trashes.
 */
@RunWith(RobolectricTestRunner::class)
class MediaBrowserActivityTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun showsTheChosenPhotoStepsOnAndMovesOneToTheTrash() {
        val user = "mia@example.com"
        val module = CloudTestModule(servers, user)
        // Each file is 3 bytes; only the two JPEGs are images.
        listOf("a.txt" to "text/plain", "b.jpg" to "image/jpeg", "c.jpg" to "image/jpeg").forEach { (name, type) ->
            servers.restFs.addFile(user, RestFsServer.ROOT, name, type, ByteArray(3), 1L, 800)
        }
        val files = SearchRepository(module.manager, DailyAggregationResponseConverter()).searchInNetwork("", RestFsServer.ROOT)
            .sortedBy { it.name }
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediaBrowserActivity.start(opener, files[1], files)
        val gallery = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        val name = gallery.findViewById<TextView>(R.id.media_name)
        waitFor { name.text == "b.jpg" }

        gallery.findViewById<android.view.View>(R.id.media_next).performClick()
        waitFor { name.text == "c.jpg" }
        gallery.findViewById<android.view.View>(R.id.media_delete).performClick()

        // After c.jpg, the last item, is trashed, the gallery shows b.jpg, and the server root
        // keeps a.txt and b.jpg.
        waitFor { name.text == "b.jpg" }
        assertEquals(listOf("a.txt", "b.jpg"),
            SearchRepository(module.manager, DailyAggregationResponseConverter()).searchInNetwork("", RestFsServer.ROOT).map { it.name }.sorted())
    }

    /**
     * Up to 100 rounds of running queued main-looper tasks and sleeping 50 ms (about 5 s); the
     * final assert reports a timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
