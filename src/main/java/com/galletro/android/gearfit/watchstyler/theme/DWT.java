/*
 * Describes a digital watch theme: which bundled digit image set it uses, plus the tint and
 * transparency applied to those digits. Each NumSet ties a RES list of drawable ids to DrawStyle
 * groups and to a horizontal or vertical layout. Each DrawStyle is a start point plus a row of
 * ClockStyle slots drawn left to right. Two lookups map a slot to images. NumSet.getResID picks
 * one sample image per slot for previews and the editor view. DWT.getResID returns the ids to
 * export for each value below the slot's max, and ClockStyle supplies the file name each exported
 * image gets.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.galletro.android.gearfit.watchstyler.R;

import java.util.EnumSet;

public class DWT extends WT {
    /**
     * Selected digit image set. It is null until one is set, and DWTEditor draws no digits while
     * it is null.
     */
    protected NumSet numSet;
    /**
     * Tint multiplied into the digits when they are drawn; DWTEditor.editNumSet resets it to
     * Color.NONE.
     */
    protected Color  numSetColor;
    /**
     * Digits are drawn with alpha (int)((1 - value) * 255), so 0 gives 255, fully opaque, and 0.5
     * gives 127.
     */
    protected float  numSetTransparency;

    public DWT(int orientation, int type, String name) {
        super(orientation, type, name);
    }

    public NumSet getNumSet() {
        return numSet;
    }

    public void setNumSet(NumSet numSet) {
        this.numSet = numSet;
    }

    public Color getNumSetColor() {
        return numSetColor;
    }

    public void setNumSetColor(Color numSetColor) {
        this.numSetColor = numSetColor;
    }

    public float getNumSetTransparency() {
        return numSetTransparency;
    }

    public void setNumSetTransparency(float numSetTransparency) {
        this.numSetTransparency = numSetTransparency;
    }

    /**
     * Returns the resource ids exported for one value of a slot in createTheme, or null when the
     * slot has no images for this set's layout. It requires numSet to be set. Index runs from 0 to
     * style.max - 1. Most styles yield a single id, while the M_OXX and M_XXO cases yield three
     * ids that are stacked into one image.
     */
    public int[] getResID(ClockStyle style, int index) {
        int[] rids = null;
        switch (style) {
            case A_PM:
                // The AM/PM block starts six entries from the end of the list. For RES4, with 16
                // ids, index 0..3 gives ids 10..13, which are am, am, pm, pm.
                rids = new int[]{numSet.res.ids[numSet.res.getIds().length - 6 + index]};
                break;
            case TZ:
                // Horizontal sets take the block starting ten from the end, vertical ones six from
                // the end. With a 20-entry list, index 0..3 maps to 10..13 horizontally and to
                // 14..17 vertically.
                rids = new int[]{numSet.res.ids[numSet.res.getIds().length - (numSet.isHorizontal ? 10 : 6) + index]};
                break;
            case M_OXX:
                // Only horizontal sets get ids here; vertical ones leave rids null.
                if (numSet.isHorizontal) {
                    if (index <= 0) {
                        rids = new int[]{numSet.res.ids[24], numSet.res.ids[45], numSet.res.ids[66]};
                    } else {
                        // The index splits into an area of 20 values and an offset inside it.
                        // Slots before the area advance by a full 20, the slot of the area
                        // advances by the offset, and later slots stay put. Index 27 gives area 1
                        // and key 7, so the keys become 44, 52, 66.
                        int key = index % 20;
                        int area = index / 20;
                        int[] keys = {24, 45, 66};
                        for (int i = 0; i < keys.length; i++) {
                            if (i == area) keys[i] += key;
                            else if (i < area) keys[i] += 20;
                            else keys[i] += 0;
                        }
                        rids = new int[]{numSet.res.ids[keys[0]], numSet.res.ids[keys[1]], numSet.res.ids[keys[2]]};
                    }
                }
                break;
            case M_XXO:
                // Mirror of M_OXX for vertical sets only; horizontal ones leave rids null.
                if (!numSet.isHorizontal) {
                    if (index <= 0) {
                        rids = new int[]{numSet.res.ids[24], numSet.res.ids[45], numSet.res.ids[66]};
                    } else {
                        int key = index % 20;
                        int area = index / 20;
                        int[] keys = {24, 45, 66};
                        for (int i = 0; i < keys.length; i++) {
                            if (i == area) keys[i] += key;
                            else if (i < area) keys[i] += 20;
                            else keys[i] += 0;
                        }
                        rids = new int[]{numSet.res.ids[keys[0]], numSet.res.ids[keys[1]], numSet.res.ids[keys[2]]};
                    }
                }
                break;
            // Leaves rids null, so createTheme exports nothing for this slot; its max is also 0.
            case M_XOX:
                break;
            case COL:
                // Single colon image: the second to last id for horizontal sets and the last for
                // vertical ones. With RES1's 12 ids that is 10 or 11. Only index 0 is asked for,
                // since max is 1.
                rids = new int[]{numSet.res.ids[numSet.res.getIds().length - (!numSet.isHorizontal ? 1 : 2) + index]};
                break;
            default:
                // Digit slots use the index directly as the position in the list, so an index
                // below ten picks one of the first ten entries in list order.
                rids = new int[]{numSet.res.ids[index]};
        }
        return rids;
    }

    /**
     * Each constant is one image slot of the clock. nameFormat builds the exported file name, and
     * max is how many images createTheme exports for the slot, one per index from 0 to max - 1.
     */
    public enum ClockStyle {
        HH_OX("hd_%d.png", 3),
        HH_XO("h_d%d.png", 10),
        COL("", 1),
        M_OX("md_%d.png", 6),
        M_XO("m_d%d.png", 10),
        H_OX("hd_%d.png", 2),
        H_XO("h_d%d.png", 10),
        TZ("am%d.png", 4),
        A_PM("am%d.png", 4),
        HH_OO("h%d.png", 24),
        M_OXX("m%d.png", 60),
        M_XOX("m%d.png", 0),
        M_XXO("m%d.png", 60);

        public String nameFormat;
        public int max;

        ClockStyle(String nameFormat, int max) {
            this.nameFormat = nameFormat;
            this.max = max;
        }

        /**
         * TZ and A_PM share four slots. Indexes 0 and 1 use nameFormat with index + 1, and indexes
         * 2 and 3 switch to the pm pattern with index % 2 + 1, giving am1, am2, pm1, pm2. Other
         * styles format the index itself, so HH_OX with index 2 gives hd_2.png.
         */
        public String getNameFormat(int index) {
            switch (this) {
                case TZ:
                case A_PM:
                    return (index < 2) ? String.format(nameFormat, index + 1) : String.format("pm%d.png", index % 2 + 1);
                default:
                    return String.format(nameFormat, index);
            }
        }
    }

    /**
     * Each constant binds a RES id list, the DrawStyle groups laid out on the watch, and whether
     * the layout is horizontal. DH constants are horizontal and DV ones are vertical.
     */
    public enum NumSet {
        DH_NUM_SET_01(RES.RES1, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.HH_OX, ClockStyle.HH_XO, ClockStyle.COL, ClockStyle.M_OX, ClockStyle.M_XO}, new Point(203, 32))}, true),

        DH_NUM_SET_02(RES.RES2, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.TZ}, new Point(0, 0)), new DrawStyle(new ClockStyle[]{ClockStyle.H_OX, ClockStyle.H_XO, ClockStyle.COL, ClockStyle.M_OX, ClockStyle.M_XO}, new Point(246, 32))}, true),

        DH_NUM_SET_03(RES.RES3, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.H_OX, ClockStyle.H_XO, ClockStyle.M_OX, ClockStyle.M_XO}, new Point(158, 39)), new DrawStyle(new ClockStyle[]{ClockStyle.TZ}, new Point(278, 39))}, true),

        DH_NUM_SET_04(RES.RES4, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.A_PM, ClockStyle.H_OX, ClockStyle.H_XO, ClockStyle.COL, ClockStyle.M_OX, ClockStyle.M_XO}, new Point(64, 24))}, true),

        DH_NUM_SET_05(RES.RES5, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.HH_OX, ClockStyle.HH_XO, ClockStyle.COL, ClockStyle.M_OX, ClockStyle.M_XO}, new Point(99, 37))}, true),

        DV_NUM_SET_01(RES.RES1, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.HH_OX, ClockStyle.HH_XO}, new Point(19, 214)), new DrawStyle(new ClockStyle[]{ClockStyle.COL}, new Point(55, 289)), new DrawStyle(new ClockStyle[]{ClockStyle.M_OX, ClockStyle.M_XO}, new Point(19, 343))}, false),

        DV_NUM_SET_02(RES.RES2, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.TZ}, new Point(0, 0)), new DrawStyle(new ClockStyle[]{ClockStyle.H_OX, ClockStyle.H_XO}, new Point(18, 115)), new DrawStyle(new ClockStyle[]{ClockStyle.M_OX, ClockStyle.M_XO}, new Point(18, 180))}, false),

        DV_NUM_SET_03(RES.RES3, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.H_OX}, new Point(49, 106)), new DrawStyle(new ClockStyle[]{ClockStyle.H_XO}, new Point(49, 156)), new DrawStyle(new ClockStyle[]{ClockStyle.M_OX}, new Point(49, 206)), new DrawStyle(new ClockStyle[]{ClockStyle.M_XO}, new Point(49, 256)), new DrawStyle(new ClockStyle[]{ClockStyle.TZ}, new Point(0, 306))}, false),

        DV_NUM_SET_04(RES.RES4, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.A_PM}, new Point(14, 84)), new DrawStyle(new ClockStyle[]{ClockStyle.H_OX, ClockStyle.H_XO}, new Point(14, 164)), new DrawStyle(new ClockStyle[]{ClockStyle.M_OX, ClockStyle.M_XO}, new Point(14, 244))}, false),

        DV_NUM_SET_05(RES.RES5, new DrawStyle[]{new DrawStyle(new ClockStyle[]{ClockStyle.HH_OX}, new Point(37, 99)), new DrawStyle(new ClockStyle[]{ClockStyle.HH_XO}, new Point(37, 159)), new DrawStyle(new ClockStyle[]{ClockStyle.M_OX}, new Point(37, 219)), new DrawStyle(new ClockStyle[]{ClockStyle.M_XO}, new Point(37, 279))}, false);

        public final RES       res;
        /**
         * Groups are drawn in array order, and within a group the slots sit side by side from its
         * start point.
         */
        public final DrawStyle[] style;
        public final boolean           isHorizontal;

        NumSet(RES res, DrawStyle[] style, boolean isHorizontal) {
            this.res = res;
            this.style = style;
            this.isHorizontal = isHorizontal;
        }

        public int[] ids() {
            return res.getIds();
        }

        /**
         * Returns one sample image per slot for the preview and the editor view. Index is read
         * only by the default branch, and both callers in these files pass 2.
         */
        public int getResID(ClockStyle style, int index) {
            int rid;
            switch (style) {
                case HH_OX:
                    rid = 2;
                    break;
                case HH_XO:
                    rid = 2;
                    break;
                case HH_OO:
                    rid = 21;
                    break;
                case COL:
                    // Same colon image as the COL case of DWT.getResID: for RES1, with 12 ids,
                    // that is 10 horizontally and 11 vertically.
                    rid = res.getIds().length - (isHorizontal ? 2 : 1);
                    break;
                case M_OX:
                    rid = 0;
                    break;
                case M_XO:
                    rid = 0;
                    break;
                case M_OXX:
                    rid = 44;
                    break;
                case M_XXO:
                    rid = 73;
                    break;
                case M_XOX:
                    rid = 65;
                    break;
                case H_OX:
                    rid = 1;
                    break;
                case H_XO:
                    rid = 0;
                    break;
                case TZ:
                    // Picks the last of the four time-of-day images. With 20 ids that is 13
                    // horizontally and 17 vertically, the fourth entry of each block that
                    // DWT.getResID uses for TZ.
                    rid = res.getIds().length - (isHorizontal ? 7 : 3);
                    break;
                case A_PM:
                    // For RES4's 16 ids this is 13, the last entry of the AM/PM block.
                    rid = res.getIds().length - 3;
                    break;
                default:
                    rid = index;
                    break;
            }
            return res.ids[rid];
        }

        /**
         * EnumSet.range follows declaration order, so the DH constants must stay contiguous from
         * 01 to 05. The same holds for the DV ones in dvSet.
         */
        public static EnumSet<NumSet> dhSet() {
            return EnumSet.range(DH_NUM_SET_01, DH_NUM_SET_05);
        }

        public static EnumSet<NumSet> dvSet() {
            return EnumSet.range(DV_NUM_SET_01, DV_NUM_SET_05);
        }

        /**
         * Builds a thumbnail of the set in its own orientation, placing each sample image at the
         * offsets its DrawStyle gives.
         */
        public Bitmap preview(Context context) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // The canvas is 432 by 128 for horizontal sets and transposed for vertical ones.
            Bitmap tmp = Bitmap.createBitmap(isHorizontal ? 432 : 128, isHorizontal ? 128 : 432, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmp);
            canvas.setDensity(Bitmap.DENSITY_NONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled set to false keeps decoded images at their stored pixel size, so the fixed
            // start points line up on any screen density.
            options.inMutable = true;
            options.inScaled = false;

            for (DrawStyle s : style) {
                int x = s.startPoint.x;
                int y = s.startPoint.y;
                for (ClockStyle cs : s.styles) {
                    Bitmap digit = BitmapFactory.decodeResource(context.getResources(), getResID(cs, 2), options);
                    canvas.drawBitmap(digit, x, y, paint);
                    // Only x advances, so the slots in one group form a row. Vertical sets stack
                    // their rows by giving each group its own start point.
                    x += digit.getWidth();
                }
            }
            return tmp;
        }

        /**
         * Drawable id lists, one per set number, shared by the DH and DV constants of that number.
         * The index math in both getResID methods counts from the end of each list.
         */
        public enum RES {
            RES1(new int[]{R.drawable.num_set_01_00, R.drawable.num_set_01_01, R.drawable.num_set_01_02, R.drawable.num_set_01_03, R.drawable.num_set_01_04, R.drawable.num_set_01_05, R.drawable.num_set_01_06, R.drawable.num_set_01_07, R.drawable.num_set_01_08, R.drawable.num_set_01_09, R.drawable.num_set_01_h, R.drawable.num_set_01_v}),
            RES2(new int[]{R.drawable.num_set_02_00, R.drawable.num_set_02_01, R.drawable.num_set_02_02, R.drawable.num_set_02_03, R.drawable.num_set_02_04, R.drawable.num_set_02_05, R.drawable.num_set_02_06, R.drawable.num_set_02_07, R.drawable.num_set_02_08, R.drawable.num_set_02_09, R.drawable.num_set_02_h_night, R.drawable.num_set_02_h_morning, R.drawable.num_set_02_h_afternoon, R.drawable.num_set_02_h_evening, R.drawable.num_set_02_v_night, R.drawable.num_set_02_v_morning, R.drawable.num_set_02_v_afternoon, R.drawable.num_set_02_v_evening, R.drawable.num_set_02_h, 0}),
            RES3(new int[]{R.drawable.num_set_03_00, R.drawable.num_set_03_01, R.drawable.num_set_03_02, R.drawable.num_set_03_03, R.drawable.num_set_03_04, R.drawable.num_set_03_05, R.drawable.num_set_03_06, R.drawable.num_set_03_07, R.drawable.num_set_03_08, R.drawable.num_set_03_09, R.drawable.num_set_03_h_night, R.drawable.num_set_03_h_morning, R.drawable.num_set_03_h_afternoon, R.drawable.num_set_03_h_evening, R.drawable.num_set_03_v_night, R.drawable.num_set_03_v_morning, R.drawable.num_set_03_v_afternoon, R.drawable.num_set_03_v_evening, 0, 0}),
            RES4(new int[]{R.drawable.num_set_04_00, R.drawable.num_set_04_01, R.drawable.num_set_04_02, R.drawable.num_set_04_03, R.drawable.num_set_04_04, R.drawable.num_set_04_05, R.drawable.num_set_04_06, R.drawable.num_set_04_07, R.drawable.num_set_04_08, R.drawable.num_set_04_09, R.drawable.num_set_04_am, R.drawable.num_set_04_am, R.drawable.num_set_04_pm, R.drawable.num_set_04_pm, R.drawable.num_set_04_h, 0}),
            RES5(new int[]{R.drawable.num_set_05_00, R.drawable.num_set_05_01, R.drawable.num_set_05_02, R.drawable.num_set_05_03, R.drawable.num_set_05_04, R.drawable.num_set_05_05, R.drawable.num_set_05_06, R.drawable.num_set_05_07, R.drawable.num_set_05_08, R.drawable.num_set_05_09, R.drawable.num_set_05_h, 0});

            /**
             * Read directly by both getResID methods; getIds returns this same array rather than a
             * copy.
             */
            final int[] ids;

            RES(int[] ids) {
                this.ids = ids;
            }

            public int[] getIds() {
                return ids;
            }
        }

    }

    /**
     * A group of slots drawn in a row from startPoint, in array order.
     */
    public static class DrawStyle {
        final  Point      startPoint;
        final ClockStyle[] styles;

        DrawStyle(ClockStyle[] styles, Point startPoint) {
            this.startPoint = startPoint;
            this.styles = styles;
        }
    }
}
