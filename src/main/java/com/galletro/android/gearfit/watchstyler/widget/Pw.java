package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The static pw holds the most recently created popup until it is dismissed through dismissPw. A
 * new popup dismisses it if it is still showing.
 */
public abstract class Pw extends PopupWindow {
	
	protected static Pw pw;
	protected Activity context;
	
	public Pw(Activity context, View contentView, int width, int height) {
		super(contentView, width, height);
		setFocusable(true);
		setOutsideTouchable(true);
		// Outside touches dismiss a PopupWindow only when a background drawable is set.
		setBackgroundDrawable(new ColorDrawable());
		
		// This runs before a subclass reassigns pw, so it sees the previous popup.
		if (isVisiblePw()) {
			dismissPw();
		}
		
		this.context = context;
	}
	
	public static boolean isVisiblePw() {
		return pw != null && pw.isShowing();
	}
	
	public static void dismissPw() {
		if (pw == null) return;
		pw.dismiss();
		// Once dismissed the popup is let go, with the activity that it holds.
		pw = null;
	}

	public abstract void show(View anchor);
}
