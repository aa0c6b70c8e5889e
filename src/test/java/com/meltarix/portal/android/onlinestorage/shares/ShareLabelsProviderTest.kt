/*
 * Checks ShareLabelsProvider's English labels for share expiration, permission and status, using
 * the real ShareExpirityDecider the provider is built with. Expiration times lie ten days either
 * side of the current time and are expected in dd.MM.yyyy form in the default locale.
 */
package com.meltarix.portal.android.onlinestorage.shares

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShareLabelsProviderTest {

    private val decider = ShareExpirityDecider()
    private val labels = ShareLabelsProvider(RuntimeEnvironment.getApplication(), decider)
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    @Test
    fun labelsAShareByItsExpiration() {
        // Ten days keeps both times well away from the current day whatever the time zone.
        val future = System.currentTimeMillis() + 10 * day
        val past = System.currentTimeMillis() - 10 * day
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

        assertEquals("Never expires", labels.getShareExpirationFullText(-1L))
        assertEquals("Expires on " + format.format(Date(future)), labels.getShareExpirationFullText(future))
        assertEquals("Expired on " + format.format(Date(past)), labels.getShareExpirationFullText(past))
        // 1 marks an expiration the share's owner did not reveal.
        assertEquals("", labels.getShareExpirationFullText(1L))
        assertEquals("Available until " + format.format(Date(future)), labels.getExternalShareExpirationDateText(future))
    }

    @Test
    fun labelsPermissionAndStatus() {
        assertEquals("Can view and edit", labels.getSharePermissionText(true))
        assertEquals("Can view", labels.getSharePermissionText(false))
        assertEquals("Expired", labels.getShareStatusText(true))
        assertEquals("Active", labels.getShareStatusText(false))
        assertEquals("You can edit", labels.getExternalSharePermissionText(true))
        // A read-only external share gets no permission label at all.
        assertEquals("", labels.getExternalSharePermissionText(false))
        assertTrue(decider.isEverlasting(0L))
        assertFalse(decider.isExpired(-1L))
    }
}
