/*
 * Wraps an account id string as a Parcelable value type, so it can be passed in Intents and
 * Bundles and used as a map key. The value is compared by equality, and a round trip through a
 * Parcel rebuilds an equal instance from the written string.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host account's uuid as the key of everything the module keeps per account. toString gives
 * the bare id, as it names preference files and folders.
 */
public final class AccountId implements Parcelable {

    /**
     * Reads back the single string that writeToParcel wrote, through the public constructor, so a
     * parceled id is checked for null the same way as a new one.
     */
    public static final Creator<AccountId> CREATOR = new Creator<AccountId>() {
        @Override
        public AccountId createFromParcel(Parcel in) {
            return new AccountId(in.readString());
        }

        @Override
        public AccountId[] newArray(int size) {
            return new AccountId[size];
        }
    };

    private final String value;

    public AccountId(String value) {
        // Rejecting null here lets equals, hashCode and toString use value without null checks.
        if (value == null) {
            throw new IllegalArgumentException("account id must not be null");
        }
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the string, so two instances made from the same id, such as one
        // read from a Parcel and one built locally, match as map keys.
        return o instanceof AccountId && value.equals(((AccountId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
