// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.pull;

public final class XmlObjectPullParserException extends Exception
{
    public XmlObjectPullParserException(String message)
    {
        super(message);
    }


    public XmlObjectPullParserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
