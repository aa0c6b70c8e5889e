/*
 * Function the backend applies to a member's current vCard just before the PUT. Deletions are
 * applied first, then puts the vCard lacks are added, so a property both deleted and put ends up
 * present once.
 */
package com.meltarix.davsync.syncframework.carddav.contacts;

import com.meltarix.davsync.syncframework.contracts.contacts.BasicContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.GroupMembership;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;

import ezvcard.VCard;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Telephone;
import ezvcard.property.Uid;


/**
 * Applies property edits to a vCard (a new one with the given UID if there is none): properties with a deleted hash id are removed,
 * put properties it lacks are added.
 */
public final class VCardEdit implements Function<Optional<VCard>, VCard>
{
    private final String uid;
    private final Collection<ContactProperty> puts;
    private final Collection<HashId> deletes;


    public VCardEdit(String uid, Collection<ContactProperty> puts, Collection<HashId> deletes)
    {
        this.uid = uid;
        this.puts = puts;
        this.deletes = deletes;
    }


    @Override
    public VCard value(Optional<VCard> current)
    {
        // The current vCard is edited in place and returned.
        VCard vCard = current.isPresent() ? current.value() : new VCard();
        // A vCard from the server keeps its UID; only one without any gets the given one.
        if (vCard.getUid() == null)
        {
            vCard.setUid(new Uid(uid));
        }
        // Each supported kind is matched by recomputing the hash id of its kind and value, so only
        // exact values are removed.
        if (vCard.getFormattedName() != null && deleted(ContactProperty.NAME, vCard.getFormattedName().getValue()))
        {
            vCard.setFormattedName((String) null);
        }
        vCard.getTelephoneNumbers().removeIf(telephone -> deleted(ContactProperty.PHONE, telephone.getText()));
        vCard.getEmails().removeIf(email -> deleted(ContactProperty.EMAIL, email.getValue()));
        vCard.getNotes().removeIf(note -> deleted(ContactProperty.NOTE, note.getValue()));
        // Iterates a copy because removing a CATEGORIES property changes the live list; a
        // CATEGORIES left empty by deletion is dropped rather than written with no values.
        for (Categories categories : new ArrayList<>(vCard.getCategoriesList()))
        {
            categories.getValues().removeIf(category -> deleted(GroupMembership.TYPE, category));
            if (categories.getValues().isEmpty())
            {
                vCard.removeProperty(categories);
            }
        }
        // Taken after the deletions, so a value deleted and put again is re-added, while a put
        // already in the vCard is not duplicated.
        List<HashId> present = new ArrayList<>();
        for (ContactProperty property : new VCardProperties(vCard))
        {
            present.add(property.id().hashId());
        }
        for (ContactProperty property : puts)
        {
            if (present.contains(property.id().hashId()))
            {
                continue;
            }
            // NAME replaces the FN; puts of kinds other than these five are ignored.
            if (property.kind().equals(ContactProperty.NAME))
            {
                vCard.setFormattedName(property.value());
            }
            else if (property.kind().equals(ContactProperty.PHONE))
            {
                vCard.addTelephoneNumber(new Telephone(property.value()));
            }
            else if (property.kind().equals(ContactProperty.EMAIL))
            {
                vCard.addEmail(new Email(property.value()));
            }
            else if (property.kind().equals(ContactProperty.NOTE))
            {
                vCard.addNote(new Note(property.value()));
            }
            else if (property.kind().equals(GroupMembership.TYPE))
            {
                // Each new group gets its own CATEGORIES property, e.g. two group puts give two
                // CATEGORIES lines with one value each.
                Categories categories = new Categories();
                categories.getValues().add(property.value());
                vCard.addCategories(categories);
            }
        }
        return vCard;
    }


    private boolean deleted(Type<ContactProperty> kind, String value)
    {
        // A null value is never deleted.
        return value != null && deletes.contains(new BasicContactProperty(kind, value).id().hashId());
    }
}
