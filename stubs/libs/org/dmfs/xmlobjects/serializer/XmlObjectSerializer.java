// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.serializer;

import java.io.IOException;


public final class XmlObjectSerializer
{
    /**
     * Writes the content of an element.
     */
    public interface IXmlChildWriter
    {
        void writeText(String text, SerializerContext context) throws SerializerException, IOException;
    }
}
