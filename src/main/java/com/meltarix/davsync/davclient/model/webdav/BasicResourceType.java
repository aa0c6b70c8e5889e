/*
 * A resource type identified only by its qualified name.
 */
package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.xmlobjects.QualifiedName;


public final class BasicResourceType implements ResourceType
{
    private final QualifiedName name;


    public BasicResourceType(QualifiedName name)
    {
        this.name = name;
    }


    @Override
    public QualifiedName name()
    {
        return name;
    }


    /**
     * Equal to any ResourceType that reports the same name, not only to a BasicResourceType.
     * hashCode comes from that name to match.
     */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof ResourceType && ((ResourceType) o).name().equals(name);
    }


    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
}
