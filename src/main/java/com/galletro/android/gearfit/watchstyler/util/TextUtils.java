/*
 * Small text helpers: a lazily built cache of asset typefaces keyed by file name, time stamps
 * formatted in the current time zone, a reformatter for ten-character names and a null-or-empty
 * check.
 */
package com.galletro.android.gearfit.watchstyler.util;

import android.content.Context;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TextUtils {
	private static Map<String,Typeface> fonts = null;

	
	public static Typeface getTypeface(Context context, String fontName) {
		if (fonts == null) {
			fonts = new HashMap<String,Typeface>();
		}
		if (!fonts.containsKey(fontName)) {
			Typeface font = null;
			try {
				font = Typeface.createFromAsset(context.getAssets(), fontName);
			} catch(Exception e) {
				// A failed load returns null without caching anything, so the next call tries
				// again.
				return null;
			}
			if (font != null) {
				fonts.put(fontName, font);
			}
		}
		return fonts.get(fontName);
	}

	public static String getFormatName(String name){
		// The name needs at least ten characters or substring throws. "abcdefghij" becomes
		// "abcdef-gh:ij", and anything past the tenth character is dropped.
		String txtD = name.substring(0,6);
		String txtH = name.substring(6,8);
		String txtM = name.substring(8,10);
		return txtD + "-" + txtH +":"+txtM;
	}

	public static String getCurrentTime(){
		long time = System.currentTimeMillis();

		// Uses the default locale and time zone; the Hint form below stops at minutes.
		SimpleDateFormat dayTime = new SimpleDateFormat("yyMMdd-HH:mm:ss.SSS");
		String str = dayTime.format(new Date(time));
		return str;
	}

	public static String getCurrentTimeHint(){
		long time = System.currentTimeMillis();

		SimpleDateFormat dayTime = new SimpleDateFormat("yyMMdd-HH:mm");
		String str = dayTime.format(new Date(time));
		return str;
	}


	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

}
