/*
 * A service that syncs personal messages and friend invitations from the server into the local
 * ORMLite database on a background Timer thread, after a delay passed in the start intent. Each
 * run pages through both endpoints, saving rows in batches as it goes. It then broadcasts the
 * newly saved entries in-process, optionally fetches the online listing and requests a
 * notification count. The count's answer comes back through NotifyCallback and is posted on
 * EventBus. The timer field keeps at most one run pending, and the syncedPmList and syncedFiList
 * fields carry entries from the save methods back to the sync methods that return them.
 */
package com.fm.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.fm.android.GlobalState;
import com.fm.android.display.JsonResponseHandler;
import com.fm.android.exception.NotLoggedInException;
import com.fm.android.framework.DatabaseHelper;
import com.fm.android.member.NotifyChangeEvent;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;
import com.fm.service.NotifyRequest;
import com.fm.service.NotifyResponse;
import com.fm.service.OnlineResponse;
import com.fm.service.Response;
import com.fm.service.pm.FriendInvitationData;
import com.fm.service.pm.PersonalMessageData;
import com.fm.service.pm.UnsyncedFIResponse;
import com.fm.service.pm.UnsyncedMsgResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class SyncService extends OrmLiteBaseService<DatabaseHelper> {

	protected static final String logTag = SyncService.class.getSimpleName();

	/**
	 * Set in onCreate and used inside the batch tasks of the save methods.
	 */
	RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao;
	RuntimeExceptionDao<PersonalMessageEntry, Long> pmEntryDao;
	RuntimeExceptionDao<FriendInvitationEntry, Long> fiEntryDao;

	private GlobalState globalState;

	/**
	 * Non-null while a run is scheduled or running; onStartCommand schedules only when it is null,
	 * and the task clears it when it finishes.
	 */
	Timer timer;

	/**
	 * Reset by the matching sync method and appended to by the save method it calls; the sync
	 * method returns this same list.
	 */
	List<PersonalMessageEntry> syncedPmList;
	List<FriendInvitationEntry> syncedFiList;
	/**
	 * Dates in notify requests are serialized with this pattern, which ends in a numeric zone
	 * offset.
	 */
	public static final Gson gson = new GsonBuilder()
			.setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ")
			.create();

	/**
	 * Extra keys shared by sendSyncBroadcast and Receiver; changing one side alone breaks the
	 * hand-off.
	 */
	public static String dateKey = "DATE";
	public static String newPmeListKey = "NEW_PME_LIST";
	public static String newFieListKey = "NEW_FIE_LIST";
	public static String fiRemindListKey = "FI_REMIND_LIST";

	/**
	 * Written on every start and read when the timer task runs, so the last start before the run
	 * decides whether the online listing is fetched.
	 */
	boolean online;

	/**
	 * Receives the broadcast that sendSyncBroadcast sends through LocalBroadcastManager with
	 * action "SyncServiceBroadcast", so a subclass has to be registered there for that action.
	 */
	public static abstract class Receiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			// The unchecked casts rely on sendSyncBroadcast having put List values; a missing
			// extra arrives as null.
			List<PersonalMessageEntry> newPmeList = (List<PersonalMessageEntry>) intent
					.getSerializableExtra(newPmeListKey);
			List<FriendInvitationEntry> newFieList = (List<FriendInvitationEntry>) intent
					.getSerializableExtra(newFieListKey);
			List<FriendInvitationEntry> fiRemindList = (List<FriendInvitationEntry>) intent
					.getSerializableExtra(fiRemindListKey);

			onListsReceived(newPmeList, newFieList);
		}

		abstract public void onListsReceived(
				List<PersonalMessageEntry> newPmeList,
				List<FriendInvitationEntry> newFieList);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(logTag, "onCreate()");
		this.memberInfoDao = getHelper().getMemberInfoDao();
		this.pmEntryDao = getHelper().getPmEntryDao();
		this.fiEntryDao = getHelper().getFIEntryDao();
		this.globalState = (GlobalState) this.getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Both heartbeat intents go through the application context's sendBroadcast, so unlike the
		// sync result they are not limited to this process.
		Intent startGCMMonitor = new Intent(
				"com.google.android.intent.action.GTALK_HEARTBEAT");
		this.getApplicationContext().sendBroadcast(startGCMMonitor);

		Intent startMTKMonitor = new Intent(
				"com.google.android.intent.action.MCS_HEARTBEAT");
		this.getApplicationContext().sendBroadcast(startMTKMonitor);

		Log.v(logTag, "onStartCommand())");

		// A missing "intSleep" extra gives 0 ms, so the run starts as soon as the timer thread
		// picks it up.
		final int sleep = intent.getIntExtra("intSleep", 0);
		online = intent.getBooleanExtra("EXTRA_PARAM_ONLINE",
				false);
		Log.v(logTag, "sleep time = " + sleep);

		if (globalState == null) {
			globalState = (GlobalState) this.getApplication();
		}

		// Uses the same monitor as the synchronized sync methods, so a start that arrives while
		// one of them is running waits here until it returns; starts that find a timer already set
		// add no second run.
		synchronized (this) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// Messages are synced before invitations. A NotLoggedInException from
							// either skips the broadcast, the online fetch and the count request.
							List<PersonalMessageEntry> newPmList = syncPersonalMessages();
							List<FriendInvitationEntry> newFiList = syncFriendInvitations();
							List<FriendInvitationEntry> reminderFiList = null;

							sendSyncBroadcast(newPmList, newFiList, reminderFiList);
							Log.d(logTag, String.format("isOnline = " + online));
							if (online)
								fetchOnlineListing();
							requestNotifyCount();
						} catch (NotLoggedInException notLoggedIn) {
							Log.d(logTag, "user not logined!!");
							handleNotLoggedIn();
						}

						// Runs after both the normal path and the not-logged-in path.
						onSyncComplete();
						// Cancelling ends this Timer's thread, and clearing the field lets the
						// next start schedule a new run.
						timer.cancel();
						timer = null;
					}
				}, sleep);
			}
		}

		return START_NOT_STICKY;
	}

	/**
	 * The default implementation is to just log out.
	 */
	public void handleNotLoggedIn() {
		globalState.logout();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(logTag, "onBind()");
		return null;
	}

	public void sendSyncBroadcast(
			List<PersonalMessageEntry> newPmList,
			List<FriendInvitationEntry> newFiList,
			List<FriendInvitationEntry> reminderFiList) {

		// Both list arguments must be non-null because their sizes are logged; the reminder list
		// may be null.
		Log.d(logTag, String.format(
				"snedBroadcast. newPmList size = [%d], newFiEntry size = [%d]",
				newPmList.size(), newFiList.size()));

		Intent intent = new Intent("SyncServiceBroadcast");
		intent.putExtra(newPmeListKey, (Serializable) newPmList);
		intent.putExtra(newFieListKey, (Serializable) newFiList);
		intent.putExtra(fiRemindListKey, (Serializable) reminderFiList);

		// A local broadcast reaches only receivers in this process that are registered with
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		Log.d(logTag, "sendBroadcast");
	}

	/**
	 * @throws NotLoggedInException if the server reports that the user is not logged in
	 */
	public synchronized List<PersonalMessageEntry> syncPersonalMessages()
			throws NotLoggedInException {
		// Cleared on each call so the returned list holds only entries saved by this run.
		syncedPmList = new ArrayList<PersonalMessageEntry>();
		// Paging cursor: the first request asks from 0, and each page moves it to the id of that
		// page's last item.
		long remoteId = 0;
		boolean moreRemainder;
		do {
			moreRemainder = false;

			ApiClient client = ApiClient.getDefaultInstance();
			JsonResponseHandler h = new JsonResponseHandler(
					UnsyncedMsgResponse.class);

			// The response is read from the handler right after syncGet returns.
			client.syncGet("json/pm/SyncService/" + remoteId, h);
			UnsyncedMsgResponse result = (UnsyncedMsgResponse) h.getResponse();
			if ((result != null) && result.isSuccess()) {
				Log.d(logTag, "result != null");
				List<PersonalMessageData> dataSyncedList = new ArrayList<PersonalMessageData>();
				// An empty page ends the loop. A null or unsuccessful result also ends it, unless
				// the return code is RC_LOGIN_REQUIRED.
				moreRemainder = result.getPersonalMessageDatas().size() != 0;
				Date syncTime = new Date();
				// For a page of 120 items, the batch test fires at i=50 (items 0–50), i=100 (items
				// 51–100) and i=119 (items 101–119), so every item is saved before the next page
				// is requested.
				for (int i = 0; i < result.getPersonalMessageDatas().size(); i++) {
					PersonalMessageData data = result.getPersonalMessageDatas()
							.get(i);
					data.getMemberId();
					remoteId = data.getId();
					dataSyncedList.add(data);
					// save in batches of about 50 and at the end of the page
					if (i > 0 && i % 50 == 0
							|| i == result.getPersonalMessageDatas().size() - 1) {
						savePersonalMessages(dataSyncedList, syncTime);
						dataSyncedList.clear();
					}
				}
			} else {
				// A null result ends the loop quietly. A login-required code throws instead; pages
				// that were already saved stay in the database.
				if (result != null
						&& result.getRtnCode() == Response.RC_LOGIN_REQUIRED) {
					throw new NotLoggedInException();
				}
				Log.d(logTag, "result == null");
			}
		} while (moreRemainder);
		Log.d(logTag,
				"total " + syncedPmList.size() + " message(s) synchorinzed");

		return syncedPmList;
	}

	public void savePersonalMessages(final List<PersonalMessageData> dataList,
			final Date syncTime) {
		// ORMLite runs the whole callable as one batch, so the rows for a batch of messages are
		// written together.
		pmEntryDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() {
				for (PersonalMessageData data : dataList) {
					// The account owner's row is kept as a non-contact, and the other party's row
					// is marked as a contact with the latest nickname; both get syncTime as their
					// last conversation date.
					MemberInfoEntry userEntry = memberInfoDao
							.createIfNotExists(new MemberInfoEntry(data
									.getUserId()));
					userEntry.setContact(false);
					userEntry.setLastConvDate(syncTime);
					memberInfoDao.update(userEntry);
					MemberInfoEntry memberEntry = memberInfoDao
							.createIfNotExists(new MemberInfoEntry(data
									.getMemberId()));
					memberEntry.setContact(true);
					memberEntry.setLastConvDate(syncTime);
					memberEntry.setNickname(data.getMemberNickName());
					memberInfoDao.update(memberEntry);

					PersonalMessageEntry pmEntry = new PersonalMessageEntry(
							data);
					// Returns the stored row when one with the same id already exists, so a
					// message sent again by the server keeps its stored fields.
					PersonalMessageEntry pmEntryFromDb = pmEntryDao
							.createIfNotExists(pmEntry);
					// A message whose sender is the user is marked read at save time.
					if (pmEntryFromDb.getSender().getId()
							.equals(pmEntryFromDb.getUser().getId())) {
						pmEntryFromDb.setReadTime(new Date());
					}
					pmEntryDao.update(pmEntryFromDb);
					pmEntryDao.refresh(pmEntryFromDb);
					// Set after refresh so the refresh cannot overwrite it. No update follows, so
					// the nickname lives only on the in-memory entry that is broadcast.
					pmEntryFromDb.setMemberNickName(data.getMemberNickName());
					Log.d(logTag,
							String.format("PME created (%d)",
									pmEntryFromDb.getId()));
					// Every message on the page is added, including ones that were already stored.
					syncedPmList.add(pmEntryFromDb);

				}

				Log.d(logTag,
						String.format("%d PM entry created", 0));
				return null;
			}
		});
	}

	/**
	 * @throws NotLoggedInException if the server reports that the user is not logged in
	 */
	public synchronized List<FriendInvitationEntry> syncFriendInvitations()
			throws NotLoggedInException {
		// Pages the same way as syncPersonalMessages, against the invitation endpoint, with the
		// same batch sizes and the same login handling.
		syncedFiList = new ArrayList<FriendInvitationEntry>();
		long remoteId = 0;
		boolean moreRemainder;
		do {
			moreRemainder = false;

			ApiClient client = ApiClient.getDefaultInstance();
			JsonResponseHandler h = new JsonResponseHandler(
					UnsyncedFIResponse.class);

			client.syncGet("json/pm/SyncFIServiceV3/" + remoteId, h);
			UnsyncedFIResponse result = (UnsyncedFIResponse) h.getResponse();
			if ((result != null) && result.isSuccess()) {
				Log.d(logTag, "result != null");
				List<FriendInvitationData> dataSyncedList = new ArrayList<FriendInvitationData>();
				moreRemainder = result.getFriendInvitationDatas().size() != 0;
				Date syncTime = new Date();
				for (int i = 0; i < result.getFriendInvitationDatas().size(); i++) {
					FriendInvitationData data = result
							.getFriendInvitationDatas().get(i);
					data.getMemberId();
					remoteId = data.getId();
					dataSyncedList.add(data);
					if (i > 0 && i % 50 == 0
							|| i == result.getFriendInvitationDatas().size() - 1) {
						saveFriendInvitations(dataSyncedList, syncTime);
						dataSyncedList.clear();
					}
				}
			} else {
				if (result != null
						&& result.getRtnCode() == Response.RC_LOGIN_REQUIRED) {
					throw new NotLoggedInException();
				}
				Log.d(logTag, "result == null");
			}
		} while (moreRemainder);
		Log.d(logTag,
				"total " + syncedFiList.size() + " message(s) synchorinzed");

		return syncedFiList;
	}

	/**
	 * An invitation the user sent is new only when it is no longer pending, and one the user
	 * received is new only when it is not accepted. For example, a received invitation that is
	 * still pending counts as new, while a sent one that is still pending does not.
	 */
	private boolean isNewInvitation(FriendInvitationEntry fiEntryFromDb) {
		return (!fiEntryFromDb.getSender().getId()
				.equals(fiEntryFromDb.getUser().getId()) || !fiEntryFromDb
				.isPending())
				&& (fiEntryFromDb.getSender().getId()
						.equals(fiEntryFromDb.getUser().getId()) || !fiEntryFromDb
						.isAccepted());
	}

	public void saveFriendInvitations(final List<FriendInvitationData> dataList,
			final Date syncTime) {
		fiEntryDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() {
				for (FriendInvitationData data : dataList) {
					MemberInfoEntry userEntry = memberInfoDao
							.createIfNotExists(new MemberInfoEntry(data
									.getUserId()));
					// Makes sure the user's row exists; unlike the message path, no fields are
					// changed on it.
					memberInfoDao.update(userEntry);
					MemberInfoEntry memberEntry = memberInfoDao
							.createIfNotExists(new MemberInfoEntry(data
									.getMemberId()));
					memberEntry.setNickname(data.getMemberNickName());
					memberInfoDao.update(memberEntry);

					FriendInvitationEntry fiEntry = new FriendInvitationEntry(
							data);
					// Decided on the entry built from server data before it is saved, not on the
					// stored row.
					boolean isNew = isNewInvitation(fiEntry);
					if (!isNew) {
						// Invitations that are not new are stamped as read at the sync time.
						fiEntry.setReadTime(syncTime);
					}
					// Unlike the message path, the stored row is overwritten with the server's
					// data.
					fiEntryDao.createOrUpdate(fiEntry);
					fiEntryDao.refresh(fiEntry);
					// Only new invitations are added to syncedFiList, so only they reach the
					// broadcast.
					if (isNew) {
						new FriendInvitationEntry(data);
						fiEntry.setMemberNickName(data.getMemberNickName());
						syncedFiList.add(fiEntry);
						Log.d(logTag,
								String.format("FIE created (%d)",
										fiEntry.getId()));
					} else {
						Log.d(logTag,
								String.format("FIE updated (%d)",
										fiEntry.getId()));
					}

				}

				Log.d(logTag,
						String.format("%d fi entry created", 0));
				return null;
			}
		});
	}

	/**
	 * Sends a COUNT request counting from the notify sync id held in GlobalState. The answer
	 * arrives later through NotifyCallback, and this method always returns 0.
	 */
	int requestNotifyCount() {

		// request notification count
		GlobalState globalState = (GlobalState) this.getApplication();
		NotifyRequest request = new NotifyRequest();
		request.setAction(NotifyRequest.Action.COUNT);
		request.setCountFromId(globalState.getNotifySyncId());

		sendNotifyRequest(request);
		return 0;
	}

	void onSyncComplete() {
	};

	/**
	 * Called by NotifyCallback only for successful responses.
	 */
	public void onNotifyResponse(NotifyResponse response) {
		Log.d(logTag, String.format("onBlogPostAPISuccess"));
		// Only COUNT responses post a NotifyChangeEvent carrying the new count, total and max id.
		// It is posted on the main thread, since its subscribers update views.
		if (response.getAction() == NotifyRequest.Action.COUNT) {
			final NotifyChangeEvent event = new NotifyChangeEvent(response.getNewCount(), response
					.getNewCountTotal(), response.getMaxId());
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(event);
				}
			});
		}
	}

	/**
	 * Failures are only logged, so no count event is posted for them.
	 */
	public void onNotifyFailure(final int statusCode, Header[] headers,
			Throwable error, String content) {
		Log.d(logTag, String.format("onBlogPostAPIFailure"));
	}

	/**
	 * Serializes the request with this class's Gson, encodes it as UTF-8 and posts it with a
	 * NotifyCallback bound to this service.
	 */
	public void sendNotifyRequest(NotifyRequest request) {
		ByteArrayEntity reqEntity = null;
		try {
			String json_data = gson.toJson(request).toString();
			byte[] data = json_data.getBytes("UTF-8");
			reqEntity = new ByteArrayEntity(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		NotifyCallback h = new NotifyCallback(this, NotifyResponse.class);
		ApiClient.getDefaultInstance().syncPost(this, "json/NotifyService",
				reqEntity, "application/json;charset=UTF-8", h);
	}

	/**
	 * Returns the response only when it is successful and null otherwise; on success it just logs
	 * the sizes of the two sets.
	 */
	public OnlineResponse fetchOnlineListing() {
		Log.d(logTag, String.format("getOnlineListing"));

		ApiClient client = ApiClient.getDefaultInstance();
		JsonResponseHandler h = new JsonResponseHandler(OnlineResponse.class);

		client.syncGet("json/OnlineService", h);
		OnlineResponse result = (OnlineResponse) h.getResponse();

		if ((result != null) && result.isSuccess()) {

			// Either set may be null in a successful response, so each is checked before its size
			// is logged.
			if (result.getOnlineWomenSet() == null) {
				Log.d(logTag, String.format("online Woemn = [null]"));
			} else {
				Log.d(logTag,
						String.format("online Women = [%d]", result
								.getOnlineWomenSet().size()));
			}
			if (result.getOnlineMenSet() == null) {
				Log.d(logTag, String.format("online Men = [null]"));
			} else {
				Log.d(logTag,
						String.format("online Men = [%d]", result
								.getOnlineMenSet().size()));
			}
		} else {
			result = null;
		}

		return result;
	}
}
