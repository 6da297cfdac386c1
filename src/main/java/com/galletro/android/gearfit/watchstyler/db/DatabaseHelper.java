/*
 * Opens the SQLite database that holds WatchTheme rows through ORMLite. It creates the table when
 * the database is first created and drops and rebuilds it on any version change. The helper lazily
 * builds one WatchTheme DAO and keeps it until close; after that, the next getWatchThemeAccessor
 * call fetches a fresh one.
 */
package com.galletro.android.gearfit.watchstyler.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.Logger;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "watchstyler_fit.db";
	private static final int DATABASE_VERSION = 1;

	/******************************************************************************
	 * CONSTRUCTOR
	 ******************************************************************************/
	public DatabaseHelper(Context context) {
		// The raw ormlite_config resource gives ORMLite the table configuration up front instead
		// of reading the entity's annotations at runtime; the null argument selects the default
		// cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/******************************************************************************
	 * PROPERTIES
	 ******************************************************************************/
	private Dao<WatchTheme, Integer> watchThemeAccessor = null;

	/******************************************************************************
	 * METHODS
	 ******************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// A failure is only logged, which leaves the database without the table.
			TableUtils.createTable(connectionSource, WatchTheme.class);
		} catch (SQLException e) {
			Logger.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The true flag ignores errors when the table is absent. Every stored theme is lost on
			// a version change, and oldVer and newVer appear only in the log message.
			TableUtils.dropTable(connectionSource, WatchTheme.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			Logger.e(DatabaseHelper.class.getName(),
					"Unble to upgrade database form version " + oldVer + " to new " + newVer, e);
		}
	}

	public Dao<WatchTheme, Integer> getWatchThemeAccessor() throws SQLException {
		// Caches getDao's result; close clears it so a reopened helper does not hand back the old
		// DAO.
		if (watchThemeAccessor == null) {
			watchThemeAccessor = getDao(WatchTheme.class);
		}

		return watchThemeAccessor;
	}

	@Override
	public void close() {
		super.close();
		watchThemeAccessor = null;
	}
}
