/*
 * Tests the advertisement debug panel. open() creates the module, inflates its view into a
 * FrameLayout and calls onOpened, as a drawer would when showing it. Edits made in the view reach
 * the debug preferences when the panel closes or stops, and a newly opened panel shows them again.
 * A timeout that is not a number is refused on stop, with a toast.
 */
package com.meltarix.portal.debug

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.AdvertisementConfigBlock
import de.web.mobile.android.mail.R
import io.jaldenia.debugdrawer.base.DebugModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdvertisementModuleTest {

    private val context = ComponentProvider.getApplicationComponent().mailApplication
    /**
     * The preferences the module writes to, read here to check what it stored.
     */
    private val debug = context.getSharedPreferences(AdvertisementModule.ADVERTISEMENT_DEBUG_PREFERENCES, Context.MODE_PRIVATE)

    private fun open(): Pair<DebugModule, android.view.View> {
        val module: DebugModule = AdvertisementModule(context)
        val view = module.onCreateView(LayoutInflater.from(context), FrameLayout(context))
        module.onOpened()
        return module to view
    }

    @Test
    fun thePanelShowsAndKeepsTheAdvertisementOverrides() {
        val (module, view) = open()
        val override = view.findViewById<CheckBox>(R.id.debug_interstitial_override)!!
        val source = view.findViewById<Spinner>(R.id.debug_interstitial_source)!!
        val timeout = view.findViewById<EditText>(R.id.debug_iba_timeout)!!
        // With the override unchecked the source spinner is disabled, and the timeout shows 3000
        // when nothing is stored.
        assertFalse(source.isEnabled)
        assertEquals("3000", timeout.text.toString())

        override.isChecked = true
        // Position 1 is stored as doubleclick.
        source.setSelection(1)
        // Runs the main looper's queued work, so that the spinner's posted selection callback has
        // run before onClosed.
        shadowOf(Looper.getMainLooper()).idle()
        view.findViewById<CheckBox>(R.id.debug_interstitial_capping)!!.isChecked = true
        timeout.setText("4500")
        // onClosed writes the view's values to the debug preferences checked below.
        module.onClosed()

        assertTrue(source.isEnabled)
        assertTrue(debug.getBoolean(AdvertisementModule.INTERSTITIALS_DEBUG_OVERRIDE, false))
        assertTrue(debug.getBoolean(AdvertisementModule.INTERSTITIALS_DEBUG_CAPPING, false))
        assertEquals("doubleclick", debug.getString(AdvertisementModule.INTERSTITIALS_DEBUG_SOURCE, null))
        // the ads take the panel's timeout over the config's
        val configStorage = context.getSharedPreferences(ConfigBlock.STORAGE_NAME, Context.MODE_PRIVATE)
        assertEquals(4500L, AdvertisementConfigBlock({ configStorage }, context).getInboxAdTimeout())

        // A fresh module reads the stored values back: timeout 4500 and source position 1.
        val (_, reopened) = open()
        assertEquals("4500", reopened.findViewById<EditText>(R.id.debug_iba_timeout)!!.text.toString())
        assertEquals(1, reopened.findViewById<Spinner>(R.id.debug_interstitial_source)!!.selectedItemPosition)
    }

    @Test
    fun aTimeoutThatIsNoNumberIsRefusedAndTheOldOneKept() {
        // apply is enough here, because reads from the same SharedPreferences instance see the
        // value at once.
        debug.edit().putLong(AdvertisementModule.IBA_DEBUG_TIMEOUT_DEBUG, 2000).apply()
        val (module, view) = open()
        view.findViewById<EditText>(R.id.debug_iba_timeout)!!.setText("soon")

        // On stop, the text soon cannot be read as a number, so the stored 2000 stays and a toast
        // quotes the refused text.
        module.onStop()

        assertEquals(2000L, debug.getLong(AdvertisementModule.IBA_DEBUG_TIMEOUT_DEBUG, 0))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("soon"))
    }
}
