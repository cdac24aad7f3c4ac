/*
 * Binds a list of event items into RecyclerView rows that show a logo, a title and a hidden id,
 * and turns a row tap into navigation. What each row looks like and does depends on the go-live
 * module flag read from SharedPreferences and on the Android version. When the flag is "1" on API
 * 23 or newer, row 0 is styled as the go-live entry and opens either the streaming screen or a
 * permission dialog, while other rows open the event player. Live items get a pulsing red border
 * animation that is stored on the holder so it can be cancelled when the holder is rebound. The
 * one-second click window and the enabledFlag value are adapter fields shared by all rows.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.LiveStreamEventActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOGoLiveEvent;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.servercalls.StringCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Locale;

public class LiveEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so callers that change the list must notify the adapter before the rows
     * will match it.
     */
    ArrayList<models.EventItem> events;
    SharedPreferences prefs;
    Activity activity;
    StringCallback serverCall;
    private Locale locale;
    /**
     * Written on every bind and read by the click listeners, so a click uses the flag from the
     * most recent bind of any row, not from its own row's bind.
     */
    String enabledFlag = "";

    public LiveEventAdapter(ArrayList<models.EventItem> eventItems, StringCallback serverCall, Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        events = eventItems;
        this.serverCall = serverCall;
    }

    /**
     * An empty language leaves the locale unchanged. Any other value replaces the JVM default
     * Locale and the activity's resource configuration, so strings loaded afterwards, such as
     * those in dialogs, use that language.
     */
    public void setLanguage(String language) {

        if (language.equalsIgnoreCase("")) {
        } else {
            locale = new Locale(language);
            Log.v("changeLang", language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
    }

    @NonNull
    @Override
    public LiveEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_event_row_adapter, parent, false);
        return new LiveEventViewHolder(view); // Pass the view to View Holder
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        try {

            // Re-read on every bind, so a change to the module preference shows up as rows are
            // rebound.
            enabledFlag = prefs.getString(AppConfig.GoLiveModuleKey, "");

            LiveEventViewHolder vh = (LiveEventViewHolder) holder;

            final models.EventItem item = events.get(position);

            // A fresh listener replaces the previous one on each bind. It captures this bind's
            // item for the id extra, while the position it checks is read from the holder at click
            // time.
            vh.setOnItemClickListener(new LiveEventViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, boolean isLongClick) {
                    try {

                        Intent intent;
                        // Ignore clicks within one second of the previous one
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        // lastClickTime is a single adapter field, so the window covers all rows:
                        // a tap at 10,000 ms followed by a tap on another row at 10,600 ms is
                        // dropped.
                        lastClickTime = SystemClock.elapsedRealtime();
                        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                        String goLivePermission = prefs.getString(AppConfig.GoLivePermissionKey, "");
                        // Reapplies the stored language before any dialog or activity is shown.
                        setLanguage(prefs.getString(AppConfig.LanguagesKey, ""));

                        if (AppDialogs.isNetworkAvailable(activity)) {

                            // With the flag set to anything other than "1", a tap on a connected
                            // device starts nothing.
                            if (enabledFlag.equals("1")) {
                                // SDK_INT above LOLLIPOP_MR1 means API 23 or newer, and only there
                                // does row 0 act as the go-live entry.
                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (position == 0){
                                        // A permission of "0" shows the go-live dialog, which is
                                        // handed serverCall. Any other value, including the empty
                                        // default, goes straight to the streaming screen.
                                        if (goLivePermission.equals("0")) {
                                            AppDialogs.showGoLiveDialog(activity, serverCall);
                                        }else{
                                            intent = new Intent(activity, LiveStreamEventActivity.class);
                                            activity.startActivity(intent);
                                        }
                                    }else{
                                        intent = new Intent(activity, VideoPlayerEXOGoLiveEvent.class);
                                        Bundle extras = new Bundle();
                                        extras.putString("id", item.id);
                                        intent.putExtras(extras);
                                        // Request code 2000 lets the hosting activity recognise
                                        // this player's result in onActivityResult.
                                        activity.startActivityForResult(intent, 2000);
                                    }


                                }else{
                                    // Below API 23 every row, row 0 included, opens the event
                                    // player with its id.
                                    intent = new Intent(activity, VideoPlayerEXOGoLiveEvent.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("id", item.id);
                                    intent.putExtras(extras);
                                    activity.startActivityForResult(intent, 2000);
                                }

                            }


                        } else {
                            AppDialogs.showWifiConnectionDialog(activity);
                        }

                    }catch (Exception ex){
                        // Failures here are only logged, so the user stays on the list with no
                        // message.
                        Log.v("Exception",""+ex.getMessage());
                    }


                }
            });

            // Holders are recycled, so the camera badge and normal text weight are reset here
            // before the row 0 styling may set them again.
            vh.cameraImage.setVisibility(View.GONE);
            vh.titleView.setTypeface(Typeface.create(vh.titleView.getTypeface(), Typeface.NORMAL));

            vh.serviceId.setText(item.id);
            vh.titleView.setText(item.name);
            vh.titleView.setText(item.name);

            if (enabledFlag.equals("1")) {

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (position == 0){
                        // Only the go-live row's logo uses its own options, which cache in memory
                        // and on disk. The other rows share VideoPlayerEXOWatchNow.displayOptions.
                        MainActivity.imageLoader.displayImage(item.logo, vh.profileImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
                        vh.cameraImage.setVisibility(View.VISIBLE);
                        vh.titleView.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                        vh.titleView.setTypeface(vh.titleView.getTypeface(), Typeface.BOLD);

                    }else{
                        MainActivity.imageLoader.displayImage(item.logo, vh.profileImage, VideoPlayerEXOWatchNow.displayOptions);
                        vh.cameraImage.setVisibility(View.GONE);
                        vh.titleView.setTextColor(ContextCompat.getColor(activity, R.color.NewTextColor));
                    }

                }else{
                    MainActivity.imageLoader.displayImage(item.logo, vh.profileImage, VideoPlayerEXOWatchNow.displayOptions);
                    vh.titleView.setTextColor(ContextCompat.getColor(activity, R.color.NewTextColor));
                }

            }else{

                MainActivity.imageLoader.displayImage(item.logo, vh.profileImage, VideoPlayerEXOWatchNow.displayOptions);
                vh.cameraImage.setVisibility(View.GONE);
                vh.titleView.setTextColor(ContextCompat.getColor(activity, R.color.NewTextColor));
            }


            // A recycled holder may still carry an infinite animation from an earlier live item.
            // It is cancelled and the border cleared so the border does not pulse for the new
            // item.
            if (vh.borderAnim != null) {
                vh.borderAnim.cancel();
                vh.borderAnim = null;
                vh.profileImage.setBorderColor(Color.TRANSPARENT);
            }

            // isLive must be non-null. A null value throws, and the outer catch logs it, leaving
            // the rest of the row unstyled.
            if (item.isLive.equals("1")) {
                if (enabledFlag.equals("1")) {

                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

                        // On API 23 and newer the go-live row never pulses, even when its item is
                        // live.
                        if (position != 0){

                        // ofInt drives the borderColor property through the view's setter.
                        // ArgbEvaluator blends the colour channels rather than the raw int.
                        // REVERSE with INFINITE repeats runs transparent to red over 1500 ms and
                        // back again, a 3-second cycle that lasts until cancelled.
                        ObjectAnimator anim = ObjectAnimator.ofInt(vh.profileImage, "borderColor", Color.TRANSPARENT, Color.RED);
                        anim.setDuration(1500);
                        anim.setEvaluator(new ArgbEvaluator());
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        vh.borderAnim = anim;}

                    }else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // This branch covers API 22 and below, where every live row pulses, row 0
                        // included.
                        ObjectAnimator anim = ObjectAnimator.ofInt(vh.profileImage, "borderColor", Color.TRANSPARENT, Color.RED);
                        anim.setDuration(1500);
                        anim.setEvaluator(new ArgbEvaluator());
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        vh.borderAnim = anim;
                    }


                }
            }else{

                // Rows that are not live get a static border: yellow for the go-live row on API 23
                // and newer, transparent otherwise. With the flag off, no border colour is set
                // here.
                if (enabledFlag.equals("1")) {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (position == 0){
                            vh.profileImage.setBorderColor(Color.YELLOW);
                        }else{
                            vh.profileImage.setBorderColor(Color.TRANSPARENT);
                        }

                    }else{
                        vh.profileImage.setBorderColor(Color.TRANSPARENT);
                    }

                }
            }
        }catch (Exception ex){
            // Any error while binding is logged, and the row keeps whatever was applied before the
            // error.
            Log.v("clEventAdapter EX",""+ex.getMessage());
        }


    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    // Define a View Holder Using Custom Class
    public static class LiveEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView serviceId;
        public final TextView titleView;
        public final MyCircleImageView profileImage;
        public final MyCircleImageView cameraImage;
        /**
         * The animation running for this holder's current item, or null. It is kept so that
         * onBindViewHolder can cancel it on rebind.
         */
        ObjectAnimator borderAnim;

        // Constructor
        public LiveEventViewHolder(View view) {
            super(view);
            serviceId = view.findViewById(R.id.serviceid);
            titleView = view.findViewById(R.id.textView);
            profileImage = view.findViewById(R.id.profile_image);
            cameraImage = view.findViewById(R.id.profile_camera);
            // The holder is its own click listener and forwards each click to the listener set
            // during binding.
            view.setOnClickListener(this);
        }

        // Listener notified when the row is clicked
        private OnItemClickListener listener;

        public interface OnItemClickListener {
            void onItemClick(View itemView, int position, boolean isLongClick);
        }

        // Setter for the click listener
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, and isLongClick is always false because only
            // plain clicks are wired.
            listener.onItemClick(view, getAdapterPosition(), false);
        }

    }

    private long lastClickTime = 0;
}
