/*
 * A postal address with seven string parts, including a type field. All values are set once
 * through the constructor and only read afterwards, since there are no setters.
 */
package org.evbevex.contact;

public class Address {
    private String poBox;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String type;

    /**
     * Arguments are stored as given, with no checks, so any of them may be null.
     */
    public Address(String poBox, String street, String city, String state, String postalCode, String country, String type) {
        this.poBox = poBox;
        this.street = street;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.country = country;
        this.type = type;
    }

    public String getPoBox() { return poBox; }
    public String getStreet() { return street; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getPostalCode() { return postalCode; }
    public String getCountry() { return country; }
    public String getType() { return type; }
}
