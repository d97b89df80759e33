/*
 * Lets a user sign in with email and password, or ask for a forgotten passcode by email, against a
 * remote HTTP API that answers in JSON. The sign-in button validates the fields, checks
 * connectivity and starts the signIn task. The forgot-password link uses the stored email, or asks
 * for one in a dialog, and then starts getPassCode. Each task shows a progress dialog, builds a
 * query URL with percent-encoded user input, fetches JSON off the main thread, and parses it into
 * the shared fields mMessage and mErrorCode before branching on the code. A successful sign-in
 * writes the credentials and account details to preferences and finishes the host activity.
 */
package com.valledor.SecretBox.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.MenuActivity;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignInFragment extends Fragment {

	private static final String tag = "SignInFragment";
	
	private Dialog dialog;
	private Button buttonSignIn;
	private TextView textForgotPass;
	private EditText edittextPassword,edittextEmail;
	/**
	 * mMessage and mErrorCode are written by readJSONData or readJSONDataSinIn and read straight
	 * afterwards in onPostExecute. readJSONData sets them only when its keys are present, so a
	 * reply missing a key keeps the value left by the previous request.
	 */
	private String mMessage,mEmail;
	private int mErrorCode;
	
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			
			// Inflated with a null parent, so the container's layout params are not applied; if
			// inflation throws, mView stays null and null is returned.
			mView = inflater.inflate(R.layout.fragment_login,null);
			
			initGlobals();
			
		} catch (Exception e) {
		}
		return mView;
	}//---onCreateView

	private void initGlobals() {
		
		edittextPassword = (EditText) mView.findViewById(R.id.edittext_password);
		edittextEmail = (EditText) mView.findViewById(R.id.edittext_email);
		buttonSignIn = (Button) mView.findViewById(R.id.button_sign_in);
		textForgotPass = (TextView)mView.findViewById(R.id.text_forgot_pass);
		
		
		buttonSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// Emptiness is checked before length, so an empty password gets the "enter
					// password" toast rather than the minimum-length one; "ab" passes this check
					// and then fails the length check.
					if (checkTextForNotNull()) {
					
						if (checkPasswordLength()) {
							
							mEmail = edittextEmail.getText().toString().trim();
							// Both values are trimmed, so " abc " is sent as "abc"; onPostExecute
							// trims the field again when it stores the password.
							String passcode = edittextPassword.getText().toString().trim();
							
							String lang= PreferenceData.getStringPref("language", getActivity());
							
							if (Utility.isOnline(getActivity())) {
								// The argument order email, passcode, language must match
								// params[0], params[1] and params[2] in signIn.doInBackground.
								new signIn().execute(mEmail,passcode,lang);
							}else{
								Toast.makeText(getActivity(), R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
							}
		
						} else {
							Logcat.e(tag, "onButtonSingnInClick checkPasswordLength");
						}
					} else {
						Logcat.e(tag, "onButtonSingnInClick checkTextForNotNull");
					}
					
				} catch (Exception e) {
					Logcat.e(tag, "onButtonSingnInClick error" + e.toString());
				}
				
			}
		});//-----------------------------------------------buttonSignIn onClickListener
		
		
		textForgotPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String lang= PreferenceData.getStringPref("language", getActivity());
				String email = PreferenceData.getStringPref("user_email", getActivity());
				
				// Only null sends the user to the dialog; any stored string, empty included, goes
				// straight to the request.
				if (email != null) {
					
					if (Utility.isOnline(getActivity())) {
						new getPassCode().execute(email,lang);
					}else{
						Toast.makeText(getActivity(), R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
					}
					
				} else {
					
					showEmailDialogue(lang);
					
				}
				
				
			}
		});
		
	}//---initGlobals
	
	public void showEmailDialogue(final String lang){
		 AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		 alert.setTitle(getString(R.string.enteremail));

		 // Set an EditText view to get user input 
		 final EditText input = new EditText(getActivity());
		 alert.setView(input);

		 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
			// Unlike the sign-in field, this text is not trimmed, and an empty entry still starts
			// the request.
			String email = input.getText().toString();
			
			if (Utility.isOnline(getActivity())) {
				new getPassCode().execute(email,lang);
			}else{
				Toast.makeText(getActivity(), R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
			}
		 }
		 });
		 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		 {
		 public void onClick(DialogInterface dialog, int whichButton) {
		  }
		 });
		 alert.show();
		
	}
	
/**
 * Returns true only when both trimmed fields are non-empty; the password is checked first, so at
 * most one toast appears, and an exception yields false.
 */
private boolean checkTextForNotNull() {
		
		boolean mCorrect = false;
		
		try {
			if (edittextPassword.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
			}else if (edittextEmail.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.enter_your_email_id), Toast.LENGTH_LONG).show();
			} else {
				mCorrect = true;
			}
			
		} catch (Exception e) {
			Logcat.e(tag, "Check Text For Null: "+e.toString());
		}
		
		return mCorrect;
	}//--------------checkTextForNotNull
	
	/**
	 * Starts true and becomes false on a trimmed password shorter than 3 characters or on an
	 * exception; for example, "12" has length 2, so a toast is shown and false is returned.
	 */
	private boolean checkPasswordLength() {
		
		boolean mLength = true;
		
		try {
			if (edittextPassword.getText().toString().trim().length() < 3) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_minimum_three_digit), Toast.LENGTH_LONG).show();
				mLength = false;
			}
					
		} catch (Exception e) {
			Logcat.e(tag, "checkPasswordLength: "+e.toString());
			mLength = false;
		}
		
		return mLength;
	}//-------------checkPasswordLength
	
	/**
	 * Expects params email and language, and fetches a passcode-restore reply whose "Result" text
	 * is shown to the user.
	 */
	public class getPassCode extends AsyncTask<String, Integer, JSONObject>
	{
		ProgressDialog pd;
		String deviceId;

		@Override
		protected void onPreExecute() 
		{

			try {
				pd = new ProgressDialog(getActivity());
				pd.setMessage(getActivity().getString(R.string.processing_msg));
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				deviceId = MobileArts_PhoneDetails.getDeviceId(getActivity());
			} 
			catch (Exception e) 
			{

			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject object = null;
			try {
				MobileArts_JSONParser jParser = new MobileArts_JSONParser();
				// Only the email is percent-encoded; the language value is appended as it comes
				// from preferences.
				String urlToCall = "https://backend.example/secretbox/Apis/Main/restorepincode?email="+urlEncode(params[0])+"&language="+params[1]+"&version=1";
				// Any exception is swallowed, leaving object null, which onPostExecute reports as
				// a retrieval error.
				object = jParser.getJSONFromUrl(urlToCall);

			} catch (Exception e) {

			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) 
		{
			// getActivity() and getString() need the fragment to be attached, so the task stops
			// here when it is not.
			if (!isAdded()) {
				return; // the screen was left or rotated while the request ran
			}
			pd.dismiss();
			if (result != null)
			{
				
					
					// The message from "Result" is shown in a plain dialog whatever the error
					// code.
					readJSONData(result);
					if(mErrorCode == 0){
						alert(mMessage);
					}else{
						alert(mMessage);
					}
			
						
			}//---if result is not null
			else {
				Utility.alert(getActivity(), getString(R.string.error), getString(R.string.error_retrieving_user));
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads the capitalized keys "Result" and "Error"; a missing key leaves the field unchanged,
	 * and a parse exception is ignored.
	 */
	public void readJSONData(JSONObject result){
		try {
			
			if (result.has("Result")) {
				mMessage=result.getString("Result");
			}
			if (result.has("Error")) {
				mErrorCode=result.getInt("Error");
			}
			
		} catch (Exception e) {
			
		}
	}
	
	void alert(String msg)
	{
		try{
			AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
			bld.setMessage(msg);
			bld.create().show();
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Uses lowercase keys, and a reply without "error" is treated as a failure. For example,
	 * {"errordescription":"x"} ends with mErrorCode 1 and the generic server-connection message,
	 * replacing "x".
	 */
	public void readJSONDataSinIn(JSONObject result){
		try {
			
			if (result.has("errordescription")) {
				mMessage=result.getString("errordescription");
			}
			if (result.has("error")) {
				mErrorCode=result.getInt("error");
			} else {
				
				mErrorCode=1;
				mMessage = getString(R.string.error_in_connect_with_server);
				
			}
			
		} catch (Exception e) {
			
		}
	}
	
	// user input is percent-encoded so characters like '&' or '#' survive in the query string
	private static String urlEncode(String value) {
		// String.valueOf turns a null argument into the text "null" before encoding; "a&b" becomes
		// "a%26b" and a space becomes "+".
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	public class signIn extends AsyncTask<String, Integer, JSONObject> {

		ProgressDialog pd;
		String email="";
		
		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
			Logcat.e(tag, "signIn onPreExecute");
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			Logcat.e(tag, "signUp doInBackground");
			
			// The service id comes from a string resource; email and password are encoded, and the
			// language is appended as passed.
			String url = "https://backend.example/secretbox/Apis/apis/Login"+"?serviceid="+getString(R.string.serviceId)+"&type=signin&email="+urlEncode(params[0])+"&password="+urlEncode(params[1])+"&language="+params[2];
			
			email = params[0];
			MobileArts_JSONParser jParser = new MobileArts_JSONParser();
			// getJSONFromUrl's result is returned as is; a null result is handled in onPostExecute
			// as a retrieval error.
			JSONObject jsonObj = jParser.getJSONFromUrl(url);
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			Logcat.e(tag, "signIn result: "+result);
			if (!isAdded()) {
				return; // the screen was left or rotated while the request ran
			}
			// The dialog is dismissed only if it exists and is still showing.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					
					readJSONDataSinIn(result);
					
					// Code 0 means success, and code 1 shows the server message in a dialog; any
					// other code is only logged, with no feedback to the user.
					if (mErrorCode == 0) {//---if successfully signin
						
						// The password is read from the field again at completion time rather than
						// taken from the value that was sent.
						PreferenceData.setStringPref("password", getActivity(), edittextPassword.getText().toString().trim());
						PreferenceData.setBooleanPref("ispasskeyset", getActivity(), true);
						PreferenceData.setStringPref("user_email", getActivity(),mEmail);
						String foldername;
						// get folder name
						if (result.has("userId")) {
							foldername = result.getString("userId");
							Logcat.e(tag, "folderName: "+foldername);
							PreferenceData.setStringPref("amazon_folder",getActivity(), ""+foldername);
						}
						// get folder size
						if (result.has("foldersize")) {
							foldername = result.getString("foldersize");
							Logcat.e(tag, "folderSize: "+foldername);
							PreferenceData.setStringPref("uploaded_files_size",getActivity(), ""+foldername);
						}
						// This only finishes the current activity, whereas checkUser opens
						// MenuActivity when "Result" is absent.
						getActivity().finish();
						
							
					} else if (mErrorCode == 1){
						Utility.alert(getActivity(), getString(R.string.error), mMessage);
					}else{
						Logcat.e(tag, "error message:  "+mMessage);
					}
					
				} catch (Exception e) {
					// A JSON exception while reading userId or foldersize lands here and shows the
					// wrong-credentials message, even though the earlier preferences are already
					// written.
					Utility.alert(getActivity(), getString(R.string.error),getString(R.string.username_pass_wrong));
				}
				
			} else {
				Utility.alert(getActivity(), getString(R.string.error),getString(R.string.error_retrieving_user));
			}

			super.onPostExecute(result);

		}

	}//---class signIn
	
	/**
	 * Takes params email, passcode and language, and parses the reply with readJSONData, so
	 * "Result" serves as both the error message and the folder name.
	 */
	public class checkUser extends AsyncTask<String, Integer, JSONObject> {

		ProgressDialog pd;
		String email="";
		
		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
			Logcat.e(tag, "checkUser onPreExecute");
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			Logcat.e(tag, "checkUser doInBackground");

			String url = "https://backend.example/secretbox/Apis/Main/CheckUser"+"?email="+urlEncode(params[0])+"&passcode="+urlEncode(params[1])+"&language="+params[2]+"&version=1";
			

			// the passcode part is left out of the log
			Logcat.e(tag, "checkUser url: "+url.substring(0, url.indexOf("&passcode=")));
			
			email = params[0];
			MobileArts_JSONParser jParser = new MobileArts_JSONParser();
			JSONObject jsonObj = jParser.getJSONFromUrl(url);
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			Logcat.e(tag, "checkUser result: "+result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					
					readJSONData(result);
					
					// Stores mEmail, the value from the last sign-in click, rather than this
					// task's own email field.
					if (mErrorCode == 0) {//---if successfully signin
						
						PreferenceData.setStringPref("password", getActivity(), edittextPassword.getText().toString().trim());
						PreferenceData.setBooleanPref("ispasskeyset", getActivity(), true);
						PreferenceData.setStringPref("user_email", getActivity(),mEmail);
						String foldername;
						
						// With "Result" present, its value is stored as the folder and the
						// activity finishes; otherwise MenuActivity is started before the current
						// one finishes.
						if (result.has("Result")) {
							foldername = result.getString("Result");
							Logcat.e(tag, "foldername: "+foldername);
							PreferenceData.setStringPref("amazon_folder",getActivity(), ""+foldername);
							getActivity().finish();
						}else{
							Intent intent = new Intent(getActivity(), MenuActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
											
						
					} else {
						// Every non-zero code shows the message, unlike signIn, which only logs
						// codes other than 0 and 1.
						Utility.alert(getActivity(), getString(R.string.error), mMessage);
					}
					
				} catch (Exception e) {
					Utility.alert(getActivity(), getString(R.string.error),getString(R.string.username_pass_wrong));
				}
				
			} else {
				Utility.alert(getActivity(), getString(R.string.error),getString(R.string.error_retrieving_user));
				
			}

			super.onPostExecute(result);

		}

	}//---class checkUser
	
}//---class SignInFragment
