/*
 * Holds one connected share's owner, hash, type, name, PIN flag, optional expiration and creation
 * times, and write, read and delete permissions, and makes it Parcelable through a hand-written
 * Parceler companion that @Parcelize uses instead of generating its own. create() and write() must
 * handle the same fields in the same order.
 */
@file:Suppress("DEPRECATED_PARCELER")

package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConnectedShare(
    val ownerName: String,
    val shareHash: String,
    val resourceType: String,
    val name: String,
    val hasPin: Boolean,
    val shareExpirationMillis: Long?,
    val shareCreationMillis: Long?,
    val writable: Boolean,
    val readable: Boolean,
    val deletable: Boolean
) : Parcelable {

    companion object : Parceler<ConnectedShare> {
        /**
         * Each string is read with !!, so a parcel holding a null string makes this throw
         * NullPointerException.
         */
        override fun create(parcel: Parcel): ConnectedShare {
            return ConnectedShare(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readByte() != 0.toByte(),
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte()
            )
        }

        // Writes the fields in the same order as create() reads them
        override fun ConnectedShare.write(parcel: Parcel, flags: Int) {
            parcel.writeString(ownerName)
            parcel.writeString(shareHash)
            parcel.writeString(resourceType)
            parcel.writeString(name)
            // Flags are written as one byte, 1 or 0, and create() treats any nonzero byte as true.
            parcel.writeByte(if (hasPin) 1 else 0)
            // Times are written as nullable values, so a null time stays null after a round trip.
            parcel.writeValue(shareExpirationMillis)
            parcel.writeValue(shareCreationMillis)
            // The permission flags follow the two times, so moving any field on one side shifts
            // every later read.
            parcel.writeByte(if (writable) 1 else 0)
            parcel.writeByte(if (readable) 1 else 0)
            parcel.writeByte(if (deletable) 1 else 0)
        }
    }
}
