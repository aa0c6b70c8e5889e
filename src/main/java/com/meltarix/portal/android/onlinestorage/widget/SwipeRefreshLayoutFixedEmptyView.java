package com.meltarix.portal.android.onlinestorage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that asks the list, not its first child (which may be the empty state),
 * whether it can still scroll up; so an empty folder can be refreshed and a scrolled list is not.
 */
public class SwipeRefreshLayoutFixedEmptyView extends SwipeRefreshLayout {

    private View view;

    public SwipeRefreshLayoutFixedEmptyView(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutFixedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            return view.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
