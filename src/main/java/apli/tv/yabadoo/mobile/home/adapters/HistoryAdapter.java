/*
 * Fills purchase-history rows with the bought item's name and logo, the order id, the payment
 * date, the amount with currency, and a validity period. For each row it opens the bundle, service
 * and video stores and looks the item up by whichever ids are present. It closes all three stores
 * in a finally block before returning. The validity text is derived from the item's duration, and
 * the currency name from the stored operator and country preferences.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.MainActivity;
import models.HistoryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HistoryItem> historyItems;
    LayoutInflater inflater;

    public HistoryAdapter(Activity activity, ArrayList<HistoryItem> historyItems) {
        this.activity = activity;
        this.historyItems = historyItems;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole list and redraws; getView reads the list only at draw time.
     */
    public void setHistoryItems(ArrayList<HistoryItem> historyItems) {
        this.historyItems = historyItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyItems.size();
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
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BundleDao bd = null;
        ServiceDao sd = null;
        VideoDatabase vd = null;
        try {
            // The holder is filled from the row view on every call and never stored as a tag.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_table_row, null);
            }
            holder.serviceIdView = convertView.findViewById(R.id.serviceid);
            holder.serviceImage = convertView.findViewById(R.id.serviceimage);
            holder.serviceNameView = convertView.findViewById(R.id.service_namee);
            holder.orderIdView = convertView.findViewById(R.id.order_idd);
            holder.paidOnView = convertView.findViewById(R.id.paid_onn);
            holder.balanceView = convertView.findViewById(R.id.balance);
            holder.durationView = convertView.findViewById(R.id.duration);

            // All three stores are opened per row and closed in the finally block below, so none
            // stays open between rows.
            bd = new BundleDao(activity);
            sd = new ServiceDao(activity);
            vd = new VideoDatabase(activity);
            bd.open();
            sd.open();
            vd.open();

            HistoryItem item = historyItems.get(position);

            // The result is discarded; the service is looked up again below.
            sd.getServiceById(item.serviceId);
            String listItem = "";
            float duree;
            // Cleared before the lookups, because a reused row may still hold the previous item's
            // id and image, and any pending image load for that view is cancelled.
            holder.serviceIdView.setText("");
            MainActivity.imageLoader.cancelDisplayTask(holder.serviceImage);
            holder.serviceImage.setImageDrawable(null);

            // The text "null" marks an absent id. The checks run in the order bundle, service,
            // video, and each one that applies overwrites the label, id and image. So a video name
            // wins over a service id, which wins over a bundle id.
            if (!item.bundleId.equals("null")) {
                // A missing bundle shows the not-available text and the placeholder image, with
                // any pending load cancelled so it cannot replace the placeholder.
                if (bd.getBundleById(item.bundleId) == null) {
                    listItem = activity.getResources().getString(R.string.not_available);
                    holder.serviceIdView.setText(item.bundleId);
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.no_image);
                    MainActivity.imageLoader.cancelDisplayTask(holder.serviceImage);
                    holder.serviceImage.setImageDrawable(drawable);
                } else {
                    listItem = bd.getBundleById(item.bundleId).name;
                    holder.serviceIdView.setText(item.bundleId);
                    MainActivity.imageLoader.displayImage(bd.getBundleById(item.bundleId).logo, holder.serviceImage, MainActivity.imageOptions);
                }
            }
            if (!item.serviceId.equals("null")) {
                if (sd.getServiceById(item.serviceId) == null) {
                    listItem = activity.getResources().getString(R.string.not_available);
                    holder.serviceIdView.setText(item.serviceId);
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.no_image);
                    MainActivity.imageLoader.cancelDisplayTask(holder.serviceImage);
                    holder.serviceImage.setImageDrawable(drawable);
                } else {
                    listItem = sd.getServiceById(item.serviceId).name;
                    holder.serviceIdView.setText(item.serviceId);
                    MainActivity.imageLoader.displayImage(sd.getServiceById(item.serviceId).logo, holder.serviceImage, MainActivity.imageOptions);
                }
            }
            if (!item.videoName.equals("null")) {
                if (vd.getVideoByName(item.videoName) == null) {
                    listItem = activity.getResources().getString(R.string.not_available);
                    holder.serviceIdView.setText(item.videoName);
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.no_image);
                    MainActivity.imageLoader.cancelDisplayTask(holder.serviceImage);
                    holder.serviceImage.setImageDrawable(drawable);
                } else {
                    listItem = vd.getVideoByName(item.videoName).videoName;
                    holder.serviceIdView.setText(item.videoName);
                    MainActivity.imageLoader.displayImage(vd.getVideoByName(item.videoName).logo, holder.serviceImage, MainActivity.imageOptions);
                }

            }
            // Duration is in hours and is converted to days. "36" gives 1.5 and shows as 1 days,
            // "6" gives 0.25 and shows as 6 hours, and "0" means permanent access. A non-numeric
            // value throws and is caught below, leaving the row partly filled.
            duree = Float.parseFloat(item.duration) / 24;
            BigDecimal bd2 = new BigDecimal(duree);
            // The cast drops the fraction, so 1.9 days shows as 1.
            int wholeDays = (int) duree;

            String daysText = String.valueOf(wholeDays);
            // Converts the remaining fraction of a day back to hours, rounded by the format; for
            // example, 0.25 × 24 = 6.
            String hoursText = String.format("%.0f", (duree - wholeDays) * 24);
            String RDPValidity;

            if (duree == 0)
                RDPValidity = activity.getResources().getString(R.string.permanent_access);
            else if (duree < 1)
                RDPValidity = hoursText + " " + activity.getResources().getString(R.string.hours);
            else if (duree >= 1)
                RDPValidity = daysText + " " + activity.getResources().getString(R.string.days);
            else RDPValidity = "";

            SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            String operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
            String country = preferences.getString(AppConfig.CountryNameKey, "");
            // The currency name depends on the stored country and operator, and both are empty if
            // they were never saved.
            String currency = AppDialogs.getCurrencyName(activity, country, operatorName);

            holder.serviceNameView.setText(listItem + " ");
            holder.orderIdView.setText(" " + item.orderId + " ");
            holder.paidOnView.setText(" " + item.paidOn + " ");
            // The currency text follows the balance directly, with no separator.
            holder.balanceView.setText(item.balance + currency);
            holder.durationView.setText(RDPValidity);

        } catch (Exception e) {
            // Any failure is logged, and the row is returned as far as it was filled.
            Log.v("History Adapter Exception", "" + e.getMessage());
        } finally {
            // Each store is closed only if it was created, so an exception before or between the
            // constructors is still handled.
            if (bd != null) bd.close();
            if (sd != null) sd.close();
            if (vd != null) vd.close();
        }
        return convertView;
    }

    public class ViewHolder {
        TextView serviceNameView;
        TextView orderIdView;
        TextView paidOnView;
        TextView durationView;
        TextView serviceIdView;
        TextView balanceView;

        ImageView serviceImage;

    }
}
