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
 * Builds the object of an element: {@link #get} at its start, {@link #update} for its text and each child, {@link #finish} at its
 * end.
 */
public interface IObjectBuilder<T>
{
    T get(ElementDescriptor<T> descriptor, T recycle, ParserContext context) throws XmlObjectPullParserException;

    T update(ElementDescriptor<T> descriptor, T object, String text, ParserContext context) throws XmlObjectPullParserException;

    <V> T update(ElementDescriptor<T> descriptor, T object, ElementDescriptor<V> childDescriptor, V child, ParserContext context)
            throws XmlObjectPullParserException;

    T finish(ElementDescriptor<T> descriptor, T object, ParserContext context) throws XmlObjectPullParserException;

    void writeChildren(ElementDescriptor<T> descriptor, T object, XmlObjectSerializer.IXmlChildWriter writer, SerializerContext context)
            throws SerializerException, IOException;
}
