/*
 * An EditText that, when inflated from XML with the ExternalFont attribute set, switches to the
 * typeface named by that attribute's string resource, obtained through TextUtils.getTypeface.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.util.TextUtils;

public class EFEditText extends EditText{

	
	public EFEditText(Context context) {
		super(context);
	}
	
	public EFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor's preview. Only this constructor applies the font.
        if (!isInEditMode()) {
        	checkExternalFont(context, attrs);
		}
    }
	public EFEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private void checkExternalFont(Context context, AttributeSet attrs) {
		TypedArray arr= context.obtainStyledAttributes(attrs, R.styleable.ExternalFont);
		if (arr.hasValue(0)) {
			setTypeface(TextUtils.getTypeface(context, context.getString(arr.getResourceId(0, 0))));
		}
		// Recycled after reading, which returns the array to the shared pool.
		arr.recycle();
	}
}
