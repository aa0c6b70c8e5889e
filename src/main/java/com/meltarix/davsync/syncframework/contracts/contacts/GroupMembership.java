package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.model.Type;


/**
 * The membership of a contact in a group, its value being the group's name (a vCard category, the SOURCE_ID of a group row).
 */
public interface GroupMembership extends ContactProperty
{
    Type<ContactProperty> TYPE = new PropertyKind("GroupMembership");
}
