/*
 * Each flag is a plain boolean, so a flag absent from the JSON stays false.
 */
package application.classlib;

/**
 * Settings sent with the operation EditPreference@<json>.
 */
public class DevicePrefs {
    /**
     * The field names are the JSON keys, so the sender must use these exact names, underscore
     * included.
     */
    public boolean _Portrait, _Landscape, _AutoRotate, _StretchImages, _WiFiAutoConnect, _ChargerAlarm,
            _EarphonesAlarm, _SimCardAlarm, _AutoHideButtons, _AutoHideButtonsOnVideo, _HideVideoControls,
            _BlockBrowsers, _BlockSettings, _BlockPlayStore, _BlockCamera, _EnableStoreHours, _TextureViewVideo,
            _FullDeviceLock, _KioskMode, _ClearDevice, _DataAutoConnect, _LockDropDown;
}
