// Stand-in for the Hikvision DMB SDK's InfoUtilManager (no registry serves the SDK): each call goes to the
// vendor's IInfoUtil service found through InfoManager; with no service it answers like a failed call
// (null / -1 / false, nothing done). Listener registrations are also kept in InfoManager for replay.
package com.hikvision.dmb.util;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hikvision.dmb.*;

import java.util.List;

public class InfoUtilManager {
    private static final InfoUtilManager INSTANCE = new InfoUtilManager();

    private interface Call<T> { T on(IInfoUtil s) throws Exception; }
    private interface Run { void on(IInfoUtil s) throws Exception; }

    public static InfoUtilManager getInstance() {
        return INSTANCE;
    }

    /** A system property of the device; empty when not set. */
    public static String getProperty(String key) {
        return android.os.SystemProperties.get(key);
    }

    private static <T> T call(Call<T> c, T fallback) {
        try {
            InfoManager manager = InfoManager.getInstance();
            IInfoUtil s = manager != null ? manager.getInfoUtil() : null;
            if (s != null) return c.on(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
    }

    private static void run(Run r) {
        call(s -> { r.on(s); return null; }, null);
    }

    public String getSdkJarVersion() { return call(s -> s.getSdkJarVersion(), null); }
    public int addProtection(PackageInfo info) { return call(s -> s.addProtection(info), -1); }
    public void setStorageSwitch(boolean isEnabled) { run(s -> s.setStorageSwitch(isEnabled)); }
    public boolean getStorageState() { return call(s -> s.getStorageState(), false); }
    public void enableProtection(String packageName, boolean enable) { run(s -> s.enableProtection(packageName, enable)); }
    public void startUp(String packageName, String className) { run(s -> s.startUp(packageName, className)); }
    public void closeDown(String packageName) { run(s -> s.closeDown(packageName)); }
    public int setRemoteEnable(boolean isEnabled) { return call(s -> s.setRemoteEnable(isEnabled), -1); }
    public boolean getRemoteEnable() { return call(s -> s.getRemoteEnable(), false); }
    public boolean isStartup() { return call(s -> s.isStartup(), false); }
    public boolean isStartDMB() { return call(s -> s.isStartDMB(), false); }
    public boolean setStartDMBFlag() { return call(s -> s.setStartDMBFlag(), false); }
    public boolean swingCard(SwingCardCallback callback) { return call(s -> { InfoManager.getInstance().putCallback(callback); return s.swingCard(callback); }, false); }
    public boolean unregisterSwingCard(SwingCardCallback callback) { return call(s -> { InfoManager.getInstance().removeCallback(callback); return s.unregisterSwingCard(callback); }, false); }
    public boolean setGhzState(byte state) { return call(s -> s.setGhzState(state), false); }
    public int getGhzState() { return call(s -> s.getGhzState(), -1); }
    public boolean clearGhzSerialNum() { return call(s -> s.clearGhzSerialNum(), false); }
    public String getGhzSerialNum() { return call(s -> s.getGhzSerialNum(), null); }
    public int setUsbSwitch(boolean enabled) { return call(s -> s.setUsbSwitch(enabled), -1); }
    public int setUsbState(UsbConfig info) { return call(s -> s.setUsbState(info), -1); }
    public boolean isAvailable() { return call(s -> s.isAvailable(), false); }
    public int setWhiteListState(boolean switchValue) { return call(s -> s.setWhiteListState(switchValue), -1); }
    public int addWhiteList(String labels) { return call(s -> s.addWhiteList(labels), -1); }
    public int removeWhiteList(String labels) { return call(s -> s.removeWhiteList(labels), -1); }
    public List<String> getWhiteList() { return call(s -> s.getWhiteList(), null); }
    public boolean isInWhiteList(String labels) { return call(s -> s.isInWhiteList(labels), false); }
    public int silentInstallation(String filePath) { return call(s -> s.silentInstallation(filePath), -1); }
    public int getRoot() { return call(s -> s.getRoot(), -1); }
    public TaskInfo getTaksInfo(String packageName) { return call(s -> s.getTaksInfo(packageName), null); }
    public boolean sendWiegand26(String data) { return call(s -> s.sendWiegand26(data), false); }
    public boolean sendWiegand34(String data) { return call(s -> s.sendWiegand34(data), false); }
    public boolean registerWiegandCallback(SwingCardCallback cb, int type) { return call(s -> s.registerWiegandCallback(cb, type), false); }
    public boolean unregisterWiegandCallback(SwingCardCallback callback) { return call(s -> s.unregisterWiegandCallback(callback), false); }
    public void setAccessControl(boolean isEnabled) { run(s -> s.setAccessControl(isEnabled)); }
    public boolean getAccessControl() { return call(s -> s.getAccessControl(), false); }
    public int setElectricLock(int electricLockId, boolean isEnabled) { return call(s -> s.setElectricLock(electricLockId, isEnabled), -1); }
    public boolean getElectricLock(int electricLockId) { return call(s -> s.getElectricLock(electricLockId), false); }
    public int setBlnControl(BreathingLampConfig cfg) { return call(s -> s.setBlnControl(cfg), -1); }
    public int setPairingFuncState(int sel) { return call(s -> s.setPairingFuncState(sel), -1); }
    public int getPairingFuncState() { return call(s -> s.getPairingFuncState(), -1); }
    public boolean registerAlarmButtonCallback(AlarmButtonCallback cb) { return call(s -> { InfoManager.getInstance().putButtonCallback(cb); return s.startAlarmButtonListenerService(cb); }, false); }
    public boolean unregisterAlarmButtonCallback(AlarmButtonCallback cb) { return call(s -> { InfoManager.getInstance().removeButtonCallback(cb); return s.unregisterAlarmButtonCallback(cb); }, false); }
    public boolean bleThermometer(ThermometerCallback callback) { return call(s -> s.bleThermometer(callback), false); }
    public boolean unregisterBleThermometer(ThermometerCallback callback) { return call(s -> s.unregisterBleThermometer(callback), false); }
    public int getBleConnectState() { return call(s -> s.getBleConnectState(), -1); }
    public boolean isBleThermometerConnected() { return call(s -> s.isBleThermometerConnected(), false); }
    public boolean setLcdV56WatchDog(boolean enabled) { return call(s -> s.setLcdV56WatchDog(enabled), false); }
    public boolean setLcdV56Update() { return call(s -> s.setLcdV56Update(), false); }
    public boolean setLcdV56ScreenParam(int data) { return call(s -> s.setLcdV56ScreenParam(data), false); }
    public String getLcdV56Version() { return call(s -> s.getLcdV56Version(), null); }
    public boolean getLcdV56WatchDog() { return call(s -> s.getLcdV56WatchDog(), false); }
    public boolean setLcdV56LedColor(int enabled) { return call(s -> s.setLcdV56LedColor(enabled), false); }
    public boolean registerIDCardInfoCallback(IDCardInfoCallback callback) { return call(s -> { InfoManager.getInstance().putIdCallback(callback); return s.registerIDcardCallback(callback); }, false); }
    public boolean unregisterIDCardInfoCallback(IDCardInfoCallback callback) { return call(s -> { InfoManager.getInstance().removeIdCallback(callback); return s.unregisterIDCardInfoCallback(callback); }, false); }
    public boolean setLedBrightness(int val) { return call(s -> s.setLedBrightness(val), false); }
    public int getLedBrightness() { return call(s -> s.getLedBrightness(), -1); }
    public boolean setLedVolume(boolean enabled, int datas) { return call(s -> s.setLedVolume(enabled, datas), false); }
    public int getLedVolumeVlaue() { return call(s -> s.getLedVolumeVlaue(), -1); }
    public boolean getLedVolumeEnable() { return call(s -> s.getLedVolumeEnable(), false); }
    public boolean setLedSource(boolean auto, int sel) { return call(s -> s.setLedSource(auto, sel), false); }
    public int getLedSource() { return call(s -> s.getLedSource(), -1); }
    public boolean ledSourceIsAuto() { return call(s -> s.ledSourceIsAuto(), false); }
    public boolean setLedScene(int sel) { return call(s -> s.setLedScene(sel), false); }
    public int getLedScene() { return call(s -> s.getLedScene(), -1); }
    public boolean setLedIndicatorEnable(boolean enabled) { return call(s -> s.setLedIndicatorEnable(enabled), false); }
    public boolean getLedIndicatorEnable() { return call(s -> s.getLedIndicatorEnable(), false); }
    public boolean setLed3DEnable(boolean enabled) { return call(s -> s.setLed3DEnable(enabled), false); }
    public boolean getLed3DEnable() { return call(s -> s.getLed3DEnable(), false); }
    public int setAppAsLauncher(String string) { return call(s -> s.setAppAsLauncher(string), -1); }
    public String getLauncherApp() { return call(s -> s.getLauncherApp(), null); }
    public int setCameraDir(int direction) { return call(s -> s.setCameraDir(direction), -1); }
    public int getCameraDir() { return call(s -> s.getCameraDir(), -1); }
    public int controlFan(int status) { return call(s -> s.controlFan(status), -1); }
    public int getDoorStatus() { return call(s -> s.getDoorStatus(), -1); }
    public boolean registerEntranceCallback(EntranceCallback callback) { return call(s -> s.registerEntranceCallback(callback), false); }
    public boolean unregisterEntranceCallback(EntranceCallback callback) { return call(s -> s.unregisterEntranceCallback(callback), false); }
    public void sendMotionEvent(MotionEvent event) { run(s -> s.sendMotionEvent(event)); }
    public void registerGlobalTouchListener(IGlobalTouchListener listener) { run(s -> { InfoManager.getInstance().putTouchCallback(listener); s.registerGlobalTouchListener(listener); }); }
    public void unregisterGlobalTouchListener(IGlobalTouchListener listener) { run(s -> { InfoManager.getInstance().removeTouchCallback(listener); s.unregisterGlobalTouchListener(listener); }); }
    public void sendKeyEvent(KeyEvent event) { run(s -> s.sendKeyEvent(event)); }
    public void registerKeyEventListener(IGlobalKeyEventListener listener) { run(s -> { InfoManager.getInstance().putKeyEventCallback(listener); s.registerKeyEventListener(listener); }); }
    public void unregisterKeyEventListener(IGlobalKeyEventListener listener) { run(s -> { InfoManager.getInstance().removeKeyEventCallback(listener); s.unregisterKeyEventListener(listener); }); }
    public void setMotionCompensation(boolean enable) { run(s -> s.setMotionCompensation(enable)); }
    public boolean getMotionCompensation() { return call(s -> s.getMotionCompensation(), false); }
}
