/*
 * Exercises AvThemeSelector over the three default themes. The ViewPager, the strip of theme
 * images and the title must always point at the same theme, whichever one is moved, and the
 * preview, edit, apply and delete buttons act on that theme. Delete refuses the theme whose id is
 * stored as SAVED_THEME_ID, removes the thumbnail, zip and row of any other, and returns to AvMain
 * once none are left. Dialogs open when the activity is recreated must close, and back also
 * returns to AvMain.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfPreviewWatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import host.ManagerApp;

/** Browsing the stored themes in AvThemeSelector. */
public class SelectorTest extends AppTestBase {

    private AvThemeSelector open(int position) {
        // Opens the selector at the list position given in the SELECTED_POSITION extra.
        return start(AvThemeSelector.class, new Intent(app, AvThemeSelector.class).putExtra("SELECTED_POSITION", position));
    }

    @Test
    public void pagerStripAndTitleStayOnOneThemeAndEditOpensIt() {
        firstRun();
        List<WatchTheme> themes = themes();
        AvThemeSelector selector = open(1);
        ViewPager pager = selector.findViewById(R.id.selectorThemeViewerVp);
        LinearLayout strip = selector.findViewById(R.id.editListItem);
        TextView title = selector.findViewById(R.id.selectorTitleTv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, strip.getChildCount());
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals(themes.get(1).getClockName(), title.getText().toString());

        // A tap on a strip image scrolls the pager; 1000 ms lets the smooth scroll finish before
        // the title is read.
        click(strip.getChildAt(2));
        idleFor(1000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(themes.get(2).getClockName(), title.getText().toString());

        // A touch down comes first so the pager is moved while touched, as in a swipe; then 40
        // frames of 20 ms are idled and drawn so the scroll runs to its end and the strip and
        // title are updated.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.setCurrentItem(0);
        for (int frame = 0; frame < 40; frame++) {
            idleFor(20);
            draw(selector.getWindow().getDecorView());
        }
        assertTrue(strip.getChildAt(0).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
        assertEquals(themes.get(0).getClockName(), title.getText().toString());

        click(selector.findViewById(R.id.selectorPreviewIb));
        DfPreviewWatch preview = dialog(selector, DfPreviewWatch.class);
        assertEquals("the 900x343 preview at 0.6", 540, shown(preview.getView().findViewById(R.id.previewW)).getWidth());
        click(preview.getView().findViewById(R.id.previewClose));

        click(selector.findViewById(R.id.selectorEditIb));
        Intent edit = shadowOf(selector).getNextStartedActivity();
        assertEquals(AvThemeEditor.class.getName(), edit.getComponent().getClassName());
        // Edit opens AvThemeEditor with the current theme's database id, not its position.
        assertEquals(themes.get(0).getId(), edit.getIntExtra("SELECTOR_EDIT_THEME", -1));
    }

    @Test
    public void applyOpensTheManagerOrAsksToInstallIt() {
        firstRun();
        AvThemeSelector selector = open(0);
        // Apply then OK: with no manager app installed, a toast asks the user to install it.
        click(selector.findViewById(R.id.selectorApplyIb));
        click(dialog(selector, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        idleFor(50);
        assertEquals(app.getString(R.string.INSTALLGERMANAGER), ShadowToast.getTextOfLatestToast());

        // Once the manager app is installed, the same steps start its main activity.
        ManagerApp.install(app);
        click(selector.findViewById(R.id.selectorApplyIb));
        click(dialog(selector, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        idleFor(50);
        assertEquals(ManagerApp.MAIN, shadowOf(selector).getNextStartedActivity().getComponent());
    }

    @Test
    public void deleteRemovesFilesAndRowButNotTheThemeOnTheBand() throws Exception {
        firstRun();
        List<WatchTheme> themes = themes();
        // Marking theme 1 as the one on the band makes it undeletable.
        PreferenceUtils.setInt(app, themes.get(1).getId(), "SAVED_THEME_ID");
        AvThemeSelector selector = open(1);
        click(selector.findViewById(R.id.selectorDeleteIb));
        DfAlert cant = dialog(selector, DfAlert.class);
        assertEquals(app.getString(R.string.POPUP_CANT_DELETE), ((TextView) cant.getView().findViewById(R.id.alertTxtTv)).getText().toString());
        // The second button closes the refusal, and the row stays.
        click(cant.getView().findViewById(R.id.alertOKIb2));
        assertEquals(3, themes().size());

        File thumb = new File(app.getFilesDir(), "ThumbNail/" + themes.get(0).getClockName() + ".png");
        File zip = new File(app.getFilesDir(), themes.get(0).getClockName() + ".zip");
        // The zip is created here so that its removal can be checked along with the thumbnail from
        // firstRun.
        assertTrue(zip.createNewFile() && thumb.isFile());
        AvThemeSelector again = open(0);
        click(again.findViewById(R.id.selectorDeleteIb));
        click(dialog(again, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        assertFalse(thumb.exists() || zip.exists());
        assertEquals(2, themes().size());
        // The strip and the title refresh to the remaining themes.
        assertEquals(2, ((LinearLayout) again.findViewById(R.id.editListItem)).getChildCount());
        assertEquals(themes().get(0).getClockName(), ((TextView) again.findViewById(R.id.selectorTitleTv)).getText().toString());

        // With -1 stored, no remaining theme is protected, so the last two can be deleted.
        PreferenceUtils.setInt(app, -1, "SAVED_THEME_ID");
        for (int i = 0; i < 2; i++) {
            click(again.findViewById(R.id.selectorDeleteIb));
            click(dialog(again, DfAlert.class).getView().findViewById(R.id.alertOKIb1));
        }
        assertTrue(themes().isEmpty());
        // Deleting the last theme makes the selector start AvMain.
        assertEquals(AvMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseInsteadOfCrashing() {
        firstRun();
        ActivityController<AvThemeSelector> screen = Robolectric.buildActivity(AvThemeSelector.class, new Intent(app, AvThemeSelector.class)).setup();
        click(screen.get().findViewById(R.id.selectorApplyIb));
        // recreate rebuilds the activity while the alert is open; the new activity must show none.
        screen.recreate();
        assertNull(dialog(screen.get(), DfAlert.class));
        click(screen.get().findViewById(R.id.selectorPreviewIb));
        screen.recreate();
        assertNull(dialog(screen.get(), DfPreviewWatch.class));
        // After the recreate the preview still opens normally.
        click(screen.get().findViewById(R.id.selectorPreviewIb));
        assertNotNull(dialog(screen.get(), DfPreviewWatch.class));
    }

    @Test
    public void backReturnsToMain() {
        firstRun();
        AvThemeSelector selector = open(0);
        selector.onBackPressed();
        assertEquals(AvMain.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
    }
}
