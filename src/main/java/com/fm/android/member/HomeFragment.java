/*
 * Builds the home screen. On activity creation it reads the user's state from globalState, fills
 * child containers with MemberListFragment listings chosen by isWomenListing or isMenListing, and
 * wires each shortcut text to a MainActivity navigation call or an EventBus post. It then hides
 * the promotion banner and calls loadSystemInfo, whose onSystemInfoSuccess callback fills the
 * banner and runs a single CountDownTimer until the promotion ends. A member list fetch feeds
 * onMemberListSuccess, which builds a grid adapter and requests thumbnails that arrive through
 * onPhotoBytesLoaded. Between onResume and onPause the fragment is registered on the default
 * EventBus, so a NotifyChangeEvent refreshes the notify listing label.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.display.ImageLoader;
import com.fm.android.billing.PurchaseEventType;
import com.fm.android.event.ScreenRefreshEvent;
import com.fm.android.framework.MemberFragment;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.profile.ProfileActivity;
import com.fm.service.MemberInfo;
import com.fm.service.MemberListResponse;
import com.fm.service.PromotionInfo;
import com.fm.service.SystemResponse;
import com.google.android.gms.plus.PlusOneButton;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class HomeFragment extends MemberFragment {
    static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Each field is bound to a view in R.layout.home by its id; every use below happens in
     * onActivityCreated or a later lifecycle callback, after that layout has been inflated.
     */
    @InjectView(R.id.txtNotifyListing) TextView notifyListingText;
    @InjectView(R.id.plus_one_button) PlusOneButton plusOneButton;
    @InjectView(R.id.txtNearby) TextView nearbyText;
    @InjectView(R.id.txtTestPurchase) TextView testPurchaseText;
    @InjectView(R.id.txtTestCancel) TextView testCancelText;
    @InjectView(R.id.txtPurchaseStatus) TextView purchaseStatusText;
    @InjectView(R.id.lyt_promotion_banner) LinearLayout promotionBanner;
    @InjectView(R.id.lyt_free_vip_promote) FrameLayout freeVipPromoteLayout;
    @InjectView(R.id.txt_promo_countdown) TextView promoCountdownText;
    @InjectView(R.id.txt_vip_promo_desc_1) TextView vipPromoDescText;
    /**
     * onSystemInfoSuccess fills the four extra-day slots in order and hides the unused ones at the
     * end.
     */
    @InjectView(R.id.txt_promo_extra_day_1) TextView promoExtraDay1;
    @InjectView(R.id.txt_promo_extra_day_2) TextView promoExtraDay2;
    @InjectView(R.id.txt_promo_extra_day_3) TextView promoExtraDay3;
    @InjectView(R.id.txt_promo_extra_day_4) TextView promoExtraDay4;

    /**
     * Only one timer is kept. It is cancelled before a new one replaces it, so repeated system
     * info responses never leave two timers writing to the same countdown text, and again when the
     * view is destroyed; a new view starts its own through loadSystemInfo.
     */
    CountDownTimer countDownTimer;



    // ORMLite database reference
    private RuntimeExceptionDao<MemberInfoEntry, Integer> memberEntryDao;



    /**
     * Rebuilt on each member list response. addAll copies references, so its entries are the same
     * MemberInfo objects as in the response.
     */
    private ArrayList<MemberInfo> memberInfoList;
    private MemberGridAdapter memberAdapter;
    int listingIndex = 0;


    @Override
    public String getTitle() {
        return getString( R.string.home );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.home, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    /**
     * True when seeking gender is 2, or when seeking gender is -1 and the user's own gender is 1.
     * For example, seeking -1 with own gender 1 gives true. It mirrors isMenListing, so at most
     * one of the two is ever true.
     */
    boolean isWomenListing()
    {
        return  globalState.getSeekingGender() == 2 ||
                (globalState.getSeekingGender() == -1 && globalState.getGender() == 1);
    }

    /**
     * Counterpart of isWomenListing with the codes swapped: seeking 1, or seeking -1 with own
     * gender 2. If neither test holds, for example with seeking 0, onActivityCreated adds no
     * listing fragments at all.
     */
    boolean isMenListing()
    {
        return  globalState.getSeekingGender() == 1 ||
                (globalState.getSeekingGender() == -1 && globalState.getGender() == 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        sessionHelper = new ImageLoader(getActivity());

        memberEntryDao = getDbHelper().getMemberInfoDao();

        // Matching needs a profile that exists, is complete and has an approved photo. The null
        // check comes first, so isComplete and isPhotoApproved never run on a missing profile.
        boolean isMatchingAvailable = globalState.getProfile() != null &&
                globalState.getProfile().isComplete() &&
                globalState.getProfile().isPhotoApproved();

        View matchingNotAvailableView = findView(R.id.member_by_matching_not_available);
        Button matchingButton = (Button)findView(R.id.btnMatching);
        if (isMatchingAvailable)
        {
            hide(matchingNotAvailableView);
            show(matchingButton);
            matchingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showMemberList(
                            getString(R.string.member_listing_matching),
                            "json/member/ListMatchingService", false
                    );

                }
            });

        }
        else
        {
            show(matchingNotAvailableView);
            hide(matchingButton);
        }


        // Fills four ranking containers and four age-band containers. The ranking lists use one
        // service for both the preview and its more view. Each age band previews from a cached
        // service and expands to the full one, for example cachedWomen18To25 then Women18To25.
        if (isWomenListing())
        {
            showListing(R.id.member_by_new, "json/member/WomenByNew", R.string.member_listing_women_by_new);
            showListing(R.id.member_by_recent, "json/member/WomenByRecent", R.string.member_listing_women_by_recent);
            showListing(R.id.member_by_top_active, "json/member/TopActiveWomen", R.string.member_listing_top_active);
            showListing(R.id.member_by_top_viewed, "json/member/TopViewedWomen", R.string.member_listing_top_viewed);

            addListingFragment(
                    R.id.member18, "json/member/cachedWomen18To25", "json/member/Women18To25", R.string.member_listing_women18To25
            );

            addListingFragment(
                    R.id.member26, "json/member/cachedWomen26To35", "json/member/Women26To35", R.string.member_listing_women26To35
            );

            addListingFragment(
                    R.id.member36, "json/member/cachedWomen36To45", "json/member/Women36To45", R.string.member_listing_women36To45
            );

            addListingFragment(
                    R.id.member46, "json/member/cachedWomen46Plus", "json/member/Women46Plus", R.string.member_listing_women46Plus
            );

        }
        else if (isMenListing())
        {
            // Same containers as the women branch, with the men services.
            showListing(R.id.member_by_new, "json/member/MenByNew", R.string.member_listing_men_by_new);
            showListing(R.id.member_by_recent, "json/member/MenByRecent", R.string.member_listing_men_by_recent);
            showListing(R.id.member_by_top_active, "json/member/TopActiveMen", R.string.member_listing_top_active);
            showListing(R.id.member_by_top_viewed, "json/member/TopViewedMen", R.string.member_listing_top_viewed);

            addListingFragment(
                    R.id.member18, "json/member/cachedMen18To25", "json/member/Men18To25", R.string.member_listing_men18To25
            );

            addListingFragment(
                    R.id.member26, "json/member/cachedMen26To35", "json/member/Men26To35", R.string.member_listing_men26To35
            );

            addListingFragment(
                    R.id.member36, "json/member/cachedMen36To45", "json/member/Men36To45", R.string.member_listing_men36To45
            );

            addListingFragment(
                    R.id.member46, "json/member/cachedMen46Plus", "json/member/Men46Plus", R.string.member_listing_men46Plus
            );

        }

        TextView txtMemberListFriend = (TextView) findView(R.id.txtMemberListFriend);
        TextView txtMemberListIBrowsed = (TextView) findView(R.id.txtMemberListIBrowsed);
        TextView txtMemberListCustom = (TextView) findView(R.id.txtMemberListCustom);

        TextView txtEditProfile = (TextView)findView(R.id.txtEditProfile);
        TextView txtPhotoAlbum = (TextView)findView(R.id.txtPhotoAlbum);
        TextView txtWhoAlbum = (TextView)findView(R.id.txtWhoBrowsedMe);
        TextView txtVip = (TextView)findView(R.id.txtVip);

        TextView txtBlogPostListing = (TextView) findView(R.id.txtBlogPostListing);

        // Sets the label from the current count before any NotifyChangeEvent can arrive, since
        // events only come after onResume registers the fragment.
        updateNotifyListingText();

        notifyListingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showNotifyListing();
            }
        });

        txtBlogPostListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showBlogPostListing();
            }
        });

        txtMemberListFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMemberList(
                        getString(R.string.member_listing_friend),
                        "json/member/friend", false
                );
            }
        });

        txtMemberListIBrowsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMemberList(
                        getString(R.string.member_listing_i_browsed),
                        "json/member/browsed", false
                );
            }
        });

        // Picks the men service only when isMenListing holds; every other case, including when
        // neither listing test matches, uses the women service. This is the only list opened here
        // with true as the third argument.
        txtMemberListCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMemberList(
                        getString(R.string.member_listing_custom),
                        isMenListing() ? "json/member/MenCustom" : "json/member/WomenCustom", true
                );
            }
        });

        txtEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        txtPhotoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showPhotoAlbum();
            }
        });

        // VIP members get a thanks alert, so PurchaseActivity opens only for non-VIP users.
        txtVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalState.isVip())
                {
                    showAlertResource(R.string.vip_thanks_for_upgrade);
                }
                else
                {
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }
            }
        });

        txtWhoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity())
                        .showMemberList(getString(R.string.member_listing_who_browsed_me), "json/member/whoBrowsedMe", false, false, true);
            }
        });

        nearbyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity())
                        .showMemberList(getString(R.string.member_listing_nearby), "json/member/ListNearbyService", false, true);
            }
        });

        // Posts a test purchase event on the default EventBus; whatever handles purchases is left
        // to that event's subscribers.
        testPurchaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(PurchaseEventType.TEST_PURCHASED);
            }
        });

        testCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(PurchaseEventType.TEST_CANCELED);
            }
        });

        // Posts a ScreenRefreshEvent so subscribers can redraw; nothing in this fragment changes
        // here.
        purchaseStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScreenRefreshEvent());
            }
        });

        // The banner starts hidden and stays hidden unless onSystemInfoSuccess, reached through
        // loadSystemInfo, receives a promotion.
        hide(promotionBanner);
        loadSystemInfo();
        globalState.trackScreen("/homeScreen");

        // Requests members from the cached 46-plus women service; the response arrives in
        // onMemberListSuccess.
        fetchMemberList("json/member/cachedWomen46Plus", 1);

        LikeView likeView = (LikeView)findView(R.id.like_view);
        // Points the like button at a page object; its button style is set right after.
        likeView.setObjectIdAndType(
                "https://www.facebook.com/examplepage",
                LikeView.ObjectType.PAGE);

        likeView.setLikeViewStyle(LikeView.Style.BUTTON);


    }


    @Override
    public void onMemberListSuccess(MemberListResponse memberListResponse) {
        super.onMemberListSuccess(memberListResponse);

        memberInfoList = new ArrayList<MemberInfo>();
        memberInfoList.addAll( memberListResponse.getMemberInfoList() );

        Log.d("SwipeFlingView", String.format("size = %d", memberInfoList.size()));

        // The adapter must exist before any photo is requested, because onPhotoBytesLoaded calls
        // notifyDataSetChanged on it.
        memberAdapter = new MemberGridAdapter(
                getActivity(),
                R.layout.member_item_grid,
                memberInfoList
        );


        for( MemberInfo memberInfo: memberListResponse.getMemberInfoList() )
        {
            // Members whose thumbnail URL is null, empty or only whitespace are skipped, so
            // loadPhoto runs only for members that have a thumbnail URL.
            if (!StringUtils.isNotBlank(memberInfo.getPhotoTbUrl())) continue;
            loadPhoto(memberInfo);
        }
    }


    @Override
    public void onPhotoBytesLoaded(MemberInfo memberInfo, byte[] photoBytes) {
        super.onPhotoBytesLoaded(memberInfo, photoBytes);

        // Stores the bytes on the member so the adapter can draw them, then notifies it. Each
        // arriving photo triggers one redraw of the list.
        memberInfo.setPhotoTb(photoBytes);

        memberAdapter.notifyDataSetChanged();
    }


    @Override
    public void onSystemInfoSuccess(SystemResponse systemResponse) {
        super.onSystemInfoSuccess(systemResponse);

        PromotionInfo promotionInfo = systemResponse.getPromotionInfo();
        systemResponse.getAppConfigInfo();

                // The free VIP layout is hidden on every response, with or without a promotion.
                hide(freeVipPromoteLayout);
            if (promotionInfo == null)
            {
                hide(promotionBanner);
            }
            else
            {
                promotionBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(getActivity(), PurchaseActivity.class));
                    }
                });

                show(promotionBanner);
                fadeIn(promotionBanner);

                if (countDownTimer != null) countDownTimer.cancel();


                // Slots are filled left to right for the 7, 30, 90 and 180 day offers, with idx
                // pointing at the next free slot. For example, with only the 30 and 180 day
                // offers, slot 1 shows 30, slot 2 shows 180, and the loop below hides slots 3 and
                // 4. Four offers fill all four slots, so idx never passes the array end.
                TextView[] promoExtraDays = new TextView[]{
                        promoExtraDay1, promoExtraDay2, promoExtraDay3, promoExtraDay4
                };

                // Formats the promotion end time as month/day hours:minutes for the description,
                // using the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                int idx = 0;
                vipPromoDescText.setText(getString(R.string.vip_promo_desc_1, sdf.format(promotionInfo.getEndTime()) ));

                if ( promotionInfo.getVip7Day() != null )
                {
                    promoExtraDays[idx].setText( getString(
                            R.string.vip_promo_extra_day,
                            7,
                            promotionInfo.getVip7Day().getExtraDays()
                    ));

                    idx++;
                }

                if ( promotionInfo.getVip30Day() != null )
                {
                    promoExtraDays[idx].setText( getString(
                            R.string.vip_promo_extra_day,
                            30,
                            promotionInfo.getVip30Day().getExtraDays()
                    ));

                    idx++;
                }

                if ( promotionInfo.getVip90Day() != null )
                {
                    promoExtraDays[idx].setText( getString(
                            R.string.vip_promo_extra_day,
                            90,
                            promotionInfo.getVip90Day().getExtraDays()
                    ));

                    idx++;
                }

                if ( promotionInfo.getVip180Day() != null )
                {
                    promoExtraDays[idx].setText( getString(
                            R.string.vip_promo_extra_day,
                            180,
                            promotionInfo.getVip180Day().getExtraDays()
                    ));

                    idx++;
                }

                for (int i=idx; i<promoExtraDays.length; i++)
                    hide(promoExtraDays[i]);

                // Time left from now to the promotion end. If the end has already passed, the
                // value is zero or negative, and CountDownTimer.start calls onFinish at once,
                // which hides the banner.
                final long milisecFromEndTime = systemResponse.getPromotionInfo().getEndTime().getTime() - System.currentTimeMillis();
                // Ticks every 1000 ms until the end time.
                countDownTimer =  new CountDownTimer(milisecFromEndTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // onDestroyView cancels the timer; a tick after the view is destroyed
                        // must not touch it.
                        if (viewDestroyed) return;
                        // Splits the remaining time into hours, minutes and seconds. For example,
                        // 3725400 ms gives 3725 s, so 1 hour, (3725/60)%60 = 2 minutes and 3725%60
                        // = 5 seconds, shown as 01:02:05. Hours do not wrap, so 90000 s shows as
                        // 25:00:00.
                        int seconds = (int) (millisUntilFinished / 1000);
                        int hours = seconds / 3600;
                        int minutes = (seconds / 60) % 60;
                        seconds = seconds % 60;
                        String countdown = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        promoCountdownText.setText(getString(R.string.vip_promo_countdown, countdown));
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends the banner is hidden, unless the view has
                        // already been destroyed.
                        if (viewDestroyed) return;
                        hide(promotionBanner);
                    }
                };
                countDownTimer.start();

            }



    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so NotifyChangeEvent reaches onEvent only while
        // the fragment is resumed and it is never registered twice.
        EventBus.getDefault().register(this);

        // Refresh the state of the +1 button each time the activity receives focus.
        plusOneButton.initialize(getString(R.string.plus_one_link), 0);
        plusOneButton.setAnnotation(1);
        plusOneButton.setSize(3);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * A listing whose preview and more view use the same service.
     */
    public void showListing(int resId, String service, int titleResId)
    {
        addListingFragment(resId, service, service, titleResId);
    }

    /**
     * Puts a new MemberListFragment into container resId. Its service, moreService and title
     * travel in a Serializable MemberListArgs, stored in the arguments bundle under
     * MemberListArgs' class name.
     */
    public void addListingFragment(int resId, String service, String moreService, int titleResId)
    {
        MemberListFragment fragment = new MemberListFragment();
        Bundle bundle = new Bundle();
        MemberListArgs memberListArgs = new MemberListArgs();
        memberListArgs.service = service;
        memberListArgs.moreService = moreService;
        memberListArgs.titleResId = titleResId;
        bundle.putSerializable(MemberListArgs.class.getName(), memberListArgs);
        fragment.setArguments(bundle);

        // Each call commits its own child transaction. Because replace drops any fragment already
        // in that container, calling again with the same id swaps the listing instead of stacking
        // a second one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(resId, fragment);
        transaction.commit();

    }


    public void updateNotifyListingText()
    {
        // A positive count is appended, so a count of 3 gives "Notify Listing 3"; zero or a
        // negative count shows the bare label.
        String listingName = globalState.getNotifyListingCount() > 0 ?
                "Notify Listing " + (globalState.getNotifyListingCount())
                : "Notify Listing";

        notifyListingText.setText( listingName);

        notifyListingText.invalidate();
    }

    /**
     * In this EventBus an onEvent method runs on the posting thread, so NotifyChangeEvent has to
     * be posted from the main thread, because the handler updates a view.
     */
    public void onEvent(NotifyChangeEvent event)
    {
        updateNotifyListingText();
    }
    


}
