package com.meltarix.davsync.syncservice.setup;

import java.net.URI;


/**
 * Where the server of a sync authority is.
 */
public interface AuthorityConfig
{
    URI uri();

    String authority();
}
