/*
 * Turns one sync-collection REPORT from the backend into the operations that bring the opposite
 * address book up to the server's state. treeTransformation wraps read() in an iterator that calls
 * it only on the first hasNext or next, so no request is sent until the transformation is
 * consumed. read() walks the multistatus, adds an update() per changed member and a delete per
 * removed one, and ends with an address book commit carrying the server's new sync token. Contact
 * versions on the opposite hold ETags, which sameEtag compares to skip unchanged members.
 */
package com.meltarix.davsync.syncframework.carddav.addressbook;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackendException;
import com.meltarix.davsync.syncframework.carddav.addressbook.backend.CardDavBackend;
import com.meltarix.davsync.syncframework.carddav.contacts.VCardProperties;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryOperation;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;

import ezvcard.VCard;


/**
 * The changes of the address book on the server since the opposite's version (its sync token), as operations on the opposite:
 * changed vCards are put, removed ones deleted, and at last the opposite is committed with the new sync token. Without a version all
 * members are listed, and contacts of the opposite the server lacks are deleted. Members whose ETag equals the opposite contact's
 * version are left alone.
 */
public final class CardDavAddressbookChangeSet implements ChangeSet<Addressbook>
{
    private final CardDavBackend backend;
    private final Directory<Addressbook> opposite;
    /**
     * Sync token the opposite was last committed with; null asks for a full listing and turns on
     * deletion of unlisted contacts.
     */
    private final String oppositeVersion;


    public CardDavAddressbookChangeSet(CardDavBackend backend, Directory<Addressbook> opposite, String oppositeVersion)
    {
        this.backend = backend;
        this.opposite = opposite;
        this.oppositeVersion = oppositeVersion;
    }


    @Override
    public Id<Addressbook> id()
    {
        return Addressbook.ID;
    }


    @Override
    public TreeTransformation<Addressbook> treeTransformation()
    {
        return new TreeTransformation.DelegatingTreeTransformation<>(new Iterator<TreeOperation<Addressbook>>()
        {
            // Filled on first use and never reset, so the REPORT runs at most once per iterator; a
            // backend failure surfaces from the first hasNext or next as DavBackendException.
            private Iterator<TreeOperation<Addressbook>> operations;


            @Override
            public boolean hasNext()
            {
                return operations().hasNext();
            }


            @Override
            public TreeOperation<Addressbook> next()
            {
                return operations().next();
            }


            private Iterator<TreeOperation<Addressbook>> operations()
            {
                if (operations == null)
                {
                    operations = read().iterator();
                }
                return operations;
            }
        });
    }


    private List<TreeOperation<Addressbook>> read()
    {
        MultistatusReader reader;
        try
        {
            // A null version, or one the backend rejects, yields a full listing instead of a
            // delta.
            reader = backend.changes(oppositeVersion);
        }
        catch (ProtocolException | ProtocolError | IOException e)
        {
            throw new DavBackendException("Can't read the changes of the address book", e);
        }
        List<TreeOperation<Addressbook>> operations = new ArrayList<>();
        // Names of every member the server reported, removed ones included, so the full-listing
        // pass below only deletes contacts the server did not mention at all.
        Set<Id<?>> listed = new HashSet<>();
        while (reader.hasNext())
        {
            Response response = reader.next();
            String name = new MemberName(response).value();
            // The response for the collection itself has an href ending in '/' and so an empty
            // name; it is not a contact.
            if (name.isEmpty())
            {
                continue;
            }
            Id<Contact> id = new StringId<>(Contact.TYPE, name);
            listed.add(id);
            // 404 marks a member removed since the token; it is only deleted when the opposite
            // still has it, so removals of contacts never synced are dropped.
            if (HttpStatus.NOT_FOUND.equals(response.status()))
            {
                if (opposite.contains(id))
                {
                    operations.add(new DeleteSubDirectoryOperation<>(id));
                }
            }
            else if (HttpStatus.OK.equals(response.propertyStatus(DavProperties.ADDRESS_DATA)))
            {
                String etag = response.propertyValue(DavProperties.GETETAG);
                // New contacts are always updated, known ones only when the ETag differs; e.g.
                // server W/"7" against stored "7" counts as the same and is skipped.
                if (!opposite.contains(id) || !sameEtag(etag, opposite.directory(id).version()))
                {
                    operations.add(update(id, etag, response.propertyValue(DavProperties.ADDRESS_DATA)));
                }
            }
        }
        // Only a full listing proves absence: a delta omits unchanged members, so deleting
        // unlisted contacts there would remove ones that still exist.
        if (oppositeVersion == null)
        {
            for (Id<?> id : opposite)
            {
                // Ids of the opposite that are not contacts are left untouched.
                if (Contact.TYPE.equals(id.type()) && !listed.contains(id))
                {
                    operations.add(new DeleteSubDirectoryOperation<>(id));
                }
            }
        }
        String syncToken = reader.syncToken();
        // Added last so the address book commit, and with it the new token, follows every contact
        // operation of this set.
        operations.add(editor -> editor.commit(syncToken, null));
        return operations;
    }


    /**
     * Rewrites one contact of the opposite to match the server vCard: every server property is
     * put, opposite properties whose id the server lacks are deleted, then the contact is
     * committed with the ETag as its version so the next read can match it in sameEtag.
     */
    private TreeOperation<Addressbook> update(Id<Contact> id, String etag, VCard vCard)
    {
        return editor ->
        {
            Set<Id<?>> server = new HashSet<>();
            TreeEditor<Contact> contact = editor.subtreeEditor(id);
            for (ContactProperty property : new VCardProperties(vCard))
            {
                server.add(property.id());
                contact.putEntity(property);
            }
            // Only a contact the opposite already has can hold stale properties to prune.
            if (opposite.contains(id))
            {
                for (Id<?> propertyId : opposite.directory(id))
                {
                    if (!server.contains(propertyId))
                    {
                        contact.deleteEntity(propertyId);
                    }
                }
            }
            contact.commit(etag, null);
        };
    }


    private static boolean sameEtag(String etag, String version)
    {
        // Compares ignoring a leading weak marker "W/" on either side; a missing ETag or version
        // never matches, so such a member is always rewritten.
        return version != null && etag != null && etag.replaceFirst("^W/", "").equals(version.replaceFirst("^W/", ""));
    }
}
