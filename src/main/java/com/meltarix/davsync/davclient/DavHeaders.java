/*
 * Defines the single-valued HTTP headers that the DAV requests set or read: ETag, the conditional
 * If-Match and If-None-Match, and Depth. Each one is read and written as a plain string.
 */
package com.meltarix.davsync.davclient;

import org.dmfs.httpessentials.converters.PlainStringHeaderConverter;
import org.dmfs.httpessentials.headers.BasicSingletonHeaderType;
import org.dmfs.httpessentials.headers.SingletonHeaderType;


public final class DavHeaders
{
    /**
     * A singleton header type carries one value per request, which entity(...) turns into the
     * header the request sends.
     */
    public final static SingletonHeaderType<String> ETAG = new BasicSingletonHeaderType<>("ETag", PlainStringHeaderConverter.INSTANCE);
    public final static SingletonHeaderType<String> IF_MATCH = new BasicSingletonHeaderType<>("If-Match", PlainStringHeaderConverter.INSTANCE);
    public final static SingletonHeaderType<String> IF_NONE_MATCH = new BasicSingletonHeaderType<>("If-None-Match",
            PlainStringHeaderConverter.INSTANCE);
    public final static SingletonHeaderType<String> DEPTH = new BasicSingletonHeaderType<>("Depth", PlainStringHeaderConverter.INSTANCE);


    private DavHeaders()
    {
        // constants only
    }
}
