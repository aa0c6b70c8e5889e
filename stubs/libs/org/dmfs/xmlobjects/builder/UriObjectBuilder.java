// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.builder;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;

import java.net.URI;
import java.net.URISyntaxException;


public final class UriObjectBuilder extends AbstractObjectBuilder<URI>
{
    public final static UriObjectBuilder INSTANCE = new UriObjectBuilder();


    @Override
    public URI update(ElementDescriptor<URI> descriptor, URI object, String text, ParserContext context) throws XmlObjectPullParserException
    {
        try
        {
            return new URI(text.trim());
        }
        catch (URISyntaxException e)
        {
            throw new XmlObjectPullParserException("Invalid URI " + text, e);
        }
    }
}
