/*
 * Paged notification list built on LoadMoreListFragment. Pages are fetched as LIST requests, and
 * onNotifySuccess appends each one and advances the pager. While resumed, the fragment also
 * listens on the default EventBus, and a NotifyChangeEvent with a positive count triggers another
 * fetch. Responses with a positive listFromId are inserted at the top instead of appended. Row
 * taps open the related blog post and thumbnail taps open the member's profile. Member thumbnails
 * are requested after each response and redraw the rows when they arrive.
 */
package com.fm.android.member;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.service.BlogPostInfo;
import com.fm.service.MemberInfo;
import com.fm.service.NotifyInfo;
import com.fm.service.NotifyRequest;
import com.fm.service.NotifyResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotifyFragment extends LoadMoreListFragment<NotifyInfo> {

    final static String TAG = NotifyFragment.class.getSimpleName();

    /**
     * These are set in readArguments during onCreate and read when tracking the screen in
     * onActivityCreated.
     */
    private NotifyArgs args;



    @Override
    void readArguments(Bundle savedInstanceState) {
        // Defaults are set only when there is no saved state, and arguments replace them whenever
        // a NotifyArgs value is present.
        if (savedInstanceState == null) {
            args = new NotifyArgs();
            args.serviceUrl = "json/member/ListingService";
        }

        // Arguments are stored under the NotifyArgs class name as key. Without them the defaults
        // above stay.
        if (getArguments() != null && getArguments().getSerializable(NotifyArgs.class.getName()) != null) {
            args = (NotifyArgs)getArguments().getSerializable(NotifyArgs.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<NotifyInfo> notifyInfos = new ArrayList<>();
        // Passing the adapter also triggers the first load, because the pager's refresh calls
        // loadPage(1).
        setAdapter(new ItemAdapter<NotifyInfo, NotifyInfoView>(getActivity(), R.layout.notify_info_item, notifyInfos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final NotifyInfoView view = (NotifyInfoView)super.getView(position, convertView, parent);
                final NotifyInfo item = getItem(position);

                // Tapping the thumbnail opens that row's member. Inside MainActivity this goes
                // through showMemberProfile. Otherwise it starts MemberProfileActivity with the
                // member under PARAM_MEMBER_INFO and plays a slide transition.
                view.getUserImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof MainActivity) {
                            ((MainActivity)context).showMemberProfile(item.getMember());
                        } else {
                            Intent intent = new Intent(context, MemberProfileActivity.class);
                            intent.putExtra("PARAM_MEMBER_INFO", item.getMember());
                            context.startActivity(intent);
                            ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                            Log.i(ItemAdapter.TAG, String.format("passing [%s] to [%s]",
                                    MemberProfileActivity.class.getSimpleName(), item.getId() ));
                        }
                    }
                });

                return view;
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity mainActivity = null;
                if (getActivity() instanceof MainActivity) {
                    mainActivity = (MainActivity)getActivity();
                }
                // Only reacts inside MainActivity and for positions within the adapter's items.
                if (mainActivity != null && position < getAdapter().getCount()) {
                    NotifyInfo notifyInfo = getAdapter().getItem(position);

                    switch (notifyInfo.getType()) {
                        // A like opens the liked post itself, built from its id alone.
                        case LIKE:

                            BlogPostInfo likePostInfo = new BlogPostInfo();
                            likePostInfo.setId(notifyInfo.getLikeInfo().getBlogPostInfo().getId());

                            mainActivity.showBlogPost(likePostInfo);

                            EventBus.getDefault().post(new MessageEvent("Like Event!"));
                            break;
                        // A reply opens its parent post using the replied post's parent id. Types
                        // other than LIKE and POST_REPLY do nothing.
                        case POST_REPLY:
                            BlogPostInfo parentPostInfo = new BlogPostInfo();
                            parentPostInfo.setId(notifyInfo.getPostReplyInfo().getBlogPostInfo().getParentId());

                            mainActivity.showBlogPost(parentPostInfo);
                            EventBus.getDefault().post(new MessageEvent("Post Reply Event!"));
                            break;
                    }
                }
            }
        });


        getListView().setDivider(getActivity().getResources().getDrawable(android.R.drawable.divider_horizontal_dark));



        // The tracked path includes the service URL, so args must be set by this point.
        globalState.trackScreen("/NotifyFragment/" + args.serviceUrl);
    }



    @Override
    public void onResume() {
        super.onResume();

        // Events reach onEvent only between this registration and the unregister in onPause, which
        // keeps the two calls paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {

        // Setting the inherited paused flag here marks the fragment as paused before the
        // superclass handles onPause.
        paused = true;


        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onNotifySuccess(NotifyResponse response) {
        super.onNotifySuccess(response);

        if (viewDestroyed) {
            return;
        }

        switch (response.getAction()) {



            case LIST:

                // A positive listFromId marks a fetch of newer items. They go in at the top in
                // response order, first at 0 and second at 1, and the pager is left untouched.
                if (response.getListFromId() > 0) {
                    int i=0;
                    for (NotifyInfo notifyInfo : response.getNotifyInfos()) {
                        getAdapter().insert(notifyInfo, i);
                        i++;
                    }
                    // The event posted here has newCount -1, so this fragment's own onEvent
                    // ignores it.
                    EventBus.getDefault().post(new NotifyChangeEvent(-1, 0, -1));
                } else {
                    // Otherwise this is a normal page, so it is appended and the pager advances
                    // and records the total page count.
                    getAdapter().addAll(response.getNotifyInfos());
                    int totalPage = response.getPaging().getTotalPage();
                    pager.pageLoaded(totalPage);
                }
                getAdapter().notifyDataSetChanged();


                // Thumbnails are requested only for members with a non-blank photo URL, and each
                // result returns through onThumbnailSuccess.
                if (response.getNotifyInfos() != null) {
                    for (NotifyInfo notifyInfo : response.getNotifyInfos()) {
                        if (StringUtils.isNotBlank(notifyInfo.getMember().getPhotoTbUrl()) ) {
                            loadThumbnail(notifyInfo.getMember());
                        }
                    }
                }


                syncNotifications();

                break;

        }
    }

    @Override
    public void onNotifyFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        super.onNotifyFailure(statusCode, headers, throwable, errorResponse);

        if (viewDestroyed) {
            return;
        }

        // Stops the loading indicator. The pager's page was not advanced, so the next load-more
        // asks for the same page again.
        getListView().finishLoadingMore();
    }


    @Override
    public void onThumbnailSuccess(MemberInfo memberInfo, byte[] bytes) {
        super.onThumbnailSuccess(memberInfo, bytes);


        // The bytes go onto the member object that the row reads, and notifyDataSetChanged then
        // redraws the rows.
        memberInfo.setPhotoTb(bytes);
        getAdapter().notifyDataSetChanged();
    }


    @Override
    public void loadPage(int page) {
        // Every page request is a LIST action, and its results come back in onNotifySuccess.
        NotifyRequest request = new NotifyRequest();
        request.setAction(NotifyRequest.Action.LIST);
        request.setPageNum(page);
        sendNotifyRequest(request);
    }

    public void onEvent(NotifyChangeEvent event) {

        // Only a positive new count causes a fetch. With rows present it lists from the top
        // item's id. With no rows it does a full load.
        if (event != null && event.getNewCount() > 0) {
            if (getAdapter().getCount() > 0) {
                NotifyInfo first = getAdapter().getItem(0);
                listNotifications(first.getId());
            } else {
                loadNotifications();
            }
        }

    }
}
