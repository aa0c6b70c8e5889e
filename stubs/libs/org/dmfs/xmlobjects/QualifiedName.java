// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


public final class QualifiedName
{
    private final static Map<String, QualifiedName> CACHE = new ConcurrentHashMap<>();

    public final String namespace;
    public final String name;


    private QualifiedName(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }


    public static QualifiedName get(String namespace, String name)
    {
        String ns = namespace == null ? "" : namespace;
        return CACHE.computeIfAbsent(ns + "\u0000" + name, key -> new QualifiedName(ns, name));
    }


    public static QualifiedName get(String name)
    {
        return get("", name);
    }


    @Override
    public boolean equals(Object o)
    {
        return o instanceof QualifiedName && ((QualifiedName) o).namespace.equals(namespace) && ((QualifiedName) o).name.equals(name);
    }


    @Override
    public int hashCode()
    {
        return namespace.hashCode() * 31 + name.hashCode();
    }


    @Override
    public String toString()
    {
        return namespace.isEmpty() ? name : namespace + ":" + name;
    }
}
