/*
 * Shows the saved watch themes in two linked views and lets the user edit, preview, apply or
 * delete the selected one. One view is a horizontal strip of square thumbnails inside a
 * HorizontalScrollView; the other is a ViewPager of larger thumbnails; both are built from
 * watchThemes. The shared index themePos ties them together: a strip tap or a settled page swipe
 * updates it, and getDBData then reloads themeDBID, themeName and orientation, which the title and
 * the four bottom buttons read. lastTouch records which of the two views was touched last, so a
 * page swipe moves the strip only when the pager started it.
 */
package com.galletro.android.gearfit.watchstyler;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.util.FileManager;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfPreviewWatch;
import com.galletro.android.gearfit.watchstyler.widget.EFTextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AvThemeSelector extends Av {
    private EFTextView            selectorTitleTv;
    private HorizontalScrollView  editListItemHs;
    private LinearLayout          editListItem;
    private ViewPager             selectorThemeViewerVp;
    private ImageButton           selectorEditIb;
    private ImageButton           selectorPreviewIb;
    private ImageButton           selectorApplyIb;
    private ImageButton           selectorDeleteIb;

    private int                   themeDBID;
    private String                themeName;
    private int                   themeOrientation;
    private int                   themeType;
    private Intent                intent = null;

    /**
     * Handles taps on strip items; vh.position is the item's index in watchThemes, which is also
     * its pager page, so the pager moves to the same theme.
     */
    View.OnClickListener scrollChildViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            themePos = vh.position;

            selectorThemeViewerVp.setCurrentItem(themePos);

            if (lastSelectedItemView != null)
                lastSelectedItemView.setSelected(false);

            v.setSelected(true);
            getDBData(themePos);
            selectorTitleTv.setText(themeName);
            // Marks the strip as last touched so that onPageScrolled, which fires while the pager
            // animates to the new page, skips the branch that re-selects and scrolls the strip.
            lastTouch = editListItem.getId();
            lastSelectedItemView = v;
            themeDBID = vh.dbId;
        }
    };

    /**
     * One listener serves all four bottom buttons and branches on the clicked view's id.
     */
    View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectorEditIb:
                    // The editor receives both the database id and the list position; the flags
                    // clear the task, so this activity is finished rather than kept behind the
                    // editor.
                    intent = new Intent(AvThemeSelector.this, AvThemeEditor.class);
                    intent.putExtra(GUIDE_KEY.SELECTOR_EDIT_THEME, themeDBID);
                    intent.putExtra(GUIDE_KEY.SELECTED_POSITION, themePos);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    break;

                case R.id.selectorPreviewIb:
                    // While df still holds a dialog opened here, further taps on preview, apply or
                    // delete return without opening another.
                    if (df != null) return;
                    // The preview reads themeName and themeOrientation, so getDBData must already
                    // have run for the current position.
                    Bitmap bitmap = getEditPreview();
                    df = new DfPreviewWatch(bitmap);
                    openDf(df);
                    break;

                case R.id.selectorApplyIb:
                    if (df != null) return;
                    df = new DfAlert(DfAlert.AlertType.APPLY, new DfAlert.ClosedAlertListener() {
                        @Override
                        public void onClosedResult(boolean isOk, DfAlert alert) {
                            if(isOk) {
                                // Applying runs only on confirmation, posted 50 ms after the
                                // callback; the dialog is dismissed in both cases.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFitManager(true);
                                    }
                                }, 50);
                            }
                            alert.dismissAllowingStateLoss();
                        }
                    });
                    openDf(df);
                    break;

                case R.id.selectorDeleteIb:
                    if (df != null) return;
                    // The currently applied theme cannot be deleted
                    if(getAppliedThemeId() == themeDBID) {
                        df = new DfAlert(DfAlert.AlertType.CANT_DELETE, new DfAlert.ClosedAlertListener() {
                            @Override
                            public void onClosedResult(boolean isOk, DfAlert alert) {
                                alert.dismissAllowingStateLoss();
                            }
                        });
                    } else {
                        df = new DfAlert(DfAlert.AlertType.DELETE, new DfAlert.ClosedAlertListener() {
                            @Override
                            public void onClosedResult(boolean isOk, DfAlert alert) {
                                if(isOk) {
                                    // Removes the theme's zip and its ThumbNail png, both found by
                                    // themeName, then the database row, and then reloads
                                    // watchThemes so the pager count and the strip match the
                                    // database.
                                    FileManager.deleteZip(new File(getFilesDir().toString()), themeName);
                                    FileManager.deleteThumbFile(new File(getFilesDir().toString()),
                                            themeName+".png");

                                    dbProvider.deleteWatchTheme(themeDBID);
                                    watchThemes = dbProvider.readWatchTheme();

                                    // With no themes left there is nothing to select, so the user
                                    // is sent back to AvMain on a cleared task.
                                    if(watchThemes.size() == 0) {
                                        intent = new Intent(AvThemeSelector.this, AvMain.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        // Setting the adapter again makes the ViewPager rebuild
                                        // its pages from the reloaded list.
                                        selectorThemeViewerVp.setAdapter(pagerAdapter);
                                        editListItem.removeView(editListItem.getChildAt(themePos));
                                        // After a deletion the selection resets to the first
                                        // theme; refreshListView rebuilds the whole strip with
                                        // item 0 selected and scrolls it back to the start.
                                        themePos = 0;
                                        for(int cnt=0, max=editListItem.getChildCount(); cnt < max; cnt++) {
                                            editListItem.getChildAt(cnt).setTag(cnt);
                                        }
                                        getDBData(themePos);
                                        selectorTitleTv.setText(themeName);
                                        selectorThemeViewerVp.setCurrentItem(0);
                                        refreshListView();
                                    }
                                }
                                alert.dismissAllowingStateLoss();
                            }
                        });
                    }
                    openDf(df);
                    break;
            }
        }
    };

    /**
     * The strip item currently shown as selected, so the next selection can clear it.
     */
    private View lastSelectedItemView = null;

    /**
     * -1 means no selection yet; onResume reads the intent extra only in that case, so a later
     * resume keeps the current theme.
     */
    private int themePos = -1;
    /**
     * View id of whichever view, strip or pager, was touched or tapped last; -1 until the first
     * touch.
     */
    private int lastTouch = -1;
    private JSONObject object = null;

    /**
     * Only binds views and listeners here; everything that depends on watchThemes is set up in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_theme_selector);

        selectorTitleTv = (EFTextView)findViewById(R.id.selectorTitleTv);
        editListItemHs = (HorizontalScrollView)findViewById(R.id.editListItemHs);
        editListItem = (LinearLayout)findViewById(R.id.editListItem);
        selectorThemeViewerVp = (ViewPager)findViewById(R.id.selectorThemeViewerVp);
        selectorEditIb = (ImageButton)findViewById(R.id.selectorEditIb);
        selectorPreviewIb = (ImageButton)findViewById(R.id.selectorPreviewIb);
        selectorApplyIb = (ImageButton)findViewById(R.id.selectorApplyIb);
        selectorDeleteIb = (ImageButton)findViewById(R.id.selectorDeleteIb);

        selectorEditIb.setOnClickListener(bottomClickListener);
        selectorPreviewIb.setOnClickListener(bottomClickListener);
        selectorApplyIb.setOnClickListener(bottomClickListener);
        selectorDeleteIb.setOnClickListener(bottomClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For example, an extra of 3 selects the fourth theme, and a missing extra gives -1, which
        // falls back to 0.
        if(themePos == -1) {
            themePos = getIntent().getIntExtra(GUIDE_KEY.SELECTED_POSITION, -1);
            if(themePos == -1) themePos = 0;
        }
        getDBData(themePos);
        selectorTitleTv.setText(themeName);

        // The strip is built from a runnable posted to the strip's queue, so it runs after
        // onResume has returned.
        editListItem.post(new Runnable() {
            @Override
            public void run() {
                editListItem.removeCallbacks(this);
                refreshListView();
            }
        });

        // Both touch listeners return false, so the views still handle the event; they only record
        // lastTouch.
        editListItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouch = editListItem.getId();
                return false;
            }
        });

        selectorThemeViewerVp.setAdapter(pagerAdapter);
        selectorThemeViewerVp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouch = selectorThemeViewerVp.getId();
                return false;
            }
        });

        selectorThemeViewerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // An offset of 0 means the pager has settled exactly on position. The sign of
                    // div gives the direction: from themePos 2 to page 3, div is 1.
                    if(positionOffsetPixels == 0 && position != themePos) {
                        int div = position - themePos;
                        themePos = position;

                        // Only a swipe that began on the pager moves the strip selection.
                        if(lastTouch == selectorThemeViewerVp.getId()) {
                            View v = editListItem.getChildAt(position);

                            if(lastSelectedItemView != null)
                                lastSelectedItemView.setSelected(false);

                            if(v != null) {
                                v.setSelected(true);
                                lastSelectedItemView = v;
                                Rect listItemRect = new Rect();
                                v.getGlobalVisibleRect(listItemRect);

                                // Moving forward: once the item's visible left edge is beyond two
                                // cell widths, the strip scrolls to put it at the left edge, e.g.
                                // a cell width of 100 and position 4 scrolls to 400. Moving back:
                                // if the item starts left of the current scroll, the strip scrolls
                                // to one cell before it; position 3 with scrollX 350 scrolls to
                                // 200, and position 0 clamps to 0.
                                if(position > 1 && listItemRect.left > cellWidth_2x1*2 && div > 0) {
                                    editListItemHs.smoothScrollTo(cellWidth_2x1*position, 0);
                                } else if(cellWidth_2x1*position < editListItemHs.getScrollX() && div < 0) {
                                    editListItemHs.smoothScrollTo((position-1 >0?position-1:0)*cellWidth_2x1, 0);
                                }
                            }

                            getDBData(position);
                            selectorTitleTv.setText(themeName);
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Restores the pager to the selected page after its adapter was set again above.
        selectorThemeViewerVp.setCurrentItem(themePos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image loader's memory cache of the thumbnails loaded for both views.
        imgLoader.clearMemoryCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds the strip from watchThemes. Each item is a square of cellWidth_2x1 whose thumbnail
     * is ThumbNail/<clock name>.png in the files dir, rotated for the theme's orientation and
     * passed to the rounding helper with 10 as its second argument. Only the item at themePos is
     * marked selected.
     */
    public void refreshListView() {
        editListItem.removeAllViews();

        int count = 0;
        try {
            for(WatchTheme theme : watchThemes) {
                View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_edit_list, null);
                ViewHolder vh = new ViewHolder();
                view.setLayoutParams(new AbsListView.LayoutParams(cellWidth_2x1, cellWidth_2x1));

                vh.frameLayout = (FrameLayout) view.findViewById(R.id.editListItemLl);
                vh.imageView = (ImageView) view.findViewById(R.id.editListItemIv);
                vh.imageViewBack = (ImageView) view.findViewById(R.id.editListBackIv);

                view.setTag(vh);

                selectorTitleTv.setSelected(true);
                // The same counter indexes watchThemes, so item order matches the list and the
                // pager pages.
                vh.dbId = watchThemes.get(count).getId();
                String name = watchThemes.get(count).getClockName()+".png";
                String path = ("file:///" + getFilesDir() + "/ThumbNail/" + name);
                int orientation = watchThemes.get(count).getClockOrientation();
                vh.imageView.setImageBitmap(GraphicUtils.getRoundedCornerBitmapToSelector(
                        GraphicUtils.getMatrixRotate(
                                orientation, imgLoader.loadImageSync(path, options), matrix), 10));
                vh.imageViewBack.setImageResource(R.drawable.selector_select_list_round);

                view.setOnClickListener(scrollChildViewClickListener);

                if(themePos == count) {
                    lastSelectedItemView = view;
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }

                // count is incremented first, so count-1 is this item's index, e.g. the third
                // theme gets position 2.
                ++count;
                vh.position = count-1;
                view.setTag(vh);

                editListItem.addView(view, new AbsListView.LayoutParams(
                        cellWidth_2x1, cellWidth_2x1));
            }

            // The scroll is posted twice, so it runs after the views added above have been
            // handled, placing the selected item at the left edge: themePos 2 with a cell width of
            // 120 scrolls to 240.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    editListItemHs.post(new Runnable() {
                        @Override
                        public void run() {
                            editListItemHs.removeCallbacks(this);
                            editListItemHs.smoothScrollTo(themePos*cellWidth_2x1, 0);
                        }
                    });
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key indexes watchThemes. The id comes from the row; orientation, type and name come from the
     * row's clock-theme JSON. If parsing fails partway, the fields already set are updated while
     * the rest keep the previous theme's values. themeName is the JSON name, whereas the two views
     * load thumbnails by getClockName().
     */
    public void getDBData(int key) {
        try {
            themeDBID = watchThemes.get(key).getId();
            object = new JSONObject(watchThemes.get(key).getClockTheme());
            themeOrientation = object.getInt("orientation");
            themeType = object.getInt("type");
            themeName = object.getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview image. The canvas is 900x343 for WT.HORIZONTAL and 343x900 otherwise, and
     * the thumbnail is scaled to 572x168 or 168x572 and centred. For a horizontal theme that is
     * (900-572)/2 = 164 and (343-168)/2 = 87 with integer division. The watch frame drawable is
     * then drawn over it at 0,0.
     */
    public Bitmap getEditPreview() {
        String path = ("file:///" + getFilesDir() + "/ThumbNail/" + themeName + ".png");
        Bitmap theme = imgLoader.loadImageSync(path, options);
        Bitmap bitmap = Bitmap.createBitmap(
                themeOrientation == WT.HORIZONTAL ? 900 : 343,
                themeOrientation != WT.HORIZONTAL ? 900 : 343,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);

        Bitmap appliedBitmap = Bitmap.createScaledBitmap(theme,
                themeOrientation == WT.HORIZONTAL ? 572 : 168,
                themeOrientation != WT.HORIZONTAL ? 572 : 168,
                false);

        canvas.drawBitmap(appliedBitmap,
                (canvas.getWidth()- appliedBitmap.getWidth())/2,
                (canvas.getHeight()- appliedBitmap.getHeight())/2, null);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decoding with inScaled false keeps the frame at its resource pixel size, so it lines up
        // with the fixed canvas sizes above.
        opt.inScaled = false;
        opt.inMutable = true;
        Bitmap fit;

        if(themeOrientation == WT.HORIZONTAL) {
            fit = BitmapFactory.decodeResource(getResources(), R.drawable.img_preview_watch_fit, opt);
        } else {
            fit = BitmapFactory.decodeResource(getResources(), R.drawable.img_preview_watch_fit2, opt);
        }

        canvas.drawBitmap(fit, 0, 0, null);

        return bitmap;
    }

    /**
     * Reads the id of the applied theme from preferences under SAVED_THEME_ID; the delete button
     * compares it with themeDBID.
     */
    public int getAppliedThemeId() {
        return PreferenceUtils.getInt(getApplicationContext(), GUIDE_KEY.SAVED_THEME_ID);
    }

    /**
     * Supplies one full-size page per theme; getCount reads watchThemes when called, so after a
     * deletion the adapter is set again to refresh the pages.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return watchThemes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_edit_list, null);
                ViewHolder vh = new ViewHolder();
                view.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                vh.imageView = (ImageView) view.findViewById(R.id.editListItemIv);
                vh.imageViewBack = (ImageView) view.findViewById(R.id.editListBackIv);

                view.setTag(vh);
                String name = watchThemes.get(position).getClockName()+".png";
                String path = ("file:///" + getFilesDir() + "/ThumbNail/" + name);
                int orientation = watchThemes.get(position).getClockOrientation();
                // Unlike the strip, pages show the thumbnail unrotated, with a rounding overlay
                // chosen by orientation.
                vh.imageView.setImageBitmap(imgLoader.loadImageSync(path, options));
                vh.imageViewBack.setImageResource(orientation == WT.HORIZONTAL ?
                        R.drawable.img_themelist_thumbrounding_h : R.drawable.img_themelist_thumbrounding_v);

                container.addView(view);
            } catch(Exception e) {
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself, so identity is the correct match here.
            return v == obj;
        }
    };

    /**
     * Tag attached to each item view; the strip click listener reads dbId and position from it,
     * and only strip items fill in frameLayout.
     */
    class ViewHolder {
        public int                  dbId;
        public int                  position;
        public FrameLayout          frameLayout;
        public ImageView            imageView;
        public ImageView            imageViewBack;
    }

    /**
     * Back always opens AvMain on a cleared task and finishes this activity, instead of returning
     * to whatever was underneath.
     */
    @Override
    public void onBackPressed() {
        intent = new Intent(AvThemeSelector.this, AvMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
