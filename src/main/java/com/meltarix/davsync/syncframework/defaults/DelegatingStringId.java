/*
 * Base for ids whose string comes from a Single that is evaluated once. Equality and hashCode use
 * only the type and the string, toString returns the string, and hashId is a short digest of the
 * type's text plus the string.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.jems.single.Single;
import org.dmfs.jems.single.elementary.Frozen;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


/**
 * An {@link Id} made of a type and a string. Ids of the same type with the same string are equal, whatever their class.
 */
public abstract class DelegatingStringId<T> implements Id<T>
{
    private final Type<T> type;
    private final Single<String> value;


    public DelegatingStringId(Type<T> type, Single<String> value)
    {
        this.type = type;
        // Frozen evaluates the given Single once and keeps the result, so toString, equals and
        // hashId all see one string.
        this.value = new Frozen<>(value);
    }


    @Override
    public final Type<T> type()
    {
        return type;
    }


    @Override
    public final HashId hashId()
    {
        try
        {
            // The hash input is the type's toString followed by the string, e.g. "AlarmData:" plus
            // "ALERT:15" gives "AlarmData:ALERT:15".
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((type + value.value()).getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as non-negative, and %040x pads to SHA-1's full 40 hex
            // digits. Leading zeros are kept, so the first 16 digits (64 bits) are stable.
            return new HashId(String.format("%040x", new BigInteger(1, digest)).substring(0, 16));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-1, so this case is turned into an unchecked
            // error.
            throw new IllegalStateException("SHA-1 missing", e);
        }
    }


    @Override
    public final boolean equals(Object o)
    {
        return o instanceof DelegatingStringId && ((DelegatingStringId<?>) o).type.equals(type) && o.toString().equals(toString());
    }


    @Override
    public final int hashCode()
    {
        // Uses the string alone. Ids that are equal share their string, so their hash codes match.
        return toString().hashCode();
    }


    @Override
    public final String toString()
    {
        return value.value();
    }
}
