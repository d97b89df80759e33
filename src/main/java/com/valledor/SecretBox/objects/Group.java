/*
 * Holds a contact group's id, name, block type id and template id as plain fields with getters and
 * setters. Its member contacts are not stored on the object; they are looked up through
 * DatabaseFunctions by group id on every request.
 */
package com.valledor.SecretBox.objects;

import com.valledor.SecretBox.database.DatabaseFunctions;

import java.util.ArrayList;

public class Group {


    /**
     * Static list shared by all callers. Nothing in this class assigns it, so it stays null until
     * it is set elsewhere.
     */
    public static ArrayList<Group> mGroupList;
    private int mGroupId;
    private String mGroupName;
    private int mBlockTypeId;
    private int mTempletId;

    public Group() {
    }

    public Group(int mGroupId, String mGroupName, int mBlockTypeId,
                 int mTempletId) {
        this.mGroupId = mGroupId;
        this.mGroupName = mGroupName;
        this.mBlockTypeId = mBlockTypeId;
        this.mTempletId = mTempletId;
    }

    /**
     * Runs a database query on each call, so the result is never cached and always reflects the
     * group id held at that moment.
     */
    public ArrayList<PrivateContacts> getmContactsList() {
        return DatabaseFunctions.getContactsByGroupId(mGroupId);
    }

    public int getmGroupId() {
        return mGroupId;
    }

    public void setmGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public int getmBlockTypeId() {
        return mBlockTypeId;
    }

    public void setmBlockTypeId(int mBlockTypeId) {
        this.mBlockTypeId = mBlockTypeId;
    }

    public int getmTempletId() {
        return mTempletId;
    }

    public void setmTempletId(int mTempletId) {
        this.mTempletId = mTempletId;
    }

}
