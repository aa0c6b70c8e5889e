/*
 * Names a property whose values are colors as Integer. It stores only the qualified name.
 */
package com.meltarix.davsync.davclient.model.webdav.propertytypes;

import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;

import org.dmfs.xmlobjects.QualifiedName;

import java.net.URI;
import java.util.Set;


public final class ColorPropertyType implements PropertyType<Integer>
{
    private final QualifiedName qualifiedName;


    public ColorPropertyType(QualifiedName qualifiedName)
    {
        this.qualifiedName = qualifiedName;
    }


    @Override
    public QualifiedName qualifiedName()
    {
        return qualifiedName;
    }


    /**
     * Equality reaches across classes: any PropertyType with this name is equal. hashCode uses the
     * name alone, so hash lookups agree with equals.
     */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof PropertyType && ((PropertyType<?>) o).qualifiedName().equals(qualifiedName);
    }


    @Override
    public int hashCode()
    {
        return qualifiedName.hashCode();
    }
}
