/*
 * Checks groups through their screens. A group is made on the groups tab and then filled from the
 * group screen three ways: by hand, from the phone's contacts and from hidden contacts. It is then
 * edited, deleted, and one contact is taken out of its group. Members carry the group's action:
 * changing the group changes theirs, and a member's own action spinner is disabled until it leaves
 * the group. Results are read back through DatabaseFunctions after each screen finishes.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.ContactPicker;
import com.valledor.SecretBox.objects.Group;
import com.valledor.SecretBox.objects.PrivateContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Groups: made on the groups tab, filled three ways from the group screen, edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    @Test
    public void buildingAGroupAndAddingMembersThreeWays() throws Exception {
        // Dan is on the phone with one call, and Eve is already in the app; they are added later
        // from the phone and from hidden contacts.
        String dan = TestPhone.addContact("Dan", "5550404", null);
        TestPhone.addCall("5550404", 1000L, CallLog.Calls.INCOMING_TYPE);
        int eve = TestPhone.saveContact("Eve", "5550505", 0, 0, true);
        ContactsTabActivity contacts = Robolectric.buildActivity(ContactsTabActivity.class).setup().get();
        // Switching to the groups tab starts GroupsTabActivity and finishes the contacts tab.
        contacts.findViewById(R.id.relative_tab_groups).performClick();
        ActivityController<GroupsTabActivity> groups = Robolectric.buildActivity(GroupsTabActivity.class,
                TestPhone.nextStarted(contacts, GroupsTabActivity.class)).setup();
        assertTrue(contacts.isFinishing());
        TestPhone.clickMenuButton(groups.get());

        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class,
                TestPhone.nextStarted(groups.get(), AddGroupActivity.class)).setup().get();
        add.edittextGroup.setText("Family");
        // The group gets action 3. idle runs the spinner callback before Save reads it.
        add.spinnerAction.setSelection(3);
        TestPhone.idle();
        TestPhone.clickText(add, "Save");
        assertTrue(add.isFinishing());
        // Resuming lists the new group; tapping row 0 opens its EditGroupActivity.
        groups.pause().resume();
        TestPhone.idle();
        TestPhone.clickRow((ListView) groups.get().findViewById(R.id.listview_group), 0);
        Group family = DatabaseFunctions.getGroups().get(0);
        assertEquals(3, family.getmBlockTypeId());

        ActivityController<EditGroupActivity> group = Robolectric.buildActivity(EditGroupActivity.class,
                TestPhone.nextStarted(groups.get(), EditGroupActivity.class)).setup();
        groups.get().findViewById(R.id.relative_tab_contacts).performClick();
        TestPhone.nextStarted(groups.get(), ContactsTabActivity.class);
        assertTrue(groups.get().isFinishing());
        // Carl is typed in from the group's screen, so he joins the group without picking it.
        group.get().findViewById(R.id.floating_input_manually).performClick();
        AddManuallyActivity manual = Robolectric.buildActivity(AddManuallyActivity.class,
                TestPhone.nextStarted(group.get(), AddManuallyActivity.class)).setup().get();
        manual.edittextName.setText("Carl");
        manual.edittextPhone.setText("5550303");
        TestPhone.clickText(manual, "Save");

        group.get().findViewById(R.id.floating_add_from_contacts).performClick();
        ContactPickerActivity phone = Robolectric.buildActivity(ContactPickerActivity.class,
                TestPhone.nextStarted(group.get(), ContactPickerActivity.class)).setup().get();
        TestPhone.idle();
        ((ListView) phone.findViewById(R.id.listview_contact)).getChildAt(0)
                .findViewById(R.id.checkbox_mark).performClick();
        // Added from a group, Hide (1) finishes the picker at once, with no confirm dialog as on
        // the contacts tab.
        TestPhone.clickText(phone, "Hide (1)");
        assertTrue(phone.isFinishing());
        // This snapshot of Dan is read now; its getIsPrivate is checked further down.
        PrivateContacts danInApp = DatabaseFunctions.getContactByPhoneId(dan);
        TestPhone.waitForCalls(danInApp.getId(), 1);
        // After Dan is added, the phone list still has one contact and his app copy is not
        // private.
        assertEquals(1, ContactPicker.getContacts(phone).size());

        group.get().findViewById(R.id.floating_add_from_hidden_contacts).performClick();
        ContactPickerActivity hidden = Robolectric.buildActivity(ContactPickerActivity.class,
                TestPhone.nextStarted(group.get(), ContactPickerActivity.class)).setup().get();
        TestPhone.idle();
        ((ListView) hidden.findViewById(R.id.listview_contact)).getChildAt(0)
                .findViewById(R.id.checkbox_mark).performClick();
        // The hidden-contacts picker's button reads just "Hide", with no count.
        TestPhone.clickText(hidden, "Hide");
        assertTrue(hidden.isFinishing());

        group.pause().resume();
        // Carl, Dan and Eve make three members, each carrying the group's action 3, and Eve now
        // holds the group's id.
        assertEquals(3, ((ListView) group.get().findViewById(R.id.listview_contact)).getAdapter().getCount());
        for (PrivateContacts member : DatabaseFunctions.getContactsByGroupId(family.getmGroupId())) {
            assertEquals(3, member.getBlockTypeId());
        }
        assertEquals(family.getmGroupId(), DatabaseFunctions.getContactsById(eve).getGroupId());
        assertEquals(false, danInApp.getIsPrivate());
        // Built without a group in its intent, the add screen saves Fay with group 0.
        AddManuallyActivity later = Robolectric.buildActivity(AddManuallyActivity.class).setup().get();
        later.edittextName.setText("Fay");
        later.edittextPhone.setText("5550606");
        TestPhone.clickText(later, "Save");
        assertEquals(0, DatabaseFunctions.getContactByNumber("5550606").getGroupId());
        // Home on the group screen opens the groups tab and finishes the group screen.
        shadowOf(group.get()).clickMenuItem(android.R.id.home);
        TestPhone.nextStarted(group.get(), GroupsTabActivity.class);
        assertTrue(group.get().isFinishing());
    }

    @Test
    public void editingAGroupChangesItsMembersAndDeletingItFreesThem() {
        DatabaseFunctions.saveGroup("Work", 0, 0);
        int groupId = DatabaseFunctions.getGroups().get(0).getmGroupId();
        int ann = TestPhone.saveContact("Ann", "5550101", groupId, 0, false);
        EditGroupActivity group = Robolectric.buildActivity(EditGroupActivity.class, new Intent()
                .putExtra("groupId", groupId).putExtra("groupName", "Work")).setup().get();
        assertEquals(1, ((ListView) group.findViewById(R.id.listview_contact)).getAdapter().getCount());

        // Choosing home while editing leaves edit mode and hides the name field.
        shadowOf(group).clickMenuItem(R.id.action_edit);
        shadowOf(group).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, group.editGroupName.getVisibility());
        shadowOf(group).clickMenuItem(R.id.action_edit);
        assertEquals(View.VISIBLE, group.editGroupName.getVisibility());
        group.editGroupName.setText("Office");
        // Changing the group's action to 1 is passed on to Ann when saved.
        group.spinnerAction.setSelection(1);
        TestPhone.idle();
        group.findViewById(R.id.button_save).performClick();
        assertEquals("Office", DatabaseFunctions.getGroups().get(0).getmGroupName());
        assertEquals(1, DatabaseFunctions.getContactsById(ann).getBlockTypeId());

        // Deleting the group keeps Ann but sets her group to 0.
        shadowOf(group).clickMenuItem(R.id.action_delete);
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertTrue(group.isFinishing());
        assertEquals(0, DatabaseFunctions.getGroups().size());
        assertEquals(0, DatabaseFunctions.getContactsById(ann).getGroupId());
    }

    @Test
    public void aContactTakenOutOfItsGroupKeepsTheActionGivenItThen() {
        DatabaseFunctions.saveGroup("Work", 0, 3);
        int groupId = DatabaseFunctions.getGroups().get(0).getmGroupId();
        int ann = TestPhone.saveContact("Ann", "5550101", groupId, 3, false);
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", ann)).setup().get();
        edit.findViewById(R.id.image_edit).performClick();
        // While Ann is in a group her own action can't be changed.
        assertEquals(false, edit.spinnerAction.isEnabled());
        edit.findViewById(R.id.image_remove_from_group).performClick();
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertEquals(0, DatabaseFunctions.getContactsById(ann).getGroupId());

        edit.findViewById(R.id.image_edit).performClick();
        // Once out of the group the spinner is enabled, and the action saved afterwards is hers
        // alone, while her group stays 0.
        assertEquals(true, edit.spinnerAction.isEnabled());
        edit.spinnerAction.setSelection(1);
        TestPhone.idle();
        edit.findViewById(R.id.button_save).performClick();
        assertEquals(0, DatabaseFunctions.getContactsById(ann).getGroupId());
        assertEquals(1, DatabaseFunctions.getContactsById(ann).getBlockTypeId());
    }
}
