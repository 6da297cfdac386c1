/*
 * Edits a watch theme's background inside a full-screen translucent dialog, using a color grid, a
 * pattern grid, a pattern-color grid and a transparency stepper that moves in steps of five. Every
 * pick is written straight into the WTEditor passed to the constructor, which is also the theme
 * handed to the previewer. A copy is taken up front, so Cancel hands the AvThemeEditor activity
 * the copy and Apply hands it the edited object. Controls unlock in order: a color unlocks the
 * pattern tab and grid, and a pattern unlocks the transparency buttons and the pattern-color tab.
 * Remove clears the pattern, its color and its transparency again.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WTPreviewer;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;

import java.util.ArrayList;

public class DfEditSelector extends Df {
    private WTPreviewer editSelectPreviewIv;
    private ImageView editSelectPattonTabIv;
    private EFTextView editSelectPartternTv;
    private EFTextView editSelectPartternColorTv;
    private LinearLayout editSelectPatternLl;
    private LinearLayout editSelectPatternColerLl;
    private GridView editSelectColorGv;
    private GridView editSelectPatternGv;
    private GridView editSelectPatternColorGv;
    private EFTextView editSelectParentTitleTv;
    private EFTextView editSelectTransparencyTv;
    private ImageButton editSelectTransparencyIncIb;
    private ImageButton editSelectTransparencyDecIb;
    private ImageButton editSelectTransparencyRemoveIb;
    /**
     * Transparency as a whole percentage from 0 to 100. It only moves by 5 from 0, so it stays a
     * multiple of 5, and the editor receives it divided by 100 (for example 35 becomes 0.35f).
     */
    private int transparentValue;
    /**
     * Theme being edited in place by every grid click and stepper press. It is null when the
     * fragment was built through the no-arg constructor.
     */
    private WTEditor cwt;
    /**
     * Snapshot taken before any edit and sent back on Cancel. It stays null if copy() throws.
     */
    private WTEditor cwtCopy;

    /**
     * Android recreates fragments through a public no-arg constructor. That leaves cwt null, which
     * onCreateView checks for.
     */
    public DfEditSelector() { }

    public DfEditSelector(WTEditor cwt) {
        this.cwt = cwt;
        try {
            // Copied before the dialog can change anything, so the snapshot holds the theme as it
            // was when the dialog opened.
            this.cwtCopy = cwt.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent theme lets the layout cover the screen over the activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a theme nothing here can work, so a recreated instance closes through
        // closeRestored() instead of inflating.
        if (cwt == null) return closeRestored();
        View view = inflater.inflate(R.layout.df_editor_select, container,
                false);

        editSelectPreviewIv = (WTPreviewer) view.findViewById(R.id.editSelectPreviewIv);
        // The preview gets the same object the listeners mutate, not the copy.
        editSelectPreviewIv.setTheme(cwt);

        // View.setBackground exists only from API 16 (Jelly Bean). Older devices use the
        // deprecated setBackgroundDrawable to clear the background.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            editSelectPreviewIv.setBackground(null);
        } else {
            editSelectPreviewIv.setBackgroundDrawable(null);
        }

        editSelectPattonTabIv = (ImageView) view.findViewById(R.id.editSelectPattonTabIv);
        editSelectPartternTv = (EFTextView) view.findViewById(R.id.editSelectPartternTv);
        editSelectPartternColorTv = (EFTextView) view.findViewById(R.id.editSelectPartternColorTv);
        editSelectPatternLl = (LinearLayout) view.findViewById(R.id.editSelectPatternLl);
        editSelectPatternColerLl = (LinearLayout) view.findViewById(R.id.editSelectPatternColerLl);
        editSelectColorGv = (GridView) view.findViewById(R.id.editSelectColorGv);
        editSelectPatternGv = (GridView) view.findViewById(R.id.editSelectPatternGv);
        editSelectPatternColorGv = (GridView) view.findViewById(R.id.editSelectPatternColorGv);
        editSelectParentTitleTv = (EFTextView) view.findViewById(R.id.editSelectParentTitleTv);
        editSelectTransparencyTv = (EFTextView) view.findViewById(R.id.editSelectTransparencyTv);
        editSelectTransparencyIncIb = (ImageButton) view.findViewById(R.id.editSelectTransparencyIncIb);
        editSelectTransparencyDecIb = (ImageButton) view.findViewById(R.id.editSelectTransparencyDecIb);
        editSelectTransparencyRemoveIb = (ImageButton) view.findViewById(R.id.editSelectTransparencyRemoveIb);

        // Shows 0. The transparency buttons stay locked until a pattern is picked, and they are
        // disabled again further down.
        setTransparentValue(0);

        // Cancel reports the snapshot, so edits made to cwt while the dialog was open are not what
        // the activity receives.
        view.findViewById(R.id.editSelectCancelIb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AvThemeEditor) getAv()).onMainPreviewResult(cwtCopy);
                dismissAllowingStateLoss();
            }
        });

        // Apply reports the mutated theme itself.
        view.findViewById(R.id.editSelectApplyIb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AvThemeEditor) getAv()).onMainPreviewResult(cwt);
                dismissAllowingStateLoss();
            }
        });

        // One shared listener serves both tabs and all three transparency buttons, and tells them
        // apart by view id in its switch.
        editSelectPartternTv.setOnClickListener(editSelectClick);
        editSelectPartternColorTv.setOnClickListener(editSelectClick);
        editSelectTransparencyIncIb.setOnClickListener(editSelectClick);
        editSelectTransparencyDecIb.setOnClickListener(editSelectClick);
        editSelectTransparencyRemoveIb.setOnClickListener(editSelectClick);


        //Background color list
        ArrayList<Object> colorItems = new ArrayList<Object>();
        // NONE is left out of the grid because the code uses it to mean "no pattern color / no
        // pattern" when resetting.
        for (WT.Color c : WT.Color.values()) {
            if (c != WT.Color.NONE)
                colorItems.add(c);
        }
        colorAdapter = new Adapter(colorItems, COLOR);
        editSelectColorGv.setAdapter(colorAdapter);

        //Background pattern list
        ArrayList<Object> patternItems = new ArrayList<Object>();
        // If building the pattern list or its adapter throws, the exception is dropped and the
        // pattern grid is left without an adapter.
        try {
            for (WT.Pattern p : WT.Pattern.values()) {
                if (p != WT.Pattern.NONE)
                    patternItems.add(p);
            }
            patternAdapter = new Adapter(patternItems, PATTERN);
            editSelectPatternGv.setAdapter(patternAdapter);
        } catch (Exception e) {
        }


        //Background pattern color
        ArrayList<Object> patternColorItems = new ArrayList<Object>();
        // A separate list with the same colors, so the pattern-color grid has its own adapter and
        // its own click handling.
        for (WT.Color c : WT.Color.values()) {
            if (c != WT.Color.NONE)
                patternColorItems.add(c);
        }
        patternColorAdapter = new Adapter(patternColorItems, PATTERN_COLOR);
        editSelectPatternColorGv.setAdapter(patternColorAdapter);

        // Starting lock state: only the background color grid is usable until a color and then a
        // pattern are chosen.
        editSelectPartternTv.setEnabled(false);
        editSelectPatternGv.setEnabled(false);
        editSelectPartternColorTv.setEnabled(false);
        editSelectPatternColorGv.setEnabled(false);
        editSelectParentTitleTv.setEnabled(false);
        editSelectTransparencyTv.setEnabled(false);
        editSelectTransparencyIncIb.setEnabled(false);
        editSelectTransparencyDecIb.setEnabled(false);
        editSelectTransparencyRemoveIb.setEnabled(false);

        // Half alpha marks the locked labels, and the pick listeners restore each to 1.0 when it
        // unlocks.
        editSelectPartternTv.setAlpha(0.5f);
        editSelectPartternColorTv.setAlpha(0.5f);
        editSelectParentTitleTv.setAlpha(0.5f);
        editSelectTransparencyTv.setAlpha(0.5f);

        // Back and outside taps no longer dismiss the dialog, so it closes only through Cancel or
        // Apply, which both report a theme.
        setCancelable(false);
        return view;
    }

    private Adapter colorAdapter = null;
    private Adapter patternAdapter = null;
    private Adapter patternColorAdapter = null;
    /**
     * Type codes for Adapter: PATTERN draws a cropped pattern image, and any other value draws a
     * flat color. The code also picks which click listener a cell gets.
     */
    private final int COLOR = 0;
    private final int PATTERN = 1;
    private final int PATTERN_COLOR = 2;
    /**
     * Set by the first color pick and never cleared here; it gates pattern picks.
     */
    private boolean isUsingColor = false;
    /**
     * Set by a pattern pick and cleared by Remove. It gates pattern-color picks and whether
     * increment is enabled at 0.
     */
    private boolean isUsingPattern = false;

    View.OnClickListener editSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editSelectPartternTv:
                    // The tab image and the visible panel switch together. Only one of the pattern
                    // and pattern-color panels is shown at a time.
                    editSelectPattonTabIv.setImageResource(R.drawable.img_colorsetting_tab01);
                    editSelectPatternLl.setVisibility(View.VISIBLE);
                    editSelectPatternColerLl.setVisibility(View.GONE);
                    break;
                case R.id.editSelectPartternColorTv:
                    editSelectPattonTabIv.setImageResource(R.drawable.img_colorsetting_tab02);
                    editSelectPatternLl.setVisibility(View.GONE);
                    editSelectPatternColerLl.setVisibility(View.VISIBLE);
                    break;
                case R.id.editSelectTransparencyIncIb:
                    // Upper bound check: at 95 a press gives 100 and sends 1.0f, and
                    // setTransparentValue then disables increment so 100 is never passed.
                    if (transparentValue < 100) {
                        setTransparentValue(transparentValue + 5);
                        cwt.editBackgroundPatternTransparency(transparentValue / 100f);
                    }
                    break;
                case R.id.editSelectTransparencyDecIb:
                    // Lower bound check: Decrement can be enabled at 0 after a pattern pick, so
                    // this guard keeps the value from going below 0.
                    if (transparentValue > 0) {
                        setTransparentValue(transparentValue - 5);
                        cwt.editBackgroundPatternTransparency(transparentValue / 100f);
                    }
                    break;
                case R.id.editSelectTransparencyRemoveIb:
                    // Remove the pattern and reset its color and transparency
                    isUsingPattern = false;
                    editSelectPartternColorTv.setEnabled(isUsingPattern);
                    editSelectPatternColorGv.setEnabled(isUsingPattern);
                    editSelectPartternColorTv.setAlpha(0.5f);
                    // Because isUsingPattern is already false, setTransparentValue(0) leaves both
                    // increment and decrement disabled.
                    transparentValue = 0;
                    setTransparentValue(transparentValue);
                    cwt.editBackgroundPatternTransparency(transparentValue);
                    // Pattern and pattern color go back to NONE, the values left out of the grids.
                    cwt.editBackgroundPattern(WT.Pattern.NONE);
                    cwt.editBackgroundPatternColor(WT.Color.NONE);
                    break;
            }
        }
    };

    /**
     * Stores the percentage, shows it, and enables the buttons by bound. At 100 only decrement is
     * enabled, at 0 only increment while a pattern is in use, and in between both.
     */
    private void setTransparentValue(int value) {
        transparentValue = value;
        editSelectTransparencyTv.setText(String.valueOf(transparentValue));

        if (transparentValue == 100) {
            editSelectTransparencyIncIb.setEnabled(false);
            editSelectTransparencyDecIb.setEnabled(true);
        } else if (transparentValue == 0) {
            // Increment stays off at 0 until a pattern exists, so transparency cannot be raised
            // with no pattern to apply it to.
            editSelectTransparencyIncIb.setEnabled(isUsingPattern);
            editSelectTransparencyDecIb.setEnabled(false);
        } else {
            editSelectTransparencyIncIb.setEnabled(true);
            editSelectTransparencyDecIb.setEnabled(true);
        }
    }

    /**
     * Cached in the cell's tag. key is the WT.Color or WT.Pattern currently bound to the cell and
     * is read back by the click listeners.
     */
    public class ViewHolder {
        public LinearLayout layout;
        public ImageView imageView;
        public ImageView imageViewB;
        public Object key;
        public int position;
    }

    /**
     * One adapter class backs all three grids. type decides how each cell is drawn and which
     * listener it gets.
     */
    private class Adapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Object> datas;
        private BitmapFactory.Options opts = new BitmapFactory.Options();
        private int type = -1;

        public Adapter(ArrayList<Object> datas, int type) {
            this.type = type;
            this.datas = datas;
            opts.inSampleSize = 8;
            // Needs the fragment to be attached to its activity, which holds because adapters are
            // built in onCreateView.
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New cells are inflated once and get a holder. Recycled cells reuse the holder from
            // their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.df_editor_select_list_item, null);
                viewHolder = new ViewHolder();
                // Cells are square, with side Av.cellWidth_10x1, and the drawn bitmap below uses
                // the same size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(Av.cellWidth_10x1, Av.cellWidth_10x1));
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.editorSeletItemRl);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.editorSeletItemIv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ImageView img = viewHolder.imageView;
            Object data = getItem(position);

            Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            // A fresh ARGB bitmap is drawn on every bind instead of being cached per item.
            Bitmap bitmap = Bitmap.createBitmap(Av.cellWidth_10x1, Av.cellWidth_10x1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            if (type == PATTERN) {
                Bitmap patternBitmap = BitmapFactory.decodeResource(getAv().getResources(), ((WT.Pattern) data).id());

                // Center crop: a pattern 200 px wide in a 60 px cell gives startX (200-60)/2 = 70,
                // taking columns 70 to 129. The decoded pattern must be at least cell-sized in
                // both directions, or the offset is negative and createBitmap throws.
                int startX = (patternBitmap.getWidth() - bitmap.getWidth()) / 2;
                int startY = (patternBitmap.getHeight() - bitmap.getHeight()) / 2;
                Bitmap source = Bitmap.createBitmap(patternBitmap, startX, startY, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(source, 0, 0, mPaint);
            } else {
                // Color cells are a flat fill of the color's hex() value.
                canvas.drawColor(((WT.Color) data).hex());
            }
            // Corners are rounded with radius 15 by GraphicUtils before the bitmap is shown.
            img.setImageBitmap(GraphicUtils.getRoundedCornerBitmap(bitmap, 15));

            viewHolder.layout.setBackgroundResource(R.drawable.selector_edit_btn_round_01);

            // key is reset on every bind because recycled views change items. The click listeners
            // read it back from the tag.
            viewHolder.key = data;
            convertView.setTag(viewHolder);

            // The listener is reassigned on each bind because a recycled cell keeps its old one.
            // COLOR falls to default.
            switch (type) {
                case PATTERN_COLOR:
                    convertView.setOnClickListener(patternColorListItemClick);
                    break;
                case PATTERN:
                    convertView.setOnClickListener(patternListItemClick);
                    break;
                default:
                    convertView.setOnClickListener(colorListItemClick);
                    break;
            }

            return convertView;
        }
    }

    /**
     * Color pick: sets the background color and unlocks the pattern tab and grid.
     */
    View.OnClickListener colorListItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            cwt.editBackgroundColor((WT.Color) vh.key);

            isUsingColor = true;
            editSelectPartternTv.setEnabled(isUsingColor);
            editSelectPatternGv.setEnabled(isUsingColor);
            editSelectPartternTv.setAlpha(1.0f);

            // With no pattern yet, the pattern fields are forced back to NONE and transparency 0,
            // so a color-only background carries no leftover pattern state.
            if (!isUsingPattern) {
                transparentValue = 0;
                setTransparentValue(transparentValue);
                cwt.editBackgroundPatternTransparency(transparentValue);
                cwt.editBackgroundPattern(WT.Pattern.NONE);
                cwt.editBackgroundPatternColor(WT.Color.NONE);
            }

        }
    };

    /**
     * Pattern-color pick: changes the theme only while a pattern is in use. The flag check, not
     * the grid's enabled state, is what gates the edit here.
     */
    View.OnClickListener patternColorListItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUsingPattern) {
                ViewHolder vh = (ViewHolder) v.getTag();
                cwt.editBackgroundPatternColor((WT.Color) vh.key);
            }
        }
    };

    /**
     * Pattern pick: ignored until a color has been chosen. It then marks the pattern as in use and
     * unlocks the transparency stepper and the pattern-color tab.
     */
    View.OnClickListener patternListItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUsingColor) {
                ViewHolder vh = (ViewHolder) v.getTag();
                cwt.editBackgroundPattern((WT.Pattern) vh.key);
                isUsingPattern = true;
                // Both step buttons are enabled regardless of the current value. The bound checks
                // in editSelectClick keep the value within 0 to 100.
                editSelectTransparencyIncIb.setEnabled(isUsingPattern);
                editSelectTransparencyDecIb.setEnabled(isUsingPattern);
                editSelectTransparencyRemoveIb.setEnabled(isUsingPattern);
                editSelectParentTitleTv.setAlpha(1f);
                editSelectTransparencyTv.setAlpha(1f);
                editSelectPartternColorTv.setEnabled(isUsingPattern);
                editSelectPatternColorGv.setEnabled(isUsingPattern);
                editSelectPartternColorTv.setAlpha(1f);
            }
        }
    };
}
