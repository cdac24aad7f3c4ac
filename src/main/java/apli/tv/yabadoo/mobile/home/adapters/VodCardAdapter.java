/*
 * Binds ServiceItem entries to cards whose width is the screen width divided by 3.25, and routes
 * taps by item type. A card tap opens DisplayServicesCategories when type is "0" and
 * DisplayVODServiceDetails otherwise, both with the service id and request code 4000; with no
 * network it shows a connection dialog instead. The play button is shown only when playable is
 * "1", and a tap on it hands the service id to the DetailsListener together with this adapter's
 * own playData and playItem objects. Card taps and play taps share one one-second timer.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.DetailsListener;

import java.util.ArrayList;

public class VodCardAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once per adapter and passed as they are to every onDetails call; nothing in this
     * class fills them.
     */
    models.ServiceItem playItem = new models.ServiceItem();
    models.VideoItem playData = new models.VideoItem();

    private ArrayList<models.ServiceItem> items;
    Activity activity;


    /**
     * Receives play-button taps, called with an empty string as its last argument.
     */
    DetailsListener serverCalls;
    /**
     * One timer for card and play taps on every card: any accepted tap blocks all other taps for
     * 1000 ms.
     */
    private long lastClickTime = 0;
    String searchText = "";

    /**
     * items starts out null, so the check passes for any non-null list and all three fields are
     * set; a null list leaves the activity and listener unset too.
     */
    public VodCardAdapter(ArrayList<models.ServiceItem> items,
                          Activity activity, DetailsListener serverCalls) {

        if (this.items != items) {
            this.items = items;
            this.activity = activity;
            this.serverCalls = serverCalls;
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position, boolean isLongClick);
    }

    /**
     * Finds the card's child views once when created and forwards whole-card clicks, with the
     * current adapter position, to the listener set during bind; the play button gets its own
     * listener in bind instead.
     */
    private static class ServiceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private OnItemClickListener clickListener;
        private TextView titleView;
        private ImageView movieImage, lockedImage, unlockedImage, newServiceImage, playImage;
        private View clickOverlay;

        private FrameLayout frameLayout;

        public ServiceViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.movieImage = view.findViewById(R.id.movie_image);
            this.lockedImage = view.findViewById(R.id.lockedimage);
            this.unlockedImage = view.findViewById(R.id.unlockedimage);
            this.newServiceImage = view.findViewById(R.id.new_service);
            this.clickOverlay = view.findViewById(R.id.view);
            this.frameLayout = view.findViewById(R.id.framelayout);
            this.playImage = view.findViewById(R.id.play);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            clickListener.onItemClick(v, getAdapterPosition(), false);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.series_category_row, viewGroup, false);
        ServiceViewHolder holder = new ServiceViewHolder(itemView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Example: a 1080 px wide screen gives 1080 / 3.25 ≈ 332.3, cast down to 332 px per card,
        // so a little over three cards fit across; the height fills the parent.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double devicewifth = displaymetrics.widthPixels;
        double view_width = (devicewifth / 3.25);
        itemView.setLayoutParams(new RecyclerView.LayoutParams((int) (view_width), ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
        // Final so both listeners created below capture this bind's item; each bind replaces the
        // card listener and the play listener, so a recycled card acts on its new item.
        final models.ServiceItem item = items.get(i);

        ((ServiceViewHolder) viewHolder).setClickListener(
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int pos,
                                            boolean isLongClick) {

                        // Checked before the network test, so a second tap within a second is
                        // dropped even when offline.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        if (AppDialogs.isNetworkAvailable(activity)) {

                            // Only type "0" goes to the categories screen; every other value,
                            // including an empty one, opens the VOD details screen.
                            if (item.type.equals("0")) {
                                Intent it = new Intent(activity,
                                        DisplayServicesCategories.class);
                                Bundle bun = new Bundle();
                                bun.putString("serviceid", item.serviceId);
                                it.putExtras(bun);
                                activity.startActivityForResult(it, 4000);
                            } else {
                                Intent it = new Intent(activity,
                                        DisplayVODServiceDetails.class);
                                Bundle bun = new Bundle();
                                bun.putString("serviceid", item.serviceId);
                                it.putExtras(bun);
                                activity.startActivityForResult(it, 4000);
                            }
                        } else {
                            AppDialogs.showWifiConnectionDialog(activity);
                        }
                    }
                });

        holder.titleView.setText(item.name);
        MainActivity.imageLoader.displayImage(item.logo,
                holder.movieImage, MainActivity.imageOptions);

        // A null lockStatus, badge or playable throws during bind, and nothing here catches it.
        // Locked items show only lockedImage. Only unlocked items show unlockedImage.
        if (item.status.equals("locked")) {
            holder.lockedImage.setVisibility(View.VISIBLE);
            holder.unlockedImage.setVisibility(View.GONE);
            // Order matters here: the overlay goes above the logo first and the lock icon above
            // the overlay second, so the icon stays visible over the overlay.
            holder.clickOverlay.bringToFront();
            holder.lockedImage.bringToFront();
            holder.clickOverlay.setBackgroundColor(ContextCompat.getColor
                    (activity, android.R.color.transparent));
        } else {
            holder.lockedImage.setVisibility(View.GONE);
            holder.unlockedImage.setVisibility(View.VISIBLE);
            holder.clickOverlay.setBackgroundColor(ContextCompat.getColor
                    (activity, android.R.color.transparent));
        }

        // "0" hides the badge, and "1" to "3" show newservice, hot and free; any other value
        // leaves the badge as a recycled card had it.
        if (item.isHotNew.equals("0")) {
            holder.newServiceImage.setVisibility(View.GONE);
        } else if (item.isHotNew.equals("1")) {

            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.newservice));
        } else if (item.isHotNew.equals("2")) {

            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.hot));
        } else if (item.isHotNew.equals("3")) {

            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.free));
        }

        // Only "1" shows the play button; a GONE button takes no taps, so its listener is reached
        // only for playable items.
        if (item.playable.equals("1")) {
            holder.playImage.setVisibility(View.VISIBLE);
        } else {

            holder.playImage.setVisibility(View.GONE);
        }


        holder.playImage.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        // Exceptions from the listener are caught and logged with their message,
                        // so a failing call ends the tap without reaching the RecyclerView.
                        try {

                            if (item != null) {
                                serverCalls.onDetails(playData, playItem,
                                        item.serviceId, "");
                            }
                        } catch (Exception ex) {
                            Log.v("Play Ex", "" + ex.getMessage());
                        }
                    }
                });
        // Stores the bound position as the card's tag; nothing in this class reads it back.
        viewHolder.itemView.setTag(i);
    }
}
