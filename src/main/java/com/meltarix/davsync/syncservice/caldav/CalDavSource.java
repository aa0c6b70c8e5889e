/*
 * Connects a sync run to a CalDAV server and exposes its calendars as a directory and change set.
 * Requests go through an executor that brands them with the product "caldav-sync" and authorizes
 * them with OAuth2 credentials of the Android account. On the first sync, prepare discovers the
 * calendar home set with two PROPFIND requests and persists it in the SyncState. On every sync,
 * prepare then replaces the constructor's root backend with one rooted at that home. directory,
 * changeSet and commit all use whichever backend is current, so prepare must run first.
 */
package com.meltarix.davsync.syncservice.caldav;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.http.auth.OAuth2AuthStrategy;
import com.meltarix.davsync.davclient.http.auth.OAuth2CredentialsStore;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.okhttp.DefaultExecutor;
import com.meltarix.davsync.davclient.okhttp.PackageProduct;
import com.meltarix.davsync.syncframework.caldav.backend.CalDavBackend;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.calendarcollection.CalDavCalendarCollection;
import com.meltarix.davsync.syncframework.caldav.calendarcollection.CalDavCalendarCollectionChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncservice.SyncAdapter;
import com.meltarix.davsync.syncservice.SyncSource;
import com.meltarix.davsync.syncservice.setup.AuthorityConfig;
import com.meltarix.davsync.syncservice.utils.PropertyMapped;

import java.io.IOException;
import java.net.URI;

import org.dmfs.android.syncstate.SyncState;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.executors.authorizing.Authorizing;
import org.dmfs.httpessentials.executors.useragent.Branded;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.adapters.Collapsed;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.adapters.Next;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.QualifiedName;
import org.dmfs.xmlobjects.builder.UriObjectBuilder;

/**
 * A {@link SyncSource} that syncs with a {@link CalDavBackend}.
 */
public final class CalDavSource implements SyncSource<CalendarCollection>
{
    /**
     * SyncState key for the discovered calendar home, registered in SyncAdapter.XML_CONTEXT so the
     * value can be stored and read back across syncs.
     */
    private static final ElementDescriptor<URI> CALENDAR_HOME_URI = ElementDescriptor.register(
            QualifiedName.get("com.meltarix.syncstate", "calendar-home"), UriObjectBuilder.INSTANCE,
            SyncAdapter.XML_CONTEXT);

    private final AuthorityConfig authorityConfig;

    private final HttpRequestExecutor requestExecutor;

    /**
     * Not final: it starts rooted at "/" and is replaced in prepare once the calendar home is
     * known.
     */
    private DavBackend backend;


    /**
     * Create the source for the account.
     *
     * @param context
     *         A Context.
     * @param authorityConfig
     *         The AuthorityConfig to configure the protocols of connections.
     * @param account
     *         The Android Account to use for authorization.
     */
    public CalDavSource(Context context, AuthorityConfig authorityConfig, Account account)
    {
        this.authorityConfig = authorityConfig;
        // DefaultExecutor sends the requests, Branded adds the product identifier, and the outer
        // Authorizing layer applies the OAuth2 strategy, whose credentials come from the
        // AccountManager for this account and authority configuration.
        this.requestExecutor =
                new Authorizing(
                        new Branded(
                                new DefaultExecutor(context),
                                new PackageProduct("caldav-sync")),
                        new OAuth2AuthStrategy(
                                new OAuth2CredentialsStore(AccountManager.get(context), account, authorityConfig)));
        // Initial backend that initialize uses for its PROPFIND requests, which pass URIs already
        // resolved against the authority URI.
        this.backend = new CalDavBackend(
                this.requestExecutor,
                URI.create("/"));
    }


    @Override
    public boolean prepare(Context context, SyncState syncState, Bundle extras, SyncResult syncResult)
            throws ProtocolException, ProtocolError, IOException, RemoteException
    {
        // Discovery runs only while no home URI is stored, so later syncs skip the two extra
        // requests.
        if (syncState.get(CALENDAR_HOME_URI) == null)
        {
            initialize(syncState);
            // Reached only after initialize returns; if it throws, nothing is stored and the next
            // sync tries discovery again.
            syncState.store();
        }
        // The stored value is the href from the server, often a path only, so it is resolved
        // against the authority URI to get an absolute home.
        this.backend = new CalDavBackend(this.requestExecutor, this.authorityConfig.uri().resolve(syncState.get(CALENDAR_HOME_URI)));

        return true;
    }


    /**
     * Figures out the path to the calendar home set (where all the calendars are).
     * <p>
     * Steps:
     * <ul>
     * <li>Find current user principal.</li>
     * <li>Find calendar-home-set among user principal's properties.</li>
     * </ul>
     */
    private void initialize(SyncState syncState)
    {
        // Read from the inside out: a depth-0 PROPFIND on the authority URI yields
        // current-user-principal values. Each principal is resolved against the authority URI and
        // queried for calendar-home-set, and Serialized joins the resulting iterators. Next takes
        // the first home-set value, First takes its first URI, and Collapsed flattens the nested
        // optionals. If there is no principal or no home set, the result is absent.
        Optional<URI> calendarHomeSet = new Collapsed<>(
                new Mapped<>(
                        First::new,
                        new Next<>(
                                new PropertyMapped<>(DavProperties.CALENDAR_HOME_SET,
                                        new Serialized<>(
                                                new org.dmfs.jems.iterator.decorators.Mapped<>(
                                                        principal -> backend.rawPropfind(
                                                                this.authorityConfig.uri().resolve(principal),
                                                                Depth.ZERO,
                                                                DavProperties.CALENDAR_HOME_SET),
                                                        new PropertyMapped<>(
                                                                DavProperties.CURRENT_USER_PRINCIPAL,
                                                                backend.rawPropfind(
                                                                        authorityConfig.uri(),
                                                                        Depth.ZERO,
                                                                        DavProperties.CURRENT_USER_PRINCIPAL))))))));
        if (!calendarHomeSet.isPresent())
        {
            // This unchecked exception leaves prepare, so no home URI is set or stored.
            throw new RuntimeException("Unable to find CalendarHomeSet of given account");
        }
        // Only set here; prepare persists the SyncState.
        syncState.set(CALENDAR_HOME_URI, calendarHomeSet.value());
    }


    @Override
    public void commit()
    {
        // Flushes the current backend, which after prepare is the one rooted at the calendar home.
        this.backend.flush();
    }


    @Override
    public Directory<CalendarCollection> directory(SyncState syncState)
    {
        // Each call returns a new wrapper over the current backend; the SyncState is not used.
        return new CalDavCalendarCollection(this.backend);
    }


    @Override
    public ChangeSet<CalendarCollection> changeSet(Directory<CalendarCollection> target, SyncState syncState)
    {
        return new CalDavCalendarCollectionChangeSet(this.backend, target);
    }
}
