/*
 * Shows the user's hidden photos in a grid and lets them add, restore and delete those photos.
 * GetImages decrypts every file under SDCARD_PATH/SecretBox/Images into a cache temp folder, lists
 * the results and fills the shared static mHideImageArray in reverse order before the grid is
 * built. Photos from the picker or the camera are encrypted into that Images folder under an
 * "SBE_" prefix, and then the grid is reloaded. Edit mode, held in Global.IS_HIDE_IMAGE_EDITING,
 * turns grid taps into check toggles and shows the restore and delete menu items; both actions
 * change the checked entries and then rewrite the list in place. The shouldDeleteTemp flag decides
 * whether onStop wipes the decrypted cache. A cloud delete path asks AmazonSyncService for sizes
 * and collects the replies in a local broadcast receiver before it starts a remote delete.
 */
package com.valledor.SecretBox;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.valledor.SecretBox.adapters.HideImageAdapter;
import com.valledor.SecretBox.amazon.Constants;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotosTabActivity extends AppCompatActivity
{
    private static final String TAG = "PhotosTabActivity";
    /**
     * Request codes that tell the results apart in onActivityResult; BILLING_CODE below is the
     * third one.
     */
    private static final int PHOTO_PICKER_REQUEST = 102;
    private static final int CAPTURE_IMAGE_REQUEST = 101;
    /**
     * Where the camera app is told to write its picture. It is kept across recreation by
     * onSaveInstanceState and onRestoreInstanceState, because onActivityResult reads its path.
     */
    private Uri fileUri;
    public static final String IMAGE_DIRECTORY_NAME = "SecretBoxImage";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private FloatingActionButton floatingAddFromCamera, floatingAddFromGallery;
    private FloatingActionMenu menuAdd;
    private RelativeLayout relativeTabVideos, relativeTabAudios;
    private GridView gridView;
    private int mImageThumbSize, mImageThumbSpacing;
    private HideImageAdapter adapter;
    /**
     * Static, so the list outlives this instance. GetImages replaces it with a new list. Restore
     * and delete clear it and refill the same object, so the adapter built in loadGridList, which
     * holds that reference, sees the change after notifyDataSetChanged.
     */
    public static ArrayList<SecretFile> mHideImageArray;
    /**
     * Destination folder for photos chosen in the picker; the camera path builds the same folder
     * inline.
     */
    private String mCustomePath;
    private Context mContext;
    private ActionBar mActionBar;
    private Menu mMenu;
    private RelativeLayout relativeEmpty;
    /**
     * Set when the gallery picker is launched; onResume consumes it once to force a reload.
     */
    private boolean isFromImageActivity = false;
    /**
     * True unless this activity has just launched its own camera, picker or slideshow. onStop
     * deletes the decrypted cache only while this is true, and onResume sets it back to true after
     * deciding whether to reload.
     */
    private boolean shouldDeleteTemp = true;
    /**
     * True means the next Select All press checks every item; toggle() flips it after each press.
     */
    private boolean selectAllToggle = true;
    private Button buttonSelectAll;
    private final int BILLING_CODE = 11;
    private String session_id;
    public static final int NOTIFICATION_ID_DELETE_IMAGES = 1020;
    public static NotificationCompat.Builder mBuilder;
    public static NotificationManager mNotifyManager;
    PendingIntent contentIntent;
    /**
     * Shared progress dialog for the cloud size check. deleteSelectedFiles shows it, and the sync
     * receiver dismisses it on completion or error.
     */
    ProgressDialog pd;
    Intent mainIntent;
    /**
     * totalIntent counts size-check requests sent and intentCalls counts completion broadcasts
     * received; the receiver acts once the two are equal.
     */
    private int totalIntent=0;
    private int intentCalls=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Session id passed to MATracker when the tracker is created lazily for billing and
        // upgrade events.
        session_id = PreferenceData.getStringPref("session_id", this);
        setContentView(R.layout.activity_photos);
        mContext = this;
        mCustomePath = Global.SDCARD_PATH + "/SecretBox/Images";
        isFromImageActivity = false;
        // The editing flag is global static state, so it is reset here; otherwise a new instance
        // could start in edit mode left over from an earlier one.
        Global.IS_HIDE_IMAGE_EDITING = false;
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Text that the sync service uses for its notifications, set as static fields before any
        // sync is started from this screen.
        AmazonSyncService.Clound_Sync_Title_Msg = getString(R.string.sb_cloud_sync);
        AmazonSyncService.Progressing_Msg = getString(R.string.processing);

        AmazonSyncService.AccessKey = "YOUR_AWS_ACCESS_KEY";
        AmazonSyncService.SecretKey = "YOUR_AWS_SECRET_KEY";
        AmazonSyncService.BucketName = "secretbox1";

        // Created once so that deleteSelectedFiles and the sync receiver share the same dialog
        // instance.
        pd = new ProgressDialog(PhotosTabActivity.this);

        // GetImages decrypts into this folder, and onStop or onDestroy may have deleted it, so it
        // is recreated before the first load.
        new File(getCacheDir() + "/SecretBox/.temp/Images").mkdirs();

        // Binds views and listeners and starts the first GetImages run.
        initGlobal();
    }

    @Override
    public void onBackPressed()
    {
        // When the add menu is open, it restores the menu colour, the action bar and the edit
        // item, then restarts this activity with its own intent to rebuild the screen.
        super.onBackPressed();
        if (menuAdd.isOpened())
        {
            menuAdd.close(true);
            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
            mMenu.getItem(0).setVisible(true);

            // refresh view
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            // The old instance's onStop and onDestroy delete the temp folder, so it is created
            // again for the restarted screen.
            new File(getCacheDir() + "/SecretBox/.temp/Images").mkdirs();
        }
        else
        {
            finish();
        }
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        Logcat.e(TAG, "onStop");
        // Keeps the decrypted copies when the stop was caused by launching this activity's own
        // camera, picker or slideshow, so they need not be decrypted again on return.
        if (shouldDeleteTemp)
        {
            Utility.deleteDirectory(new File(getCacheDir() + "/SecretBox/.temp/Images"));
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logcat.e(TAG, "onStart");
    }

    @Override
    public void onPause()
    {
        Logcat.e(TAG, "onPause");

        Adjust.onPause();
        // check if application was sent to background, so the temp files get deleted on stop
        if (isApplicationSentToBackground(this))
        {
            Logcat.e(TAG, "isApplicationSentToBackground");
            shouldDeleteTemp = true;
        }
        super.onPause();
    }

    /**
     * Returns true only when the first task that getRunningTasks reports has a top activity from a
     * different package. An empty task list gives false.
     */
    public boolean isApplicationSentToBackground(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty())
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        Logcat.e(TAG, "onResume");

        Adjust.onResume();

        //register reciever to get amazon sync progress, once however often the screen resumes
        IntentFilter filterSyncStateChanged = new IntentFilter("com.ma.amazonsync.AmazonSyncService");
        // Unregistering before registering leaves one registration of the sync receiver no matter
        // how often the screen resumes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAmazonSyncServiceReceiver, filterSyncStateChanged);

        try
        {
            // Reloads after returning from the gallery picker, or whenever the cache may have been
            // wiped. Returning from the camera or the slideshow leaves the flag false and skips
            // this; the camera path reloads in onActivityResult.
            if (isFromImageActivity)
            {
                isFromImageActivity = false;
                processImageAnalysis();
            }
            else if (shouldDeleteTemp)
            {
                processImageAnalysis();
            }
            // Resets the default so that a later stop wipes the cache again.
            shouldDeleteTemp = true;
        }
        catch (Exception e)
        {

        }
        // Ads are hidden for paying users and shown for everyone else on every resume, so a
        // purchase made on the billing screen takes effect on return.
        if (MobileArts_Billing.getBillingStatus(this))
        {
            // premium user
            AdMob.hideAds(this);
        }
        else
        {
            // free user
            AdMob.showAds(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        Logcat.e(TAG, "onDestroy");
        // Always removes the decrypted copies when the instance is destroyed, whatever
        // shouldDeleteTemp holds.
        Utility.deleteDirectory(new File(getCacheDir() + "/SecretBox/.temp/Images"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
        super.onDestroy();
    }

    private void initGlobal()
    {
        try
        {
            // Makes sure the encrypted Images folder exists before any hide or load uses it.
            Utility.createDirectories("/SecretBox/Images");
            try
            {
                // The support action bar can be null, so setting the elevation is guarded;
                // modifyActionBar guards its own calls in the same way.
                mActionBar = getSupportActionBar();
                mActionBar.setElevation(0);
            }
            catch (Throwable t)
            {
            }
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
            relativeTabVideos = (RelativeLayout) findViewById(R.id.relative_tab_videos);
            relativeTabAudios = (RelativeLayout) findViewById(R.id.relative_tab_audios);
            gridView = (GridView) findViewById(R.id.gridview_images);
            relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
            menuAdd = (FloatingActionMenu) findViewById(R.id.menu_add_photos);
            floatingAddFromCamera = (FloatingActionButton) findViewById(R.id.floating_add_from_camera);
            floatingAddFromGallery = (FloatingActionButton) findViewById(R.id.floating_add_from_gallery);
            buttonSelectAll = (Button) findViewById(R.id.button_select_all);
            // Starts with the empty-state view shown; GetImages switches to the grid when it finds
            // images.
            gridView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);
            floatingAddFromCamera.setOnClickListener(clickListener);
            floatingAddFromGallery.setOnClickListener(clickListener);
            buttonSelectAll.setOnClickListener(clickListener);
            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles the add menu and then sets the button colour from the state isOpened
                    // reports right after the toggle.
                    menuAdd.toggle(true);
                    if (menuAdd.isOpened())
                    {
                        menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                    }
                    else
                    {
                        menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                    }
                }
            });
            menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener()
            {
                @Override
                public void onMenuToggle(boolean opened)
                {
                    // When opened, the title, home button and edit item are hidden behind the add
                    // options. When closed, they are restored, and the edit item and empty view
                    // follow whether any hidden images are loaded.
                    if (opened)
                    {
                        menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                        try
                        {

                            mActionBar.setTitle("");
                            mActionBar.setHomeButtonEnabled(false);
                            mActionBar.setDisplayHomeAsUpEnabled(false);
                        }
                        catch (Throwable t)
                        {
                        }
                        mMenu.getItem(0).setVisible(false);
                        relativeEmpty.setVisibility(View.GONE);
                    }
                    else
                    {
                        menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                        modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                        if (mHideImageArray != null && mHideImageArray.size() > 0)
                        {
                            mMenu.getItem(0).setVisible(true);
                            relativeEmpty.setVisibility(View.GONE);
                        }
                        else
                        {
                            mMenu.getItem(0).setVisible(false);
                            relativeEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Switches tabs by starting the sibling activity with no animation and finishing this
            // one, so this instance's onDestroy removes its decrypted cache.
            relativeTabVideos.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(PhotosTabActivity.this, VideosTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            relativeTabAudios.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(PhotosTabActivity.this, AudiosTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            // First load of the hidden images; onResume may start another run on the same start.
            processImageAnalysis();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item 0 is the one edit mode hides, and items 1 and 2 are the ones it shows. Item 0 is
        // visible only while hidden images are loaded.
        getMenuInflater().inflate(R.menu.multimedia_menu, menu);
        mMenu = menu;
        if (mHideImageArray != null && mHideImageArray.size() > 0)
        {
            mMenu.getItem(0).setVisible(true);
        }
        else
        {
            mMenu.getItem(0).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The home button closes edit mode while editing; otherwise it finishes the screen.
        if (item.getItemId() == android.R.id.home)
        {
            if (Global.IS_HIDE_IMAGE_EDITING)
            {
                actionBarCloseClick();
            }
            else
            {
                finish();
            }
        }
        if (item.getItemId() == R.id.action_restore)
        {
            actionBarRestoreClick();
        }
        if (item.getItemId() == R.id.action_delete)
        {
            actionbarDeleteClick();
        }
        // Enters edit mode: it hides item 0, shows items 1 and 2, hides the add menu, shows Select
        // All and swaps in the close icon. It then notifies the adapter so the grid redraws for
        // the new mode.
        if (item.getItemId() == R.id.action_edit)
        {
            Global.IS_HIDE_IMAGE_EDITING = true;
            try
            {
                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(true);
                mMenu.getItem(2).setVisible(true);
                menuAdd.showMenuButton(false);
                menuAdd.setVisibility(View.GONE);
                buttonSelectAll.setVisibility(View.VISIBLE);
                modifyActionBar(R.string.select_photos, R.drawable.ic_appbar_close, true);
            }
            catch (Exception e)
            {
                Logcat.e(TAG, "Hide Action bar item: " + e.toString());
            }
            try
            {
                adapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                Logcat.e(TAG, "onOptionsItemSelected Edit" + e.toString());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every call goes through one try so that a null action bar is ignored instead of breaking the
     * caller.
     */
    private void modifyActionBar(int title, int icon, boolean showIcon)
    {
        try
        {
            mActionBar.setTitle(title);
            mActionBar.setHomeAsUpIndicator(icon);
            mActionBar.setHomeButtonEnabled(showIcon);
            mActionBar.setDisplayHomeAsUpEnabled(showIcon);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Applies the current selectAllToggle value to every item and then flips it. For example, a
     * first press checks all items, sets the flag false and relabels the button as deselect all;
     * the next press unchecks all items and relabels it back.
     */
    private void toggle()
    {
        if (mHideImageArray != null)
        {
            for (int i = 0; i < mHideImageArray.size(); i++)
            {
                mHideImageArray.get(i).setChecked(selectAllToggle);
            }
        }

        if (selectAllToggle)
        {
            selectAllToggle = false;
            buttonSelectAll.setText(getString(R.string.deselect_all));
            try
            {
                mActionBar.setTitle(R.string.all_selected);
            }
            catch (Throwable t)
            {
            }
        }
        else
        {
            selectAllToggle = true;
            buttonSelectAll.setText(getString(R.string.select_all));
            try
            {
                mActionBar.setTitle(R.string.select_photos);
            }
            catch (Throwable t)
            {
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
                // Adding from the camera is limited to paying users; others get the upgrade
                // dialog.
                case R.id.floating_add_from_camera:
                    if (MobileArts_Billing.getBillingStatus(PhotosTabActivity.this))
                    {
                        try
                        {
                            // For Camera Working
                            shouldDeleteTemp = false;
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            // The target file must exist as a Uri before launch. Any exception
                            // while preparing or starting the capture, including having no camera
                            // app, ends in the error alert.
                            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            menuAdd.close(true);
                            startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST);
                        }
                        catch (Exception e)
                        {
                            alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                        }
                    }
                    else
                    {
                        showPremiumDialog();
                    }
                    break;

                // Picking from the gallery is open to all users. The picker gets 100 under key_max
                // and returns its choice to onActivityResult under PHOTO_PICKER_REQUEST.
                case R.id.floating_add_from_gallery:
                    isFromImageActivity = true;
                    shouldDeleteTemp = false;
                    Intent intent = new Intent(PhotosTabActivity.this, PhotoSelectorActivity.class);
                    intent.putExtra("key_max", 100);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    menuAdd.close(true);
                    startActivityForResult(intent, PHOTO_PICKER_REQUEST);
                    break;

                case R.id.button_select_all:
                    toggle();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the camera target Uri under a string-resource key so it survives recreation while
        // the camera app is in front.
        outState.putParcelable(getString(R.string.file_uri), fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable(getString(R.string.file_uri));
    }

    /**
     * Encrypts each chosen photo on a background thread into mCustomePath as "SBE_" plus its file
     * name, for example a.jpg becomes Images/SBE_a.jpg. After each file, it removes the original
     * path from the media scanner.
     */
    private void hidePhotos(final List<PhotoModel> photos)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            // This dialog is local to the task and shadows the activity's shared pd field, so the
            // hide progress never touches the cloud-delete dialog.
            ProgressDialog pd;
            String OldName, NewName, OldPath;
            String error;

            @Override
            protected void onPreExecute()
            {
                pd = new ProgressDialog(PhotosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    for (PhotoModel p : photos)
                    {
                        Logcat.e("photo path", p.getOriginalPath());
                        String fname = Utility.getFileNameFromPath(p.getOriginalPath());
                        Logcat.e("file name", fname);
                        OldName = fname;
                        NewName = "SBE_" + fname;
                        OldPath = p.getOriginalPath();
                        // A failure on one photo is caught per file, so the rest are still
                        // processed. Only the last error message is kept for the alert.
                        try
                        {
                            Utility.cryptoEncryption(OldPath, mCustomePath + "/" + NewName, PhotosTabActivity.this);
                            Utility.removeImagesFromMediaScanner(mContext, p.getOriginalPath());
                        }
                        catch (Exception e)
                        {
                            Logcat.e(TAG, "method E Exception: " + e.toString());
                            error = e.toString();
                        }
                    }
                }
                catch (Exception e)
                {
                    Logcat.e(TAG, e.toString());
                }
                // The result is always null; onPostExecute relies on the error field rather than
                // on this value.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                super.onPostExecute(aBoolean);
                try
                {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // Shows the last encryption error, if there was one, then reloads the grid and
                    // refreshes the gallery so hidden photos drop out of it.
                    if (error != null)
                        alert(getString(R.string.error), getString(R.string.unable_to_save_photo) + error);
                    processImageAnalysis();
                    Utility.GalleryRefresh(PhotosTabActivity.this);
                }
                catch (Exception e)
                {

                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == PHOTO_PICKER_REQUEST)
            {
                if (null != data)
                {
                    if (data.getExtras() != null)
                    {
                        // The picker returns its selection as a serializable list under the key
                        // "photos".
                        List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                        hidePhotos(photos);
                    }
                }
            }
            if (requestCode == CAPTURE_IMAGE_REQUEST)
            {
                // Reads fileUri, which onRestoreInstanceState restores if the activity was
                // recreated while the camera was open.
                String imagePath = fileUri.getPath();
                File tempFile = new File(imagePath);
                Logcat.e(TAG, "Camera Image Path : " + imagePath);
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        String oldName = tempFile.getName();
                        SecretFile.getCalculatedSize("" + tempFile.length());
                        String newName = "SBE_" + oldName;

                        Logcat.e(TAG, "Camera Image: File saved to app");
                        try
                        {
                            // Encrypts the captured image into the Images folder under the "SBE_"
                            // prefix.
                            Utility.cryptoEncryption(imagePath, Global.SDCARD_PATH + "/SecretBox/Images/" + newName, PhotosTabActivity.this);
                        }
                        catch (Exception e)
                        {
                            Logcat.e("method E", "Exception: " + e.toString());
                            // Rethrows so that the outer catch deletes the camera file and alerts
                            // the user instead of reloading.
                            throw e;
                        }
                        processImageAnalysis();
                    }
                    catch (Exception e)
                    {
                        removeTempImage(fileUri.getPath());
                        alert(getString(R.string.error), getString(R.string.unable_to_save_photo) + e.toString());
                    }
                }
                else
                {
                    // When the capture is cancelled or fails, the file created for it is removed
                    // along with its media-store row.
                    removeTempImage(fileUri.getPath());
                }
            }

            if (requestCode == BILLING_CODE)
            {
                //unregister receiver
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);

                if (resultCode == RESULT_OK)
                {
                    // Fires the subscription event and the tracker dump only when billing is now
                    // active and the user was not already marked as subscribed.
                    if (MobileArts_Billing.getBillingStatus(this))
                    {
                        // Billing Success
                        if (!MobileArts_Billing.getIsAlreadySubscribed(this))
                        {
                            //fire adjust event first subscription
                            AdjustEvent event = new AdjustEvent("89p658");
                            Adjust.trackEvent(event);

                            //dump event mobile arts event for adj
                            if (Global.maTracker == null)
                                Global.maTracker = new MATracker(this, session_id);
                            String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(this);
                            Global.maTracker.DumpRelatedTo("AdjustDump", msisdn, this);
                        }
                    }
                }
                if (resultCode == RESULT_CANCELED)
                {
                    Logcat.e(TAG, "Result: Payment Unsuccessful");
                }
            }
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Deletes the file if it exists and its MediaStore images row matched by the DATA path, then
     * refreshes the gallery. Errors are swallowed.
     */
    private void removeTempImage(String path)
    {
        try
        {
            File file = new File(path);
            if (file.exists())
            {
                file.delete();
            }
            this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
            Utility.GalleryRefresh(this);
        }
        catch (Exception e)
        {

        }
    }

    private void loadGridList()
    {
        try
        {
            gridView.setVisibility(View.VISIBLE);
            relativeEmpty.setVisibility(View.GONE);
            // Integer division already drops the remainder, so Math.floor changes nothing. For
            // example, a width of 1080 with a thumb size of 200 and spacing of 10 gives 1080 / 210
            // = 5 columns and a column width of 1080 / 5 - 10 = 206.
            int numColumns = (int) Math.floor(CommonUtils.getWidthPixels(this) / (mImageThumbSize + mImageThumbSpacing));
            int columnWidth = 100;
            // When the screen is narrower than one thumb plus its spacing, numColumns is 0 and the
            // column width stays at 100.
            if (numColumns > 0)
            {
                columnWidth = (CommonUtils.getWidthPixels(this) / numColumns) - mImageThumbSpacing;
            }
            // A new adapter is built on the current list object, which restore and delete later
            // edit in place.
            adapter = new HideImageAdapter(PhotosTabActivity.this, mHideImageArray, numColumns, columnWidth);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relatvie_selectimage);
                    // In edit mode a tap flips the item's checked flag and swaps its overlay views
                    // directly, without notifying the adapter.
                    if (Global.IS_HIDE_IMAGE_EDITING)
                    {
                        ImageView imageviewUnCheck = (ImageView) view.findViewById(R.id.uncheck);
                        if (mHideImageArray.get(position).isChecked())
                        {
                            mHideImageArray.get(position).setChecked(false);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            imageviewUnCheck.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mHideImageArray.get(position).setChecked(true);
                            imageviewUnCheck.setVisibility(View.GONE);
                            relativeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Outside edit mode, it opens the slideshow at the tapped position and
                        // keeps the decrypted cache, which the slideshow is started from.
                        shouldDeleteTemp = false;
                        Intent intent = new Intent(PhotosTabActivity.this, ImagesSlideShowActivity.class);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }

                }
            });
        }
        catch (Exception e)
        {
            Logcat.e(TAG, "Load Grid List : " + e.toString());
        }
    }

    /**
     * Leaves edit mode by undoing every change that action_edit made, then unchecks all items and
     * redraws.
     */
    private void actionBarCloseClick()
    {
        try
        {
            buttonSelectAll.setVisibility(View.GONE);
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            Global.IS_HIDE_IMAGE_EDITING = false;
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
            setImageUnSelected();
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Clears the checked flag on every item so a later edit session starts with nothing selected.
     */
    private void setImageUnSelected()
    {
        try
        {
            if (mHideImageArray != null && mHideImageArray.size() > 0)
            {
                for (int i = 0; i < mHideImageArray.size(); i++)
                {
                    if (mHideImageArray.get(i).isChecked())
                    {
                        mHideImageArray.get(i).setChecked(false);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Asks for confirmation only when at least one item is checked; otherwise it shows a toast.
     * Nothing happens when no images are loaded.
     */
    private void actionBarRestoreClick()
    {
        Logcat.e(TAG, "actionBarRestoreClick ");
        if (mHideImageArray != null && mHideImageArray.size() > 0)
        {
            boolean anySelected = false;
            for (int i = 0; i < mHideImageArray.size(); i++)
            {
                if (mHideImageArray.get(i).isChecked())
                {
                    anySelected = true;
                    break;
                }
            }
            Logcat.e(TAG, "anySelected: " + anySelected);
            if (anySelected)
            {
                openRestoreDialog();
            }
            else
            {
                Toast.makeText(PhotosTabActivity.this, getString(R.string.please_select_image_to_restore), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Logcat.e(TAG, "mHideImageArray: null ");
        }
    }

    /**
     * Restores only when the user taps yes; cancel does nothing.
     */
    private void openRestoreDialog()
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(PhotosTabActivity.this);
        bld.setTitle(getResources().getString(R.string.restore_photos_dialog_title));
        bld.setMessage(getResources().getString(R.string.restore_photos_dialog_confirmation_message));

        bld.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                restoreSelectedFiles();
            }
        });
        bld.create().show();
    }

    /**
     * Restores the checked images on a background thread and keeps the others in
     * updatedImagesAfterRestore.
     */
    private void restoreSelectedFiles()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            ProgressDialog pd;
            ArrayList<SecretFile> updatedImagesAfterRestore;
            int count = 0;

            @Override
            protected void onPreExecute()
            {
                pd = new ProgressDialog(PhotosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.restoring));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    if (mHideImageArray != null && mHideImageArray.size() > 0)
                    {
                        updatedImagesAfterRestore = new ArrayList<>();
                        for (int i = 0; i < mHideImageArray.size(); i++)
                        {
                            if (mHideImageArray.get(i).isChecked())
                            {
                                // Set to 1 if any item is checked, which lets onPostExecute tell
                                // an empty selection apart.
                                count = 1;
                                String savePathBeforeFixing = mHideImageArray.get(i).getFullUrl();
                                Logcat.e(TAG, "savePathBeforeFixing: " + savePathBeforeFixing);
                                // Splits the stored full path at its last slash and drops a
                                // leading "SBE_" from the name. For example,
                                // /sdcard/Pics/SBE_a.jpg gives the restore path
                                // /sdcard/Pics/a.jpg.
                                String urlWithoutFileName = savePathBeforeFixing.substring(0, savePathBeforeFixing.lastIndexOf('/') + 1);
                                Logcat.e(TAG, "urlWithoutFileName: " + urlWithoutFileName);
                                String fileName = savePathBeforeFixing.substring(savePathBeforeFixing.lastIndexOf('/') + 1);
                                Logcat.e(TAG, "fileName: " + fileName);
                                if (fileName.startsWith("SBE_"))
                                {
                                    fileName = fileName.substring(4);
                                }
                                Logcat.e(TAG, "new file name: " + fileName);
                                String savePath = urlWithoutFileName + fileName;
                                // The encrypted copy lives in the Images folder under the item's
                                // new file name.
                                String filePath = Global.SDCARD_PATH + "/SecretBox/Images/" + mHideImageArray.get(i).getNewFilename();
                                Logcat.e(TAG, "savePath: " + savePath);
                                Logcat.e(TAG, "filePath: " + filePath);
                                try
                                {
                                    // Calls the decryption helper with the restore path and the
                                    // encrypted file path; if it throws, the item stays in the
                                    // list as still hidden.
                                    Utility.cryptoDecryption(savePath, filePath, PhotosTabActivity.this);
                                }
                                catch (Exception e)
                                {
                                    updatedImagesAfterRestore.add(mHideImageArray.get(i));
                                    Logcat.e(TAG, "Utility.decryptionFile Exception: " + e.toString());
                                }
                                // Asks the media scanner to index the restore path so the photo
                                // appears in the gallery again.
                                MediaScannerConnection.scanFile(PhotosTabActivity.this, new String[]{savePath}, null, null);
                            }
                            else
                            {
                                updatedImagesAfterRestore.add(mHideImageArray.get(i));
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                try
                {
                    pd.dismiss();
                    Utility.GalleryRefresh(PhotosTabActivity.this);

                    // Leaves edit mode and refills the shared list in place with only the
                    // unrestored items. When none are left, it shows the empty state and hides the
                    // edit item.
                    if (count > 0)
                    {
                        buttonSelectAll.setVisibility(View.GONE);
                        mMenu.getItem(0).setVisible(true);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(false);
                        menuAdd.showMenuButton(true);
                        menuAdd.setVisibility(View.VISIBLE);
                        Global.IS_HIDE_IMAGE_EDITING = false;
                        modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                        mHideImageArray.clear();
                        mHideImageArray.addAll(updatedImagesAfterRestore);
                        adapter.notifyDataSetChanged();

                        if (mHideImageArray.size() == 0)
                        {
                            gridView.setVisibility(View.GONE);
                            relativeEmpty.setVisibility(View.VISIBLE);
                            if (mMenu != null && mMenu.getItem(0) != null)
                                mMenu.getItem(0).setVisible(false);
                        }
                    }
                    else
                    {
                        Toast.makeText(PhotosTabActivity.this, getString(R.string.please_select_image_to_restore), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {

                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Asks for confirmation only when at least one item is checked, using the same check as
     * restore.
     */
    private void actionbarDeleteClick()
    {
        Logcat.e(TAG, "actionbarDeleteClick ");
        if (mHideImageArray != null && mHideImageArray.size() > 0)
        {
            boolean anySelected = false;
            for (int i = 0; i < mHideImageArray.size(); i++)
            {
                if (mHideImageArray.get(i).isChecked())
                {
                    anySelected = true;
                    break;
                }
            }
            Logcat.e(TAG, "anySelected: " + anySelected);
            if (anySelected)
            {
                deleteConfirmation();
            }
            else
            {
                Toast.makeText(PhotosTabActivity.this, getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Logcat.e(TAG, "mHideImageArray: null ");
        }
    }

    /**
     * Deletes the checked images locally. With deleteRecords true, it also starts a cloud size
     * check, but only when no cloud sync is running; a running download, upload or delete is named
     * in a toast and nothing is deleted.
     */
    private void deleteSelectedFiles(boolean deleteRecords)
    {
        int syncingType = AmazonSyncService.getRunningSync();
        if (deleteRecords)
        {
            if (syncingType != 0)
            {
                Logcat.e(TAG, "Cloud sync already running");
                if (syncingType == AmazonSyncService.SYNC_DOWNLOAD)
                {
                    Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.download_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                else if (syncingType == AmazonSyncService.SYNC_UPLOAD)
                {
                    Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.upload_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                else if (syncingType == AmazonSyncService.SYNC_DELETE)
                {
                    Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.delete_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        try
        {
            boolean count = false;
            ArrayList<SecretFile> updatedImagesAfterDelete = new ArrayList<>();
            if (mHideImageArray != null && mHideImageArray.size() > 0)
            {
                for (int i = 0; i < mHideImageArray.size(); i++)
                {
                    if (mHideImageArray.get(i).isChecked())
                    {
                        count = true;
                        String filePath = Global.SDCARD_PATH + "/SecretBox/Images/" + mHideImageArray.get(i).getNewFilename();
                        String decryptedFilePath = getCacheDir() + "/SecretBox/.temp/Images/" + mHideImageArray.get(i).getNewFilename();

                        // Both the encrypted file and its decrypted cache copy must be removed.
                        // Because of the short-circuit, the cache copy is tried only after the
                        // encrypted file is deleted. On failure the item is kept in the list and a
                        // toast is shown.
                        if (Utility.deleteFile(filePath) && Utility.deleteFile(decryptedFilePath))
                        {
                            if (deleteRecords)
                            {
                                // For a full delete, it shows the shared dialog, resets both
                                // counters and starts one size-check request. The sync receiver
                                // dismisses the dialog later.
                                pd.setMessage(getString(R.string.calculating_delete_size));
                                pd.setCancelable(false);
                                pd.show();
                                intentCalls =0;
                                totalIntent =0;
                                checkImagesSizeToDelete();
                            }
                        }
                        else
                        {
                            updatedImagesAfterDelete.add(mHideImageArray.get(i));
                            Toast.makeText(PhotosTabActivity.this, getString(R.string.image_not_deleted), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        updatedImagesAfterDelete.add(mHideImageArray.get(i));
                    }
                }
                // Leaves edit mode and refills the shared list in place with the kept items, or
                // shows the empty state if none are left. With nothing checked, it only shows a
                // toast.
                if (count)
                {
                    buttonSelectAll.setVisibility(View.GONE);
                    mMenu.getItem(0).setVisible(true);
                    mMenu.getItem(1).setVisible(false);
                    mMenu.getItem(2).setVisible(false);
                    menuAdd.showMenuButton(true);
                    menuAdd.setVisibility(View.VISIBLE);
                    Global.IS_HIDE_IMAGE_EDITING = false;
                    modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                    mHideImageArray.clear();
                    mHideImageArray.addAll(updatedImagesAfterDelete);
                    adapter.notifyDataSetChanged();

                    if (mHideImageArray.size() == 0)
                    {
                        gridView.setVisibility(View.GONE);
                        relativeEmpty.setVisibility(View.VISIBLE);
                        if (mMenu != null && mMenu.getItem(0) != null)
                            mMenu.getItem(0).setVisible(false);
                    }
                }
                else
                {
                    Toast.makeText(PhotosTabActivity.this, getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();
                }

            }

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Counts one more outstanding request and asks the sync service for the SIZE_TO_DELETE figure
     * of the remote images folder. The answer comes back to mAmazonSyncServiceReceiver as an
     * ActionComplete broadcast.
     */
    private void checkImagesSizeToDelete(){
        totalIntent++;
        String imagesPath = Global.SDCARD_PATH + "/SecretBox/Images";
        mainIntent = new Intent(PhotosTabActivity.this, AmazonSyncService.class);
        mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(PhotosTabActivity.this) + Utility.getMediaFolder(Global.IMAGE));
        mainIntent.putExtra("notification_title", getString(R.string.checking_images_size));
        mainIntent.putExtra("local_folder_path", imagesPath);
        mainIntent.putExtra("AmazonSyncType", AmazonSyncService.SIZE_TO_DELETE);
        startService(mainIntent);
    }


    /**
     * Starts a cloud SYNC_DELETE under the root remote folder with notification id 1051. The four
     * lists are parallel: index i in each describes the same folder.
     */
    private void deleteMultiple(ArrayList<String> folderList, ArrayList<String> notificationTitles, ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList){

        Intent intent = new Intent(PhotosTabActivity.this, AmazonSyncService.class);
        intent.putExtra("remote_folder_path", Constants.getAmazonFolder(this));
        intent.putExtra("notification_title", getString(R.string.deleting_images_from_cloud));
        intent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
        intent.putExtra("notification_id", 1051);
        intent.putExtra("folder_list", folderList);
        intent.putExtra("notificaiton_title_list", notificationTitles);
        intent.putExtra("notification_progress_list", notificationProgressList);
        intent.putExtra("notification_complete_list", notificationCompleteList);
        intent.putExtra("AmazonSyncType", AmazonSyncService.SYNC_DELETE);
        startService(intent);

    }

    /**
     * Goes straight to the local-only confirmation, whose yes calls deleteSelectedFiles(false) and
     * leaves cloud records alone.
     */
    private void deleteConfirmation()
    {
        openDeleteLocally();
    }

    private void openDeleteLocally()
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(PhotosTabActivity.this);
        bld.setTitle(getResources().getString(R.string.delete_photos_dialog_title));
        bld.setMessage(getResources().getString(R.string.delete_photos_dialog_confirmation_message));

        bld.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteSelectedFiles(false);
            }
        });
        bld.create().show();
    }

    /**
     * Offers a local delete, which calls deleteSelectedFiles(false), or a complete delete, which
     * calls deleteSelectedFiles(true) and also goes through the cloud size check and remote
     * delete.
     */
    private void openDeleteDialog()
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(PhotosTabActivity.this);
        bld.setMessage(getResources().getString(R.string.delete_backup_confirmation));

        bld.setNegativeButton(getString(R.string.locally), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteSelectedFiles(false);
            }
        });
        bld.setPositiveButton(getString(R.string.Completely), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteSelectedFiles(true);
            }
        });
        bld.create().show();
    }

    /**
     * Loads the hidden images in the background behind a dialog that cannot be cancelled.
     */
    class GetImages extends AsyncTask<String, Void, ArrayList<SecretFile>>
    {
        ProgressDialog dialog;
        ArrayList<SecretFile> decryptedImages = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(PhotosTabActivity.this);
            dialog.setMessage(getString(R.string.decrypting_your_images));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SecretFile> doInBackground(String... params)
        {
            try
            {
                // Decrypts every file in the encrypted folder into the cache temp folder, then
                // lists what is there as SecretFile entries. Any exception gives a null result.
                Utility.decryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Images", Global.IMAGE, PhotosTabActivity.this);
                decryptedImages = Utility.listArrayFileFromGivenDirectory(getCacheDir() + "/SecretBox/.temp/Images", Global.IMAGE);
                return decryptedImages;
            }
            catch (Exception e)
            {
                Logcat.e(TAG, "GetImages Error doInBackground: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SecretFile> result)
        {
            Utility.removeDialog(dialog);
            try
            {
                // Fills a new list in reverse order, so [a, b, c] is shown as [c, b, a], then
                // builds the grid and shows the edit item. A null or empty result shows the empty
                // state instead.
                if (result != null && result.size() > 0)
                {
                    mHideImageArray = new ArrayList<>();
                    for (int i = result.size(); i > 0; i--)
                    {
                        mHideImageArray.add(result.get(i - 1));
                    }
                    loadGridList();
                    relativeEmpty.setVisibility(View.GONE);
                    if (mMenu != null && mMenu.getItem(0) != null)
                        mMenu.getItem(0).setVisible(true);
                }
                else
                {
                    gridView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    if (mMenu != null && mMenu.getItem(0) != null)
                        mMenu.getItem(0).setVisible(false);
                }
            }
            catch (Exception e)
            {
                Logcat.e(TAG, "GetImages Error : " + e.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Each call starts a new load; tasks started with execute() run one at a time on AsyncTask's
     * default serial executor.
     */
    private void processImageAnalysis()
    {
        new GetImages().execute();
    }

    /**
     * The upgrade button tracks the click, sets payment values and registers the payment receiver
     * before starting the billing screen for BILLING_CODE. onActivityResult then unregisters the
     * receiver and checks the result.
     */
    private void showPremiumDialog()
    {
        try
        {
            AlertDialog.Builder bld = new AlertDialog.Builder(PhotosTabActivity.this);
            bld.setMessage(getString(R.string.this_feature_is_for_permium_user));
            bld.setNegativeButton(getString(R.string.cancel), null);
            bld.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        //mobile arts track ok click event
                        if (Global.maTracker == null)
                            Global.maTracker = new MATracker(PhotosTabActivity.this, session_id);

                        //ok click
                        Global.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener()
                        {
                            @Override
                            public void onSendEventError(String errorMsg)
                            {

                            }

                            @Override
                            public void onSendEventComplete(JSONObject response)
                            {
                                Logcat.e(TAG, "Event_upgrade sent sucessfull: " + response.toString());
                            }
                        }, PhotosTabActivity.this);

                        Utility.setPaymentValues(PhotosTabActivity.this);

                        //register receiver to get billing json
                        LocalBroadcastManager.getInstance(PhotosTabActivity.this).registerReceiver(mPaymentEventReceiver,
                                new IntentFilter("Payment_SDK_Events"));

                        Intent intent = new Intent(PhotosTabActivity.this, MobileArts_BillingActivity.class);
                        intent.putExtra("FromWhere", "InsideApp");
                        startActivityForResult(intent, BILLING_CODE);

                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            bld.show();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Shows a simple message dialog with a single OK button that only closes it.
     */
    private void alert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.ok), null);
        builder.create().show();
    }

    public Uri getOutputMediaFileUri(int type)
    {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a file in the public Pictures/SecretBoxImage folder named "IMG_" plus the current
     * milliseconds and ".jpg", or "VID_" and ".mp4" for video. It returns null for any other type,
     * when the folder cannot be created, or on an exception.
     */
    private static File getOutputMediaFile(int type)
    {
        File mediaFile;
        try
        {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
            if (!mediaStorageDir.exists())
            {
                if (!mediaStorageDir.mkdirs())
                {
                    Logcat.d(TAG, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                    return null;
                }
            }
            String timeStamp = String.valueOf(System.currentTimeMillis());
            if (type == MEDIA_TYPE_IMAGE)
            {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
            else if (type == MEDIA_TYPE_VIDEO)
            {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return mediaFile;
    }

    /**
     * BroadCast Receiver to process all event fired by services class
     */
    BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver()
    {
        // These fields live on the receiver object, so they add up across broadcasts rather than
        // being reset for each one.
        long totalSizeToProcess = 0;
        ArrayList<String> folderList = new ArrayList<>();
        ArrayList<String> notificationTitles = new ArrayList<>();
        ArrayList<String> notificationProgressList = new ArrayList<>();
        ArrayList<String> notificationCompleteList = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Progress and file counts are only logged.
            if (intent.hasExtra("ActionProgress"))
            {
                int progress = intent.getIntExtra("ActionProgress", 0);
                Logcat.e(TAG, "Progress : " + progress);
            }
            if (intent.hasExtra("ActionFiles"))
            {
                int files = intent.getIntExtra("ActionFiles", 0);
                Logcat.e(TAG, "Files : " + files);
            }
            if (intent.hasExtra("ActionComplete"))
            {
                // Each completion counts toward intentCalls. A SIZE_TO_DELETE reply for an Images
                // path with a positive size adds one "Images" entry to each of the four parallel
                // lists and adds its size to the total.
                intentCalls++;
                long sizeToprocess = intent.getLongExtra("size_to_process", 0);
                String remoteBucket = intent.getStringExtra("remote_folder_path");
                if(intent.getIntExtra("AmazonSyncType", 0)==AmazonSyncService.SIZE_TO_DELETE){

                    if(remoteBucket.contains("Images")) {
                        if(sizeToprocess>0){
                            Logcat.e("Result", "delete" + intent.getStringExtra("remote_folder_path"));
                            folderList.add("Images");
                            notificationTitles.add(getString(R.string.deleting_images_from_cloud));
                            notificationProgressList.add("Processing");
                            notificationCompleteList.add(getString(R.string.deleted_images_successfully));
                            totalSizeToProcess = totalSizeToProcess + sizeToprocess;
                        }else{
                            Logcat.e("Result", "all Images are already synced deleted");
                        }
                    }
                    // Once every request has answered, nothing queued shows a "no images to
                    // delete" toast. Otherwise, it dismisses the dialog and starts the cloud
                    // delete. For example, one request whose reply has size 0 gives intentCalls 1,
                    // which equals totalIntent 1, with an empty folderList, so only the toast
                    // appears.
                    if(intentCalls==totalIntent && folderList.size()==0){
                        intentCalls=0;
                        Toast.makeText(PhotosTabActivity.this, getString(R.string.no_images_to_delete), Toast.LENGTH_LONG).show();
                        Logcat.e("Nothing to delete", "Nothing to delete from cloud");
                        pd.dismiss();
                    }else if(intentCalls==totalIntent && folderList.size()>0){
                            intentCalls=0;
                            pd.dismiss();
                            deleteMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);
                    }
                }

                Logcat.e(TAG, "Completed : " + intent.getIntExtra("AmazonSyncType", 0));
                Logcat.e(TAG, "Completed : " + intent.getStringExtra("remote_folder_path"));
                Logcat.e(TAG, "size to process in main: " + intent.getLongExtra("size_to_process", 0));

            }
            // A sync error is logged and dismisses the shared progress dialog so the screen is not
            // left blocked.
            if (intent.hasExtra("ActionError"))
            {
                String error = intent.getStringExtra("ActionError");
                Logcat.e(TAG, "Error : " + error);
                pd.dismiss();
            }
        }
    };


    /**
     * Forwards each billing event name, with ERROR_MSG as its detail when present, to the tracker.
     * It is registered only while the billing screen is open; any failure is logged.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String event = null;
            String extra = "";
            try
            {
                event = intent.getStringExtra("PAYMENT_EVENT");
                if (intent.hasExtra("ERROR_MSG"))
                {
                    extra = intent.getStringExtra("ERROR_MSG");
                }

                //dump events to keep record
                Global.maTracker.sendEvent(event, extra, new EventTrackerListener()
                {
                    @Override
                    public void onSendEventError(String errorMsg)
                    {

                    }

                    @Override
                    public void onSendEventComplete(JSONObject response)
                    {
                        Logcat.e(TAG, "Event sent sucessfull: " + response.toString());
                    }
                }, context);

                Logcat.e(TAG, "Receiver Got message: " + event);
            }
            catch (Exception e)
            {
                Logcat.e(TAG, "Receiver Exception: " + e.toString());
            }
        }
    };
}
