package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.xmlobjects.QualifiedName;

import java.util.HashMap;
import java.util.Map;


/**
 * The properties of a DAV:prop element; elements without a value (like those of a 404 propstat) map to {@code null}.
 */
public final class ValueProp
{
    private final Map<QualifiedName, Property<?>> properties;


    public ValueProp()
    {
        this(new HashMap<>());
    }


    private ValueProp(Map<QualifiedName, Property<?>> properties)
    {
        this.properties = properties;
    }


    public ValueProp with(QualifiedName name, Property<?> property)
    {
        Map<QualifiedName, Property<?>> result = new HashMap<>(properties);
        result.put(name, property);
        return new ValueProp(result);
    }


    public boolean contains(QualifiedName name)
    {
        return properties.containsKey(name);
    }


    public Property<?> property(QualifiedName name)
    {
        return properties.get(name);
    }
}
