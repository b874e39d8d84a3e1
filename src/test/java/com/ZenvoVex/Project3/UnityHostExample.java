/*
 * Walks through MainActivity the way the game would use it, printing each result instead of
 * asserting. It loads the launcher class named by the package's launch intent and starts it. It
 * then sends a charging battery broadcast so GetPower has data, and invokes the activity's public
 * methods by name through call on UnityPlayer.currentActivity. Log output goes to standard out, so
 * messages for the game appear among the printed results. The main looper is idled after calls
 * whose effects are posted to it, and the dialog button is clicked only after the first idle has
 * shown the dialog.
 */
package com.ZenvoVex.Project3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part: Android launches the app, then the game's scripts call the activity's
 * public methods by name. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void launchAndCall() throws Exception {
        // Sends Android log lines, including UnitySendMessage entries, to the console alongside
        // the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("package: " + app.getPackageName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by its name from the intent, so whatever the manifest marks as
        // launcher is what gets started.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("started: " + UnityPlayer.currentActivity);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        call("checkReadPhoneStatePermission");
        call("requestReadPhoneState");
        call("GetStatusBarHeight");
        call("GetApiVersion");
        call("GetPower");
        call("ShowDialog", "Quit the game?", "Yes", "No", "OnDialogButton", "GameManager", true);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        call("CheckNetworkConnect");
        call("CheckWifiConnected");
        call("GetFreeInternalSpace");
        call("showToast", "Saved");
        call("runOnAndroidUIThread", "GameManager", "OnAndroidReady");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        call("androidKillProcess");
        System.out.println("next activity: " + shadowOf(app).getNextStartedActivity());
    }

    /** Calls a public method by name, as a script does through the player's activity. */
    private static void call(String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first method whose
        // name and argument count match is used, with no check of argument types; the boolean for
        // ShowDialog is boxed here and unboxed by invoke.
        for (Method method : UnityPlayer.currentActivity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // A void method prints null as its result.
                System.out.println(name + " -> " + method.invoke(UnityPlayer.currentActivity, args));
                return;
            }
        }
        // Reached when no public method has this name with this many parameters.
        throw new NoSuchMethodException(name);
    }
}
