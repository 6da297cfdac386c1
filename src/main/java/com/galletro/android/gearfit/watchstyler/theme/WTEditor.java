/*
 * Renders and edits a WT, keeping the theme, a context and the current background bitmap. Each
 * edit method first changes the WT fields, replaces the bitmap when the background source changes
 * and then re-renders through editTheme. editTheme composes a fresh display-sized bitmap from the
 * background, its transparency and its effect, hands the canvas to the subclass's draw and passes
 * the result to the OnEditListener. Subclasses supply draw and createTheme. saveTheme stores the
 * theme as Gson JSON through the database provider and writes a PNG thumbnail from preview().
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.galletro.android.gearfit.watchstyler.Av;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Random;

public abstract class WTEditor implements Serializable, Cloneable {

    /**
     * Target of editColor and editTransparency; at EDIT_NONE both do nothing.
     */
    protected WT.EditMode editMode = WT.EditMode.EDIT_NONE;
    protected Context context;
    protected WT wt;

    /**
     * Current background picture; every background edit replaces it to match the WT fields, and
     * editTheme draws it unscaled at the top-left.
     */
    protected Bitmap bmpBackground;
    /**
     * Created blank, ARGB_8888 at display size, in the constructor; editTheme in this class does
     * not draw it.
     */
    protected Bitmap bmpBackgroundPattern;

    /**
     * Display sizes in pixels: 432 × 128 when horizontal, the same numbers swapped when vertical.
     */
    public static final int HORIZONTAL_WIDTH_PX = 432;
    public static final int HORIZONTAL_HEIGHT_PX = 128;
    public static final int VERTICAL_WIDTH_PX = 128;
    public static final int VERTICAL_HEIGHT_PX = 432;

    /**
     * A no-op default, so editTheme can always call onEdited without a check; setOnEditListener
     * must therefore never be given null.
     */
    protected OnEditListener onEditListener = new OnEditListener() {
        @Override
        public void onEdited(Bitmap preview) { }
    };

    /**
     * Create watch theme to zip file
     */
    public abstract void createTheme();

    /**
     * Called by editTheme after the background and effect are drawn, on the same canvas, so
     * anything the subclass draws lies on top.
     */
    protected abstract void draw(Canvas c);

    /**
     * Leaves wt, context and both bitmaps unset.
     */
    protected WTEditor() { }

    /**
     * wt must be assigned first, because displaySize reads its orientation. The background source
     * follows a priority order: CUSTOMIZE decodes backgroundByteArray, else a colour other than
     * NONE fills a display-sized bitmap, else the background's drawable is decoded.
     */
    protected WTEditor(Context context, WT wt) {

        this.wt = wt;
        this.context = context;

        int[] wh = displaySize();

        if(wt.background.equals(WT.Background.CUSTOMIZE))
            bmpBackground = BitmapFactory.decodeByteArray(this.getBackgroundByteArray(), 0, this.getBackgroundByteArray().length);
        else if(!this.getBackgroundColor().equals(WT.Color.NONE))
            bmpBackground = colorToBitmap(this.getBackgroundColor().hex());
        else
            bmpBackground = resourceToBitmap(context, wt.background.id());

        bmpBackgroundPattern = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
    }

    public int getOrientation() {
        return wt.getOrientation();
    }

    public void setOrientation(int orientation) {
        wt.setOrientation(orientation);
    }

    public int getType() {
        return wt.getType();
    }

    public void setType(int type) {
        wt.setType(type);
    }

    public String getName() {
        return wt.getName();
    }

    public void setName(String name) {
        wt.setName(name);
    }

    public WT.EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(WT.EditMode editMode) {
        this.editMode = editMode;
    }

    public byte[] getBackgroundByteArray() {
        return wt.getBackgroundByteArray();
    }

    /**
     * Clears colour, transparency and effect so the new picture is shown on its own, then replaces
     * bmpBackground with the decoded bytes and re-renders.
     */
    public void editBackgroundByteArray(byte[] backgroundByteArray) {
        // An image background is CUSTOMIZE, so it is decoded again when the theme is reopened.
        wt.setBackground(WT.Background.CUSTOMIZE);
        wt.setBackgroundColor(WT.Color.NONE);
        wt.setBackgroundTransparency(0.0f);
        wt.setBackgroundEffect(WT.Effect.NONE);
        wt.setBackgroundByteArray(backgroundByteArray);
        bmpBackground = BitmapFactory.decodeByteArray(this.getBackgroundByteArray(), 0, this.getBackgroundByteArray().length);
        editTheme();
    }

    public Bitmap getBackgroundBitmap() {
        return editTheme();
    }

    public void editBackground(Uri background) {
        try {
            bmpBackground = MediaStore.Images.Media.getBitmap(context.getContentResolver(), background);
            // Marked only once the image is read; an unreadable one leaves the background as it was.
            wt.setBackground(WT.Background.CUSTOMIZE);
            // Re-encodes the image as JPEG at quality 80, so the stored bytes carry no alpha;
            // editBackgroundByteArray then swaps bmpBackground for the decoded JPEG.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmpBackground.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            editBackgroundByteArray(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public WT.Background getBackground() {
        return wt.getBackground();
    }

    /**
     * Expects a constant with a drawable id, not NONE or CUSTOMIZE. Colour, transparency, effect
     * and stored bytes are all cleared, so when the theme is reopened the constructor's priority
     * order picks this drawable again.
     */
    public void editBackground(WT.Background background) {
        wt.setBackgroundColor(WT.Color.NONE);
        wt.setBackgroundTransparency(0.0f);
        wt.setBackgroundEffect(WT.Effect.NONE);
        wt.setBackgroundByteArray(null);
        wt.setBackground(background);
        bmpBackground = resourceToBitmap(context, background.id());
        editTheme();
    }

    public WT.Color getBackgroundColor() {
        return wt.getBackgroundColor();
    }

    /**
     * Background becomes NONE and the bytes are dropped, so a reopened theme takes the colour
     * branch. The effect is set to ORIGINAL rather than NONE, so editTheme still runs the effect
     * pass.
     */
    public void editBackgroundColor(WT.Color backgroundColor) {
        wt.setBackground(WT.Background.NONE);
        wt.setBackgroundByteArray(null);
        wt.setBackgroundEffect(WT.Effect.ORIGINAL);
        wt.setBackgroundColor(backgroundColor);
        bmpBackground = colorToBitmap(backgroundColor.hex());
        editTheme();
    }

    /**
     * Reads the field directly and boxes it as a Float.
     */
    public Float getBackgroundTransparency() {
        return wt.backgroundTransparency;
    }

    /**
     * Meant for values from 0 to 1: editTheme draws the background at alpha (1 - t) * 255, so 1
     * hides it completely.
     */
    public void editBackgroundTransparency(float backgroundTransparency) {
        wt.setBackgroundTransparency(backgroundTransparency);
        editTheme();
    }

    public WT.Pattern getBackgroundPattern() {
        return wt.getBackgroundPattern();
    }

    public void editBackgroundPattern(WT.Pattern backgroundPattern) {
        wt.setBackgroundPattern(backgroundPattern);
        editTheme();
    }

    public WT.Color getBackgroundPatternColor() {
        return wt.getBackgroundPatternColor();
    }

    public void editBackgroundPatternColor(final WT.Color backgroundPatternColor) {
        wt.setBackgroundPatternColor(backgroundPatternColor);
        editTheme();
    }

    public Float getBackgroundPatternTransparency() {
        return wt.backgroundPatternTransparency;
    }

    public void editBackgroundPatternTransparency(float backgroundPatternTransparency) {
        wt.setBackgroundPatternTransparency(backgroundPatternTransparency);
        editTheme();
    }

    public WT.Effect getBackgroundEffect() {
        return wt.getBackgroundEffect();
    }

    public void editBackgroundEffect(WT.Effect backgroundEffect) {
        wt.setBackgroundEffect(backgroundEffect);
        editTheme();
    }

    /**
     * Routes by editMode; any mode other than the two background modes leaves the theme unchanged
     * and does not re-render.
     */
    public void editColor(WT.Color color) {

        switch (getEditMode()) {

            case EDIT_BACKGROUND:
                editBackgroundColor(color);
                break;

            case EDIT_BACKGROUND_PATTERN:
                editBackgroundPatternColor(color);
                break;

        }
    }

    public void editTransparency(float transparency) {

        switch (getEditMode()) {

            case EDIT_BACKGROUND:
                editBackgroundTransparency(transparency);
                break;

            case EDIT_BACKGROUND_PATTERN:
                editBackgroundPatternTransparency(transparency);
                break;

        }
    }

    public Bitmap preview() {
        return editTheme();
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * type is matched ignoring case. CREATE_APPLEY inserts a new row with orientation, name, JSON
     * and the current time, SELECTOR_EDIT_THEME rewrites the JSON of row idx, and any other value
     * touches no row. The thumbnail is written in every case, named after the theme.
     */
    public void saveTheme(String type, int idx) {

        if(type.equalsIgnoreCase(Av.GUIDE_KEY.CREATE_APPLEY)) {
            Av.dbProvider.createWatchTheme(new WatchTheme(
                    wt.getOrientation(),
                    wt.getName(),
                    new Gson().toJson(wt),
                    new Date()
            ));
        } else if(type.equalsIgnoreCase(Av.GUIDE_KEY.SELECTOR_EDIT_THEME)) {
            Av.dbProvider.updateWatchTheme(new Gson().toJson(wt), idx);
        }

        // preview() re-renders the theme, so the listener also fires during a save.
        FileManager.saveThemeFileThumbNail(new File(context.getFilesDir().toString()),
                preview(),
                wt.getName() + ".png",
                false);
    }

    protected final Bitmap editTheme() {

        // Each call renders into a new bitmap at display size, so bitmaps returned by earlier
        // calls are never changed.
        Bitmap b = colorToBitmap(android.graphics.Color.TRANSPARENT);
        Canvas c = new Canvas(b);
        c.setDensity(Bitmap.DENSITY_NONE); // 비트맵=> 캔버스 크기가 자동으로 Density 값에 따라 변하기 때문에 0
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // Draw background
        p.setAlpha((int) ((1f - wt.getBackgroundTransparency()) * 0xFF));
        c.drawBitmap(bmpBackground,
                0f,
                0f,
                p);

        // InstaFilter
        if(wt.getBackgroundEffect().equals(WT.Effect.NONE) == false) {
            Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // Filterz.applyEffect receives the bitmap that already holds the background, and its
            // result is drawn over it at full opacity.
            c.drawBitmap(Filterz.applyEffect(b, wt.getBackgroundEffect()),
                    0f,
                    0f,
                    pp);
        }

        // 렌더링 후 추가 작업
        this.draw(c);

        // The listener receives the same bitmap object that is returned.
        onEditListener.onEdited(b);

        return b;
    }

    protected Bitmap eraseBitmap(Bitmap bitmap) {
        return eraseBitmap(bitmap, android.graphics.Color.TRANSPARENT);
    }

    /**
     * Fills the bitmap in place and returns the same object, so the bitmap must be mutable.
     */
    protected Bitmap eraseBitmap(Bitmap bitmap, int color) {
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Any orientation other than WT.HORIZONTAL yields the vertical size.
     */
    protected int[] displaySize() {
        return wt.orientation == WT.HORIZONTAL
                ? new int[] { HORIZONTAL_WIDTH_PX, HORIZONTAL_HEIGHT_PX }
                : new int[] { VERTICAL_WIDTH_PX, VERTICAL_HEIGHT_PX };

    }

    protected Bitmap resourceToBitmap(Context context, int resourceId) {
        int[] wh = displaySize();
        return resourceToBitmap(context, resourceId, wh[0], wh[1]);
    }

    protected Bitmap resourceToBitmap(Context context, int resourceId, int w, int h) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Requests a mutable bitmap from the decoder so it can be drawn on or erased later.
        opt.inMutable = true;

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resourceId, opt);

        return b;
    }

    protected Bitmap byteArrayToBitmap(byte[] arr) {
        return BitmapFactory.decodeByteArray(arr, 0, arr.length);
    }

    protected Bitmap uriToBitmap(Context context, Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
    }

    protected Bitmap colorToBitmap(int color) {
        int[] wh = displaySize();
        return colorToBitmap(color, wh[0], wh[1]);
    }

    /**
     * Fills every pixel with a random ARGB value; nextInt(255) yields 0 to 254, so no channel ever
     * reaches 255.
     */
    protected Bitmap maxBG(int color) {
        int[] wh = displaySize();
        int[] colors = new int[wh[0] * wh[1]];
        int len = colors.length;
        Random random = new Random();
        for ( int i=0; i<len; i++ ) {
            colors[i] = android.graphics.Color.argb(
                    random.nextInt(255),
                    random.nextInt(255),
                    random.nextInt(255),
                    random.nextInt(255));
        }

        return Bitmap.createBitmap(colors, wh[0], wh[1], Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Fills w × h pixels with one colour, for example 432 × 128 = 55,296 ints when horizontal. A
     * bitmap created from an int array is immutable, so copy(…, true) returns a mutable one.
     */
    protected Bitmap colorToBitmap(int color, int w, int h) {
        int[] colors = new int[w * h];
        int len = colors.length;
        for ( int i=0; i<len; i++ ) {
            colors[i] = color;
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The cloned editor gets its own WT copy, so field edits through it don't reach the original,
     * but the bitmaps, context and listener stay shared.
     */
    public WTEditor copy() throws CloneNotSupportedException {
        WTEditor wtd = (WTEditor) super.clone();
        wtd.wt = wt.copy();
        return wtd;
    }

    /**
     * Receives each bitmap that editTheme renders.
     */
    public static interface OnEditListener {
        public void onEdited(Bitmap preview);
    }
}
