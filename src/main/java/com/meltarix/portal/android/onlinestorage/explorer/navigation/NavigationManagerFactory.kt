/*
 * Creates NavigationManager instances, either from a segment list stored in a Bundle under one key
 * or from a single root segment. It also builds bare folder segments from an id and a name.
 */
package com.meltarix.portal.android.onlinestorage.explorer.navigation

import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceType

/**
 * Makes navigations and keeps them in saved instance state.
 */
object NavigationManagerFactory {

    private const val SEGMENTS_KEY = "navigation_segments"

    @JvmStatic
    fun restoreOrCreate(args: Bundle?, root: NavigationSegment): NavigationManager {
        // A missing bundle, a missing key and an empty stored list all fall back to the root
        // alone, so the manager always gets at least one segment.
        val segments = args?.takeIf { isRestorableFromBundle(it) }?.getParcelableArrayList<NavigationSegment>(SEGMENTS_KEY)
        return NavigationManager(if (segments.isNullOrEmpty()) listOf(root) else segments)
    }

    @JvmStatic
    fun isRestorableFromBundle(args: Bundle): Boolean = args.containsKey(SEGMENTS_KEY)

    @JvmStatic
    fun storeNavigationSegments(args: Bundle, segments: List<NavigationSegment>) {
        // Copied into an ArrayList, the list type Bundle stores parcelables in.
        args.putParcelableArrayList(SEGMENTS_KEY, ArrayList(segments))
    }

    /**
     * The root uses the server's root alias as its id and an empty name.
     */
    @JvmStatic
    fun createRootSegment(): NavigationSegment = createSegment(SmartDriveCommunicator.getAliases().root, "")

    /**
     * A folder known only by its id and name, as a segment to start from.
     */
    @JvmStatic
    fun createSegment(resourceId: String, name: String): NavigationSegment = NavigationSegment(
        Resource(
            resourceId, name, name.lowercase(), null, ResourceType.CONTAINER, null, null, 0, false, null, null, null,
            null, "", false, -1, false, null, 0, 0
        )
    )
}
