package com.meltarix.davsync.syncframework.carddav.addressbook;

import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.jems.single.Single;


/**
 * The resource name of the member of a response (the last segment of its href), empty for the collection itself.
 */
final class MemberName implements Single<String>
{
    private final Response response;


    MemberName(Response response)
    {
        this.response = response;
    }


    @Override
    public String value()
    {
        String path = response.href().getPath();
        return path.endsWith("/") ? "" : path.substring(path.lastIndexOf('/') + 1);
    }
}
