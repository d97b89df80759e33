/*
 * Shows one contact from the local database, loaded by the "id" extra, and lets the user edit its
 * name, its incoming action and, for spinner position 2, a reply message template. getIntentData
 * fills the contact fields before initGlobals binds the views, because setUserInfo copies those
 * fields into the views. Edit, close and save switch between a read-only mode and an editing mode
 * through setInterfaceMode, and isEditMode controls whether the template panel may open. Delete
 * and restore-to-phone remove the local row, then end in OpenRestoreLogsDialog, which either
 * copies the contact's logs and SMS to the phone or deletes them, and then finishes the activity.
 * Templates are loaded by the getTemplateList task into mTemplatesList; a tap picks mTemplateId,
 * and a long tap on a custom template offers edit or delete.
 */
package com.valledor.SecretBox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.Template;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class EditContactActivity extends AppCompatActivity {

    //Logcat
    private static final String TAG = "EditContactActivity";

    public TextView textviewTemplate, textviewError;
    public Spinner spinnerAction;
    public EditText edittextName, edittextPhone, edittextTemplate;
    private Button buttonSave;
    private ImageView imageBack, imageEdit, imageClose, imageCall, imageMessage, imageDelete, imageRestore, imageRemoveFromGroup;
    public ImageView imageAdd;
    public ListView listviewTemplate;

    //Variables
    private int mPosition = -1, mUpdateTemplateId, removeFromGroupVisible, restoreVisible = View.GONE;
    /**
     * While update is true, the add button rewrites the template picked with Edit
     * (mUpdateTemplateId) instead of saving a new one. isEditMode gates every path that opens the
     * template panel.
     */
    private Boolean update = false, isEditMode = false;
    private boolean isPrivate;
    private PrivateContacts contact;
    /**
     * sGroupId above 0 means the contact belongs to a group, which keeps the spinner disabled and
     * the template panel closed. mBlockOption follows the spinner position and is the action that
     * Save writes.
     */
    private int sContactId, sGroupId = 0, sBlockTypeId, sTemplateId, mBlockOption;
    /**
     * These hold the last saved values. Close restores the name from sUserName. If no contact was
     * loaded they stay empty, and the views show empty text.
     */
    private String sPhoneNumber = "", sUserName = "";
    private RelativeLayout relativeCustomMessage;
    /**
     * This list is replaced only by a non-empty result from getTemplateList. The list listeners
     * and the delete confirmation look items up by list position.
     */
    public ArrayList<Template> mTemplatesList;
    /**
     * This is the template id that Save writes. getUserInfo sets it to the stored template, and
     * setTemplateId changes it when a list item is tapped.
     */
    private int mTemplateId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        // The database is opened before getIntentData, because that method reads the contact
        // through DatabaseFunctions.
        DatabaseFunctions.openDB(this);
        // When the billing status check returns true, ads are hidden; otherwise they are shown.
        if (MobileArts_Billing.getBillingStatus(this)) {
            AdMob.hideAds(this);
        } else {
            AdMob.showAds(this);
        }
        // Order matters here. getIntentData fills sUserName, sBlockTypeId and the other fields
        // that setUserInfo inside initGlobals writes into the views.
        getIntentData();
        initGlobals();
    }

    private void getIntentData() {
        try {
            Intent i = getIntent();
            // Without an "id" extra nothing is loaded. sContactId stays 0, the name and number
            // stay empty, and contact stays null.
            if (i.hasExtra("id")) {
                sContactId = i.getIntExtra("id", 0);
                getUserInfo(sContactId);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the screen still opens with whatever fields were set
            // before the failure.
            Logcat.e(TAG, "Get Intent Data" + e.toString());
        }
    }

    private void initGlobals() {

        buttonSave = (Button) findViewById(R.id.button_save);
        imageBack = (ImageView) findViewById(R.id.image_back);
        imageEdit = (ImageView) findViewById(R.id.image_edit);
        imageCall = (ImageView) findViewById(R.id.image_call);
        imageMessage = (ImageView) findViewById(R.id.image_message);
        imageClose = (ImageView) findViewById(R.id.image_close);
        imageRemoveFromGroup = (ImageView) findViewById(R.id.image_remove_from_group);
        imageRestore = (ImageView) findViewById(R.id.image_restore_to_phone);
        imageDelete = (ImageView) findViewById(R.id.image_delete);
        edittextName = (EditText) findViewById(R.id.edittext_name);
        edittextPhone = (EditText) findViewById(R.id.edittext_phone_number);
        spinnerAction = (Spinner) findViewById(R.id.spinner_action);
        textviewTemplate = (TextView) findViewById(R.id.textviewTemplate);
        textviewError = (TextView) findViewById(R.id.textviewError);
        relativeCustomMessage = (RelativeLayout) findViewById(R.id.relative_custom_message);
        imageAdd = (ImageView) findViewById(R.id.button_addtemplate);
        edittextTemplate = (EditText) findViewById(R.id.edittext_template);
        listviewTemplate = (ListView) findViewById(R.id.listview_template);

        // The screen starts read-only: Save is hidden until the edit icon switches modes.
        buttonSave.setVisibility(View.GONE);
        // setupSpinner must run before setUserInfo, because setIncommingAction selects a position
        // in the adapter set here.
        setupSpinner();
        setUserInfo();

        relativeCustomMessage.setVisibility(View.GONE);
        textviewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template panel opens from this text only in edit mode, and only for a
                // contact with no group.
                if (isEditMode) {
                    if (sGroupId > 0) {
                        relativeCustomMessage.setVisibility(View.GONE);
                    } else {
                        relativeCustomMessage.setVisibility(View.VISIBLE);
                        setUpCustomMessageRelativeLayout();
                    }
                }
            }
        });

        // The spinner position maps one to one onto mBlockOption, from 0 to 3. The panel is closed
        // first on every selection, including selections made in code through setIncommingAction.
        spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
                // Position 2 is the only action that uses a template. In edit mode it also opens
                // the panel and reloads the template list.
                if (position == 2) {
                    mBlockOption = 2;
                    if (isEditMode) {
                        relativeCustomMessage.setVisibility(View.VISIBLE);
                        setUpCustomMessageRelativeLayout();
                    }

                    // Shows the template saved for the contact. The selection that gets saved
                    // comes from mTemplateId, which starts as that template.
                    if (sTemplateId > 0) {
                        textviewTemplate.setVisibility(View.VISIBLE);
                        String template = DatabaseFunctions.getTemplateMessage(sTemplateId);
                        // If the stored template has no text, the view is cleared rather than
                        // keeping earlier text.
                        if (template.length() > 0) {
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

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update flag is set by the Edit item in openActionDialog and cleared after a
                // successful updateTemplate.
                if (update) {
                    updateTemplate();
                } else {
                    saveTemplate();
                }

            }
        });

        listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                    int position, long id) {
                // Tapping an item only changes mTemplateId and the shown text. The contact's row
                // is not written until Save is pressed.
                setTemplateId(mTemplatesList.get(position).getId());
            }
        });
        listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id) {

                Logcat.e(TAG, "is Custom: " + mTemplatesList.get(position).isCustomTemplate());
                // Only custom templates get the edit and delete menu; the others show a toast.
                // Returning true consumes the long press.
                if (mTemplatesList.get(position).isCustomTemplate()) {
                    openActionDialog(position);
                } else {
                    Toast.makeText(EditContactActivity.this, R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode enables the name field. The spinner is enabled only for a
                // contact with no group. The restore and remove-from-group icons take the
                // visibility that setUserInfo computed.
                isEditMode = true;
                edittextName.setEnabled(true);
                if (sGroupId > 0) {
                    spinnerAction.setEnabled(false);
                } else {
                    spinnerAction.setEnabled(true);
                }

                setInterfaceMode(View.VISIBLE, View.GONE, restoreVisible, removeFromGroupVisible);
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards unsaved edits. The name comes back from sUserName, and
                // setIncommingAction resets both the spinner and mBlockOption to sBlockTypeId.
                // mTemplateId is not reset here.
                isEditMode = false;
                edittextName.setText(sUserName);
                edittextName.setEnabled(false);
                setIncommingAction(sBlockTypeId);
                spinnerAction.setEnabled(false);
                setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                relativeCustomMessage.setVisibility(View.GONE);
            }
        });
        imageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "tel:" prefix turns the stored number into a URI, so "123" becomes
                // "tel:123".
                Call("tel:" + sPhoneNumber);
            }
        });
        imageMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SmsAndLogActivity receives the contact id, the number, and "position" as the
                // string "1".
                Intent intent = new Intent(EditContactActivity.this, SmsAndLogActivity.class);
                intent.putExtra("id", sContactId);
                intent.putExtra("phoneNumber", sPhoneNumber);
                intent.putExtra("position", "1");
                startActivity(intent);
            }
        });
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
                builder.setMessage(getString(R.string.are_you_sure_to_delete_contact_from_sb))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The contact is read before its row is deleted, so
                                    // OpenRestoreLogsDialog still has the data it needs to restore
                                    // logs after the row is gone.
                                    contact = DatabaseFunctions.getContactsById(sContactId);
                                    if (DatabaseFunctions.deleteContact(sContactId)) {
                                        OpenRestoreLogsDialog();
                                    } else {
                                        Toast.makeText(EditContactActivity.this, getString(R.string.Contact_not_deleted), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Logcat.e(TAG, "Delete" + e.toString());
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        imageRemoveFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
                builder.setMessage(getString(R.string.are_you_sure_to_remove_group))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // On success the local state is brought in line with the
                                    // database, and the screen drops back to read-only mode.
                                    if (DatabaseFunctions.removeContactFromGroup(sContactId)) {
                                        Toast.makeText(EditContactActivity.this, getString(R.string.Contact_successfully_removed_from_group), Toast.LENGTH_LONG).show();
                                        removeFromGroupVisible = View.GONE;

                                        isEditMode = false;
                                        edittextName.setText(sUserName);
                                        edittextName.setEnabled(false);
                                        spinnerAction.setEnabled(false);
                                        setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                                        relativeCustomMessage.setVisibility(View.GONE);
                                        // Both copies of the group id are cleared. Save passes
                                        // contact.getGroupId() to updateContact, and the edit icon
                                        // and template panel check sGroupId, so after this the
                                        // spinner and panel unlock on the next edit.
                                        sGroupId = 0;
                                        contact.setGroupId(0);
                                    } else {
                                        Toast.makeText(EditContactActivity.this, getString(R.string.Contact_did_not_removed_from_group), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Logcat.e(TAG, "Delete" + e.toString());
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        imageRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
                builder.setMessage(getString(R.string.restore_to_phone_msg))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The contact is written back to the phone book before its
                                    // local row is deleted. If the read here throws, or the phone
                                    // book refuses the contact, nothing is deleted.
                                    contact = DatabaseFunctions.getContactsById(sContactId);
                                    // getIsGoogle() returning 1 makes saveContact file the contact
                                    // under the first com.google account on the device.
                                    if (!saveContact(sUserName, sPhoneNumber, contact.getIsGoogle())) {
                                        Toast.makeText(EditContactActivity.this, getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
                                    } else if (DatabaseFunctions.deleteContact(sContactId)) {
                                        OpenRestoreLogsDialog();
                                    } else {
                                        Toast.makeText(EditContactActivity.this, getString(R.string.Contact_not_deleted), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Logcat.e(TAG, "restote contact to phone" + e.toString());
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });


        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The name is required after trimming, so "   " is rejected with a toast.
                    if (edittextName.getText().toString().trim().length() > 0) {

                        // Option 2 can't be saved without a message. mTemplateId starts as the
                        // stored template and changes when a template is tapped.
                        if (mBlockOption == Global.AUTO_REPLAY_WITH_MESSAGE && mTemplateId <= 0) {
                            Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Please_select_message), Toast.LENGTH_LONG).show();
                        } else {
                            // The result is only logged. The fields below are updated whether or
                            // not the database write succeeded.
                            if (DatabaseFunctions.updateContact(sContactId, edittextName.getText().toString().trim(),
                                    contact.getGroupId(), mBlockOption, mTemplateId, false)) {
                                Logcat.e(TAG, "Save Contacts saved");
                            } else {
                                Logcat.e(TAG, "Save Contacts Not Save");
                            }

                            // The saved values become the new baseline, which Close restores on a
                            // later edit.
                            sUserName = edittextName.getText().toString().trim();
                            sBlockTypeId = mBlockOption;
                            sTemplateId = mTemplateId;
                            isEditMode = false;
                            setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);

                            // setUserInfo rewrites the views from the updated fields and disables
                            // the name field and spinner again.
                            setUserInfo();
                        }


                    } else {
                        Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Please_enter_Contact_Name), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Logcat.e(TAG, "On Button Save CLick: " + e.toString());
                }

            }
        });


    }


    /**
     * @param buttonSaveVisibility   int
     * @param imageEditVisibility    int
     * @param imageRestoreVisibility int
     * @param removeFromGroup        int
     */
    private void setInterfaceMode(int buttonSaveVisibility, int imageEditVisibility, int imageRestoreVisibility, int removeFromGroup) {
        // The second argument drives the read-only controls: back, edit, call and message. The
        // first drives the editing controls: close, save and delete. Callers pass VISIBLE,GONE to
        // enter edit mode and GONE,VISIBLE to leave it. The error text follows the
        // remove-from-group visibility.
        imageBack.setVisibility(imageEditVisibility);
        imageEdit.setVisibility(imageEditVisibility);
        imageCall.setVisibility(imageEditVisibility);
        imageMessage.setVisibility(imageEditVisibility);
        imageClose.setVisibility(buttonSaveVisibility);
        buttonSave.setVisibility(buttonSaveVisibility);
        imageDelete.setVisibility(buttonSaveVisibility);
        imageRemoveFromGroup.setVisibility(removeFromGroup);
        textviewError.setVisibility(removeFromGroup);
        imageRestore.setVisibility(imageRestoreVisibility);
    }

    private void setUserInfo() {
        // The "" + prefix turns the field values into text before they are set.
        edittextName.setText("" + sUserName);
        edittextPhone.setText("" + sPhoneNumber);
        setIncommingAction(sBlockTypeId);
        edittextPhone.setEnabled(false);
        edittextName.setEnabled(false);

        // restoreVisible is only ever set to VISIBLE, for a private contact. It keeps its GONE
        // default otherwise and is never reset here. removeFromGroupVisible is recomputed on each
        // call.
        if (sGroupId > 0) {
            if (isPrivate) {
                restoreVisible = View.VISIBLE;
                removeFromGroupVisible = View.VISIBLE;
            } else {
                removeFromGroupVisible = View.VISIBLE;
            }
            // For a grouped contact the error text is shown and the spinner stays locked, whatever
            // mode follows.
            textviewError.setVisibility(View.VISIBLE);
            spinnerAction.setEnabled(false);
        } else {
            if (isPrivate) {
                restoreVisible = View.VISIBLE;
            }
            removeFromGroupVisible = View.GONE;
            textviewError.setVisibility(View.GONE);
            spinnerAction.setEnabled(false);
        }

    }

    /**
     * @param actionId integer value
     */
    private void setIncommingAction(int actionId) {
        // The action id is used directly as the spinner index, so an id of 3 selects the fourth
        // item.
        mBlockOption = actionId;
        spinnerAction.setSelection(actionId);
    }


    private void Call(String number) {
        try {
            // android.intent.action.CALL places the call directly. Any exception, such as a
            // SecurityException when call permission is not granted, is swallowed.
            Intent intentCall = new Intent("android.intent.action.CALL");
            intentCall.setData(Uri.parse(number));
            startActivity(intentCall);
        } catch (Exception e) {
        }
    }


    private void setupSpinner() {
        // The spinner starts disabled; the edit icon enables it only for a contact with no group.
        ActionsAdapter mActionsAdapter = new ActionsAdapter(Actions.getActions(EditContactActivity.this), EditContactActivity.this);
        spinnerAction.setAdapter(mActionsAdapter);
        spinnerAction.setEnabled(false);
    }


    private void getUserInfo(int id) {
        try {
            // If the lookup throws, or a getter throws, the fields already assigned keep their new
            // values and the rest keep their defaults.
            contact = DatabaseFunctions.getContactsById(id);
            sPhoneNumber = contact.getNumber();
            sUserName = contact.getUserName();
            sBlockTypeId = contact.getBlockTypeId();
            sTemplateId = contact.getTempletId();
            // mTemplateId starts as the stored template, so Save keeps it unless another template
            // is tapped.
            mTemplateId = sTemplateId;
            sGroupId = contact.getGroupId();
            isPrivate = contact.getIsPrivate();
        } catch (Exception e) {
            Logcat.e(TAG, "set Contact Id error: " + e.toString());
        }
    }

    /**
     * @param templateId int
     */
    private void setTemplateId(int templateId) {
        mTemplateId = templateId;
        // An id of 0 or less is still stored in mTemplateId, but the views are left unchanged.
        if (mTemplateId > 0) {
            textviewTemplate.setVisibility(View.VISIBLE);
            String template = DatabaseFunctions.getTemplateMessage(mTemplateId);
            textviewTemplate.setText(template);
            // Once a template is chosen, the panel closes and the chosen text shows in its place.
            relativeCustomMessage.setVisibility(View.GONE);
        }
    }


    private void OpenRestoreLogsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
        builder.setTitle(R.string.restore_logs_to_phone_title);
        builder.setMessage(R.string.restore_logs_to_phone_message);
        // The dialog cannot be cancelled, so the user must answer. Either button dismisses it, and
        // the dismiss listener then finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Yes copies the contact's call logs and then its SMS back to the phone, using the
                // contact read before deletion.
                PhoneLog.restorePhoneLogsToPhone(EditContactActivity.this, contact);
                PhoneLog.restoreSMSToPhone(EditContactActivity.this, contact);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // No deletes the stored logs for this contact id instead.
                DatabaseFunctions.deleteLogByContactId(sContactId);
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * @param DisplayName   String
     * @param MobileNumber  String
     * @param isGoogle      int
     * @return true when the phone book took the contact
     */
    private boolean saveContact(String DisplayName, String MobileNumber, int isGoogle) {
        // Both values stay null unless the account is from com.google. A raw contact with a null
        // account type and name is not tied to any account.
        String account_type = null, account_name = null;

        try {
            if (isGoogle == 1) {
                account_type = "com.google";
                // getUsernameLong returns null when the device has no com.google account, so the
                // account name can be null even here.
                account_name = getUsernameLong(EditContactActivity.this);
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // The raw contact insert must be at index 0. The name and phone rows use a back
            // reference to index 0 for their RAW_CONTACT_ID.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account_type)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account_name)
                    .build());
            //------------------------------------------------------ Names
            if (DisplayName != null) {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, DisplayName).build());
            }

            //------------------------------------------------------ Mobile Number
            if (MobileNumber != null) {
                // The phone row is stored with type TYPE_MOBILE.
                ops.add(ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MobileNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
            try {
                // The toast and the true result come only when applyBatch returns without
                // throwing; any exception leads to false.
                getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, ops);
                Toast.makeText(EditContactActivity.this, getString(R.string.contact_restore_successfully), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception e) {
                Logcat.e(TAG, "Save Contact Exception" + e.toString());
            }

        } catch (Exception ex) {
        }
        return false;
    }

    private String getUsernameLong(Context ctx) {
        // The first com.google account's name is returned, or null when there is none. Every
        // account name found is logged.
        Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
            Logcat.e("DGEN ACCOUNT", "CALENDAR LIST ACCOUNT/" + account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            return possibleEmails.get(0);
        } else return null;
    }


    private void setUpCustomMessageRelativeLayout() {
        // Each call starts a new task, and each task shows its own blocking progress dialog.
        new getTemplateList().execute();
    }

    public void setTemplateList() {
        // A new adapter is built each time, so the list reflects the current mTemplatesList.
        TemplateAdapter adapter = new TemplateAdapter(this, mTemplatesList);
        listviewTemplate.setAdapter(adapter);
    }

    /**
     * @param position int
     */
    private void openActionDialog(int position) {
        // The position is kept in mPosition because the menu and the delete confirmation run later
        // and must act on the same item.
        mPosition = position;
        List<String> list = Arrays.asList(getResources().getString(R.string.edit_option) + "", getResources().getString(R.string.delete_option) + "");
        // Menu items are matched back by comparing their text with the edit and delete string
        // resources.
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.edit_option) + "")) {
                    // Edit only fills the text field and arms update mode; the write happens when
                    // the add button runs updateTemplate.
                    edittextTemplate.setText("" + mTemplatesList.get(mPosition).getText());
                    mUpdateTemplateId = mTemplatesList.get(mPosition).getId();
                    update = true;
                }
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option) + "")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
                    builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A template that isTemplateAssign reports as assigned to a contact is not
                    // deleted. After a successful delete, the list is reloaded from the database.
                    if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId())) {
                        Toast.makeText(EditContactActivity.this, R.string.You_cannot_delete_this_template_because_its_assigned_to_contact, Toast.LENGTH_LONG).show();
                    } else {
                        if (DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId())) {
                            Toast.makeText(EditContactActivity.this, R.string.message_Deleted, Toast.LENGTH_LONG).show();
                            new getTemplateList().execute();
                        } else {
                            Toast.makeText(EditContactActivity.this, R.string.message_Not_Delete, Toast.LENGTH_LONG).show();
                        }

                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    public void saveTemplate() {
        // The message is not trimmed, so text of only spaces passes the empty check.
        String message = "" + edittextTemplate.getText().toString();
        if (message.length() == 0) {
            Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
        } else {
            // On success the field is cleared and the list reloaded so the new template appears.
            if (DatabaseFunctions.saveTemplate(message, true)) {
                edittextTemplate.setText("");
                new getTemplateList().execute();
            } else {
                Toast.makeText(this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updateTemplate() {
        try {
            String message = "" + edittextTemplate.getText().toString();
            if (message.length() == 0) {
                Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
            } else {
                // Updates the template chosen with Edit, even if another was deleted since.
                if (DatabaseFunctions.updateTemplate(mUpdateTemplateId, message)) {
                    edittextTemplate.setText("");
                    // update is cleared only on success, so after a failed update the next add
                    // press tries the same template again.
                    update = false;
                    new getTemplateList().execute();
                } else {
                    Toast.makeText(this, R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "UpdateTemplate: " + e.toString());
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. The progress dialog blocks input while templates load.
     */
    private class getTemplateList extends AsyncTask<String, Integer, ArrayList<Template>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditContactActivity.this);
            pd.setTitle(getResources().getString(R.string.Get_message));
            pd.setMessage(getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Template> doInBackground(String... strings) {
            // A failed read returns null, and onPostExecute then only dismisses the dialog.
            ArrayList<Template> result = null;
            try {
                result = DatabaseFunctions.getTemplates();
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Template> result) {
            try {
                pd.dismiss();
                if (result != null) {
                    // A null or empty result leaves mTemplatesList and the shown list unchanged.
                    if (result.size() > 0) {
                        mTemplatesList = result;
                        setTemplateList();
                    }
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Get Template List Dialog: " + e.toString());
            }
            super.onPostExecute(result);
        }
    }
}
