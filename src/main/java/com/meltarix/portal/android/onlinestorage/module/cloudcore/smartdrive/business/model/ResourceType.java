package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

/**
 * A resource is a file or a folder (container); value is the name RestFS uses.
 */
public enum ResourceType {
    FILE("file"),
    CONTAINER("container");

    private final String value;

    ResourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ResourceType fromValue(String value) {
        return CONTAINER.value.equals(value) ? CONTAINER : FILE;
    }
}
