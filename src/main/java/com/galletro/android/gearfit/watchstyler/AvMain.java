/*
 * Shows the list of stored themes, or an empty-state layout when there are none, and opens the
 * theme selector for the row that was tapped. onCreate shows help once on the first run, tracked
 * by the FIRST_INTO preference, and wires the help and add buttons. onResume then shows one of the
 * two layouts based on the watchThemes list that Av loaded, and builds a new adapter. The adapter
 * reads watchThemes directly and loads each row's thumbnail from the files directory, rotated
 * according to the stored orientation. Tapping a row hands its position to AvThemeSelector and
 * closes this screen.
 */
package com.galletro.android.gearfit.watchstyler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfHelp;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;

public class AvMain extends Av {
    private LinearLayout mainItemLl;
    private LinearLayout mainNoItemLl;
    private ListView mainThemeLv;
    private ThemeList themeListAdapter = null;

    /**
     * The row's position comes from the holder in its tag, which getView refreshes on every bind,
     * so recycled rows report the current index.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        public void onClick(View v) {
            ItemViewHolder itemHolder = (ItemViewHolder)v.getTag();
            final int position = itemHolder.themePos;

            Intent intent = new Intent(AvMain.this, AvThemeSelector.class);
            intent.putExtra(GUIDE_KEY.SELECTED_POSITION, position);
            // The selector becomes the root of a fresh task, and this screen finishes with no
            // animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.av_main);

        // False until the first run has shown help; it is set true right after.
        boolean firstInto = PreferenceUtils.getBoolean(getApplicationContext(), GUIDE_KEY.FIRST_INTO);

        if(!firstInto) {
            if(df != null) return;

            df = new DfHelp();
            openDf(df);
            PreferenceUtils.setBoolean(getApplicationContext(), true, GUIDE_KEY.FIRST_INTO);
        }

        // Opens help only while no Df is held, so repeated taps do nothing until df becomes null
        // again.
        findViewById(R.id.mainHelpIb).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(df == null) {
                    df = new DfHelp();
                    openDf(df);
                }
            }
        });


        mainItemLl = (LinearLayout)findViewById(R.id.mainItemLl);
        mainNoItemLl = (LinearLayout)findViewById(R.id.mainNoItemLl);
        // This handler has no database-full check; onResume replaces it with one that does when
        // themes exist.
        findViewById(R.id.mainAddItemIb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(df == null){
                    df = new DfThemeCreate();
                    openDf(df);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(watchThemes != null && watchThemes.size() > 0) {
            mainItemLl.setVisibility(View.VISIBLE);
            mainNoItemLl.setVisibility(View.GONE);

            // The list and the add button are rebound on each resume, and a fresh adapter is
            // built, so the list reflects watchThemes as it is at that moment.
            mainThemeLv = (ListView) findViewById(R.id.mainThemeLv);
            findViewById(R.id.mainAddItemIb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full database blocks creation with a toast instead of opening the create
                    // Df.
                    if(dbProvider.isFullDB()){
                        showToast(getString(R.string.OVERDB));
                    }else if(df == null){
                        df = new DfThemeCreate();
                        openDf(df);
                    }
                }
            });

            themeListAdapter = new ThemeList(this);
            mainThemeLv.setAdapter(themeListAdapter);

        }else{
            mainItemLl.setVisibility(View.GONE);
            mainNoItemLl.setVisibility(View.VISIBLE);

            // The empty layout has its own add button with the same full-database check.
            findViewById(R.id.mainAddNoItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dbProvider.isFullDB()){
                        showToast(getString(R.string.OVERDB));
                    }else if(df == null){
                        df = new DfThemeCreate();
                        openDf(df);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the images that the shared loader cached in memory when this screen goes away.
        imgLoader.clearMemoryCache();
    }

    private class ItemViewHolder {
        public FrameLayout frameLayout;
        public ImageView imageView;
        public ImageView imageViewBack;
        /**
         * Position last bound to this row; updated on each call to getView.
         */
        public int themePos;
    }

    class ThemeList extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public ThemeList(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's watchThemes directly, so the list must be non-null; onResume
            // builds this adapter only when the list has items.
            return watchThemes.size();
        }

        @Override
        public Object getItem(int item) {
            return watchThemes.get(item);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ItemViewHolder itemHolder;

            // Inflates a row only when there is none to recycle; a recycled row keeps its holder,
            // its listener and its back image.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_main_list, null);
                itemHolder = new ItemViewHolder();
                // Rows fill the list's width and height.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                itemHolder.frameLayout = (FrameLayout)itemView.findViewById(R.id.mainListItemLl);
                itemHolder.imageView = (ImageView)itemView.findViewById(R.id.mainListItemIv);
                itemHolder.imageViewBack = (ImageView)itemView.findViewById(R.id.mainListBackIv);
                itemHolder.imageViewBack.setImageResource(R.drawable.selector_main_list_round);

                itemView.setOnClickListener(onItemClick);
                itemView.setTag(itemHolder);
            } else {
                itemView = convertView;
                itemHolder = (ItemViewHolder)itemView.getTag();
            }

            itemHolder.themePos = position;

            final String name = watchThemes.get(itemHolder.themePos).getClockName()+".png";
            final String path = "file:///"+getFilesDir()+"/ThumbNail/"+name;
            final int orientation = watchThemes.get(itemHolder.themePos).getClockOrientation();

            // loadImageSync decodes on the calling thread, here the UI thread, using the in-memory
            // cache option set up in Av; the bitmap is passed with the stored orientation and the
            // shared static matrix to GraphicUtils.getMatrixRotate.
            itemHolder.imageView.setImageBitmap(GraphicUtils.getMatrixRotate(orientation, imgLoader.loadImageSync(path, options), matrix));

            // Set Tag
            itemView.setTag(itemHolder);

            return itemView;
        }
    }
}
