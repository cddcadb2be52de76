/*
 * Abstract access to the device's contacts. Implementations hold a ContentResolver and a Cursor
 * through the paired accessors and build the ContactList.
 */
package org.evbevex.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

/**
 * Access to the device's contacts; getAPI gives the implementation for this platform.
 */
public abstract class ContactAPI {
    public static ContactAPI getAPI() {
        // Creates a new ContactAPISdk5 on every call; nothing is cached.
        return new ContactAPISdk5();
    }

    public abstract ContentResolver getCr();

    public abstract void setCr(ContentResolver cr);

    public abstract Cursor getCur();

    public abstract void setCur(Cursor cur);

    public abstract Intent getContactIntent();

    public abstract ContactList newContactList();
}
