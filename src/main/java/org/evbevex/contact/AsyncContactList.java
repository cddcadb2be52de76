/*
 * Reads all device contacts on a background thread and stores them as one JSON string under the
 * "deviceContacts" default preference. The first param must be a ContentResolver and the second a
 * Context. Any exception, including a wrong param type, is logged and nothing is stored; the
 * task's result is always null.
 */
package org.evbevex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

public class AsyncContactList extends AsyncTask<Object, Object, Object> {
    @Override
    protected Void doInBackground(Object... params) {
        try {
            ContentResolver cr = (ContentResolver)params[0];
            Context c = (Context)params[1];
            ContactAPI api = ContactAPI.getAPI();
            api.setCr(cr);
            ContactList contactList = api.newContactList();
            String s = (new ObjectMapper()).writeValueAsString(contactList);
            Log.d("AsyncContactList", String.valueOf(s.length()));
            if (s.length() > 0) {
                PreferenceManager.getDefaultSharedPreferences(c).edit().putString("deviceContacts", s).apply();
            }
        } catch (Exception e) {
            Log.e("AsyncContactList", "ERROR:" + e.getMessage());
        }

        return null;
    }
}
