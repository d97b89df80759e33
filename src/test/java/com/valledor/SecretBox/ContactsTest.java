/*
 * Drives the contacts features screen by screen under Robolectric, as a user would. Contacts,
 * calls and SMS are placed on the device's providers or straight into the app database through
 * TestPhone. Each next screen is built from the intent the previous one started, and the results
 * are checked in DatabaseFunctions, the providers and the views. Hiding moves a phone contact,
 * with its calls and SMS, into the app; restoring moves them back onto the phone and deletes the
 * app's copy. Ads depend on the stored purchase flag, and NoWriteContacts makes contact writes
 * fail so the restore's failure path can be reached.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.ContactPicker;
import com.valledor.SecretBox.objects.PrivateContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import phone.ContactsProvider;

/**
 * The contacts tab, the picker, adding by hand and the contact screen, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        // Every test here builds on the state TestPhone.setUp leaves, so it must run before each
        // one.
        TestPhone.setUp();
    }

    @Test
    public void hidingAPhoneContactMovesItAndItsCallsAndSmsIntoTheApp() throws Exception {
        // Ann is given the account type "com.google" and Bob none; Ann's hidden copy is later
        // expected to have getIsGoogle 1.
        String ann = TestPhone.addContact("Ann", "5550101", "com.google");
        TestPhone.addContact("Bob", "5550202", null);
        // Ann gets a missed call and an SMS that should move into the app. Bob's incoming call
        // must stay on the phone, which is the single call left at the end.
        TestPhone.addCall("5550101", 1000L, CallLog.Calls.MISSED_TYPE);
        TestPhone.addCall("5550202", 2000L, CallLog.Calls.INCOMING_TYPE);
        TestPhone.addSms("5550101", 3000L, "hi Ann", 1);
        ContactsTabActivity tab = Robolectric.buildActivity(ContactsTabActivity.class).setup().get();
        tab.findViewById(R.id.floating_add_from_contacts).performClick();

        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class,
                TestPhone.nextStarted(tab, ContactPickerActivity.class)).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listview_contact);
        ((EditText) picker.findViewById(R.id.edittext_search)).setText("bob");
        TestPhone.idle();
        list.getChildAt(0).findViewById(R.id.checkbox_mark).performClick();
        TestPhone.clickText(picker, "Hide (1)");
        TestPhone.dialog().cancel();
        list.getChildAt(0).findViewById(R.id.checkbox_mark).performClick();
        ((EditText) picker.findViewById(R.id.edittext_search)).setText("ann");
        TestPhone.idle();
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.checkbox_mark).performClick();
        TestPhone.clickText(picker, "Hide (1)");
        ((android.app.AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();

        assertTrue(picker.isFinishing());
        // The hidden copy is looked up by the phone contact id that addContact returned for Ann.
        PrivateContacts hidden = DatabaseFunctions.getContactByPhoneId(ann);
        assertTrue(hidden.getIsPrivate());
        assertEquals(1, hidden.getIsGoogle());
        assertEquals(1, ContactPicker.getContacts(picker).size());
        // Ann's only SMS is gone from the provider, and its text is now in the app's SMS log.
        assertEquals(0, TestPhone.count(TestPhone.SMS, null));
        assertEquals("hi Ann", DatabaseFunctions.getSmsLog(hidden.getId()).get(0).getmMessage());
        // Calls are moved in the background, so wait for one call on Ann's id before checking it.
        // The missed call is stored with status 2, the same value the restore test turns back into
        // a MISSED_TYPE call.
        TestPhone.waitForCalls(hidden.getId(), 1);
        assertEquals(2, DatabaseFunctions.getCallLog(hidden.getId()).get(0).getmLogStatus());
        assertEquals(1, TestPhone.count(CallLog.Calls.CONTENT_URI, null));
    }

    @Test
    public void contactsTabListsSearchesAndOpensContacts() {
        TestPhone.saveContact("Ann", "5550101", 0, 0, false);
        int bob = TestPhone.saveContact("Bob", "5550202", 0, 1, true);
        ContactsTabActivity tab = Robolectric.buildActivity(ContactsTabActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(R.id.listview_contact);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.relative_empty).getVisibility());

        ((EditText) tab.findViewById(R.id.edittext_search)).setText("0202");
        assertEquals(1, list.getAdapter().getCount());
        TestPhone.clickRow(list, 0);
        // Tapping the row opens EditContactActivity with the contact's database id in the "id"
        // extra.
        assertEquals(bob, TestPhone.nextStarted(tab, EditContactActivity.class).getIntExtra("id", 0));

        // The menu button toggles the floating menu. While it is open the title is blank; closing
        // it brings back "Contacts & groups".
        TestPhone.clickMenuButton(tab);
        assertTrue(((FloatingActionMenu) tab.findViewById(R.id.menu_add)).isOpened());
        assertEquals("", tab.getSupportActionBar().getTitle());
        TestPhone.clickMenuButton(tab);
        assertEquals("Contacts & groups", tab.getSupportActionBar().getTitle());
        shadowOf(tab).clickMenuItem(android.R.id.home);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void adsShowOnlyToUnpaidUsers() {
        ViewGroup ad = (ViewGroup) Robolectric.buildActivity(ContactsTabActivity.class).setup().get().findViewById(R.id.layout_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // The purchase flag is read when the tab is created, so a second tab is built to see the
        // ad layout hidden.
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", RuntimeEnvironment.getApplication(), true);
        ad = (ViewGroup) Robolectric.buildActivity(ContactsTabActivity.class).setup().get().findViewById(R.id.layout_ad);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void addingAContactByHandSavesItWithItsActionAndTemplate() {
        ActivityController<ContactsTabActivity> tabs = Robolectric.buildActivity(ContactsTabActivity.class).setup();
        // With no contacts saved yet, the empty view shows.
        assertEquals(View.VISIBLE, tabs.get().findViewById(R.id.relative_empty).getVisibility());
        tabs.get().findViewById(R.id.floating_input_manually).performClick();

        AddManuallyActivity add = Robolectric.buildActivity(AddManuallyActivity.class,
                TestPhone.nextStarted(tabs.get(), AddManuallyActivity.class)).setup().get();
        add.edittextName.setText("Carl");
        add.edittextPhone.setText("5550303");
        // spinnerAction is reached through the class, not the instance. idle runs the selection
        // callback before Save reads the action.
        AddManuallyActivity.spinnerAction.setSelection(2);
        TestPhone.idle();
        TestPhone.clickRow(add.listviewTemplate, 1);
        TestPhone.clickText(add, "Save");

        assertTrue(add.isFinishing());
        PrivateContacts carl = DatabaseFunctions.getContactByNumber("5550303");
        assertEquals("Carl", carl.getUserName());
        assertEquals(2, carl.getBlockTypeId());
        // The template saved is the id of row 1 in the screen's template list, not the row number.
        assertEquals(add.mTemplatesList.get(1).getId(), carl.getTempletId());
        // A contact added from the contacts tab belongs to no group, stored as 0.
        assertEquals(0, carl.getGroupId());
        // The tab refreshes its list on resume, so the new contact appears as one row.
        tabs.pause().resume();
        assertEquals(1, ((ListView) tabs.get().findViewById(R.id.listview_contact)).getAdapter().getCount());
    }

    @Test
    public void editingAContactSavesItAndDeletingItDropsItsLogs() {
        int id = TestPhone.saveContact("Dan", "5550404", 0, 0, false);
        // Dan gets one log so the delete can be seen to remove it as well.
        DatabaseFunctions.saveLog(id, 0, "1000", "", 0, 0);
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        edit.findViewById(R.id.image_call).performClick();
        assertEquals("tel:5550404", shadowOf(edit).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image_back).getVisibility());

        edit.findViewById(R.id.image_edit).performClick();
        edit.edittextName.setText("Dani");
        // Closing edit mode throws away the typed "Dani" and puts back the saved name.
        edit.findViewById(R.id.image_close).performClick();
        assertEquals("Dan", edit.edittextName.getText().toString());
        edit.findViewById(R.id.image_edit).performClick();
        // Dan was saved with the last argument false, and his restore-to-phone button stays
        // hidden; Eve, saved with true, shows it.
        assertEquals(View.GONE, edit.findViewById(R.id.image_restore_to_phone).getVisibility());
        edit.edittextName.setText("Daniel");
        edit.spinnerAction.setSelection(3);
        TestPhone.idle();
        edit.findViewById(R.id.button_save).performClick();
        PrivateContacts dan = DatabaseFunctions.getContactsById(id);
        assertEquals("Daniel", dan.getUserName());
        assertEquals(3, dan.getBlockTypeId());
        // Save writes the name and action 3, then leaves edit mode and disables the fields.
        assertFalse(edit.edittextName.isEnabled());

        edit.findViewById(R.id.image_edit).performClick();
        edit.findViewById(R.id.image_delete).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestPhone.idle();
        assertTrue(edit.isFinishing());
        assertEquals(null, DatabaseFunctions.getContactsById(id));
        assertEquals(0, DatabaseFunctions.getAllLogs().size());
    }

    @Test
    public void restoringAHiddenContactPutsItAndItsCallsAndSmsBackInThePhone() {
        // Eve has a log with status 2, which the app uses for a missed call, and an SMS reading
        // "see you"; both must go back to the phone.
        int id = TestPhone.saveContact("Eve", "5550505", 0, 0, true);
        DatabaseFunctions.saveLog(id, 0, "1000", "", 2, 0);
        DatabaseFunctions.saveLog(id, 1, "2000", "see you", 0, 0);
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        edit.findViewById(R.id.image_edit).performClick();
        // With NoWriteContacts registered, the restore fails with a toast and Eve stays in the app
        // unchanged.
        Robolectric.setupContentProvider(NoWriteContacts.class, ContactsContract.AUTHORITY);
        edit.findViewById(R.id.image_restore_to_phone).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertEquals("Restore failed, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("Eve", DatabaseFunctions.getContactsById(id).getUserName());

        // Registers the ordinary provider again so the retry can write. This time two dialogs are
        // confirmed.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        edit.findViewById(R.id.image_restore_to_phone).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();

        assertTrue(edit.isFinishing());
        assertEquals("Eve", ContactPicker.getContacts(edit).get(0).getName());
        assertEquals(null, DatabaseFunctions.getContactsById(id));
        // The call comes back as MISSED_TYPE with Eve's number, and the SMS as type 1, the inbox
        // type. After that the app holds neither Eve nor her logs.
        assertEquals(1, TestPhone.count(CallLog.Calls.CONTENT_URI, "type = ? AND number = ?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "5550505"));
        assertEquals(1, TestPhone.count(TestPhone.SMS, "body = ? AND type = 1", "see you"));
        assertEquals(0, DatabaseFunctions.getAllLogs().size());
    }

    /** A phone that refuses the app's writes to its contacts, as without the write permission. */
    public static class NoWriteContacts extends ContactsProvider {
        /**
         * Rejects every batch of operations, so any restore that writes through applyBatch fails.
         * Other calls keep ContactsProvider's behaviour.
         */
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
            throw new SecurityException("Permission Denial: writing contacts");
        }
    }
}
