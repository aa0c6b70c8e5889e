// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.serializer;

import org.xmlpull.v1.XmlSerializer;


public final class SerializerContext
{
    public final XmlSerializer serializer;


    public SerializerContext(XmlSerializer serializer)
    {
        this.serializer = serializer;
    }
}
