/*
 * Decodes a JSON command for the TV advisor screen and forwards it to the current activity from
 * ShowMeActivityFactory. The command can resize the video, switch the video category, change the
 * audio source or change the volume. commId picks the action by matching the Type constants, and
 * the other fields carry its arguments.
 */
package application.classlib.Apps.TvAdvisor;

import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;

import com.google.gson.Gson;

public class TvAdvisorCommand {

    public String commId;
    public int width;
    public int height;
    public String category;
    public int audioSrc;
    public int volumeLevel;
    public String deviceId;

    /**
     * deviceId is the field the push filter compares, while deviceID is the one passed on with a
     * size change.
     */
    public String deviceID;

    //----------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------Handlers

    public static void HandleCommand(String commandJson, boolean pushNotifications) {

        final TvAdvisorCommand act = new Gson().fromJson(commandJson, TvAdvisorCommand.class);

        // Without push notifications every command runs. With them, only a command whose deviceId
        // equals this device's ID runs. A commId that matches none of the Type constants does
        // nothing.
        if (!pushNotifications || (pushNotifications && act.deviceId.equals(MyApplication.getDevice()._ID))) {

            switch (act.commId) {
                case TvAdvisorCommand.Type.Size: {
                    ShowMeActivityFactory.getActivity().tvAdvChangeVideoSize(act.width, act.height, act.deviceID);
                } break;
                case TvAdvisorCommand.Type.Category: {
                    ShowMeActivityFactory.getActivity().changeVideoCategory(act.category);
                } break;
                case TvAdvisorCommand.Type.AudioSrc: {
                    ShowMeActivityFactory.getActivity().changeAudioSrc(act.audioSrc);
                } break;
                case TvAdvisorCommand.Type.AudioVol: {
                    ShowMeActivityFactory.getActivity().changeAudioVol(act.volumeLevel);
                } break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------Constants

    public static class Type {
        public static final String Size = "Size";
        public static final String Category = "Category";
        public static final String AudioSrc = "AudioSrc";
        public static final String AudioVol = "AudioVol";
    }
}
