/*
 * Runs a contact sync for one account against a REST contacts service, keeping the service's ETag
 * as a sync token in the contacts sync state. onPerformSync loads that state, deletes local raw
 * contacts that have no source id yet, then pages through the server's contacts 500 at a time,
 * handing each page to ContactManager. Source ids seen on the server are struck from the set of
 * local ones, and those left over are deleted at the end by deleteContacts. Most failures are
 * caught and tallied in the SyncResult; a failure to load the sync state is thrown instead.
 */
package com.meltarix.davsync.syncservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.davsync.davclient.DavHeaders;
import com.meltarix.davsync.davclient.okhttp.DefaultExecutor;
import com.meltarix.davsync.syncframework.android.backend.RawContactsQuery;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.BasicOperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SingletonOperationsBatch;
import com.meltarix.davsync.syncservice.setup.AccountAuthorityConfig;
import com.meltarix.portal.coms.rest.data.Contact;
import com.meltarix.portal.coms.rest.data.Contacts;
import com.meltarix.portal.k9ui.sync.contacts.communication.ComsServerCommunicator;
import com.meltarix.portal.k9ui.sync.contacts.platform.BatchOperation;
import com.meltarix.portal.k9ui.sync.contacts.platform.ContactManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.dmfs.android.syncstate.BaseXmlSyncState;
import org.dmfs.android.syncstate.ContactsSyncState;
import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.executors.useragent.Branded;
import org.dmfs.httpessentials.responsehandlers.StringResponseHandler;
import org.dmfs.httpessentials.types.CommentedProduct;
import org.dmfs.httpessentials.types.Product;
import org.dmfs.httpessentials.types.SafeToken;
import org.dmfs.httpessentials.types.SimpleComment;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.XmlContext;
import org.dmfs.xmlobjects.builder.StringObjectBuilder;

import timber.log.Timber;

public final class LegacySyncAdapter extends AbstractThreadedSyncAdapter
{
    /**
     * Selects raw contacts that were never given a server source id.
     */
    private final static String NEW_CONTACTS_SELECTION =
            String.format("%s is null", ContactsContract.RawContacts.SOURCE_ID);


    private final static Product PRODUCT = new CommentedProduct(
            new SafeToken("com.meltarix.davsync"), new SafeToken("9.6.2"), new SimpleComment(TextUtils.join("; ", new String[] { "release", "legacy" }))
    );

    private final static XmlContext XML_CONTEXT = new XmlContext();

    /**
     * Key under which the server ETag is stored in the XML sync state, registered in XML_CONTEXT
     * so load and store can resolve it.
     */
    public final static ElementDescriptor<String> SYNC_TOKEN = ElementDescriptor.register(QualifiedName.get("com.meltarix.syncstate", "synctoken"), StringObjectBuilder.INSTANCE, XML_CONTEXT);

    private final Context context;


    public LegacySyncAdapter(Context context)
    {
        // The false argument turns off the framework's auto-initialize handling.
        super(context, false);
        this.context = context;
    }


    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult)
    {

        Timber.v("Starting legacy sync of Account %s , authority %s", account, authority);

        Branded executor = new Branded(new DefaultExecutor(context), PRODUCT);
        AccountManager accountManager = AccountManager.get(context);

        InputStream is = null;

        BaseXmlSyncState<ContactsContract.SyncState> syncstate = new ContactsSyncState(context.getContentResolver(), account) {};

        try
        {
            // This runs outside the main try, so a load failure leaves onPerformSync as a
            // RuntimeException instead of being counted in syncResult.
            syncstate.load(XML_CONTEXT);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Can't load sync state", e);
        }


        try
        {
            // remove local contacts that have no source id yet
            OperationsQueue operationsQueue = new BasicOperationsQueue(provider);

            for (Row row : new RawContactsQuery(provider, account, NEW_CONTACTS_SELECTION, null))
            {
                operationsQueue.enqueue(new SingletonOperationsBatch(row.delete()));
            }

            // These deletes are committed before any server data is read, so they happen even if
            // the later download fails.
            operationsQueue.commit();

            // Starts as every local source id; ids the server returns are removed below, and what
            // remains is deleted.
            Set<String> localContactSourceIds = ContactManager.getAllContactSourceIds(context.getContentResolver(), account);

            // The auth token fetch blocks, and its failures are caught below as
            // AuthenticatorException, OperationCanceledException or IOException.
            ComsServerCommunicator comsServerCommunicator = new ComsServerCommunicator(new AccountAuthorityConfig(accountManager, account, authority).uri(),
                    accountManager.blockingGetAuthToken(account, "legacy_coms", true), executor);

            ObjectMapper objectMapper = new ObjectMapper();
            // Fields in the server JSON that Contacts does not declare are ignored rather than
            // failing the parse.
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // The stored token is sent with every page, so an unchanged server state can be
            // answered with 304.
            String serverSyncState = syncstate.get(SYNC_TOKEN);
            String newServerSyncState;
            Contacts contacts;

            int offset = 0;
            do
            {
                // Pages are requested by offset and size 500; with 1200 server contacts the pages
                // hold 500, 500 and 200, and the short last page ends the loop.
                HttpResponse response = comsServerCommunicator.getAllContacts(offset, 500, serverSyncState);

                if (HttpStatus.NOT_MODIFIED.equals(response.status()))
                {
                    Timber.d("Contact state not modified - received 304 from Coms");
                    final StringResponseHandler handler = new StringResponseHandler();
                    handler.handleResponse(response);
                    // A 304 returns before any deletion or token update, so local contacts and the
                    // stored token stay as they are.
                    return;
                }


                is = response.responseEntity().contentStream();

                contacts = objectMapper.readValue(is, Contacts.class);
                ContactManager.syncContacts(context, account, contacts);

                if (contacts != null)
                {
                    // numEntries accumulates across pages, so the 1200-contact case reports 1200.
                    syncResult.stats.numEntries = syncResult.stats.numEntries + contacts.getContact().size();

                    for (Contact c : contacts.getContact())
                    {
                        // Each server contact's URI is treated as a source id, keeping that local
                        // contact from deletion.
                        localContactSourceIds.remove(c.getUri());
                    }
                }


                // The ETag of the last page read becomes the new token.
                newServerSyncState = response.headers().header(DavHeaders.ETAG).value();

                offset = offset + 500;

            } while (contacts != null && contacts.getContact().size() == 500);


            // The token is stored only after every page is read and before deleting, so a failed
            // page leaves the old token for the next sync.
            if (newServerSyncState != null)
            {
                syncstate.set(SYNC_TOKEN, newServerSyncState);
                syncstate.store(XML_CONTEXT, true);
            }

            deleteContacts(account, localContactSourceIds);
        }
        catch (IOException e)
        {
            Timber.e(e, "IOException");
            syncResult.stats.numIoExceptions++;
        }
        catch(IllegalArgumentException e)
        {
            // Invalid-argument failures are counted as auth errors, not I/O errors.
            syncResult.stats.numAuthExceptions++;
            Timber.e(e, "IllegalArgumentException");
        }
        catch(IllegalStateException e)
        {
            syncResult.stats.numIoExceptions++;
            Timber.e(e, "IllegalStateException");
        }
        catch (ProtocolException e)
        {
            syncResult.stats.numIoExceptions++;
            Timber.e(e, "ProtocolException");

        }
        catch (ProtocolError e)
        {
            syncResult.stats.numIoExceptions++;
            Timber.e(e, "ProtocolError");

        }
        catch(AuthenticatorException e)
        {
            syncResult.stats.numAuthExceptions++;
            Timber.e(e, "AuthenticatorException");
        }
        catch(OperationCanceledException e)
        {
            // A cancelled token request is logged but not counted in any stat.
            Timber.e(e, "OperationCancelledException");
        }
        catch (RuntimeException e)
        {
            // This catch follows the two more specific runtime catches, since Java rejects a
            // subclass catch placed after its superclass.
            syncResult.stats.numIoExceptions++;
            Timber.e(e, "RuntimeException could not complete sync");
        }
        catch (RemoteException e)
        {
            // Provider errors set databaseError rather than raising a stat counter.
            syncResult.databaseError = true;
            Timber.e(e, "RemoteException");
        }
        catch (OperationApplicationException e)
        {
            syncResult.databaseError = true;
            Timber.e(e, "OperationApplicationException");
        }
        finally
        {
            // Only the stream assigned last is closed here; a failure to close is logged, not
            // thrown.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Timber.e(e, "Was not able to close the input reader");
                }
            }
        }
    }


    /**
     * Deletes the raw contacts of this account whose source ids remain in the given set, running
     * all deletes as one batch.
     */
    private void deleteContacts(final Account account, final Set<String> localContactSourceIds)
    {
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver());


        for (String contactSourceId : localContactSourceIds)
        {
            // Each source id is looked up one at a time before its delete is queued; nothing runs
            // until execute().
            long rawContactId = ContactManager.lookupRawContact(context.getContentResolver(), account, contactSourceId);
            ContactManager.deleteContact(context, rawContactId, batchOperation);
        }
        batchOperation.execute();
    }

}
