/*
 * The values of a sync-level element. toString gives the text to send.
 */
package com.meltarix.davsync.davclient.model.webdav;

public enum SyncLevel
{
    ONE("1"), INFINITE("infinite");

    private final String text;


    SyncLevel(String text)
    {
        this.text = text;
    }


    @Override
    public String toString()
    {
        return text;
    }
}
