/*
 * Lists service categories in a RecyclerView, where each row nests a horizontal RecyclerView that
 * shows the category's services through ServiceAdapter. Each bind hides the card's image,
 * description, lock icons and badge, sizes the inner list from the screen width, and installs a
 * click handler. Tapping a category that has services opens DisplayServicesCategories for a
 * result, or shows the connection dialog when offline. A one-second debounce on these taps is
 * shared by all rows.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;

import models.CategoryItem;

import java.util.ArrayList;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<CategoryItem> services;
    CategoryItem currentService;
    String stateLabel = "";
    /**
     * One timestamp for the whole adapter, so a tap on any row blocks taps on every row for the
     * next second.
     */
    private long lastClickTime = 0;

    Activity activity;

    public ServicesAdapter(ArrayList<CategoryItem> services, Activity activity) {
        this.services = services;
        this.activity = activity;
    }

    public interface OnServiceClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

    /**
     * Besides the card views, it holds the inner list together with the layout manager and adapter
     * that each bind replaces.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView serviceIdView, serviceNameView, descriptionView;
        public final ImageView imageView, newBadgeView, lockedView, unlockedView;
        public final LinearLayout parentLayout;
        private OnServiceClickListener clickListener;
        TextView nextView;
        RecyclerView innerList;
        LinearLayoutManager innerLayoutManager;
        ServiceAdapter innerAdapter;

        public ServiceViewHolder(View view) {
            super(view);
            serviceIdView = (TextView) view.findViewById(R.id.serviceid);
            serviceNameView = (TextView) view.findViewById(R.id.servicename);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.serviceimage);
            newBadgeView = (ImageView) view.findViewById(R.id.new_service);
            lockedView = (ImageView) view.findViewById(R.id.lockedimage);
            unlockedView = (ImageView) view.findViewById(R.id.unlockedimage);
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);

            view.setOnClickListener(this);

            nextView = (TextView) view.findViewById(R.id.next);
            innerList = (RecyclerView) view.findViewById(R.id.listview1);
        }

        public void setClickListener(OnServiceClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Relies on onBindViewHolder having set clickListener first.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_services_new, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ServiceViewHolder holder = (ServiceViewHolder) viewHolder;

        final CategoryItem service = services.get(i);

        holder.setClickListener(new OnServiceClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                // Ignore clicks within one second of the previous one.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // The timestamp only moves on an accepted tap: after a tap at 5000 ms, a tap at
                // 5600 ms is ignored and one at 6100 ms is accepted.
                lastClickTime = SystemClock.elapsedRealtime();

                // A category with no services does nothing on tap, though the tap still restarts
                // the one-second window.
                if (service.services.size() > 0) {
                    if (AppDialogs.isNetworkAvailable(activity)) {
                        Intent categoriesIntent = new Intent(activity, DisplayServicesCategories.class);

                        Bundle b = new Bundle();
                        b.putString("serviceid", service.categoryId);

                        categoriesIntent.putExtras(b);
                        // Request code 4000 identifies this screen's result to the activity.
                        activity.startActivityForResult(categoriesIntent, 4000);
                    } else {
                        AppDialogs.showWifiConnectionDialog(activity);
                    }
                }
            }
        });

        // Both branches set VISIBLE, so every category row is shown whether or not it has
        // services.
        if (service.services.size() > 0)
            holder.parentLayout.setVisibility(View.VISIBLE);
        else
            holder.parentLayout.setVisibility(View.VISIBLE);

        holder.serviceIdView.setText(service.categoryId);
        holder.serviceNameView.setText(service.categoryName);

        // Only the category id, the name and the inner list remain visible on these cards.
        holder.descriptionView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.lockedView.setVisibility(View.GONE);
        holder.unlockedView.setVisibility(View.GONE);
        holder.newBadgeView.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The width is divided as an int before the cast, so 1080 px and 1081 px both give 360,
        // and the inner list becomes 432 px tall.
        final double dividedWidthRatio = (double) (metrics.widthPixels / 3);
        final double height = dividedWidthRatio * 1.2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) height;
        holder.innerList.setLayoutParams(layoutParams);

        // A fresh horizontal layout manager is created on every bind and replaces the recycled
        // one.
        holder.innerLayoutManager = new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false);
        holder.innerList.setLayoutManager(holder.innerLayoutManager);

        // Each bind builds a new ServiceAdapter over the category's services. An empty category
        // clears the adapter, so a recycled row never shows the previous category's services.
        if (service.services.size() > 0) {
            holder.innerAdapter = new ServiceAdapter(service.services, activity);
            holder.innerList.setAdapter(holder.innerAdapter);
            if (holder.innerAdapter != null)
                holder.innerAdapter.notifyDataSetChanged();
        } else {
            holder.innerAdapter = null;
            holder.innerList.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }
}
