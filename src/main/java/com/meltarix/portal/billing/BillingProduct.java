package com.meltarix.portal.billing;

/**
 * The in-app products; ADFREE switches the ads off.
 */
public enum BillingProduct {
    ADFREE
}
