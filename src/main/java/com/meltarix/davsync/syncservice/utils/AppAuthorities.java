package com.meltarix.davsync.syncservice.utils;

import android.content.ContentResolver;

import org.dmfs.iterables.decorators.DelegatingIterable;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.iterables.elementary.Seq;
import org.dmfs.jems.iterable.decorators.Mapped;

/**
 * An {@link Iterable} that returns the authorities of all SyncAdapters declared for the given account type.
 */
public final class AppAuthorities extends DelegatingIterable<String> {

    /**
     * The sync adapter types are read once, here. Adapters registered later are not included. The
     * result is empty when no adapter matches the account type.
     */
    public AppAuthorities(String accountType) {
        super(new Mapped<>(input -> input.authority,
                new Sieved<>(argument -> accountType.equals(argument.accountType),
                        new Seq<>(ContentResolver.getSyncAdapterTypes()))));
    }

}
