package com.valledor.SecretBox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shows a hidden picture of the SD card: it is handed the encrypted file, decrypts it in memory in
 * the background with the app's key and shows the picture; the default picture stays when that
 * fails.
 */
public class SdcardImageLoader {

	private static final String TAG = "SdcardImageLoader";
	private Context mContext;
	private int mDefaultResource;

	public SdcardImageLoader(Context context, int defaultResource) {
		mContext = context;
		mDefaultResource = defaultResource;
	}

	public void load(final String encryptedPath, final ImageView imageView, final Context context) {
		imageView.setImageResource(mDefaultResource);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				InputStream in = null;
				try {
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Utility.getsKey(context), "AES"), new IvParameterSpec(Utility.getiVKey(context)));
					in = new CipherInputStream(new FileInputStream(encryptedPath), cipher);
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Logcat.e(TAG, "load Exception: " + e.toString());
					return null;
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
						Logcat.e(TAG, "close Exception: " + e.toString());
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
