/*
 * Drives StableTimelineFragment and TimelineFragment inside HostActivity against RestFS files of a
 * signed-in user. The shared scenario checks that each shows photos and videos from the root and
 * subfolders newest first, and that trashing a long-press selection removes the cell. Another test
 * taps a cell and starts MediaBrowserActivity from the captured intent to step to the previous
 * sibling. Each test must call ComponentProvider.init and Contract.initBaseUris before the
 * activity is built. Cells are found by their LayeredImageView content description; the looper is
 * idled and polled because loading finishes asynchronously.
 */
package com.meltarix.portal.android.onlinestorage.search

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FilesActionMode
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.search.stabletimeline.StableTimelineFragment
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.LayeredImageView
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.servers.RestFsServer
import stubs.servers.StandInServers

/**
 * The photo timelines of the cloud tab, network-only and persisted, against the RestFS stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineFragmentsTest {

    /**
     * Cast to MailApplication to reach hostApi for the account manager and ComponentProvider.
     */
    private val app = RuntimeEnvironment.getApplication() as MailApplication
    private val servers = StandInServers.start(0)
    private val user = "tim@brand1.example"

    @After
    fun stop() = servers.stop()

    /**
     * Same scenario for both fragment types.
     */
    @Test
    fun theStableTimelineShowsThePhotosAndTrashesTheSelectedOne() = showsThePhotosAndTrashesTheSelectedOne(StableTimelineFragment())

    @Test
    fun thePersistedTimelineShowsThePhotosAndTrashesTheSelectedOne() = showsThePhotosAndTrashesTheSelectedOne(TimelineFragment())

    @Test
    fun aTapOnAPhotoOpensTheGalleryOnItAmongItsSiblings() {
        SignedInAccount.create(servers, user)
        // The larger timestamp is the newer file, so beach.jpg is expected before dog.mp4.
        servers.restFs.addFile(user, RestFsServer.ROOT, "beach.jpg", "image/jpeg", ByteArray(3), 1_600_000_000_000L, 800)
        servers.restFs.addFile(user, RestFsServer.ROOT, "dog.mp4", "video/mp4", ByteArray(3), 1_500_000_000_000L, 800)
        // Must run before the activity is built, so the fragments find their component and content
        // URIs.
        ComponentProvider.init(app, OnlineStorageAccountManager(app, app.hostApi), null, app.hostApi)
        Contract.initBaseUris(app)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val timeline = StableTimelineFragment()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction()
            .replace(de.web.mobile.android.mail.R.id.module_container, timeline, "timeline").commitNow()
        val list = timeline.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { cells(list) == listOf("beach.jpg", "dog.mp4") }

        cellNamed(list, "dog.mp4").performClick()
        // Robolectric does not launch started activities; the gallery is built from the intent the
        // tap produced.
        val gallery = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val name = gallery.findViewById<TextView>(R.id.media_name)
        waitFor { name.text == "dog.mp4" }
        // Moving back from dog.mp4 lands on beach.jpg, so the gallery keeps the timeline's order.
        gallery.findViewById<View>(R.id.media_previous).performClick()
        waitFor { name.text == "beach.jpg" }
    }

    /**
     * The bound makes the fragment itself the FilesActionMode callback, so onMenuItemClick can be
     * called on it directly.
     */
    private fun <F> showsThePhotosAndTrashesTheSelectedOne(timeline: F) where F : Fragment, F : FilesActionMode.Callback {
        SignedInAccount.create(servers, user)
        val trip = servers.restFs.addFolder(user, RestFsServer.ROOT, "Trip")
        servers.restFs.addFile(user, RestFsServer.ROOT, "beach.jpg", "image/jpeg", ByteArray(3), 1_600_000_000_000L, 800)
        // Placed in a subfolder, so it appears only if the timeline spans subfolders.
        servers.restFs.addFile(user, trip, "dog.mp4", "video/mp4", ByteArray(3), 1_500_000_000_000L, 800)
        ComponentProvider.init(app, OnlineStorageAccountManager(app, app.hostApi), null, app.hostApi)
        Contract.initBaseUris(app)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .replace(de.web.mobile.android.mail.R.id.module_container, timeline, "timeline").commitNow()
        val list = timeline.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        waitFor { cells(list) == listOf("beach.jpg", "dog.mp4") }
        longPress(list, "dog.mp4")
        // Must return true, meaning the fragment handled the trash action for the current
        // selection.
        assertTrue(timeline.onMenuItemClick(RoboMenuItem(R.id.action_move_to_trash)))

        // Only beach.jpg remains once the trash has gone through.
        waitFor { cells(list) == listOf("beach.jpg") }
    }

    /**
     * Idles first so pending binds and layout land. Only attached children are read, and filtering
     * on LayeredImageView leaves out every view of another type.
     */
    private fun cells(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<LayeredImageView>()
            .map { it.contentDescription.toString() }
    }

    /**
     * single fails the test if no cell, or more than one cell, has the name.
     */
    private fun cellNamed(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.single { it is LayeredImageView && it.contentDescription == name }

    // the selection library selects on a long press gesture
    private fun longPress(list: RecyclerView, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val cell = cellNamed(list, name)
        // Center of the cell; left and top are relative to the list, the frame dispatchTouchEvent
        // expects.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        // Both events share this down time, so they form one gesture.
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advancing the looper clock one second, longer than the long-press timeout, lets the long
        // press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). The final assert fails the test if the
     * condition never held.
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
