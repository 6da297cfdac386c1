/*
 * A shared Robolectric base for the app tests: it picks up the application before each test and
 * releases the static database provider and image loader after each one, so no state carries over
 * between tests. Its helpers drive the UI synchronously. Each action that posts work, such as
 * start, click, dialog and follow, drains the main looper afterwards so the test sees the settled
 * state. follow() turns an activity's recorded start request into a running activity. cell(),
 * shown() and draw() read back what views display.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.galletro.android.gearfit.watchstyler.db.DatabaseProvider;
import com.galletro.android.gearfit.watchstyler.db.dao.WatchTheme;
import com.galletro.android.gearfit.watchstyler.util.PreferenceUtils;
import com.galletro.android.gearfit.watchstyler.widget.DfThemeCreate;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Runs each test on a fresh app: the statics that the app keeps across activities (the database
 * provider, the image loader) are let go after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpApp() {
        // Taken in @Before because Robolectric creates a new application for every test.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void releaseApp() {
        // Both statics are cleared, the provider and the copy held in Av.dbProvider, so the next
        // test opens its database afresh instead of reusing a handle from the previous
        // application.
        DatabaseProvider.release();
        Av.dbProvider = null;
        // ImageLoader is a singleton. It is destroyed only if initialised, so tests that never
        // touched it are not affected.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    protected static void idle() {
        // Runs every message that is due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Unlike idle(), this also runs messages posted with delays up to millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views are laid out before the test touches them.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher's start on a new phone: the splash stores the default themes. */
    protected AvIntro firstRun() {
        // Resolved the same way as in AppLauncher, so the first activity is whatever the manifest
        // marks for launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(AvIntro.class, launch);
    }

    protected List<WatchTheme> themes() {
        return DatabaseProvider.getInstance(app).readWatchTheme();
    }

    /** Opens the create dialog from an empty AvMain, fills it in and follows OK into the editor. */
    protected AvThemeEditor createTheme(int orientationRb, int typeRb, String name) {
        // Stored before AvMain is started, so the flag is already in place when the activity is
        // created.
        PreferenceUtils.setBoolean(app, true, Av.GUIDE_KEY.FIRST_INTO);
        AvMain main = start(AvMain.class, new Intent(app, AvMain.class));
        // click() fails the test if the add button has no listener, and it idles so the create
        // dialog's transaction is committed before it is looked up.
        click(main.findViewById(R.id.mainAddItemIb));
        // Throws a NullPointerException if the dialog was not shown under its simple class name.
        View create = dialog(main, DfThemeCreate.class).getView();
        ((RadioButton) create.findViewById(orientationRb)).setChecked(true);
        ((RadioButton) create.findViewById(typeRb)).setChecked(true);
        ((EditText) create.findViewById(R.id.createThemeNameTv)).setText(name);
        // The OK click is expected to request AvThemeEditor. follow() raises an AssertionError
        // naming what was started instead.
        click(create.findViewById(R.id.createOKIb));
        return follow(main, AvThemeEditor.class);
    }

    /** The image an ImageView shows. */
    protected static Bitmap shown(View imageView) {
        // Fails with a ClassCastException if the view is not an ImageView or its drawable is not a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** A cell of a grid as the app built it. */
    protected static View cell(GridView grid, int position) {
        View child = grid.getChildAt(position);
        // getChildAt returns null for a position the grid has not laid out. A fresh view is then
        // built from the adapter, and it carries the listeners the adapter sets but is not
        // attached to the grid.
        return child != null ? child : grid.getAdapter().getView(position, null, grid);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the next
        // start request or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            // The message includes the intent actually started, or null, to show where the flow
            // went instead.
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The recorded intent is passed on as it is, so its extras reach the new activity as the
        // app set them.
        return start(expected, next);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(Activity activity, Class<T> cls) {
        // Idles first so that a pending fragment transaction commits, otherwise a dialog shown
        // just before would not be found yet.
        idle();
        // Depends on the app adding each dialog with its simple class name as the tag. It returns
        // null when no such fragment is present.
        return (T) activity.getFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    protected static void click(View view) {
        // performClick returns false when no OnClickListener ran, so a silently ignored click
        // fails the test.
        if (!view.performClick()) throw new AssertionError("no click listener on " + view);
        idle();
    }

    /** What the view shows, drawn by the real graphics pipeline. */
    protected static Bitmap draw(View view) {
        // Needs a laid-out view: createBitmap throws an IllegalArgumentException when the width or
        // height is zero.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
