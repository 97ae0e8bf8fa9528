/*
 * Shows up to eight members in fixed slots of a table layout, with a More button that opens the
 * full list. Once the activity is created it requests page 1 from the service named in its
 * arguments. The success callback fills each slot's nickname, formatter text and tags, records
 * which slot holds which member, and asks for that member's thumbnail. Thumbnail callbacks then
 * use that mapping to put a rounded, cached bitmap into the matching slot. A fragment without
 * arguments falls back to the listing service.
 */
package com.fm.android.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.android.framework.MemberFragment;
import com.fm.service.MemberInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.MemberListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MemberListFragment extends MemberFragment {

    final static String TAG = MemberListFragment.class.getSimpleName();

    /**
     * This adapter is rebuilt around members on every list success, and each thumbnail arrival
     * calls notifyDataSetChanged on it.
     */
    MemberGridAdapter gridAdapter;

    MemberListArgs params;


    ViewGroup listContainer;
    ProgressBar progressBar;

    private ArrayList<MemberInfo> members;
    /**
     * Maps each shown member to its slot so that thumbnail callbacks can find the ImageView to
     * fill.
     */
    private Map<MemberInfo, ViewGroup> itemViews = new HashMap<>();

    /**
     * Caps how many slots get filled, and it must not exceed the eight slot views gathered in
     * onMemberListSuccess.
     */
    private int maxItems = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_list_table, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are stored under the MemberListArgs class name as key. A fragment created
        // without an arguments bundle takes the fallback below.
        params = getArguments() == null ? null : (MemberListArgs)getArguments().getSerializable(MemberListArgs.class.getName());
        if (params != null) {
            Log.d(TAG, String.format("param.service=[%s],param.moreService", params.service, params.moreService));
        }

        // Without arguments, both the first page and the More list use the listing service, under
        // the plain members title.
        if (params == null) {
            // The notice is shown on screen, and then defaults are filled in so the rest of the
            // fragment can rely on params being non-null.
            Toast.makeText(getActivity(), "Param is null after Resume()", Toast.LENGTH_LONG).show();

            params = new MemberListArgs();
            params.service = "json/member/ListingService";
            params.moreService = "json/member/ListingService";
            params.titleResId = R.string.member_listing;
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The bar starts at zero here and is set to full and hidden when the list arrives.
        progressBar = (ProgressBar)getView().findViewById(R.id.progress);
        progressBar.setProgress(0);


        members = new ArrayList<>();

        listContainer = (ViewGroup)findView(R.id.member_list_container);

        ((TextView)findView(R.id.txtListTitle)).setText(params.titleResId);

        // More opens the full list through the host activity using moreService rather than
        // service, and on any other host the tap does nothing.
        Button btnMore = (Button)findView(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity)getActivity();
                    mainActivity.showMemberList(getString(params.titleResId), params.moreService, false);
                }
            }
        });


        // The first page is requested here only while the inherited paused flag is clear.
        if (!paused) {
            loadPage(1);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every page request goes through params.service, and the page number is passed on unchanged.
     */
    public void loadPage(int page) {

        Log.d(TAG, String.format("loadPage(%d) Entered.", page));

        // ask service to load
        fetchMemberList(params.service, page);
    }



    // MemberFragment methods //
    @Override
    public void onMemberListSuccess(MemberListResponse memberListResponse) {
        super.onMemberListSuccess(memberListResponse);

        // All view work is skipped once the inherited viewDestroyed flag is set.
        if (viewDestroyed) {
            return;
        }

        Log.d(TAG, String.format("onSuccess()"));

        Log.d(TAG, String.format("Json Result [%s]", memberListResponse.getName()));

        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        progressBar.postInvalidate();

        Log.d(TAG, String.format("[%d] items added", memberListResponse.getMemberInfoList().size()));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // grid view
        members = new ArrayList<>();
        // A fresh members list and adapter are made on each success, so members from an earlier
        // response are dropped from both.
        gridAdapter = new MemberGridAdapter(getActivity(), R.layout.member_item_grid, members);
        gridAdapter.setDistanceMode(false);


        // These are the eight fixed slot views of the member_list_table layout, in display order.
        ViewGroup[] items = new ViewGroup[] {
            (ViewGroup)listContainer.findViewById(R.id.member_item_1),
            (ViewGroup)listContainer.findViewById(R.id.member_item_2),
            (ViewGroup)listContainer.findViewById(R.id.member_item_3),
            (ViewGroup)listContainer.findViewById(R.id.member_item_4),

            (ViewGroup)listContainer.findViewById(R.id.member_item_5),
            (ViewGroup)listContainer.findViewById(R.id.member_item_6),
            (ViewGroup)listContainer.findViewById(R.id.member_item_7),
            (ViewGroup)listContainer.findViewById(R.id.member_item_8),
        };


        // i counts the filled slots, and the loop stops once it reaches maxItems. A response of 12
        // members fills slots 1 to 8, while one of 3 fills slots 1 to 3 and leaves slots 4 to 8 as
        // laid out.
        int i=0;
        for (final MemberInfo info : memberListResponse.getMemberInfoList()) {
            final ViewGroup viewGroup = items[i];
            itemViews.put(info, viewGroup);

            members.add(info);
            // The thumbnail comes back later in onThumbnailSuccess, which finds the slot through
            // the itemViews entry put just above.
            loadThumbnail(info);

            ((TextView) viewGroup.findViewById(R.id.nickname)).setText(info.getBasicInfo().getNickName());
            ((TextView) viewGroup.findViewById(R.id.textContent)).setText(MemberFormatter.buildAgeLocation(getActivity(), info));

            RatingBar ratingBar = (RatingBar) viewGroup.findViewById(R.id.ratingTotal);
            TextView distance = (TextView) viewGroup.findViewById(R.id.txtDistance);
            TextView isVip = (TextView) viewGroup.findViewById(R.id.txtVipTag);
            // The VIP tag below shows only when membership info is present and of type VIP, so a
            // member with no membership info gets no tag.
            TextView isNew = (TextView) viewGroup.findViewById(R.id.txtNewTag);

            // Rating and distance are hidden in every filled slot.
            hide(new View[] {
              ratingBar, distance
            });

            // set tags
            if (info.getMembershipInfo() != null &&
                info.getMembershipInfo().getType() == MembershipTypeInfo.VIP) {
                isVip.setVisibility(View.VISIBLE);
            } else {
                isVip.setVisibility(View.GONE);
            }


            if (info.isNew()) {
                isNew.setVisibility(View.VISIBLE);
            } else {
                isNew.setVisibility(View.GONE);
            }

            // The tap opens this slot's member profile, and only a MainActivity host reacts.
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showMemberProfile(info);
                    }
                }
            });

            i++;


            if (i >= maxItems) {
                break;
            }
        }
    }


    @Override
    public void onMemberListFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        Log.d(TAG, String.format("onFailure"));

        if (getActivity() != null) {
            // A status code of 0 gets the unreachable message and any other code the generic one.
            // Neither toast shows while the fragment has no activity.
            if (statusCode == 0) {
                Toast.makeText(getActivity(), "Server Unreachable" + statusCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onThumbnailSuccess(MemberInfo imageOwner, byte[] bytes) {
        super.onThumbnailSuccess(imageOwner, bytes);

        if (viewDestroyed) {
            return;
        }


        // The bytes are stored on the member first, because the checks below read them back
        // through getPhotoTb.
        imageOwner.setPhotoTb(bytes);


        // The slot is looked up by the member key put into itemViews during onMemberListSuccess.
        ViewGroup viewGroup = itemViews.get(imageOwner);
        ImageView imageView = (ImageView)viewGroup.findViewById(R.id.userImageTb);

        ImageCache imageCache = ImageCache.getInstance();
        // The cache is keyed by thumbnail URL. A hit reuses the stored rounded bitmap, while a
        // miss decodes the bytes, rounds the corners and caches the result for later calls with
        // the same URL.
        if (imageOwner.getPhotoTbUrl() != null && imageOwner.getPhotoTb() != null) {
            Bitmap bitmap = imageCache.getBitmap(imageOwner.getPhotoTbUrl());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeByteArray(
                        imageOwner.getPhotoTb(), 0, imageOwner.getPhotoTb().length);
                bitmap = BitmapUtils.toRoundedCorners(bitmap);
                imageCache.putBitmap(imageOwner.getPhotoTbUrl(), bitmap);
            }
            imageView.setImageBitmap(bitmap);

            imageView.postInvalidate();
            gridAdapter.notifyDataSetChanged();
        } else {
            // With no URL or no bytes, the slot shows the empty drawable instead.
            Log.w(TAG, String.format("photo is null"));
            imageView.setImageResource(R.drawable.empty);
        }
    }



}
