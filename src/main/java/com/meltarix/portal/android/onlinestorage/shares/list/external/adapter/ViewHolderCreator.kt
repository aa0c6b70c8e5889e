/*
 * A factory that makes a holder of type T for a parent view.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.external.adapter

import android.view.ViewGroup

interface ViewHolderCreator<T> {
    fun create(parent: ViewGroup): T
}
