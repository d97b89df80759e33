/*
 * Lets the user choose gallery videos to hide, in two steps on one screen. loadAlbums queries
 * MediaStore for every video, groups the rows by bucket name into albums shown in a grid, and
 * tapping one runs openAlbum, which lists that bucket's videos and reveals the Hide item. Back and
 * up return from the list to the grid, and hide the item again, before they close the screen. Hide
 * encrypts each checked video into /SecretBox/Videos under an "SBE_" name, refreshes the gallery
 * and finishes.
 */
package com.valledor.SecretBox;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.photoselector.model.AlbumModel;
import com.photoselector.ui.AlbumAdapterForVideo;
import com.photoselector.util.CommonUtils;
import com.valledor.SecretBox.adapters.ScannedAudioAdapter;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks videos of the phone to hide: first the albums that hold videos, then the videos of one
 * album. "Hide" encrypts the checked ones into /SecretBox/Videos.
 */
public class ScannedVideoActivity extends AppCompatActivity {

	private static final String TAG = "ScannedVideoActivity";
	/**
	 * Rebuilt on every openAlbum call and null until then; hideVideos is reachable only after an
	 * album has been opened, because the Hide item stays hidden until then.
	 */
	private ArrayList<SecretFile> mVideosList;
	/**
	 * Index order matches the grid adapter, so a tapped position maps straight to its album.
	 */
	private ArrayList<AlbumModel> mAlbums = new ArrayList<>();
	private GridView mGridViewAlbums;
	private ListView mListViewVideo;
	private TextView textviewNoGroup;
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		if (MobileArts_Billing.getBillingStatus(this)) {
			AdMob.hideAds(this);
		} else {
			AdMob.showAds(this);
		}
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(R.string.select_videos);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Throwable t) {
		}
		mGridViewAlbums = (GridView) findViewById(R.id.gridview_albums);
		mListViewVideo = (ListView) findViewById(R.id.listview_video);
		textviewNoGroup = (TextView) findViewById(R.id.textview_nogroup);
		Utility.createDirectories("/SecretBox/Videos");
		loadAlbums();
	}

	private void loadAlbums() {
		// A LinkedHashMap keeps albums in first-seen order, and rows come newest first. For
		// example, rows (A, new), (B), (A, old) give album A with count 2 and the path of its
		// newest row, then album B with count 1.
		LinkedHashMap<String, AlbumModel> albums = new LinkedHashMap<>();
		try {
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null,
					MediaStore.Video.Media.DATE_ADDED + " DESC");
			while (cursor.moveToNext()) {
				AlbumModel album = albums.get(cursor.getString(1));
				if (album == null) {
					albums.put(cursor.getString(1), new AlbumModel(cursor.getString(1), 1, cursor.getString(0)));
				} else {
					album.increaseCount();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Logcat.e(TAG, "loadAlbums: " + e.toString());
		}
		mAlbums.addAll(albums.values());
		textviewNoGroup.setVisibility(mAlbums.isEmpty() ? View.VISIBLE : View.GONE);
		mGridViewAlbums.setAdapter(new AlbumAdapterForVideo(this, mAlbums, CommonUtils.getWidthPixels(this), null, null, null));
		mGridViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAlbum(mAlbums.get(position).getName());
			}
		});
	}

	private void openAlbum(String name) {
		mVideosList = new ArrayList<>();
		try {
			// Selects by bucket display name, so all videos whose bucket carries that name are
			// listed together, newest first.
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?",
					new String[]{name}, MediaStore.Video.Media.DATE_ADDED + " DESC");
			while (cursor.moveToNext()) {
				SecretFile video = SecretFile.getGalleryVideoFromPath(this, cursor.getString(0));
				// Paths that getGalleryVideoFromPath cannot turn into a SecretFile are skipped.
				if (video != null) {
					mVideosList.add(video);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Logcat.e(TAG, "openAlbum: " + e.toString());
		}
		mListViewVideo.setAdapter(new ScannedAudioAdapter(this, mVideosList));
		mGridViewAlbums.setVisibility(View.GONE);
		mListViewVideo.setVisibility(View.VISIBLE);
		// Hide is shown only while an album's video list is open.
		mMenu.findItem(R.id.actionBarTextSave).setVisible(true);
	}

	private void hideVideos() {
		for (int i = 0; i < mVideosList.size(); i++) {
			if (mVideosList.get(i).isChecked()) {
				try {
					Utility.cryptoEncryption(mVideosList.get(i).getFullUrl(), Global.SDCARD_PATH + "/SecretBox/Videos/SBE_" + mVideosList.get(i).getFilename(), this);
				} catch (Exception e) {
					Logcat.e(TAG, "cryptoEncryption Exception: " + e.toString());
				}
			}
		}
		// Runs after every checked video is processed; a failed file is only logged and the rest
		// continue.
		Utility.GalleryRefresh(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// The item starts hidden because the screen opens on the album grid.
		menu.add(0, R.id.actionBarTextSave, 1, R.string.hide).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionBarTextSave) {
			hideVideos();
		}
		if (item.getItemId() == android.R.id.home) {
			// Up takes the same path as back, so from a video list it returns to the albums
			// instead of closing.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The list is visible only after openAlbum; going back hides it and shows the grid again
		// without reloading the albums.
		if (mListViewVideo.getVisibility() == View.VISIBLE) {
			mListViewVideo.setVisibility(View.GONE);
			mGridViewAlbums.setVisibility(View.VISIBLE);
			mMenu.findItem(R.id.actionBarTextSave).setVisible(false);
		} else {
			finish();
		}
	}
}
