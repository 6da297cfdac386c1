/*
 * Checks how FileManager pads a theme image so that its offset from the face centre is kept, and
 * how it zips a theme folder. createDir picks the folder that later save calls write into, since
 * they take no folder, and a thumbnail saved with true then zips that folder and removes it. The
 * padding cases show that a part moved off centre by d gets 2d of transparent space on the far
 * side. For example, a 128-wide hand whose centre is 97 right of the face's x 216 becomes 322
 * wide.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.galletro.android.gearfit.watchstyler.util.FileManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** How FileManager lays out and packs the files that the band receives. */
public class FileManagerTest extends AppTestBase {

    /** Reads back an image that FileManager saved into the theme folder. */
    private Bitmap saved(String name) throws Exception {
        // Reads from the folder "t" under the files dir, which the first test creates with
        // createDir before any save.
        byte[] png = Files.readAllBytes(new File(app.getFilesDir(), "t/" + name).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * Transparent except one red pixel at the top-left, so firstOpaque reports where the image's
     * own corner ended up after padding.
     */
    private static Bitmap dot(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        return b;
    }

    /**
     * Scans row by row, so the result is the topmost, then leftmost, non-transparent pixel; null
     * if the bitmap is fully transparent.
     */
    private static Point firstOpaque(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 0) return new Point(x, y);
        return null;
    }

    @Test
    public void imagesKeepTheirOffsetFromTheCentreOfTheFace() throws Exception {
        // From here on the save calls write into "t" without naming it.
        FileManager.createDir(app.getFilesDir(), "t");
        // A 128-wide hand at x 152 has its centre at 216, the face centre, so nothing is added and
        // the width stays 128.
        FileManager.saveThemeFileClockHands(dot(128, 128), "centred", new Point(152, 0), true);
        assertEquals(128, saved("centred0.png").getWidth());
        // At x 249 the centre is 313, 97 right of 216; 2×97 of padding on the left gives
        // 128+194=322 and puts the red corner at 194.
        FileManager.saveThemeFileClockHands(dot(128, 128), "right", new Point(249, 0), true);
        Bitmap right = saved("right0.png");
        assertEquals(322, right.getWidth());
        assertEquals(new Point(194, 0), firstOpaque(right));
        // At x 14 the centre is 78, 138 left of 216, so 128+276=404 with the padding on the right.
        FileManager.saveThemeFileClockHands(dot(128, 128), "left", new Point(14, 0), true);
        assertEquals(404, saved("left0.png").getWidth());
        // false uses the tall face's centre y 216: y 54 gives a centre of 118, 98 above, so
        // 128+196=324 high; the file gets "30" where true gave "0".
        FileManager.saveThemeFileClockHands(dot(128, 128), "up", new Point(0, 54), false);
        assertEquals(324, saved("up30.png").getHeight());

        // Number sets are padded on both axes: centre x 223 is 7 right of 216, so 40+14=54 with
        // the corner shifted by 14, while centre y 64 already sits at 128/2, so the height stays
        // 64.
        FileManager.saveThemeFileNumberSet(dot(40, 64), "digit.png", new Point(203, 32), true);
        Bitmap digit = saved("digit.png");
        assertEquals(54, digit.getWidth());
        assertEquals(64, digit.getHeight());
        assertEquals(new Point(14, 0), firstOpaque(digit));
        // Centre (94, 54) is 122 left of and 10 above (216, 64): 60+244=304 wide by 60+20=80 high.
        FileManager.saveThemeFileNumberSet(dot(60, 60), "ampm.png", new Point(64, 24), true);
        Bitmap ampm = saved("ampm.png");
        assertEquals(304, ampm.getWidth());
        assertEquals(80, ampm.getHeight());
        // On the 128 by 432 face, centre (64, 216) against the image centre (34, 274): 40+60=100
        // wide and 60+116=176 high; the image sits left and below, so its corner lands at (0,
        // 116).
        FileManager.saveThemeFileNumberSet(dot(40, 60), "vertical.png", new Point(14, 244), false);
        Bitmap vertical = saved("vertical.png");
        assertEquals(128 - 28, vertical.getWidth());
        assertEquals(176, vertical.getHeight());
        assertEquals(new Point(0, 116), firstOpaque(vertical));
    }

    @Test
    public void themeIsZippedWithItsFilesAtTheRootAndOldZipsGo() throws Exception {
        File files = app.getFilesDir();
        // createDir makes "Sky" the folder that saveThemeFileBackground writes bg.png into.
        FileManager.createDir(files, "Sky");
        FileManager.saveThemeFileBackground(dot(432, 128), "bg.png");
        // With true the thumbnail goes into the theme folder, which is then zipped to
        // FileManager.zipPath; createZipEnd is set and the folder is removed.
        FileManager.saveThemeFileThumbNail(new File(files, "Sky"), dot(432, 128), "thumbnail.png", true);
        assertTrue(FileManager.createZipEnd);
        assertFalse("the folder goes once zipped", new File(files, "Sky").exists());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(FileManager.zipPath)) {
            for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
        }
        // Sorted because the entry order is not checked; the names carry no folder prefix.
        Collections.sort(names);
        assertEquals(Arrays.asList("bg.png", "thumbnail.png"), names);

        // With false the thumbnail goes to a ThumbNail folder under the given directory and
        // nothing is zipped.
        FileManager.saveThemeFileThumbNail(files, dot(10, 10), "Sky.png", false);
        // An empty defaultTheme.zip is enough to show that deleteZips keeps it while Sky.zip goes.
        assertTrue(new File(files, "defaultTheme.zip").createNewFile());
        FileManager.deleteZips(files);
        List<String> left = Arrays.asList(files.list());
        Collections.sort(left);
        assertEquals(Arrays.asList("ThumbNail", "defaultTheme.zip"), left);
        assertTrue(new File(files, "ThumbNail/Sky.png").isFile());

        FileManager.createDir(files, "Sea");
        FileManager.saveThemeFileBackground(dot(432, 128), "bg.png");
        // A directory named Sea.zip blocks writing the zip file, so the zip step fails.
        assertTrue("the zip can't be written", new File(files, "Sea.zip").mkdir());
        FileManager.saveThemeFileThumbNail(new File(files, "Sea"), dot(432, 128), "thumbnail.png", true);
        // On failure createZipEnd is false and the theme folder is kept, not deleted.
        assertFalse(FileManager.createZipEnd);
        assertTrue("the theme's files stay", new File(files, "Sea/bg.png").isFile());
    }
}
