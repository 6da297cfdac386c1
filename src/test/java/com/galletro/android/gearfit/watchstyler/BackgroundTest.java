/*
 * Tests the background step of the theme editor. The first test stores three themes whose
 * backgrounds differ in kind: a custom JPEG, a colour with a pattern, and a built-in image. For
 * each one it opens the editor, swaps in the first built-in background, undoes, and checks that
 * the original background fields come back. The second test drives the colour and pattern selector
 * dialog step by step. It checks which controls are enabled, what each pick writes into cwtEditor,
 * what remove clears, what apply draws in the preview, and that cancel restores the state from
 * when the dialog opened.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.AWT;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfEditSelector;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/** The background step's undo and the colour and pattern selector (DfEditSelector). */
public class BackgroundTest extends AppTestBase {

    @Test
    public void undoRestoresImageThenColourWithPatternThenBuiltIn() {
        // A solid-colour JPEG stands in for a picked photo. JPEG is lossy, so the preview check
        // below allows some drift.
        Bitmap photo = Bitmap.createBitmap(432, 128, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(10, 200, 30));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AWT image = new AWT(0, 0, "image");
        image.setBackground(WT.Background.CUSTOMIZE);
        image.setBackgroundByteArray(jpeg.toByteArray());
        AvThemeEditor editor = undoAfterPickingBuiltIn(image);
        // Compares the stored bytes themselves, so undo must hand back the original array content
        // rather than a re-encoded image.
        assertArrayEquals(jpeg.toByteArray(), editor.cwtEditor.getBackgroundByteArray());
        assertEquals(WT.Background.CUSTOMIZE, editor.cwtEditor.getBackground());
        // With three ints this resolves to the float overload, so the tolerance applies to the
        // packed ARGB value as a single number, not to each channel.
        assertEquals(Color.rgb(10, 200, 30), shown(editor.findViewById(R.id.editThemeViewer)).getPixel(40, 64), 0x060606);

        AWT colour = new AWT(0, 0, "colour");
        colour.setBackground(WT.Background.NONE);
        colour.setBackgroundColor(WT.Color.COLOR_06);
        colour.setBackgroundPattern(WT.Pattern.PATTERN_02);
        colour.setBackgroundPatternColor(WT.Color.COLOR_09);
        colour.setBackgroundPatternTransparency(0.25f);
        // Every pattern field is set to a non-default value, so an undo that restored only the
        // base colour would fail one of the following checks.
        editor = undoAfterPickingBuiltIn(colour);
        assertEquals(WT.Color.COLOR_06, editor.cwtEditor.getBackgroundColor());
        assertEquals(WT.Pattern.PATTERN_02, editor.cwtEditor.getBackgroundPattern());
        assertEquals(WT.Color.COLOR_09, editor.cwtEditor.getBackgroundPatternColor());
        assertEquals(0.25f, editor.cwtEditor.getBackgroundPatternTransparency(), 0f);

        AWT builtIn = new AWT(0, 0, "builtIn");
        builtIn.setBackground(WT.Background.AH_BACKGROUND_05);
        editor = undoAfterPickingBuiltIn(builtIn);
        assertEquals(WT.Background.AH_BACKGROUND_05, editor.cwtEditor.getBackground());
    }

    /** Stores the theme, opens it in the editor, picks the first built-in background, undoes. */
    private AvThemeEditor undoAfterPickingBuiltIn(AWT theme) {
        DatabaseProvider db = DatabaseProvider.getInstance(app);
        // The theme is stored as its Gson JSON, just as the editor stores it, so the editor loads
        // it through the same path.
        db.createWatchTheme(new WatchTheme(0, theme.getName(), new Gson().toJson(theme), new Date()));
        AvThemeEditor editor = start(AvThemeEditor.class, new Intent(app, AvThemeEditor.class)
                .putExtra("SELECTOR_EDIT_THEME", db.readLastWatchTheme().getId()));
        click(editor.findViewById(R.id.editBaseIb));
        // The background list lives in a popup window, which is reached through the shadow
        // application rather than the activity's view tree.
        LinearLayout list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.editListItem);
        click(list.getChildAt(0));
        // Checks that the pick actually changed the background first, otherwise the undo checks
        // would pass without undo having done anything.
        assertEquals(WT.Background.AH_BACKGROUND_01, editor.cwtEditor.getBackground());
        click(editor.findViewById(R.id.editUndoIb));
        // Undo asks for confirmation through a DfAlert, and nothing is restored until its OK
        // button is clicked.
        click(dialog(editor, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        return editor;
    }

    @Test
    public void selectorUnlocksPatternsInOrderAndHandsBackItsResult() {
        AvThemeEditor editor = createTheme(R.id.createHorizontalRb, R.id.createDigitalRb, "Pattern");
        // The dialog is assigned to editor.df before openDf, mirroring how the editor holds its
        // current dialog.
        editor.df = new DfEditSelector(editor.cwtEditor);
        editor.openDf(editor.df);
        View v = dialog(editor, DfEditSelector.class).getView();
        GridView colours = v.findViewById(R.id.editSelectColorGv), patterns = v.findViewById(R.id.editSelectPatternGv);
        View inc = v.findViewById(R.id.editSelectTransparencyIncIb);

        // Pattern cells are tried before any colour is chosen, to check that they have no effect
        // until a base colour exists.
        click(cell(patterns, 1));
        assertEquals("no pattern before a colour", WT.Pattern.NONE, editor.cwtEditor.getBackgroundPattern());
        assertFalse(v.findViewById(R.id.editSelectPartternTv).isEnabled());
        // Grid positions are zero-based and the colour names count from one, so cell 2 is
        // COLOR_03.
        click(cell(colours, 2));
        assertEquals(WT.Color.COLOR_03, editor.cwtEditor.getBackgroundColor());
        assertTrue(v.findViewById(R.id.editSelectPartternTv).isEnabled());
        // The transparency step stays disabled while no pattern has been chosen.
        assertFalse(inc.isEnabled());

        click(cell(patterns, 1));
        assertEquals(WT.Pattern.PATTERN_02, editor.cwtEditor.getBackgroundPattern());
        assertTrue(inc.isEnabled() && v.findViewById(R.id.editSelectPartternColorTv).isEnabled());
        click(v.findViewById(R.id.editSelectPartternColorTv));
        assertEquals(View.VISIBLE, v.findViewById(R.id.editSelectPatternColerLl).getVisibility());
        // Cell 5 of the pattern colour grid is COLOR_06.
        click(cell((GridView) v.findViewById(R.id.editSelectPatternColorGv), 5));
        // One increment moves the transparency from 0 to 0.05, the step the assertion below
        // expects.
        click(inc);
        assertEquals(WT.Color.COLOR_06, editor.cwtEditor.getBackgroundPatternColor());
        assertEquals(0.05f, editor.cwtEditor.getBackgroundPatternTransparency(), 1e-6);

        // Remove resets all three pattern fields at once: pattern, pattern colour and
        // transparency.
        click(v.findViewById(R.id.editSelectTransparencyRemoveIb));
        assertEquals(WT.Pattern.NONE, editor.cwtEditor.getBackgroundPattern());
        assertEquals(WT.Color.NONE, editor.cwtEditor.getBackgroundPatternColor());
        assertEquals(0f, editor.cwtEditor.getBackgroundPatternTransparency(), 0f);

        click(v.findViewById(R.id.editSelectApplyIb));
        // After remove and apply, the preview at this point is exactly the base colour's hex
        // value, with no pattern blended in.
        assertEquals(WT.Color.COLOR_03.hex(), shown(editor.findViewById(R.id.editThemeViewer)).getPixel(40, 64));

        editor.df = new DfEditSelector(editor.cwtEditor);
        editor.openDf(editor.df);
        v = dialog(editor, DfEditSelector.class).getView();
        // Cell 9 picks a different colour in the new dialog, which cancel must then discard.
        click(cell((GridView) v.findViewById(R.id.editSelectColorGv), 9));
        click(v.findViewById(R.id.editSelectCancelIb));
        assertEquals("cancel hands back the snapshot", WT.Color.COLOR_03, editor.cwtEditor.getBackgroundColor());
        // The preview is checked as well as the model, so cancel must also redraw the snapshot's
        // background.
        assertEquals(WT.Color.COLOR_03.hex(), shown(editor.findViewById(R.id.editThemeViewer)).getPixel(40, 64));
    }
}
