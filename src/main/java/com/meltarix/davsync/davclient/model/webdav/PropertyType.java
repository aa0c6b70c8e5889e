package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.xmlobjects.QualifiedName;


/**
 * A WebDAV property with values of type T.
 */
public interface PropertyType<T>
{
    QualifiedName qualifiedName();
}
