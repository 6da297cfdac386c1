/*
 * Runs AvIntro on a first start and on a later one. The first run must copy the bundled
 * defaultTheme.zip byte for byte, store three default themes in a fixed order with their
 * thumbnails, and fill the progress bar. A later run only shows the loading animation. In both
 * cases AvMain follows after about two seconds.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.WT;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** The splash screen, first run and later runs. */
public class IntroTest extends AppTestBase {

    @Test
    public void firstRunStoresDefaultThemesThenOpensMain() throws Exception {
        AvIntro intro = firstRun();
        try (InputStream asset = app.getAssets().open("defaultTheme.zip")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "defaultTheme.zip").toPath()));
        }
        List<WatchTheme> themes = themes();
        // The order the themes are stored in: horizontal digital, horizontal analog, vertical
        // digital; the other tests pick themes by this index.
        int[][] expected = {{WT.HORIZONTAL, WT.DIGITAL}, {WT.HORIZONTAL, WT.ANALOG}, {WT.VERTICAL, WT.DIGITAL}};
        assertEquals(3, themes.size());
        for (int i = 0; i < 3; i++) {
            JSONObject json = new JSONObject(themes.get(i).getClockTheme());
            assertEquals(expected[i][0], json.getInt("orientation"));
            assertEquals(expected[i][1], json.getInt("type"));
            // Thumbnails are named after the theme, 432 wide for horizontal themes and 128 for
            // vertical ones.
            File thumb = new File(app.getFilesDir(), "ThumbNail/" + themes.get(i).getClockName() + ".png");
            byte[] png = Files.readAllBytes(thumb.toPath());
            assertEquals(expected[i][0] == WT.HORIZONTAL ? 432 : 128, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        }
        // The progress bar ends at 99, not 100.
        assertEquals(99, ((ProgressBar) intro.findViewById(R.id.prog_line)).getProgress());
        idleFor(2000);
        follow(intro, AvMain.class);
    }

    @Test
    public void laterRunShowsTheAnimationThenMain() {
        firstRun();
        // Starting the intro again must not store the defaults a second time.
        AvIntro again = firstRun();
        assertEquals(3, themes().size());
        assertEquals(View.GONE, again.findViewById(R.id.prog_line).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.introLoadingIv).getVisibility());
        idleFor(2000);
        follow(again, AvMain.class);
    }
}
