// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects.builder;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.pull.ParserContext;


/**
 * Makes the qualified name of the element itself.
 */
public final class QualifiedNameObjectBuilder extends AbstractObjectBuilder<QualifiedName>
{
    public final static QualifiedNameObjectBuilder INSTANCE = new QualifiedNameObjectBuilder();


    @Override
    public QualifiedName get(ElementDescriptor<QualifiedName> descriptor, QualifiedName recycle, ParserContext context)
    {
        return descriptor.qualifiedName;
    }
}
