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
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

public class HiddenAudioAdapter extends BaseAdapter{
	
	private static final String TAG = "HiddenAudioAdapter";
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<SecretFile> mAudios;
	LocalImageLoader imageLoader;
	
	
	/***********************************************************************************
	 * CONSTRUCTOR for HiddenAudioAdapter
	 ***********************************************************************************/
	
	public HiddenAudioAdapter(Context context,ArrayList<SecretFile> array)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAudios = array;
		imageLoader = new LocalImageLoader(mContext, R.drawable.ic_audio_list, false);
	}
	
	/***********************************************************************************
	 * Method for getCount
	 ***********************************************************************************/
	
	@Override
	public int getCount() {
		return mAudios.size();
	}
	
	/***********************************************************************************
	 * Method for getItem
	 ***********************************************************************************/
	
	@Override
	public Object getItem(int position) {
		return mAudios.get(position);
	}
	
	/***********************************************************************************
	 * Method for getItemId
	 ***********************************************************************************/

	@Override
	public long getItemId(int position) {
		// Uses the SecretFile's own id instead of the row position, so the id follows the file if
		// the list is reordered.
		return mAudios.get(position).getId();
		 
	}
	
	/***********************************************************************************
	 * Viewholder for audio_list_item xml
	 ***********************************************************************************/
	
	public class ViewHolder
	{
		ImageView imageThumb;
		CheckBox checkThumb;
		TextView textTitle;
		TextView textDuration;
		TextView textSize;
	}
	
	/***********************************************************************************
	 * Method for getView
	 ***********************************************************************************/
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder	holder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse them.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.audio_list_item, null);
			holder=new ViewHolder();
			holder.imageThumb = (ImageView)convertView.findViewById(R.id.image_thumb);
			holder.checkThumb = (CheckBox)convertView.findViewById(R.id.check_select);
			holder.textTitle = (TextView)convertView.findViewById(R.id.textview_title);
			holder.textDuration = (TextView)convertView.findViewById(R.id.textview_duration);
			holder.textSize = (TextView)convertView.findViewById(R.id.textview_size);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder)convertView.getTag();
		
		Logcat.e(TAG, TAG);
		
		holder.textTitle.setText(""+mAudios.get(position).getFilename());
		holder.textSize.setText(""+mAudios.get(position).getSize()+" "+mAudios.get(position).getMemoryType());
		holder.textDuration.setText(""+mAudios.get(position).getDuration());
		
		// INVISIBLE instead of GONE keeps the checkbox's space, so the row layout does not shift
		// when editing mode changes.
		if(Global.IS_HIDE_AUDIO_EDITING)
			holder.checkThumb.setVisibility(View.VISIBLE);
		else
			holder.checkThumb.setVisibility(View.INVISIBLE);
			
		// Reset from the model on every bind so a recycled row does not keep another file's tick.
		if(mAudios.get(position).isChecked())
			holder.checkThumb.setChecked(true);
		else
			holder.checkThumb.setChecked(false);
		
		// Built at bind time, not at tap time: the name is the current milliseconds, an underscore
		// and the stored new filename, so each bind yields a different path.
		String tempUrl = Global.SDCARD_PATH
				+ "/SecretBox/.temp/Audios/" + System.currentTimeMillis()
				+ "_" + mAudios.get(position).getNewFilename();
	
		holder.checkThumb.setOnClickListener(new View.OnClickListener() {
			
			/***********************************************************************************
			 * onClick for holder.checkThumb  
			 ***********************************************************************************/
			@Override
			public void onClick(View v) {
				// Toggles from the model's state, not the box's, and writes both, so box and model
				// agree even though the box has already flipped itself.
				if(mAudios.get(position).isChecked())
				{
					holder.checkThumb.setChecked(false);
					mAudios.get(position).setChecked(false);
				}
				else
				{
					holder.checkThumb.setChecked(true);
					mAudios.get(position).setChecked(true);
				}
			}
		});
		
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			/***********************************************************************************
			 * onClick for the list row
			 ***********************************************************************************/
			@Override
			public void onClick(View v) {
				// In editing mode a row tap does the same toggle as the checkbox; otherwise it
				// opens the file.
				if(Global.IS_HIDE_AUDIO_EDITING)
				{
					if(mAudios.get(position).isChecked())
					{
						holder.checkThumb.setChecked(false);
						mAudios.get(position).setChecked(false);
					}
					else
					{
						holder.checkThumb.setChecked(true);
						mAudios.get(position).setChecked(true);
					}
				}
				else
				{
					
					// Called first with the folder that tempUrl points into, before that path is
					// handed on.
					Utility.createDirectories("/SecretBox/.temp/Audios");
					
					Utility.cryptoDecryptionForPlay(tempUrl,
							Global.SDCARD_PATH
						+ "/SecretBox/Audios/"
						+ mAudios.get(position).getNewFilename(), mContext,
						Uri.parse("file://" + tempUrl), "audio/*", true); 
					
				}
				
			}
		});
		
		
		// A bitmap is shown only when decoding succeeds and the stored thumbnail text is not
		// empty; every other case falls back to the default audio icon.
		Bitmap bp = Utility.StringToBitMap(mAudios.get(position).getThumbnail());
		if(bp != null)
		{
			if(mAudios.get(position).getThumbnail().equals(""))
			{
				holder.imageThumb.setImageResource(R.drawable.ic_audio_list);
			}
			else
			{
				holder.imageThumb.setImageBitmap(bp);
			}
		}
		else
		{
			holder.imageThumb.setImageResource(R.drawable.ic_audio_list);
		}
		
		return convertView;
	}
}
