package com.fm.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.fm.android.billing.Purchase;
import com.fm.android.cache.ImageCache;
import com.fm.android.framework.DatabaseHelper;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.member.NotifyChangeEvent;
import com.fm.android.net.ApiClient;
import com.fm.android.service.SyncService;
import com.fm.service.AppConfigInfo;
import com.fm.service.MemberInfo;
import com.fm.service.MembershipInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.ViewProfileResponse;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import roboguice.RoboGuice;

/**
 * The application. It keeps the sign-in, token, VIP and app config state in SharedPreferences,
 * the downloaded photos in a file cache that expires, and starts the background sync.
 */
public class GlobalState extends Application {
	public static final String logTag = GlobalState.class.getSimpleName();
	static final long CACHE_EXPIRY_MS = 7 * DateUtils.DAY_IN_MILLIS;
	static final int SYNC_INTERVAL_MS = 60 * 1000;
	static final String MESSAGE_CHANNEL = "messages";

	public final String[] imageMimeTypes = {"image/png", "image/jpeg"};

	SharedPreferences prefs;
	AppConfigInfo appConfig;
	int notifyListingCount;
	int notifyMaxId;

	@Override
	public void onCreate() {
		super.onCreate();
		// No annotation database is generated at build time; RoboGuice scans by reflection.
		RoboGuice.setUseAnnotationDatabases(false);
		prefs = getSharedPreferences(logTag, MODE_PRIVATE);
		ApiClient.init(this);
		ImageCache.getInstance().setMemberId(getMemberId());
		// The shipped option lists carry English labels.
		Options.setLocale(Option.LOCALE_EN);
		Options.getInstance().load(getResources().openRawResource(R.raw.options));
		EventBus.getDefault().register(this);
		new Alarm().setAlarm(this, SYNC_INTERVAL_MS);
	}

	public boolean isLoggedIn() {
		return getMemberId() != -1;
	}

	/**
	 * The database is emptied when a different member signs in than the one before.
	 */
	public void saveLogin(String loginId, int memberId, DatabaseHelper helper) {
		if (memberId != prefs.getInt("lastMemberId", memberId)) {
			helper.clearAll();
		}
		prefs.edit().putInt("memberId", memberId).putInt("lastMemberId", memberId).apply();
		ImageCache.getInstance().setMemberId(memberId);
	}

	/**
	 * Forgets everything of the member but who signed in last, and ends the session.
	 */
	public void logout() {
		int lastMemberId = prefs.getInt("lastMemberId", -1);
		prefs.edit().clear().putInt("lastMemberId", lastMemberId).apply();
		appConfig = null;
		ApiClient.getDefaultInstance().getCookieStore().clear();
		ApiClient.getRawInstance().getCookieStore().clear();
		CookieManager.getInstance().removeAllCookies(null);
		ImageCache.getInstance().setMemberInfo(null);
		ImageCache.getInstance().setMemberId(-1);
	}

	/**
	 * -1 while nobody is signed in.
	 */
	public int getMemberId() {
		return prefs.getInt("memberId", -1);
	}

	/**
	 * 1 for Google, 2 for Facebook.
	 */
	public int getSignInType() {
		return prefs.getInt("signInType", 0);
	}

	public void setSignInType(int signInType) {
		putInt("signInType", signInType);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Hands the session cookies of the API client to the image client and to web views.
	 */
	public void injectCookies() {
		String url = getString(R.string.server_base_url);
		for (Cookie cookie : ApiClient.getDefaultInstance().getCookieStore().getCookies()) {
			ApiClient.getRawInstance().getCookieStore().addCookie(cookie);
			CookieManager.getInstance().setCookie(url, cookie.getName() + "=" + cookie.getValue());
		}
	}

	PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	/**
	 * False, with a toast asking for an update, when this version is older than minAppVer.
	 */
	public boolean checkAppVersion(int minAppVer) {
		if (getPackageInfo().versionCode < minAppVer) {
			Toast.makeText(this, R.string.update_required, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * The signed-in member's profile, null until it has been loaded.
	 */
	public MemberInfo getProfile() {
		return ImageCache.getInstance().getMemberInfo();
	}

	/**
	 * 1 for male, 2 for female, -1 while unknown.
	 */
	public int getGender() {
		MemberInfo profile = getProfile();
		return profile == null || profile.getBasicInfo() == null || profile.getBasicInfo().getGender() == null
				? -1 : profile.getBasicInfo().getGender();
	}

	/**
	 * The gender the member looks for, -1 when either or unknown.
	 */
	public int getSeekingGender() {
		MemberInfo profile = getProfile();
		return profile == null || profile.getFriendReq() == null || profile.getFriendReq().getGender() == null
				? -1 : profile.getFriendReq().getGender();
	}

	/**
	 * 0 signed out, 1 signed in, 2 with a complete profile whose photo and details are approved.
	 */
	public int getUserState() {
		MemberInfo profile = getProfile();
		if (!isLoggedIn()) {
			return 0;
		}
		return profile != null && profile.isComplete() && profile.isPhotoApproved()
				&& profile.isProfileApproved() ? 2 : 1;
	}

	/**
	 * Keeps the member's own profile with its token and VIP state.
	 */
	public void saveMemberInfo(MemberInfo memberInfo, int freeToken, int referalToken) {
		ImageCache.getInstance().setMemberInfo(memberInfo);
		updateTokens(memberInfo.getSecToNextToken(), freeToken, referalToken);
		MembershipInfo membership = memberInfo.getMembershipInfo();
		setVip(membership != null && membership.getType() == MembershipTypeInfo.VIP);
		setVipValidTo(membership == null ? null : membership.getValidTo());
	}

	public void saveTokenCounts(int freeToken, int referalToken) {
		prefs.edit().putInt("freeToken", freeToken).putInt("referalToken", referalToken).apply();
	}

	public void updateTokens(int secToNextToken, int freeToken, int referalToken) {
		saveTokenCounts(freeToken, referalToken);
		prefs.edit().putLong("nextTokenTime", System.currentTimeMillis() + secToNextToken * 1000L).apply();
	}

	public int getFreeTokenCount() {
		return prefs.getInt("freeToken", 0);
	}

	/**
	 * Counts down from the last saved value; 0 once the next token is due.
	 */
	public long getSecondsToNextToken() {
		long millis = prefs.getLong("nextTokenTime", 0) - System.currentTimeMillis();
		return millis > 0 ? (millis + 999) / 1000 : 0;
	}

	public boolean isVip() {
		return prefs.getBoolean("vip", false);
	}

	public void setVip(boolean vip) {
		prefs.edit().putBoolean("vip", vip).apply();
	}

	public Date getVipValidTo() {
		long time = prefs.getLong("vipValidTo", 0);
		return time == 0 ? null : new Date(time);
	}

	public void setVipValidTo(Date validTo) {
		prefs.edit().putLong("vipValidTo", validTo == null ? 0 : validTo.getTime()).apply();
	}

	/**
	 * The key configured for verifying purchases; empty when none is configured.
	 */
	public String getIabPublicKey() {
		return getString(R.string.iab_public_key);
	}

	public boolean hasSubmittedPurchase(Purchase purchase) {
		return prefs.getStringSet("submittedPurchases", Collections.<String>emptySet())
				.contains(purchase.getOrderId());
	}

	public void saveSubmittedPurchase(Purchase purchase) {
		Set<String> orderIds = new HashSet<String>(
				prefs.getStringSet("submittedPurchases", Collections.<String>emptySet()));
		orderIds.add(purchase.getOrderId());
		prefs.edit().putStringSet("submittedPurchases", orderIds).apply();
	}

	/**
	 * The last app config from the server, or the defaults before any came.
	 */
	public AppConfigInfo getAppConfig() {
		if (appConfig == null) {
			String json = prefs.getString("appConfig", null);
			appConfig = json == null ? new AppConfigInfo()
					: OrmLiteActivity.GSON.fromJson(json, AppConfigInfo.class);
		}
		return appConfig;
	}

	public void saveAppConfig(AppConfigInfo appConfig) {
		this.appConfig = appConfig;
		prefs.edit().putString("appConfig", OrmLiteActivity.GSON.toJson(appConfig)).apply();
	}

	File getCacheFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			return new File(new File(getCacheDir(), "images"), new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The cached bytes of url, or null when they are missing or expired.
	 */
	public byte[] readCacheFile(String url) {
		File file = getCacheFile(url);
		if (!file.exists() || isExpired(file)) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(logTag, "readCacheFile " + url, e);
			return null;
		}
		return data;
	}

	public void writeCacheFile(String url, byte[] data) {
		if (data == null) {
			return;
		}
		File file = getCacheFile(url);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(logTag, "writeCacheFile " + url, e);
		}
	}

	boolean isExpired(File file) {
		return System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRY_MS;
	}

	public void deleteExpiredCacheFiles() {
		File[] files = new File(getCacheDir(), "images").listFiles();
		if (files != null) {
			for (File file : files) {
				if (isExpired(file)) {
					file.delete();
				}
			}
		}
	}

	public void onViewProfileSuccess(MemberInfo member, ViewProfileResponse response) {
		saveMemberInfo(response.getMemberInfo(), response.getFreeToken(), response.getReferalToken());
	}

	public void onViewProfileError(MemberInfo member, ViewProfileResponse response) {
		Log.d(logTag, "onViewProfileError");
	}

	public void onViewProfileFailure(MemberInfo member, int statusCode, Header[] headers, Throwable error, String content) {
		Log.d(logTag, "onViewProfileFailure, status = " + statusCode);
	}

	public void onThumbnailLoaded(MemberInfo member, byte[] data) {
		writeCacheFile(member.getPhotoTbUrl(), data);
	}

	public void onPhotoLoaded(MemberInfo member, byte[] data) {
		writeCacheFile(member.getPhotoUrl(), data);
	}

	public void startSyncService() {
		startService(new Intent(this, SyncService.class));
	}

	/**
	 * Sounds the notification tone, for new messages shown on the open screen.
	 */
	public void notifyNewMessages() {
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * One notification per sender; a newer message from the same member replaces it.
	 */
	public void showMessageNotification(Context context, long count, int memberId, String nickname, String content) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL,
					getString(R.string.messages), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, MESSAGE_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent open = PendingIntent.getActivity(context, memberId,
				new Intent(context, SplashScreenActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(nickname)
				.setContentText(content)
				.setNumber((int) count)
				.setAutoCancel(true)
				.setContentIntent(open);
		manager.notify(memberId, builder.build());
	}

	/**
	 * The notification id after which the server counts new notifications.
	 */
	public int getNotifySyncId() {
		return prefs.getInt("notifySyncId", 0);
	}

	public int getNotifyListingCount() {
		return notifyListingCount;
	}

	/**
	 * A count from SyncService carries (new count, total, max id). NotifyFragment's (-1, 0, -1)
	 * says the new notifications have been listed, so later counts start after them.
	 */
	public void onEvent(NotifyChangeEvent event) {
		if (event.getNewCount() < 0) {
			notifyListingCount = 0;
			putInt("notifySyncId", Math.max(notifyMaxId, getNotifySyncId()));
		} else {
			notifyListingCount = event.getNewCount();
			notifyMaxId = event.getMaxId();
		}
	}

	public void updateLastLocTime() {
		prefs.edit().putLong("lastLocTime", System.currentTimeMillis()).apply();
	}

	/**
	 * Screens report here when they are shown; only logged.
	 */
	public void trackScreen(String screen) {
		Log.d(logTag, "trackScreen " + screen);
	}
}
