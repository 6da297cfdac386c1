/*
 * Shows a square preview of a WTEditor inside an ImageView. setTheme draws the editor's current
 * preview() at once and registers an edit listener, so the bitmap from each later edit replaces
 * the image. Both paths pass the bitmap through GraphicUtils.getRoundedCornerBitmap with 10.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;

/**
 * 썸네일 전용 이미지뷰 오버라이드
 *
 */
public class WTPreviewer extends ImageView{
	private Context context;
	private WTEditor theme;
	public WTPreviewer(Context context) {
		super(context);
		initialize(context);
	}

	public WTPreviewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	public WTPreviewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public WTEditor getTheme() {
		return theme;
	}
	public void setTheme(WTEditor theme) {
		this.theme = theme;
		this.theme.setOnEditListener(new WTEditor.OnEditListener() {
			@Override
			public void onEdited(Bitmap preview) {
				WTPreviewer.this.setImageBitmap(GraphicUtils.getRoundedCornerBitmap(preview, 10));
			}
		});
		setImageBitmap(GraphicUtils.getRoundedCornerBitmap(theme.preview(), 10));
	}
	
	private void initialize(Context context) {
		// FIT_CENTER keeps the whole preview visible and letterboxes it inside the square that
		// onMeasure sets.
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides take the smaller offered size, so an offer of 300 wide by 500 high measures
		// 300 by 300.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
    }

}
