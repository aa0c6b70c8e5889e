package com.meltarix.portal.android.lib.util;

/**
 * A value or none, for streams that cannot carry null (RxJava 2).
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws when there is no value.
     */
    public T getValue() {
        if (value == null) {
            throw new IllegalStateException("No value present");
        }
        return value;
    }
}
