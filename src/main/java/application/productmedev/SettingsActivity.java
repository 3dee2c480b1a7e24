/*
 * Shows the app's preference screen full-screen. The back logo leads to the login or main screen,
 * depending on the "FROM" extra, or closes this screen. Each leaf preference gets a change
 * listener that stores a timestamp pref for that key. The two video-wall checkboxes are kept from
 * being on together, and orientation changes are sent to PhilipsHelper.
 */
package application.productmedev;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;

import elraRa.PhilipsHelper;

import prefs.PrefsHelper;

public class SettingsActivity extends PreferenceActivity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // addPreferencesFromResource and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        final String from = getIntent().getStringExtra("FROM");

        WindowManager.LayoutParams attr = PmHelper.getWindowSizeForStrip(this);
        if(attr!=null){
            getWindow().setAttributes(attr);
        }

        addPreferencesFromResource(R.xml.settings);


        setContentView(R.layout.preferences_layout);

        final ImageView back = (ImageView) findViewById(R.id.pm_logo_back);
        // "LOGIN" or "MAIN" starts that screen with NEW_TASK without finishing this one. Any other
        // non-null value does nothing, and a null value finishes this screen.
        back.setOnClickListener(view -> {

            if(from!=null){
                if(from.equals("LOGIN")){
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else if(from.equals("MAIN")){
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }else{

                finish();
            }

        });

        // add listeners for all preferences
        Preference preference = getPreferenceScreen();
        setListenersForAllPreferences(preference);
    }

    /**
     * Descends through groups and attaches the listener only to leaves; a category holding two
     * checkboxes gets no listener itself, each checkbox does.
     */
    private void setListenersForAllPreferences(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                setListenersForAllPreferences(preferenceGroup.getPreference(i));
            }
        } else {
            // The timestamp is stored under the preference key plus PrefsHelper.TIMESTAMP as UTC
            // milliseconds. Returning true lets every change be saved.
            preference.setOnPreferenceChangeListener((preference1, changeValue) -> {
                // we set the timestamp for version
                Prefs.setPref(preference1.getKey() + PrefsHelper.TIMESTAMP, PmHelper.GetTimeInMillisUTCLong());

                /* video wall logic */
                if (preference1.getKey().equals(PDec.ENABLE_LOCAL_VIDEO_WALL)
                        || preference1.getKey().equals(PDec.SPECIFIC_VIDEOS_VIDEO_WALL)) {
                    handleVideoWallLogic(preference1, changeValue);
                }
                /* orientation logic */
                else if (preference1.getKey().equals(PDec.ORIENT_PREF)) {
                    handleOrientationPrefLogic(changeValue);
                }

                return true;
            });
        }
    }

    /**
     * Acts only when a checkbox is switched on, by unchecking the other one. Switching one off
     * leaves the other as it is. setChecked from code does not call the change listener, so the
     * other checkbox's timestamp is not updated.
     */
    private void handleVideoWallLogic(Preference preference1, Object changeValue) {
        CheckBoxPreference enableLocalVW = (CheckBoxPreference) findPreference(PDec.ENABLE_LOCAL_VIDEO_WALL);
        CheckBoxPreference specificVids = (CheckBoxPreference) findPreference(PDec.SPECIFIC_VIDEOS_VIDEO_WALL);

        if (changeValue instanceof Boolean && (Boolean) changeValue == true) {
            if (preference1.getKey().equals(PDec.ENABLE_LOCAL_VIDEO_WALL)) {
                if (specificVids != null) {
                    specificVids.setChecked(false);
                }
            } else if (preference1.getKey().equals(PDec.SPECIFIC_VIDEOS_VIDEO_WALL)) {
                if (enableLocalVW != null)
                    enableLocalVW.setChecked(false);
            }
        }
    }

    private void handleOrientationPrefLogic(Object changeValue) {
        // The new value is passed on as its string form.
        PhilipsHelper.setOrientationAsync(String.valueOf(changeValue));
    }
}
