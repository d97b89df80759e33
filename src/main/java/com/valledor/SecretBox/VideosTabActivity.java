package com.valledor.SecretBox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.HiddenVideoAdapter;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

/**
 * The Videos tab: lists the hidden videos of /SecretBox/Videos; a row plays, edit mode restores or
 * deletes the checked ones, and the add button picks videos of the phone to hide.
 */
public class VideosTabActivity extends AppCompatActivity {

	private static final String TAG = "VideosTabActivity";
	private boolean isFromVideoActivity = false;
	private Menu mMenu;
	private FloatingActionMenu menuAdd;
	private Button buttonSelectAll;
	private HiddenVideoAdapter adapter;
	public static ArrayList<SecretFile> mHideVideosList;
	private RelativeLayout relativeTabImages;
	private RelativeLayout relativeTabAudios;
	private ListView listView;
	private RelativeLayout relativeEmpty;
	private ActionBar mActionBar;
	private boolean selectAllToggle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_tabs);
		isFromVideoActivity = false;
		Global.IS_HIDE_VIDEO_EDITING = false;
		Utility.createDirectories("/SecretBox/.temp/Videos");
		initGlobal();
	}

	@Override
	protected void onDestroy() {
		Utility.deleteTempDirectory("/SecretBox/.temp/Videos");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (isFromVideoActivity) {
			isFromVideoActivity = false;
			processImageAnalysis();
		}
		if (MobileArts_Billing.getBillingStatus(this)) {
			AdMob.hideAds(this);
		} else {
			AdMob.showAds(this);
		}
		super.onResume();
	}

	private void initGlobal() {
		mActionBar = getSupportActionBar();
		mActionBar.setElevation(0);
		modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
		relativeTabImages = (RelativeLayout) findViewById(R.id.relative_tab_photos);
		relativeTabAudios = (RelativeLayout) findViewById(R.id.relative_tab_audios);
		listView = (ListView) findViewById(R.id.listview_video);
		relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
		listView.setVisibility(View.GONE);
		relativeEmpty.setVisibility(View.VISIBLE);
		menuAdd = (FloatingActionMenu) findViewById(R.id.menu_add);
		buttonSelectAll = (Button) findViewById(R.id.button_select_all);
		menuAdd.setClosedOnTouchOutside(true);
		menuAdd.showMenuButton(true);

		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromVideoActivity = true;
				startActivity(new Intent(VideosTabActivity.this, ScannedVideoActivity.class));
			}
		});

		relativeTabImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VideosTabActivity.this, PhotosTabActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});

		relativeTabAudios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VideosTabActivity.this, AudiosTabActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});

		processImageAnalysis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multimedia_menu, menu);
		mMenu = menu;
		mMenu.getItem(0).setVisible(mHideVideosList != null && mHideVideosList.size() > 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (Global.IS_HIDE_VIDEO_EDITING) {
				leaveEditMode();
			} else {
				finish();
			}
		}
		if (item.getItemId() == R.id.action_restore) {
			if (anySelected()) {
				openConfirmDialog(R.string.restore_videos_dialog_title, R.string.restore_videos_dialog_confirmation_message, R.string.cancel, true);
			} else {
				Toast.makeText(this, getString(R.string.please_select_video_to_restore), Toast.LENGTH_LONG).show();
			}
		}
		if (item.getItemId() == R.id.action_delete) {
			if (anySelected()) {
				openConfirmDialog(R.string.delete_videos_dialog_title, R.string.delete_videos_dialog_confirmation_message, R.string.no, false);
			} else {
				Toast.makeText(this, getString(R.string.please_select_video_to_delete), Toast.LENGTH_LONG).show();
			}
		}
		if (item.getItemId() == R.id.action_edit) {
			Global.IS_HIDE_VIDEO_EDITING = true;
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).setVisible(true);
			mMenu.getItem(2).setVisible(true);
			menuAdd.showMenuButton(false);
			menuAdd.setVisibility(View.GONE);
			buttonSelectAll.setVisibility(View.VISIBLE);
			modifyActionBar(R.string.select_videos, R.drawable.ic_appbar_close, true);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void modifyActionBar(int title, int icon, boolean showIcon) {
		mActionBar.setTitle(title);
		mActionBar.setHomeAsUpIndicator(icon);
		mActionBar.setHomeButtonEnabled(showIcon);
		mActionBar.setDisplayHomeAsUpEnabled(showIcon);
	}

	private void toggle() {
		if (mHideVideosList != null) {
			for (int i = 0; i < mHideVideosList.size(); i++) {
				mHideVideosList.get(i).setChecked(selectAllToggle);
			}
		}
		if (selectAllToggle) {
			selectAllToggle = false;
			buttonSelectAll.setText(getString(R.string.deselect_all));
			mActionBar.setTitle(R.string.all_selected);
		} else {
			selectAllToggle = true;
			buttonSelectAll.setText(getString(R.string.select_all));
			mActionBar.setTitle(R.string.select_videos);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void leaveEditMode() {
		buttonSelectAll.setVisibility(View.GONE);
		mMenu.getItem(0).setVisible(true);
		mMenu.getItem(1).setVisible(false);
		mMenu.getItem(2).setVisible(false);
		menuAdd.showMenuButton(true);
		menuAdd.setVisibility(View.VISIBLE);
		Global.IS_HIDE_VIDEO_EDITING = false;
		modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
		if (mHideVideosList != null) {
			for (int i = 0; i < mHideVideosList.size(); i++) {
				mHideVideosList.get(i).setChecked(false);
			}
		}
		processImageAnalysis();
	}

	private boolean anySelected() {
		if (mHideVideosList != null) {
			for (int i = 0; i < mHideVideosList.size(); i++) {
				if (mHideVideosList.get(i).isChecked()) {
					return true;
				}
			}
		}
		return false;
	}

	private void openConfirmDialog(int title, int message, int negative, final boolean restore) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(getString(title));
		bld.setMessage(getString(message));
		bld.setNegativeButton(getString(negative), null);
		bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (restore) {
					restoreSelectedFiles();
				} else {
					deleteSelectedFiles();
				}
			}
		});
		bld.create().show();
	}

	private void restoreSelectedFiles() {
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(VideosTabActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.restoring));
				pd.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				for (int i = 0; i < mHideVideosList.size(); i++) {
					if (mHideVideosList.get(i).isChecked()) {
						String url = mHideVideosList.get(i).getFullUrl();
						String fileName = url.substring(url.lastIndexOf('/') + 1);
						if (fileName.startsWith("SBE_")) {
							fileName = fileName.substring(4);
						}
						String savePath = url.substring(0, url.lastIndexOf('/') + 1) + fileName;
						try {
							Utility.cryptoDecryption(savePath, Global.SDCARD_PATH + "/SecretBox/Videos/" + mHideVideosList.get(i).getNewFilename(), VideosTabActivity.this);
						} catch (Exception e) {
							Logcat.e(TAG, "cryptoDecryption Exception: " + e.toString());
						}
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				pd.dismiss();
				Utility.GalleryRefresh(VideosTabActivity.this);
				leaveEditMode();
			}
		}.execute();
	}

	private void deleteSelectedFiles() {
		for (int i = 0; i < mHideVideosList.size(); i++) {
			if (mHideVideosList.get(i).isChecked()) {
				if (!Utility.deleteFile(Global.SDCARD_PATH + "/SecretBox/Videos/" + mHideVideosList.get(i).getNewFilename())) {
					Toast.makeText(this, getString(R.string.video_not_deleted), Toast.LENGTH_SHORT).show();
				}
			}
		}
		leaveEditMode();
	}

	private void processImageAnalysis() {
		try {
			mHideVideosList = Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH + "/SecretBox/Videos", 1, VideosTabActivity.this, "/SecretBox/.temp/Videos", "/SecretBox/Videos");
			if (mHideVideosList != null && mHideVideosList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				relativeEmpty.setVisibility(View.GONE);
				adapter = new HiddenVideoAdapter(this, mHideVideosList);
				listView.setAdapter(adapter);
			} else {
				listView.setVisibility(View.GONE);
				relativeEmpty.setVisibility(View.VISIBLE);
			}
			if (mMenu != null) {
				mMenu.getItem(0).setVisible(mHideVideosList != null && mHideVideosList.size() > 0 && !Global.IS_HIDE_VIDEO_EDITING);
			}
		} catch (Exception e) {
			Logcat.e(TAG, "processImageAnalysis: " + e.toString());
		}
	}
}
