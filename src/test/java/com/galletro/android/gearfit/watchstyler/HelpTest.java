/*
 * Checks the DfHelp dialog: AvMain opens it by itself only the first time, its ViewPager moves one
 * page per tap and stops at the sixth, and it also opens from the help button and the options
 * menu. Pages and their guide images are recognised by comparing the shown bitmap with the decoded
 * drawable.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galletro.android.gearfit.watchstyler.widget.DfHelp;

import org.junit.Test;

/** The help pages. */
public class HelpTest extends AppTestBase {
    /**
     * The drawable shown by each of the six pager pages, in page order; GUIDES holds the guide
     * image expected next to page i.
     */
    private static final int[] PAGES = {R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04, R.drawable.guide_05, R.drawable.guide_06, R.drawable.guide_07};
    private static final int[] GUIDES = {R.drawable.help_guide_01, R.drawable.help_guide_02, R.drawable.help_guide_03, R.drawable.help_guide_04, R.drawable.help_guide_05, R.drawable.help_guide_06};

    @Test
    public void firstMainShowsSixPagesThatATapMovesOn() {
        AvMain main = start(AvMain.class, new Intent(app, AvMain.class));
        View help = dialog(main, DfHelp.class).getView();
        ViewPager pager = help.findViewById(R.id.viewPager);
        for (int i = 0; i < 6; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertTrue("guide of page " + i, shows(help.findViewById(R.id.helpGuideIv), GUIDES[i]));
            // Tapping the page that shows PAGES[i] moves on one page; on the last page the tap
            // changes nothing.
            click(page(pager, PAGES[i]));
        }
        assertEquals("the last page stays", 5, pager.getCurrentItem());
        click(help.findViewById(R.id.helpCloseIv));
        assertNull(dialog(main, DfHelp.class));

        click(main.findViewById(R.id.mainHelpIb));
        assertNotNull(dialog(main, DfHelp.class));
        AvMain second = start(AvMain.class, new Intent(app, AvMain.class));
        assertNull("only the first AvMain opens it by itself", dialog(second, DfHelp.class));
    }

    @Test
    public void optionsMenuHelpOpensItOnAnyScreen() {
        AvThemeSetting screen = start(AvThemeSetting.class, new Intent(app, AvThemeSetting.class));
        shadowOf(screen).clickMenuItem(6390);
        assertNotNull(dialog(screen, DfHelp.class));
    }

    /**
     * Finds the page by its picture, so the order of the pager's child views is not assumed; fails
     * if no child matches.
     */
    private static View page(ViewPager pager, int drawable) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shows(pager.getChildAt(i), drawable)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shows " + drawable);
    }

    /**
     * Pixel-for-pixel comparison of the view's bitmap, taken through shown, with the resource
     * decoded at the view's own density.
     */
    private static boolean shows(View image, int drawable) {
        return shown(image).sameAs(BitmapFactory.decodeResource(image.getResources(), drawable));
    }
}
