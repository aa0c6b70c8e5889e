/*
 * Parses a whole DAV:multistatus stream up front in the constructor, keeping its responses in
 * document order along with its sync-token, and then iterates over the stored list. Parser
 * failures and a wrong root element both surface as ProtocolException, so callers see one error
 * type for bad XML. IOException from the stream passes through unchanged.
 */
package com.meltarix.davsync.davclient.model.webdav;

import android.util.Xml;

import com.meltarix.davsync.davclient.WebDav;

import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPull;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * The responses of a DAV:multistatus document.
 */
public final class MultistatusReader implements Iterator<Response>
{
    /**
     * Filled once by the constructor. Both syncToken() and iteration read it, and syncToken is
     * null when the document had none.
     */
    private final Multistatus multistatus;
    private final Iterator<Response> responses;


    public MultistatusReader(InputStream in) throws IOException, ProtocolException
    {
        this.multistatus = read(in);
        this.responses = multistatus.responses.iterator();
    }


    public String syncToken()
    {
        return multistatus.syncToken;
    }


    @Override
    public boolean hasNext()
    {
        return responses.hasNext();
    }


    @Override
    public Response next()
    {
        return responses.next();
    }


    private static Multistatus read(InputStream in) throws IOException, ProtocolException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            XmlObjectPull pull = new XmlObjectPull(parser, new ParserContext());
            // nextTag steps past the XML declaration and any whitespace to the first element,
            // which must be multistatus in the DAV: namespace. Namespace processing, turned on
            // above, is what makes getNamespace usable here.
            if (parser.nextTag() != XmlPullParser.START_TAG
                    || !WebDav.MULTISTATUS.qualifiedName.equals(QualifiedName.get(parser.getNamespace(), parser.getName())))
            {
                throw new ProtocolException("Not a multistatus document");
            }
            List<Response> responses = new ArrayList<>();
            String syncToken = null;
            QualifiedName child;
            // Each direct child of the root is handled once, and nextChild returns null at the
            // root's end. Unknown children are skipped whole, and a second sync-token overwrites
            // the first.
            while ((child = pull.nextChild()) != null)
            {
                if (WebDav.RESPONSE.qualifiedName.equals(child))
                {
                    responses.add(pull.pull(WebDav.RESPONSE));
                }
                else if (WebDav.SYNC_TOKEN.qualifiedName.equals(child))
                {
                    syncToken = pull.pull(WebDav.SYNC_TOKEN);
                }
                else
                {
                    pull.skip();
                }
            }
            return new Multistatus(responses, syncToken);
        }
        catch (XmlPullParserException | XmlObjectPullParserException e)
        {
            throw new ProtocolException("Invalid multistatus: " + e.getMessage());
        }
    }
}
