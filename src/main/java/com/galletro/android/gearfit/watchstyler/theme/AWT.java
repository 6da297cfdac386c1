/*
 * Models an analog watch theme on top of WT: the chosen frame and set of clock hands, each with
 * its own colour and transparency. ClockHands pairs an hour-hand drawable with a minute-hand
 * drawable and can draw both, rotated, onto a 128x128 preview. Frame pairs a frame drawable with
 * the point where hands are placed on it, and groups horizontal (AH) and vertical (AV) frames by
 * declaration order. The fields are plain state that an editor reads and sets.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galletro.android.gearfit.watchstyler.R;

import java.util.EnumSet;

public class AWT extends WT {
    public enum ClockHands {
        /**
         * Index 0 of each array is the hour-hand drawable and index 1 the minute-hand drawable;
         * preview and AWTEditor depend on that order.
         */
        CLOCK_HANDS_01(new int[]{R.drawable.hour_hand_01, R.drawable.minute_hand_01}),
        CLOCK_HANDS_02(new int[]{R.drawable.hour_hand_02, R.drawable.minute_hand_02}, new Rect(196, 0, 324, 128), new Rect(0, 0, 128, 324)),
        CLOCK_HANDS_03(new int[]{R.drawable.hour_hand_03, R.drawable.minute_hand_03}),
        CLOCK_HANDS_04(new int[]{R.drawable.hour_hand_04, R.drawable.minute_hand_04}, new Rect(12, 4, 200, 128), new Rect(0, 0, 128, 200)),
        CLOCK_HANDS_05(new int[]{R.drawable.hour_hand_05, R.drawable.minute_hand_05}),
        CLOCK_HANDS_06(new int[]{R.drawable.hour_hand_06, R.drawable.minute_hand_06}),
        CLOCK_HANDS_07(new int[]{R.drawable.hour_hand_07, R.drawable.minute_hand_07});

        private int[] ids;
        /**
         * Each constant gets its own two-slot array from this initializer; constants built with
         * the one-argument constructor keep both slots null.
         */
        private Rect[] hvRect = {null, null};

        ClockHands(int[] ids) {
            this.ids = ids;
        }

        /**
         * The vertical rectangle goes to index 0 and the horizontal one to index 1.
         */
        ClockHands(int[] ids, Rect vRect, Rect hRect) {
            this.ids = ids;
            this.hvRect[0] = vRect;
            this.hvRect[1] = hRect;
        }

        public int[] ids() {
            return ids;
        }

        /**
         * Decodes both hand drawables and draws the hour hand turned 300 degrees and the minute
         * hand 60 degrees onto a new transparent 128x128 ARGB bitmap.
         */
        public Bitmap preview(Context context) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            Bitmap pv = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(pv);
            // With DENSITY_NONE the canvas draws bitmaps pixel for pixel instead of scaling them
            // by screen density.
            c.setDensity(Bitmap.DENSITY_NONE);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inMutable = true;
            // inScaled false keeps the decoded images at their stored pixel size instead of
            // scaling them to the device density.
            opt.inScaled = false;

            Bitmap ba = BitmapFactory.decodeResource(context.getResources(), ids[0], opt);
            Bitmap bb = BitmapFactory.decodeResource(context.getResources(), ids[1], opt);

            Bitmap r;
            Matrix matrix = new Matrix();

            // Rotating through createBitmap enlarges the result to the rotated bounds. A 128x128
            // hand turned 300 degrees becomes about 175x175, so the next line crops the middle
            // 128x128 back out, starting near (23, 23).
            matrix.postRotate(300, ba.getWidth() / 2, ba.getHeight() / 2);
            r = Bitmap.createBitmap(ba, 0, 0, ba.getWidth(), ba.getHeight(), matrix, true);
            c.drawBitmap(Bitmap.createBitmap(r, (r.getWidth() - ba.getWidth()) / 2, (r.getHeight() - ba.getHeight()) / 2, ba.getWidth(), ba.getHeight()), 0, 0, p);

            matrix.reset();
            matrix.postRotate(60, bb.getWidth() / 2, bb.getHeight() / 2);
            r = Bitmap.createBitmap(bb, 0, 0, bb.getWidth(), bb.getHeight(), matrix, true);
            c.drawBitmap(Bitmap.createBitmap(r, (r.getWidth() - bb.getWidth()) / 2, (r.getHeight() - bb.getHeight()) / 2, bb.getWidth(), bb.getHeight()), 0, 0, p);

            return pv;
        }
    }

    public enum Frame {
        /**
         * Each offset is where the 128x128 hands are drawn on the frame. For a 432-wide frame, 152
         * = (432 - 128) / 2 centres them. The other values place them off centre.
         */
        AH_FRAME_01(R.drawable.ah_frame_01, new Point(152, 0)),
        AH_FRAME_02(R.drawable.ah_frame_02, new Point(249, 0)),
        AH_FRAME_03(R.drawable.ah_frame_03, new Point(152, 0)),
        AH_FRAME_04(R.drawable.ah_frame_04, new Point(14, 0)),
        AH_FRAME_05(R.drawable.ah_frame_05, new Point(152, 0)),
        AH_FRAME_06(R.drawable.ah_frame_06, new Point(152, 0)),
        AH_FRAME_07(R.drawable.ah_frame_07, new Point(152, 0)),

        AV_FRAME_01(R.drawable.av_frame_01, new Point(0, 152)),
        AV_FRAME_02(R.drawable.av_frame_02, new Point(0, 54)),
        AV_FRAME_03(R.drawable.av_frame_03, new Point(0, 152)),
        AV_FRAME_04(R.drawable.av_frame_04, new Point(0, 9)),
        AV_FRAME_05(R.drawable.av_frame_05, new Point(0, 152)),
        AV_FRAME_06(R.drawable.av_frame_06, new Point(0, 152)),
        AV_FRAME_07(R.drawable.av_frame_07, new Point(0, 152));

        private int id;
        private Point offset;

        Frame(int id, Point offset) {
            this.id = id;
            this.offset = offset;
        }

        public int id() {
            return this.id;
        }

        public Point xy() {
            return this.offset;
        }

        /**
         * EnumSet.range follows declaration order, so a new horizontal frame must sit between
         * AH_FRAME_01 and AH_FRAME_07 or the range ends must change.
         */
        public static EnumSet<Frame> ahSet() {
            return EnumSet.range(AH_FRAME_01, AH_FRAME_07);
        }

        public static EnumSet<Frame> avSet() {
            return EnumSet.range(AV_FRAME_01, AV_FRAME_07);
        }
    }

    /**
     * A transparency of 0 draws fully opaque. The editor turns it into alpha as 255 * (1 -
     * transparency).
     */
    protected Frame frame;
    protected Color frameColor;
    protected float frameTransparency;

    protected ClockHands clockHands;
    protected Color clockHandsColor;
    protected float clockHandsTransparency;

    // The type argument is not passed on; analog themes always use type 0.
    public AWT(int orientation, int type, String name) {
        super(orientation, ANALOG, name);
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public Color getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(Color frameColor) {
        this.frameColor = frameColor;
    }

    public float getFrameTransparency() {
        return frameTransparency;
    }

    public void setFrameTransparency(float frameTransparency) {
        this.frameTransparency = frameTransparency;
    }

    public ClockHands getClockHands() {
        return clockHands;
    }

    public void setClockHands(ClockHands clockHands) {
        this.clockHands = clockHands;
    }

    public Color getClockHandsColor() {
        return clockHandsColor;
    }

    public void setClockHandsColor(Color clockHandsColor) {
        this.clockHandsColor = clockHandsColor;
    }

    public float getClockHandsTransparency() {
        return clockHandsTransparency;
    }

    public void setClockHandsTransparency(float clockHandsTransparency) {
        this.clockHandsTransparency = clockHandsTransparency;
    }
}
