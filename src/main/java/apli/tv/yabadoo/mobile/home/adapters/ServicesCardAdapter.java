/*
 * Builds the rows of a vertical RecyclerView of services, where each row shows one ServiceItem's
 * id, name, description, logo and badge above a nested horizontal list of its movies or VOD items.
 * onCreateViewHolder picks one of two layouts from the adapter-wide viewType string, and
 * onBindViewHolder fills a ServiceViewHolder and wires its row tap, info button and play button.
 * Row and info taps open a service screen with the id as a "serviceid" extra through
 * startActivityForResult, while play hands the item to the DetailsListener given to the
 * constructor. All three handlers share one lastClickTime, so a tap anywhere debounces taps on
 * every other row and button.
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

public class ServicesCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<ServiceItem> services;
    ServiceItem service;
    Activity activity;
    String viewType, sortKey = "";
    DetailsListener serverCallHandler;
    VideoItem serviceGroup;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds, shared by the
     * row, info and play handlers of all rows; starting at 0 lets the first tap through once the
     * device has been up for a second.
     */
    private long lastClickTime = 0;


    /**
     * The list is kept by reference, so getItemCount sees later changes only after the caller
     * notifies the adapter. viewType must not be null because equals is called on it, and
     * serverCallHandler is also passed on to the nested movie and VOD adapters.
     */
    public ServicesCardAdapter(ArrayList<ServiceItem> services, Activity activity, String viewType, DetailsListener serverCallHandler) {
        this.services = services;
        this.activity = activity;
        this.viewType = viewType;
        this.serverCallHandler = serverCallHandler;
    }
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        // The int viewType argument is ignored; only the adapter's string decides, so every row of
        // one adapter gets the same layout. "1" and "2" keep the layout's own size, and any other
        // value gets the VOD card sized below.
        if(this.viewType.equals("1") || this.viewType.equals("2")){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_movies_services, parent, false);
        }else{
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vod_card_services, parent, false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The card is half the screen width wide and 40% of it tall, so on a 1080 px wide
            // screen it is 540 by 432 px and two fit side by side.
            int width = displayMetrics.widthPixels / 2;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, (int) (displayMetrics.widthPixels * 0.400));
            rootView.setLayoutParams(params);
        }
        return new ServiceViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns only ServiceViewHolder, so this cast holds.
        ServiceViewHolder b = (ServiceViewHolder) holder;
        ServiceItem item = this.services.get(position);
        // A new listener replaces the one from the view's previous item on each bind; it captures
        // item, so a tap acts on the service bound here and does not use pos.
        b.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                // A tap under 1000 ms after the last accepted one is dropped; with a mark at 5000
                // ms, a tap at 5600 ms (gap 600) is ignored and one at 6100 ms (gap 1100) goes
                // through and becomes the new mark.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // The mark is set before the network check, so a tap that ends in the connection
                // dialog still blocks further taps for a second.
                lastClickTime = SystemClock.elapsedRealtime();
                if (AppDialogs.isNetworkAvailable(activity)){
                    // Rows whose id equals AppConfig.FixedIdentifier do nothing on a row tap,
                    // though the time mark above is already set.
                    if (item.serviceId.equals(AppConfig.FixedIdentifier)) {
                        return;
                    }
                    // "0" opens the categories screen and any other value the VOD details screen;
                    // both send the id under "serviceid" with request code 4000, so the activity
                    // gets results from either under the same code.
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
        // Same navigation as the row tap but without the FixedIdentifier check, so that row's info
        // button still opens a screen.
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
        // This branch hides nameView when there are no movies but never sets it back to visible.
        // nextView is hidden for this item and shown for all others.
        if(item.serviceId.equals(AppConfig.FixedIdentifier)){
            if (item.movies.size() <= 0) {
                b.nameView.setVisibility(View.GONE);
            }
            b.nextView.setVisibility(View.GONE);
        }else{
            b.nameView.setVisibility(View.VISIBLE);
            b.nextView.setVisibility(View.VISIBLE);
        }

        // Type "1" rows never show the buttons; other types show them only when showButtons is
        // "1". Each branch sets visibility so a recycled view drops the previous row's state.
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
                        // Passes the adapter's serviceGroup field, the item, its id and an empty
                        // string; any exception from the handler is logged and swallowed so the
                        // tap cannot crash the list.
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

        // The loader and its options are read from MainActivity's static fields on every bind.
        MainActivity.imageLoader.displayImage(item.logo, b.imageView,
                MainActivity.imageOptions);
        if(item.status.equals("locked")){
            b.lockedIconView.setVisibility(View.GONE);
            b.unlockedIconView.setVisibility(View.GONE);
        }else{
            b.lockedIconView.setVisibility(View.GONE);
            b.unlockedIconView.setVisibility(View.GONE);
        }
        // "0" hides the badge and "1", "2" and "3" show one of three drawables; any other value
        // changes nothing, so a recycled view keeps the previous row's badge.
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

        // Types "1" and "2" set the list visibility from their own lists. Any other type is hidden
        // below.
        if (item.type.equals("1")) {
            if (item.movies.size() > 0) {
                b.listView.setVisibility(View.VISIBLE);
            } else {
                b.listView.setVisibility(View.GONE);
            }
        }

        if (item.type.equals("2")) {
            if (item.vodItems.size() > 0) {
                b.listView.setVisibility(View.VISIBLE);
            } else {
                b.listView.setVisibility(View.GONE);
            }
        }

        // The nested list is 1.2 times a third of the screen width tall; on a 1080 px screen
        // posterWidth is 360 and posterHeight 432, with width left as wrap-content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int posterWidth = displayMetrics.widthPixels / 3;
        int posterHeight = (int) (posterWidth * 1.2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.height = posterHeight;
        b.listView.setLayoutParams(layoutParams);
        // A fresh layout manager and inner adapter are built on every bind, so the nested list is
        // tied to the current item's lists and not to the recycled view's previous item.
        b.innerLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        b.listView.setLayoutManager(b.innerLayoutManager);

        // Type "1" always uses movies. Type "2" prefers vodItems and falls back to movies only
        // when vodItems is empty. Otherwise the adapter is cleared and the list is hidden.
        if(item.type.equals("1") || (item.type.equals("2") && item.vodItems.size() <= 0 && item.movies.size() > 0) ){
            b.movieAdapter = new MoviesAdapter(item.movies, activity, serverCallHandler);
            b.listView.setAdapter(b.movieAdapter);
            if( b.movieAdapter != null){
                b.movieAdapter.notifyDataSetChanged();
            }
        }else if(item.type.equals("2") && item.vodItems.size() > 0){
            b.vodAdapter = new VodCardAdapter(item.vodItems, activity, serverCallHandler);
            b.listView.setAdapter(b.vodAdapter);
            if( b.vodAdapter != null){
                b.vodAdapter.notifyDataSetChanged();
            }
        }else{
            // Clearing the adapter keeps a recycled row from showing the previous item's posters.
            b.listView.setAdapter(null);
            b.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }



    /**
     * Looks up each child view once in the constructor; listView, nextView and the two inner
     * adapters stay non-final because binding replaces or rereads them.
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
        VodCardAdapter vodAdapter;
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
            // The whole row routes its taps to onClick below, which forwards them to the listener
            // set at bind time.
            view.setOnClickListener(this);
            nextView = (TextView) view.findViewById(R.id.next);
            listView = (RecyclerView) view.findViewById(R.id.listview1);
        }

        public void setItemClickListener(OnItemClickListener ic) {

            this.itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // itemClickListener is set only in onBindViewHolder, which runs before a row is shown,
            // so a tap reaches the listener of the current item.
            this.itemClickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }
    public interface OnItemClickListener {

        void onItemClick(View v, int pos, boolean isLongClick);
    }
}
