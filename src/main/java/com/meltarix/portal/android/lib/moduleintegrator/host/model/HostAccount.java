/*
 * Holds one host account as modules see it, with every field set once in the constructor and never
 * changed afterwards. First and last names are never null, and capabilities are copied into a
 * read-only set, so later edits to the caller's collection do not reach this object.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

import android.accounts.Account;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * An account of the host as modules see it. mobileContextEndpoint is the service URI the account's
 * mobile context (PAC document) gives for the module's back end (for cloud storage: RestFS).
 */
public class HostAccount {

    private final String uuid;
    private final String loginName;
    private final String firstName;
    private final String lastName;
    private final int brand;
    private final String hashedAccountId;
    private final Account androidAccount;
    private final String mobileContextEndpoint;
    private final Collection<Capability> capabilities;

    public HostAccount(String uuid, String loginName, String firstName, String lastName, int brand, String hashedAccountId,
                       Account androidAccount, String mobileContextEndpoint, Collection<Capability> capabilities) {
        this.uuid = uuid;
        this.loginName = loginName;
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
        this.brand = brand;
        this.hashedAccountId = hashedAccountId;
        this.androidAccount = androidAccount;
        this.mobileContextEndpoint = mobileContextEndpoint;
        // An empty input takes the shared empty set because EnumSet.copyOf throws
        // IllegalArgumentException on an empty collection that is not itself an EnumSet; a null
        // collection throws NullPointerException at isEmpty.
        this.capabilities = capabilities.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(capabilities));
    }

    public String getUuid() {
        return uuid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getBrand() {
        return brand;
    }

    public String getHashedAccountId() {
        return hashedAccountId;
    }

    public Account getAndroidAccount() {
        return androidAccount;
    }

    public String getMobileContextEndpoint() {
        return mobileContextEndpoint;
    }

    /**
     * Returns the read-only set; for example, input [CLOUD, MAIL, CLOUD] yields {MAIL, CLOUD},
     * with duplicates dropped and the enum's declaration order kept.
     */
    public Collection<Capability> getCapabilities() {
        return capabilities;
    }
}
