/*
 * Renders a list of PhoneLog messages as chat bubbles. An entry whose log status equals
 * Global.INCOMMING is shown on the left in a white bubble prefixed "From: ", and every other
 * status on the right in a green bubble prefixed "To: ". Each bubble's text is the contact name, a
 * newline, then the message body, with the date in a separate view; rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class AllSmsAdapter extends BaseAdapter {
    private static final String TAG = "AllSmsAdapter";
    private Context mContext;
    /**
     * Held by reference; nothing here copies or sorts it.
     */
    private ArrayList<PhoneLog> mLogs;
    private LayoutInflater mInflater;

    public AllSmsAdapter(Context context, ArrayList<PhoneLog> logs) {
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
            convertView = mInflater.inflate(R.layout.sms_list_item, null);
            holder = new ViewHolder();
            holder.layoutWrapper = (LinearLayout) convertView.findViewById(R.id.layout_wrapper);
            holder.textMessage = (TextView) convertView
                    .findViewById(R.id.text_message);
            holder.textTime = (TextView) convertView
                    .findViewById(R.id.text_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the other adapters, these reads are not wrapped in try, so an exception from a
        // getter reaches the list widget.
        int type = mLogs.get(position).getmLogStatus();
        // Concatenating with "" turns a null contact name into the text "null".
        String name = "" + mLogs.get(position).getContactName();
        // With name "Ann" and message "Hi", this gives "Ann\nHi", which shows as "From: Ann" on
        // one line and "Hi" below it.
        String nameAndMessage = name + "\n" + mLogs.get(position).getmMessage();
        holder.textTime.setText("" + mLogs.get(position).getmDateTime());
        // The log line prints the log type, while the bubble side is chosen from the log status
        // read above.
        Logcat.e(TAG, "Message : " + mLogs.get(position).getmMessage() + "\n" + mLogs.get(position).getmLogType());
        // status 0 is an incoming message, shown on the left
        if (type == Global.INCOMMING) {
            holder.textMessage.setText("From: " + nameAndMessage);
            holder.layoutWrapper.setGravity(Gravity.LEFT);
            holder.textMessage.setTextColor(mContext.getResources().getColor(R.color.premium_grey));
            holder.textMessage.setBackgroundResource(R.drawable.bubble_white);
        } else {
            holder.textMessage.setText("To: " + nameAndMessage);
            holder.layoutWrapper.setGravity(Gravity.RIGHT);
            holder.textMessage.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.textMessage.setBackgroundResource(R.drawable.bubble_green);
        }


        return convertView;
    }

    /**
     * Caches the wrapper layout, whose gravity moves the bubble left or right, plus the two text
     * views.
     */
    public class ViewHolder {
        LinearLayout layoutWrapper;
        TextView textMessage;
        TextView textTime;

    }

}
