/*
 * Shows a watch bitmap in a frameless, translucent dialog with zoom-in, zoom-out and close
 * buttons. The bitmap arrives through the constructor. onCreateView wires the buttons, and every
 * scale change goes through applyView, which draws a scaled copy and enables or dims the zoom
 * buttons so the scale stays between minScale and maxScale. currentScale is the state that the
 * click handlers and applyView share.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;

public class DfPreviewWatch extends Df {

	private ImageView previewWT;
	private Bitmap bitmap;
	private ImageButton previewZoomIn;
	private ImageButton previewZoomOut;
	/**
	 * Scale factors applied to the original bitmap. Each zoom tap moves currentScale by 0.1 within
	 * this 0.3 to 1.0 range, starting at 0.6.
	 */
	private float currentScale=0.6f;
	private float maxScale=1.0f;
	private float minScale=0.3f;
	private WTEditor cwt;
	
	public DfPreviewWatch() { }

	/**
	 * Only this constructor supplies a bitmap. An instance built with the no-argument constructor,
	 * as when the framework recreates the fragment, has none.
	 */
	public DfPreviewWatch(Bitmap bitmap){
		this.bitmap=bitmap;
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
		
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// applyView cannot run without a bitmap, so in that case the view comes from closeRestored
		// instead of the layout.
		if (bitmap == null) return closeRestored();
		View view=inflater.inflate(R.layout.df_preview_watch, container,false);
		
	    previewWT=(ImageView)view.findViewById(R.id.previewW);
	    // Posted so the first scaling runs after onCreateView returns, by which time both zoom
	    // buttons below have been looked up for applyView to update.
	    previewWT.post(new Runnable() {
			@Override
			public void run() {
				applyView(currentScale);
			}
		});
	    previewZoomIn=(ImageButton)view.findViewById(R.id.previewZoomIn);
	    previewZoomOut=(ImageButton)view.findViewById(R.id.previewZoomOut);
	    
	    previewZoomIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores the tap once the upper bound is reached, and applyView also disables the
				// button at that point.
				if(currentScale<maxScale){
					currentScale+=0.1f;
					applyView(currentScale);
					
					
				}	
				
				
			}
		});
	    
	    previewZoomOut.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				if(currentScale>minScale){
					currentScale-=0.1f;
					applyView(currentScale);			
				
				}	
				
				
			}
		});
	    
		view.findViewById(R.id.previewClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		
		return view;
	}
	
	
	/**
	 * Always scales the untouched original rather than the previous preview, so repeated zooms do
	 * not compound. A 400×400 source at scale 0.6 gives a 240×240 copy.
	 */
	private void applyView(float scale){
		
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale); 
		Bitmap resizedBitmap =Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 		
		previewWT.setImageBitmap(resizedBitmap);
	
		// Reads the field rather than the argument; every call in this class passes currentScale,
		// so the two agree. A disabled button is dimmed to half alpha, and the middle branch
		// restores both buttons to full.
		if(currentScale>=maxScale){
			previewZoomIn.setEnabled(false);
			previewZoomIn.setAlpha(0.5f);
			previewZoomOut.setEnabled(true);
			
		}else if(currentScale<=minScale){
			previewZoomIn.setEnabled(true);
			previewZoomOut.setEnabled(false);
			previewZoomOut.setAlpha(0.5f);
			
			
			
		}else{
			previewZoomIn.setEnabled(true);
			previewZoomOut.setEnabled(true);
			previewZoomOut.setAlpha(1.0f);
			previewZoomIn.setAlpha(1.0f);
		}
		
		
			
		
	}
	
}
