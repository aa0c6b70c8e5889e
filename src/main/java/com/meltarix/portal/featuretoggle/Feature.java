package com.meltarix.portal.featuretoggle;

import com.meltarix.portal.account.Account;

public interface Feature {

    /**
     * Whether the downloaded config turns it on.
     */
    boolean isEnabledByConfig();

    /**
     * Whether it is on: by its config, or by a debug override where the feature has one.
     */
    default boolean isEnabled() {
        return isEnabledByConfig();
    }

    /**
     * Whether an enabled feature applies to the account; features offered to some account brands
     * only refuse the others, and a missing account.
     */
    default boolean isActivatedForAccount(Account account) {
        return true;
    }
}
