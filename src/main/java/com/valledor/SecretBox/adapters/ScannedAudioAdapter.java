/*
 * Turns a list of SecretFile objects into picker rows with an icon, title, duration, size and
 * check box. The selection is stored in each SecretFile's checked flag, not in the views. The
 * caller therefore reads the picked files from the same list it passed in. Rows are recycled, and
 * their child views are cached in a ViewHolder kept as the row's tag.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * Lists the phone's media to pick from. A tap on a row or its check box toggles the selection,
 * which lives on each SecretFile.
 */
public class ScannedAudioAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, so every toggle writes straight into the caller's objects.
	 */
	ArrayList<SecretFile> mAudios;

	public ScannedAudioAdapter(Context context, ArrayList<SecretFile> array) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAudios = array;
	}

	@Override
	public int getCount() {
		return mAudios.size();
	}

	@Override
	public Object getItem(int position) {
		return mAudios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids change whenever the list is reordered or
		// shrinks.
		return position;
	}

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView imageThumb;
		CheckBox checkThumb;
		TextView textTitle;
		TextView textDuration;
		TextView textSize;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the ListView does not apply the layout parameters of the
			// row's root element.
			convertView = mInflater.inflate(R.layout.audio_list_item, null);
			holder = new ViewHolder();
			holder.imageThumb = (ImageView) convertView.findViewById(R.id.image_thumb);
			holder.checkThumb = (CheckBox) convertView.findViewById(R.id.check_select);
			holder.textTitle = (TextView) convertView.findViewById(R.id.textview_title);
			holder.textDuration = (TextView) convertView.findViewById(R.id.textview_duration);
			holder.textSize = (TextView) convertView.findViewById(R.id.textview_size);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.textTitle.setText("" + mAudios.get(position).getFilename());
		// Size and memory type are joined with one space. For example, a size of 12 with type "MB"
		// shows "12 MB".
		holder.textSize.setText("" + mAudios.get(position).getSize() + " " + mAudios.get(position).getMemoryType());
		holder.textDuration.setText("" + mAudios.get(position).getDuration());
		// The video and document pickers list their files here too: a video shows its thumbnail (the
		// video icon when it has none), a document the icon of its extension.
		SecretFile file = mAudios.get(position);
		if (file.getMediaType() == Global.VIDEO) {
			// The thumbnail is kept as a string and decoded here. A null bitmap falls back to the
			// default video icon.
			Bitmap thumbnail = Utility.StringToBitMap(file.getThumbnail());
			if (thumbnail != null) {
				holder.imageThumb.setImageBitmap(thumbnail);
			} else {
				holder.imageThumb.setImageResource(R.drawable.default_video);
			}
		} else if (file.getMediaType() == Global.DOCUMENT) {
			holder.imageThumb.setImageResource(SecretDocument.getIconResource(file.getExtension()));
		} else {
			holder.imageThumb.setImageResource(R.drawable.ic_audio_list);
		}
		// The box is set from the model on every bind, because a recycled row may still show
		// another file's check state.
		holder.checkThumb.setChecked(mAudios.get(position).isChecked());

		// A new listener is created on each bind, capturing this position and holder. It replaces
		// whatever listener the recycled row carried, so a tap always toggles the file the row now
		// shows.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model is flipped first and the box is made to match. When the box itself was
				// tapped it has already toggled, and setChecked sets it to the same value.
				boolean checked = !mAudios.get(position).isChecked();
				mAudios.get(position).setChecked(checked);
				holder.checkThumb.setChecked(checked);
			}
		};
		holder.checkThumb.setOnClickListener(toggle);
		convertView.setOnClickListener(toggle);
		return convertView;
	}
}
