/*
 * A mutable pair of an organization name and a title, both null until their setters are called.
 */
package org.evbevex.contact;

public class Organization {
    private String organization;
    private String title;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
