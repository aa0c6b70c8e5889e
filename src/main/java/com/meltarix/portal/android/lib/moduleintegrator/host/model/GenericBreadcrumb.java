package com.meltarix.portal.android.lib.moduleintegrator.host.model;

/**
 * A step recorded before a crash, to tell how it came about.
 */
public class GenericBreadcrumb {

    private final String message;

    private final String category;

    public GenericBreadcrumb(String message, String category) {
        this.message = message;
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return category + ": " + message;
    }
}
