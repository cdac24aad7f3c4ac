/*
 * Builds one list row per ServicePrice, turning its string fields into readable duration,
 * streaming-time, price, discount and renewal labels. getView parses duration as hours (shown as
 * whole days plus leftover hours) and disconnectTime as seconds (shown as minutes or tenths of an
 * hour). It then branches on planModel ("0" or "1"), on whether disconnectTime is the string "0",
 * and on the day count to choose which labels to fill and which views to hide. The gift flag given
 * to the constructor switches the action wording from buy to gift. The currency name is looked up
 * on every call from the operator and country saved in shared preferences.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import models.ServicePrice;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

public class DurationPricesAdapter extends BaseAdapter {
    /**
     * getCount and getView both read the list passed to the constructor, so its size bounds every
     * position getView may be asked for.
     */
    private ArrayList<ServicePrice> prices=new ArrayList<>();
    /**
     * Supplies the layout inflater, string resources and shared preferences used while binding
     * each row.
     */
    private Activity activity;
    /**
     * When true, the action and discount labels use the gift string instead of the buy string.
     */
    boolean gift;
    public DurationPricesAdapter(Activity a,ArrayList<ServicePrice> prices,boolean gift) {
        activity = a;
        this.prices=prices;
        this.gift=gift;
    }

    /**
     * Fills or reuses one row for position pos and returns it, even when parsing fails part way
     * through.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int pos, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        View view=convertView;
        try {
            // The holder is built fresh on every call and never stored on the view, so it only
            // groups the findViewById lookups below.
            holder = new RowViewHolder();
            // A row is inflated only when there is no recycled view. With a single view type, any
            // recycled view already has this layout.
            if(view == null)
            {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.prices_duration_day_row_new, null);
            }
            // An out-of-range pos throws here; the exception is caught at the bottom and the empty
            // row is returned.
            ServicePrice servicePrice = prices.get(pos);

            holder.durationView = (TextView) view.findViewById(R.id.duration);
            holder.priceView=(TextView) view.findViewById(R.id.price);
            holder.timeLayout=(LinearLayout)view.findViewById(R.id.time_linearlayout);
            holder.streamingTimeView =(TextView) view.findViewById(R.id.straming_time);
            holder.discountView=(TextView)view.findViewById(R.id.discount_percentage);
            holder.autoRenewView=(TextView)view.findViewById(R.id.auto_renew_label);
            holder.buyView=(TextView) view.findViewById(R.id.buy);
            // The buy/gift text set here is hidden straight after, so the visible action wording
            // comes from discountView further down.
            if(gift)
                holder.buyView.setText(activity.getResources().getString(R.string.gift));
            else
                holder.buyView.setText(activity.getResources().getString(R.string.buy));

                holder.buyView.setVisibility(View.GONE);


            // oneTime "1" takes precedence over isRenew. Otherwise any isRenew other than "0"
            // shows the auto-renew label. A null field throws and ends in the catch.
            if(servicePrice.oneTime.equals("1"))
                holder.autoRenewView.setText(activity.getResources().getString(R.string.not_autorenewel_lable));
            else if(!servicePrice.isRenew.equals("0"))
                holder.autoRenewView.setText(activity.getResources().getString(R.string.autorenewel_lable));
            else
                holder.autoRenewView.setText(activity.getResources().getString(R.string.not_autorenewel_lable));

            // The "#.####" pattern prints at most four decimals and drops trailing zeros, so 2.0
            // becomes "2" and 1.5 becomes "1.5".
            Format format = new DecimalFormat("#.####");


            // disconnectTime is in seconds and becomes whole minutes. For example, 90 s is 1.5
            // min, Math.round gives 2, and the result prints as "2".
            Double streamingTime = Double.parseDouble(servicePrice.disconnectTime) / 60.0;
            String newStreamingTime=format.format(Double.valueOf(String.valueOf(Math.round(streamingTime))));

            // The same seconds as hours, rounded to one decimal in the next line. For example,
            // 4000 s is 1.111 h, round(11.11) is 11, 11 / 10 is 1.1, and it prints "1.1". 5400 s
            // prints "1.5".
            Double disconnectTime = Double.parseDouble(servicePrice.disconnectTime) /3600.0;
            double dispTime=(double)Math.round(disconnectTime*10) / 10;
            String disconnectTimeString = format.format(Double.valueOf(String.valueOf(dispTime)));

            Log.v("Service disconnect_time","" + disconnectTimeString);

            // duration is in hours and becomes days here. For example, "36" gives 1.5 and "6"
            // gives 0.25. A non-numeric string throws NumberFormatException.
            Float serviceDuration=Float.parseFloat(servicePrice.duration)/24f;

            // Throws for a NaN or infinite duration, which ends up in the catch below
            new BigDecimal(serviceDuration);
            // The cast truncates to whole days, and the remainder is turned back into hours. For
            // example, 1.5 days gives days "1", timeInDecimals 12, and hours "12". "%.0f" rounds
            // to whole hours in the default locale.
            int wholeDays = (int) serviceDuration.floatValue();
            String days=String.valueOf(wholeDays);
            float timeInDecimals = (serviceDuration.floatValue() - wholeDays)*24;
            String hours = String.format("%.0f", timeInDecimals);

            // Both balances are parsed only to compute the discount. The price shown later is the
            // raw balance string.
            float priceFloat=Float.parseFloat(servicePrice.balance);
            float priceOldFloat=Float.parseFloat(servicePrice.oldBalance);

            // A discount is shown only when the old price is above the current one. For example,
            // old 10 and new 7.5 gives 100 − 75 = 25, so the text reads "<buy> 25%".
            if(priceOldFloat-priceFloat>0) {
                float percentage = 100 - (priceFloat * 100 / priceOldFloat);
                int discountPercentage=Integer.parseInt( String.format("%.0f", percentage));
                // Visibility is set only in this branch. The else branch sets only the text and
                // leaves the visibility as it was.
                holder.discountView.setVisibility(View.VISIBLE);
                if(!gift) {
                    holder.discountView.setText(activity.getResources().getString( R.string.buy)+" "+discountPercentage+"%");
                }
                else {
                    holder.discountView.setText(activity.getResources().getString( R.string.gift)+" "+discountPercentage+"%");


                }
            }
            else {

                if(!gift) {
                    holder.discountView.setText(activity.getResources().getString( R.string.buy));
                }
                else {
                    holder.discountView.setText(activity.getResources().getString( R.string.gift));
                }

                }
            // The operator and country default to empty strings when not saved. AppDialogs turns
            // them into the currency suffix appended to every price.
            SharedPreferences countrySharedPreference= activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            String operatorName = countrySharedPreference.getString(AppConfig.OperatorNameKey, "");
            String countryName = countrySharedPreference.getString(AppConfig.CountryNameKey, "");
            String currencyName = AppDialogs.getCurrencyName(activity, countryName, operatorName);
            // planModel "0" rows describe validity ("valid for …"). planModel "1" rows describe
            // additional disconnect time. Any other value leaves the duration, price and streaming
            // views untouched.
            if(servicePrice.planModel.equals("0")){

                // This is an exact string comparison, so a value such as "0.0" falls through to
                // the else branch as a timed plan.
                if(servicePrice.disconnectTime.equals("0")){

                    // A duration of zero means no time limit, so only the permanent-access text
                    // and the price remain visible.
                    if(serviceDuration==0) {

                        String str1 = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(str1);
                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        holder.streamingTimeView.setText("");

                        holder.timeLayout.setVisibility( View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);



                    }

                    else if(serviceDuration < 1){

                        // Under one day the label is in hours only. For example, duration "6"
                        // gives 0.25 days and reads "valid for 6 hours". The span starts just
                        // after the label and its following space, so only the number is enlarged
                        // and white.
                        String str1 = activity.getResources().getString(R.string.valid_for);
                        String str2 = activity.getResources().getString(R.string.hours);
                        SpannableString ss1 =  new SpannableString(str1+" "+hours+" "+str2);
                        ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+hours.length(), 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length()+1, str1.length()+1+hours.length(), 0);


                        holder.durationView.setText(ss1);
                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        holder.streamingTimeView.setText("");

                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);



                    }

                    else if(serviceDuration >= 1) {


                            // A leftover part-day adds an hours segment. For example, 36 h reads
                            // "valid for 1 days 12 hours". Both numbers are enlarged, but only the
                            // day count is coloured white.
                            if(timeInDecimals>0){

                                String str1 = activity.getResources().getString(R.string.valid_for);
                                String str2 = " "+activity.getResources().getString(R.string.days)+" ";
                                String str3 = " "+activity.getResources().getString(R.string.hours);


                                SpannableString ss1 =  new SpannableString(str1+" "+days+str2+hours+str3);
                                ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+days.length(), 0);
                                ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1+days.length()+str2.length(),str1.length()+1+days.length()+str2.length()+hours.length(), 0);

                                ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length()+1, str1.length()+1+days.length(), 0);


                                holder.durationView.setText(ss1);
                                holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                                holder.streamingTimeView.setText("");
                                holder.timeLayout.setVisibility(View.GONE);
                                holder.streamingTimeView.setVisibility(View.GONE);


                            }
                            else {
                                // The duration is a whole number of days, so no hours segment is
                                // added. For example, 48 h reads "valid for 2 days".
                                String str1 = activity.getResources().getString(R.string.valid_for);
                                String str2 = activity.getResources().getString(R.string.days);


                                SpannableString ss1 =  new SpannableString(str1+" "+days+" "+str2);
                                ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+days.length(), 0);
                                ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length() , 0);


                                holder.durationView.setText(ss1);
                                holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                                holder.streamingTimeView.setText("");
                                holder.timeLayout.setVisibility(View.GONE);
                                holder.streamingTimeView.setVisibility(View.GONE);


                            }


                    }



                }
                else {

                    // With a disconnect time set, durationView gets the same duration wording, but
                    // the price and streaming time are filled once after the branches and the time
                    // views are not hidden here.
                    if(serviceDuration!= 0) {

                        if(serviceDuration < 1){

                            String str1 = activity.getResources().getString(R.string.valid_for);
                            String str2 = " "+activity.getResources().getString(R.string.hours);

                            SpannableString ss1 =  new SpannableString(str1+" "+hours+str2);
                            ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+hours.length(), 0);
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length()+1, str1.length()+1 + hours.length(), 0);
                            holder.durationView.setText(ss1);

                        }
                        else if(serviceDuration >= 1) {

                                if(timeInDecimals >0){

                                    String str1 = activity.getResources().getString(R.string.valid_for);
                                    String str2 = " "+activity.getResources().getString(R.string.days)+" ";
                                    String str3 = " "+activity.getResources().getString(R.string.hours);


                                    SpannableString ss1 =  new SpannableString(str1+" "+days+str2+hours+str3);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+days.length(), 0);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1+days.length()+str2.length(),str1.length()+1+days.length()+str2.length()+hours.length(), 0);
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length()+1, str1.length()+1+days.length(), 0);

                                    holder.durationView.setText(ss1);
                                }
                                else {

                                    String str1 = activity.getResources().getString(R.string.valid_for);
                                    String str2 = activity.getResources().getString(R.string.days);

                                    SpannableString ss1 =  new SpannableString(str1+" "+days+" "+str2);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+1,str1.length()+1+days.length(), 0);
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length() , 0);

                                    holder.durationView.setText(ss1);

                                }
                        }

                    }
                    else {
                        String str1 = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(str1);
                    }







                    holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);




                    // The streaming allowance is shown in minutes when it is under an hour. For
                    // example, 1800 s is 0.5 h and shows "30 minutes". Otherwise, a limited plan
                    // shows hours, so 7200 s shows "2 hours".
                    if(disconnectTime < 1){

                        String str1 = " " + activity.getResources().getString(R.string.minutes);

                        SpannableString ss1 =  new SpannableString(newStreamingTime + str1);
                        ss1.setSpan(new RelativeSizeSpan(1.3f), 0, newStreamingTime.length()+0, 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, newStreamingTime.length(), 0);

                        holder.streamingTimeView.setText(ss1);


                    } else if(serviceDuration != 0) {

                        String str1 = " " + activity.getResources().getString(R.string.hours);

                        SpannableString ss1 =  new SpannableString(disconnectTimeString + str1);
                        ss1.setSpan(new RelativeSizeSpan(1.3f), 0, disconnectTimeString.length()+0, 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, disconnectTimeString.length(), 0);

                        holder.streamingTimeView.setText(ss1);

                    } else {

                        // This case is reached only for a permanent duration with at least an hour
                        // of disconnect time. The hours are then worded as a validity period with
                        // a slightly smaller highlight.
                        String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                        String str2 = " " + activity.getResources().getString(R.string.hours);

                        SpannableString ss1 =  new SpannableString(str1 + disconnectTimeString + str2);
                        ss1.setSpan(new RelativeSizeSpan(1.25f), str1.length(), str1.length()+disconnectTimeString.length(), 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(), str1.length()+disconnectTimeString.length(), 0);

                        holder.streamingTimeView.setText(ss1);

                    }




                }
            }
            else if(servicePrice.planModel.equals("1")) {
                // planModel "1" with no disconnect time builds a label in each branch but then
                // hides durationView, timeLayout and streamingTimeView, leaving only the price,
                // discount and renewal labels visible.
                if(servicePrice.disconnectTime.equals("0")) {

                    if(serviceDuration == 0){
                        String str1 = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(str1);
                        holder.durationView.setVisibility(View.GONE);
                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        holder.streamingTimeView.setText("");

                        holder.timeLayout.setVisibility( View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    }
                    else if(serviceDuration < 1){

                        // The additional-disconnect label is followed by the hours, and the span
                        // covers exactly the hours digits that follow the label's trailing space.
                        String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                        String str2 = " " + activity.getResources().getString(R.string.hours);

                        SpannableString ss1 =  new SpannableString(str1+hours+str2);
                        ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length() + hours.length(), 0);
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(), str1.length() + hours.length(), 0);

                        holder.durationView.setText(ss1);
                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        holder.streamingTimeView.setText("");

                        holder.durationView.setVisibility(View.GONE);
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    }
                    else if(serviceDuration >= 1) {

                                // As in the plan "0" case, a leftover part-day adds an hours
                                // segment after the whole days, with both numbers enlarged.
                                if(timeInDecimals >0){


                                    String str1 = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
                                    String str2 = " "+activity.getResources().getString(R.string.days)+" ";
                                    String str3 = " "+activity.getResources().getString(R.string.hours);

                                    SpannableString ss1 =  new SpannableString(str1+days+str2+hours+str3);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+days.length(), 0);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length()+days.length()+str2.length(),str1.length()+days.length()+str2.length()+hours.length(), 0);
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(), str1.length() + days.length(), 0);



                                    holder.durationView.setText(ss1);
                                    holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                                    holder.streamingTimeView.setText("");
                                    holder.durationView.setVisibility(View.GONE);
                                    holder.timeLayout.setVisibility(View.GONE);
                                    holder.streamingTimeView.setVisibility(View.GONE);


                                }
                                else {
                                    String str1 = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
                                    String str2 = " "+activity.getResources().getString(R.string.days);

                                    SpannableString ss1 =  new SpannableString(str1+days+str2);
                                    ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+days.length(), 0);
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(), str1.length() + days.length(), 0);


                                    holder.durationView.setText(ss1);
                                    holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                                    holder.streamingTimeView.setText("");
                                    holder.durationView.setVisibility(View.GONE);
                                    holder.timeLayout.setVisibility(View.GONE);
                                    holder.streamingTimeView.setVisibility(View.GONE);

                                }


                    }




                }
                else {


                    // This tests the raw duration string, not the parsed value. Each side hides
                    // the time views and writes the disconnect time into durationView after the
                    // additional-disconnect label.
                    if(!servicePrice.duration.equals("0")){

                        holder.timeLayout.setVisibility( View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);


                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        // Below one hour the minutes value is used. For example, 2700 s is 0.75 h
                        // and reads "… 45 minutes". At one hour or more it uses tenths of an hour,
                        // so 5400 s reads "… 1.5 hours".
                        if(disconnectTime < 1){
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
                            String str2 = " "+activity.getResources().getString(R.string.minutes);

                            SpannableString ss1 =  new SpannableString(str1+newStreamingTime+str2);
                            ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+newStreamingTime.length(), 0);
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(),str1.length()+newStreamingTime.length() , 0);


                            holder.durationView.setText(ss1);

                        } else{

                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
                            String str2 = " "+activity.getResources().getString(R.string.hours);

                            SpannableString ss1 =  new SpannableString(str1+disconnectTimeString+str2);
                            ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+disconnectTimeString.length(), 0);
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0,disconnectTimeString.length() , 0);


                            holder.durationView.setText(ss1);

                        }
                    }else {
                        holder.timeLayout.setVisibility( View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);


                        holder.priceView.setText(" " + servicePrice.balance + " " + currencyName);
                        // This mirrors the branch above for the "0" duration string, choosing
                        // minutes or hours by the same one-hour threshold.
                        if(disconnectTime < 1){
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
                            String str2 = " "+activity.getResources().getString(R.string.minutes);

                            SpannableString ss1 =  new SpannableString(str1+newStreamingTime+str2);
                            ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+newStreamingTime.length(), 0);
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), str1.length(),str1.length()+newStreamingTime.length() , 0);


                            holder.durationView.setText(ss1);

                        } else{

                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time) +" ";
                            String str2 = " "+activity.getResources().getString(R.string.hours);

                            SpannableString ss1 =  new SpannableString(str1+disconnectTimeString+str2);
                            ss1.setSpan(new RelativeSizeSpan(1.3f), str1.length(),str1.length()+disconnectTimeString.length(), 0);
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0,disconnectTimeString.length() , 0);


                            holder.durationView.setText(ss1);

                        }





                    }

                }
            }


            Log.v("Services Duration", servicePrice.duration + " " + servicePrice.balance +" "+disconnectTimeString);

        } catch (Exception ex) {
            // This catches NumberFormatException from non-numeric fields, NullPointerException
            // from missing fields, and the BigDecimal failure. The view is returned as far as it
            // was filled, so a recycled row may still show values from an earlier bind.
            Log.e("ServicesPricesListViewAdapter GetView", "Error!", ex);
        }
        return view;
    }

    @Override
    public int getCount() {
        // The number of rows equals the size of the price list.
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
    public int getItemViewType(int position) {
        return -1;
    }

    /**
     * A single view type means ListView may pass any recycled row back into getView as
     * convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Groups the seven row views that getView looks up and fills on each call.
     */
    public class RowViewHolder {
        TextView durationView;
        TextView priceView;
        TextView discountView;
        TextView autoRenewView;
        TextView buyView;
        TextView streamingTimeView;
        LinearLayout timeLayout;
    }
}
