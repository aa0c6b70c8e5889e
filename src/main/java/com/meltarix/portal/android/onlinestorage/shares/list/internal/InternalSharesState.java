/*
 * Holds one immutable snapshot of the internal shares screen: a loading state, the list of share
 * items and a wrapped error. A new snapshot is made by copying an existing one into a Builder,
 * changing some fields and calling build, so any field not set carries over from the old snapshot
 * unchanged.
 */
package com.meltarix.portal.android.onlinestorage.shares.list.internal;

import com.meltarix.portal.android.onlinestorage.shares.list.LoadingState;
import com.meltarix.portal.android.onlinestorage.utils.Unique;

import java.util.List;

/**
 * The Model
 *
 * <p>Contains the whole state of the UI / View.
 */
public class InternalSharesState {
    private final LoadingState state;
    private final List<InternalShareListItem> shares;
    private final Unique<Throwable> exception;

    /**
     * Starting snapshot before any data arrives: all three getters return null, so readers must
     * treat null as "nothing known yet".
     */
    InternalSharesState() {
        this(null, null, null);
    }

    /**
     * Parameter order is shares, state, exception, which differs from the field order; the setters
     * in Builder follow the same mapping when build() calls this.
     */
    InternalSharesState(List<InternalShareListItem> shares, LoadingState state, Unique<Throwable> exception) {
        this.state = state;
        this.shares = shares;
        this.exception = exception;
    }

    public LoadingState getState() {
        return state;
    }

    public List<InternalShareListItem> getShares() {
        return shares;
    }

    public Unique<Throwable> getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "SharesState{" +
                "state=" + state +
                ", shares=" + shares +
                ", exception=" + exception +
                '}';
    }

    public static class Builder {
        private LoadingState state;
        private List<InternalShareListItem> shares;
        private Unique<Throwable> exception;

        /**
         * Copies the three references from the given snapshot, so the share list object is shared,
         * not duplicated; passing a null snapshot throws a NullPointerException here.
         */
        Builder(InternalSharesState state) {
            this.state = state.state;
            this.shares = state.shares;
            this.exception = state.exception;
        }

        public Builder setShares(List<InternalShareListItem> shares) {
            this.shares = shares;
            return this;
        }

        public Builder setState(LoadingState state) {
            this.state = state;
            return this;
        }

        public Builder setException(Unique<Throwable> exception) {
            this.exception = exception;
            return this;
        }

        public InternalSharesState build() {
            return new InternalSharesState(shares, state, exception);
        }
    }
}
