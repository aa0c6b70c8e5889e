package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.CloudTestModule
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.search.DailyAggregationResponseConverter
import com.meltarix.portal.android.onlinestorage.search.SearchRepository
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The detail panel of the gallery: shows the item's details and saves an edited description.
 */
@RunWith(RobolectricTestRunner::class)
class MediaDetailViewModelTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    @Test
    fun showsTheDetailsAndSavesAnEditedDescription() {
        val user = "mia@example.com"
        val module = CloudTestModule(servers, user)
        servers.restFs.addFile(user, RestFsServer.ROOT, "b.jpg", "image/jpeg", ByteArray(3), 1L, 800)
        val search = SearchRepository(module.manager, DailyAggregationResponseConverter())
        val files = search.searchInNetwork("", RestFsServer.ROOT)
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediaBrowserActivity.start(opener, files[0], files)
        val gallery = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        waitFor { gallery.findViewById<TextView>(R.id.media_name).text == "b.jpg" }

        gallery.findViewById<View>(R.id.media_info).performClick()
        val panel = gallery.findViewById<TextView>(R.id.media_detail)
        waitFor { panel.text.contains("b.jpg, 3 B") }

        ViewModelProvider(gallery).get(files[0].resourceId, MediaDetailViewModel::class.java).onEditedDescription("Beach")
        waitFor { search.searchInNetwork("", RestFsServer.ROOT)[0].description == "Beach" }
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
