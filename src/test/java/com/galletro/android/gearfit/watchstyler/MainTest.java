/*
 * Tests AvMain's theme list. With the defaults stored it shows one row per theme, thumbnails
 * turned to lie wide, and a tap opens AvThemeSelector at that position. With no themes it shows
 * the empty layout, whose add button opens DfThemeCreate. With too many rows the add button
 * refuses and shows a toast.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The theme list in AvMain. */
public class MainTest extends AppTestBase {

    @Before
    public void helpSeen() {
        // Marks the help as seen so AvMain does not open DfHelp itself over the list.
        PreferenceUtils.setBoolean(app, true, Av.GUIDE_KEY.FIRST_INTO);
    }

    private AvMain openMain() {
        return start(AvMain.class, new Intent(app, AvMain.class));
    }

    @Test
    public void listShowsEachThumbnailAndATapOpensTheSelector() {
        firstRun();
        AvMain main = openMain();
        ListView list = main.findViewById(R.id.mainThemeLv);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Even the vertical default theme, whose thumbnail is 128 wide, is shown 432 wide.
            assertEquals("vertical thumbnails are turned to lie wide", 432, shown(list.getChildAt(i).findViewById(R.id.mainListItemIv)).getWidth());
        }
        // The third row, the vertical theme, is passed on as SELECTED_POSITION 2.
        click(list.getChildAt(2));
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(AvThemeSelector.class.getName(), selector.getComponent().getClassName());
        assertEquals(2, selector.getIntExtra(Av.GUIDE_KEY.SELECTED_POSITION, -1));
    }

    @Test
    public void emptyListOffersAddAndAFullDatabaseRefuses() {
        AvMain main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNoItemLl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainItemLl).getVisibility());
        click(main.findViewById(R.id.mainAddNoItem));
        assertNotNull(dialog(main, DfThemeCreate.class));

        DatabaseProvider db = DatabaseProvider.getInstance(app);
        // 101 rows of themes with empty JSON make the add button refuse: the dialog stays shut and
        // the OVERDB text is shown as a toast.
        for (int i = 0; i < 101; i++) db.createWatchTheme(new WatchTheme(0, "t" + i, "{}", new Date()));
        AvMain full = openMain();
        click(full.findViewById(R.id.mainAddItemIb));
        assertNull(dialog(full, DfThemeCreate.class));
        assertEquals(app.getString(R.string.OVERDB), ShadowToast.getTextOfLatestToast());
    }
}
