/*
 * Shows service tiles in a RecyclerView, each a fixed share of the screen width with a logo, a
 * locked or unlocked icon and an optional badge. Each bind installs a fresh click listener on the
 * tile's holder that captures the service at that position. A click opens
 * ShopServicesDetailsActivity for a result, passing the service id, when the network is available,
 * and otherwise shows the Wi-Fi dialog. One lastClickTime field is shared by all tiles, so a click
 * on any tile blocks clicks on every tile for one second.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import models.ServiceItem;
import models.VideoItem;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ServiceItem> services;
    Activity activity;

    ServiceItem tempService = new ServiceItem();
    VideoItem tempSettings = new VideoItem();
    /**
     * Held by the adapter rather than by each holder, so the debounce window covers all tiles
     * together.
     */
    private long lastClickTime = 0;

    String pendingTag = "";


    @Override
    public int getItemCount() {
        return services.size();
    }

    public ServiceAdapter(ArrayList<ServiceItem> data, Activity a) {
        // On a new adapter the field is still null, so any non-null list passes this check and
        // both the list and the activity are stored.
        if (this.services != data) {
            this.services = data;
            activity = a;
        }
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int position) {
        final ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        final ServiceItem service = services.get(position);

        // Replaced on every bind, so a click opens the service bound to that holder most recently;
        // the position passed to the callback is not used.
        viewHolder.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Stamped before the network check, so a click made while offline also opens the
                // one-second window.
                lastClickTime = SystemClock.elapsedRealtime();

                if (AppDialogs.isNetworkAvailable(activity)) {

                    Intent i = new Intent(activity, ShopServicesDetailsActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("serviceid", service.serviceId);
                    i.putExtras(extras);
                    // Request code 4000 is what the calling activity will see in onActivityResult
                    // when the details screen returns.
                    activity.startActivityForResult(i, 4000);
                } else {
                    AppDialogs.showWifiConnectionDialog(activity);
                }
            }
        });

        MainActivity.imageLoader.displayImage(service.logo, viewHolder.serviceImage, MainActivity.imageOptions);
        // Locked shows the locked icon and makes the unlocked one INVISIBLE, which still takes its
        // space; any other status shows the unlocked icon.
        if (service.status.equals("locked")) {
            viewHolder.lockedImage.setVisibility(View.VISIBLE);
            viewHolder.unlockedImage.setVisibility(View.INVISIBLE);
            // bringToFront moves the overlay and then the lock icon to the end of their parent's
            // child order, so the lock icon draws above the overlay.
            viewHolder.overlay.bringToFront();
            viewHolder.lockedImage.bringToFront();
            viewHolder.overlay.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        } else {
            viewHolder.lockedImage.setVisibility(View.GONE);
            viewHolder.unlockedImage.setVisibility(View.VISIBLE);
            viewHolder.overlay.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }

        // Only "0" to "3" are handled; any other value leaves the badge as a recycled holder last
        // showed it.
        if (service.isHotNew.equals("0")) {
            viewHolder.newBadge.setVisibility(View.GONE);
        }else if (service.isHotNew.equals("1")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
        }
        else if (service.isHotNew.equals("2")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
        }
        else if (service.isHotNew.equals("3")) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
            viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }

        // The bound position is stored as the tile view's tag.
        holder.itemView.setTag(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params but not attached, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_channel_category_row,parent, false);
        ServiceViewHolder viewHolder = new ServiceViewHolder(view);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Tile width is the screen width divided by 3.25; a 1080 px screen gives 332 px, so about
        // three and a quarter tiles fit across.
        int devicewidth = (int) (displaymetrics.widthPixels / 3.25);

        view.setLayoutParams(new RecyclerView.LayoutParams(devicewidth, RecyclerView.LayoutParams.MATCH_PARENT));
        return viewHolder;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; its click reaches adapter state only
     * through the listener set in onBindViewHolder.
     */
    private static class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView serviceImage,lockedImage,unlockedImage,newBadge;

        private View overlay;

        private OnItemClickListener listener;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            serviceImage = itemView.findViewById(R.id.service_image);
            lockedImage = itemView.findViewById(R.id.lockedimage);
            unlockedImage = itemView.findViewById(R.id.unlockedimage);
            newBadge = itemView.findViewById(R.id.new_service);
            overlay = itemView.findViewById(R.id.view);
            itemView.setOnClickListener(this);

        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the list is changing; the
            // value is passed through unchanged.
            listener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

}
