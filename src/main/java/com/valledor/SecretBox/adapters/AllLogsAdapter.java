/*
 * Shows a list of PhoneLog call entries, each row holding the contact name, a status label, the
 * date and a status icon. The row style is picked by comparing the entry's log status with
 * Global.MISSCALL and Global.OUTGOING, and every other status is shown as a received call. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

public class AllLogsAdapter extends BaseAdapter {
    private static final String TAG = "AllLogsAdapter";
    private Context mContext;
    /**
     * Held by reference; getCount and getItem read it live.
     */
    private ArrayList<PhoneLog> mLogs;
    private LayoutInflater mInflater;

    public AllLogsAdapter(Context context, ArrayList<PhoneLog> logs) {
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
        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.all_log_list_item, null);
            holder = new ViewHolder();
            holder.textLogTime = (TextView) convertView
                    .findViewById(R.id.textview_log_date);
            holder.textLogStatus = (TextView) convertView
                    .findViewById(R.id.text_log_status);
            holder.textName = (TextView) convertView
                    .findViewById(R.id.text_name);
            holder.imageLogStatus = (ImageView) convertView
                    .findViewById(R.id.imageview_log_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String date = "";
        String name = "";
        // 2 = missed call, 1 = dialed call, anything else = received call
        int type = Global.MISSCALL;
        try {

            date = mLogs.get(position).getmDateTime();
            type = mLogs.get(position).getmLogStatus();
            name = mLogs.get(position).getContactName();
        } catch (Exception e) {
            Logcat.e(TAG, e.getMessage().toString());
        }

        // Each branch sets all four views, so a recycled row never keeps stale text or an old icon
        // from a different status.
        if (type == Global.MISSCALL) {
            holder.textName.setText(name);
            holder.textLogStatus.setText(mContext.getResources().getString(R.string.missed_call));
            // A leading space is added before the date, e.g. "10:30" is shown as " 10:30".
            holder.textLogTime.setText(" " + date);
            holder.imageLogStatus.setImageResource(R.drawable.ic_missed_call);
        } else if (type == Global.OUTGOING) {
            holder.textName.setText(name);
            holder.textLogStatus.setText(mContext.getResources().getString(R.string.dialed_call));
            holder.textLogTime.setText(" " + date);
            holder.imageLogStatus
                    .setImageResource(R.drawable.ic_dialed_call);
        } else {
            holder.textName.setText(name);
            holder.textLogStatus.setText(mContext.getResources().getString(R.string.received_call));
            holder.textLogTime.setText(" " + date);
            holder.imageLogStatus.setImageResource(
                    R.drawable.ic_received_call);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView textLogTime;
        ImageView imageLogStatus;
        TextView textLogStatus;
        TextView textName;
    }
}
