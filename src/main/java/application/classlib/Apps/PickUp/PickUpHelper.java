/*
 * Builds the text messages that tell a web page to push, refresh or pop a pick-up item, and finds
 * the pick-up app configuration for what is playing. The three message builders share one shape.
 * Each fills a PickUpMessage with the client info ID and a JavaScript function name, serializes it
 * with Gson, and puts a marker prefix in front so a receiver can recognise it. getActivePickUp
 * yields a PickUp whose Devices the two mode checks then inspect.
 */
package application.classlib.Apps.PickUp;

import application.classlib.Apps.General.PickUpMessage;
import application.classlib.Apps.PmApp;
import application.classlib.Content;
import application.library.models.Campaign;

import com.google.gson.Gson;

public class PickUpHelper {
    public static String pickUpActionMessage(String clientInfoId) {

        final PickUpMessage act = new PickUpMessage();
        act.id = clientInfoId;
        act.jsFunc = "window._pushItem";

        String jsonAction = new Gson().toJson(act);

        return "@PICK_UP_MESSAGE@_" + jsonAction;
    }

    public static String isUpActionMessage(String clientInfoId) {

        final PickUpMessage act = new PickUpMessage();
        act.id = clientInfoId;
        act.jsFunc = "window._refreshItem";

        String jsonAction = new Gson().toJson(act);

        return "@PICK_UP_MESSAGE@_" + jsonAction;
    }

    public static String letDownActionMessage(String clientInfoId) {

        final PickUpMessage act = new PickUpMessage();
        act.id = clientInfoId;
        act.jsFunc = "window._popItem";

        String jsonAction = new Gson().toJson(act);

        return "@PICK_UP_MESSAGE@_" + jsonAction;
    }

    /**
     * Content takes priority: when playOnlyContent is non-null the campaign is never consulted,
     * even if the content holds no pick-up app. Only the first pick-up app found is parsed, and
     * null is returned when there is none.
     */
    public static PickUp getActivePickUp(Content playOnlyContent, Campaign campaign) {

        PickUp activePickUp = null;

        // content
        if (playOnlyContent != null) {
            if (playOnlyContent.hasApps) {
                for (PmApp app : playOnlyContent._Apps) {
                    if (app.isPickUp()) {

                        // The app's JSON, unwrapped by getRawJson, is mapped straight onto a
                        // PickUp.
                        activePickUp = new Gson().fromJson(app.getRawJson(), PickUp.class);
                        break;
                    }
                }
            }

        // campaign
        } else if (campaign != null && campaign.Apps != null && campaign.Apps.size() > 0) {
            for (application.library.models.PmApp app : campaign.Apps) {
                if (app.isPickUp()) {

                    activePickUp = new Gson().fromJson(app.getRawJson(), PickUp.class);
                    break;
                }
            }
        }

        return activePickUp;
    }

    public static boolean hasButtonMode(PickUp pickUp) {
        boolean hasButton = false;

        if (pickUp.Devices != null && !pickUp.Devices.isEmpty()) {

            for (PickUpDevice device : pickUp.Devices) {
                if (device.BtnCode != null && !device.BtnCode.isEmpty()) {
                    hasButton = true;
                    break;
                }
            }
        }

        return hasButton;
    }

    /**
     * A device counts here only when BtnCode is null, so an empty BtnCode matches neither mode.
     * Devices with BtnCode "" and null give hasButtonMode false and hasPickUpMode true, and both
     * checks can be true at once. pickUp itself must not be null.
     */
    public static boolean hasPickUpMode(PickUp pickUp) {
        boolean hasPickUp = false;

        if (pickUp.Devices != null && !pickUp.Devices.isEmpty()) {

            for (PickUpDevice device : pickUp.Devices) {
                if (device.BtnCode == null) {
                    hasPickUp = true;
                    break;
                }
            }
        }

        return hasPickUp;
    }
}
