/*
 * Backs an AdapterView with ServiceItem rows of a fixed height that the caller supplies. getView
 * inflates or reuses a row, fills in id, description and logo, and shows lock icons from one
 * adapter-wide lockState rather than from each item. setServices swaps the list and triggers a
 * redraw.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;

import models.ServiceItem;

import java.util.ArrayList;

public class ServicesListAdapter extends BaseAdapter {
    /**
     * The empty initial list is always replaced by the list given to the constructor.
     */
    private ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
    private Activity activity;
    /**
     * Height in pixels given to every row's frame layout.
     */
    int rowHeight;
    /**
     * Applies to every row at once: "locked" shows the lock icon, and any other value shows the
     * unlocked icon. A change appears as each row is next drawn.
     */
    public String lockState = "locked";
    LayoutInflater inflater;

    public ServicesListAdapter(ArrayList<ServiceItem> services, Activity activity, int rowHeight) {
        this.services = services;
        this.activity = activity;
        this.rowHeight = rowHeight;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list itself and notifies the view, so every visible row is rebuilt from it.
     */
    public void setServices(ArrayList<ServiceItem> services) {
        this.services = services;
        this.notifyDataSetChanged();
    }

    /**
     * With one view type, any recycled row can be reused for any position.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * A new holder is made on each getView call and never stored on the row, so every call repeats
     * all the findViewById lookups.
     */
    public class ServiceRowHolder {
        TextView idView, nameView, descriptionView;
        ImageView imageView, newBadgeView, lockedView, unlockedView;
        FrameLayout frameLayout;
        View overlayView;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Any failure is logged, and the row is returned in whatever state it had reached.
        try {
            ServiceRowHolder serviceRowHolder = new ServiceRowHolder();

            // Inflates only when no recycled row is offered. With a null parent, the row's layout
            // params come from the AbsListView.LayoutParams set further down.
            if (convertView == null)
                row = inflater.inflate(R.layout.bundles_services_row, null);

            final ServiceItem item = services.get(position);

            serviceRowHolder.frameLayout = (FrameLayout) row.findViewById(R.id.framelayout);

            serviceRowHolder.idView = (TextView) row.findViewById(R.id.serviceid);
            serviceRowHolder.nameView = (TextView) row.findViewById(R.id.servicename);
            serviceRowHolder.descriptionView = (TextView) row.findViewById(R.id.description);
            serviceRowHolder.newBadgeView = (ImageView) row.findViewById(R.id.new_service);
            serviceRowHolder.imageView = (ImageView) row.findViewById(R.id.serviceimage);
            serviceRowHolder.lockedView = (ImageView) row.findViewById(R.id.lockedimage);
            serviceRowHolder.unlockedView = (ImageView) row.findViewById(R.id.unlockedimage);
            serviceRowHolder.overlayView = row.findViewById(R.id.view);

            serviceRowHolder.idView.setText(item.serviceId);
            serviceRowHolder.nameView.setText(item.name);
            // The name is set but hidden, and INVISIBLE still keeps its space.
            serviceRowHolder.nameView.setVisibility(View.INVISIBLE);

            serviceRowHolder.descriptionView.setText(item.description);

            MainActivity.imageLoader.displayImage(item.logo, serviceRowHolder.imageView, MainActivity.imageOptions);

            // Every row gets the full parent width and the same rowHeight.
            serviceRowHolder.frameLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

            // The lock state comes from the adapter-wide lockState, not from the item.
            if (lockState.equals("locked")) {
                serviceRowHolder.lockedView.setVisibility(View.VISIBLE);
                serviceRowHolder.unlockedView.setVisibility(View.GONE);
                serviceRowHolder.lockedView.bringToFront();
                serviceRowHolder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            } else {
                serviceRowHolder.lockedView.setVisibility(View.GONE);
                serviceRowHolder.unlockedView.setVisibility(View.VISIBLE);
                serviceRowHolder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            }

            // "0" hides the badge, and "1", "2" and "3" pick the new, hot and free images. Any
            // other value leaves the recycled row's badge as it was.
            if (item.isHotNew.equals("0"))
                serviceRowHolder.newBadgeView.setVisibility(View.GONE);
            else if (item.isHotNew.equals("1")) {
                serviceRowHolder.newBadgeView.setVisibility(View.VISIBLE);
                serviceRowHolder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
            } else if (item.isHotNew.equals("2")) {
                serviceRowHolder.newBadgeView.setVisibility(View.VISIBLE);
                serviceRowHolder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
            } else if (item.isHotNew.equals("3")) {
                serviceRowHolder.newBadgeView.setVisibility(View.VISIBLE);
                serviceRowHolder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
            }
        } catch (Exception ex) {
            Log.v("SerListAdapter Ex", String.valueOf(ex.getMessage()));
        }
        return row;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data is reached only through the list held by
        // this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
}
