/*
 * Shows the hidden audio files in a list and lets the user add more, select them, and restore or
 * delete them, with tabs that switch to the photo and video screens. processImageAnalysis is the
 * central refresh: on a background thread it encrypts what sits in SecretBox/Audios and lists the
 * result into the static mHideAudiosList, which the adapter, the select-all toggle, restore and
 * delete all read through each item's checked flag. Edit mode lives in
 * Global.IS_HIDE_AUDIO_EDITING plus the visibility of menu items 0 to 2, and every way out of edit
 * mode resets both together. A delete with records also asks the cloud sync service for the remote
 * size, and the local broadcast receiver counts completions before it starts a remote delete.
 */
package com.valledor.SecretBox;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.HiddenAudioAdapter;
import com.valledor.SecretBox.amazon.Constants;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

public class AudiosTabActivity extends AppCompatActivity {

	private static final String TAG = "AudiosTabActivity";
	/**
	 * Set when the scan screen is opened, so onResume reloads the list once on the way back.
	 */
	private boolean isFromAudioActivity = false;
	private Menu mMenu;
	private FloatingActionMenu menuAdd;
	private Button buttonSelectAll;
	private HiddenAudioAdapter adapter;

	/**
	 * Static, so it outlives this instance; each processImageAnalysis result replaces it whole,
	 * and selection, restore and delete read it.
	 */
	public static ArrayList<SecretFile> mHideAudiosList;
	private RelativeLayout relativeTabImages;
	private RelativeLayout relativeTabVideos;

	private ListView listView;
	private RelativeLayout relativeEmpty;

	private ActionBar mActionBar;

	/**
	 * Base notification id; deleteMultiple sends this value plus 29.
	 */
	public static final int NOTIFICATION_ID_DELETE_AUDIOS = 1022;

	public static NotificationManager mNotifyManager;
	public static NotificationCompat.Builder mBuilder;

	PendingIntent contentIntent;
	/**
	 * Shared progress dialog for the cloud size check: deleteSelectedFiles shows it and the
	 * receiver dismisses it on completion or error.
	 */
	ProgressDialog pd;

	/**
	 * totalIntent counts size-check requests started and intentCalls counts completions received;
	 * the receiver acts only when the two are equal.
	 */
	private int totalIntent = 0;
	private int intentCalls = 0;

	Intent mainIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audios_tabs);
		isFromAudioActivity = false;
		// Reset so a new screen always starts in view mode, since the flag is global and a
		// previous screen may have left it set.
		Global.IS_HIDE_AUDIO_EDITING = false;
		// Temporary folder handed to the listing; onDestroy deletes it again.
		Utility.createDirectories("/SecretBox/.temp/Audios");
		// Notification texts are static fields of the sync service, so they are set here before
		// any request starts it.
		AmazonSyncService.Clound_Sync_Title_Msg = getString(R.string.sb_cloud_sync);
		AmazonSyncService.Progressing_Msg = getString(R.string.processing);

		// Connection settings are also static fields on the service and must be set before
		// checkAudiosSizeToDelete or deleteMultiple start it.
		AmazonSyncService.AccessKey = "YOUR_AWS_ACCESS_KEY";
		AmazonSyncService.SecretKey = "YOUR_AWS_SECRET_KEY";
		AmazonSyncService.BucketName = "secretbox1";
		// Created once because deleteSelectedFiles and the receiver both use this same dialog.
		pd = new ProgressDialog(this);
		initGlobal();
	}

	@Override
	protected void onPause () {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the temporary folder created in onCreate.
		Utility.deleteTempDirectory("/SecretBox/.temp/Audios");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		// Registered on every resume, after dropping the earlier registration so each broadcast
		// is handled once, and unregistered only in onDestroy, so broadcasts still arrive while
		// paused.
		IntentFilter filter = new IntentFilter("com.ma.amazonsync.AmazonSyncService");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(mAmazonSyncServiceReceiver, filter);
		// Reloads only when coming back from the scan screen; the flag is cleared first, so a
		// failed reload is not retried on every resume.
		try {
			if (isFromAudioActivity) {
				isFromAudioActivity = false;
				processImageAnalysis();
			}
		} catch (Exception e) { }

		// Checked on each resume, so a purchase made elsewhere takes effect when the user returns:
		// paid status hides ads, otherwise they are shown.
		if (MobileArts_Billing.getBillingStatus(this)){
			AdMob.hideAds(this);
		} else {
			AdMob.showAds(this);
		}
			super.onResume();
	}

	/**
	 * Wires views and listeners once from onCreate; the list starts hidden behind the empty view
	 * until the first load fills it.
	 */
	private void initGlobal() {
		mActionBar = getSupportActionBar();
		mActionBar.setElevation(0);
		modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
		relativeTabImages = (RelativeLayout)findViewById(R.id.relative_tab_photos);
		relativeTabVideos = (RelativeLayout)findViewById(R.id.relative_tab_videos);
		listView = (ListView)findViewById(R.id.listview_audio);
		relativeEmpty = (RelativeLayout)findViewById(R.id.relative_empty);
		listView.setVisibility(View.GONE);
		relativeEmpty.setVisibility(View.VISIBLE);
		menuAdd = (FloatingActionMenu)findViewById(R.id.menu_add);
		buttonSelectAll = (Button)findViewById(R.id.button_select_all);
		menuAdd.setClosedOnTouchOutside(true);
		menuAdd.showMenuButton(true);

		buttonSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Marks the trip so onResume refreshes the list after new audio may have been hidden.
		menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromAudioActivity = true;
				Intent intent = new Intent(AudiosTabActivity.this, ScannedAudioActivity.class);
				startActivity(intent);
			}
		});

		relativeTabImages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching tabs replaces this screen, with no transition animation and a finish,
				// so the tab screens do not pile up on the back stack.
				Intent intent = new Intent(AudiosTabActivity.this, PhotosTabActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		relativeTabVideos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AudiosTabActivity.this, VideosTabActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// First load of the list; its result also decides whether menu item 0 can be shown.
		processImageAnalysis();
	}

	/**
	 * Menu item 0 is the one shown outside edit mode, and only when at least one hidden audio
	 * exists; items 1 and 2 stay as inflated until edit mode shows them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multimedia_menu, menu);
		mMenu = menu;
		if (mHideAudiosList != null && mHideAudiosList.size() > 0){
			mMenu.getItem(0).setVisible(true);
		} else {
			mMenu.getItem(0).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes edit mode when it is on, and leaves the screen otherwise.
		if (item.getItemId() == android.R.id.home){
			if (Global.IS_HIDE_AUDIO_EDITING){
				actionBarCloseClick();
			} else {
				finish();
			}
		}

		if (item.getItemId() == R.id.action_restore){
			actionBarRestoreClick();
		}

		if (item.getItemId() == R.id.action_delete){
			actionbarDeleteClick();
		}

		// Entering edit mode hides item 0, shows items 1 and 2, swaps the add button for
		// select-all and sets the close icon; the adapter refresh sits in its own try so a menu
		// failure does not stop the rows from redrawing.
		if (item.getItemId() == R.id.action_edit){
			Global.IS_HIDE_AUDIO_EDITING = true;

			try{
				mMenu.getItem(0).setVisible(false);
				mMenu.getItem(1).setVisible(true);
				mMenu.getItem(2).setVisible(true);

				menuAdd.showMenuButton(false);
				menuAdd.setVisibility(View.GONE);
				buttonSelectAll.setVisibility(View.VISIBLE);
				modifyActionBar(R.string.select_audios, R.drawable.ic_appbar_close, true);
			} catch (Exception e) {
				Logcat.e(TAG, "Hide Action bar item: " + e.toString());
			}

			try{
				adapter.notifyDataSetChanged();	
			} catch (Exception e) {
				Logcat.e(TAG, "onOptionsItemSelected Edit" + e.toString());
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets title, home icon and whether home is enabled and shown; used with the back arrow in
	 * view mode and the close icon in edit mode.
	 */
	private void modifyActionBar(int title, int icon, boolean showIcon){
		mActionBar.setTitle(title);
		mActionBar.setHomeAsUpIndicator(icon);
		mActionBar.setHomeButtonEnabled(showIcon);
		mActionBar.setDisplayHomeAsUpEnabled(showIcon);
	}

	/**
	 * True means the next press checks every item; false means it unchecks them.
	 */
	private boolean selectAllToggle = true;

	/**
	 * Sets every item's checked flag to the current toggle value, then flips the value and the
	 * labels. Example: with three items, the first press checks all three and shows deselect all;
	 * the second press unchecks all three and restores select all.
	 */
	private void toggle(){
		if (mHideAudiosList != null){
			for (int i = 0; i < mHideAudiosList.size(); i++){
				mHideAudiosList.get(i).setChecked(selectAllToggle);
			}
		}
		if (selectAllToggle){
			selectAllToggle = false;
			buttonSelectAll.setText(getString(R.string.deselect_all));
			mActionBar.setTitle(R.string.all_selected);
		} else {
			selectAllToggle = true;
			buttonSelectAll.setText(getString(R.string.select_all));
			mActionBar.setTitle(R.string.select_audios);
		}

		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves edit mode by undoing what the edit action set; the items' checked flags are left as
	 * they are.
	 */
	private void actionBarCloseClick(){
		try{
			buttonSelectAll.setVisibility(View.GONE);
			mMenu.getItem(0).setVisible(true);
			mMenu.getItem(1).setVisible(false);
			mMenu.getItem(2).setVisible(false);
			menuAdd.showMenuButton(true);
			menuAdd.setVisibility(View.VISIBLE);
			Global.IS_HIDE_AUDIO_EDITING = false;
			modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {}
	}

	/**
	 * Restore needs at least one checked item, and the scan stops at the first one found; a null
	 * or empty list only logs.
	 */
	private void actionBarRestoreClick(){
		Logcat.e(TAG, "actionBarRestoreClick ");
		if (mHideAudiosList != null && mHideAudiosList.size() > 0){
			boolean anySelected = false;
			for (int i = 0; i < mHideAudiosList.size(); i++){
				if (mHideAudiosList.get(i).isChecked()){
					anySelected = true;
					break;
				}
			}
			Logcat.e(TAG, "anySelected: " + anySelected);
			if (anySelected){
				openRestoreDialog();
			} else {
				Toast.makeText(this, getString(R.string.please_select_audio_to_restore), Toast.LENGTH_LONG).show();
			}
		} else {
			Logcat.e(TAG, "mHideAudiosList: null ");
		}
	}

	/**
	 * Builds a new adapter over the current list each time, replacing the previous one, and swaps
	 * the empty view for the list.
	 */
	private void loadGridList(){
		try {
			listView.setVisibility(View.VISIBLE);
			relativeEmpty.setVisibility(View.GONE);
			adapter = new HiddenAudioAdapter(this, mHideAudiosList);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			Logcat.e(TAG, "Load Grid List : " + e.toString());
		}
	}

	/**
	 * Asks before restoring; the cancel button only dismisses.
	 */
	private void openRestoreDialog() {

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(getResources().getString(R.string.restore_audios_dialog_title));
		bld.setMessage(getResources().getString(R.string.restore_audios_dialog_confirmation_message));
		bld.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});

		bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restoreSelectedFiles();
			}
		});

		bld.create().show();
	}

	/**
	 * Decrypts each checked file back to where it came from on a background thread, then refreshes
	 * the gallery and reloads the list. count is a flag that any checked item sets to 1, and
	 * failed is set if any decryption throws, while the loop carries on with the remaining items.
	 */
	private void restoreSelectedFiles() {
		new AsyncTask<Void, Void, Boolean>() {

			ProgressDialog pd;

			int count = 0;
			boolean failed = false;
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(AudiosTabActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.restoring));
				pd.show();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					if (mHideAudiosList != null && mHideAudiosList.size() > 0){
						for (int i = 0; i < mHideAudiosList.size(); i++){
							if (mHideAudiosList.get(i).isChecked()){
								count = 1;

								String savePathBeforeFixing = mHideAudiosList.get(i).getFullUrl();
								Logcat.e(TAG, "savePathBeforeFixing: " + savePathBeforeFixing);
								// The target path comes from the item's full URL. Example:
								// "/a/b/SBE_song.mp3" splits into "/a/b/" and "SBE_song.mp3", the
								// four-character prefix is dropped to give "song.mp3", and the
								// target is "/a/b/song.mp3"; a name without the prefix is kept as
								// is.
								String urlWithoutFileName = savePathBeforeFixing.substring(0, savePathBeforeFixing.lastIndexOf('/') + 1);
								Logcat.e(TAG, "urlWithoutFileName: " + urlWithoutFileName);
								String fileName = savePathBeforeFixing.substring(savePathBeforeFixing.lastIndexOf('/') + 1);
								Logcat.e(TAG, "fileName: " + fileName);
								if (fileName.startsWith("SBE_")){
									fileName = fileName.substring(4);
								}
								Logcat.e(TAG, "new file name: " + fileName);
								String savePath = urlWithoutFileName + fileName;
								Logcat.e(TAG, "savePath: " + savePath);

								// Source is the stored file in SecretBox/Audios under its new
								// filename, decrypted into savePath.
								String filePath = Global.SDCARD_PATH + "/SecretBox/Audios/" + mHideAudiosList.get(i).getNewFilename();
								try {
									Utility.cryptoDecryption(savePath, filePath, AudiosTabActivity.this);
								} catch (Exception e) {
									Logcat.e("Utility.decryptionFile", "Exception: " + e.toString());
									failed = true;
								}
							}
						}
					}
				} catch (Exception e) {}
				// The returned value is not used; onPostExecute reads the count and failed fields
				// instead.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					pd.dismiss();

					// Runs whether or not anything was restored, before the failure message is
					// shown.
					Utility.GalleryRefresh(AudiosTabActivity.this);
					if (failed) {
						Toast.makeText(AudiosTabActivity.this, getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
					}

					// After a restore the screen leaves edit mode, the same way
					// actionBarCloseClick does, and reloads the list from disk.
					if (count > 0){
						buttonSelectAll.setVisibility(View.GONE);
						mMenu.getItem(0).setVisible(true);
						mMenu.getItem(1).setVisible(false);
						mMenu.getItem(2).setVisible(false);
						menuAdd.showMenuButton(true);
						menuAdd.setVisibility(View.VISIBLE);
						Global.IS_HIDE_AUDIO_EDITING = false;
						modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
						processImageAnalysis();
					} else {
						Toast.makeText(AudiosTabActivity.this, getString(R.string.please_select_audio_to_restore), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Same selection check as restore, but it leads to the delete confirmation.
	 */
	private void actionbarDeleteClick(){
		Logcat.e(TAG, "actionbarDeleteClick ");
		if (mHideAudiosList != null && mHideAudiosList.size() > 0){
			boolean anySelected = false;
			for (int i = 0; i < mHideAudiosList.size(); i++){
				if (mHideAudiosList.get(i).isChecked()){
					anySelected = true;
					break;
				}
			}
			Logcat.e(TAG, "anySelected: " + anySelected);
			if (anySelected){
				deleteConfirmation();
			} else {
				Toast.makeText(this, getString(R.string.please_select_audio_to_delete), Toast.LENGTH_LONG).show();
			}
		} else {
			Logcat.e(TAG, "mHideAudiosList: null ");
		}
	}

	/**
	 * Deletes each checked file from the local Audios folder. When deleteRecords is set, a cloud
	 * sync of any type that is already running blocks the whole action, with a message naming
	 * which one.
	 */
	private void deleteSelectedFiles(final boolean deleteRecords) {
		int syncingType = AmazonSyncService.getRunningSync();
		if (deleteRecords && syncingType != 0) {
			Logcat.e(TAG, "Cloud sync already running");
			if (syncingType == AmazonSyncService.SYNC_DOWNLOAD) {
				Toast.makeText(this, getResources().getString(R.string.download_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
			} else if (syncingType == AmazonSyncService.SYNC_UPLOAD) {
				Toast.makeText(this, getResources().getString(R.string.upload_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
			} else if (syncingType == AmazonSyncService.SYNC_DELETE) {
				Toast.makeText(this, getResources().getString(R.string.delete_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
			}
		} else		
			try {
				int count = 0;
				if (mHideAudiosList != null && mHideAudiosList.size() > 0){
					for (int i = 0; i < mHideAudiosList.size(); i++){
						if (mHideAudiosList.get(i).isChecked()){
							count = 1;
							String filePath = Global.SDCARD_PATH + "/SecretBox/Audios/" + mHideAudiosList.get(i).getNewFilename();
							// For each file deleted locally with deleteRecords set, shows the
							// shared dialog, resets both counters and starts a size check, so the
							// receiver compares only against requests made since that reset.
							if (Utility.deleteFile(filePath)) {
								if (deleteRecords) {
									pd.setMessage(getString(R.string.calculating_delete_size));
									pd.setCancelable(false);
									pd.show();
									intentCalls = 0;
									totalIntent = 0;
									checkAudiosSizeToDelete();
								}
							}else {
								Toast.makeText(this, getString(R.string.audio_not_deleted), Toast.LENGTH_SHORT).show();
							}
						}
					}
					// When anything was checked, edit mode is closed and the list is reloaded, as
					// after a restore.
					if (count > 0) {
						try {
							buttonSelectAll.setVisibility(View.GONE);
							mMenu.getItem(0).setVisible(true);
							mMenu.getItem(1).setVisible(false);
							mMenu.getItem(2).setVisible(false);
							menuAdd.showMenuButton(true);
							menuAdd.setVisibility(View.VISIBLE);
							Global.IS_HIDE_AUDIO_EDITING = false;
							modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
							processImageAnalysis();
						} catch (Exception e) {
							Logcat.e(TAG, "DeleteAudios Error : " + e.toString());
						}
					} else {
						Toast.makeText(this, getString(R.string.please_select_audio_to_delete), Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) { 
			}
	}
	

	/**
	 * Sends one SIZE_TO_DELETE request to the sync service for the remote audio folder matched to
	 * the local Audios folder and counts it in totalIntent; the answer comes back as a local
	 * broadcast.
	 */
	private void checkAudiosSizeToDelete() {
		totalIntent++;
		String audiosPath = Global.SDCARD_PATH + "/SecretBox/Audios";
		mainIntent = new Intent(this, AmazonSyncService.class);
		mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(this) + Utility.getMediaFolder(Global.AUDIO));
		mainIntent.putExtra("notification_title", getString(R.string.checking_audios_size));
		mainIntent.putExtra("local_folder_path", audiosPath);
		mainIntent.putExtra("AmazonSyncType", AmazonSyncService.SIZE_TO_DELETE);
		this.startService(mainIntent);
	}

	/**
	 * The folder lists and the running total are fields of this receiver object, so they keep
	 * growing across broadcasts for the life of the activity; progress and file-count extras are
	 * only logged.
	 */
	BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver() {
		long totalSizeToProcess = 0;
		ArrayList<String> folderList = new ArrayList<String>();
		ArrayList<String> notificationTitles = new ArrayList<String>();
		ArrayList<String> notificationProgressList = new ArrayList<String>();
		ArrayList<String> notificationCompleteList = new ArrayList<String>();
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("ActionProgress")) {
				int progress = intent.getIntExtra("ActionProgress", 0);
				Logcat.e(TAG, "Progress : " + progress);
			}
			if (intent.hasExtra("ActionFiles")) {
				int files = intent.getIntExtra("ActionFiles", 0);
				Logcat.e(TAG, "Files : " + files);
			}
			// Each completion counts toward intentCalls. A size check on an Audios path with a
			// positive size queues the folder and its notification texts. When completions equal
			// requests, an empty queue means nothing to delete remotely; otherwise a remote delete
			// starts. Example: one request and one completion with size 500 queue "Audios", add
			// 500 to the total and call deleteMultiple.
			if (intent.hasExtra("ActionComplete")) {
				intentCalls++;
				long sizeToprocess = intent.getLongExtra("size_to_process", 0);
				String remoteBucket = intent.getStringExtra("remote_folder_path");
				if (intent.getIntExtra("AmazonSyncType", 0) == AmazonSyncService.SIZE_TO_DELETE) {
					if (remoteBucket.contains("Audios")) {
						if (sizeToprocess > 0) {
							Logcat.e("Result", "delete" + intent.getStringExtra("remote_folder_path"));
							folderList.add("Audios");
							notificationTitles.add(getString(R.string.deleting_audios_from_cloud));
							notificationProgressList.add("Processing");
							notificationCompleteList.add(getString(R.string.deleted_audios_successfully));
							totalSizeToProcess += sizeToprocess;
						} else {
							Logcat.e("Result", "all Audios are already synced deleted");
						}
					}
					if (intentCalls == totalIntent && folderList.size() == 0) {
						intentCalls = 0;
						Toast.makeText(AudiosTabActivity.this, getString(R.string.no_audios_to_delete), Toast.LENGTH_LONG).show();
						Logcat.e("Nothing to delete", "Nothing to delete from cloud");
						pd.dismiss();
					} else if (intentCalls == totalIntent && folderList.size() > 0) {
						intentCalls = 0;
						pd.dismiss();
						deleteMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);
					}

				}
				
				Logcat.e(TAG, "Completed : "	+ intent.getIntExtra("AmazonSyncType", 0));
				Logcat.e(TAG, "Completed : "	+ intent.getStringExtra("remote_folder_path"));
				Logcat.e(TAG, "size to process in main: "	+ intent.getLongExtra("size_to_process", 0));
			
			}
			// Any error dismisses the progress dialog; the counters are not reset here.
			if (intent.hasExtra("ActionError")) {
				String error = intent.getStringExtra("ActionError");
				Logcat.e(TAG, "Error : " + error);
				pd.dismiss();
			}
		}
	};

	/**
	 * Starts one SYNC_DELETE on the account's remote root folder and passes the queued folder
	 * names and their notification text lists as extras.
	 */
	private void deleteMultiple(ArrayList<String> folderList, ArrayList<String> notificationTitles, ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList) {
		Intent intent = new Intent(this, AmazonSyncService.class);
		intent.putExtra("remote_folder_path", Constants.getAmazonFolder(this));
		intent.putExtra("notification_title", getString(R.string.deleting_audios_from_cloud));
		intent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
		intent.putExtra("notification_id", NOTIFICATION_ID_DELETE_AUDIOS + 29);
		intent.putExtra("folder_list", folderList);
		intent.putExtra("notificaiton_title_list", notificationTitles);
		intent.putExtra("notification_progress_list", notificationProgressList);
		intent.putExtra("notification_complete_list", notificationCompleteList);
		intent.putExtra("AmazonSyncType", AmazonSyncService.SYNC_DELETE);
		this.startService(intent);
	}

	/**
	 * The background step always returns true, so onPostExecute always shows the success message.
	 */
	private class DeleteFile extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				b = true;
			} catch (Exception e) {
				Logcat.e("delete error", e.toString());
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				Toast.makeText(AudiosTabActivity.this, getString(R.string.delete_sucessfull), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(AudiosTabActivity.this, getString(R.string.delete_unsucessfull), Toast.LENGTH_LONG).show();	
			}
			Logcat.e("delete ", "process completed");
			super.onPostExecute(result);
		}

	}

	/**
	 * Goes straight to the local-only delete dialog.
	 */
	private void deleteConfirmation() {
		openDeleteLocally();
	}

	/**
	 * Yes deletes with deleteRecords false, so no cloud size check or remote delete runs from
	 * here.
	 */
	private void openDeleteLocally() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(getResources().getString(R.string.delete_audios_dialog_title));
		bld.setMessage(getResources().getString(R.string.delete_audios_dialog_confirmation_message));
		bld.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});

		bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedFiles(false);
			}
		});
		bld.create().show();
	}

	/**
	 * Offers a local or a complete delete; the complete choice passes true, which adds the cloud
	 * size check and the remote delete.
	 */
	private void openDeleteDialog() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);

		bld.setMessage(getResources().getString(R.string.delete_backup_confirmation));
		bld.setNegativeButton(getString(R.string.locally), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				deleteSelectedFiles(false);
			}
		});

		bld.setPositiveButton(getString(R.string.Completely), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedFiles(true);
			}
		});
		bld.create().show();

	}

	private void processImageAnalysis() {
		// Encrypting and decrypting every file takes long, so both run off the main thread.
		new AsyncTask<Void, Void, ArrayList<SecretFile>>() {
			@Override
			protected ArrayList<SecretFile> doInBackground(Void... params) {
				// Encrypting runs before listing, so the list includes files that were just
				// encrypted.
				Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Audios", Global.AUDIO, AudiosTabActivity.this);
				return Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH + "/SecretBox/Audios", Global.AUDIO, AudiosTabActivity.this, "/SecretBox/.temp/Audios", "/SecretBox/Audios");
			}

			@Override
			protected void onPostExecute(ArrayList<SecretFile> result) {
				try {
					// The static list is replaced even by a null result, which shows the empty
					// view and hides menu item 0.
					mHideAudiosList = result;
					if (mHideAudiosList != null && mHideAudiosList.size() > 0) {
						loadGridList();
						relativeEmpty.setVisibility(View.GONE);
						if (mMenu != null && mMenu.getItem(0) != null ) {
							mMenu.getItem(0).setVisible(true);
						}
					} else {
						listView.setVisibility(View.GONE);
						relativeEmpty.setVisibility(View.VISIBLE);
						// If onCreateOptionsMenu has not yet run, mMenu is still null. The catch
						// absorbs that, and onCreateOptionsMenu applies the same visibility rule
						// when the menu is built.
						mMenu.getItem(0).setVisible(false);
					}
				} catch (Exception e) { }
			}
		}.execute();
	}
}
