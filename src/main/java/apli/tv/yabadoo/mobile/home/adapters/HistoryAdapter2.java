/*
 * Binds purchase-history entries to list rows, showing for each the purchased bundle, service,
 * video or package, its logo, the price with a currency name, a duration text and the payment
 * mode. getView opens five local database helpers for each row, resolves the item's ids through
 * them and closes them again in a finally block. The id checks run in a fixed order of bundle,
 * service, video then package, so a later id that is present overwrites the name, id text and
 * image set by an earlier one. Currency and mobile-money names come from country and operator
 * values stored in shared preferences. setItems swaps the whole list and asks the attached view to
 * redraw.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.MainActivity;
import models.HistoryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryAdapter2 extends BaseAdapter {

    private Activity activity;
    private ArrayList<HistoryItem> items;
    LayoutInflater inflater;


    /**
     * Keeps the activity for resources, window metrics and preferences, and keeps the list by
     * reference.
     */
    public HistoryAdapter2(Activity a, ArrayList<HistoryItem> dataToDisplay) {
        activity = a;
        items = dataToDisplay;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged makes the attached list view query getCount and getView again against
     * the new list.
     */
    public void setItems(ArrayList<HistoryItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    public class HistoryViewHolder {
        TextView name, orderId, paidOn,balance,duration,paymentMode;
        ImageView image;
        TextView serviceId;
        LinearLayout paymentModeLayout;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // The helpers are built before the try block so the finally block can reach them and close
        // them even when binding throws.
        BundleDao bundleDao = new BundleDao(activity);
        ServiceDao serviceDao = new ServiceDao(activity);
        VodPackageDao vodPackageDao = new VodPackageDao(activity);
        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(activity);
        VideoDatabase videoDatabase = new VideoDatabase(activity);
        try {

            HistoryAdapter2.HistoryViewHolder holder = new HistoryAdapter2.HistoryViewHolder();
            if (convertView == null) {

                vi = inflater.inflate(R.layout.history_table_row_new, null);

            }

            holder.serviceId = vi.findViewById(R.id.serviceid);
            holder.image = vi.findViewById(R.id.serviceimage);

            holder.name = vi.findViewById(R.id.service_namee);
            holder.orderId = vi.findViewById(R.id.order_idd);
            holder.paidOn = vi.findViewById(R.id.paid_onn);

            holder.balance = vi.findViewById(R.id.balance);
            holder.duration = vi.findViewById(R.id.duration);
            holder.paymentModeLayout = vi.findViewById(R.id.payment_mode_linearlayout);
            // Hidden here and made visible by both payment-mode branches further down, so it stays
            // hidden only when an exception stops binding before that step.
            holder.paymentModeLayout.setVisibility(View.GONE);
            holder.paymentMode = vi.findViewById(R.id.payment_modee);



            // All five are opened for every row and closed in the finally block.
            bundleDao.open();
            serviceDao.open();
            vodPackageDao.open();
            vodPackageTypeDao.open();
            videoDatabase.open();

            HistoryItem item = items.get(position);

            String  serviceName= "";

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Image slot is a sixth of the screen width and 1.3 times that high; a 1080 px wide
            // screen gives 180 by 234 px. Only found bundles and live services use this size.
            int devicewidth = (displaymetrics.widthPixels / 6);
            double deviceheight = devicewidth * 1.3 ;

            // Reset on every call so a recycled row that was switched to FIT_XY goes back to
            // centred scaling for videos, packages and missing items.
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            serviceDao.getServiceById(item.serviceId);

            // An absent id is the literal string "null"; a real null id throws and lands in the
            // catch below.
            if (!item.bundleId.equals("null")) {
                if (bundleDao.getBundleById(item.bundleId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.bundleId);
                    String serviceImage = "drawable://" + R.drawable.no_image_available;
                    MainActivity.imageLoader.displayImage(serviceImage, holder.image, MainActivity.imageOptions);
                } else {

                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.getLayoutParams().width = devicewidth;
                    holder.image.getLayoutParams().height = (int) deviceheight;

                    serviceName = bundleDao.getBundleById(item.bundleId).name;
                    holder.serviceId.setText(item.bundleId);
                    MainActivity.imageLoader.displayImage(bundleDao.getBundleById(item.bundleId).logo,  holder.image, MainActivity.imageOptions);

                }
            }
            // Checked after the bundle, so an item carrying both ids ends up showing the service's
            // name and logo.
            if (!item.serviceId.equals("null")) {
                if (serviceDao.getServiceById(item.serviceId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.serviceId);
                    String serviceImage = "drawable://" + R.drawable.no_image_available;
                    MainActivity.imageLoader.displayImage(serviceImage, holder.image, MainActivity.imageOptions);
                } else {




                        // Only services of type "live" get the fixed-size FIT_XY image; other
                        // services keep centred scaling.
                        if (serviceDao.getServiceById(item.serviceId).type.equals("live")) {

                            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                            holder.image.getLayoutParams().width = devicewidth;
                            holder.image.getLayoutParams().height = (int) deviceheight;
                        }
                    serviceName = serviceDao.getServiceById(item.serviceId).name;
                    holder.serviceId.setText(item.serviceId);
                    MainActivity.imageLoader.displayImage(serviceDao.getServiceById(item.serviceId).logo, holder.image, MainActivity.imageOptions);
                }
            }
            if (!item.videoId.equals("null")) {
                if (videoDatabase.getVideoById(item.videoId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.videoId);
                    String serviceImage = "drawable://" + R.drawable.no_image_available;
                    MainActivity.imageLoader.displayImage(serviceImage, holder.image, MainActivity.imageOptions);
                } else {

                    serviceName = videoDatabase.getVideoById(item.videoId).videoName;
                    holder.serviceId.setText(item.videoId);
                    MainActivity.imageLoader.displayImage(videoDatabase.getVideoById(item.videoId).logo, holder.image, MainActivity.imageOptions);
                }
            }
            // Packages get the package_open icon set directly rather than through the image
            // loader, whether or not the package is found.
            if (!item.packageId.equals("null")) {
                if (vodPackageDao.getPackageById(item.packageId) == null) {
                    serviceName = activity.getResources().getString(R.string.not_available);
                    holder.serviceId.setText(item.packageId);
                    holder.image.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.package_open));
                } else {

                    serviceName = vodPackageDao.getPackageById(item.packageId).name;
                    holder.serviceId.setText(item.packageId);
                    holder.image.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.package_open));
                }
            }

            String daysText,hoursText,durationFinal;

            // duration is stored in hours; converted to days here
            float days = Float.parseFloat(item.duration) / 24;
            BigDecimal bd = new BigDecimal(days);
            // For example, "36" gives days 1.5, so total_days is 1
            // and hoursText is "12"; only 1 plus the days label is shown and the leftover hours
            // are dropped. "12" gives 0.5 and shows "12" plus the hours label. "0" means permanent
            // access. A non-numeric duration throws into the catch below.
            int total_days = (int) days;
            daysText = String.valueOf(total_days);
            // Leftover hours are rounded to whole numbers by "%.0f"; for "1" the division gives
            // about 0.0417 days, which times 24 formats as "1".
            hoursText = String.format("%.0f",(days - total_days) * 24);

            // A duration that parses to NaN fails every comparison below and reaches the last
            // branch, leaving the duration text empty.
            if (days ==0){

                durationFinal = activity.getResources().getString(R.string.permanent_access);

            }
            else if (days <1){
                durationFinal = hoursText+" "+activity.getResources().getString(R.string.hours);
            }
            else if (days >= 1){
                durationFinal = daysText + " " + activity.getResources().getString(R.string.days);
            }
            else {
                durationFinal = "";
            }


            // Missing preference keys default to empty strings, which are then passed on to the
            // currency and money-name lookups.
            SharedPreferences preferenceReader = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            String operatorName = preferenceReader.getString(AppConfig.OperatorNameKey, "");
            String countryName = preferenceReader.getString(AppConfig.CountryNameKey, "");
            String mobileMoneyAvailable = preferenceReader.getString(AppConfig.MobileMoneyKey, "");


            String currencyName = AppDialogs.getCurrencyName(activity, countryName, operatorName);
            String moneyName = AppDialogs.getMobileMoneyName(activity, countryName, operatorName);


            // The currency name is appended with no space, so a balance of "500" appears directly
            // followed by the currency text.
            holder.balance.setText(items.get(position).balance+currencyName);
            holder.duration.setText(durationFinal);

            holder.name.setText(serviceName+" ");
            // Order id and paid-on date are padded with one space on each side.
            holder.orderId.setText(" "+items.get(position).orderId + " ");
            holder.paidOn.setText(" "+items.get(position).paidOn + " ");

            // A payment mode of "0" shows the airtime label; any other non-empty value shows the
            // mobile-money label formatted with moneyName; an empty value also shows airtime. A
            // null value throws into the catch.
            if (!item.paymentMode.equals("")) {
                holder.paymentModeLayout.setVisibility(View.VISIBLE);

                if (item.paymentMode.equals("0")) {
                    holder.paymentMode.setText(activity.getResources().getString(R.string.history_airtime_name));
                }
                else {

                    holder.paymentMode.setText(activity.getResources().getString(R.string.history_mobile_money_name, moneyName));
                }

            }
            else {
                holder.paymentModeLayout.setVisibility(View.VISIBLE);
                holder.paymentMode.setText(activity.getResources().getString(R.string.history_airtime_name));
            }

        } catch (Exception ex) {
            Log.v("History Adapter Exception", "" + ex.getMessage());
        } finally {
            try {
                bundleDao.close();
                serviceDao.close();
                vodPackageDao.close();
                vodPackageTypeDao.close();
                videoDatabase.close();
            } catch (Exception ex) {
                Log.v("History Adapter Exception", "" + ex.getMessage());
            }
        }

        return vi;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Reports a single view type, so the list view may recycle any row for any position.
        return 1;
    }

}
