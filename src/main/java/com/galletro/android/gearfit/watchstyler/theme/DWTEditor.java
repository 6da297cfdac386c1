/*
 * Edits a digital watch theme and renders it. Each edit method changes the DWT's digit set, tint
 * or transparency and then calls editTheme. Choosing a new set first resets the tint to Color.NONE
 * and the transparency to 0. draw paints one sample image per slot for the on-screen view.
 * createTheme writes the theme's files: one image per exported value of each slot, the background
 * with its transparency and effect, and a thumbnail.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.galletro.android.gearfit.watchstyler.util.FileManager;

import java.io.File;

public class DWTEditor extends WTEditor {
    private String numSetName = "";

    public DWTEditor() {
        super();
    }

    public DWTEditor(Context context, WT wt) {
        super(context, wt);
    }

    /**
     * Assumes the wrapped theme is a DWT; any other WT type throws ClassCastException on first
     * use.
     */
    private DWT getWT() {
        return (DWT) wt;
    }

    public DWT.NumSet getNumSet() {
        return getWT().getNumSet();
    }
    /**
     * Resets tint and transparency before setting the set, so a newly chosen set starts untinted
     * and opaque.
     */
    public void editNumSet(DWT.NumSet numSet) {
        getWT().setNumSetColor(WT.Color.NONE);
        getWT().setNumSetTransparency(0.0f);
        getWT().setNumSet(numSet);
        editTheme();
    }

    public WT.Color getNumSetColor() {
        return getWT().getNumSetColor();
    }
    public void editNumSetColor(WT.Color color) {
        getWT().setNumSetColor(color);
        editTheme();
    }
    public float getNumSetTransparency() {
        return getWT().getNumSetTransparency();
    }
    public void editNumSetTransparency(float alpha) {
        getWT().setNumSetTransparency(alpha);
        editTheme();
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.setDensity(Bitmap.DENSITY_NONE);
        // Nothing is drawn until a set is chosen.
        if (getWT().getNumSet() != null) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // MULTIPLY scales each digit pixel by the set colour's hex value. Transparency 0.25
            // then gives alpha (int)(0.75 * 255) = 191.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getWT().getNumSetColor().hex(), PorterDuff.Mode.MULTIPLY);
            paint.setColorFilter(colorFilter);
            paint.setAlpha((int) ((1.0f - getWT().getNumSetTransparency())*0xff));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inScaled = false;
            // Same layout as NumSet.preview, drawn onto the editor canvas with the tint and alpha
            // applied.
            for (DWT.DrawStyle d : getWT().getNumSet().style) {
                int x = d.startPoint.x;
                int y = d.startPoint.y;
                for (DWT.ClockStyle cs : d.styles) {
                    Bitmap digit = BitmapFactory.decodeResource(context.getResources(), getWT().getNumSet().getResID(cs, 2), options);
                    canvas.drawBitmap(digit, x, y, paint);
                    x += digit.getWidth();
                }
            }
        }
    }

    @Override
    public void createTheme() {
        //Create background bitmap
        Bitmap bitmapBg = Bitmap.createBitmap(bmpBackground.getWidth(), bmpBackground.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapBg);
        canvas.setDensity(Bitmap.DENSITY_NONE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // The background uses its own transparency and is drawn onto an RGB_565 bitmap, so the
        // saved result has no alpha channel.
        paint.setAlpha((int) ((1.0f - wt.getBackgroundTransparency())*0xff));
        canvas.drawBitmap(bmpBackground, 0, 0, paint);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // When an effect is chosen, the result of Filterz.applyEffect is drawn over the whole
        // background.
        if (!wt.getBackgroundEffect().equals(WT.Effect.NONE)) {
            canvas.drawBitmap(Filterz.applyEffect(bitmapBg, wt.getBackgroundEffect()), 0, 0, paint);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Uses the same tint and alpha as draw, so exported digits match the editor view. Without a
        // chosen set, as in draw, no digits are written and only the background and thumbnail are.
        PorterDuffColorFilter colorFilter = getWT().getNumSet() == null ? null : new PorterDuffColorFilter(getWT().getNumSetColor().hex(), PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(colorFilter);
        paint.setAlpha((int) ((1.0f - getWT().getNumSetTransparency())*0xff));

        Bitmap digit = null;
        // With no set chosen, the loop runs over an empty array.
        for (DWT.DrawStyle d : getWT().getNumSet() == null ? new DWT.DrawStyle[0] : getWT().getNumSet().style) {
            int x = d.startPoint.x;
            int y = d.startPoint.y;
            for (DWT.ClockStyle cs : d.styles) {
                // One export per value of the slot, from 0 to max - 1. Slot and layout pairs that
                // getResID maps to null are skipped.
                for (int i = 0; i < cs.max; i++) {
                    int[] resIDSet = getWT().getResID(cs, i);
                    if (resIDSet != null) {
                        int w = 0, h = 0, bottom = 0;
                        Canvas c = null;
                        Bitmap tmpMin = null;
                        for (int rid : resIDSet) {
                            digit = BitmapFactory.decodeResource(context.getResources(), rid);
                            if (c == null) {
                                // The strip is sized from the first image of the set. Horizontal
                                // strips are count images wide and vertical ones count images
                                // tall, and horizontal M_OXX gets 8 extra pixels of width. Three
                                // 20-pixel-wide images give a width of 60, or 68 for M_OXX.
                                if (cs == DWT.ClockStyle.M_OXX && getWT().getNumSet().isHorizontal) {
                                    w = digit.getWidth() * resIDSet.length + 8;
                                } else {
                                    w = digit.getWidth() * (getWT().getNumSet().isHorizontal ? resIDSet.length : 1);
                                }
                                h = digit.getHeight() * (getWT().getNumSet().isHorizontal ? 1 : resIDSet.length);
                                tmpMin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                c = new Canvas(tmpMin);

                                // bottom is the draw offset. For horizontal sets it is an x moving
                                // right from 0. For vertical sets it is a y moving up from the
                                // last row, so the first id sits at the bottom.
                                bottom = getWT().getNumSet().isHorizontal ? 0 : h - digit.getHeight();
                            }
                            // The colon is painted straight onto the background and is not saved
                            // as its own file.
                            if (cs == DWT.ClockStyle.COL) {
                                canvas.drawBitmap(digit, x, y, paint);
                            } else {
                                // Vertical M_XXO images are centred horizontally in the strip.
                                if (cs == DWT.ClockStyle.M_XXO && !getWT().getNumSet().isHorizontal)
                                    c.drawBitmap(digit, (w - digit.getWidth()) / 2, getWT().getNumSet().isHorizontal ? 0 : bottom, paint);
                                else
                                    c.drawBitmap(digit, getWT().getNumSet().isHorizontal ? bottom : 0, getWT().getNumSet().isHorizontal ? 0 : bottom, paint);
                                c.setDensity(Bitmap.DENSITY_NONE);
                                // Saved after each image is added, so the last save for an index
                                // holds the whole strip, under the name from getNameFormat and
                                // with the slot's start point.
                                FileManager.saveThemeFileNumberSet(tmpMin, cs.getNameFormat(i), new Point(x, y), getWT().getNumSet().isHorizontal);
                                if (getWT().getNumSet().isHorizontal) {
                                    bottom += digit.getWidth();
                                } else {
                                    bottom -= digit.getHeight();
                                }
                            }
                        }
                    }
                }
                // Advances by the width of the last image decoded for this slot, which places the
                // next slot's images to its right.
                x += digit.getWidth();
            }
        }

        //Create Background file.
        FileManager.saveThemeFileBackground(bitmapBg, "bg.png");
        // The thumbnail is an RGB_565 copy of getBackgroundBitmap, saved in a folder named after
        // the theme inside the app's files directory.
        Bitmap thumbNail = getBackgroundBitmap().copy(Bitmap.Config.RGB_565, true);
        FileManager.saveThemeFileThumbNail(new File(context.getFilesDir() + "/" + wt.getName() + "/"), thumbNail, "thumbnail.png", true);
    }
}
