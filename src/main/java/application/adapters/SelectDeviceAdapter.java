/*
 * Feeds a list of Device rows to an Android list view, showing each device's display name, and
 * narrows that list in place as the user types. The adapter keeps two lists: rowItems is the list
 * the caller passed in and is what the view reads, while arraylist is a private copy of the
 * starting contents that filter rebuilds rowItems from.
 */
package application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import application.classlib.Device;
import application.productme.R;
import application.productmedev.SelectDeviceActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SelectDeviceAdapter extends BaseAdapter {

    // Declare Variables
    SelectDeviceActivity context;
    ArrayList<Device> rowItems;
    /**
     * Snapshot of the original items, filled once in the constructor; filter never changes it, so
     * clearing the search restores the full set.
     */
    private final ArrayList<Device> arraylist;

    public SelectDeviceAdapter(SelectDeviceActivity context, ArrayList<Device> items) {
        this.context = context;
        // Stores the caller's own list, not a copy, so filter's clear and add calls also change
        // the list the caller holds and that getItems returns.
        this.rowItems = items;
        arraylist = new ArrayList<>();
        arraylist.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item, null);
        ViewHolder holder = new ViewHolder();

        holder.item = (TextView) view.findViewById(R.id.item);
        view.setTag(holder);
        // Set the results into TextViews

        holder.item.setText(rowItems.get(position)._DisplayName);

        return view;
    }

    // Filter rows by display name or code
    public void filter(String charText) {
        // Both the query and each name are lowercased with the default locale, so matching ignores
        // case; for example "TAB" matches a display name "Lobby Tablet".
        charText = charText.toLowerCase(Locale.getDefault());
        rowItems.clear();
        if (charText.isEmpty()) {
            rowItems.addAll(arraylist);

        } else {
            for (Device device : arraylist) {
                // A device with a code matches on either its display name or its code, and the
                // single | evaluates both contains calls; a device with a null code falls to the
                // branch below and can match on its display name only.
                if (device._Code != null && (device._DisplayName.toLowerCase(Locale.getDefault()).contains(charText) |
                        device._Code.toLowerCase(Locale.getDefault()).contains(charText))) {
                    rowItems.add(device);
                }
                else if(device._DisplayName.toLowerCase(Locale.getDefault()).contains(charText)){
                    rowItems.add(device);
                }
            }
        }
        // Tells the list view to redraw from the rebuilt rowItems.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Device getItem(int position) {
        return rowItems.get(position);
    }

    public ArrayList<Device> getItems(){
        return rowItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        TextView item;
    }
}
