/*
 * Renders a WebDAV request body as XML. The root element, DAV:propfind by default, holds a
 * DAV:prop with one empty element per requested property, followed by the raw extra XML. Namespace
 * prefixes are assigned while the properties are written.
 */
package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.xmlobjects.QualifiedName;

import java.util.LinkedHashMap;
import java.util.Map;


/**
 * A DAV:propfind body asking for the given properties; {@link #toString()} is the XML.
 */
public final class PropertyPropFind
{
    private final String root;
    private final String rootNamespace;
    private final Iterable<PropertyType<?>> properties;
    private final String extra;


    public PropertyPropFind(Iterable<PropertyType<?>> properties)
    {
        this("propfind", "DAV:", properties, "");
    }


    /**
     * A body with another root element (like a REPORT) that holds a DAV:prop of the properties and the given extra XML.
     */
    public PropertyPropFind(String root, String rootNamespace, Iterable<PropertyType<?>> properties, String extra)
    {
        this.root = root;
        this.rootNamespace = rootNamespace;
        this.properties = properties;
        this.extra = extra;
    }


    @Override
    public String toString()
    {
        // Insertion order fixes both the prefixes and the order of the xmlns declarations. DAV:,
        // CalDAV and CardDAV always get D, C and A, and they are declared even when unused.
        Map<String, String> prefixes = new LinkedHashMap<>();
        prefixes.put("DAV:", "D");
        prefixes.put("urn:ietf:params:xml:ns:caldav", "C");
        prefixes.put("urn:ietf:params:xml:ns:carddav", "A");
        StringBuilder props = new StringBuilder();
        for (PropertyType<?> property : properties)
        {
            QualifiedName name = property.qualifiedName();
            // A new namespace gets "N" plus the map size before insertion, so the first extra
            // namespace is N3 and the next is N4.
            String prefix = prefixes.computeIfAbsent(name.namespace, ns -> "N" + prefixes.size());
            props.append('<').append(prefix).append(':').append(name.name).append("/>");
        }
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The properties are written first because the root tag must declare every prefix they
        // used. The root prefix comes from the same map, so it resolves only for the three fixed
        // namespaces or for one that a property introduced.
        result.append('<').append(prefixes.get(rootNamespace)).append(':').append(root);
        for (Map.Entry<String, String> entry : prefixes.entrySet())
        {
            result.append(" xmlns:").append(entry.getValue()).append("=\"").append(entry.getKey()).append('"');
        }
        result.append("><D:prop>").append(props).append("</D:prop>").append(extra);
        return result.append("</").append(prefixes.get(rootNamespace)).append(':').append(root).append('>').toString();
    }
}
