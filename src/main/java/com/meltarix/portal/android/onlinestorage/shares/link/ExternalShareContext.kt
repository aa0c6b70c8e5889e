package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A share of another user, opened by its link: its owner and its hash.
 */
@Parcelize
data class ExternalShareContext(val ownerId: String, val shareHash: String) : Parcelable
