/*
 * Orders values of two unrelated types by mapping each one to a string key and comparing the keys.
 */
package com.meltarix.davsync.syncframework.defaults;

import org.dmfs.jems.function.BiFunction;
import org.dmfs.jems.function.Function;


/**
 * Compares two values of different types by a string key of each.
 */
public final class CompareBy<Left, Right> implements BiFunction<Left, Right, Integer>
{
    private final Function<? super Left, String> leftKey;
    private final Function<? super Right, String> rightKey;


    public CompareBy(Function<? super Left, String> leftKey, Function<? super Right, String> rightKey)
    {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
    }


    @Override
    public Integer value(Left left, Right right)
    {
        // Uses plain String.compareTo: key "a" against "b" gives a negative number, and equal keys
        // give 0. A null left key throws NullPointerException.
        return leftKey.value(left).compareTo(rightKey.value(right));
    }
}
