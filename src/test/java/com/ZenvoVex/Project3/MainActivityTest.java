/*
 * Drives MainActivity under Robolectric the way the game would use it. Each test launches the
 * activity through the package's launch intent, calls one of its public methods, and checks the
 * result or what the shadowed Android services recorded. Messages for the game are read back from
 * the Android log under the tag "UnitySendMessage", where UnityPlayer writes them as
 * "object|method|message", so assertions compare those joined strings. Work posted to the main
 * looper is only visible after idleMainLooper runs it, which is why several tests idle before
 * asserting.
 */
package com.ZenvoVex.Project3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every activity launched within one test shares this application, so permission grants,
     * sticky broadcasts and connectivity set on it also apply to activities launched later in that
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app's launcher activity, as Android does, and gives what the game reaches. */
    private MainActivity launch() {
        // setup takes the activity through create, start and resume. The instance is then read
        // back from UnityPlayer.currentActivity, which UnityPlayerActivity.onCreate sets, so tests
        // get the same object the game's scripts reach.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return (MainActivity) UnityPlayer.currentActivity;
    }

    /**
     * Keeps only the message text of entries with this tag, in logging order; entries from every
     * activity launched in the same test are included.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idleMainLooper() {
        // Runs the tasks already queued on the main looper; in Robolectric's paused looper mode,
        // posted work stays pending until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchIntentStartsMainActivityForTheGame() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // First checks that the manifest makes MainActivity the launcher, then that its onCreate
        // registered this very instance for the scripts.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void checkReadPhoneStatePermissionFollowsTheGrant() {
        MainActivity activity = launch();
        // The answer is an int: 0 before the grant and 1 after it.
        assertEquals(0, activity.checkReadPhoneStatePermission());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, activity.checkReadPhoneStatePermission());
    }

    @Test
    public void requestReadPhoneStateAsksOnlyWhileNotGranted() {
        MainActivity activity = launch();
        activity.requestReadPhoneState();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is expected to use request code 1 and to name READ_PHONE_STATE as its first
        // permission.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // A fresh launch is needed after the grant, because the first activity would still report
        // its earlier request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity granted = launch();
        granted.requestReadPhoneState();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void permissionResultIsLoggedOnlyForItsRequestCode() {
        MainActivity activity = launch();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Four results go in but only two log lines are expected: an empty grant array logs
        // nothing, and request code 2 is ignored.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("grant", "denied"), logged("REQUEST_PERMISSIONS"));
    }

    @Test
    public void getStatusBarHeightIsThePlatformDimension() {
        MainActivity activity = launch();
        // The expected value is the framework's internal status_bar_height dimension in pixels,
        // not a measured window inset.
        int expected = activity.getResources()
                .getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        assertEquals(expected, activity.GetStatusBarHeight());
    }

    @Test
    public void getApiVersionIsTheRunningSdk() {
        assertEquals(RuntimeEnvironment.getApiLevel(), launch().GetApiVersion());
    }

    @Test
    public void getPowerGivesPercentScaleAndStatusOrNothing() {
        MainActivity activity = launch();
        // Level 45 on a scale of 50 should come out as 45 * 100 / 50 = 90 percent, followed by the
        // scale and the raw status code, joined with "|".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("90|50|" + BatteryManager.BATTERY_STATUS_CHARGING, activity.GetPower());

        // This sticky intent replaces the previous one, and without EXTRA_LEVEL and EXTRA_STATUS
        // the method is expected to return an empty string rather than a partial answer.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals("", activity.GetPower());
    }

    private AlertDialog showDialog(MainActivity activity, boolean cancelable) {
        // The arguments are the message, positive text, negative text, callback method, target
        // object and cancelable flag. Idling lets a dialog built on the UI thread appear before
        // ShadowDialog is asked for it.
        activity.ShowDialog("Quit?", "Yes", "No", "OnDialog", "GameManager", cancelable);
        idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showDialogSendsLeftOrRightToTheCallback() {
        MainActivity activity = launch();
        AlertDialog dialog = showDialog(activity, true);
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button must send "left" and close the dialog; the negative button on a
        // second dialog must send "right" to the same object and method.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());

        showDialog(activity, true).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertEquals(List.of("GameManager|OnDialog|left", "GameManager|OnDialog|right"),
                logged("UnitySendMessage"));
    }

    @Test
    public void showDialogCancelFollowsTheFlagAndSendsNothing() {
        MainActivity activity = launch();
        assertFalse(shadowOf(showDialog(activity, false)).isCancelable());
        AlertDialog dialog = showDialog(activity, true);
        assertTrue(shadowOf(dialog).isCancelable());
        // Cancelling, as the back key would, must close the dialog without sending anything to the
        // game.
        dialog.cancel();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(logged("UnitySendMessage").isEmpty());
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected flag sets both the detailed and the coarse state, so a check on either one
        // gives the same answer.
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkChecksTellAnyConnectionFromWifi() {
        MainActivity activity = launch();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertTrue(activity.CheckNetworkConnect());
        assertTrue(activity.CheckWifiConnected());

        // Mobile alone must count as connected but not as wifi; with both networks down, both
        // checks must be false.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(activity.CheckNetworkConnect());
        assertFalse(activity.CheckWifiConnected());

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(activity.CheckNetworkConnect());
        assertFalse(activity.CheckWifiConnected());
    }

    @Test
    public void getFreeInternalSpaceIsInWholeMegabytes() {
        // Free bytes of the ANDROID_DATA directory, divided by 1024 * 1024 = 1048576, give whole
        // megabytes.
        long expected = new File(System.getenv("ANDROID_DATA")).getFreeSpace() / (1024 * 1024);
        long answer = Long.parseLong(launch().GetFreeInternalSpace());
        assertTrue(expected > 0);
        // The 64 MB margin allows for the host disk's free space to change between the two
        // readings.
        assertTrue(answer + " MB, expected about " + expected, Math.abs(answer - expected) <= 64);
    }

    @Test
    public void showToastShowsALongToastOnTheMainLooper() {
        // The toast only exists once the looper idles, and its duration must be LENGTH_LONG.
        launch().showToast("Saved");
        idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void androidKillProcessFinishesAndGoesHome() {
        MainActivity activity = launch();
        activity.androidKillProcess();
        assertTrue(activity.isFinishing());
        // The next started activity must be a MAIN intent with the HOME category whose flags are
        // exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag added.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void runOnAndroidUIThreadSendsFromTheMainLooper() {
        launch().runOnAndroidUIThread("GameManager", "OnAndroidReady");
        // Nothing is sent synchronously. After idling, the message arrives with an empty payload,
        // shown by the trailing "|".
        assertTrue(logged("UnitySendMessage").isEmpty());
        idleMainLooper();
        assertEquals(List.of("GameManager|OnAndroidReady|"), logged("UnitySendMessage"));
    }
}
