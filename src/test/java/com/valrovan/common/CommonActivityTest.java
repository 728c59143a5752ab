/*
 * Robolectric tests of CommonActivity, the app's launcher, calling its game-facing methods as the
 * game would. start builds its own instance from the manifest's launch intent; every other test
 * uses the resumed instance held by the controller field and checks the intent started, the toast
 * shown, the system state changed or the value returned. Messages to the game are checked through
 * log tag Unity, where UnityPlayer.UnitySendMessage records each call.
 */
package com.valrovan.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.valrovan.photo.PhotoTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    /**
     * Sticky immersive mode with status and navigation bars hidden and layout drawn under both;
     * start compares for equality, so any extra flag fails it.
     */
    private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup runs create, start and resume; JUnit makes a new test object per test, so each test
     * gets its own activity.
     */
    private final ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).setup();
    private final CommonActivity activity = controller.get();

    /**
     * Matches the exact object.method(message) text the player logs, so a hit proves one
     * UnitySendMessage call with those arguments; logs build up until ShadowLog.clear.
     */
    public static boolean unitySent(String message) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals(message));
    }

    /** The app's start: Android launches the manifest's MAIN/LAUNCHER activity. */
    @Test
    public void start() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Counted after the fixture's own CommonActivity has registered its receiver, so the
        // launch below must add exactly one more.
        int receivers = shadowOf(app).getReceiversForIntent(battery).size();
        // Drops the fixture's log lines so the Boostrap check sees only this launch.
        ShadowLog.clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> started = Robolectric.buildActivity(launcher, launch).setup();
        View decor = started.get().getWindow().getDecorView();

        assertTrue(started.get() instanceof CommonActivity);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility());
        assertEquals(receivers + 1, shadowOf(app).getReceiversForIntent(battery).size());
        // The native loader must be given the app's internal files dir.
        assertTrue(ShadowLog.getLogsForTag("Boostrap").stream().anyMatch(log -> log.msg.endsWith(app.getFilesDir().getPath())));

        // Clearing the flags and then regaining focus checks that immersive mode is reapplied on
        // focus, not only at launch.
        decor.setSystemUiVisibility(0);
        started.windowFocusChanged(true);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility());
    }

    @Test
    public void batteryValue() {
        assertEquals(100, activity.GetBattteryValue());
        // Level 45 of scale 50 gives 45 * 100 / 50 = 90; idling the main looper delivers the
        // broadcast to the receiver before the read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, activity.GetBattteryValue());
    }

    @Test
    public void installApk() {
        activity.InstallAPK("/sdcard/game.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
    }

    @Test
    public void restartApk() {
        activity.RestartAPK();
        // Only the CLEAR_TOP bit is checked, so other flags may be set alongside it.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        assertEquals(CommonActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void takePhotoAsksForCameraAndStartsPhotoToolsWhenGranted() {
        activity.TakePhoto("takePhoto");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 with a fresh int[3], whose zeros equal PERMISSION_GRANTED, grants all
        // three permissions.
        activity.onRequestPermissionsResult(1, new String[3], new int[3]);
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoTools.class.getName(), photo.getComponent().getClassName());
        assertEquals("takePhoto", photo.getStringExtra("type"));
    }

    @Test
    public void otherPhotoTypeAsksForStorageAloneAndToastsWhenDenied() {
        activity.TakePhoto("album");
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // One denial is enough to withhold PhotoTools: the next started intent is a permission
        // request and the shortage toast is shown.
        activity.onRequestPermissionsResult(1, new String[2], new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyTextToClipboard() {
        activity.CopyTextToClipboard("abc123");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeDiskSpace() {
        // Both sides are in whole megabytes; the 64 MB margin absorbs free space that changes
        // between the two reads.
        long sdCard = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        long rom = Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
        assertTrue(Math.abs(activity.GetSDCardFreeDiskSpace() - sdCard) < 64);
        assertTrue(Math.abs(activity.GetRomFreeDiskSpace() - rom) < 64);
    }

    @Test
    public void cpuName() {
        String name = activity.GetDeiveCPUName();
        assertTrue(name.endsWith("&" + Build.HARDWARE));
        // Splits at the last ampersand, so the part before it is the cpuinfo text, which may be
        // empty or else must mention hardware in any case.
        String cpuinfo = name.substring(0, name.lastIndexOf('&'));
        assertTrue(cpuinfo.isEmpty() || cpuinfo.toLowerCase().contains("hardware"));
    }

    @Test
    public void foldable() {
        assertFalse(activity.isFoldable(activity));
        // Declaring this system feature alone turns isFoldable from false to true.
        shadowOf(app.getPackageManager()).setSystemFeature("com.huawei.hardware.sensor.posture", true);
        assertTrue(activity.isFoldable(activity));
    }

    @Test
    public void configurationChangeTellsTheGame() {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        config.screenWidthDp = 800;
        config.screenHeightDp = 400;
        controller.configurationChange(config);
        // Getting the same instance back shows the activity handles the change in place instead of
        // being recreated; the game then gets the new width and height in dp.
        assertSame(activity, controller.get());
        assertTrue(unitySent("MainScritp.OnConfigurationChanged(800,400)"));
    }
}
