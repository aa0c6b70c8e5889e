package com.futuremind.recyclerviewfastscroll;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for com.futuremind recyclerview-fast-scroll (not on Maven Central): makes the
 * scroller's handle and hears when the user grabs and releases it.
 */
public abstract class ScrollerViewProvider {

    public abstract View provideHandleView(ViewGroup container);

    protected abstract void onHandleGrabbed();

    protected abstract void onHandleReleased();
}
