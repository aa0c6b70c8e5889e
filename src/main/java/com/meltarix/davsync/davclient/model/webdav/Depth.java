/*
 * The three values of the Depth header, each with its header text.
 */
package com.meltarix.davsync.davclient.model.webdav;

public enum Depth
{
    ZERO("0"), ONE("1"), INFINITY("infinity");

    public final String headerValue;


    Depth(String headerValue)
    {
        this.headerValue = headerValue;
    }
}
