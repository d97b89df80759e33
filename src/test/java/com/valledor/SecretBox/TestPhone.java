/*
 * Sets up a phone for Robolectric tests, with in-memory contacts, call log and SMS providers,
 * inline AsyncTasks and a freshly opened app database. It seeds rows through the content resolver
 * or DatabaseFunctions, then drives the UI: it finds views by their text or position, clicks them,
 * and idles the main looper so that results posted back to it are applied. setUp must run first in
 * every test, because every other helper relies on the providers it registers and on the database
 * handle it resets.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.PrivateContacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.SmsProvider;

/**
 * Test helper: a phone with the stand-in contacts, call log and SMS providers, filled the way the
 * phone's own apps write them, a fresh app database, and taps on what a user sees.
 */
class TestPhone {
    /**
     * Matches the "sms" authority registered in setUp; addSms and count use it.
     */
    static final Uri SMS = Uri.parse("content://sms");

    /** Call from @Before. AsyncTasks run at once; their results arrive when the main looper idles. */
    static void setUp() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // With the caller's thread as executor, a task's background work finishes before execute
        // returns, so only its posted result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // openDB keeps a handle that is already open (DatabaseFunctionsTest asserts the same
        // object after a reopen), so clearing it forces a new database for this test's
        // application.
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(RuntimeEnvironment.getApplication());
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** @return the new phone contact's id */
    static String addContact(String name, String number, String accountType) throws Exception {
        // Three inserts in one batch: the raw contact, then its name row and its phone row.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType).build());
        // Back-reference 0 fills RAW_CONTACT_ID with the id from result 0, the raw contact
        // inserted just above.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number).build());
        // Result 0 is the raw contact's URI. The ContactsProvider stub makes each raw contact its
        // own contact, so the first contact in a fresh provider is "1".
        Uri raw = resolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri;
        return String.valueOf(ContentUris.parseId(raw));
    }

    /**
     * Only number, date and type are written; the other call columns stay null.
     */
    static void addCall(String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    static void addSms(String number, long date, String body, int type) {
        ContentValues values = new ContentValues();
        values.put("address", number);
        values.put("date", date);
        values.put("body", body);
        values.put("type", type);
        resolver().insert(SMS, values);
    }

    /**
     * A null projection selects every column. With no args the varargs array is empty, and the
     * cursor is closed before the count is returned.
     */
    static int count(Uri uri, String selection, String... args) {
        Cursor c = resolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A contact already in the app. @return its id */
    static int saveContact(String name, String number, int groupId, int blockType, boolean isPrivate) {
        PrivateContacts contact = new PrivateContacts();
        contact.setUserName(name);
        contact.setNumber(number);
        // The text "null" rather than null, matching what DatabaseFunctionsTest stores for a
        // contact without a picture.
        contact.setImage("null");
        // Phone id "0" marks a contact entered by hand rather than linked to a phone contact.
        contact.setPhoneContactId("0");
        contact.setGroupId(groupId);
        contact.setBlockTypeId(blockType);
        contact.setIsPrivate(isPrivate);
        DatabaseFunctions.saveContact(contact);
        // The id is read back by number, because saveContact answers only true or false.
        return DatabaseFunctions.getContactByNumber(number).getId();
    }

    /** PhoneLog moves a number's calls on a thread of its own, after a pause; wait for it. */
    static void waitForCalls(int contactId, int calls) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 seconds, and stops as soon as enough calls
        // have been moved; with more than expected it stops at once and the assertion fails.
        for (int i = 0; i < 150 && DatabaseFunctions.getCallLog(contactId).size() < calls; i++) {
            Thread.sleep(100);
        }
        assertEquals(calls, DatabaseFunctions.getCallLog(contactId).size());
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Idles first so that a dialog shown by a posted result exists before the latest one is
        // read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first view under root that shows this text (an action-bar word, a row). */
    static boolean clickText(View root, String text) {
        // The text must match in full, and isShown skips views that are gone or sit under a hidden
        // parent; the search is depth-first in child order, so the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickText(Activity activity, String text) {
        // Searches from the decor view so that action-bar views are found as well as the content.
        if (!clickText(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        idle();
    }

    /** Taps the round button of a floating action menu. */
    static void clickMenuButton(Activity activity) {
        // Reads the menu's private button field by reflection, so the field name must match the
        // floating-action-button library.
        View button = ReflectionHelpers.getField(activity.findViewById(R.id.menu_add), "mMenuButton");
        button.performClick();
        idle();
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        // Each call takes the next started intent off the shadow's queue, so successive calls see
        // later starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps row i of a list the way a finger does. */
    static void clickRow(AdapterView<?> list, int i) {
        // Builds the row through the adapter as the list would, and passes the position as the row
        // id too.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }
}
