/*
 * A one-argument procedure whose process may throw the checked exception E.
 */
package com.meltarix.davsync.syncframework.defaults;

public interface FragileProcedure<T, E extends Exception>
{
    void process(T argument) throws E;
}
