package com.meltarix.portal.android.mail.trackandtrace.database.entities.states

/**
 * Where a shipment is: stage 1 ordered, 2 on the road, 3 in delivery, 4 delivered; and what went
 * wrong there: status 0 nothing, 1 recipient not at home, 2 error, 3 warning, 4 unknown.
 */
data class TrackingState(val stage: Int, val status: Int) {
    companion object {
        @JvmField
        val INITIAL = TrackingState(1, 0)
    }
}
