/*
 * Lets the user change the color and transparency of one part of a theme being edited: the
 * background, the frame, the clock hands or a digital number set, depending on EditMode and the
 * theme's type. The constructor keeps the live WTEditor and a copy of it. Every control edits the
 * live theme directly. Apply passes the live theme to AvThemeEditor.onMainPreviewResult, and
 * cancel passes the copy taken at opening; both then dismiss. The transparency counter moves in
 * steps of 5 between 0 and 100. The grid shows each WT.Color except NONE as a rounded swatch.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galletro.android.gearfit.watchstyler.Av;
import com.galletro.android.gearfit.watchstyler.AvThemeEditor;
import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.AWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.DWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WTPreviewer;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;

import java.util.ArrayList;

public class DfEditColor extends Df {
	/**
	 * cwt is changed in place by every control. cwtCopy is taken in the constructor and handed
	 * back on cancel.
	 */
	private WTEditor cwt, cwtCopy;
	private WT.EditMode mode;

	private WTPreviewer editColorPreviewIv;
	private GridView editColorColorGv;
	
	private EFTextView editColorTransparencyTv;
	private ImageButton editColorTransparencyIncIb, editColorTransparencyDecIb;

	public DfEditColor() { }

	/**
	 * If copy() throws CloneNotSupportedException, the stack trace is printed and cwtCopy stays
	 * null.
	 */
	public DfEditColor(WTEditor theme, WT.EditMode mode) {
		this.cwt = theme;
		this.mode = mode;
        
        try {
            cwtCopy = cwt.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}
	
	@Override
	public void show (FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cwt is null only when the framework re-created the dialog through the empty constructor.
		if (cwt == null) return closeRestored();
		View view = inflater.inflate(R.layout.df_editor_color, container, false);

		editColorPreviewIv = (WTPreviewer)view.findViewById(R.id.editColorPreviewIv);
        editColorPreviewIv.setTheme(cwt);

		// setBackground exists from API 16 (Jelly Bean), and older devices use
		// setBackgroundDrawable. Both calls clear the preview's background.
		if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
			editColorPreviewIv.setBackground(null);
		} else {
			editColorPreviewIv.setBackgroundDrawable(null);
		}
		editColorColorGv = (GridView)view.findViewById(R.id.editColorColorGv);
		
		editColorTransparencyTv = (EFTextView)view.findViewById(R.id.editColorTransparencyTv);
		
		editColorTransparencyIncIb = (ImageButton)view.findViewById(R.id.editColorTransparencyIncIb);
		editColorTransparencyDecIb = (ImageButton)view.findViewById(R.id.editColorTransparencyDecIb);
		
		editColorTransparencyIncIb.setOnClickListener(editColorClick);
		editColorTransparencyDecIb.setOnClickListener(editColorClick);

		// The counter starts from the transparency that the edited part already has.
		float current;
		if(mode.equals(WT.EditMode.EDIT_BACKGROUND)) {
			current = cwt.getBackgroundTransparency();
		} else if(cwt.getType() == WT.DIGITAL) {
			current = ((DWTEditor)cwt).getNumSetTransparency();
		} else {
			// Any theme that is not DIGITAL is read as an AWTEditor here. EDIT_FRAME reads the
			// frame transparency, and any other mode reads the clock-hands transparency.
			current = mode.equals(WT.EditMode.EDIT_FRAME) ? ((AWTEditor)cwt).getFrameTransparency() : ((AWTEditor)cwt).getClockHandsTransparency();
		}
		// Theme transparency is a fraction from 0 to 1 and is turned into a percent, for example
		// 0.35 × 100 rounds to 35.
		setTransparentValue(Math.round(current * 100));
		
		view.findViewById(R.id.editColorApplyIb).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AvThemeEditor)getAv()).onMainPreviewResult(cwt);
				dismissAllowingStateLoss();
			}
		});
		
		view.findViewById(R.id.editColorCancelIb).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AvThemeEditor)getAv()).onMainPreviewResult(cwtCopy);
				dismissAllowingStateLoss();
			}
		});
		
		// Every WT.Color value except NONE becomes a grid item, in enum order.
		WT.Color[] colors = WT.Color.values();
		ArrayList<Object> colorItems = new ArrayList<Object>();
		for(WT.Color color : colors) {
			if(color != WT.Color.NONE) {
				colorItems.add(color);
			}
		}
		
		colorAdapter = new Adapter(colorItems, false);
		editColorColorGv.setAdapter(colorAdapter);

		// Back presses and outside taps do nothing, so the dialog ends only through apply or
		// cancel.
		setCancelable(false);

		return view;
	}
	
	
	/**
	 * Moves the counter and writes the new value to the theme immediately, not only on apply.
	 */
	View.OnClickListener editColorClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.editColorTransparencyIncIb:
				// The guards stop the counter at 100 and 0, and setTransparentValue also disables
				// the button at each end.
				if(transparentValue < 100) {
					setTransparentValue(transparentValue +5);
				}
				break;
			case R.id.editColorTransparencyDecIb:
				if(transparentValue > 0) {
					setTransparentValue(transparentValue -5);
				}
				break;
			}
			
			// The value is divided into 0..1 before use. For example, 35 becomes 0.35. Theme types
			// other than ANALOG and DIGITAL are left unchanged.
			if(mode.equals(WT.EditMode.EDIT_BACKGROUND)) {
				cwt.editTransparency(transparentValue / 100f);
			} else {
				// Outside background mode, ANALOG themes use the generic editTransparency, while
				// DIGITAL themes edit the number set.
				if(cwt.getType() == WT.ANALOG) {
					cwt.editTransparency(transparentValue / 100f);
				} else if(cwt.getType() == WT.DIGITAL) {
					((DWTEditor)cwt).editNumSetTransparency(transparentValue / 100f);
				}
			}
		}
	};

	/**
	 * Percent in 0..100, moved in steps of 5. It starts from the theme's value for the edited part,
	 * which onCreateView also writes to the label.
	 */
	private int transparentValue;
	/**
	 * Stores the percent, shows it, and enables the two buttons so that Inc is off at exactly 100
	 * and Dec is off at exactly 0. For example, 5 leaves both on and 0 turns Dec off. It does not
	 * write to the theme; the callers do that.
	 */
	private void setTransparentValue(int value) {
		transparentValue = value;

		editColorTransparencyTv.setText(String.valueOf(transparentValue));

		if(transparentValue == 100) {
			editColorTransparencyIncIb.setEnabled(false);
			editColorTransparencyDecIb.setEnabled(true);
		} else if(transparentValue == 0){
			editColorTransparencyIncIb.setEnabled(true);
			editColorTransparencyDecIb.setEnabled(false);
		} else {
			editColorTransparencyIncIb.setEnabled(true);
			editColorTransparencyDecIb.setEnabled(true);
		}
	}
	
	
	
	
	
	/********************************
	 *				색상 관련
	 ********************************/
	public class ViewHolder {
		public LinearLayout layout;
		public ImageView imageView;
		/**
		 * The WT.Color drawn in this cell, which colorListItemClick reads back when the cell is
		 * tapped.
		 */
		public Object key;
	}

	Adapter colorAdapter = null;
	/**
	 * Supplies one square swatch per color, Av.cellWidth_10x1 pixels on each side.
	 */
	class Adapter extends BaseAdapter {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		boolean isPatternAdapter = false;

		LayoutInflater mInflater;
		public Adapter(ArrayList<Object> datas, boolean isPattern) {
			isPatternAdapter = isPattern;
			this.datas = datas;
			opts.inSampleSize = 8;

			// This needs the fragment to be attached to an activity, which holds when the adapter
			// is built in onCreateView.
			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		ArrayList<Object> datas;
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable ids, so every position reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			View v = null;
			// A recycled cell already has its holder in the tag, so only a new cell is inflated
			// and sized.
			if( convertView == null ){
				v = mInflater.inflate(R.layout.df_editor_select_list_item, null);
				vh = new ViewHolder();

				v.setLayoutParams(new AbsListView.LayoutParams(
								Av.cellWidth_10x1, Av.cellWidth_10x1));

				vh.layout = (LinearLayout)v.findViewById(R.id.editorSeletItemRl);
				vh.imageView = (ImageView)v.findViewById(R.id.editorSeletItemIv);
				v.setTag(vh);
			} else {
				v = convertView;
				vh = (ViewHolder)v.getTag();
			}

			ImageView targetView = vh.imageView;

			Object key = getItem(position);
			// A new bitmap is filled and rounded on every call, including for recycled cells, so
			// each swatch is redrawn as the grid scrolls.
			Bitmap bitmap = Bitmap.createBitmap(Av.cellWidth_10x1, Av.cellWidth_10x1, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);

			canvas.drawColor(((WT.Color)key).hex());

			targetView.setImageBitmap(GraphicUtils.getRoundedCornerBitmap(bitmap, 15));
			vh.layout.setBackgroundResource(R.drawable.selector_edit_btn_round_01);
			vh.key = key;

			v.setTag(vh);
			// The click listener finds the color through this tag, so the tag must be set before
			// the cell can be tapped.
			v.setOnClickListener(colorListItemClick);

			return v;
		}
	}


	/**
	 * Writes the tapped color to the part chosen by mode. In background mode the counter and the
	 * theme's transparency are first reset to 0, so a new background color always starts at 0.
	 */
	View.OnClickListener colorListItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mode.equals(WT.EditMode.EDIT_BACKGROUND)) {
				transparentValue = 0;
				setTransparentValue(transparentValue);
				cwt.editTransparency(transparentValue / 100f);
				cwt.editColor((WT.Color)((ViewHolder)v.getTag()).key);
			} else {
				//NumSet이나 수정
				if(cwt.getType() == WT.ANALOG) {
					// ANALOG themes use the generic editColor, and DIGITAL themes set the
					// number-set color. Other theme types ignore the tap.
					cwt.editColor((WT.Color)((ViewHolder)v.getTag()).key);
				} else if(cwt.getType() == WT.DIGITAL) {
					((DWTEditor)cwt).editNumSetColor((WT.Color)((ViewHolder)v.getTag()).key);
				}
			}
		}
	};

}
