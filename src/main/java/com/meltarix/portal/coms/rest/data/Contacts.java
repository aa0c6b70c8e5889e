package com.meltarix.portal.coms.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of contacts of the Coms contacts server: {"contact": [...]}.
 */
public class Contacts {

    private List<Contact> contact = new ArrayList<>();

    public List<Contact> getContact() {
        return contact;
    }

    public void setContact(List<Contact> contact) {
        this.contact = contact;
    }
}
