/*
 * Wraps a given sequence of operations as a batch that yields them in their order, reading the
 * wrapped iterable again for each iterator.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsBatch;

import java.util.Arrays;
import java.util.Iterator;


public final class SimpleOperationsBatch implements OperationsBatch
{
    private final Iterable<Operation> operations;


    public SimpleOperationsBatch(Operation... operations)
    {
        // Arrays.asList gives a list view of the array, in argument order.
        this(Arrays.asList(operations));
    }


    public SimpleOperationsBatch(Iterable<Operation> operations)
    {
        this.operations = operations;
    }


    @Override
    public Iterator<Operation> iterator()
    {
        return operations.iterator();
    }
}
