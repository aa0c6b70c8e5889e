package com.meltarix.portal.upselling;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.ott.OTTJump;

/**
 * A screen that can open an upselling page signed in as the account.
 */
public interface UpsellingOttJump {

    void ottJump(Account account, OTTJump ottJump);
}
