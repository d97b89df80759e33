/*
 * Drives the document screen end to end: it hides a PDF through the document picker, opens a
 * hidden one in a viewer, and restores or deletes it. Each test starts from reset(). That empties
 * the SD card folder, runs AsyncTasks on the calling thread and registers the media provider, so
 * file effects can be checked right after a click. Files are placed with write() or hide(), and
 * every check reads the card through sd() paths.
 */
package com.valledor.SecretBox;

import static com.valledor.SecretBox.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HidenDocumentActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so no hidden file or database handle from an earlier test leaks
        // into the counts checked below.
        reset();
    }

    /**
     * Looked up again on each call, so an activity built later is read from its own view tree.
     */
    private static ListView list(HidenDocumentActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_document);
    }

    @Test
    public void hidesADocumentPickedOnThePhone() throws Exception {
        File pdf = write("/Download/report.pdf", "the report");
        // The MP3 sits in the same folder, so the picker's single row shows it lists documents and
        // leaves audio out.
        write("/Download/song.mp3", "not a document");
        ActivityController<HidenDocumentActivity> controller = Robolectric.buildActivity(HidenDocumentActivity.class).setup();
        HidenDocumentActivity activity = controller.get();
        // With nothing hidden yet, the empty-state panel shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_empty).getVisibility());

        // Taps the menu's own round button, the child with no id, which starts the picker;
        // Robolectric only records that intent, so the test builds it into a real picker activity.
        clickMenuButton((FloatingActionMenu) activity.findViewById(R.id.menu_add));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannedDocumentActivity.class.getName(), pick.getComponent().getClassName());
        ScannedDocumentActivity picker = Robolectric.buildActivity(ScannedDocumentActivity.class, pick).setup().get();
        // The picker's rows live under the audio list id.
        ListView found = (ListView) picker.findViewById(R.id.listview_audio);
        assertEquals(1, found.getAdapter().getCount());
        ImageView icon = (ImageView) found.getAdapter().getView(0, null, found).findViewById(R.id.image_thumb);
        // getCreatedFromResId tells which resource the row's icon was made from; the .pdf file
        // gets the PDF icon.
        assertEquals(R.drawable.ic_doc_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Tapping the row itself, not its check box, selects it; the save action then hides the
        // selection and closes the picker.
        clickRow(found, 0, false, 0);
        shadowOf(picker).clickMenuItem(R.id.actionBarTextSave);

        assertTrue(picker.isFinishing());
        assertFalse(pdf.exists());
        // The hidden name is the SBE_ prefix plus the original name, inside the Documents folder.
        File hidden = sd("/SecretBox/Documents/SBE_report.pdf");
        assertTrue(hidden.exists());
        // The content no longer matches the plain text, so the file was encrypted rather than just
        // moved.
        assertNotEquals("the report", read(hidden));
        // Pausing and resuming makes the list reload from the card, so the new file shows without
        // rebuilding the activity.
        controller.pause().resume();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_empty).getVisibility());
    }

    @Test
    public void opensAHiddenDocumentDecryptedInAViewer() throws Exception {
        hide("/Download/report.pdf", "the report", "Documents");
        HidenDocumentActivity activity = Robolectric.setupActivity(HidenDocumentActivity.class);
        // Outside edit mode a row tap opens the document instead of selecting it.
        clickRow(list(activity), 0, false, 0);

        Intent view = viewer(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/*", view.getType());
        // The viewer's file holds the plain text, so the activity opens a decrypted copy.
        assertEquals("the report", read(new File(view.getData().getPath())));
        // The encrypted original stays in place after viewing.
        assertTrue(sd("/SecretBox/Documents/SBE_report.pdf").exists());
    }

    @Test
    public void restoresADocumentToThePublicFolderForGood() throws Exception {
        File hidden = hide("/Download/report.pdf", "the report", "Documents");
        HidenDocumentActivity activity = Robolectric.setupActivity(HidenDocumentActivity.class);
        // Runs edit mode, a tap on the first row, the restore action and Yes in the confirm
        // dialog, then lets posted work finish.
        chooseForFirst(activity, list(activity), R.id.action_restore, false);

        assertFalse(hidden.exists());
        // A restored document goes to /Documents, decrypted and under its name without the SBE_
        // prefix.
        assertEquals("the report", read(sd("/Documents/report.pdf")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_empty).getVisibility());
        // A fresh activity hides the list once no hidden document is left, so the restore changed
        // the card and not just the adapter.
        assertEquals(View.GONE, list(Robolectric.setupActivity(HidenDocumentActivity.class)).getVisibility());
    }

    @Test
    public void deletesAHiddenDocumentForGood() throws Exception {
        File hidden = hide("/Download/report.pdf", "the report", "Documents");
        HidenDocumentActivity activity = Robolectric.setupActivity(HidenDocumentActivity.class);
        chooseForFirst(activity, list(activity), R.id.action_delete, false);

        assertFalse(hidden.exists());
        // Delete leaves no plain copy behind, unlike restore.
        assertFalse(sd("/Documents/report.pdf").exists());
        assertEquals(View.GONE, list(Robolectric.setupActivity(HidenDocumentActivity.class)).getVisibility());
    }
}
