/*
 * Runs several two-argument procedures as one. process hands the same pair to each delegate in
 * iteration order, and an empty iterable does nothing.
 */
package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.procedure.BiProcedure;


public final class BiComposite<A, B> implements BiProcedure<A, B>
{
    private final Iterable<? extends BiProcedure<? super A, ? super B>> delegates;


    public BiComposite(Iterable<? extends BiProcedure<? super A, ? super B>> delegates)
    {
        this.delegates = delegates;
    }


    @Override
    public void process(A a, B b)
    {
        // A delegate that throws stops the ones after it.
        for (BiProcedure<? super A, ? super B> delegate : delegates)
        {
            delegate.process(a, b);
        }
    }
}
