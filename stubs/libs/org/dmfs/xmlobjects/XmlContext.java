// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects;

import java.util.HashMap;
import java.util.Map;


/**
 * A namespace of {@link ElementDescriptor}s, kept apart from the default one.
 */
public class XmlContext
{
    final Map<QualifiedName, ElementDescriptor<?>> descriptors = new HashMap<>();
    final Map<ElementDescriptor<?>, Map<QualifiedName, ElementDescriptor<?>>> children = new HashMap<>();
}
