package application.classlib.Apps.General;

import application.helpers.RxBus;

import com.google.gson.Gson;

/**
 * Turns a pick-up message ("@PICK_UP_MESSAGE@_" + PickUpMessage JSON, from UDP or a local button)
 * into the JS call jsFunc("id"); and posts it on RxBus for the running campaign app.
 */
public class AppMessages {
    private static final String PICK_UP_PREFIX = "@PICK_UP_MESSAGE@_";

    public static void sendMessage(String message) {
        if (message == null || !message.startsWith(PICK_UP_PREFIX)) return;
        PickUpMessage pickUp = new Gson().fromJson(message.substring(PICK_UP_PREFIX.length()), PickUpMessage.class);
        if (pickUp == null || pickUp.jsFunc == null || pickUp.id == null) return;
        RxBus.getInstance().post(new MessageForApp(pickUp.jsFunc + "(\"" + pickUp.id + "\");"));
    }
}
