/*
 * Loads a member list one page at a time into a MemberGridAdapter. Each page comes from a plain
 * fetch or from a search built from the cached member's friend requirements. The bundle arguments
 * pick the source, the path, the title and whether rows show distances. readArguments must run
 * before onActivityCreated and loadPage, since both read params. Each successful page adds its
 * members to the adapter, then starts a thumbnail load for every member with a photo URL. Each
 * thumbnail that arrives triggers a redraw.
 */
package com.fm.android.member;

import android.os.Bundle;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.MemberSearchCriteriaRequest;
import com.fm.service.MemberListResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.util.ArrayList;

/**
 * Paged member list for MainActivity.showMemberList. Each page comes from params.path + "/" + page;
 * a custom listing posts the member's own friend requirements as the search. A nearby listing
 * shows distances instead of ratings.
 */
public class MemberListingFragment extends LoadMoreListFragment<MemberInfo> {
    /**
     * Read from the arguments bundle under ListingParams' class name, so the caller must store it
     * under that same key.
     */
    ListingParams params;
    boolean custom;
    boolean nearby;

    @Override
    void readArguments(Bundle savedInstanceState) {
        // A missing entry leaves params null, and the later reads of params.path would then throw.
        params = (ListingParams) getArguments().getSerializable(ListingParams.class.getName());
        custom = getArguments().getBoolean("custom");
        nearby = getArguments().getBoolean("nearby");
        setScreenTitle(getArguments().getString("title"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty. Rows are added page by page in onMemberListSuccess.
        MemberGridAdapter adapter = new MemberGridAdapter(getActivity(), R.layout.member_item_grid,
                new ArrayList<MemberInfo>());
        // Set before setAdapter, so even the first rows bind in the chosen mode.
        adapter.setDistanceMode(nearby);
        setAdapter(adapter);
        globalState.trackScreen("/MemberListingFragment/" + params.path);
    }

    @Override
    public void loadPage(int page) {
        if (custom) {
            // The criteria are rebuilt from the cached member on every page, so later pages use
            // whatever that member holds at the time.
            searchMembers(params.path, page, criteriaOf(ImageCache.getInstance().getMemberInfo()));
        } else {
            fetchMemberList(params.path, page);
        }
    }

    /**
     * The member's friend requirements as search criteria; none when the member is not loaded.
     */
    static MemberSearchCriteriaRequest criteriaOf(MemberInfo member) {
        MemberSearchCriteriaRequest request = new MemberSearchCriteriaRequest();
        // A missing member and a member without friend requirements both give an empty request
        // with the default field values.
        MemberFriendReq req = member != null ? member.getFriendReq() : null;
        if (req != null) {
            request.setSearchGender(req.getGender());
            request.setAge(req.getAge());
            request.setHeight(req.getHeight());
            request.setBodySize(req.getBodySize());
            // The requirement's highest education fills the request's edu field.
            request.setEdu(req.getHighestEdu());
            request.setSmoke(req.getSmoke());
            request.setDrink(req.getDrink());
        }
        return request;
    }

    @Override
    public void onMemberListSuccess(MemberListResponse response) {
        // super runs first so the base handling still happens. The view work below is skipped once
        // the view is gone.
        super.onMemberListSuccess(response);
        if (viewDestroyed) {
            return;
        }
        // A null list adds nothing, but the list is still notified and the page count still
        // reported.
        if (response.getMemberInfoList() != null) {
            getAdapter().addAll(response.getMemberInfoList());
            for (MemberInfo member : response.getMemberInfoList()) {
                if (StringUtils.isNotBlank(member.getPhotoTbUrl())) {
                    // Only non-blank URLs are fetched. The bytes come back through
                    // onThumbnailSuccess.
                    loadThumbnail(member);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
        // getPaging() must not be null here. Its total page count goes to the pager.
        pager.pageLoaded(response.getPaging().getTotalPage());
    }

    @Override
    public void onMemberListFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        super.onMemberListFailure(statusCode, headers, throwable, errorResponse);
        if (!viewDestroyed) {
            // Ends the list's load-more state after a failed page.
            getListView().finishLoadingMore();
        }
    }

    @Override
    public void onThumbnailSuccess(MemberInfo member, byte[] bytes) {
        super.onThumbnailSuccess(member, bytes);
        // The bytes go onto the member object, and the whole list is notified. MemberGridAdapter
        // draws a thumbnail only when both photoTb and photoTbUrl are set.
        member.setPhotoTb(bytes);
        getAdapter().notifyDataSetChanged();
    }
}
