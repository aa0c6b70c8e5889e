/*
 * Maps a vCard to the contact properties the sync compares, building a new list on every
 * iterator() call so it reflects the vCard as it is at that moment.
 */
package com.meltarix.davsync.syncframework.carddav.contacts;

import com.meltarix.davsync.syncframework.contracts.contacts.BasicContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.GroupMembership;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ezvcard.VCard;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Telephone;


/**
 * The {@link ContactProperty}s of a vCard: FN, TEL, EMAIL, NOTE and each CATEGORIES value (a group membership).
 */
public final class VCardProperties implements Iterable<ContactProperty>
{
    private final VCard vCard;


    public VCardProperties(VCard vCard)
    {
        this.vCard = vCard;
    }


    @Override
    public Iterator<ContactProperty> iterator()
    {
        // Order is FN, then TEL, EMAIL, NOTE, then group memberships, each in vCard order.
        List<ContactProperty> properties = new ArrayList<>();
        // An FN without a value is skipped.
        if (vCard.getFormattedName() != null && vCard.getFormattedName().getValue() != null)
        {
            properties.add(new BasicContactProperty(ContactProperty.NAME, vCard.getFormattedName().getValue()));
        }
        for (Telephone telephone : vCard.getTelephoneNumbers())
        {
            // A TEL given as a URI instead of text has no text and is left out, so the sync
            // neither sees it nor deletes it.
            if (telephone.getText() != null)
            {
                properties.add(new BasicContactProperty(ContactProperty.PHONE, telephone.getText()));
            }
        }
        for (Email email : vCard.getEmails())
        {
            properties.add(new BasicContactProperty(ContactProperty.EMAIL, email.getValue()));
        }
        for (Note note : vCard.getNotes())
        {
            properties.add(new BasicContactProperty(ContactProperty.NOTE, note.getValue()));
        }
        for (Categories categories : vCard.getCategoriesList())
        {
            // A CATEGORIES line with several values yields one membership per value.
            for (String category : categories.getValues())
            {
                properties.add(new BasicContactProperty(GroupMembership.TYPE, category));
            }
        }
        return properties.iterator();
    }
}
