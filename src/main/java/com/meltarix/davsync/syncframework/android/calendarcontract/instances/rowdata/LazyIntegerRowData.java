/*
 * Row data for a single integer column whose value comes from a Single. The value is read only
 * when a builder is updated, so callers can defer a mapping until the operation is actually built.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.instances.rowdata;

import android.content.ContentProviderOperation;

import org.dmfs.android.contentpal.RowData;
import org.dmfs.android.contentpal.TransactionContext;
import org.dmfs.jems.single.Single;

public final class LazyIntegerRowData<T> implements RowData<T> {
    private final Single<Integer> value;

    private final String column;

    public LazyIntegerRowData(String column, Single<Integer> value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public ContentProviderOperation.Builder updatedBuilder(TransactionContext transactionContext, ContentProviderOperation.Builder builder) {
        // The Single is asked for its value on each call, and this class keeps no copy of the
        // result.
        return builder.withValue(column, this.value.value());
    }
}
