package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.Function;

/**
 * A {@link Switch.Case} that is always satisfied and performs its {@link Function}.
 *
 * @param <Argument> The {@link Function} argument.
 * @param <Result>   The result type.
 */
public final class Default<Argument, Result> implements
        Switch.Case<Argument, Result> {

    private final Function<? super Argument, ? extends Result> function;

    /**
     * The result is fixed and the argument is ignored.
     */
    public Default(final Result result) {
        this(arg -> result);
    }

    public Default(
            final Function<? super Argument, ? extends Result> function) {
        this.function = function;
    }

    @Override
    public Result value(final Argument argument) {
        return this.function.value(argument);
    }

    @Override
    public boolean satisfiedBy(final Argument argument) {
        // Matches every argument.
        return true;
    }
}
