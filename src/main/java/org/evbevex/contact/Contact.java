/*
 * A mutable contact record with an id, a display name and lists of phones and emails. All fields
 * stay null until their setters run.
 */
package org.evbevex.contact;

import java.util.ArrayList;

public class Contact {
    private String id;
    private String displayName;
    private ArrayList<Phone> phone;
    private ArrayList<Email> email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<Phone> getPhone() {
        return phone;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPhone;
     * setEmail behaves the same way.
     */
    public void setPhone(ArrayList<Phone> phone) {
        this.phone = phone;
    }

    public ArrayList<Email> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<Email> email) {
        this.email = email;
    }
}
