/*
 * Shows a list of PhoneLog entries as SMS summary rows with the contact name, the date and the
 * last message text. Unlike the call log adapter, no status or type is consulted, so every entry
 * gets the same layout. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class AllNewSmsAdapter extends BaseAdapter {
    private static final String TAG = "AllNewSmsAdapter";
    private Context mContext;
    /**
     * Kept by reference from the caller.
     */
    private ArrayList<PhoneLog> mLogs;
    private LayoutInflater mInflater;

    public AllNewSmsAdapter(Context context, ArrayList<PhoneLog> logs) {
        this.mContext = context;
        this.mLogs = logs;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_sms_list_item, null);
            holder = new ViewHolder();
            holder.textLogTime = (TextView) convertView
                    .findViewById(R.id.textview_log_date);
            holder.textName = (TextView) convertView
                    .findViewById(R.id.text_name);
            holder.textMessage = (TextView) convertView
                    .findViewById(R.id.textview_last_sms);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Defaults stay empty unless read. The getters run in the order date, message, name, so if
        // one throws, the fields read before it are shown and the rest appear empty.
        String date = "";
        String name = "";
        String lastMessage = "";
        try {
            date = mLogs.get(position).getmDateTime();
            lastMessage = mLogs.get(position).getmMessage();
            name = mLogs.get(position).getContactName();
        } catch (Exception e) {
            Logcat.e(TAG, e.getMessage().toString());
        }
        // All three text views are written on every call, so a recycled row cannot keep text from
        // its previous entry.
        holder.textName.setText(name);
        // A space is put before the date, matching the call log rows.
        holder.textLogTime.setText(" " + date);
        holder.textMessage.setText(lastMessage);

        return convertView;
    }

    public class ViewHolder {
        TextView textLogTime;
        TextView textName;
        TextView textMessage;
    }
}
