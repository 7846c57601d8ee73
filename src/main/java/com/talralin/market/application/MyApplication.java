/*
 * Sets up process-wide helpers when the app process starts and keeps a stack of activities that
 * other code pushes and pops, so screens can be looked up, finished by class, or cleared back to
 * MainActivity. onCreate fills the public static fields (logger, thread pool, dialog helper,
 * main-thread Handler, file helper, resources, image loader, preferences, screen sizes) together
 * with the device id and version data, so code reading those statics depends on onCreate having
 * run. Activities are meant to call addActivityToStack when opened and delActivityFromStack in
 * onDestroy, so the stack mirrors the open screens. The finish methods both remove entries from
 * the stack and call finish on the activities.
 */
package com.talralin.market.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.utils.ImageUtil;
import com.talralin.market.utils.helper.AndroidFileHelper;
import com.talralin.market.utils.helper.DialogsHelper;
import com.talralin.market.utils.helper.ExecutorHelper;
import com.talralin.market.utils.helper.SPHelper;

import java.util.Iterator;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * 手机系统关键数据类
 *
 * @Title: MyApplication.java
 */
public class MyApplication extends Application {

    // 运用list来保存们每一个activity是关键
    private Stack<Activity> stack;

    /*********************************************************/
    private String deviceId;                            // 获取手机硬件的唯一编号
    /**
     * Set in onCreate from the package info, or -1 when that lookup fails.
     */
    private int versionCode;                            // 当前应用的版本号
    /**
     * Static so getVersionName works without an instance; it is null until onCreate runs.
     */
    private static String versionName;                  // 当前应用的版本名
    /*********************************************************/
    public static ImageLoader base_imageloader;         // UniversalImageLoader<-->原生ImageLoader
    public static DialogsHelper base_dialogs_helper;    // DialogFragment
    public static AndroidFileHelper base_file;          // 文件管理类
    /**
     * Taken from ExecutorHelper's cached pool and shared by any code that reads this field.
     */
    public static ExecutorService base_cache_threadpool;// 可缓存只能复用的线程池
    public static Resources base_resource;              // Resources
    public static Logs base_logs;                       // 日志打印专属
    /**
     * Created in onCreate, which runs on the main thread, so this Handler's looper is the main
     * looper and posted work runs there.
     */
    public static Handler base_handler;                 // 主线程的Handler
    public static SPHelper base_sp;
    /**
     * Screen sizes in pixels and dp; they stay 0 until onCreate computes them.
     */
    public static int px_width = 0;
    public static int dp_width = 0;
    public static int px_height = 0;
    public static int dp_height = 0;

    public int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }


    /**
     * Returns the id computed once in onCreate: the telephony id, or the fallback from
     * getMacAddress.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    /**
     * Returns the live stack, not a copy, so changes made by callers change the tracked
     * activities.
     */
    public Stack<Activity> getStack() {
        return stack;
    }


    /**********************************************************************************************/

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        // Created before any activity of the process starts, so the add and remove calls from
        // activities find a stack.
        stack = new Stack<Activity>();

        // getDeviceId also writes the field itself; this assignment stores the same value.
        deviceId = getDeviceId(context);                                    //获取手机硬件的唯一编号deviceId
        versionCode = getCurrentVersionCode(context.getPackageName(), context);
        versionName = getCurrentVersionName(context.getPackageName(), context);//获取版本号

        base_logs = new Logs(context);
        base_cache_threadpool = ExecutorHelper.getExecutorHelperInstance().getCache();
        base_dialogs_helper = DialogsHelper.getDialogHelperInstance();
        base_handler = new Handler();
        base_file = new AndroidFileHelper(context);
        base_resource = context.getResources();
        // base_file must be assigned first (it is, just above), because the cache directory for
        // the image loader configuration is created through it.
        base_imageloader = ImageLoaderHelper.getInitedImageLoader(ImageLoaderHelper
                .getImageLoaderConfiguration(context, MyApplication.base_file.createDirInAndroid(MyConfig.CACHE_DIRECTORY, context)));

        base_sp = new SPHelper(context, MyConfig.SP_SETTING, MODE_APPEND);

        // 获取屏幕尺寸
        px_width = ImageUtil.getScreenSize(getApplicationContext())[1];
        dp_width = ImageUtil.px2dip(getApplicationContext(), px_width);
        px_height = ImageUtil.getScreenSize(getApplicationContext())[0];
        dp_height = ImageUtil.px2dip(getApplicationContext(), px_height);
        base_logs.i(MyConfig.TAG_SYSTEM_OUT, deviceId + "--deviceId , " + versionCode + "--versionCode , " + versionName + "--versionName");
        base_logs.i(MyConfig.TAG_SYSTEM_OUT, px_width + "-->px_width  " + dp_width + "-->dp_width  " + getResources().getDisplayMetrics().density + "-->density");
        base_logs.i(MyConfig.TAG_SYSTEM_OUT, px_height + "-->dp_height  " + dp_height + "-->dp_height  " + getResources().getDisplayMetrics().density + "-->density");
        // The crash handler is registered last, after all the static helpers above exist, and it
        // is given this application instance.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        crashHandler.setMyApplication(this);

    }

    public Context getApplicationContext1() {
        return getApplicationContext();
    }

    /**
     * **************************************Activity的一系列标准容器方法**************************************
     */

    /**
     * 每打开一个Activity，当前Activity就入栈
     *
     * @param activity
     */
    public void addActivityToStack(Activity activity) {
        // Stack.add pushes onto the top, so getCurrentActivity returns the most recently added
        // activity; adding the same activity twice leaves two entries.
        stack.add(activity);
    }

    /**
     * 在Activity的OnDestory()中执行
     */
    public void delActivityFromStack(Activity activity) {
        // Stack.remove(Object) takes out only the first equal entry and does nothing when the
        // activity is absent.
        stack.remove(activity);
    }

    /**
     * 获取当前栈顶的Activity
     *
     * @return
     */
    public Activity getCurrentActivity() {
        // lastElement throws NoSuchElementException when the stack is empty.
        return stack.lastElement();
    }

    /**
     * 判断指定Activity是否存在
     *
     * @param cls
     * @return
     */
    public boolean isActivityExist(Class<?> cls) {
        // Matches the exact class through equals, so an instance of a subclass of cls does not
        // count.
        boolean result = false;
        for (Activity activity : stack) {
            if (activity.getClass().equals(cls)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * ***************************************finish Activity相关********************************************
     */

    /**
     * 获取指定的Activity
     *
     * @param cls
     * @return
     */
    public Activity getActivity(Class<?> cls) {
        // Returns the first match from the bottom of the stack (the oldest), or null when no
        // activity of that class is present.
        Activity result = null;
        for (Activity activity : stack) {
            if (activity.getClass().equals(cls)) {
                result = activity;
                break;
            }
        }
        return result;
    }

    /**
     * 结束当前Activity（终点）
     */
    public void finishCurrentActivity() {
        // Goes through lastElement as well, so it throws on an empty stack.
        finishActivity(stack.lastElement());
    }

    /**
     * 结束指定的Activity（重点）
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The entry is removed before finish, so the stack is up to date at once; the later
            // delActivityFromStack from onDestroy then finds nothing to remove.
            stack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity（重点）
     *
     * @param cls
     */
    public void finishActivity(Class<?> cls) {
        // Iterator.remove is used because calling stack.remove inside the loop would throw
        // ConcurrentModificationException; every instance of cls is finished, not only the first.
        for (Iterator<Activity> it = stack.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Null entries are skipped; the stack is cleared after the loop rather than inside it,
        // since removing during the for-each would throw ConcurrentModificationException.
        for (Activity activity : stack) {
            if (activity != null) activity.finish();
        }
        stack.clear();
    }


    /**
     * 商城模块专属方法：退出所有Activity后最终要显示主界面
     */
    public MainActivity toMainActivity() {
        // Each non-MainActivity entry is finished and removed through the iterator. With several
        // MainActivity entries the last one found is returned; with none the result is null.
        // Example: stack [Main, A, B] finishes A and B, leaves [Main] and returns Main.
        MainActivity main_activity = null;
        for (Iterator<Activity> it = stack.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            if (item instanceof MainActivity) {
                main_activity = (MainActivity) item;
            } else {
                item.finish();
                it.remove();
            }
        }
        return main_activity;
    }

    /**
     * 商城模块专属方法：将MainActivity以外的activity finish掉
     */
    public void finishActivitys() {
        // Same pass as toMainActivity, finishing and removing every entry that is not a
        // MainActivity, without returning the one kept.
        for (Iterator<Activity> it = stack.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            if (!(item instanceof MainActivity)) {
                item.finish();
                it.remove();
            }
        }
    }

    /**
     * @param context 关闭当前App
     */
    public void AppExit(Context context) {
        // Finishes and clears the activities, asks ActivityManager to restart the package, then
        // ends the process with System.exit(0); if any step throws, the stack trace is printed and
        // the process keeps running.
        try {
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取当前应用的版本号
    public int getCurrentVersionCode(String applicationPackageName, Context context) {
        // -1 is the result when the package name is not found.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationPackageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    // 获取当前应用的版本名
    public String getCurrentVersionName(String applicationPackageName, Context context) {
        // This initial value is returned when the package name is not found; on success the
        // package's versionName is returned as is.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationPackageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    // 获取手机的唯一标识号
    public String getDeviceId(Context context) {
        // The id is tried in order: the telephony id, then null if it is made only of '0'
        // characters, then the getMacAddress fallback when the result is null or empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // Newer platforms give the phone's id to no ordinary app; the fallback below is used.
            deviceId = null;
        }
        if (deviceId != null) {
            char[] chs = deviceId.toCharArray();

            final int size = chs.length;
            boolean allEqulZero = true;
            for (int i = 0; i < size; i++) {
                if (!(chs[i] == '0')) {
                    allEqulZero = false;
                    break;
                }
            }
            if (allEqulZero) {
                deviceId = null;
            }
        }
        // TextUtils.isEmpty covers both null and an empty string, so an empty telephony id also
        // falls back.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        return deviceId;
    }

    /**
     * Returns the Wi-Fi MAC in lower case without colons; for example "AA:BB:CC:11:22:33" becomes
     * "aabbcc112233". When there is no WifiManager or connection info, or the address is unusable,
     * a random id is used instead.
     */
    private String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifi ? null : wifi.getConnectionInfo());
        String id;
        if (null != info) {
            id = info.getMacAddress();
            // Newer platforms answer every app with the same placeholder address.
            if (null == id || "02:00:00:00:00:00".equals(id)) {
                UUID uuid = UUID.randomUUID();
                // The UUID string without hyphens has 32 hex characters; substring(2) drops the
                // first two and "id" is added, giving 34 characters. Nothing here stores it, so a
                // new random id is produced on each process start.
                id = "id" + uuid.toString().replaceAll("-", "").substring(2);
            }
            // Also applied to the random id, which has no colons and is already lower case, so
            // that id is left unchanged.
            id = id.toLowerCase().replaceAll(":", "");
        } else {
            UUID uuid = UUID.randomUUID();
            id = "id" + uuid.toString().replaceAll("-", "").substring(2);
        }
        return id;
    }

}
