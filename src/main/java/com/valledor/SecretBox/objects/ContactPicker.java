/*
 * Builds the picker's contact list from the contacts provider in two queries. The first collects
 * the contact ids of raw contacts whose account type is com.google. The second reads every phone
 * row sorted by display name and keeps the first row that has a number for each contact id,
 * flagged 1 when that id is in the Google set. Only the checked flag changes after construction;
 * the picker toggles it through setChecked.
 */
package com.valledor.SecretBox.objects;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A phone contact offered by the contact picker: its ContactsContract contact id, name, first
 * number, whether it is kept in a Google account, and whether the user ticked it.
 */
public class ContactPicker {
    private static final String TAG = "ContactPicker";
    /**
     * The aggregated contact id as text, not a raw contact id.
     */
    private String mId;
    private String mName;
    private String mNumber;
    /**
     * 1 when any raw contact of this contact belongs to a com.google account, else 0.
     */
    private int mIsGoogle;
    private boolean mChecked;

    public ContactPicker(String id, String name, String number, int isGoogle) {
        mId = id;
        mName = name;
        mNumber = number;
        mIsGoogle = isGoogle;
    }

    /**
     * The phone's contacts that have a number, one entry per contact, sorted by name.
     */
    public static ArrayList<ContactPicker> getContacts(Context context) {
        ArrayList<ContactPicker> contacts = new ArrayList<ContactPicker>();
        HashSet<String> googleIds = new HashSet<String>();
        // Contact ids already added, so a contact with several numbers yields a single entry.
        HashSet<String> ids = new HashSet<String>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[]{"com.google"}, null);
            // The provider may return a null cursor; the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                googleIds.add(cursor.getString(0));
            }
            if (cursor != null) {
                // Closed here because the variable is reused below; the finally block closes only
                // the second cursor.
                cursor.close();
            }
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String number = cursor.getString(2);
                // A null number is skipped before the id is recorded, so a later row of that
                // contact with a number can still be added. For contact 7 with rows "555-1" then
                // "555-2", ids.add returns false on the second row and only 555-1 is kept.
                if (number == null || !ids.add(id)) {
                    continue;
                }
                String name = cursor.getString(1);
                // A contact without a display name is shown by its number.
                contacts.add(new ContactPicker(id, name != null ? name : number, number,
                        googleIds.contains(id) ? 1 : 0));
            }
        } catch (Exception e) {
            // On an exception, the entries gathered so far are still returned.
            Logcat.e(TAG, "Get Contacts: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public int isGoogle() {
        return mIsGoogle;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
