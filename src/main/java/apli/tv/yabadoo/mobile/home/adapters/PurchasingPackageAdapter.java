/*
 * Binds PackageItem entries to tiles that show the name and the price with a currency found from
 * the stored operator and country. Each tile also shows an image: the open image on red when
 * p.selected is true, and the closed one on the primary background otherwise. The purchasing flag,
 * fixed at construction, decides whether that selection lasts across redraws or is cleared on the
 * item after it is first shown. Binding failures are logged, and the tile is returned as far as it
 * got.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import models.PackageItem;

import java.util.ArrayList;

public class PurchasingPackageAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list. The items are shared, so clearing
     * p.selected in getView changes the caller's own objects.
     */
    private ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
    private Activity activity;
    boolean purchasing;
    int itemWidth, itemHeight;

    public PurchasingPackageAdapter(Activity activity, ArrayList<PackageItem> packages, boolean purchasing) {
        this.activity = activity;
        this.packages = packages;
        this.purchasing = purchasing;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Nothing is kept between binds, so each call repeats the layout lookups.
            PurchasingPackageHolder holder = new PurchasingPackageHolder();
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.package_duration_purchasing_row, null);
            }
            PackageItem p = packages.get(position);

            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
            holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holder.packagePrice = (TextView) convertView.findViewById(R.id.package_price);
            holder.packageImage = (ImageView) convertView.findViewById(R.id.package_image);

            // Preferences and currency are read again on every bind; when nothing is stored, empty
            // country and operator strings are passed to getCurrencyName.
            SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            String operator = preferences.getString(AppConfig.OperatorNameKey, "");
            String country = preferences.getString(AppConfig.CountryNameKey, "");
            String currency = AppDialogs.getCurrencyName(activity, country, operator);


            // Both branches fill the name and the price, with a leading space before the price, in
            // the same way; they differ only in whether p.selected is reset.
            if (purchasing) {

                // In purchasing mode p.selected is only read, so the open image stays until something
                // else changes p.selected.
                if (p.selected) {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                } else {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_close));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_primary));
                }

                holder.packageName.setText(p.name);
                holder.packagePrice.setText(" " + p.price + " " + currency);

            } else if (!purchasing) {
                // Outside purchasing mode, a true p.selected is shown once and then cleared on the shared
                // item. The first bind shows the open image on red, and a later redraw of the same
                // row shows the closed one.
                if (p.selected) {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_open));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                    p.selected = false;
                } else {
                    holder.packageImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_close));
                    holder.packageImage.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_primary));
                }
                holder.packageName.setText(p.name);
                holder.packagePrice.setText(" " + p.price + " " + currency);
            }

        } catch (Exception ex) {
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        // Returned even after a failure, with whatever was bound before it.
        return convertView;
    }

    /**
     * View references for one tile, filled again on each bind.
     */
    public class PurchasingPackageHolder {
        FrameLayout frameLayout;
        TextView packageName, packagePrice;
        ImageView packageImage;
    }
}
