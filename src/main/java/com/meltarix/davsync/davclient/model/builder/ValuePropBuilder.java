package com.meltarix.davsync.davclient.model.builder;

import com.meltarix.davsync.davclient.model.webdav.Property;
import com.meltarix.davsync.davclient.model.webdav.ValueProp;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.builder.AbstractObjectBuilder;
import org.dmfs.xmlobjects.pull.ParserContext;


/**
 * Builds a {@link ValueProp} from a DAV:prop element. Every known child is recorded, with a value or without (an empty element).
 */
public final class ValuePropBuilder extends AbstractObjectBuilder<ValueProp>
{
    @Override
    public ValueProp get(ElementDescriptor<ValueProp> descriptor, ValueProp recycle, ParserContext context)
    {
        return new ValueProp();
    }


    @Override
    public <V> ValueProp update(ElementDescriptor<ValueProp> descriptor, ValueProp object, ElementDescriptor<V> childDescriptor, V child,
                                ParserContext context)
    {
        return object.with(childDescriptor.qualifiedName, child instanceof Property ? (Property<?>) child : null);
    }
}
