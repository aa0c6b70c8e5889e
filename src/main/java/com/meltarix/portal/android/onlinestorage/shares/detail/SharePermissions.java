/*
 * Holds the permission flag, PIN and folder flag as one immutable value that can be compared and
 * hashed.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail;

import java.util.Objects;

/**
 * The permission and PIN a share is set to on the settings screen.
 */
public class SharePermissions {

    private final boolean writable;
    private final String pin;
    private final boolean isContainer;

    public SharePermissions(boolean writable, String pin, boolean isContainer) {
        this.writable = writable;
        this.pin = pin;
        this.isContainer = isContainer;
    }

    public boolean isWritable() {
        return writable;
    }

    public String getPin() {
        return pin;
    }

    public boolean isContainer() {
        return isContainer;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and yields false, so no separate null check is needed.
        if (!(o instanceof SharePermissions)) {
            return false;
        }
        SharePermissions other = (SharePermissions) o;
        // Compares the PIN null-safely but exactly, so a null PIN is not equal to an empty one:
        // (true, null, false) differs from (true, "", false).
        return writable == other.writable && isContainer == other.isContainer && Objects.equals(pin, other.pin);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal values share a hash.
        return Objects.hash(writable, pin, isContainer);
    }
}
