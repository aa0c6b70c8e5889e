// Stand-in for org.dmfs android-syncstate (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.syncstate;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.SyncStateContract;
import android.util.Xml;

import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.XmlContext;
import org.dmfs.xmlobjects.pull.ParserContext;
import org.dmfs.xmlobjects.pull.XmlObjectPull;
import org.dmfs.xmlobjects.pull.XmlObjectPullParserException;
import org.dmfs.xmlobjects.serializer.SerializerContext;
import org.dmfs.xmlobjects.serializer.SerializerException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * A {@link SyncState} kept as an XML document in the DATA column of the account's row in a sync-state table. The elements are read
 * with the descriptors of the {@link XmlContext} given to {@link #load(XmlContext)}; unknown ones are skipped.
 */
public abstract class BaseXmlSyncState<T> implements SyncState
{
    private final static String NAMESPACE = "http://dmfs.org/ns/syncstate";
    private final static String ROOT = "syncstate";

    private final ContentResolver resolver;
    private final Uri syncStateUri;
    private final Account account;
    private final Map<ElementDescriptor<?>, Object> values = new LinkedHashMap<>();
    private XmlContext context = ElementDescriptor.DEFAULT_CONTEXT;


    protected BaseXmlSyncState(ContentResolver resolver, Uri syncStateUri, Account account)
    {
        this.resolver = resolver;
        this.syncStateUri = syncStateUri;
        this.account = account;
    }


    /**
     * Reads the stored values of the account with the keys registered in the given context.
     */
    public void load(XmlContext xmlContext) throws IOException
    {
        this.context = xmlContext;
        values.clear();
        byte[] data;
        try (ContentProviderClient client = client())
        {
            data = SyncStateContract.Helpers.get(client, syncStateUri, account);
        }
        catch (RemoteException e)
        {
            throw new IOException("Can't read the sync state", e);
        }
        if (data == null || data.length == 0)
        {
            return;
        }
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            parser.nextTag();
            XmlObjectPull pull = new XmlObjectPull(parser, new ParserContext(xmlContext));
            QualifiedName child;
            while ((child = pull.nextChild()) != null)
            {
                ElementDescriptor<?> descriptor = ElementDescriptor.get(child, null, xmlContext);
                if (descriptor == null)
                {
                    pull.skip();
                }
                else
                {
                    values.put(descriptor, pull.pull(descriptor));
                }
            }
        }
        catch (XmlPullParserException | XmlObjectPullParserException e)
        {
            throw new IOException("Can't parse the sync state", e);
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public final <V> V get(ElementDescriptor<V> key)
    {
        return (V) values.get(key);
    }


    @Override
    public final <V> void set(ElementDescriptor<V> key, V value)
    {
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }


    @Override
    public final void store() throws IOException
    {
        store(context, true);
    }


    /**
     * Writes the values to the sync-state table, as sync adapter if {@code callerIsSyncAdapter}.
     */
    public void store(XmlContext xmlContext, boolean callerIsSyncAdapter) throws IOException
    {
        this.context = xmlContext;
        Uri uri = callerIsSyncAdapter
                ? syncStateUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", account.name)
                .appendQueryParameter("account_type", account.type).build()
                : syncStateUri;
        try (ContentProviderClient client = client())
        {
            SyncStateContract.Helpers.set(client, uri, account, xml());
        }
        catch (RemoteException e)
        {
            throw new IOException("Can't write the sync state", e);
        }
    }


    private byte[] xml() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.setPrefix("", NAMESPACE);
        serializer.startTag(NAMESPACE, ROOT);
        for (Map.Entry<ElementDescriptor<?>, Object> entry : values.entrySet())
        {
            write(serializer, entry.getKey(), entry.getValue());
        }
        serializer.endTag(NAMESPACE, ROOT);
        serializer.endDocument();
        return out.toString(StandardCharsets.UTF_8.name()).getBytes(StandardCharsets.UTF_8);
    }


    @SuppressWarnings("unchecked")
    private static <V> void write(XmlSerializer serializer, ElementDescriptor<V> descriptor, Object value) throws IOException
    {
        serializer.startTag(descriptor.qualifiedName.namespace, descriptor.qualifiedName.name);
        try
        {
            descriptor.builder.writeChildren(descriptor, (V) value, (text, ctx) -> ctx.serializer.text(text), new SerializerContext(serializer));
        }
        catch (SerializerException e)
        {
            throw new IOException("Can't write " + descriptor, e);
        }
        serializer.endTag(descriptor.qualifiedName.namespace, descriptor.qualifiedName.name);
    }


    private ContentProviderClient client() throws IOException
    {
        ContentProviderClient client = resolver.acquireContentProviderClient(syncStateUri);
        if (client == null)
        {
            throw new IOException("No provider for " + syncStateUri);
        }
        return client;
    }
}
