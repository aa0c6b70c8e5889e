package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.predicate.Predicate;

/**
 * A {@link Case} that performs a {@link Function} if its {@link Predicate} is {@code true}.
 *
 * @param <Argument> The {@link Function} and {@link Predicate} argument.
 * @param <Result>   The result type.
 */
public final class Case<Argument, Result> implements
        Switch.Case<Argument, Result> {

    private final Predicate<? super Argument> predicate;

    private final Function<? super Argument, ? extends Result> function;

    /**
     * The result is fixed and the argument is ignored.
     */
    public Case(
            final Predicate<? super Argument> predicate, final Result result) {
        this(predicate, arg -> result);
    }

    public Case(
            final Predicate<? super Argument> predicate,
            final Function<? super Argument, ? extends Result> function) {
        this.predicate = predicate;
        this.function = function;
    }

    /**
     * Does not check the predicate; callers must test satisfiedBy first or the function runs for
     * any argument.
     */
    @Override
    public Result value(final Argument argument) {
        return this.function.value(argument);
    }

    @Override
    public boolean satisfiedBy(final Argument argument) {
        return this.predicate.satisfiedBy(argument);
    }
}
