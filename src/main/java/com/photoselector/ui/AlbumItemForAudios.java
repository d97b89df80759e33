/*
 * Row view that inflates R.layout.layout_albumitem into itself and shows a thumbnail, a name and a
 * count read from an AlbumModel. update is the single method the adapter calls on each bind, and
 * it sets every field so a recycled row shows no stale data.
 */
package com.photoselector.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.R;
import com.photoselector.model.AlbumModel;

@SuppressLint("NewApi") public class AlbumItemForAudios extends LinearLayout {

	private ImageView ivAlbum;
	private ImageView ivIndex;
	
	private TextView tvName;
	private TextView tvCount;

	public AlbumItemForAudios(Context context) {
		this(context,null);
	}

	/**
	 * The other constructors route here, so inflation and view lookup happen once; the three IDs
	 * must exist in the layout or the setters will hit null views.
	 */
	public AlbumItemForAudios(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.layout_albumitem, this, true);
		
		ivAlbum	= (ImageView)findViewById(R.id.iv_album_la);
		
		tvName  = (TextView)findViewById(R.id.tv_name_la);
		tvCount = (TextView)findViewById(R.id.tv_count_la);

	}
	
	
	public AlbumItemForAudios(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}


	/**
	 * Builds the thumbnail synchronously on the calling thread from the file path; a null result
	 * for an unreadable file clears the image.
	 */
	public void setAlbumImage(String path,Context context){

		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,   MediaStore.Images.Thumbnails.MINI_KIND);
		ivAlbum.setImageBitmap(thumb);

	}
	

	
	public void update(AlbumModel model,Context context){
		
		// getRecent supplies the path used for the thumbnail.
		setAlbumImage(model.getRecent(),context);
		setName(model.getName());
		setCount(model.getCount());
		isCheck(model.isCheck());
	}
	
	public void setName(CharSequence title){
		tvName.setText(title);
	}
	
	public void setCount(int count){
		// For example, a count of 12 shows "12 Audios".
		tvCount.setText(count +" Audios");
	}
	
	
	public void isCheck(boolean is){


	}

}
