/*
 * Picks a result by testing the cases in the order given and letting the first match compute the
 * value.
 */
package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.Function;


/**
 * A {@link Function} that returns the value of the first {@link Case} the argument satisfies.
 */
public final class Switch<Argument, Result> implements Function<Argument, Result>
{
    public interface Case<Argument, Result>
    {
        Result value(Argument argument);

        boolean satisfiedBy(Argument argument);
    }


    private final Case<? super Argument, ? extends Result>[] cases;


    @SafeVarargs
    public Switch(Case<? super Argument, ? extends Result>... cases)
    {
        this.cases = cases;
    }


    @Override
    public Result value(Argument argument)
    {
        // Order decides overlaps: with cases "x > 0" and "x > 10" in that order, 15 gets the first
        // case's value.
        for (Case<? super Argument, ? extends Result> c : cases)
        {
            if (c.satisfiedBy(argument))
            {
                return c.value(argument);
            }
        }
        // Reached when no case matches, which always happens when no cases were passed.
        throw new IllegalArgumentException("No case for " + argument);
    }
}
