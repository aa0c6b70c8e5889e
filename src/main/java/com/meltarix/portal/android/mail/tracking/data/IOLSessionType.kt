package com.meltarix.portal.android.mail.tracking.data

/**
 * The body a reach-measurement (IOL) session reports to: SZM in Germany, ÖWA in Austria.
 */
enum class IOLSessionType {
    SZM,
    OEWA
}
