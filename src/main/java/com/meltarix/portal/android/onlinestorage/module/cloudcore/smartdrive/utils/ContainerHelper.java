package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType;

/**
 * Whether a resource is a folder one can open: a container, or a system folder known by its alias.
 */
public final class ContainerHelper {

    private ContainerHelper() {
    }

    public static boolean isBrowsable(ResourceType resourceType, String resourceId) {
        SmartDriveCommunicator.Aliases aliases = SmartDriveCommunicator.getAliases();
        return resourceType == ResourceType.CONTAINER || aliases.getRoot().equals(resourceId) || aliases.getTrash().equals(resourceId);
    }
}
