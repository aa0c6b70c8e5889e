// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.pull;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;


/**
 * Builds objects from the elements of a namespace aware {@link XmlPullParser}, through the builders of their descriptors. Elements
 * without a descriptor are skipped with all they contain.
 */
public final class XmlObjectPull
{
    private final XmlPullParser parser;
    private final ParserContext context;


    public XmlObjectPull(XmlPullParser parser, ParserContext context)
    {
        this.parser = parser;
        this.context = context;
    }


    /**
     * Moves to the next start tag below the current element and returns its name, or {@code null} at the end of the current element.
     */
    public QualifiedName nextChild() throws XmlPullParserException, IOException
    {
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT)
        {
            if (type == XmlPullParser.START_TAG)
            {
                return QualifiedName.get(parser.getNamespace(), parser.getName());
            }
            if (type == XmlPullParser.END_TAG)
            {
                return null;
            }
        }
        return null;
    }


    /**
     * Builds the object of the element at the current start tag, leaving the parser at its end tag.
     */
    public <T> T pull(ElementDescriptor<T> descriptor) throws XmlPullParserException, IOException, XmlObjectPullParserException
    {
        T object = descriptor.builder.get(descriptor, null, context);
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG)
        {
            if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT || type == XmlPullParser.ENTITY_REF)
            {
                text.append(parser.getText());
            }
            else if (type == XmlPullParser.START_TAG)
            {
                object = child(descriptor, object);
            }
            else if (type == XmlPullParser.END_DOCUMENT)
            {
                throw new XmlObjectPullParserException("Unexpected end of document in " + descriptor);
            }
        }
        if (text.toString().trim().length() > 0)
        {
            object = descriptor.builder.update(descriptor, object, text.toString(), context);
        }
        return descriptor.builder.finish(descriptor, object, context);
    }


    @SuppressWarnings("unchecked")
    private <T, V> T child(ElementDescriptor<T> parent, T object) throws XmlPullParserException, IOException, XmlObjectPullParserException
    {
        ElementDescriptor<V> childDescriptor = (ElementDescriptor<V>) ElementDescriptor.get(
                QualifiedName.get(parser.getNamespace(), parser.getName()), parent, context.xmlContext());
        if (childDescriptor == null)
        {
            skip();
            return object;
        }
        return parent.builder.update(parent, object, childDescriptor, pull(childDescriptor), context);
    }


    /**
     * Skips the element at the current start tag.
     */
    public void skip() throws XmlPullParserException, IOException
    {
        int depth = 1;
        while (depth > 0)
        {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG)
            {
                depth++;
            }
            else if (type == XmlPullParser.END_TAG)
            {
                depth--;
            }
            else if (type == XmlPullParser.END_DOCUMENT)
            {
                return;
            }
        }
    }
}
