/*
 * Extends Device with a paired ID and adds a field-by-field copy constructor, a list copy built on
 * it, and a lookup of the ID of the session's paired device.
 */
package application.classlib;

import application.helpers.Session;

import java.util.ArrayList;

public class PairedDevice extends Device {

    public String _PairedID;

    public PairedDevice() {
    }

    /**
     * Copies each field one by one, so any field of Device not named here keeps its default in the
     * copy. References are shared, not duplicated.
     */
    public PairedDevice(PairedDevice pd) {
        super();
        this._ID = pd._ID;
        this._Name = pd._Name;
        this._OsID = pd._OsID;
        this._BrandID = pd._BrandID;
        this._Active = pd._Active;
        this._Code = pd._Code;
        this._Description = pd._Description;
        this._Price = pd._Price;
        this._SpotName = pd._SpotName;
        this._PositionNo = pd._PositionNo;
        this.isNew = pd.isNew;
        this._PairedID = pd._PairedID;
    }

    /**
     * A null source gives an empty list, never null. A null element inside the list makes the copy
     * constructor throw.
     */
    public static ArrayList<PairedDevice> cloneListPaired(ArrayList<PairedDevice> source) {
        ArrayList<PairedDevice> dest = null;
        if (source != null) {
            dest = new ArrayList<>(source.size());

            for (PairedDevice pd : source) {
                dest.add(new PairedDevice(pd));
            }
        } else {
            dest = new ArrayList<>();
        }
        return dest;
    }

    /**
     * Returns null when the session has no paired device or the lookup throws.
     */
    public static String getPairedDeviceID() {
        String id = null;
        try {
            if (Session.getPairedDevice() != null)
                id = Session.getPairedDevice()._ID;
        } catch (Exception e) {
        }
        return id;
    }
}
