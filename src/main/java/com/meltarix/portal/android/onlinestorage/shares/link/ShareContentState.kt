/*
 * Models what an external share screen can show: a PIN prompt or a rejected PIN, loading, the
 * loaded resources, or one of several errors. The errors are grouped under ERROR so a when can
 * match all of them together.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class ShareContentState {
    object REQUIRE_PIN : ShareContentState()
    object WRONG_PIN : ShareContentState()
    object LOADING : ShareContentState()

    data class LOADED(val resources: List<Resource>) : ShareContentState()

    sealed class ERROR : ShareContentState() {
        object NOT_FOUND : ERROR()
        object NOT_FOUND_CONNECTED : ERROR()
        object EXPIRED_SHARE : ERROR()
        object CONNECTION_PROBLEM : ERROR()
        object UNKNOWN : ERROR()
    }
}
