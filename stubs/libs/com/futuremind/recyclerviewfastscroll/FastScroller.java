/*
 * Keeps the handle at a height in proportion to the list's scroll offset. While it is touched, it
 * turns the touch height into a position and scrolls there: half height over 101 items gives 0.5 ×
 * 100 = 50. This stub shows no title bubble, unlike the library, which shows one for adapters that
 * implement SectionTitleProvider.
 */
package com.futuremind.recyclerviewfastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.futuremind recyclerview-fast-scroll (not on Maven Central), in the fork the
 * module uses (setLinearLayoutManager): a handle beside a RecyclerView that follows its scrolling
 * and, dragged, scrolls the list to the matching position.
 */
public class FastScroller extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ScrollerViewProvider viewProvider;
    private View handle;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewProvider(ScrollerViewProvider viewProvider) {
        removeAllViews();
        this.viewProvider = viewProvider;
        handle = viewProvider.provideHandleView(this);
        addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (handle != null && !handle.isSelected()) {
                    placeHandle(scrollProgress());
                }
            }
        });
    }

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle.setSelected(true);
                viewProvider.onHandleGrabbed();
                scrollTo(event.getY() / Math.max(1, getHeight()));
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(event.getY() / Math.max(1, getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                viewProvider.onHandleReleased();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float progress) {
        float clamped = Math.max(0f, Math.min(1f, progress));
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            int position = Math.round(clamped * (adapter.getItemCount() - 1));
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        placeHandle(clamped);
    }

    private float scrollProgress() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0f;
    }

    private void placeHandle(float progress) {
        handle.setY(progress * Math.max(0, getHeight() - handle.getHeight()));
    }
}
