/*
 * Holds one set of content. The three lists start empty so items can be added at once, while the
 * alarm image, script text and style stay null until assigned.
 */
package application.library;

import application.library.models.AlarmImage;
import application.library.models.ButtonIcon;
import application.library.models.Campaign;
import application.library.models.CntOverlay;
import application.library.models.QuestStyle;

import java.util.ArrayList;

public class Data {

    public ArrayList<Campaign> _Campaigns = new ArrayList<>();
    public ArrayList<ButtonIcon> _ButtonIcons = new ArrayList<>();
    public ArrayList<CntOverlay> _Overlays = new ArrayList<>();
    public AlarmImage _AlarmImage;
    public String _DataJs;
    public QuestStyle _QuestStyle;
}
