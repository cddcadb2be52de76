/*
 * An immutable pairing of a phone number with its type string.
 */
package org.evbevex.contact;

public class Phone {
    private String number;
    private String type;

    public Phone(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
