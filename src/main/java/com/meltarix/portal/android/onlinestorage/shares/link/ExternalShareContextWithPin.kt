package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A share of another user with the PIN the user gave for it, if it needs one.
 */
@Parcelize
data class ExternalShareContextWithPin(val externalShareContext: ExternalShareContext, val pin: String?) : Parcelable
