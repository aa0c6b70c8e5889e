/*
 * Applies the function to the delegate's value anew on each value() call; nothing is cached, so
 * the delegate is evaluated every time.
 */
package com.meltarix.davsync.syncservice.utils;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.single.Single;


public final class MappedSingle<From, To> implements Single<To>
{
    private final Function<? super From, ? extends To> function;
    private final Single<? extends From> delegate;


    public MappedSingle(Function<? super From, ? extends To> function, Single<? extends From> delegate)
    {
        this.function = function;
        this.delegate = delegate;
    }


    @Override
    public To value()
    {
        return function.value(delegate.value());
    }
}
