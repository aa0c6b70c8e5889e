/*
 * Drives ConnectivityManagerWrapper through Robolectric's shadow ConnectivityManager. network()
 * builds a connected NetworkInfo of a given type and subtype. Each test sets it, or null, as the
 * active network before querying the wrapper. The first test also replaces the active network
 * after the wrapper is built, showing that the wrapper reads the current network on each call.
 */
package com.meltarix.portal.helper

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConnectivityManagerWrapperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java)!!)

    private fun network(type: Int, subtype: Int) = ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)

    @Test
    fun answersFromTheActiveNetwork() {
        // LTE is the subtype of a TYPE_MOBILE network; getActiveNetworkType below returns that
        // subtype.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        val wrapper = ConnectivityManagerWrapper(context)

        assertTrue(wrapper.isConnectedToInternet())
        assertTrue(wrapper.hasMobileInternet())
        assertFalse(wrapper.hasWifi())
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, wrapper.getActiveNetworkType())

        // Same wrapper instance, new active network: its answers change without being rebuilt.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0))
        assertTrue(wrapper.hasWifi())
        assertFalse(wrapper.hasMobileInternet())
    }

    @Test
    fun noActiveNetworkIsNoConnection() {
        connectivity.setActiveNetworkInfo(null)
        val wrapper = ConnectivityManagerWrapper(context)

        assertFalse(wrapper.isConnectedToInternet())
        // With no active network the wrapper returns 0 for the type and null for the name rather
        // than throwing.
        assertEquals(0, wrapper.getActiveNetworkType())
        assertEquals(null, wrapper.getActiveNetworkTypeName())
    }
}
