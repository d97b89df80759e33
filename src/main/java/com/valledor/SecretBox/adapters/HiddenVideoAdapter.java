/*
 * Binds a list of SecretFile video entries to list rows, showing the title, the size with its
 * memory type, the duration and a thumbnail decoded from a stored string. The shared
 * Global.IS_HIDE_VIDEO_EDITING flag switches between two modes. While it is set, rows show a
 * checkbox and a tap toggles the entry's checked flag. Otherwise a tap passes the entry's file
 * under SecretBox/Videos and a matching path under SecretBox/.temp/Videos to
 * Utility.cryptoDecryptionForPlay. The checked flag lives on each SecretFile in the list passed
 * in, so the caller reads selections back from that same list.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.LocalImageLoader;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

public class HiddenVideoAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<SecretFile> mVideos;
	LocalImageLoader imageLoader;
	Context mContext;
	private static final String TAG = "HiddenVideoAdapter";

	public HiddenVideoAdapter(Context mContext,
			ArrayList<SecretFile> arrayList) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		mVideos = arrayList;
		imageLoader = new LocalImageLoader(mContext,
				R.drawable.default_video, true);
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the SecretFile's own id rather than the position, so ids stay with entries when
		// the list order changes.
		return mVideos.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder selectHolder;
		// A new row caches its child views in a ViewHolder tag and a recycled row reuses that tag,
		// so every view below is reset on each bind or it would still show the previous entry's
		// values.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.video_list_item, null);
			selectHolder = new ViewHolder();
			selectHolder.imageThumb = (ImageView)convertView.findViewById(R.id.image_thumb);
			selectHolder.checkThumb =(CheckBox) convertView.findViewById(R.id.check_select);
			selectHolder.textTitle = (TextView)convertView.findViewById(R.id.textview_title);
			selectHolder.textDuration = (TextView)convertView.findViewById(R.id.textview_duration);
			selectHolder.textSize = (TextView)convertView.findViewById(R.id.textview_size);
			selectHolder.imageCloud = (ImageView)convertView.findViewById(R.id.image_cloud);
			convertView.setTag(selectHolder);
			
		}else{
			selectHolder = (ViewHolder)convertView.getTag();
		}
		selectHolder.textTitle.setText(""+mVideos.get(position).getFilename());
		selectHolder.textSize.setText(mVideos.get(position).getSize()+" "+mVideos.get(position).getMemoryType());
		selectHolder.textDuration.setText(""+mVideos.get(position).getDuration());
		// The box is set from the model on every bind because a recycled row's checkbox still
		// holds the state of whatever entry it showed before.
		if (mVideos.get(position).isChecked()) {
			selectHolder.checkThumb.setChecked(true);
		} else {
			selectHolder.checkThumb.setChecked(false);
		}
		
		selectHolder.imageCloud.setVisibility(View.GONE);
		// Replaced on every bind so the listener captures the current position; it flips the model
		// flag and then mirrors it on the box, keeping the two equal.
		selectHolder.checkThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if (mVideos.get(position).isChecked()) {
						mVideos.get(position).setChecked(false);
						selectHolder.checkThumb.setChecked(false);
					} else {
						mVideos.get(position).setChecked(true);
						selectHolder.checkThumb.setChecked(true);
					}
				}
			
		});
		// INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift when
		// editing mode is toggled.
		if (Global.IS_HIDE_VIDEO_EDITING)
			selectHolder.checkThumb.setVisibility(View.VISIBLE);
		else
			selectHolder.checkThumb.setVisibility(View.INVISIBLE);
		final String tempUrl = Global.SDCARD_PATH
				+ "/SecretBox/.temp/Videos/"
				+ mVideos.get(position).getNewFilename();
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			

				// In editing mode the whole row acts as the checkbox; it reads the box instead of
				// the model, which works because both are always set together.
				if (Global.IS_HIDE_VIDEO_EDITING) {
					if (selectHolder.checkThumb.isChecked()) {
						mVideos.get(position).setChecked(false);
						selectHolder.checkThumb.setChecked(false);
					} else {
						mVideos.get(position).setChecked(true);
						selectHolder.checkThumb.setChecked(true);
					}
				} else {
					
						Utility.createDirectories("/SecretBox/.temp/Videos");
						
						Utility.cryptoDecryptionForPlay(tempUrl,Global.SDCARD_PATH
								+ "/SecretBox/Videos/"
								+ mVideos.get(position).getNewFilename(),mContext,
								Uri.parse(("file://" + tempUrl)), "video/*", true);
					
					
				}
			}
		});
		
		
		// The thumbnail is stored as a string and decoded into a new Bitmap on every bind.
		Bitmap bp = Utility.StringToBitMap(mVideos.get(position).getThumbnail());
		selectHolder.imageThumb.setImageBitmap(bp);
		
		return convertView;
	}
	public class ViewHolder {
		CheckBox checkThumb;
		ImageView imageThumb, imageCloud;
		TextView textTitle, textDuration, textSize;
	}

}
