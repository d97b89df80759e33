/*
 * Lets the user enter a name and number, choose a block action and, for one action, pick or manage
 * a stored message template, then saves all of it as one contact record. onCreate opens the
 * database, shows or hides ads by billing status and calls initGlobals, which finds the views,
 * reads group extras from the launching intent and sets every listener. Choosing spinner position
 * 2 shows the template panel and starts getTemplateList, whose result replaces mTemplatesList and
 * rebinds the list view; saving, editing and deleting a template each end by starting it again.
 * The Save action in the menu builds the contact from mBlockOption, mGroupId and mTemplateId,
 * which the listeners set beforehand.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ActionsAdapter;
import com.valledor.SecretBox.adapters.TemplateAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Actions;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.Template;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * When launched with a positive groupId, the screen locks the action spinner and shows the group's
 * template; otherwise the user chooses both freely.
 */
public class AddManuallyActivity extends AppCompatActivity {

    private static final String TAG = "AddManuallyActivity";
    private ActionBar mActionBar;
    public EditText edittextName;
    public EditText edittextPhone;
    public ImageView imageAdd;
    /**
     * Static, so each onCreate reassigns it to the spinner of the newest screen, and the listeners
     * below all use that one reference.
     */
    public static Spinner spinnerAction;
    private RelativeLayout relativeCustomMessage;
    public TextView textviewTemplate;
    public EditText edittextTemplate;
    public ListView listviewTemplate;
    /**
     * mPosition is the index in mTemplatesList of the template last long-pressed; mBlockOption
     * holds the chosen spinner position, 0 to 3, first seeded from groupBlockTypeId;
     * mUpdateTemplateId is the id of the template picked with Edit.
     */
    private int mPosition = -1, mBlockOption, mUpdateTemplateId;
    /**
     * True from choosing Edit until an update succeeds; while true, the add button calls
     * updateTemplate instead of saveTemplate.
     */
    private Boolean update = false;
    /**
     * Null until the first load returns rows, and replaced only by a non-empty result; the list
     * view's adapter is always built from it, so row positions index it directly.
     */
    public ArrayList<Template> mTemplatesList;
    public static int mTemplateId = 0, mGroupId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id that initGlobals looks up, or the casts and later
        // calls fail.
        setContentView(R.layout.activity_input_manully);

        // Open the database
        DatabaseFunctions.openDB(AddManuallyActivity.this);

        // AdMob Banner Ads
        if (MobileArts_Billing.getBillingStatus(AddManuallyActivity.this)) {
            AdMob.hideAds(AddManuallyActivity.this);
        } else {
            AdMob.showAds(AddManuallyActivity.this);
        }

        // Initializing Globals
        initGlobals();
    }

    private void initGlobals() {
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is swallowed, so the screen still works, just without a title or up arrow.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.add_contact);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable ignored) {
        }

        edittextName = (EditText) findViewById(R.id.edittext_contactName);
        edittextPhone = (EditText) findViewById(R.id.edittext_phoneNumber);
        spinnerAction = (Spinner) findViewById(R.id.spinner_action);
        relativeCustomMessage = (RelativeLayout) findViewById(R.id.relative_custom_message);
        textviewTemplate = (TextView) findViewById(R.id.textviewTemplate);
        imageAdd = (ImageView) findViewById(R.id.button_addtemplate);
        edittextTemplate = (EditText) findViewById(R.id.edittext_template);
        listviewTemplate = (ListView) findViewById(R.id.listview_template);

        // The template panel starts hidden; only spinner position 2 or a tap on the template label
        // opens it.
        relativeCustomMessage.setVisibility(View.GONE);


        setupSpinner();

        Intent intent = getIntent();

        // mGroupId and mTemplateId are static, so each launch starts without a group; an extra
        // that is present then overwrites its value.
        mGroupId = mTemplateId = 0;
        if (intent.hasExtra("groupId")) {
            mGroupId = intent.getIntExtra("groupId", 0);
        }
        if (intent.hasExtra("groupBlockTypeId")) {
            mBlockOption = intent.getIntExtra("groupBlockTypeId", 0);
        }

        if (intent.hasExtra("groupTemplateId")) {
            mTemplateId = intent.getIntExtra("groupTemplateId", 0);
        }


        // For a group, the spinner is moved to the group's block type and disabled, so the contact
        // gets the group's action and template; for example groupBlockTypeId 2 selects the third
        // entry.
        if (mGroupId > 0) {
            spinnerAction.setSelection(mBlockOption);
            setTemplateId(mTemplateId);
            spinnerAction.setEnabled(false);

        } else {
            spinnerAction.setEnabled(true);
        }


        // ***** on Visibility of Edit text if TextView Custom Message is Clicked *****
        textviewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In group mode the template is fixed, so a tap only keeps the panel closed.
                if (mGroupId > 0) {
                    relativeCustomMessage.setVisibility(View.GONE);
                } else {
                    relativeCustomMessage.setVisibility(View.VISIBLE);
                    setUpCustomMessageRelativeLayout();
                }
            }
        });

        // ***** on Click Event for ImageView addTemplate *****
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (update) {
                    updateTemplate();
                } else {
                    saveTemplate();
                }
            }
        });


        // ****** on OnItemClickListener for ListView Template ******
        listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // Picking a row makes it the contact's template and closes the panel; the label
                // shows the raw text, without the prefix that the spinner listener adds.
                textviewTemplate.setVisibility(View.VISIBLE);
                mTemplateId = mTemplatesList.get(position).getId();
                textviewTemplate.setText(mTemplatesList.get(position).getText().toString());
                relativeCustomMessage.setVisibility(View.GONE);
            }
        });

        // ****** on OnItemLongClickListener for ListView Template ******
        listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {

                Logcat.e(TAG, "is Custom: " + mTemplatesList.get(position).isCustomTemplate());

                // Only custom templates may be edited or deleted; returning true consumes the long
                // press, so the normal item click does not also pick the row.
                if (!mTemplatesList.get(position).isCustomTemplate()) {
                    Toast.makeText(AddManuallyActivity.this, R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom, Toast.LENGTH_LONG).show();
                } else {
                    openActionDialog(position);
                }
                return true;
            }
        });


        // Spinner Action SetOnItemSelectedListener
        spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Hidden first on every selection; only position 2 reopens it, and each position
                // stores its own index in mBlockOption.
                relativeCustomMessage.setVisibility(View.GONE);

                if (position == 0) {
                    textviewTemplate.setVisibility(View.GONE);
                    mBlockOption = 0;
                    Logcat.e(TAG, "Value: 0");
                }
                if (position == 1) {
                    textviewTemplate.setVisibility(View.GONE);
                    mBlockOption = 1;
                    Logcat.e(TAG, "Value: 1");
                }
                if (position == 2) {
                    mBlockOption = 2;
                    relativeCustomMessage.setVisibility(View.VISIBLE);
                    setUpCustomMessageRelativeLayout();
                    // With a chosen template the label shows the message string followed by its
                    // text, for example template 5 holding "Busy" shows that prefix plus "Busy";
                    // an empty stored text clears the label instead.
                    if (mTemplateId > 0) {
                        textviewTemplate.setVisibility(View.VISIBLE);
                        String template = DatabaseFunctions.getTemplateMessage(mTemplateId);
                        if (template.length() > 0) {
                            textviewTemplate.setText("" + getResources().getString(R.string.message) + template);
                        } else {
                            textviewTemplate.setText("");
                        }
                    } else {
                        textviewTemplate.setVisibility(View.GONE);
                    }
                }
                if (position == 3) {
                    textviewTemplate.setVisibility(View.GONE);
                    mBlockOption = 3;
                    Logcat.e(TAG, "Value: 3");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A custom TextView is used as the action view; clicks on it reach its own listener below,
        // not onOptionsItemSelected.
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.save));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setPadding(0, 0, 25, 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(18);

        menu.add(0, R.id.actionBarTextSave, 1, R.string.save).setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming, so a name of only spaces is
                // rejected with a toast.
                if (!edittextName.getText().toString().trim().isEmpty() && !edittextPhone.getText().toString().trim().isEmpty()) {
                    // Save Contact
                    PrivateContacts contacts = new PrivateContacts();
                    // Fixed values for a manual entry: phone contact id "0", the string "null" as
                    // image, not private and an isGoogle value of 0.
                    contacts.setPhoneContactId("0");
                    contacts.setUserName(edittextName.getText().toString().trim());
                    contacts.setNumber(edittextPhone.getText().toString().trim());
                    contacts.setImage("null");
                    contacts.setIsPrivate(false);
                    contacts.setIsGoogle(0);

                    // Without a group, the group id is 0 and the template is the one picked here.
                    if (mGroupId > 0) {
                        contacts.setBlockTypeId(mBlockOption);
                        contacts.setGroupId(mGroupId);
                        contacts.setTempletId(mTemplateId);
                    } else {
                        contacts.setBlockTypeId(mBlockOption);
                        contacts.setGroupId(0);
                        contacts.setTempletId(mTemplateId);
                    }

                    // On success the screen closes.
                    boolean isSaved = DatabaseFunctions.saveContact(contacts);
                    if (isSaved) {
                        Logcat.e(TAG, "Save Contacts saved");
                        finish();
                    } else {
                        // The screen stays open with the input, so the user can try again.
                        Logcat.e(TAG, "Save Contacts Not Save");
                        Toast.makeText(AddManuallyActivity.this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddManuallyActivity.this, R.string.enter_name_number, Toast.LENGTH_LONG).show();
                }

            }
        });

        // The item is added before the super call, so it appears in the bar as soon as the menu is
        // built.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finishing activity when clicked on menu home item
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen without saving.
            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    private void setupSpinner() {
        // The spinner's positions follow the order of Actions.getActions, and the selection
        // listener reads them as 0 to 3.
        ActionsAdapter mActionsAdapter = new ActionsAdapter(Actions.getActions(AddManuallyActivity.this), AddManuallyActivity.this);
        spinnerAction.setAdapter(mActionsAdapter);
    }

    private void setTemplateId(int templateId) {
        mTemplateId = templateId;

        // The label is only set for a positive id; it shows the stored text without any prefix.
        if (mTemplateId > 0) {
            textviewTemplate.setVisibility(View.VISIBLE);
            String template = DatabaseFunctions.getTemplateMessage(mTemplateId);
            textviewTemplate.setText(template);
        }
    }


    private void setUpCustomMessageRelativeLayout() {
        // Async task to get template List
        new getTemplateList().execute();
    }

    public void setTemplateList() {
        // A new adapter is made on each call, so the view always reflects the current
        // mTemplatesList.
        TemplateAdapter adapter = new TemplateAdapter(AddManuallyActivity.this, mTemplatesList);
        listviewTemplate.setAdapter(adapter);

    }


    // Delete and Edit Menu for Selected Item
    private void openActionDialog(int position) {
        // The position is kept for the later edit and delete calls, which index mTemplatesList
        // with it. It stays -1 until the first long press.
        mPosition = position;
        // The chosen entry is later matched by its text, so the edit and delete labels must
        // differ.
        List<String> list = Arrays.asList(getResources().getString(R.string.edit_option), getResources().getString(R.string.delete_option));
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddManuallyActivity.this);
        builder.setTitle(R.string.actions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // edit message
                if (items[item].equals(getResources().getString(R.string.edit_option))) {
                    // Loads the text into the editor and remembers its id; the update flag makes
                    // the next add-button tap save this edit.
                    edittextTemplate.setText("" + mTemplatesList.get(mPosition).getText());
                    mUpdateTemplateId = mTemplatesList.get(mPosition).getId();
                    update = true;
                }
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option))) {
                    // delete message
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddManuallyActivity.this);
                    // Both buttons share dialogClickListener, which acts only on the positive
                    // button.
                    builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }

            }
        }).create().show();
    }

    /**
     * Acts on mTemplatesList at mPosition as it stands when the user confirms.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A template still assigned to any contact is refused with a toast and left in
                    // place.
                    if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId())) {
                        Toast.makeText(AddManuallyActivity.this, R.string.You_cannot_delete_this_template_because_its_assigned_to_contact, Toast.LENGTH_LONG).show();
                    } else {
                        boolean isDeleted = DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId());
                        if (isDeleted) {
                            Toast.makeText(AddManuallyActivity.this, R.string.message_Deleted, Toast.LENGTH_LONG).show();
                            // A deleted template can no longer be the contact's choice.
                            if (mTemplatesList.get(mPosition).getId() == mTemplateId) {
                                mTemplateId = 0;
                                textviewTemplate.setVisibility(View.GONE);
                            }
                            // Async task to get template List
                            new getTemplateList().execute();
                        } else {
                            Toast.makeText(AddManuallyActivity.this, R.string.message_Not_Delete, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };


    public void saveTemplate() {
        // Prefixing "" always yields a String; the text is not trimmed, so a message of only
        // spaces passes the length check and is stored.
        String message = "" + edittextTemplate.getText().toString();

        // Check if message is empty
        if (message.length() == 0) {
            Toast.makeText(AddManuallyActivity.this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
        } else {
            // On success the editor is cleared and the list reloaded so the new template appears.
            boolean isSave = DatabaseFunctions.saveTemplate(message, true);
            if (isSave) {
                edittextTemplate.setText("");
                // Async task to get template List
                new getTemplateList().execute();
            } else {
                Toast.makeText(AddManuallyActivity.this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Update the custom message
    private void updateTemplate() {
        // Any exception is only logged, leaving the editor text and the update flag as they were.
        try {
            String message = "" + edittextTemplate.getText().toString();

            if (message.length() == 0) {
                Toast.makeText(AddManuallyActivity.this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
            } else {
                // Edits the template chosen with Edit, even if another was deleted since.
                boolean isUpdate = DatabaseFunctions.updateTemplate(mUpdateTemplateId, message);

                if (isUpdate) {
                    // Clearing the flag makes the next add-button tap create a new template again.
                    edittextTemplate.setText("");
                    update = false;
                    new getTemplateList().execute();
                } else {
                    Toast.makeText(AddManuallyActivity.this, R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "UpdateTemplate: " + e.toString());
        }
    }


    // getTemplate Class
    private class getTemplateList extends AsyncTask<String, Integer, ArrayList<Template>> {
        /**
         * Modal and not cancelable, so the user cannot act on the old list while it loads; it is
         * dismissed in onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(AddManuallyActivity.this);
            pd.setTitle(getResources().getString(R.string.Get_message));
            pd.setMessage(getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Template> doInBackground(String... params) {
            // Stays null if the query throws; onPostExecute treats null like an empty list.
            ArrayList<Template> list = null;
            try {
                list = DatabaseFunctions.getTemplates();
            } catch (Exception ignored) {
            }
            return list;

        }

        @Override
        protected void onPostExecute(ArrayList<Template> result) {
            try {
                // Dismissed before the list is bound, so the dialog closes even if binding throws.
                pd.dismiss();
                // A null or empty result leaves mTemplatesList and the current adapter unchanged.
                if (result != null && result.size() > 0) {
                    mTemplatesList = result;
                    // Setting List to Text Messages Listview
                    setTemplateList();
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Get Template List Dialog: " + e.toString());
            }

            super.onPostExecute(result);
        }
    }

}
