package com.meltarix.portal.android.cocos.model.context.types

/**
 * The brand of the app the request comes from.
 */
enum class AppBrand {
    GMX, WEBDE, MAILCOM, EUE, UNKNOWN
}
