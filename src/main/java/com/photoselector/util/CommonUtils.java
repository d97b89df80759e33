/*
 * Reads the pixel width of the default display, which the photo grid divides by its column count.
 */
package com.photoselector.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class CommonUtils {

	/** Width of the screen in pixels. */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
