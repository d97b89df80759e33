package com.valledor.SecretBox.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.valledor.SecretBox.objects.SecretDocument;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.Utility;

import java.util.ArrayList;

public class HiddenDocumentAdapter extends BaseAdapter {
	private static final String TAG = "HiddenDocumentAdapter";
	
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<SecretFile> mDocuments;

	/***********************************************************************************
	 * CONSTRUCTOR for HiddenDocumentAdapter
	 ***********************************************************************************/

	public HiddenDocumentAdapter(Context context, ArrayList<SecretFile> array) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDocuments = array;
	}

	/***********************************************************************************
	 * Method for getCount
	 ***********************************************************************************/

	@Override
	public int getCount() {
		return mDocuments.size();
	}

	/***********************************************************************************
	 * Method for getItem
	 ***********************************************************************************/

	@Override
	public Object getItem(int position) {
		return mDocuments.get(position);
	}

	/***********************************************************************************
	 * Method for getItemId
	 ***********************************************************************************/

	@Override
	public long getItemId(int position) {
		// Uses the SecretFile's own id instead of the row position, so the id follows the document
		// if the list is reordered.
		return mDocuments.get(position).getId();
	}

	/***********************************************************************************
	 * Viewholder for document_list_item xml
	 ***********************************************************************************/

	public class ViewHolder {
		ImageView imageThumb;
		CheckBox checkThumb;
		TextView textTitle;
		TextView textSize;
	}

	/***********************************************************************************
	 * Method for getView
	 ***********************************************************************************/

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.document_list_item, null);
			holder = new ViewHolder();
			holder.imageThumb = (ImageView) convertView.findViewById(R.id.image_thumb);
			holder.checkThumb = (CheckBox) convertView.findViewById(R.id.check_select);
			holder.textTitle = (TextView) convertView.findViewById(R.id.textview_title);
			holder.textSize = (TextView) convertView.findViewById(R.id.textview_size);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.textTitle.setText(""	+ mDocuments.get(position).getFilename());
		holder.textSize.setText(""+ mDocuments.get(position).getSize()	+ " "	+ mDocuments.get(position).getMemoryType());
		
		// INVISIBLE instead of GONE keeps the checkbox's space, so rows do not shift when editing
		// mode is switched.
		if(Global.IS_HIDE_DOCUMENT_EDITING)
			holder.checkThumb.setVisibility(View.VISIBLE);
		else
			holder.checkThumb.setVisibility(View.INVISIBLE);
			
		// Reset from the model on every bind so a recycled row does not show another document's
		// tick.
		if(mDocuments.get(position).isChecked())
			holder.checkThumb.setChecked(true);
		else
			holder.checkThumb.setChecked(false);
		
		// Computed when the row is bound, from the current milliseconds, an underscore and the
		// stored new filename; the click handler uses this value, not a fresh one.
		String tempUrl = Global.SDCARD_PATH
				+ "/SecretBox/.temp/Documents/" + System.currentTimeMillis()
				+ "_" + mDocuments.get(position).getNewFilename();
	
		// The icon depends only on the extension, looked up through
		// SecretDocument.getIconResource; no thumbnail is decoded.
		holder.imageThumb.setImageResource(SecretDocument.getIconResource(mDocuments.get(position).getExtension()));
		
		holder.checkThumb.setOnClickListener(new View.OnClickListener() {
			/***********************************************************************************
			 * onClick for holder.checkThumb
			 ***********************************************************************************/
			@Override
			public void onClick(View v) {
				// Decides from the model, not from the box that has already flipped itself, and
				// sets both so they stay in step.
				if(mDocuments.get(position).isChecked())
				{
					holder.checkThumb.setChecked(false);
					mDocuments.get(position).setChecked(false);
				}
				else
				{
					holder.checkThumb.setChecked(true);
					mDocuments.get(position).setChecked(true);
				}
			}
		});

		

		convertView.setOnClickListener(new View.OnClickListener() {
			
			/***********************************************************************************
			 * onClick for the list row
			 ***********************************************************************************/
			@Override
			public void onClick(View v) {
				
				// In editing mode a row tap toggles selection exactly like the checkbox; otherwise
				// it opens the document.
				if(Global.IS_HIDE_DOCUMENT_EDITING)
				{
					if(mDocuments.get(position).isChecked())
					{
						holder.checkThumb.setChecked(false);
						mDocuments.get(position).setChecked(false);
					}
					else
					{
						holder.checkThumb.setChecked(true);
						mDocuments.get(position).setChecked(true);
					}
				}
				else
				{
					// Called first with the folder that tempUrl lies in, before that path is
					// passed on.
					Utility.createDirectories("/SecretBox/.temp/Documents");
					
					Utility.cryptoDecryptionForPlay(tempUrl,
							Global.SDCARD_PATH
						+ "/SecretBox/Documents/"
						+ mDocuments.get(position).getNewFilename(), mContext,
						Uri.parse("file://" + tempUrl),"application/*",true);
				}
				
			}
		});
		return convertView;
	}
}
