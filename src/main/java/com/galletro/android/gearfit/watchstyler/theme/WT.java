/*
 * Holds the editable state of one watch theme: orientation, type, name and the background picture,
 * colour, pattern and effect settings, with int constants and nested enums for their values. The
 * constructor picks a default drawable background from type and orientation. WTEditor reads,
 * changes and renders these fields, while the whole object is turned into JSON with Gson when
 * saved and rebuilt from that JSON by RequestReceiver. Enum constants carry drawable resource ids
 * or packed ARGB colours that the editor turns into bitmaps.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import com.galletro.android.gearfit.watchstyler.R;

import java.io.Serializable;
import java.util.EnumSet;

public abstract class WT implements Serializable, Cloneable {

    /**
     * Type and orientation constants both use 0 and 1, so an int alone does not say which kind it
     * is; keep type values in type and orientation values in orientation.
     */
    public static final int ANALOG = 0;
    public static final int DIGITAL = 1;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    protected int orientation; //HORIZONTAL VERTICAL
    protected int type; // ANALOG, DIGITAL
    protected String name;

    /**
     * Encoded image bytes, used only when background is CUSTOMIZE; the editor decodes them into
     * its background bitmap.
     */
    protected byte[] backgroundByteArray;
    protected Background background;
    /**
     * NONE means no solid colour; with a background other than CUSTOMIZE the editor then falls
     * back to the background's drawable.
     */
    protected Color backgroundColor = Color.NONE;
    /**
     * 0 is fully opaque: the editor draws the background with alpha (1 - t) * 255, so 0.25 gives
     * 191.
     */
    protected float backgroundTransparency;
    protected Pattern backgroundPattern = Pattern.NONE;
    protected Color backgroundPatternColor = Color.NONE;
    protected float backgroundPatternTransparency = 0.0f;
    /**
     * NONE makes the editor skip the effect pass entirely; every other value, ORIGINAL included,
     * runs it.
     */
    protected Effect backgroundEffect = Effect.NONE;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getBackgroundByteArray() {
        return backgroundByteArray;
    }

    public void setBackgroundByteArray(byte[] backgroundByteArray) {
        this.backgroundByteArray = backgroundByteArray;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getBackgroundTransparency() {
        return backgroundTransparency;
    }

    public void setBackgroundTransparency(float backgroundTransparency) {
        this.backgroundTransparency = backgroundTransparency;
    }

    public Pattern getBackgroundPattern() {
        return backgroundPattern;
    }

    public void setBackgroundPattern(Pattern backgroundPattern) {
        this.backgroundPattern = backgroundPattern;
    }

    public Color getBackgroundPatternColor() {
        return backgroundPatternColor;
    }

    public void setBackgroundPatternColor(Color backgroundPatternColor) {
        this.backgroundPatternColor = backgroundPatternColor;
    }

    public float getBackgroundPatternTransparency() {
        return backgroundPatternTransparency;
    }

    public void setBackgroundPatternTransparency(float backgroundPatternTransparency) {
        this.backgroundPatternTransparency = backgroundPatternTransparency;
    }

    public Effect getBackgroundEffect() {
        return backgroundEffect;
    }

    public void setBackgroundEffect(Effect backgroundEffect) {
        this.backgroundEffect = backgroundEffect;
    }

    /**
     * Sets the default background for the type: ANALOG with HORIZONTAL gives AH_BACKGROUND_01 and
     * DIGITAL with VERTICAL gives DV_BACKGROUND_01. Any orientation other than HORIZONTAL picks
     * the vertical default, and a type other than ANALOG or DIGITAL sets no background.
     */
    public WT(int orientation, int type, String name) {
        this.orientation = orientation;
        this.type = type;
        this.name = name;
        switch (type) {
            case ANALOG :
                this.background = orientation == HORIZONTAL
                        ?Background.AH_BACKGROUND_01
                        :Background.AV_BACKGROUND_01;
                break;
            case DIGITAL :
                this.background = orientation == HORIZONTAL
                        ?Background.DH_BACKGROUND_01
                        :Background.DV_BACKGROUND_01;
                break;
        }
    }

    /**
     * Object.clone makes a shallow copy: the clone has its own scalar and enum fields but shares
     * the same backgroundByteArray array, so a change to that array's contents shows in both.
     */
    public WT copy() throws CloneNotSupportedException {
        return (WT) super.clone();
    }

    /**
     * Selects what WTEditor.editColor and editTransparency act on; only EDIT_BACKGROUND and
     * EDIT_BACKGROUND_PATTERN make them change anything.
     */
    public static enum EditMode {

        EDIT_NONE,
        EDIT_BACKGROUND,
        EDIT_BACKGROUND_PATTERN,
        EDIT_NUMSET,
        EDIT_FRAME,
        EDIT_CLOCK;

        /**
         * Each call builds a new mutable EnumSet, so callers may alter it freely; neither aSet nor
         * dSet contains EDIT_BACKGROUND_PATTERN.
         */
        public static EnumSet<EditMode> aSet() {
            return EnumSet.of(EDIT_NONE, EDIT_BACKGROUND, EDIT_FRAME, EDIT_CLOCK);
        }

        public static EnumSet<EditMode> dSet() {
            return EnumSet.of(EDIT_NONE, EDIT_BACKGROUND, EDIT_NUMSET);
        }
    }

    /**
     * Each constant carries a drawable resource id read through id(). NONE (-1) and CUSTOMIZE (0)
     * carry no drawable and must not be passed to a resource decoder; CUSTOMIZE instead tells the
     * editor to decode backgroundByteArray.
     */
    public static enum Background {

        NONE(-1),
        CUSTOMIZE(0),

        /* Analog Theme */
        AH_BACKGROUND_01(R.drawable.ah_background_01),
        AH_BACKGROUND_02(R.drawable.ah_background_02),
        AH_BACKGROUND_03(R.drawable.ah_background_03),
        AH_BACKGROUND_04(R.drawable.ah_background_04),
        AH_BACKGROUND_05(R.drawable.ah_background_05),
        AH_BACKGROUND_06(R.drawable.ah_background_06),
        AH_BACKGROUND_07(R.drawable.ah_background_07),
        AV_BACKGROUND_01(R.drawable.av_background_01),
        AV_BACKGROUND_02(R.drawable.av_background_02),
        AV_BACKGROUND_03(R.drawable.av_background_03),
        AV_BACKGROUND_04(R.drawable.av_background_04),
        AV_BACKGROUND_05(R.drawable.av_background_05),
        AV_BACKGROUND_06(R.drawable.av_background_06),
        AV_BACKGROUND_07(R.drawable.av_background_07),

        /* Digital Theme*/
        DH_BACKGROUND_01(R.drawable.dh_background_01),
        DH_BACKGROUND_02(R.drawable.dh_background_02),
        DH_BACKGROUND_03(R.drawable.dh_background_03),
        DH_BACKGROUND_04(R.drawable.dh_background_04),
        DH_BACKGROUND_05(R.drawable.dh_background_05),
        DV_BACKGROUND_01(R.drawable.dv_background_01),
        DV_BACKGROUND_02(R.drawable.dv_background_02),
        DV_BACKGROUND_03(R.drawable.dv_background_03),
        DV_BACKGROUND_04(R.drawable.dv_background_04),
        DV_BACKGROUND_05(R.drawable.dv_background_05);

        private int id;

        Background(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * The four sets split the drawables into the same groups the constructor draws its
         * defaults from: ahSet holds the seven AH_ constants, avSet the seven AV_ ones, and dhSet
         * and dvSet five each. Every call returns a fresh set.
         */
        public static EnumSet<Background> ahSet() {
            return EnumSet.of(AH_BACKGROUND_01, AH_BACKGROUND_02, AH_BACKGROUND_03, AH_BACKGROUND_04, AH_BACKGROUND_05, AH_BACKGROUND_06, AH_BACKGROUND_07);
        }

        public static EnumSet<Background> avSet() {
            return EnumSet.of(AV_BACKGROUND_01, AV_BACKGROUND_02, AV_BACKGROUND_03, AV_BACKGROUND_04, AV_BACKGROUND_05, AV_BACKGROUND_06, AV_BACKGROUND_07);
        }

        public static EnumSet<Background> dhSet() {
            return EnumSet.of(DH_BACKGROUND_01, DH_BACKGROUND_02, DH_BACKGROUND_03, DH_BACKGROUND_04, DH_BACKGROUND_05);
        }

        public static EnumSet<Background> dvSet() {
            return EnumSet.of(DV_BACKGROUND_01, DV_BACKGROUND_02, DV_BACKGROUND_03, DV_BACKGROUND_04, DV_BACKGROUND_05);
        }
    }

    /**
     * hex holds a packed ARGB int with alpha 0xFF for every colour. NONE's -1 has the same bits as
     * 0xFFFFFFFF, the value of opaque WHITE, so NONE must be told apart by comparing the constant,
     * as the editor does, and never by hex.
     */
    public static enum Color {

        NONE(-1),
        COLOR_01(android.graphics.Color.BLACK),
        COLOR_02(0xFF7F7F7F),
        COLOR_03(0xFF880015),
        COLOR_04(0xFFED1C24),
        COLOR_05(0xFFFF7F27),
        COLOR_06(0xFFFFF200),
        COLOR_07(0xFF22B14C),
        COLOR_08(0xFF00A2E8),
        COLOR_09(0xFF3F48CC),
        COLOR_10(0xFFA349A4),
        COLOR_11(android.graphics.Color.WHITE),
        COLOR_12(0xFFC0C0C0),
        COLOR_13(0xFFB97A57),
        COLOR_14(0xFFFFAEC9),
        COLOR_15(0XFFFFC90E),
        COLOR_16(0XFFEFE4B0),
        COLOR_17(0XFFB5E61D),
        COLOR_18(0XFF99D9EA),
        COLOR_19(0XFF7092BE),
        COLOR_20(0XFFC8BFE7);

        private int hex;

        Color(int hex) {
            this.hex = hex;
        }

        public int hex() {
            return this.hex;
        }
    }

    /**
     * id() gives a drawable resource id; NONE's 0 is not a resource.
     */
    public static enum Pattern {

        NONE(0),
        PATTERN_01(R.drawable.pattern_01),
        PATTERN_02(R.drawable.pattern_02),
        PATTERN_03(R.drawable.pattern_03),
        PATTERN_04(R.drawable.pattern_04),
        PATTERN_05(R.drawable.pattern_05),
        PATTERN_06(R.drawable.pattern_06),
        PATTERN_07(R.drawable.pattern_07),
        PATTERN_08(R.drawable.pattern_08),
        PATTERN_09(R.drawable.pattern_09),
        PATTERN_10(R.drawable.pattern_10);

        private int id;

        Pattern(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }

    public static enum Effect {

        NONE,
        ORIGINAL,
        VIGNETTE,
        CONTRAST,
        SEPIA,
        BLACK_WHITE,
        SHARPEN;
    }
}
