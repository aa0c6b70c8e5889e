package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Where the share screen notes the shares it opened and the resources it listed from them.
 */
interface ExternalShareContextEditor {

    fun addExternalShare(externalShareContext: ExternalShareContext)

    fun addExternalShare(externalShareContext: ExternalShareContext, pin: String?)

    fun addExternalResources(resources: List<Resource>, externalShareContext: ExternalShareContext)
}
