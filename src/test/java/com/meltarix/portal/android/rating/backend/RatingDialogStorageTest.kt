/*
 * Checks RatingDialogStorage, which keeps when the rating dialog was last shown and when its
 * buttons were pressed, stamping each date from a settable TimeProvider. Setting a config hash
 * arms the dialog until it is shown; the same hash arms it again only after a later click or a
 * reset, and showing clears the click dates. A second instance built from the context alone reads
 * the same dates. RatingDialogProperties is checked for its JSON field names and a round trip.
 */
package com.meltarix.portal.android.rating.backend

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.rating.TimeProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RatingDialogStorageTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Fake clock starting at 100; the tests move it so that each saved date gets a known value.
     */
    private val clock = object : TimeProvider {
        override var currentTime = 100L
    }
    private val storage = RatingDialogStorage(context, clock)

    @Test
    fun theDialogShowsOncePerConfigHashAndKeepsItsDatesAcrossInstances() {
        storage.setShouldShow(true, "h1")
        assertTrue(storage.shouldShow())

        // Stamps 100 as the shown date, and that disarms the dialog.
        storage.setLastDialogShownDate()
        assertFalse(storage.shouldShow())
        // the same config again does not bring the dialog back, a new one does
        storage.setShouldShow(true, "h1")
        assertFalse(storage.shouldShow())
        storage.setShouldShow(true, "h2")
        assertTrue(storage.shouldShow())

        clock.currentTime = 200
        storage.saveRateNowPressedDate()
        clock.currentTime = 300
        storage.saveDismissPressedDate()
        clock.currentTime = 400
        storage.saveFeedbackClickedDate()

        // Built without the clock, it still reads the dates saved above, so they are stored rather
        // than held in the first instance; its own currentTime comes from the system clock, hence
        // the 60-second check.
        val reopened = RatingDialogStorage(context)
        assertEquals(100, reopened.lastDialogShownDate)
        assertEquals(200, reopened.lastPositiveButtonClickDate)
        assertEquals(300, reopened.lastDismissClickedDate)
        assertEquals(400, reopened.lastNegativeButtonClickDate)
        assertTrue(System.currentTimeMillis() - reopened.currentTime < 60_000)
    }

    @Test
    fun aLaterClickOrAResetLetsTheSameHashApplyAgainAndShowingClearsTheClicks() {
        storage.setShouldShow(true, "h1")
        storage.setLastDialogShownDate()
        // A click after showing lets the same hash h1 arm the dialog again.
        storage.saveFeedbackClickedDate()
        storage.setShouldShow(true, "h1")
        assertTrue(storage.shouldShow())

        clock.currentTime = 500
        storage.saveRateNowPressedDate()
        // Showing at 500 zeroes both click dates, the rate click stamped at 500 included.
        storage.setLastDialogShownDate()
        assertEquals(0, storage.lastPositiveButtonClickDate)
        assertEquals(0, storage.lastNegativeButtonClickDate)
        assertEquals(500, storage.lastDialogShownDate)

        // reset zeroes the shown date, and afterwards the same hash h1 arms the dialog again.
        storage.reset()
        assertEquals(0, storage.lastDialogShownDate)
        storage.setShouldShow(true, "h1")
        assertTrue(storage.shouldShow())
    }

    @Test
    fun thePropertiesTravelUnderTheirJsonNames() {
        val json = ObjectMapper()
        val properties = RatingDialogProperties(1, 2, 3, 4, 5)
        val tree = json.valueToTree<com.fasterxml.jackson.databind.JsonNode>(properties)

        assertEquals(setOf("elapsedTimeSinceShown", "elapsedTimeSinceNegativeClicked", "elapsedTimeSinceRateClicked",
            "elapsedTimeSinceDismissClicked", "appStartCount"), tree.fieldNames().asSequence().toSet())
        // Reading the tree back gives an equal object, so each JSON name maps to its field in both
        // directions.
        assertEquals(properties, json.treeToValue(tree, RatingDialogProperties::class.java))
    }
}
