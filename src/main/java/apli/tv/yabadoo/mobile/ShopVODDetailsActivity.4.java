/*
 * Builds parts of a video-on-demand details screen: a "may also like" strip of related videos read
 * from the local VideoDatabase, a favorite check against the local ChannelDatabase2, a Chromecast
 * prompt and a connection-failure dialog with retry. The methods share the activity's fields.
 * videoId and serviceId choose which related videos and favorites are read. Tapping a related tile
 * rewrites videoId and description, then calls loadDetails. previewState records which favorite
 * server call the retry button repeats. extras, userInfo, buttonsLayout, mayAlsoLikeText and
 * scrollView must be set before loadRelatedVideos runs.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServerCallListener;

import com.google.android.exoplayer2.util.Util;

import models.PackageItem;
import models.ServiceItem;
import models.ServicePrice;
import models.FavoriteEntry;
import models.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

public class ShopVODDetailsActivity extends AppCompatActivity implements
        ResponseListener,
        ServerCallListener{

    /**
     * Intent extras read by key; the "videos_notificationbackground" and "fromSearchMovies" checks
     * call containsKey on it, so it must be non-null before related videos are built or tapped.
     */
    Bundle extras;

    ImageView coverImage, mThumb, image_cover;
    TextView textView_title_bar;
    String accessToken;
    String packageId;
    private Locale locale;
    LinearLayout buttonsLayout;
    TextView mayAlsoLikeText;
    ScrollView scrollView;
    CardView cardView;
    PackageGridAdapter bundleItemAdapter;
    int selectedIndex;
    SubscriptionManager detailsLayout;

    ArrayList<PackageItem> selectedPackages = new ArrayList<PackageItem>();

    /**
     * serviceId and videoId are joined with an underscore when related videos are queried; both
     * start empty, not null.
     */
    String serviceId = "";
    String videoId = "";
    /**
     * Holds the link of the related video last tapped; the retry path sends this field, not any
     * local TextView, as the favorite payload.
     */
    String description = "";
    VideoItem videoInfo = new VideoItem();
    ServiceItem userInfo = new ServiceItem();
    boolean active = false;
    String notificationAction = "";

    // basic fields of each related video: {id, name, imageUrl, lockState, newFlag}
    ArrayList<String[]> pendingRequests = new ArrayList<String[]>();

    /**
     * Replaced on every loadRelatedVideos call; tile click listeners index into it by position, so
     * it must stay the same list the tiles were built from.
     */
    ArrayList<VideoItem> relatedVideos = new ArrayList<VideoItem>();
    ArrayList<ServicePrice> bannerItems = new ArrayList<>();

    /**
     * 1 makes retry repeat an add-favorite call and 2 a remove call; any other value makes retry
     * only dismiss the dialog.
     */
    int previewState = 0;

    /**
     * Set from the matching local favorite entry; loadFavoriteState only ever sets isFavorite to
     * true, never back to false.
     */
    String packageUserId = "";
    boolean isFavorite = false;
    String parentServiceId = "";

    /**
     * Reads related videos, rebuilds the horizontal tile list and decides whether the section is
     * shown; safe to call repeatedly because old tiles are removed first.
     */
    private void loadRelatedVideos() {
        //loop for all the related videos and add them into the layout
        pendingRequests.clear();

        VideoDatabase channelDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
        channelDatabase.open();
        // The second argument joins the current ids, e.g. videoId "42" and serviceId "7" give
        // "42_7".
        relatedVideos = channelDatabase.getRandomLockedVideos(serviceId, videoId + "_" + serviceId);

        //collect the basic fields of each related video
        for (int i = 0; i < relatedVideos.size(); i++) {
            VideoItem currentItem = relatedVideos.get(i);
            pendingRequests.add(new String[]{currentItem.id, currentItem.name, currentItem.imageUrl, currentItem.lockState, currentItem.newFlag});
        }
        // The database is closed before any view work because the results already sit in
        // relatedVideos.
        channelDatabase.close();


        // Without clearing, each reload would append a second set of tiles after the old ones.
        buttonsLayout.removeAllViewsInLayout();

        for (int i = 0; i < relatedVideos.size(); i++) {

            View v = getLayoutInflater().inflate(R.layout.may_also_like_movies, null);

            TextView ServiceID = ((TextView) v.findViewById(R.id.serviceid));
            ServiceID.setText(relatedVideos.get(i).id);

            TextView Name = ((TextView) v.findViewById(R.id.service_name));
            Name.setText(relatedVideos.get(i).name);

            ImageView Image = (ImageView) v.findViewById(R.id.serviceimage);
            MainActivity.imageLoader.displayImage(relatedVideos.get(i).imageUrl, Image, MainActivity.imageOptions);

            ImageView LockedImage = (ImageView) v.findViewById(R.id.lockedimage);
            ImageView NewService = (ImageView) v.findViewById(R.id.new_service);
            View view = v.findViewById(R.id.view);

            // lockState and newFlag are compared by calling equals on them, so every related video
            // needs both non-null or this loop throws.
            if (relatedVideos.get(i).lockState.equals("locked")) {
                LockedImage.setVisibility(View.GONE);
                view.bringToFront();
                LockedImage.bringToFront();
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            } else {
                LockedImage.setVisibility(View.GONE);
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            }

            // Badge choice by newFlag: "0" hides it, "1" shows the new icon, "2" hot, "3" free;
            // any other value leaves the badge as inflated.
            if (relatedVideos.get(i).newFlag.equals("0")) {
                NewService.setVisibility(View.GONE);
            } else if (relatedVideos.get(i).newFlag.equals("1")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.newservice));
            } else if (relatedVideos.get(i).newFlag.equals("2")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.hot));

            } else if (relatedVideos.get(i).newFlag.equals("3")) {
                NewService.setVisibility(View.VISIBLE);
                NewService.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.free));
            }

            buttonsLayout.addView(v);

            // Copied into a final local so the anonymous listener captures this tile's index
            // rather than the loop variable.
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the tile of the video already on screen does nothing, avoiding a
                    // needless reload.
                    if (!videoId.equals(relatedVideos.get(position).id)) {

                        //set the correct parameters for the request to work
                        videoId = relatedVideos.get(position).id;
                        description = relatedVideos.get(position).link;
                        parentServiceId = parentServiceId;

                        // Both branches reload; only when opened with the notification-background
                        // extra is the scroll view also moved back to the top.
                        if (!extras.containsKey("videos_notificationbackground")){
                            loadDetails();
                        } else {
                            loadDetails();
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }
                }
            });
        }
        //show the related videos only when enabled and not opened from search
        buttonsLayout.setVisibility(View.GONE);
        mayAlsoLikeText.setVisibility(View.GONE);
        // The section appears only when statusFlag is "1", at least one related video exists and
        // the screen was not opened from search; every other case keeps both views hidden.
        if (userInfo.statusFlag.equals("1")) {
            if (relatedVideos.size() != 0 && !extras.containsKey("fromSearchMovies"))  {
                buttonsLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);
            } else {
                buttonsLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);
        }

    }


    /**
     * Request code passed with the READ_CONTACTS request so its result can be told apart in the
     * permission callback.
     */
    private static final int REQUEST_CONTACTS = 150;

    @TargetApi(23)
    private boolean requestContactsPermission() {
        if (hasContactsPermission()) {
            requestPermissions(
                    new String[] {android.Manifest.permission.READ_CONTACTS},
                    REQUEST_CONTACTS);
            return true;
        }
        return false;
    }

    // true while the contacts permission still has to be granted on API 23 and above
    @TargetApi(23)
    private boolean hasContactsPermission() {
        return Util.SDK_INT >= 23 &&
                checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wrapping through DrawableCompat lets the tint apply on older API levels too; the wrapped
     * drawable must be set back on the item for the tint to show.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        // Wrap the item icon and tint it with the given color
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        }
        item.setIcon(drawable);
    }

    /**
     * Must run after videoId is set. For each returned favorite whose videoId matches, it records
     * the entry id, marks the video favorite and calls playVideo(true), so duplicate entries call
     * playVideo more than once and the last id wins.
     */
    public void loadFavoriteState() {
        //load all the favorites and check if this video is already added to favorites
        ChannelDatabase2 favoritesDatabase = new ChannelDatabase2(ShopVODDetailsActivity.this);
        favoritesDatabase.open();

        ArrayList<FavoriteEntry> favorites = favoritesDatabase.getFavorites(videoId);
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteEntry currentFavorite = favorites.get(i);
            if (currentFavorite.videoId.equals(videoId)) {
                packageUserId = currentFavorite.id;
                isFavorite = true;
                playVideo(true);
            }
        }

        favoritesDatabase.close();
    }

    @SuppressLint("InflateParams")
    public void showChromecastDialog(Activity activity) {
        //initialize the dialog first
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.wifi_second_access, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final TextView icon_type = (TextView) view.findViewById(R.id.icon_type_description);
        icon_type.setText("Chromcast Video");

        final TextView dialogTitle = ((TextView) view.findViewById(R.id.name));
        dialogTitle.setText("Do you want to chromcast this video");

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.confirmed);
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
                startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));
            }
        });
    }

    /**
     * Sends result code 1 with the launching intent, extras included, back to the caller, then
     * closes.
     */
    void returnWithResult() {
        Intent returnIntent = getIntent();
        setResult(1,returnIntent);
        finish();
    }

    @SuppressLint("InflateParams")
    public void showConnectionError(final Activity activity) {
        //initialize the dialog first
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final TextView title = (TextView) view.findViewById(R.id.icon_type_description);
        final TextView description = (TextView) view.findViewById(R.id.name);
        final SharedPreferences mSettings = activity.getSharedPreferences(AppConfig.PreferencesName, 0);
        String operatorName = mSettings.getString(AppConfig.OperatorNameKey, "");
        String countryName = mSettings.getString(AppConfig.CountryNameKey, "");

        title.setText(getResources().getString(R.string.Connection_failure_title, "" + operatorName));
        description.setText(getResources().getString(R.string.Connection_failure_subtitle, "" + operatorName));

        // The button with id confirmed ends the whole screen, not just the dialog.
        Button btnCancel = (Button) view.findViewById(R.id.confirmed);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });

        Button btnRetry = (Button) view.findViewById(R.id.retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // repeat the server call that failed
                switch (previewState) {
                    case 1:
                        // ShopVODDetailsActivity.this.description is qualified because the local
                        // TextView named description shadows the field.
                        new AddFavoriteTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute("video", ShopVODDetailsActivity.this.description, serviceId);
                        break;

                    case 2:
                        // Removal is keyed by videoInfo.videoId, not by the videoId field that
                        // related-tile taps change.
                        new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute(videoInfo.videoId);
                        break;
                }
            }
        });
    }
}
