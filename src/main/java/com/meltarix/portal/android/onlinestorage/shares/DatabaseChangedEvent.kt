package com.meltarix.portal.android.onlinestorage.shares

/**
 * The selected account's stored resources changed.
 */
object DatabaseChangedEvent
