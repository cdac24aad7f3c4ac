/*
 * Renders a package's content types as grid cells, each with an icon and a label that joins a
 * quantity to a type name. The type codes "0" to "3" select the clip, movie, series and plays
 * strings and icons. selectedType, supplied by PackagesGridAdapter, turns the matching cell's
 * label white and the others grey. Quantities at or above AppConfig.ShortIntervalMs are shown as
 * the unlimited string instead of a number.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

import java.util.ArrayList;

public class PurchasedPackagesAdapter extends BaseAdapter {
    private ArrayList<models.PackageType> packages = new ArrayList<>();
    private Activity activity;
    /**
     * Compared with each item's type code to choose the label colour.
     */
    String selectedType;

    public PurchasedPackagesAdapter(Activity activity, ArrayList<models.PackageType> list, String selectedType) {
        this.activity = activity;
        packages = list;
        this.selectedType = selectedType;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // A fresh holder on every call, so the views are looked up again on each bind.
            RowHolder holder = new RowHolder();

            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the root layout params from the XML, and the
                // SuppressLint annotation silences that warning.
                convertView = inflater.inflate(R.layout.purchased_packages_row, null);
            }
            models.PackageType item = packages.get(position);

            //     package name
            holder.title = convertView.findViewById(R.id.textview);
            //     package icon
            holder.icon = convertView.findViewById(R.id.imageview_grid);

            // Each of the four type blocks builds the same label. It parses the quantity, picks
            // the unlimited string or the raw number, appends a space and the type name, and then
            // spans only the leading amount. Example: quantity "5" of type "0", if below the
            // threshold, gives "5" followed by the clip string, with the "5" at 1.5 times size.
            if (item.type.equals("0")) {

                String packageDesc = item.quantity;

                String amountString;

                // quantity must be a decimal integer. Anything else, or null, throws, and the
                // catch leaves this cell without text or icon.
                int amount = Integer.parseInt(item.quantity);
                // This one threshold test decides both the wording here and the span size below,
                // so the two must change together.
                if (amount >= AppConfig.ShortIntervalMs) {
                    amountString = activity.getResources().getString(R.string.unlimited);
                } else {
                    amountString = packageDesc;
                }

                String packageName = " " + activity.getString(R.string.clip_package);
                String composedString = amountString + packageName;

                SpannableString spannableString = new SpannableString(composedString);
                if (amount >= AppConfig.ShortIntervalMs) {
                    // The unlimited word keeps normal size (1.0), and only numeric amounts are
                    // enlarged.
                    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, amountString.length(), 0);
                } else {
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, amountString.length(), 0);
                }


                // A cell is white only when its type code equals selectedType.
                if (selectedType.equals("0")) {
                    //    Selected type in white
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    //    Other types in grey
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                }

                holder.title.setText(spannableString);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_clips));
            }


            // The type codes are tested separately. A code outside "0" to "3" matches no block,
            // and the cell keeps whatever the view already showed.
            if (item.type.equals("1")) {

                String packageDesc = item.quantity;

                String amountString;

                // Same parsing and threshold as type "0". Only the type name, the colour test and
                // the icon differ.
                int amount = Integer.parseInt(item.quantity);
                if (amount >= AppConfig.ShortIntervalMs) {
                    amountString = activity.getResources().getString(R.string.unlimited);
                } else {
                    amountString = packageDesc;
                }

                String packageName = " " + activity.getString(R.string.movie);
                String composedString = amountString + packageName;

                SpannableString spannableString = new SpannableString(composedString);
                if (amount >= AppConfig.ShortIntervalMs) {
                    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, amountString.length(), 0);
                } else {
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, amountString.length(), 0);
                }


                holder.title.setText(spannableString);

                if (selectedType.equals("1")) {
                    //    Selected type in white
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    //    Other types in grey
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                }

                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_movie));
            }


            // Series block: same label rules, with the series string and icon.
            if (item.type.equals("2")) {

                String packageDesc = item.quantity;

                String amountString;

                int amount = Integer.parseInt(item.quantity);
                if (amount >= AppConfig.ShortIntervalMs) {
                    amountString = activity.getResources().getString(R.string.unlimited);
                } else {
                    amountString = packageDesc;
                }

                String packageName = " " + activity.getString(R.string.series_package);
                String composedString = amountString + packageName;

                SpannableString spannableString = new SpannableString(composedString);
                if (amount >= AppConfig.ShortIntervalMs) {
                    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, amountString.length(), 0);
                } else {
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, amountString.length(), 0);
                }


                holder.title.setText(spannableString);

                if (selectedType.equals("2")) {
                    //    Selected type in white
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    //    Other types in grey
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                }

                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_series));

            }

            // Plays block: same label rules, with the plays string and icon.
            if (item.type.equals("3")) {

                String packageDesc = item.quantity;

                String amountString;

                int amount = Integer.parseInt(item.quantity);
                if (amount >= AppConfig.ShortIntervalMs) {
                    amountString = activity.getResources().getString(R.string.unlimited);
                } else {
                    amountString = packageDesc;
                }

                String packageName = " " + activity.getString(R.string.plays_package);
                String composedString = amountString + packageName;

                SpannableString spannableString = new SpannableString(composedString);
                if (amount >= AppConfig.ShortIntervalMs) {
                    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, amountString.length(), 0);
                } else {
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, amountString.length(), 0);
                }


                holder.title.setText(spannableString);

                if (selectedType.equals("3")) {
                    //    Selected type in white
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    //    Other types in grey
                    holder.title.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                }

                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_plays));
            }


        } catch (Exception ex) {
            // Errors are logged with their stack trace and the partly filled view is still
            // returned, so the grid keeps one cell per item.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0, so items cannot be looked up
        // through the adapter.
        return null;
    }

    @Override
    public int getCount() {
        return packages.size();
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
        // The same ignore view type as the outer grid, so the host does not recycle these cells.
        return -1;
    }

    public class RowHolder {
        TextView title;
        ImageView icon;
    }
}
