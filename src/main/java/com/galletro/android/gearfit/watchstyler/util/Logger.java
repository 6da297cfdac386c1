/*
 * Thin wrappers over System.out and android.util.Log that print only while LOGGABLE is true.
 * LOGGABLE is private, is set false here and is not assigned anywhere else in the class, so every
 * call returns without output.
 */
package com.galletro.android.gearfit.watchstyler.util;

import android.util.Log;

public class Logger {
	
	private static final String TAG = "devtag";
	private static boolean LOGGABLE = false;
	
	/**
	 * The s methods write to standard output instead of the Android log.
	 */
	public static void s(String msg){
		if(LOGGABLE){
			System.out.println(msg);
		}
	}
	public static void s(String msg, Throwable tr){
		if(LOGGABLE){
			System.out.println(msg);
			tr.printStackTrace();
		}
	}
	
	public static void i(String tagName, String msg){
		if(LOGGABLE){
			// A null message is logged as an empty string.
			Log.i(tagName, (msg==null?"":msg));
		}
	}
	
	public static void i(String tagName, String msg, Throwable tr){
		if(LOGGABLE){
			Log.i(tagName, (msg==null?"":msg), tr);
		}
	}
	
	public static void w(String tagName, String msg){
		if(LOGGABLE){
			Log.w(tagName, (msg==null?"":msg));
		}
	}
	
	public static void w(String tagName, String msg, Throwable tr){
		if(LOGGABLE){
			Log.w(tagName, (msg==null?"":msg), tr);
		}
	}
	
	public static void d(String msg){
		if(LOGGABLE){
			// Without a tag argument, d and e use the fixed tag devtag.
			Log.d(TAG, (msg==null?"":msg));
		}
	}
	
	public static void d(String tagName, String msg){
		if(LOGGABLE){
			Log.d(tagName, (msg==null?"":msg));
		}
	}
	
	public static void d(String tagName, String msg, Throwable tr){
		if(LOGGABLE){
			Log.d(tagName, (msg==null?"":msg), tr);
		}
	}
	
	public static void e(String msg){
		if(LOGGABLE){
			Log.e(TAG, (msg==null?"":msg));
		}
	}
	
	public static void e(String tagName, String msg){
		if(LOGGABLE){
			Log.e(tagName, (msg==null?"":msg));
		}
	}
	
	public static void e(String tagName, String msg, Throwable tr){
		if(LOGGABLE){
			Log.e(tagName, (msg==null?"":msg), tr);
		}
	}

}
