/*
 * Tests an object by taking one feature of it through a function and checking that feature against
 * a predicate or an expected value.
 */
package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.predicate.Predicate;
import org.dmfs.jems.predicate.elementary.Equals;

public final class Having<T,V> implements Predicate<T>
{
    private final Function<? super T, ? extends V> featureFunction;
    private final Predicate<? super V> delegate;

    public Having(Function<? super T,? extends V> function, V value)
    {
        // A plain value is checked through jems Equals, so the match uses equals() on the feature.
        this(function, new Equals(value));
    }

    public Having(Function<? super T,? extends V> function, Predicate<? super V> predicate)
    {
        this.featureFunction = function;
        this.delegate = predicate;
    }
    @Override
    public boolean satisfiedBy(T argument)
    {
        // The feature function runs on each test; no result is cached.
        V v = featureFunction.value(argument);
        return delegate.satisfiedBy(v);
    }
}
