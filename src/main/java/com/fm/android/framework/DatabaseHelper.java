/*
 * Opens the app's SQLite file through ORMLite, builds all eight entity tables when the file is
 * first created, and migrates older schemas by version number in onUpgrade. Each DAO is created on
 * its first request and cached in a field, so repeated getter calls return the same object.
 * Activities obtain this helper through OpenHelperManager and read their DAOs from it. clearAll
 * empties seven of the tables in place without dropping them, and close releases the connection
 * and forgets the two SimpleDataEntry DAOs.
 */
package com.fm.android.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fm.android.model.BrowseHistoryEntry;
import com.fm.android.model.ConversationListEntry;
import com.fm.android.model.FavoriteListEntry;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.IABEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.pm.SimpleDataEntry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name of the database in the app's private storage; changing it opens a fresh, empty
	 * database.
	 */
	private static final String DATABASE_NAME = "mycupoftea.db";
    /**
     * Raising this makes the open helper call onUpgrade with the stored old version; each branch
     * there compares against it, so a new migration needs both a bump here and a matching branch.
     */
    private static final int DATABASE_VERSION = 6;

    // the DAO object we use to access the SimpleData table
    private Dao<SimpleDataEntry, Integer> simpleDao = null;
    /**
     * Same table as simpleDao, but its methods wrap SQLException in RuntimeException, which lets
     * onCreate use it without a try block.
     */
    private RuntimeExceptionDao<SimpleDataEntry, Integer> simpleRuntimeDao = null;
    
    /**
     * Each of these stays null until its getter first runs, then holds the cached DAO for the
     * helper's lifetime.
     */
    private RuntimeExceptionDao<PersonalMessageEntry, Long> pmEntryDao = null;
    private RuntimeExceptionDao<IABEntry, Long> iabEntryDao = null;
    private RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao = null;
    private RuntimeExceptionDao<FavoriteListEntry, Integer> favoriteListDao = null;
    private RuntimeExceptionDao<BrowseHistoryEntry, Integer> browseHistoryDao = null;
    private RuntimeExceptionDao<ConversationListEntry, Integer> conversationListDao = null;
    private RuntimeExceptionDao<FriendInvitationEntry, Long> fiEntryDao = null;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A table that fails to create aborts the open: the exception is logged and rethrown
        // unchecked, so opening fails instead of carrying on with a partial schema.
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, SimpleDataEntry.class);
            TableUtils.createTable(connectionSource, PersonalMessageEntry.class);
            TableUtils.createTable(connectionSource, MemberInfoEntry.class);
            TableUtils.createTable(connectionSource, FavoriteListEntry.class);
            TableUtils.createTable(connectionSource, BrowseHistoryEntry.class);
            TableUtils.createTable(connectionSource, ConversationListEntry.class);
            TableUtils.createTable(connectionSource, FriendInvitationEntry.class);
            TableUtils.createTable(connectionSource, IABEntry.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
        
        // here we try creating a couple of data
        RuntimeExceptionDao<SimpleDataEntry, Integer> dao = getSimpleDataDao();
        
        // Seeds two rows whose values differ by one millisecond, for example 1000 and 1001, so the
        // SimpleData table is not empty right after creation.
        long millis = System.currentTimeMillis();
        dao.create(new SimpleDataEntry(millis));
        dao.create(new SimpleDataEntry(millis+1));
        
        Log.i(DatabaseHelper.class.getName(), "created new entries in onCreate: " + millis);
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Migrations are cumulative: an upgrade from version 2 creates the IABEntry table and
            // then adds isNew, while one from version 4 runs only the ALTER.
            if (oldVersion <= 2) {
	            TableUtils.createTable(connectionSource, IABEntry.class);
            }
            if (oldVersion <= 5) {
            	// SQLite fills isNew with NULL for existing member rows. This goes through the
            	// runtime DAO, so a failure arrives as a RuntimeException rather than through the
            	// catch below.
            	getMemberInfoDao().executeRaw("ALTER TABLE `memberinfoentry` ADD COLUMN isNew BOOLEAN;");
            }
            
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our SimpleData class. It will create it or just give the cached
     * value.
     */
    public Dao<SimpleDataEntry, Integer> getDao() throws SQLException {
        // getDao(Class) here resolves to the inherited OrmLiteSqliteOpenHelper overload, not to
        // this method, because of the Class argument.
        if (simpleDao == null) {
            simpleDao = getDao(SimpleDataEntry.class);
        }
        return simpleDao;
    }
    
    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our SimpleData class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<SimpleDataEntry, Integer> getSimpleDataDao() {
        if (simpleRuntimeDao == null) {
            simpleRuntimeDao = getRuntimeExceptionDao(SimpleDataEntry.class);
        }
        return simpleRuntimeDao;
    }
    
    public RuntimeExceptionDao<PersonalMessageEntry, Long> getPmEntryDao() {
        if (pmEntryDao == null) {
        	pmEntryDao = getRuntimeExceptionDao(PersonalMessageEntry.class);
        }
        return pmEntryDao;
    }
    
    public RuntimeExceptionDao<IABEntry, Long> getIABEntryDao() {
        if (iabEntryDao == null) {
        	iabEntryDao = getRuntimeExceptionDao(IABEntry.class);
        }
        return iabEntryDao;
    }
    
    public RuntimeExceptionDao<ConversationListEntry, Integer> getConversationListDao() {
        if (conversationListDao == null) {
        	conversationListDao = getRuntimeExceptionDao(ConversationListEntry.class);
        }
        return conversationListDao;
    }
    
    public RuntimeExceptionDao<MemberInfoEntry, Integer> getMemberInfoDao() {
        if (memberInfoDao == null) {
        	memberInfoDao = getRuntimeExceptionDao(MemberInfoEntry.class);
        }
        return memberInfoDao;
    }
    
    public RuntimeExceptionDao<FriendInvitationEntry, Long> getFIEntryDao() {
        if (fiEntryDao == null) {
        	fiEntryDao = getRuntimeExceptionDao(FriendInvitationEntry.class);
        }
        return fiEntryDao;
    }

	/**
	 * Deletes every row from seven tables but leaves the IABEntry rows and all table definitions
	 * in place; a failure is logged and rethrown unchecked.
	 */
	public void clearAll() {
		try {
			Log.i(DatabaseHelper.class.getName(), "clearAll");
			TableUtils.clearTable(connectionSource, SimpleDataEntry.class);
			TableUtils.clearTable(connectionSource, PersonalMessageEntry.class);
			TableUtils.clearTable(connectionSource, MemberInfoEntry.class);
			TableUtils.clearTable(connectionSource, FavoriteListEntry.class);
			TableUtils.clearTable(connectionSource, BrowseHistoryEntry.class);
			TableUtils.clearTable(connectionSource, ConversationListEntry.class);
			TableUtils.clearTable(connectionSource, FriendInvitationEntry.class);
		} catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't clear database", e);
            throw new RuntimeException(e);
		}
	}
	
    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Only the two SimpleDataEntry DAO fields are reset here; the other cached DAOs keep their
        // values.
        super.close();
        simpleDao = null;
        simpleRuntimeDao = null;
    }
}
