/*
 * An immutable pairing of an email address with its type string.
 */
package org.evbevex.contact;

public class Email {
    private String address;
    private String type;

    public Email(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
