package com.meltarix.portal.manager

/**
 * A MobSI gender, with the one-letter form that ads and tracking report.
 */
enum class Gender(val shortForm: String) {
    MALE("m"),
    FEMALE("f"),
    UNKNOWN("u");

    companion object {
        fun fromShortForm(shortForm: String?): Gender =
            values().firstOrNull { it.shortForm.equals(shortForm, ignoreCase = true) } ?: UNKNOWN
    }
}
