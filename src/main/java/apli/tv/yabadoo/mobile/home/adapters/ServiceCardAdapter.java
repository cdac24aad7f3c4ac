/*
 * Binds a list of services to cards that show each service's id, name, description, logo and an
 * optional badge, with a horizontal list of that service's bundles nested inside the card.
 * onBindViewHolder gives each ServiceViewHolder a click listener for its current item. The
 * holder's own click handler forwards taps to that listener, which opens the categories screen for
 * the service if the network is up. One debounce timestamp is shared by every card in the adapter.
 * Each bind sizes the nested list's height from the screen width.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.MainActivity;

import java.util.ArrayList;

import models.ServiceItem;

public class ServiceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Kept as the caller passed it; getItemCount and onBindViewHolder read it directly, so changes
     * the caller makes to this list need a notify call to show.
     */
    ArrayList<ServiceItem> services;
    ServiceItem service;
    String label = "";

    @Override
    public int getItemCount() { return this.services.size(); }

    public ServiceCardAdapter(ArrayList<ServiceItem> data, Activity activity) {
        this.services = data;
        this.activity = activity;
    }

    @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_card_services_new, parent, false);
        return new ServiceViewHolder(v);
    }

    /**
     * One timestamp for the whole adapter, so a tap on any card blocks taps on every other card
     * for a second.
     */
    private long lastClickTime = 0;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ServiceViewHolder cardHolder = (ServiceViewHolder) holder;
        final ServiceItem service = services.get(position);

        // A new listener is made on every bind and captures this position's item, so a recycled
        // holder always opens the service it now shows. The position argument is ignored.
        cardHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position, boolean isLongClick) {
                // ignore clicks within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // Stamped before the network check, so a tap that only shows the connection dialog
                // still starts the one-second block.
                lastClickTime = SystemClock.elapsedRealtime();
                if (apli.tv.yabadoo.classes.AppDialogs.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, DisplayServicesCategories.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceid", service.serviceId);
                    intent.putExtras(bundle);
                    // Request code 4000; the result goes to the activity's onActivityResult, not
                    // to this adapter.
                    activity.startActivityForResult(intent, 4000);
                }
                else{
                    apli.tv.yabadoo.classes.AppDialogs.showWifiConnectionDialog(activity);
                }
            }
        });

        // A service with no bundles has parentLayout collapsed, and its nested list gets no new
        // adapter further down.
        if (service.bundles.size() > 0){
            cardHolder.parentLayout.setVisibility(View.VISIBLE);
        }
        else{
            cardHolder.parentLayout.setVisibility(View.GONE);
        }

        cardHolder.serviceIdView.setText(service.serviceId);
        cardHolder.nameView.setText(service.name);
        cardHolder.descriptionView.setText(service.description);

        MainActivity.imageLoader.displayImage(service.logo, cardHolder.imageView, MainActivity.imageOptions);

        if (service.status.equals("locked")){
            cardHolder.lockedImage.setVisibility(View.GONE);
            cardHolder.unlockedImage.setVisibility(View.GONE);
        }
        else{
            cardHolder.lockedImage.setVisibility(View.GONE);
            cardHolder.unlockedImage.setVisibility(View.GONE);
        }

        // "0" hides the badge, while "1", "2" and "3" show the new, hot and free drawables. Any
        // other value leaves the badge as the recycled holder last had it.
        if (service.isHotNew.equals("0")){cardHolder.newBadge.setVisibility(View.GONE);}
        else if (service.isHotNew.equals("1")) {
            cardHolder.newBadge.setVisibility(View.VISIBLE);
            cardHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
        }
        else if (service.isHotNew.equals("2")) {
            cardHolder.newBadge.setVisibility(View.VISIBLE);
            cardHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
        }
        else if (service.isHotNew.equals("3")) {
            cardHolder.newBadge.setVisibility(View.VISIBLE);
            cardHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The division is in int before widening, so it drops the remainder. For example, 1080 px
        // gives 360, then 432.0 height, then 432 px; 1081 px gives the same.
        double screenwidth = (displaymetrics.widthPixels/3);
        double height = (screenwidth * 1.2);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        int heightInt = (int)height;
        params.height = heightInt;
        cardHolder.bundleList.setLayoutParams(params);
        // Each bind creates a fresh horizontal layout manager, so the nested list's scroll
        // position is not kept across rebinds.
        cardHolder.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        cardHolder.bundleList.setLayoutManager(cardHolder.layoutManager);

        // This runs only for non-empty bundle lists; an empty service keeps whatever nested
        // adapter the recycled holder had, but its layout is hidden.
        if (service.bundles.size() > 0){
            cardHolder.bundleAdapter = new apli.tv.yabadoo.mobile.home.adapters.ServiceAdapter(service.bundles, activity);
            cardHolder.bundleList.setAdapter(cardHolder.bundleAdapter);
            if(cardHolder.bundleAdapter != null){
                cardHolder.bundleAdapter.notifyDataSetChanged();
            }
        }




    }

    public interface OnItemClickListener {
        void onItemClick(View item, int position, boolean isLongClick);
    }

    /**
     * Looks up the card's views once per inflated layout and sends taps on the whole card view to
     * the listener set during bind.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView serviceIdView;
        public final TextView nameView;
        public final TextView descriptionView;
        public final ImageView imageView;
        public final ImageView newBadge;
        public final ImageView lockedImage;
        public final ImageView unlockedImage;
        RecyclerView bundleList;
        apli.tv.yabadoo.mobile.home.adapters.ServiceAdapter bundleAdapter;
        TextView nextView;
        public final android.widget.LinearLayout parentLayout;
        LinearLayoutManager layoutManager;

        private OnItemClickListener clickListener;

        public ServiceViewHolder(View view) {
            super(view);
            serviceIdView = (TextView) view.findViewById(R.id.serviceid);
            nameView = (TextView) view.findViewById(R.id.servicename);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.serviceimage);
            newBadge = (ImageView) view.findViewById(R.id.new_service);
            lockedImage = (ImageView) view.findViewById(R.id.lockedimage);
            unlockedImage = (ImageView) view.findViewById(R.id.unlockedimage);
            parentLayout = (android.widget.LinearLayout)view.findViewById(R.id.parent_layout);
            view.setOnClickListener(this);

            nextView = (TextView) view.findViewById(R.id.next);

            bundleList = (RecyclerView) view.findViewById(R.id.listview1);
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout is pending; the listener
            // in onBindViewHolder does not use it.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }
}
