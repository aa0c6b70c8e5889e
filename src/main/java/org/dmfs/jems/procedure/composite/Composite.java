package org.dmfs.jems.procedure.composite;

import org.dmfs.jems.procedure.Procedure;

/**
 * A composite {@link Procedure}.
 * <p>
 * It doesn't do anything by itself but passes a value to the delegate {@link Procedure}s.
 */
public final class Composite<T> implements Procedure<T>
{
    private final Iterable<? extends Procedure<? super T>> mDelegates;


    /**
     * The iterable is kept as given, not copied, and is walked again on every process call.
     */
    public Composite(Iterable<? extends Procedure<? super T>> delegates)
    {
        mDelegates = delegates;
    }


    @Override
    public void process(T value)
    {
        // The same value goes to each delegate, following the iterable's order.
        new ForEach<>(mDelegates).process(procedure -> procedure.process(value));
    }
}
