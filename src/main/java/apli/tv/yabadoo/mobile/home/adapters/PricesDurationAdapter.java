/*
 * Builds one row per price option of a service, showing validity, price with currency, a streaming
 * limit and a discount label. getView parses the option's string fields as floats and derives
 * minutes, tenths of hours, whole days and leftover hours. It then chooses which texts to set from
 * planModel, whether disconnectTime is "0" and the day count. The currency name comes from the
 * operator and country stored in the app's shared preferences. Any failure while binding is caught
 * and logged, and the row is returned as far as it was filled.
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

import java.math.BigDecimal;
import java.util.ArrayList;

public class PricesDurationAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference; row positions
     * index straight into it.
     */
    private ArrayList<models.ServicePrice> prices = new ArrayList<>();
    boolean gift;

    public PricesDurationAdapter(Activity activity, ArrayList<models.ServicePrice> services, boolean gift) {
        this.activity = activity;
        this.prices = services;
        this.gift = gift;
    }

    /**
     * A new holder is made on every getView call and not stored on the row, so each bind looks up
     * its views again.
     */
    public class PriceRowHolder {
        TextView duration, balance, price, streamingTime, discountPercentage, buy;
    }

    @Override
    public int getCount() {
        return prices.size();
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
        // -1 matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so list views keep no scrap rows of this
        // type to hand back as view.
        return -1;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, final ViewGroup parent) {
        try {
            PriceRowHolder holder = new PriceRowHolder();
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null root the layout root's own size settings are not applied.
                view = inflater.inflate(R.layout.prices_duration_day_row, null);
            }
            // Fetched after inflating; an out-of-range position throws here and ends in the catch
            // below.
            final models.ServicePrice sp = prices.get(position);
            holder.duration = (TextView)view.findViewById(R.id.duration);
            holder.balance = (TextView)view.findViewById(R.id.balance);
            holder.price = (TextView)view.findViewById(R.id.price);
            holder.streamingTime = (TextView)view.findViewById(R.id.straming_time);
            holder.discountPercentage = (TextView)view.findViewById(R.id.discount_percentage);
            holder.buy = (TextView)view.findViewById(R.id.buy);

            if(gift){
                // gift picks the gift caption over buy; nothing else in the row depends on it.
                holder.buy.setText(activity.getResources().getString( R.string.gift ));
            } else{
                holder.buy.setText(activity.getResources().getString( R.string.buy ));
            }


                // streaming time is given in seconds
                float floatStreaming = Float.parseFloat(sp.disconnectTime) ;
                // Example: disconnectTime "5400" gives 90 minutes and 1.5 hours; "1800" gives 30
                // minutes and 0.5 hours.
                float streamingMinutes = floatStreaming / 60;
                float streamingHours = floatStreaming / 3600;
                String disconnectTimeMinutes = "" + Math.round(streamingMinutes);
                // Hours are rounded to one decimal by scaling by 10, rounding, then dividing: 5400
                // s is 1.5 h, then 15, then 1.5. 7200 s ends as "2.0" because the result is a
                // double.
                int disconnectTimeHourInt = Math.round(streamingHours * 10);
                double disconnectTimeHours = disconnectTimeHourInt/10.0;
                String disconnectTimeHoursString = String.valueOf(disconnectTimeHours);
                Log.v("Service disconnect_time", "" + disconnectTimeHoursString);

                // duration holds hours, and dividing by 24 gives days. Example: "36" gives 1.5
                // days, so intDay is 1 and floatHours is 12, shown as 1 day and 12 hours. "12"
                // gives 0.5 days, so intDay is 0 with 12 hours.
                float floatDay = Float.parseFloat(sp.duration) / 24;
                BigDecimal day = new BigDecimal(floatDay);
                // The cast truncates toward zero, so 1.5 days gives 1 whole day.
                int intDay = (int)floatDay;
                String stringDay = String.valueOf(intDay);
                float floatHours = (floatDay - intDay) * 24;
                // %.0f rounds the leftover hours to a whole number for display, using the default
                // locale.
                String hour = String.format("%.0f", floatHours);

                // Both prices are parsed as floats here, so balance and oldBalance must be numeric
                // text or the row stops at this point.
                float floatPackagePrice = Float.parseFloat(sp.balance);
                float floatDiscountPrice = Float.parseFloat(sp.oldBalance);
                // Example: price 6 with originalPrice 8 gives 100 - 75 = 25, shown as "25% OFF".
                // When originalPrice is 0, no ratio is computed and the discount is taken as 0.
                String stringPercentageDiscount = floatDiscountPrice == 0 ? "0" : String.format("%.0f", 100 - floatPackagePrice*100/floatDiscountPrice);
                // The formatted text is a whole number, so it parses as an int for the label.
                int intPercentageDiscount = Integer.parseInt(stringPercentageDiscount);

                // The comparison is on the numbers, so "5" and "5.00" count as equal.
                if(floatPackagePrice != floatDiscountPrice){
                    holder.discountPercentage.setText(intPercentageDiscount + "% OFF");
                    holder.discountPercentage.setVisibility(View.VISIBLE);
                }else{
                    holder.discountPercentage.setText("");
                    holder.discountPercentage.setVisibility(View.GONE);
                }

                // Operator and country are read for every row; both default to empty text when not
                // saved.
                SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                final String operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
                final String countryName = preferences.getString(AppConfig.CountryNameKey, "");
                // The currency name is chosen from country and operator by AppDialogs and appended
                // after the raw balance text.
                String operatorCurrency = AppDialogs.getCurrencyName(activity, countryName, operatorName);

                // planModel "0" sets a validity line, plus a streaming limit when disconnectTime
                // is not "0". planModel "1" is handled below. Any other value sets only the buy
                // caption and the discount label.
                if(sp.planModel.equals("0")){
                    // The test is on the text, so only the exact text "0" means no streaming
                    // limit; a value like "0.0" takes the streaming branch.
                    if(sp.disconnectTime.equals("0")){
                        // A duration of 0 days is shown as permanent access.
                        if(floatDay == 0){
                            holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + activity.getResources().getString( R.string.permanent_access ));
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                            holder.streamingTime.setText("");
                            holder.streamingTime.setVisibility(View.GONE);
                        } else if(floatDay < 1){
                            holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                            holder.streamingTime.setText("");
                            holder.streamingTime.setVisibility(View.GONE);
                        } else if(floatDay >= 1){
                            // Whole days add the hours part only when a fraction of a day is left,
                            // so "48" shows 2 days and "36" shows 1 day and 12 hours.
                            if (floatHours > 0){
                                holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " +  activity.getResources().getString( R.string.days ) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                                holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                                holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                                holder.streamingTime.setText("");
                                holder.streamingTime.setVisibility(View.GONE);
                            } else {
                                holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " + activity.getResources().getString( R.string.days ));
                                holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                                holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                                holder.streamingTime.setText("");
                                holder.streamingTime.setVisibility(View.GONE);
                            }

                        }
                    }else {
                        // Here a limit exists, so the streaming line is filled along with
                        // validity.
                        if(floatDay == 0){
                            holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + activity.getResources().getString( R.string.permanent_access ));
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);

                            // Limits under one hour are given in whole minutes, longer ones in
                            // hours to one decimal; 1800 s shows 30 minutes and 5400 s shows 1.5
                            // hours.
                            if(streamingHours < 1) {
                                holder.streamingTime.setText(activity.getResources().getString( R.string.disconnect_time ) + " " + disconnectTimeMinutes + " " +  activity.getResources().getString( R.string.minutes));
                            }else{
                                holder.streamingTime.setText(activity.getResources().getString( R.string.disconnect_time ) + " " + disconnectTimeHoursString + " " +  activity.getResources().getString( R.string.hours));
                            }

                        }else{
                            if(floatDay < 1){
                                holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                            } else if(floatDay >= 1){
                                if (floatHours > 0){
                                    holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " +  activity.getResources().getString( R.string.days ) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                                } else{
                                    holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " +  activity.getResources().getString( R.string.days ));
                                }
                            }

                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            // Price is the raw balance text followed by the currency name, with a
                            // leading space.
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);

                            if(streamingHours < 1) {
                                holder.streamingTime.setText(activity.getResources().getString( R.string.disconnect_time ) + " " + disconnectTimeMinutes + " " +  activity.getResources().getString( R.string.minutes));
                            }else{
                                holder.streamingTime.setText(activity.getResources().getString( R.string.disconnect_time ) + " " + disconnectTimeHoursString + " " +  activity.getResources().getString( R.string.hours));
                            }
                        }

                    }

                }else if(sp.planModel.equals("1")){
                    // planModel "1" hides validity: when disconnectTime is "0" the duration text
                    // is still set, but the line is made GONE, leaving only the price.
                    if(sp.disconnectTime.equals("0")){
                        if(floatDay == 0){
                            holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + activity.getResources().getString( R.string.permanent_access ));
                            holder.duration.setVisibility(View.GONE);
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                            holder.streamingTime.setText("");
                            holder.streamingTime.setVisibility(View.GONE);
                        } else if(floatDay < 1){
                            holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                            holder.streamingTime.setText("");
                            holder.duration.setVisibility(View.GONE);
                            holder.streamingTime.setVisibility(View.GONE);
                        } else if(floatDay >= 1){
                            if (floatHours > 0){
                                holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " +  activity.getResources().getString( R.string.days ) + " " + hour + " " + activity.getResources().getString( R.string.hours ));
                                holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                                holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                                holder.streamingTime.setText("");
                                holder.duration.setVisibility(View.GONE);
                                holder.streamingTime.setVisibility(View.GONE);
                            } else {
                                holder.duration.setText(activity.getResources().getString( R.string.validity) + " " + stringDay + " " + activity.getResources().getString( R.string.days ));
                                holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                                holder.price.setText(" " + sp.balance + " " + operatorCurrency);
                                holder.streamingTime.setText("");
                                holder.duration.setVisibility(View.GONE);
                                holder.streamingTime.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // With a limit, the streaming line is hidden and the duration line is
                        // reused to show the additional streaming time. It is given in minutes
                        // under one hour and in hours otherwise.
                        if(sp.duration.equals("0")){
                            holder.streamingTime.setVisibility(View.GONE);
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);

                            if(streamingHours < 1) {
                                holder.duration.setText(activity.getResources().getString( R.string.additional_disconnect_time) + " " + disconnectTimeMinutes + " " +  activity.getResources().getString( R.string.minutes));
                            }else{
                                holder.duration.setText(activity.getResources().getString( R.string.additional_disconnect_time) + " " + disconnectTimeHoursString + " " +  activity.getResources().getString( R.string.hours));
                            }
                        }
                        else{
                            holder.streamingTime.setVisibility(View.GONE);
                            holder.balance.setText(activity.getResources().getString( R.string.userbalance));
                            holder.price.setText(" " + sp.balance + " " + operatorCurrency);

                            if(streamingHours < 1) {
                                holder.duration.setText(activity.getResources().getString( R.string.additional_disconnect_time) + " " + disconnectTimeMinutes + " " +  activity.getResources().getString( R.string.minutes));
                            }else{
                                holder.duration.setText(activity.getResources().getString( R.string.additional_disconnect_time) + " " + disconnectTimeHoursString + " " +  activity.getResources().getString( R.string.hours));
                            }
                        }
                    }
                }
                // Logs the raw duration, balance and rounded hours for each bound row.
                Log.v("Services Duration", sp.duration + " " + sp.balance + " " + disconnectTimeHoursString);


        } catch (Exception e) {
            // A non-numeric or null disconnectTime, duration, balance or oldBalance makes parsing
            // throw. The error is logged, and the row keeps only what was set before.
            Log.e("ServicesPricesListViewAdapter GetView", "Error!", e);
        }
        return view;
    }
}
