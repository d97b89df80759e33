package com.valledor.SecretBox.objects;

import android.content.Context;

import com.valledor.SecretBox.R;

import java.util.ArrayList;

/**
 * An action taken on a call from a private contact or group. The list is in spinner order, and the
 * spinner position is what is stored as block type (0 answer, 1 mute, 2 auto-reply, 3 hang up), so
 * each id is its position + 1.
 */
public class Actions {
    private int mId;
    private String mName;

    public Actions(int id, String name) {
        mId = id;
        mName = name;
    }

    public static ArrayList<Actions> getActions(Context context) {
        ArrayList<Actions> actions = new ArrayList<Actions>();
        actions.add(new Actions(1, context.getString(R.string.answer_it)));
        actions.add(new Actions(2, context.getString(R.string.mute_it)));
        actions.add(new Actions(3, context.getString(R.string.auto_reply_with_message)));
        actions.add(new Actions(4, context.getString(R.string.hang_up)));
        return actions;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
