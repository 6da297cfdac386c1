/*
 * A Robolectric test that walks the app's cold start and saves a PNG of each screen on the way. It
 * resolves the launch intent from the package manager, starts the splash activity, advances the
 * main looper clock and follows the started activity into AvMain. It captures the help dialog if
 * one was shown, dismisses it and captures the main screen. It then prints how many themes the
 * main list holds.
 */
package com.galletro.android.gearfit.watchstyler;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.widget.DfHelp;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the phone's launcher does (README: the start command): the launcher activity
 * from the package manager's launch intent, the splash into AvMain, each screen saved as a PNG
 * under target/screens.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws IOException {
        // Using the package manager's launch intent, rather than an explicit one, checks that the
        // manifest marks AvIntro as the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = start(AvIntro.class, launch);
        save("1-AvIntro", intro.getWindow().getDecorView());
        // Moves the main looper's clock forward by 2100 ms so messages posted with delays up to
        // that long are run before the next started activity is read.
        idleFor(2100);
        AvMain main = follow(intro, AvMain.class);
        // The help dialog is optional here: dialog() returns null when no fragment with that tag
        // was added, and the capture is then skipped.
        DialogFragment help = dialog(main, DfHelp.class);
        if (help != null) {
            save("2-DfHelp", help.getDialog().getWindow().getDecorView());
            help.dismiss();
            // Runs the dismiss transaction before AvMain is drawn, so the dialog does not linger
            // in the next capture.
            idle();
        }
        save("3-AvMain", main.getWindow().getDecorView());
        ListView list = main.findViewById(R.id.mainThemeLv);
        // Printed rather than asserted, so the run reports the list size without fixing it.
        System.out.println("AvMain lists " + list.getAdapter().getCount() + " themes");
    }

    private static void save(String name, View view) throws IOException {
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory. mkdirs creates target/screens the first
        // time and is a no-op afterwards.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
