package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.xmlobjects.QualifiedName;


/**
 * An element of DAV:resourcetype. Equal names make equal resource types.
 */
public interface ResourceType
{
    QualifiedName name();
}
