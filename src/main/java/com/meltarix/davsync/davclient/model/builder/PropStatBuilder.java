/*
 * Assembles a propstat from its prop and status children, with each child producing a new
 * PropStat, and rejects the element at its end if no status arrived.
 */
package com.meltarix.davsync.davclient.model.builder;

import com.meltarix.davsync.davclient.model.webdav.PropStat;
import com.meltarix.davsync.davclient.model.webdav.ValueProp;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.builder.AbstractObjectBuilder;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;


/**
 * Builds a {@link PropStat} from a DAV:propstat element.
 */
public final class PropStatBuilder extends AbstractObjectBuilder<PropStat>
{
    @Override
    public PropStat get(ElementDescriptor<PropStat> descriptor, PropStat recycle, ParserContext context)
    {
        // Starts with an empty prop and HttpStatus.NONE, the marker that finish checks for. The
        // recycled object is not reused.
        return new PropStat(new ValueProp(), HttpStatus.NONE);
    }


    @Override
    public <V> PropStat update(ElementDescriptor<PropStat> descriptor, PropStat object, ElementDescriptor<V> childDescriptor, V child,
                               ParserContext context)
    {
        // A later prop child replaces an earlier one instead of merging with it. Any other kind of
        // child leaves the object unchanged.
        if (child instanceof ValueProp)
        {
            return new PropStat((ValueProp) child, object.status);
        }
        if (child instanceof HttpStatus)
        {
            return new PropStat(object.prop, (HttpStatus) child);
        }
        return object;
    }


    @Override
    public PropStat finish(ElementDescriptor<PropStat> descriptor, PropStat object, ParserContext context) throws XmlObjectPullParserException
    {
        if (HttpStatus.NONE.equals(object.status))
        {
            // A propstat without a status child still holds NONE here, and this fails the whole
            // parse.
            throw new XmlObjectPullParserException("propstat without status");
        }
        return object;
    }
}
