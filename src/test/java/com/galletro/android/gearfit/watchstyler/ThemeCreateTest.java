/*
 * Drives the theme create dialog on the main screen under Robolectric and checks its name rules.
 * openMain sets the FIRST_INTO preference, stores one theme named Stored and starts AvMain. The
 * helpers open the dialog with the add button, tick radio buttons and press OK through ok. That
 * helper reads a rejection from the hint of the emptied name field. The tests check toasts for
 * missing choices, hints for refused names, and the extras of the editor intent started once a
 * name is taken.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The create dialog (DfThemeCreate) and its name rules. */
public class ThemeCreateTest extends AppTestBase {
    /**
     * Matches a name shaped like 123456-12:34:56.789. The clock is not fixed, so the tests check
     * only this shape and never the exact value.
     */
    private static final String STAMP = "\\d{6}-\\d\\d:\\d\\d:\\d\\d\\.\\d{3}";
    private AvMain main;

    @Before
    public void openMain() {
        PreferenceUtils.setBoolean(app, true, Av.GUIDE_KEY.FIRST_INTO);
        // Gives nameRules a theme name that already exists in the database.
        DatabaseProvider.getInstance(app).createWatchTheme(new WatchTheme(0, "Stored", "{}", new Date()));
        main = start(AvMain.class, new Intent(app, AvMain.class));
    }

    private View openDialog() {
        click(main.findViewById(R.id.mainAddItemIb));
        return dialog(main, DfThemeCreate.class).getView();
    }

    private static void check(View dialog, int radio) {
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
    }

    /** Types the name, presses OK and gives what the field then hints, or null when it took the name. */
    private static String ok(View dialog, String name) {
        EditText field = dialog.findViewById(R.id.createThemeNameTv);
        field.setText(name);
        click(dialog.findViewById(R.id.createOKIb));
        // A blank field is empty before and after OK, so emptiness cannot mark a refusal there and
        // blank names always give null. For "my theme", the field is cleared and its hint holds
        // the GUIDE5 text.
        return field.getText().length() == 0 && !name.trim().isEmpty() ? field.getHint().toString() : null;
    }

    @Test
    public void missingChoicesAreToldThenABlankNameOpensTheEditor() {
        View dialog = openDialog();
        // With nothing ticked, OK toasts GUIDE1, and with only an orientation ticked it toasts
        // GUIDE2, so orientation is checked before clock type.
        ok(dialog, "");
        assertEquals(app.getString(R.string.DFCREATE_THEME_NAME_GUIDE1), ShadowToast.getTextOfLatestToast());
        check(dialog, R.id.createVertcalRb);
        ok(dialog, "");
        assertEquals(app.getString(R.string.DFCREATE_THEME_NAME_GUIDE2), ShadowToast.getTextOfLatestToast());
        check(dialog, R.id.createDigitalRb);
        // A name of spaces is taken as blank and accepted, and the editor gets a time stamp name
        // instead.
        ok(dialog, "  ");

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(AvThemeEditor.class.getName(), editor.getComponent().getClassName());
        // Vertical orientation and digital type both arrive in the extras as 1.
        assertEquals(1, editor.getIntExtra("CREATE_CLOCK_ORIENTATION", -1));
        assertEquals(1, editor.getIntExtra("CREATE_CLOCK_TYPE", -1));
        assertTrue(editor.getBooleanExtra("CREATE_APPLEY", false));
        assertTrue(editor.getStringExtra("CREATE_CLOCK_NAME").matches(STAMP));
        // Taking a name closes the dialog and also finishes AvMain.
        assertNull(dialog(main, DfThemeCreate.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void nameRules() {
        View dialog = openDialog();
        check(dialog, R.id.createHorizontalRb);
        check(dialog, R.id.createAnalogRb);
        assertEquals(app.getString(R.string.DFCREATE_THEME_NAME_ALREADY), ok(dialog, "Stored"));
        // The padded name still gets the ALREADY hint rather than GUIDE5, so the stored-name check
        // sees the name without its spaces.
        assertEquals("a stored name is told before its symbols", app.getString(R.string.DFCREATE_THEME_NAME_ALREADY), ok(dialog, " Stored "));
        assertEquals(app.getString(R.string.DFCREATE_THEME_NAME_GUIDE5), ok(dialog, "my theme"));
        assertEquals(app.getString(R.string.DFCREATE_THEME_NAME_GUIDE5), ok(dialog, "sky!"));
        // None of the four refused names started the editor.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The hint of a fresh dialog is the default name. Below, it is typed in upper case, is
        // still accepted, and turns into a time stamp.
        String hint = ((EditText) openDialogAgain().findViewById(R.id.createThemeNameTv)).getHint().toString();
        View again = dialog(main, DfThemeCreate.class).getView();
        check(again, R.id.createHorizontalRb);
        check(again, R.id.createAnalogRb);
        assertNull(ok(again, hint.toUpperCase()));
        assertTrue("the default name becomes a time stamp",
                shadowOf(main).getNextStartedActivity().getStringExtra("CREATE_CLOCK_NAME").matches(STAMP));

        View third = openDialogAgain();
        check(third, R.id.createHorizontalRb);
        check(third, R.id.createAnalogRb);
        // Letters, digits and Hangul pass the rules and reach the editor unchanged.
        assertNull(ok(third, "Sky2하늘"));
        assertEquals("Sky2하늘", shadowOf(main).getNextStartedActivity().getStringExtra("CREATE_CLOCK_NAME"));
    }

    private View openDialogAgain() {
        // Cancels a dialog that is still open, so the new one is not stacked on it. The assertion
        // proves the old one is gone first.
        DfThemeCreate open = dialog(main, DfThemeCreate.class);
        if (open != null) click(open.getView().findViewById(R.id.createCancelIb));
        assertNull(dialog(main, DfThemeCreate.class));
        return openDialog();
    }
}
