/*
 * Runs the splash screen, which either forwards to the main screen after a short delay or, on a
 * first launch, builds the default themes first. The CHANGE_DB preference picks the path: when it
 * is set, onResume only schedules move; when it is not, onResume copies a bundled zip into app
 * storage, reads the database and calls makeThemes. makeThemes styles each theme, renders and
 * saves its preview, stores the theme as JSON in the database and advances the progress bar. It
 * then schedules move and sets CHANGE_DB so later launches take the quick path. onStart must run
 * before onResume because onResume uses the views that onStart finds.
 */
package com.galletro.android.gearfit.watchstyler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.theme.AWT;
import com.galletro.android.gearfit.watchstyler.theme.AWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.DWT;
import com.galletro.android.gearfit.watchstyler.theme.DWTEditor;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.util.FileManager;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.util.TextUtils;
import com.galletro.android.gearfit.watchstyler.widget.EFTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class AvIntro extends Av {
    private AnimationDrawable animation;
    private ImageView introLoading;
    private ProgressBar prog_line;
    private EFTextView tv_loading;
    /**
     * Number of default themes that makeThemes builds; each adds 33 to the progress bar, so 3
     * themes reach 99.
     */
    private int max = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.av_intro);
    }

    @Override
    protected void onStart() {
        super.onStart();

        introLoading = (ImageView) findViewById(R.id.introLoadingIv);
        tv_loading = (EFTextView) findViewById(R.id.tv_loading);
        // Assumes the image's drawable is an AnimationDrawable; any other drawable type would
        // throw a ClassCastException here.
        animation = (AnimationDrawable) introLoading.getDrawable();
        prog_line = (ProgressBar) findViewById(R.id.prog_line);
    }

    @Override
    protected void onResume() {
        super.onResume();

        animation.start();

        // True once makeThemes has finished on an earlier launch.
        boolean firstInto = PreferenceUtils.getBoolean(getApplicationContext(), GUIDE_KEY.CHANGE_DB);
        if(firstInto){
            // Shows only the animation while move waits to open the main screen.
            introLoading.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.GONE);
            prog_line.setVisibility(View.GONE);

            move();

        }else{

            // Overwrites any earlier copy of the zip each time this branch runs.
            copyAssets();
            watchThemes = dbProvider.readWatchTheme();

            // firstInto is false in this branch, so the condition holds and makeThemes always runs
            // here, on the main thread, before onResume returns.
            if(!firstInto || watchThemes == null || watchThemes.isEmpty()) {
                makeThemes(prog_line, handler, max);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending move goes with the screen; onResume schedules it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Waits 2000 ms on handler, then starts AvMain as the root of a new task and closes the splash
     * without animation; onPause removes the pending callback, so leaving the screen before then
     * cancels it.
     */
    public void move() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startIntent = new Intent(AvIntro.this, AvMain.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startIntent);
                finish();
                overridePendingTransition(0, 0);
            }
        }, 2000);
    }

    private void copyAssets() {
        String fileName = "defaultTheme.zip";
        try {
            InputStream in = getAssets().open(fileName);
            // The destination is the app's files directory plus the asset name.
            File outFile = new File(getFilesDir() + "/" + fileName);

            if(outFile.exists() && !outFile.getParentFile().exists()){
                outFile.getParentFile().mkdirs();
            }

            OutputStream out = new FileOutputStream(outFile);
            // copyFile closes both streams once the copy ends without error.
            copyFile(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 at the end of the stream, writing only the
     * bytes read in each pass, then closes the input and the output.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

        in.close();

        out.close();
    }

    /**
     * Builds max themes, alternating by index: even counts give DIGITAL (DWT) and odd counts give
     * ANALOG (AWT). Only the first theme is VERTICAL, and the rest are HORIZONTAL.
     */
    public void makeThemes(final ProgressBar bar, Handler mHandler, int max) {
        WT wt = null;
        for (int count = 0; count < max; count++) {
            int type = (count % 2 == 0)? WT.DIGITAL : WT.ANALOG;
            switch (type) {
                case WT.ANALOG:
                    wt = new AWT((count > 0)? WT.HORIZONTAL : WT.VERTICAL, WT.ANALOG, TextUtils.getCurrentTime());
                    break;
                case WT.DIGITAL:
                    wt = new DWT((count > 0)? WT.HORIZONTAL : WT.VERTICAL, WT.DIGITAL, TextUtils.getCurrentTime());
                    break;
            }

            // Only a theme whose preview rendered is stored; it goes in with its orientation, its
            // name, the object serialized to JSON with Gson, and the current date.
            if (setDefaultThemeSet(wt, count, type)) {
                dbProvider.createWatchTheme(new WatchTheme(wt.getOrientation(), wt.getName(), new Gson().toJson(wt), new Date()));
                // Posted to the handler rather than applied at once; since makeThemes is called
                // from onResume, these updates run only after onResume returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setProgress(bar.getProgress() + 33);
                    }
                });
            }
        }

        // The move is scheduled and CHANGE_DB is set even if some previews failed, so the next
        // launch skips this step.
        move();
        PreferenceUtils.setBoolean(getApplicationContext(), true, GUIDE_KEY.CHANGE_DB);
    }

    /**
     * Applies no background color, zero transparency and the ORIGINAL effect to every theme, then
     * the parts for that count; the casts assume counts 0 and 2 hold a DWT and count 1 an AWT,
     * which matches the alternation in makeThemes. Any count above 2 gets only the shared
     * settings.
     */
    public boolean setDefaultThemeSet(WT wt, int count, int clockType) {

        wt.setBackgroundColor(WT.Color.NONE);
        wt.setBackgroundTransparency(0.0f);
        wt.setBackgroundEffect(WT.Effect.ORIGINAL);

        switch (count) {
            case 0: // DWT
                wt.setBackground(WT.Background.DV_BACKGROUND_04);
                ((DWT) (wt)).setNumSet(DWT.NumSet.DV_NUM_SET_04);
                ((DWT) (wt)).setNumSetColor(WT.Color.COLOR_03);
                ((DWT) (wt)).setNumSetTransparency(0.0f);
                break;
            case 1: // AWT
                wt.setBackground(WT.Background.AH_BACKGROUND_06);
                ((AWT) (wt)).setFrame(AWT.Frame.AH_FRAME_06);
                ((AWT) (wt)).setFrameColor(WT.Color.NONE);
                ((AWT) (wt)).setFrameTransparency(0.0f);
                ((AWT) (wt)).setClockHands(AWT.ClockHands.CLOCK_HANDS_06);
                ((AWT) (wt)).setClockHandsColor(WT.Color.NONE);
                ((AWT) (wt)).setClockHandsTransparency(0.0f);
                break;
            case 2: // DWT
                wt.setBackground(WT.Background.DH_BACKGROUND_03);
                ((DWT) (wt)).setNumSet(DWT.NumSet.DH_NUM_SET_03);
                ((DWT) (wt)).setNumSetColor(WT.Color.NONE);
                ((DWT) (wt)).setNumSetTransparency(0.0f);
                break;
        }

        return setDefaultThemeSet(wt, clockType);
    }

    /**
     * Picks the editor by clockType, renders its preview and writes it as the theme name plus .png
     * under the files directory; AvMain later loads thumbnails from a ThumbNail folder there by
     * clock name. Returns whether a bitmap was produced. clockType must be ANALOG or DIGITAL, or
     * cwtEditor stays null.
     */
    public boolean setDefaultThemeSet(WT cwt, int clockType) {
        WTEditor cwtEditor = null;

        switch (clockType) {
            case WT.ANALOG:
                cwtEditor = new AWTEditor(getApplicationContext(), cwt);
                break;
            case WT.DIGITAL:
                cwtEditor = new DWTEditor(getApplicationContext(), cwt);
                break;
        }

        Bitmap bitmap = cwtEditor.preview();

        FileManager.saveThemeFileThumbNail(new File(getFilesDir().toString()), bitmap, cwt.getName()+".png", false);

        return bitmap != null;
    }

}
