package com.meltarix.portal.android.lib.moduleintegrator.host.model;

/**
 * Services an account of the host has; a module follows only the accounts with its own.
 */
public enum Capability {
    MAIL,
    CLOUD
}
