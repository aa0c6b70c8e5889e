/*
 * Keeps the selected keys in the order they were chosen and changes them on long press, on tap
 * once something is selected, or by direct call. Each change is checked against the predicate's
 * key rule, and observers and the adapter are told after every single key. This stub handles only
 * long press and tap, while the real library also offers band and drag selection.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview.selection (not on Maven Central): keeps the selected keys of
 * a RecyclerView, tells its observers of changes, keeps them across instance state and selects an
 * item on long press and, once something is selected, toggles items on tap.
 */
public abstract class SelectionTracker<K> {

    public abstract Selection<K> getSelection();

    public abstract boolean isSelected(@Nullable K key);

    public abstract boolean hasSelection();

    public abstract boolean select(@NonNull K key);

    public abstract boolean deselect(@NonNull K key);

    public abstract boolean clearSelection();

    public abstract void addObserver(SelectionObserver<K> observer);

    public abstract void onSaveInstanceState(@NonNull Bundle state);

    public abstract void onRestoreInstanceState(@Nullable Bundle state);

    public abstract static class SelectionObserver<K> {

        public void onItemStateChanged(@NonNull K key, boolean selected) {
            // observers override what they follow
        }

        public void onSelectionRefresh() {
            // observers override what they follow
        }

        public void onSelectionChanged() {
            // observers override what they follow
        }

        public void onSelectionRestored() {
            // observers override what they follow
        }
    }

    public abstract static class SelectionPredicate<K> {

        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        /**
         * This stub never asks this; the real library does before changing state from a gesture.
         */
        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {

        private final String selectionId;
        private final RecyclerView recyclerView;
        /**
         * This stub keeps the provider but never reads it, while the real library turns positions
         * into keys through it.
         */
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView, @NonNull ItemKeyProvider<K> keyProvider,
                       @NonNull ItemDetailsLookup<K> detailsLookup, @NonNull StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            DefaultTracker<K> tracker = new DefaultTracker<>(selectionId, storage, predicate, recyclerView);
            GestureDetector gestures = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
                    if (item != null && item.getSelectionKey() != null) {
                        tracker.select(item.getSelectionKey());
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
                    if (tracker.hasSelection() && item != null && item.getSelectionKey() != null) {
                        K key = item.getSelectionKey();
                        return tracker.isSelected(key) ? tracker.deselect(key) : tracker.select(key);
                    }
                    return false;
                }
            });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
                    return gestures.onTouchEvent(e) && tracker.hasSelection();
                }
            });
            return tracker;
        }
    }

    private static final class DefaultTracker<K> extends SelectionTracker<K> {

        private final String stateKey;
        private final StorageStrategy<K> storage;
        private final SelectionPredicate<K> predicate;
        private final RecyclerView recyclerView;
        private final Selection<K> selection = new Selection<>();
        private final List<SelectionObserver<K>> observers = new ArrayList<>();

        DefaultTracker(String selectionId, StorageStrategy<K> storage, SelectionPredicate<K> predicate, RecyclerView recyclerView) {
            this.stateKey = "androidx.recyclerview.selection:" + selectionId;
            this.storage = storage;
            this.predicate = predicate;
            this.recyclerView = recyclerView;
        }

        @Override
        public Selection<K> getSelection() {
            return selection;
        }

        @Override
        public boolean isSelected(@Nullable K key) {
            return key != null && selection.contains(key);
        }

        @Override
        public boolean hasSelection() {
            return !selection.isEmpty();
        }

        @Override
        public boolean select(@NonNull K key) {
            if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
                return false;
            }
            if (!predicate.canSelectMultiple()) {
                clearSelection();
            }
            selection.keys.add(key);
            changed(key, true);
            return true;
        }

        @Override
        public boolean deselect(@NonNull K key) {
            if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
                return false;
            }
            selection.keys.remove(key);
            changed(key, false);
            return true;
        }

        @Override
        public boolean clearSelection() {
            if (selection.isEmpty()) {
                return false;
            }
            for (K key : new ArrayList<>(selection.keys)) {
                selection.keys.remove(key);
                changed(key, false);
            }
            return true;
        }

        private void changed(K key, boolean selected) {
            for (SelectionObserver<K> observer : observers) {
                observer.onItemStateChanged(key, selected);
            }
            for (SelectionObserver<K> observer : observers) {
                observer.onSelectionChanged();
            }
            // This stub rebinds the whole adapter for each key, while the real library notifies
            // only that item's position, with a selection payload.
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void addObserver(SelectionObserver<K> observer) {
            observers.add(observer);
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle state) {
            if (!selection.isEmpty()) {
                storage.write(state, stateKey, selection.keys);
            }
        }

        @Override
        public void onRestoreInstanceState(@Nullable Bundle state) {
            if (state != null && state.containsKey(stateKey)) {
                selection.keys.addAll(storage.read(state, stateKey));
                for (SelectionObserver<K> observer : observers) {
                    observer.onSelectionRestored();
                }
            }
        }
    }
}
