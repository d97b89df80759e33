/*
 * Shows the app's settings screen and keeps its controls in line with stored preferences and
 * billing status. onCreate reads the session id and wires the views once, and onResume redraws
 * visibility through updateUI each time the screen returns, so changes made in the sign-in, reset
 * or billing screens show up. The language spinner, loadLanguage and the selection listener share
 * one fixed position order (ar, en, fa, es, fr, pl, pt), and choosing a language saves it and
 * restarts the activity. Hiding the launcher icon needs a pass key and a paid status. The upgrade
 * path registers a local payment-event receiver before it opens the billing screen, and
 * onActivityResult unregisters it.
 */
package com.valledor.SecretBox;

import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Dialogs;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.UI.NotificationsActivity;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * View references filled once by initGlobals and read by updateUI on every resume.
     */
    private ActionBar mActionBar;
    private TextView mResetPasskey, textAccountName;
    private Spinner spinnerLanguage;
    private CheckedTextView checkHideIcon, checkSetPassKey;
    private RelativeLayout layoutAboutService, layoutSignOut;
    private View lineViewAboutService, lineViewSignOut;
    /**
     * Read in onCreate and passed to MATracker whenever the shared Global.maTracker has to be
     * created here.
     */
    private String session_id;

    /**
     * Makes the spinner listener ignore its first callback; a restarted instance starts as true
     * again, so the selection made by loadLanguage after a restart does not save the language and
     * restart a second time.
     */
    private boolean isFirstLoad = true;
    /**
     * Request code for the billing screen; onActivityResult acts only on this value.
     */
    private final int BILLING_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session_id = PreferenceData.getStringPref("session_id", SettingsActivity.this);
        setContentView(R.layout.activity_settings);
        initGlobals();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume in onResume so the SDK sees when this screen is in front.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // Runs on every return to the screen, not just the first, so visibility reflects
        // preferences changed elsewhere.
        updateUI();
    }

    private void initGlobals() {
        // Everything is in one try with an empty catch, so an exception at any step, such as a
        // missing action bar, silently skips every later step.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.settings_menu);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            mResetPasskey = (TextView) findViewById(R.id.text_reset_passkey);
            spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
            checkHideIcon = (CheckedTextView) findViewById(R.id.check_hide_icon);
            checkSetPassKey = (CheckedTextView) findViewById(R.id.set_pass_key);
            lineViewAboutService = findViewById(R.id.line_view_about_service);
            lineViewSignOut = findViewById(R.id.line_view_sign_out);
            textAccountName = (TextView) findViewById(R.id.text_account);
            layoutSignOut = (RelativeLayout) findViewById(R.id.layout_sign_out);
            layoutAboutService = (RelativeLayout) findViewById(R.id.layout_about_service);

            mResetPasskey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SettingsActivity.this, ResetPasswordActivity.class));
                }
            });

            // The checkbox starts from the saved preference. After that it changes only through
            // toggleAppIcon or the forced uncheck below.
            checkHideIcon.setChecked(PreferenceData.getBooleanPref("hide_icon", SettingsActivity.this));
            checkHideIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: without a pass key the user is sent to set one, and
                    // without a paid status the premium dialog is shown. Only when both pass does
                    // the icon state flip.
                    boolean isSetKey = PreferenceData.getBooleanPref("ispasskeyset", SettingsActivity.this);
                    if(!isSetKey) {
                        alertForSetPassKey(getString(R.string.set_passkey_alert));
                    } else {
                        boolean isBillingDone = MobileArts_Billing.getBillingStatus(SettingsActivity.this);
                        if(isBillingDone) {
                            toggleAppIcon();
                        } else {
                            // Makes sure a non-paying user never sees the box ticked.
                            if(checkHideIcon.isChecked()) {
                                checkHideIcon.setChecked(false);
                            }
                            showPremiumDialog(getString(R.string.this_feature_is_for_permium_user));
                        }
                    }
                }
            });

            checkSetPassKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data_intent = new Intent(SettingsActivity.this, SignUpInActivity.class);
                    // The same "position" extra of "0" is sent by alertForSetPassKey, so both
                    // routes open the sign-up screen in the same state.
                    data_intent.putExtra("position", "0");
                    startActivity(data_intent);
                }
            });

            // The adapter must be set before loadLanguage, because setSelection needs the items to
            // exist.
            setupSpinner();
            loadLanguage();
        } catch (Exception e) {}
    }

    private void updateUI() {
        // Premium users get no ads. The About Service row is shown only when the billing mode is
        // not "GoogleWallet" (compared ignoring case).
        boolean isPaid = MobileArts_Billing.getBillingStatus(SettingsActivity.this);
        if(isPaid) {
            AdMob.hideAds(this);

            if (!MobileArts_Billing.getBillingMode(this).equalsIgnoreCase("GoogleWallet")) {
                layoutAboutService.setVisibility(View.VISIBLE);
                lineViewAboutService.setVisibility(View.VISIBLE);
            } else {
                layoutAboutService.setVisibility(View.GONE);
                lineViewAboutService.setVisibility(View.GONE);
            }
        } else {
            layoutAboutService.setVisibility(View.GONE);
            lineViewAboutService.setVisibility(View.GONE);
            AdMob.showAds(this);
        }

        // With a pass key set, the screen offers reset and sign out and shows the stored email.
        // Without one, it offers only setting a pass key.
        if(PreferenceData.getBooleanPref("ispasskeyset", SettingsActivity.this)) {
            mResetPasskey.setVisibility(View.VISIBLE);
            checkSetPassKey.setVisibility(View.GONE);
            layoutSignOut.setVisibility(View.VISIBLE);
            lineViewSignOut.setVisibility(View.VISIBLE);
            textAccountName.setText(PreferenceData.getStringPref("user_email", SettingsActivity.this));
        } else {
            mResetPasskey.setVisibility(View.GONE);
            checkSetPassKey.setVisibility(View.VISIBLE);
            layoutSignOut.setVisibility(View.GONE);
            lineViewSignOut.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the saved language code to a spinner position. The order must match setupSpinner and
     * the listener. An unknown code such as "de" falls back to position 1 (English). A null code
     * leaves the spinner where it is.
     */
    private void loadLanguage() {
        try {
            String lang = PreferenceData.getStringPref("language", SettingsActivity.this);
            if (lang != null) {
                if(lang.equals("ar")) {
                    spinnerLanguage.setSelection(0, true);
                } else if(lang.equals("en")) {
                    spinnerLanguage.setSelection(1, true);
                } else if(lang.equals("fa")) {
                    spinnerLanguage.setSelection(2, true);
                } else if(lang.equals("es")) {
                    spinnerLanguage.setSelection(3, true);
                } else if(lang.equals("fr")) {
                    spinnerLanguage.setSelection(4, true);
                } else if(lang.equals("pl")) {
                    spinnerLanguage.setSelection(5, true);
                } else if(lang.equals("pt")) {
                    spinnerLanguage.setSelection(6, true);
                } else {
                    spinnerLanguage.setSelection(1, true);
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Flips the checkbox, the hide_icon preference and the enabled state of the splash activity
     * component together. DONT_KILL_APP keeps the process running while the component setting
     * changes. Each branch logs its own failure, and the outer catch swallows anything else.
     */
    private void toggleAppIcon() {
        try {
            if (checkHideIcon.isChecked()) {
                checkHideIcon.setChecked(false);
                PreferenceData.setBooleanPref("hide_icon", SettingsActivity.this, false);
                try {
                    // Enabling the component brings the launcher entry back. The next branch
                    // disables the same component to hide it.
                    ComponentName componentToEnable = new ComponentName("com.valledor.secretbox", "com.valledor.secretbox.SplashScreenActivity");
                    getPackageManager().setComponentEnabledSetting(componentToEnable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    Logcat.e(TAG, "Show App Icon Error : " + e.toString());
                }
            } else {
                checkHideIcon.setChecked(true);
                PreferenceData.setBooleanPref("hide_icon", SettingsActivity.this, true);
                try {
                    ComponentName componentToDisable = new ComponentName("com.valledor.secretbox", "com.valledor.secretbox.SplashScreenActivity");
                    getPackageManager().setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    Logcat.e(TAG, "Hide App Icon Error : " + e.toString());
                }
            }
        }
        catch (Exception e) {}
    }

    private void setupSpinner() {
        try {
            // The array order defines the positions used by loadLanguage (0 = Arabic through 6 =
            // Portuguese). Inserting or reordering an item here means updating both mappings.
            String[] items = new String[] {
                    getString(R.string.Arabic),
                    getString(R.string.English),
                    getString(R.string.Persian),
                    getString(R.string.Spanish),
                    getString(R.string.French),
                    getString(R.string.Polish),
                    getString(R.string.Portuguese)
            };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerLanguage.setAdapter(adapter);
            spinnerLanguage.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        } catch (Exception e) {}
    }

    /**
     * Applies the saved language by replacing the default locale and the base context
     * configuration. It then finishes the activity and relaunches it with the same intent, so
     * every string reloads. A null or empty code does nothing and does not restart.
     */
    private void setLocale() {
        try {
            String language = PreferenceData.getStringPref("language", SettingsActivity.this);
            if ((language != null) && (language.length() > 0)) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } catch (Exception e) {}
    }

    /**
     * Saves the language chosen at each position and passes a language to the billing SDK, then
     * restarts through setLocale.
     */
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The first callback comes from the initial selection, not from the user
            if(isFirstLoad) {
                isFirstLoad = false;
            } else {
                // Only positions 0 and 1 pass their own code to the billing SDK. Positions 2 to 6
                // pass "en" to it, even though the app preference stores their real code.
                if(pos == 0) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "ar");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("ar");
                } else if(pos == 1) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "en");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                } else if(pos == 2) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "fa");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                } else if(pos == 3) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "es");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                } else if(pos == 4) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "fr");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                } else if(pos == 5) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "pl");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                } else if(pos == 6) {
                    PreferenceData.setStringPref("language", SettingsActivity.this, "pt");
                    MobileArts_Billing.getInstance(SettingsActivity.this).setLanguage("en");
                }
                setLocale();
            }
        }

        /**
         * No action is needed because a selection always remains after setup.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Registered only while the billing screen is open. It forwards each PAYMENT_EVENT string to
     * the shared tracker, with ERROR_MSG as the value when present and an empty string otherwise.
     * It relies on Global.maTracker having been created in the upgrade click before registration.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("PAYMENT_EVENT");
                // Defaults to an empty string so the tracker always gets a value, even when the
                // intent has no error extra.
                String value = "";
                if (intent.hasExtra("ERROR_MSG")) {
                    value = intent.getStringExtra("ERROR_MSG");
                }
                Global.maTracker.sendEvent(
                        message,
                        value,
                        new EventTrackerListener() {
                            @Override
                            public void onSendEventComplete(JSONObject response) {
                                Logcat.e(TAG, "Event sent sucessfull: " + response.toString());
                            }

                            @Override
                            public void onSendEventError(String error) {
                            }
                        }, context);

                Logcat.e(TAG, "receiver Got message: " + message);
                Logcat.e(TAG, "receiver Got value: " + value);
            } catch (Exception e) {
                Logcat.e(TAG, "receiver Exception: " + e.toString());
            }
        }
    };

    /**
     * The only button sends the user to the same sign-up screen as the set-pass-key row. The
     * dialog has no cancel button, but it can still be dismissed without choosing.
     */
    void alertForSetPassKey(String msg) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(msg);
        bld.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent data_intent = new Intent(SettingsActivity.this, SignUpInActivity.class);
                data_intent.putExtra("position", "0");
                startActivity(data_intent);
            }
        });
        Logcat.d(TAG, "Showing alert dialog: " + msg);
        bld.create().show();
    }

    /**
     * Cancel just closes the dialog. Upgrade records an "upgrade" event, prepares the payment
     * values, starts listening for payment events and opens the billing screen for a result.
     */
    private void showPremiumDialog(String msg) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(msg);
            bld.setNegativeButton(getString(R.string.cancel), null);
            bld.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // The shared tracker may not exist yet on this path, so it is created
                        // lazily with the session id read in onCreate.
                        if(Global.maTracker == null) {
                            Global.maTracker = new MATracker(SettingsActivity.this, session_id);
                        }

                        Global.maTracker.sendEvent(
                                "upgrade",
                                "Ok",
                                new EventTrackerListener() {
                                    @Override
                                    public void onSendEventComplete(JSONObject response) {
                                        Logcat.e(TAG, "Event_upgrade sent successfully: " + response.toString());
                                    }

                                    @Override
                                    public void onSendEventError(String error) {
                                    }
                                }, SettingsActivity.this);

                        Utility.setPaymentValues(SettingsActivity.this);

                        // Registration must come before the billing activity starts so that no
                        // payment event is missed. The matching unregister is at the top of
                        // onActivityResult.
                        LocalBroadcastManager.getInstance(SettingsActivity.this)
                                .registerReceiver(mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));

                        Intent intent = new Intent(SettingsActivity.this, MobileArts_BillingActivity.class);
                        intent.putExtra("FromWhere", "InsideApp");
                        // The result comes back to onActivityResult tagged with BILLING_CODE.
                        startActivityForResult(intent, BILLING_CODE);
                    } catch (Exception e) {}
                }
            });
            bld.show();
        } catch (Exception e) {}
    }

    /**
     * The public signature taking a View is the form an android:onClick layout attribute calls. It
     * builds a mailto URI with a subject and a body of app and device details, then offers an
     * email chooser.
     */
    public void onclickFeedback(View v) {
        PackageInfo pInfo;
        // Defaults are kept if the package lookup fails, so the body then shows an empty version
        // name and version code 0.
        String versionName = "";
        int versionCode = 0;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }
        catch (Exception e) {
            Logcat.e(TAG, "PackageInfo catch: " + e.getMessage());
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("mailto:").append(getString(R.string.support_email));
        buffer.append("?subject=").append(getString(R.string.email_subject));
        buffer.append("&body=").append(
                "\n\n----------------------------\nApp information\n\n" +
                        "App name: " + getString(R.string.app_name) + "\n" +
                        "App version code: " + versionCode + "\n" +
                        "App version name: " + versionName + "\n" +
                        "App package id: " + getPackageName() + "\n" +
                        "Android version: " + Build.VERSION.RELEASE + "\n" +
                        "Build DEVICE: " + Build.DEVICE + "\n" +
                        "Build MODEL: " + Build.MODEL + "\n" +
                        "Build SERIAL: " + Build.SERIAL + "\n" +
                        "Build PRODUCT: " + Build.PRODUCT + "\n" +
                        "Build BOARD: " + Build.BOARD + "\n" +
                        "Build DISPLAY: " + Build.DISPLAY + "\n" +
                        "Build MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                        "Build BOOTLOADER: " + Build.BOOTLOADER + "\n" +
                        "Detected phone language: " + (Locale.getDefault().toString()) +
                        "\n\n----------------------------\n\n");

        // Only spaces are percent-encoded. For example, "App name: SecretBox" becomes
        // "App%20name:%20SecretBox", and other characters go into the URI as they are.
        String uri = buffer.toString().replace(" ", "%20");

        Intent intent = Intent.createChooser(
                new Intent(Intent.ACTION_SENDTO,Uri.parse(uri)),
                getString(R.string.email_subject));
        startActivity(intent);
    }

    /**
     * On confirmation, clears the pass-key flag and the stored email, password and folder values.
     * It then calls updateUI directly, because no resume follows a dialog, so the screen switches
     * to its signed-out layout at once.
     */
    public void onclickSignOut(View view) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(getString(R.string.sign_out_confirmation));
        bld.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PreferenceData.setBooleanPref("ispasskeyset", SettingsActivity.this, false);
                PreferenceData.setStringPref("user_email", SettingsActivity.this, null);
                PreferenceData.setStringPref("password", SettingsActivity.this, null);
                PreferenceData.setStringPref("amazon_folder", SettingsActivity.this, null);
                updateUI();
            }
        });
        bld.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Logcat.d(TAG, "Showing alert dialog for sign out");
        bld.create().show();
    }

    /**
     * Opens the notifications screen with an ID of "-1".
     */
    public void onclickNotification(View view) {
        Intent intent = new Intent(SettingsActivity.this, NotificationsActivity.class);
        intent.putExtra("ID", "-1");
        startActivity(intent);
    }

    /**
     * Shows the billing SDK's unsubscribe text. A null result from the SDK shows a network-problem
     * message instead.
     */
    public void onclickAboutService(View view) {
        Spanned Unsubway = MobileArts_Billing.getUnsubway(this);
        if (Unsubway == null) {
            MobileArts_Dialogs.showAlertDialog(this, "Network problem, please try later");
        }
        else {
            MobileArts_Dialogs.showAlertDialog(this, Unsubway);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logcat.e(TAG, "onActivityResult");

        // Unregisters the receiver before checking the request code, so it is removed whatever
        // activity returned. This balances the registration made when the upgrade button was
        // pressed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);

        if(requestCode == BILLING_CODE) {
            if (resultCode == RESULT_OK) {

                // Tracking happens only when the result is OK, the billing status reads as paid,
                // and the user was not already subscribed. This keeps an existing subscriber from
                // being counted again.
                boolean billing_success = MobileArts_Billing.getBillingStatus(this);
                if (billing_success) {
                    boolean isAlreadySubscribed = MobileArts_Billing.getIsAlreadySubscribed(this);
                    if(!isAlreadySubscribed) {
                        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                        Adjust.trackEvent(event);

                        // The tracker is created here too, because this activity may have been
                        // recreated while the billing screen was open.
                        if(Global.maTracker == null) {
                            Global.maTracker = new MATracker(this, session_id);
                        }
                        String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(SettingsActivity.this);
                        Global.maTracker.DumpRelatedTo("AdjustDump", msisdn, SettingsActivity.this);
                    }
                }
            }

            // A cancelled result is only logged. The premium-dependent UI is refreshed by onResume
            // in any case.
            if (resultCode == RESULT_CANCELED) {
                Logcat.e(TAG, "Result: Payment Unsuccessful");
            }
        }
    }
}
