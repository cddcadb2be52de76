/*
 * Reads contacts from the Android ContactsContract provider through the ContentResolver given to
 * setCr, which must be set before any query. newContactList walks the Contacts table and, for each
 * contact, adds phone numbers and email addresses looked up by contact id. The address, note,
 * organization and IM helpers each query the Data table by contact id and MIME type;
 * newContactList does not call them. Each query method closes its cursor before returning.
 */
package org.evbevex.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactAPISdk5 extends ContactAPI {

    private ContentResolver cr;
    private Cursor cur;

    @Override
    public ContentResolver getCr() {
        return cr;
    }

    @Override
    public void setCr(ContentResolver cr) {
        this.cr = cr;
    }

    @Override
    public Cursor getCur() {
        return cur;
    }

    @Override
    public void setCur(Cursor cur) {
        this.cur = cur;
    }

    @Override
    public Intent getContactIntent() {
        // Intent for picking one contact from the contacts list.
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    public ArrayList<Address> getContactAddresses(String _id) {
        ArrayList<Address> lst = new ArrayList<Address>();
        // The contact id and the postal MIME type are bound as selection arguments, so only this
        // contact's postal rows come back.
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { _id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, null);
        // Every postal row becomes an Address; null columns pass through as null.
        while (cursor.moveToNext()) {

            String pob = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
            String poststreet = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
            String pocity = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            String poregion = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
            String pocode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            String pocountry = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
            String potype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

            lst.add(new Address(pob, poststreet, pocity, poregion, pocode, pocountry, potype));
        }
        cursor.close();
        return lst;
    }

    public ArrayList<String> getContactNotes(String _id) {
        ArrayList<String> lst = new ArrayList<String>();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { _id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE }, null);

        // Only the first note row is read; a null or empty note leaves the list empty.
        if (cursor.moveToFirst()) {
            String notes = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
            if (notes != null && notes.length() > 0) {
                lst.add(notes);
            }
        }
        cursor.close();
        return lst;
    }

    public Organization getContactOrg(String cid) {
        Organization org = new Organization();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { cid, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
        // Only the first organization row counts; the title is set only when the company name is
        // present and non-empty.
        if (cursor.moveToFirst()) {
            String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            String job = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            if (company != null && company.length() > 0) {
                org.setOrganization(company);
                org.setTitle(job);
            }
        }
        cursor.close();
        return org;
    }

    public ArrayList<IM> getIM(String _id) {
        ArrayList<IM> lst = new ArrayList<IM>();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { _id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE }, null);
        // Only the first IM row is read, and it is added only if its data is non-empty.
        if (cursor.moveToFirst()) {
            String data = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
            String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
            if (data != null && data.length() > 0) {
                lst.add(new IM(data, type));
            }
        }
        cursor.close();
        return lst;
    }

    public ArrayList<Email> getEmailAddresses(String _id) {
        ArrayList<Email> lst = new ArrayList<Email>();
        // Queries the Email table directly and keeps every row, even one with a null address.
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[] { _id }, null);
        while (emails.moveToNext()) {
            String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String placetype = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            lst.add(new Email(emailAddress, placetype));
        }
        emails.close();
        return lst;
    }


    public ArrayList<Phone> getPhoneNumbers(String _id) {
        ArrayList<Phone> lst = new ArrayList<Phone>();
        // Every phone row for the contact is kept, with its type code read as a string.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{ _id },null);
        while (pCur.moveToNext()) {
            String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String type = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            lst.add(new Phone(phone, type));
        }
        pCur.close();
        return lst;
    }

    @Override
    public ContactList newContactList() {
        ContactList contactList = new ContactList();
        // The cursor is kept in the cur field, where getCur returns it, and closed once read.
        cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // With no contacts, the loop is skipped, and the cursor is still closed below.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Contact c = new Contact();
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                c.setId(id);
                c.setDisplayName(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME)));

                // HAS_PHONE_NUMBER is read as a string and parsed; "0" skips the phone query, so
                // setPhone is not called for that contact.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    c.setPhone(getPhoneNumbers(id));
                }
                // Emails are fetched for every contact, whether or not it has a phone number.
                c.setEmail(getEmailAddresses(id));

                contactList.addContact(c);
            }
        }
        cur.close();
        return contactList;
    }
}
