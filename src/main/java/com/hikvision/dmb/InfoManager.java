/*
 * Gives clients access to a system service registered under the name "INFO_SERVICE" through the
 * AIDL proxy IInfoService. getInstance looks up the binder (directly below API 33, through
 * reflection from 33 on), keeps the proxy in the static mService and links a death recipient to
 * the binder. The getters forward to mService and return null or a default when it is not set.
 * Callbacks handed to the put methods are kept in static lists, and when the service dies the
 * recipient reconnects and registers each stored callback again with the new proxy. All state is
 * static, so every caller shares one connection.
 */
package com.hikvision.dmb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InfoManager {
    private static final String TAG = "InfoManager";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object;
     * it is written only once the whole lookup has finished.
     */
    private static volatile InfoManager mInstance = null;
    /**
     * Proxy used by every getter and by the reconnection logic; deathRecipient replaces it on
     * reconnect and deathRecipientUser clears it.
     */
    private static IInfoService mService = null;
    /**
     * Raw binder that the death recipients are linked to; reconnection overwrites it with the
     * binder of the restarted service.
     */
    private static IBinder serviceBinder = null;
    /**
     * Used only by the pre-33 path in getInstance: a failed lookup sets it, which makes the code
     * after the retry loop link the death recipient and then reset it to false.
     */
    private static boolean sdkDied = false;
    /**
     * These lists only record callbacks for replay; adding one does not register it with the
     * service. Copy-on-write lists let the replay in deathRecipient iterate a snapshot while put
     * or remove run on other threads. Duplicates are kept, so a callback added twice is replayed
     * twice.
     */
    private static List<SwingCardCallback> callBackList = new CopyOnWriteArrayList<SwingCardCallback>();
    private static List<IDCardInfoCallback> idCallBackList = new CopyOnWriteArrayList<>();
    private static List<AlarmButtonCallback> buttonCallbacks = new CopyOnWriteArrayList<>();
    private static List<IGlobalKeyEventListener> keyEventCallbacks = new CopyOnWriteArrayList<>();
    private static List<IGlobalTouchListener> touchCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Private so the shared instance can only come from getInstance.
     */
    private InfoManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while mInstance is null, and the lookup,
     * retries and death link all run inside it. On API 33 and later the result can be null when no
     * proxy is obtained, and because mInstance stays null the next call repeats the lookup. Below
     * 33 an instance is always returned, even if mService is still null.
     */
    public static InfoManager getInstance() {
        if (mInstance == null) {
            synchronized (InfoManager.class) {
                if (mInstance == null) {
                    InfoManager instance = new InfoManager();
                    Log.d(TAG, "mInstance  " + instance);
                    if (Build.VERSION.SDK_INT < 33) {
                        Log.i(TAG, "Package is System");
                        serviceBinder = ServiceManager.getService("INFO_SERVICE");
                        // A missing binder on the first lookup only sets sdkDied, so the
                        // linkToDeath call is deferred until the retry loop below finds a binder.
                        if (serviceBinder == null) {
                            InfoManager.sdkDied = true;
                        } else {
                            try {
                                serviceBinder.linkToDeath(deathRecipient, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Trace: retry goes 3, 2, 1, 0, -1, and the loop breaks on the fifth
                        // failed lookup when retry is -1. That gives at most five lookups and four
                        // one-second waits, all while the class lock is held. Each failure sets
                        // sdkDied.
                        int retry = 3;
                        while (true) {
                            serviceBinder = ServiceManager.getService("INFO_SERVICE");
                            if (serviceBinder != null
                                    && (mService = IInfoService.Stub.asInterface(serviceBinder)) != null) break;
                            if (retry < 0) break;
                            retry--;
                            Log.d(TAG, "InfoManager getInstance: sdk is death ing");
                            InfoManager.sdkDied = true;
                            waitSomeTime();
                        }
                        // Links the recipient when a failed lookup deferred it; if the loop never
                        // found a binder, nothing is linked and sdkDied is still reset to false.
                        if (InfoManager.sdkDied) {
                            if (serviceBinder != null) {
                                try {
                                    serviceBinder.linkToDeath(deathRecipient, 0);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            InfoManager.sdkDied = false;
                        }
                    } else {
                        try {
                            Log.i(TAG, "Package is User");
                            // From API 33 ServiceManager is reached through reflection, so a
                            // missing class or method ends up in the outer catch and is only
                            // logged.
                            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                            Method getServiceMethod = serviceManager.getDeclaredMethod("getService", String.class);
                            getServiceMethod.setAccessible(true);
                            serviceBinder = (IBinder) getServiceMethod.invoke(null, "INFO_SERVICE");
                            mService = IInfoService.Stub.asInterface(serviceBinder);
                            // Clearing instance keeps mInstance null, so a later getInstance call
                            // tries the whole lookup again instead of caching an unusable manager.
                            if (mService == null) {
                                instance = null;
                                Log.i(TAG, "mService = null");
                            }
                            // When no binder was returned, linkToDeath throws a
                            // NullPointerException that the outer catch logs, and the assignment
                            // below still runs with whatever instance holds.
                            try {
                                serviceBinder.linkToDeath(deathRecipient, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    /**
     * Reports whether the calling app has the FLAG_SYSTEM bit; a package name that the package
     * manager cannot find is rethrown as an unchecked RuntimeException.
     */
    private static boolean isSystemPackage(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package info for " + context.getPackageName(), e);
        }
    }

    /**
     * Key-event listeners stored here are replayed through registerKeyEventListener after the
     * service restarts.
     */
    public void putKeyEventCallback(IGlobalKeyEventListener callback) {
        Log.d(TAG, "putKeyEventCallback");
        keyEventCallbacks.add(callback);
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice needs two
     * removals to stop being replayed.
     */
    public void removeKeyEventCallback(IGlobalKeyEventListener callback) {
        Log.d(TAG, "removeButtonCallback");
        keyEventCallbacks.remove(callback);
    }

    public void putTouchCallback(IGlobalTouchListener callback) {
        Log.d(TAG, "putKeyEventCallback");
        touchCallbacks.add(callback);
    }

    public void removeTouchCallback(IGlobalTouchListener callback) {
        Log.d(TAG, "removeButtonCallback");
        touchCallbacks.remove(callback);
    }

    /**
     * Swing-card callbacks are replayed through swingCard on the new IInfoUtil after a reconnect.
     */
    public void putCallback(SwingCardCallback callback) {
        Log.d(TAG, "putCallback: SwingCardCallback=" + callback);
        callBackList.add(callback);
    }

    public void putIdCallback(IDCardInfoCallback callback) {
        Log.d(TAG, "putIdCallback: IDCardInfoCallback=" + callback);
        idCallBackList.add(callback);
    }

    /**
     * Alarm-button callbacks are replayed through startAlarmButtonListenerService after a
     * reconnect.
     */
    public void putButtonCallback(AlarmButtonCallback callback) {
        Log.d(TAG, "putButtonCallback: AlarmButtonCallback=" + callback);
        buttonCallbacks.add(callback);
    }

    public void removeCallback(SwingCardCallback callback) {
        Log.d(TAG, "removeCallback: SwingCardCallback=" + callback);
        callBackList.remove(callback);
    }

    public void removeIdCallback(IDCardInfoCallback callback) {
        Log.d(TAG, "removeCallback: IDCardInfoCallback=" + callback);
        idCallBackList.remove(callback);
    }

    public void removeButtonCallback(AlarmButtonCallback callback) {
        Log.d(TAG, "removeButtonCallback: AlarmButtonCallback=" + callback);
        buttonCallbacks.remove(callback);
    }

    /**
     * Blocks the current thread for one second. An interrupt ends the wait early and is only
     * logged, and the thread's interrupt status is cleared.
     */
    private static void waitSomeTime() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 远程服务断开时清空实例和服务引用
    private static IBinder.DeathRecipient deathRecipientUser = new IBinder.DeathRecipient() {
        // Once this runs, the next getInstance call finds mInstance null and repeats the full
        // lookup.
        @Override
        public void binderDied() {
            Log.e(TAG, "sdk_server disconnect");
            mInstance = null;
            mService = null;
        }
    };
    //当远程服务发生异常crash时而没有处理异常时,就会回调此方法,所以要重新启动客户端,连接远程服务
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        // Runs when the linked binder dies. It polls for the restarted service, links itself to
        // the new binder, waits one more second, then replays each stored callback list in a fixed
        // order: swing card, ID card, alarm button, key event, touch. It blocks its thread for the
        // whole time and does not reset mInstance.
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied");
            // At most 30 lookups one second apart, so roughly 30 seconds before giving up. After
            // that mService may still be null or point to a dead binder.
            for (int i = 0; i < 30; i++) {//最多重试30次
                Log.e(TAG, "into while " + i);
                if (Build.VERSION.SDK_INT < 33) {
                    serviceBinder = ServiceManager.getService("INFO_SERVICE");
                    mService = IInfoService.Stub.asInterface(serviceBinder);
                } else {
                    try {
                        Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                        Method getServiceMethod = serviceManager.getDeclaredMethod("getService", String.class);
                        getServiceMethod.setAccessible(true);
                        serviceBinder = (IBinder) getServiceMethod.invoke(null, "INFO_SERVICE");
                        mService = IInfoService.Stub.asInterface(serviceBinder);
                    } catch (ClassNotFoundException classNotFound) {
                        classNotFound.printStackTrace();
                    } catch (NoSuchMethodException noSuchMethod) {
                        noSuchMethod.printStackTrace();
                    } catch (IllegalAccessException illegalAccess) {
                        illegalAccess.printStackTrace();
                    } catch (InvocationTargetException invocationTarget) {
                        invocationTarget.printStackTrace();
                    }
                }
                // A proxy counts only if its binder is alive; a stale proxy for the old process
                // fails this check and the loop keeps polling.
                if (serviceBinder != null
                        && mService != null
                        && mService.asBinder() != null
                        && mService.asBinder().isBinderAlive()) {
                    try {
                        // A death link belongs to one binder object, so the new binder must be
                        // linked again for a later crash to be noticed.
                        serviceBinder.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                waitSomeTime();
            }
            // Extra second for the restarted service to settle before callbacks are pushed to it.
            waitSomeTime();
            Log.e(TAG, "callBackList size = " + callBackList.size());
            if (callBackList != null && callBackList.size() > 0) {
                for (SwingCardCallback callback : callBackList) {
                    try {
                        Log.d(TAG, "swingCardCallback=" + callback);
                        // Waits with no limit until the service and its IInfoUtil are available,
                        // so replay can block this thread indefinitely if the service never comes
                        // back.
                        while (mService == null || mService.getInfoUtil() == null) {
                            Log.d(TAG, "mService.getInfoUtil() =null");
                            waitSomeTime();
                        }
                        // The result is only logged; a false or a RemoteException for one callback
                        // does not stop the others from being replayed.
                        boolean ret = mService.getInfoUtil().swingCard(callback);
                        Log.d(TAG, "reSwingCard =" + ret);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e(TAG, "IdCallBackList size = " + idCallBackList.size());
            if (idCallBackList != null && idCallBackList.size() > 0) {
                for (IDCardInfoCallback idCardInfocallback : idCallBackList) {
                    try {
                        Log.d(TAG, "IdCardCallback=" + idCardInfocallback);
                        while (mService == null || mService.getInfoUtil() == null) {
                            Log.d(TAG, "mService.getInfoUtil() =null");
                            waitSomeTime();
                        }
                        // Same pattern for ID-card callbacks: wait for IInfoUtil, register, log
                        // the result, continue after a RemoteException.
                        boolean retId = mService.getInfoUtil().registerIDcardCallback(idCardInfocallback);
                        Log.d(TAG, "reIdCard =" + retId);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e(TAG, "buttonCallbacks size = " + buttonCallbacks.size());
            if (buttonCallbacks != null && buttonCallbacks.size() > 0) {
                for (AlarmButtonCallback buttonCallback : buttonCallbacks) {
                    try {
                        Log.d(TAG, "ButtonCallback=" + buttonCallback);
                        while (mService == null || mService.getInfoUtil() == null) {
                            Log.d(TAG, "mService.getInfoUtil() =null");
                            waitSomeTime();
                        }
                        // Alarm-button callbacks are restored by restarting the listener service
                        // with each stored callback.
                        boolean retButton = mService.getInfoUtil().startAlarmButtonListenerService(buttonCallback);
                        Log.d(TAG, "startAlarmButtonListenerService ret =" + retButton);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e(TAG, "keyEventCallbacks size = " + keyEventCallbacks.size());
            if (keyEventCallbacks != null && keyEventCallbacks.size() > 0) {
                for (IGlobalKeyEventListener keyEventListener : keyEventCallbacks) {
                    try {
                        Log.d(TAG, "iGlobalKeyEventListener=");
                        while (mService == null || mService.getInfoUtil() == null) {
                            Log.d(TAG, "mService.getInfoUtil() =null");
                            waitSomeTime();
                        }
                        // This call's return value is not read, so only a RemoteException shows
                        // that replay failed for a key-event listener.
                        mService.getInfoUtil().registerKeyEventListener(keyEventListener);
                        Log.d(TAG, "registerKeyEventListener ret =");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e(TAG, "touchCallbacks size = " + touchCallbacks.size());
            if (touchCallbacks != null && touchCallbacks.size() > 0) {
                for (IGlobalTouchListener touchListener : touchCallbacks) {
                    try {
                        Log.d(TAG, "IGlobalTouchListener=");
                        while (mService == null || mService.getInfoUtil() == null) {
                            Log.d(TAG, "mService.getInfoUtil() =null");
                            waitSomeTime();
                        }
                        // Touch listeners are replayed last, after every other list has been
                        // processed.
                        mService.getInfoUtil().registerGlobalTouchListener(touchListener);
                        Log.d(TAG, "registerGlobalTouchListener ret =");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Returns null when there is no service or its binder is no longer alive. Unlike the getters
     * below, this one checks that the binder is alive before calling.
     */
    public IInfoDisplay getInfoDisplay() {
        Log.d(TAG, "getInfoDisplay()");
        if (mService == null || !mService.asBinder().isBinderAlive()) {
            if (mService == null) {
                Log.d(TAG, "mService == null");
            }
            if (mService != null && !mService.asBinder().isBinderAlive()) {
                Log.d(TAG, "mService is not alive");
            }
            return null;
        }
        try {
            return InfoManager.mService.getInfoDisplay();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public IInfoSystem getInfoSystem() {
        // Reading mService once means the null check and the remote call use the same proxy even
        // if a death recipient replaces or clears the field in between.
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoSystem();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public IInfoTime getInfoTime() {
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoTime();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public IInfoUtil getInfoUtil() {
        Log.d(TAG, "getInfoUtil()");
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoUtil();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public IInfoNetwork getInfoNetwork() {
        Log.d(TAG, "getInfoNetwork()");
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoNetwork();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public IInfoSadp getInfoSadp() {
        Log.d(TAG, "getInfoSadp()");
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoSadp();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as the other getters: null when not connected or when the remote call throws.
     */
    public SdkVersion getSdkVersion() {
        Log.d(TAG, "getSdkVersion()");
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getSdkVersion();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults to true both when there is no proxy and when the remote call fails, so callers
     * cannot tell a real true from a missing service.
     */
    public boolean getDMBFlag() {
        Log.d(TAG, "getDMBFlag()");
        IInfoService service = mService;
        if (service == null) {
            return true;
        }
        try {
            return service.getDMBFlag();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Does nothing when not connected, and a failed remote call is only logged, so the caller gets
     * no signal that the flag was not set.
     */
    public void setDMBFlag(boolean enableDMB) {
        Log.d(TAG, "setDMBFlag()" + enableDMB);
        IInfoService service = mService;
        if (service == null) {
            return;
        }
        try {
            service.setDMBFlag(enableDMB);//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public IInfoCapability getInfoCapability() {
        Log.d(TAG, "getInfoCapability()");
        IInfoService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getInfoCapability();//接口方法
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets an application Context without one being passed in, by reading framework internals
     * through reflection.
     */
    public static class ContextUtil {
        public static Context getAppContextUsingReflection() {
            try {
                // 获取ActivityThread类
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

                // 获取当前ActivityThread实例
                Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
                currentActivityThreadMethod.setAccessible(true);
                // currentActivityThread is static, so it is invoked with a null receiver and
                // returns the ActivityThread of this process.
                Object activityThread = currentActivityThreadMethod.invoke(null);

                // 获取应用程序上下文
                Field applicationField = activityThreadClass.getDeclaredField("mInitialApplication");
                applicationField.setAccessible(true);
                // Reads the Application object stored in the mInitialApplication field of that
                // ActivityThread.
                Context context = (Context) applicationField.get(activityThread);

                return context;
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                     InvocationTargetException | NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Any reflection failure listed above is logged and ends here, so callers must handle
            // a null Context.
            return null;
        }
    }
}
