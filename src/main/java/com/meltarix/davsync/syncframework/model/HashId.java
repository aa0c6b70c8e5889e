package com.meltarix.davsync.syncframework.model;

/**
 * A short stable digest of an {@link Id}; its {@link #toString()} is safe to store and to search for.
 */
public final class HashId
{
    private final String digest;


    public HashId(String digest)
    {
        this.digest = digest;
    }


    @Override
    public boolean equals(Object o)
    {
        return o instanceof HashId && ((HashId) o).digest.equals(digest);
    }


    @Override
    public int hashCode()
    {
        return digest.hashCode();
    }


    @Override
    public String toString()
    {
        return digest;
    }
}
