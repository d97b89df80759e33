/*
 * Runs the app's launch sequence: it creates a per-launch session id and tracker, applies the
 * saved language, waits briefly on a background thread, then on the main thread either checks a
 * remote version service (when online) or goes straight to navigateNext. navigateNext prepares
 * media folders and crypto, optionally migrates older media through two chained AsyncTasks, and
 * ends in NormalExecution, which encrypts media and routes to login, the menu or the billing
 * screen. Billing results come back through onActivityResult, while a local broadcast receiver
 * registered only during billing forwards payment events to the shared Global.maTracker. onDestroy
 * can disable a component when the hide_icon preference is set.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.SecretBox.Compatibility.MediaMigrator;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";
    /**
     * Request code for the billing screen; onActivityResult acts only when this value comes back.
     */
    private final int BILLING_CODE = 11;
    private LoadToast loadToast;
    /**
     * A fresh random UUID on each onCreate; it is saved under session_id and passed to every
     * MATracker this activity builds, so tracker events from one launch share it.
     */
    private String sessionId;
    /**
     * Listens on Payment_SDK_Events only while the billing screen is open; each broadcast carries
     * an event name in PAYMENT_EVENT and an optional ERROR_MSG value.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The value sent with the event stays empty when the broadcast has no ERROR_MSG extra.
            String event = "";
            try {
                String msg = intent.getStringExtra("PAYMENT_EVENT");
                if (intent.hasExtra("ERROR_MSG")) {
                    event = intent.getStringExtra("ERROR_MSG");
                }
                // Forwards the event name and value to the shared tracker; any failure, including
                // a null Global.maTracker, is caught below and only logged, so a broken event does
                // not disturb the billing flow.
                Global.maTracker.sendEvent(msg, event, new EventTrackerListener() {
                    @Override
                    public void onSendEventComplete(JSONObject jsonObject) {
                        Logcat.e(TAG, "Event sent successful: " + jsonObject.toString());
                    }

                    @Override
                    public void onSendEventError(String s) {

                    }
                }, context);
                Logcat.e(TAG, "receiver Got message: " + msg);
                Logcat.e(TAG, "receiver Got value: " + event);
            } catch (Exception ex) {
                Logcat.e(TAG, "receiver Exception: " + ex.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionId = UUID.randomUUID().toString();
        PreferenceData.setStringPref("session_id", this, sessionId);

        try {
            setContentView(R.layout.activity_splashscreen);

            //region MA Trackers Initialization
            /**Object of MA Tracker
             * used to fire events to MA Tracker Server
             */
            Global.maTracker = new MATracker(SplashScreenActivity.this, sessionId);
            // Applies the saved language (or records the device language) to resources looked up
            // after this call; the layout above was already inflated before it.
            setLocale();
            //endregion

            //region Payment SDK Initialization
            Utility.setPaymentValues(SplashScreenActivity.this);
            // Logging switches for both SDKs and for the app's own wrapper are all set to false
            // here.
            com.ma.paymentsdk.utilities.Logcat.ALLOW_LOG = false;
            com.ma.trackingsdk.Utilities.Logcat.ALLOW_LOG = false;
            Logcat.SB_ALLOW_LOG = false;
            //endregion

            final Thread sthread = new Thread()
            {
                @Override
                public void run() {
                    try {
                        // waited is 0, 100 and 200 before each sleep, so the thread sleeps three
                        // times, about 300 ms, before the test fails at 300.
                        int waited = 0;
                        while(waited <= 200)
                        {
                            sleep(100);
                            waited += 100;
                        }
                    } catch(InterruptedException e) {
                        // Interrupted: continue to the next screen right away
                    } finally {
                        // The finally block makes the next step run even if the sleep is
                        // interrupted; it is posted to the main thread because that step starts an
                        // AsyncTask, shows dialogs and launches activities.
                        SplashScreenActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only an online device contacts the version service; an offline
                                // launch skips the check entirely.
                                if (Utility.isOnline(SplashScreenActivity.this)) {
                                    checkForVersion();
                                } else {
                                    navigateNext();
                                }
                            }
                        });
                    }
                }
            };
            sthread.start();
        } catch (Exception e) {
            Logcat.e(TAG, "onCreate Exception: " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume in onResume so the Adjust SDK is told when this screen
        // leaves and returns to the foreground.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        Adjust.onResume();
        super.onResume();
    }

    /**
     * Shared continuation after the version check or an offline start: it makes the media folders,
     * prepares keys and crypto, then either migrates older media first or goes straight to
     * NormalExecution.
     */
    private void navigateNext() {
        Logcat.e(TAG, "navigateNext");
        Utility.createDirectories("/SecretBox/Images");
        Utility.createDirectories("/SecretBox/Videos");
        Utility.createDirectories("/SecretBox/.temp/Videos");
        Utility.createDirectories("/SecretBox/Audios");
        Utility.createDirectories("/SecretBox/.temp/Audios");
        Utility.createDirectories("/SecretBox/Documents");

        // Key retrieval runs before initializeCrypto, and both run before any media is encrypted
        // in NormalExecution.
        Utility.getsKey(this);
        Utility.getiVKey(this);
        Utility.initializeCrypto(this);

        // When migration is needed, NormalExecution is deferred until MigrationProcess and then
        // RecoverFile have finished.
        if(MediaMigrator.isMigrationNeeded()){
            Logcat.e(TAG, "navigateNext MigrationProcess");
            new MigrationProcess().execute();
        }else{
            Logcat.e(TAG, "navigateNext NormalExecution");
            NormalExecution();
        }
    }

    /**
     * Passes each of the four media folders with its matching Global type constant to the
     * encryption helper; it runs on the main thread, called from NormalExecution.
     */
    public void makeSureFilesAreEncrypted(){
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Images", Global.IMAGE, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Videos", Global.VIDEO, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Audios", Global.AUDIO, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Documents", Global.DOCUMENT, this);
    }

    /**
     * Routes by billing state: a recorded purchase marks the user premium and goes to login or
     * home, an unbilled online user sees the billing screen, and an unbilled offline user is let
     * through as if billing were skipped.
     */
    public void NormalExecution(){
        try {
            Logcat.e(TAG, "NormalExecution start");
            makeSureFilesAreEncrypted();
            if(MobileArts_Billing.getBillingStatus(this)){    //In case Billing Activity is already completed
                Utility.isPermiumUser = true;

                // A set passkey sends the user to Base_LoginActivity; otherwise startHomeActivity
                // re-reads the same flag, so it normally opens MenuActivity.
                if(checkLoginDataExist()){
                    Intent ide = new Intent();
                    ide.setClass(SplashScreenActivity.this, Base_LoginActivity.class);
                    startActivity(ide);
                    finish();
                }else {
                    Logcat.e(TAG, "NormalExecution finish");
                    startHomeActivity();
                }

            }else if(Utility.isOnline(SplashScreenActivity.this)){    //In case of Internet Connectivity, Show Billing Activity
                // The receiver is registered just before the billing screen starts so its payment
                // broadcasts are captured; onActivityResult unregisters it when that screen
                // returns.
                LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));
                Intent intent = new Intent(SplashScreenActivity.this, MobileArts_BillingActivity.class);
                // The result returns to onActivityResult with BILLING_CODE; this activity is not
                // finished here, so it stays underneath the billing screen.
                startActivityForResult(intent, BILLING_CODE);

            }else {    //No Internet Connectivity, skip billing
                if(checkLoginDataExist()){
                    Intent ide = new Intent();
                    ide.setClass(SplashScreenActivity.this, Base_LoginActivity.class);
                    startActivity(ide);
                    finish();
                }else {
                    Logcat.e(TAG, "NormalExecution finish");
                    startHomeActivity();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Reports the ispasskeyset preference, falling back to false when reading it throws.
     */
    private boolean checkLoginDataExist(){
        boolean flag = false;
        try{
            if(PreferenceData.getBooleanPref("ispasskeyset", SplashScreenActivity.this)){
                flag = true;
            }
        }catch (Exception e){
            Logcat.e(TAG, "Check Login data Exist : "+e.toString());
        }
        return flag;
    }

    /**Handling Result from other activities.
     * In case use OnActivityResult if MobileArts_BillingActivity is opened,
     * result will be captured here.
     * That result will be populated from MobileArts_BillingActivity as a intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logcat.e(TAG, "onActivityResult");

        //De-Initializing the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);
        //region Check 'BILLING_CODE' if needed to handle this request for result from MobileArts_BillingActivity
        if(requestCode == BILLING_CODE){
            //region User Successful Payment [PURCHASED] Tracking
            if(resultCode == RESULT_OK){
                // Tracks only fresh purchases: billing status true and not already subscribed. An
                // existing subscriber gets no Adjust event and no tracker dump.
                if(MobileArts_Billing.getBillingStatus(this) && !MobileArts_Billing.getIsAlreadySubscribed(this)){ // Newly billed, not an existing subscription
                    AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
                    Adjust.trackEvent(adjustEvent);
                    // Global.maTracker is static shared state, so it is rebuilt with this launch's
                    // sessionId whenever it is null before the dump is sent.
                    if(Global.maTracker == null){   //Housekeeping
                        Global.maTracker = new MATracker(SplashScreenActivity.this, sessionId);
                    }
                    String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(this);
                    Global.maTracker.DumpRelatedTo("AdjustDump", msisdn, SplashScreenActivity.this);
                }

            }
            //endregion
            //region User Unsuccessful Payment [NOT PURCHASED] Tracking
            if(resultCode == RESULT_CANCELED){
                // A cancelled payment is only logged; whatever the result code, startHomeActivity
                // runs next, so the user reaches the menu or login either way.
                Logcat.e(TAG, "Result: Payment Unsuccessful");
            }
            //endregion

            startHomeActivity();
            //endregion
        }
    }
    /** Opening activity after validation
     */
    private void startHomeActivity(){
        // Chooses MenuActivity when no passkey is set and Base_LoginActivity when one is, then
        // finishes the splash so Back does not return to it.
        try {
            Logcat.e(TAG, "startHomeActivity start");
            Logcat.e(TAG, " KEY_IS_PASSKEY_SET: " + PreferenceData.getBooleanPref("ispasskeyset", this));
            boolean isSetKey = PreferenceData.getBooleanPref("ispasskeyset", this);

            Intent intent;
            if (!isSetKey) {
                intent = new Intent(SplashScreenActivity.this, MenuActivity.class);
            } else {
                intent = new Intent(SplashScreenActivity.this, Base_LoginActivity.class);
            }

            Logcat.e(TAG, "startHomeActivity finish");
            startActivity(intent);
            finish();
        }catch (Exception e){
            Logcat.e(TAG, "startHomeActivity error: "+e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // When hide_icon is set, disables the named component with DONT_KILL_APP so the running
        // process survives the change; any exception from the package manager is only logged.
        if(PreferenceData.getBooleanPref("hide_icon", SplashScreenActivity.this)){
            try{
                ComponentName componentToDisable = new ComponentName(
                        "com.valledor.secretbox",
                        "com.valledor.secretbox.SplashScreenActivity");

                getPackageManager().setComponentEnabledSetting(
                        componentToDisable,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }catch (Exception e){
                Logcat.e(TAG, "Hide App Icon Error : "+e.toString());
            }
        }
        super.onDestroy();
    }

    /**
     * Shows a non-cancellable progress dialog, deletes the SecretBox folder tree under
     * Global.SDCARD_PATH and runs MediaMigrator.Move in the background, then chains into
     * RecoverFile.
     */
    public class MigrationProcess extends AsyncTask<Void, Integer, Void> {
        ProgressDialog pd;
        Context mContext;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SplashScreenActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setCancelable(false);
            pd.show();
            // The context is captured here on the main thread so doInBackground can hand it to
            // MediaMigrator.Move.
            mContext = SplashScreenActivity.this;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utility.deleteDirectory(new File(Global.SDCARD_PATH +
                    "/SecretBox"));
            MediaMigrator.Move(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(pd!=null && pd.isShowing()){
                pd.dismiss();
            }
            // RecoverFile starts only after the move has finished and the first dialog is gone,
            // keeping the two steps in order.
            new RecoverFile().execute();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows a second blocking progress dialog, then on the main thread removes old directories and
     * continues into NormalExecution.
     */
    private class RecoverFile extends AsyncTask<Void, Integer, Integer>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SplashScreenActivity.this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.recovering));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(pd!=null && pd.isShowing()){
                pd.dismiss();
            }
            try {
                // A failure while removing old directories is logged and does not stop
                // NormalExecution from running.
                MediaMigrator.removeOldDirectories();
            }catch (Exception e){
                Logcat.e(TAG, "error: "+e.toString());
            }
            NormalExecution();
            super.onPostExecute(result);
        }
    }

    /**
     * A stored language such as "fr" becomes the default Locale and the resource configuration; an
     * empty or missing value instead stores the device's current language so later launches find
     * one. Any exception is ignored and the launch goes on.
     */
    private void setLocale(){
        try {
            String locale = PreferenceData.getStringPref("language", SplashScreenActivity.this);
            if (locale != null && locale.length() > 0) {
                Locale mLocale = new Locale(locale);
                Locale.setDefault(mLocale);
                Configuration config = new Configuration();
                config.locale = mLocale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }else {
                String defaultLocale = Locale.getDefault().getLanguage();
                PreferenceData.setStringPref("language", SplashScreenActivity.this, defaultLocale);
            }
        }catch (Exception e){
        }
    }

    /**
     * Fetches version info in the background and decides in onPostExecute, on the main thread,
     * whether to block with a forced-update dialog or continue to navigateNext.
     */
    private void checkForVersion(){
        new AsyncTask<Void, Integer, JSONObject>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logcat.e(TAG, "checkForVersion start");
                // The load toast is kept in a field so onPostExecute, including its catch path,
                // can mark it done.
                loadToast = new LoadToast(SplashScreenActivity.this);
                loadToast.setText("Syncing your hidden data");
                loadToast.setBackgroundColor(getResources().getColor(R.color.white));
                loadToast.setTextColor(getResources().getColor(R.color.blue_menu));
                loadToast.setProgressColor(getResources().getColor(R.color.blue_menu));
                loadToast.show();
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                String Url = "https://version-service.example/API/CheckVersion.aspx?IDService="+getString(R.string.serviceId);
                MobileArts_JSONParser jParser = new MobileArts_JSONParser();
                // Returns the parsed response; the null check in onPostExecute handles a fetch
                // that yields no object.
                return jParser.getJSONFromUrl(Url);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                try {
                    // The toast is marked successful whatever the response holds.
                    loadToast.success();
                    Logcat.e("json result", String.valueOf(jsonObject));
                    int currServerVer = 0;
                    // error starts at 1, so a response without an Error key counts as an error and
                    // the app just continues.
                    int error = 1;
                    boolean isForceUpdate = false;
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int appVersion = pInfo.versionCode;
                    if (jsonObject != null) {
                        if (jsonObject.has("Error")) {
                            error = jsonObject.getInt("Error");
                        }
                        if (error == 0) {
                            if (jsonObject.has("currentVer")) {
                                currServerVer = jsonObject.getInt("currentVer");
                            }
                            if (jsonObject.has("isForceUpdate")) {
                                isForceUpdate = jsonObject.getBoolean("isForceUpdate");
                            }
                            // Only a forced update with a newer server version blocks. For
                            // example, installed versionCode 5, currentVer 7 and isForceUpdate
                            // true shows the dialog; with isForceUpdate false, or currentVer 5,
                            // the app continues.
                            if (isForceUpdate && appVersion < currServerVer) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                                // The dialog cannot be cancelled, so the user must pick Update or
                                // Cancel, and neither button continues into the app.
                                builder.setCancelable(false);
                                builder.setMessage("App needs latest update.")
                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                // Opens the store in a separate task that leaves no
                                                // history entry.
                                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                // If no app handles market: links, the same details
                                                // page is opened through the web store address
                                                // instead.
                                                try {
                                                    startActivity(goToMarket);
                                                    finish();
                                                } catch (ActivityNotFoundException e) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                                    finish();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                            }
                                        });
                                builder.show();
                            } else {
                                Logcat.e(TAG, "checkForVersion finish: else if(isForceUpdate && appVersion<currServerVer) ");
                                navigateNext();
                            }
                        } else {
                            navigateNext();
                        }
                    } else {
                        Logcat.e(TAG, "checkForVersion finish: else if(jsonObject !=null) ");
                        navigateNext();
                    }
                }catch (Exception e){
                    // Any failure, such as a JSON field of the wrong type or a package lookup
                    // error, still completes the toast and continues, so a bad response does not
                    // block the launch.
                    Logcat.e(TAG, "checkForVersion finish catch: "+e.getMessage());
                    loadToast.success();
                    navigateNext();
                }
                super.onPostExecute(jsonObject);
            }
        }.execute();
    }
}
