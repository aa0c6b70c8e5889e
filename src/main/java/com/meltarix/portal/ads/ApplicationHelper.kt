package com.meltarix.portal.ads

import javax.inject.Inject

class ApplicationHelper @Inject constructor() {

    /**
     * The version code of a version name as the build numbers it: "6.16.4" gives 616004 (major,
     * then minor and patch in three digits each). A name not of that form gives 0.
     */
    fun computeVersionCode(versionName: String): Int {
        val parts = versionName.split(".").map { it.toIntOrNull() ?: return 0 }
        if (parts.size != 3 || parts[1] > 99 || parts[2] > 999) {
            return 0
        }
        return parts[0] * 100_000 + parts[1] * 1_000 + parts[2]
    }
}
