/*
 * Robolectric tests of the videos tab. They hide a video through the picker (album grid, video
 * list, save), open a hidden video decrypted, restore and delete one, and switch between the media
 * tabs. Each test starts from MediaTestSupport's reset() and checks both files on the card and the
 * number of rows the tab lists.
 */
package com.valledor.SecretBox;

import static com.valledor.SecretBox.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.valledor.SecretBox.objects.SecretFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosTabActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    private static ListView list(VideosTabActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_video);
    }

    /**
     * A list that is not visible counts as 0 rows, so the result does not depend on whether an
     * empty tab hides the list or empties its adapter.
     */
    private static int shown(VideosTabActivity activity) {
        return list(activity).getVisibility() == View.VISIBLE ? list(activity).getAdapter().getCount() : 0;
    }

    @Test
    public void hidesAVideoPickedInAnAlbum() throws Exception {
        File clip = write("/DCIM/Camera/clip.mp4", "the clip");
        File trip = write("/Movies/Trips/trip.mp4", "the trip");
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 1000);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trip, 61000);
        // The controller is kept so that the same tab can be paused while the picker is open and
        // resumed afterwards.
        ActivityController<VideosTabActivity> controller = Robolectric.buildActivity(VideosTabActivity.class).setup();
        VideosTabActivity activity = controller.get();
        assertEquals(0, shown(activity));

        clickMenuButton((FloatingActionMenu) activity.findViewById(R.id.menu_add));
        // The picker is built from the intent the tab started, so it receives the same extras.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Paused as it would be while another screen covers it; the resume below makes it reload.
        controller.pause();
        ScannedVideoActivity picker = Robolectric.buildActivity(ScannedVideoActivity.class, pick).setup().get();
        // Lets the picker's posted loading results reach its views.
        idle();
        GridView albums = (GridView) picker.findViewById(R.id.gridview_albums);
        // One album per parent folder: Camera and Trips.
        assertEquals(2, albums.getAdapter().getCount());
        // Album order is not fixed, so the first row's name decides: "Trips" there gives 0,
        // otherwise 1.
        int tripAlbum = "Trips".equals(((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.tv_name_la)).getText()) ? 0 : 1;
        // A null view is passed, so the album click must not need the row view.
        albums.performItemClick(null, tripAlbum, tripAlbum);
        ListView videos = (ListView) picker.findViewById(R.id.listview_video);
        assertEquals(1, videos.getAdapter().getCount());
        ImageView thumb = (ImageView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.image_thumb);
        assertNotEquals(R.drawable.ic_audio_list, shadowOf(thumb.getDrawable()).getCreatedFromResId()); // its thumbnail
        // The trip was the second insert into the empty video table, so its autoincrement id is 2.
        assertEquals(2, ((SecretFile) videos.getAdapter().getItem(0)).getId()); // the trip's media id
        clickRow(videos, 0, false, 0);
        shadowOf(picker).clickMenuItem(R.id.actionBarTextSave);

        assertTrue(picker.isFinishing());
        // Hiding removes the picked file, leaves the other album's file alone, and writes an
        // SBE_-prefixed copy under SecretBox/Videos.
        assertFalse(trip.exists());
        assertTrue(clip.exists());
        assertTrue(sd("/SecretBox/Videos/SBE_trip.mp4").exists());
        controller.resume();
        // After the resume the tab reloads and lists the newly hidden video.
        assertEquals(1, shown(activity));
    }

    @Test
    public void playsAHiddenVideoDecrypted() throws Exception {
        hide("/DCIM/clip.mp4", "the clip", "Videos");
        VideosTabActivity activity = Robolectric.setupActivity(VideosTabActivity.class);
        clickRow(list(activity), 0, false, 0);

        Intent view = viewer(activity);
        assertEquals("video/*", view.getType());
        assertEquals("the clip", read(new File(view.getData().getPath())));
    }

    @Test
    public void restoresAVideoChosenByItsCheckBoxToTheMoviesFolder() throws Exception {
        File hidden = hide("/DCIM/clip.mp4", "the clip", "Videos");
        VideosTabActivity activity = Robolectric.setupActivity(VideosTabActivity.class);
        chooseForFirst(activity, list(activity), R.id.action_restore, true);

        assertFalse(hidden.exists());
        // Restored under its own name into /Movies, not into the /DCIM folder it came from.
        assertEquals("the clip", read(sd("/Movies/clip.mp4")));
        assertEquals(0, shown(activity));
        // A new tab also lists nothing, so the restore changed stored state, not only this
        // adapter.
        assertEquals(0, shown(Robolectric.setupActivity(VideosTabActivity.class)));
    }

    @Test
    public void deletesAHiddenVideoForGood() throws Exception {
        File hidden = hide("/DCIM/clip.mp4", "the clip", "Videos");
        VideosTabActivity activity = Robolectric.setupActivity(VideosTabActivity.class);
        chooseForFirst(activity, list(activity), R.id.action_delete, false);

        assertFalse(hidden.exists());
        // Deleting removes the hidden copy without restoring it anywhere.
        assertFalse(sd("/Movies/clip.mp4").exists());
        assertEquals(0, shown(Robolectric.setupActivity(VideosTabActivity.class)));
    }

    @Test
    public void switchesBetweenThePhotosVideosAndAudiosTabs() {
        PhotosTabActivity photos = Robolectric.setupActivity(PhotosTabActivity.class);
        photos.findViewById(R.id.relative_tab_videos).performClick();
        // Leaving the photos tab finishes it; each next tab is built from the intent that was
        // started.
        assertTrue(photos.isFinishing());
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(VideosTabActivity.class.getName(), next.getComponent().getClassName());

        VideosTabActivity videos = Robolectric.buildActivity(VideosTabActivity.class, next).setup().get();
        videos.findViewById(R.id.relative_tab_audios).performClick();
        next = shadowOf(videos).getNextStartedActivity();
        assertEquals(AudiosTabActivity.class.getName(), next.getComponent().getClassName());

        AudiosTabActivity audios = Robolectric.buildActivity(AudiosTabActivity.class, next).setup().get();
        audios.findViewById(R.id.relative_tab_photos).performClick();
        // The audios tab finishes too when going back to photos; the videos tab is not checked for
        // this.
        assertTrue(audios.isFinishing());
        assertEquals(PhotosTabActivity.class.getName(), shadowOf(audios).getNextStartedActivity().getComponent().getClassName());
    }
}
