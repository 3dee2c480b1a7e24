/*
 * Shows a full-screen protection screen that stays up until the stored password is entered.
 * Holding the background for three seconds reveals an unlock panel, which a timer hides again
 * after about 25 seconds. A correct password stops ProductMeService.lockDeviceController, sets the
 * mode to unlocked and opens MainActivity. While this screen is shown, the back, volume and power
 * keys are swallowed; onPause starts the controller's lock on a background thread and onResume
 * stops it again. When the SLEEPING preference is set, a sleep overlay covers the screen, and
 * waking up restores the saved lock settings and restarts StartUpActivity.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.services.ProductMeService;

import java.util.Timer;
import java.util.TimerTask;

public class ProtectionModeActivity extends Activity implements View.OnTouchListener {
	
	EditText ProtectionPassBox;
	public Boolean Security;
	LinearLayout UnlockProtectionLayout;
	Button UnlockProtectionBtn;
	Button CancelUnlockBtn;
	
	RelativeLayout thisLayout;
	RelativeLayout sleep_layout;
	
	public Boolean FromButler;
	public Boolean KeepSettings;
	public Boolean PreviousMode;
	
	
	//Alarm Variables
	public Boolean ChargerAlarmOn;
	public Boolean HeadphonesAlarmOn;
	
	ImageButton WakeBtn;
	
	/**
	 * Milliseconds the background must be held before the unlock panel appears; the runnable is
	 * posted with this delay on ACTION_DOWN.
	 */
	int LONG_PRESS_TIME = 3000;
	Handler longPressedhandler;
    Runnable longPressed;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The PmHelper window attributes are applied only when it returns non-null params;
		// otherwise the default window size stays.
		WindowManager.LayoutParams params = PmHelper.getWindowSizeForStrip(this);
		if(params != null){
			 getWindow().setAttributes(params);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_protection_mode);
		sleep_layout = (RelativeLayout) findViewById(R.id.SleepLayout);
		WakeBtn = (ImageButton) findViewById(R.id.WakeUpBtn);
		WakeBtn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				WakeUpClick();
			}
		});
    	ProtectionPassBox = (EditText) this.findViewById(R.id.ProtectionPassBox);
    	UnlockProtectionLayout = (LinearLayout) this.findViewById(R.id.UnlockProtectionLayout);
    	UnlockProtectionBtn = (Button) this.findViewById(R.id.UnlockProtectionBtn);
    	UnlockProtectionBtn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				Unlock();
			}
		});
    	
    	CancelUnlockBtn = (Button) this.findViewById(R.id.closeUnlockBtn);
    	CancelUnlockBtn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				HideUnlock();
			}
		});
    	
    	thisLayout = (RelativeLayout) this.findViewById(R.id.this_layout);
    	// Returning true for every action keeps this view as the target for the rest of the
    	// gesture, so ACTION_UP or ACTION_CANCEL reaches it and removes the pending runnable. A
    	// release before 3000 ms therefore shows nothing. longPressedhandler is created in
    	// onStart, which runs before any touch can arrive.
    	thisLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN: //Timer Started
	          	    longPressedhandler.postDelayed(longPressed, LONG_PRESS_TIME);
	                break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP: //Timer Cancelled
	            	longPressedhandler.removeCallbacks(longPressed);
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	                break;
	            case MotionEvent.ACTION_MOVE:
	                break;
	            }
				return true;
			}
		});
    	    	
    	ImageView protectionImage = (ImageView) findViewById(R.id.ProtectionModeImage);
    	
    	// If the package lookup fails, versionName stays empty and the version label is left
    	// blank.
    	String versionName = "";
		try {
			PackageInfo manager = getPackageManager().getPackageInfo(this.getPackageName(),0);
			versionName = manager.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version = (TextView) findViewById(R.id.versionText);
		version.setText(versionName);
	}

	public void Go2Sleep(){
		SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(this);
		// The overlay is only ever shown here, and only when SLEEPING is true; a false value
		// leaves its visibility as it is.
		boolean sleeping = shpref.getBoolean(PDec.SLEEPING, false);
		if(sleeping){	
			sleep_layout.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void WakeUpClick(){
		 // Choosing Yes clears SLEEP_FROM_BATTERY_LIMIT before WakeUp runs; No or a cancel only
		 // closes the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(ProtectionModeActivity.this);
		    builder.setCancelable(true);
	        builder.setMessage("Wake up this device ?");
	        builder.setTitle("Wake Up");
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	            	Prefs.setPref(PDec.SLEEP_FROM_BATTERY_LIMIT, false);
	            	WakeUp();
	            }

	        });
	        
	        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	            
					dialog.dismiss();
	        	}
	        	});
	        
	       AlertDialog alertDialog = builder.create();
	       alertDialog.show();
	       // The attributes are read from the shown dialog's own window and written back, pinning
	       // it to the top edge, 1 pixel down with no vertical margin.
	       WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

	       wmlp.gravity = Gravity.TOP;
	       wmlp.y = 1; //in pixels
	       wmlp.verticalMargin = 0f;
	       alertDialog.getWindow().setAttributes(wmlp);
	}
	
	public void WakeUp(){

		sleep_layout.setVisibility(View.GONE);
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. The lock is
		// held only while the preferences are restored and StartUpActivity is launched, and it is
		// released at the end of this method.
		final PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKEUP");
		if (mWakeLock != null) {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		}
		
		Prefs.setPref(PDec.SLEEPING, false);
		// Each of the three lock switches takes back the value saved under its matching "Old" key,
		// or false when none was saved.
		Prefs.setPref("LockChargerPref", Prefs.getBoolean("OldLockChargerPref", false));		
		Prefs.setPref("LockEarphonesPref", Prefs.getBoolean("OldLockEarphonesPref", false));
		Prefs.setPref("LockSimCardPref", Prefs.getBoolean("OldLockSimCardPref", false));
		
		// RETURN_TIME is stored as a string. With nothing saved, "10000" is parsed; a non-numeric
		// value would throw NumberFormatException here, before StartUpActivity is started.
		int RetTime = Integer.parseInt(Prefs.getString(PDec.RETURN_TIME,"10000"));
		PmHelper.setScreenTimeout(RetTime,false);
		Intent intent = new Intent(getApplicationContext(),StartUpActivity.class);
		// NEW_TASK is required because the start goes through the application context rather than
		// the activity; CLEAR_TOP drops any activities above an existing StartUpActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("StartFromBoot", true);
		getApplicationContext().startActivity(intent);
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The handler and runnable are rebuilt on each onStart. Each long press shows the panel,
		// resets elapsed and replaces any running timer with a fresh one.
		longPressedhandler = new Handler();
	    longPressed = new Runnable() {
			
			@Override
			public void run() {
				UnlockProtectionLayout.setVisibility(View.VISIBLE);
				elapsed=0;
				if (myTimer != null) {
					myTimer.cancel();
				}
				myTimer = new Timer();
    	    	
    	    	// The task runs at 0 ms and then every 25000 ms. Trace: on the first run
    	    	// timerfirst is true, so it only clears the flag; the run at 25 s sees false and
    	    	// hides the panel through TimerMethod. HideUnlock sets timerfirst back to true, so
    	    	// the next long press repeats the same cycle.
    	    	myTimer.schedule(new TimerTask() {          
    	    	    @Override
    	    	    public void run() {
    	    	    	if (timerfirst == false){
    	    	    		TimerMethod();
    	    	    	}
    	    	    	timerfirst = false;
    	    	    }

    	    	    }, 0, 25000);
			}
		};
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.protection_mode, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and both volume keys are consumed so they have no effect here; all other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
	    // The power key is consumed and ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to dismiss system
	    // dialogs, such as the power menu. Every other key goes to the default dispatch.
	    if (keyCode == KeyEvent.KEYCODE_POWER) {
	    	Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(i);
			return true;
	    }
	    else {
	        return super.dispatchKeyEvent(event);
	    }
	}
	
	
	private Timer myTimer;
	
    private Runnable Timer_Tick = new Runnable() {
            public void run() {
               // This method runs in the same thread as the UI.    
            	HideUnlock();
            }
    };
	
	private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }
	
	Boolean timerfirst = true;
	public long elapsed = 0;
	static final long INTERVAL = 1000;
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		elapsed = 0;
        return true;
    }
	
	TimerTask task;
	
	/**
	 * Called from the cancel button and from the timer tick. Cancelling myTimer stops further
	 * ticks; the next long press creates a new Timer.
	 */
	private void HideUnlock(){
    	UnlockProtectionLayout.setVisibility(View.INVISIBLE);
    	timerfirst = true;
    	myTimer.cancel();
	}
    
    private void Unlock(){	
    
    	String password = "";
		try {
			// Any exception from the user lookup or from decryption sets password to null, which
			// leads to the wrong-password branch instead of a crash.
			password = EncryptionUtility.decrypt(MyApplication.getPmUser()._Password, EncryptionUtility.key);
		} catch (Exception e) {
			password = null;
		}
		// The input is trimmed before the comparison, so leading or trailing spaces still match.
		// The box is cleared on both outcomes.
		if(password != null && password.equals(ProtectionPassBox.getText().toString().trim())){
			ProtectionPassBox.setText("");
			if(task != null){
				task.cancel();
			}
			GoToMain();
		}
		else{
			ProtectionPassBox.setText("");
			WrongPasswordAlert();
		}
    }
    
    
    private void GoToMain(){
		// The lock is stopped before the mode flags change and MainActivity starts; this activity
		// itself is not finished here.
		ProductMeService.lockDeviceController.stopLock();
		Prefs.setPref("Alarming", false);
		Prefs.setPref("Mode", "Unlocked");
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
    
    public void WrongPasswordAlert(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(ProtectionModeActivity.this);
		    builder.setCancelable(true);
	        builder.setMessage("Wrong Password. Try again.");
	        builder.setTitle("Info");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }

	            
	        });
	        
	        
	       AlertDialog alertDialog = builder.create();
	       alertDialog.show();
	       // This pins the dialog to the top edge in the same way as the wake-up dialog.
	       WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

	       wmlp.gravity = Gravity.TOP;
	       wmlp.y = 1; //in pixels
	       wmlp.verticalMargin = 0f;
	       alertDialog.getWindow().setAttributes(wmlp);
	}
	
	
    
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 final ProtectionModeActivity pa = this;
		 // startLock runs in doInBackground, off the UI thread, and gets this activity and null;
		 // onPostExecute does nothing.
		 AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				ProductMeService.lockDeviceController.startLock(pa, null);
				return null;
			}

		 };
		 backgroundTask.execute();
	 }
	 
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Entering the foreground marks the mode as Protection, clears Alarming and refreshes the
		// controller's block list.
		Prefs.setPref("Alarming", false);
		Prefs.setPref("Mode", "Protection");
		ProductMeService.lockDeviceController.updatePackageNames2Block();

		
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on through PmHelper only when it is currently off.
		if (!wifiManager.isWifiEnabled()) {
			PmHelper.enableWifi(wifiManager);
		}
		// This stops the lock that onPause started, so the controller's lock is not running while
		// this screen is in front.
		ProductMeService.lockDeviceController.stopLock();
		// Go2Sleep runs last, after the lock is stopped, so the sleep overlay appears on resume
		// whenever SLEEPING is still set.
		Go2Sleep();
	}
}
