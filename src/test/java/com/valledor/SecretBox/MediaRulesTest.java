/*
 * Checks rules the media screens share: the photo selector's selection cap, and select-all and
 * edit-mode handling in the photos tab. It also covers when decrypted cache copies of photos are
 * deleted, and that a file which fails to decrypt is kept on restore. The last test checks that
 * the photos and audios tabs leave the same cloud sync values. reset() gives each test an empty
 * card and synchronous AsyncTasks; files are placed with write(), hide() and addMedia().
 */
package com.valledor.SecretBox;

import static com.valledor.SecretBox.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.ma.amazonsync.AmazonSyncService;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The rules the media jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void thePhotoSelectorStopsAtTheMaximumItIsGiven() throws Exception {
        // addMedia puts the files in the images table of the media store, which the selector
        // lists.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, write("/DCIM/a.jpg", "a"), 0);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, write("/DCIM/b.jpg", "b"), 0);
        // key_max sets how many photos the selector lets the user pick.
        Intent intent = new Intent().putExtra("key_max", 1);
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        idle();
        GridView photos = (GridView) selector.findViewById(com.photoselector.R.id.gv_photos_ar);
        // Taps the check box of both cells; with a cap of 1 the second tap gives the limit toast
        // instead of a second selection.
        for (int i = 0; i < 2; i++) {
            photos.getAdapter().getView(i, null, photos).findViewById(com.photoselector.R.id.cb_photo_lpsi).performClick();
        }
        assertEquals(selector.getString(R.string.max_img_limit_reached, 1), ShadowToast.getTextOfLatestToast());
        // The header's right button returns RESULT_OK with a serializable PhotoModel list under
        // "photos".
        selector.findViewById(com.photoselector.R.id.btn_right_lh).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        List<PhotoModel> picked = (List<PhotoModel>) shadowOf(selector).getResultIntent().getSerializableExtra("photos");
        // Only the first photo got through, so the cap held.
        assertEquals(1, picked.size());
    }

    @Test
    public void selectAllPicksEveryPhotoAndASecondTapNone() throws Exception {
        hide("/DCIM/a.jpg", "a", "Images");
        hide("/DCIM/b.jpg", "b", "Images");
        PhotosTabActivity activity = Robolectric.setupActivity(PhotosTabActivity.class);
        idle();
        // Edit mode brings out the select-all button.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Button selectAll = (Button) activity.findViewById(R.id.button_select_all);
        assertEquals(View.VISIBLE, selectAll.getVisibility());

        selectAll.performClick();
        // Selecting all changes the action bar title and checks every entry of the static
        // mHideImageArray.
        assertEquals(activity.getString(R.string.all_selected), activity.getSupportActionBar().getTitle());
        assertTrue(PhotosTabActivity.mHideImageArray.get(0).isChecked() && PhotosTabActivity.mHideImageArray.get(1).isChecked());
        // A second tap toggles back: the button reads select all again and no entry stays checked.
        selectAll.performClick();
        assertEquals(activity.getString(R.string.select_all), selectAll.getText().toString());
        assertFalse(PhotosTabActivity.mHideImageArray.get(0).isChecked() || PhotosTabActivity.mHideImageArray.get(1).isChecked());
    }

    @Test
    public void homeLeavesEditModeAndRestoreNeedsASelection() throws Exception {
        hide("/DCIM/a.jpg", "a", "Images");
        PhotosTabActivity activity = Robolectric.setupActivity(PhotosTabActivity.class);
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_images);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // In edit mode a cell tap checks the photo rather than opening it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Home in edit mode only leaves edit mode: the activity stays, select-all hides and the
        // check is cleared.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.button_select_all).getVisibility());
        assertFalse(PhotosTabActivity.mHideImageArray.get(0).isChecked());
        // With nothing checked, restore only shows a toast, and the hidden file stays.
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        assertEquals(activity.getString(R.string.please_select_image_to_restore), ShadowToast.getTextOfLatestToast());
        assertTrue(sd("/SecretBox/Images/SBE_a.jpg").exists());
    }

    @Test
    public void decryptedPhotoCopiesLastOnlyWhileTheScreenIsInFront() throws Exception {
        hide("/DCIM/a.jpg", "a", "Images");
        hide("/DCIM/b.jpg", "b", "Images");
        ActivityController<PhotosTabActivity> controller = Robolectric.buildActivity(PhotosTabActivity.class).setup();
        idle();
        // Opening the tab decrypts each hidden photo into the app cache under the same SBE_ name.
        File copy = new File(controller.get().getCacheDir(), "SecretBox/.temp/Images/SBE_a.jpg");
        assertEquals("a", read(copy));

        GridView grid = (GridView) controller.get().findViewById(R.id.gridview_images);
        // A cell tap outside edit mode opens the slideshow, so the stop that follows keeps the
        // decrypted copies for it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        controller.pause().stop();
        assertTrue("kept for the slideshow", copy.exists());
        // A second stop, with no slideshow opened in between, deletes the copy.
        controller.restart().start().resume().pause().stop();
        assertFalse(copy.exists());
    }

    @Test
    public void aFileThatCannotBeDecryptedStaysHiddenOnRestore() throws Exception {
        // Plain bytes under an SBE_ name, which the app's decryption cannot read.
        File broken = write("/SecretBox/Audios/SBE_broken.mp3", "not encrypted by this app");
        AudiosTabActivity activity = Robolectric.setupActivity(AudiosTabActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview_audio);
        chooseForFirst(activity, list, R.id.action_restore, false);

        // The failed restore keeps the hidden file, writes nothing to /Music and keeps the row.
        assertTrue(broken.exists());
        assertFalse(sd("/Music/broken.mp3").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void thePhotosAndAudiosTabsPointTheCloudSyncAtTheSameBucket() {
        // The sync service holds key, secret and bucket in static fields, so the values after the
        // photos tab are copied before the audios tab sets up and are compared with what it
        // leaves.
        Robolectric.setupActivity(PhotosTabActivity.class);
        String[] photos = {AmazonSyncService.AccessKey, AmazonSyncService.SecretKey, AmazonSyncService.BucketName};
        Robolectric.setupActivity(AudiosTabActivity.class);
        assertArrayEquals(photos, new String[]{AmazonSyncService.AccessKey, AmazonSyncService.SecretKey, AmazonSyncService.BucketName});
    }
}
