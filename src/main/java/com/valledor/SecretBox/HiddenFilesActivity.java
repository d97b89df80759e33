/*
 * Base screen for one kind of hidden file: a subclass passes its layout, folder, texts and picker,
 * and supplies the Global edit flag and the row adapter. processImageAnalysis fills mHideFilesList
 * and the adapter from /SecretBox/<folder>, and runs again on create, on return from the picker,
 * and after each restore, delete or exit from edit mode. Checked state is kept on the SecretFile
 * objects themselves, so select-all, anySelected and the restore and delete loops all work on that
 * one list. Edit mode swaps the first menu item and the add button for the other two menu items
 * and the select-all button, and the subclass's flag tells its adapter to draw check boxes.
 */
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

/**
 * A screen of hidden files of one type, /SecretBox/<folder>: a row opens one (through its adapter), edit
 * mode restores or deletes the checked ones, and the add button opens the picker of the phone's files
 * to hide. The Videos tab and the Files screen are this screen over their own folder and texts.
 */
public abstract class HiddenFilesActivity extends AppCompatActivity {

	/**
	 * Taken from the runtime class, so logs show the subclass name, for example
	 * "HidenDocumentActivity".
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * String and view resource ids, fixed per subclass by the constructor; none change after
	 * construction.
	 */
	private final int mLayout, mListViewId, mMediaType, mTitle, mSelectTitle, mRestoreTitle, mRestoreMessage,
			mSelectToRestore, mDeleteTitle, mDeleteMessage, mSelectToDelete, mNotDeleted;
	private final String mFolder;
	private final Class<?> mPicker;
	/**
	 * Set just before the picker starts so that onResume, on the way back, knows to reload the
	 * list; onCreate clears it.
	 */
	private boolean isFromPicker = false;
	private Menu mMenu;
	private FloatingActionMenu menuAdd;
	private Button buttonSelectAll;
	private BaseAdapter adapter;
	private ArrayList<SecretFile> mHideFilesList;
	private ListView listView;
	private RelativeLayout relativeEmpty;
	private ActionBar mActionBar;
	/**
	 * True means the next press of the select-all button checks every row; false means it unchecks
	 * them.
	 */
	private boolean selectAllToggle = true;

	/**
	 * folder is the store under /SecretBox (and .temp); mediaType its Global type; the string ids are
	 * the screen's title, its edit-mode title, and the restore and delete texts in that order.
	 */
	protected HiddenFilesActivity(int layout, int listViewId, String folder, int mediaType, Class<?> picker,
			int title, int selectTitle, int restoreTitle, int restoreMessage, int selectToRestore,
			int deleteTitle, int deleteMessage, int selectToDelete, int notDeleted) {
		mLayout = layout;
		mListViewId = listViewId;
		mFolder = folder;
		mMediaType = mediaType;
		mPicker = picker;
		mTitle = title;
		mSelectTitle = selectTitle;
		mRestoreTitle = restoreTitle;
		mRestoreMessage = restoreMessage;
		mSelectToRestore = selectToRestore;
		mDeleteTitle = deleteTitle;
		mDeleteMessage = deleteMessage;
		mSelectToDelete = selectToDelete;
		mNotDeleted = notDeleted;
	}

	/** The Global flag of this type that its adapter reads. */
	protected abstract boolean isEditing();

	/**
	 * Writes the same Global flag that isEditing reads; because that flag sits on Global rather
	 * than on this screen, onCreate clears it.
	 */
	protected abstract void setEditing(boolean editing);

	/**
	 * Called on each non-empty reload with the fresh list, so the adapter and this screen share
	 * the same SecretFile objects and their checked state.
	 */
	protected abstract BaseAdapter newAdapter(ArrayList<SecretFile> files);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		isFromPicker = false;
		// The edit flag is a Global field and can still be true from an earlier visit, so a new
		// screen always starts in browse mode.
		setEditing(false);
		// The .temp subfolder is handed to the listing in processImageAnalysis, and onDestroy
		// removes it again.
		Utility.createDirectories("/SecretBox/.temp/" + mFolder);
		initGlobal();
	}

	@Override
	protected void onDestroy() {
		Utility.deleteTempDirectory("/SecretBox/.temp/" + mFolder);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Only a return from the picker reloads the list; other resumes, such as from a viewer or
		// a dialog, keep the current list.
		if (isFromPicker) {
			isFromPicker = false;
			processImageAnalysis();
		}
		// Ads are hidden when the billing status is true and shown otherwise, checked again on
		// every resume.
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
		// The same title and back icon are restored by leaveEditMode, and the home button then
		// means finish.
		modifyActionBar(mTitle, R.drawable.ic_appbar_back, true);
		listView = (ListView) findViewById(mListViewId);
		relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
		// Starts in the empty state; processImageAnalysis below shows the list only if it finds
		// files.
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
				isFromPicker = true;
				startActivity(new Intent(HiddenFilesActivity.this, mPicker));
			}
		});

		processImageAnalysis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multimedia_menu, menu);
		mMenu = menu;
		// On first creation the list is loaded in onCreate, before this menu exists, so
		// processImageAnalysis could not yet set item 0; this line does it instead.
		mMenu.getItem(0).setVisible(mHideFilesList != null && mHideFilesList.size() > 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// In edit mode the home button, drawn as a close icon, leaves edit mode rather than
			// closing the screen.
			if (isEditing()) {
				leaveEditMode();
			} else {
				finish();
			}
		}
		// These checks are separate ifs, not else-ifs, but each compares against a different id,
		// so at most one branch runs.
		if (item.getItemId() == R.id.action_restore) {
			if (anySelected()) {
				// The last argument picks the action the dialog's Yes button runs: true restores,
				// false deletes.
				openConfirmDialog(mRestoreTitle, mRestoreMessage, R.string.cancel, true);
			} else {
				Toast.makeText(this, getString(mSelectToRestore), Toast.LENGTH_LONG).show();
			}
		}
		if (item.getItemId() == R.id.action_delete) {
			if (anySelected()) {
				openConfirmDialog(mDeleteTitle, mDeleteMessage, R.string.no, false);
			} else {
				Toast.makeText(this, getString(mSelectToDelete), Toast.LENGTH_LONG).show();
			}
		}
		if (item.getItemId() == R.id.action_edit) {
			// Item 0 is the one shown outside edit mode; items 1 and 2 are shown only in edit
			// mode, and leaveEditMode reverses all three.
			setEditing(true);
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).setVisible(true);
			mMenu.getItem(2).setVisible(true);
			menuAdd.showMenuButton(false);
			menuAdd.setVisibility(View.GONE);
			buttonSelectAll.setVisibility(View.VISIBLE);
			modifyActionBar(mSelectTitle, R.drawable.ic_appbar_close, true);
			if (adapter != null) {
				// Redraws the rows so the adapter, reading the edit flag, shows its check boxes.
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

	/**
	 * Sets every row to the current toggle value, then flips it; for example, the first press
	 * checks all rows and shows the deselect text, and the second unchecks them and brings back
	 * the edit-mode title.
	 */
	private void toggle() {
		if (mHideFilesList != null) {
			for (int i = 0; i < mHideFilesList.size(); i++) {
				mHideFilesList.get(i).setChecked(selectAllToggle);
			}
		}
		if (selectAllToggle) {
			selectAllToggle = false;
			buttonSelectAll.setText(getString(R.string.deselect_all));
			mActionBar.setTitle(R.string.all_selected);
		} else {
			selectAllToggle = true;
			buttonSelectAll.setText(getString(R.string.select_all));
			mActionBar.setTitle(mSelectTitle);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears every checked mark before the reload, so nothing stays selected in browse mode; also
	 * runs after each restore and delete.
	 */
	private void leaveEditMode() {
		buttonSelectAll.setVisibility(View.GONE);
		mMenu.getItem(0).setVisible(true);
		mMenu.getItem(1).setVisible(false);
		mMenu.getItem(2).setVisible(false);
		menuAdd.showMenuButton(true);
		menuAdd.setVisibility(View.VISIBLE);
		setEditing(false);
		modifyActionBar(mTitle, R.drawable.ic_appbar_back, true);
		if (mHideFilesList != null) {
			for (int i = 0; i < mHideFilesList.size(); i++) {
				mHideFilesList.get(i).setChecked(false);
			}
		}
		// The reload rebuilds the list and adapter, so rows removed by a delete disappear and the
		// first menu item tracks whether any files are left.
		processImageAnalysis();
	}

	/**
	 * Stops at the first checked row; false on a null or empty list.
	 */
	private boolean anySelected() {
		if (mHideFilesList != null) {
			for (int i = 0; i < mHideFilesList.size(); i++) {
				if (mHideFilesList.get(i).isChecked()) {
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
		// A null listener makes the negative button just close the dialog.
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
		// The decryption runs off the main thread; the progress dialog cannot be cancelled, so the
		// user waits until onPostExecute dismisses it.
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(HiddenFilesActivity.this);
				pd.setCancelable(false);
				pd.setMessage(getString(R.string.restoring));
				pd.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				for (int i = 0; i < mHideFilesList.size(); i++) {
					if (mHideFilesList.get(i).isChecked()) {
						String url = mHideFilesList.get(i).getFullUrl();
						// Takes the name after the last slash and drops a leading "SBE_"; for
						// example ".../x/SBE_clip.mp4" gives "clip.mp4" and savePath
						// ".../x/clip.mp4". With no slash, lastIndexOf gives -1 and the whole url
						// is used as the name.
						String fileName = url.substring(url.lastIndexOf('/') + 1);
						if (fileName.startsWith("SBE_")) {
							fileName = fileName.substring(4);
						}
						String savePath = url.substring(0, url.lastIndexOf('/') + 1) + fileName;
						try {
							// A failure is logged and the loop moves on to the next checked file;
							// the task returns true whatever happens.
							Utility.cryptoDecryption(savePath, Global.SDCARD_PATH + "/SecretBox/" + mFolder + "/" + mHideFilesList.get(i).getNewFilename(), HiddenFilesActivity.this);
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
				// Runs on the main thread after the loop; leaveEditMode then clears the marks and
				// reloads the list.
				Utility.GalleryRefresh(HiddenFilesActivity.this);
				leaveEditMode();
			}
		}.execute();
	}

	/**
	 * Runs on the main thread, right from the dialog's Yes button; a short toast appears for each
	 * file that fails to delete, and the others are still tried.
	 */
	private void deleteSelectedFiles() {
		for (int i = 0; i < mHideFilesList.size(); i++) {
			if (mHideFilesList.get(i).isChecked()) {
				if (!Utility.deleteFile(Global.SDCARD_PATH + "/SecretBox/" + mFolder + "/" + mHideFilesList.get(i).getNewFilename())) {
					Toast.makeText(this, getString(mNotDeleted), Toast.LENGTH_SHORT).show();
				}
			}
		}
		leaveEditMode();
	}

	private void processImageAnalysis() {
		try {
			// The list is replaced outright, and a new adapter is made only when it has entries;
			// when it is empty, the list view is simply hidden behind the empty view.
			mHideFilesList = Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH + "/SecretBox/" + mFolder, mMediaType,
					HiddenFilesActivity.this, "/SecretBox/.temp/" + mFolder, "/SecretBox/" + mFolder);
			if (mHideFilesList != null && mHideFilesList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				relativeEmpty.setVisibility(View.GONE);
				adapter = newAdapter(mHideFilesList);
				listView.setAdapter(adapter);
			} else {
				listView.setVisibility(View.GONE);
				relativeEmpty.setVisibility(View.VISIBLE);
			}
			// The menu may not exist yet during onCreate; onCreateOptionsMenu then sets item 0
			// itself. Item 0 is hidden during edit mode even when files exist.
			if (mMenu != null) {
				mMenu.getItem(0).setVisible(mHideFilesList != null && mHideFilesList.size() > 0 && !isEditing());
			}
		} catch (Exception e) {
			// On any exception the views and list stay as they were, and the error is only logged.
			Logcat.e(TAG, "processImageAnalysis: " + e.toString());
		}
	}
}
