package com.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.photoselector.R;
import com.photoselector.model.PhotoModel;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One cell of the selector's grid: the picture and its check box. A tap on the picture toggles the
 * box; each change is reported to the listener with the photo it belongs to.
 */
public class PhotoItem extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	private ImageView ivPhoto;
	private CheckBox cbPhoto;
	private onPhotoItemCheckedListener listener;
	private PhotoModel photo;

	public PhotoItem(Context context, onPhotoItemCheckedListener listener) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_photoitem, this, true);
		this.listener = listener;
		ivPhoto = (ImageView) findViewById(R.id.iv_photo_lpsi);
		cbPhoto = (CheckBox) findViewById(R.id.cb_photo_lpsi);
		cbPhoto.setOnCheckedChangeListener(this);
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbPhoto.toggle();
			}
		});
	}

	/** Shows the photo; the box takes the photo's state without reporting it. */
	public void setImageDrawable(PhotoModel photo, int width) {
		this.photo = null;
		cbPhoto.setChecked(photo.isChecked());
		this.photo = photo;
		Picasso.with(getContext()).load(new File(photo.getOriginalPath())).resize(width, width).centerCrop()
				.placeholder(R.drawable.default_image).error(R.drawable.default_image).into(ivPhoto);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (photo != null && listener != null) {
			listener.onCheckedChanged(photo, buttonView, isChecked);
		}
	}

	public interface onPhotoItemCheckedListener {
		void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked);
	}

	public interface onItemClickListener {
		void onItemClick(int position);
	}
}
