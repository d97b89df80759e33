/*
 * Lets the user pick contacts and turns them into the app's private-contact records, with the
 * behaviour chosen by the integer "from" extra. In mode 1 the checked phone contacts are collected
 * and a yes/no dialog decides whether each is also deleted from the phone before saving. Mode 2
 * lists stored private contacts and rewrites the marked ones with the group, block option and
 * template passed in the intent. Any other mode saves the checked phone contacts with those group
 * settings. Every save goes through saveCountactIntoDatabase, and the activity finishes once the
 * selection has been handled.
 */
package com.valledor.SecretBox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ContactPickerAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.ContactPicker;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactPickerActivity extends AppCompatActivity {

	/**
	 * Phone contacts loaded in modes 1 and 3; checked state is read from these objects, not from
	 * the filtered copy, when saving.
	 */
	private ArrayList<ContactPicker> contactList;

	private ListView listView;
	private EditText editSearch;
	private ContactPickerAdapter contactAdapter;
	/**
	 * Reused by every search: cleared and refilled on each keystroke rather than reallocated.
	 */
	private ArrayList<ContactPicker> contactsFilter = new ArrayList<ContactPicker>();
	/**
	 * Stored private contacts loaded by getContactList; stays null until that task returns a
	 * non-empty list.
	 */
	private ArrayList<PrivateContacts> mPrivateContact;
	private ArrayList<PrivateContacts> mPrivateContactFilter = new ArrayList<PrivateContacts>();
	private int textlength = 0;
	/**
	 * Static handle to the Save action view, replaced each time the options menu is built.
	 */
	public static TextView tv;
	private int mIntentValue = 0;
	private int mGroupId = 0;
	private String mGroupName;
	private int mBlockOption = 0;
	private int mTemplateId = 0;
	private String mTitle = "";
	/**
	 * Ids of checked phone contacts, shared between the Save tap in mode 1 and the dialog listener
	 * that acts on them.
	 */
	private List<String> mPhoneContactId = new ArrayList<String>();
	private ActionBar mActionbar;
	private static final String TAG = "ContactPickerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_contact);

		// Must run before initGlobal, because fillListView branches on mIntentValue read here.
		getIntentValue();
		if (MobileArts_Billing.getBillingStatus(this)) {
			AdMob.hideAds(ContactPickerActivity.this);
		} else {
			AdMob.showAds(ContactPickerActivity.this);
		}
		initGlobal();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A custom action view is used, so taps reach the listener set on this view rather than
		// onOptionsItemSelected.
		tv = new TextView(this);
		tv.setText(this.getString(R.string.hide));
		tv.setTextColor(this.getResources().getColor(R.color.white));
		tv.setPadding(0, 0, 25, 0);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(18);
		menu.add(0, R.id.actionBarTextSave, 1, R.string.save)
				.setActionView(tv)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mIntentValue == 1) {

					if (contactList != null && contactList.size() > 0) {
						// Collected afresh on each tap, so a dismissed dialog leaves no stale ids.
						mPhoneContactId.clear();
						for (int i = 0; i < contactList.size(); i++) {
							if (contactList.get(i).isChecked()) {
								mPhoneContactId.add(contactList.get(i).getId());
							}
						}
						if (Utility.arrayListToStringArray(mPhoneContactId) != null) {
							for (int i = 0; i < Utility
									.arrayListToStringArray(mPhoneContactId).length; i++) {
								Logcat.e(TAG,
										"Ids "
												+ Utility
														.arrayListToStringArray(mPhoneContactId)[i]);
							}
						}
						// Nothing is deleted or saved until the user answers this dialog.
						showDialog();
					}

				} else if (mIntentValue == 2) {

					// Only entries marked in the adapter are updated; the activity closes after
					// the loop whatever each update returns.
					if (mPrivateContact != null && mPrivateContact.size() > 0) {
						for (int i = 0; i < mPrivateContact.size(); i++) {

							if (mPrivateContact.get(i).getIsMarked()) {
								boolean result = DatabaseFunctions
										.updateContact(
												mPrivateContact.get(i).getId(),
												mPrivateContact.get(i)
														.getUserName(),
												mGroupId, mBlockOption,
												mTemplateId, false);

								if (result) {
									Logcat.e(TAG, "Update Successful");
								} else {
									Logcat.e(TAG, "Update Not Successful");
								}
							}
						}
						finish();
					}

				} else {

					// Covers mode 3 and any other value; each checked phone contact is saved with
					// the group, block option and template taken from the intent.
					if (contactList != null && contactList.size() > 0) {

						for (int i = 0; i < contactList.size(); i++) {
							if (contactList.get(i).isChecked()) {
								PrivateContacts contact = new PrivateContacts();
								contact.setPhoneContactId(contactList.get(i)
										.getId());
								contact.setUserName(contactList.get(i)
										.getName());
								contact.setNumber(contactList.get(i)
										.getNumber());
								contact.setImage("null");
								contact.setIsPrivate(false);
								contact.setBlockTypeId(mBlockOption);
								contact.setGroupId(mGroupId);
								contact.setTempletId(mTemplateId);
								contact.setIsGoogle(contactList.get(i)
										.isGoogle());
								saveCountactIntoDatabase(contact);

							}
						}
						// Reached only when contactList has entries; with an empty or null list
						// the tap does nothing and the screen stays open.
						finish();
					}
				}
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow enabled in getIntentValue simply closes the picker.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads optional extras, keeping the field defaults for any that are absent; the title starts
	 * as the generic string and is replaced by groupName when given.
	 */
	private void getIntentValue() {

		try {

			mActionbar = getSupportActionBar();
			mActionbar.setElevation(0);
			mActionbar.setDisplayHomeAsUpEnabled(true);
			mTitle = getResources().getString(R.string.select_contacts);
			Intent intent = getIntent();
			if (intent.hasExtra("from")) {
				mIntentValue = intent.getIntExtra("from", 0);
			}
			if (intent.hasExtra("groupId")) {
				mGroupId = intent.getIntExtra("groupId", 0);
			}
			if (intent.hasExtra("groupName")) {
				mGroupName = intent.getStringExtra("groupName");
				mTitle = mGroupName;
			}
			if (intent.hasExtra("groupBlockTypeId")) {
				mBlockOption = intent.getIntExtra("groupBlockTypeId", 0);
			}
			if (intent.hasExtra("groupTemplateId")) {
				mTemplateId = intent.getIntExtra("groupTemplateId", 0);
			}
			mActionbar.setTitle("" + mTitle);
		} catch (Exception ex) {
		}
	}

	private void initGlobal() {

		try {

			// Opened before the list is filled, since the list and the save paths all go through
			// DatabaseFunctions.
			DatabaseFunctions.openDB(this);
			listView = (ListView) findViewById(R.id.listview_contact);
			editSearch = (EditText) findViewById(R.id.edittext_search);

			editSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Runs the filter on every text change; a failure is shown as a toast instead
					// of ending the activity.
					try {
						filterContacts(s);
					} catch (Exception ex) {
						Toast.makeText(ContactPickerActivity.this,
								"Error : " + ex.toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			fillListView();
		} catch (Exception ex) {
		}
	}

	private void fillListView() {
		try {

			// Phone contacts are read on the calling thread, while the other modes load stored
			// contacts through an AsyncTask behind a progress dialog.
			if (mIntentValue == 1 || mIntentValue == 3) {
				contactList = ContactPicker.getContacts(this);
				if (contactList != null && contactList.size() > 0) {
					contactAdapter = new ContactPickerAdapter(ContactPickerActivity.this,
							contactList, "");
					listView.setAdapter(contactAdapter);
				}
			} else {
				new getContactList().execute();
			}

		} catch (Exception ex) {
			Logcat.e(TAG, "Fill List View: " + ex.toString());
		}
	}

	/**
	 * Keeps entries whose lowercased name or raw number contains the lowercased query, then
	 * installs a new adapter that receives the query. Example: typing "AN" keeps "Ana" and "Dan",
	 * and "555" keeps a number "0555123". An empty query matches every entry, because contains("")
	 * is true.
	 */
	private void filterContacts(CharSequence s) {
		try {

			if (mIntentValue == 1 || mIntentValue == 3) {
				if (contactList != null && contactList.size() > 0) {
					contactsFilter.clear();
					String contactName;
					String contactNumber;
					for (int i = 0; i < contactList.size(); i++) {
						if (textlength <= contactList.size()) {
							contactName = contactList.get(i).getName();
							contactNumber = contactList.get(i).getNumber();
							// Only the name is lowercased; numbers are compared as stored.
							contactName = contactName
									.toLowerCase(Locale.ENGLISH);
							s = s.toString().toLowerCase(Locale.ENGLISH);
							if (contactName.contains(s)
									|| contactNumber.contains(s)) {
								contactsFilter.add(contactList.get(i));
							}
						}
					}
					contactAdapter = new ContactPickerAdapter(ContactPickerActivity.this,
							contactsFilter, s.toString());
					listView.setAdapter(contactAdapter);
				}
			} else {
				if (mPrivateContact != null && mPrivateContact.size() > 0) {
					mPrivateContactFilter.clear();
					String contactName;
					String contactNumber;
					for (int i = 0; i < mPrivateContact.size(); i++) {
						if (textlength <= mPrivateContact.size()) {
							contactName = mPrivateContact.get(i).getUserName();
							contactNumber = mPrivateContact.get(i).getNumber();
							contactName = contactName
									.toLowerCase(Locale.ENGLISH);
							s = s.toString().toLowerCase(Locale.ENGLISH);
							if (contactName.contains(s)
									|| contactNumber.contains(s)) {
								mPrivateContactFilter.add(mPrivateContact
										.get(i));
							}
						}
					}
					// The constructor taking an extra 1 is the one used for PrivateContacts lists,
					// both here and in onPostExecute.
					contactAdapter = new ContactPickerAdapter(ContactPickerActivity.this,
							mPrivateContactFilter, 1, s.toString());
					listView.setAdapter(contactAdapter);
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Loads stored private contacts off the UI thread; onPreExecute and onPostExecute run on the
	 * UI thread, which allows the dialog and adapter work there.
	 */
	public class getContactList extends
			AsyncTask<Integer, Integer, ArrayList<PrivateContacts>> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ContactPickerActivity.this);
			pd.setTitle(getString(R.string.processing_msg));
			pd.setMessage(getString(R.string.reading_contacts));
			// The user cannot dismiss the dialog, so the list cannot be used before loading
			// completes.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<PrivateContacts> doInBackground(Integer... params) {

			ArrayList<PrivateContacts> result = null;

			try {
				result = DatabaseFunctions.getContacts();
			} catch (Exception ex) {
				Logcat.e(TAG, "Get Contacts Backgourn: " + ex.toString());
				// A failed read is passed on as null, which onPostExecute treats like an empty
				// result.
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<PrivateContacts> result) {

			try {

				pd.dismiss();

				// On an empty or null result mPrivateContact stays unset, so the list stays blank
				// and a Save tap in mode 2 does nothing.
				if (result != null && result.size() > 0) {
					mPrivateContact = result;
					contactAdapter = new ContactPickerAdapter(
							ContactPickerActivity.this, mPrivateContact, 1, "");
					listView.setAdapter(contactAdapter);
				}
			} catch (Exception ex) {
				Logcat.e(TAG, "On Post Execute: " + ex.toString());
			}

			super.onPostExecute(result);
		}
	}

	// Deletes the selected contacts from the phone and stores them as private contacts
	private void deleteBatch(String[] ids, Context context) {

		if (ids != null) {

			try {

				for (int i = 0; i < ids.length; i++) {
					// Looks up the picked contact by the id at the same position in
					// mPhoneContactId. If it cannot be found, the activity closes at once and the
					// remaining ids are not processed.
					ContactPicker contPick = getContactPickerFromPhoneId(mPhoneContactId.get(i).toString());
					if (contPick == null) {
						finish();
						return;
					}
					PrivateContacts contact = new PrivateContacts();

					contact.setPhoneContactId(contPick.getId());
					contact.setUserName(contPick.getName());
					contact.setNumber(contPick.getNumber());
					contact.setImage("null");
					// Contacts moved here are saved with block type, group and template all 0, not
					// the values from the intent.
					contact.setBlockTypeId(0);
					contact.setGroupId(0);
					contact.setTempletId(0);
					contact.setIsGoogle(contPick.isGoogle());

					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ContentResolver resolver = context.getContentResolver();
					// Removes every raw contact whose CONTACT_ID equals this id, as a batch
					// holding a single operation.
					ops.add(ContentProviderOperation
                            .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                    new String[] {ids[i].toString()})
                            .build());

					try {
						resolver.applyBatch(ContactsContract.AUTHORITY, ops);
						ops.clear();

						// isPrivate becomes true only when the phone deletion went through; on any
						// failure the record is still saved, with isPrivate false.
						contact.setIsPrivate(true);

					} catch (OperationApplicationException e) {
						Logcat.e(TAG, "Opetioan Application: " + e.toString());
						e.printStackTrace();
						contact.setIsPrivate(false);
					} catch (RemoteException e) {
						Logcat.e(TAG, "Remote Exception: " + e.toString());
						e.printStackTrace();
						contact.setIsPrivate(false);
					} catch (Exception ex) {
						Logcat.e(TAG, "Exception: " + ex.toString());
						ex.printStackTrace();
						contact.setIsPrivate(false);
					}
					saveCountactIntoDatabase(contact);
				}
				finish();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * After a successful insert, the new record is looked up again by phone number, and its id is
	 * passed when removing that number's call logs and SMS. Then the "logs imported" toast is
	 * shown. A failed save is only logged, and any exception is swallowed.
	 */
	private void saveCountactIntoDatabase(PrivateContacts privateContact) {

		try {
			boolean result = DatabaseFunctions.saveContact(privateContact);
			if (result) {
				String phNumber = privateContact.getNumber();
				PrivateContacts contact = DatabaseFunctions
						.getContactByNumber(phNumber);
				PhoneLog.deleteAllCallLogs(phNumber, this, contact.getId());
				PhoneLog.deleteSMS(this, "", phNumber, contact.getId());
				Toast.makeText(
						this,
						getResources().getString(R.string.phone_logs_imported),
						Toast.LENGTH_LONG).show();
				Logcat.e(TAG, "Result Success");
			} else {
				Logcat.e(TAG, "Result Not");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Yes moves the picked contacts, deleting them from the phone. No copies them into the
	 * database and leaves the phone entries in place.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteBatch(Utility.arrayListToStringArray(mPhoneContactId), ContactPickerActivity.this);
					break;

				case DialogInterface.BUTTON_NEGATIVE:

					// Same record as deleteBatch builds, with isPrivate false and group, block and
					// template set to 0.
					for (int i = 0; i < mPhoneContactId.size(); i++) {
						ContactPicker  contPick = getContactPickerFromPhoneId(mPhoneContactId.get(i).toString());
						if (contPick == null) {
							finish();
							return;
						}
						PrivateContacts contact = new PrivateContacts();

						contact.setPhoneContactId(contPick.getId());
						contact.setUserName(contPick.getName());
						contact.setNumber(contPick.getNumber());
						contact.setImage("null");
						contact.setIsPrivate(false);
						contact.setBlockTypeId(0);
						contact.setGroupId(0);
						contact.setTempletId(0);
						contact.setIsGoogle(contPick.isGoogle());

						saveCountactIntoDatabase(contact);
					}
					finish();
					break;
			}
		}
	};

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.are_you_sure_to_delete_contact_from_phone))
				.setPositiveButton(getString(R.string.yes), dialogClickListener)
				.setNegativeButton(getString(R.string.no), dialogClickListener)
				.show();
	}

	/**
	 * Linear search returning the first phone contact whose id string equals the given id, or null
	 * when none matches or contactList is empty.
	 */
	private ContactPicker getContactPickerFromPhoneId(String id) {

		ContactPicker mPicker = null;

		try {

			if (contactList != null && contactList.size() > 0) {

				for (int i = 0; i < contactList.size(); i++) {

					if (contactList.get(i).getId().equals(id)) {
						mPicker = contactList.get(i);
						break;
					}
				}
			}
		} catch (Exception ex) {
			Logcat.e(TAG, "Get Contact Picker Object: " + ex.toString());
		}
		return mPicker;
	}
}
