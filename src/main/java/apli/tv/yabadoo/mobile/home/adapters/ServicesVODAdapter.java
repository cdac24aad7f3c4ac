/*
 * Builds rows of a vertical RecyclerView of services, each showing one ServiceItem's id, name,
 * description, logo, lock icon and badge above a nested horizontal list of its movies.
 * onCreateViewHolder picks a layout from the adapter-wide viewType string, and onBindViewHolder
 * fills a ServiceViewHolder inside one try block and wires the row tap, info button and play
 * button. Row and info taps open a service screen with the id as a "serviceid" extra through
 * startActivityForResult, while play hands the item to the DetailsListener from the constructor.
 * All handlers share one lastClickTime, so a tap debounces taps on every row and button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.DetailsListener;
import models.ServiceItem;
import models.VideoItem;

import java.util.ArrayList;

public class ServicesVODAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<ServiceItem> services;
    ServiceItem service;
    Activity activity;
    String viewType, sortKey = "";
    DetailsListener serverCallHandler;
    VideoItem serviceGroup;
    /**
     * Last accepted tap time in SystemClock.elapsedRealtime milliseconds, shared by every handler
     * of every row; 0 lets the first tap through once the device has been up a second.
     */
    private long lastClickTime = 0;


    /**
     * The list is stored by reference, so changes need a notify call from the caller; viewType
     * must be non-null since equals is called on it in both create and bind.
     */
    public ServicesVODAdapter(ArrayList<ServiceItem> services, Activity activity, String viewType, DetailsListener serverCallHandler) {
        this.services = services;
        this.activity = activity;
        this.viewType = viewType;
        this.serverCallHandler = serverCallHandler;
    }
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        // Only "1" gets the movie card layout; every other value, "2" included, gets the VOD card
        // sized below. The int viewType argument is not used.
        if(this.viewType.equals("1")){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_movies_services, parent, false);
        }else{
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vod_card_services, parent, false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Half the screen width wide and 40% of it tall: 540 by 432 px on a 1080 px wide
            // screen.
            int width = displayMetrics.widthPixels / 2;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, (int) (displayMetrics.widthPixels * 0.400));
            rootView.setLayoutParams(params);
        }
        return new ServiceViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding sits in one try block; an exception at any step is logged and the remaining
        // steps are skipped, leaving the recycled view showing what it had before from that point
        // on.
        try {
            ServiceViewHolder b = (ServiceViewHolder) holder;
            ServiceItem item = this.services.get(position);
            // A new listener per bind replaces the previous item's one and captures item, so the
            // tap acts on the service bound here.
            b.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos, boolean isLongClick) {
                    // Drops a tap under 1000 ms after the last accepted one; a mark at 5000 ms
                    // ignores a tap at 5600 ms and accepts one at 6100 ms.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (AppDialogs.isNetworkAvailable(activity)){
                        // Rows with the FixedIdentifier id do nothing on a row tap, though the
                        // time mark is already set.
                        if (item.serviceId.equals(AppConfig.FixedIdentifier)) {
                            return;
                        }
                        // "0" opens the categories screen and any other value the VOD details
                        // screen, both with request code 4000 and the id under "serviceid".
                        if (item.isVideosParent.equals("0")) {
                            Intent moreinfo = new Intent(activity,
                                    DisplayServicesCategories.class);
                            Bundle b = new Bundle();
                            b.putString("serviceid", item.serviceId);
                            moreinfo.putExtras(b);
                            activity.startActivityForResult(moreinfo, 4000);
                        } else {
                            Intent moreinfo = new Intent(activity,
                                    DisplayVODServiceDetails.class);
                            Bundle b = new Bundle();
                            b.putString("serviceid", item.serviceId);
                            moreinfo.putExtras(b);
                            activity.startActivityForResult(moreinfo, 4000);
                        }
                    }else{
                        AppDialogs.showWifiConnectionDialog(activity);
                    }

                }
            });
            // Same navigation as the row tap but without the FixedIdentifier check, so that row's
            // info button still opens a screen.
            b.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (AppDialogs.isNetworkAvailable(activity)){
                        if (item.isVideosParent.equals("0")) {
                            Intent moreinfo = new Intent(activity,
                                    DisplayServicesCategories.class);
                            Bundle b = new Bundle();

                            b.putString("serviceid", item.serviceId);

                            moreinfo.putExtras(b);

                            activity.startActivityForResult(moreinfo, 4000);
                        } else {
                            Intent moreinfo = new Intent(activity,
                                    DisplayVODServiceDetails.class);
                            Bundle b = new Bundle();

                            b.putString("serviceid", item.serviceId);

                            moreinfo.putExtras(b);

                            activity.startActivityForResult(moreinfo, 4000);
                        }
                    }else{
                        AppDialogs.showWifiConnectionDialog(activity);
                    }

                }
            });
            // For viewType "1", the FixedIdentifier row shows its name only when it has movies and
            // never shows nextView, while other rows show both; for any other viewType every row
            // shows the name and hides nextView.
            if(viewType.equals("1")){
                if(item.serviceId.equals(AppConfig.FixedIdentifier)){
                    if (item.movies.size() > 0) {
                        b.nameView.setVisibility(View.VISIBLE);
                        b.nextView.setVisibility(View.GONE);
                    } else {
                        b.nameView.setVisibility(View.GONE);
                        b.nextView.setVisibility(View.GONE);
                    }
                }else{
                    b.nameView.setVisibility(View.VISIBLE);
                    b.nextView.setVisibility(View.VISIBLE);
                }
            }else{
                b.nameView.setVisibility(View.VISIBLE);
                b.nextView.setVisibility(View.GONE);
            }

            // Type "1" never shows buttons; other types show them only when showButtons is "1".
            if(item.type.equals("1")) {
                b.buttonsLayout.setVisibility(View.GONE);
            } else  {
                if(item.showButtons.equals("1")) {
                    b.buttonsLayout.setVisibility(View.VISIBLE);
                }else {
                    b.buttonsLayout.setVisibility(View.GONE);
                }
            }
            b.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try{
                        if(item!=null){
                            // Sends the adapter's serviceGroup field, the item, its id and an
                            // empty string; exceptions are logged and swallowed.
                            serverCallHandler.onDetails(serviceGroup, item, item.serviceId, "");
                        }
                    }catch (Exception ex){
                        Log.v("Play Ex", ""+ex.getMessage());
                    }
                }
            });
            b.serviceIdView.setText(item.serviceId);
            b.nameView.setText(item.name);
            b.descriptionView.setText(item.description);

            MainActivity.imageLoader.displayImage(item.logo, b.imageView,
                    MainActivity.imageOptions);
            // Only the exact string "locked" shows the locked icon; any other status, including
            // other casing, shows the unlocked one.
            if(item.status.equals("locked")){
                b.lockedIconView.setVisibility(View.VISIBLE);
                b.unlockedIconView.setVisibility(View.GONE);
            }else{
                b.lockedIconView.setVisibility(View.GONE);
                b.unlockedIconView.setVisibility(View.VISIBLE);
            }
            // "0" hides the badge and "1" to "3" show one of three drawables; any other value
            // leaves the previous row's badge on a recycled view.
            if (item.isHotNew.equals("0")) {
                b.newBadgeView.setVisibility(View.GONE);
            } else if (item.isHotNew.equals("1")) {
                b.newBadgeView.setVisibility(View.VISIBLE);
                b.newBadgeView.setImageDrawable(ContextCompat.getDrawable(
                        activity, R.drawable.newservice));
            } else if (item.isHotNew.equals("2")) {
                b.newBadgeView.setVisibility(View.VISIBLE);
                b.newBadgeView.setImageDrawable(ContextCompat.getDrawable(
                        activity, R.drawable.hot));

            } else if (item.isHotNew.equals("3")) {
                b.newBadgeView.setVisibility(View.VISIBLE);
                b.newBadgeView.setImageDrawable(ContextCompat.getDrawable(
                        activity, R.drawable.free));
            }

            // Only type "1" sets list visibility here; for other types it stays as the layout or
            // an earlier bind left it, while the adapter below is still filled.
            if (item.type.equals("1")) {
                if (item.movies.size() > 0) {
                    b.listView.setVisibility(View.VISIBLE);
                } else {
                    b.listView.setVisibility(View.GONE);
                }
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // On a 1080 px screen posterWidth is 360 and the nested list height 432; width stays
            // wrap-content.
            int posterWidth = displayMetrics.widthPixels / 3;
            int posterHeight = (int) (posterWidth * 1.2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.height = posterHeight;
            b.listView.setLayoutParams(layoutParams);
            b.innerLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            b.listView.setLayoutManager(b.innerLayoutManager);

            // Every row, whatever its type, gets a new MoviesAdapter over item.movies, so vodItems
            // are never shown by this adapter.
            b.movieAdapter = new MoviesAdapter(item.movies, activity, serverCallHandler);
            b.listView.setAdapter(b.movieAdapter);
            if( b.movieAdapter != null){
                b.movieAdapter.notifyDataSetChanged();
            }
        }catch (Exception nex){
            Log.v("ServicesVODAdapter EX", ""+nex.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        // Reads the size of the list held since construction.
        return services.size();
    }



    /**
     * Looks up each child view once in the constructor; nextView, listView and movieAdapter stay
     * non-final because binding replaces or rereads them.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final TextView serviceIdView, nameView, descriptionView;
        public final ImageView imageView, newBadgeView, lockedIconView;
        public final ImageView unlockedIconView;
        public final LinearLayout buttonsLayout;
        public final ImageView playButton, infoButton;
        TextView nextView;
        MoviesAdapter movieAdapter;
        private OnItemClickListener itemClickListener;
        RecyclerView listView;
        LinearLayoutManager innerLayoutManager;


        public ServiceViewHolder(View view) {
            super(view);
            serviceIdView = (TextView) view.findViewById(R.id.serviceid);
            nameView = (TextView) view.findViewById(R.id.servicename);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.serviceimage);
            newBadgeView = (ImageView) view.findViewById(R.id.new_service);
            lockedIconView = (ImageView) view.findViewById(R.id.lockedimage);
            unlockedIconView = (ImageView) view.findViewById(R.id.unlockedimage);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);
            playButton = (ImageView) view.findViewById(R.id.play);
            infoButton = (ImageView) view.findViewById(R.id.info);
            // The whole row routes its taps to onClick below.
            view.setOnClickListener(this);
            nextView = (TextView) view.findViewById(R.id.next);
            listView = (RecyclerView) view.findViewById(R.id.listview1);
        }

        public void setItemClickListener(OnItemClickListener ic) {

            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // Forwards to the listener set during the last bind, which ignores the position it is
            // given.
            this.itemClickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }
    public interface OnItemClickListener {

        void onItemClick(View v, int pos, boolean isLongClick);
    }
}
