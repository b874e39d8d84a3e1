/*
 * Android activity that hosts the Unity player and gives the game side public methods for reading
 * device state and running native UI. The device queries cover phone-state permission, status-bar
 * height, API level, battery, connectivity and free storage, and return plain ints, booleans or
 * strings. Dialog and callback results go back through UnityPlayer.UnitySendMessage to a named
 * game object and method. onCreate must run first, because it sets mContext, which the status-bar,
 * dialog and network methods read. UI work is moved to the main thread with runOnUiThread or the
 * Handler created along with the activity.
 */
package com.ZenvoVex.Project3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity{

    /**
     * Notification builder set up in onCreate with only a small icon.
     */
    NotificationCompat.Builder mbuilder;

    private Context mContext = null;
    /**
     * Static, so it points at the last activity instance whose onCreate ran.
     */
    private static Activity mActivity = null;

    enum InitStatus {INITING, SUCCESS, FAIL}
    /**
     * Starts as INITING; no shown method assigns it.
     */
    private InitStatus initStatus = InitStatus.INITING;

    Handler mHandler = new Handler();

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * super.onCreate runs before the context fields are set, so anything the Unity base class
     * starts there cannot yet see mContext.
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mContext = this;
        mActivity = this;
        
        // notification small icon resource
        mbuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(2131296340);
    }
    /**
     * Returns 1 when READ_PHONE_STATE is granted and 0 in every other case.
     */
    public int checkReadPhoneStatePermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        return 1;
    }
    /**
     * Asks only when the permission is not yet granted; the answer arrives later, asynchronously,
     * in onRequestPermissionsResult.
     */
    public void  requestReadPhoneState(){
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // an interrupted request delivers empty results
                if (grantResults.length == 0) break;
                // Only one permission is requested, so only the first result is checked; both
                // non-granted branches log the same text.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("REQUEST_PERMISSIONS","grant");
                    //granted
                } else if(grantResults[0] == PackageManager.PERMISSION_DENIED){//deny
                    Log.v("REQUEST_PERMISSIONS","denied");
                }else{
                    Log.v("REQUEST_PERMISSIONS","denied");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name and returns its pixel size; if the
     * lookup yields id 0, getDimensionPixelSize throws Resources.NotFoundException.
     */
    public int GetStatusBarHeight()
    {
        int statusHeight = 0;
        Resources res = mContext.getResources();
        statusHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height","dimen","android"));

        Log.v("dbw","StatusHeight:" + statusHeight);

        return statusHeight;
    }

    public int GetApiVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns "percent|scale|status"; for example level 45, scale 100 and status 2 give
     * "45|100|2". Integer division truncates, so level 7 of 9 gives 77.
     */
    public String GetPower()
    {
        String strPower="";

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver for the sticky ACTION_BATTERY_CHANGED only returns the last broadcast
        // and subscribes to nothing.
        Intent batteryStatus = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null,ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,	0);

        // A zero level or scale leaves the empty string, so a battery reported at 0 also yields
        // "".
        if (level > 0 && scale > 0)
        {
            strPower = (level * 100 / scale) + "|" + scale + "|" + status;
        }

        return strPower;
    }

    /**
     * Must run on the UI thread, so building and showing happen inside a posted Runnable; the
     * callback receives "left" for the positive button and "right" for the negative one.
     */
    public void ShowDialog(final String _dialogInfo, final String _positiveInfo, final String _negativeInfo,
                           final String _callbackFun, final String _componentName, final boolean _cancelable)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                AlertDialog show = new AlertDialog.Builder(mContext)
                        .setMessage(_dialogInfo)
                        .setPositiveButton(_positiveInfo, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface di, int i)
                            {
                                UnityPlayer.UnitySendMessage(_componentName, _callbackFun, "left");
                                di.dismiss();
                            }

                        })
                        .setNegativeButton(_negativeInfo, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                UnityPlayer.UnitySendMessage(_componentName, _callbackFun, "right");
                                dialog.dismiss();
                            }
                        })
                        .create();

                // The views below are looked up only after show(), once the dialog content is in
                // place.
                show.setCancelable(_cancelable);
                show.show();
                show.getWindow().setGravity(Gravity.CENTER);
                TextView tv = show.findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                Button btnPos = show.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNeg = show.getButton(AlertDialog.BUTTON_NEGATIVE);
                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPos.getLayoutParams();
                positiveButtonLL.weight = 10;
                btnPos.setLayoutParams(positiveButtonLL);
                // The negative button gets the same LayoutParams object as the positive one, so
                // both carry weight 10.
                btnNeg.setLayoutParams(positiveButtonLL);


            }
        });
    }

    /**
     * Returns true at the first connected Wi-Fi or mobile network; other network types are
     * ignored, and a null service or array gives false.
     */
    public boolean CheckNetworkConnect()
    {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // 获取网络连接管理的对象
            NetworkInfo infos[] = connectivity.getAllNetworkInfo();
            if (infos != null)
            {
                // 判断当前网络是否已经连接
                for (int i = 0; i < infos.length; i++)
                {
                    if (infos[i].getType() == ConnectivityManager.TYPE_WIFI
                            && infos[i].isConnected())
                        return true;
                    if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE
                            && infos[i].isConnected())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as CheckNetworkConnect, but only Wi-Fi counts.
     */
    public boolean CheckWifiConnected()
    {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            // 获取网络连接管理的对象
            NetworkInfo infos[] = connectivity.getAllNetworkInfo();
            if (infos != null)
            {
                // 判断当前网络是否已经连接
                for (int i = 0; i < infos.length; i++)
                {
                    if (infos[i].getType() == ConnectivityManager.TYPE_WIFI
                            && infos[i].isConnected())
                        return true;
                }
            }
        }
        return false;
    }

    public String GetFreeInternalSpace()
    {
        // Integer division truncates to whole mebibytes; for example 5,368,709,120 free bytes
        // gives "5120".
        return Long.toString(Environment.getDataDirectory().getFreeSpace() / (1024 * 1024));//M为单位
    }

    /**
     * Logs the target and arguments, then forwards them unchanged to Unity.
     */
    private static void MyUnitySendMessage(String gameObject,String methodName,String params){

        Log.d("fastaccess_Unity","MyUnitySendMessage:gameObject="+gameObject
                +",methodName="+methodName
                +",params="+params);

        UnityPlayer.UnitySendMessage(gameObject,methodName,params);
    }

    /**
     * Posting through mHandler lets callers on other threads show the toast on the Handler's
     * thread.
     */
    public void showToast(final String paramString) {
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(MainActivity.this,paramString,Toast.LENGTH_LONG).show();
            }

        });
    }
    /**
     * Steps run in order: move the task back, finish, launch the home screen, and only then kill
     * the process, so the earlier requests are issued before the process ends.
     */
    public void androidKillProcess() {

        Log.d("fastaccess", "androidKillProcess");

        // 退到后台，并关闭activity
        moveTaskToBack(true);

        finish();

        // 跳转到系统桌面
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TOP clears any activities above the home activity if it is already in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // 关闭进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sends an empty-string message to the named object and method after a hop through mHandler,
     * giving the caller a callback on the next turn of that thread's queue.
     */
    public void runOnAndroidUIThread(final String SDKListening, final String callbackMethod) {

        mHandler.post(new Runnable() {
            public void run() {
                Log.d("fastaccess_Unity","runOnAndroidUIThread："
                        +"SDKListening="+SDKListening+",callbackMethod="+callbackMethod);
                MyUnitySendMessage(SDKListening, callbackMethod, "");
            }
        });

    }

    /**
     * Key and value are fixed at construction; as a non-static inner class, each Entry also keeps
     * a reference to its MainActivity.
     */
    private class Entry {
        private String key;
        private Object value;

        public Entry(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

    }
}
