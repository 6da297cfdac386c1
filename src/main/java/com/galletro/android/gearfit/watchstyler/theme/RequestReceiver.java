/*
 * Answers a request broadcast by building or loading a theme zip and broadcasting its bytes to one
 * target package. When a theme JSON is saved in preferences, onReceive reads orientation, type and
 * name from it, rebuilds the full WT with Gson, and lets the matching editor build the zip. It
 * then records the saved state through setSavedDataPre and sends the zip read back from the
 * recorded path. Without saved JSON it sends defaultTheme.zip from the files directory as a
 * horizontal theme.
 */
package com.galletro.android.gearfit.watchstyler.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galletro.android.gearfit.watchstyler.Av;
import com.galletro.android.gearfit.watchstyler.util.FileManager;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestReceiver extends BroadcastReceiver {

    private File zip = null;
    private String path = null;
    private WT theme = null;
    private WTEditor editor = null;
    private JSONObject object = null;
    private int orientation = -1, type = -1;
    private String name = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        // TextUtils.equals returns false for a null action, so a missing or different action falls
        // through and nothing is sent.
        boolean request = TextUtils.equals(intent.getAction(), "com.samsung.android.gearfit.styleclock.REQUEST_DATA");

        try {
            if(request) {
                Intent send = new Intent("com.samsung.android.gearfit.styleclock.SET_CLOCK");
                String json = PreferenceUtils.getString(context, Av.GUIDE_KEY.SAVE_THEME);
                if (json != null) {
                    try {
                        // Only these three fields are read directly: type picks the class Gson
                        // builds next, orientation becomes the extra and name is handed to
                        // createDir.
                        object = new JSONObject(json);
                        orientation = object.getInt("orientation");
                        type = object.getInt("type");
                        name = object.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Type decides both the WT subclass and its editor; WT.ANALOG is 0 and
                    // WT.DIGITAL is 1.
                    switch (type) {
                        case WT.ANALOG:
                            theme = new Gson().fromJson(json, AWT.class);
                            editor = new AWTEditor(context, theme);
                            break;
                        case WT.DIGITAL:
                            theme = new Gson().fromJson(json, DWT.class);
                            editor = new DWTEditor(context, theme);
                            break;
                    }
                    // The files directory is prepared by FileManager before the editor builds the
                    // theme, and the send only happens when FileManager.createZipEnd is set
                    // afterwards.
                    FileManager.deleteZips(new File(context.getFilesDir().toString()));
                    FileManager.createDir(new File(context.getFilesDir().toString()), name);
                    editor.createTheme();

                    if(FileManager.createZipEnd) {
                        // setSavedDataPre stores FileManager.zipPath as SAVED_FILE_PATH, so it has
                        // to run before that path is read back on the next line.
                        setSavedDataPre(context, json);
                        path = PreferenceUtils.getString(context, Av.GUIDE_KEY.SAVED_FILE_PATH);
                        send.setPackage(Av.FITMANAGER);
                        zip = new File(path);
                        // The whole zip is read into memory and carried as the zipData extra; a
                        // read failure throws IOException, caught below, and nothing is sent.
                        byte[] b = FileUtils.readFileToByteArray(zip);
                        send.putExtra("packageName", context.getPackageName());
                        send.putExtra("zipData", b);
                        // Any orientation other than WT.HORIZONTAL is sent as "vertical".
                        send.putExtra("orientation", orientation == WT.HORIZONTAL ? "horizontal" : "vertical");
                        context.sendBroadcast(send);
                    }
                } else {
                    // With no saved theme, the fixed default zip is always sent as horizontal.
                    path = context.getFilesDir() + "/defaultTheme.zip";
                    orientation = WT.HORIZONTAL;
                    send.setPackage(Av.FITMANAGER);
                    zip = new File(path);
                    byte[] b = FileUtils.readFileToByteArray(zip);
                    send.putExtra("packageName", context.getPackageName());
                    send.putExtra("zipData", b);
                    send.putExtra("orientation", orientation == WT.HORIZONTAL ? "horizontal" : "vertical");
                    context.sendBroadcast(send);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pending theme state into the SAVED_ keys: the SAVE_THEME_ID value into
     * SAVED_THEME_ID, the JSON into SAVED_THEME and FileManager.zipPath into SAVED_FILE_PATH;
     * setString takes the value before the key.
     */
    private void setSavedDataPre(Context context, String json) {
        int idx = PreferenceUtils.getInt(context, Av.GUIDE_KEY.SAVE_THEME_ID);
        PreferenceUtils.setString(context, json, Av.GUIDE_KEY.SAVED_THEME);
        PreferenceUtils.setInt(context, idx, Av.GUIDE_KEY.SAVED_THEME_ID);
        PreferenceUtils.setString(context, FileManager.zipPath,Av.GUIDE_KEY.SAVED_FILE_PATH);
    }
}
