/*
 * Applies one background effect to every pixel of a bitmap and returns the result as a new mutable
 * bitmap. The pixels are read once into an input array, and each output pixel is computed from
 * that array into a second array, so no effect ever reads a pixel it has already changed.
 * Vignette, contrast, sepia, black-and-white and sharpen each have a case in one switch. Three
 * small helpers do the per-channel arithmetic, and every channel result is clamped to 0..255.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Background effects. Each one returns a new ARGB_8888 bitmap of the source's size, computed from
 * its pixels; the source keeps its pixels and alpha is carried over unchanged.
 */
public class Filterz {

    /**
     * The effect is chosen per pixel inside the loop rather than once outside it, so the same
     * alpha split and index arithmetic serve every case. Any effect without a case copies the
     * source pixel through unchanged.
     */
    public static Bitmap applyEffect(Bitmap src, WT.Effect effect) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        // Stride w with offset 0 lays the rows out back to back, which is why a pixel's index is y
        // * w + x further down.
        src.getPixels(in, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Sharpen reads its neighbours from in, never from out. Writing into a separate
                // array keeps a neighbour's already-sharpened value from feeding back into the
                // next pixel.
                int i = y * w + x;
                int c = in[i];
                int a = Color.alpha(c), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                switch (effect) {
                    case VIGNETTE:
                        // Full brightness at the centre, falling to 30% in the corners.
                        float dx = (x - w / 2f) / (w / 2f), dy = (y - h / 2f) / (h / 2f);
                        // dx and dy run from -1 to 1 across the image. At the middle of the right
                        // edge dx = 1 and dy = 0, so the sum is 0.5 and f = 1 - 0.7 * 0.5 = 0.65.
                        // The min keeps f from dropping below 0.3.
                        float f = 1f - 0.7f * Math.min(1f, (dx * dx + dy * dy) / 2f);
                        out[i] = Color.argb(a, (int) (r * f), (int) (g * f), (int) (b * f));
                        break;
                    case CONTRAST:
                        out[i] = Color.argb(a, contrast(r), contrast(g), contrast(b));
                        break;
                    case SEPIA:
                        // Sepia is the grey level shifted warm. For s = 100 the channels are 140,
                        // 120 and 80. Near the ends of the range clamp flattens them, so s = 240
                        // gives 255, 255, 220.
                        int s = grey(r, g, b);
                        out[i] = Color.argb(a, clamp(s + 40), clamp(s + 20), clamp(s - 20));
                        break;
                    case BLACK_WHITE:
                        int k = grey(r, g, b);
                        out[i] = Color.argb(a, k, k, k);
                        break;
                    case SHARPEN:
                        // 3x3 kernel: 5 times the pixel less its four neighbours, edges repeated.
                        int up = in[Math.max(y - 1, 0) * w + x], down = in[Math.min(y + 1, h - 1) * w + x];
                        // Indices are clamped at the border, so on the first column left is the
                        // pixel itself. In a flat area 5c - 4c = c and the pixel comes out
                        // unchanged.
                        int left = in[y * w + Math.max(x - 1, 0)], right = in[y * w + Math.min(x + 1, w - 1)];
                        out[i] = Color.argb(a,
                                clamp(5 * r - Color.red(up) - Color.red(down) - Color.red(left) - Color.red(right)),
                                clamp(5 * g - Color.green(up) - Color.green(down) - Color.green(left) - Color.green(right)),
                                clamp(5 * b - Color.blue(up) - Color.blue(down) - Color.blue(left) - Color.blue(right)));
                        break;
                    default:
                        out[i] = c;
                        break;
                }
            }
        }
        // Bitmap.createBitmap from an int array returns an immutable bitmap, so copy(..., true) is
        // what makes the returned bitmap mutable.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int grey(int r, int g, int b) {
        // Luma weights that add up to one, so grey stays inside 0..255 for in-range channels and
        // needs no clamp.
        return (int) (0.299f * r + 0.587f * g + 0.114f * b);
    }

    private static int contrast(int c) {
        // Stretches the distance from mid-grey by 1.5. 200 becomes 72 * 1.5 + 128 = 236, and 40
        // becomes -88 * 1.5 + 128 = -4, which clamps to 0.
        return clamp((int) ((c - 128) * 1.5f + 128));
    }

    private static int clamp(int c) {
        // Pins any int into one colour channel's 0..255 range. Values below 0 become 0 and values
        // above 255 become 255.
        return Math.max(0, Math.min(255, c));
    }
}
