package com.meltarix.portal.trackingcrashes;

/**
 * A step the app took, kept to explain a later crash report.
 */
public class GenericBreadcrumb {
    private final String message;
    private final String category;

    public GenericBreadcrumb(String message, String category) {
        this.message = message;
        this.category = category;
    }

    @Override
    public String toString() {
        return category + ": " + message;
    }
}
