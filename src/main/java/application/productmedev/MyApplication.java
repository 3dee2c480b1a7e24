/*
 * Holds process-wide state for the app. On start it records the restart time in prefs, installs a
 * default uncaught-exception handler and keeps a static reference to itself, so other code can
 * reach the application context. The user and device are kept in static fields and loaded from
 * Session on first read; setters overwrite them. The login token and secret live only in memory
 * for the life of the process.
 */
package application.productmedev;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import androidx.multidex.MultiDex;

import application.classlib.Device;
import application.classlib.PmUser;
import application.helpers.MyExceptionHandler;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.Session;

public class MyApplication extends Application {
	
	private static Device device;
	private static PmUser pmuser;
	private static String loginToken;
	private static String secret;

	public static MediaPlayer mPlayer;

	
	private static MyApplication instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Prefs.setPref(PDec.APP_LAST_RESTART, PmHelper.GetTimeInMillisNow());

		Thread.setDefaultUncaughtExceptionHandler (new MyExceptionHandler(getApplicationContext()));
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	    // MultiDex must be installed in attachBaseContext, which runs before onCreate, so that
	    // classes in secondary dex files can be loaded by any later code.
	    MultiDex.install(this);
	}

	
	
	public static PmUser getPmUser(){
		// A null result from Session is not kept, so every call retries the Session lookup until
		// it returns a user.
		if(pmuser == null){
			pmuser = Session.getPmuser();
		}
		return pmuser;
	}
	
	public static void setPmUser(PmUser pmuser){
		MyApplication.pmuser = pmuser;
	}
	
	public static Device getDevice(){
		if(device==null){
			device = Session.getDevice();
		}
		return device;
	}
	
	public static boolean loggedIn(){
		return (getDevice() != null && getPmUser() != null);
	}
	
	public static void setDevice(Device device){
		MyApplication.device = device;
	}

	public static Context getAppCntx(){
		// Throws NullPointerException if called before onCreate has set instance.
		return instance.getApplicationContext();
	}

	public static String getLoginToken() {
		return loginToken;
	}

	public static void setLoginToken(String loginToken) {
		MyApplication.loginToken = loginToken;
	}

	public static String getSecret() {
		return secret;
	}

	public static void setSecret(String secret) {
		MyApplication.secret = secret;
	}
	public static boolean isLoggedIn(){
		return getDevice() != null && getPmUser() != null;
	}
}
