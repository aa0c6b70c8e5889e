package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Stand-in for androidx.recyclerview.selection (not on Maven Central): the item under a touch.
 */
public abstract class ItemDetailsLookup<K> {

    @Nullable
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();
    }
}
