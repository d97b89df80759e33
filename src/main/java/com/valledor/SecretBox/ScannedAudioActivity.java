/*
 * Lists the device's gallery audio files and hides the checked ones by encrypting each into a
 * SecretBox/Audios folder under Global.SDCARD_PATH, with an "SBE_" prefix added to its file name.
 * onCreate shows or hides ads by billing status, then initGlobal creates the folder and loads the
 * list synchronously through SecretFile.getGalleryAudios. The adapter gets mAudiosList itself, so
 * the checked flags it changes are the ones hideAudios reads. The Hide action view in the menu
 * starts hideAudios, which encrypts in an AsyncTask and closes the screen only if every encryption
 * succeeded.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.graphics.Typeface;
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
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

public class ScannedAudioActivity extends AppCompatActivity {

    private ActionBar mActionBar;

    /**
     * Same instance the adapter shows; checked flags set through the list are read here when
     * hiding.
     */
    private ArrayList<SecretFile> mAudiosList;

    private ListView mListViewAudio;
    private TextView textviewNoGroup;

    /**
     * Destination folder for encrypted copies, built in initGlobal before the list is loaded.
     */
    private String mCustomePath;

    private static final String TAG = "ScannedAudioActivity";

    /**
     * Replaced each time the options menu is created and cleared in onDestroy.
     */
    public static TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        Logcat.e(TAG,"ScannedAudioActivity");

        // A true billing status means the ads are hidden on this screen.
        if(MobileArts_Billing.getBillingStatus(this)) {
            AdMob.hideAds(this);
        }
        else {
            AdMob.showAds(this);
        }
        initGlobal();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // tv is static: let go of it so it does not keep this finished screen alive
        tv = null;
        super.onDestroy();
    }

    /**
     * Does nothing when the list is null or empty; an exception while starting the task is
     * swallowed.
     */
    private void hideAudios() {
        try {
            if (mAudiosList != null && mAudiosList.size() > 0) {
                // Encrypting large files takes long, so it runs off the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    ProgressDialog pd;

                    @Override
                    protected void onPreExecute() {
                        pd = new ProgressDialog(ScannedAudioActivity.this);
                        // Not cancellable, so Hide cannot be started again while files are still
                        // being encrypted.
                        pd.setCancelable(false);
                        pd.setMessage(getString(R.string.please_wait));
                        pd.show();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Starts true and turns false on any failed file, but the loop still goes
                        // on to the rest; with nothing checked it stays true and the screen
                        // closes.
                        boolean hidden = true;
                        for (int i = 0; i < mAudiosList.size(); i++) {
                            if (mAudiosList.get(i).isChecked()) {
                                mAudiosList.get(i).getFilename();
                                String OldPath = mAudiosList.get(i).getFullUrl();
                                // Example: "song.mp3" is encrypted to mCustomePath +
                                // "/SBE_song.mp3".
                                String NewName = "SBE_" + (mAudiosList.get(i).getFilename());
                                try {
                                    Utility.cryptoEncryption(OldPath, mCustomePath + "/" + NewName, ScannedAudioActivity.this);
                                    // Unchecked only after encryption succeeds, so the list still
                                    // marks which files are left.
                                    mAudiosList.get(i).setChecked(false);
                                } catch (Exception e) {
                                    // left checked, so a second tap on Hide tries it again
                                    Logcat.e(TAG,"cryptoEncryption Exception: "+e.toString());
                                    hidden = false;
                                }
                            }
                        }
                        return hidden;
                    }

                    @Override
                    protected void onPostExecute(Boolean hidden) {
                        Utility.removeDialog(pd);
                        // Gallery refresh runs on both outcomes, before deciding whether to close
                        // or show the error.
                        Utility.GalleryRefresh(ScannedAudioActivity.this);
                        if (hidden) {
                            finish();
                        } else {
                            Utility.alert(ScannedAudioActivity.this, getString(R.string.error), getString(R.string.audio_not_hidden));
                        }
                    }
                }.execute();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Sums checked sizes separately for "B", "Kb" and "Mb" entries and converts each sum to MB
     * through Utility before adding, so any rounding is applied per unit group, not per file.
     * Other unit strings are ignored, and any exception, such as a null memory type, gives 0.
     */
    private int getSelectedMediaSize() {
        int totalSize = 0;
        int totalKb = 0;
        int totalMb = 0;
        int totalB = 0;
        try {
            if (mAudiosList != null && mAudiosList.size() > 0) {
                for (int i = 0; i < mAudiosList.size(); i++) {
                    if (mAudiosList.get(i).isChecked()) {
                        if (mAudiosList.get(i).getMemoryType().equals("B")) {
                            totalB += mAudiosList.get(i).getSize();
                        }
                        if (mAudiosList.get(i).getMemoryType().equals("Kb")) {
                            totalKb += mAudiosList.get(i).getSize();
                        }
                        if (mAudiosList.get(i).getMemoryType().equals("Mb")) {
                            totalMb += mAudiosList.get(i).getSize();
                        }
                    }
                }
            }
            if (totalB > 0) {
                int kb = Utility.getKBfromB(totalB);
                int mb = Utility.getMBfromKB(kb);
                totalSize = totalSize + mb;
            }
            if (totalKb > 0) {
                int mb = Utility.getMBfromKB(totalKb);
                totalSize = totalSize + mb;
            }
            if (totalMb > 0) {
                totalSize = totalSize + totalMb;
            }
        } catch (Exception ex) {
            totalSize = 0;
        }
        return totalSize;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // TextView for the Hide action
        tv = new TextView(this);
        tv.setText(getString(R.string.hide));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setPadding(0, 0, 25, 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(18);
        // Always shown in the action bar, under the actionBarTextSave id.
        menu.add(0, R.id.actionBarTextSave, 1, R.string.hide).setActionView(tv)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               hideAudios();

            }

        });
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onResume() {
        try {
            // Refreshed on each resume; failures are ignored so resuming always reaches
            // super.onResume.
            Utility.GalleryRefresh(this);
        } catch (Exception e) {

        }
        super.onResume();
    }

    private void initGlobal() {
        try {
            try {
                mActionBar = getSupportActionBar();
                mActionBar.setTitle(R.string.select_audios);
                mActionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Throwable t) {
                // ignore
            }

            mListViewAudio = (ListView) findViewById(R.id.listview_audio);
            textviewNoGroup = (TextView) findViewById(R.id.textview_nogroup);
            // Starts with the empty message shown; loadGridList swaps the two when audio is found.
            mListViewAudio.setVisibility(View.GONE);
            textviewNoGroup.setVisibility(View.VISIBLE);

            // Sets shared state in Global from the image string array before scanning.
            Global.imageTypes = getResources().getStringArray(R.array.image);
            mCustomePath = Global.SDCARD_PATH + "/SecretBox/Audios";
            // Same relative path that is appended to Global.SDCARD_PATH for mCustomePath above.
            Utility.createDirectories("/SecretBox/Audios");
            processImageAnalysis(Global.SDCARD_PATH);

        } catch (Exception ex) {

        }

    }

    private void loadGridList() {
        try {
            mListViewAudio.setVisibility(View.VISIBLE);
            textviewNoGroup.setVisibility(View.GONE);
            // Receives the list itself, not a copy, so checked flags are shared with hideAudios.
            ScannedAudioAdapter adapter = new ScannedAudioAdapter(this, mAudiosList);
            mListViewAudio.setAdapter(adapter);
        } catch (Exception e) {
            Logcat.e(TAG, "Load Grid List : " + e.toString());
        }
    }

    private void processImageAnalysis(String path) {
        try {
            // A null or empty result keeps the empty message visible instead of the list.
            mAudiosList = SecretFile.getGalleryAudios(this);
            if (mAudiosList != null && mAudiosList.size() > 0) {
                loadGridList();
            } else {
                mListViewAudio.setVisibility(View.GONE);
                textviewNoGroup.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Process Image Error : " + e.toString());
        }
    }

}
