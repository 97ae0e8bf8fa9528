/*
 * Adapts a list of MemberImageInfo to rows of the given layout and shows each item's thumbnail in
 * the imageTb view. It reuses a recycled row when the list passes one in. Thumbnails are drawn
 * through the shared ImageCache, keyed by thumbnail URL, and the stored bytes are decoded and
 * given rounded corners only on a cache miss.
 */
package com.fm.android.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.service.ImageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberImageAdapter extends ArrayAdapter<MemberImageInfo> {

    int layoutId;
    Context context;

    static final String TAG = MemberImageAdapter.class.getSimpleName();

    Set<ImageInfo> seenItems = new HashSet<ImageInfo>();
    public MemberImageAdapter(Context context, int layoutId, List<MemberImageInfo> images) {
        super(context, layoutId, images);
        this.layoutId = layoutId;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){
            convertView = layoutInflater.inflate(layoutId, parent, false);
            Log.w(TAG, String.format("pos[%d] inflate", position));

        }
        else
        {
            Log.w(TAG, String.format("pos[%d] convert", position));
        }

        if (!seenItems.contains(getItem(position)))
        {
            seenItems.add(getItem(position));
        }



        MemberImageInfo memberImageInfo = getItem(position);


        ImageView photoTb = (ImageView) convertView.findViewById(R.id.imageTb);



        ImageCache cache = ImageCache.getInstance();
        // A missing URL or missing bytes shows the empty placeholder, because the URL is the cache
        // key and the bytes are what gets decoded.
        if (memberImageInfo.getTbUrl() == null || memberImageInfo.getThumbnailBytes() == null) {
            Log.w(TAG, String.format("photo at pos %d is null", position));
            photoTb.setImageResource(R.drawable.empty);
        }
        else {

            // Once a URL is cached, its bitmap is reused for every item with that URL, so new
            // bytes under the same URL are not decoded again while that entry stays cached.
            Bitmap bm = cache.getBitmap(memberImageInfo.getTbUrl());
            if (bm == null) {
                bm = BitmapUtils.toRoundedCorners(
                        BitmapFactory.decodeByteArray(
                                memberImageInfo.getThumbnailBytes(), 0, memberImageInfo.getThumbnailBytes().length));

                cache.putBitmap(memberImageInfo.getTbUrl(), bm);
            }
            photoTb.setImageBitmap(bm);
            photoTb.postInvalidate();
        }

        return convertView;

    }
}
