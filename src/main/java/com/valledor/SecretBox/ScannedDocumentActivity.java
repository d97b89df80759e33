/*
 * Lets the user choose documents on external storage to hide. An AsyncTask walks the SD card tree
 * on a background thread, keeps files whose extension maps to a known document icon, and then
 * fills the list on the main thread. Pressing Hide encrypts each checked file into
 * /SecretBox/Documents under an "SBE_" name and closes the screen, and the calling list then
 * reloads because it launched this picker.
 */
package com.valledor.SecretBox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ScannedAudioAdapter;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretDocument;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks documents of the phone to hide: the files of a known document kind found on the SD card,
 * outside hidden folders and /SecretBox. "Hide" encrypts the checked ones into /SecretBox/Documents.
 */
public class ScannedDocumentActivity extends AppCompatActivity {

	private static final String TAG = "ScannedDocumentActivity";
	/**
	 * Filled only by scan on the background thread; it is read on the main thread in onPostExecute
	 * and hideDocuments, after the scan has finished adding.
	 */
	private ArrayList<SecretFile> mDocumentsList = new ArrayList<>();
	private ListView mListViewDocument;
	private TextView textviewNoGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		if (MobileArts_Billing.getBillingStatus(this)) {
			AdMob.hideAds(this);
		} else {
			AdMob.showAds(this);
		}
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(R.string.select_documents);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Throwable t) {
		}
		mListViewDocument = (ListView) findViewById(R.id.listview_audio);
		textviewNoGroup = (TextView) findViewById(R.id.textview_nogroup);
		// The target folder must exist before hideDocuments writes into it.
		Utility.createDirectories("/SecretBox/Documents");
		new ScanDocuments().execute();
	}

	class ScanDocuments extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			scan(new File(Global.SDCARD_PATH));
			return null;
		}

		/**
		 * Depth-first recursion through every readable folder under the SD card path.
		 */
		private void scan(File dir) {
			File[] files = dir.listFiles();
			// listFiles returns null for a folder that cannot be read, so that branch is simply
			// skipped.
			if (files == null) {
				return;
			}
			for (File file : files) {
				// Skips every name starting with a dot, so hidden folders and their whole subtrees
				// are never entered, and skips the /SecretBox folder by exact path, so files
				// already hidden are never offered again.
				if (file.getName().startsWith(".") || file.getPath().equals(Global.SDCARD_PATH + "/SecretBox")) {
					continue;
				}
				if (file.isDirectory()) {
					scan(file);
					continue;
				}
				SecretFile document = new SecretFile(0, file.getPath(), file.getName(), 0, "", "", Global.DOCUMENT, "", file.lastModified());
				// A file whose extension gets the generic ic_doc_other icon is left out; only
				// known document kinds are listed.
				if (SecretDocument.getIconResource(document.getExtension()) != R.drawable.ic_doc_other) {
					// The byte count is split into a whole number and its unit, stored as the
					// row's size and memory type.
					String[] size = SecretFile.getCalculatedSize("" + file.length());
					document.setSize(Integer.parseInt(size[0]));
					document.setMemoryType(size[1]);
					mDocumentsList.add(document);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			mListViewDocument.setAdapter(new ScannedAudioAdapter(ScannedDocumentActivity.this, mDocumentsList));
			// The empty-state text appears when the walk found nothing, including when the SD card
			// root could not be read.
			textviewNoGroup.setVisibility(mDocumentsList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Runs on the main thread, so a large selection holds the screen until it is done.
	 */
	private void hideDocuments() {
		for (int i = 0; i < mDocumentsList.size(); i++) {
			if (mDocumentsList.get(i).isChecked()) {
				try {
					// The "SBE_" prefix is the same one HiddenFilesActivity strips from the name
					// when it restores a file.
					Utility.cryptoEncryption(mDocumentsList.get(i).getFullUrl(), Global.SDCARD_PATH + "/SecretBox/Documents/SBE_" + mDocumentsList.get(i).getFilename(), this);
				} catch (Exception e) {
					Logcat.e(TAG, "cryptoEncryption Exception: " + e.toString());
				}
			}
		}
		// Closes the screen even when some files failed; each failure is only logged.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Hide item is added in code rather than inflated, and it always shows in the action
		// bar.
		menu.add(0, R.id.actionBarTextSave, 1, R.string.hide).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionBarTextSave) {
			hideDocuments();
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
