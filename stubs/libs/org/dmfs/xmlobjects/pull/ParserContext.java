// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.pull;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.XmlContext;


public final class ParserContext
{
    private final XmlContext xmlContext;


    public ParserContext()
    {
        this(ElementDescriptor.DEFAULT_CONTEXT);
    }


    public ParserContext(XmlContext xmlContext)
    {
        this.xmlContext = xmlContext;
    }


    public XmlContext xmlContext()
    {
        return xmlContext;
    }
}
