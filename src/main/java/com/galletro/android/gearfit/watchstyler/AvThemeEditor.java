/*
 * Runs the step-by-step watch theme editor. It loads or creates an analog or digital theme, keeps
 * that version in wtEditor, edits a copy in cwtEditor, and writes the copy back only when saving.
 * The navigation buttons move flowStep through the edit modes for the theme's type. Each step runs
 * setLayout to show that step's controls and setListView to fill the horizontal strip of choices.
 * Tapping a choice, picking a photo or confirming a dialog changes cwtEditor, while undo copies
 * fields back from wtEditor; most dialogs open only while the inherited df field is null.
 */
package com.galletro.android.gearfit.watchstyler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galletro.android.gearfit.watchstyler.theme.AWT;
import com.galletro.android.gearfit.watchstyler.theme.AWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.DWT;
import com.galletro.android.gearfit.watchstyler.theme.DWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WTPreviewer;
import com.galletro.android.gearfit.watchstyler.util.FileManager;
import com.galletro.android.gearfit.watchstyler.util.GraphicUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfAlert;
import com.galletro.android.gearfit.watchstyler.widget.DfEditColor;
import com.galletro.android.gearfit.watchstyler.widget.DfEditFilter;
import com.galletro.android.gearfit.watchstyler.widget.DfPreviewWatch;
import com.galletro.android.gearfit.watchstyler.widget.EFTextView;
import com.galletro.android.gearfit.watchstyler.widget.Pw;
import com.galletro.android.gearfit.watchstyler.widget.PwHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields and helpers used here but not declared here are inherited through Av. These include
 * wtEditor, cwtEditor, df, dbProvider, watchTheme, handler, matrix, the cell sizes, openDf,
 * fromJson and loadFitManager.
 */
public class AvThemeEditor extends Av {
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell the gallery,
     * camera and crop replies apart.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_RESULT = 2;
    /**
     * Database id of the theme. It is -1 for a new theme and is passed to saveTheme in both cases.
     */
    private int themeDBID;
    /**
     * List position of the edited theme, sent back to AvThemeSelector under SELECTED_POSITION
     * after saving. It is 0 for a new theme.
     */
    private int themePos;
    private LayoutInflater inflater;

    /**
     * One field reused for each outgoing intent. The save and back-press callbacks read it when
     * their alert closes, so it is set just before each alert opens.
     */
    private Intent intent;

    /**
     * Step shown on screen. setLayout sets it, and setStep, onItemClick, setListView and
     * setListItemView all switch on it. cwtEditor keeps its own edit mode, which the navigation
     * buttons set to the same value.
     */
    private WT.EditMode editMode;
    /**
     * Edit modes in flow order for the theme's type, filled by defaultEditModes. flowStep is an
     * index into this list.
     */
    private ArrayList<WT.EditMode> modes;
    private int flowStep;

    /**
     * View that renders the working theme; onStart and onMainPreviewResult give it cwtEditor.
     */
    private WTPreviewer previewer;

    private EFTextView editTitleTv;
    private EFTextView editStepTv;

    private LinearLayout editBgTopMenuLl;
    private ImageButton editBaseIb;
    private ImageButton editPicsIb;
    private ImageButton editCameraIb;
    private ImageButton editColorPatternIb;

    private LinearLayout editListItemLl;
    private HorizontalScrollView editListItemHs;
    private LinearLayout editListItem;
    /**
     * Keys of the choices in the strip, one per row. ItemViewHolder.position indexes into it, and
     * listItems holds the row views in the same order.
     */
    private ArrayList<Object> listKeys;
    private ArrayList<View> listItems;

    private LinearLayout editFilterLl;
    private LinearLayout editColorLl;
    private ImageButton editFilterIb;
    private ImageButton editColorIb;
    private ImageButton editUndoIb;
    private ImageButton editPreviewIb;
    private ImageButton editNextIb01;
    private ImageButton editNextIb02;
    private ImageButton editPrevIb;
    private ImageButton editSaveIb;

    /**
     * Uri of the image file that the camera writes to and that the crop request both reads and
     * writes. After a gallery pick it points to the copy made for cropping.
     */
    private Uri imageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_theme_editor);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the gallery, camera or crop activity, so
        // views are looked up and listeners attached each time.
        previewer = (WTPreviewer) findViewById(R.id.editThemeViewer);

        editTitleTv = (EFTextView) findViewById(R.id.editTitleTv);
        editStepTv = (EFTextView) findViewById(R.id.editStepTv);

        editBgTopMenuLl = (LinearLayout) findViewById(R.id.editBgTopMenuLl);
        editListItemLl = (LinearLayout) findViewById(R.id.editListItemLl);
        editListItemHs = (HorizontalScrollView) findViewById(R.id.editListItemHs);
        editListItem = (LinearLayout) findViewById(R.id.editListItem);
        editListItemHs.setHorizontalScrollBarEnabled(false);

        editBaseIb = (ImageButton) findViewById(R.id.editBaseIb);
        editBaseIb.setOnClickListener(topMenuClickListener);
        editPicsIb = (ImageButton) findViewById(R.id.editPicsIb);
        editPicsIb.setOnClickListener(topMenuClickListener);
        editCameraIb = (ImageButton) findViewById(R.id.editCameraIb);
        editCameraIb.setOnClickListener(topMenuClickListener);
        editColorPatternIb = (ImageButton) findViewById(R.id.editColorPatternIb);
        editColorPatternIb.setOnClickListener(topMenuClickListener);

        editFilterLl = (LinearLayout) findViewById(R.id.editFilterLl);
        editColorLl = (LinearLayout) findViewById(R.id.editColorLl);
        editFilterIb = (ImageButton) findViewById(R.id.editFilterIb);
        editFilterIb.setOnClickListener(bottomClickListener);
        editColorIb = (ImageButton) findViewById(R.id.editColorIb);
        editColorIb.setOnClickListener(bottomClickListener);
        editUndoIb = (ImageButton) findViewById(R.id.editUndoIb);
        editUndoIb.setOnClickListener(bottomClickListener);
        editPreviewIb = (ImageButton) findViewById(R.id.editPreviewIb);
        editPreviewIb.setOnClickListener(bottomClickListener);

        editNextIb01 = (ImageButton) findViewById(R.id.editNextIb01);
        editNextIb01.setOnClickListener(naviKeyClickListener);
        editNextIb02 = (ImageButton) findViewById(R.id.editNextIb02);
        editNextIb02.setOnClickListener(naviKeyClickListener);
        editPrevIb = (ImageButton) findViewById(R.id.editPrevIb);
        editPrevIb.setOnClickListener(naviKeyClickListener);
        editSaveIb = (ImageButton) findViewById(R.id.editSaveIb);
        editSaveIb.setOnClickListener(naviKeyClickListener);

        // The step laid out comes from cwtEditor's edit mode, so returning from another activity
        // shows the same step again. Any mode not listed falls through to the background step.
        switch (cwtEditor.getEditMode()) {
            case EDIT_NUMSET:
                setLayout(WT.EditMode.EDIT_NUMSET);
                break;
            case EDIT_FRAME:
                setLayout(WT.EditMode.EDIT_FRAME);
                break;
            case EDIT_CLOCK:
                setLayout(WT.EditMode.EDIT_CLOCK);
                break;
            case EDIT_BACKGROUND:
            default:
                setLayout(WT.EditMode.EDIT_BACKGROUND);
                break;
        }

        // The previewer is handed the working theme only when no dialog is held in df.
        if (df == null) {
            previewer.setTheme(cwtEditor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background popup holds this activity, so it goes with it.
        Pw.dismissPw();
    }

    /**
     * Builds wtEditor and its working copy from the launch intent, then sets the step list for the
     * clock type. onCreate calls this before onStart lays out the first step, so cwtEditor is set
     * by then.
     */
    private void init() {
        // Orientation and clock type come from the extras, with HORIZONTAL and ANALOG as defaults.
        // For an existing theme, clockType is replaced below by the stored type.
        int orientation = getIntent().getIntExtra(GUIDE_KEY.CREATE_CLOCK_ORIENTATION, WT.HORIZONTAL);
        int clockType = getIntent().getIntExtra(GUIDE_KEY.CREATE_CLOCK_TYPE, WT.ANALOG);

        String name = getIntent().getStringExtra(GUIDE_KEY.CREATE_CLOCK_NAME);

        WT theme;
        // When CREATE_APPLEY is set, this is a new theme: it is built from the extras, has no
        // database id yet and gets position 0.
        if (getIntent().getBooleanExtra(GUIDE_KEY.CREATE_APPLEY, false)) {
            themeDBID = -1;
            themePos = 0;
            switch (clockType) {
                case WT.DIGITAL:
                    theme = new DWT(orientation, clockType, name);
                    wtEditor = new DWTEditor(getApplicationContext(), theme);
                    break;
                case WT.ANALOG:
                    theme = new AWT(orientation, clockType, name);
                    wtEditor = new AWTEditor(getApplicationContext(), theme);
                    break;
                default:
                    break;
            }
        } else {
            // Editing an existing theme: the id and position come from the selector's extras, and
            // the stored record's JSON decides which theme class is built.
            themeDBID = getIntent().getIntExtra(GUIDE_KEY.SELECTOR_EDIT_THEME, -1);
            themePos = getIntent().getIntExtra(GUIDE_KEY.SELECTED_POSITION, -1);
            watchTheme = dbProvider.readWatchTheme(themeDBID);
            try {
                JSONObject jObj = new JSONObject(watchTheme.getClockTheme());
                // Only type is kept from these reads. A missing orientation, type or name key
                // throws JSONException, which skips the rest of this block, so no editor is built
                // from that record.
                jObj.getInt("orientation");
                clockType = jObj.getInt("type");
                jObj.getString("name");
                switch (clockType) {
                    case WT.DIGITAL:
                        // fromJson turns the stored JSON into the concrete theme class that
                        // matches the type.
                        theme = fromJson(watchTheme.getClockTheme(), DWT.class);
                        wtEditor = new DWTEditor(getApplicationContext(), theme);
                        break;
                    case WT.ANALOG:
                        theme = fromJson(watchTheme.getClockTheme(), AWT.class);
                        wtEditor = new AWTEditor(getApplicationContext(), theme);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Edits go through cwtEditor, made here with copy(). wtEditor is read for undo, for
            // the null fallbacks in setLayout and as the target of defaults when Next reaches a
            // new step.
            cwtEditor = wtEditor.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Here clockType is the extra for a new theme or the stored type for an existing one, so
        // the step list matches the theme that was built.
        defaultEditModes(clockType);
        // Editing always starts on the background step, whatever mode the stored theme carried.
        cwtEditor.setEditMode(WT.EditMode.EDIT_BACKGROUND);
    }

    /**
     * modes follows the iteration order of the set for the type, and flowStep starts at index 1.
     */
    private void defaultEditModes(int type) {
        Set<WT.EditMode> sets = null;
        if (type == WT.ANALOG) {
            sets = WT.EditMode.aSet();
        } else if (type == WT.DIGITAL) {
            sets = WT.EditMode.dSet();
        }
        modes = new ArrayList<>();
        for (WT.EditMode mode : sets) {
            modes.add(mode);
        }
        flowStep = 1;
    }

    /**
     * Casts the working copy for analog steps. With a digital editor the cast throws
     * ClassCastException.
     */
    public AWTEditor getAWTEditor() {
        return (AWTEditor) cwtEditor;
    }

    /**
     * Casts the working copy for the numset step. With an analog editor the cast throws
     * ClassCastException.
     */
    public DWTEditor getDWTEditor() {
        return (DWTEditor) cwtEditor;
    }

    /**
     * Builds the "now / max" step counter. Analog themes have three steps and digital themes two.
     * Background is step 1, numset and frame are step 2, and clock hands take the last number.
     * Example: an analog theme in EDIT_CLOCK shows 3 / 3, and a digital theme in EDIT_NUMSET shows
     * 2 / 2.
     */
    private void setStep() {
        int now = 1;
        int max = 3;
        switch (cwtEditor.getType()) {
            case WT.ANALOG:
                now = 1;
                max = 3;
                break;
            case WT.DIGITAL:
                now = 1;
                max = 2;
                break;
        }
        switch (editMode) {
            case EDIT_NUMSET:
            case EDIT_FRAME:
                now = 2;
                break;
            case EDIT_CLOCK:
                now = max;
                break;
            case EDIT_BACKGROUND:
            default:
                break;
        }
        // EDITOR_STEP is a format string that takes the current step; the total is appended after
        // a slash.
        String txtStep = String.format(getString(R.string.EDITOR_STEP), now);
        editStepTv.setText(txtStep + " / " + max);
    }

    /**
     * Switches the screen to a step: it records editMode, updates the counter, then shows or hides
     * panels and navigation buttons. It also fills a null item in the working copy from wtEditor.
     * setListView relies on this, because it reads that item's id.
     */
    private void setLayout(WT.EditMode editMode) {
        this.editMode = editMode;
        setStep();
        switch (editMode) {
            case EDIT_NUMSET:
                editBgTopMenuLl.setVisibility(View.GONE);
                editListItemLl.setVisibility(View.VISIBLE);
                editFilterLl.setVisibility(View.GONE);
                editColorLl.setVisibility(View.VISIBLE);
                // Numset is the last digital step, so both Next buttons hide while Prev and Save
                // show.
                editNextIb01.setVisibility(View.GONE);
                editNextIb02.setVisibility(View.GONE);
                editTitleTv.setText(R.string.EDITOR_TITLE_WATCH);
                editPrevIb.setVisibility(View.VISIBLE);
                editSaveIb.setVisibility(View.VISIBLE);
                // A missing value falls back to the loaded theme's, as the background does below.
                if (getDWTEditor().getNumSet() == null) {
                    getDWTEditor().editNumSet(((DWTEditor) wtEditor).getNumSet());
                }
                break;
            case EDIT_FRAME:
            case EDIT_CLOCK:
                editBgTopMenuLl.setVisibility(View.GONE);
                editListItemLl.setVisibility(View.VISIBLE);
                editFilterLl.setVisibility(View.GONE);
                editColorLl.setVisibility(View.VISIBLE);
                editNextIb01.setVisibility(View.GONE);
                // Frame leads on to another step, so Prev and the second Next button show and Save
                // hides. The clock branch below does not touch editPrevIb, so it keeps whatever
                // the previous layout set.
                if (editMode == WT.EditMode.EDIT_FRAME) {
                    editTitleTv.setText(R.string.EDITOR_TITLE_FRAME);
                    editPrevIb.setVisibility(View.VISIBLE);
                    editNextIb02.setVisibility(View.VISIBLE);
                    editSaveIb.setVisibility(View.GONE);
                    if (getAWTEditor().getFrame() == null) {
                        getAWTEditor().editFrame(((AWTEditor) wtEditor).getFrame());
                    }
                } else if (editMode == WT.EditMode.EDIT_CLOCK) {
                    editTitleTv.setText(R.string.EDITOR_TITLE_HMS);
                    editSaveIb.setVisibility(View.VISIBLE);
                    editNextIb02.setVisibility(View.GONE);
                    if (getAWTEditor().getClockHands() == null) {
                        getAWTEditor().editClockHands(((AWTEditor) wtEditor).getClockHands());
                    }
                }
                break;
            case EDIT_BACKGROUND:
                // The background step shows the top menu of image sources and the filter button
                // instead of the choice strip. Only the first Next button is available for
                // navigation.
                editTitleTv.setText(R.string.EDITOR_TITLE_BG);
                editBgTopMenuLl.setVisibility(View.VISIBLE);
                editListItemLl.setVisibility(View.GONE);
                editFilterLl.setVisibility(View.VISIBLE);
                editColorLl.setVisibility(View.GONE);
                editNextIb01.setVisibility(View.VISIBLE);
                editNextIb02.setVisibility(View.GONE);
                editPrevIb.setVisibility(View.GONE);
                editSaveIb.setVisibility(View.GONE);
                if (cwtEditor.getBackground() == null) {
                    cwtEditor.editBackground(wtEditor.getBackground());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the bottom bar: filter, color, undo and preview. Each action opens its dialog only
     * when df is null, so a tap while a dialog is held does nothing.
     */
    ImageButton.OnClickListener bottomClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editFilterIb:
                    if (df == null) {
                        df = new DfEditFilter(cwtEditor);
                        openDf(df);
                    }
                    break;
                case R.id.editColorIb:
                    if (df == null) {
                        df = new DfEditColor(cwtEditor, cwtEditor.getEditMode());
                        openDf(df);
                    }
                    break;
                case R.id.editUndoIb:
                    if (df == null) {
                        // Undo asks for confirmation first. On OK it copies the current step's
                        // fields from wtEditor back into cwtEditor.
                        switch (cwtEditor.getEditMode()) {
                            case EDIT_BACKGROUND:
                                df = new DfAlert(DfAlert.AlertType.UNDO_BG, new DfAlert.ClosedAlertListener() {
                                    @Override
                                    public void onClosedResult(boolean isOk, DfAlert alert) {
                                        if (isOk) {
                                            // Background undo restores whichever source the
                                            // original used. It tries the image byte array first,
                                            // then a non-NONE color with its pattern, pattern
                                            // color and pattern transparency, then the plain
                                            // background value. The effect is restored in every OK
                                            // case.
                                            if (wtEditor.getBackgroundByteArray() != null) {
                                                cwtEditor.editBackgroundByteArray(wtEditor.getBackgroundByteArray());
                                            } else if (!wtEditor.getBackgroundColor().equals(WT.Color.NONE)) {
                                                cwtEditor.editBackgroundColor(wtEditor.getBackgroundColor());
                                                cwtEditor.editBackgroundPattern(wtEditor.getBackgroundPattern());
                                                cwtEditor.editBackgroundPatternColor(wtEditor.getBackgroundPatternColor());
                                                cwtEditor.editBackgroundPatternTransparency(wtEditor.getBackgroundPatternTransparency());
                                            } else {
                                                cwtEditor.editBackground(wtEditor.getBackground());
                                            }
                                            cwtEditor.editBackgroundEffect(wtEditor.getBackgroundEffect());
                                        }
                                        alert.dismissAllowingStateLoss();
                                    }
                                });
                                break;
                            case EDIT_NUMSET:
                                df = new DfAlert(DfAlert.AlertType.UNDO_NUMSET, new DfAlert.ClosedAlertListener() {
                                    @Override
                                    public void onClosedResult(boolean isOk, DfAlert alert) {
                                        if (isOk) {
                                            getDWTEditor().editNumSet(((DWTEditor) wtEditor).getNumSet());
                                            getDWTEditor().editNumSetColor(((DWTEditor) wtEditor).getNumSetColor());
                                            getDWTEditor().editNumSetTransparency(((DWTEditor) wtEditor).getNumSetTransparency());
                                            // Clearing lastSelect and rebuilding the strip lets
                                            // setListView read lastSelectKey back from the working
                                            // copy, so the restored numset is shown as selected.
                                            lastSelect = null;
                                            setListView();
                                        }
                                        alert.dismissAllowingStateLoss();
                                    }
                                });
                                break;
                            case EDIT_FRAME:
                                df = new DfAlert(DfAlert.AlertType.UNDO_FRAME, new DfAlert.ClosedAlertListener() {
                                    @Override
                                    public void onClosedResult(boolean isOk, DfAlert alert) {
                                        if (isOk) {
                                            getAWTEditor().editFrame(((AWTEditor) wtEditor).getFrame());
                                            getAWTEditor().editFrameColor(((AWTEditor) wtEditor).getFrameColor());
                                            getAWTEditor().editFrameTransparency(((AWTEditor) wtEditor).getFrameTransparency());
                                            // Same restore-and-rebuild as the numset undo,
                                            // covering the frame and its color and transparency.
                                            lastSelect = null;
                                            setListView();
                                        }
                                        alert.dismissAllowingStateLoss();
                                    }
                                });
                                break;
                            case EDIT_CLOCK:
                                df = new DfAlert(DfAlert.AlertType.UNDO_CLOCKHANDS, new DfAlert.ClosedAlertListener() {
                                    @Override
                                    public void onClosedResult(boolean isOk, DfAlert alert) {
                                        if (isOk) {
                                            getAWTEditor().editClockHands(((AWTEditor) wtEditor).getClockHands());
                                            getAWTEditor().editClockHandsColor(((AWTEditor) wtEditor).getClockHandsColor());
                                            getAWTEditor().editClockHandsTransparency(((AWTEditor) wtEditor).getClockHandsTransparency());
                                            // Same restore-and-rebuild again, covering the clock
                                            // hands and their color and transparency.
                                            lastSelect = null;
                                            setListView();
                                        }
                                        alert.dismissAllowingStateLoss();
                                    }
                                });
                                break;
                        }
                        openDf(df);
                    }
                    break;
                case R.id.editPreviewIb:
                    if (df == null) {
                        // The preview dialog gets a fresh composite from getEditPreview, showing
                        // the working theme inside the watch image.
                        Bitmap bitmap = getEditPreview();
                        df = new DfPreviewWatch(bitmap);
                        openDf(df);
                    }
                    break;
            }
        }
    };
    ImageButton.OnClickListener naviKeyClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editNextIb01:
                case R.id.editNextIb02:
                    // Next moves only while flowStep is below the last index of modes, and Prev
                    // stops at 0. The step order is the iteration order of the set chosen in
                    // defaultEditModes.
                    if (flowStep < modes.size() - 1) {
                        // Example: with three modes and flowStep at 1, Next moves to index 2. At
                        // index 2 the check 2 < 3 - 1 fails, so Next does nothing.
                        flowStep++;
                        switch (modes.get(flowStep)) {
                            case EDIT_FRAME:
                                // A step reached with no item gets a default, chosen by
                                // orientation for frames and numsets. The default is written to
                                // wtEditor first and then copied into cwtEditor, so undo on that
                                // step restores the same default.
                                if (getAWTEditor().getFrame() == null) {
                                    ((AWTEditor) wtEditor).editFrame(
                                            wtEditor.getOrientation() == WT.HORIZONTAL ?
                                                    AWT.Frame.AH_FRAME_01 :
                                                    AWT.Frame.AV_FRAME_01
                                    );
                                    getAWTEditor().editFrame(((AWTEditor) wtEditor).getFrame());
                                }
                                break;
                            case EDIT_CLOCK:
                                if (getAWTEditor().getClockHands() == null) {
                                    ((AWTEditor) wtEditor).editClockHands(
                                            AWT.ClockHands.CLOCK_HANDS_01
                                    );
                                    getAWTEditor().editClockHands(((AWTEditor) wtEditor).getClockHands());
                                }
                                break;
                            case EDIT_NUMSET:
                                if (getDWTEditor().getNumSet() == null) {
                                    ((DWTEditor) wtEditor).editNumSet(
                                            wtEditor.getOrientation() == WT.HORIZONTAL ?
                                                    DWT.NumSet.DH_NUM_SET_01 :
                                                    DWT.NumSet.DV_NUM_SET_01
                                    );
                                    getDWTEditor().editNumSet(((DWTEditor) wtEditor).getNumSet());
                                }
                                break;
                        }
                        // The editor's mode, the layout and then the strip are updated in this
                        // order. setListView switches on the editMode that setLayout sets and
                        // reads the item filled above.
                        cwtEditor.setEditMode(modes.get(flowStep));
                        setLayout(modes.get(flowStep));
                        setListView();
                    }
                    break;
                case R.id.editPrevIb:
                    // Prev does no default filling; setLayout falls back to wtEditor for any null
                    // item.
                    if (flowStep > 0) {
                        flowStep--;
                        cwtEditor.setEditMode(modes.get(flowStep));
                        setLayout(modes.get(flowStep));
                        setListView();
                    }
                    break;
                case R.id.editSaveIb:
                    // Save asks through an alert but saves for either answer; isOk only decides
                    // whether loadFitManager runs afterwards.
                    if (df == null) {
                        df = new DfAlert(DfAlert.AlertType.SAVE, new DfAlert.ClosedAlertListener() {
                            @Override
                            public void onClosedResult(boolean isOk, DfAlert alert) {
                                try {
                                    // The working copy becomes the new baseline before saving. If
                                    // copy() throws, wtEditor keeps its previous contents and
                                    // those are what get saved.
                                    wtEditor = cwtEditor.copy();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                // The key tells saveTheme whether this is a new theme (themeDBID
                                // -1) or an update, and the branch picks the screen to return to.
                                if (getIntent().getBooleanExtra(GUIDE_KEY.CREATE_APPLEY, false)) {
                                    wtEditor.saveTheme(GUIDE_KEY.CREATE_APPLEY, themeDBID);
                                    intent = new Intent(AvThemeEditor.this, AvMain.class);
                                } else {
                                    wtEditor.saveTheme(GUIDE_KEY.SELECTOR_EDIT_THEME, themeDBID);
                                    intent = new Intent(AvThemeEditor.this, AvThemeSelector.class);
                                    intent.putExtra(GUIDE_KEY.SELECTED_POSITION, themePos);
                                }
                                // NEW_TASK with CLEAR_TASK clears the current task, including this
                                // editor, before the target opens. finish and a zero transition
                                // then close this screen without animation.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                if (!isOk) {
                                    // When the answer was not OK, loadFitManager(true) is posted
                                    // 50 ms later on the inherited handler, after the next screen
                                    // has already been started.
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
                    }
                    break;
            }
        }
    };

    /**
     * Top menu of the background step. Base opens a popup given the working copy, pics and camera
     * start the image flow finished in onActivityResult, and color pattern opens the color dialog
     * when df is free.
     */
    ImageButton.OnClickListener topMenuClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            PwHorizontalScrollView pw = null;
            switch (v.getId()) {
                case R.id.editBaseIb:
                    pw = PwHorizontalScrollView.newInstance(AvThemeEditor.this, cwtEditor);
                    pw.show(v);
                    break;
                case R.id.editPicsIb:
                    intent = new Intent(Intent.ACTION_PICK);
                    // Any image the gallery offers is accepted; the reply carries its content uri
                    // in getData.
                    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_FROM_ALBUM);
                    break;
                case R.id.editCameraIb:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A new file is created first and passed as EXTRA_OUTPUT, so the photo is
                    // written there and imageCaptureUri already points to it when the crop starts.
                    imageCaptureUri = FileManager.createSaveCropFile(getApplicationContext());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                    break;
                case R.id.editColorPatternIb:
                    if (df == null) {
                        df = new DfEditColor(cwtEditor, cwtEditor.getEditMode());
                        openDf(df);
                    }
                    break;
            }
        }
    };
    /**
     * Row view currently marked as selected, kept so the next tap can unmark it.
     */
    private View lastSelect = null;
    /**
     * Id of the selected item: ids()[0] for numsets and clock hands, id() for frames.
     * setListItemView compares each row's key with it to mark the matching row.
     */
    private int lastSelectKey = -1;
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder's position indexes listKeys, so this key is the one the row was built
            // from.
            ItemViewHolder vh = (ItemViewHolder) v.getTag();
            Object key = listKeys.get(vh.position);
            if (lastSelect != null) {
                lastSelect.setSelected(false);
            }
            v.setSelected(true);
            lastSelect = v;
            // The chosen item goes straight into the working copy. The background step has no
            // strip and is not handled here.
            switch (editMode) {
                case EDIT_NUMSET:
                    lastSelectKey = ((DWT.NumSet) key).ids()[0];
                    getDWTEditor().editNumSet((DWT.NumSet) key);
                    break;
                case EDIT_FRAME:
                    lastSelectKey = ((AWT.Frame) key).id();
                    getAWTEditor().editFrame((AWT.Frame) key);
                    break;
                case EDIT_CLOCK:
                    lastSelectKey = ((AWT.ClockHands) key).ids()[0];
                    getAWTEditor().editClockHands((AWT.ClockHands) key);
                    break;
            }
        }
    };

    /**
     * Rebuilds the choice strip for the current step. Rows are dropped and the strip is scrolled
     * to the start, lastSelectKey is taken from the working copy, and the keys for the step are
     * collected. One row is then made per key, in order. Both this and setListItemView lock the
     * activity, so two rebuilds cannot interleave on its lists.
     */
    public synchronized void setListView() {
        listKeys = new ArrayList<>();
        listItems = new ArrayList<>();
        editListItem.removeAllViews();
        editListItemHs.scrollTo(0, 0);

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Set<?> sets = null;
        editListItemLl.setBackground(null);
        switch (editMode) {
            case EDIT_NUMSET:
                // Reads the working copy's numset, which setLayout or the Next handler has filled
                // before this runs.
                lastSelectKey = getDWTEditor().getNumSet().ids()[0];
                sets = null;
                // Horizontal themes list the horizontal sets and vertical ones the vertical sets.
                // Clock hands list every value regardless of orientation.
                switch (cwtEditor.getOrientation()) {
                    case WT.HORIZONTAL:
                        sets = DWT.NumSet.dhSet();
                        break;
                    case WT.VERTICAL:
                        sets = DWT.NumSet.dvSet();
                        break;
                }
                // Keys follow the iteration order of the chosen set, and rows appear in that
                // order.
                for (Object obj : sets) {
                    listKeys.add(obj);
                }
                break;
            case EDIT_FRAME:
                lastSelectKey = getAWTEditor().getFrame().id();
                sets = null;
                switch (cwtEditor.getOrientation()) {
                    case WT.HORIZONTAL:
                        sets = AWT.Frame.ahSet();
                        break;
                    case WT.VERTICAL:
                        sets = AWT.Frame.avSet();
                        break;
                }
                for (Object obj : sets) {
                    listKeys.add(obj);
                }
                break;
            case EDIT_CLOCK:
                lastSelectKey = getAWTEditor().getClockHands().ids()[0];
                AWT.ClockHands[] clockHands = AWT.ClockHands.values();
                for (Object obj : clockHands) {
                    listKeys.add(obj);
                }
                break;
        }

        // The background step adds no keys, so no rows are made for it.
        for (int p = 0; p < listKeys.size(); p++) {
            setListItemView(p);
        }
        editListItemHs.smoothScrollTo(0, 0);
    }

    /**
     * Builds or reuses the row at a position and sets its image from the key. It marks the row
     * selected when its id equals lastSelectKey, then inserts it at that index in the strip.
     */
    public synchronized void setListItemView(int position) {
        View convertView;
        ItemViewHolder vh;
        // A stored view at this index is reused; otherwise a new row is inflated and appended to
        // listItems.
        if (listItems.size() > position && listItems.get(position) != null) {
            convertView = listItems.get(position);
            convertView.setVisibility(View.VISIBLE);
            vh = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_edit_list, null);
            // Numset and frame rows get the 2x1 cell size; clock-hands rows keep the size from the
            // inflated layout.
            if (editMode.equals(WT.EditMode.EDIT_NUMSET)) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth_2x1, cellHeight_2x1));
            } else if (editMode.equals(WT.EditMode.EDIT_FRAME)) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth_2x1, cellHeight_2x1));
            }
            vh = new ItemViewHolder();
            vh.frameLayout = (FrameLayout) convertView.findViewById(R.id.editListItemLl);
            vh.imageView = (ImageView) convertView.findViewById(R.id.editListItemIv);
            vh.imageViewBack = (ImageView) convertView.findViewById(R.id.editListBackIv);
            listItems.add(convertView);
        }

        vh.frameLayout.setBackgroundResource(R.drawable.selector_edit_btn_fill);

        Object key = listKeys.get(position);

        Bitmap bitmap = null;
        Bitmap oriBitmap;
        if (listKeys.size() >= position) {
            if (!listKeys.isEmpty()) {
                switch (editMode) {
                    case EDIT_BACKGROUND:
                        break;
                    case EDIT_NUMSET:
                        // Numset previews and frame drawables are rotated for the theme's
                        // orientation with the inherited matrix, while clock-hands previews are
                        // used as drawn. A frame's id() is the drawable resource decoded here.
                        oriBitmap = ((DWT.NumSet) key).preview(getApplicationContext());
                        bitmap = GraphicUtils.getMatrixRotate(cwtEditor.getOrientation(), oriBitmap, matrix);
                        break;
                    case EDIT_FRAME:
                        oriBitmap = BitmapFactory.decodeResource(getResources(), ((AWT.Frame) key).id());
                        bitmap = GraphicUtils.getMatrixRotate(cwtEditor.getOrientation(), oriBitmap, matrix);
                        break;
                    case EDIT_CLOCK:
                        bitmap = ((AWT.ClockHands) key).preview(getApplicationContext());
                        break;
                }
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_sub_thumbrounding_none);
            }

            // The holder keeps the index into listKeys that onItemClick reads back.
            vh.position = position;

            vh.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            vh.imageView.setImageBitmap(bitmap);
            vh.imageViewBack.setVisibility(View.GONE);

            switch (editMode) {
                case EDIT_NUMSET:
                    // A row that matches lastSelectKey becomes lastSelect, so a later tap can
                    // clear its highlight.
                    if(lastSelectKey != ((DWT.NumSet) key).ids()[0]){
                        convertView.setSelected(false);
                    }else{
                        lastSelect = convertView;
                        convertView.setSelected(true);
                    }
                    break;
                case EDIT_FRAME:
                    if(lastSelectKey != ((AWT.Frame) key).id()){
                        convertView.setSelected(false);
                    }else{
                        lastSelect = convertView;
                        convertView.setSelected(true);
                    }
                    break;
                case EDIT_CLOCK:
                    if(lastSelectKey != ((AWT.ClockHands) key).ids()[0]){
                        convertView.setSelected(false);
                    }else{
                        lastSelect = convertView;
                        convertView.setSelected(true);
                    }
                    break;
            }

            convertView.setOnClickListener(onItemClick);
            convertView.setTag(vh);
            // Adding at the position keeps the views in the same order as listKeys.
            editListItem.addView(convertView, position);
        }
    }

    /**
     * Row state stored as the view's tag: the index into listKeys plus the row's frame and image
     * views.
     */
    private class ItemViewHolder {
        public int position;
        public FrameLayout frameLayout;
        public ImageView imageView;
        public ImageView imageViewBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File originalFile;
        File copiedFile;
        // A cancelled or failed reply changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CROP_RESULT:
                // The crop wrote its result to imageCaptureUri, which now becomes the working
                // background.
                cwtEditor.editBackground(imageCaptureUri);
                return;
            case PICK_FROM_ALBUM:
                // A gallery image is first copied into a new file, so the crop reads and writes
                // that copy instead of the picked file.
                imageCaptureUri = data.getData();
                originalFile = FileManager.getImageFile(getApplicationContext(), imageCaptureUri);
                imageCaptureUri = FileManager.createSaveCropFile(getApplicationContext());
                copiedFile = new File(imageCaptureUri.getPath());
                FileManager.copyFile(originalFile, copiedFile);
                // falls through to cropping the copied image
            case PICK_FROM_CAMERA:
                // Horizontal crops to 432x128, vertical to 128x432. The aspect extras reuse
                // the same numbers, so the crop box keeps the 27:8 ratio (432/128 = 3.375).
                int outputX = cwtEditor.getOrientation() == WT.HORIZONTAL ? WTEditor.HORIZONTAL_WIDTH_PX : WTEditor.VERTICAL_WIDTH_PX;
                int outputY = cwtEditor.getOrientation() == WT.HORIZONTAL ? WTEditor.HORIZONTAL_HEIGHT_PX : WTEditor.VERTICAL_HEIGHT_PX;
                // The crop request reads and writes the same uri, sets the output size and aspect
                // from the orientation, and asks for scaling, including scaling up a smaller
                // image.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(imageCaptureUri, "image/*");
                intent.putExtra("output", imageCaptureUri);
                intent.putExtra("outputX", outputX);
                intent.putExtra("outputY", outputY);
                intent.putExtra("aspectX", outputX);
                intent.putExtra("aspectY", outputY);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeed", true);
                startActivityForResult(intent, CROP_RESULT);
                break;
        }
    }

    /**
     * Composes the preview in three layers. First a 900x343 canvas (343x900 when vertical). Then
     * the working theme's preview, scaled to 572x168 (168x572) and centered. Last, the watch image
     * drawn over it from the corner. Example, horizontal: the offsets are (900-572)/2 = 164 and
     * (343-168)/2 = 87.
     */
    public Bitmap getEditPreview() {
        Bitmap bitmap = Bitmap.createBitmap(cwtEditor.getOrientation() == WT.HORIZONTAL ? 900 : 343, cwtEditor.getOrientation() != WT.HORIZONTAL ? 900 : 343, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // DENSITY_NONE here and inScaled false below keep the canvas and the watch image at raw
        // pixel size, so the overlay lines up with the fixed sizes above.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        Bitmap appliedBitmap = Bitmap.createScaledBitmap(cwtEditor.preview(),
                cwtEditor.getOrientation() == WT.HORIZONTAL ? 572 : 168,
                cwtEditor.getOrientation() != WT.HORIZONTAL ? 572 : 168, false);
        canvas.drawBitmap(appliedBitmap, (canvas.getWidth() - appliedBitmap.getWidth()) / 2, (canvas.getHeight() - appliedBitmap.getHeight()) / 2, null);
        Bitmap fit;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        opt.inMutable = true;

        if (cwtEditor.getOrientation() == WT.HORIZONTAL) {
            fit = BitmapFactory.decodeResource(getResources(), R.drawable.img_preview_watch_fit, opt);
        } else {
            fit = BitmapFactory.decodeResource(getResources(), R.drawable.img_preview_watch_fit2, opt);
        }
        canvas.drawBitmap(fit, 0, 0, null);
        return bitmap;
    }

    /**
     * Replaces the working copy with the given editor and shows it. wtEditor is not touched, so
     * undo still restores the loaded values and Save writes this editor's contents.
     */
    public void onMainPreviewResult(WTEditor themeEditor) {
        this.cwtEditor = themeEditor;
        previewer.setTheme(this.cwtEditor);
    }

    @Override
    public void onBackPressed() {
        // Any open dialog is dismissed first, and df is then replaced by the exit alert, so Back
        // always asks, even while another dialog was showing.
        if (df != null) {
            df.dismissAllowingStateLoss();
        }
        DfAlert.AlertType mode;
        // Exit returns to AvMain for a new theme or AvThemeSelector for an edit, like Save but
        // with no save and no list position.
        if (getIntent().getBooleanExtra(GUIDE_KEY.CREATE_APPLEY, false)) {
            mode = DfAlert.AlertType.CREATE_THEME_EXIT;
            intent = new Intent(AvThemeEditor.this, AvMain.class);
        } else {
            mode = DfAlert.AlertType.EDIT_THEME_EXIT;
            intent = new Intent(AvThemeEditor.this, AvThemeSelector.class);
        }
        df = new DfAlert(mode, new DfAlert.ClosedAlertListener() {
            @Override
            public void onClosedResult(boolean isOk, DfAlert alert) {
                // On OK the editor closes without saving; on cancel only the alert closes.
                if (isOk) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                alert.dismissAllowingStateLoss();
            }
        });
        openDf(df);
    }
}
