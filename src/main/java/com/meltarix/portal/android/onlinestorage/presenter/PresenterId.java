package com.meltarix.portal.android.onlinestorage.presenter;

/**
 * Names the presenter of a screen, so a recreated screen gets the presenter it had.
 */
public final class PresenterId {

    private final String name;

    private PresenterId(String name) {
        this.name = name;
    }

    public static PresenterId fromClass(Class<?> viewClass) {
        return new PresenterId(viewClass.getName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PresenterId && name.equals(((PresenterId) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
