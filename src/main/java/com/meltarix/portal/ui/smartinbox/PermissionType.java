package com.meltarix.portal.ui.smartinbox;

/**
 * The Smart Inbox permissions an account grants on the permission server.
 */
public enum PermissionType {
    SI_SMART_INBOX,
    SI_TRACK_AND_TRACE,
    SI_INTEREST_BASED_ADS;

    /**
     * The name the permission server and the COCOS onboarding document use.
     */
    public String toJsonRepresentation() {
        return name();
    }

    public static PermissionType fromJsonRepresentation(String name) {
        for (PermissionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
