/*
 * Gives the app one shared access point to the WatchTheme table. Its data methods catch
 * SQLException, log it, and return false or null. getInstance builds the instance under objLock
 * from the application context, and the instance keeps the OpenHelperManager helper and its DAO
 * for its whole life. release hands the helper back and clears the instance, so the next
 * getInstance opens a new one. Both list and last-row reads order by id descending, newest first.
 */
package com.galletro.android.gearfit.watchstyler.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class DatabaseProvider {

	private final DatabaseHelper databaseHelper;
	private final Context appContext;
	/**
	 * The single shared instance, created and cleared only while objLock is held.
	 */
	private static DatabaseProvider instance = null;
	private static final Object objLock = new Object();

	private final Dao<WatchTheme, Integer> watchThemesAccessor;

	private DatabaseProvider(Context context) {
		this.appContext = context;
		// OpenHelperManager's helper is shared and reference counted; release gives this reference
		// back.
		this.databaseHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		try {
			this.watchThemesAccessor = databaseHelper.getWatchThemeAccessor();
		} catch (SQLException sqle) {
			// A DAO failure here surfaces as an unchecked exception from getInstance, unlike the
			// data methods below.
			throw new RuntimeException(sqle);
		}
	}

	public static DatabaseProvider getInstance(Context context) {
		synchronized (objLock) {
			if (instance == null) {
				// Keeping the application context stops the singleton from holding on to the
				// calling activity.
				instance = new DatabaseProvider(context.getApplicationContext());
			}

			return instance;
		}
	}

	public static void release() {
		synchronized (objLock) {
			if (instance != null) {
				OpenHelperManager.releaseHelper();
			}
			// Cleared even when no instance existed, so the next getInstance always builds a new
			// provider and helper.
			instance = null;
		}
	}

	/*
	 * watchThemesAccessor
	 */
	public boolean createWatchTheme(WatchTheme watchTheme) {
		boolean result = true;
		try {
			int value = watchThemesAccessor.create(watchTheme);
			// create reports the number of rows inserted, and anything other than 1 counts as
			// failure.
			if (value != 1) {
				result = false;
			}
		} catch (SQLException sqle) {
			result = false;
			Logger.e("Create [" + sqle.getMessage() + "]" + sqle);
		}
		return result;
	}

	public List<WatchTheme> readWatchTheme() {
		List<WatchTheme> queryList;
		try {
			QueryBuilder<WatchTheme, Integer> qb = watchThemesAccessor.queryBuilder();
			// Descending id puts the newest theme first; on an SQL error the caller gets null, not
			// an empty list.
			qb.orderBy("id", false);
			queryList = qb.query();
		} catch (SQLException sqle) {
			Logger.e("Read [" + sqle.getMessage() + "]" + sqle);
			queryList = null;
		}
		return queryList;
	}
	
	public WatchTheme readWatchTheme(int keyword) {
		WatchTheme query;
		try {
			// Returns null both when no row has this id and when the query fails.
			query = watchThemesAccessor.queryForId(keyword);
		} catch (SQLException sqle) {
			Logger.e("Read [" + sqle.getMessage() + "]" + sqle);
			query = null;
		}
		return query;
	}

	public boolean hasWatchTheme(String clockName) {
		boolean result = false;
		try {
			QueryBuilder<WatchTheme, Integer> qb = watchThemesAccessor.queryBuilder();
			qb.where().eq("clockName", clockName);
			// Counts rows whose clockName equals the argument exactly; a failed query is reported
			// as false, the same as no match.
			int count = (int)qb.countOf();
			if(count > 0){
				result = true;
			}

		} catch (SQLException sqle) {
			Logger.e("Read [" + sqle.getMessage() + "]" + sqle);
		}
		return result;
	}

	public WatchTheme readLastWatchTheme() {
		WatchTheme query;
		try {
			// Sorting by id descending and taking the first row yields the highest id, or null for
			// an empty table.
			query = watchThemesAccessor.queryForFirst(watchThemesAccessor.queryBuilder().orderBy("id", false).prepare());
		} catch (SQLException sqle) {
			Logger.e("Read [" + sqle.getMessage() + "]" + sqle);
			query = null;
		}
		return query;
	}

	public boolean isFullDB(){
		boolean returnBoolean = false;
		try {
			// True only above 100 rows: 100 stored themes give false and 101 give true. A failed
			// count also gives false.
			if(watchThemesAccessor.queryBuilder().countOf() > 100L){
				returnBoolean = true;
			}else {
				returnBoolean = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnBoolean;
	}

	public boolean updateWatchTheme(String themeData, int idx) {
		boolean result = true;
		try {
			UpdateBuilder<WatchTheme, Integer> qb = watchThemesAccessor.updateBuilder();
			// Only the clockTheme column of the row with this id is rewritten. Zero updated rows,
			// as when the id does not exist, return false.
			qb.where().eq("id", idx);
			qb.updateColumnValue("clockTheme", themeData);

			int value = qb.update();
			if (value != 1) {
				result = false;
			}
		} catch (SQLException sqle) {
			result = false;
			Logger.e("Update [" + sqle.getMessage() + "]" + sqle);
		}
		return result;
	}
	
	public boolean updateWatchTheme(WatchTheme watchTheme) {
		boolean result = true;
		try {
			// ORMLite's update matches the row by the entity's id field and writes all of its
			// columns.
			int value = watchThemesAccessor.update(watchTheme);
			if (value != 1) {
				result = false;
			}
		} catch (SQLException sqle) {
			result = false;
			Logger.e("Update [" + sqle.getMessage() + "]" + sqle);
		}
		return result;
	}

	public boolean deleteWatchTheme(int id) {
		boolean result = true;
		try {
			// Deleting an id that is not present affects 0 rows and so returns false.
			int value = watchThemesAccessor.deleteById(id);
			if (value != 1) {
				result = false;
			}
		} catch (SQLException sqle) {
			result = false;
			Logger.e("Delete [" + sqle.getMessage() + "]" + sqle);
		}
		return result;
	}
}
