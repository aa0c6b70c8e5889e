package com.meltarix.portal.android.onlinestorage.explorer.navigation

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition

/**
 * The way from the root to the folder on show, with the scroll position each folder was left at.
 */
class NavigationManager(segments: List<NavigationSegment>) {

    private val segments = ArrayList(segments)
    private val scrollPositions = ArrayList<ScrollPosition?>(segments.map { null })

    init {
        require(segments.isNotEmpty()) { "Navigation starts at a root segment" }
    }

    val navigationSegments: List<NavigationSegment>
        get() = segments.toList()

    val currentNavigationSegment: NavigationSegment
        get() = segments.last()

    var currentScrollPosition: ScrollPosition?
        get() = scrollPositions.last()
        set(value) {
            scrollPositions[scrollPositions.size - 1] = value
        }

    fun isRoot(): Boolean = segments.size == 1

    fun goDown(segment: NavigationSegment) {
        segments.add(segment)
        scrollPositions.add(null)
    }

    /**
     * @return false at the root, where there is nothing to go up to
     */
    fun goUp(): Boolean {
        if (isRoot()) {
            return false
        }
        segments.removeAt(segments.size - 1)
        scrollPositions.removeAt(scrollPositions.size - 1)
        return true
    }

    fun backToRoot() {
        while (goUp()) {
            continue
        }
    }
}
