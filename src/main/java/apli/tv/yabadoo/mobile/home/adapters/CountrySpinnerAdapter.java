/*
 * Supplies rows for a country spinner, each a flag image beside a name, where entry 0 is a
 * placeholder that has no visible flag and cannot be picked. The closed view and the dropdown rows
 * inflate the same layout. A dropdown row is tinted when it matches the stored selected position,
 * while the closed view's text colour depends on the highlight flag. Callers set both values from
 * outside. The row count comes from the flag array, so the name list must hold at least as many
 * entries.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apli.tv.yabadoo.R;

import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter {
    Context context;
    List<String> countryNames;
    /**
     * Only getView reads this flag. Its setter requests a redraw so the closed spinner picks up
     * the new text colour.
     */
    Boolean highlightSelected = false;
    int[] flagImages;
    LayoutInflater inflater;
    private int selectedPosition;

    public CountrySpinnerAdapter(Context applicationContext, int[] flagimages, List<String> countryNames) {
        this.context = applicationContext;
        this.flagImages = flagimages;
        this.countryNames = countryNames;
        inflater = LayoutInflater.from(applicationContext);


    }

    public void setHighlightSelected(Boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.countryspinnerlayout, null);
            holder = new ViewHolder();
            holder.flagView = view.findViewById(R.id.imageView);
            holder.nameView = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(countryNames.get(i));
        // Index 0 is the placeholder, so its flag is hidden. The resource is still set on the next
        // line, so flagImages needs an entry at index 0 as well.
        if (i == 0) holder.flagView.setVisibility(View.GONE);
        else holder.flagView.setVisibility(View.VISIBLE);
        holder.flagView.setImageResource(flagImages[i]);
        // The row matching the value passed to setSelectedPosition is drawn in secondary_text and
        // every other row in black.
        if (i == selectedPosition) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.secondary_text));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call and convertView is not read, so the closed view is
        // rebuilt every time it is requested.
        View vi = inflater.inflate(R.layout.countryspinnerlayout, null);
        ViewHolder holder = new ViewHolder();
        holder.flagView = vi.findViewById(R.id.imageView);
        holder.nameView = vi.findViewById(R.id.textView);
        if (position == 0) holder.flagView.setVisibility(View.GONE);
        else holder.flagView.setVisibility(View.VISIBLE);
        holder.flagView.setImageResource(flagImages[position]);
        if (highlightSelected) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.secondary_text));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.nameView.setText(countryNames.get(position));
        return vi;
    }

    public void setSelectedPosition(int position) {
        // No redraw is requested here, so the new highlight appears the next time dropdown rows
        // are built.
        this.selectedPosition = position;

    }

    @Override
    public int getCount() {
        // The count follows the flag array, and countryNames is indexed with the same positions,
        // so both must line up entry for entry.
        return flagImages.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView flagView;

    }

    /**
     * Together with the hidden flag, this makes index 0 a prompt that can be shown but not
     * selected.
     */
    @Override
    public boolean isEnabled(int position) {
        // Disable the first item from Spinner
        return position != 0;
    }
}
