/*
 * Adapts MemberInfo entries to list rows showing a display name and a rounded thumbnail, reusing
 * recycled rows. The first time a member is shown, it asks MainActivity to animate the row and
 * records the member in a set, so scrolling back does not animate it again. Thumbnails come from
 * the shared ImageCache keyed by thumbnail URL and are decoded from the member's bytes on a miss.
 * Tapping a row opens that member's profile: in place when the context is MainActivity, otherwise
 * in MemberProfileActivity.
 */
package com.fm.android.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.service.MemberInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberListAdapter extends ArrayAdapter<MemberInfo> {

    int layoutId;
    Context context;

    static final String TAG = MemberListAdapter.class.getSimpleName();

    /**
     * Members that have already been animated. Lookup uses MemberInfo's equals and hashCode, and
     * the set lasts as long as the adapter.
     */
    Set<MemberInfo> seenItems = new HashSet<MemberInfo>();
    public MemberListAdapter(Context context, int layoutId, List<MemberInfo> memberInfoList) {
        super(context, layoutId, memberInfoList);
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
            ((MainActivity)context).animateViews(500, convertView);
            seenItems.add(getItem(position));
        }

        final MemberInfo item = getItem(position);

        String screenName = MemberFormatter.infoDisplayName(
                context, item);

        String gender = "" + item.getBasicInfo().getGender();
        String id = "" + item.getId();
        String age = "" + item.getBasicInfo().getAge();

        TextView txtTitle = (TextView) convertView.findViewById(R.id.nickname);
        ImageView userImageTb = (ImageView) convertView.findViewById(R.id.userImageTb);

        txtTitle.setText(screenName);
        String description = MemberFormatter.buildProfileDetails(context, item);

        ImageCache cache = ImageCache.getInstance();
        // A null URL or null bytes shows the empty placeholder. Otherwise the cached bitmap for
        // that URL is used, or the bytes are decoded, given rounded corners and cached.
        if (item.getPhotoTbUrl() == null || item.getPhotoTb() == null) {
            Log.w(TAG, String.format("photo at pos %d is null", position));
            userImageTb.setImageResource(R.drawable.empty);
        }
        else {

            Bitmap bm = cache.getBitmap(item.getPhotoTbUrl());
            if (bm == null) {
                bm = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(item.getPhotoTb(), 0, item.getPhotoTb().length));
                cache.putBitmap(item.getPhotoTbUrl(), bm);
            }
            userImageTb.setImageBitmap(bm);
            userImageTb.postInvalidate();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside MainActivity the profile opens through showMemberProfile. Any other
                // context gets an intent carrying the member under PARAM_MEMBER_INFO, and that
                // context must be an Activity for the transition call below.
                if (context instanceof MainActivity)
                    ((MainActivity)context).showMemberProfile(item);
                else {
                    Intent intent = new Intent(
                            context,
                            MemberProfileActivity.class);

                    intent.putExtra("PARAM_MEMBER_INFO", item);
                    // overridePendingTransition is called right after startActivity so the slide
                    // animations apply to this transition.
                    context.startActivity(intent);

                    ((Activity) context).overridePendingTransition(
                            R.anim.slide_right_in, R.anim.slide_right_out);
                    Log.i(TAG, String.format("passing [%s] to [%s]", MemberProfileActivity.class.getSimpleName(), item.getId()));
                }


            }
        });

        return convertView;

    }
}
