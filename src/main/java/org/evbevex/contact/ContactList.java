/*
 * Collects Contact objects in insertion order; getContacts returns the live list itself.
 */
package org.evbevex.contact;

import java.util.ArrayList;

public class ContactList {
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }
}
