/*
 * Fills an expandable list of the user's owned content. Groups come from a list of GroupItem, and
 * each group's children are looked up in a map keyed by the group's type string. Each child is an
 * Object[] pair: element 0 is the catalog item (BundleItem, ServiceItem, VideoItem or PackageItem,
 * chosen by type) and element 1 is its OwnedContent. getChildView binds a row with title,
 * description, image, remaining disconnect time, expiry text and a renew switch, and a toggle of
 * that switch is reported through ResultListener.onResult. The switchControl and limitsText fields
 * are shared between getChildView and the tint helpers, so each must be set before it is read
 * within a call.
 */
package apli.tv.yabadoo.mobile.mycontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.ResultListener;

import models.BundleItem;
import models.ServiceItem;
import models.PackageItem;
import models.PackageType;
import models.VideoItem;
import models.OwnedContent;
import models.GroupItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MyContentAdapter extends BaseExpandableListAdapter {  
    /**
     * Receives the renew/cancel choice from a row's switch as onResult(state, orderId, groupType).
     */
    ResultListener serverCalls;
    Activity activity;
    /**
     * Group headers in display order; a group's position selects its type, and the type selects
     * its children.
     */
    ArrayList<GroupItem> groups;
    /**
     * Children keyed by GroupItem.type, each entry an Object[] of {catalog item, OwnedContent};
     * two groups with the same type would show the same children.
     */
    HashMap<String, ArrayList<Object[]>> childrenByGroup;
    /**
     * The switch the tint helpers color. getChildView sets it while binding a row, and the switch
     * listener sets it to the toggled switch before tinting.
     */
    SwitchCompat switchControl;
    private ArrayList<PackageType> items = new ArrayList<PackageType>();
    /**
     * Keeps the passed list and map references as they are; later changes the caller makes to them
     * appear when the list next asks for views.
     */
    public MyContentAdapter(Activity activity, ArrayList<GroupItem> groups, HashMap<String, ArrayList<Object[]>> childrenByGroup, ResultListener serverCalls) {  
        this.serverCalls = serverCalls;
        this.activity=activity;  
        this.groups=groups;  
        this.childrenByGroup=childrenByGroup;  
    }

    /**
     * Replaces all three data references at once and calls notifyDataSetChanged so the list
     * rebinds its visible groups and rows from the new data.
     */
    public void updateData(ArrayList<GroupItem> groups, HashMap<String, ArrayList<Object[]>> childrenByGroup, ResultListener serverCalls) {
        this.serverCalls = serverCalls;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        notifyDataSetChanged();
    }

    /**
     * Binds one owned-content row. It first reads the pair for this group type and child position
     * into locals, then gets or inflates the row view. It sizes the image, sets the remaining-time
     * text and switch state, attaches the switch listener, and then works out the expiry text from
     * the expires field against MyContentFragment.currentDatetime. A failure while reading the
     * data leaves a cleared row.
     */
    @SuppressLint({"InflateParams", "SimpleDateFormat"})  
    @Override  
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)   
    {    
        // Declared final because the switch listener created below captures ownedId and uses it
        // after this call returns.
        final String imageUrl,status,confirm;
        // Starts as a fresh OwnedContent so the unknown-type branch still has an object whose
        // isRenew and isDisconnect it can read.
        OwnedContent ownedItem = new OwnedContent();
        final GroupItem groupItem;
        Object[] objects;
        String title;
        String description;
        final String ownedId;
        String data_duration;
        float remainintime;
        float remainintime_h;
        float remainintime_m;


        LayoutInflater inflater ;
        // Set once the row view has been obtained. The outer catch clears the row only while this
        // is still false.
        boolean rowInflated = false;
        try{
            groupItem=groups.get(groupPosition);  
            // Type "0" rows read a BundleItem; the order id, renew flag, disconnect flag and
            // disconnect seconds come from the OwnedContent in slot 1.
            if (groupItem.type.equals("0")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((BundleItem) objects[0]).name;
                description = ((BundleItem) objects[0]).description;
                imageUrl = ((BundleItem) objects[0]).logo;
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                // remainingSeconds must be a numeric string. A null or non-numeric value throws,
                // the outer catch logs it, and the view is returned as a cleared row without the
                // rest of this row being bound.
                remainintime = Float.parseFloat(data_duration);
                // Hours and minutes are both derived from the same seconds value. Example: "5400"
                // gives 1.5 hours and 90 minutes.
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;
            }else if(groupItem.type.equals("1")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((ServiceItem) objects[0]).name;
                description = ((ServiceItem) objects[0]).description;
                imageUrl = ((ServiceItem) objects[0]).logo;
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                remainintime = Float.parseFloat(data_duration);
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;



            }else if(groupItem.type.equals("2")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((ServiceItem) objects[0]).name;
                description = ((ServiceItem) objects[0]).description;
                imageUrl = ((ServiceItem) objects[0]).logo;
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                remainintime = Float.parseFloat(data_duration);
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;
            }else if(groupItem.type.equals("3")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((VideoItem) objects[0]).videoTitle;
                description = ((VideoItem) objects[0]).videoDescription;
                imageUrl = ((VideoItem) objects[0]).logo;
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                remainintime = Float.parseFloat(data_duration);
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;
            }else if(groupItem.type.equals("4")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((PackageItem) objects[0]).name;
                description = ((PackageItem) objects[0]).name;
                // Reset on each package row because limitsText is a field that holds its value
                // across calls. Each PackageType then appends a label and a count, e.g. a clip
                // with quantity 5 followed by a movie at or above the threshold gives "clip: (5)
                // movie: (unlimited) " built from the string resources.
                limitsText = "";
                for (int i = 0; i < ((PackageItem) objects[0]).packageTypes.size(); i++) {
                    PackageType packageType = ((PackageItem) objects[0]).packageTypes.get(i);
                    if (packageType.type.equals("0")) {
                        // The quantity must parse as an int; a non-numeric value throws to the
                        // outer catch. Quantities at or above AppConfig.ShortIntervalMs are shown
                        // as the unlimited label, the rest as the number.
                        if (Integer.parseInt(packageType.quantity) >= AppConfig.ShortIntervalMs) {
                            limitsText = limitsText + activity.getResources().getString(R.string.clip) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText = limitsText + activity.getResources().getString(R.string.clip) + ": (" + packageType.quantity + ") ";
                        }
                    }
                    if (packageType.type.equals("1")) {
                        if (Integer.parseInt(packageType.quantity) >= AppConfig.ShortIntervalMs) {
                            limitsText = limitsText + activity.getResources().getString(R.string.movie) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText = limitsText + activity.getResources().getString(R.string.movie) + ": (" + packageType.quantity + ") ";
                        }
                    }
                    if (packageType.type.equals("2")) {
                        if (Integer.parseInt(packageType.quantity) >= AppConfig.ShortIntervalMs) {
                            limitsText = limitsText + activity.getResources().getString(R.string.episodes) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText = limitsText + activity.getResources().getString(R.string.episodes) + ": (" + packageType.quantity + ") ";
                        }
                    }
                    if (packageType.type.equals("3")) {
                        if (Integer.parseInt(packageType.quantity) >= AppConfig.ShortIntervalMs) {
                            limitsText = limitsText + activity.getResources().getString(R.string.plays) + ": (" + activity.getResources().getString(R.string.unlimited) + ") ";
                        } else {
                            limitsText = limitsText + activity.getResources().getString(R.string.plays) + ": (" + packageType.quantity + ") ";
                        }
                    }
                    // Type "4" limits always show the raw quantity, with no unlimited check.
                    if (packageType.type.equals("4")) {
                        limitsText = limitsText + activity.getResources().getString(R.string.vod) + ": (" + packageType.quantity + ") ";
                    }
                }
                imageUrl = "";
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                remainintime = Float.parseFloat(data_duration);
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;

            }else if(groupItem.type.equals("5")) {
                objects = childrenByGroup.get(groupItem.type).get(childPosition);
                title = ((ServiceItem) objects[0]).name;
                description = ((ServiceItem) objects[0]).description;
                imageUrl = ((ServiceItem) objects[0]).logo;
                ownedItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                ownedId = ownedItem.orderId;
                data_duration = ownedItem.disconnectTime;
                remainintime = Float.parseFloat(data_duration);
                remainintime_h = Float.parseFloat(data_duration) / 3600;
                remainintime_m = remainintime / 60;

            }else{
                // unknown group type: empty row backed by a blank owned item
                title = "";
                description = "";
                imageUrl = "";
                ownedId = "";
                status = ownedItem.isRenew;
                confirm = ownedItem.isDisconnect;
                // With both values at 0, the remaining-time text below takes its minutes branch
                // and shows 0 minutes.
                remainintime_h = 0;
                remainintime_m = 0;
            }

            // Reuses the recycled row view when the list gives one and inflates mycontent_row only
            // when it does not.
            if (convertView == null) {
                inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycontent_row, null);
            }
            // From here on, a failure in the outer try leaves the row as bound so far instead of
            // clearing it.
            rowInflated = true;

            final CardView cardView = (CardView) convertView.findViewById(R.id.card_view);
            final TextView titleText = (TextView) convertView.findViewById(R.id.service_id);
            final TextView descriptionText = (TextView) convertView.findViewById(R.id.service_name);
            final ImageView img = (ImageView) convertView.findViewById(R.id.list_image);
            final TextView Duration = (TextView) convertView.findViewById(R.id.duration);
            final TextView Disconnect_time = (TextView) convertView.findViewById(R.id.disconnect_time);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The image box is one sixth of the screen width and 1.3 times that high. Example:
            // 1080 px wide gives 180 x 234.
            int width = displaymetrics.widthPixels/6 ;
            int height ;
            double scaledHeight;
            scaledHeight = width *1.3;
            height =(int)scaledHeight;

            // Only bundle and service rows get the fixed image size and FIT_XY scaling; the other
            // types keep the size from the layout.
            if(groupItem.type.equals("0") || groupItem.type.equals("1") ){
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.getLayoutParams().width = width;
                img.getLayoutParams().height = height;
            }

            // remaining time
            if(remainintime_h<1){
                // Under one hour, only rounded minutes are shown. Example: 1800 s gives 0.5 hours,
                // so "30 minutes".
                Disconnect_time.setText((activity.getResources().getString(R.string.remaining_duration))+" "+ String.valueOf(Math.round(remainintime_m))+" "+activity.getResources().getString(R.string.minutes));
            }else if(remainintime_m%60>0){
                Disconnect_time.setText((activity.getResources().getString(R.string.remaining_duration))+" "+(int) remainintime_h+" "+ (activity.getResources().getString(R.string.hours))+" "+String.valueOf(Math.round(remainintime_m%60))+" "+activity.getResources().getString(R.string.minutes));
            }else{
                Disconnect_time.setText((activity.getResources().getString(R.string.remaining_duration))+" "+(int)remainintime_h+" "+ (activity.getResources().getString(R.string.hours)));
            }

            final TextView text_off = (TextView) convertView.findViewById(R.id.text);

            switchControl = (SwitchCompat) convertView.findViewById(R.id.switch1 );
            // Removes the old listener first. Without this, setChecked below on a recycled switch
            // would fire the previous row's listener and send a server call for the wrong order.
            switchControl.setOnCheckedChangeListener(null);


            // The remaining-disconnect line is shown only when isDisconnect is "1".
            Disconnect_time.setVisibility(View.GONE);
            if(confirm.equals("1")){
                Disconnect_time.setVisibility(View.VISIBLE);
            }

            // isRenew "1" shows the switch on with a green track, and any other value shows it off
            // with a red track. On API 29 and above the BlendMode tint is used, and the PorterDuff
            // tint below that.
            if (status.equals("1")) {
                switchControl.setChecked(true);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    tintTrackGreenBlend();
                }else{
                    tintTrackGreen();
                }
            }else{

                switchControl.setChecked(false);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    tintTrackRedBlend();
                }else{
                    tintTrackRed();
                }
            }




            // Attached after the initial setChecked calls so that binding does not trigger it;
            // only a user toggle or a later setChecked call reaches it.
            switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // act on the switch that was toggled, not on the last bound row
                    switchControl = (SwitchCompat) buttonView;
                    // Without a network, the switch is set back to its previous state, the
                    // connection dialog is shown, and no server call is made.
                    if (!AppDialogs.isNetworkAvailable(activity)) {


                        switchControl.setChecked(isChecked? false : true);
                        AppDialogs.showWifiConnectionDialog(activity);
                    } else {
                        if (isChecked) {

                            // Switching on reports "1" with this row's order id and group type,
                            // then tints the toggled switch green.
                            serverCalls.onResult("1", ownedId,groupItem.type);
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                                tintTrackGreenBlend();
                            }else{
                                tintTrackGreen();
                            }
                        } else {

                            // Switching off reports "0" with the same order id and type, then
                            // tints red.
                            serverCalls.onResult("0", ownedId,groupItem.type);
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                                tintTrackRedBlend();
                            }else{
                                tintTrackRed();
                            }
                        }
                    }
                }
            });


            Duration.setVisibility(View.VISIBLE);
            // The same OwnedContent as ownedItem, read from the map again for the expiry
            // calculation.
            OwnedContent expiryItem = (OwnedContent) childrenByGroup.get(groupItem.type).get(childPosition)[1];
            // Type "2": the switch and its label are hidden for one-time purchases (oneTime "1")
            // and shown otherwise.
            if(groupItem.type.equals("2")) {
                Duration.setVisibility(View.VISIBLE);
                if(ownedItem.oneTime.equals("1")){
                    switchControl.setVisibility(View.GONE);
                    text_off.setVisibility(View.GONE);
                }else{
                    switchControl.setVisibility(View.VISIBLE);
                    text_off.setVisibility(View.VISIBLE);
                }
            }else if(groupItem.type.equals("3")) {
                Duration.setVisibility(View.VISIBLE);
                switchControl.setVisibility(View.GONE);
                text_off.setVisibility(View.GONE);
            }else{
                Duration.setVisibility(View.VISIBLE);
                if(!ownedItem.oneTime.equals("1")){
                    switchControl.setVisibility(View.VISIBLE);
                    text_off.setVisibility(View.VISIBLE);
                }else{
                    switchControl.setVisibility(View.GONE);
                    text_off.setVisibility(View.GONE);                }
            }
            // Cleared first so that a parse failure in the try below leaves the expiry line empty
            // instead of showing a recycled row's text.
            Duration.setText("");
            // A failure here skips only the expiry text, the package limits and the image load;
            // title and description are still set after the catch.
            try{
                // Both expires and MyContentFragment.currentDatetime must be in this pattern, or
                // parse throws and the catch below logs it.
                @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date expiryDate = new Date();
                expiryDate = df.parse(expiryItem.expires);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(expiryDate);
                Date currentDate = new Date();
                currentDate = df.parse(MyContentFragment.currentDatetime);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(currentDate);
                // Whole days, hours and minutes from the current time given by
                // MyContentFragment.currentDatetime to expiry. Long division truncates toward
                // zero, so anything under 24 hours, past or future, gives daysLeft 0. Example:
                // 26h30m ahead gives daysLeft 1, h_time 26, m_time 1590, shown as 1 day and 2 hours.
                long daysLeft =  ((calendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) /  86400000);
                long h_time =  ((calendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) /  3600000);
                long m_time =  ((calendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) /  60000);

                // Reset to white on each bind because the expired branches switch a recycled row's
                // text to red.
                Duration.setTextColor(ContextCompat.getColor(activity, R.color.white));
                String expire_date = "";
                // OwnedContent.type "video" rows differ from the others in two ways: the all-zero
                // expiry string means permanent access and hides the line, and the video branch
                // has no separate expired case when daysLeft is 0.
                if(expiryItem.type.equals("video")){
                    if(expiryItem.expires.equals("0000-00-00 00:00:00")){
                        expire_date = activity.getResources().getString(R.string.permanent_access);
                        Duration.setVisibility(View.GONE);
                    }else if(daysLeft==0){
                        if(h_time<1){

                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(m_time)+" "+activity.getResources().getString(R.string.minutes);
                        }else if(m_time%60>0){
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(h_time)+" "+(activity.getResources().getString(R.string.hours))+" "+(m_time%60)+" "+activity.getResources().getString(R.string.minutes);
                        }else{
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(h_time)+" "+(activity.getResources().getString(R.string.hours));
                        }
                    }else if(daysLeft>0){
                        if(h_time%24>0){
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(daysLeft)+" "+(activity.getResources().getString(R.string.days))+" "+(h_time%24)+" "+(activity.getResources().getString(R.string.hours));
                        }else{
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(daysLeft)+" "+(activity.getResources().getString(R.string.days));
                        }
                    }else if(daysLeft<0){
                        Date now_date=new Date();
                        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");

                        Duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        expire_date = (activity.getResources().getString(R.string.expiered_withon))+" "+(df2.format(expiryDate));
                        Disconnect_time.setText("");
                    }
                }else{
                    // Non-video rows use the same day, hour and minute rules, except that a past
                    // expiry within the last hour is also shown as expired.
                    if(daysLeft==0){
                        if(h_time<1){
                            // With daysLeft 0, a negative m_time means the expiry passed less than a
                            // day ago, so the row is shown as expired.
                            if(m_time<0){
                                Date now_date=new Date();
                                SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");

                                Duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                expire_date = (activity.getResources().getString(R.string.expiered_withon))+" "+(df2.format(expiryDate));
                                Disconnect_time.setText("");
                            }else{

                                expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(m_time)+" "+activity.getResources().getString(R.string.minutes);
                            }
                        }else if(m_time%60>0){
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(h_time)+" "+(activity.getResources().getString(R.string.hours))+" "+(m_time%60)+" "+activity.getResources().getString(R.string.minutes);
                        }else{
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(h_time)+" "+(activity.getResources().getString(R.string.hours));
                        }
                    }else if(daysLeft>0){
                        if(h_time%24>0){
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(daysLeft)+" "+(activity.getResources().getString(R.string.days))+" "+(h_time%24)+" "+(activity.getResources().getString(R.string.hours));
                        }else{
                            expire_date = (activity.getResources().getString(R.string.expiered_within))+" "+(daysLeft)+" "+(activity.getResources().getString(R.string.days));
                        }
                    }else if(daysLeft<0){

                        Date now_date=new Date();
                        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");

                        Duration.setTextColor(ContextCompat.getColor(activity, R.color.red));
                        expire_date = (activity.getResources().getString(R.string.expiered_withon))+" "+(df2.format(expiryDate));
                        Disconnect_time.setText("");
                    }
                }

                Duration.setText(expire_date);
                // For packages, the remaining-time line is reused to show the limits text. It is
                // hidden when the expiry is in the past by minutes, with daysLeft 0 or less.
                if(groupItem.type.equals("4")) {
                    // A future expiry shows the limits line; a past one under a day old hides it,
                    // since daysLeft is 0 and m_time is below 0.
                    if(daysLeft>0){
                        Disconnect_time.setVisibility(View.VISIBLE);
                    }else if(m_time<0){
                        Disconnect_time.setVisibility(View.GONE);
                    }else {
                        Disconnect_time.setVisibility(View.VISIBLE);
                    }
                    // Puts the limitsText built in the type "4" branch of this same call into the
                    // remaining-time line, replacing any remaining-time text.
                    Disconnect_time.setText(limitsText);
                    img.setImageResource(R.drawable.package_open);
                }else {
                    // Non-package rows load their logo URL into the image view through the shared
                    // loader and display options on MainActivity.
                    MainActivity.imageLoader.displayImage(
                            imageUrl,
                            img,
                            MainActivity.imageOptions);
                }
            }catch(Exception ex){
                // Logs the failure and continues, so the rest of the row is still bound.
                Log.v("Convert date Exception",""+ex.getMessage());
            }



            // Set after the inner try so that an expiry parse failure still leaves the name and
            // description visible.
            titleText.setText(title);
            descriptionText.setText(description);

        }catch(Exception ex){
            Log.v("my content EX",""+ex.getMessage());
            // Only when the failure came before the row view was obtained: it gets or inflates a
            // view, removes the switch listener and blanks the text fields, so a recycled row
            // neither shows the previous item nor reports toggles for it.
            if (!rowInflated) {
                if (convertView == null) {
                    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.mycontent_row, null);
                }
                ((SwitchCompat) convertView.findViewById(R.id.switch1)).setOnCheckedChangeListener(null);
                ((TextView) convertView.findViewById(R.id.service_id)).setText("");
                ((TextView) convertView.findViewById(R.id.service_name)).setText("");
                ((TextView) convertView.findViewById(R.id.duration)).setText("");
                ((TextView) convertView.findViewById(R.id.disconnect_time)).setText("");
            }
        }

        return convertView;  
    }  

    /**
     * Counts the children in the map list for this group's type; a type missing from the map
     * throws here.
     */
    @Override  
    public int getChildrenCount(int groupPosition) {
        GroupItem i=groups.get(groupPosition);
        return childrenByGroup.get(i.type).size();  
    }  

    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
        // Returns the Object[] pair of {catalog item, OwnedContent} for this position.
        return childrenByGroup.get(groups.get(groupPosition).type).get(childPosition);  

    }  

    /**
     * Ids are just positions, which matches hasStableIds returning false.
     */
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
        return childPosition;  
    }  

    @Override  
    public Object getGroup(int groupPosition) {  
        return groups.get(groupPosition);  
    }  

    @Override  
    public int getGroupCount() {  
        return groups.size();  
    }  

    @Override
    public long getGroupId(int groupPosition) {  
        return groupPosition;  
    }  

    /**
     * Binds a group header with its title and an up or down arrow for the expanded state. The view
     * is reused when given and inflated from mycontent_header otherwise.
     */
    @Override  
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)   
    {  
        LayoutInflater inflater ;
        try {
            GroupItem group_item = groups.get(groupPosition);
            if (convertView == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycontent_header, null);
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListHeader);


            txtListChild.setText(group_item.title);


        /* Now Change the Group Indicator Image According to the Expanded & Collapsed State*/
            ImageView arrow_indicater = (ImageView) convertView.findViewById(R.id.arrow_indicater);


            /* Change the Indicator Image for Parent Group */
            if (isExpanded)
                arrow_indicater.setImageResource(R.drawable.arrow_up);
            else
                arrow_indicater.setImageResource(R.drawable.arrow_down);
        }catch (Exception ex){
            // On failure the view is returned as far as it was bound.
            Log.v("getgroupview",String.valueOf(ex.getMessage()));
        }
        return convertView;


    }  
    @Override  
    public boolean hasStableIds() {  
        return false;  
    }  

    @Override  
    public boolean isChildSelectable(int arg0, int arg1) {  
        return true;  
    }  
    /**
     * Colors the track of the current switchControl green with a BlendModeColorFilter (SRC_ATOP);
     * it can only be called on API 29 and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintTrackGreenBlend(){
        switchControl.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(activity, R.color.green), BlendMode.SRC_ATOP));
    }

    /**
     * Colors the track green for API levels below 29, using the PorterDuff SRC_IN filter.
     */
    public void tintTrackGreen(){
        switchControl.getTrackDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.green), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Red counterpart of tintTrackGreenBlend, for API 29 and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void tintTrackRedBlend(){
        switchControl.getTrackDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(activity, R.color.red), BlendMode.SRC_ATOP));
    }

    /**
     * Red counterpart of tintTrackGreen, for API levels below 29.
     */
    public void tintTrackRed(){
        switchControl.getTrackDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.red), PorterDuff.Mode.SRC_IN);
    }
    /**
     * Built in the type "4" branch of getChildView and read later in the same call; it holds its
     * value between calls until it is reset there.
     */
    String limitsText = "";
}
