/*
 * Lets the user sign in, fetch the licenses tied to their account, pick one from a spinner and
 * activate it on this device. The login button starts GetTvAdvisorLicenses, which reports back
 * through getAvailableLicenseRes. That callback swaps the credential fields for the spinner and
 * the activate button, and the spinner listener records the chosen raw license in selectedLicense.
 * The activate button passes that value to ActivateTvAdvisorLicense, which reports back through
 * activateLicenseRes. The back logo and a successful activation both call goBack, which leaves for
 * the login screen or the main screen depending on the FROM_LOGIN extra.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import application.classlib.Apps.TvAdvisor.GetTvAdvisorLicensesResponse;
import application.helpers.EncryptionUtility;
import application.helpers.PmHelper;
import application.servicehandlers.ActivateTvAdvisorLicense;
import application.servicehandlers.GetTvAdvisorLicenses;

import java.util.ArrayList;

public class TvAdvisorLicensePage extends Activity {

    EditText UserNameTxt, PassNameTxt;
    ProgressBar prog;
    Button LoginBtn;
    /**
     * Holds the server's raw license strings, so a spinner position can be mapped back to the real
     * value. The spinner itself only shows "License N" labels.
     */
    ArrayList<String> licenseList;
    Spinner spinner;
    Button ActivateBtn;
    /**
     * Read once from the FROM_LOGIN intent extra, and defaults to false when the extra is absent.
     * It only decides where goBack navigates.
     */
    boolean fromLoginPage = false;
    /**
     * Stays null until the spinner reports a selection, and it is sent as-is to the activation
     * request.
     */
    String selectedLicense;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper's window attributes are applied only when it returns something; otherwise the
        // default window size is kept.
        WindowManager.LayoutParams attrs = PmHelper.getWindowSizeForStrip(this);

        if (attrs != null) {
            Window wind = this.getWindow();
            wind.setAttributes(attrs);
        }
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tv_advisor_license_page);

        fromLoginPage = getIntent().getBooleanExtra("FROM_LOGIN", false);

        UserNameTxt = (EditText) findViewById(R.id.activate_tvadv_username);
        PassNameTxt = (EditText) findViewById(R.id.activate_tvadv_pass);
        prog = (ProgressBar) findViewById(R.id.activate_tvadv_prog);
        LoginBtn = (Button) findViewById(R.id.activate_tvadv_login);
        LoginBtn.setOnClickListener(v -> getAvailableLicenses());

        spinner = (Spinner) findViewById(R.id.activate_tvadv_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with licenseList because the labels were built by
                // iterating that same list in order.
                selectedLicense = licenseList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ActivateBtn = (Button) findViewById(R.id.activate_tvadv_btn);
        ActivateBtn.setOnClickListener(v -> activateLicense());

        back = (ImageView) findViewById(R.id.activate_tvadv_pm_logo_back);
        back.setOnClickListener(view -> goBack());
    }

    private void goBack() {
        if (fromLoginPage) {
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Hides the login button and shows the progress bar while the request runs, which keeps a
     * second tap from starting another request. The password is encrypted with
     * EncryptionUtility.key before it is handed to the request.
     */
    private void getAvailableLicenses() {
        LoginBtn.setVisibility(View.GONE);
        prog.setVisibility(View.VISIBLE);
        try {
            new GetTvAdvisorLicenses(UserNameTxt.getText().toString(),
                    EncryptionUtility.encrypt(PassNameTxt.getText().toString(), EncryptionUtility.key), this).execute();
        } catch (Exception e) {
            getAlertDialog("Get Licenses", "Get available Tv Advisor licenses has failed. Please try again").show();
        }
    }

    /**
     * Callback invoked by GetTvAdvisorLicenses, which received this activity. The password field
     * is cleared on every outcome.
     */
    public void getAvailableLicenseRes(GetTvAdvisorLicensesResponse res) {
        LoginBtn.setVisibility(View.VISIBLE);
        prog.setVisibility(View.GONE);
        PassNameTxt.setText("");
        String message = "";
        if (res.Result.equals("OK")) {
            if (res.LicenseList != null && !res.LicenseList.isEmpty()) {
                UserNameTxt.setVisibility(View.GONE);
                PassNameTxt.setVisibility(View.GONE);
                LoginBtn.setVisibility(View.GONE);
                ActivateBtn.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                licenseList = res.LicenseList;
                ArrayList<String> options = new ArrayList<>();
                for (String license : res.LicenseList) {
                    // Labels are 1-based positions. For example, three licenses produce "License
                    // 1", "License 2" and "License 3". The adapter is rebuilt on each pass, and
                    // the last one holds every label.
                    options.add("License " + (res.LicenseList.indexOf(license) + 1));
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, options);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                }

            } else {
                message = "You do not have available Tv Advisor licenses.";
            }
        } else {
            if (res.Result.equals("WRONG_CREDENTIALS")) {
                message = "Wrong username or password. Please try again.";
            } else if (res.Result.equals("EXIST")) {
                message = "This device has already activated license for TV Advisor.";
            } else {
                message = "Get available Tv Advisor licenses has failed. Please try again.";
            }
        }
        // The message stays empty only on the success path with at least one license, so no dialog
        // is shown in that case.
        if (!message.isEmpty()) {
            getAlertDialog("Activate", message).show();
        }
    }

    /**
     * Sends whichever license the spinner last reported, with the button hidden while the request
     * runs.
     */
    private void activateLicense() {
        ActivateBtn.setVisibility(View.GONE);
        prog.setVisibility(View.VISIBLE);
        try {
            new ActivateTvAdvisorLicense(this.selectedLicense, this).execute();
        } catch (Exception e) {
            getAlertDialog("Activate", "Activate Tv Advisor licenses has failed. Please try again.").show();
        }
    }


    /**
     * Builds a cancelable dialog with a single OK button that dismisses it. Callers must still
     * call show().
     */
    private AlertDialog getAlertDialog(String title, String message) {
        AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this);

        alert_dialog_builder.setCancelable(true);
        alert_dialog_builder.setTitle(title);
        alert_dialog_builder.setMessage(message);
        alert_dialog_builder.setIcon(R.drawable.productme_logo);

        alert_dialog_builder.setNegativeButton("OK", (dialog, id) -> dialog.dismiss());
        AlertDialog alert_dialog = alert_dialog_builder.create();
        return  alert_dialog;
    }

    /**
     * Callback from ActivateTvAdvisorLicense. On success it navigates away through goBack; on
     * failure it shows the button again so the user can retry.
     */
    public void activateLicenseRes(Boolean result) {
        ActivateBtn.setVisibility(View.VISIBLE);
        prog.setVisibility(View.GONE);
        if (result) {
            goBack();
        } else {
            getAlertDialog("Activate", "Activate Tv Advisor licenses has failed. Please try again.").show();
        }
    }
}
