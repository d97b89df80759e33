/*
 * Collects an email, a passcode and its confirmation, checks them when the button is tapped, and,
 * when online, runs the signUp task. That task shows a blocking progress dialog, requests the
 * sign-up URL off the UI thread and handles the JSON reply back on it. The checks run in a fixed
 * order: empty email, empty passcode, passcode under three characters, then mismatch with the
 * confirmation. Only the first failing check shows a toast. mEmail is set at tap time so that
 * onPostExecute stores the email that was actually sent, not whatever the field holds later.
 */
package com.valledor.SecretBox.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The sign-up tab of SignUpInActivity: registers an email and passcode with the server (apis/Login,
 * type=signup), then keeps the same preferences as a sign-in and finishes the screen.
 */
public class SignUpFragment extends Fragment {

	private static final String tag = "SignUpFragment";

	private Button buttonSignUp;
	private EditText edittextEmail, edittextPassword, edittextConfirmPassword;
	private String mMessage, mEmail;
	private int mErrorCode;

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception from inflating or wiring the views is only logged; if inflation itself
		// threw, mView stays null and null is returned.
		try {
			mView = inflater.inflate(R.layout.fragment_sign_up, null);
			initGlobals();
		} catch (Exception e) {
			Logcat.e(tag, "onCreateView: " + e.toString());
		}
		return mView;
	}//---onCreateView

	private void initGlobals() {

		edittextEmail = (EditText) mView.findViewById(R.id.edittext_email);
		edittextPassword = (EditText) mView.findViewById(R.id.edittext_password);
		edittextConfirmPassword = (EditText) mView.findViewById(R.id.edittext_confirm_password);
		buttonSignUp = (Button) mView.findViewById(R.id.button_sign_up);

		buttonSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// && short-circuits, so checkPassword runs only once both fields are
					// non-empty, and one tap never shows two toasts.
					if (checkTextForNotNull() && checkPassword()) {

						mEmail = edittextEmail.getText().toString().trim();
						String passcode = edittextPassword.getText().toString().trim();
						String lang = PreferenceData.getStringPref("language", getActivity());

						if (Utility.isOnline(getActivity())) {
							// Parameter order email, passcode, language must match the params
							// indexes read in doInBackground.
							new signUp().execute(mEmail, passcode, lang);
						} else {
							Toast.makeText(getActivity(), R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Logcat.e(tag, "onButtonSignUpClick error" + e.toString());
				}
			}
		});
	}//---initGlobals

	private boolean checkTextForNotNull() {
		if (edittextEmail.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity(), R.string.enter_your_email_id, Toast.LENGTH_LONG).show();
		} else if (edittextPassword.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity(), R.string.please_enter_password, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}//---checkTextForNotNull

	private boolean checkPassword() {
		String passcode = edittextPassword.getText().toString().trim();
		// Length is counted after trimming, so " 12 " has length 2 and is rejected.
		if (passcode.length() < 3) {
			Toast.makeText(getActivity(), R.string.please_enter_minimum_three_digit, Toast.LENGTH_LONG).show();
		} else if (!passcode.equals(edittextConfirmPassword.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.passcode_not_match, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}//---checkPassword

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public class signUp extends AsyncTask<String, Integer, JSONObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.please_wait));
			// Neither back nor a touch outside closes the dialog, so it stays up until
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String url = Global.SIGNIN_SIGNUP_API + "serviceid=" + getString(R.string.serviceId) + "&type=signup&email="
					+ urlEncode(params[0]) + "&password=" + urlEncode(params[1]) + "&language=" + urlEncode(params[2]);
			return new MobileArts_JSONParser().getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Logcat.e(tag, "signUp result: " + result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// A reply without "error" counts as failure code 1; a non-integer "error"
					// throws and ends in the generic connection alert below.
					mErrorCode = result.has("error") ? result.getInt("error") : 1;
					mMessage = result.optString("errordescription", getString(R.string.error_in_connect_with_server));

					if (mErrorCode == 0) {//---if successfully signed up
						// The passcode is read again from the field rather than from the task
						// params. getString throws when userId or foldersize is missing, which
						// reaches the catch after the earlier preferences are already written.
						PreferenceData.setStringPref("password", getActivity(), edittextPassword.getText().toString().trim());
						PreferenceData.setBooleanPref("ispasskeyset", getActivity(), true);
						PreferenceData.setStringPref("user_email", getActivity(), mEmail);
						PreferenceData.setStringPref("amazon_folder", getActivity(), result.getString("userId"));
						PreferenceData.setStringPref("uploaded_files_size", getActivity(), result.getString("foldersize"));
						getActivity().finish();
					} else {
						Utility.alert(getActivity(), getString(R.string.error), mMessage);
					}
				} catch (Exception e) {
					Utility.alert(getActivity(), getString(R.string.error), getString(R.string.error_in_connect_with_server));
				}
			} else {
				// A null result means the request produced no JSON at all.
				Utility.alert(getActivity(), getString(R.string.error), getString(R.string.error_retrieving_user));
			}
			super.onPostExecute(result);
		}
	}//---class signUp

}//---class SignUpFragment
