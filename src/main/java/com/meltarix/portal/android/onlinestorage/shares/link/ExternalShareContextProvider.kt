package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.util.concurrent.ConcurrentHashMap

/**
 * Which listed resources belong to another user's share, and with which PIN that share was
 * opened, so that transfers of them go through the share's API. Kept for the app's run.
 */
class ExternalShareContextProvider : ExternalShareContextEditor {

    private val pins = ConcurrentHashMap<ExternalShareContext, String>()
    private val shareOfResource = ConcurrentHashMap<String, ExternalShareContext>()

    override fun addExternalShare(externalShareContext: ExternalShareContext) {
        addExternalShare(externalShareContext, pins[externalShareContext])
    }

    override fun addExternalShare(externalShareContext: ExternalShareContext, pin: String?) {
        if (pin == null) pins.remove(externalShareContext) else pins[externalShareContext] = pin
    }

    override fun addExternalResources(resources: List<Resource>, externalShareContext: ExternalShareContext) {
        resources.forEach { shareOfResource[it.resourceId] = externalShareContext }
    }

    fun isResourceExternal(resource: Resource): Boolean = shareOfResource.containsKey(resource.resourceId)

    /**
     * Throws for a resource of the user's own storage.
     */
    fun getExternalResourceShareContextAndPin(resource: Resource): ExternalShareContextWithPin {
        val share = shareOfResource[resource.resourceId]
            ?: throw IllegalArgumentException("${resource.resourceId} is not in an opened share")
        return ExternalShareContextWithPin(share, pins[share])
    }
}
