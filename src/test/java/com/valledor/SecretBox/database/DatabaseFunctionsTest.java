/*
 * Robolectric tests of DatabaseFunctions' static database calls on a new database for each test.
 * They cover saving, finding and deleting contacts; groups that pass their block type to their
 * members and clear membership when deleted; custom templates and whether one is in use; and call
 * and SMS logs filtered by contact and type. The assertions record the exact return values, such
 * as null, false or an empty string for rows that are absent.
 */
package com.valledor.SecretBox.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valledor.SecretBox.objects.Group;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.Template;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFunctionsTest {

    /**
     * Id 0 lets saveContact choose an id; a non-zero id is kept unless it is already taken (see
     * Bob and Cy below).
     */
    static PrivateContacts contact(int id, String name, String number, String phoneId) {
        PrivateContacts c = new PrivateContacts();
        c.setId(id);
        c.setUserName(name);
        c.setNumber(number);
        c.setPhoneContactId(phoneId);
        c.setImage("null");
        return c;
    }

    @Before
    public void open() {
        // Without clearing it, openDB would keep the previous test's handle.
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(RuntimeEnvironment.getApplication());
    }

    @Test
    public void contactsKeepTheirRestoredIdAndAnswerNullWhenAbsent() {
        // A second openDB with a handle already open leaves that handle in place.
        assertSame(DatabaseFunctions.db, reopened());
        assertNull(DatabaseFunctions.getContactByPhoneId("42"));
        assertFalse(DatabaseFunctions.isContactAlreadySaved("42", "555"));
        assertTrue(DatabaseFunctions.saveContact(contact(0, "Ann", "555", "42")));
        assertTrue(DatabaseFunctions.saveContact(contact(7, "Bob", "666", "0")));
        // Id 7 already belongs to Bob, so Cy is stored under a new id and Bob stays at 7.
        assertTrue(DatabaseFunctions.saveContact(contact(7, "Cy", "666", "0"))); // Id taken: a new one
        assertEquals("Bob", DatabaseFunctions.getContactsById(7).getUserName());
        // Bob and Cy share 666; the lookup by number gives Cy.
        assertEquals("Cy", DatabaseFunctions.getContactByNumber("666").getUserName());
        assertEquals("Ann", DatabaseFunctions.getContactByPhoneId("42").getUserName());
        assertTrue(DatabaseFunctions.isContactAlreadySaved("42", "555"));
        // With phone id "0" only the number can tell contacts apart: 666 is saved, 777 is not.
        assertTrue(DatabaseFunctions.isContactAlreadySaved("0", "666"));
        assertFalse(DatabaseFunctions.isContactAlreadySaved("0", "777")); // another contact entered by hand

        PrivateContacts ann = DatabaseFunctions.getContactByPhoneId("42");
        // Changes only the local object; the delete goes by id.
        ann.setIsPrivate(true);
        assertTrue(DatabaseFunctions.deleteContact(ann.getId()));
        assertNull(DatabaseFunctions.getContactsById(ann.getId()));
        // The row is already gone, so a second delete answers false.
        assertFalse(DatabaseFunctions.deleteContact(ann.getId()));
        // Bob and Cy remain.
        assertEquals(2, DatabaseFunctions.getContacts().size());
    }

    @Test
    public void editingAContactKeepsItPrivateAndGroupsCarryTheirMembers() {
        PrivateContacts c = contact(0, "Ann", "555", "42");
        c.setIsPrivate(true);
        DatabaseFunctions.saveContact(c);
        int id = DatabaseFunctions.getContactByNumber("555").getId();
        assertTrue(DatabaseFunctions.saveGroup("Work", 2, 3)); // template before block type
        // The new database has no other group, so index 0 is "Work".
        Group g = DatabaseFunctions.getGroups().get(0);
        assertEquals(3, g.getmBlockTypeId());
        assertEquals(2, g.getmTempletId());

        // The block type 3 and template 2 passed here match the group's; the final false still
        // leaves the contact private, as the next line shows.
        assertTrue(DatabaseFunctions.updateContact(id, "Anne", g.getmGroupId(), 3, 2, false));
        assertTrue(DatabaseFunctions.getContactsById(id).getIsPrivate());
        // g was read before the contact joined, yet it reports one member, so its list is not a
        // copy taken when g was loaded.
        assertEquals(1, g.getmContactsList().size());
        assertTrue(DatabaseFunctions.updateGroup(g.getmGroupId(), "Office", 1, 0));
        // Updating the group to block type 1 passes that block type on to its member.
        assertEquals(1, DatabaseFunctions.getContactsById(id).getBlockTypeId());
        assertEquals("Office", DatabaseFunctions.getGroups().get(0).getmGroupName());
        assertTrue(DatabaseFunctions.removeContactFromGroup(id));
        assertEquals(0, DatabaseFunctions.getContactsByGroupId(g.getmGroupId()).size());
        // Rejoins the group so that the check below shows deleteGroup setting the member's group
        // id back to 0.
        DatabaseFunctions.updateContact(id, "Anne", g.getmGroupId(), 1, 0, false);
        assertTrue(DatabaseFunctions.deleteGroup(g.getmGroupId()));
        assertEquals(0, DatabaseFunctions.getContactsById(id).getGroupId());
        assertEquals(0, DatabaseFunctions.getGroups().size());
    }

    @Test
    public void templatesInUseAndMissingOnes() {
        // A new database already holds default templates; a new one is appended after them, at
        // index defaults.
        int defaults = DatabaseFunctions.getTemplates().size();
        assertTrue(DatabaseFunctions.saveTemplate("Call me later", true));
        Template t = DatabaseFunctions.getTemplates().get(defaults);
        assertTrue(t.isCustomTemplate());
        assertEquals("Call me later", DatabaseFunctions.getTemplateMessage(t.getId()));
        // An unknown template id gives an empty string, not null.
        assertEquals("", DatabaseFunctions.getTemplateMessage(999));
        assertTrue(DatabaseFunctions.updateTemplate(t.getId(), "Later"));
        assertEquals("Later", DatabaseFunctions.getTemplateMessage(t.getId()));

        assertFalse(DatabaseFunctions.isTemplateAssign(t.getId()));
        DatabaseFunctions.saveGroup("Work", t.getId(), 2);
        assertTrue(DatabaseFunctions.isTemplateAssign(t.getId()));
        // The delete succeeds although a group still uses the template, and the count drops back
        // to the defaults.
        assertTrue(DatabaseFunctions.deleteTemplate(t.getId()));
        assertEquals(defaults, DatabaseFunctions.getTemplates().size());
    }

    @Test
    public void logsByContactAndType() {
        // Contact 1 gets two calls (type 0) and one SMS (type 1), and contact 2 gets one SMS.
        // Dates are strings, so "900" sorts after "10000" as text.
        DatabaseFunctions.saveLog(1, 0, "900", "", 2, 0);
        DatabaseFunctions.saveLog(1, 0, "10000", "", 0, 0);
        DatabaseFunctions.saveLog(1, 1, "500", "hi", 0, 0);
        DatabaseFunctions.saveLog(2, 1, "600", "yo", 1, 1);
        // Contact 2 has no call, so there is no last call to return.
        assertNull(DatabaseFunctions.getLastMessageForContact(2, 0));
        // The call dated 10000 wins although "900" is larger as text, so dates are compared as
        // numbers; its status 0 tells it apart from the other call's 2.
        assertEquals(0, DatabaseFunctions.getLastMessageForContact(1, 0).getmLogStatus()); // 10000 > 900
        assertEquals("hi", DatabaseFunctions.getLastMessageForContact(1, 1).getmMessage());
        assertEquals(2, DatabaseFunctions.getCallLog(1).size());
        assertEquals(1, DatabaseFunctions.getSmsLog(1).size());
        // The SMS rows of both contacts.
        assertEquals(2, DatabaseFunctions.getAllLogByType(1).size());
        assertEquals(4, DatabaseFunctions.getAllLogs().size());
        // The only row dated 500 is contact 1's SMS; with 2 as the second argument there is no
        // match.
        assertTrue(DatabaseFunctions.isLogAlreadySaved("500", 1));
        assertFalse(DatabaseFunctions.isLogAlreadySaved("500", 2));

        int id = DatabaseFunctions.getSmsLog(2).get(0).getmLogId();
        assertTrue(DatabaseFunctions.deleteLog(id));
        assertFalse(DatabaseFunctions.deleteLog(id));
        // Removes contact 1's three remaining rows, which leaves the log empty.
        assertTrue(DatabaseFunctions.deleteLogByContactId(1));
        assertEquals(0, DatabaseFunctions.getAllLogs().size());
    }

    private static Object reopened() {
        DatabaseFunctions.openDB(RuntimeEnvironment.getApplication());
        return DatabaseFunctions.db;
    }
}
