/*
 * Feeds a list of Actions into a ListView or similar widget, showing each entry's name and an icon
 * chosen by its numeric id. Rows are recycled: a new row is inflated only when no convertView is
 * given, and its child views are cached in a ViewHolder kept in the view's tag. The adapter keeps
 * the caller's list by reference, so count and contents follow whatever that list holds when the
 * widget asks.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Actions;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class ActionsAdapter extends BaseAdapter {
    private static final String tag = "ActionsAdapter";
    /**
     * Same list instance the caller passed in; it is not copied.
     */
    private ArrayList<Actions> actions;
    private LayoutInflater mInflater;
    private Context context;

    public ActionsAdapter(ArrayList<Actions> actions, Context context) {
        this.actions = actions;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an entry's id changes if the list is reordered or items
        // are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_action, null);
            holder = new ViewHolder();
            holder.textActionName = (TextView) convertView
                    .findViewById(R.id.text_action);
            holder.imageAction = (ImageView) convertView
                    .findViewById(R.id.image_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is logged and the row is still returned, possibly showing
        // content from its previous use.
        try {

            if (position == 0)
                holder.textActionName.setTextColor(context.getResources().getColor(R.color.settings_light_grey));
            else
                holder.textActionName.setTextColor(Color.BLACK);

            holder.textActionName.setText(actions.get(position).getName());
            setActionIcon(holder.imageAction, actions.get(position).getId());

        } catch (Exception e) {
            Logcat.e(tag, "getView Error : " + e.toString());
        }
        return convertView;
    }

    /**
     * Ids 1 to 4 map to their dropdown icons; id 0 and any unknown id clear the drawable so a
     * recycled row does not keep the previous icon.
     */
    private void setActionIcon(ImageView imageAction, int actionId) {

        switch (actionId) {
            case 0:
                imageAction.setImageDrawable(null);
                break;
            case 1: // Answer it
                imageAction.setImageResource(R.drawable.ic_answerit_in_dropdown);
                break;
            case 2: // Mute it
                imageAction.setImageResource(R.drawable.ic_mute_it_in_dropdown);
                break;
            case 3: // Auto reply
                imageAction.setImageResource(R.drawable.ic_autoreply_with_message_in_dropdown);
                break;
            case 4: // Hang up
                imageAction.setImageResource(R.drawable.ic_hang_up_in_dropdown);
                break;

            default:
                imageAction.setImageDrawable(null);
                break;
        }

    }

    /**
     * Caches the two child views so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        TextView textActionName;
        ImageView imageAction;
    }
}
