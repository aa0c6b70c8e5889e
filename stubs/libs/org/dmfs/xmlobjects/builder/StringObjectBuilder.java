// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.builder;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.pull.ParserContext;


public final class StringObjectBuilder extends AbstractObjectBuilder<String>
{
    public final static StringObjectBuilder INSTANCE = new StringObjectBuilder();


    @Override
    public String update(ElementDescriptor<String> descriptor, String object, String text, ParserContext context)
    {
        return object == null ? text : object + text;
    }
}
