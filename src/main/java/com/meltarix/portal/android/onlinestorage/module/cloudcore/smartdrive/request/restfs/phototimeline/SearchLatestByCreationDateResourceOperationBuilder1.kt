/*
 * Request body builder that produces the shared photo timeline query with the trash alias and no
 * creation-time bound, so only the visual, outside-trash and minimum-width conditions apply.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

import com.fasterxml.jackson.databind.node.ContainerNode
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.NonParcelableBodyBuilder

class SearchLatestByCreationDateResourceOperationBuilder1() :
        NonParcelableBodyBuilder() {

    override fun build(): ContainerNode<*> =
            GetPhotoTimelineOperation.timelineQuery(
                    trashPath = SmartDriveCommunicator.getAliases().trash)

}
