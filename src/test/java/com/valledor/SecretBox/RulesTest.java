/*
 * Checks how the contact and group screens map each block action to storage and icons, and when
 * the contact picker refuses a selection, using the TestPhone fixture that is reset before each
 * test. The first test saves one contact per action through AddManuallyActivity and one group per
 * action straight into the database. It then reads the contacts and groups lists back row by row.
 * The second test runs the picker through hiding a phone contact and declining the dialog, then
 * reopens it in its two modes to see the refusals.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.ContactPicker;
import com.valledor.SecretBox.objects.PrivateContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the contact and group jobs rest on: what each action is stored as and shown with,
 * and which contacts the picker refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    /**
     * Returns the drawable resource id the row's ImageView was created from, so icons can be
     * compared with R.drawable ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachActionIsStoredAsItsSpinnerPositionAndShownWithItsIcon() {
        // All three arrays are indexed by action 0 to 3, which is also the spinner position and
        // the stored block type id.
        int[] dropdown = {R.drawable.ic_answerit_in_dropdown, R.drawable.ic_mute_it_in_dropdown,
                R.drawable.ic_autoreply_with_message_in_dropdown, R.drawable.ic_hang_up_in_dropdown};
        int[] listed = {R.drawable.ic_answerit, R.drawable.ic_muteit, R.drawable.ic_autoreply_with_message,
                R.drawable.ic_hang_up};
        int[] groups = {R.drawable.ic_group_answer_it, R.drawable.ic_group_mute_it, R.drawable.ic_group_autoreply,
                R.drawable.ic_group_hang_up};
        for (int action = 0; action < 4; action++) {
            AddManuallyActivity add = Robolectric.buildActivity(AddManuallyActivity.class).setup().get();
            // Renders the spinner's row for this action straight from its adapter to check the
            // dropdown icon.
            View row = AddManuallyActivity.spinnerAction.getAdapter().getView(action, null, AddManuallyActivity.spinnerAction);
            assertEquals(dropdown[action], icon(row, R.id.image_action));
            add.edittextName.setText("Contact " + action);
            // The numbers 5550000 to 5550003 keep each saved contact distinct for the lookup
            // below.
            add.edittextPhone.setText("555000" + action);
            AddManuallyActivity.spinnerAction.setSelection(action);
            // Idles so the selection change has been delivered before Save reads it.
            TestPhone.idle();
            TestPhone.clickText(add, "Save");
            assertEquals(action, DatabaseFunctions.getContactByNumber("555000" + action).getBlockTypeId());
            // Saves a group directly with the action as its last argument, so the groups list gets
            // one row of each type.
            DatabaseFunctions.saveGroup("Group " + action, 0, action);
        }
        ListView contacts = (ListView) Robolectric.buildActivity(ContactsTabActivity.class).setup().get()
                .findViewById(R.id.listview_contact);
        ListView groupList = (ListView) Robolectric.buildActivity(GroupsTabActivity.class).setup().get()
                .findViewById(R.id.listview_group);
        // Rows are read by index, so this depends on both lists showing items in the order they
        // were saved.
        for (int action = 0; action < 4; action++) {
            assertEquals(listed[action], icon(contacts.getAdapter().getView(action, null, contacts), R.id.imageview_blockimage));
            View group = groupList.getAdapter().getView(action, null, groupList);
            assertEquals(groups[action], icon(group, R.id.imageview_groupimage));
            // A group row shows two icons: one specific to groups and the same action icon a
            // contact row uses.
            assertEquals(listed[action], icon(group, R.id.imageview_blockimage));
        }
    }

    @Test
    public void thePickerRefusesContactsAlreadyAddedOrInAGroupAndNoKeepsThemOnThePhone() throws Exception {
        TestPhone.addContact("Ann", "5550101", null);
        // An outgoing call from Ann's number gives the later call check an entry to find.
        TestPhone.addCall("5550101", 1000L, CallLog.Calls.OUTGOING_TYPE);
        // Extra from=1 is the mode whose button reads Hide with a count; from=2 below is the mode
        // that refuses contacts already in a group.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class,
                new Intent().putExtra("from", 1)).setup().get();
        TestPhone.idle();
        ((ListView) picker.findViewById(R.id.listview_contact)).getChildAt(0).findViewById(R.id.checkbox_mark).performClick();
        TestPhone.clickText(picker, "Hide (1)");
        ((android.app.AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestPhone.idle();
        PrivateContacts ann = DatabaseFunctions.getContactByNumber("5550101");
        assertFalse(ann.getIsPrivate());
        assertEquals(1, ContactPicker.getContacts(picker).size());
        // Waits until one call is recorded under Ann's stored id.
        TestPhone.waitForCalls(ann.getId(), 1);

        picker = Robolectric.buildActivity(ContactPickerActivity.class, new Intent().putExtra("from", 1)).setup().get();
        TestPhone.idle();
        CheckBox box = (CheckBox) ((ListView) picker.findViewById(R.id.listview_contact)).getChildAt(0)
                .findViewById(R.id.checkbox_mark);
        box.performClick();
        // When the picker is reopened in the same mode, the stored contact cannot be ticked and
        // the button text stays at plain Hide with no count.
        assertEquals("Sorry, this contact is already added", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertEquals("Hide", ContactPickerActivity.tv.getText().toString());

        DatabaseFunctions.saveGroup("Work", 0, 0);
        // Moves Ann into the only group just created, so the picker in group mode sees her as
        // already grouped.
        DatabaseFunctions.updateContact(ann.getId(), "Ann", DatabaseFunctions.getGroups().get(0).getmGroupId(), 0, 0, false);
        picker = Robolectric.buildActivity(ContactPickerActivity.class, new Intent().putExtra("from", 2)).setup().get();
        TestPhone.idle();
        box = (CheckBox) ((ListView) picker.findViewById(R.id.listview_contact)).getChildAt(0)
                .findViewById(R.id.checkbox_mark);
        box.performClick();
        assertEquals("Sorry, this contact is already in a group", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
    }
}
