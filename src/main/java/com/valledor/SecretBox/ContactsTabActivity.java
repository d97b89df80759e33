/*
 * Shows the private contacts stored in the app's own database as a searchable list, where tapping
 * a row opens it for editing, a floating menu leads to a contact picker or a manual-entry screen,
 * and a header row switches to the groups tab. onCreate opens the database before initGlobal wires
 * the views and listeners and does the first load; onResume reloads from the database each time
 * the screen returns and shows or hides ads by billing status. Each load stores its result in
 * result and mContactList and rebuilds the adapter, and the search box filters mContactList into
 * mPrivateContactFilter and swaps in a second adapter. Two AsyncTask classes run the same queries
 * off the UI thread behind a progress dialog, and saveContact writes a name and mobile number into
 * the system contacts provider, optionally under the first account that getUsernameLong finds.
 */
package com.valledor.SecretBox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.PrivateContactAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Screen holding the contact list, its search box and the add menu; every load, filter and menu
 * change runs on the UI thread through the methods below.
 */
public class ContactsTabActivity extends AppCompatActivity {

    private static final String TAG = "ContactsTabActivity";
    /**
     * Full list from the most recent successful load; filterContacts reads from it, so searches
     * always run over the whole set, not the previous match.
     */
    private ArrayList<PrivateContacts> mContactList;
    private ListView listView;
    /**
     * Replaced on every load and every keystroke; the item-click listener reads this field at
     * click time, so a tapped position maps into whichever list, full or filtered, is currently
     * shown.
     */
    PrivateContactAdapter adapter;
    private RelativeLayout relativeTabGroups;
    private RelativeLayout relativeEmpty;
    private EditText editSearch;
    private Menu mMenu;
    /**
     * Set just before the contact picker opens and cleared on the next onResume.
     */
    private boolean isFromContactPicker = false;
    /**
     * One list instance reused for every search: it is cleared and refilled, then handed to a
     * fresh filtered adapter.
     */
    private ArrayList<PrivateContacts> mPrivateContactFilter = new ArrayList<>();
    /**
     * Latest query result; the menu-toggle listener checks it to decide whether the empty-state
     * view comes back when the add menu closes.
     */
    private ArrayList<PrivateContacts> result;
    private int textlength = 0;
    private int mPosition = -1;
    private String mTitle;
    private FloatingActionButton floatingAddFromContacts;
    private FloatingActionMenu menuAdd;
    private FloatingActionButton floatingInputManually;
    private ActionBar mActionBar;
    /**
     * While true, the Up button leaves edit mode through actionBarCloseClick instead of finishing
     * the activity.
     */
    private boolean editPressed = false;

    /**
     * The database must be opened before initGlobal, because initGlobal ends by querying contacts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        DatabaseFunctions.openDB(ContactsTabActivity.this);
        initGlobal();
    }


    /**
     * Only the home/Up item gets special handling; every item, home included, is still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (editPressed) {
                actionBarCloseClick();
                editPressed = false;
            } else {
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by both floating buttons and dispatched on the view id; the menu is closed with
     * animation before the next screen starts, and the picker intent carries "from" set to 1.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.floating_add_from_contacts:
                    isFromContactPicker = true;
                    Intent intent = new Intent(ContactsTabActivity.this, ContactPickerActivity.class);
                    intent.putExtra("from", 1);
                    menuAdd.close(true);
                    startActivity(intent);
                    break;
                case R.id.floating_input_manually:
                    Intent intentManually = new Intent(ContactsTabActivity.this, AddManuallyActivity.class);
                    menuAdd.close(true);
                    startActivity(intentManually);
                    break;
            }
        }
    };

    /**
     * Reloads the list on every return to the foreground, so contacts added or edited on other
     * screens show up; an exception skips the rest of the block, but super.onResume still runs.
     */
    @Override
    public void onResume() {
        try {
            if (MobileArts_Billing.getBillingStatus(ContactsTabActivity.this)) {
                AdMob.hideAds(ContactsTabActivity.this);
            } else {
                AdMob.showAds(ContactsTabActivity.this);
            }

            if (isFromContactPicker) {
                isFromContactPicker = false;
                result = new ArrayList<>();
                getContactListOnUI();
            } else {
                result = new ArrayList<>();
                getContactListOnUI();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * The action bar setup has its own try, so a missing action bar does not stop the view wiring.
     * The list starts hidden behind the empty-state view until the load at the end decides which
     * one to show.
     */
    private void initGlobal() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
        } catch (Throwable t) {

        }
        try {
            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
            relativeTabGroups = (RelativeLayout) findViewById(R.id.relative_tab_groups);
            menuAdd = (FloatingActionMenu) findViewById(R.id.menu_add);
            floatingAddFromContacts = (FloatingActionButton) findViewById(R.id.floating_add_from_contacts);
            floatingInputManually = (FloatingActionButton) findViewById(R.id.floating_input_manually);
            listView = (ListView) findViewById(R.id.listview_contact);
            relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            editSearch = (EditText) findViewById(R.id.edittext_search);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);
            floatingAddFromContacts.setOnClickListener(clickListener);
            floatingInputManually.setOnClickListener(clickListener);
            // Opening the groups tab finishes this activity and turns off the transition
            // animation, so the two tabs swap in place rather than stacking.
            relativeTabGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsTabActivity.this, GroupsTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            // Toggles the menu first, then picks the button colour from the state it ends up in.
            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuAdd.toggle(true);
                    if (menuAdd.isOpened()) {
                        menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                    } else {
                        menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                    }
                }
            });

            // Opening the menu blanks the title, hides Up and hides the empty view; closing
            // restores the action bar and shows the empty view again only when result is null or
            // empty.
            menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened) {
                        menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                        // Hide the title and back button while the add menu is open
                        try {
                            mActionBar.setTitle("");
                            mActionBar.setHomeButtonEnabled(false);
                            mActionBar.setDisplayHomeAsUpEnabled(false);
                        } catch (Throwable t) {

                        }
                        relativeEmpty.setVisibility(View.GONE);
                    } else {
                        menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                        modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
                        if (result != null && result.size() > 0) {
                            relativeEmpty.setVisibility(View.GONE);
                        } else {
                            relativeEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Filtering runs on each text change, and any exception it raises surfaces as a short
            // toast.
            editSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count) {
                    try {
                        filterContacts(s);
                    } catch (Exception e) {
                        Toast.makeText(ContactsTabActivity.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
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


            // First load, run once the views and listeners exist so the empty view and list can be
            // toggled.
            result = new ArrayList<>();
            getContactListOnUI();
        } catch (Exception e) {
        }

    }

    /**
     * The Throwable catch also covers a null action bar, so the call never throws.
     */
    private void modifyActionBar(int title, int icon, boolean show) {
        try {
            mActionBar.setTitle(title);
            mActionBar.setHomeAsUpIndicator(icon);
            mActionBar.setHomeButtonEnabled(show);
            mActionBar.setDisplayHomeAsUpEnabled(show);
        } catch (Throwable t) {

        }
    }

    /**
     * Leaves edit mode: menu item 0 is shown and items 1 and 2 are hidden, so mMenu needs at least
     * three items. If any step throws, the later steps (showing the add button, resetting the bar,
     * refreshing the adapter) are skipped without notice.
     */
    private void actionBarCloseClick() {
        try {
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Queries on the UI thread. A non-empty result shows the list and rebuilds its adapter, while
     * a null result, an empty result or an exception shows the empty view instead.
     */
    private void getContactListOnUI() {
        try {
            result = DatabaseFunctions.getContacts();
            if (result != null && result.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                relativeEmpty.setVisibility(View.GONE);
                mContactList = result;
                loadContactList();
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute" + e.toString());
        }
    }


    /**
     * Same flow as getContactListOnUI, but only for contacts in the given group.
     */
    private void getContactByGroupIdOnUI(int id) {
        try {
            result = DatabaseFunctions.getContactsByGroupId(id);
            if (result != null && result.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                relativeEmpty.setVisibility(View.GONE);
                mContactList = result;
                loadContactList();
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute" + e.toString());
        }
    }

    /**
     * Group query run in the background; params[0] is the group id. The dialog cannot be dismissed
     * by back or by an outside touch, so it stays until onPostExecute. Menu item 0 is shown only
     * when contacts were found.
     */
    public class getContactListbyId extends AsyncTask<Integer, Integer, ArrayList<PrivateContacts>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ContactsTabActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setMessage(getString(R.string.reading_contacts));

            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PrivateContacts> doInBackground(Integer... params) {
            // This local shadows the activity's result field, so the field is not updated by this
            // task.
            ArrayList<PrivateContacts> result = null;
            try {
                result = DatabaseFunctions.getContactsByGroupId(params[0]);
            } catch (Exception e) {
                Logcat.e(TAG, "Get Contacts Backgourn" + e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<PrivateContacts> result) {
            try {
                pd.dismiss();
                if (result != null && result.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    mMenu.getItem(0).setVisible(true);
                    mContactList = result;
                    loadContactList();
                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    mMenu.getItem(0).setVisible(false);
                }
            } catch (Exception e) {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                mMenu.getItem(0).setVisible(false);
                Logcat.e(TAG, "On Post Execute" + e.toString());
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Background version of the full load; the params are ignored. Unlike the group task, its
     * dialog keeps the default cancelable setting.
     */
    public class getContactList extends AsyncTask<String, Integer, ArrayList<PrivateContacts>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ContactsTabActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setMessage(getString(R.string.reading_contacts));

            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PrivateContacts> doInBackground(String... params) {
            ArrayList<PrivateContacts> result = null;
            try {
                result = DatabaseFunctions.getContacts();
            } catch (Exception e) {
                Logcat.e(TAG, "Get Contacts Backgourn" + e.toString());
            }
            return result;
        }

        /**
         * Same view and menu handling as the group task: an empty, null or failed result hides the
         * list and menu item 0.
         */
        @Override
        protected void onPostExecute(ArrayList<PrivateContacts> result) {
            try {
                pd.dismiss();
                if (result != null && result.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    mMenu.getItem(0).setVisible(true);
                    mContactList = result;
                    loadContactList();
                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    mMenu.getItem(0).setVisible(false);
                }
            } catch (Exception e) {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                mMenu.getItem(0).setVisible(false);
                Logcat.e(TAG, "On Post Execute" + e.toString());
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Builds a new adapter over mContactList each time. A tap sends the tapped contact's id as the
     * "id" extra to the edit screen.
     */
    private void loadContactList() {

        try {
            adapter = new PrivateContactAdapter(ContactsTabActivity.this, mContactList);


            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    PrivateContacts contact = (PrivateContacts) adapter.getItem(position);
                    Intent intent = new Intent(ContactsTabActivity.this, EditContactActivity.class);
                    intent.putExtra("id", contact.getId());
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            Logcat.e(TAG, "Load Contact List" + e.toString());
        }

    }

    /**
     * Case-insensitive substring search using Locale.ENGLISH, so lowercasing does not change with
     * the device language. A contact is matched on name first, and its number is checked only when
     * the name misses, so no contact is added twice. Example: typing "Jo" becomes "jo"; "John"
     * matches on name, while "Maria" stays out unless her number contains "jo". An empty query is
     * contained in every name, so it lists everyone. A null name or number throws partway through,
     * which leaves the previous adapter on screen.
     */
    private void filterContacts(CharSequence s) {
        try {
            if (mContactList != null && mContactList.size() > 0) {
                mPrivateContactFilter.clear();

                // Keep contacts whose name or number contains the search text
                for (int i = 0; i < mContactList.size(); i++) {
                    if (textlength <= mContactList.size()) {
                        String name = mContactList.get(i).getUserName();
                        String number = mContactList.get(i).getNumber();
                        name = name.toLowerCase(Locale.ENGLISH).toString();
                        // Lowering the query again on each pass gives the same value, because
                        // lowercasing an already-lowered string changes nothing.
                        s = s.toString().toLowerCase(Locale.ENGLISH).toString();
                        if (name.contains(s)) {
                            mPrivateContactFilter.add(mContactList.get(i));
                        } else {
                            // The number is compared as stored, without lowercasing; digits and
                            // symbols are unaffected by case anyway.
                            if (number.contains(s)) {
                                mPrivateContactFilter.add(mContactList.get(i));
                            }
                        }
                    }
                }
                // The filtered adapter also gets the extra argument 1 and the lowered query
                // string.
                adapter = new PrivateContactAdapter(ContactsTabActivity.this, mPrivateContactFilter, 1, s.toString());
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adds one contact to the system provider in a single applyBatch call. When isGoogle is 1, the
     * contact goes under the first matching account; otherwise the account type and name stay
     * null. A null name or number simply leaves that data row out. A failed batch is logged and
     * shows no toast.
     */
    private void saveContact(String DisplayName, String MobileNumber, int isGoogle) {
        String account_type = null;
        String account_name = null;
        try {
            if (isGoogle == 1) {
                account_type = "com.google";
                account_name = getUsernameLong(ContactsTabActivity.this);
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // This raw-contact insert must stay at index 0, because the name and phone rows take
            // their RAW_CONTACT_ID from it by back reference.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account_type)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account_name)
                    .build());

            if (DisplayName != null) {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, DisplayName)
                        .build());
            }

            if (MobileNumber != null) {
                ops.add(ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MobileNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }

            try {
                getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, ops);
                Toast.makeText(ContactsTabActivity.this, getString(R.string.contact_restore_successfully), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Logcat.e(TAG, "Save Contact Exception" + e.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the name of the first account of type "com.google" that AccountManager reports, or
     * null when there is none. Every account name is logged at error level along the way.
     */
    public static String getUsernameLong(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
            Logcat.e("DGEN ACCOUNT", "CALENDAR LIST ACCOUNT/" + account.name);
        }
        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            return possibleEmails.get(0);
        }
        return null;
    }


}
