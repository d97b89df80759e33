/*
 * Screen for backing up and restoring the user's hidden images, videos, audio, documents, contacts
 * and call logs to cloud storage, and for showing how much backup quota is used. onResume calls
 * updateUI, which switches between the signed-in sync layout and the sign-up layout and refreshes
 * the quota bar. The upload and download buttons pass the passkey check, then open a multi-choice
 * dialog that fills the static mSelectedMediaTypes; OK runs uploadFiles or downloadFiles. Uploads
 * of billed users wait for an asynchronous subscriber lookup, so totalSize and files are kept in
 * fields until lookupResult reads them. Billing screens start with BILLING_CODE after a local
 * payment-event receiver is registered, and onActivityResult unregisters it.
 */
package com.valledor.SecretBox;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ma.amazonsync.AmazonSync;
import com.ma.amazonsync.AmazonSyncService;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.MobileArts_Lookup;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.SecretBox.amazon.Constants;
import com.valledor.SecretBox.backup.DownloadCallLogs;
import com.valledor.SecretBox.backup.DownloadContacts;
import com.valledor.SecretBox.backup.UploadCallLogs;
import com.valledor.SecretBox.backup.UploadContacts;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements MobileArts_OnLookUp so that the subscriber lookup started in callLookup reports back
 * through lookupResult.
 */
public class CloudBackupActivity extends AppCompatActivity implements MobileArts_OnLookUp {

    /**
     * Reassigned by setNotification and setNotifiaction, so it and mBuilder hold whatever
     * notification was posted last.
     */
    public static NotificationManager mNotifyManager;
    /**
     * The four ids must stay consecutive: syncMediaFolders computes NOTIFICATION_ID_IMAGES + type,
     * so type 2 gives 1013 + 2 = 1015, which is NOTIFICATION_ID_AUDIOS.
     */
    public static final int NOTIFICATION_ID_IMAGES = 1013;
    public static final int NOTIFICATION_ID_VIDEOS = 1014;
    public static final int NOTIFICATION_ID_AUDIOS = 1015;
    public static final int NOTIFICATION_ID_DOCUMENTS = 1016;
    /**
     * Hidden folders of media types 0-3, the order of R.array.mediatypes.
     */
    private static final String[] MEDIA_PATHS = {Global.HIDE_IMAGE_PATH, Global.HIDE_VIDEO_PATH,
            Global.HIDE_AUDIO_PATH, Global.HIDE_DOCUMENT_PATH};
    /**
     * Raw list of boxed Integers 0-5 chosen in the option dialog, where 4 is contacts and 5 is
     * call logs; showOptionSelectionDialogue replaces it with a new list each time the dialog
     * opens, and the select-all row 6 is never stored.
     */
    public static ArrayList mSelectedMediaTypes;
    PendingIntent contentIntent;
    /**
     * Request codes that tell showOptionSelectionDialogue and onActivityResult whether the action
     * is an upload or a download.
     */
    private final int SA_UPLOAD = 123, SA_DOWNLOAD = 124;
    private final int BILLING_CODE = 11;
    private Button buttonGetMoreSpace, buttonSignUp;
    private ActionBar mActionBar;
    private LinearLayout linearLogin, layoutSync;
    private RelativeLayout relativeCloudInvite;
    private TextView accountName;
    private ProgressBar progressLimit;
    private TextView textLimit;
    /**
     * Suffix appended to the formatted used size; updateUI picks the 1 GB or 500 GB text from the
     * billing status before the quota text is drawn.
     */
    private String limit_upload_string = " of 1 GB used";
    /**
     * Byte limit that processUpload compares the upload size against: 1073741824 is 1024^3 and
     * 1099511627776 is 1024^4.
     */
    private long limit_upload;
    private String session_id;
    private ProgressDialog progD;
    /**
     * Rebuilt by each uploadFiles call and filled by addHiddenFiles; lookupResult reads it later,
     * so it must not be reset while a lookup is pending.
     */
    private ArrayList<SecretFile> files;
    /**
     * Total bytes of the collected files; kept as a field because a billed upload resumes in
     * lookupResult, which needs this value.
     */
    private long totalSize = 0;
    private long amazonFodlerSize;
    private boolean isFirstLoad = true;
    private int currentSCtype;
    private AmazonSync amazonSyncRootFolder;
    private AmazonSync amazonSyncUpImages, amazonSyncUpVideos, amazonSyncUpAudios, amazonSyncUpDocs;
    private AmazonSync amazonSyncDownImages, amazonSyncDownVideos, amazonSyncDownAudios, amazonSyncDownDocs;
    private boolean syncImagesUpload = false, syncVideosUpload = false, syncAudiosUpload = false,
            syncDocumentsUpload = false;
    private boolean syncImagesDownload = false, syncVideosDownload = false, syncAudiosDownload = false,
            syncDocumentsDownload = false;
    private Dialog dialog;

    public static NotificationCompat.Builder mBuilder;

    private static final String TAG = "CloudBackupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because MATracker instances created later in this class are
        // built with this session id.
        session_id = PreferenceData.getStringPref("session_id", CloudBackupActivity.this);
        setContentView(R.layout.activity_cloud_backup);
        // The database is opened here because uploadFiles reads contacts and call logs through
        // DatabaseFunctions.
        DatabaseFunctions.openDB(this);
        // Views are bound here, before onResume, because updateUI writes to them.
        initGlobals();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // using adjust sdk to measure activity
        com.adjust.sdk.Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // using adjust sdk to measure activity
        com.adjust.sdk.Adjust.onResume();
        // Runs on every resume so that returning from sign-in or billing refreshes the layout and
        // the quota text.
        updateUI();
        // Ads follow the billing status: hidden when billing is active, shown otherwise.
        if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
            AdMob.hideAds(CloudBackupActivity.this);
        } else {
            AdMob.showAds(CloudBackupActivity.this);
        }
    }

    private void initGlobals() {
        // getSupportActionBar returns null when the theme has no action bar; the catch swallows
        // the resulting exception so the view binding below still runs.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.cloud_backup_menu);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable e) {
        }
        buttonGetMoreSpace = (Button) findViewById(R.id.button_get_more_space);
        buttonSignUp = (Button) findViewById(R.id.button_sign_up);
        linearLogin = (LinearLayout) findViewById(R.id.linear_log_in);
        layoutSync = (LinearLayout) findViewById(R.id.layout_sync);
        relativeCloudInvite = (RelativeLayout) findViewById(R.id.relative_cloud_invite);
        accountName = (TextView) findViewById(R.id.text_account_name);
        progressLimit = (ProgressBar) findViewById(R.id.progress_limit);
        textLimit = (TextView) findViewById(R.id.text_limit);
    }

    private void updateUI() {
        // The "ispasskeyset" flag acts as the signed-in switch: true shows the sync layout with
        // the stored email, false shows the sign-up and sign-in views.
        if (PreferenceData.getBooleanPref("ispasskeyset", CloudBackupActivity.this)) {
            relativeCloudInvite.setVisibility(View.GONE);
            layoutSync.setVisibility(View.VISIBLE);
            buttonSignUp.setVisibility(View.GONE);
            linearLogin.setVisibility(View.GONE);
            accountName.setText(PreferenceData.getStringPref("user_email", CloudBackupActivity.this));
            if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                buttonGetMoreSpace.setVisibility(View.GONE);
                limit_upload_string = " of 500 GB used";
            } else {
                buttonGetMoreSpace.setVisibility(View.VISIBLE);
                limit_upload_string = " of 1 GB used";
            }
            // Called after limit_upload_string is chosen, because calculateStoreSize appends that
            // suffix to the size text.
            CloudBackupActivity.this.calculateStoreSize();
            // The root-folder sync object is rebuilt on every resume with the user's cloud folder
            // from Constants.getAmazonFolder.
            amazonSyncRootFolder = new AmazonSync("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY", "YOUR_BUCKET_NAME",
                    null, Constants.getAmazonFolder(CloudBackupActivity.this));
        } else {
            relativeCloudInvite.setVisibility(View.VISIBLE);
            layoutSync.setVisibility(View.GONE);
            buttonSignUp.setVisibility(View.VISIBLE);
            linearLogin.setVisibility(View.VISIBLE);
        }
    }

    private void calculateBackupLimit() {
        ArrayList<SecretFile> uploadedFiles = new ArrayList<SecretFile>();
        long totalSize = 0;
        int percentCalculated = 0;
        if (uploadedFiles == null || uploadedFiles.size() <= 0) {
        } else {
            totalSize = SecretFile.getTotalFileSize(uploadedFiles);
        }
        String str_total_x = Utility.getFileSize(totalSize);
        if (totalSize != 0) {
            if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                // 1 TB=1099511627776
                percentCalculated = (int) ((totalSize * 100) / 1099511627776L);
            } else {
                // Percent is computed by multiplying before dividing so integer division does not
                // drop to 0, e.g. 536870912 bytes * 100 / 1073741824 = 50.
                percentCalculated = (int) ((totalSize * 100) / 1073741824L);
            }
            textLimit.setText(str_total_x + limit_upload_string);
            progressLimit.setProgress(percentCalculated);
        } else {
            if (PreferenceData.getBooleanPref("ispasskeyset", CloudBackupActivity.this)) {
                String uploaded_size_from_preference = PreferenceData.getStringPref("uploaded_files_size",
                        CloudBackupActivity.this);
                // A missing preference leaves the text and bar as they were.
                if (uploaded_size_from_preference == null) {
                } else {
                    // Long.parseLong throws NumberFormatException if the stored value is not a
                    // whole number, and nothing here catches it.
                    totalSize = Long.parseLong(uploaded_size_from_preference);
                    str_total_x = Utility.getFileSize(totalSize);
                    if (totalSize != 0) {
                        if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                            // 1 TB=1099511627776
                            percentCalculated = (int) ((totalSize * 100) / 1099511627776L);
                        } else {
                            percentCalculated = (int) ((totalSize * 100) / 1073741824L);
                        }
                        textLimit.setText(str_total_x + limit_upload_string);
                        progressLimit.setProgress(percentCalculated);
                    }
                }
            } else {
                textLimit.setText("0 B" + limit_upload_string);
            }
        }
    }

    private void setSizeAndProgress() {
        String str_total_x = Utility.getFileSize(amazonFodlerSize);
        int percentCalculated = 0;
        // A zero folder size writes "0 B" plus the suffix and leaves the progress bar untouched.
        if (amazonFodlerSize != 0) {
            if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                // 1 TB=1099511627776
                percentCalculated = (int) ((totalSize * 100) / 1099511627776L);
            } else {
                // 1 GB=1073741824
                percentCalculated = (int) ((totalSize * 100) / 1073741824L);
            }
            textLimit.setText(str_total_x + limit_upload_string);
            progressLimit.setProgress(percentCalculated);
        } else {
            textLimit.setText("0 B" + limit_upload_string);
        }
    }

    /**
     * Shows the used size stored in the "uploaded_files_size" preference, in bytes, against the
     * current limit text. A free user with 2147483648 bytes gets 2147483648 * 100 / 1073741824 =
     * 200, which ProgressBar clamps to its maximum. A null preference or a size of zero leaves the
     * views unchanged, and a user who is not signed in sees "0 B".
     */
    private void calculateStoreSize() {
        int percentCalculated = 0;
        if (PreferenceData.getBooleanPref("ispasskeyset", CloudBackupActivity.this)) {
            String uploaded_size_from_preference = PreferenceData.getStringPref("uploaded_files_size",
                    CloudBackupActivity.this);
            if (uploaded_size_from_preference == null) {
            } else {
                long totalSize = Long.parseLong(uploaded_size_from_preference);
                String str_total_x = Utility.getFileSize(totalSize);
                if (totalSize != 0) {
                    if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                        // 1 TB=1099511627776
                        percentCalculated = (int) ((totalSize * 100) / 1099511627776L);
                    } else {
                        // 1 GB=1073741824
                        percentCalculated = (int) ((totalSize * 100) / 1073741824L);
                    }
                    textLimit.setText(str_total_x + limit_upload_string);
                    progressLimit.setProgress(percentCalculated);
                }
            }
        } else {
            textLimit.setText("0 B" + limit_upload_string);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when upload or download is tapped before sign-in; OK opens SignUpInActivity at
     * position "1", the same page onSignIn opens.
     */
    void alertForSetPassKey(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(CloudBackupActivity.this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                Intent data_intent = new Intent(CloudBackupActivity.this, SignUpInActivity.class);
                data_intent.putExtra("position", "1");
                CloudBackupActivity.this.startActivity(data_intent);
            }
        });
        Logcat.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(CloudBackupActivity.this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.ok), null);
        Logcat.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The Upgrade button sends an "upgrade" tracking event, then registers mPaymentEventReceiver
     * before starting the billing activity so events sent during payment are caught;
     * onActivityResult unregisters it. Any exception while building or running the dialog is
     * swallowed.
     */
    private void showPremiumDialog(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(CloudBackupActivity.this);
            bld.setMessage(message);
            bld.setNegativeButton(getString(R.string.cancel), null);
            bld.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The shared tracker is created lazily with this screen's session id when
                        // no other screen has set it.
                        if (Global.maTracker == null) {
                            Global.maTracker = new MATracker(CloudBackupActivity.this, session_id);
                        }
                        Global.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {

                            @Override
                            public void onSendEventError(String error) {
                            }

                            @Override
                            public void onSendEventComplete(JSONObject json) {
                                Logcat.e(TAG, "Event_upgrade sent successfully: " + json.toString());
                            }
                        }, CloudBackupActivity.this);
                        // Payment values are set before the billing activity starts, in the same
                        // order as onClickGetMoreSpace.
                        Utility.setPaymentValues(CloudBackupActivity.this);
                        // adding broadcast receiver from here
                        LocalBroadcastManager.getInstance(CloudBackupActivity.this).registerReceiver(mPaymentEventReceiver,
                                new IntentFilter("Payment_SDK_Events"));
                        Intent intent = new Intent(CloudBackupActivity.this, MobileArts_BillingActivity.class);
                        intent.putExtra("FromWhere", "InsideApp");
                        CloudBackupActivity.this.startActivityForResult(intent, BILLING_CODE); // Using the request code to get values
                        // on OnActivityResult
                    } catch (Exception e) {
                    }
                }
            });
            bld.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Upload and download results act only on RESULT_OK; any other result code does nothing.
        if (requestCode == SA_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                uploadFiles();
            }
        } else if (requestCode == SA_DOWNLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                downloadFiles();
            }
        }

        // A code to check the payment flow
        if (requestCode == BILLING_CODE) {
            // After a successful payment with billing now active, the install-tracking event and
            // the number dump are sent only for a new subscription, not when the user was already
            // subscribed.
            if (resultCode == Activity.RESULT_OK) {
                if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                    if (MobileArts_Billing.getIsAlreadySubscribed(CloudBackupActivity.this)) {
                    } else {
                        // Using adjust sdk to count payment
                        AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                        com.adjust.sdk.Adjust.trackEvent(event);
                        if (Global.maTracker == null) {
                            Global.maTracker = new MATracker(CloudBackupActivity.this, session_id);
                        }
                        String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(CloudBackupActivity.this);
                        Global.maTracker.DumpRelatedTo("AdjustDump", msisdn, CloudBackupActivity.this);
                    }
                }
                // Refreshes the quota bar for any successful billing result; the limit label
                // itself changes on the next updateUI in onResume.
                calculateStoreSize();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                // handle an event when the payment was unsuccessful!
                Logcat.e(TAG, "Result: Payment Unsuccessful");
            }
        }

        // Runs for every result, not just BILLING_CODE; LocalBroadcastManager ignores a receiver
        // that is not registered, so this is harmless after upload or download results.
        LocalBroadcastManager.getInstance(CloudBackupActivity.this).unregisterReceiver(mPaymentEventReceiver);
    }

    // using broadcast receiver to get result from payment end
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("PAYMENT_EVENT");
                String error_value = "";
                if (intent.hasExtra("ERROR_MSG"))
                    error_value = intent.getStringExtra("ERROR_MSG");

                Global.maTracker.sendEvent(message, error_value, new EventTrackerListener() {

                    @Override
                    public void onSendEventComplete(JSONObject json) {
                        Logcat.e(TAG, "Event sent successful: " + json.toString());
                    }

                    @Override
                    public void onSendEventError(String error) {
                    }
                }, context);
                Logcat.e(TAG, "receiver Got message: " + message);
                Logcat.e(TAG, "receiver Got value: " + error_value);
            } catch (Exception e) {
                Logcat.e(TAG, "receiver Exception: " + e.toString());
            }
        }
    };

    /**
     * Same three-way message as the over-limit branch of processUpload: a toast for an active
     * billed user, a lookup-failure alert for an inactive billed user, and the upgrade dialog for
     * a free user.
     */
    private void alertNotEnoughSpace(String type) {
        if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
            if (Utility.isActiveUser) {
                Toast.makeText(CloudBackupActivity.this, getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
            } else {
                alert(getString(R.string.lookup_fail_msg_new));
            }
        } else {
            showPremiumDialog(getString(R.string.total_size_limit_crossed) + "\n" + getString(R.string.upgrade_account));
        }
    }

    public void uploadFiles() {
        // Without a connection only a toast is shown and nothing is collected or started.
        if (Utility.isOnline(CloudBackupActivity.this)) {
            // The trimmed cloud folder name is the remote key under which the contacts and
            // call-log tasks upload.
            String userId = Constants.getAmazonFolder(CloudBackupActivity.this).trim();
            // A new list per call means addHiddenFiles appends only this run's files.
            files = new ArrayList<SecretFile>();
            boolean isSomethingToUpload = false;
            // The list holds boxed Integers from the dialog, so equals(4) matches only an Integer
            // 4; a Long or String 4 would never match. Media (0-3) only collect files here, 4
            // (contacts) and 5 (call logs) start work. A null list, if the dialog never ran, throws
            // NullPointerException.
            for (Object type : mSelectedMediaTypes) {
                if (type.equals(0)) {
                    addHiddenFiles(0);
                }
                if (type.equals(1)) {
                    addHiddenFiles(1);
                }
                if (type.equals(2)) {
                    addHiddenFiles(2);
                }
                if (type.equals(3)) {
                    addHiddenFiles(3);
                }
                if (type.equals(4)) {
                    ArrayList<PrivateContacts> contacts = DatabaseFunctions.getContacts();

                    if (contacts != null && contacts.size() > 0) {
                        // Contacts and call logs start uploading at once, before and regardless of
                        // the media size check below.
                        isSomethingToUpload = true;
                        new UploadContacts(CloudBackupActivity.this).execute(userId);
                    }
                }
                if (type.equals(5)) {
                    ArrayList<PhoneLog> logs = DatabaseFunctions.getAllLogs();

                    if (logs != null && logs.size() > 0) {
                        isSomethingToUpload = true;
                        new UploadCallLogs(CloudBackupActivity.this).execute(userId);
                    }
                }

            }

            // user wants to uploads some files
            if (files != null && files.size() > 0) {
                ArrayList<SecretFile> notUploadedFiles = new ArrayList<SecretFile>();

                for (SecretFile file : files) {
                    notUploadedFiles.add(file);
                }

                if (notUploadedFiles.size() > 0) {
                    // Stored in the field so that lookupResult can pass the same total to
                    // processUpload.
                    totalSize = SecretFile.getTotalFileSize(files);
                    // Billed users first need their subscriber status: a progress dialog is shown
                    // and callLookup runs, and lookupResult dismisses it and continues. Free users
                    // go straight to processUpload with the 1 GiB limit.
                    if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                        progD = new ProgressDialog(CloudBackupActivity.this);
                        progD.setTitle(getString(R.string.lookup_prog_msg));
                        progD.show();
                        callLookup();
                    } else {
                        limit_upload = 1073741824;
                        // isSomethingToUpload may still be false here when only media were chosen;
                        // processUpload sets it to true when the size fits the limit.
                        processUpload(isSomethingToUpload, totalSize, files);
                    }
                } else {
                    Toast.makeText(CloudBackupActivity.this, getResources().getString(R.string.no_new_files_to_upload), Toast.LENGTH_LONG)
                            .show();
                }
            } else if (!isSomethingToUpload) {
                // Reached when no media file was found and neither contacts nor call logs had
                // rows.
                Toast.makeText(CloudBackupActivity.this, getString(R.string.no_files_to_upload), Toast.LENGTH_LONG).show();
            } else {
                // Only contacts or call logs were found; a size of 0 always fits the limit, so
                // this posts the backup notification and starts sync services for any chosen media
                // types.
                processUpload(true, 0, files);
            }
        } else {
            Toast.makeText(CloudBackupActivity.this, getResources().getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Picks the byte limit from the billing status and the lookup result, then either starts the
     * media sync services or explains why not. Example: a free user selecting 1610612736 bytes
     * exceeds 1073741824, so the upgrade dialog appears and no service starts; with
     * isSomethingToUpload false no notification is posted either, though contact and call-log
     * tasks started by uploadFiles keep running.
     */
    private void processUpload(boolean isSomethingToUpload, long totalToUploadSize, ArrayList<SecretFile> sfiles) {
        if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
            if (Utility.isActiveUser) {
                limit_upload = 1099511627776L; // premium active
            } else {
                limit_upload = 1073741824; // premium inactive
            }
        } else {
            limit_upload = 1073741824; // free
        }
        // The comparison is inclusive, so a total exactly equal to the limit is still uploaded.
        if (totalToUploadSize <= limit_upload) {
            Toast.makeText(CloudBackupActivity.this, getString(R.string.uploading_files), Toast.LENGTH_LONG).show();
            isSomethingToUpload = true;
            syncMediaFolders(AmazonSyncService.SYNC_UPLOAD);
        } else {
            // we will just show the user that the files has not been uploaded
            if (MobileArts_Billing.getBillingStatus(CloudBackupActivity.this)) {
                if (Utility.isActiveUser) {
                    Toast.makeText(CloudBackupActivity.this, getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
                } else {
                    alert(getString(R.string.lookup_fail_msg_new));
                }
            } else {
                showPremiumDialog(getString(R.string.total_size_limit_crossed) + "\n" + getString(R.string.upgrade_account));
            }
        }
        // The progress notification is posted only when the upload went ahead or the caller
        // already knew contacts or call logs were being uploaded.
        if (isSomethingToUpload)
            setNotifiaction(Global.CLOUD_TYPE.UPLOAD);
    }



    /**
     * Unlike upload, download has no size check: it posts the restore notification, starts contact
     * and call-log download tasks for types 4 and 5, then starts a sync service for each chosen
     * media type.
     */
    private synchronized void downloadFiles() {
        if (Utility.isOnline(CloudBackupActivity.this)) {
            Toast.makeText(CloudBackupActivity.this, getString(R.string.downloading_files), Toast.LENGTH_LONG).show();
            setNotifiaction(Global.CLOUD_TYPE.DOWNLOAD);
            for (Object type : mSelectedMediaTypes) {
                if (type.equals(4)) {
                    new DownloadContacts(CloudBackupActivity.this).execute(Constants.getAmazonFolder(CloudBackupActivity.this).trim());
                }
                if (type.equals(5)) {
                    new DownloadCallLogs(CloudBackupActivity.this).execute(Constants.getAmazonFolder(CloudBackupActivity.this).trim());
                }
            }
            syncMediaFolders(AmazonSyncService.SYNC_DOWNLOAD);

            if (!(mSelectedMediaTypes.contains(0)) && !(mSelectedMediaTypes.contains(2)) && !(mSelectedMediaTypes.contains(1))) {
                if (mSelectedMediaTypes.contains(3)) {
                }
            }
        } else {
            Toast.makeText(CloudBackupActivity.this, getResources().getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Adds the hidden files of one media type (0-3) to files.
     */
    private void addHiddenFiles(int mediaType) {
        // listFiles returns null when the folder does not exist or is not a directory, and then
        // nothing is added; only regular files are taken, so subfolders are skipped.
        File[] hidden = new File(Global.SDCARD_PATH + MEDIA_PATHS[mediaType]).listFiles();
        if (hidden != null) {
            for (File file : hidden) {
                if (file.isFile()) {
                    SecretFile secretFile = new SecretFile();
                    secretFile.setMediaType(mediaType);
                    // Only the file name and media type are recorded here; the on-disk name is
                    // what later identifies the file.
                    secretFile.setNewFilename(file.getName());
                    files.add(secretFile);
                }
            }
        }
    }

    /**
     * Starts AmazonSyncService for each chosen media type (0-3): its hidden folder goes up to, or
     * comes down from, the same folder under the user's cloud folder, with that type's
     * notification id.
     */
    private void syncMediaFolders(int syncType) {
        // Bounded by MEDIA_PATHS, so types 4 and 5 start no service here; contains(type) autoboxes
        // to Integer, which matches the Integers the dialog stored.
        for (int type = 0; type < MEDIA_PATHS.length; type++) {
            if (mSelectedMediaTypes.contains(type)) {
                Intent intent = new Intent(CloudBackupActivity.this, AmazonSyncService.class);
                // Each media type syncs into its own subfolder under the trimmed cloud folder,
                // named by Utility.getMediaFolder.
                intent.putExtra("remote_folder_path", Constants.getAmazonFolder(CloudBackupActivity.this).trim()
                        + Utility.getMediaFolder(type));
                intent.putExtra("local_folder_path", Global.SDCARD_PATH + MEDIA_PATHS[type]);
                // Uses the same array index as the dialog, so R.array.mediatypes and MEDIA_PATHS
                // must keep the same order.
                intent.putExtra("notification_title", getResources().getStringArray(R.array.mediatypes)[type]);
                intent.putExtra("notification_id", NOTIFICATION_ID_IMAGES + type);
                intent.putExtra("AmazonSyncType", syncType);
                startService(intent);
            }
        }
    }

    /**
     * Posts a notification at 0 of 100 progress under the given id; tapping it reopens this
     * activity. It replaces the shared static manager and builder.
     */
    public void setNotification(int notification_id, String title, String text) {
        Intent notificationIntent = new Intent(this, CloudBackupActivity.class);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setProgress(100, 0, false);
        // Issues the notification
        mNotifyManager.notify(notification_id, mBuilder.build());
    }

    /**
     * Posts a single "Backup" or "Restoring" notification at 0 progress whose tap opens
     * MenuActivity. It uses NOTIFICATION_ID_IMAGES, so a later notify with that id, such as the
     * image sync notification, replaces it.
     */
    public void setNotifiaction(Global.CLOUD_TYPE t) {
        Intent notificationIntent = new Intent(this, MenuActivity.class);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        if (t == Global.CLOUD_TYPE.DOWNLOAD) {
            mBuilder.setContentTitle("Restoring").setContentText("Restoring in progress").setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher);
        } else {
            mBuilder.setContentTitle("Backup").setContentText("Backup in progress").setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher);
        }

        mBuilder.setProgress(100, 0, false);
        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID_IMAGES, mBuilder.build());
    }

    /**
     * Starts an asynchronous subscriber lookup for the device's corrected phone number, service id
     * and stored language; the answer arrives in lookupResult.
     */
    public void callLookup() {
        MobileArts_Lookup lookup = new MobileArts_Lookup();
        String phonenum = "";
        phonenum = MobileArts_Billing.getCorrectedPhoneNumber(CloudBackupActivity.this);
        lookup.LookUpSubscriber(CloudBackupActivity.this, phonenum, getString(R.string.serviceId),
                PreferenceData.getStringPref("language", CloudBackupActivity.this), false);
    }

    public void onUploadClick(View v) {
        // currentSCtype records which action was chosen; the dialog is not blocking, so the order
        // of these two calls makes no difference.
        if (checkForPassKey()) {
            currentSCtype = SA_UPLOAD;
            showOptionSelectionDialogue(SA_UPLOAD);
        }
    }

    public void onDownloadClick(View v) {
        if (checkForPassKey()) {
            showOptionSelectionDialogue(SA_DOWNLOAD);
            currentSCtype = SA_DOWNLOAD;
        }
    }

    public void onClickGetMoreSpace(View v) {
        if (Global.maTracker == null) {
            Global.maTracker = new MATracker(CloudBackupActivity.this, session_id);
        }
        Global.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {

            @Override
            public void onSendEventError(String error) {
            }

            @Override
            public void onSendEventComplete(JSONObject json) {
                Logcat.e(TAG, "Event_upgrade sent successful: " + json.toString());
            }
        }, CloudBackupActivity.this);
        Utility.setPaymentValues(CloudBackupActivity.this);
        Intent intent = new Intent(CloudBackupActivity.this, MobileArts_BillingActivity.class);
        intent.putExtra("FromWhere", "InsideApp");
        CloudBackupActivity.this.startActivityForResult(intent, BILLING_CODE); // Using the request code to get values
        // on OnActivityResult
        LocalBroadcastManager.getInstance(CloudBackupActivity.this).registerReceiver(mPaymentEventReceiver,
                new IntentFilter("Payment_SDK_Events"));
    }

    public void onSignUp(View v) {
        Intent data_intent = new Intent(CloudBackupActivity.this, SignUpInActivity.class);
        data_intent.putExtra("position", "0");
        startActivity(data_intent);
    }

    public void onSignIn(View v) {
        Intent data_intent = new Intent(CloudBackupActivity.this, SignUpInActivity.class);
        data_intent.putExtra("position", "1");
        startActivity(data_intent);
    }

    /**
     * Callers pass SA_UPLOAD or SA_DOWNLOAD; any other value does nothing.
     */
    private void moveToSignIn(int actionType) {
        if (actionType == SA_UPLOAD) {
            uploadFiles();
        } else if (actionType == SA_DOWNLOAD) {
            downloadFiles();
        }
    }

    /**
     * Gates upload and download on the signed-in flag; when it is false the sign-in alert is shown
     * and the caller stops.
     */
    private boolean checkForPassKey() {
        boolean isSetKey = PreferenceData.getBooleanPref("ispasskeyset", CloudBackupActivity.this);
        if (isSetKey == false) {
            alertForSetPassKey(getString(R.string.set_passkey_alert));
            return false;
        } else
            return true;
    }

    /**
     * Row 6 of R.array.mediatypes acts as select all: checking it replaces the list with 0-5 and
     * ticks rows 0-5, and unchecking it clears everything. Unchecking any other row removes it and
     * unticks row 6, e.g. tick 6 then untick 2 leaves [0, 1, 3, 4, 5]. setItemChecked does not
     * call this listener, so the ticks set here never re-enter it.
     */
    private void showOptionSelectionDialogue(final int sctype) {
        // setup the alert builder
        CloudBackupActivity.mSelectedMediaTypes = new ArrayList<Integer>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.multiselection_dialog_title)
                .setMultiChoiceItems(R.array.mediatypes, null, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            if (which != 6) {
                                // If the user checked the item, add it to the selected items
                                CloudBackupActivity.mSelectedMediaTypes.add(which);
                            } else {
                                CloudBackupActivity.mSelectedMediaTypes = new ArrayList<Integer>();
                                CloudBackupActivity.mSelectedMediaTypes.add(0);
                                CloudBackupActivity.mSelectedMediaTypes.add(1);
                                CloudBackupActivity.mSelectedMediaTypes.add(2);
                                CloudBackupActivity.mSelectedMediaTypes.add(3);
                                CloudBackupActivity.mSelectedMediaTypes.add(4);
                                CloudBackupActivity.mSelectedMediaTypes.add(5);
                                ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(1, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(2, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(3, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(4, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(5, true);
                            }
                        } else {
                            if (which != 6) {
                                // Else, if the item is already in the array, remove it
                                CloudBackupActivity.mSelectedMediaTypes.remove((Integer) which);
                                ((AlertDialog) dialog).getListView().setItemChecked(6, false);
                            } else {
                                // Else, clear the whole selection
                                CloudBackupActivity.mSelectedMediaTypes = new ArrayList<Integer>();
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(1, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(2, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(3, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(4, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(5, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(6, false);
                            }
                        }
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // An empty selection only shows a toast; the dialog still closes and nothing
                // starts.
                if (CloudBackupActivity.mSelectedMediaTypes.size() == 0) {
                    Toast.makeText(CloudBackupActivity.this, "please select option first", Toast.LENGTH_SHORT).show();
                } else {
                    moveToSignIn(sctype);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.create();
        builder.show();
    }

    @Override
    public void lookupResult(int status, String Description) {

        Logcat.e("Lookup result", Description);
        if (progD != null && progD.isShowing())
            progD.dismiss();
        try {
            if (status == 0) { // Active
                Utility.isActiveUser = true;
            } else if (status == 1) { // InActive
                Utility.isActiveUser = false;
            } else {
                Utility.isActiveUser = false;
            }
            processUpload(false, totalSize, files);
            Logcat.e(TAG, "User status: " + status + " description: " + Description);
        } catch (Exception e) {
            Utility.isActiveUser = false;
            processUpload(false, totalSize, files);
        }
    }

    /**
     * To show upgrade dialog
     */
    private void showUpgradeDialogue() {
        AlertDialog.Builder bld = new AlertDialog.Builder(CloudBackupActivity.this);
        bld.setCancelable(false);
        bld.setMessage(getString(R.string.lookup_subscribe));
        bld.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LocalBroadcastManager.getInstance(CloudBackupActivity.this).registerReceiver(mPaymentEventReceiver,
                        new IntentFilter("Payment_SDK_Events"));
                Intent intent = new Intent(CloudBackupActivity.this, MobileArts_BillingActivity.class);
                intent.putExtra("FromWhere", "InsideApp");
                CloudBackupActivity.this.startActivityForResult(intent, BILLING_CODE);
            }
        });
        bld.setNegativeButton(getString(R.string.free_version), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        bld.create().show();
    }

}
