/*
 * Exercises the template list in the message panel of AddGroupActivity, AddManuallyActivity,
 * EditContactActivity and EditGroupActivity: adding, editing and deleting through the long-press
 * menu. It also checks the rules that built-in or assigned templates cannot be changed and that
 * auto-reply needs one. Choosing spinner position 2 shows the panel, whose list starts with three
 * built-in rows. Each test starts from TestPhone.setUp and checks results in the database through
 * DatabaseFunctions. custom returns the first custom template's text. longPress simulates a held
 * touch and picks Edit or Delete from the menu that follows.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Template;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The auto-reply message panel the contact and group editors share, and the rules on templates.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh phone and database.
        TestPhone.setUp();
    }

    /** Holds a finger on the row past the long-press time, lifts it, then picks the action. */
    private static void longPress(ListView list, int row, String action) {
        // Scrolls the row into view, then lets layout run so it has a child view.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are indexed from the first visible row, not from the adapter start.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second passes the long-press timeout, so the long click fires while the
        // finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // In the action menu, Edit is row 0 and any other action picks row 1, Delete.
        TestPhone.clickRow(((AlertDialog) TestPhone.dialog()).getListView(), action.equals("Edit") ? 0 : 1);
    }

    private static String custom() {
        // Templates come in database order. The text of the first custom one is returned, or null
        // if there is none.
        for (Template template : DatabaseFunctions.getTemplates()) {
            if (template.isCustomTemplate()) {
                return template.getText();
            }
        }
        return null;
    }

    @Test
    public void addingEditingAndDeletingATemplateThenPickingOneForAGroup() {
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        add.edittextGroup.setText("Night");
        // Position 2 shows the custom message panel.
        add.spinnerAction.setSelection(2);
        TestPhone.idle();
        assertEquals(View.VISIBLE, add.relativeCustomMessage.getVisibility());
        // Three built-in templates fill the list before any custom one.
        assertEquals(3, add.listviewTemplate.getAdapter().getCount());

        add.edittextTemplate.setText("Call me later");
        // The new custom template becomes row 3, after the three built-in ones.
        add.imageAdd.performClick();
        TestPhone.idle();
        assertEquals(4, add.listviewTemplate.getAdapter().getCount());
        assertEquals("Call me later", custom());

        // Edit loads row 3's text into the field and leaves the list showing.
        longPress(add.listviewTemplate, 3, "Edit");
        assertEquals("Call me later", add.edittextTemplate.getText().toString());
        assertTrue(add.listviewTemplate.isShown());
        add.edittextTemplate.setText("Sleeping, call me tomorrow");
        // The same add button saves the edit, and the custom template then reads the new text.
        add.imageAdd.performClick();
        TestPhone.idle();
        assertEquals("Sleeping, call me tomorrow", custom());

        longPress(add.listviewTemplate, 3, "Delete");
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertEquals(null, custom());
        // The list returns to the three built-in rows.
        assertEquals(3, add.listviewTemplate.getAdapter().getCount());

        // Picks the first built-in template for the new group.
        TestPhone.clickRow(add.listviewTemplate, 0);
        TestPhone.clickText(add, "Save");
        assertTrue(add.isFinishing());
        int picked = DatabaseFunctions.getTemplates().get(0).getId();
        // The group stores the id of the picked template.
        assertEquals(picked, DatabaseFunctions.getGroups().get(0).getmTempletId());

        GroupsTabActivity groups = Robolectric.buildActivity(GroupsTabActivity.class).setup().get();
        TestPhone.clickRow((ListView) groups.findViewById(R.id.listview_group), 0);
        EditGroupActivity group = Robolectric.buildActivity(EditGroupActivity.class,
                TestPhone.nextStarted(groups, EditGroupActivity.class)).setup().get();
        // The edit menu item puts the group screen into edit mode.
        shadowOf(group).clickMenuItem(R.id.action_edit);
        TestPhone.idle();
        group.editGroupName.setText("Late night");
        group.findViewById(R.id.button_save).performClick();
        assertEquals("Late night", DatabaseFunctions.getGroups().get(0).getmGroupName());
        // Renaming the group keeps its template.
        assertEquals(picked, DatabaseFunctions.getGroups().get(0).getmTempletId());
    }

    /** Edit on row 3, delete row 4, then add: the row chosen for Edit takes the text. */
    private static void editOneThenDeleteAnother(ListView list, EditText text, View add, String edited) {
        longPress(list, 3, "Edit");
        assertTrue(list.isShown());
        text.setText(edited);
        // Row 4 is deleted while the edit of row 3 is still pending.
        longPress(list, 4, "Delete");
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        add.performClick();
        TestPhone.idle();
        assertEquals(edited, custom());
        // Four means three built-in rows plus the edited one.
        assertEquals(4, DatabaseFunctions.getTemplates().size());
        // Re-adding "Busy" restores the rows 3 and 4 the next panel needs.
        DatabaseFunctions.saveTemplate("Busy", true);
    }

    @Test
    public void everyMessagePanelUpdatesTheTemplateChosenForEditAfterDeletingAnother() {
        // The two custom templates are rows 3 and 4.
        DatabaseFunctions.saveTemplate("Driving", true);
        DatabaseFunctions.saveTemplate("Busy", true);
        AddGroupActivity group = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        group.spinnerAction.setSelection(2);
        TestPhone.idle();
        editOneThenDeleteAnother(group.listviewTemplate, group.edittextTemplate, group.imageAdd, "Driving 1");

        AddManuallyActivity contact = Robolectric.buildActivity(AddManuallyActivity.class).setup().get();
        AddManuallyActivity.spinnerAction.setSelection(2);
        TestPhone.idle();
        editOneThenDeleteAnother(contact.listviewTemplate, contact.edittextTemplate, contact.imageAdd, "Driving 2");

        int id = TestPhone.saveContact("Ann", "5550101", 0, 0, false);
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // image_edit puts the contact screen into edit mode before its spinner is used.
        edit.findViewById(R.id.image_edit).performClick();
        edit.spinnerAction.setSelection(2);
        TestPhone.idle();
        editOneThenDeleteAnother(edit.listviewTemplate, edit.edittextTemplate, edit.imageAdd, "Driving 3");

        DatabaseFunctions.saveGroup("Work", 0, 0);
        // The group editor is opened by the id of the group just saved.
        EditGroupActivity work = Robolectric.buildActivity(EditGroupActivity.class, new Intent()
                .putExtra("groupId", DatabaseFunctions.getGroups().get(0).getmGroupId())).setup().get();
        shadowOf(work).clickMenuItem(R.id.action_edit);
        work.spinnerAction.setSelection(2);
        TestPhone.idle();
        editOneThenDeleteAnother(work.listviewTemplate, work.edittextTemplate, work.imageAdd, "Driving 4");
    }

    @Test
    public void aTemplateInUseOrBuiltInIsKeptAndAutoReplyNeedsOne() {
        // This becomes index 3, the first custom template after the three built-in ones.
        DatabaseFunctions.saveTemplate("In a meeting", true);
        ArrayList<Template> templates = DatabaseFunctions.getTemplates();
        int id = TestPhone.saveContact("Ann", "5550101", 0, 2, false);
        // Assigns that custom template to Ann, so it is in use.
        DatabaseFunctions.updateContact(id, "Ann", 0, 2, templates.get(3).getId(), false);
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        edit.findViewById(R.id.image_edit).performClick();
        // Tapping the template text opens the list.
        edit.textviewTemplate.performClick();
        TestPhone.idle();

        longPress(edit.listviewTemplate, 3, "Delete");
        ((AlertDialog) TestPhone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        // An assigned template is kept, and a toast says why.
        assertEquals("You cannot delete this message because it is assigned to a contact", ShadowToast.getTextOfLatestToast());
        assertEquals(4, DatabaseFunctions.getTemplates().size());
        // The long-click listener is called directly on row 0 with a null view. Row 0 is built-in,
        // so it is refused.
        edit.listviewTemplate.getOnItemLongClickListener().onItemLongClick(edit.listviewTemplate, null, 0, 0);
        assertEquals("You cannot edit or delete this message because it is not one of yours", ShadowToast.getTextOfLatestToast());
        edit.edittextName.setText("Annie");
        edit.findViewById(R.id.button_save).performClick();
        assertEquals("Annie", DatabaseFunctions.getContactsById(id).getUserName());
        // Saving the contact keeps its template.
        assertEquals(templates.get(3).getId(), DatabaseFunctions.getContactsById(id).getTempletId());

        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        add.edittextGroup.setText("Night");
        add.spinnerAction.setSelection(2);
        TestPhone.idle();
        TestPhone.clickText(add, "Save");
        // Auto-reply with no template chosen is refused, so no group is saved.
        assertEquals("Please select a message", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseFunctions.getGroups().size());
    }
}
