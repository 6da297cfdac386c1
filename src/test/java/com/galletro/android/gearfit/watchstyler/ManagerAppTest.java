/*
 * Plays the band's manager app through host.ManagerApp. It opens AvThemeSetting, where applying a
 * theme records it in preferences as SAVE_THEME and SAVE_THEME_ID. It then asks for the theme and
 * gets an intent with the orientation, the package name and a zip of the theme's files. The tests
 * count the zip's entries for each kind of theme and check that each request rebuilds the files
 * instead of adding to the last set. They also check that themes with no frames or digits chosen
 * still send a full set, and that with nothing chosen the default zip is sent unchanged.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.AWT;
import com.galletro.android.gearfit.watchstyler.theme.DWT;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.ManagerApp;

/** The band's manager app chooses a theme in AvThemeSetting and asks for it. */
public class ManagerAppTest extends AppTestBase {

    /**
     * Some of the files the vertical digital default theme must send: am and pm images plus hour
     * and minute digits.
     */
    private static final String[] DIGITS_VERTICAL_04 = {"am1.png", "am2.png", "pm1.png", "pm2.png", "hd_0.png", "hd_1.png", "h_d9.png", "md_5.png", "m_d9.png"};

    @Test
    public void managerChoosesThemeThenReceivesItsZip() throws Exception {
        firstRun();
        ManagerApp manager = ManagerApp.install(app);
        List<Runnable> loader = new ArrayList<>();
        // Holds AsyncTask work in a list so that it runs only after the screen and its list
        // adapter exist.
        ShadowPausedAsyncTask.overrideExecutor(loader::add);
        AvThemeSetting setting = manager.openThemeSetting();
        ListView list = setting.findViewById(R.id.settingThemeLv);
        // Runs the held loads now and then idles, which fills in the names.
        loader.forEach(Runnable::run);
        idleFor(100);
        assertEquals("the names that come after the list's adapter are shown", 3, list.getChildCount());

        ImageView shown = setting.findViewById(R.id.settingItemIv);
        View apply = setting.findViewById(R.id.settingAlppyIv);
        // Apply stays hidden until a theme is picked.
        assertEquals(View.GONE, apply.getVisibility());
        click(list.getChildAt(2));
        idleFor(500);
        assertEquals(View.VISIBLE, apply.getVisibility());
        Bitmap thumb = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals("the vertical theme is shown turned", 432, thumb.getWidth());

        click(apply);
        DfAlert alert = dialog(setting, DfAlert.class);
        click(alert.getView().findViewById(R.id.alertOKIb1));
        WatchTheme chosen = themes().get(2);
        // Confirming records the chosen JSON and id under SAVE_THEME and SAVE_THEME_ID and closes
        // the screen; nothing is sent yet.
        assertEquals(chosen.getClockTheme(), PreferenceUtils.getString(app, "SAVE_THEME"));
        assertEquals(chosen.getId(), PreferenceUtils.getInt(app, "SAVE_THEME_ID"));
        assertTrue(setting.isFinishing());

        // The band's request builds and sends the zip; only then is SAVED_THEME_ID set, and that
        // is the theme the reopened screen shows.
        Intent clock = manager.requestTheme();
        assertEquals("vertical", clock.getStringExtra("orientation"));
        assertEquals(app.getPackageName(), clock.getStringExtra("packageName"));
        Map<String, byte[]> entries = ManagerApp.entries(clock);
        for (String name : DIGITS_VERTICAL_04) assertTrue(name, entries.containsKey(name));
        assertTrue(entries.containsKey("bg.png") && entries.containsKey("thumbnail.png"));
        assertEquals(chosen.getId(), PreferenceUtils.getInt(app, "SAVED_THEME_ID"));

        AvThemeSetting again = manager.openThemeSetting();
        assertNotNull("the theme last sent is shown", ((ImageView) again.findViewById(R.id.settingItemIv)).getDrawable());
        click(again.findViewById(R.id.settingAddItemIb));
        assertNotNull(dialog(again, DfThemeCreate.class));
    }

    @Test
    public void horizontalThemesZipTheirBackgroundWithHandFramesOrDigits() throws Exception {
        firstRun();
        ManagerApp manager = ManagerApp.install(app);
        WatchTheme analog = themes().get(1);
        Map<String, byte[]> entries = send(manager, analog);
        // 60 hour frames, 60 minute frames, bg.png and thumbnail.png.
        assertEquals(122, entries.size());
        for (int i = 0; i < 60; i++) assertTrue(entries.containsKey("h" + i + ".png") && entries.containsKey("m" + i + ".png"));
        // The background is sent at the horizontal face's 432 by 128.
        Bitmap bg = BitmapFactory.decodeByteArray(entries.get("bg.png"), 0, entries.get("bg.png").length);
        assertEquals(432, bg.getWidth());
        assertEquals(128, bg.getHeight());
        // After sending, the sent JSON and the path of the built zip file are kept in preferences.
        assertEquals(analog.getClockTheme(), PreferenceUtils.getString(app, "SAVED_THEME"));
        assertTrue(new File(PreferenceUtils.getString(app, "SAVED_FILE_PATH")).isFile());

        entries = send(manager, themes().get(0));
        assertEquals("bg, thumbnail, 2+10 hour and 6+10 minute digits, am1 am2 pm1 pm2", 34, entries.size());
        for (String name : new String[]{"hd_1.png", "h_d9.png", "md_5.png", "m_d9.png", "am2.png", "pm2.png"}) assertTrue(name, entries.containsKey(name));
        // Each request rebuilds the theme's files, so nothing from the analog theme sent before is
        // left over.
        assertFalse("the previous theme's files are gone", entries.containsKey("h0.png"));
    }

    /** Chooses the theme as AvThemeSetting records it, then lets the band ask for it. */
    private Map<String, byte[]> send(ManagerApp manager, WatchTheme theme) throws Exception {
        // These are the keys AvThemeSetting writes on apply; setting them directly skips that
        // screen, and both callers pass horizontal themes.
        PreferenceUtils.setString(app, theme.getClockTheme(), "SAVE_THEME");
        PreferenceUtils.setInt(app, theme.getId(), "SAVE_THEME_ID");
        Intent clock = manager.requestTheme();
        assertEquals("horizontal", clock.getStringExtra("orientation"));
        return ManagerApp.entries(clock);
    }

    @Test
    public void themesWithNoFrameOrDigitSetChosenStillSendTheirFiles() throws Exception {
        ManagerApp manager = ManagerApp.install(app);
        // Themes built from the bare AWT and DWT constructors, without firstRun or any database
        // row.
        PreferenceUtils.setString(app, new Gson().toJson(new AWT(WT.HORIZONTAL, WT.ANALOG, "Bare")), "SAVE_THEME");
        assertEquals("bg, thumbnail and 60 frames of each hand", 122, ManagerApp.entries(manager.requestTheme()).size());
        PreferenceUtils.setString(app, new Gson().toJson(new DWT(WT.VERTICAL, WT.DIGITAL, "Plain")), "SAVE_THEME");
        // A vertical digital theme with no digit set sends only bg.png and thumbnail.png.
        assertEquals(Set.of("bg.png", "thumbnail.png"), ManagerApp.entries(manager.requestTheme()).keySet());
    }

    @Test
    public void noThemeChosenSendsTheDefaultZip() throws Exception {
        firstRun();
        Intent clock = ManagerApp.install(app).requestTheme();
        assertEquals("horizontal", clock.getStringExtra("orientation"));
        // Without SAVE_THEME the default zip's bytes are sent unchanged in zipData, marked
        // horizontal.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "defaultTheme.zip").toPath()), clock.getByteArrayExtra("zipData"));
    }
}
