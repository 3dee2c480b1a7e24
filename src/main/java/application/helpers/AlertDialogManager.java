package application.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class AlertDialogManager {

    /**
     * A simple cancelable message with an OK button, pinned to the top of the screen like the
     * app's other dialogs.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 1;
        params.verticalMargin = 0.0f;
        alert.getWindow().setAttributes(params);
    }
}
