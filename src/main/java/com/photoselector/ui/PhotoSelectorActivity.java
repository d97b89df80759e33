/*
 * Loads the gallery's image paths on a background task, then fills a three-column grid whose cells
 * report every check change back to this activity. The activity holds the checked photos in
 * selected, enforces the limit and keeps the counter text current. Each model carries its own
 * checked flag, so a recycled cell redraws its box from the model.
 */
package com.photoselector.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

/**
 * Multi-select of the phone's images, newest first. At most the int extra "key_max" can be checked;
 * the OK button returns the checked ones as the Serializable list extra "photos".
 */
public class PhotoSelectorActivity extends AppCompatActivity implements PhotoItem.onPhotoItemCheckedListener {

	public static final String KEY_MAX = "key_max";
	private static final String TAG = "PhotoSelectorActivity";
	private static final int COLUMNS = 3;
	private int maxImage;
	private GridView gvPhotos;
	private TextView tvNumber;
	private ArrayList<PhotoModel> selected = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		// With no extra, the limit is 10.
		maxImage = getIntent().getIntExtra(KEY_MAX, 10);
		// getSupportActionBar returns null under a theme without an action bar; the throwable is
		// caught, so the screen opens without a title.
		try {
			getSupportActionBar().setTitle(R.string.select_photos);
		} catch (Throwable t) {
			Logcat.e(TAG, "action bar title: " + t.toString());
		}
		gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
		gvPhotos.setNumColumns(COLUMNS);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		Button btnOk = (Button) findViewById(R.id.btn_right_lh);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", selected);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Shows "0/10" with the default limit before any photo has loaded.
		updateNumber();
		new GetPhotos().execute();
	}

	@Override
	public void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
		// The contains check keeps a photo that is checked again from being added twice. With a
		// limit of 10 and 10 selected, checking an eleventh shows the toast and unchecks the box.
		// That uncheck calls this method again with false: remove finds nothing and the model is
		// set false, and the return then skips the rest of this call.
		if (isChecked && !selected.contains(photoModel)) {
			if (selected.size() >= maxImage) {
				Toast.makeText(this, getString(R.string.max_img_limit_reached, maxImage), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(false);
				return;
			}
			selected.add(photoModel);
		} else if (!isChecked) {
			selected.remove(photoModel);
		}
		photoModel.setChecked(isChecked);
		updateNumber();
	}

	private void updateNumber() {
		tvNumber.setText(selected.size() + "/" + maxImage);
	}

	class GetPhotos extends AsyncTask<Void, Void, ArrayList<PhotoModel>> {

		@Override
		protected ArrayList<PhotoModel> doInBackground(Void... params) {
			ArrayList<PhotoModel> photos = new ArrayList<>();
			try {
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				// A null cursor throws inside the try, and the caught exception leaves the list
				// empty.
				while (cursor.moveToNext()) {
					photos.add(new PhotoModel(cursor.getString(0)));
				}
				cursor.close();
			} catch (Exception e) {
				Logcat.e(TAG, "GetPhotos Exception: " + e.toString());
			}
			return photos;
		}

		@Override
		protected void onPostExecute(ArrayList<PhotoModel> photos) {
			// Each square cell is a third of the screen width; for example, 1080 px gives 360 px,
			// the size Picasso resizes and crops to.
			final int width = CommonUtils.getWidthPixels(PhotoSelectorActivity.this) / COLUMNS;
			gvPhotos.setAdapter(new MBaseAdapter<PhotoModel>(PhotoSelectorActivity.this, photos) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled cell is reused; setImageDrawable resets its box from the new
					// model without reporting a change.
					PhotoItem item = convertView == null ? new PhotoItem(context, PhotoSelectorActivity.this) : (PhotoItem) convertView;
					item.setImageDrawable(models.get(position), width);
					return item;
				}
			});
		}
	}
}
