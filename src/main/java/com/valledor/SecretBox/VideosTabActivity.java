/*
 * Configures the shared hidden-files screen for videos. The constructor hands HiddenFilesActivity
 * its layout, list id, folder name, media type, picker screen and dialog strings. The overrides
 * supply the video editing flag and the row adapter. onCreate wires the photo and audio tab areas
 * so a tap switches to those screens.
 */
package com.valledor.SecretBox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.valledor.SecretBox.adapters.HiddenVideoAdapter;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;

import java.util.ArrayList;

/**
 * The Videos tab: lists the hidden videos of /SecretBox/Videos; a row plays, edit mode restores or
 * deletes the checked ones, and the add button picks videos of the phone to hide.
 */
public class VideosTabActivity extends HiddenFilesActivity {

	public VideosTabActivity() {
		super(R.layout.activity_videos_tabs, R.id.listview_video, "Videos", Global.VIDEO, ScannedVideoActivity.class,
				R.string.multimedia_menu, R.string.select_videos,
				R.string.restore_videos_dialog_title, R.string.restore_videos_dialog_confirmation_message,
				R.string.please_select_video_to_restore,
				R.string.delete_videos_dialog_title, R.string.delete_videos_dialog_confirmation_message,
				R.string.please_select_video_to_delete, R.string.video_not_deleted);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openTabOnClick(R.id.relative_tab_photos, PhotosTabActivity.class);
		openTabOnClick(R.id.relative_tab_audios, AudiosTabActivity.class);
	}

	/**
	 * The other screen starts with no transition animation and this one finishes. The tabs
	 * therefore replace each other instead of piling up on the back stack.
	 */
	private void openTabOnClick(int tab, final Class<?> screen) {
		findViewById(tab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VideosTabActivity.this, screen));
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected boolean isEditing() {
		// Edit mode lives in a static Global field rather than in this instance, so its value
		// outlasts this screen being finished and created again within the process.
		return Global.IS_HIDE_VIDEO_EDITING;
	}

	@Override
	protected void setEditing(boolean editing) {
		Global.IS_HIDE_VIDEO_EDITING = editing;
	}

	@Override
	protected BaseAdapter newAdapter(ArrayList<SecretFile> files) {
		return new HiddenVideoAdapter(this, files);
	}
}
