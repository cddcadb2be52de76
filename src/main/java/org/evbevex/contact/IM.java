/*
 * An immutable pairing of a value string with its type string.
 */
package org.evbevex.contact;

public class IM {
    private String value;
    private String type;

    public IM(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
