/*
 * Pages through hidden images in a ViewPager. It creates one ScaleImageView per page and loads it
 * through SdcardImageLoader from SecretBox/Images under the SD card path. Each page view is also
 * its own key object. The page that becomes primary reports its 1-based number to
 * ImagesSlideShowActivity.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valledor.SecretBox.ImagesSlideShowActivity;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.ScaleImageView;
import com.valledor.SecretBox.utils.SdcardImageLoader;

import java.util.ArrayList;

public class ImageSlideShowAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<SecretFile> mImageList;
	private static final String TAG = "ImageSlideShowAdapter";
	
	private SdcardImageLoader imageLoader;
	
	public ImageSlideShowAdapter(Context context, ArrayList<SecretFile> imageList) {
		mContext = context;
		mImageList = imageList;
		imageLoader = new SdcardImageLoader(mContext, R.drawable.default_image);
	}

	@Override
	public int getCount() {
		// Returns 0 when the list cannot be read, for example when it is null.
		int count = 0;
		try {
			count = mImageList.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScaleImageView imageView = new ScaleImageView(mContext);
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = Global.SDCARD_PATH + "/SecretBox/Images/" + mImageList.get(position).getNewFilename();
		// Failures while loading or logging are caught, so the page is still added and returned,
		// showing whatever the loader managed to draw.
		try {
			try {
				imageLoader.load(url, imageView, mContext);
			} catch (Exception e) {
			}
			Logcat.e(TAG, "Position : "+ mImageList.get(position).getId());
		} catch (Exception ex) {
			Logcat.e(TAG, ""+ex.toString());
		}
		
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Converts to 1-based numbering for display; for example, position 0 shows 1.
		ImagesSlideShowActivity.setTextNumber(position + 1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);

	}

	class ViewHolder {
		ScaleImageView imageView;

	}
}
