/*
 * Shows one group read from the launching intent, lists its contacts and switches into an edit
 * mode where the name, action option and reply template can be changed and saved through
 * DatabaseFunctions. The intent extras fill the s-prefixed fields, which hold the last stored
 * values; mBlockOption and mTemplateId hold the pending choices that the save button writes and
 * then copies back into them. Switching between view and edit modes goes through setEditMode,
 * which needs the options menu to exist already. Templates are loaded off the main thread by
 * getTemplateList and shown in a picker, where they can be added, edited or deleted; mPosition,
 * mUpdateTemplateId and update carry the choice between dialog callbacks. A floating menu starts
 * the screens that add contacts, and onResume reloads the contact list when the user returns.
 */
package com.valledor.SecretBox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ActionsAdapter;
import com.valledor.SecretBox.adapters.PrivateContactAdapter;
import com.valledor.SecretBox.adapters.TemplateAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Actions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.Template;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditGroupActivity extends AppCompatActivity {


    private static final String TAG = "EditGroupActivity";
    private Button buttonSave;
    public EditText editGroupName;
    private ActionBar mActionBar;
    /**
     * Filled in onCreateOptionsMenu; setEditMode and the menu toggle listener show and hide its
     * items 0 and 1 without a null check.
     */
    private Menu mMenu;
    private FloatingActionMenu menuAdd;
    private FloatingActionButton floatingAddFromContacts;
    private FloatingActionButton floatingInputManually;
    private FloatingActionButton floatingAddFromSBContacts;

    private RelativeLayout relativeEmpty;
    private ArrayList<PrivateContacts> mContactList;
    private ListView listView;
    /**
     * Contact adapter; stays null until a load finds at least one contact, and is replaced on
     * every later load that finds contacts.
     */
    private PrivateContactAdapter adapter;
    /**
     * Index into mTemplatesList of the last long-pressed template. The dialog callbacks read it
     * after openActionDialog has returned. It is -1 until the first long press.
     */
    private int mPosition = -1;
    /**
     * Template chosen with Edit; the add button updates it.
     */
    private int mUpdateTemplateId;
    //Custom Message
    private RelativeLayout relativeCustomMessage;

    public EditText edittextTemplate;
    public ImageView imageAdd;
    public ListView listviewTemplate;
    public TextView textviewTemplate;
    /**
     * Templates shown in the picker; the click, long-press and dialog callbacks index into it by
     * list position, so it must match the order given to the TemplateAdapter.
     */
    public ArrayList<Template> mTemplatesList;
    /**
     * When true, the add button rewrites mUpdateTemplateId instead of saving a new one. It
     * is set by the Edit action and cleared only after a successful update.
     */
    private Boolean update = false;

    //incoming parameter
    private int sGroupId;
    /**
     * Stored group name; the action bar title and the name editor are refilled from it, and it
     * changes only after a successful save.
     */
    private String sGroupName;
    private int sBlockTypeId;
    private int sTemplateId;
    /**
     * True while the edit controls are shown; it decides what the home button does and whether
     * tapping the template label opens the picker.
     */
    private Boolean isEditMode = false;
    /**
     * Template to save. It starts as the group's stored template and is changed by setTemplateId.
     * A save with any other option writes whatever this holds back to sTemplateId.
     */
    private int mTemplateId = 0;
    /**
     * Pending action option, kept equal to the spinner position; the save button writes it to the
     * database and then copies it into sBlockTypeId.
     */
    private int mBlockOption;
    public Spinner spinnerAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        // The database is opened before getIntentData and initGlobals because initGlobals already
        // queries it through setGroupInfo.
        DatabaseFunctions.openDB(this);
        // When the billing check returns true the ads are hidden, otherwise they are shown.
        if (MobileArts_Billing.getBillingStatus(this)) {
            AdMob.hideAds(this);
        } else {
            AdMob.showAds(this);
        }
        getIntentData();
        initGlobals();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the contacts each time the screen comes back to the front, so contacts added in
        // the picker or manual-entry screens appear; on first start this repeats the load already
        // made by initGlobals.
        getContactByGroupIdOnUI(sGroupId);
    }
    /**
     * Each extra is read only when present, so a missing one leaves its field at 0 or null.
     * mTemplateId is seeded from the stored template so a save without a new pick keeps it. An
     * exception is logged and the fields not yet read keep their defaults.
     */
    private void getIntentData() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("groupId")) {
                sGroupId = intent.getIntExtra("groupId", 0);
            }
            if (intent.hasExtra("groupName")) {
                sGroupName = intent.getStringExtra("groupName");
            }
            if (intent.hasExtra("groupBlockTypeId")) {
                sBlockTypeId = intent.getIntExtra("groupBlockTypeId", 0);
            }

            if (intent.hasExtra("groupTemplateId")) {
                sTemplateId = intent.getIntExtra("groupTemplateId", 0);
                mTemplateId = sTemplateId;
            }
        } catch (Exception ex) {
            Logcat.e(TAG, "Get Intent Data" + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_menu, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home first leaves edit mode and drops the pending option; only from view mode does it
        // open the groups tab and finish this screen.
        if (item.getItemId() == android.R.id.home) {
            if (isEditMode) {
                actionBarCloseClick();
                isEditMode = false;
            } else {
                Intent i = new Intent(EditGroupActivity.this, GroupsTabActivity.class);
                startActivity(i);
                finish();
            }
        }

        if (item.getItemId() == R.id.action_delete) {
            actionbarDeleteClick();
        }

        // Enters edit mode; when the group has no contacts the adapter is still null, and the
        // resulting exception is caught and logged.
        if (item.getItemId() == R.id.action_edit) {
            isEditMode = true;
            setEditMode(true);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Logcat.e(TAG, "onOptionsItemSelected Edit" + ex.toString());
            }
        }

        // No branch returns early, so every item also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by the edit-mode switch and the menu toggle; any failure, such as a missing action
     * bar, is swallowed so the caller's other UI changes still run.
     */
    private void modifyActionBar(int title, int icon, boolean showIcon) {
        try {
            mActionBar.setTitle(title);
            mActionBar.setHomeAsUpIndicator(icon);
            mActionBar.setHomeButtonEnabled(showIcon);
            mActionBar.setDisplayHomeAsUpEnabled(showIcon);
        } catch (Throwable t) {
            //nothing
        }
    }

    /**
     * Asks for confirmation, then deletes the group by sGroupId; the screen finishes only when the
     * database reports success, otherwise a toast is shown and the group stays open.
     */
    private void actionbarDeleteClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_want_to_delete_this_group))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (DatabaseFunctions.deleteGroup(sGroupId)) {
                                finish();
                            } else {
                                Toast.makeText(
                                        EditGroupActivity.this,
                                        getString(R.string.unable_to_delete_group),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            Logcat.e(TAG, "Group Delete : " + ex.toString());
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Cancels editing: the stored option goes back into the spinner and mBlockOption, and the
     * typed name is only hidden because setEditMode(true) refills it from sGroupName. mTemplateId
     * is left as it is.
     */
    private void actionBarCloseClick() {
        try {
            setEditMode(false);

            // The adapter exists only once the group has contacts.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isEditMode = false;
            setIncommingAction(sBlockTypeId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the views, hides the edit-only controls and wires the listeners; setupSpinner has to
     * run before setGroupInfo so the spinner has items when the stored option is selected.
     */
    private void initGlobals() {
        try {
            // Action bar calls are wrapped because getSupportActionBar returns null when the theme
            // provides no action bar.
            mActionBar = getSupportActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(sGroupName);

        } catch (Throwable ignored) {

        }
        buttonSave = (Button) findViewById(R.id.button_save);
        editGroupName = (EditText) findViewById(R.id.text_group_name);

        spinnerAction = (Spinner) findViewById(R.id.spinner_action);

        textviewTemplate = (TextView) this.findViewById(R.id.textviewTemplate);

        relativeCustomMessage = (RelativeLayout) findViewById(R.id.relative_custom_message);
        imageAdd = (ImageView) findViewById(R.id.button_addtemplate);
        edittextTemplate = (EditText) findViewById(R.id.edittext_template);
        listviewTemplate = (ListView) findViewById(R.id.listview_template);


        listView = (ListView) findViewById(R.id.listview_contact);
        relativeEmpty = (RelativeLayout) findViewById(R.id.relative_empty);
        menuAdd = (FloatingActionMenu) findViewById(R.id.menu_add);
        floatingAddFromContacts = (FloatingActionButton) findViewById(R.id.floating_add_from_contacts);
        floatingInputManually = (FloatingActionButton) findViewById(R.id.floating_input_manually);
        floatingAddFromSBContacts = (FloatingActionButton) findViewById(R.id.floating_add_from_hidden_contacts);
        // With an empty view set, the list view itself shows relativeEmpty whenever its adapter
        // has no items.
        listView.setEmptyView(relativeEmpty);

        buttonSave.setVisibility(View.GONE);
        editGroupName.setVisibility(View.GONE);

        // Keeps the keyboard closed on entry although the layout contains editable fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        setupSpinner();
        setGroupInfo();

        menuAdd.setClosedOnTouchOutside(true);
        menuAdd.showMenuButton(true);
        floatingAddFromContacts.setOnClickListener(clickListener);
        floatingInputManually.setOnClickListener(clickListener);
        floatingAddFromSBContacts.setOnClickListener(clickListener);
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

        // While the add menu is open, the action bar title and home button are cleared and the
        // contact list and empty view are hidden; closing restores the back arrow, the group
        // title, menu item 0 and the list.
        menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

                if (opened) {
                    menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                    try {
                        mActionBar.setTitle("");
                        mActionBar.setElevation(0);
                        mActionBar.setHomeButtonEnabled(false);
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                    } catch (Throwable ignored) {

                    }
                    mMenu.getItem(0).setVisible(false);
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.GONE);
                } else {
                    menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                    // modifyActionBar sets a generic title, which the following call replaces with
                    // the group name.
                    modifyActionBar(R.string.contacts_groups_menu,
                            R.drawable.ic_appbar_back, true);
                    try {
                        mActionBar.setTitle(sGroupName);
                    } catch (Throwable ignored) {

                    }
                    mMenu.getItem(0).setVisible(true);
                    listView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(relativeEmpty);
                }
            }
        });
        // Tapping the shown template reopens the picker, but only in edit mode; in view mode the
        // label does nothing.
        textviewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    relativeCustomMessage.setVisibility(View.VISIBLE);
                    setUpCustomMessageRelativeLayout();
                }
            }
        });
        // The spinner position is copied into mBlockOption for positions 0 to 3, so the items from
        // Actions.getActions must stay in that order. Each selection first closes the template
        // picker.
        spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relativeCustomMessage.setVisibility(View.GONE);
                if (position == 0) {
                    textviewTemplate.setVisibility(View.GONE);
                    mBlockOption = 0;
                    Logcat.e(TAG, "Value: " + 0);
                }
                if (position == 1) {
                    textviewTemplate.setVisibility(View.GONE);
                    mBlockOption = 1;
                    Logcat.e(TAG, "Value: " + 1);
                }
                // Position 2 is the template option: in edit mode the picker opens, and the label
                // shows the stored template sTemplateId, not one tapped since, which only
                // setTemplateId displays.
                if (position == 2) {
                    mBlockOption = 2;
                    if (isEditMode) {
                        relativeCustomMessage.setVisibility(View.VISIBLE);
                        setUpCustomMessageRelativeLayout();
                    }

                    // With no stored template (0 or less) the label is hidden.
                    if (sTemplateId >0) {
                        textviewTemplate.setVisibility(View.VISIBLE);
                        String template = DatabaseFunctions.getTemplateMessage(sTemplateId);
                        if (template.length() >0) {
                            textviewTemplate.setText(template);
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
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The update flag, set by Edit in openActionDialog, decides whether the input rewrites the
        // chosen template or is stored as a new one.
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
        listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // Tapping a template only selects it into mTemplateId and shows it; nothing
                // reaches the group until the save button.
                setTemplateId(mTemplatesList.get(position).getId());


            }
        });
        // Only custom templates can be edited or deleted; others get a toast. Returning true
        // consumes the press, so the item is not also selected by the click listener.
        listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
            Logcat.e(TAG, "is Custom: "+mTemplatesList.get(position).isCustomTemplate());
                if (!mTemplatesList.get(position).isCustomTemplate()){
                    Toast.makeText(EditGroupActivity.this,
                            R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom,
                            Toast.LENGTH_LONG).show();
                }else {
                    openActionDialog(position);
                }
                return true;
            }
        });

        // Rejects a blank name after trimming: "   " has length 0 and gets a toast, while "  Work
        // " is saved as "Work".
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (editGroupName.getText().toString().trim().length() > 0) {
                        // Option 2 requires a template: the stored one or one tapped here.
                        if (mBlockOption == Global.AUTO_REPLAY_WITH_MESSAGE) {

                            if (mTemplateId <= 0) {
                                Toast.makeText(EditGroupActivity.this, getResources().getString(R.string.Please_select_message), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // On failure the screen stays in edit mode with the input, and nothing local
                        // changes.
                        if (DatabaseFunctions.updateGroup(
                                sGroupId, editGroupName.getText().toString().trim(), mBlockOption, mTemplateId)) {
                            Logcat.e(TAG, "Update Group Updated");
                        } else {
                            Logcat.e(TAG, "Group Not updated");
                            Toast.makeText(EditGroupActivity.this, R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The stored fields are refreshed only after the database update succeeds,
                        // so they mirror the last successful save; setGroupInfo then reselects the
                        // spinner and reloads the contacts.
                        sGroupName = editGroupName.getText().toString().trim();
                        try {
                            mActionBar.setTitle(sGroupName);
                        } catch (Throwable ignored) {

                        }
                        sBlockTypeId = mBlockOption;
                        sTemplateId = mTemplateId;
                        isEditMode = false;
                        setEditMode(false);
                        setGroupInfo();
                    } else {
                        Toast.makeText(EditGroupActivity.this, getResources().getString(R.string.Please_enter_Contact_Name), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Logcat.e(TAG, "On Button Save CLick: " + ex.toString());
                }
            }
        });

    }

    /**
     * Each switch first closes the template picker. Edit mode prefills the name from sGroupName,
     * enables the spinner, shows the save button and hides the contact list, empty view and add
     * menu; leaving it reverses each step and restores the back arrow and title.
     */
    private void setEditMode(boolean isEdit) {
        relativeCustomMessage.setVisibility(View.GONE);
        if (isEdit) {
            editGroupName.setVisibility(View.VISIBLE);
            editGroupName.setText(sGroupName);

            spinnerAction.setEnabled(true);
            buttonSave.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.GONE);
            // Menu item 0 shows only in view mode and item 1 only in edit mode, so the order of
            // items in group_menu matters.
            mMenu.getItem(0).setVisible(false);
            mMenu.getItem(1).setVisible(true);
            menuAdd.showMenuButton(false);
            menuAdd.setVisibility(View.GONE);
            modifyActionBar(R.string.edit_group, R.drawable.ic_appbar_close, true);

        } else {
            //hide keyboard
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            editGroupName.setVisibility(View.GONE);
            spinnerAction.setEnabled(false);
            buttonSave.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(relativeEmpty);
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);

            try {
                mActionBar.setTitle(sGroupName);
                mActionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Throwable ignored) {

            }

        }
    }

    /**
     * Puts the stored option back into the spinner and reloads the contacts; called at start-up
     * and after each successful save.
     */
    private void setGroupInfo() {

        setIncommingAction(sBlockTypeId);

        getContactByGroupIdOnUI(sGroupId);
    }

    /**
     * mBlockOption is set directly as well, so it matches action_id without depending on the
     * spinner's listener. action_id is used as a spinner position, so it must index into the list
     * from Actions.getActions.
     */
    private void setIncommingAction(int action_id) {
        mBlockOption = action_id;
        spinnerAction.setSelection(action_id);

    }

    /**
     * The spinner starts disabled and is enabled only by setEditMode(true).
     */
    private void setupSpinner() {
        ActionsAdapter mActionsAdapter = new ActionsAdapter(Actions.getActions(this), this);
        spinnerAction.setAdapter(mActionsAdapter);
        spinnerAction.setEnabled(false);
    }


//***********************Custom Message

    private void setTemplateId(int id) {
        // mTemplateId is always overwritten, but the label and picker change only for a positive
        // id; an id of 0 or less leaves the previous text on screen.
        mTemplateId = id;
        if (mTemplateId > 0) {
            textviewTemplate.setVisibility(View.VISIBLE);
            String template = DatabaseFunctions.getTemplateMessage(mTemplateId);
            textviewTemplate.setText(template);
            relativeCustomMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Every opening of the picker fetches the template list again.
     */
    private void setUpCustomMessageRelativeLayout() {
        new getTemplateList().execute();
    }


    /**
     * Runs the query on the calling thread. A null or empty result, or any exception, hides the
     * list and shows the empty view; an adapter from an earlier load stays attached to the hidden
     * list.
     */
    private void getContactByGroupIdOnUI(int groupId) {
        try {
            mContactList = new ArrayList<PrivateContacts>();
            mContactList = DatabaseFunctions.getContactsByGroupId(groupId);
            if (mContactList != null && mContactList.size() > 0) {
                loadContactList();
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute" + ex.toString());
        }
    }

    private void loadContactList() {
        try {

            // A new adapter is built on each load that finds contacts; the field keeps it so edit
            // mode can refresh it.
            adapter = new PrivateContactAdapter(this,
                    mContactList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The tapped contact's id is the only extra passed to EditContactActivity.
                    PrivateContacts contact = (PrivateContacts) adapter
                            .getItem(position);
                    Intent i = new Intent(EditGroupActivity.this,
                            EditContactActivity.class);
                    i.putExtra("id", contact.getId());

                    startActivity(i);
                }
            });
        } catch (Exception ex) {
            Logcat.e(TAG, "Load Contact List" + ex.toString());
        }

    }


    //-------template

    public void setTemplateList() {

        // This local adapter is separate from the contact adapter field of the same name.
        TemplateAdapter adapter = new TemplateAdapter(this, mTemplatesList);
        listviewTemplate.setAdapter(adapter);
    }

    /**
     * mPosition is stored because the dialog callbacks run after this method returns; the chosen
     * item is identified by comparing its text with the edit and delete strings.
     */
    private void openActionDialog(int position) {
        mPosition = position;
        final List<String> actions = Arrays.asList(getResources().getString(R.string.edit_option), getResources().getString(R.string.delete_option));
        final CharSequence[] items = actions.toArray(new CharSequence[actions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getResources().getString(R.string.edit_option))) {
                    // Edit loads the template into the input and makes the add button update it by
                    // id rather than by list position.
                    edittextTemplate.setText(mTemplatesList.get(mPosition).getText() + "");
                    mUpdateTemplateId = mTemplatesList.get(mPosition).getId();
                    update = true;

                }
                // Delete asks again, and dialogClickListener carries out the answer using
                // mPosition.
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditGroupActivity.this);
                    builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message)).
                            setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            }
        });

        builder.create().show();
    }

    //Positive and Negative Button
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only the positive button acts; the negative button just lets the dialog close.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes
                    if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId())) {// check if template is assign to any contact
                        Toast.makeText(EditGroupActivity.this,
                                R.string.You_cannot_delete_this_template_because_its_assigned_to_contact,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // After a successful delete the list is fetched again; if no templates
                        // remain, getTemplateList leaves the old list on screen.
                        if (DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId())) {
                            Toast.makeText(EditGroupActivity.this,
                                    R.string.message_Deleted, Toast.LENGTH_LONG).show();
                            new getTemplateList().execute();
                        } else {
                            Toast.makeText(EditGroupActivity.this,
                                    R.string.message_Not_Delete, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;

            }
        }
    };

    /**
     * Empty input is rejected, but whitespace-only text passes because the length is not trimmed.
     * New templates are stored with the flag true, which is the flag the long-press check allows
     * to be edited or deleted.
     */
    public void saveTemplate() {
        String text = "" + edittextTemplate.getText().toString();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
            return;
        }

        if (DatabaseFunctions.saveTemplate(text, true)) {
            edittextTemplate.setText("");
            // The input is cleared and the list reloaded only on success, so a failed save keeps
            // the typed text.
            new getTemplateList().execute();
        } else {
            Toast.makeText(this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same empty-input check as saveTemplate; update is cleared only on success, so after a
     * failure the add button keeps trying to update the same id.
     */
    private void updateTemplate() {
        try {
            String text = "" + edittextTemplate.getText().toString();
            if (text.length() == 0) {
                Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
                return;
            }

            // Updates the template chosen with Edit, even if another was deleted since.
            if (DatabaseFunctions.updateTemplate(mUpdateTemplateId, text)) {
                edittextTemplate.setText("");
                update = false;
                new getTemplateList().execute();
            } else {
                Toast.makeText(this, R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Logcat.e(TAG, "UpdateTemplate: "+ex.toString());
        }
    }



    /**
     * Each floating button closes the add menu, which brings the list back, then starts its screen
     * with the group's stored values rather than pending edits.
     */
    private View.OnClickListener  clickListener = new View.OnClickListener() {     //clickListener
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Both picker buttons open the same activity and differ only in the from extra;
                // the manual-entry screen gets no group name.
                case R.id.floating_add_from_contacts: {
                    Intent i = new Intent(EditGroupActivity.this, ContactPickerActivity.class);
                    i.putExtra("from", 3);
                    i.putExtra("groupId", sGroupId);
                    i.putExtra("groupName", sGroupName);
                    i.putExtra("groupBlockTypeId", sBlockTypeId);
                    i.putExtra("groupTemplateId", sTemplateId);
                    menuAdd.close(true);
                    startActivity(i);
                }
                break;
                case R.id.floating_input_manually: {

                    Intent i = new Intent(EditGroupActivity.this, AddManuallyActivity.class);
                    i.putExtra("groupId", sGroupId);
                    i.putExtra("groupBlockTypeId", sBlockTypeId);
                    i.putExtra("groupTemplateId", sTemplateId);
                    menuAdd.close(true);
                    startActivity(i);

                }
                break;
                case R.id.floating_add_from_hidden_contacts: {
                    Intent i = new Intent(EditGroupActivity.this, ContactPickerActivity.class);
                    i.putExtra("from", 2);
                    i.putExtra("groupId", sGroupId);
                    i.putExtra("groupName", sGroupName);
                    i.putExtra("groupBlockTypeId", sBlockTypeId);
                    i.putExtra("groupTemplateId", sTemplateId);
                    menuAdd.close(true);
                    startActivity(i);
                }
                break;
            }
        }
    };

    /**
     * Fetches all templates in the background behind a progress dialog the user cannot cancel,
     * then hands them to the picker on the main thread.
     */
    private class getTemplateList extends AsyncTask<String, Integer, ArrayList<Template>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditGroupActivity.this);
            pd.setTitle(getResources().getString(R.string.Get_message));
            pd.setMessage(getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }


        /**
         * Any exception becomes a null result, which onPostExecute treats like an empty list.
         */
        protected ArrayList<Template> doInBackground(String... params) {
            ArrayList<Template> templatesList = null;
            try {
                templatesList = DatabaseFunctions.getTemplates();

            } catch (Exception ex) {
            }

            return templatesList;


        }

        /**
         * The dialog is dismissed first; mTemplatesList and the picker are replaced only for a
         * non-empty result, so an empty or failed fetch leaves the previous list in place.
         */
        protected void onPostExecute(ArrayList<Template> templatesList) {

            try {
                pd.dismiss();
                if (templatesList != null) {
                    if (templatesList.size() > 0) {
                        mTemplatesList = templatesList;
                        setTemplateList();
                    }
                }
            } catch (Exception ex) {
                Logcat.e(TAG, "Get Template List Dialog: " + ex.toString());
            }
            super.onPostExecute(templatesList);
        }
    }

}
