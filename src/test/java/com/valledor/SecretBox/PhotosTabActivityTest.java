/*
 * Tests the photos tab end to end. It hides photos picked in the gallery selector or taken with
 * the camera, shows hidden photos in the grid and a slideshow, and restores and deletes them.
 * open() keeps the controller so later steps can pause and resume the tab around a picker. shown()
 * counts grid cells only while the grid is visible, so a hidden grid counts as empty.
 * pickFromGallery runs the selector as a real activity and feeds its result back; chooseForFirst
 * runs edit, select, action and confirm in order.
 */
package com.valledor.SecretBox;

import static com.valledor.SecretBox.MediaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotosTabActivityTest {

    /**
     * Kept with the activity so tests can pause and resume it, as a return from another screen
     * would.
     */
    private ActivityController<PhotosTabActivity> controller;
    private PhotosTabActivity activity;

    @Before
    public void setUp() {
        reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(PhotosTabActivity.class).setup();
        activity = controller.get();
        // Lets the work posted while the tab loads finish, so the grid holds the hidden photos.
        idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridview_images);
    }

    private int shown() {
        // A grid that is not VISIBLE counts as 0, even if its adapter still has cells.
        return grid().getVisibility() == View.VISIBLE ? grid().getAdapter().getCount() : 0;
    }

    private void tapCell(int i) {
        // performItemClick calls the grid's item listener as a tap would, with i as both position
        // and id.
        grid().performItemClick(grid().getAdapter().getView(i, null, grid()), i, i);
    }

    /**
     * A real encoded PNG, so the slideshow can decode a 4 by 3 bitmap from the decrypted bytes.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Opens the picker from the Gallery button and comes back from it with what it returns. */
    private void pickFromGallery(boolean pickFirst) {
        activity.findViewById(R.id.floating_add_from_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery button lets the user pick up to 100 photos.
        assertEquals(100, pick.getIntExtra("key_max", 0));
        // Paused before the selector shows, as the tab would be behind it.
        controller.pause();
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        idle();
        if (pickFirst) {
            GridView photos = (GridView) selector.findViewById(com.photoselector.R.id.gv_photos_ar);
            // Taps the first photo's image, not its check box, then the right button returns the
            // selection.
            photos.getAdapter().getView(0, null, photos).findViewById(com.photoselector.R.id.iv_photo_lpsi).performClick();
            selector.findViewById(com.photoselector.R.id.btn_right_lh).performClick();
        } else {
            // Back leaves the selector without picking anything.
            selector.onBackPressed();
        }
        ShadowActivity result = shadowOf(selector);
        // Hands whatever the selector set, code and intent, back to the tab; the resume and idle
        // then let it hide and reload.
        shadowOf(activity).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        controller.resume();
        idle();
    }

    private void chooseForFirst(int action) {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        tapCell(0);
        shadowOf(activity).clickMenuItem(action);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void hidesThePhotosPickedInTheGallery() throws Exception {
        File a = write("/DCIM/Camera/a.jpg", "photo a");
        File b = write("/DCIM/Camera/b.jpg", "photo b");
        // b is made 5 seconds newer than a, so it comes first in the selector and is the photo
        // tapped.
        b.setLastModified(a.lastModified() + 5000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a, 0);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b, 0);
        open();
        assertEquals(0, shown());

        pickFromGallery(true);

        // Only the picked photo b is hidden: its plain file is gone, and a stays.
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertTrue(sd("/SecretBox/Images/SBE_b.jpg").exists());
        // The media store loses b's row too, leaving a's.
        Cursor left = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
        assertEquals(1, shown());
        // The grid shows b from a decrypted copy in the app cache, not on the card.
        assertEquals("photo b", read(new File(activity.getCacheDir(), "SecretBox/.temp/Images/SBE_b.jpg")));
    }

    @Test
    public void showsTheHiddenPhotosWithoutAPlainCopyOnTheSdCard() throws Exception {
        hide("/DCIM/a.jpg", "photo a", "Images");
        open();
        assertEquals(1, shown());
        // No decrypted copy lands on the SD card.
        assertFalse(sd("/SecretBox/.temp/Images/SBE_a.jpg").exists());
    }

    @Test
    public void takesAPhotoForAPaidUserOnly() throws Exception {
        open();
        activity.findViewById(R.id.floating_add_from_camera).performClick();
        // Unpaid: no camera starts, and an alert with the premium message shows instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.this_feature_is_for_permium_user),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", activity, true);
        activity.findViewById(R.id.floating_add_from_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file, and the test writes the photo there itself
        // before returning RESULT_OK.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // write() takes a path below the card root, so the root prefix is cut off the output path.
        write(photo.getPath().substring(sd("").getPath().length()), "new photo");
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        assertFalse(photo.exists());
        // The taken photo is hidden under its SBE_ name and removed from its plain place.
        assertTrue(sd("/SecretBox/Images/SBE_" + photo.getName()).exists());
        assertEquals(1, shown());
    }

    @Test
    public void showsTheHiddenPhotosAsASlideshow() throws Exception {
        hide("/DCIM/a.png", png(4, 3), "Images");
        hide("/DCIM/b.png", png(4, 3), "Images");
        open();
        // Tapping the second cell opens the slideshow at position 1.
        tapCell(1);
        Intent slides = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, slides.getIntExtra("position", -1));
        ImagesSlideShowActivity show = Robolectric.buildActivity(ImagesSlideShowActivity.class, slides).setup().get();
        idle();
        ViewPager pager = (ViewPager) show.findViewById(R.id.view_pager);
        TextView number = (TextView) show.findViewById(R.id.text_number);
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based: item 1 of 2 reads "2 of 2".
        assertEquals("2 of 2", number.getText().toString());
        // Every page the pager built shows the decrypted 4 by 3 picture.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable picture = ((ImageView) pager.getChildAt(i)).getDrawable();
            assertEquals(4, picture.getIntrinsicWidth());
            assertEquals(3, picture.getIntrinsicHeight());
        }

        show.findViewById(R.id.imageviewPlay).performClick();
        // Four seconds of looper time after play is enough for one step, and from the last photo
        // it wraps to the first.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 of 2", number.getText().toString());
        // Another four seconds steps forward again, to the second photo.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // The back image closes the slideshow.
        show.findViewById(R.id.imageviewBack).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void restoresAPhotoToThePicturesFolderForGood() throws Exception {
        File hidden = hide("/DCIM/a.jpg", "photo a", "Images");
        open();
        chooseForFirst(R.id.action_restore);

        assertFalse(hidden.exists());
        // Restore writes the decrypted photo to /Pictures under its plain name and removes the
        // hidden one.
        assertEquals("photo a", read(sd("/Pictures/a.jpg")));
        assertEquals(0, shown());
        // Coming back from the picker with nothing chosen reloads the tab, and the photo still
        // does not return.
        pickFromGallery(false);
        assertEquals(0, shown());
    }

    @Test
    public void deletesAHiddenPhotoForGood() throws Exception {
        File hidden = hide("/DCIM/a.jpg", "photo a", "Images");
        open();
        chooseForFirst(R.id.action_delete);

        assertFalse(hidden.exists());
        // Delete writes no plain copy anywhere.
        assertFalse(sd("/Pictures/a.jpg").exists());
        assertEquals(0, shown());
        pickFromGallery(false);
        assertEquals(0, shown());
    }
}
