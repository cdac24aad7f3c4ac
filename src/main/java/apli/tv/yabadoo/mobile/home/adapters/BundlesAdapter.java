/*
 * Shows bundles as cards in a RecyclerView, each sized to half the screen width. Every bind sets
 * the row's text, shows the logo through MainActivity's shared image loader, shows a locked or
 * unlocked icon and picks a badge. It also installs a click handler that opens
 * ShopBundlesDetailsActivity for that bundle, or shows the connection dialog when no network is
 * available.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;

import models.BundleItem;

import java.util.ArrayList;

public class BundlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as passed; getItemCount and binding read it directly, so the caller's changes only
     * show after the adapter is notified.
     */
    ArrayList<BundleItem> bundles;
    /**
     * Used for the display metrics, for drawables and colors, and as the activity that starts the
     * details screen for a result.
     */
    Activity activity;

    public BundlesAdapter(ArrayList<BundleItem> bundles, Activity activity) {
        this.bundles = bundles;
        this.activity = activity;
    }

    /**
     * Any tap on the card's root view is forwarded to the listener with the adapter position and
     * isLongClick set to false.
     */
    public static class BundleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView idView, nameView;
        public final ImageView imageView, newBadgeView, lockedView, unlockedView;
        public final LinearLayout titleLayout;
        private View overlayView;
        private OnBundleClickListener clickListener;

        public interface OnBundleClickListener {
            void onItemClick(View view, int position, boolean isLongClick);
        }

        public BundleViewHolder(View view) {
            super(view);
            titleLayout = (LinearLayout) view.findViewById(R.id.title_linearlayout);
            idView = (TextView) view.findViewById(R.id.serviceid);
            nameView = (TextView) view.findViewById(R.id.servicename);
            imageView = (ImageView) view.findViewById(R.id.serviceimage);
            newBadgeView = (ImageView) view.findViewById(R.id.new_service);
            lockedView = (ImageView) view.findViewById(R.id.lockedimage);
            unlockedView = (ImageView) view.findViewById(R.id.unlockedimage);
            overlayView = view.findViewById(R.id.view);

            view.setOnClickListener(this);
        }

        public void setClickListener(OnBundleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Relies on onBindViewHolder having set clickListener before the card can be tapped.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    @Override
    public BundleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_bundle_row, parent, false);

        BundleViewHolder bundleViewHolder = new BundleViewHolder(view);

        // Metrics are read once per created holder, and the size is fixed from then on. For
        // example, a 1080 px wide screen gives 540 x 702 px cards.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each card takes half the screen width, with a 1.3 height ratio.
        final int dividedWidthRatio = metrics.widthPixels / 2;
        final int height = (int) (((double) dividedWidthRatio) * 1.3);

        RecyclerView.LayoutParams layoutParams =
                new RecyclerView.LayoutParams(dividedWidthRatio, height);

        view.setLayoutParams(layoutParams);

        return bundleViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Any failure while binding is logged, and the holder keeps whatever it had set up to that
        // point, including values from an earlier bind.
        try {
            BundleViewHolder holder = (BundleViewHolder) viewHolder;

            final BundleItem item = bundles.get(position);
            Log.v("position position", "" + position);

            // The listener is replaced on every bind and captures this bind's item, so a recycled
            // holder opens the bundle it currently shows rather than looking one up by position.
            holder.setClickListener(new BundleViewHolder.OnBundleClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean isLongClick) {
                    if (AppDialogs.isNetworkAvailable(activity)) {

                        Bundle bundle = new Bundle();
                        bundle.putString("bundleid", item.bundleId);

                        Intent intent = new Intent(activity, ShopBundlesDetailsActivity.class);
                        intent.putExtras(bundle);

                        // Request code 1500 lets the activity recognize this screen's result in
                        // its onActivityResult.
                        activity.startActivityForResult(intent, 1500);
                    } else {
                        AppDialogs.showWifiConnectionDialog(activity);
                    }
                }
            });

            holder.idView.setText(item.bundleId);
            holder.nameView.setText(item.name);
            // The name is set but hidden; INVISIBLE still keeps its space in the layout.
            holder.nameView.setVisibility(View.INVISIBLE);

            MainActivity.imageLoader.displayImage(item.logo, holder.imageView, MainActivity.imageOptions);
            // Only the exact status "locked" counts as locked; any other value takes the unlocked
            // branch. The overlay is made transparent in both branches.
            if (item.status.equals("locked")) {
                holder.lockedView.setVisibility(View.VISIBLE);
                holder.unlockedView.setVisibility(View.GONE);
                // The overlay is raised first and the lock icon after it, so the lock icon is
                // drawn on top of the overlay.
                holder.overlayView.bringToFront();
                holder.lockedView.bringToFront();
                holder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            } else {
                holder.lockedView.setVisibility(View.GONE);
                holder.unlockedView.setVisibility(View.VISIBLE);
                holder.overlayView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            }

            // "0" hides the badge, and "1", "2" and "3" pick the new, hot and free images. Any
            // other value leaves the badge as the recycled holder last had it.
            if (item.isHotNew.equals("0"))
                holder.newBadgeView.setVisibility(View.GONE);
            else if (item.isHotNew.equals("1")) {
                holder.newBadgeView.setVisibility(View.VISIBLE);
                holder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
            } else if (item.isHotNew.equals("2")) {
                holder.newBadgeView.setVisibility(View.VISIBLE);
                holder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
            } else if (item.isHotNew.equals("3")) {
                holder.newBadgeView.setVisibility(View.VISIBLE);
                holder.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
            }
        } catch (Exception ex) {
            Log.e("BundleAdpter EX", ex.getMessage() + "");
        }
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }
}
