/*
 * Maps each resource-type element to a value named after the element itself.
 */
package com.meltarix.davsync.davclient.model.builder;

import com.meltarix.davsync.davclient.model.webdav.BasicResourceType;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.builder.AbstractObjectBuilder;
import org.dmfs.xmlobjects.pull.ParserContext;


/**
 * Makes the {@link ResourceType} named by the element.
 */
public final class ResourceTypeBuilder extends AbstractObjectBuilder<ResourceType>
{
    /**
     * The builder keeps no state, so one shared instance serves every parse.
     */
    public final static ResourceTypeBuilder INSTANCE = new ResourceTypeBuilder();


    @Override
    public ResourceType get(ElementDescriptor<ResourceType> descriptor, ResourceType recycle, ParserContext context)
    {
        // The name comes from the descriptor, so a DAV:collection element yields a type equal to
        // any other one built from DAV:collection.
        return new BasicResourceType(descriptor.qualifiedName);
    }
}
