/*
 * Shows a list of PhoneLog entries, each row with a call-type label, an icon and the entry's time
 * text. The status code picks one of three label-and-icon pairs, and any code other than the
 * missed and outgoing values is shown as received.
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

import java.util.ArrayList;

public class LogsAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ArrayList<PhoneLog> mLogs;
	private Context mContext;
	
	public LogsAdapter(Context cxt, ArrayList<PhoneLog> logs) {
		mContext = cxt;
		mLogs = logs;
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
		// The position is used as the id; PhoneLog ids are not consulted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row caches its views in a ViewHolder tag and a recycled row reuses that tag,
		// skipping further lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.log_list_item, null);
			holder = new ViewHolder();
			holder.textLogTime = (TextView)convertView.findViewById(R.id.textview_log_date);
			holder.textLogStatus = (TextView)convertView.findViewById(R.id.text_log_status);
			holder.imageLogStatus = (ImageView)convertView.findViewById(R.id.imageview_log_status);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The time text is shown as stored, with a leading space added when it is set below.
		String time = mLogs.get(position).getmDateTime();
		int logStatus = mLogs.get(position).getmLogStatus();
		// Each branch sets the label, the time and the icon, so a recycled row never keeps a
		// previous entry's status.
		if(logStatus == Global.MISSCALL){
			holder.textLogStatus.setText(mContext.getResources().getString(R.string.missed_call));
			holder.textLogTime.setText(" "+time);
			holder.imageLogStatus.setImageResource(R.drawable.ic_missed_call);
		}else if(logStatus == Global.OUTGOING){
			holder.textLogStatus.setText(mContext.getResources().getString(R.string.dialed_call));
			holder.textLogTime.setText(" "+time);
			holder.imageLogStatus.setImageResource(R.drawable.ic_dialed_call);
		}else{
			holder.textLogStatus.setText(mContext.getResources().getString(R.string.received_call));
			holder.textLogTime.setText(" "+time);
			holder.imageLogStatus.setImageResource(R.drawable.ic_received_call);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		TextView textLogTime,textLogStatus;
		ImageView imageLogStatus;
	}

}
