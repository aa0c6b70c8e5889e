/*
 * Builds the folder path of the trash list through the explorer package's same-named factory,
 * which is why that one is written out in full. A saved path in the bundle wins; otherwise the
 * path starts at a single segment for the trash.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist;

import android.content.Context;
import android.os.Bundle;

import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;

/**
 * The folder path of a resource list, restored from its saved state or starting at its root.
 */
public class NavigationManagerFactory {

    public NavigationManager restoreOrCreateTrash(Context context, Bundle savedInstanceState) {
        // The trash segment uses the trash alias from SmartDriveCommunicator and the drawer's
        // trash label as its title.
        return com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory.INSTANCE.restoreOrCreate(
                savedInstanceState, com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory.INSTANCE
                        .createSegment(SmartDriveCommunicator.getAliases().getTrash(), context.getString(R.string.cloud_drawer_menu_trash)));
    }
}
