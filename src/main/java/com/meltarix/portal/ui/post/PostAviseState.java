package com.meltarix.portal.ui.post;

/**
 * Whether the account's owner receives Post-Avise, the announcement of the letters about to be
 * delivered, as the Post-Avise service last answered.
 */
public enum PostAviseState {
    ACTIVATED,
    NOT_ACTIVATED,
    UNKNOWN;

    /**
     * The service's status word; one the app does not know gives UNKNOWN.
     */
    public static PostAviseState fromStatus(String status) {
        for (PostAviseState state : values()) {
            if (state.name().equalsIgnoreCase(status)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
