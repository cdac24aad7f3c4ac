/*
 * Fills a list with one price row per BundlePrice, showing validity, the price with a currency
 * name, an optional discount badge, and a disconnect or extra-time line. A button on each row
 * reads gift or buy depending on the constructor flag. getView works in three guarded stages: it
 * inflates prices_duration_day_row when no row is given, binds the row's six text views, then
 * parses the bundle's numeric strings and picks texts by planModel, disconnectTime and days. A
 * failure in any stage is logged, and the row is returned as filled so far. The currency name
 * comes from operator and country names stored in shared preferences, which are read again for
 * every row.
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
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import models.BundlePrice;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceDurationAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The constructor replaces this with its argument, which is kept as is and not copied.
     */
    private ArrayList<BundlePrice> services= new ArrayList<>();
/**
 * Only changes the button label; prices and durations render the same way either way.
 */
boolean gift;

public PriceDurationAdapter(Activity activity, ArrayList<BundlePrice> d, boolean gift){
    this.activity = activity;
    this.services= d;
    this.gift=gift;
}

    public int getCount() {
        return services.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not keep these rows in its
     * recycler for reuse.
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    // Builds the price row for the bundle at the given position
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
     // c is assigned in the second stage and read in the third. The early return in each catch
     // keeps the third stage from running with c unassigned.
     BundlePrice c;
        float hours;
        float days;
        // Stays 0 unless the badge branch computes a discount.
        int discount = 0;
        String daysText="";
        View vi=convertView;

        // A new holder is made each call and is not attached to the row, so every call looks up
        // the six views again.
        PriceViewHolder holder = new PriceViewHolder();
        try{
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.prices_duration_day_row, null);
        }
        } catch (Exception ex) {
            Log.e("BndlPriceAdap Ex", "Error!", ex);
            // If inflation fails with no row passed in, vi is still convertView, which is null at
            // this point. Returning here keeps the later stages from searching a missing row.
            return vi;
        }
        try{
              c = services.get(position);
            //UI
            holder.duration =(TextView)vi.findViewById(R.id.duration);
            holder.balance=(TextView)vi.findViewById(R.id.balance);
            holder.price=(TextView)vi.findViewById(R.id.price);
            holder.streamingTime=(TextView)vi.findViewById(R.id.straming_time);
            holder.discountPercentage =(TextView)vi.findViewById(R.id.discount_percentage);
            holder.buyButton =(TextView)vi.findViewById(R.id.buy);
            // The gift flag swaps only this label.
            if(gift) {
                holder.buyButton.setText(activity.getResources().getString(R.string.gift));
            }else{
                holder.buyButton.setText(activity.getResources().getString(R.string.buy));
            }


        } catch (Exception ex) {
            Log.e("BndlPriceAdap Ex", "Error!", ex);
            return vi;
        }
        try {
            //Set the value to the holder
            float hours_time = Float.parseFloat(c.disconnectTime) / 3600;
            // disconnectTime is treated as seconds: hours_time divides by 3600, and the minute
            // text rounds seconds divided by 60. So "1800" gives 0.5 hours and "30" minutes.
            String disconnectMinutes = String.valueOf(Math.round(Float.parseFloat(c.disconnectTime) / 60));

            // Rounds the hours to one decimal by scaling by 10. 5400 seconds gives 1.5, then 15,
            // then 1.5 again; 4000 gives 1.11, then 11, then 1.1. String.valueOf then prints a
            // whole hour as "2.0", not "2".
            int twohours = Math.round(hours_time * 10);
            double hours_to_double = twohours;
            hours_to_double /= 10;


            String disconnectHours = String.valueOf(hours_to_double);
            Log.v("Service disconnect_time", "" + (hours_to_double));

            // Splits validity into whole days and leftover hours. validityHours "36" gives days
            // 1.5, daysText "1" and hours 12, so the row reads 1 days 12 hours. "12" gives days 0.5
            // and the hours-only form.
            days = Float.parseFloat(c.duration) / 24;


            BigDecimal bg = new BigDecimal(days);

            // The cast truncates toward zero. For a duration of "25", days is about 1.0417, dayInt
            // is 1, and hours is about 1.
            int dayInt = (int) (days);
             daysText = String.valueOf(dayInt);

            hours = (days - dayInt) * 24;

            // %.0f rounds the leftover hours to a whole number, which also hides float error: the
            // near-1.0 hours from "25" prints as "1".
            String hoursText = String.format("%.0f", hours);
             // Parsing runs before the equality check, so an unparsable originalPrice ends the
             // row even when no discount would show. Example: price 7.5, originalPrice 10 gives
             // 100 - 75 = 25, shown as "25% OFF".
             float priceValue = Float.parseFloat(c.balance);
             float oldPriceValue = Float.parseFloat(c.oldBalance);

            // This compares the numbers, not the strings, so "10" and "10.0" count as equal. A zero
            // originalPrice shows no badge.
            if (priceValue != oldPriceValue && oldPriceValue != 0) {
                //discount value
                discount = Integer.parseInt(String.format("%.0f", 100 - priceValue * 100 / oldPriceValue));
                // Formatting with %.0f before parseInt rounds the percentage to a whole number. A
                // price of 6.99 against 10 gives 30.1, shown as "30% OFF".
                holder.discountPercentage.setText("" + discount + "% OFF");
                holder.discountPercentage.setVisibility(View.VISIBLE);
            } else {
                // Clearing and hiding the badge keeps a reused row from showing another bundle's
                // percentage.
                holder.discountPercentage.setText("");
                holder.discountPercentage.setVisibility(View.GONE);
            }
            String currencyName = "";
            String operatorName = "";
            String countryName = "";
            // Read again for every row; missing keys fall back to empty strings before the
            // currency lookup.
            SharedPreferences prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
            countryName = prefs.getString(AppConfig.CountryNameKey, "");

            // The returned name is appended after c.balance in every price line below.
            currencyName = AppDialogs.getCurrencyName(activity, countryName, operatorName);

            //Duration service
            if (c.planModel.equals("0")) {
                // planModel "0" never hides the validity line. disconnectTime is matched as text,
                // so only the exact string "0" counts as no disconnect time; "0.0" takes the
                // disconnect branch and shows 0 minutes.
                if (c.disconnectTime.equals("0")) {//No disconnect time
                    // days is 0 only when duration parses to zero, and that case reads as
                    // permanent access.
                    if (days == 0) {// Days = 0
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " +
                                activity.getResources().getString(R.string.permanent_access));
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        holder.streamingTime.setText("");
                        holder.streamingTime.setVisibility(View.GONE);
                    } else if (days < 1) {//Days < 1
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + hoursText + " " +
                                activity.getResources().getString(R.string.hours));
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        holder.streamingTime.setText("");
                        holder.streamingTime.setVisibility(View.GONE);
                    } else if (days >= 1) {//Days >= 1
                        // hours>0 drops the hours part for whole-day durations: "48" shows 2 days
                        // only, while "50" shows 2 days and 2 hours.
                        if (hours>0){
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                    activity.getResources().getString(R.string.days) + " " + hoursText + " " +
                                    activity.getResources().getString(R.string.hours));
                            holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                            holder.price.setText(" " + c.balance + " " + currencyName);
                            holder.streamingTime.setText("");
                            holder.streamingTime.setVisibility(View.GONE);
                        }
                        else{
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                    activity.getResources().getString(R.string.days));
                            holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                            holder.price.setText(" " + c.balance + " " + currencyName);
                            holder.streamingTime.setText("");
                            holder.streamingTime.setVisibility(View.GONE);
                        }
                    }
                } else {//Disconnect time set
                    if (days == 0) {// Days =  0
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " +
                                activity.getResources().getString(R.string.permanent_access));
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        // Under one hour the disconnect line uses whole minutes, and otherwise
                        // hours to one decimal: 2700 seconds shows 45 minutes, 7200 shows "2.0"
                        // hours. This branch never sets that line's visibility, so it shows only
                        // if the layout or the row's last use left it visible.
                        if (hours_time < 1) {//Disconnection = time in minutes
                            holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectMinutes + " " +
                                    activity.getResources().getString(R.string.minutes));
                        } else {//Disconnection = time in hours
                            holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectHours + " " +
                                    activity.getResources().getString(R.string.hours));
                        }
                    } else {// Days != 0
                        // Here the validity text is chosen first, and the price and disconnect
                        // lines are then set the same way for every days value.
                        if (days < 1) {//Days < 1
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + hoursText + " " +
                                    activity.getResources().getString(R.string.hours));
                        } else if (days >= 1) {//Days >= 1
                            if (hours>0){
                                holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                        activity.getResources().getString(R.string.days) + " " + hoursText + " " +
                                        activity.getResources().getString(R.string.hours));
                            }
                            else{
                                holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                        activity.getResources().getString(R.string.days));
                            }

                        }

                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        if (hours_time < 1) {//Disconnection = time in minutes
                            holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectMinutes + " " +
                                    activity.getResources().getString(R.string.minutes));
                        } else {//Disconnection = time in hours
                            holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectHours + " " +
                                    activity.getResources().getString(R.string.hours));
                        }
                    }
                }
            } else if (c.planModel.equals("1")) {
                // With no disconnect time, each branch for planModel "1" still builds the validity
                // text but then hides that line, so only the price shows.
                if (c.disconnectTime.equals("0")) {//No disconnect time
                    if (days == 0) {// Days =  0
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " +
                                activity.getResources().getString(R.string.permanent_access));
                        holder.duration.setVisibility(View.GONE);
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        holder.streamingTime.setText("");
                        holder.streamingTime.setVisibility(View.GONE);
                    } else if (days < 1) {//Days < 1
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + hoursText + " " +
                                activity.getResources().getString(R.string.hours));
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        holder.streamingTime.setText("");
                        holder.duration.setVisibility(View.GONE);
                        holder.streamingTime.setVisibility(View.GONE);
                    } else if (days >= 1) {//Days >= 1
                        if (hours>0){
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                    activity.getResources().getString(R.string.days) + " " + hoursText + " " +
                                    activity.getResources().getString(R.string.hours));
                            holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                            holder.price.setText(" " + c.balance + " " + currencyName);
                            holder.streamingTime.setText("");
                            holder.duration.setVisibility(View.GONE);
                            holder.streamingTime.setVisibility(View.GONE);
                        }
                        else{
                            holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + daysText + " " +
                                    activity.getResources().getString(R.string.days));
                            holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                            holder.price.setText(" " + c.balance + " " + currencyName);
                            holder.streamingTime.setText("");
                            holder.duration.setVisibility(View.GONE);
                            holder.streamingTime.setVisibility(View.GONE);
                        }

                    }
                } else {//Disconnect time set
                    // Both branches set the same three views in the same way; only the duration
                    // string test differs. The validity line is reused for the extra-time text
                    // while the separate disconnect line is hidden, and the validity line's
                    // visibility is not set here.
                    if(c.duration.equals("0")){
                        holder.streamingTime.setVisibility(View.GONE);
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        if (hours_time < 1) {//Disconnection = time in minutes
                            holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinutes + " " +
                                    activity.getResources().getString(R.string.minutes));
                        } else {//Disconnection = time in hours
                            holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectHours + " " +
                                    activity.getResources().getString(R.string.hours));
                        }
                    }else{
                        holder.streamingTime.setVisibility(View.GONE);
                        holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                        holder.price.setText(" " + c.balance + " " + currencyName);
                        if (hours_time < 1) {//Disconnection = time in minutes
                            holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinutes + " " +
                                    activity.getResources().getString(R.string.minutes));
                        } else {//Disconnection = time in hours
                            holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectHours + " " +
                                    activity.getResources().getString(R.string.hours));
                        }
                    }
                }
            }
            // Runs only when the third stage completes. A bundle whose planModel is neither "0"
            // nor "1" reaches this point with only the button label and the discount badge set.
            Log.v("Services Duration", c.duration+" "+c.balance+" "+hours_to_double);
        } catch (Exception ex) {
            // A NumberFormatException from any of the four parses lands here. A bad disconnectTime
            // fails first, leaving the row with only its button label set.
            Log.e("BndlPriceAdap Ex", "Error!", ex);
            return vi;
        }
        return vi;
    }
    /**
     * Groups the six text views of one price row; they are filled in the second stage and written
     * in the third.
     */
    public class PriceViewHolder{
        TextView duration;
        TextView balance;
        TextView price;
        TextView streamingTime;
        TextView discountPercentage;
        TextView buyButton;
    }


}
