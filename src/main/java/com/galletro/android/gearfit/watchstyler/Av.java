/*
 * Serves as the base activity that the other screens extend, holding shared state and helpers.
 * onCreate fetches the database provider once into a static field, loads the theme list from it,
 * sets up the image loader, and stores the screen width and height in static fields used for
 * sizing cells. Subclasses read watchThemes and imgLoader after calling super.onCreate, and they
 * show a Df through openDf after first assigning it to df. It also adds a help menu item, drops
 * touch events that carry more than one pointer, and can launch another app by its package name.
 */
package com.galletro.android.gearfit.watchstyler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.Df;
import com.galletro.android.gearfit.watchstyler.widget.DfHelp;

import java.util.List;

public class Av extends Activity {
    /**
     * DATABASE
     */
    public static DatabaseProvider dbProvider;
    /**
     * WATCHTHEME
     */
    public static Matrix matrix;
    /**
     * Filled from the default display size in each onCreate; because these are static, every
     * screen sees the values of the most recently created activity.
     */
    public static int width, height;
    /**
     * Fixed cell size in pixels, set in onCreate whatever the display size.
     */
    public static int cellWidth_2x1;
    public static int cellHeight_2x1;
    public static int cellWidth_10x1;
    /**
     * Package name whose launch intent loadFitManager requests.
     */
    public static final String FITMANAGER = "com.samsung.android.wms";
    /**
     * WATCHTHEME CREATE
     */
    protected WTEditor wtEditor;
    protected WT wt;
    protected WTEditor cwtEditor;
    protected WatchTheme watchTheme;
    /**
     * IMAGE LOADER
     */
    protected ImageLoader imgLoader;
    protected DisplayImageOptions options;
    /**
     * Loaded from the database in onCreate; the subclasses index it by list position.
     */
    protected List<WatchTheme> watchThemes;
    /**
     * MENU
     */
    private final int HELP = 6390;
    /**
     * UTIL
     */
    protected Handler handler = new Handler();
    /**
     * One Toast reused by showToast, so a new message replaces the text of the current one.
     */
    public Toast mToast = null;
    /**
     * Holds the Df currently opened; the subclasses create a new one only while this is null.
     */
    public Df df = null;

    public Df getDf() {
        return df;
    }

    public void setDf(Df df) {
        this.df = df;
    }

    /**
     * Shows the given Df with its simple class name as the fragment tag, but only when df already
     * holds a value; each caller here assigns df first, so the guard passes.
     */
    protected void openDf(Df df){
        if(this.df != null){
            this.df = df;
            df.show(getFragmentManager(), df.getClass().getSimpleName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dbProvider is static, so the provider is fetched once and reused by later activities.
        if(dbProvider == null){
            dbProvider = DatabaseProvider.getInstance(getApplicationContext());
        }

        // A new activity starts with watchThemes null, so here the list is read from the database.
        if(watchThemes == null || watchThemes.size() == 0){
            watchThemes = dbProvider.readWatchTheme();
        }

        // Replaced with a fresh identity Matrix on every onCreate; AvMain uses it when rotating
        // thumbnails.
        matrix = new Matrix();

        imgLoader = ImageLoader.getInstance();
        // Caches decoded images in memory and applies EXIF orientation when loading.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true).build();
        imgLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width= size.x;
        height= size.y;

        cellWidth_2x1 = 444;
        cellHeight_2x1 = 140;
        // Integer division: a 1080-pixel-wide display gives 90, and a 720-pixel one gives 60.
        cellWidth_10x1 = width/12;
    }

    public void showToast(String showText) {
        // The first call creates the Toast with the application context; later calls reuse it, so
        // messages do not queue up.
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), showText, Toast.LENGTH_LONG);
        } else {
            mToast.setText(showText);
        }
        mToast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // HELP serves as group id, item id and order, so onOptionsItemSelected matches it by item
        // id.
        menu.add(HELP, HELP, HELP, R.string.HELP);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case HELP:
                if(df != null){
                    super.onOptionsItemSelected(item);
                }
                // Each selection replaces df with a new DfHelp, even if one is already held, and
                // then shows it.
                df = new DfHelp();
                openDf(df);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Ignore multi-touch gestures
        if(ev.getPointerCount() > 1) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Parses JSON into the given subclass of WT using a new Gson instance.
     */
    protected <T extends WT> T fromJson(String data, Class<T> clazz){
        return new Gson().fromJson(data, clazz);
    }

    protected void loadFitManager(boolean isfinish){
        try {
            // Returns null when the package is not installed or has no launcher activity, which
            // leads to the install toast.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(FITMANAGER.trim());
            if (launchIntent != null) {
                // Starts the app in a fresh task, clearing any task it already had.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);

                // Skips the exit animation and closes this screen when the caller asks.
                if (isfinish) {
                    overridePendingTransition(0, 0);
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.INSTALLGERMANAGER), Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){}
    }

    protected void closeFitManager(boolean isfinish){

    }

    protected void setSaveDataPre(int key, int idx){
        // Stores the clock theme of the entry at list index key, plus the separate id idx; key
        // must be a valid index into watchThemes.
        PreferenceUtils.setString(getApplicationContext(), watchThemes.get(key).getClockTheme(), GUIDE_KEY.SAVE_THEME);
        PreferenceUtils.setInt(getApplicationContext(), idx, GUIDE_KEY.SAVE_THEME_ID);
    }

    /**
     * Preference keys and intent extra names shared by the screens.
     */
    public interface GUIDE_KEY{
        String FIRST_INTO = "FIRST_INTO";
        String SELECTED_POSITION = "SELECTED_POSITION";
        String CREATE_APPLEY = "CREATE_APPLEY";
        String CREATE_CLOCK_TYPE = "CREATE_CLOCK_TYPE";
        String CREATE_CLOCK_ORIENTATION = "CREATE_CLOCK_ORIENTATION";
        String CREATE_CLOCK_NAME = "CREATE_CLOCK_NAME";
        String SELECTOR_EDIT_THEME = "SELECTOR_EDIT_THEME";
        String SAVED_FILE_PATH = "SAVED_FILE_PATH";
        String SAVE_THEME = "SAVE_THEME";
        String SAVE_THEME_ID = "SAVE_THEME_ID";
        String SAVED = "SAVED";
        String SAVED_THEME_ID = "SAVED_THEME_ID";
        String SAVED_THEME = "SAVED_THEME";
        String CHANGE_DB = "CHANGE_DB";
    }
}
