/*
 * Shows the stored watch themes as a list of rotated thumbnails and lets the user pick one to
 * apply. onCreate wires the apply and add buttons and, when themes exist, previews the saved theme
 * from its JSON. The ThemesList adapter loads clock names off the main thread and is attached to
 * the list on each resume. A row click loads that theme's id, orientation, type and name into the
 * activity's fields through getDBData, previews it, and shows the apply button 500 ms later.
 * Confirming the alert passes the chosen position and id to setSaveDataPre and closes the screen.
 */
package com.galletro.android.gearfit.watchstyler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;
import com.galletro.android.gearfit.watchstyler.widget.EFTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvThemeSetting extends Av {
	private ListView settingThemeLv;
	private ImageView settingBackIv;
	private ImageView settingItemIv;
	private ImageView settingAlppyIv;
	private EFTextView settingApplyThemeTitleTv;

    /**
     * Filled by getDBData for the clicked row, or in onCreate from the saved theme; themePos and
     * themeDBID are the values the apply confirmation saves.
     */
    private int themePos;
    private int themeDBID;
	private int themeOrientation;
	private int themeType;
	private String themeName;
	
	private ThemesList themesAdapter = null;
	// 현재 테마
	private JSONObject object = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_theme_setting);
        
        settingApplyThemeTitleTv = (EFTextView) findViewById(R.id.settingApplyThemeTitleTv);
		settingItemIv = (ImageView) findViewById(R.id.settingItemIv);
		settingBackIv = (ImageView) findViewById(R.id.settingBackIv);	
		settingAlppyIv = (ImageView) findViewById(R.id.settingAlppyIv);
		// Hidden until a row is clicked and onItemClick makes it visible, so nothing can be
		// applied before a theme has been chosen.
		settingAlppyIv.setVisibility(View.GONE);
		
		settingAlppyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new alert is built and opened only while df is null; a tap made while df is
				// already set does nothing.
				if (df == null) {
					/* Alert 창 Open */
					df = new DfAlert(DfAlert.AlertType.SETTING_APPLY, new DfAlert.ClosedAlertListener() {
						@Override
						public void onClosedResult(boolean isOk, DfAlert alert) {
							if (isOk) {
								// themePos and themeDBID hold whatever the last row click loaded
								// through getDBData.
								setSaveDataPre(themePos, themeDBID);
								finish();
							}
							// Runs for both answers; allowing state loss keeps the dismissal from
							// throwing if the activity's state has already been saved.
							alert.dismissAllowingStateLoss();
						}
					});
					openDf(df);
				}
			}
		});
		
		// 테마 추가
		findViewById(R.id.settingAddItemIb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(df == null){

					df = new DfThemeCreate();
					openDf(df);
				}			
			}
		});	
		
		// 저장된 값이 있을 시 현재 기어핏에 있는 테마
        if(watchThemes.size() != 0) {
        	settingApplyThemeTitleTv.setText(R.string.WATCH_THEME_CURRENTLY);
        	String savedTheme = PreferenceUtils.getString(getApplicationContext(), GUIDE_KEY.SAVED_THEME);
    		String saveTheme = PreferenceUtils.getString(getApplicationContext(), GUIDE_KEY.SAVE_THEME);
    		
    		if(savedTheme != null) {
    			try {
    				object = new JSONObject(savedTheme != null ? savedTheme : saveTheme);
    				// If the JSON is malformed the exception is only printed, and the fields keep
    				// their defaults at this point, so themeName can still be null.
    				themeOrientation = object.getInt("orientation");
    				themeType = object.getInt("type");
    				themeName = object.getString("name");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    			// Thumbnails are stored per theme name, so a theme named Blue is looked up as
    			// ThumbNail/Blue.png under the app's files directory.
    			String path = "file:///" + getFilesDir() + "/ThumbNail/" + themeName + ".png";	
    			settingItemIv.setImageBitmap(GraphicUtils.getMatrixRotate(themeOrientation, imgLoader.loadImageSync(path, options), matrix));
    		}	
        }
		
		// 테마 리스트
        settingThemeLv = (ListView) findViewById(R.id.settingThemeLv);
		// Constructing the adapter starts its background name load at once, but the adapter is
		// attached to the list only in onResume.
		themesAdapter = new ThemesList(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is set again on every resume, and setThemes notifies the list when the
		// loader delivers the names later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				settingThemeLv.post(new Runnable() {
					@Override
					public void run() {
						settingThemeLv.setAdapter(themesAdapter);
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgLoader.clearMemoryCache();
		
		// A loader that is still running is cancelled with interruption. Once an AsyncTask is
		// cancelled, onPostExecute is not called, so setThemes never reaches the adapter of a
		// destroyed screen.
		AsyncTask<Void, Void, List<String>> themesLoader = themesAdapter.getLoader();
		if (themesLoader.getStatus() == AsyncTask.Status.RUNNING)
			themesLoader.cancel(true);
	}

	View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			settingApplyThemeTitleTv.setText(R.string.WATCH_THEME_SELECT);
			// The holder's position was rewritten by the last getView, so a recycled row reports
			// the index it currently shows.
			ItemViewHolder vh = (ItemViewHolder) view.getTag();
			themePos = vh.position;
			
			// Loads themeDBID, themeOrientation, themeType, themeName and object from watchThemes
			// at that index before the preview below uses them.
			getDBData(themePos);
			
			// 클릭한 테마를 표시하고 적용 버튼을 VISIBLE 시킴
			String path = "file:///" + getFilesDir() + "/ThumbNail/" + themeName + ".png";	
			settingItemIv.setImageBitmap(GraphicUtils.getMatrixRotate(themeOrientation, imgLoader.loadImageSync(path, options), matrix));
			
            // Each click posts one more delayed show; extra posts only set the same visibility
            // again.
            handler.postDelayed(new Runnable() {       
                @Override     
                public void run() { 
                	settingAlppyIv.setVisibility(View.VISIBLE);
                }
            }, 500);
		}
	};

	/**
	 * key is an index into watchThemes, not a database id, and an index outside the list throws
	 * because only JSONException is caught. On a JSON error the id is already updated, while later
	 * fields may keep the previous theme's values.
	 */
	public void getDBData(int key) {
		try {
			themeDBID =  watchThemes.get(key).getId();
			object = new JSONObject(watchThemes.get(key).getClockTheme());
			themeOrientation = object.getInt("orientation");
			themeType = object.getInt("type");	
			themeName = object.getString("name");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Kept in each row view's tag so the child views are not looked up again; position is
	 * overwritten on every bind.
	 */
	private class ItemViewHolder {
		public ImageView imageView;
		public ImageView imageViewBack;
		public FrameLayout frameLayout;
		public int position;
	}

	class ThemesList extends BaseAdapter {
		/**
		 * Stays null until the loader's result arrives; getCount reports 0 until then, so the list
		 * asks for no rows.
		 */
		private List<String> themeNames;
		private Context context;
		private LayoutInflater inflater;
		private AsyncTask<Void, Void, List<String>> themesLoader;
		
		public ThemesList(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Names are copied from watchThemes in list order on a pool thread. onPostExecute then
			// hands them to setThemes on the main thread, which refreshes the list.
			themesLoader = new AsyncTask<Void, Void, List<String>>() {
				@Override
				protected List<String> doInBackground(Void... params) {
					List<String> resultThemes = new ArrayList<String>();
					for(WatchTheme wt : watchThemes) {
						resultThemes.add(wt.getClockName());
					}
					return resultThemes;
				}

				@Override
				protected void onPostExecute(List<String> resultThemes) {
					setThemes(resultThemes);
				}
				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		public void setThemes(List<String> themes) {
			themeNames = themes;
			notifyDataSetChanged();
		}
		
		public List<String> getList(){
			return themeNames;
		}
		
		public AsyncTask<Void, Void, List<String>> getLoader() {
			return themesLoader;
		}

		@Override
		public int getCount() {
			return themeNames != null ? themeNames.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return themeNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViewHolder vh = null;

			if (view == null) {
				// Inflating with a null parent drops the root's XML layout parameters, so
				// full-size AbsListView parameters are set explicitly below.
				view = inflater.inflate(R.layout.item_main_list, null);
				vh = new ItemViewHolder();

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT);

				view.setLayoutParams(layoutParams);

				vh.frameLayout = (FrameLayout) view.findViewById(R.id.mainListItemLl);
				vh.imageView = (ImageView) view.findViewById(R.id.mainListItemIv);
				vh.imageViewBack = (ImageView)view.findViewById(R.id.mainListBackIv);
				vh.imageViewBack.setImageResource(R.drawable.selector_main_list_round);

				// One shared listener serves every row and tells rows apart by the holder in the
				// tag.
				view.setOnClickListener(onItemClick);
				view.setTag(vh);
			} else {
				vh = (ItemViewHolder) view.getTag();
			}

			vh.position = position;

			String name = themeNames.get(vh.position) + ".png";
			String path = "file:///" + getFilesDir() + "/ThumbNail/" + name;
			
			// Names and watchThemes share indexes because the names were copied from watchThemes
			// in order. For example, position 2 reads the third name's PNG and the third theme's
			// orientation.
			int orientation = watchThemes.get(vh.position).getClockOrientation();
			
			vh.imageView.setImageBitmap(GraphicUtils.getMatrixRotate(orientation, imgLoader.loadImageSync(path, options), matrix));

			view.setTag(vh);
			return view;
		}
	}
}
