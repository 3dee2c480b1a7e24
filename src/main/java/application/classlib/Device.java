package application.classlib;

import java.util.ArrayList;

/**
 * A device of the branch as the server lists it; the selected one is stored as JSON under "_Device".
 * _PositionNo -1 in an interval reply means unpair. _DisplayName is only built on the device for the list.
 */
public class Device {
    public String _ID;
    public String _Name;
    public String _OsID;
    public String _BrandID;
    public boolean _Active;
    public String _Code;
    public String _Description;
    public String _Price;
    public String _SpotName;
    public int _PositionNo;
    public boolean isNew;
    public String _DisplayName;

    public Device() {
    }

    /**
     * Never returns null: a null source gives an empty list. Each element is a new Device with the
     * same values.
     */
    public static ArrayList<Device> cloneList(ArrayList<Device> source) {
        ArrayList<Device> dest = new ArrayList<>();
        if (source != null) {
            for (Device d : source) {
                Device c = new Device();
                c._ID = d._ID;
                c._Name = d._Name;
                c._OsID = d._OsID;
                c._BrandID = d._BrandID;
                c._Active = d._Active;
                c._Code = d._Code;
                c._Description = d._Description;
                c._Price = d._Price;
                c._SpotName = d._SpotName;
                c._PositionNo = d._PositionNo;
                c.isNew = d.isNew;
                dest.add(c);
            }
        }
        return dest;
    }
}
