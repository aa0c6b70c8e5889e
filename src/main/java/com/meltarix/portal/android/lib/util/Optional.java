package com.meltarix.portal.android.lib.util;

/**
 * A value or none, for streams (RxJava) that cannot carry null.
 */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Only for a present value; check isPresent() first.
     */
    public T getValue() {
        if (value == null) {
            throw new IllegalStateException("no value");
        }
        return value;
    }
}
