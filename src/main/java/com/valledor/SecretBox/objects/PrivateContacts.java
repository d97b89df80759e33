/*
 * Holds one private contact record and moves lists of contacts between the local database and a
 * server as JSON. backupContacts reads all stored contacts from DatabaseFunctions and serializes
 * each one under the key names that the JSONObject constructor expects. It posts them with the
 * user id to Global.ACCEPT_CONTACTS_API and returns the reply as text. restoreContacts builds a
 * contact from each array entry and saves those the database does not already report as saved. It
 * then updates the notification held in CloudBackupActivity's static fields to say whether
 * anything new was saved.
 */
package com.valledor.SecretBox.objects;

import android.content.Context;

import com.valledor.SecretBox.CloudBackupActivity;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.utils.HttpPostClient;
import com.valledor.SecretBox.utils.Logcat;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateContacts {
    private static final String TAG = "PrivateContacts";
    private int Id;
    private String Number;
    private String UserName;
    private String Image;
    private int GroupId;
    private boolean IsPrivate;
    private int BlockTypeId;
    private int TempletId;
    private String PhoneContactId;
    private boolean isMarked;
    /**
     * isGoogle stays 0 unless it is set, and isUploaded is set to Global.UPLOADED only for
     * contacts built from JSON; neither field is included in the JSON that backupContacts sends.
     */
    private int isGoogle = 0;
    private int isUploaded = 0;

    public PrivateContacts() {
    }

    public PrivateContacts(JSONObject object) throws JSONException {
        try {
            // Every listed key must be present with a convertible value or org.json throws. The
            // failure is logged and rethrown, so the caller never receives a half-filled contact.
            Id = object.getInt("Id");
            Number = object.getString("Number");
            UserName = object.getString("UserName");
            Image = object.getString("Image");
            GroupId = object.getInt("GroupId");
            IsPrivate = object.getBoolean("IsPrivate");
            BlockTypeId = object.getInt("BlockTypeId");
            TempletId = object.getInt("TempletId");
            PhoneContactId = object.getString("PhoneContactId");
            isMarked = object.getBoolean("isMarked");
            isUploaded = Global.UPLOADED;
        } catch (JSONException e) {
            Logcat.e(TAG, "json conversion error. " + e.toString());
            e.printStackTrace();
            throw e;
        }
    }

    public boolean getIsMarked() {
        return isMarked;
    }

    public void setIsMarked(boolean isMark) {
        isMarked = isMark;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        this.Number = number;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        this.GroupId = groupId;
    }

    /**
     * Returns the same field as getIsPrivate.
     */
    public boolean checkPrivate() {
        return IsPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.IsPrivate = isPrivate;
    }

    public boolean getIsPrivate() {
        return IsPrivate;
    }

    public int getBlockTypeId() {
        return BlockTypeId;
    }

    public void setBlockTypeId(int blockTypeId) {
        this.BlockTypeId = blockTypeId;
    }

    public int getTempletId() {
        return TempletId;
    }

    public void setTempletId(int templetId) {
        this.TempletId = templetId;
    }

    public String getPhoneContactId() {
        return PhoneContactId;
    }

    public void setPhoneContactId(String phoneContactId) {
        this.PhoneContactId = phoneContactId;
    }

    public int getIsGoogle() {
        return isGoogle;
    }

    public void setIsGoogle(int isGoogle) {
        this.isGoogle = isGoogle;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public static String backupContacts(String userId) {
        String response = "";
        ArrayList<PrivateContacts> contactList = DatabaseFunctions.getContacts();
        int len = contactList.size();
        // With no stored contacts nothing is sent, and an empty string is returned, the same value
        // that signals a JSON failure.
        if (len == 0) {
            response = "";
        } else {
            JSONObject mainJson = new JSONObject();
            try {
                JSONArray contacts = new JSONArray();
                for (int i = 0; i < len; i++) {
                    JSONObject contact = new JSONObject();
                    contact.put("Id", contactList.get(i).getId());
                    contact.put("Number", contactList.get(i).getNumber());
                    try {
                        // The name is URL-encoded as UTF-8, so "Ann Lee" is sent as "Ann+Lee". If
                        // encoding throws, for example on a null name, that contact is sent
                        // without a UserName key.
                        contact.put("UserName", URLEncoder.encode(contactList.get(i).getUserName(), "UTF-8"));
                    } catch (Exception e) {
                        Logcat.e(TAG, "encode UserName Exception");
                    }
                    // A stored image equal to the literal text "null" is sent as an empty string;
                    // any other value is sent unchanged.
                    if (contactList.get(i).getImage().equals("null")) {
                        contact.put("Image", "");
                    } else {
                        contact.put("Image", contactList.get(i).getImage());
                    }
                    contact.put("GroupId", contactList.get(i).getGroupId());
                    contact.put("IsPrivate", contactList.get(i).getIsPrivate());
                    contact.put("BlockTypeId", contactList.get(i).getBlockTypeId());
                    contact.put("TempletId", contactList.get(i).getTempletId());
                    contact.put("PhoneContactId", contactList.get(i).getPhoneContactId());
                    contact.put("isMarked", contactList.get(i).getIsMarked());
                    contacts.put(contact);
                }
                mainJson.put("Contacts", contacts);
                // userId must parse as a decimal int after trimming, so " 42 " becomes 42. A
                // NumberFormatException is not a JSONException, so this method does not catch it.
                mainJson.put("UserID", Integer.parseInt(userId.trim()));
                Logcat.e(TAG, "contactJson: " + mainJson.toString());

                // The server's JSON reply is returned in its string form.
                JSONObject jsonResponse = HttpPostClient.sendHttpPost(Global.ACCEPT_CONTACTS_API, mainJson);
                response = jsonResponse.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                response = "";
            }
        }
        return response;
    }

    public static void restoreContacts(JSONArray contacts, Context mContext) {
        PrivateContacts contact;
        // Set to true once any entry is newly saved; after the loop it selects which notification
        // text is shown.
        boolean savedInDB = false;
        JSONObject contactJson;
        for (int i = 0; i < contacts.length(); i++) {
            try {
                contactJson = contacts.getJSONObject(i);
                // The constructor rethrows JSONException for an entry that lacks a key, so only
                // that entry is skipped and the loop moves on to the next.
                contact = new PrivateContacts(contactJson);
                // An entry is saved only when isContactAlreadySaved returns false for its phone
                // contact id and number. An empty or all-duplicate array therefore leads to the
                // already-downloaded message.
                if (!DatabaseFunctions.isContactAlreadySaved(contact.getPhoneContactId(), contact.getNumber())) {
                    DatabaseFunctions.saveContact(contact);
                    savedInDB = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (savedInDB) {
            try {
                // This needs CloudBackupActivity's static builder and notification manager to
                // exist. Any exception here, including one from a missing builder or manager, is
                // logged rather than thrown, and posting with id 1017 replaces a notification
                // already shown under that id.
                CloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.downloading_contacts));
                CloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.download_contacts_successfully));
                CloudBackupActivity.mNotifyManager.notify(1017, CloudBackupActivity.mBuilder.build());
            } catch (Exception e) {
                Logcat.e("DownloadContacts: onPostExecute ", e.getMessage());
            }
        } else {
            try {
                CloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.downloading_contacts));
                CloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.contacts_already_downloaded));
                CloudBackupActivity.mNotifyManager.notify(1017, CloudBackupActivity.mBuilder.build());
            } catch (Exception e) {
                Logcat.e("DownloadContacts: onPostExecute ", e.getMessage());
            }
        }
    }
}
