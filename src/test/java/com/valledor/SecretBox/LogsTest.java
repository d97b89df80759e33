/*
 * Tests the call log and SMS screen, and one contact's calls-and-SMS view, against a database
 * seeded in setUp. Ann gets two calls and two messages with distinct timestamps and statuses; Bob
 * gets one message. The tests check which rows each screen lists and the extras passed when a row
 * opens SmsAndLogActivity. They also check that actions on a call reach the database.
 * TestPhone.idle() after each setup lets work posted to the main looper run before the lists are
 * read.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.fragments.AllSmsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * "Log & SMS" and one contact's calls and SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * Contact ids returned by saveContact; they key the log rows and the "id" extras checked
     * below.
     */
    private int ann;
    private int bob;

    @Before
    public void setUp() {
        TestPhone.setUp();
        ann = TestPhone.saveContact("Ann", "5550101", 0, 0, true);
        bob = TestPhone.saveContact("Bob", "5550202", 0, 0, true);
        // Rows with 0 as the second argument count as calls and rows with 1 as messages in the
        // lists below; the last-but-one argument is the status.
        DatabaseFunctions.saveLog(ann, 0, "1000", "", 0, 0);
        // Ann's later call has status 2; the deletion test expects this row to be the one that
        // survives.
        DatabaseFunctions.saveLog(ann, 0, "3000", "", 2, 0);
        DatabaseFunctions.saveLog(ann, 1, "2000", "hi Ann", 0, 0);
        // Status 1 on a message shows as "To:" and status 0 as "From:", as the contact test
        // checks.
        DatabaseFunctions.saveLog(ann, 1, "4000", "hi back", 1, 0);
        DatabaseFunctions.saveLog(bob, 1, "5000", "hi Bob", 0, 0);
    }

    @Test
    public void logScreenShowsEachContactsLastCallAndSmsAndOpensTheContact() {
        LogActivity logs = Robolectric.buildActivity(LogActivity.class).setup().get();
        TestPhone.idle();
        ListView calls = (ListView) logs.findViewById(R.id.listview_log);
        // One row although Ann has two calls: the screen shows each contact's last call, and Bob
        // has none.
        assertEquals(1, calls.getAdapter().getCount());
        TestPhone.clickRow(calls, 0);
        // The row shows Ann's last call, the one with status 2, as a missed call.
        assertEquals("Missed call", ((TextView) calls.getChildAt(0).findViewById(R.id.text_log_status)).getText());
        Intent intent = TestPhone.nextStarted(logs, SmsAndLogActivity.class);
        assertEquals(ann, intent.getIntExtra("id", 0));
        assertEquals("5550101", intent.getStringExtra("phoneNumber"));
        // The position extra is a string: "0" comes from the calls list and "1" from the SMS list
        // below.
        assertEquals("0", intent.getStringExtra("position"));

        ListView sms = (ListView) logs.findViewById(R.id.listview_sms);
        // Two rows, one per contact: Ann's last message and Bob's.
        assertEquals(2, sms.getAdapter().getCount());
        TestPhone.clickRow(sms, 0);
        assertEquals("1", TestPhone.nextStarted(logs, SmsAndLogActivity.class).getStringExtra("position"));
    }

    @Test
    public void smsTabEmptiesOnResumeOnceEveryPrivateSmsIsDeleted() {
        ActivityController<LogActivity> logs = Robolectric.buildActivity(LogActivity.class).setup();
        TestPhone.idle();
        ListView sms = (ListView) logs.get().findViewById(R.id.listview_sms);
        // getCount on the ListView itself keeps working after the adapter empties.
        assertEquals(2, sms.getCount());

        // Both contacts' rows are removed straight from the database, so only the resume can make
        // the screen notice.
        DatabaseFunctions.deleteLogByContactId(ann);
        DatabaseFunctions.deleteLogByContactId(bob);
        logs.pause().resume();
        TestPhone.idle();
        assertEquals(0, sms.getCount());
        // AllSmsFragment.isShowing is a static flag and must read false once no SMS is left.
        assertFalse(AllSmsFragment.isShowing);
    }

    @Test
    public void aContactsMessageButtonOpensItsSmsThenItsCalls() {
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class,
                new Intent().putExtra("id", ann)).setup().get();
        // The message button on a contact's edit screen starts SmsAndLogActivity; the test builds
        // the recorded intent into a real activity to inspect it.
        edit.findViewById(R.id.image_message).performClick();
        SmsAndLogActivity contact = Robolectric.buildActivity(SmsAndLogActivity.class,
                TestPhone.nextStarted(edit, SmsAndLogActivity.class)).setup().get();
        TestPhone.idle();

        // Opened from the message button, the pager starts on page 1, the SMS page.
        assertEquals(1, ((ViewPager) contact.findViewById(R.id.pager)).getCurrentItem());
        ListView sms = (ListView) contact.findViewById(R.id.listview_sms);
        assertEquals(2, sms.getAdapter().getCount());
        // Messages run in timestamp order, 2000 before 4000, and are prefixed From or To by their
        // status, followed by the contact's name.
        assertEquals("From: Ann\nhi Ann", ((TextView) sms.getChildAt(0).findViewById(R.id.text_message)).getText().toString());
        assertEquals("To: Ann\nhi back", ((TextView) sms.getChildAt(1).findViewById(R.id.text_message)).getText().toString());
        // Both of Ann's calls appear here, unlike the single row on the log screen.
        assertEquals(2, ((ListView) contact.findViewById(R.id.listview_log)).getAdapter().getCount());
    }

    @Test
    public void aCallCanBeReturnedOrDeleted() {
        SmsAndLogActivity contact = Robolectric.buildActivity(SmsAndLogActivity.class, new Intent()
                .putExtra("id", ann).putExtra("phoneNumber", "5550101").putExtra("position", "0")).setup().get();
        TestPhone.idle();
        ListView calls = (ListView) contact.findViewById(R.id.listview_log);

        TestPhone.clickRow(calls, 0);
        // A call row opens a dialog whose first item calls back and whose second deletes.
        TestPhone.clickRow(((AlertDialog) TestPhone.dialog()).getListView(), 0);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL with a tel: URI of Ann's number.
        assertEquals("tel:5550101", call.getDataString());

        TestPhone.clickRow(calls, 0);
        // Deleting removes the first call (timestamp 1000, status 0) from the list and the
        // database, leaving the status 2 call.
        TestPhone.clickRow(((AlertDialog) TestPhone.dialog()).getListView(), 1);
        assertEquals(1, calls.getAdapter().getCount());
        assertEquals(1, DatabaseFunctions.getCallLog(ann).size());
        assertEquals(2, DatabaseFunctions.getCallLog(ann).get(0).getmLogStatus());
    }
}
