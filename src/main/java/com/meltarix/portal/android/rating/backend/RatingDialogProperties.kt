/*
 * Holds rating dialog settings mapped by Jackson: elapsed-time values tied to the dialog being
 * shown and to negative, rate and dismiss clicks, plus an app start count.
 */
package com.meltarix.portal.android.rating.backend

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class RatingDialogProperties(
    @JsonProperty("elapsedTimeSinceShown") var elapsedTimeSinceShown: Long,
    @JsonProperty("elapsedTimeSinceNegativeClicked") var elapsedTimeSinceNegativeClicked: Long,
    @JsonProperty("elapsedTimeSinceRateClicked") var elapsedTimeSinceRateClicked: Long,
    @JsonProperty("elapsedTimeSinceDismissClicked") var elapsedTimeSinceDismissClicked: Long,
    @JsonProperty("appStartCount") var appStartCount: Int
)
