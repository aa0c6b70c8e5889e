package com.meltarix.portal.ui.smartinbox;

/**
 * One permission of an account on the permission server: its name and whether it is granted.
 */
public class PermissionData {
    private final String name;
    private final boolean granted;

    public PermissionData(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }
}
