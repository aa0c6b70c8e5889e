/*
 * A prop paired with the single status that applies to all of its properties.
 */
package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.httpessentials.HttpStatus;


public final class PropStat
{
    public final ValueProp prop;
    public final HttpStatus status;


    public PropStat(ValueProp prop, HttpStatus status)
    {
        this.prop = prop;
        this.status = status;
    }
}
