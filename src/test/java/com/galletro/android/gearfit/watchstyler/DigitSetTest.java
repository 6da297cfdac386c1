/*
 * Tests the resource id that digit sets return for the am/pm, time-of-day, colon and single-digit
 * styles. Each case is read in one of two ways: through a DWT built for the set's orientation,
 * using the first entry of its result array, or straight from the NumSet enum. The two ways number
 * the same image differently. For DV_NUM_SET_04 with A_PM, index 2 through DWT and index 0 through
 * the enum both give the pm image.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import com.galletro.android.gearfit.watchstyler.theme.DWT;
import com.galletro.android.gearfit.watchstyler.theme.DWT.ClockStyle;
import com.galletro.android.gearfit.watchstyler.theme.DWT.NumSet;

import org.junit.Test;

/** The digit sets' image lookups counted from the end of their image tables. */
public class DigitSetTest extends AppTestBase {

    private static int export(NumSet set, ClockStyle style, int index) {
        // isHorizontal picks the theme's orientation argument, 0 for horizontal and 1 for
        // vertical, so the set matches the theme it is placed in.
        DWT wt = new DWT(set.isHorizontal ? 0 : 1, 1, "t");
        wt.setNumSet(set);
        // Only the first id of the returned array is checked.
        return wt.getResID(style, index)[0];
    }

    @Test
    public void amPmTimeOfDayAndColonComeFromTheEndOfTheTable() {
        // Through DWT, A_PM index 1 gives the am image and index 2 the pm image.
        assertEquals(R.drawable.num_set_04_am, export(NumSet.DH_NUM_SET_04, ClockStyle.A_PM, 1));
        assertEquals(R.drawable.num_set_04_pm, export(NumSet.DV_NUM_SET_04, ClockStyle.A_PM, 2));
        assertEquals(R.drawable.num_set_04_pm, NumSet.DV_NUM_SET_04.getResID(ClockStyle.A_PM, 0));

        // Through DWT, TZ index 0 gives the night image and index 3 the evening image, while the
        // enum's own index 0 gives evening.
        assertEquals(R.drawable.num_set_02_h_night, export(NumSet.DH_NUM_SET_02, ClockStyle.TZ, 0));
        assertEquals(R.drawable.num_set_02_v_evening, export(NumSet.DV_NUM_SET_02, ClockStyle.TZ, 3));
        assertEquals(R.drawable.num_set_03_v_night, export(NumSet.DV_NUM_SET_03, ClockStyle.TZ, 0));
        assertEquals(R.drawable.num_set_02_h_evening, NumSet.DH_NUM_SET_02.getResID(ClockStyle.TZ, 0));
        assertEquals(R.drawable.num_set_03_v_evening, NumSet.DV_NUM_SET_03.getResID(ClockStyle.TZ, 0));

        // COL has one image per set and orientation, so index 0 gives it in both lookups.
        assertEquals(R.drawable.num_set_01_h, export(NumSet.DH_NUM_SET_01, ClockStyle.COL, 0));
        assertEquals(R.drawable.num_set_01_v, export(NumSet.DV_NUM_SET_01, ClockStyle.COL, 0));
        assertEquals(R.drawable.num_set_02_h, NumSet.DH_NUM_SET_02.getResID(ClockStyle.COL, 0));
        assertEquals(R.drawable.num_set_04_h, export(NumSet.DH_NUM_SET_04, ClockStyle.COL, 0));
        assertEquals(R.drawable.num_set_05_h, NumSet.DH_NUM_SET_05.getResID(ClockStyle.COL, 0));
        // M_XO index 7 gives that set's seventh image.
        assertEquals(R.drawable.num_set_05_07, export(NumSet.DV_NUM_SET_05, ClockStyle.M_XO, 7));
    }
}
