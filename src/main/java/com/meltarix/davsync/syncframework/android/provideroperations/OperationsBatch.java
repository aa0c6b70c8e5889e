package com.meltarix.davsync.syncframework.android.provideroperations;

/**
 * Operations that are applied together, in order, in the same provider batch.
 */
public interface OperationsBatch extends Iterable<Operation>
{
}
