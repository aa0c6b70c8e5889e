/*
 * Starts HostActivity under Robolectric with the application's debuggable flag set or cleared,
 * then checks whether the debug drawer with the advertisement overrides exists. In the debuggable
 * case, an override picked in the drawer decides the ad network source that AdvertisementHelper
 * reports for the inbox placement.
 */
package com.meltarix.portal.debug

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.meltarix.portal.ads.AdPlacementProvider
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugDrawerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aDebugBuildsHostOffersTheAdOverridesWhichTheAdNetworkTakes() {
        // The flag is set before the activity is built, so setup already sees a debuggable
        // application.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The drawer is the first child of the content view, and it is opened at the end edge
        // without animation.
        val drawer = host.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DrawerLayout
        drawer.openDrawer(GravityCompat.END, false)

        host.findViewById<CheckBox>(R.id.debug_interstitial_override).isChecked = true
        host.findViewById<Spinner>(R.id.debug_interstitial_source).setSelection(0)
        // Lets the spinner's posted selection run before the ad configuration is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Position 0 is adition, so with the override on, the inbox ad network source follows the
        // drawer.
        assertEquals("adition", AdvertisementHelper(null).createAdConfiguration(host, AdPlacementProvider.INBOX).network!!.source)
    }

    @Test
    fun aReleaseBuildsHostHasNoDebugDrawer() {
        // Clears only the debuggable bit and keeps the other flags.
        context.applicationInfo.flags = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        assertNull(host.findViewById(R.id.debug_interstitial_override))
    }
}
