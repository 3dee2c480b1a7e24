/*
 * Displays a fixed English privacy text in a screen without a title bar. The whole content is the
 * POLICY constant, which is put into the layout's text view when the screen is created, with
 * nothing loaded or formatted at run time.
 */
package application.productmedev;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the privacy policy: what this player stores and reports to its back office.
 */
public class PrivacyPolicyActivity extends Activity {

    /**
     * Shown exactly as written, with blank lines separating paragraphs and no localisation. What
     * it says about collected data has to be kept in line with the app's reporting by hand.
     */
    static final String POLICY = "Privacy Policy\n\n"
            + "This application runs on shop display devices managed by your organisation.\n\n"
            + "What is sent to the back office: the login of the branch user, the device it represents, "
            + "device status (battery, storage, network, signal, location, screen state, app version), "
            + "usage counts, proof of play, questionnaire answers, try-me sessions, crash reports and, "
            + "when requested by the back office, screenshots of the display.\n\n"
            + "Camera and NFC are used only to scan login or device codes, and the camera for pictures "
            + "taken inside the shown content. Nothing is sold or shared with third parties by this application.\n\n"
            + "Logging out deletes the stored user, content and reports from the device.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.privacyPolicyText)).setText(POLICY);
    }
}
