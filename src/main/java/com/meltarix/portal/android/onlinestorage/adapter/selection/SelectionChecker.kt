package com.meltarix.portal.android.onlinestorage.adapter.selection

/**
 * Lets an adapter ask whether an item is selected without knowing the selection tracker.
 */
abstract class SelectionChecker<T> {

    abstract fun isSelected(item: T): Boolean
}
