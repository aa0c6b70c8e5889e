/*
 * Connects a sync run to a CardDAV server and exposes one address book as a directory and change
 * set. Requests go through an executor branded "carddav-sync" and authorized with OAuth2
 * credentials of the account. While no address book URI is stored, prepare runs discovery.
 * Discovery looks up the current-user-principal, then the addressbook-home-set, then lists that
 * home at depth one to find address book collections. It then registers a contacts Settings row
 * and makes the account syncable. The backend exists only once prepare has returned true, and
 * commit, directory and changeSet all depend on it.
 */
package com.meltarix.davsync.syncservice.carddav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.http.auth.OAuth2AuthStrategy;
import com.meltarix.davsync.davclient.http.auth.OAuth2CredentialsStore;
import com.meltarix.davsync.davclient.http.requests.PropFindRequest;
import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.BasicResourceType;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.PropertyPropFind;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.davclient.okhttp.DefaultExecutor;
import com.meltarix.davsync.davclient.okhttp.PackageProduct;
import com.meltarix.davsync.syncframework.carddav.addressbook.CardDavAddressBook;
import com.meltarix.davsync.syncframework.carddav.addressbook.CardDavAddressbookChangeSet;
import com.meltarix.davsync.syncframework.carddav.addressbook.backend.BasicCardDavBackend;
import com.meltarix.davsync.syncframework.carddav.addressbook.backend.CardDavBackend;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncservice.SyncAdapter;
import com.meltarix.davsync.syncservice.SyncSource;
import com.meltarix.davsync.syncservice.setup.AuthorityConfig;

import java.io.IOException;
import java.net.URI;
import java.util.Set;

import org.dmfs.android.syncstate.SyncState;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.executors.authorizing.Authorizing;
import org.dmfs.httpessentials.executors.useragent.Branded;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.builder.StringObjectBuilder;
import org.dmfs.xmlobjects.builder.UriObjectBuilder;

/**
 * A {@link SyncSource} that syncs with a {@link CardDavBackend}.
 */
public final class CardDavSource implements SyncSource<Addressbook>
{
    /**
     * Public SyncState key for a sync token string, registered in the same XML context as the keys
     * below.
     */
    public static final ElementDescriptor<String> SYNC_TOKEN = ElementDescriptor.register(
            QualifiedName.get("com.meltarix.syncstate", "synctoken"), StringObjectBuilder.INSTANCE, SyncAdapter.XML_CONTEXT);

    /**
     * SyncState key for the principal href found during discovery.
     */
    private static final ElementDescriptor<URI> PRINCIPAL_URI = ElementDescriptor.register(
            QualifiedName.get("com.meltarix.syncstate", "principal"), UriObjectBuilder.INSTANCE, SyncAdapter.XML_CONTEXT);

    /**
     * SyncState key for the first address-book home taken from the home set.
     */
    private static final ElementDescriptor<URI> ADDRESSBOOK_HOME_URI = ElementDescriptor.register(
            QualifiedName.get("com.meltarix.syncstate", "addressbook-home"), UriObjectBuilder.INSTANCE,
            SyncAdapter.XML_CONTEXT);

    /**
     * SyncState key for the chosen address book; whether it is set decides if discovery runs.
     */
    private static final ElementDescriptor<URI> ADDRESSBOOK_URI = ElementDescriptor.register(
            QualifiedName.get("com.meltarix.syncstate", "addressbook"), UriObjectBuilder.INSTANCE, SyncAdapter.XML_CONTEXT);

    /**
     * Null until prepare returns true; commit, directory and changeSet dereference it.
     */
    private CardDavBackend backend;

    private final Context context;
    private final Account account;
    private final AuthorityConfig authorityConfig;
    private final HttpRequestExecutor requestExecutor;


    /**
     * Create the source for the account.
     *
     * @param context
     *         A Context.
     * @param account
     *         The Android Account to use for authorization.
     */
    public CardDavSource(Context context, AuthorityConfig authorityConfig , Account account)
    {
        this.context = context;
        this.account = account;
        this.authorityConfig = authorityConfig;
        // Same executor chain as for CalDAV: DefaultExecutor at the core, the product identifier
        // added by Branded and OAuth2 authorization outermost.
        this.requestExecutor =
                new Authorizing(
                        new Branded(new DefaultExecutor(context), new PackageProduct("carddav-sync")),
                        new OAuth2AuthStrategy(new OAuth2CredentialsStore(AccountManager.get(context), account, authorityConfig)));
    }


    @Override
    public boolean prepare(Context context, SyncState syncState, Bundle extras, SyncResult syncResult) throws ProtocolException, ProtocolError, IOException, RemoteException
    {

        if (syncState.get(ADDRESSBOOK_URI) == null)
        {
            initialize(syncState);
            // Stored even when no address book was found, which keeps the principal and home.
            // ADDRESSBOOK_URI stays unset, though, so initialize runs again next time, including
            // its Settings insert.
            syncState.store();
        }

        if (syncState.get(ADDRESSBOOK_URI) == null)
        {
            // no address book found, discovery runs again on the next sync
            return false;
        }
        // The stored URI is the href from the server response, often relative, so it is resolved
        // against the authority URI as in CalDavSource.
        this.backend = new BasicCardDavBackend(this.requestExecutor, this.authorityConfig.uri().resolve(syncState.get(ADDRESSBOOK_URI)));
        // Only reached with an address book URI, so the backend is now set.
        return true;
    }


    @Override
    public void commit() throws ProtocolException, ProtocolError, IOException, RemoteException, EditorException
    {
        // Needs the backend built by a prepare call that returned true.
        this.backend.commit();
    }


    @Override
    public Directory<Addressbook> directory(SyncState syncState) throws ProtocolException, ProtocolError, IOException
    {
        return new CardDavAddressBook(this.backend);
    }


    @Override
    public ChangeSet<Addressbook> changeSet(Directory<Addressbook> target, SyncState syncState) throws ProtocolException, ProtocolError, IOException
    {
        // The change set gets the target directory and the version that directory reports at this
        // point.
        return new CardDavAddressbookChangeSet(this.backend, target, target.version());
    }


    /**
     * Issues three PROPFIND requests, each against a URI built from the previous response, then
     * sets up the account locally. Values are only set on the SyncState here; prepare persists
     * them.
     */
    private void initialize(SyncState syncState) throws ProtocolException, ProtocolError, IOException
    {
        // 1) Find current user principal
        URI uri = this.authorityConfig.uri();
        // Depth 0 asks only about the authority URI itself.
        MultistatusReader reader =
                this.requestExecutor
                        .execute(
                                uri,
                                new PropFindRequest(
                                        new PropertyPropFind(
                                                new ArrayPropTypes(
                                                        DavProperties.CURRENT_USER_PRINCIPAL)),
                                        Depth.ZERO));
        // Only the first response is used; its href serves as the base for the principal href in
        // the next request.
        Response response = reader.next();
        URI principal_href = response.propertyValue(DavProperties.CURRENT_USER_PRINCIPAL);
        syncState.set(PRINCIPAL_URI, principal_href);
        // Reads the rest of the multistatus before the next request. That request resolves the
        // principal href against the responding resource's href, which is itself resolved against
        // the authority URI.
        consumeReader(reader);

        // 2) Find the address-book home set of the principal
        reader = this.requestExecutor.execute(
                uri.resolve(response.href()).resolve(principal_href),
                new PropFindRequest(new PropertyPropFind(
                        new ArrayPropTypes(DavProperties.ADDRESSBOOK_HOME_SET)),
                        Depth.ZERO));
        response = reader.next();
        // The home set can hold several URIs; the first one returned by its iterator is both
        // stored and queried below.
        Set<URI> addressbook_home_set = response.propertyValue(DavProperties.ADDRESSBOOK_HOME_SET);
        syncState.set(ADDRESSBOOK_HOME_URI, addressbook_home_set.iterator().next());
        consumeReader(reader);


        // 3) find addressbooks
        reader = this.requestExecutor
                .execute(
                        uri.resolve(response.href()).resolve(addressbook_home_set.iterator().next()),
                        new PropFindRequest(new PropertyPropFind(new ArrayPropTypes(DavProperties.RESOURCE_TYPE)),
                                Depth.ONE));

        // Depth 1 lists the home and its direct children, and every response is checked.
        while (reader.hasNext())
        {
            response = reader.next();
            Set<?> resourcetypes = response.propertyValue(DavProperties.RESOURCE_TYPE);
            // Both resource types are required, so the home itself and plain collections are
            // skipped.
            if (resourcetypes.contains(new BasicResourceType(QualifiedName.get("DAV:", "collection")))
                    && resourcetypes.contains(new BasicResourceType(QualifiedName.get("urn:ietf:params:xml:ns:carddav", "addressbook"))))
            {
                URI addressbook_href = response.href();
                // Each match overwrites the previous one: with two address books listed as A then
                // B, B is kept. If none matches, the key stays unset and prepare returns false.
                syncState.set(ADDRESSBOOK_URI, addressbook_href);
            }
        }

        // Register Settings provider
        ContentResolver contentResolver = this.context.getContentResolver();
        // The Settings row makes the account's ungrouped contacts visible, and
        // CALLER_IS_SYNCADAPTER marks the insert as made by a sync adapter. After it, the account
        // is marked syncable (value 1) for the configured authority.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.ACCOUNT_NAME, this.account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, this.account.type);
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
        contentResolver.insert(
                ContactsContract.Settings.CONTENT_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
                values);

        // Enable synchronization
        ContentResolver.setIsSyncable(this.account, this.authorityConfig.authority(), 1);
    }

    /**
     * Advances the reader to its end, discarding the remaining responses.
     */
    private static void consumeReader(MultistatusReader reader)
    {
        while (reader.hasNext())
        {
            reader.next();
        }
    }
}
