package com.fm.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.fm.android.service.SyncService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Receives the repeating broadcast scheduled by setAlarm and starts SyncService each time it
 * fires.
 */
public class Alarm extends BroadcastReceiver {
	protected static final String logTag = Alarm.class.getSimpleName();
	final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	private Date alarmSetTime;
	private static Random random = new Random();
	static int requestCode = 1;

	public Alarm(String label) {
		this.label = label;
	}

	public Alarm() {
	}

	String label = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Date date = new Date();
		Log.d(logTag, "onReceive at " + dateFormat.format(date));

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the service start is handed off; it is
		// released as soon as startService returns.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "");
		wakeLock.acquire();

		Intent i = new Intent(context, SyncService.class);
		context.startService(i);
		wakeLock.release();
	}

	public void setAlarm(Context context, int milliseconds) {
		alarmSetTime = new Date();

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		// The target class and request code 0 must match cancelAlarm, or cancel will not find this
		// PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		// The first delivery comes about 30 seconds from now on the boot clock, then roughly every
		// milliseconds; the time is inexact, so the system may batch deliveries.
		am.setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 30
						* DateUtils.SECOND_IN_MILLIS,
				milliseconds, pi);
		Log.d(logTag, "SetAlarm()");
	}

	public void cancelAlarm(Context context) {
		Log.d(logTag, "Alarm Canceled()");
		Intent intent = new Intent(context, Alarm.class);
		// This must be the same intent and request code used in setAlarm, or the cancel matches
		// nothing.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
