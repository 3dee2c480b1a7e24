package application.classlib;

import application.defaultcontent.DefaultContent;
import application.library.models.ButtonIcon;
import application.overlay.CntOverlay;

import java.util.ArrayList;

/**
 * Everything an old-schema (SchemaVersion 0) synchronize delivers. _VideoWallTile is only kept as JSON.
 */
public class DeviceData {
    public Object _VideoWallTile;
    public DefaultContent _DefaultContent;
    public QuestStyle _QuestStyle;
    public Content _Content;
    public ArrayList<ButtonIcon> _ButtonIcons;
    public ArrayList<Campaign> _Campaigns;
    public ArrayList<CntOverlay> _Overlays;
}
