/*
 * List adapter that binds each AlbumModel to a recycled AlbumItemForAudios row.
 */
package com.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.photoselector.model.AlbumModel;

import java.util.ArrayList;

public class AlbumAdapterForAudios extends MBaseAdapter<AlbumModel>
{
    private Context mContext;

    /**
     * The context is also kept here because getView passes it to the row's update.
     */
    public AlbumAdapterForAudios(Context context, ArrayList<AlbumModel> paths)
    {
        super(context, paths);
        mContext = context;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
          AlbumItemForAudios item;

          // Rows are reused, so any convertView handed back must be an AlbumItemForAudios created
          // here, or the cast fails.
          if (convertView==null){

              item = new AlbumItemForAudios(context);

              convertView = item;
          }else {

              item =(AlbumItemForAudios) convertView;
          }

        item.update(models.get(position),mContext);

        return convertView;
    }

}
