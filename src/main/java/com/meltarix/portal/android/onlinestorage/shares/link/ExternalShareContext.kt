package com.meltarix.portal.android.onlinestorage.shares.link

/**
 * A public share as its link names it: the owner's service id and the share's hash.
 */
data class ExternalShareContext(val ownerId: String, val shareHash: String)
