/*
 * Lets a signed-in user change their password: three boxes take the old, new and confirmed new
 * passwords, and the button runs local checks before starting a ChangePassword task. The old
 * password is checked against the app user's stored `_Password`, decrypted with EncryptionUtility.
 * On success, PasswordChanged re-encrypts the new text, puts it on the user, and writes it to
 * Session and to PrefsTable under "_Pmuser". Each failure shows one of several alert dialogs, all
 * pinned to the top of the screen.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import application.classlib.PmUser;
import application.classlib.db.PrefsTable;
import application.helpers.EncryptionUtility;
import application.helpers.PmHelper;
import application.helpers.Session;
import application.servicehandlers.ChangePassword;

import com.google.gson.Gson;

public class ChangePassActivity extends Activity {
    //UI Variables
    EditText OldPassBox,NewPassBox,ConfirmPassBox;
    /**
     * These two always swap visibility: while a change request is in flight, the button is hidden
     * and the spinner is shown, which stops a second click from starting another request.
     */
    public Button ChangePassBtn;
    public ProgressBar ChangePassProg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Strip Size To Window Size
        WindowManager.LayoutParams params = PmHelper.getWindowSizeForStrip(this);
        // The helper can return null; in that case the window keeps its default size.
        if (params != null) {
            getWindow().setAttributes(params);
        }

        //Set Layout Fullscreen With No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView below, because Android only
        // accepts window features before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //Set ContentView
        setContentView(R.layout.activity_change_pass);

        //Set Logo Click Listener
        ImageView pmLogoBack = findViewById(R.id.change_pass_pm_logo_back);
        // Opens MainActivity in a new task but does not finish this activity, so it stays on the
        // back stack.
        pmLogoBack.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });


        //Inflate Ui Elements
        OldPassBox = findViewById(R.id.OldPassBox);
        NewPassBox = findViewById(R.id.NewPassBox);
        ConfirmPassBox = findViewById(R.id.ConfirmPassBox);

        ChangePassProg = findViewById(R.id.ChangePassProg);

        ChangePassBtn = findViewById(R.id.ChangePassBtn);
        ChangePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation and the request start happen in ChangePassword, so the click
                // handler does no checks of its own.
                ChangePassword();
            }
        });
    }


    /**
     * Checks run in a fixed order, and the first failure shows its alert and stops: all fields
     * filled, old password matches, new and confirm match, then length and spaces. Only when all
     * pass does it encrypt the new password and start the request.
     */
    private void ChangePassword(){
        PmUser us = MyApplication.getPmUser();
        String oldPass = "";
        try {
            // If decryption throws, oldPass stays empty. Every typed old password is then
            // non-empty after trimming, so the match below fails and the user sees
            // WrongPasswordAlert.
            oldPass  =  EncryptionUtility.decrypt(us._Password, EncryptionUtility.key);
        }catch(Exception e){
            oldPass = "";
        }
        // The fields are trimmed first, so a box holding only spaces counts as empty and leads to
        // FillAlert.
        if(!OldPassBox.getText().toString().trim().isEmpty() &&
                !NewPassBox.getText().toString().trim().isEmpty() &&
                !ConfirmPassBox.getText().toString().trim().isEmpty()){
            // Both sides are compared after trimming, so "abcd " typed matches a stored "abcd".
            if(oldPass.equals(OldPassBox.getText().toString().trim())){
                if(NewPassBox.getText().toString().trim().equals(ConfirmPassBox.getText().toString().trim())){
                    String nPass = NewPassBox.getText().toString();
                    // This check uses the untrimmed text. "abc" fails on length. " abcd" passes
                    // the trimmed match above but fails here because it contains a space, so any
                    // space anywhere is rejected.
                    if(nPass.length()<4 || nPass.contains(" "))  {
                        alertMinPass();
                    }else{
                        ChangePassBtn.setVisibility(View.GONE);
                        ChangePassProg.setVisibility(View.VISIBLE);
                        try {
                            // The stored value is sent already encrypted, exactly as held on the
                            // user; it is not rebuilt from the typed old password.
                            String oPass = us._Password;
                            String newPass = EncryptionUtility.encrypt(NewPassBox.getText().toString(), EncryptionUtility.key);
                            new ChangePassword(ChangePassActivity.this).execute(us._UserName, oPass, newPass); //user, old password encrypted, new password encrypted
                        }catch(Exception e){
                            ChangePassBtn.setVisibility(View.VISIBLE);
                            ChangePassProg.setVisibility(View.GONE);
                            OldPassBox.setText("");
                            NewPassBox.setText("");
                            ConfirmPassBox.setText("");
                            ErrorAlert();
                        }
                    }
                }else{
                    // A mismatch clears only the two new-password boxes; the correct old password
                    // is kept.
                    NewPassBox.setText("");
                    ConfirmPassBox.setText("");
                    ConfirmAlert();
                }
            }else{
                 // A wrong old password clears all three boxes.
                 OldPassBox.setText("");
                 NewPassBox.setText("");
                 ConfirmPassBox.setText("");
                 WrongPasswordAlert();
            }
        }else{
            FillAlert();
        }
    }

    /**
     * Encrypts NewPassBox again, so it must run before anything clears that box; the boxes are
     * only cleared below, after the value is taken.
     */
    public void PasswordChanged(){
        try {
            PmUser us = MyApplication.getPmUser();
            String newPass = EncryptionUtility.encrypt(NewPassBox.getText().toString(), EncryptionUtility.key);
            us._Password = newPass;
            // The session and the persisted "_Pmuser" JSON are both updated, so the stored copy
            // holds the new encrypted password.
            Session.setPmuser(us);
            PrefsTable.updatePref("_Pmuser", new Gson().toJson(us));
            OldPassBox.setText("");
            NewPassBox.setText("");
            ConfirmPassBox.setText("");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // The form is cleared before MainActivity starts, so returning here shows empty boxes.
            startActivity(intent);
        }catch(Exception e){
            // Steps that ran before the exception are not undone. For example, if persisting
            // fails, the session already holds the new password.
            ErrorAlert();
        }
    }

    /**
     * Every alert method below follows this same pattern; only the message differs. The window can
     * only be repositioned after show(), because that is when it gets its attributes.
     */
    public void ServerError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Server not responding. Try again later.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        // If the dialog has no window, it stays visible at its default position.
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pins the dialog to the top edge, 1 pixel down, with no vertical margin.
        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    /**
     * Shown when encryption or saving of the new password throws.
     */
    public void ErrorAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Password did not changed. Try again.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    /**
     * Shown after the old password failed to match; by then all boxes have been cleared.
     */
    public void WrongPasswordAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Wrong Password. Try again.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    /**
     * Shown when any box is empty or holds only spaces.
     */
    public void FillAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Please fill all the fileds.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    /**
     * Shown for a new password shorter than four characters or containing a space.
     */
    public void alertMinPass(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Password must be at least four characters and cant contain space.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }

    /**
     * Shown when the new and confirm boxes differ after trimming.
     */
    public void ConfirmAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Passwords do not match. Try again.");
        builder.setTitle("Info");
        builder.setPositiveButton("OK",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        Window window = alert11.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.y = 1;
        wlp.verticalMargin = 0;
        window.setAttributes(wlp);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_pass, menu);
        // Inflates the change_pass menu; returning true tells Android to display it.
        return true;
    }
}
