package com.meltarix.portal.android.cocos.model.context.types

/**
 * The brand of one signed-in account; one app brand has a national and an international one.
 */
enum class AccountBrand {
    GMXNET, GMXCOM, WEBDE, MAILCOM, EUE, UNKNOWN
}
