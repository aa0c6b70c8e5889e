/*
 * A batch that holds exactly one operation and yields it once on each iteration.
 */
package com.meltarix.davsync.syncframework.android.provideroperations.defaults;

import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsBatch;

import java.util.Collections;
import java.util.Iterator;


public final class SingletonOperationsBatch implements OperationsBatch
{
    private final Operation operation;


    public SingletonOperationsBatch(Operation operation)
    {
        this.operation = operation;
    }


    @Override
    public Iterator<Operation> iterator()
    {
        // A new one-element list is made for each call, so every iterator starts at the operation.
        return Collections.singletonList(operation).iterator();
    }
}
