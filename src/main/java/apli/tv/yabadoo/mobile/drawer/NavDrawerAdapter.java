/*
 * Binds the navigation drawer rows. Each row gets its item's title and an icon chosen by its slot,
 * which is the row's index in the list as first passed in, and the row whose position equals
 * MainActivity.currentPage is highlighted. The constructor records one slot per item, and
 * removeItem drops the slot together with the item, so items and rowSlots stay the same length.
 * Slot 6 is shown only when AppConfig.ZeroSettingThree is "1"; otherwise that whole row is hidden.
 */
package apli.tv.yabadoo.mobile.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drawer list whose icons are chosen by each item's original row, so removing items keeps every
 * icon with its title.
 */
public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavDrawerViewHolder> {
    /**
     * Holds the list object the caller passed in, not a copy, so removeItem's in-place removals
     * are seen by the caller too.
     */
    List<NavDrawerItem> items = Collections.emptyList();
    /**
     * rowSlots.get(p) is the original index of the item now at position p; the constructor fills
     * it as 0..n-1.
     */
    private List<Integer> rowSlots = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    SharedPreferences prefs;
    String operatorName, countryName;

    public NavDrawerAdapter(Context context, List<NavDrawerItem> data) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = data;
        for (int i = 0; i < data.size(); i++) {
            rowSlots.add(i);
        }

        prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");

    }

    /**
     * Rows below the removed one move up a position but keep their original slot, and so their icon.
     */
    public void removeItem(int position) {
        // Example: with items A, B, C and slots 0, 1, 2, removing position 1 leaves A, C with
        // slots 0, 2, so C still gets the movies icon.
        items.remove(position);
        if (position < rowSlots.size()) {
            rowSlots.remove(position);
        }
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(NavDrawerViewHolder holder, int position) {
        NavDrawerItem current = items.get(position);
        // Falls back to the position itself when no slot is recorded for it, which matches the
        // initial identity mapping.
        int slot = position < rowSlots.size() ? rowSlots.get(position) : position;
        holder.title.setText(current.getTitle());
        // Every view is made visible first because a recycled holder may still carry GONE from a
        // hidden slot-6 row.
        holder.icon.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.background.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);

        //set Icons in ImageView
        if (slot == 0) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.findcontent));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (slot == 1) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.todayhighlights));
            holder.divider.setVisibility(View.VISIBLE);
        }
         if (slot == 2) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.movies));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (slot == 3) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.livetv));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (slot == 4) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vineradio));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (slot == 5) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.magzine));
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (slot == 6) {
            if(AppConfig.ZeroSettingThree.equals("1")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.orderhistory));
                holder.divider.setVisibility(View.VISIBLE);
            }
            else {

                // Hiding every child collapses the row on screen, while the item still counts in
                // getItemCount.
                holder.icon.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);

            }

        }
        if (slot == 7) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.settings1));
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (slot == 8) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resume_watching));
            // Slot 8 is the only slot that hides its divider.
            holder.divider.setVisibility(View.GONE);
        }

        //Set current selected page
        if (MainActivity.currentPage == position) {
            current.setSelected(true);
        } else {
            current.setSelected(false);
        }
        // Unselected rows are reset to colour 0, which is fully transparent, so a recycled view
        // that was highlighted does not stay highlighted.
        if (current.isSelected()) {
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.background_primary));
        } else {
            holder.background.setBackgroundColor(0);
        }
    }

    @Override
    public NavDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new NavDrawerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's title, icon, divider and background views once, so binding does not call
     * findViewById again.
     */
    class NavDrawerViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View divider;
        LinearLayout background;

        public NavDrawerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            divider = itemView.findViewById(R.id.view);
            background = (LinearLayout) itemView.findViewById(R.id.background_relativelayout);
        }
    }
}
