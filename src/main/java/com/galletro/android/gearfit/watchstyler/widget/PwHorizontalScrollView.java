/*
 * Shows a popup strip of background thumbnails for the theme in cwt, at a fixed offset below the
 * top of the activity window. newInstance fixes the static size and stores the popup in Pw's
 * static slot. The constructor builds the strip through initLayout and setListView. setListView
 * picks the background set by clock type and orientation, and setListItemView builds one item view
 * per entry. Tapping an item moves the selection, writes that background into cwt and hands cwt
 * back to the hosting AvThemeEditor.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galletro.android.gearfit.watchstyler.Av;
import com.galletro.android.gearfit.watchstyler.AvThemeEditor;
import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Set;

public class PwHorizontalScrollView extends Pw {

	/**
	 * Static so that newInstance can set them before the super call, which cannot read instance
	 * fields. Calling the constructor directly uses whatever values were set last, which is 0
	 * before the first newInstance.
	 */
	private static int width;
	private static int height;
	private HorizontalScrollView editListItemHs;
	private LinearLayout editListItemLl;
	private LinearLayout editListItem;
	private ArrayList<View> listItems;
	/**
	 * Shadows the context field inherited from Pw; the methods here read this one.
	 */
	private Activity context;
	/**
	 * Background entries in display order. A view's ItemViewHolder.position indexes this list.
	 */
	private ArrayList<Object> listKeys;
	private Matrix matrix;
	private WTEditor cwt;
	
	public static PwHorizontalScrollView newInstance(Activity context, WTEditor cwt) {
		width=Av.width;
		height = GraphicUtils.dipToPx(context, 88.0f);
		// Storing the popup in Pw's static pw lets dismissPw close it. Pw's constructor has
		// already dismissed any earlier popup that was still showing.
		pw = new PwHorizontalScrollView(context, cwt);
		return (PwHorizontalScrollView)pw;
	}
	
	public PwHorizontalScrollView(Activity context, WTEditor cwt) {
		// Field initializers such as lastSelectKey run after this call returns and before the
		// lines below.
		super(context, createView(context), width, height);
		
		this.context = context;
		this.cwt=cwt;
		initLayout(context, getContentView());
		
	}
	
	@Override
	public void show(View anchor) {
		
		// The anchor argument is not used. The popup sits at x 0, 76.66 dp down from the top of
		// the decor view.
		int top = GraphicUtils.dipToPx(context, 76.66f);
		
		showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, top);
	}

	private static View createView(Activity context) {
		return context.getLayoutInflater().inflate(R.layout.pw_horizontal_scroll_view, null);
	}
	
	private void initLayout(Activity context,View view){
		
		editListItemLl=(LinearLayout)view.findViewById(R.id.editListItemLl);
		editListItemHs=(HorizontalScrollView)view.findViewById(R.id.editListItemHs);
		editListItem=(LinearLayout)view.findViewById(R.id.editListItem);
		editListItemHs.setHorizontalScrollBarEnabled(false);
		
		// The current background's id marks which thumbnail starts out selected.
		lastSelectKey=cwt.getBackground().id();
		setListView();
	}

	public synchronized void setListView(){
		
		// One Matrix is shared by every getMatrixRotate call during a build.
		matrix=new Matrix();
		listKeys=new ArrayList<Object>();
		listItems=new ArrayList<View>();
		// Clearing the old views and starting fresh lists keeps listKeys, listItems and the child
		// order in step.
		editListItem.removeAllViews();
		editListItemHs.scrollTo(0, 0);
		editListItemLl.setBackground(context.getResources().getDrawable(R.color.bg_background));
		
		Set<WT.Background> list=null;
		// Each clock type is split by orientation into one of four sets, and any orientation other
		// than HORIZONTAL takes the vertical set. For example, a digital vertical theme shows
		// dvSet.
		switch (cwt.getType()) {
		case WT.ANALOG:
			if(cwt.getOrientation()==WT.HORIZONTAL){
				list = WT.Background.ahSet();
			}else{
				list = WT.Background.avSet();
			}		
			break;
		case WT.DIGITAL:
			if(cwt.getOrientation()==WT.HORIZONTAL){
				list = WT.Background.dhSet();
			}else{
				list = WT.Background.dvSet();
			}		
			break;
		default:
			break;
		}
		
		// cwt.getType() must be ANALOG or DIGITAL; for any other value list is still null here.
		for(WT.Background background:list){
			listKeys.add(background);
		}
		
		// listItems was just emptied, so each call inflates a new view and appends it. Index p in
		// listItems, listKeys and the strip therefore refers to the same background.
		for(int p=0;p<listKeys.size();p++){
			setListItemView(p);
		}
		
		editListItemHs.smoothScrollTo(0,0);	
	}
	
	
	
	public synchronized void setListItemView(int position){
		
		View view=null;
		ItemViewHolder vh=null;
		
		if(listItems.size()>position&&listItems.get(position)!=null){
			view=listItems.get(position);
			view.setVisibility(View.VISIBLE);
			vh=(ItemViewHolder)view.getTag();
		}else{
			view=context.getLayoutInflater().inflate(R.layout.item_edit_list, null);
			
			// Each item is sized to Av's 2x1 cell dimensions.
			view.setLayoutParams(new AbsListView.LayoutParams(Av.cellWidth_2x1, Av.cellHeight_2x1));
			vh=new ItemViewHolder();
			vh.frameLayout=(FrameLayout)view.findViewById(R.id.editListItemLl);
			vh.imageView=(ImageView)view.findViewById(R.id.editListItemIv);
			vh.imageViewBack=(ImageView)view.findViewById(R.id.editListBackIv);
			listItems.add(view);
		}

		vh.position=position;
		
		Object key=listKeys.get(position);
		
		if(listKeys.size()>=position){
	
			Bitmap bitmap=null;
			
			if(!listKeys.isEmpty()){
				// The thumbnail is decoded from the background's resource id and passed through
				// getMatrixRotate with the theme's orientation.
				Bitmap oriBitmap=BitmapFactory.decodeResource(context.getResources(), ((WT.Background)key).id());
				bitmap = GraphicUtils.getMatrixRotate(cwt.getOrientation(), oriBitmap, matrix);
				
			}else{
				bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.img_sub_thumbrounding_none);
			}
			
			vh.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			vh.imageView.setImageBitmap(bitmap);
			
			vh.imageViewBack.setImageResource(R.drawable.selector_edit_bg_round);
				
		
			// Only the item whose id equals lastSelectKey is selected. It becomes lastSelect, so
			// the next tap can clear it.
			if(lastSelectKey!=((WT.Background)key).id()){			
				view.setSelected(false);				
			}else{
				lastSelect=view;
				view.setSelected(true);
			}
			
			view.setOnClickListener(onItemClick);
			view.setTag(vh);
			
			// Inserted at its own index. Positions are built in ascending order, so this is the
			// end of the strip.
			editListItem.addView(view, position);
		
		}
				
	}
	
	View.OnClickListener onItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			ItemViewHolder vh=(ItemViewHolder)v.getTag();
			// vh.position indexes listKeys, so item views and listKeys must come from the same
			// build.
			Object key=listKeys.get(vh.position);
			
			if(lastSelect!=null){
				lastSelect.setSelected(false);
			}
			
			v.setSelected(true);
			lastSelect=v;
			lastSelectKey=((WT.Background)key).id();
			// The cast requires the popup's activity to be an AvThemeEditor. cwt, now holding the
			// new background, is passed back to it.
			cwt.editBackground((WT.Background)key);
			((AvThemeEditor)context).onMainPreviewResult(cwt);
		}
	};

	private class ItemViewHolder {
		public FrameLayout frameLayout;
		public ImageView imageView;
		public ImageView imageViewBack;
		public int position;
	}
	
	/**
	 * Field initializers run before the constructor body, so the -1 below is in place before
	 * initLayout overwrites it with the current background's id.
	 */
	private View lastSelect=null;
	private int lastSelectKey=-1;
}
