// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.serializer;

public final class SerializerException extends Exception
{
    public SerializerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
