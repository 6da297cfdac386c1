/*
 * Run as a plain Java program, main writes ORMLite's table configuration for the classes in cls,
 * here only WatchTheme, to ormlite_config.txt.
 */
package com.galletro.android.gearfit.watchstyler.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	public static final Class<?>[] cls = { WatchTheme.class };

	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile("ormlite_config.txt", cls);
	}
}
