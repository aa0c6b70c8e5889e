/*
 * Persists rating dialog state in private SharedPreferences named after the package: a should-show
 * flag, a hash, and timestamps of the last showing and of each button click, where 0 means unset.
 * Times come from the injected TimeProvider through currentTime. Showing the dialog clears the
 * flag and the click timestamps, and setShouldShow writes the flag only when its hash differs from
 * the stored one. Every write uses apply(), so it reaches disk asynchronously.
 */
package com.meltarix.portal.android.rating.backend

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.rating.RealTimeProvider
import com.meltarix.portal.android.rating.TimeProvider
import timber.log.Timber

/**
 * Java callers may omit timeProvider, which then defaults to RealTimeProvider.
 */
class RatingDialogStorage @JvmOverloads constructor(
    context: Context,
    private val timeProvider: TimeProvider = RealTimeProvider()
) {

    private val sharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    internal val lastNegativeButtonClickDate: Long
        get() = sharedPreferences.getLong(PREF_NEGATIVE_BUTTON_CLICKED_DATE, 0)

    internal val lastDismissClickedDate: Long
        get() = sharedPreferences.getLong(PREF_DISMISS_CLICKED_DATE, 0)

    val lastPositiveButtonClickDate: Long
        get() = sharedPreferences.getLong(PREF_POSITIVE_BUTTON_CLICKED_DATE, 0)

    val lastDialogShownDate: Long
        get() = sharedPreferences.getLong(PREF_LAST_SHOWN_DATE, 0)

    /**
     * Leaves the should-show flag as it is but clears the stored hash, so the next setShouldShow
     * call with a different hash is applied.
     */
    fun reset() {
        resetClickEvents()
        sharedPreferences.edit()
            .putLong(PREF_LAST_SHOWN_DATE, 0)
            .putString(PREF_COCOS_HASH, "")
            .apply()
    }

    val currentTime: Long
        get() = timeProvider.currentTime

    /**
     * Clearing the click timestamps here keeps clicks from an earlier showing from counting
     * against this one.
     */
    internal fun setLastDialogShownDate() {
        sharedPreferences.edit().putLong(PREF_LAST_SHOWN_DATE, currentTime).apply()
        setDialogShown()
        resetClickEvents()
    }

    private fun resetClickEvents() {
        sharedPreferences.edit()
            .putLong(PREF_NEGATIVE_BUTTON_CLICKED_DATE, 0)
            .putLong(PREF_POSITIVE_BUTTON_CLICKED_DATE, 0)
            .putLong(PREF_DISMISS_CLICKED_DATE, 0)
            .apply()
    }

    private fun setDialogShown() = sharedPreferences.edit().putBoolean(PREF_SHOULD_SHOW, false).apply()

    /**
     * Also overwrites the hash. If "abc" was stored, a later setShouldShow(true, "abc") no longer
     * matches and writes the flag again.
     */
    internal fun saveFeedbackClickedDate() {
        sharedPreferences.edit()
            .putString(PREF_COCOS_HASH, "laterClicked")
            .putLong(PREF_NEGATIVE_BUTTON_CLICKED_DATE, currentTime)
            .apply()
    }

    internal fun saveRateNowPressedDate() =
        sharedPreferences.edit().putLong(PREF_POSITIVE_BUTTON_CLICKED_DATE, currentTime).apply()

    internal fun saveDismissPressedDate() =
        sharedPreferences.edit().putLong(PREF_DISMISS_CLICKED_DATE, currentTime).apply()

    internal fun setShouldShow(shouldShow: Boolean, hash: String) {
        // The stored hash defaults to an empty string when absent, and the hash and the flag are
        // written together in one edit.
        if (sharedPreferences.getString(PREF_COCOS_HASH, "") != hash) {
            sharedPreferences
                .edit()
                .putString(PREF_COCOS_HASH, hash)
                .putBoolean(PREF_SHOULD_SHOW, shouldShow)
                .apply()
        } else {
            Timber.d("Rating Dialog has not been reset because hash didn't changed.")
        }
    }

    internal fun shouldShow() = sharedPreferences.getBoolean(PREF_SHOULD_SHOW, false)

    companion object {
        private const val PREF_SHOULD_SHOW = "should_show_rating"
        private const val PREF_COCOS_HASH = "rating_hash"
        private const val PREF_LAST_SHOWN_DATE = "dialog_shown_timestamp"
        private const val PREF_NEGATIVE_BUTTON_CLICKED_DATE = "later_clicked_timestamp"
        private const val PREF_DISMISS_CLICKED_DATE = "dismiss_clicked_timestamp"
        private const val PREF_POSITIVE_BUTTON_CLICKED_DATE = "rate_clicked_timestamp"
    }
}
