/*
 * Plays radio channels from the locally stored playlist by sending play, pause and stop intents to
 * MyService, and mirrors the service's playback state in the controls. Status arrives two ways: as
 * strings posted on EventBus to onPlaybackStatusChanged, and as local broadcasts carrying a
 * "Sericve_Action" extra. It is persisted in shared preferences so startPlayer can read it back.
 * The current channel is tracked by currentIndex into channels, by currentServiceId and by
 * currentChannel, and every channel change writes its id under "lastchannelname" for initPlaylist
 * to restore. When a notification broadcast reports a usage limit, a dialog offers plan prices and
 * sends a service or bundle purchase task, whose result comes back to onResponse, which updates
 * the local databases and restarts playback. onCreate binds views, onStart and onStop pair the
 * EventBus registration, and onResume registers the receivers before calling fillView and
 * startPlayer, with onPause unregistering them.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.RadioPlayer.MyService;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import models.PlaylistItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives ExoPlayer callbacks, of which only onPlayerError does anything (it logs), and purchase
 * results through ResponseListener.onResponse, told apart by each task's requestName.
 */
public class RadioPlayerActivityNew extends AppCompatActivity implements ExoPlayer.EventListener,ResponseListener
{
    /**
     * Static, so the channel title, subtitle and logo last handed to the player outlive a single
     * instance of this activity within the process; startPlayer, onResume and the play/pause
     * handler reload them from shared preferences.
     */
    public static String currentServiceName = " ";
    public static String currentServiceSubtitle = " ";
    public static String currentServiceLogo = "";
    /**
     * Id of the channel startPlayer last sent to the service; being static it keeps its value when
     * the activity is recreated in the same process.
     */
    public static String lastPlayedServiceId = "";
    ImageButton startButton,previousButton,nextButton,playPauseButton;

    TextView channelNameView;
    RelativeLayout subPlayerLayout;
    ImageButton openChannelsButton;
    ListView channelListView;
    private Locale locale;
    String playbackStatus;
    ArrayList<PlaylistItem> channels;
    ArrayAdapter<PlaylistItem> channelAdapter;
    /**
     * Row last painted with the yellow highlight by the adapter's getView; used to paint that row
     * differently when highlighting is switched off.
     */
    private int highlightedIndex;
    TextView toolbarTitleView;
    TextView errorMessageView;
    AlertDialog errorDialog;
    ImageView loadingIndicator;
    AnimationDrawable loadingAnimation;
    public static final String RADIO_BROADCAST_ACTION = "com.apli.mobile.Service.Broadcasr.Radio";
    /**
     * Static handle unbound in onDestroy and rebound in onResume; both calls sit in try blocks, so
     * a failure there is only logged.
     */
    private static MyService radioService;
    /**
     * Id of the channel being shown or played; set from the launching intent's "serviceid" extra,
     * by channel navigation and by a "Service" notification. When it is empty the connectivity
     * receiver falls back to lastChannelName.
     */
    String currentServiceId="";

    String fromShop;
    AlertDialog serviceListDialog,bundleDialog,spareDialog ,bundleListDialog;
    PricesDurationAdapter itemAdapter;
    DurationPricesAdapter serviceSubscriptionAdapter;
    PriceDurationAdapter bundleAdapter;
    DurationPriceAdapter bundleSubscriptionAdapter;
    BundlePrice selectedBundleSubscription;
    SharedPreferences preferences;
    ServicePrice selectedServiceSubscription;
    String lastValue;
    ImageView serviceImageView;

    TextView serviceIdView;
    LocalBroadcastManager localBroadcastManager;
    Bundle intentExtras;
    MenuItem watchNowMenuItem;
    private DefaultTrackSelector trackSelector;
    TextView serviceNameView;
    ImageView backgroundImageView;
    LinearLayout channelsLayout;
    ImageButton stopButton;
    String previousServiceId="";
    String balanceText="";
    int pendingCount = 0;
    /**
     * Tracks whether the slide-up channel list is visible; the open-channels button, back handling
     * and every channel change consult it to decide whether to hide the list.
     */
    boolean isChannelListOpen = false;
    /**
     * Stream link of the current channel; startPlayer copies it from currentChannel and stores it
     * under RadioLinkKey.
     */
    String radioUrl = "";
    /**
     * Working copy of the current channel. Next, previous and the error dialog's next overwrite
     * its fields one by one, while fillView and the connectivity receiver replace it with a fresh
     * database read by currentServiceId. startPlayer takes the name, logo and link from here.
     */
    PlaylistItem currentChannel = new PlaylistItem();
    /**
     * Index into channels of the current channel; navigation wraps at both ends, and the adapter
     * highlights this row.
     */
    int currentIndex = 0;
    boolean isChannelChanged = false;
    /**
     * Holds the channel id saved under "lastchannelname" by saveLastChannel, not a display name;
     * initPlaylist uses it when currentServiceId matches no playlist row.
     */
    String lastChannelName="";
    ArrayList<String> channelNames = new ArrayList<String>();
    private Boolean highlightEnabled =true;
    /**
     * Counts automatic recoveries made by displayErrorMessage; user-driven channel and playback
     * actions reset it to 0 so a new failure gets a fresh budget.
     */
    int retryCount = 0;
    /**
     * Set only while displayErrorMessage runs its retry block, so a call that arrives during that
     * block skips it.
     */
    boolean isErrorHandling = false;
    /**
     * Bundle whose plans are offered and bought; set from the "bundleid" intent extra or a
     * "Bundle" notification and read again in onResponse after a bundle purchase.
     */
    String bundleId="";
    /**
     * Backing lists for the price adapters; the dialogs clear and refill them in place, and item
     * clicks pick the chosen plan from them by position.
     */
    ArrayList<ServicePrice> serviceSubscriptions=new ArrayList<ServicePrice>();
    ArrayList<BundlePrice> bundleSubscriptions=new ArrayList<BundlePrice>();
    /**
     * True between a LOADING status and the next playing, paused or stopped one, and also set
     * after ERROR; an IDLE status that arrives while it is true is treated as a failed load.
     */
    boolean isLoading=false;
    String fromBundle="";
    String currencyName="",operatorName="",countryName="";

/**
 * Time of the last accepted tap, from SystemClock.elapsedRealtime. It is shared by the play/pause,
 * start and error-dialog next buttons, so a tap on any of them blocks all three for one second.
 */
private long lastClickTime = 0;
    /**
     * Recovery step for failed playback. Without a network it shows the Wi-Fi dialog and leaves
     * retryCount alone. With a network it retries by calling startPlayer while retryCount is 0 or
     * 1, shows the error dialog when it reaches 2, and does nothing above 2. Traced from a reset:
     * the first failure restarts and sets 1, the second restarts and sets 2, the third shows the
     * dialog and sets 3, and the fourth returns at once.
     */
    private void displayErrorMessage() {
        try {
            loadingIndicator.setVisibility(View.GONE);

            if (!AppDialogs.isNetworkAvailable(RadioPlayerActivityNew.this))
             {
                 AppDialogs.showWifiConnectionDialog(RadioPlayerActivityNew.this);
             }
            else
             {
                 if(retryCount > 2) {
                     return;
                 }

                 if (!isErrorHandling) {
                     isErrorHandling = true;
                     Log.v("displayErrorMessage" ,"1");
                     Log.v("displayErrorMessage" ,"nbtries : " + retryCount);
                     if (retryCount == 2) {
                         Log.v("displayErrorMessage" ,"nbtries == 2");
                         showErrorDialog(RadioPlayerActivityNew.this);
                     } else {
                         Log.v("displayErrorMessage" ,"nbtries < 2");
                         startPlayer();
                     }

                     // The increment runs after both the retry and the dialog path, which is what
                     // moves the count past 2 once the dialog has been shown.
                     retryCount++;
                     Log.v("displayErrorMessage" ,"3");
                 }

                isErrorHandling = false;

            }

        } catch (Exception e) {
            Log.v("Exception",e.getMessage());
        }
    }


// Receiver for internet connectivity change

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Runs on every connectivity change while registered, between onResume and onPause. It
        // first rebuilds the playlist and the current channel from the database and refreshes the
        // views. With a connected or connecting network it then starts the player 100 ms later on
        // the main thread. With no active network it pauses the service, records the paused status
        // and asks the user to connect.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = null;
                if (connectivityManager != null) {
                    activeNetwork = connectivityManager.getActiveNetworkInfo();


                    // initPlaylist must run first: it reloads channels, picks currentIndex and
                    // creates channelAdapter, which the notifyDataSetChanged call below relies on.
                    initPlaylist();

                    // With no channel chosen yet, this falls back to the id saved by
                    // saveLastChannel so the database lookup below has a key.
                    if(currentServiceId.equals(""))
                    {
                        currentServiceId=lastChannelName;
                    }


                    ChannelDatabase channelDatabase = new ChannelDatabase(RadioPlayerActivityNew.this);
                    channelDatabase.open();
                    currentChannel = channelDatabase.getPlaylistItem(currentServiceId);
                    channelDatabase.close();


                    // Fills the link only when radioUrl is empty; a link already held, such as the
                    // one seeded from preferences in onCreate, is kept.
                    if (radioUrl.equals("")) {
                        radioUrl = currentChannel.radioUrl;
                        Log.v("Radiourl12" ,"" + radioUrl);
                    }

                    fillView();
                    channelAdapter.notifyDataSetChanged();

                    saveLastChannel();

                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

                        // Posting to the main looper with a 100 ms delay makes startPlayer run
                        // after this receiver has returned rather than inside it.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               startPlayer();

                            }
                        }, 100);
                    } else {
                        // Offline path: hides the spinner, tells the service to pause and saves
                        // PAUSED, so a later startPlayer on the same channel reads PAUSED and
                        // resumes with a play intent.
                        loadingIndicator.setVisibility(View.GONE);
                        playbackStatus = "PlaybackStatus_PAUSED";
                        pauseBackgroundService();
                        savePlaybackStatus();
                        AppDialogs.showInfoMessageDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.not_connected, operatorName), getResources().getString(R.string.please_go_to_settings_and_connect, operatorName));
                    }


                }
            } catch(Exception e)
            {
                Log.v("Wifi Broadcast",""+e.getMessage());
            }

        }

    };
    /**
     * Handles limit notifications sent with the "Action" action. The "type" extra selects a
     * service or a bundle, and "Notification_type" selects the message. "0" shows the daily-limit
     * dialog; "1" offers plans when the database has any and otherwise shows the limit-reached
     * dialog. Nothing is shown unless the notification concerns the channel at currentIndex.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reapplies the saved language so the dialog strings below come out in it.
            setLanguage(preferences.getString(AppConfig.LanguagesKey, ""));

            String type= intent.getExtras().getString("type");
            String notificationType= intent.getExtras().getString("Notification_type");
            Log.v("typetypetype"," "+type);
            Log.v("Notification_type"," "+notificationType);

            // Any open purchase dialog is closed first, so a new one is not stacked over it.
            if(serviceListDialog!=null&&serviceListDialog.isShowing())
            {
                serviceListDialog.dismiss();
            }
            if(bundleDialog!=null&&bundleDialog.isShowing())
            {
                bundleDialog.dismiss();
            }

            if(type.equals("Service"))
            {
                // The notified id is stored even when it does not match the current channel; the
                // test below then compares it with the channel at currentIndex.
                currentServiceId= intent.getExtras().getString("serviceid");



                if (channels.get(currentIndex).id.equals(currentServiceId)) {

                    // Closes the playback error dialog and hides the spinner before the limit
                    // message appears.
                    if (errorDialog != null && errorDialog.isShowing()) {
                        loadingIndicator.setVisibility(View.GONE);
                        errorDialog.dismiss();

                    }

                    loadingIndicator.setVisibility(View.GONE);

                    if(notificationType.equals("0")) {
                        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                        AppDialogs.showInfoDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));
                    }

                    else if(notificationType.equals("1")) {
                        // The plan prices for the service decide between the purchase dialog and a
                        // plain limit message; showServiceSubscriptionDialog then loads the same
                        // list again for itself.
                        PriceDatabase priceDatabase=new PriceDatabase(RadioPlayerActivityNew.this);
                        priceDatabase.open();
                        ArrayList<ServicePrice> servicePrices=priceDatabase.getServicePricesPlan1(currentServiceId);
                        priceDatabase.close();
                        if(servicePrices.size()>0) {
                            showServiceSubscriptionDialog();
                        }
                        else
                        {
                            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                            AppDialogs.showInfoDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }
                    }
                }

            }
            else if(type.equals("Bundle"))
            {
                // Stored in the field because showBundleSubscriptionDialog and the bundle branch
                // of onResponse read bundleId rather than taking a parameter.
                bundleId= intent.getExtras().getString("bundleid");
                BundleServiceDao bundleServiceDao=new BundleServiceDao(RadioPlayerActivityNew.this);
                bundleServiceDao.open();
                // The bundle notification applies only if the current channel is one of that
                // bundle's services; a null result means it concerns other channels and is
                // ignored.
                BundleService bundleService=bundleServiceDao.getByBundleAndService(bundleId,channels.get(currentIndex).id);
                bundleServiceDao.close();
                if (bundleService!=null) {

                    if (errorDialog != null && errorDialog.isShowing()) {

                        errorDialog.dismiss();
                    }

                    loadingIndicator.setVisibility(View.GONE);

                    if(notificationType.equals("0")) {
                        AppDialogs.showInfoDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));
                    }

                    else if(notificationType.equals("1")) {

                        BundlePriceDao bundlePriceDao=new BundlePriceDao(RadioPlayerActivityNew.this);
                        bundlePriceDao.open();
                        ArrayList<BundlePrice> bundlePrices =bundlePriceDao.getPlanModel1ByBundle(bundleId);
                        bundlePriceDao.close();
                        if(bundlePrices.size()>0) {
                            showBundleSubscriptionDialog();
                        }
                        else
                        {
                            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                            AppDialogs.showInfoDialog(RadioPlayerActivityNew.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                       }
                    }
                }
            }

        }
    };
    /**
     * Applies commands reported by the service through local broadcasts with
     * RADIO_BROADCAST_ACTION, read under the "Sericve_Action" key exactly as spelled. ACTION_STOP
     * also stops the service and shows the sub-player, while ACTION_PAUSE and ACTION_PLAY only
     * switch the icon. Each saves the new status so startPlayer sees it.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                if (intent.getAction().equals(RADIO_BROADCAST_ACTION)) {

                    String serviceEvent = intent.getExtras().getString("Sericve_Action");
                    if(serviceEvent.equals("ACTION_STOP")) {
                        if (serviceEvent.equals("ACTION_STOP")) {
                            stopBackgroundService();
                            subPlayerLayout.setVisibility(View.VISIBLE);
                            playPauseButton.setImageResource(R.drawable.play);
                            playbackStatus = "PlaybackStatus_STOPPED";
                            savePlaybackStatus();
                        }
                    }
                    else
                    {
                        if (serviceEvent.equals("ACTION_PAUSE")) {
                            playPauseButton.setImageResource(R.drawable.play);
                            playbackStatus = "PlaybackStatus_PAUSED";
                            savePlaybackStatus();
                        }
                        else if (serviceEvent.equals("ACTION_PLAY")) {
                            playPauseButton.setImageResource(R.drawable.pause);
                            playbackStatus = "PlaybackStatus_PLAYING";
                            savePlaybackStatus();
                        }
                    }
                }
            }catch(Exception e)
            {
                Log.v("serviceBroadcastReciever Ex",""+e.getMessage());
            }


        }
    };

    /**
     * Scans the running services reported by ActivityManager for MyService's class name and
     * returns true on the first match. It returns false when the manager or the list is
     * unavailable or no entry matches. startPlayer uses it to choose between a plain play intent
     * and a stop followed by a start.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null)
            for (ActivityManager.RunningServiceInfo service : services) {
                if (MyService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the player screen for currentServiceId: it reloads currentChannel from
     * ChannelDatabase, shows its id, name and logo, and installs the click listeners of the five
     * control buttons. It is called again on channel changes, and each call replaces the earlier
     * listeners. An exception anywhere in the body is only logged, so listeners after the failing
     * line are not installed.
     */
    void fillView()
    {
        try {
            errorMessageView.setVisibility(View.GONE);
            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();
            currentChannel = channelDatabase.getPlaylistItem(currentServiceId);
            channelDatabase.close();
            serviceIdView.setText(currentServiceId);
            serviceNameView.setText(currentChannel.name);

            channelNameView.setText(currentChannel.name);

            // Depends on MainActivity's static imageLoader and imageOptions having been set up
            // earlier in the process.
            MainActivity.imageLoader.displayImage(currentChannel.logo, serviceImageView, MainActivity.imageOptions);
            // Toggle handler: it reads the title and link last saved by startPlayer and acts only
            // if a title exists. If the status is playing, it sends a pause intent, shows the play
            // icon and saves PAUSED. Any other state shows the pause icon and calls startPlayer.
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // One-second debounce on the shared lastClickTime: taps at elapsed times 5000
                    // and 5600 are 600 ms apart, so the second returns early, while a tap at 6100
                    // is accepted.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    retryCount = 0;

                   currentServiceSubtitle = preferences.getString(AppConfig.RadioSubtitleTitleKey,
                            "");
                   currentServiceName = preferences.getString(AppConfig.RadioTitleKey,
                            "");
                    currentServiceLogo = preferences.getString(AppConfig.RadioLogoKey,
                            "");
                   radioUrl = preferences.getString(AppConfig.RadioLinkKey,
                            "");
                    if (!currentServiceName.equals("")) {
                        currentServiceSubtitle = preferences.getString(AppConfig.RadioSubtitleTitleKey,
                                "");
                        currentServiceName = preferences.getString(AppConfig.RadioTitleKey,
                                "");
                        currentServiceLogo = preferences.getString(AppConfig.RadioLogoKey,
                                "");
                        radioUrl = preferences.getString(AppConfig.RadioLinkKey,
                                "");
                        channelNameView.setText(currentServiceName);

                        if (playbackStatus == "PlaybackStatus_PLAYING") {
                            pauseBackgroundService();
                            playPauseButton.setImageResource(R.drawable.play);
                            playbackStatus = "PlaybackStatus_PAUSED";
                            loadingIndicator.setVisibility(View.GONE);

                            savePlaybackStatus();
                        } else {
                            playPauseButton.setImageResource(R.drawable.pause);
                            startPlayer();
                        }

                    }
                }
            });

            // Stop handler: it stops the service, records STOPPED and shows the play icon;
            // retryCount is reset so later failures get the full retry budget.
            stopButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try {
                        loadingIndicator.setVisibility(View.GONE);
                        retryCount = 0;
                        stopBackgroundService();
                        playbackStatus = "PlaybackStatus_STOPPED";

                        savePlaybackStatus();
                        playPauseButton.setImageResource(R.drawable.play);
                    }catch(Exception e)
                    {
                        Log.v("Exception stiop",""+e.getMessage());
                    }
                }

            });


            // Advances to the next channel, wrapping from the last to the first: with 5 channels,
            // index 4 becomes 0. The new link is saved and the channel fields are copied into
            // currentChannel. Then the list is hidden, the view and highlight are refreshed, the
            // choice is saved, and launchPlayerForChannel decides between radio playback and the
            // video player.
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes a showing error dialog and its spinner before switching channel.
                    if (errorDialog != null && errorDialog.isShowing()) {
                        loadingIndicator.setVisibility(View.GONE);
                        errorDialog.dismiss();
                    }
                    retryCount = 0;
                    isChannelChanged = true;
                    if (currentIndex + 1 < channels.size()) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                    }

                    // The link goes to preferences because the play/pause handler and onResume
                    // read it from there rather than from currentChannel.
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString(AppConfig.RadioLinkKey,channels.get(currentIndex).radioUrl);
                    editor.apply();
                    currentServiceId = channels.get(currentIndex).id;
                    currentChannel.id = currentServiceId;

                    currentChannel.logo = channels.get(currentIndex).logo;
                    currentChannel.name = channels.get(currentIndex).name;
                    currentChannel.isRadio =channels.get(currentIndex).isRadio;

                    currentChannel.radioUrl =channels.get(currentIndex).radioUrl;

                    if(isChannelListOpen) {
                        hideChannelList();
                    }
                    // When isRadio is "2", fillView is skipped; launchPlayerForChannel then opens
                    // the video player for that channel and finishes this activity.
                    if(!channels.get(currentIndex).isRadio.equals("2"))
                    {
                        fillView();
                    }
                    channelAdapter.notifyDataSetChanged();
                    saveLastChannel();

                    launchPlayerForChannel();

                }

            });

            // Mirror of the next handler, stepping back and wrapping from the first to the last
            // channel: with 5 channels, index 0 becomes 4.
            previousButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (errorDialog != null && errorDialog.isShowing()) {
                        loadingIndicator.setVisibility(View.GONE);
                        errorDialog.dismiss();
                    }

                    retryCount = 0;
                    isChannelChanged = true;
                    if (currentIndex > 0) {
                        currentIndex = (currentIndex - 1) ;
                    } else if (currentIndex == 0) {


                        currentIndex = channels.size() - 1;
                    }

                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString(AppConfig.RadioLinkKey,channels.get(currentIndex).radioUrl);
                    editor.apply();

                    currentServiceId = channels.get(currentIndex).id;
                    currentChannel.id = currentServiceId;

                    currentChannel.logo = channels.get(currentIndex).logo;
                    currentChannel.name = channels.get(currentIndex).name;
                    currentChannel.isRadio =channels.get(currentIndex).isRadio;

                    currentChannel.radioUrl =channels.get(currentIndex).radioUrl;

                    if(isChannelListOpen) {
                        hideChannelList();
                    }

                    if(!channels.get(currentIndex).isRadio.equals("2"))
                    {
                        fillView();
                    }
                    channelAdapter.notifyDataSetChanged();
                    saveLastChannel();

                    launchPlayerForChannel();

                }

            });

            // Start handler, debounced like play/pause, then startPlayer. On an unchanged channel
            // it resends a play intent when the saved status is paused, stopped, idle or error.
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    startPlayer();

                }


            });


        }
        catch(Exception e)
        {
            Log.v("FillView Ex",""+e.getMessage());
        }


    }

    /**
     * Reloads channels from ChannelDatabase, rebuilds channelNames and picks currentIndex. The
     * choice is the row whose id equals currentServiceId, else the row whose id equals the saved
     * lastChannelName, else 0. With ids a, b and c, an empty currentServiceId and "c" saved, the
     * index is 2. It may then send a statistics event, and it builds the list adapter and its
     * click handler; any exception is logged and ends the method.
     */
    void initPlaylist()
       {
        try {

            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                // lastChannelName changes only when the key exists, so without a saved channel the
                // previous value stays.
                if(preferences.contains("lastchannelname")) {
                    lastChannelName = preferences.getString("lastchannelname", "");
                    Log.v("lastchannelname", lastChannelName +" "+ currentIndex);
                }


            ChannelDatabase channelDatabase = new ChannelDatabase(this);
            channelDatabase.open();

            channels = channelDatabase.getAllPlaylistItems();
            channelDatabase.close();
            channelNames.clear();

            int currentServiceIndex = -1;
            int savedChannelIndex=-1;

            for(int i = 0;i<channels.size();i++)
            {
                channelNames.add(channels.get(i).name);
                Log.v("InitPlaylist",i + " -- "+(channels.get(i).name));
                if(currentServiceId.equals(channels.get(i).id))
                {
                    currentServiceIndex = i;
                }
                else if(lastChannelName.equals(channels.get(i).id))
                {
                    savedChannelIndex = i;

                }
            }

            if(currentServiceIndex != -1)
            {
                currentIndex = currentServiceIndex;
            }
             else if(savedChannelIndex != -1)
            {
                currentIndex = savedChannelIndex;

            }
            else
            {

                currentIndex =  0;



            }

            // With an empty playlist this get throws and the method ends in its catch, so no
            // adapter is built.
            if(channels.get(currentIndex).isRadio.equals("1")) {
                // Sent only when the chosen channel's isRadio is "1", with the arguments "3" and
                // the channel id.
                new BehaviorStatisticsTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("3",channels.get(currentIndex).id);
            }

            // Rows with status below 1 use the plain layout and the others the warning layout;
            // bundle purchase results insert items with status 0, which get the plain one. While
            // highlightEnabled is true, the row at currentIndex is painted yellow and its position
            // is remembered in highlightedIndex.
            channelAdapter = new ArrayAdapter<PlaylistItem>(this, R.layout.playlistitem, channels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    if (channels.get(position).status < 1) {
                        view = getLayoutInflater().inflate(R.layout.playlistitem, null);
                    } else {
                        view = getLayoutInflater().inflate(R.layout.playlistitem_warning, null);
                    }
                    TextView nameTextView = (TextView) view.findViewById(R.id.playlistitem);
                    nameTextView.setText(channels.get(position).name);
                    if (highlightEnabled == true && position == currentIndex) {
                        highlightedIndex = position;
                        nameTextView.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivityNew.this, R.color.yellow));
                        channelListView.invalidateViews();
                        return view;
                    } else if (highlightEnabled != true && position == highlightedIndex) {
                        nameTextView.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivityNew.this, R.color.primary_light));
                    }
                    channelListView.invalidateViews();
                    return view;
                }
            };


           channelListView.setAdapter(channelAdapter);

            // Tapping a different row switches channel; tapping the current row does nothing. The
            // switch clears the error dialog and resets retries. It sets currentIndex,
            // currentServiceId, the static name and logo, and radioUrl. It refreshes the view
            // unless isRadio is "2", saves the choice, hides the list and launches the channel.
            // The statistics event here is sent when isRadio is not "1".
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                    if (currentIndex != position) {

                        if (errorDialog != null && errorDialog.isShowing()) {
                            loadingIndicator.setVisibility(View.GONE);

                            errorDialog.dismiss();
                        }

                        retryCount = 0;
                        currentIndex = position;
                        currentServiceId = channels.get(currentIndex).id;
                        currentServiceName = channels.get(currentIndex).name;
                        currentServiceLogo = channels.get(currentIndex).logo;
                        radioUrl = channels.get(currentIndex).radioUrl;

                        if(!channels.get(currentIndex).isRadio.equals("2"))
                        {
                            fillView();
                        }
                        saveLastChannel();
                        channelAdapter.notifyDataSetChanged();
                        hideChannelList();
                        if(!channels.get(currentIndex).isRadio.equals("1")) {
                            new BehaviorStatisticsTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME).execute("3",
                                    channels.get(currentIndex).id);
                        }
                        launchPlayerForChannel();
                    }
                }
            });

            channelListView.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));

        } catch (Exception e) {
            Log.v("Initplaylist Radio Ex",""+e.getMessage());
        }
    }

   /**
    * Slides the channel list up and scrolls it so the current channel is in view;
    * isChannelListOpen records the new state for the toggle and for back handling.
    */
   void showChannelList() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_up);
        channelListView.startAnimation(slideUpAnimation);
        channelListView.setVisibility(View.VISIBLE);
       channelListView.setSelection(currentIndex);
       channelListView.smoothScrollToPosition(currentIndex);
        isChannelListOpen = true;
    }

    /**
     * Offers plans for bundleId when a bundle's limit is reached; without a network it shows the
     * Wi-Fi dialog instead. The dialog shows the bundle's services as a logo gallery and lists its
     * plan prices. Choosing a price sends MakeBundlePurchaseTask at once, or first shows a
     * confirmation with the price and duration when AppConfig.ZeroSettingTwo is "1".
     */
    public void showBundleSubscriptionDialog()
    {
        if (AppDialogs.isNetworkAvailable(this)) {


            // A dialog still showing from an earlier call is closed so only one is on screen.
            if (bundleListDialog != null && bundleListDialog.isShowing()) {

                bundleListDialog.dismiss();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = this.getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            builder.setView(dialogView);
            bundleListDialog = builder.create();


            bundleListDialog.setCanceledOnTouchOutside(true);

            bundleListDialog.show();

            ServiceDao serviceDao=new ServiceDao(RadioPlayerActivityNew.this);
            serviceDao.open();
            ArrayList<ServiceItem> services=serviceDao.getServicesByBundleId(bundleId);

            // The second button is hidden and the first relabelled with the limit text, so the
            // dialog shows the plan list without the package panel.
            final Button packages=(Button) dialogView.findViewById(R.id.subscription);
            final Button subscriptions=(Button) dialogView.findViewById(R.id.package_btn);
            subscriptions.setVisibility(View.GONE);
            final View subscriptionsview=dialogView.findViewById(R.id.subscription_view);
            final View packagesview=dialogView.findViewById(R.id.package_view);
            final LinearLayout subscription_btn_linearlayout=(LinearLayout)dialogView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout package_btn_linearlayout=(LinearLayout)dialogView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packages_linearlayout=(LinearLayout)dialogView.findViewById(R.id.packages_linearlayout);
            final TextView getText=(TextView)dialogView.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));


            packages_linearlayout.setVisibility(View.GONE);
            subscription_btn_linearlayout.setVisibility(View.GONE);
            package_btn_linearlayout.setVisibility(View.VISIBLE);

            packages.setText(getResources().getString(R.string.watchnow_limit_reached));
            packages.setTextColor(ContextCompat.getColor(this, R.color.white));
            subscriptions.setTextColor(ContextCompat.getColor(this, R.color.grey));
            subscriptionsview.setVisibility(View.VISIBLE);
            packagesview.setVisibility(View.GONE);
            packagesview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            final TextView dialogTitle=  (TextView)dialogView.findViewById(R.id.dialogtitle);
            dialogTitle.setText(getResources().getString(R.string.watchnow_limit_reached));
            serviceDao.close();
            TextView buyinpackage = (TextView) dialogView.findViewById(R.id.buyinbundle);
            buyinpackage.setVisibility(View.GONE);
            ListView listPackage = (ListView) dialogView.findViewById(R.id.priceslist);



            HorizontalScrollView galleryLayout = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            galleryLayout.setVisibility(View.VISIBLE);
            final LinearLayout linearLayoutGallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
            linearLayoutGallery.removeAllViewsInLayout();
           // The gallery is built inside its own try, so a failing row ends the gallery while the
           // price list below is still filled.
           try{

            for (int i = 0; i < services.size(); i++) {
                final View view = this.getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                // This local TextView named bundleId shadows the field only inside the loop; the
                // price query and purchase code below use the field.
                final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);

                bundleId.setText(services.get(i).serviceId);
                TextView bundleTitle = (TextView) view.findViewById(R.id.bundlename);


                bundleTitle.setText(services.get(i).name);

                Log.v("services.get(i).name",""+services.get(i).name);
                final ImageView categoryButton = (ImageView) view.findViewById(R.id.bundlebutton);


                MainActivity.imageLoader.displayImage(services.get(i).logo, categoryButton, MainActivity.imageOptions);

                linearLayoutGallery.addView(view);

            }
           } catch (Exception e) {
                    Log.v("ppppppp Exception", "" + e.getMessage());
                }

            BundlePriceDao bundlePriceDao=new BundlePriceDao(this);
            bundlePriceDao.open();
            ArrayList<BundlePrice> bundlePrices=bundlePriceDao.getPlanModel1ByBundle(bundleId);
            // Refills the list in place so the adapter built below and the item click read the
            // same ArrayList.
            bundleSubscriptions.clear();
            bundleSubscriptions.addAll(bundlePrices);
            bundlePriceDao.close();



            bundleSubscriptionAdapter = new DurationPriceAdapter(RadioPlayerActivityNew.this, bundleSubscriptions, false);
            listPackage.setAdapter(bundleSubscriptionAdapter);


            listPackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Dismisses the list and records the chosen plan in selectedBundleSubscription,
                // which onResponse later reads for the purchase event's amount.
                @Override
                public void onItemClick(AdapterView<?> a, View view, final int position, long id) {
                    try {

                        bundleListDialog.dismiss();
                        selectedBundleSubscription = bundleSubscriptions.get(position);
                        final BundleDao bundleDao = new BundleDao(RadioPlayerActivityNew.this);
                        bundleDao.open();
                        // The bundle record supplies the name shown in the confirmation text.
                        BundleItem bundleItem = bundleDao.getBundleById(bundleId);
                        bundleDao.close();
                        // With any value other than "1" the purchase is sent straight away; with
                        // "1" a confirmation step comes first, and its confirm button sends the
                        // same request.
                        if (!AppConfig.ZeroSettingTwo.equals("1")) {
                            MakeBundlePurchaseTask makeBundlePurchaseTask = new MakeBundlePurchaseTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this);
                            makeBundlePurchaseTask.execute(

                                    new String[]{"bundle_id", bundleId},
                                    new String[]{"balance", selectedBundleSubscription.balance},
                                    new String[]{"duration", selectedBundleSubscription.duration},
                                    new String[]{"disconnect_time", selectedBundleSubscription.disconnectTime},
                                    new String[]{"is_renew", selectedBundleSubscription.isRenew}
                            );
                        } else {

                            getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);


                            final AlertDialog.Builder builder = new AlertDialog.Builder(RadioPlayerActivityNew.this);
                            final View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            builder.setView(dialogView);

                            final AlertDialog dialog = builder.create();


                            dialog.setCanceledOnTouchOutside(true);

                            dialog.show();
                            final TextView serviceDescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
                            final TextView selectedServiceName = (TextView) dialogView.findViewById(R.id.name);
                            serviceDescription.setText(getResources().getString(R.string.ServiceName) + " " + bundleItem.name + ".");
                            selectedServiceName.setText(R.string.watchnow_limit_reached);
                            final TextView title = (TextView) dialogView.findViewById(R.id.titlee);
                            final TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                            final TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                            final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                            final TextView accessOnce = (TextView) dialogView.findViewById(R.id.access_once);
                            accessOnce.setText(getResources().getString(R.string.access_once));
                            final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                            final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
                            final RelativeLayout sharedLinearLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            sharedLinearLayout.setVisibility(View.GONE);
                            final RelativeLayout autoReneLinearLayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            final TextView autoRenewPriceLabel = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            final SwitchCompat autoRenewCompat = (SwitchCompat) dialogView.findViewById(R.id.switch1);
                            autoReneLinearLayout.setVisibility(View.GONE);
                            if (AppConfig.HideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }


                            final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                            final Button confirmed = (Button) dialogView.findViewById(R.id.confirmed);
                            final Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            try {
                                // Builds the duration text from the plan's string fields.
                                // disconnectTime is in seconds: "5400" gives 1.5 hours and 90
                                // minutes, and s2Hours is rounded to one decimal by
                                // round(h×10)/10, giving "1.5". duration is in hours: "36" gives
                                // 1.5 days, x = 1 and 12 leftover hours, so preciseHours is "12".
                                // A non-numeric value throws and the catch logs it, leaving the
                                // shown confirmation without button listeners.
                                final float seconds = Float.parseFloat(selectedBundleSubscription.disconnectTime);
                                float time2Hours = seconds / 3600;
                                float time2Minutes = seconds / 60;

                                String s2Minutes = String.valueOf(Math.round(time2Minutes));

                                double s2 = ((double) Math.round(time2Hours * 10)) / 10;
                                String s2Hours = String.valueOf(s2);
                                Log.v("Service disconnect_time", "" + s2Hours);

                                float time = Float.parseFloat(selectedBundleSubscription.duration);
                                float timeInDays = time / 24;
                                BigDecimal result = new BigDecimal(timeInDays);

                                int x = (int) timeInDays;
                                String daysString = String.valueOf(x);

                                float timeDiff = timeInDays - (int) timeInDays;

                                float timeInHours = timeDiff * 24;
                                String preciseHours = String.format("%.0f", timeInHours);

                                title.setText(getResources().getString(R.string.userbalance) + " ");
                                userBalance.setText(selectedBundleSubscription.balance + " " + currencyName);
                                oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                                oneTimeText.setVisibility(View.GONE);


                                // A disconnectTime of "0" makes the text come from duration: zero
                                // days gives the permanent-access text, and one day or more with
                                // leftover hours lists both, so "36" reads as 1 day 12 hours.
                                if (selectedBundleSubscription.disconnectTime.equals("0")) {
                                    if ((timeInDays) == 0) {
                                        duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                                    } else if ((timeInDays) < 1) {
                                        duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.hours));
                                    } else if ((timeInDays) >= 1) {
                                        if (timeInHours > 0) {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.days) + " " + preciseHours + " " + getResources().getString(R.string.hours));
                                        } else {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.hours));
                                        }


                                    }

                                } else {
                                    // Otherwise the text comes from disconnectTime alone, whatever
                                    // duration holds. Under one hour it is given in whole minutes
                                    // ("1800" gives 30), and otherwise in hours with one decimal
                                    // ("5400" gives 1.5).
                                    if (selectedBundleSubscription.duration.equals("0")) {
                                        if (time2Hours < 1) {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Minutes + " " + getResources().getString(R.string.minutes));
                                        } else {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Hours + " " + getResources().getString(R.string.hours));
                                        }
                                    } else {
                                        if (time2Hours < 1) {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Minutes + " " + getResources().getString(R.string.minutes));
                                        } else {
                                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Hours + " " + getResources().getString(R.string.hours));
                                        }
                                    }
                                }

                                accessOnce.setVisibility(View.GONE);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                // The purchase is sent only on confirm, and the result arrives in
                                // onResponse under MakeBundlePurchaseTask.requestName.
                                confirmed.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        final MakeBundlePurchaseTask makeBundlePurchaseTask = new MakeBundlePurchaseTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this);
                                        makeBundlePurchaseTask.execute(

                                                new String[]{"bundle_id", bundleId},
                                                new String[]{"balance", selectedBundleSubscription.balance},
                                                new String[]{"duration", selectedBundleSubscription.duration},
                                                new String[]{"disconnect_time", selectedBundleSubscription.disconnectTime},
                                                new String[]{"is_renew", selectedBundleSubscription.isRenew}
                                        );
                                    }

                                });
                            } catch (Exception e) {
                                Log.v("onItemclick", "" + e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                        Log.v("onItemclick", "" + e.getMessage());
                    }

                }

            });

        }
        else{
            AppDialogs.showWifiConnectionDialog(this);
        }

    }

    /**
     * Offers the current service's plans when its limit is reached. The prices come from
     * getServicePricesPlan1. Bundles that contain the service appear as a gallery whose tiles open
     * ShopBundlesDetailsActivity and finish this one. Choosing a price sends
     * MakeServicePurchaseTask, after a confirmation when AppConfig.ZeroSettingTwo is "1".
     */
    void showServiceSubscriptionDialog()
    {
        if (serviceListDialog != null && serviceListDialog.isShowing()) {
            serviceListDialog.dismiss();

        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(dialogView);
        serviceListDialog = builder.create();


        serviceListDialog.setCanceledOnTouchOutside(true);

        serviceListDialog.show();
        ArrayList<BundlePrice> bundlePrices = new ArrayList<BundlePrice>();
        ArrayList<ServicePrice> servicePrices = new ArrayList<ServicePrice>();

        PriceDatabase priceDatabase = new PriceDatabase(this);
        priceDatabase.open();
        servicePrices = priceDatabase.getServicePricesPlan1(currentServiceId);
        serviceSubscriptions.clear();
        serviceSubscriptions.addAll(servicePrices);
        priceDatabase.close();

        final Button packages = (Button) dialogView.findViewById(R.id.subscription);
        final Button subscriptions = (Button) dialogView.findViewById(R.id.package_btn);
        subscriptions.setVisibility(View.GONE);
        final View subscriptionsview = dialogView.findViewById(R.id.subscription_view);
        final View packagesview = dialogView.findViewById(R.id.package_view);
        final LinearLayout subscription_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
        final LinearLayout package_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
        final LinearLayout packages_linearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);
        final TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);
        get_text.setText(getResources().getString(R.string.you_get));

        packages_linearlayout.setVisibility(View.GONE);
        subscription_btn_linearlayout.setVisibility(View.GONE);
        package_btn_linearlayout.setVisibility(View.VISIBLE);
        packages.setText(getResources().getString(R.string.watchnow_limit_reached));
        packages.setTextColor(ContextCompat.getColor(this, R.color.white));
        subscriptions.setTextColor(ContextCompat.getColor(this, R.color.grey));
        subscriptionsview.setVisibility(View.VISIBLE);
        packagesview.setVisibility(View.GONE);
        packagesview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        // Looked up once here and captured through finalSelectedService; its name fills the
        // confirmation text.
        ServiceItem selectedService = null;

        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        selectedService = serviceDao.getServiceById(currentServiceId);
        serviceDao.close();

        final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogtitle);
        dialogTitle.setText(getResources().getString(R.string.watchnow_limit_reached));

        final TextView buyinpackage = (TextView) dialogView.findViewById(R.id.buyinbundle);
        final ListView priceList = (ListView) dialogView.findViewById(R.id.priceslist);
        serviceSubscriptionAdapter = new DurationPricesAdapter(this, serviceSubscriptions, false);
        priceList.setAdapter(serviceSubscriptionAdapter);

        BundleDao bundleDao = new BundleDao(this);
        bundleDao.open();
        // The bundle gallery is shown only when the service belongs to at least one bundle;
        // otherwise the buy-in-bundle label is hidden.
        ArrayList<BundleItem> bundles = bundleDao.getBundlesByService(currentServiceId);
        if (bundles.size() > 0) {
            buyinpackage.setVisibility(View.VISIBLE);
            HorizontalScrollView galleryLayout = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            galleryLayout.setVisibility(View.VISIBLE);
            final LinearLayout linearLayoutGallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
            linearLayoutGallery.removeAllViewsInLayout();

            for (int i = 0; i < bundles.size(); i++) {
                final View view = this.getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                // Each tile's click handler reads the bundle id back from this TextView, so every
                // tile opens its own bundle without capturing the loop index.
                final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);

                bundleId.setText(bundles.get(i).bundleId);
                TextView bundleTitle = (TextView) view.findViewById(R.id.bundlename);


                bundleTitle.setText(bundles.get(i).name);
                final ImageView categoryButton = (ImageView) view.findViewById(R.id.bundlebutton);


                MainActivity.imageLoader.displayImage(bundles.get(i).logo, categoryButton, MainActivity.imageOptions);

                linearLayoutGallery.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the dialog, opens the bundle details with the id under
                        // "bundleid", and finishes this activity.
                        serviceListDialog.dismiss();
                        Bundle b = new Bundle();
                        b.putString("bundleid", bundleId.getText().toString());
                        Intent intent = new Intent(RadioPlayerActivityNew.this, ShopBundlesDetailsActivity.class);
                        intent.putExtras(b);
                        startActivity(intent);
                        finish();
                    }
                });
            }

        } else {
            buyinpackage.setVisibility(View.GONE);
        }
        bundleDao.close();


        final ServiceItem finalSelectedService = selectedService;
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onItemClick(AdapterView<?> a, View view, final int position, long id) {
                // The chosen plan is kept in selectedServiceSubscription, which onResponse reads
                // later for the purchase event.
                serviceListDialog.dismiss();


                selectedServiceSubscription = serviceSubscriptions.get(position);

                if (AppConfig.ZeroSettingTwo.equals("1")) {
                    getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);


                    final AlertDialog.Builder builder = new AlertDialog.Builder(RadioPlayerActivityNew.this);
                    final View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    builder.setView(dialogView);

                    final AlertDialog dialog = builder.create();


                    dialog.setCanceledOnTouchOutside(true);

                    dialog.show();
                    final TextView serviceDescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
                    final TextView selectedServiceName = (TextView) dialogView.findViewById(R.id.name);
                    serviceDescription.setText(getResources().getString(R.string.ServiceName) + " " + finalSelectedService.name + ".");
                    selectedServiceName.setText(R.string.watchnow_limit_reached);
                    final TextView title = (TextView) dialogView.findViewById(R.id.titlee);
                    final TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                    final TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                    final TextView accessOnce = (TextView) dialogView.findViewById(R.id.access_once);
                    accessOnce.setText(getResources().getString(R.string.access_once));
                    final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                    final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
                    final RelativeLayout sharedLinearLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                    sharedLinearLayout.setVisibility(View.GONE);
                    final RelativeLayout autoReneLinearLayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                    final TextView autoRenewPriceLabel = (TextView) dialogView.findViewById(R.id.autorenew_label);
                    final SwitchCompat autoRenewCompat = (SwitchCompat) dialogView.findViewById(R.id.switch1);
                    autoReneLinearLayout.setVisibility(View.GONE);
                    if (AppConfig.HideBalanceFlag.equals("1")) {
                        balance.setVisibility(View.GONE);
                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }


                    final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                    final Button confirmed = (Button) dialogView.findViewById(R.id.confirmed);
                    final Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    // Same duration text as the bundle confirmation. With disconnectTime "900",
                    // time2Hours is 0.25, which is under one hour, so the text uses s2Minutes,
                    // round(15) = "15".
                    final float seconds = Float.parseFloat(selectedServiceSubscription.disconnectTime);
                    float time2Hours = seconds / 3600;
                    float time2Minutes = seconds / 60;

                    String s2Minutes = String.valueOf(Math.round(time2Minutes));

                    double s2 = ((double) Math.round(time2Hours * 10)) / 10;
                    String s2Hours = String.valueOf(s2);
                    Log.v("Service disconnect_time", "" + s2Hours);

                    float time = Float.parseFloat(selectedServiceSubscription.duration);
                    float timeInDays = time / 24;
                    BigDecimal result = new BigDecimal(timeInDays);

                    int x = (int) timeInDays;
                    String daysString = String.valueOf(x);

                    float timeDiff = timeInDays - (int) timeInDays;

                    float timeInHours = timeDiff * 24;
                    String preciseHours = String.format("%.0f", timeInHours);

                    title.setText(getResources().getString(R.string.userbalance) + " ");
                    userBalance.setText(selectedServiceSubscription.balance + " " + currencyName);
                    oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                    oneTimeText.setVisibility(View.GONE);


                    if (selectedServiceSubscription.disconnectTime.equals("0")) {
                        if ((timeInDays) == 0) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                        } else if ((timeInDays) < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.hours));
                        } else if ((timeInDays) >= 1) {
                            if (timeInHours > 0) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.days) + " " + preciseHours + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + daysString + " " + getResources().getString(R.string.hours));
                            }


                        }

                    } else {
                        if (selectedServiceSubscription.duration.equals("0")) {
                            if (time2Hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Minutes + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Hours + " " + getResources().getString(R.string.hours));
                            }
                        } else {
                            if (time2Hours < 1) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Minutes + " " + getResources().getString(R.string.minutes));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + s2Hours + " " + getResources().getString(R.string.hours));
                            }
                        }
                    }

                    accessOnce.setVisibility(View.GONE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    confirmed.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The result arrives in onResponse under
                            // MakeServicePurchaseTask.requestName.
                            final MakeServicePurchaseTask makeServicePurchaseTask = new MakeServicePurchaseTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this,currentServiceId);
                            makeServicePurchaseTask.execute(

                                    new String[]{"service_id", currentServiceId},
                                    new String[]{"duration", selectedServiceSubscription.duration},
                                    new String[]{"balance", selectedServiceSubscription.balance},
                                    new String[]{"disconnect_time", selectedServiceSubscription.disconnectTime},
                                    new String[]{"is_renew", selectedServiceSubscription.isRenew}
                            );
                        }

                    });
                } else {
                    // Direct purchase without confirmation; the request parameters are the same as
                    // on the confirmed path.
                    final MakeServicePurchaseTask makeServiceContentTask = new MakeServicePurchaseTask(RadioPlayerActivityNew.this, RadioPlayerActivityNew.this,currentServiceId);
                    makeServiceContentTask.execute(

                            new String[]{"service_id", currentServiceId},
                            new String[]{"duration", selectedServiceSubscription.duration},
                            new String[]{"balance", selectedServiceSubscription.balance},
                            new String[]{"disconnect_time", selectedServiceSubscription.disconnectTime},
                            new String[]{"is_renew", selectedServiceSubscription.isRenew});


                }

            }
        });

    }




    /**
     * Saves the id of the channel at currentIndex under "lastchannelname", the key initPlaylist
     * reads to restore the channel, and apply writes it in the background. An out-of-range index
     * or a null channel list throws and is only logged.
     */
    public void saveLastChannel()
    {
        try {
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("lastchannelname", channels.get(currentIndex).id);
            editor.apply();
            String savedChannelId=    preferences.getString("lastchannelname","");


            Log.v("lastradiochannelname",lastChannelName +" "+ currentIndex);
        }
        catch(Exception e)
        {
            Log.v("SavingLastChannelIndex Ex",""+e.getMessage());
        }
    }

    /**
     * Overrides the locale of this activity's resources with the given language code, lowercased,
     * so later getString calls use it. API 17 and up use Configuration.setLocale, and older
     * versions set the locale field. It is reapplied in onStart, onPause and the notification
     * receiver.
     */
    public void setLanguage(String language)
    {
        final Resources resources=getResources();
        final DisplayMetrics metrics=resources.getDisplayMetrics();
        final Configuration configuration=resources.getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(new Locale(language.toLowerCase()));}
        else{
            configuration.locale=new Locale(language.toLowerCase());
        }
        resources.updateConfiguration(configuration,metrics);


    }
     /**
      * Slides the channel list down, hides it and clears isChannelListOpen.
      */
     void hideChannelList() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        channelListView.startAnimation(slideDownAnimation);
        channelListView.setVisibility(View.GONE);
        isChannelListOpen = false;
    }

    /**
     * Shown by displayErrorMessage after the automatic retries; showing it stops the service, and
     * touching outside does not close it. Its buttons skip to the next channel, retry the current
     * one with a fresh budget, or finish the given activity. A cancel by the back key only hides
     * the spinner.
     */
    @SuppressLint("InflateParams")
    public  void showErrorDialog(Activity activity)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.watchnow_display_error, null);
        builder.setView(dialogView);

        errorDialog = builder.create();


        errorDialog.setCanceledOnTouchOutside(false);

        errorDialog.show();

        TextView textView=(TextView) dialogView.findViewById(R.id.icon_type_description);
        textView.setText(R.string.something_goes_wrong);
        Button retry=(Button)dialogView.findViewById(R.id.retry);
        Button next=(Button)dialogView.findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
         next.setText(R.string.next);

        Button cancel=(Button)dialogView.findViewById(R.id.cancel);
        retry.setText(R.string.retry);
        stopBackgroundService();

        // Same channel switch as the main next button, with the shared one-second debounce in
        // front.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();


                errorDialog.dismiss();

                retryCount = 0;
                isChannelChanged = true;
                if (currentIndex + 1 < channels.size()) {
                    currentIndex++;

                } else {
                    currentIndex = 0;
                }

                SharedPreferences.Editor editor=preferences.edit();
                editor.putString(AppConfig.RadioLinkKey,channels.get(currentIndex).radioUrl);
                editor.apply();

                currentServiceId = channels.get(currentIndex).id;
                currentChannel.id = currentServiceId;
                currentChannel.logo = channels.get(currentIndex).logo;
                currentChannel.name = channels.get(currentIndex).name;
                currentChannel.radioUrl =channels.get(currentIndex).radioUrl;
                currentChannel.isRadio =channels.get(currentIndex).isRadio;

                if(isChannelListOpen) {
                    hideChannelList();
                }
                if(!channels.get(currentIndex).isRadio.equals("2"))
                {
                    fillView();
                }
                channelAdapter.notifyDataSetChanged();
                saveLastChannel();

                launchPlayerForChannel();

            }
        });
        // Retry stops the service and records STOPPED before startPlayer, so a same-channel start
        // reads STOPPED and sends a fresh play intent.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                retryCount = 0;
                try {
                    stopBackgroundService();
                    playbackStatus = "PlaybackStatus_STOPPED";
                    savePlaybackStatus();
                }
                catch(Exception e)
                {
                    Log.v("exx",""+e.getMessage());
                }

                startPlayer();
            }
        });
        cancel.setText(R.string.options_exit);

        // The cancel button is relabelled as exit and finishes the activity passed in.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                activity.finish();
            }
        });


        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                errorDialog.dismiss();
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }
    /**
     * EventBus subscriber for playback status strings; with the default thread mode it runs on the
     * thread that posts. Each known status updates isLoading, the spinner and the stop button. The
     * status is then stored, the sub-player shown unless loading, the play/pause icon set, and the
     * status persisted.
     */
    @Subscribe
    public void onPlaybackStatusChanged(String status) {
        // known statuses are replaced by the literal so the reference checks below match
        switch (status) {
            case "PlaybackStatus_PLAYING":
                isLoading=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                status = "PlaybackStatus_PLAYING";
                break;
            case "PlaybackStatus_PAUSED":
                isLoading=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                status = "PlaybackStatus_PAUSED";

                break;
            case "PlaybackStatus_STOPPED":
                isLoading=false;
                loadingIndicator.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                status = "PlaybackStatus_STOPPED";
                break;
            case "PlaybackStatus_LOADING":
                isLoading=true;
                loadingIndicator.setVisibility(View.VISIBLE);
                subPlayerLayout.setVisibility(View.GONE);
                status = "PlaybackStatus_LOADING";
                break;
            // IDLE during a load counts as a failure and goes to the retry path; otherwise the
            // playlist and screen are rebuilt from the database.
            case "PlaybackStatus_IDLE":
                if(isLoading)
                {
                    displayErrorMessage();
                }

                else{
                     loadingIndicator.setVisibility(View.GONE);
                       initPlaylist();
                       fillView();
                    status = "PlaybackStatus_IDLE";
                }
                 break;
            // After an error isLoading is left true, so an IDLE that follows is also treated as a
            // failure: ERROR then IDLE makes two displayErrorMessage calls and uses two retries.
            case "PlaybackStatus_ERROR":
                        loadingIndicator.setVisibility(View.GONE);
                        errorMessageView.setText("Service not working");
                        errorMessageView.setVisibility(View.GONE);
                        displayErrorMessage();
                        isLoading=true;
                stopButton.setEnabled(true);
                status = "PlaybackStatus_ERROR";
                break;
            // Unknown strings change nothing in the switch but are still stored as playbackStatus
            // and saved below.
            default:
                break;
        }
        playbackStatus = status;
        // The sub-player stays hidden only during LOADING.
        if (!playbackStatus.equals("PlaybackStatus_LOADING")) {
            subPlayerLayout.setVisibility(View.VISIBLE);
        }

        // Only PLAYING shows the pause icon; every other status shows play.
        if(playbackStatus == "PlaybackStatus_PLAYING") {
            playPauseButton.setImageResource(R.drawable.pause);
        }
        else if(playbackStatus == "PlaybackStatus_PAUSED") {
            playPauseButton.setImageResource(R.drawable.play);
        }
        else{
            playPauseButton.setImageResource(R.drawable.play);
        }
       savePlaybackStatus();
    }


    /**
     * These three callbacks are empty; audio and decoder errors get no handling in this activity.
     */
    @Override
    public void onAudioTrackInitializationError(final AudioTrack.InitializationException e) {

    }

    @Override
    public void onAudioTrackWriteError(final AudioTrack.WriteException e) {

    }

    @Override
    public void onDecoderInitializationError(final MediaCodecRenderer.DecoderInitializationException e) {

    }
    /**
     * Asks MyService to pause by delivering an intent with the action "PlaybackStatus_PAUSED". On
     * Android 8.0 and later startForegroundService is used, which requires the service to call
     * startForeground shortly after it starts.
     */
    public void pauseBackgroundService()
    {
        try {

            Intent startIntent = new Intent(this, MyService.class);
            startIntent.setAction("PlaybackStatus_PAUSED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }

        }
        catch(Exception e)
        {
            Log.v("pausePlayBackgroundService Ex",""+e.getMessage());
        }

    }

    /**
     * Persists playbackStatus under RadioPlayerStatusKey, where startPlayer reads it back to
     * decide what to do for an unchanged channel. It uses the preferences field, so it cannot run
     * before onCreate has set it.
     */
    public void savePlaybackStatus()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConfig.RadioPlayerStatusKey, playbackStatus);
        editor.apply();
    }


    /**
     * Same delivery as pauseBackgroundService with the action "PlaybackStatus_PLAYING", the only
     * place in this activity that sends the play action.
     */
    public void startPlayBackgroundService()
    {
        try {
            Intent startIntent = new Intent(this, MyService.class);
            startIntent.setAction("PlaybackStatus_PLAYING");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }

        }
        catch(Exception e)
        {
            Log.v("startPlayBackgroundService Ex",""+e.getMessage());
        }

    }

    /**
     * Hands the current channel to the service. The name, logo and link come from currentChannel
     * and are saved to preferences, then read back, so an unnamed channel leaves the previously
     * saved ones in force. A channel different from lastPlayedServiceId is (re)started. For the
     * same channel the saved status decides: playing sends a play intent only if the service is
     * not running, loading just shows the spinner, and paused, stopped, idle or error send a play
     * intent.
     */
    void startPlayer()
    {
        try {
            // Read before anything is sent, so the same-channel branch below reacts to the last
            // status the activity saved.
            playbackStatus = preferences.getString(AppConfig.RadioPlayerStatusKey,"");
            currentServiceSubtitle = "";
            currentServiceName = currentChannel.name;
            currentServiceLogo = currentChannel.logo;
            radioUrl = currentChannel.radioUrl;
            Log.v("Radiourl1" ,"" + radioUrl);
            // Only a named channel overwrites the saved title, logo and link; the subtitle is
            // stored as empty.
            if (!currentServiceName.equals("")) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfig.RadioSubtitleTitleKey,
                        currentServiceSubtitle);
                editor.putString(AppConfig.RadioTitleKey,
                        currentServiceName);
                editor.putString(AppConfig.RadioLogoKey,
                        currentServiceLogo);
                editor.putString(AppConfig.RadioLinkKey,
                        radioUrl);
                editor.apply();
            }
            currentServiceSubtitle = preferences.getString(AppConfig.RadioSubtitleTitleKey,
                    "");
            currentServiceName = preferences.getString(AppConfig.RadioTitleKey,
                    "");
            currentServiceLogo = preferences.getString(AppConfig.RadioLogoKey,
                    "");
            radioUrl = preferences.getString(AppConfig.RadioLinkKey,
                    "");
            Log.v("Radiourl11" ,"" + radioUrl);
            channelNameView.setText(currentServiceName);


            // Because lastPlayedServiceId is static, an activity recreated on the channel already
            // sent to the service skips this branch and does not restart the stream.
            if(!lastPlayedServiceId.equals(currentServiceId))
            {
                lastPlayedServiceId = currentServiceId;
                // A running service just receives the new play intent; otherwise a stop is issued
                // before the start.
                if (isServiceRunning()) {
                    startPlayBackgroundService();
                }
                else {
                    stopBackgroundService();
                    startPlayBackgroundService();
                }
                // The new channel is saved and isChannelChanged cleared once the service has been
                // told.
                saveLastChannel();
                isChannelChanged = false;
                Log.v("Radio link" ,"" + preferences.getString(AppConfig.RadioLinkKey,
                        ""));

            }
            else if (lastPlayedServiceId.equals(currentServiceId))
            {
                // A playing status resends play only when the service is no longer running, so a
                // running stream is not interrupted.
                if (playbackStatus.equals("PlaybackStatus_PLAYING")) {
                    if (!isServiceRunning()) {
                        startPlayBackgroundService();
                    }

                    playPauseButton.setImageResource(R.drawable.pause);
                    loadingIndicator.setVisibility(View.GONE);

                }
                else if (playbackStatus.equals("PlaybackStatus_PAUSED")) {
                    playPauseButton.setImageResource(R.drawable.play);
                    startPlayBackgroundService();
                    loadingIndicator.setVisibility(View.GONE);
                }
                else if (playbackStatus.equals("PlaybackStatus_STOPPED")) {
                    startPlayBackgroundService();

                    playPauseButton.setImageResource(R.drawable.play);
                    loadingIndicator.setVisibility(View.GONE);
                }

                else if (playbackStatus.equals("PlaybackStatus_IDLE")) {
                    startPlayBackgroundService();

                    playPauseButton.setImageResource(R.drawable.play);
                    loadingIndicator.setVisibility(View.GONE);
                }
                else if (playbackStatus.equals("PlaybackStatus_ERROR")) {

                    startPlayBackgroundService();

                    playPauseButton.setImageResource(R.drawable.play);
                    loadingIndicator.setVisibility(View.GONE);
                }

                else if (playbackStatus.equals("PlaybackStatus_LOADING")) {
                    playPauseButton.setImageResource(R.drawable.pause);
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
                else if(playbackStatus == null) {
                    playPauseButton.setImageResource(R.drawable.pause);
                    loadingIndicator.setVisibility(View.GONE);
                }
                else {
                    playPauseButton.setImageResource(R.drawable.play);
                    loadingIndicator.setVisibility(View.GONE);
                }

            }
            savePlaybackStatus();

            // Logs a viewership event with the saved title, the type "Radio", the currency and the
            // saved "msisdn" value, on every call including same-channel ones.
            AppDialogs.logViewerShipEvent(RadioPlayerActivityNew.this,currentServiceName,"Radio",currencyName,preferences.getString("msisdn",""));
        }
        catch(Exception e)
        {
            Log.v("startPlayerActivity Ex",""+e.getMessage());
        }

    }


    /**
     * Stops MyService with stopService. Unlike pause and play, the action set on the intent never
     * reaches the service, since stopService does not call onStartCommand.
     */
    public void stopBackgroundService()
    {
        try {
            Intent startIntent = new Intent(this, MyService.class);
            startIntent.setAction("PlaybackStatus_STOPPED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopService(startIntent);
            } else {
                stopService(startIntent);
            }

        }
        catch(Exception e)
        {
            Log.v("stopBackgroundService Ex",""+e.getMessage());
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Only logs the message; recovery is driven by the ERROR status handled in
     * onPlaybackStatusChanged.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.v("onPlayerError" ,"1111" + e.getMessage());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Routes the current channel by its isRadio value, and shows the watch-now item unless the
     * value is "1". Values other than "1", "0" and "" stop the radio service and open
     * VideoPlayerEXOWatchNow for currentServiceId, finishing this activity. For example "2" goes
     * there, while "0" stays here and calls startPlayer with the watch-now item visible. It uses
     * watchNowMenuItem, so onCreateOptionsMenu must have run first.
     */
    void launchPlayerForChannel()
    {
        if (!channels.get(currentIndex).isRadio.equals("1")) {
            watchNowMenuItem.setVisible(true);
        } else {
            watchNowMenuItem.setVisible(false);
        }
        if ((!channels.get(currentIndex).isRadio.equals("1")) && (!channels.get(currentIndex).isRadio.equals("0")) && (!channels.get(currentIndex).isRadio.equals(""))) {
            Intent startIntent = new Intent(RadioPlayerActivityNew.this, MyService.class);
            startIntent.setAction("PlaybackStatus_STOPPED");
            stopService(startIntent);


            Intent intent = new Intent(this, VideoPlayerEXOWatchNow.class);
            intent.putExtra("serviceid", currentServiceId);
            startActivity(intent);
            finish();
        } else {
            startPlayer();
        }
    }

    @Override
    public void finish() {
        Log.v("finish1" ,"1");
        super.finish();
    }

    /**
     * Handles purchase results, told apart by the request name. For a service, a 200 body whose
     * status is not "Failed" carries the stream link in "msg" and maybe "radio_url". These are
     * stored in ServiceDao, the full service record is read back into a new playlist item, and the
     * playlist, saved channel and screen are rebuilt before playback restarts. 401 leads to the
     * logout dialog, 400 and 500 to a server-issue message, 403 to the no-balance message, and any
     * other code to the not-connected message.
     */
    @Override
    public void onResponse(String action,int responseCode,String response) {
        if(action.equals(MakeServicePurchaseTask.requestName)) {
            try {
                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject info = new JSONObject(response);
                        // A body without "status" leaves everything unchanged and shows nothing.
                        if(!info.isNull("status")) {

                            if (info.getString("status").equals("Failed")) {
                                AppDialogs.showInfoDialog(this, "Failed", info.getString("msg"));

                            }
                            else {

                                ServiceDao serviceDao = new ServiceDao(this);

                                serviceDao.open();

                                // Only the id, link and optional radio URL are set here; the name,
                                // logo and isRadio of the playlist item come from the record read
                                // back after insertService.
                                final ServiceItem service = new ServiceItem();

                                service.serviceId = currentServiceId;

                                service.link = info.getString("msg");
                                if(!info.isNull("radio_url")) {
                                    service.radioUrl = info.getString("radio_url");
                                }

                                serviceDao.insertService(service);


                                ServiceItem serviceItem =serviceDao.getServiceById(currentServiceId);
                                serviceDao.close();

                                ChannelDatabase channelDatabase=new ChannelDatabase(this);
                                channelDatabase.open();

                                PlaylistItem playlistItem=new PlaylistItem();

                               playlistItem.id=currentServiceId;

                               playlistItem.name=serviceItem.name;

                               playlistItem.url=serviceItem.link;

                               playlistItem.logo=serviceItem.logo;

                                playlistItem.isRadio=serviceItem.isRadio;

                               playlistItem.radioUrl=serviceItem.radioUrl;

                                channelDatabase.insertPlaylistItem(playlistItem);

                                channelDatabase.close();

                                // Rebuilding the playlist after the insert makes channels include
                                // the bought service and points currentIndex at currentServiceId
                                // before saveLastChannel stores it.
                                initPlaylist();

                                saveLastChannel();

                                fillView();

                                ServiceDao serviceDao2 = new ServiceDao(this);

                                serviceDao2.open();


                                ServiceItem serviceItem1 = serviceDao2.getServiceById(currentServiceId);

                                serviceDao2.close();
                                // The amount logged is the balance of the plan picked in the
                                // dialog, held in selectedServiceSubscription.
                                AppDialogs.logPurchaseEvent(this,currentServiceId,serviceItem1.name,currencyName,"",preferences.getString("msisdn", ""), selectedServiceSubscription.balance);
                                startPlayer();
                            }

                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue)
                            , getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 403) {
                    AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title),
                            AppDialogs.getNoBalanceMessage(this, countryName, operatorName));
                } else if (responseCode == 409) {

                    // A 409 stores the same link and playlist entry as a success but does not
                    // rebuild the screen or restart playback; it only shows the already-owned
                    // message.
                    if (!response.equals("")) {
                        JSONObject info = new JSONObject(response);

                        ServiceDao serviceDao = new ServiceDao(this);

                        serviceDao.open();

                        final ServiceItem service = new ServiceItem();

                        service.serviceId = currentServiceId;

                        service.link = info.getString("msg");

                        if(!info.isNull("radio_url")) {
                            service.radioUrl = info.getString("radio_url");
                        }

                        serviceDao.insertService(service);

                        ServiceItem serviceItem =serviceDao.getServiceById(currentServiceId);

                        serviceDao.close();

                        ChannelDatabase channelDatabase=new ChannelDatabase(this);
                        channelDatabase.open();

                        PlaylistItem playlistItem =new PlaylistItem();

                        playlistItem.id=currentServiceId;

                        playlistItem.name=serviceItem.name;

                        playlistItem.url=serviceItem.link;

                        playlistItem.logo=serviceItem.logo;

                        playlistItem.isRadio=serviceItem.isRadio;

                        playlistItem.radioUrl=serviceItem.radioUrl;

                        channelDatabase.insertPlaylistItem(playlistItem);

                        channelDatabase.close();

                    }
                    AppDialogs.showInfoDialog(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } else {

                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.not_connected, operatorName)

                            , getResources().getString(R.string.please_go_to_settings_and_connect, operatorName));

                }
            } catch (Exception e) {
                Log.v("Exception",e.getMessage());
            }
        }
        else if(action.equals(MakeBundlePurchaseTask.requestName)) {
            try {
                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject info = new JSONObject(response);
                        // On a bundle success the bundle and its services are unlocked, the videos
                        // of its "vod" services are marked unlocked, and the playlist is replaced
                        // by the services in the "msg" array.
                        if(!info.isNull("status")) {
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            bundleDao.unlock(bundleId);
                            bundleDao.close();
                            ServiceDao serviceDao = new ServiceDao(this);
                            serviceDao.open();


                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.open();
                            VideoItem video = new VideoItem();
                            serviceDao.unlockBundleServices(bundleId);
                            // Video updates run in their own try, so a failure there is logged and
                            // the playlist replacement still happens.
                            try {
                                //updating the videos
                                ArrayList<ServiceItem> serviceItems = serviceDao.getServicesByBundleId(bundleId);

                                for (int i = 0; i < serviceItems.size(); i++) {


                                    ServiceItem service = serviceItems.get(i);
                                    if (service.type.equals("vod")) {
                                        service.serviceId = serviceItems.get(i).serviceId;
                                        ArrayList<VideoItem> videos = serviceDao.getVideosByServiceId(service.serviceId);

                                        for (int j = 0; j < videos.size(); j++) {
                                            video = videos.get(j);
                                            video.status = "unlocked";
                                            videoDatabase.updateStatusAndHotNew(video);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                Log.v("Exc", "" + e.getMessage());
                            }
                            serviceDao.close();
                            videoDatabase.close();


                            JSONArray jsonArray = info.getJSONArray("msg");
                            ChannelDatabase channelDatabase = new ChannelDatabase(this);
                            channelDatabase.open();

                            // deleteAll empties the playlist before the server's list is inserted,
                            // so channels missing from the response disappear and initPlaylist may
                            // fall back to the saved channel or to index 0.
                            channelDatabase.deleteAll();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject service_object = jsonArray.getJSONObject(i);


                                final PlaylistItem playlistItem = new PlaylistItem();

                                playlistItem.id = service_object.getString("service_id");
                                playlistItem.name = service_object.getString("service_name");

                                playlistItem.url = service_object.getString("url");
                                playlistItem.logo = service_object.getString("logo");

                                // radio_url and is_radio are optional per entry; absent ones keep
                                // the PlaylistItem defaults.
                                if (!service_object.isNull("radio_url")) {
                                    playlistItem.radioUrl = service_object.getString("radio_url");
                                }

                                if (!service_object.isNull("is_radio")) {
                                    playlistItem.isRadio = service_object.getString("is_radio");
                                }


                                // Status 0 makes the adapter draw these rows with the plain
                                // layout.
                                playlistItem.status = 0;
                                channelDatabase.insertPlaylistItem(playlistItem);
                            }
                            channelDatabase.close();

                            SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE).edit();
                // The balance is stored only when AppConfig.HideBalanceFlag is not "1", while the
                // expiry from "expires" is stored in both cases.
                if(!AppConfig.HideBalanceFlag.equals("1")) {
                    editor.putString("balance", info.getString("balance"));
                }
                            editor.putString("expirydate", info.getString("expires"));

                            editor.apply();

                            initPlaylist();

                            saveLastChannel();
                            fillView();

                            BundleDao bundleDao1 = new BundleDao(this);
                            bundleDao1.open();
                            BundleItem bundleItem = bundleDao1.getBundleById(bundleId);
                            bundleDao1.close();

                            // The purchase event uses the bundle's name and the amount of the plan
                            // chosen in selectedBundleSubscription.
                            AppDialogs.logPurchaseEvent(this,bundleId,bundleItem.name, currencyName,"",preferences.getString("msisdn", ""),selectedBundleSubscription.balance);
                            startPlayer();


                        }

                    }
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue)
                            , getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 403) {
                    AppDialogs.showInfoDialog(this, getResources().getString(R.string.no_balance_title),
                            AppDialogs.getNoBalanceMessage(this, countryName, operatorName));
                } else if (responseCode == 409) {

                } else {

                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.not_connected, operatorName)

                            , getResources().getString(R.string.please_go_to_settings_and_connect, operatorName));

                }
            } catch (Exception e) {
                Log.v("Exception",""+e.getMessage());
            }
        }
    }

    /**
     * Back first closes an open channel list and only otherwise leaves the activity; in both cases
     * retries are reset and the spinner hidden.
     */
    @Override
    public void onBackPressed() {

        retryCount = 0;
        if(isChannelListOpen) {

            hideChannelList();
        }
        else {
            super.onBackPressed();

        }
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Sets up the screen in this order: preferences and the saved link, the layout and language,
     * and the intent extras ("serviceid", "from_radio_shop", "bundleid", "from_bundle"). Then come
     * the operator, country and currency names used in dialogs, the toolbar, the spinner animation
     * and the views. Playback is not started here; onResume does that once the receivers are
     * registered.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // Seeding radioUrl here lets the connectivity receiver keep the saved link, since it fills
        // radioUrl only when empty.
        radioUrl = preferences.getString(AppConfig.RadioLinkKey,"");

        setContentView(R.layout.activity_radio_player);
        setLanguage(preferences.getString(AppConfig.LanguagesKey, ""));
        try {
            intentExtras = getIntent().getExtras();
            if (intentExtras != null) {

                // Defaults to "" when the extra is absent, which makes the connectivity receiver
                // use the saved channel instead.
                currentServiceId= intentExtras.getString("serviceid", "");

            }
            if(intentExtras!=null) {
                if (intentExtras.containsKey("from_radio_shop")) {
                    fromShop = intentExtras.getString("from_radio_shop");
                }
            }

            if(intentExtras!=null)
            {
                if(intentExtras.containsKey("bundleid")) {
                    bundleId = intentExtras.getString("bundleid");
                }

            }
            if(intentExtras!=null)
            {
                if(intentExtras.containsKey("from_bundle")) {
                    fromBundle= intentExtras.getString("from_bundle");
                }

            }
            operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
            countryName= preferences.getString(AppConfig.CountryNameKey,"");
            currencyName = AppDialogs.getCurrencyName(this, countryName,operatorName);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(RadioPlayerActivityNew.this, R.drawable.ic_arrow));
            // The toolbar arrow behaves like the back key; if that throws, the activity is
            // finished directly.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {


                    onBackPressed();
                }
                catch (Exception ex){
                finish();
                       Log.v("Toolbar EX",""+ex.getMessage());
                }
                }});


            loadingIndicator = (ImageView) findViewById(R.id.executing);
            AppDialogs.startLoadingAnimation(this, loadingIndicator);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The logo takes half the screen width and is 1.4 times as tall: on a 1080-pixel-wide
            // display it is 540 by 756 pixels.
            int width = displayMetrics.widthPixels/2;
            int height = (int) (1.4*width);
            serviceImageView = (ImageView) findViewById(R.id.serviceimage);
            serviceImageView.getLayoutParams().width = width;
            serviceImageView.getLayoutParams().height = height;
            serviceIdView = (TextView) findViewById(R.id.serviceid);
            serviceNameView = (TextView) findViewById(R.id.service_name);
            serviceNameView.setVisibility(View.GONE);
            backgroundImageView = (ImageView) findViewById(R.id.serviceimagebackground);
            backgroundImageView.setVisibility(View.GONE);
            channelsLayout = (LinearLayout) findViewById(R.id.layout_channels);
            startButton = (ImageButton) findViewById(R.id.starttheplay);
            stopButton = (ImageButton) findViewById(R.id.stop);
            previousButton = (ImageButton) findViewById(R.id.previeous);
            nextButton = (ImageButton) findViewById(R.id.forward);
            playPauseButton = (ImageButton) findViewById(R.id.playTrigger);
            channelNameView = (TextView) findViewById(R.id.name);
            subPlayerLayout = (RelativeLayout) findViewById(R.id.sub_player);
            // Moves the control bar above its sibling views so the logo and list do not cover it.
            subPlayerLayout.bringToFront();
            openChannelsButton = (ImageButton) findViewById(R.id.open_channels);
            channelListView = (ListView) findViewById(R.id.sidemenulist_portrait);
            errorMessageView = (TextView) findViewById(R.id.error_message);

            // Toggles the channel list only while a network is available; offline it shows the
            // Wi-Fi dialog instead.
            openChannelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppDialogs.isNetworkAvailable(RadioPlayerActivityNew.this)) {
                        channelListView.invalidateViews();
                        if (!isChannelListOpen) {
                            showChannelList();
                        } else if (isChannelListOpen) {
                            hideChannelList();
                        }
                    } else {

                        AppDialogs.showWifiConnectionDialog(RadioPlayerActivityNew.this);
                    }

                }
            });



        }
        catch(Exception e)
        {
            Log.v(""+RadioPlayerActivityNew.class.getName(),e.getMessage());
        }
    }

    /**
     * Inflates the watch-now item and keeps it for launchPlayerForChannel. It is visible when the
     * current channel's isRadio is not "1", and hidden while channels has not been loaded yet.
     * Returning true keeps the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try {

            getMenuInflater().inflate(R.menu.radio_player_watchnowicon, menu);
            watchNowMenuItem = menu.findItem(R.id.watchnow);

            if ((channels != null) && (!channels.get(currentIndex).isRadio.equals("1"))) {
                watchNowMenuItem.setVisible(true);
            } else {
                watchNowMenuItem.setVisible(false);
            }

        }
        catch(Exception e)
        {
            Log.v("Radio Act Ex",""+e.getMessage());
        }
        return true;
    }

    /**
     * Closes the error dialog and releases the service receiver and the service binding; each step
     * is wrapped so a failure is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(errorDialog!=null&&errorDialog.isShowing())
            {
                loadingIndicator.setVisibility(View.GONE);
                errorDialog.dismiss();
            }
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            try {
                radioService.unbindFromService();
            }
            catch(Exception e)
            {
                Log.v("unbind Service",""+e.getMessage());
            }
        }
        catch(Exception e)
        {
            Log.v("unbind",""+e.getMessage());
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            // Watch-now stops the radio service, hands the current service id to
            // VideoPlayerEXOWatchNow, and finishes this activity.
            if (item.getItemId() == R.id.watchnow) {


                Intent startIntent = new Intent(RadioPlayerActivityNew.this, MyService.class);
                startIntent.setAction("PlaybackStatus_STOPPED");
                stopService(startIntent);

                Intent intent = new Intent(this, VideoPlayerEXOWatchNow.class);
                intent.putExtra("serviceid",currentServiceId );
                startActivity(intent);
                finish();
                return true;
            }

        }
        catch(Exception e)
        {
            Log.v("onOptionsItemSelected ex",""+e.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Unregisters the receivers registered in onResume. Each unregister must pair with
     * a registration.
     */
    @Override
    protected void onPause() {
        // The error dialog is closed and retries reset, so a failure after returning starts with
        // the full budget.
        try {
            if(errorDialog!=null&&errorDialog.isShowing())
            {
                loadingIndicator.setVisibility(View.GONE);
                errorDialog.dismiss();
            }
            retryCount = 0;
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(notificationReceiver);
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            setLanguage(preferences.getString(AppConfig.LanguagesKey, ""));
            super.onPause();
        }
        catch(Exception e)
        {
            Log.v("onPause Ex",""+e.getMessage());
        }
    }

    /**
     * Registers the three receivers, closes any purchase dialog left open and rebinds the service.
     * It then restores the saved title and link, refreshes the screen and starts the player.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        try {

            //Service Broadcast
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RADIO_BROADCAST_ACTION);
            localBroadcastManager.registerReceiver(serviceReceiver, intentFilter);
            //Connectivity Broadcast
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectivityReceiver, connectivityFilter);
            //Notification Broadcast
            IntentFilter filter = new IntentFilter();
            filter.addAction("Action");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the limit handler.
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            if (serviceListDialog != null && serviceListDialog.isShowing()) {
                serviceListDialog.dismiss();

            }
            if (bundleDialog != null && bundleDialog.isShowing()) {

                bundleDialog.dismiss();
            }
            if(bundleListDialog != null && bundleListDialog.isShowing()) {
                bundleListDialog.dismiss();
            }
            if(spareDialog != null && spareDialog.isShowing()) {
                spareDialog.dismiss();
            }
            // Unbind and bind sit in their own try, so a failure there is logged and the rest of
            // onResume still runs.
            try {
                if (radioService != null) {
                    radioService.unbindFromService();
                }
                radioService.bindToService();
            } catch (Exception e) {
                Log.v("onResume1111", "onResume" + e.getMessage());
            }
            currentServiceSubtitle = preferences.getString(AppConfig.RadioSubtitleTitleKey, "");
            currentServiceName = preferences.getString(AppConfig.RadioTitleKey, "");
            currentServiceLogo = preferences.getString(AppConfig.RadioLogoKey, "");
            radioUrl = preferences.getString(AppConfig.RadioLinkKey, "");
            if (!currentServiceName.equals("")) {
                currentServiceSubtitle = preferences.getString(AppConfig.RadioSubtitleTitleKey, "");
                currentServiceName = preferences.getString(AppConfig.RadioTitleKey, "");
                currentServiceLogo = preferences.getString(AppConfig.RadioLogoKey, "");
                radioUrl = preferences.getString(AppConfig.RadioLinkKey, "");
                Log.v("Radiourl111", "" + radioUrl);
                channelNameView.setText(currentServiceName);
            }
            // fillView comes first because it reloads currentChannel by currentServiceId, and
            // startPlayer takes the name, logo and link from it.
            fillView();
            startPlayer();
            }
            catch(Exception e)
            {
                Log.v("onResume", "onResume" + e.getMessage());
            }

    }
    @Override
    protected void onStart()
    {
        try {
            super.onStart();
            // Registration here pairs with the unregistration in onStop, so status events reach
            // onPlaybackStatusChanged only while the activity is started.
            EventBus.getDefault().register(this);
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            setLanguage(preferences.getString(AppConfig.LanguagesKey, ""));
            Log.v("onStartc", "");
        }
        catch(Exception e)
        {
            Log.v("onStart Ex",""+e.getMessage());

        }

    }

    @Override
    protected void onStop()
    {
        try {
            EventBus.getDefault().unregister(this);
            super.onStop();


        }
        catch(Exception e)
        {
            Log.v("onStop Ex",""+e.getMessage());
        }
    }


}
