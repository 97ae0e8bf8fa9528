/*
 * An ORMLite-backed service that gets the member-info and personal-message DAOs from the database
 * helper when it is created. It logs each creation and start and shows each as a long toast. It
 * refuses binding by returning null from onBind. Each start returns START_NOT_STICKY, so the
 * system does not recreate the service on its own after killing it.
 */
package com.fm.android.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.fm.android.framework.DatabaseHelper;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

@Deprecated
public class NotifyService extends OrmLiteBaseService<DatabaseHelper>{

	protected static final String logTag = NotifyService.class.getSimpleName();

    private RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao;
    private RuntimeExceptionDao<PersonalMessageEntry, Long> pmEntryDao;

	@Override
	public void onCreate(){
		super.onCreate();
		Log.v(logTag, "onCreate()");
		Toast.makeText(this, "onCreate()", Toast.LENGTH_LONG).show();
        this.memberInfoDao = getHelper().getMemberInfoDao();
        this.pmEntryDao = getHelper().getPmEntryDao();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.v(logTag, "onStartCommand()");
		Toast.makeText(this, "onStartCommand()", Toast.LENGTH_LONG).show();
		return START_NOT_STICKY;
	}
}
