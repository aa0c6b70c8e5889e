/*
 * Names a property with VCard values. Only the qualified name is stored, and that name decides
 * equality.
 */
package com.meltarix.davsync.davclient.model.carddav.propertytypes;

import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;

import org.dmfs.xmlobjects.QualifiedName;

import ezvcard.VCard;
import java.util.Set;


public final class AddressbookDataProperty implements PropertyType<VCard>
{
    private final QualifiedName qualifiedName;


    public AddressbookDataProperty(QualifiedName qualifiedName)
    {
        this.qualifiedName = qualifiedName;
    }


    @Override
    public QualifiedName qualifiedName()
    {
        return qualifiedName;
    }


    /**
     * A PropertyType of another class with the same name also counts as equal. hashCode follows
     * the name, so hashed sets treat such objects as one.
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
