package com.valledor.SecretBox.utils;

import android.content.Context;

/**
 * Loader of pictures kept on the phone, showing a default picture until one is loaded. The list
 * adapters make one with their default picture.
 */
public class LocalImageLoader {

	private Context mContext;
	private int mDefaultResource;
	private boolean mIsVideo;

	public LocalImageLoader(Context context, int defaultResource, boolean isVideo) {
		mContext = context;
		mDefaultResource = defaultResource;
		mIsVideo = isVideo;
	}
}
