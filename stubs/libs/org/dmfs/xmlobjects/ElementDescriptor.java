// Stand-in for org.dmfs xmlobjects (not served from Maven Central): the members the DAV code calls.
package org.dmfs.xmlobjects;

import org.dmfs.xmlobjects.builder.IObjectBuilder;

import java.util.HashMap;


/**
 * Describes an XML element: its name and the builder that makes an object of it. Descriptors registered with parents apply only
 * inside those parents.
 */
public final class ElementDescriptor<T>
{
    public final static XmlContext DEFAULT_CONTEXT = new XmlContext();

    public final QualifiedName qualifiedName;
    public final IObjectBuilder<T> builder;


    private ElementDescriptor(QualifiedName qualifiedName, IObjectBuilder<T> builder)
    {
        this.qualifiedName = qualifiedName;
        this.builder = builder;
    }


    public static <T> ElementDescriptor<T> register(QualifiedName qualifiedName, IObjectBuilder<T> builder)
    {
        return register(qualifiedName, builder, DEFAULT_CONTEXT);
    }


    public static <T> ElementDescriptor<T> register(QualifiedName qualifiedName, IObjectBuilder<T> builder, XmlContext context)
    {
        synchronized (context)
        {
            ElementDescriptor<T> descriptor = new ElementDescriptor<>(qualifiedName, builder);
            context.descriptors.put(qualifiedName, descriptor);
            return descriptor;
        }
    }


    public static <T> ElementDescriptor<T> registerWithParents(QualifiedName qualifiedName, IObjectBuilder<T> builder, ElementDescriptor<?>... parents)
    {
        ElementDescriptor<T> descriptor = new ElementDescriptor<>(qualifiedName, builder);
        synchronized (DEFAULT_CONTEXT)
        {
            for (ElementDescriptor<?> parent : parents)
            {
                DEFAULT_CONTEXT.children.computeIfAbsent(parent, p -> new HashMap<>()).put(qualifiedName, descriptor);
            }
        }
        return descriptor;
    }


    /**
     * The descriptor of an element with the given name inside the given parent (which may be {@code null}), or {@code null}.
     */
    public static ElementDescriptor<?> get(QualifiedName qualifiedName, ElementDescriptor<?> parent, XmlContext context)
    {
        synchronized (context)
        {
            if (parent != null && context.children.containsKey(parent) && context.children.get(parent).containsKey(qualifiedName))
            {
                return context.children.get(parent).get(qualifiedName);
            }
            return context.descriptors.get(qualifiedName);
        }
    }


    @Override
    public String toString()
    {
        return qualifiedName.toString();
    }
}
