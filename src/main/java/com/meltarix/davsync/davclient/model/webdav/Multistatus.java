package com.meltarix.davsync.davclient.model.webdav;

import java.util.List;


/**
 * A DAV:multistatus: its responses and its sync-token, if any.
 */
public final class Multistatus
{
    public final List<Response> responses;
    public final String syncToken;


    public Multistatus(List<Response> responses, String syncToken)
    {
        this.responses = responses;
        this.syncToken = syncToken;
    }
}
