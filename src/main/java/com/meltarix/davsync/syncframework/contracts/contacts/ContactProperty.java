package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * One value of a contact, like a phone number. Properties are identified by their kind and value, so a changed value is a new
 * property and two properties with the same id are equal.
 */
public interface ContactProperty extends Entity<ContactProperty>
{
    Type<ContactProperty> NAME = new PropertyKind("Name");

    Type<ContactProperty> PHONE = new PropertyKind("Phone");

    Type<ContactProperty> EMAIL = new PropertyKind("Email");

    Type<ContactProperty> NOTE = new PropertyKind("Note");

    Type<ContactProperty> kind();

    String value();
}
