package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business;

/**
 * Orders of a folder listing; value is the sort parameter RestFS takes (a "-d" suffix sorts
 * descending).
 */
public enum SortOrder {
    NAME_ASC("name"),
    NAME_DESC("name-d"),
    DATE_ASC("modificationMillis"),
    DATE_DESC("modificationMillis-d"),
    SIZE_ASC("size"),
    SIZE_DESC("size-d");

    private final String value;

    SortOrder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null for a null or unknown value, so a stored preference from another version falls back
     * to the caller's default.
     */
    public static SortOrder fromString(String value) {
        for (SortOrder order : values()) {
            if (order.value.equals(value)) {
                return order;
            }
        }
        return null;
    }
}
