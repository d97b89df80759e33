/*
 * Grid adapter that shows AlbumModel entries as square AlbumItemForVideo cells. The cells are
 * sized so that horizentalNum columns, currently 2, plus the spacing between them fill the given
 * screen width. The longer constructor sizes the cells and then stores the callbacks.
 */
package com.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.photoselector.R;
import com.photoselector.model.AlbumModel;

import java.util.ArrayList;

public class AlbumAdapterForVideo extends MBaseAdapter<AlbumModel> {

    private int horizentalNum = 2;
    private PhotoItem.onPhotoItemCheckedListener listener;
    private PhotoItem.onItemClickListener mCallback;
    private View.OnClickListener cameraListener;

    private Context mContext;

    public AlbumAdapterForVideo(Context context, ArrayList<AlbumModel> paths) {
        super(context, paths);
        mContext = context;
    }

    public AlbumAdapterForVideo(Context context, ArrayList<AlbumModel> models, int screenWidth,
                                PhotoItem.onPhotoItemCheckedListener listener, PhotoItem.onItemClickListener mCallback,
                                View.OnClickListener cameraListener) {

        this(context, models);
        this.setItemWidth(screenWidth);
        this.listener = listener;
        this.mCallback = mCallback;
        this.cameraListener = cameraListener;
    }

    /**
     * Example: screenWidth 1080 and spacing 10 give (1080 - 1*10) / 2 = 535 px per side. Call
     * before the first getView so new cells receive these layout params.
     */
    public void setItemWidth(int screenWidth) {
        int horizontalSpace = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
        itemWidth = (screenWidth - ((horizentalNum - 1) * horizontalSpace)) / horizentalNum;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    private int itemWidth;
    private AbsListView.LayoutParams itemLayoutParams;

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemForVideo item;
        if (convertView == null) {
            item = new AlbumItemForVideo(context);

            // Only newly created cells get the params; recycled cells keep theirs, so a later
            // setItemWidth affects only cells created afterwards.
            item.setLayoutParams(itemLayoutParams);
            convertView = item;
        } else {
            item = (AlbumItemForVideo) convertView;
        }

        item.update(models.get(position),mContext);
        return convertView;
    }




}
