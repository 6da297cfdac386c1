/*
 * Edits an AWT and renders it, keeping decoded bitmaps for the frame and both hands, with
 * transparent placeholders when nothing is chosen. Each edit method updates the AWT and then calls
 * editTheme from WTEditor to redraw. Choosing a new frame or hand set first resets that part's
 * colour to NONE and its transparency to 0. draw paints a live view with the hands rotated at the
 * frame's offset. createTheme writes the background with the frame baked in, the unrotated hour
 * and minute hands with their offset, and a thumbnail through FileManager.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.galletro.android.gearfit.watchstyler.util.FileManager;

import java.io.File;

public class AWTEditor extends WTEditor {

    /**
     * Transient keeps these bitmaps out of Java serialization; the constructor rebuilds them from
     * the theme's current selections.
     */
    private transient Bitmap bmpFrame;
    private transient Bitmap bmpHourHand;
    private transient Bitmap bmpMinuteHand;

    private AWTEditor(){}

    public AWTEditor (Context context, WT awt){
        super(context, awt);

        // Frame size is 432 wide by 128 high when horizontal, and 128 by 432 otherwise.
        final int longSide = 432;

        // Start from transparent bitmaps of the final sizes so draw and createTheme have something
        // to use when no frame or hands are chosen.
        bmpFrame = colorToBitmap(android.graphics.Color.TRANSPARENT, (wt.orientation == WT.HORIZONTAL ? longSide : 128), (wt.orientation == WT.HORIZONTAL ? 128 : longSide));
        bmpHourHand = colorToBitmap(android.graphics.Color.TRANSPARENT, 128, 128);
        bmpMinuteHand = colorToBitmap(android.graphics.Color.TRANSPARENT, 128, 128);

        // getWT casts wt to AWT, so building an editor around any other WT subclass throws
        // ClassCastException here.
        if (getWT().getFrame()!=null) {
            bmpFrame = resourceToBitmap(context, getFrame().id(), (wt.orientation == WT.HORIZONTAL ? longSide : 128), (wt.orientation == WT.HORIZONTAL ? 128 : longSide));
        }

        if (getWT().getClockHands()!=null) {
            bmpHourHand = resourceToBitmap(context, getClockHands().ids()[0], 128, 128);
            bmpMinuteHand = resourceToBitmap(context, getClockHands().ids()[1], 128, 128);
        }
    }

    private AWT getWT() {
        return (AWT) wt;
    }

    /**
     * Rotates src about its centre and crops the centre of the enlarged result back to src's size.
     * For 128x128 turned 60 degrees, the roughly 175x175 result is cut from about (23, 23), so
     * corners that swing outside are lost. A turn by a multiple of 90 degrees keeps the size and
     * crops nothing.
     */
    private static Bitmap cropFromRotateBitmap(Bitmap src, int rotate) {
        Bitmap r;
        Matrix matrix = new Matrix();

        matrix.postRotate(rotate, src.getWidth() / 2, src.getHeight() / 2);
        r = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        r = Bitmap.createBitmap(r, (r.getWidth() - src.getWidth()) / 2, (r.getHeight() - src.getHeight()) / 2,
                src.getWidth(), src.getHeight());

        return r;
    }

    public AWT.Frame getFrame() {
        return getWT().getFrame();
    }

    /**
     * frame must not be null, since its drawable id is read straight away. The colour and
     * transparency reset means a tint set for the previous frame is not carried over.
     */
    public void editFrame(AWT.Frame frame) {
        getWT().setFrameColor(WT.Color.NONE);
        getWT().setFrameTransparency(0.0f);

        getWT().setFrame(frame);
        // The inverted test for the height gives the same 432x128 or 128x432 size as the
        // constructor.
        bmpFrame = resourceToBitmap(context, getFrame().id(), (wt.orientation == WT.HORIZONTAL ? 432 : 128), (wt.orientation != WT.HORIZONTAL ? 432 : 128));

        editTheme();
    }

    public WT.Color getFrameColor() {
        return getWT().getFrameColor();
    }

    public void editFrameColor(WT.Color frameColor) {
        getWT().setFrameColor(frameColor);
        editTheme();
    }

    public float getFrameTransparency(){
        return getWT().getFrameTransparency();
    }

    public void editFrameTransparency(float frameTransparency) {
        getWT().setFrameTransparency(frameTransparency);
        editTheme();
    }

    public AWT.ClockHands getClockHands() {
        return getWT().getClockHands();
    }

    /**
     * Like editFrame, resets the hands' tint and reloads both hand bitmaps, so clockHands must not
     * be null.
     */
    public void editClockHands(AWT.ClockHands clockHands) {
        getWT().setClockHandsColor(WT.Color.NONE);
        getWT().setClockHandsTransparency(0.0f);

        getWT().setClockHands(clockHands);
        bmpHourHand = resourceToBitmap(context, getClockHands().ids()[0], 128, 128);
        bmpMinuteHand = resourceToBitmap(context, getClockHands().ids()[1], 128, 128);

        editTheme();
    }

    public WT.Color getClockHandsColor() {
        return getWT().getClockHandsColor();
    }

    public void editClockHandsColor(WT.Color clockHandsColor) {
        getWT().setClockHandsColor(clockHandsColor);
        editTheme();
    }

    public float getClockHandsTransparency() {
        return getWT().getClockHandsTransparency();
    }

    public void editClockHandsTransparency(float clockHandsTransparency) {
        getWT().setClockHandsTransparency(clockHandsTransparency);
        editTheme();
    }

    @Override
    public void editColor(WT.Color color) {
        // editMode comes from WTEditor. Frame and clock modes go to the matching part here, and
        // every other mode falls back to the base behaviour.
        switch (editMode) {
            case EDIT_FRAME:
                editFrameColor(color);
                break;
            case EDIT_CLOCK:
                editClockHandsColor(color);
                break;
            default:
                super.editColor(color);
                break;
        }
    }

    @Override
    public void editTransparency(float transparency) {
        switch (editMode) {
            case EDIT_FRAME:
                editFrameTransparency(transparency);
                break;
            case EDIT_CLOCK:
                editClockHandsTransparency(transparency);
                break;
            default:
                super.editTransparency(transparency);
                break;
        }
    }

    @Override
    protected void draw(Canvas c){
        // Hands are drawn only when a frame is set, because their position comes from the frame's
        // offset.
        if (getWT().frame != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            // MULTIPLY tints the frame by the colour's value while keeping its own shading.
            p.setColorFilter(new PorterDuffColorFilter(getWT().getFrameColor().hex(), PorterDuff.Mode.MULTIPLY));
            // For example, a transparency of 0.25 gives (int)(255 * 0.75) = 191.
            p.setAlpha((int) (255f * (1.0f - getWT().getFrameTransparency())));

            c.drawBitmap(bmpFrame, 0, 0, p);

            if (getWT().clockHands != null) {
                p.setColorFilter(new PorterDuffColorFilter(getWT().getClockHandsColor().hex(), PorterDuff.Mode.MULTIPLY));
                p.setAlpha((int) (255f * (1.0f - getWT().getClockHandsTransparency())));

                // Both hands use the paint's hand tint and alpha and are drawn at the same frame
                // offset, the hour hand turned 300 degrees and the minute hand 60 degrees.
                c.drawBitmap(cropFromRotateBitmap(bmpHourHand, 300), getWT().getFrame().xy().x, getWT().getFrame().xy().y, p);
                c.drawBitmap(cropFromRotateBitmap(bmpMinuteHand, 60), getWT().getFrame().xy().x, getWT().getFrame().xy().y, p);
            }
        }
    }

    @Override
    public void createTheme() {
        // The background output is an opaque RGB_565 bitmap the size of the background image; copy
        // with true gives a mutable bitmap for the canvas.
        Bitmap bitmapBg = Bitmap.createBitmap(bmpBackground.getWidth(), bmpBackground.getHeight(), Bitmap.Config.RGB_565);
        bitmapBg = bitmapBg.copy(Bitmap.Config.RGB_565, true);

        Canvas c = new Canvas(bitmapBg);
        c.setDensity(Bitmap.DENSITY_NONE);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        /** 00. bg(background image size) */
        p.setAlpha((int) (255f * (1.0f-wt.getBackgroundTransparency())));
        // The background's alpha blends it over the new bitmap's initial pixels, so a higher
        // transparency fades it out.
        c.drawBitmap(bmpBackground, 0, 0, p);

        if (! wt.getBackgroundEffect().equals(WT.Effect.NONE)){
            // A fresh paint draws the effect result of the current background at full opacity over
            // it; the frame step sets its own alpha afterwards.
            p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            c.drawBitmap(Filterz.applyEffect(bitmapBg, wt.getBackgroundEffect()), 0, 0, p);
        }

        /** 01. frame */
        // With no frame chosen the transparent placeholder is drawn untinted.
        p.setColorFilter(getWT().getFrame() == null ? null : new PorterDuffColorFilter(getWT().getFrameColor().hex(), PorterDuff.Mode.MULTIPLY));
        p.setAlpha((int) (255f * (1.0f - getWT().getFrameTransparency())));
        c.drawBitmap(bmpFrame, 0, 0, p);

        // The frame is drawn before saving, so bg.png carries the frame and only the hands stay
        // separate files.
        FileManager.saveThemeFileBackground(bitmapBg, "bg.png");

        /** 02. clockHand - Hour */
        Bitmap bitmapHour = Bitmap.createBitmap(bmpHourHand.getWidth(), bmpHourHand.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ch = new Canvas(bitmapHour);
        ch.setDensity(Bitmap.DENSITY_NONE);

        // The same paint is reused here and for the minute hand, so both hands share one tint and
        // alpha.
        p.setColorFilter(getWT().getClockHands() == null ? null : new PorterDuffColorFilter(getWT().getClockHandsColor().hex(), PorterDuff.Mode.MULTIPLY));
        p.setAlpha((int) (255f * (1.0f - getWT().getClockHandsTransparency())));
        ch.drawBitmap(bmpHourHand, 0, 0, p);

        // Hands are saved unrotated together with the frame offset. Without a frame they take the
        // offset of the editor's first frame, the centre of the face.
        Point xy = getFrame() != null ? getFrame().xy() : (wt.getOrientation() == WT.HORIZONTAL ? AWT.Frame.AH_FRAME_01 : AWT.Frame.AV_FRAME_01).xy();
        FileManager.saveThemeFileClockHands(bitmapHour, "h", xy, wt.getOrientation() == WT.HORIZONTAL);

        /** 03. clockHand - Minute */
        Bitmap bitmapMin = Bitmap.createBitmap(bmpMinuteHand.getWidth(), bmpMinuteHand.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cm = new Canvas(bitmapMin);
        cm.setDensity(Bitmap.DENSITY_NONE);

        cm.drawBitmap(bmpMinuteHand, 0, 0, p);

        FileManager.saveThemeFileClockHands(bitmapMin, "m", xy, wt.getOrientation() == WT.HORIZONTAL);

        // Thumbnail image file
        Bitmap bitmapTn = getBackgroundBitmap().copy(Bitmap.Config.RGB_565, true);
        FileManager.saveThemeFileThumbNail(new File(context.getFilesDir() + "/" + wt.getName()), bitmapTn, "thumbnail.png", true);
    }
}
