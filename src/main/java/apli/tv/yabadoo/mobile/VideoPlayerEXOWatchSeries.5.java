package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.DatabaseHelper;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.BundlePrice;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Player activity for series; the method shown builds the purchase flow for the bundle in
 * bundleId.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback,
        QuadStringResultListener, SwipeListener, ResponseListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>,PlayerForwardPreviousInterface{
    public static boolean isStreamFlagS;
    PriceDurationAdapter channelAdapter;
    TextView statusText;
    LinearLayout optionsLayout;
    ImageView thumbnailImage;
    AlertDialog chooserDialog;
    PackageGridAdapter packageAdapter;
    private boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;
    private boolean needRetrySource;
    BundlePrice channelInfo;
    String durationMILLI;
    ArrayList<PackageItem> tvshowItems = new ArrayList<PackageItem>();
    int currentIndex = -1;
    boolean isLoading = false;
    boolean isCasting = false;
    ArrayList<BundlePrice> channelList = new ArrayList<BundlePrice>();
    String bundleId = "";
    ArrayList<PackageType> bundleList = new ArrayList<PackageType>();
    ArrayList<PackageItem> tvshowTrailers = new ArrayList<PackageItem>();
    ArrayList<PackageItem> tvshowEpisodes = new ArrayList<PackageItem>();
    String currency="";

    /**
     * Shows the dialog listing the services and prices of bundleId, then starts a purchase for the
     * price the user picks. Needs a network; without one only the Wi-Fi dialog is shown.
     */
    public void showChannelChooser() {
        if (ChannelUtils.isNetworkAvailable(this)) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            int layout = R.layout.choose_code_activation;
            View dialogView = inflater.inflate(layout, null);
            dialogBuilder.setView(dialogView);
            chooserDialog = dialogBuilder.create();
            // Outside touches must not close the chooser; any cancel finishes the player activity.
            chooserDialog.setCanceledOnTouchOutside(false);

            chooserDialog.show();
            // Cancelling, for example with the back button, leaves the player: without a chosen
            // price there is nothing to watch.
            chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    chooserDialog.dismiss();
                    clearOverlay(VideoPlayerEXOWatchSeries.this);
                    VideoPlayerEXOWatchSeries.this.finish();

                }
            });

            DatabaseHelper db = new DatabaseHelper(VideoPlayerEXOWatchSeries.this);
            db.openDatabase();


            ArrayList<ServiceItem> services = db.getBundleServices(bundleId);

            int n = services.size();
            // With 3 services the title reads the continue_watching_channel text, then 3, then the
            // channels text.
            String bundle_servicesNumberText = getResources().getString(R.string.continue_watching_channel) + " " +
                    n + " " + getResources().getString(R.string.channels);
            TextView serviceNumberTextView = (TextView) dialogView.findViewById(R.id.dialogtitle);
            serviceNumberTextView.setText(bundle_servicesNumberText);
            // The service list is already in memory, so the database can be closed before the
            // views are built from it.
            db.closeDatabase();

            ((TextView) dialogView.findViewById(R.id.buyinbundle)).setVisibility(View.GONE);
            ListView pricelist = (ListView) dialogView.findViewById(R.id.priceslist);

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
            View shopServicesBundleItem;
            ImageView buttonImage;
            TextView buttonName;
            TextView bundleID;

            // Clears items left from an earlier call before the services of this bundle are added.
            gallery.removeAllViewsInLayout();
            // An exception stops adding the remaining services; items already added stay, and the
            // price list below is still built.
            try {
                for (int i = 0; i < services.size(); i++) {
                    shopServicesBundleItem = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);


                    bundleID = (TextView) shopServicesBundleItem.findViewById(R.id.bundleid);
                    bundleID.setText(services.get(i).id);

                    buttonName = (TextView) shopServicesBundleItem.findViewById(R.id.bundlename);
                    buttonName.setText(services.get(i).name);

                    String sny = services.get(i).name;
                    Log.v("services.get(i).name", services.get(i).name + "");
                    buttonImage = (ImageView) shopServicesBundleItem.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.k(services.get(i).imageUrl, buttonImage, MainActivity.imageOptions);
                    gallery.addView(shopServicesBundleItem);


                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", ex.getMessage() + "");
            }

            BundlePriceDao bpd = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bpd.openDatabase();
            ArrayList<BundlePrice> cl = bpd.getBundlePrices(bundleId);


            // The list is cleared and refilled in place so the adapter and the click handler share
            // one list with the prices of the current bundleId.
            channelList.clear();
            channelList.addAll(cl);

            bpd.closeDatabase();
            channelAdapter = new PriceDurationAdapter(this, channelList, false);
            pricelist.setAdapter(channelAdapter);

            pricelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // dismiss() does not run the OnCancelListener, so picking a price closes
                        // the chooser without finishing the activity.
                        chooserDialog.dismiss();

                        // position indexes channelList directly, which holds because the adapter
                        // was built on this same list.
                        channelInfo = channelList.get(position);

                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                        bundleDao.openDatabase();
                        BundleItem bundle = bundleDao.getBundle(bundleId);
                        bundleDao.closeDatabase();


                        // Only when this setting is "1" does the user see a confirmation dialog;
                        // otherwise the purchase starts straight away on selection.
                        if (PreferenceKeys.ZeroSettingTwo.equals("1")) {

                            SharedPreferences settings = getSharedPreferences(PreferenceKeys.PreferencesName, 0);

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);

                            LayoutInflater inflater = getLayoutInflater();
                            int layout = R.layout.purchase_confirmation;


                            View dialogView = inflater.inflate(layout, null);
                            dialogBuilder.setView(dialogView);

                            final AlertDialog dialog = dialogBuilder.create();
                            // Tapping outside only closes this confirmation; the chooser is
                            // already dismissed and the activity stays open, and no purchase is
                            // made.
                            dialog.setCanceledOnTouchOutside(true);


                            dialog.show();

                            TextView purchase_bundle_name = (TextView) dialogView
                                    .findViewById(R.id.icon_type_description);
                            String ss = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.ServiceName);
                            purchase_bundle_name.setText(ss + " " + bundle.name + ".");

                            TextView purchase_package_name = (TextView) dialogView
                                    .findViewById(R.id.name);
                            purchase_package_name.setText(R.string.Question1);
                            TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                            TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                            TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                            TextView titleeeee = (TextView) dialogView.findViewById(R.id.duration);
                            TextView tvr = (TextView) dialogView.findViewById(R.id.access_once);
                            tvr.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.access_once));
                            final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogView.findViewById(R.id.warning);
                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);
                            RelativeLayout autorenewcharging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            final SwitchCompat switchCompat = (SwitchCompat) dialogView.findViewById(R.id.switch1);
                            autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                            // renewDisabled is checked before autoRenew: when it is "1" the switch
                            // is hidden and unchecked whatever autoRenew says. The equals calls
                            // run on the fields, so a null value throws into the outer catch.
                            if (channelInfo.renewDisabled.equals("1")) {
                                switchCompat.setVisibility(View.GONE);
                                switchCompat.setChecked(false);
                                autorenew_label.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.not_renewed));
                            } else if (channelInfo.autoRenew.equals("0")) {
                                autorenew_label.setText(VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.not_renewed));
                                autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            } else {
                                autorenewcharging_option_relativelayout.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }

                            // The balance view is shown unless this flag is "1".
                            if (PreferenceKeys.HideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }


                            Button cancel = (Button) dialogView.findViewById(R.id.cancel);

                            Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);


                            // duration is given in hours: split it into whole days and remaining hours
                            float value = Float.parseFloat(channelInfo.duration);
                            // A duration that is not a number throws during parsing; the outer
                            // catch logs it while this dialog is already on screen.
                            value = value / 24;
                            BigDecimal d = new BigDecimal(value);

                            // Math.floor keeps only whole days; for 36 hours value is 1.5 and days
                            // is "1", with the 12 remaining hours carried in tt.
                            String days = String.format("%.0f", Math.floor(value));

                            // Example: 30 hours gives value 1.25, so days is "1" and tt is 0.25 *
                            // 24 = 6, shown as 1 days 6 hours; 48 hours gives value 2 and tt 0,
                            // shown as days only.
                            float tt = value - ((int) value);
                            tt *= 24;

                            // "%.0f" rounds, so float error such as 5.9999995 still prints as 6.
                            String hh = String.format("%.0f", tt);

                            String balance_value = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.userbalance) + " ";

                            titlee.setText(balance_value);
                            titleee.setText(channelInfo.price + " " + currency);

                            titleeee.setText(" " + VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.one_time_access));
                            titleeee.setVisibility(View.GONE);
                            String tNC = "";
                            // A note made only of whitespace is dropped, so no trailing blanks are
                            // added to the validity text.
                            if (!channelInfo.validityNote.trim().isEmpty()) {
                                tNC = channelInfo.validityNote;
                            }


                            // A zero duration hides the validity line instead of showing 0 days.
                            if (value != 0) {
                                // Under one day only hours are shown, since days would be "0"; 12
                                // hours gives value 0.5 and tt 12.
                                if (value < 1) {

                                    String vvv = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                    String hhhh = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.hours);
                                    String valv = vvv + " " + hh + " " + hhhh + " " + tNC;
                                    titleeeee.setText(valv);
                                } else if (value >= 1) {
                                    // A whole number of days leaves tt at 0, and then the hours
                                    // part is left out.
                                    if (tt > 0) {
                                        String vvv = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                        String ddd = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.days);
                                        String hhhh = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.hours);
                                        String valv = vvv + " " + days + " " + ddd + " " + hh + " " + hhhh + " " + tNC;
                                        titleeeee.setText(valv);
                                    } else {
                                        String vvv = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.validity);
                                        String ddd = VideoPlayerEXOWatchSeries.this.getResources().getString(R.string.days);
                                        String valv = vvv + " " + days + " " + ddd + " " + tNC;
                                        titleeeee.setText(valv);
                                    }
                                }
                            } else {
                                titleeeee.setVisibility(View.GONE);
                            }


                            tvr.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    // The switch state is written into channelInfo, the same
                                    // object held in channelList, before the purchase task starts.
                                    if (switchCompat.isChecked()) {
                                        channelInfo.autoRenew = "1";
                                    } else {
                                        channelInfo.autoRenew = "0";
                                    }
                                    dialog.dismiss();
                                    // Parameters are sent as key and value pairs; the price and
                                    // timing come from the selected channelInfo.
                                    new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(
                                            new String[] { "bundle_id", bundleId },
                                            new String[] { "balance", channelInfo.price },
                                            new String[] { "duration", channelInfo.duration },
                                            new String[] { "disconnect_time", channelInfo.disconnectTime }
                                    );


                                }
                            });


                        } else {
                            // Same request as the confirm button sends, but autoRenew keeps the
                            // value loaded with the price.
                            new MakeBundlePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(
                                    new String[] { "bundle_id", bundleId },
                                    new String[] { "balance", channelInfo.price },
                                    new String[] { "duration", channelInfo.duration },
                                    new String[] { "disconnect_time", channelInfo.disconnectTime }
                            );

                        }


                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());

                    }
                }
            });


        } else {

            // No chooser is built here, so the activity stays open behind this dialog.
            ChannelUtils.showWifiConnectionDialog(this);
        }

    }

}
