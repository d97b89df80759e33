/*
 * Binds each Group to a row showing its name and two icons chosen by its block type, one for the
 * group and one for the action. Rows are recycled through a ViewHolder kept in the view tag, and
 * item ids are just row positions.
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
import com.valledor.SecretBox.objects.Group;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Group> mGroupList;
	private LayoutInflater mInflater;
	/***********************************************************************************
	 * CONSTRUCTOR for GroupAdapter
	 ***********************************************************************************/
	
	public GroupAdapter(Context c,ArrayList<Group> group)
	{
		mContext = c;
		mGroupList = group;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/***********************************************************************************
	 * Viewholder for group_list_item xml
	 ***********************************************************************************/
	
	public class ViewHolder
	{
		TextView textviewName;
		ImageView imageviewBlock,imageviewGroup;
		
	}
	/***********************************************************************************
	 * Method for getView
	 ***********************************************************************************/
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list_item, null);
			holder = new ViewHolder();
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.textview_GroupName);

			holder.imageviewBlock = (ImageView) convertView
					.findViewById(R.id.imageview_blockimage);
			holder.imageviewGroup = (ImageView) convertView
					.findViewById(R.id.imageview_groupimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String concatenation renders a null group name as the text "null" instead of throwing.
		holder.textviewName.setText(""	+ mGroupList.get(position).getmGroupName());
		
		// A type matching none of the four checks below sets neither image, so both keep whatever
		// the layout or a recycled row last gave them.
		int type = mGroupList.get(position).getmBlockTypeId();
		
		// ALLOW pairs the group answer icon with the answer icon; MUTE, AUTO_REPLAY_WITH_MESSAGE
		// and HUNG_UP each set their own group icon and action icon the same way.
		if (type == Global.ALLOW) {
			holder.imageviewGroup
			.setImageResource(R.drawable.ic_group_answer_it);
			holder.imageviewBlock
					.setImageResource(R.drawable.ic_answerit);
		}
		if (type == Global.MUTE) {
			holder.imageviewGroup
			.setImageResource(R.drawable.ic_group_mute_it);
			holder.imageviewBlock
					.setImageResource(R.drawable.ic_muteit);
		}
		if (type == Global.AUTO_REPLAY_WITH_MESSAGE) {
			holder.imageviewGroup
			.setImageResource(R.drawable.ic_group_autoreply);
			holder.imageviewBlock
					.setImageResource(R.drawable.ic_autoreply_with_message);
		}
		if (type == Global.HUNG_UP) {
			holder.imageviewGroup
			.setImageResource(R.drawable.ic_group_hang_up);
			holder.imageviewBlock
					.setImageResource(R.drawable.ic_hang_up);
		}
		
		
		return convertView;
	}

}
