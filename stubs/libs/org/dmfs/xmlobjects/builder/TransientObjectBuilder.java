// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.builder;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.pull.ParserContext;


/**
 * Takes the object of its (last) child element of the given type as its own.
 */
public final class TransientObjectBuilder<T> extends AbstractObjectBuilder<T>
{
    private final IObjectBuilder<T> childBuilder;


    public TransientObjectBuilder(IObjectBuilder<T> childBuilder)
    {
        this.childBuilder = childBuilder;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> T update(ElementDescriptor<T> descriptor, T object, ElementDescriptor<V> childDescriptor, V child, ParserContext context)
    {
        return childDescriptor.builder == childBuilder ? (T) child : object;
    }
}
