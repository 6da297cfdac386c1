package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galletro.android.gearfit.watchstyler.AvThemeSetting;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the band's manager app (package com.samsung.android.wms) and the band behind it,
 * hosts these machines lack. It makes Robolectric's package manager find a launchable manager app,
 * opens the theme setting screen as the manager does, asks for the theme with REQUEST_DATA and
 * takes the SET_CLOCK broadcast that answers it. It holds no data of its own: it only moves what
 * the app sends.
 */
public class ManagerApp extends BroadcastReceiver {
    public static final String PACKAGE = "com.samsung.android.wms";
    public static final String REQUEST_DATA = "com.samsung.android.gearfit.styleclock.REQUEST_DATA";
    public static final String SET_CLOCK = "com.samsung.android.gearfit.styleclock.SET_CLOCK";
    public static final ComponentName MAIN = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");

    private final Context context;
    private Intent clock;

    private ManagerApp(Context context) {
        this.context = context;
    }

    /** Installs the manager app, launchable, and starts listening for SET_CLOCK. */
    public static ManagerApp install(Context context) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(MAIN);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(MAIN, launcher);
        ManagerApp manager = new ManagerApp(context);
        context.registerReceiver(manager, new IntentFilter(SET_CLOCK), Context.RECEIVER_EXPORTED);
        return manager;
    }

    /** Opens the app's theme setting screen by its exported component, as the manager does. */
    public AvThemeSetting openThemeSetting() {
        Intent open = new Intent().setComponent(new ComponentName(context.getPackageName(), AvThemeSetting.class.getName()));
        AvThemeSetting setting = Robolectric.buildActivity(AvThemeSetting.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    /** Asks for the chosen theme, as the band does, and waits for the answer to be delivered. */
    public Intent requestTheme() {
        clock = null;
        context.sendBroadcast(new Intent(REQUEST_DATA));
        shadowOf(Looper.getMainLooper()).idle();
        return clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        clock = intent;
    }

    /** The entries of the zip that SET_CLOCK carried, by name. */
    public static Map<String, byte[]> entries(Intent clock) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(clock.getByteArrayExtra("zipData")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }
}
