/*
 * End-to-end Robolectric tests of AvThemeEditor, each reaching the editor through the create
 * dialog or a stored theme id. They step through the analog and digital steps, pick list entries
 * and colours, and save through the confirm alert. They then check the stored Gson JSON, the
 * thumbnail file and the activities started next. Further tests cover leaving with back, the
 * filter dialog's effect on the preview bitmap, and the preview dialog's zoom limits. Grid and
 * list positions are zero-based, so position n picks the item numbered n + 1.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galletro.android.gearfit.watchstyler.theme.AWT;
import com.galletro.android.gearfit.watchstyler.theme.AWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.DWT;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.widget.DfEditColor;
import com.galletro.android.gearfit.watchstyler.widget.DfEditFilter;
import com.galletro.android.gearfit.watchstyler.widget.DfPreviewWatch;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;

import host.ManagerApp;

/** Editing a theme in AvThemeEditor. */
public class EditorTest extends AppTestBase {

    @Test
    public void newAnalogThemeGoesThroughItsStepsAndIsSaved() {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createAnalogRb, "Sky");
        TextView step = editor.findViewById(R.id.editStepTv);
        // An analog theme has three steps: background, frame and clock hands.
        assertEquals("Step 1 / 3", step.getText().toString());

        click(editor.findViewById(R.id.editBaseIb));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        LinearLayout backgrounds = popup.getContentView().findViewById(R.id.editListItem);
        // The background popup offers seven built-in images, and child 3 is the fourth,
        // AH_BACKGROUND_04.
        assertEquals(7, backgrounds.getChildCount());
        click(backgrounds.getChildAt(3));
        int field = BitmapFactory.decodeResource(app.getResources(), R.drawable.ah_background_04).getPixel(40, 64);
        // Compares against the drawable decoded directly, so the preview must show that resource
        // unscaled at this point.
        assertEquals(field, shown(editor.findViewById(R.id.editThemeViewer)).getPixel(40, 64));

        click(editor.findViewById(R.id.editColorPatternIb));
        DfEditColor color = dialog(editor, DfEditColor.class);
        click(cell((GridView) color.getView().findViewById(R.id.editColorColorGv), 4));
        click(color.getView().findViewById(R.id.editColorApplyIb));
        assertEquals(WT.Color.COLOR_05, editor.cwtEditor.getBackgroundColor());
        // After applying a colour the preview pixel equals COLOR_05 exactly, so the colour is
        // drawn at this point in place of the built-in image.
        assertEquals(WT.Color.COLOR_05.hex(), shown(editor.findViewById(R.id.editThemeViewer)).getPixel(40, 64));

        click(editor.findViewById(R.id.editNextIb01));
        assertEquals("Step 2 / 3", step.getText().toString());
        LinearLayout list = editor.findViewById(R.id.editListItem);
        assertEquals(7, list.getChildCount());
        // A new analog theme starts with the first frame already chosen and marked in the list.
        assertTrue("the seeded first frame is selected", list.getChildAt(0).isSelected());
        click(list.getChildAt(2));
        assertEquals(AWT.Frame.AH_FRAME_03, ((AWTEditor) editor.cwtEditor).getFrame());
        click(editor.findViewById(R.id.editColorIb));
        color = dialog(editor, DfEditColor.class);
        click(cell((GridView) color.getView().findViewById(R.id.editColorColorGv), 7));
        click(color.getView().findViewById(R.id.editColorTransparencyIncIb));
        click(color.getView().findViewById(R.id.editColorApplyIb));
        assertEquals(WT.Color.COLOR_08, ((AWTEditor) editor.cwtEditor).getFrameColor());
        // One increment from zero gives 0.05.
        assertEquals(0.05f, ((AWTEditor) editor.cwtEditor).getFrameTransparency(), 1e-6);
        click(editor.findViewById(R.id.editColorIb));
        color = dialog(editor, DfEditColor.class);
        // The dialog shows the transparency as a whole percentage, so 0.05 reads "5".
        assertEquals("5", ((TextView) color.getView().findViewById(R.id.editColorTransparencyTv)).getText().toString());
        click(color.getView().findViewById(R.id.editColorTransparencyIncIb));
        click(color.getView().findViewById(R.id.editColorApplyIb));
        // Reopening starts the counter at the stored 0.05, so one more increment gives 0.10
        // instead of 0.05 again.
        assertEquals("the counter goes on from the frame's value", 0.10f, ((AWTEditor) editor.cwtEditor).getFrameTransparency(), 1e-6);

        click(editor.findViewById(R.id.editNextIb02));
        assertEquals("Step 3 / 3", step.getText().toString());
        assertEquals(7, list.getChildCount());
        // Step 3 reuses the same LinearLayout, now holding seven hand styles. Child 4 is
        // CLOCK_HANDS_05.
        click(list.getChildAt(4));
        assertEquals(AWT.ClockHands.CLOCK_HANDS_05, ((AWTEditor) editor.cwtEditor).getClockHands());
        click(editor.findViewById(R.id.editPrevIb));
        assertEquals("Step 2 / 3", step.getText().toString());
        // Going back shows the frame list again with the earlier pick still marked.
        assertTrue(list.getChildAt(2).isSelected());

        click(editor.findViewById(R.id.editSaveIb));
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // peek leaves the intent in place, so follow() can still consume it next. Both flags must
        // be set so that AvMain replaces the task.
        assertEquals("AvMain replaces the task", clear, shadowOf(editor).peekNextStartedActivity().getFlags() & clear);
        follow(editor, AvMain.class);
        // The new row is first because the theme list is newest first.
        WatchTheme saved = themes().get(0);
        assertEquals("Sky", saved.getClockName());
        AWT wt = new Gson().fromJson(saved.getClockTheme(), AWT.class);
        assertEquals(WT.Color.COLOR_05, wt.getBackgroundColor());
        assertEquals(AWT.Frame.AH_FRAME_03, wt.getFrame());
        assertEquals(AWT.ClockHands.CLOCK_HANDS_05, wt.getClockHands());
        // The thumbnail is named after the theme and stored under ThumbNail in the app's files
        // directory.
        assertTrue(new File(app.getFilesDir(), "ThumbNail/Sky.png").isFile());
    }

    @Test
    public void storedDigitalThemeIsUpdatedInPlaceAndApplyOpensTheManager() {
        // Starts from the stored default themes and edits the newest of them.
        firstRun();
        ManagerApp.install(app);
        WatchTheme stored = themes().get(0);
        // SELECTED_POSITION is passed in and expected back on the intent that returns to
        // AvThemeSelector.
        Intent edit = new Intent(app, AvThemeEditor.class).putExtra("SELECTOR_EDIT_THEME", stored.getId()).putExtra("SELECTED_POSITION", 0);
        AvThemeEditor editor = start(AvThemeEditor.class, edit);
        click(editor.findViewById(R.id.editNextIb01));
        // A digital theme has two steps, background and digit set. The second step lists five
        // sets, with the stored set at child 2.
        assertEquals("Step 2 / 2", ((TextView) editor.findViewById(R.id.editStepTv)).getText().toString());
        LinearLayout list = editor.findViewById(R.id.editListItem);
        assertEquals(5, list.getChildCount());
        assertTrue("the stored set is selected", list.getChildAt(2).isSelected());
        // Child 0 is DH_NUM_SET_01, as checked in the stored JSON below.
        click(list.getChildAt(0));
        click(editor.findViewById(R.id.editColorIb));
        DfEditColor color = dialog(editor, DfEditColor.class);
        // Cell 3 is COLOR_04.
        click(cell((GridView) color.getView().findViewById(R.id.editColorColorGv), 3));
        click(color.getView().findViewById(R.id.editColorApplyIb));

        click(editor.findViewById(R.id.editSaveIb));
        // The alert's apply button saves and then goes on past the selector.
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertApplyIb));
        // The first start request returns to AvThemeSelector. getNextStartedActivity consumes it,
        // so the next call reads the later request.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(AvThemeSelector.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("SELECTED_POSITION", -1));
        // The manager's main component is only requested after the clock moves, so that start is
        // posted with a delay rather than made at once.
        idleFor(50);
        assertEquals(ManagerApp.MAIN, shadowOf(editor).getNextStartedActivity().getComponent());

        assertEquals(3, themes().size());
        DWT wt = new Gson().fromJson(themes().get(0).getClockTheme(), DWT.class);
        // The same id at the head of the list shows that the stored row was rewritten rather than
        // a new one added.
        assertEquals(stored.getId(), themes().get(0).getId());
        assertEquals(DWT.NumSet.DH_NUM_SET_01, wt.getNumSet());
        assertEquals(WT.Color.COLOR_04, wt.getNumSetColor());
    }

    @Test
    public void backAsksAndLeavesWithoutSaving() {
        // An empty name is enough to reach the editor, and the vertical radio id is spelled as the
        // layout defines it.
        AvThemeEditor editor = createTheme(R.id.createVertcalRb, R.id.createDigitalRb, "");
        editor.onBackPressed();
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertCancelIb));
        // Cancel in the alert keeps the editor open and starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        assertEquals(AvMain.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // OK returns to AvMain without storing anything, so the table stays empty.
        assertTrue(themes().isEmpty());
    }

    @Test
    public void eachFilterLeavesItsMarkOnThePreview() {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createAnalogRb, "Filters");
        click(editor.findViewById(R.id.editFilterIb));
        DfEditFilter filter = dialog(editor, DfEditFilter.class);
        // The no-effect button gives the baseline for the later comparisons.
        Bitmap original = pick(editor, filter, R.id.editFilterNoneIb);
        Bitmap source = BitmapFactory.decodeResource(app.getResources(), R.drawable.ah_background_01);
        // (216, 64) is the exact centre of a 432x128 background, where the vignette factor is 1
        // and the pixel must be unchanged.
        int field = source.getPixel(60, 64), centre = source.getPixel(216, 64);
        assertEquals(field, original.getPixel(60, 64));

        Bitmap vignette = pick(editor, filter, R.id.editFilterIb01);
        assertEquals(centre, vignette.getPixel(216, 64));
        // At (20, 20) dx is about -0.91 and dy about -0.69, the sum is about 1.30, halved to 0.65,
        // so f is about 0.55. Red falls well under 0.7 of the field colour, assuming that corner
        // has roughly the field colour.
        assertTrue(Color.red(vignette.getPixel(20, 20)) < Color.red(field) * 0.7);

        int contrast = pick(editor, filter, R.id.editFilterIb02).getPixel(60, 64);
        // Contrast moves each channel away from 128 by a factor of 1.5, so both the red and blue
        // distances grow unless a channel already sits at 128.
        assertTrue(Math.abs(Color.red(contrast) - 128) > Math.abs(Color.red(field) - 128));
        assertTrue(Math.abs(Color.blue(contrast) - 128) > Math.abs(Color.blue(field) - 128));

        int sepia = pick(editor, filter, R.id.editFilterIb03).getPixel(60, 64);
        // Sepia's +40, +20 and -20 offsets order the channels red > green > blue whenever clamping
        // leaves them distinct.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        int grey = pick(editor, filter, R.id.editFilterIb04).getPixel(60, 64);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        Bitmap sharpen = pick(editor, filter, R.id.editFilterIb05);
        // In a flat area the sharpen kernel gives 5c - 4c = c, so the pixel is unchanged.
        assertEquals("flat areas stay", field, sharpen.getPixel(60, 64));
        int changed = 0;
        // Scans the middle of the row against the unfiltered preview, and at least one pixel there
        // must differ.
        for (int x = 150; x < 290; x++) if (sharpen.getPixel(x, 64) != original.getPixel(x, 64)) changed++;
        assertTrue("edges get stronger", changed > 0);

        click(filter.getView().findViewById(R.id.editFilterApplyIb));
        // Apply keeps the effect picked last, sharpen, not the first one tried.
        assertEquals(WT.Effect.SHARPEN, editor.cwtEditor.getBackgroundEffect());
    }

    private static Bitmap pick(AvThemeEditor editor, DfEditFilter filter, int button) {
        click(filter.getView().findViewById(button));
        // Each pick redraws the preview right away, so the bitmap is read without applying the
        // dialog.
        return shown(editor.findViewById(R.id.editThemeViewer));
    }

    @Test
    public void previewZoomStaysWithinItsBounds() {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createAnalogRb, "Zoom");
        click(editor.findViewById(R.id.editPreviewIb));
        DfPreviewWatch preview = dialog(editor, DfPreviewWatch.class);
        View in = preview.getView().findViewById(R.id.previewZoomIn), out = preview.getView().findViewById(R.id.previewZoomOut);
        // The preview opens at width 540, and four zoom-ins reach 900, so each step adds 90 and
        // 900 is the upper limit.
        assertEquals(540, shown(preview.getView().findViewById(R.id.previewW)).getWidth());
        for (int i = 0; i < 4; i++) click(in);
        assertFalse(in.isEnabled());
        assertEquals(900, shown(preview.getView().findViewById(R.id.previewW)).getWidth());
        // Stepping down from 900 by 90 reaches 270 after seven clicks. The isEnabled guard keeps a
        // disabled button from failing click().
        for (int i = 0; i < 7; i++) if (out.isEnabled()) click(out);
        assertFalse(out.isEnabled());
        assertTrue(in.isEnabled());
        assertEquals(270, shown(preview.getView().findViewById(R.id.previewW)).getWidth());
        click(preview.getView().findViewById(R.id.previewClose));
        // Close removes the fragment, so looking it up again by its tag gives null.
        assertNull(dialog(editor, DfPreviewWatch.class));
    }
}
