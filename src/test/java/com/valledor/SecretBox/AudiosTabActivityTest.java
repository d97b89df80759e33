/*
 * Checks the audio tab and its picker against files that the MediaTestSupport helpers write and
 * register with the media store. Picking an audio hides it, and hidden audios are listed, played
 * decrypted, restored and deleted. holdBackgroundWork swaps the AsyncTask executor for a list, so
 * a test can assert on what the main thread did before runHeld lets the held tasks run. setUp
 * calls reset before each test.
 */
package com.valledor.SecretBox;

import static com.valledor.SecretBox.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudiosTabActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    private static ListView list(AudiosTabActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_audio);
    }

    private static int shown(AudiosTabActivity activity) {
        // Counts 0 for a list that is not VISIBLE, whatever its adapter holds.
        return list(activity).getVisibility() == View.VISIBLE ? list(activity).getAdapter().getCount() : 0;
    }

    @Test
    public void hidesAnAudioPickedOnThePhone() throws Exception {
        File song = write("/Music/song.mp3", "the song");
        // 185000 ms is 185 s, which the picker shows as 00:03:05.
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 185000);
        ActivityController<AudiosTabActivity> controller = Robolectric.buildActivity(AudiosTabActivity.class).setup();
        AudiosTabActivity activity = controller.get();
        assertEquals(0, shown(activity));

        clickMenuButton((FloatingActionMenu) activity.findViewById(R.id.menu_add));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The tab is paused while the picker runs and resumed afterwards, so its new count is read
        // after the resume.
        controller.pause();
        ScannedAudioActivity picker = Robolectric.buildActivity(ScannedAudioActivity.class, pick).setup().get();
        ListView found = (ListView) picker.findViewById(R.id.listview_audio);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("00:03:05", ((TextView) row.findViewById(R.id.textview_duration)).getText().toString());
        row.performClick();
        ScannedAudioActivity.tv.performClick();
        // After idling, the picked file is gone from its folder, a copy with the SBE_ prefix sits
        // in the Audios folder, and the picker is finishing.
        idle();

        assertTrue(picker.isFinishing());
        assertFalse(song.exists());
        assertTrue(sd("/SecretBox/Audios/SBE_song.mp3").exists());
        controller.resume();
        idle();
        assertEquals(1, shown(activity));
    }

    /** Holds back the work the screens hand to AsyncTasks, so a test sees what the main thread did alone. */
    private static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask started after this is added to held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private static void runHeld(List<Runnable> held) {
        // Taking from the front runs tasks in the order they were queued, and tasks queued while
        // running are picked up by the same loop. The idle then delivers the results the tasks
        // posted to the main looper.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        idle();
    }

    private static ScannedAudioActivity pickFirst(File song) {
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 185000);
        ScannedAudioActivity picker = Robolectric.setupActivity(ScannedAudioActivity.class);
        clickRow((ListView) picker.findViewById(R.id.listview_audio), 0, false, 0);
        return picker;
    }

    @Test
    public void readsTheHiddenAudiosOffTheMainThread() throws Exception {
        hide("/Music/song.mp3", "the song", "Audios");
        List<Runnable> held = holdBackgroundWork();
        AudiosTabActivity activity = Robolectric.setupActivity(AudiosTabActivity.class);
        // Nothing is listed until the held task runs, so the hidden audios are read off the main
        // thread.
        assertEquals(0, shown(activity));
        runHeld(held);
        assertEquals(1, shown(activity));
    }

    @Test
    public void hidesThePickedAudiosOffTheMainThread() throws Exception {
        File song = write("/Music/song.mp3", "the song");
        ScannedAudioActivity picker = pickFirst(song);
        List<Runnable> held = holdBackgroundWork();
        ScannedAudioActivity.tv.performClick();
        // Before the held work runs, the file is still in place and the picker is still open.
        assertTrue(song.exists());
        assertFalse(picker.isFinishing());
        runHeld(held);
        assertFalse(song.exists());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void saysSoWhenAPickedAudioCannotBeHidden() throws Exception {
        File song = write("/Music/song.mp3", "the song");
        ScannedAudioActivity picker = pickFirst(song);
        song.delete(); // gone since the phone listed it
        ScannedAudioActivity.tv.performClick();
        idle();
        // The picker stays open and shows the audio_not_hidden message instead.
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.audio_not_hidden),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void playsAHiddenAudioDecrypted() throws Exception {
        hide("/Music/song.mp3", "the song", "Audios");
        AudiosTabActivity activity = Robolectric.setupActivity(AudiosTabActivity.class);
        clickRow(list(activity), 0, false, 0);

        Intent view = viewer(activity);
        assertEquals("audio/*", view.getType());
        assertEquals("the song", read(new File(view.getData().getPath())));
    }

    @Test
    public void restoresAnAudioToTheMusicFolderForGood() throws Exception {
        File hidden = hide("/Music/song.mp3", "the song", "Audios");
        AudiosTabActivity activity = Robolectric.setupActivity(AudiosTabActivity.class);
        chooseForFirst(activity, list(activity), R.id.action_restore, true);

        // Restore removes the hidden copy and writes the original back to its music path. A
        // freshly built tab shows 0 too, so the change is on disk and not only in the adapter.
        assertFalse(hidden.exists());
        assertEquals("the song", read(sd("/Music/song.mp3")));
        assertEquals(0, shown(activity));
        assertEquals(0, shown(Robolectric.setupActivity(AudiosTabActivity.class)));
    }

    @Test
    public void deletesAHiddenAudioForGood() throws Exception {
        File hidden = hide("/Music/song.mp3", "the song", "Audios");
        AudiosTabActivity activity = Robolectric.setupActivity(AudiosTabActivity.class);
        chooseForFirst(activity, list(activity), R.id.action_delete, false);

        // Delete removes the hidden copy without restoring the original, and a fresh tab lists
        // nothing.
        assertFalse(hidden.exists());
        assertFalse(sd("/Music/song.mp3").exists());
        assertEquals(0, shown(Robolectric.setupActivity(AudiosTabActivity.class)));
    }
}
