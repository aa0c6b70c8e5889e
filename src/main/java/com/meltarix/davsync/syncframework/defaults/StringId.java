/*
 * A DelegatingStringId whose string is fixed at construction.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.Type;


public final class StringId<T> extends DelegatingStringId<T>
{
    public StringId(Type<T> type, String value)
    {
        super(type, () -> value);
    }
}
