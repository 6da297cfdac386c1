/*
 * Tests DatabaseProvider's theme table through its public calls. One test covers the point at
 * which isFullDB reports the table as full. The other covers lookups, ordering, updates and
 * deletes by key. Each test starts from an empty database because AppTestBase releases the
 * provider afterwards.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;

import org.junit.Test;

import java.util.Date;

/** The database rules that the theme list, the create dialog and the editors rest on. */
public class DatabaseProviderTest extends AppTestBase {

    @Test
    public void fullFromOneHundredAndOneRows() {
        DatabaseProvider db = DatabaseProvider.getInstance(app);
        // 100 rows are not yet full and the 101st makes it full, so the limit is crossed only when
        // the count goes past 100.
        for (int i = 0; i < 100; i++) db.createWatchTheme(new WatchTheme(0, "t" + i, "{}", new Date()));
        assertFalse(db.isFullDB());
        db.createWatchTheme(new WatchTheme(0, "t100", "{}", new Date()));
        assertTrue(db.isFullDB());
    }

    @Test
    public void namesUpdatesAndDeletesGoByTheirKey() {
        DatabaseProvider db = DatabaseProvider.getInstance(app);
        db.createWatchTheme(new WatchTheme(0, "Sea", "{\"a\":1}", new Date()));
        // The first constructor argument is 0 here and 1 above, yet both calls add a new row: two
        // themes are read back afterwards.
        db.createWatchTheme(new WatchTheme(1, "Sky", "{\"a\":2}", new Date()));
        // The list is newest first, so Sea, stored first, is at index 1, and readLastWatchTheme
        // returns Sky.
        int sea = db.readWatchTheme().get(1).getId(), sky = db.readLastWatchTheme().getId();
        assertEquals("newest first", "Sky", db.readWatchTheme().get(0).getClockName());
        assertTrue(db.hasWatchTheme("Sea"));
        // Name lookup is case-sensitive: "sea" finds nothing although "Sea" exists.
        assertFalse(db.hasWatchTheme("sea"));

        // An update replaces only the JSON of the row with that id. The name and the other row
        // stay as they were, and an id with no row returns false.
        assertTrue(db.updateWatchTheme("{\"a\":3}", sea));
        assertEquals("{\"a\":3}", db.readWatchTheme(sea).getClockTheme());
        assertEquals("Sea", db.readWatchTheme(sea).getClockName());
        assertEquals("{\"a\":2}", db.readWatchTheme(sky).getClockTheme());
        assertFalse(db.updateWatchTheme("{}", sky + 100));

        assertTrue(db.deleteWatchTheme(sea));
        // A second delete of the same id returns false, and the row then reads back as null.
        assertFalse(db.deleteWatchTheme(sea));
        assertNull(db.readWatchTheme(sea));
        assertEquals(1, db.readWatchTheme().size());
    }
}
