package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.content.Context
import android.location.Geocoder

import androidx.lifecycle.LiveData

import java.util.Locale

import timber.log.Timber

/**
 * The place a photo was taken: the geocoded address line, or the coordinates themselves when no
 * geocoder answers.
 */
class LocationDataLiveData : LiveData<String>() {

    fun resolveLocationData(context: Context, latitude: Double, longitude: Double) {
        val coordinates = String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
        value = coordinates
        // Geocoding may go to the network, so it runs off the main thread.
        Thread {
            try {
                if (Geocoder.isPresent()) {
                    Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                            ?.firstOrNull()
                            ?.getAddressLine(0)
                            ?.let { postValue(it) }
                }
            } catch (e: Exception) {
                Timber.e(e, "Could not resolve location %s", coordinates)
            }
        }.start()
    }
}
