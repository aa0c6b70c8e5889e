package com.meltarix.portal.android.mail.compose

import android.view.View

import androidx.annotation.IdRes

/**
 * A child view looked up on first use, after the view has inflated its layout; views are only
 * touched on the main thread, so the lookup needs no lock.
 */
fun <T : View> View.lazyBindView(@IdRes id: Int): Lazy<T> = lazyUnsync { findViewById<T>(id)!! }

fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
