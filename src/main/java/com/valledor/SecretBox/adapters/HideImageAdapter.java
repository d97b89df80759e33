/*
 * Fills a grid with square thumbnails of hidden images, each loaded by Picasso from a copy under
 * the app cache dir's SecretBox/.temp/Images folder. Cell height is held both in mItemHeight and
 * in a shared LayoutParams object that setItemHeight rebuilds. getView reapplies those params to
 * any recycled cell whose height no longer matches, so a height change takes effect as cells are
 * rebound. Global.IS_HIDE_IMAGE_EDITING shows an unchecked marker on every cell, and each
 * SecretFile's checked flag shows the selection overlay.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.Logcat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HideImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SecretFile> mGridImageList;
	private LayoutInflater mInflater;
	private int mItemHeight = 0;
	private int mNumColumns = 0;
	private RelativeLayout.LayoutParams mImageViewLayoutParams;
	private static final String TAG = "HideImageAdapter";

	/**
	 * numColumns is stored as the column count. colWid becomes the item height.
	 */
	public HideImageAdapter(Context context,
			ArrayList<SecretFile> gridimages, int numColumns, int colWid) {
		mContext = context;
		mGridImageList = gridimages;
		mInflater = LayoutInflater.from(mContext);
		Logcat.e(TAG, "HideImageAdapter constructor");
		
		// Default with both sizes FILL_PARENT; setItemHeight below replaces it unless colWid is 0,
		// because mItemHeight starts at 0 and that call then returns early.
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		setNumColumns(numColumns);
		setItemHeight(colWid);
		
		
	}

	public int getCount() {
		return mGridImageList.size();
	}

	public Object getItem(int position) {
		return mGridImageList.get(position);
	}

	/**
	 * The position is used as the id, so ids change when items are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(
					R.layout.grid_hide_images_list_item, null);
			holder = new ViewHolder();
			holder.textviewId =  (TextView) convertView.findViewById(R.id.textviewId);
			holder.imageviewImage = (ImageView) convertView.findViewById(R.id.imageview_image);
			holder.relativeLayoutSelect = (RelativeLayout) convertView.findViewById(R.id.relatvie_selectimage);
			holder.imageviewUncheck = (ImageView)convertView.findViewById(R.id.uncheck);
			holder.imageCloud = (ImageView)convertView.findViewById(R.id.image_cloud);
			// Every cell gets the same shared params object, which is why one rebuild in
			// setItemHeight can be detected in all of them.
			holder.imageviewImage.setLayoutParams(mImageViewLayoutParams);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		holder.textviewId.setText(""+mGridImageList.get(position).getId());
		// Cells inflated before a setItemHeight call still carry the old params. For example,
		// after setItemHeight(300) a cell built at 240 fails this check and gets the 300-high
		// params on its next bind.
		if (holder.imageviewImage.getLayoutParams().height != mItemHeight) {
			holder.imageviewImage.setLayoutParams(mImageViewLayoutParams);
		}
		Logcat.e(TAG, "getView: " + position);
	
		if(Global.IS_HIDE_IMAGE_EDITING){
			holder.imageviewUncheck.setVisibility(View.VISIBLE);
		}else{
			holder.imageviewUncheck.setVisibility(View.GONE);
		}
		holder.imageCloud.setVisibility(View.GONE);
		
		final String imageUrl = Global.SDCARD_PATH
				+ "/SecretBox/Images/"
				+ mGridImageList.get(position).getNewFilename();
		final String tempUrl = mContext.getCacheDir()
				+ "/SecretBox/.temp/Images/"
				+ mGridImageList.get(position).getNewFilename();
		// INVISIBLE rather than GONE keeps the overlay's space, so cells do not resize as the
		// selection changes.
		if(mGridImageList.get(position).isChecked()){
			holder.relativeLayoutSelect.setVisibility(View.VISIBLE);
		}else{
			holder.relativeLayoutSelect.setVisibility(View.INVISIBLE);
		}
		
        	 // Loads the decrypted copy from the app's private .temp/Images and center-crops it to
        	 // a square. For example, colWid 240 gives 240x240. default_image is shown while
        	 // loading and when the file is missing or fails.
        	 Picasso.with(mContext).load("file:"+tempUrl).resize(mItemHeight, mItemHeight).centerCrop().placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.imageviewImage);
		
		return convertView;
	}
	
	public class ViewHolder{
		TextView textviewId;
		ImageView imageviewImage, imageviewUncheck, imageCloud;
		RelativeLayout relativeLayoutSelect;
	}

	/**
	 * Returning on an equal height means the params object is replaced only on a real change.
	 */
	public void setItemHeight(int height) {
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;

		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, mItemHeight);
	}

	/**
	 * Stores the column count so getNumColumns can return it; the layout code here does not read
	 * it.
	 */
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}
	

}
