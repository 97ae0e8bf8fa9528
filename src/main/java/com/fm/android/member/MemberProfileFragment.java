/*
 * Shows one member's profile screen. onCreate takes either a full MemberInfo or a cached
 * MemberInfoEntry from the arguments. onResume looks up and hides the views, then a runnable
 * posted 200 ms later binds the cached thumbnail and starts a profile request with the inherited
 * viewProfileById. When that request succeeds, onViewProfileSuccess replaces memberInfo with the
 * server copy, writes nickname, gender, thumbnail and block flag back to memberInfoDao, and fills
 * heading rows, table sections, invite buttons, contact controls and the embedded album. Invite,
 * contact-permission, block and abuse actions go through inherited request methods, and their
 * callbacks update the buttons, the menu icon and the stored entry.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.android.display.MemberFormatter;
import com.fm.android.framework.CharCountWatcher;
import com.fm.android.framework.MemberFragment;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.pm.ConversationActivity;
import com.fm.android.pm.ConversationArgs;
import com.fm.android.profile.ContactType;
import com.fm.android.profile.ProfileActivity;
import com.fm.service.AbuseInfo;
import com.fm.service.ChoiceItem;
import com.fm.service.IntRange;
import com.fm.service.Location;
import com.fm.service.MemberAPIResponse;
import com.fm.service.MemberInfo;
import com.fm.service.MemberInfo.Permission;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Members used here but not declared, such as globalState, memberInfoDao, dialogFactory,
 * viewDestroyed, findView, show, hide and the request and callback methods, come from
 * MemberFragment. Most methods read the shared memberInfo field, so they assume it is non-null by
 * the time they run.
 */
public class MemberProfileFragment extends MemberFragment {

    static final String logTag = MemberProfileFragment.class.getSimpleName();    
    
    
    /**
     * True when the arguments held only a MemberInfoEntry. In that case onViewProfileSuccess
     * leaves the stored thumbnail untouched instead of writing photoBytes back.
     */
    boolean fromEntry = false;
    /**
     * Assigned only in onViewProfileSuccess. The row helpers read its option lists, so
     * addBasicProfileBlock and addProfileSections must run after that assignment.
     */
    Options options;

    /**
     * Refreshed from globalState on every onResume. It decides whether an invite click opens the
     * dialog directly, whether the invite countdown runs, and whether contact rows and messaging
     * are open without friendship.
     */
    boolean isVip = false;
    /**
     * Starts false and is not changed here. bindDetail shows the match score only when this is
     * true and the member has match statistics.
     */
    boolean showMatchScore = false;

	LinearLayout headingLayout;
    /**
     * Created by bindVipBadge. bindDetail refers to it, so bindVipBadge has to run first within
     * the same response.
     */
    TextView 								spacerText;
    TextView 								introText;
    TextView                                matchScoreText;
    ImageView                               photoView;
    View                                    vipImage;
    View                                    friendActionLayout;
    Button 									inviteButton;
    StatusButtonView 						freeInviteButton;
    StatusButtonView                        vipInviteButton;
    StatusButtonView 						contactButton;
    StatusButtonView 						convButton;
    ViewGroup								profilePermissionLayout;
    TextView								profilePermissionText;
    Button									profilePermissionButton;
    ViewGroup								albumPermissionLayout;
    ViewGroup								contactPermissionLayout;
    TextView								contactPermissionText;
    Button									contactPermissionButton;
    Button									contactPermissionSentButton;
    ViewGroup 								incompleteProfileLayout;
    TextView                                incompleteProfileText;
    Button                                  incompleteProfileButton;
    TextView                                sendPmText;
    TextView                                viewContactText;

    // state
    int memberId;
    /**
     * Has one of three values: the object from the arguments, a placeholder holding only the id
     * (built in bindMemberInfoEntry), or the copy from the latest successful profile response.
     */
    MemberInfo memberInfo;
    /**
     * Non-null only when the fragment was opened from a cached entry. onStart then prefers its id
     * for screen tracking.
     */
    MemberInfoEntry memberInfoEntry;
    Bitmap photoBitmap;
    /**
     * Thumbnail bytes taken from the arguments during binding. onViewProfileSuccess stores them in
     * the database entry unless fromEntry is set.
     */
    byte photoBytes[];
    boolean viewPaused;
    com.image.blur.LuminanceHolder luminance = new com.image.blur.LuminanceHolder();
    /**
     * Holds at most one live countdown. showInviteButtons cancels the previous timer before
     * starting a new one, and onDestroyView cancels it so onTick stops writing to a view that is
     * gone.
     */
    CountDownTimer inviteCountDownTimer;
    /**
     * Built once, either by the delayed runnable in onResume or by onViewProfileSuccess. The
     * dialog's own buttons dismiss it through this field, and inviteClickListener shows it, so it
     * must be set before any invite click.
     */
    AlertDialog inviteDialog;

    // option menu
    Menu menu;   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Exactly one of the two argument keys is expected. A MemberInfo under PARAM_MEMBER_INFO
        // wins. Otherwise the entry key must be present, because its getId call would throw if
        // both are missing. memberId is taken from whichever object was supplied.
        super.onCreate(savedInstanceState);
         
        memberInfo = (MemberInfo) getArguments().getSerializable("PARAM_MEMBER_INFO");
        if (memberInfo == null) {
        	memberInfoEntry = (MemberInfoEntry) getArguments().getSerializable("PARAM_MEMBER_INFO_ENTRY");
        	fromEntry = true;

        	memberId = memberInfoEntry.getId();
        } else {
        	memberId = memberInfo.getId();
        }

        // Without this, onCreateOptionsMenu is never called and the block and report-abuse items
        // would not appear.
        setHasOptionsMenu(true);
        viewPaused = false;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // A freshly inflated view has not been bound yet, so the flag is cleared to let the next
       // onResume run the full binding.
       viewPaused = false;
       return inflater.inflate(R.layout.member_profile, container, false);
       
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag,String.format("onStart()"));
        
        // The tracked path ends with the member id. For example, id 42 gives
        // "/memberProfileFragment/42". The entry is checked first because memberInfo is null when
        // the fragment was opened from a cached entry.
        if(memberInfoEntry != null){
        	globalState.trackScreen("/memberProfileFragment/" + memberInfoEntry.getId());
        }else{
        	globalState.trackScreen("/memberProfileFragment/" + memberInfo.getId());
        	 
        }
        
    }
    private int shortAnimTime;
    
    @Override 
    public void onResume() { 
       super.onResume(); 
       
       // Read before any binding so the listeners and showInviteButtons see the current VIP state.
       isVip = globalState.isVip();

       // Views are looked up, hidden and bound only while viewPaused is still false. onPause sets it
       // and a new view clears it, so a later resume of the same view only refreshes isVip and does
       // not re-run the delayed bind or the profile request that adds header rows and table sections.
       if(!viewPaused) {
           // Created once per fragment instance and reused by the report-abuse menu item. It
           // survives later resumes because the field is never cleared.
           if(reportAbuseDialog == null) {
               reportAbuseDialog = createReportAbuseDialog().create();
           }

          freeInviteButton = (StatusButtonView) findView(R.id.sbvFreeInvite);
          vipInviteButton = (StatusButtonView) findView(R.id.sbvVIPInvite);
      	  contactButton = (StatusButtonView) findView(R.id.sbvContact);
    	  convButton = (StatusButtonView) findView(R.id.sbvConv);
          freeInviteButton.setResId(R.drawable.ic_cir_add_friend_3x,
                R.drawable.ic_cir_add_friend_3x, R.drawable.ic_cir_add_friend_sent_3x);
    	  vipInviteButton.setResId(R.drawable.ic_cir_add_friend_vip_3x,
          		R.drawable.ic_cir_add_friend_vip_3x, R.drawable.ic_cir_add_friend_vip_sent_3x);
    	  contactButton.setResId(R.drawable.ic_cir_contact_request_3x,
          		R.drawable.ic_cir_contact_request_3x, R.drawable.ic_cir_contact_request_3x);
    	  convButton.setResId(R.drawable.ic_cir_pm_3x,
          		R.drawable.ic_cir_pm_3x, R.drawable.ic_cir_pm_3x);
          inviteButton 			= (Button) findView(R.id.btnInviteAsFriend);

          headingLayout = (LinearLayout) findView(R.id.linHeadingInfo);
          photoView             = (ImageView)  findView(R.id.profilePhotoTb);
          sendPmText            = (TextView)   findView(R.id.txtSendPm);
          viewContactText       = (TextView)   findView(R.id.txtViewContact);

          // Profile Permission and Profile Incomplete View
          contactPermissionLayout	= (ViewGroup)	findView(R.id.layoutContactPermission);
          contactPermissionText		= (TextView)	findView(R.id.txtContactPermission);
          contactPermissionButton	= (Button)		findView(R.id.btnContactPermission);
          contactPermissionSentButton = (Button)	findView(R.id.btnContactPermissionSent);

          profilePermissionLayout	= (ViewGroup)	findView(R.id.layoutProfilePermission);
          profilePermissionText		= (TextView)	findView(R.id.txtProfilePermission);
          profilePermissionButton	= (Button)		findView(R.id.btnProfilePermission);
          
          albumPermissionLayout     = (ViewGroup)   findView(R.id.layoutAlbumPermission);
          incompleteProfileLayout   = (ViewGroup)   findView(R.id.layoutIncompleteProfile);
          incompleteProfileText     = (TextView)    findView(R.id.txtIncompleteProfile);
          incompleteProfileButton	= (Button)		findView(R.id.btnIncompleteProfile);
          
          introText             = (TextView)    findView(R.id.txtIntro);
          matchScoreText        = (TextView)    findView(R.id.txtTotalMatchinScore);
          vipImage              =         findView(R.id.imgVip);
          friendActionLayout      =  		findView(R.id.layoutFrindAction);

          // Every permission, invite, intro, score and VIP control starts hidden. bindDetail and
          // the album logic reveal only the ones that apply once the profile response arrives.
          hide(friendActionLayout);
          hide(contactPermissionLayout, contactPermissionText, contactPermissionButton, contactPermissionSentButton
        		  , profilePermissionLayout,
                  profilePermissionText,
                  profilePermissionButton,
                  albumPermissionLayout,
                  inviteButton,
                  incompleteProfileLayout,
                  introText,
                  matchScoreText,
                  vipImage
          );

          hide((TextView)(findView(R.id.txtFriendStatus)));

          // Retrieve and cache the system's default "short" animation time.
          shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

          // Runs after 200 ms on the main thread. With a full MemberInfo from the arguments, it
          // binds that and builds the invite dialog from the known nickname. With only a cached
          // entry, the nickname is unknown, so the dialog is left for onViewProfileSuccess.
          new Handler().postDelayed(new Runnable() {
          @Override
        	public void run() {
        		if(memberInfo != null) {
        			bindMemberInfo();
    	        	if(inviteDialog == null) {
    		    		String inviteText = getInviteText();
    		    		inviteDialog = createInviteDialog(null, inviteText);
    	        	}
        		} else {
        			bindMemberInfoEntry();
        		}
        	}
        	}, 200);
      } // not paused
    } // end onResume

    /**
     * Fills the default invite text with the nickname, or with an empty string when basic info is
     * null or the nickname is blank. For example, nickname "Amy" is substituted as is, while null
     * or "  " yields the template with "". The result comes from getString, so it is never null,
     * which createInviteDialog relies on.
     */
    String getInviteText() {
      return (memberInfo.getBasicInfo() != null && StringUtils.isNotBlank(memberInfo.getBasicInfo().getNickName())) ?
          getString(R.string.invite_as_friend_default_content, memberInfo.getBasicInfo().getNickName()) :
          getString(R.string.invite_as_friend_default_content, "");
    }

    /**
     * Requires basic info on the argument MemberInfo, since the title reads the nickname without a
     * null check. It shows the thumbnail passed in, sets the screen and action-bar title, then
     * requests the full profile and the large photo, whose results arrive in the callbacks below.
     */
    final void bindMemberInfo() {
    	Log.d(logTag, String.format("setByMemberInfo"));
    	
    	// Kept in the field so onViewProfileSuccess can save these bytes to the cached entry.
    	photoBytes = memberInfo.getPhotoTb();
    	if(photoBytes != null){
	      Bitmap bitmap = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length));
	      photoView.setImageBitmap( BitmapUtils.toRoundedCorners(bitmap));
	      photoView.postInvalidate();
	    }
		// The action-bar title on the next line reads whatever setScreenTitle stored through
		// getTitle, so the order of these two calls matters.
		setScreenTitle(getString(R.string.profile_of, memberInfo.getBasicInfo().getNickName()));

      getActivity().getActionBar().setTitle(getTitle());
    	
      viewProfileById(memberInfo.getId());
      loadPhoto(memberInfo);
    }

    /**
     * Replaces the null memberInfo with a placeholder that holds only the id. viewProfileById and
     * the callbacks can then read memberInfo.getId() before the real profile arrives. No title is
     * set here because the cached entry is not asked for a nickname.
     */
    final void bindMemberInfoEntry() {
    	Log.d(logTag, String.format("setByMemberInfoEntry"));

    	memberInfo = new MemberInfo();
    	memberInfo.setId(memberInfoEntry.getId());

	    photoBytes = memberInfoEntry.getPhotoTb();
    	if(photoBytes != null){
    	  Log.d(logTag, String.format("setByMemberInfoEntry:decode"));
	      Bitmap bitmap = BitmapUtils.toRoundedCorners(BitmapUtils.toRoundedCorners(BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length))));
          photoView.setImageBitmap(bitmap);
	      photoView.postInvalidate();
      }
      
      Log.d(logTag, String.format("GetViewProfile"));
      viewProfileById(memberInfo.getId());
    }
    
    
    @Override
    public void onViewProfileSuccess(MemberInfo forMember, ViewProfileResponse response) {
      super.onViewProfileSuccess(forMember, response);	
      Log.d(logTag, String.format("onViewProfileRequestSuccess"));
      
      // The superclass callback still runs, but the views looked up in onResume may no longer be
      // attached, so binding stops here.
      if(viewDestroyed) return;
      
      if(response.isSuccess()) {
        // Replaced first so every binding step below reads the server copy instead of the argument
        // or placeholder object.
        memberInfo = response.getMemberInfo();
        options    = Options.getInstance();
        
        // BasicInfo section
        LinearLayout basicInfoSection = (LinearLayout) findView(R.id.linBasicInfo);
	      bindBasicInfo();
        // Must follow bindBasicInfo and precede bindDetail, because it creates spacerText, which
        // bindDetail uses.
        bindVipBadge(basicInfoSection);

        // Detail Section
        ViewGroup detailSection = (ViewGroup) findView(R.id.detailContainer);
        addBasicProfileBlock(detailSection);

        // process MemberInfo
        MemberInfoEntry entry = memberInfoDao.createIfNotExists(new MemberInfoEntry(memberInfo.getId()));
        entry.setNickname(memberInfo.getBasicInfo().getNickName());
        // A missing gender is stored as -1, so the entry never holds null for it.
        entry.setGender(memberInfo.getBasicInfo().getGender() == null ? -1 : memberInfo.getBasicInfo().getGender());
        if(!fromEntry){
          entry.setPhotoTb(photoBytes);
        }
        entry.setLastUpdateDate(new Date());
        entry.setLastBrowsedDate(new Date());
        entry.setBlocked(memberInfo.isBlocked());
        memberInfoDao.update(entry);

        // Rebuild memberInfo from the response fields
        MemberInfo temp = response.getMemberInfo();
        temp.setPhotoTb(memberInfo.getPhotoTb());
        temp.setPhoto(memberInfo.getPhoto());

        memberInfo = temp;

        // Opened from a cached entry, the invite dialog is built here, once the nickname is known
        // and before bindDetail attaches the invite listener.
        if(inviteDialog == null) {
          inviteDialog = createInviteDialog(null, getInviteText());
        }

        // The progress bar is hidden before the slower detail binding so the screen stops showing
        // as loading once the data is in.
        hide(findView(R.id.progressBar));


        //Set Detail
        bindDetail(detailSection);

        // Both loads answer through onPhotoBytesLoaded and onThumbnailSuccess, which write into
        // memberInfo and photoView.
        loadPhoto(memberInfo);
        loadThumbnail(memberInfo);

        // With visible photos, the embedded album and a "more" button are shown. Without them, the
        // permission prompt appears only when the album has photos and permission is REQUIRED, and
        // is hidden when the count is 0. For example, a count of 3 with any other permission
        // leaves the prompt hidden, as onResume left it.
        List<?> list = MemberFormatter.collectPhotos(memberInfo);
        if(list.size()> 0) {
          show(findView(R.id.albumContainer));
          showAlbumFragment(R.id.album);

          findView(R.id.btnAlbumMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Only a MainActivity host can open the member album; under any other host the click
              // does nothing.
              if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showMemberAlbum(memberInfo);
              }
            }
          });
        } else {
          int count = memberInfo.getAlbumPhotoCount();
          if(count > 0) {
            if (memberInfo.getAlbumPermission() == Permission.REQUIRED) {
              show(albumPermissionLayout);

            }
          } else {
            hide(albumPermissionLayout);
          }
        }
      }
      else
      {
    		// error
    		hide(findView(R.id.progressBar));
    		Log.d(logTag,String.format("ViewProfileRequestFailed, return code = [%d]", response.getRtnCode()));
    		
    		// A return code of RC_PROFILE_REQUIRED adds an "Incomplete Profile" toast; other codes
    		// only hide the progress bar.
    		if(response.getRtnCode() == Response.RC_PROFILE_REQUIRED){
    			// Every failed response hides the progress bar. Only this return code adds a
    			// toast.
    			Toast.makeText(getActivity(), "Incomplete Profile", Toast.LENGTH_LONG).show();
    		}
      }
    } // end onViewProfileSuccess
    
    @Override
    public void onViewProfileError(MemberInfo forMember, ViewProfileResponse response) {
      super.onViewProfileError(forMember, response);
      // The switch has only a default branch, so every return code is handled the same way: the
      // progress bar is hidden.
      switch(response.getRtnCode()) {
        default:
    		// error
    		hide(findView(R.id.progressBar));
        break;
      }
    }

    @Override
    public void onViewProfileFailure(MemberInfo forMember, int statusCode, Header[] headers, Throwable throwable, String errString) {
      super.onViewProfileFailure(forMember, statusCode, headers, throwable, errString);

    	// error
      hide(findView(R.id.progressBar));
      // A transport failure also shows the "unable to load" text, which a server-side error
      // response does not do.
      show(findView(R.id.txtUnableToLoadData));
    } // onViewProfileFailure
    
    
    
    @Override
    public void onPhotoBytesLoaded(MemberInfo forMember, final byte[] bytes) {
      super.onPhotoBytesLoaded(forMember, bytes);
      if(viewDestroyed) return;

      Log.d(logTag, String.format("onPhotoSuccess"));
      if(bytes != null) {
    	
        // Stored on memberInfo so later readers of the profile object, such as
        // onViewProfileSuccess, can carry the large photo along.
        memberInfo.setPhoto(bytes);
	    BitmapFactory.Options myOptions = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeByteArray only fills the size fields of myOptions and
	    // returns no bitmap, so no pixel memory is allocated for the full photo.
	    myOptions.inJustDecodeBounds = true;
	  
	    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, myOptions);
        // The bytes parameter is final so this listener opens the photo from this particular load.
        // The viewer receives the raw bytes under IMAGE_BYTE_ARRAY.
        photoView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
	          Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
		      intent.putExtra("IMAGE_BYTE_ARRAY", bytes);
		                     
	    	  startActivity(intent);
          }
        });
      }   
    }
    
    @Override
    public void onDestroyView() {
       super.onDestroyView();
    	
       // Cancelling the countdown here matters: otherwise its onTick and onFinish would keep
       // setting text on inviteButton after the view is destroyed.
       if(photoBitmap != null) {
           photoBitmap.recycle();
       }
      
       if(inviteCountDownTimer != null) {
         inviteCountDownTimer.cancel();
       }
    }

    @Override
    public void onThumbnailSuccess(MemberInfo forMember, byte[] bytes) {
      super.onThumbnailSuccess(forMember, bytes);
      if(viewDestroyed) return;

      Log.d(logTag, String.format("onPhotoTbSuccess"));
      if(bytes != null) {
    	
        // The thumbnail goes to three places: the profile object, the image view with rounded
        // corners, and the cached database entry. A later visit opened from that entry can then
        // show it at once.
        memberInfo.setPhotoTb(bytes);
    	  
    	Bitmap photoTb = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
        photoView.setImageBitmap(BitmapUtils.toRoundedCorners(photoTb));
        photoView.postInvalidate();
          
    		MemberInfoEntry entry = memberInfoDao.createIfNotExists(new MemberInfoEntry(memberInfo.getId()));
    		entry.setPhotoTb(bytes);
    		memberInfoDao.update(entry);

      }
    }


    /**
     * Callers must pass a non-null default_invite_msg, because its length seeds the counter below.
     * Both callers pass getInviteText. The hint is applied only when given, and both pass null.
     * Send forwards the edited text through sendInvite. Both buttons dismiss through the
     * inviteDialog field, so the returned dialog must be stored there.
     */
    public AlertDialog createInviteDialog(String default_hint_text, String default_invite_msg) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout

        View v =  inflater.inflate(R.layout.member_profile_invite_friend_dialog, null);

        final EditText content = (EditText) v.findViewById(R.id.txtContent);
	    final TextView count = (TextView) v.findViewById(R.id.txtCount);

        if(default_invite_msg != null) {
          content.setText(default_invite_msg);
        }

        if(default_hint_text != null) {
          content.setHint(default_hint_text);
        }

	    builder.setTitle(R.string.invite_as_friend)
		       .setView(v)
		       .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	  sendInvite(content.getText().toString());
		              inviteDialog.dismiss();
		           }
		       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                  @Override
		          public void onClick(DialogInterface dialog, int id) {
                      inviteDialog.dismiss();
                  }
		       });

	    // Builds the dialog before the counter is initialised; the counter and watcher work on
	    // views inside the inflated layout, so the order does not affect them.
	    AlertDialog dialog = builder.create();

	    // Init count
	    count.setText(getString(R.string.char_count_over_max, default_invite_msg.length(), 50));

	    content.addTextChangedListener(new CharCountWatcher(getActivity(), count, 50));

	    return dialog;
    }
    
    /**
     * Sends invitation type 1 with the text typed into the dialog. onFriendInviteSuccess uses that
     * type to update the invite button.
     */
    public void sendInvite(String content) {
       requestInvite(memberInfo, 1, content);
    }
    /**
     * Sends type 6 with the default text. The free-invite button uses this without opening the
     * dialog.
     */
    public void sendDefaultInvite() {
        requestInvite(memberInfo, 6, getInviteText());
    }

    /**
     * canSendFreeInvite gates every type, including the contact request (type 3). Types 5 and 6
     * then go straight out. Any other type also needs one of three things: VIP status, a complete
     * profile with an approved photo, or an invitee who is already a friend. For example, a
     * non-VIP whose photo is unapproved, inviting a non-friend with type 1, gets "Can not invite".
     * Results come back in onFriendInviteSuccess or onFriendInviteFailure.
     */
    public void requestInvite(MemberInfo invitee, int type, String content) {
        if (!canSendFreeInvite())  {
        	Toast.makeText(getActivity(), R.string.free_invite_no_more, Toast.LENGTH_LONG).show();
        } else {
          int id = invitee.getId();

          if (type == 5 || type == 6) {
          	SendFIRequest request = new SendFIRequest(id, type);
          	request.setContent(content);
          	sendFriendInvitation(request);
          } else {
          	if (!isVip && !(globalState.getProfile().isComplete() && globalState.getProfile().isPhotoApproved()) && !invitee.isFriend()) {
          		Toast.makeText(getActivity(), "Can not invite", Toast.LENGTH_LONG).show();
          	} else {
          		SendFIRequest request = new SendFIRequest(id, type);
          		request.setContent(content);
          		sendFriendInvitation(request);
          	}
          }
        }
     }

     /**
      * VIP users go straight to the invite dialog. For other users, a click does nothing until the
      * seconds to the next token reach 0. Then the dialog opens only if the photo and the profile
      * are both approved and at least one free token remains. Otherwise a requirement dialog
      * offers two buttons, one opening ProfileActivity to edit the profile and one opening
      * PurchaseActivity.
      */
     OnClickListener inviteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if(isVip == true) {
              inviteDialog.show();
            } else {
              globalState.getSecondsToNextToken();
              if(globalState.getSecondsToNextToken() == 0) {

                if (globalState.getProfile().isPhotoApproved() &&
                    globalState.getProfile().isProfileApproved() &&
                      globalState.getFreeTokenCount()  > 0)
                {
                  inviteDialog.show();
                } else {
                 dialogFactory.createInviteRequirementDialog(globalState.getProfile(),
                                             globalState.getFreeTokenCount(),
                                        new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      startActivity(new Intent(getActivity(), ProfileActivity.class));
                    }
                  }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      startActivity(new Intent(getActivity(), PurchaseActivity.class));
                    }
                   }).show();
                }
              }
            }

        }
    };
     
    @Override
    public void onFriendInviteSuccess(SendFIRequest request, SendFIResponse response) {  
       super.onFriendInviteSuccess(request, response);
       if(viewDestroyed) return;

	   // On success, the request type decides the update. Type 1 marks the VIP invite button as
	   // used. Type 3 swaps the contact-request button for the "sent" button. Types 5 and 6 mark
	   // the free invite button as used and add one to the local counter.
	   if(response.isSuccess()) {
           Toast.makeText(getActivity().getApplicationContext()
        		   , R.string.friend_invitation_sent_success
        		   , Toast.LENGTH_LONG).show();

		   switch (request.getType()) {
			   case 1:
				   inviteButton.setVisibility(View.GONE);
				   // The listener is removed after marking the button as used, so the same member
				   // cannot be invited twice from this screen.
				   show(vipInviteButton);
				   vipInviteButton.setState(ItemState.USED);
				   vipInviteButton.setOnClickListener(null);
				   break;
			   case 3:
			   	   // Update View
				   contactPermissionButton.setVisibility(View.GONE);
				   show(contactPermissionLayout, contactPermissionText, contactPermissionButton);
				   hide(contactPermissionButton);
				   show(contactPermissionSentButton);
				   break;
		   case 5:
		   case 6:
			   	   inviteButton.setVisibility(View.GONE);
				   show(freeInviteButton);
				   freeInviteButton.setState(ItemState.USED);
				   freeInviteButton.setOnClickListener(null);

				   // Counts free invitations on this device. For example, a stored value of 2
				   // becomes 3. A missing key starts from 0.
				   int freeInviteCount = globalState.getInt("FREE_INVITATION_SENT_COUNT", 0 ) + 1;
				   globalState.putInt("FREE_INVITATION_SENT_COUNT", freeInviteCount);
			       break;
		   }
		   // Token state is updated only when the server sent a countdown. The token count travels
		   // with it, and the third argument is passed as 0.
		   if(response.getSecToNextToken() != null) {
			   globalState.updateTokens(
					   response.getSecToNextToken().intValue(),
					   response.getTokenCount(),
					   0);
		   }

	   } else {
           // Failed responses are mapped from their return code to a string resource and shown as
           // a toast.
           int errorMsg = ErrorAwareResponseHandler.getErrorStringRes(response.getRtnCode());
           Toast.makeText(getActivity().getApplicationContext()
	    		   , errorMsg
	    		   , Toast.LENGTH_LONG).show();
	   }
       
    }

    @Override
    public void onFriendInviteFailure(SendFIRequest request, int statusCode, Header[] headers, Throwable throwable, String errString) {  
       super.onFriendInviteFailure(request, statusCode, headers, throwable, errString);

       // Status 0 shows "Server Unreachable" with the code appended, which gives "Server
       // Unreachable0". Any other status shows a generic "Server error".
       if(statusCode==0){
 		  Toast.makeText(getActivity().getApplicationContext()
    		   , "Server Unreachable" + statusCode
    		   , Toast.LENGTH_LONG).show();
 	   } else {
 		  Toast.makeText(getActivity().getApplicationContext()
 	    		   , "Server error"
 	    		   , Toast.LENGTH_LONG).show();
 	   }
    }


    // =======================
    // ==== Section bind =====
    // =======================

    //===basic info ========
    public void bindBasicInfo() {

        // The intro falls back to the blank-field string when basic info is null or the intro is
        // blank. introText was hidden in onResume and is not shown here, so this only fills its
        // text.
        String intro = null;
        if(memberInfo.getBasicInfo() != null) {
    	  intro = memberInfo.getBasicInfo().getIntro();
    	}
   	    
       	if(StringUtils.isBlank(intro)) {
   		  intro = getString(R.string.blankfield);
   	    }
       	introText.setText(getString(R.string.profile_basic_info, intro));

   	   //add headingLayout
        //nick name
        TextView nickName = new TextView(getActivity());
        // Unlike the intro lookup above, this line requires getBasicInfo() to be non-null.
        nickName.setText(memberInfo.getBasicInfo().getNickName());
        nickName.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        nickName.setTypeface(null, Typeface.BOLD);
        nickName.setGravity(Gravity.LEFT);
        nickName.setTextColor(getActivity().getResources().getColor(R.color.light_blue_300));

        // The three heading views are inserted at indices 0, 1 and 2, ahead of the layout's own
        // children. Each successful profile response adds another set, which is why the request is
        // made only once per view.
        headingLayout.addView(nickName, 0);

        int color = getActivity().getResources().getColor(R.color.grey_700);
        //memberid
        TextView memId = new TextView(getActivity());
        // Reads as the id label, " : ", then the numeric id, for example "<label> : 42".
        memId.setText(getString(R.string.userBasicInfo_userID)+" : "+memberInfo.getId());
        memId.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        memId.setGravity(Gravity.LEFT);
        memId.setTextColor(color);
        headingLayout.addView(memId, 1);

        String profileString = MemberFormatter.buildProfileDetails(getActivity(), memberInfo);
        TextView profileStringView = new TextView(getActivity());
        profileStringView.setText(profileString);
        profileStringView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        profileStringView.setGravity(Gravity.LEFT);
        profileStringView.setTextColor(color);
        headingLayout.addView(profileStringView, 2);


        // contact related...
   	   LinearLayout contactTypeLayout = (LinearLayout) findView(R.id.lytContactType);
   	   LinearLayout contactLayout = (LinearLayout) findView(R.id.lytContactContainer);
   	   // Icons are added only for detail-type members that have at least one contact value; see
   	   // bindContactIcons.
   	   bindContactIcons(contactTypeLayout, contactLayout);

    }


    // setup VIP Badge
    public void bindVipBadge(LinearLayout basicInfoSection) {
      // addView at index 3 needs basicInfoSection to already hold at least three children, or
      // ViewGroup throws an index exception.
      int color = getActivity().getResources().getColor(R.color.grey_700);

      spacerText = new TextView(getActivity());
      spacerText.setText("");
      spacerText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
      spacerText.setGravity(Gravity.CENTER);
      spacerText.setTextColor(color);
      basicInfoSection.addView(spacerText, 3);

       // The VIP image is shown only when the membership info exists and its type is VIP. A null
       // membership counts as non-VIP.
       if(memberInfo.getMembershipInfo() != null && memberInfo.getMembershipInfo().getType() == MembershipTypeInfo.VIP ) {
            show(vipImage);
        } else {
            hide(vipImage);
        }

        // The whole basic-info section is hidden after the spacer and badge are set.
        hide(basicInfoSection);
    }
    
    
    //==== Basic Profile Section ======
    public void addBasicProfileBlock(ViewGroup detailSection) {
       // Needs options and basic info to be set. Intro, zodiac, location, smoke, drink and
       // education rows are always added. The job and religion rows depend on non-null work and
       // family objects, and a missing value still adds a row with empty text.
       Log.d(logTag,"addBasicProfileBlock");

        TableLayout tableLayout = createTableSection(detailSection, getString(R.string.edit_basic_info));
    	   
       //Intro
       addTextRow(tableLayout, getString(R.string.userBasicInfo_intro), memberInfo.getBasicInfo().getIntro());
       
       //zodiac
       addOptionRow(tableLayout, getString(R.string.userBasicInfo_zodiac), memberInfo.getBasicInfo().getZodiac(), options.zodiacOption);
       //location
       addLocationRow(tableLayout, getString(R.string.userBasicInfo_location), memberInfo.getBasicInfo().getLivingLocation(), options.locationOption);
       // smoke
       addOptionRow(tableLayout, getString(R.string.userBasicInfo_smoke), memberInfo.getBasicInfo().getSmoke(), options.smokeOption);
       //drink
       addOptionRow(tableLayout, getString(R.string.userBasicInfo_drink), memberInfo.getBasicInfo().getDrink(), options.drinkOption);
       //Edu
       addOptionRow(tableLayout, getString(R.string.userBasicInfo_highestEdu), memberInfo.getBasicInfo().getHighestEdu(), options.highestEduOption);
       //job
       if(memberInfo.getWork()!=null){
    	   addOptionRow(tableLayout, getString(R.string.work_jobNature), memberInfo.getWork().getJobNature(), options.jobNatureOption);
       }
       if(memberInfo.getFamily()!=null){
    	   addOptionRow(tableLayout, getString(R.string.family_religion), memberInfo.getFamily().getReligion(), options.religionOption);
       }
       tableLayout.requestLayout();
       // fadeIn is called after requestLayout, once every row has been added.
       fadeIn(tableLayout);
    }
    
    @Override
    public void onPause() {
       super.onPause();
       // Marks that this view's first resume has happened, so onResume skips rebinding it.
       viewPaused = true;
    }


    public void bindDetail(ViewGroup detailSection) {
        Log.d(logTag, "setDetailWhenReady");
        
		// The colour comes from the score: below 3.3 it is gray, below 6.6 dark blue, and
		// otherwise green. For example, 5.0 gives aDarkBlue and 7.2 gives aGreen. NaN is treated
		// as 0 for the colour only, since the text still formats the raw getTotalMs value.
		if(showMatchScore && MemberFormatter.hasMsStats(memberInfo)) {
	        show(matchScoreText);
	        float score = memberInfo.getTotalMs();
	        if(Float.isNaN(score)) {
	        	score = 0.0f;
	        }
	        int resId = score < 3.3f ? R.color.gray : (score < 6.6f ? R.color.aDarkBlue : R.color.aGreen);
	        matchScoreText.setText(getString(R.string.matching_score_total, memberInfo.getTotalMs()));
	        matchScoreText.setTextColor(getResources().getColor(resId));
        } else {
        	hide(matchScoreText);
        }

        //=========================
        // friend status and Invite Button state
        //=========================
        TextView txtFriendStatus = (TextView) findView(R.id.txtFriendStatus);
	    // Looks up the same view id that the friendActionLayout field holds, under a local name.
	    View friendActionLayout  = findView(R.id.layoutFrindAction);

        //default status
        hide(inviteButton);
        hide(freeInviteButton, vipInviteButton);
        
        // Detail-type members get full profile sections only when profile permission is ACQUIRED
        // or PUBLIC. Otherwise non-friends see the permission prompt. Public-type members that are
        // not friends get invite buttons, and the incomplete-profile layout is always shown, with
        // a button opening ProfileActivity.
        if(memberInfo.getType() == MemberInfo.Type.isDetail) {

            if(memberInfo.getProfilePermission() == Permission.ACQUIRED || memberInfo.getProfilePermission() == Permission.PUBLIC) {
              addProfileSections(detailSection);
            } else {
              // Request Permission
              if(!memberInfo.isFriend()) {
                  show(profilePermissionLayout, profilePermissionText);
              }
            }
        }  else if(memberInfo.getType() == MemberInfo.Type.isPublic ) {
            Log.d(logTag, String.format("Type.isPublic"));
            if(!memberInfo.isFriend()) {
              Log.d(logTag, String.format("showBtnInviteAsFriend"));
              showInviteButtons();
            }

            



        // Incomplete Profile Section
       	  incompleteProfileLayout   = (ViewGroup) findView(R.id.layoutIncompleteProfile);
		      incompleteProfileText     = (TextView)  findView(R.id.txtIncompleteProfile);
		      incompleteProfileButton = (Button)    findView(R.id.btnIncompleteProfile);

		      show(incompleteProfileLayout);

          incompleteProfileButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
          	startActivity(new Intent(getActivity(), ProfileActivity.class));
          }
          });

	    } // Type.isPublic

	    String intro = "";

	    if(!intro.isEmpty()) {
	      spacerText.setText("");
	      spacerText.invalidate();
	    }
	    
	    // Messaging sends the user to PurchaseActivity unless one of these holds: they are VIP,
	    // the member is a friend, the app config marks VIP as free, or the user state is 2 and the
	    // member has membership info. Otherwise ConversationActivity opens with ConversationArgs
	    // carrying only the member id.
	    sendPmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!isVip && !memberInfo.isFriend() &&
                		!globalState.getAppConfig().isFreeVIP() &&
                		!(globalState.getUserState() == 2 && memberInfo.getMembershipInfo() != null)){
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                }
                else{
                	ConversationArgs args = new ConversationArgs();
                  	args.memberId = memberInfo.getId();

                	Intent compose = new Intent(getActivity(), ConversationActivity.class);
                	compose.putExtra(ConversationArgs.class.getName(), args);
                	getActivity().startActivity(compose);
                	Log.i(logTag, String.format("passing [%s] to [%s]", MemberProfileFragment.class.getSimpleName(), ""+memberInfo.getId()));                	
                }
            }
	    });

	    // For friends this branch only logs the contact-visibility flag and changes no invite
	    // controls.
	    if(memberInfo.isFriend()) {
        Log.d(logTag, String.format("isFriend"));
	    	if(memberInfo.isShowContactToPublic()){
            Log.d(logTag, String.format("isShowContactToPublic = true"));
	    		
	    	}else{
          Log.d(logTag, String.format("isShowContactToPublic = false"));
	    	}
	    }else {
	
	       // With no invitation of either kind sent, invite buttons are offered. Detail-type
	       // members also hide the friend status and action layout. For public-type members this
	       // is the second showInviteButtons call in this method; each call cancels the previous
	       // countdown, so only one timer stays running.
	       if(!memberInfo.isInvitationSent() && !memberInfo.isFreeInvitationSent()) {
	    	   
	    	   if(memberInfo.getType() == MemberInfo.Type.isDetail) {
	             hide(txtFriendStatus);
	    		 friendActionLayout.setVisibility(View.GONE);
	    		 showInviteButtons();
	    	   } else {
	    		 if(memberInfo.getType() == MemberInfo.Type.isPublic ) {
	    		   showInviteButtons();
	    	     }
	         } 
	
	    } else {
	    	//invited or freeinvited, free or vip user
	    	
	        friendActionLayout.setVisibility(View.GONE);
	        // At least one invitation was already sent. The buttons are laid out first, then the
	        // ones already used are marked USED and lose their listeners, overriding what
	        // showInviteButtons attached.
	        showInviteButtons();
	        
	        show(vipInviteButton);
	        if(memberInfo.isInvitationSent()) {
		       vipInviteButton.setState(ItemState.USED);
		       vipInviteButton.setOnClickListener(null);
	        }

          if(memberInfo.isFreeInvitationSent()) {
            freeInviteButton.setState(ItemState.USED);
            freeInviteButton.setOnClickListener(null);
          }

	      // The free invite button stays visible for non-VIP users. VIP users see it only when a
	      // free invitation was already sent, so the used state is still shown.
	      if(!globalState.isVip()) {//free user
             show(freeInviteButton);
	      } else if(memberInfo.isFreeInvitationSent()) {
             show(freeInviteButton);
          } else {
             hide(freeInviteButton);
	      }
	    }
	  }

      // With contact permission ACQUIRED or PUBLIC, the "view contact" text opens the contact
      // dialog, or is removed when the member has no contact values. Otherwise only friends see a
      // request control: the "sent" button if a contact request is already out, or a button that
      // sends a type 3 request through requestInvite.
      if(memberInfo.getContactPermission() == Permission.ACQUIRED || memberInfo.getContactPermission() == Permission.PUBLIC ) {
        Log.d(logTag, String.format("Add Contact Block"));

        if(MemberFormatter.hasAnyContact(memberInfo.getContact())) {
          viewContactText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              createContactDialog().show();
            }
          });
        } else {
          viewContactText.setVisibility(View.GONE);
        }
      } else {
        // Reqest for Friend function
        if(memberInfo.isFriend()) {
          if(memberInfo.isFIContactSent()){
            show(contactPermissionLayout, contactPermissionText, contactPermissionButton);
            hide(contactPermissionButton);
            show(contactPermissionSentButton);
          } else {
            // Can request permission
            show(contactPermissionLayout, contactPermissionText, contactPermissionButton);
            contactPermissionButton.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {

                  requestInvite(memberInfo, 3, null);
                }
              }
            );
          }
        }
        // end friend function

        viewContactText.setVisibility(View.GONE);

      }
  } // end bindDetail

  // Function to show if already invited Button
  public void showInviteButtons() {
	// The free button is hidden for VIP users and whenever canSendFreeInvite is false. The VIP
	// button always ends this method with inviteClickListener attached; an earlier invitation only
	// sets its state to USED. The free button gets the one-tap default invite, or the USED state
	// with no listener once a free invitation exists.
	hide(inviteButton);
    show(freeInviteButton, vipInviteButton);


    if(globalState.isVip() || !canSendFreeInvite()) {
      hide(freeInviteButton);
    }

    vipInviteButton.setOnClickListener(inviteClickListener);

	if(!memberInfo.isInvitationSent()) {
      vipInviteButton.setOnClickListener(inviteClickListener);
	} else {
      vipInviteButton.setState(ItemState.USED);
    }

	OnClickListener defaultInviteListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        sendDefaultInvite();
      }
    };

    if(!memberInfo.isFreeInvitationSent()) {
      freeInviteButton.setOnClickListener(defaultInviteListener);
	} else {
      freeInviteButton.setState(ItemState.USED);
      freeInviteButton.setOnClickListener(null);
    }


    // VIP users see the plain invite label. Other users see a countdown to the next token that
    // updates once a second. For example, 125000 ms left gives second=125, minutes=2, sce=5, shown
    // as "02:05". When the countdown ends the plain label returns, and with 0 seconds left it
    // finishes at once.
    if(isVip) {
      inviteButton.setText(R.string.invite_as_friend);
    } else {
      if(this.inviteCountDownTimer != null) {
    	  inviteCountDownTimer.cancel();
      }
      inviteCountDownTimer = new CountDownTimer(
         globalState.getSecondsToNextToken() * 1000,
         1000)
      {
    	@Override
        public void onTick(long millisUntilFinished) {      
        int second = (int) (millisUntilFinished / 1000);
        int minutes = second / 60;
		int sce = second % 60;
		String str=String.format("%02d:%02d", minutes, sce);
		inviteButton.setText(str);
      }

      @Override
      public void onFinish() {      	  
        inviteButton.setText(R.string.invite_as_friend);
      }
      }.start();
    }
  }



  //========== profile section =======
  public void addProfileSections(ViewGroup section) {
    // Each part of the profile gets its own titled table. Friend requirements and work appear only
    // when their objects are non-null; interests appear when MemberFormatter.hasInterests reports
    // any. addRangeRow reads each range directly, so the age, height, body-size and education
    // ranges must be non-null whenever friend requirements exist.
    TableLayout tableLayout;

    //Friend Requirement Section
    if(memberInfo.getFriendReq() != null) {
    	tableLayout = createTableSection(section, getString(R.string.edit_friend_req));

      addChoiceRow(tableLayout, getString(R.string.look_for), memberInfo.getFriendReq().getRelationshipChoices(), options.relationshipOption);
      addRangeRow(tableLayout, getString(R.string.friend_req_age), memberInfo.getFriendReq().getAge(), options.searchAgeOption);
      //height
      addRangeRow(tableLayout, getString(R.string.friend_req_height), memberInfo.getFriendReq().getHeight(), options.heightOption);
      //weight
      addRangeRow(tableLayout, getString(R.string.friend_req_bodySize), memberInfo.getFriendReq().getBodySize(), options.bodySizeOption);
      //Edu
      addRangeRow(tableLayout, getString(R.string.friend_req_highestEdu), memberInfo.getFriendReq().getHighestEdu(), options.highestEduOption);
      //smoke
      addOptionRow(tableLayout, getString(R.string.friend_req_smoke), memberInfo.getFriendReq().getSmoke(), options.searchSmokeOption);
      //drink
      addOptionRow(tableLayout, getString(R.string.friend_req_drink), memberInfo.getFriendReq().getDrink(), options.searchDrinkOption);

      tableLayout.requestLayout();
    }

    // === work ===
    if(memberInfo.getWork() != null) {
    	tableLayout = createTableSection(section, getString(R.string.edit_work));
    	addOptionRow(tableLayout, getString(R.string.work_jobNature), memberInfo.getWork().getJobNature(), options.jobNatureOption);
        tableLayout.requestLayout();
    } 
    
    // === interest ====
    if(MemberFormatter.hasInterests(memberInfo.getInterest())) {
      tableLayout = createTableSection(section, getString(R.string.edit_interest));
      addChoiceRow(tableLayout, getString(R.string.interest_petChoices), memberInfo.getInterest().getPetChoices(), options.petOption);
      addChoiceRow(tableLayout, getString(R.string.interest_foodChoices), memberInfo.getInterest().getFoodChoices(), options.foodOption);
      addChoiceRow(tableLayout, getString(R.string.interest_hobbyChoices), memberInfo.getInterest().getHobbyChoices(), options.hobbyOption);
      addChoiceRow(tableLayout, getString(R.string.interest_sportChoices), memberInfo.getInterest().getSportChoices(), options.sportOption);
      tableLayout.requestLayout();
    }
      
  }
  
  // ============ helpers ========
  
  public TableLayout createTableSection(ViewGroup sectionLayout, String title) {
		// The section is inflated without a parent and then appended to sectionLayout. The caller
		// fills the returned table, while the title is set here.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table, null);
		TableLayout tableLayout = (TableLayout)view.findViewById(R.id.tableDetail);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		sectionLayout.addView(view);

		return tableLayout;
  }
	  
  /**
   * A null value goes to TextView.setText, which shows it as empty text.
   */
  public void addTextRow(TableLayout tbl, String label, String value) {
	TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table_row, null);
	((TextView)tr.findViewById(R.id.label)).setText(label);
    ((TextView)tr.findViewById(R.id.value)).setText(value);
	tbl.addView(tr);
  }
  
  /**
   * A null key gives an empty value. Otherwise the key is mapped to its display text through
   * Options.keyToValue with the matching option list.
   */
  public void addOptionRow(TableLayout tbl, String label, Integer key, List<Option> options) {
    TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table_row, null);
	((TextView)tr.findViewById(R.id.label)).setText(label);
	String value;
	if(key!= null) {
	  value = Options.keyToValue(options, key);
	} else {
      value = "";
	}
	((TextView)tr.findViewById(R.id.value)).setText(value);
	tbl.addView(tr);
   }
  
  /**
   * A null choice list gives an empty value; otherwise all selected items are turned into one
   * display string by Options.keyToValue.
   */
  public void addChoiceRow(TableLayout tbl, String label, List<ChoiceItem> items, List<Option> options) {
    TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table_row, null);
	((TextView)tr.findViewById(R.id.label)).setText(label);
	String value = "";
	if(items != null) {
	  value = Options.keyToValue(options, items);
    } 
	 
	((TextView)tr.findViewById(R.id.value)).setText(value);
    tbl.addView(tr);
  }
  
  /**
   * The location is shown only when both city and district are present; a missing city or district
   * leaves an empty value.
   */
  public void addLocationRow(TableLayout tbl, String label, Location location, List<Option> options) {
	TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table_row, null);
	((TextView)tr.findViewById(R.id.label)).setText(label);
	String value =  "";
	if(location != null && location.getCity() != null && location.getDistrict() != null) {
		value = Options.keyToValue(options, location.getCity(), location.getDistrict());
	} 
	((TextView)tr.findViewById(R.id.value)).setText(value);
    tbl.addView(tr);	  
  }
  

  /**
   * Text is set only when both ends map to a value. For example, a range with from=25 and to=null
   * maps only the start, so the value view keeps the row layout's default text. The range itself
   * must be non-null.
   */
  public void addRangeRow(TableLayout tbl, String label, IntRange range, List<Option> options) {
	TableRow tr = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.member_profile_table_row, null);
	((TextView)tr.findViewById(R.id.label)).setText(label);
	String fromValue = null;
	if(range.getFrom() != null) {
	 fromValue = Options.keyToValue(options, range.getFrom());
	}
	String toValue = null;
	if(range.getTo() != null) {
	 toValue = Options.keyToValue(options, range.getTo());
	}
      
	if(fromValue != null && toValue != null) {
       String value = getString(R.string.from_to, fromValue, toValue);
       ((TextView)tr.findViewById(R.id.value)).setText(value);
	}
    tbl.addView(tr);
  }
  
  /**
   * Built once in onResume and shown from the report-abuse menu item.
   */
  AlertDialog reportAbuseDialog;

  /**
   * Builds a new dialog on each call. Contact rows are listed only for detail-type members or when
   * the viewer is VIP. Each ContactType with a non-null value adds one row, with its value
   * selectable for copying and its remove icon hidden. The close button has an empty listener
   * because AlertDialog buttons dismiss the dialog on their own.
   */
  public AlertDialog createContactDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	  LayoutInflater inflater = getActivity().getLayoutInflater();

      View view =  inflater.inflate(R.layout.view_contact_dialog, null);

      builder.setTitle(R.string.contact_info)
             .setView(view)
    		 .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int id) {

    	        }
    	      });

      AlertDialog dialog = builder.create();
      
      ViewGroup contactsLayout = (ViewGroup) view.findViewById(R.id.container);

      // Do not display this for public

      if(memberInfo.getType() == MemberInfo.Type.isDetail
    		  || isVip  ) {

        for(ContactType type : ContactType.values()) {
          String ct = MemberFormatter.getContactValue(memberInfo.getContact(), type);
          if(ct != null) {
            View contactItem = getActivity().getLayoutInflater().inflate(R.layout.contact_item_table_row, null);

            TextView txtContactItemName  = (TextView) contactItem.findViewById(R.id.txtContactItemName);
            TextView txtContactItemValue = (TextView) contactItem.findViewById(R.id.txtContactItemValue);
            txtContactItemValue.setTextIsSelectable(true);
            View imgRemove = contactItem.findViewById(R.id.imgRemove);

            txtContactItemName.setText(getString(type.getLabelResId()));
            txtContactItemValue.setText(ct);

            imgRemove.setVisibility(View.GONE);

            contactsLayout.addView(contactItem);
          }
        }
      }

      return dialog;
  }
  
  /**
   * Converts dp to pixels with the screen density, adding 0.5 before truncating to round to the
   * nearest pixel. For example, 64 dp at density 2.0 gives 128.5, which becomes 128, and 5 dp at
   * 1.5 gives 8.
   */
  private int dpToPx(int dp){
       float density = getActivity().getResources().getDisplayMetrics().density;
       return (int)((float)dp * density + 0.5f);
  }
  
  /**
   * Only detail-type members with at least one contact value get icons. Every other case hides
   * both layouts. Each ContactType that has a value adds one icon, capped at 64 dp with 5 dp
   * padding, in the order of ContactType.values().
   */
  public void bindContactIcons(LinearLayout contactTypeLayout, LinearLayout contactLayout) {
       boolean allowContact = false;
       
       if(memberInfo.getType() == MemberInfo.Type.isDetail){
    	    	allowContact = true;
    	    }
       
      if(allowContact == false) {
        hide(contactTypeLayout);
        hide(contactLayout);
      } else { 
        if(!MemberFormatter.hasAnyContact(memberInfo.getContact())){
          hide(contactTypeLayout);
          hide(contactLayout);
        } else {
          show(contactLayout);
          for(ContactType type : ContactType.values()) {
            if(MemberFormatter.hasContactValue(memberInfo.getContact(), type)) {
                  ImageView contactIcon = new ImageView(getActivity());

                  contactIcon.setImageResource(type.getIconResId());
                  int pixel = dpToPx(64);
                  contactIcon.setMaxHeight(pixel);
                  contactIcon.setMaxWidth(pixel);
                  contactIcon.setAdjustViewBounds(true);
                  pixel = dpToPx(5);
                  contactIcon.setPadding(pixel, pixel, pixel, pixel);
                  contactTypeLayout.addView(contactIcon, new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.WRAP_CONTENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT));
              }
          }
       }
      }    
  } // bindContactIcons
  
  /**
   * Embeds PhotoAlbumFragment as a child fragment in EMBEDDED mode for this member. replace swaps
   * out any album already in the container instead of stacking a second one.
   */
  public void showAlbumFragment(int containerId){
	  PhotoAlbumFragment frag = new PhotoAlbumFragment();
	  Bundle args = new Bundle();
      MemberArgs margs = new MemberArgs();
      margs.detail = ProfileTarget.MEMBER;
	  margs.member = memberInfo;
      margs.mode   = DisplayMode.EMBEDDED;
      args.putSerializable(MemberArgs.class.getName(), margs);

	  frag.setArguments(args);

	  FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
	  
	  transaction.replace(containerId, frag);
	  // Commit the transaction
	  transaction.commit();
  }
  
  // ==== option menu ====
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.member_profile_menu, menu);
    // Kept for setBlockIcon, which needs the menu. The block icon is then set from the cached
    // entry; with no entry or no DAO, the menu keeps its default icon.
    this.menu = menu;
    if(memberInfoDao != null) {
      MemberInfoEntry entry = memberInfoDao.queryForId(memberId);
      if(entry != null) {
        setBlockIcon(entry.isBlocked());
      }
    }
  }

  @Override
  public void onMemberApiSuccess(MemberAPIResponse response) {
    super.onMemberApiSuccess(response);

    // The cached block flag is updated even after the view is destroyed, so the stored state stays
    // in step with the server. Icon and hook changes happen only while the view exists. A failed
    // response shows the error string for its return code.
    MemberInfoEntry entry = memberInfoDao.queryForId(memberInfo.getId());

    if(response.isSuccess()) {
      switch(response.getAction()) {
        case BLOCK:
          if(entry != null) {
            entry.setBlocked(true);
            memberInfoDao.update(entry);
          }
          if(!viewDestroyed) {
            setBlockIcon(true);
            onBlockChanged(true);
          }
          break;
        case UNBLOCK:
          if(entry != null) {
            entry.setBlocked(false);
            memberInfoDao.update(entry);
          }
          if(!viewDestroyed) {
            setBlockIcon(false);
            onBlockChanged(false);
          }
          break;
        case REPORT_ABUSE:
          if(!viewDestroyed) {
            Toast.makeText(getActivity(), R.string.report_abuse_success, Toast.LENGTH_LONG).show();
          }
          break;
      }
    } else {
      showAlertResource(ErrorAwareResponseHandler.getErrorStringRes(response.getRtnCode()));
    }
  }

  /**
   * Requires menu, which onCreateOptionsMenu assigns. It is null before the options menu has been
   * created.
   */
  void setBlockIcon(boolean isBlocked) {
    MenuItem item = menu.findItem(R.id.action_block);
    int resId = isBlocked ? R.drawable.ic_block_enabled : R.drawable.ic_block;
    item.setIcon(resId);
  }

   /** Overridable **/
  void onBlockChanged(boolean blocked) {

  }


  /**
   * Both items need a cached entry for this member. Block toggles the stored flag, sending unblock
   * when it is true and block when it is false. Report opens the prebuilt abuse dialog. Without an
   * entry, either item does nothing but still reports the click as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = true;

    MemberInfoEntry entry = memberInfoDao.queryForId(memberInfo.getId());

    switch(item.getItemId()) {
      case R.id.action_block:
        if(entry != null)
          setMemberBlocked(memberId, !entry.isBlocked());
        break;

      case R.id.action_report_abuse:
        if(entry != null)
          reportAbuseDialog.show();
        break;

      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Returns a builder; onResume creates the dialog from it once. On submit, the spinner position
   * indexes AbuseInfo.AbuseType.values(), so the abuse_choices array must list its entries in the
   * same order as the enum and have no more of them, or the lookup throws.
   */
  public AlertDialog.Builder createReportAbuseDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater     = getActivity().getLayoutInflater();
    View view                   = inflater.inflate(R.layout.report_abuse_dialog, null);
    final Spinner spinner       = (Spinner) view.findViewById(R.id.spinReportAbuse);

    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.abuse_choices, android.R.layout.simple_spinner_item);

    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    spinner.setAdapter(adapter);

    builder.setTitle(R.string.report_abuse)
            .setView(view)

            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })

            .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                AbuseInfo info = new AbuseInfo();

                info.setType(AbuseInfo.AbuseType.values()[spinner.getSelectedItemPosition()]);

                reportAbuse(memberId, info);

                dialog.dismiss();
              }
            })

            .setOnKeyListener(new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The key listener returns true for every key, so all keys are consumed. Only back
                // dismisses the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                  dialog.dismiss();
                }

                return true;
              }
            });

    return builder;
  }

  boolean canSendFreeInvite() {

    // Check local
    Log.d(logTag, String.format("globalState.getInt(GlobalState.FREE_INVITATION_SENT_COUNT, 0) = %d",
            globalState.getInt("FREE_INVITATION_SENT_COUNT", 0)));
    // Only logs the local free-invitation counter. The result depends solely on whether the user
    // state equals 2.
    return globalState.getUserState() == 2;
  }
}
