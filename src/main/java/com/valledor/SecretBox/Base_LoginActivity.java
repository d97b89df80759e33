/*
 * A numeric keypad passcode screen. Digit buttons append to the password field, and OK compares
 * the trimmed entry with the stored "password" preference. Without a "fromWhere" extra, a match
 * opens the menu screen and closes this one. With the extra, a match starts a background server
 * check, and the screen finishes with RESULT_OK or RESULT_CANCELED, storing the returned folder
 * name on success. The forgot link asks the server to restore the passcode for the stored email.
 * Both background tasks report through mErrorCode and mMessage, which readJSONData fills before
 * either task reads them.
 */
package com.valledor.SecretBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import org.json.JSONObject;

import java.net.URLEncoder;

public class Base_LoginActivity extends AppCompatActivity {
    public static final String TAG = "Base_LoginActivity";

    private Button buttonOk;


    private TextView textviewForgotPass;


    private EditText edittextPassword;


    /**
     * Error code from the last parsed server response; 0 is treated as success. It starts at 0 and
     * keeps its previous value when a response has no "Error" key.
     */
    private int mErrorCode;


    /**
     * Text of the "Result" key from the last parsed response: the folder name after a successful
     * user check, or the message shown after a passcode restore request.
     */
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            try {
                // requestWindowFeature has to run before setContentView; if either window call
                // throws, the error is only logged and the layout is still set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                Logcat.e("requestWindowFeature", "Exception" + e.toString());
            }
            setContentView(R.layout.activity_login);
            initGlobal();
            // Must run after initGlobal, because it uses textviewForgotPass, which is only looked
            // up there.
            showHideForgotPassButton();
        } catch (Exception e) {
            Logcat.e("error", "error in login: " + e.toString());
        }

    }
    @Override
    protected void onPause() {

        super.onPause();

    }
    private void initGlobal() {
        try {

            buttonOk= (Button) findViewById(R.id.button_ok);

            textviewForgotPass= (TextView) findViewById(R.id.text_forgot_pass);

            edittextPassword= (EditText) findViewById(R.id.edittext_password);

            // OK starts disabled; the digit handlers enable it once the entry is longer than two
            // characters.
            buttonOk.setEnabled(false);
        } catch (Exception ex) {
            Logcat.e("error", "initGlobal: " + ex.toString());
        }
    }
    private void showHideForgotPassButton() {
        try {
            String fromProtectedFiles = null;
            if (getIntent().hasExtra("fromWhere"))
                fromProtectedFiles = getIntent().getStringExtra("fromWhere");
            // Any non-null extra value, even an empty string, hides the forgot link; the link
            // becomes invisible but still takes up its space.
            if (fromProtectedFiles != null) {
                textviewForgotPass.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exc) {
            Logcat.e("error", "showHideForgotPassButton: " + exc.toString());
        }
    }
    public  void onButtonOkClick(View view){
        try {
            String password = PreferenceData.getStringPref("password",
                    this);
            // Only the typed text is trimmed, not the stored value. On a mismatch the field is
            // cleared and a toast asks for the correct code, but OK is not disabled again.
            if (password.equals(edittextPassword.getText()
                    .toString().trim())) {
                String fromProtectedFiles = null;
                if (getIntent().hasExtra("fromWhere"))
                    fromProtectedFiles = getIntent().getStringExtra(
                            "fromWhere");
                if (fromProtectedFiles != null) {
                    String useremail=PreferenceData.getStringPref("user_email", this);
                    String language=PreferenceData.getStringPref("language", this);
                    // Order matters: checkUser reads these as params[0] email, params[1] passcode
                    // and params[2] language.
                    new checkUser().execute(useremail,password,language);
                } else {
                    // Without the extra there is no server round trip; a local match alone is
                    // enough.
                    startHomeActivity("login");
                }

            } else {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.please_enter_correct_access_code),
                        Toast.LENGTH_LONG).show();
                edittextPassword.setText("");

            }
        } catch (Exception exc) {
            Logcat.e("error", exc.toString());
        }
    }
    public void onButtonForgotPinClick(View v){
        String language=PreferenceData.getStringPref("language", this);
        String useremail=PreferenceData.getStringPref("user_email", this);
        // getPassCode reads params[0] as the email and params[1] as the language.
        new getPassCode().execute(useremail,language);
    }
    /**
     * Picks the next screen from Mode and the "ispasskeyset" flag. SignUpInActivity is used only
     * when Mode is not "login" and the flag is true; the only caller here passes "login", so
     * MenuActivity is opened. finish() removes this screen, so Back does not return to it.
     */
    private void startHomeActivity(String Mode) {
        try {
            Intent mItent;
            boolean isSetKey=PreferenceData.getBooleanPref("ispasskeyset", Base_LoginActivity.this);
            if (!Mode.equals("login") && isSetKey) {
                mItent = new Intent(this, SignUpInActivity.class);
            }else{
                mItent = new Intent(this, MenuActivity.class);
            }
            startActivity(mItent);
            this.finish();

        } catch (Exception e) {
            Logcat.e(TAG, "startHomeActivity error" + e.toString());

        }

    }
    /**
     * Every digit handler does the same thing with its own digit. OK is enabled from the third
     * character on: "12" plus "1" gives "121", length 3, so OK is enabled.
     */
    public void onButton1Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "1";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }
    }
    public void onButton2Click(View view){
        String storeNum = edittextPassword.getText()
                .toString();

        storeNum = storeNum + "2";

        edittextPassword.setText("" + storeNum);
        if (storeNum.length() > 2)
            buttonOk.setEnabled(true);
    }
    public void onButton3Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "3";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton4Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "4";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton5Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "5";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton6Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "6";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton7Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "7";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton8Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "8";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton9Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "9";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    public void onButton0Click(View view) {
        try {

            String storeNum = edittextPassword.getText()
                    .toString();

            storeNum = storeNum + "0";

            edittextPassword.setText("" + storeNum);
            if (storeNum.length() > 2)
                buttonOk.setEnabled(true);
        } catch (Exception exc) {

        }

    }
    /**
     * Clears the whole entry and disables OK together, keeping the button state consistent with
     * the empty field.
     */
    public void onButtonExitClick(View view) {
        edittextPassword.setText("");
        buttonOk.setEnabled(false);
    }
    /**
     * Removes the last character. OK is disabled when the length before deletion is under 4: "123"
     * becomes "12" and OK is disabled, while "1234" becomes "123" and OK stays enabled. On an
     * empty field, substring(0, -1) throws, the exception is swallowed, and nothing changes.
     */
    public void onButtonDelClick(View view) {
        try {
            String storeNum = edittextPassword.getText()
                    .toString();
            String removedNum = storeNum.substring(0,
                    storeNum.length() - 1);

            edittextPassword.setText("" + removedNum);
            if (storeNum.length() < 4)
                buttonOk.setEnabled(false);
        } catch (Exception exc) {

        }
    }
    /**
     * Shows the message in a dialog whose single neutral button only dismisses it; any error while
     * building the dialog is ignored.
     */
    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            bld.create().show();

        } catch (Exception exc) {
        }
    }
    /**
     * Checks the stored email and passcode against the server while a progress dialog blocks the
     * screen. The outcome is handed back to the calling activity through setResult.
     */
    public class checkUser extends  AsyncTask<String, Integer, JSONObject>
    {ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Base_LoginActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            // Non-cancelable, both by Back and by outside touches, so the user cannot interact
            // until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd. show();
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the email is URI-encoded; the passcode and language are appended as they are,
            // followed by a fixed version=1.
            String url="https://dev.appbackend.example/secretbox/Apis/Main/CheckUser?email="+Uri.encode(params[0])+"&passcode="+params[1]+"&language="+params[2]+"&version=1";

            MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
            // The parser's result, which may be null, is passed straight to onPostExecute, where
            // null is handled as a failed request.
            JSONObject response = jsonParser.getJSONFromUrl(url);

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The dialog is dismissed first, so it is gone on every one of the three exit paths
            // below.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if(response!=null){
                try {
                    readJSONData(response);
                    // Code 0 stores mMessage under "amazon_folder" and returns RESULT_OK. Any
                    // other code, or an exception while parsing, shows the wrong-credentials alert
                    // and returns RESULT_CANCELED.
                    if(mErrorCode==0) {
                        PreferenceData.setStringPref("amazon_folder", Base_LoginActivity.this, mMessage);
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }else {
                        Utility.alert(Base_LoginActivity.this, getString(R.string.error), getString(R.string.username_pass_wrong));
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_CANCELED, returnIntent);
                        finish();
                    }
                } catch (Exception e) {
                    Utility.alert(Base_LoginActivity.this, getString(R.string.error), getString(R.string.username_pass_wrong));
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();

                }

            }else{

                // A null response, such as from a failed request, returns RESULT_CANCELED with a
                // toast instead of an alert.
                Toast.makeText(Base_LoginActivity.this,"Error Retriving foldername",Toast.LENGTH_LONG).show();

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();

            }
            super.onPostExecute(response);
        }
    }
    /**
     * Both keys are optional, and a missing key leaves its field unchanged from the previous
     * response. A getString or getInt failure is swallowed, so a bad "Error" value leaves the old
     * code in place.
     */
    private void readJSONData(JSONObject response) {
        try {
            if(response.has("Result")){
                mMessage=response.getString("Result");
            }
            if(response.has("Error")){
                mErrorCode=response.getInt("Error");
            }
        } catch (Exception e) {
        }

    }
    /**
     * Asks the server to restore the passcode for the stored email and shows the server's reply.
     */
    public class getPassCode extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Set in onPreExecute from the imported phone-details helper.
         */
        String deviceId;
        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(Base_LoginActivity.this);
                pd.setMessage(getApplicationContext().getString(R.string.processing_msg));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                deviceId= MobileArts_PhoneDetails.getDeviceId(Base_LoginActivity.this);
            } catch (Exception exc) {

            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jobj = null;
            try {
                MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                // Here the email is URL-encoded as UTF-8; String.valueOf turns a null email into
                // the text "null". Any exception, including encoding or network errors, leaves
                // jobj null.
                String URL = "https://dev.appbackend.example/secretbox/Apis/Main/restorepincode?email="+URLEncoder.encode(String.valueOf(params[0]), "UTF-8")+"&language="+params[1]+"&version=1";

                jobj = jsonParser
                        .getJSONFromUrl(URL);
            } catch (Exception exc) {

            }
            return jobj;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            pd.dismiss();
            if (response != null) {
                try {
                    readJSONData(response);
                    // Success shows the server message in a plain dialog with no title; a non-zero
                    // code shows the same message under an error title.
                    if(mErrorCode==0){
                        alert(mMessage);
                    }else{
                        Utility.alert(Base_LoginActivity.this, getString(R.string.error), mMessage);
                    }

                } catch (Exception exc) {

                }
            } else {
                // Reached when doInBackground returned null, whether from a failed request or a
                // caught exception.
                Utility.alert(Base_LoginActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(response);
        }

    }

}
