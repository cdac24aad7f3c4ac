/*
 * Shows ServiceItem entries as RecyclerView cards half the screen wide and opens a details screen
 * when one is tapped. onCreateViewHolder sizes each card from the screen width. onBindViewHolder
 * fills the card and installs a listener, and ShopViewHolder forwards whole-card taps to that
 * listener. A tap within one second of the last accepted tap is ignored. Otherwise the saved
 * language is applied to the activity's resources, and then either ShopServicesDetailsActivity
 * starts with the service id or, with no network, a connection dialog appears.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ShopServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Time of the last accepted tap on the elapsedRealtime clock; it is shared by all cards, so an
     * accepted tap on one card blocks taps on every card for a second.
     */
    private long lastClickTime = 0;
    ArrayList<models.PackageType> sections = new ArrayList<>();
    private Locale locale;

    String languageCode;
    /**
     * Read again on every accepted tap, so a language saved after the adapter was built still
     * takes effect.
     */
    SharedPreferences preferences;

    ArrayList<models.ServiceItem> items;
    Activity activity;


    /**
     * Keeps the caller's list and activity as given; the activity supplies display metrics,
     * preferences, resources and the call that starts the details screen.
     */
    public ShopServicesAdapter(ArrayList<models.ServiceItem> items, Activity activity) {

        this.items = items;
        this.activity = activity;
    }

    /**
     * An empty code returns with no change, which is also what happens when no language was saved,
     * because the preference default is an empty string. Otherwise the code becomes the default
     * locale and is written into the activity's resource configuration, so resources loaded
     * afterwards use that language.
     */
    public void changeLanguage(String language_code) {

        if (language_code.equalsIgnoreCase("")) {
            return;
        }
        locale = new Locale(language_code);
        Log.v("changeLang", language_code);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        activity.getResources().updateConfiguration(configuration,
                activity.getResources().getDisplayMetrics());
    }


    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_services, parent, false);
        ShopViewHolder holder = new ShopViewHolder(itemView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // With no margin reserved, each card is half the screen width and 1.3 times that tall,
        // e.g. a 1080 px wide screen gives 540 by 702 px cards.
        int margin_left_right_total = 0;
        int width = (displaymetrics.widthPixels - margin_left_right_total) / 2;
        int height = (int) ((width) * 1.3);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));

        return holder;
    }


    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        try {

            // The cast holds because onCreateViewHolder only creates ShopViewHolder instances.
            ShopViewHolder holder = (ShopViewHolder) viewHolder;

            // Final so the listener set just below can capture it; that listener replaces any
            // earlier one on this holder, so a tap opens the item bound last and ignores the pos
            // it is given.
            final models.ServiceItem item = items.get(i);

            ((ShopViewHolder) viewHolder).setClickListener(
                    new ShopViewHolder.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, int pos,
                                                boolean isLongClick) {
                            try {

                                // Example: a tap at 5000 ms followed by one at 5600 ms is dropped
                                // because 600 is under 1000; a tap at 6100 ms goes through and
                                // resets the time.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                // Applied before the network check, so the locale changes even
                                // when the details screen is not opened.
                                changeLanguage(preferences.getString(AppConfig.LanguagesKey, ""));

                                if (AppDialogs.isNetworkAvailable(activity)) {
                                    Intent it = new Intent(activity, ShopServicesDetailsActivity.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("serviceid", item.serviceId);
                                    it.putExtras(bun);
                                    // Request code 8000 is the code the activity's
                                    // onActivityResult receives when the details screen finishes.
                                    activity.startActivityForResult(it, 8000);
                                } else {
                                    AppDialogs.showWifiConnectionDialog(activity);
                                }

                            } catch (Exception ex) {

                                Log.v("Exception", "" + ex.getMessage());
                            }
                        }
                    });

            holder.idText.setText(item.serviceId);
            holder.nameText.setText(item.name);
            // The name is set but kept invisible while still taking its layout space, so the card
            // shows only the logo and icons.
            holder.nameText.setVisibility(View.INVISIBLE);
            MainActivity.imageLoader.displayImage(item.logo,
                    holder.imageView, MainActivity.imageOptions);

            // Locked cards raise the overlay over the logo and then the lock icon over the
            // overlay; both branches set the overlay transparent.
            if (item.status.equals("locked")) {
                holder.lockedImage.setVisibility(View.VISIBLE);
                holder.unlockedImage.setVisibility(View.GONE);
                holder.overlay.bringToFront();
                holder.lockedImage.bringToFront();
                holder.overlay.setBackgroundColor(ContextCompat.getColor
                        (activity, android.R.color.transparent));
            } else {
                holder.lockedImage.setVisibility(View.GONE);
                holder.unlockedImage.setVisibility(View.VISIBLE);
                holder.overlay.setBackgroundColor(ContextCompat.getColor
                        (activity, android.R.color.transparent));
            }

            // Same badge codes as the list rows: "0" hides the badge, "1" to "3" show newservice,
            // hot and free, and other values leave it untouched.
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

        } catch (Exception ex) {

            // A bind failure, such as a null status or badge code, is logged with its message
            // only, and the card keeps what was set before the failure.
            Log.v("ServicesAdapter EX", "" + ex.getMessage());
        }
    }

    /**
     * Looks up the card's child views once at creation and turns a click on the whole card into an
     * OnItemClickListener call with the adapter position; on this path isLongClick is always
     * false.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private OnItemClickListener clickListener;
        public final TextView idText, nameText;
        public final ImageView imageView, newServiceImage, lockedImage,
                unlockedImage;

        private View overlay;

        public ShopViewHolder(View view) {

            super(view);

            idText = view.findViewById(R.id.serviceid);
            nameText = view.findViewById(R.id.servicename);
            imageView = view.findViewById(R.id.serviceimage);
            newServiceImage = view.findViewById(R.id.new_service);
            lockedImage = view.findViewById(R.id.lockedimage);
            unlockedImage = view.findViewById(R.id.unlockedimage);
            overlay = view.findViewById(R.id.view);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            clickListener.onItemClick(v, getAdapterPosition(), false);
        }

        public interface OnItemClickListener {

            void onItemClick(View v, int position,
                             boolean isLongClick);
        }

        public void setClickListener(
                OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
