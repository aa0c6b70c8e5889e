package com.meltarix.portal.core.restmail.sync

/**
 * A mail of a virtual (smart-inbox) folder: its uid and whether the folder's sync has seen it.
 */
data class VirtualMailItem(val uid: String, val isSynced: Boolean)
