/*
 * Immutable model of one DAV:response. Every with method copies the affected list and returns a
 * new object, so builders can chain updates. Property queries search the propstats in the order
 * they were added.
 */
package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.httpessentials.HttpStatus;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * A DAV:response element.
 */
public final class MultistatusResponse implements Response
{
    private final List<URI> hrefs;
    private final HttpStatus status;
    private final List<PropStat> propStats;


    public MultistatusResponse()
    {
        // Empty lists and HttpStatus.NONE mark a response that has no href or status yet.
        this(Collections.emptyList(), HttpStatus.NONE, Collections.emptyList());
    }


    private MultistatusResponse(List<URI> hrefs, HttpStatus status, List<PropStat> propStats)
    {
        this.hrefs = hrefs;
        this.status = status;
        this.propStats = propStats;
    }


    public MultistatusResponse withHref(URI href)
    {
        List<URI> result = new ArrayList<>(hrefs);
        result.add(href);
        return new MultistatusResponse(result, status, propStats);
    }


    public MultistatusResponse withStatus(HttpStatus status)
    {
        return new MultistatusResponse(hrefs, status, propStats);
    }


    public MultistatusResponse withPropStat(PropStat propStat)
    {
        List<PropStat> result = new ArrayList<>(propStats);
        result.add(propStat);
        return new MultistatusResponse(hrefs, status, result);
    }


    @Override
    public URI href() throws IllegalStateException
    {
        // A response needs at least one href. When it has several, only the first is returned
        // here.
        if (hrefs.isEmpty())
        {
            throw new IllegalStateException("Response without href");
        }
        return hrefs.get(0);
    }


    @Override
    public List<URI> hrefs()
    {
        // Returns a read-only view of the list, not a copy.
        return Collections.unmodifiableList(hrefs);
    }


    @Override
    public HttpStatus status()
    {
        return status;
    }


    @Override
    public <T> HttpStatus propertyStatus(PropertyType<T> propertyType)
    {
        // The first propstat that names the property decides, even when its entry has no value.
        // For example, with [200 {displayname}, 404 {getctag}], getctag gives 404, and a property
        // named in no propstat gives NOT_FOUND.
        for (PropStat propStat : propStats)
        {
            if (propStat.prop.contains(propertyType.qualifiedName()))
            {
                return propStat.status;
            }
        }
        return HttpStatus.NOT_FOUND;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> T propertyValue(PropertyType<T> propertyType) throws IllegalStateException
    {
        for (PropStat propStat : propStats)
        {
            // Only successful propstats count, so the 404 getctag above throws. An element listed
            // without a value returns null instead of throwing.
            if (propStat.status.isSuccess() && propStat.prop.contains(propertyType.qualifiedName()))
            {
                Property<?> property = propStat.prop.property(propertyType.qualifiedName());
                return property == null ? null : (T) property.value();
            }
        }
        throw new IllegalStateException("Property not found: " + propertyType.qualifiedName());
    }
}
