package com.meltarix.portal.trackandtrace.ui.orders

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.trackandtrace.views.ShipmentView
import com.meltarix.portal.trackandtrace.views.ShipmentViewsTest
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.StandInServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyOrdersActivityTest {

    private val servers = StandInServers.start(0)

    @After
    fun stop() = servers.stop()

    /**
     * This polls for about 10 s at most: up to 200 rounds, each running pending main-looper work
     * and then sleeping 50 ms. The final assert fails the test if the condition never became true.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) break
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /**
     * This builds row 0 fresh with no view to recycle, so after the adapter's data changes the
     * test calls it again instead of reusing an old row.
     */
    private fun row(list: ListView) = list.adapter.getView(0, null, list) as ViewGroup

    @Test
    fun anOrderShowsItsMerchantAndParcelWithItsHistoryAndIsArchivedAndRestored() {
        val account = SignedInAccount.create(servers, "olga@brand1.example")
        // The two steps, picked up in Berlin and delivered in Munich, become the parcel's history.
        // The later DELIVERED step is its current status.
        servers.trackAndTrace.addOrder("olga@brand1.example", "o1", "Shop 1", null, 0, 0, "m1", "s1", null,
            "2026-12-01T10:00", "PICKED_UP", "Berlin", "Picked up", null, "2026-12-02T09:00", "DELIVERED", "Munich", "Delivered", null)
        ShipmentViewsTest.loadLogosFrom(servers, RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity::class.java).putExtra("accountId", account.id)
        val list = Robolectric.buildActivity(MyOrdersActivity::class.java, intent).setup().get().findViewById<ListView>(R.id.list)
        // Orders load asynchronously, so the rows are read only once the adapter holds exactly one
        // order.
        await { list.adapter.count == 1 }

        val order = row(list)
        assertEquals("Shop 1", (order.getChildAt(0) as TextView).text.toString())
        val parcel = order.getChildAt(1) as ShipmentView
        assertEquals("Delivered", parcel.findViewById<TextView>(R.id.status_view_status).text.toString())
        parcel.findViewById<View>(R.id.info_image_view).performClick()
        // This advances the main looper's clock by 400 ms so that delayed work posted by the click
        // runs before the history is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // There is one history child per tracking step: two steps give two children.
        assertEquals(2, (parcel.findViewById<ViewGroup>(R.id.history_view)).childCount)

        (order.getChildAt(2) as Button).performClick()
        // Archiving changes the adapter's data, so the row is rebuilt and its third child is
        // expected to turn into a Restore button.
        await { (row(list).getChildAt(2) as Button).text == "Restore" }
        (row(list).getChildAt(2) as Button).performClick()
        await { (row(list).getChildAt(2) as Button).text == "Archive" }
    }
}
