/*
 * Changes the user's passkey. The save button checks that all three fields are filled, that the
 * device is online, that the current field equals the stored "password" preference, and that the
 * new and confirm fields are equal. It then sends email, old and new passcode to the UpdateUser
 * API in resetpasskeyApi. On an error code of 0 the new password and email are saved and a dialog
 * closes the screen; otherwise the server's Result text or a generic error is shown. Two text
 * watchers share the matching flag to switch the eye icons on the new and confirm fields; the
 * icons are visual only and do not gate saving.
 */
package com.valledor.SecretBox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetPasswordActivity extends AppCompatActivity {

    private ActionBar mActionBar;
    private Button mButtonSave;
    private EditText mTextCurrentPassword, mTextNewPassword, mTextConfirmPassword;

    /**
     * Result text from the last response, shown as the error message when the error code is not 0.
     */
    private String mMessage;
    /**
     * Starts at 0 and is only overwritten when a response has an "Error" key, so a reply without
     * that key is handled as success in onPostExecute.
     */
    private int mErrorCode;

    /**
     * Captured when Save is tapped; newPass is later written to preferences, so the stored value
     * is what the field held at tap time, not later edits.
     */
    String curPass = null, newPass = null, confirmPass = null, currentPassword, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initGlobal();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initGlobal() {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // exception is swallowed so the screen still loads.
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.reset_passkey);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable t) {
            // ignore
        }

        mButtonSave = (Button) findViewById(R.id.button_save);

        mTextCurrentPassword = (EditText) findViewById(R.id.edittext_current_password);
        mTextNewPassword = (EditText) findViewById(R.id.edittext_new_password);
        mTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirm_password);

        mTextNewPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Works on trimmed text with a 3-character threshold. If the fields were marked
                // matching, any edit here clears the mark; otherwise equality is re-checked.
                // Example: new "abc", confirm "abc" is matching; typing "abcd" clears it; deleting
                // back to "abc" finds them equal and sets it again.
                if (mTextNewPassword.getText().toString().trim().length() >= 3) {
                    mTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password_active, 0);
                    if (matching) {
                        mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password, 0);
                        matching = false;
                    } else {
                        if (mTextNewPassword.getText().toString().trim().equals(mTextConfirmPassword.getText().toString().trim())) {
                            mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password_active, 0);
                            matching = true;
                        }
                    }
                } else {
                    // Under 3 characters both fields show the inactive icon, whatever the confirm
                    // field holds.
                    mTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password, 0);
                    mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password, 0);
                    matching = false;
                }

            }
        });

        mTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Always resets to inactive first, then marks matching only when both trimmed
                // fields have at least 3 characters and are equal.
                mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password, 0);
                matching = false;

                if (mTextNewPassword.getText().toString().trim().length() >= 3
                        && mTextConfirmPassword.getText().toString().trim().length() >= 3) {

                    if (mTextNewPassword.getText().toString().trim().equals(mTextConfirmPassword.getText().toString().trim())) {
                        mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_password_active, 0);
                        matching = true;
                    }
                }

            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stored values are read on every tap, so the check uses the password saved by the
                // last successful reset.
                currentPassword = PreferenceData.getStringPref("password", ResetPasswordActivity.this);
                email =PreferenceData.getStringPref("user_email", ResetPasswordActivity.this);

                curPass = mTextCurrentPassword.getText().toString();
                newPass = mTextNewPassword.getText().toString();
                confirmPass = mTextConfirmPassword.getText().toString();

                // Each check shows its own message and stops; the network call only starts when
                // all four pass.
                if (checkNotNull()) {
                    if(Utility.isOnline(ResetPasswordActivity.this)) {
                        // Compares the raw field text, not trimmed, with the stored password
                        // before anything is sent to the server.
                        if (currentPassword.equals(curPass)) {
                            if (mathPassword()) {
                                // Argument order must match str[0], str[1] and str[2] in
                                // doInBackground: email, old passcode, new passcode.
                                new resetpasskeyApi().execute(email,curPass, newPass);
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, "Confirm password not match", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(ResetPasswordActivity.this, "Current password not matched", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ResetPasswordActivity.this,getString(R.string.No_Internet_Connection),Toast.LENGTH_LONG).show();

                    }
                }

            }
        });
    }

    /**
     * Checks fields top to bottom and sets an error only on the first empty one; only length 0
     * fails, so a field of spaces passes.
     */
    private boolean checkNotNull() {
        boolean continueSave = false;
        if (mTextCurrentPassword.getText().toString().length() == 0) {
            mTextCurrentPassword.setError("Required " + mTextCurrentPassword.getHint());
        } else if (mTextNewPassword.getText().toString().length() == 0) {
            mTextNewPassword.setError("Required " + mTextNewPassword.getHint());
        } else if (mTextConfirmPassword.getText().toString().length() == 0) {
            mTextConfirmPassword.setError("Required " + mTextConfirmPassword.getHint());
        } else {
            continueSave = true;
        }
        return continueSave;
    }

    /**
     * Exact, untrimmed comparison, so "abc " and "abc" fail here even though the watchers show
     * them as matching.
     */
    private boolean mathPassword() {
        boolean result = false;
        String pssw = mTextNewPassword.getText().toString();
        String confpass = mTextConfirmPassword.getText().toString();
        if (pssw.equals(confpass)) {
            result = true;
        }
        return result;
    }

    class resetpasskeyApi extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Shadows the activity's email field; set from str[0] in the background and saved to
         * preferences on success.
         */
        String email ="";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ResetPasswordActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            // Not cancellable, so the user cannot tap Save again while the request is in flight.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... str) {
            String json_url = "https://dev.api-host.example/secretbox/Apis/Main/UpdateUser?email=" + encodeParam(str[0])
                    + "&oldpasscode=" + encodeParam(str[1]) + "&newpasscode=" + encodeParam(str[2]) + "&version=1";
            email = str[0];
            MobileArts_JSONParser parser = new MobileArts_JSONParser();
            // onPostExecute treats a null result as failure to get the user record.
            return parser.getJSONFromUrl(json_url);
        }

        // Query parameter values are URL-encoded so that special characters cannot alter the request
        private String encodeParam(String value) {
            try {
                // String.valueOf turns a null argument into "null" before encoding; UTF-8 is
                // always supported, so the catch only satisfies the checked exception.
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return String.valueOf(value);
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            Logcat.e("ResetPassword", "resetpasskeyApi result: " + json);
            if (json != null) {
                try {
                    // readJSONData swallows its own parse errors, so the catch below mainly covers
                    // failures while saving preferences or building the dialog.
                    readJSONData(json);
                    if (mErrorCode == 0) {

                        // Saved so that the next reset's current-password check compares against
                        // the new value.
                        PreferenceData.setStringPref("password", ResetPasswordActivity.this, newPass);
                        PreferenceData.setBooleanPref("ispasskeyset", ResetPasswordActivity.this, true);
                        PreferenceData.setStringPref("user_email", ResetPasswordActivity.this, email);

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ResetPasswordActivity.this);
                        // Not cancellable: the only way out is OK, which dismisses the dialog and
                        // closes the screen.
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.Updated_successfully));
                        builder.setMessage(getString(R.string.password_reset_sucessfully));

                        builder.setNeutralButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        d.dismiss();
                                        finish();
                                    }
                                });
                        builder.create().show();


                    }else {
                        Utility.alert(ResetPasswordActivity.this,
                                getString(R.string.error), mMessage);
                    }
                } catch (Exception e) {
                    Utility.alert(ResetPasswordActivity.this,
                            getString(R.string.error), getString(R.string.problem_occured_while_resettin_password));
                }
            } else {
                Utility.alert(ResetPasswordActivity.this,
                        getString(R.string.error), getString(R.string.error_retrieving_user));

            }

            super.onPostExecute(json);
        }

    }

    /**
     * Missing keys leave the previous values in place; a non-numeric "Error" makes getInt throw,
     * which is swallowed and leaves mErrorCode unchanged.
     */
    private void readJSONData(JSONObject json) {
        try {
            if (json.has("Result")) {
                mMessage = json.getString("Result");
            }

            if (json.has("Error")) {
                mErrorCode = json.getInt("Error");
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Shared by both text watchers: true while the confirm field shows the active icon.
     */
    private boolean matching = false;

}
