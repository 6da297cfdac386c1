/*
 * Drives AvThemeEditor's background buttons. Each button starts an activity for result, and the
 * test answers it as the gallery, camera or crop tool would through host.Gallery, then checks the
 * picture in the editor's viewer. A picture split into two coloured halves shows that the
 * orientation survives the pick, crop, save and reopen path. The cancel test shows that any failed
 * step leaves the default background in place.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import host.Gallery;

/** The editor's background from the gallery or the camera, through the crop tool. */
@Config(shadows = Gallery.Media.class)
public class GalleryCameraTest extends AppTestBase {

    @Before
    public void installGallery() {
        // Runs before each test, together with the Gallery.Media shadow from @Config, so that
        // Gallery.add and Gallery.crop have a gallery to work with.
        Gallery.install();
    }

    @Test
    public void galleryPictureBecomesTheSavedBackground() throws IOException {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createAnalogRb, "Photo");
        // Written to the cache dir as a PNG so that Gallery.add can hand out a Uri for it.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // 800 by 600, red on the left half and blue on the right.
            halves(800, 600, Color.RED, Color.BLUE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(editor.findViewById(R.id.editPicsIb));
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick answer carries the picture's Uri as data; the editor then starts the crop
        // request that crop() answers.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.add(picture)));
        crop(editor);
        assertHalves(shown(editor.findViewById(R.id.editThemeViewer)), Color.RED, Color.BLUE, true);

        // Saving asks for confirmation in a DfAlert; the row is written only after its OK.
        click(editor.findViewById(R.id.editSaveIb));
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        WatchTheme saved = themes().get(0);
        // The cropped picture is kept inside the theme JSON as backgroundByteArray, so reopening
        // by id has to rebuild the preview from the stored theme.
        assertTrue(saved.getClockTheme().contains("\"backgroundByteArray\""));
        AvThemeEditor reopened = start(AvThemeEditor.class, new Intent(app, AvThemeEditor.class).putExtra("SELECTOR_EDIT_THEME", saved.getId()));
        assertHalves(shown(reopened.findViewById(R.id.editThemeViewer)), Color.RED, Color.BLUE, true);
    }

    @Test
    public void cameraPhotoBecomesTheBackgroundOfAVerticalTheme() throws IOException {
        AvThemeEditor editor = createTheme(R.id.createVertcalRb, R.id.createAnalogRb, "Camera");
        click(editor.findViewById(R.id.editCameraIb));
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera request names where the photo must go; the test writes the photo there itself
        // and answers with a null intent.
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(target.getPath())) {
            // JPEG at quality 95 is lossy, hence the colour tolerance in assertClose; green top,
            // yellow bottom.
            halves(480, 640, Color.GREEN, Color.YELLOW, false).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult request = crop(editor);
        // A vertical theme asks the crop tool for 128 by 432, the reverse of the horizontal face.
        assertEquals(128, request.intent.getIntExtra("outputX", 0));
        assertEquals(432, request.intent.getIntExtra("outputY", 0));
        assertHalves(shown(editor.findViewById(R.id.editThemeViewer)), Color.GREEN, Color.YELLOW, false);
    }

    @Test
    public void cancelledOrUnreadablePickPhotoOrCropLeavesTheBackground() {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createDigitalRb, "Cancel");
        click(editor.findViewById(R.id.editPicsIb));
        // First round: the pick is cancelled.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(editor.findViewById(R.id.editCameraIb));
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        // Second round: a photo is taken, then the crop that follows is cancelled.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(editor.findViewById(R.id.editCameraIb));
        // Third round: a photo is taken again, then the crop answers as below.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The crop tool answers OK but wrote no image.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // After all three failures the default background remains and no picture bytes are held.
        assertEquals(WT.Background.DH_BACKGROUND_01, editor.cwtEditor.getBackground());
        assertNull(editor.cwtEditor.getBackgroundByteArray());
    }

    /** Answers the app's crop request as the crop tool does. */
    private IntentForResult crop(AvThemeEditor editor) throws IOException {
        // Takes the next started activity, so it must come right after the step that starts the
        // crop request.
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", request.intent.getAction());
        // Gallery.crop builds the result intent the crop tool would return for this request.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Gallery.crop(app, request.intent));
        // Lets work the editor posted while handling the result finish before the viewer is
        // checked.
        idle();
        // Returned so callers can check extras such as outputX and outputY.
        return request;
    }

    /**
     * Fills the bitmap with first, then paints second over the right half when leftRight is set,
     * else over the bottom half.
     */
    private static Bitmap halves(int w, int h, int first, int second, boolean leftRight) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(first);
        Paint p = new Paint();
        p.setColor(second);
        new Canvas(b).drawRect(leftRight ? w / 2f : 0, leftRight ? 0 : h / 2f, w, h, p);
        return b;
    }

    /**
     * Samples the middle of each half at a quarter and three quarters across (or down), away from
     * the seam where scaling and JPEG blur the colours; for example, a width of 432 samples x 108
     * and x 324.
     */
    private static void assertHalves(Bitmap preview, int first, int second, boolean leftRight) {
        int w = preview.getWidth(), h = preview.getHeight();
        assertClose(first, leftRight ? preview.getPixel(w / 4, h / 2) : preview.getPixel(w / 2, h / 4));
        assertClose(second, leftRight ? preview.getPixel(3 * w / 4, h / 2) : preview.getPixel(w / 2, 3 * h / 4));
    }

    /**
     * Each of red, green and blue must be within 11 and alpha is ignored; on failure the message
     * shows the actual colour in hex.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
