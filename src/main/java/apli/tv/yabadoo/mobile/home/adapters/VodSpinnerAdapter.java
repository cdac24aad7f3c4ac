/*
 * Shows service names in a spinner, filling a single text view per row. The dropdown and the
 * closed view are built by one shared method. In the dropdown, the row at the stored selected
 * position gets a grey background and every other row white. The closed view leaves the background
 * untouched. Callers set the selected position themselves.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import models.ServiceItem;

import java.util.ArrayList;

public class VodSpinnerAdapter extends BaseAdapter {
    int selectedPosition = 0;
    Context context;
    ArrayList<ServiceItem> items;
    String label;
    LayoutInflater inflater;

    public VodSpinnerAdapter(Context context, ArrayList<ServiceItem> items, String label) {
        this.context = context;
        this.items = items;
        this.label = label;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, true);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, false);
    }

    /**
     * Reuses convertView when one is given. Errors such as a position outside the list are logged,
     * and whatever view exists at that point is returned.
     */
    private View getRowView(int position, View convertView, boolean isDropdown) {
        try {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_row, null);
            }
            ServiceItem item = items.get(position);
            holder.nameView = convertView.findViewById(R.id.service_name);
            holder.nameView.setText(item.name);
            // Only dropdown rows set a background. A recycled closed view keeps whatever
            // background its layout or earlier use gave it.
            if (isDropdown) {
                if (position == selectedPosition)
                    holder.nameView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                else
                    holder.nameView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        } catch (Exception e) {
            Log.v("SpinnerVODAdapter EX", String.valueOf(e.getMessage()));
        }
        return convertView;
    }

    /**
     * No redraw is requested here, so the highlight moves the next time dropdown rows are built.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ViewHolder {
        TextView nameView;
    }
}
