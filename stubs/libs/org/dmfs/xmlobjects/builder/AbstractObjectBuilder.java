// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.builder;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;
import org.dmfs.xmlobjects.serializer.SerializerContext;
import org.dmfs.xmlobjects.serializer.SerializerException;
import org.dmfs.xmlobjects.serializer.XmlObjectSerializer;

import java.io.IOException;


/**
 * A builder that keeps the object as it is unless a method is overridden.
 */
public abstract class AbstractObjectBuilder<T> implements IObjectBuilder<T>
{
    @Override
    public T get(ElementDescriptor<T> descriptor, T recycle, ParserContext context) throws XmlObjectPullParserException
    {
        return recycle;
    }


    @Override
    public T update(ElementDescriptor<T> descriptor, T object, String text, ParserContext context) throws XmlObjectPullParserException
    {
        return object;
    }


    @Override
    public <V> T update(ElementDescriptor<T> descriptor, T object, ElementDescriptor<V> childDescriptor, V child, ParserContext context)
            throws XmlObjectPullParserException
    {
        return object;
    }


    @Override
    public T finish(ElementDescriptor<T> descriptor, T object, ParserContext context) throws XmlObjectPullParserException
    {
        return object;
    }


    @Override
    public void writeChildren(ElementDescriptor<T> descriptor, T object, XmlObjectSerializer.IXmlChildWriter writer, SerializerContext context)
            throws SerializerException, IOException
    {
        // The stub writes String.valueOf(object) as the element's text, so a null object comes out
        // as the text "null"; the xmlobjects base builder writes no children by default.
        writer.writeText(String.valueOf(object), context);
    }
}
