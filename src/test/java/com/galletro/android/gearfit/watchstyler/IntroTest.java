package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class IntroTest extends AppTestBase {

    @Test
    public void firstRunStoresDefaultThemesThenOpensMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AvIntro intro = start(AvIntro.class, launch);
        List<WatchTheme> themes = DatabaseProvider.getInstance(app).readWatchTheme();
        System.out.println("themes " + themes.size());
        for (WatchTheme t : themes) {
            System.out.println(t.getClockName() + " " + t.getClockOrientation() + " " + t.getClockTheme());
            System.out.println(new File(app.getFilesDir(), "ThumbNail/" + t.getClockName() + ".png").length());
        }
        idleFor(2100);
        AvMain main = follow(intro, AvMain.class);
        ListView lv = main.findViewById(R.id.mainThemeLv);
        System.out.println("rows " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
    }
}
