package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to connecting a share: the share as stored for the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCreateConnectedShare {

    public String shareHash;

    public String ownerName;

    public String name;

    public long shareCreationMillis;
}
