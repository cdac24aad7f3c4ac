package apli.tv.yabadoo.mobile;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.MakeServicePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.swipe.SwipeListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import models.BundleItem;
import models.ServiceItem;
import models.ServicePrice;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Player activity that also hosts the subscription purchase flow. The prices, bundles, currency
 * and mobile money number fields feed that flow.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        SwipeListener,
        ResponseListener,
        ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener,
        AudioRendererEventListener,
        VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface, PairResultHandler {

    AlertDialog alertDialog;
    TextView labelText;
    DurationPricesAdapter priceAdapter;
    CountDownTimer countDownTimer;
    ServicePrice planItem;
    Button buyButton;
    Toast toast;
    RelativeLayout overlayLayout;
    ImageButton backButton;
    double aspectRatio;
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<>();
    boolean autoplayEnabled = false;
    String serviceId = "";
    ArrayList<ServicePrice> chatUsers = new ArrayList<>();
    boolean controlsLocked = false;
    long retryDelayMs = 1000L;
    String lastUrl = "";
    String currency = "";
    ArrayList<BundleItem> bundles = new ArrayList<>();
    String paymentMode = "";
    String mobileMoneyNumber = "";
    long pauseTime = 0L;
    String serviceDescription = "";

    /**
     * Builds the subscription dialog for serviceId. Its price list comes from PriceDatabase, and
     * bundles, when present, appear as a tappable gallery. Tapping a price either opens a payment
     * confirmation or starts the purchase at once, depending on AppConfig.ZeroSettingTwo.
     */
    void showSubscriptionDialog2() {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        alertDialogBuilderUserInput.setView(view);
        alertDialog = alertDialogBuilderUserInput.create();
        // The price list can be left only by choosing an item or a bundle. The confirmation dialog
        // below can be dismissed by an outside touch.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        ArrayList<ServicePrice> chatUsers2 = new ArrayList<>();
        ArrayList<models.BundleItem> popularMovies = new ArrayList<>();
        PriceDatabase priceDatabase = new PriceDatabase(VideoPlayerEXOWatchNow.this);
        priceDatabase.open();

        chatUsers2 = priceDatabase.getPrices(serviceId);

        // chatUsers is cleared and refilled rather than replaced. The adapter is bound to this
        // list, and onItemClick indexes it by position, so both must see the same rows in the same
        // order.
        chatUsers.clear();
        chatUsers.addAll(chatUsers2);

        // The rows have already been copied into chatUsers, so the database can close before the
        // adapter uses them.
        priceDatabase.close();

        Button subscriptionbtn = (Button) view.findViewById(R.id.subscription);
        Button pckgBtn = (Button) view.findViewById(R.id.package_btn);
        // Only the subscription tab is offered here; the package tab and its layouts stay hidden.
        pckgBtn.setVisibility(View.GONE);

        View subscriptionView = view.findViewById(R.id.subscription_view);
        View packageview = view.findViewById(R.id.package_view);

        LinearLayout packagebtnlayout = (LinearLayout) view.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subscriptionbtnlayout = (LinearLayout) view.findViewById(R.id.subscription_linearlayout);
        LinearLayout packageslayout = (LinearLayout) view.findViewById(R.id.packages_linearlayout);

        TextView getTxt = (TextView) view.findViewById(R.id.get_text);
        getTxt.setText(getResources().getString(R.string.you_get));
        packageslayout.setVisibility(View.GONE);
        packagebtnlayout.setVisibility(View.GONE);
        subscriptionbtnlayout.setVisibility(View.VISIBLE);

        subscriptionbtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        pckgBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
        subscriptionView.setVisibility(View.VISIBLE);
        packageview.setVisibility(View.GONE);

        packageview.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        ServiceDao sDao = new ServiceDao(this);
        sDao.open();
        ServiceItem service = sDao.getService(serviceId);
        sDao.close();
        String purchaseText = getResources().getString(R.string.subscribe_to_access);
        TextView dtitle = (TextView) view.findViewById(R.id.dialogtitle);
        dtitle.setText(purchaseText + " " + service.name);
        TextView descriptions = (TextView) view.findViewById(R.id.buyinbundle);
        final ListView listView = (ListView) view.findViewById(R.id.priceslist);

        priceAdapter = new DurationPricesAdapter(this, chatUsers, false);
        listView.setAdapter(priceAdapter);

        if (bundles.size() > 0) {

            // With bundles but no prices, the text switches to pointing the user at the bundle
            // row. Otherwise the layout's own text stays.
            if (chatUsers.size() <= 0) {
                descriptions.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
            }
            descriptions.setVisibility(View.VISIBLE);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout gallery = (LinearLayout) view.findViewById(R.id.gallery);
            // Clears earlier bundle tiles so a repeated call does not duplicate them.
            gallery.removeAllViewsInLayout();

            for (int i = 0; i < bundles.size(); i++) {

                View convertView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                // Each tile keeps its own final TextView. The click handler reads the bundle id
                // from it, not from the loop index, which cannot be captured.
                final TextView bundleid = (TextView) convertView.findViewById(R.id.bundleid);
                bundleid.setText(bundles.get(i).id);
                TextView name = (TextView) convertView.findViewById(R.id.bundlename);
                name.setText(bundles.get(i).name);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(bundles.get(i).imageUrl, imageView, MainActivity.imageOptions);
                gallery.addView(convertView);

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        try {

                            if (alertDialog != null) {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }

                            final Bundle bundle = new Bundle();
                            bundle.putString("bundleid", bundleid.getText().toString());
                            bundle.putString("opensubscriptiondialog", "1");
                            bundle.putString("service_id", serviceId);

                            Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                            intent.putExtras(bundle);
                            // Hands the chosen bundle, the service and a flag asking the next
                            // screen to open its subscription dialog. finish() then closes the
                            // player, so Back does not return to it.
                            startActivity(intent);

                            finish();

                        } catch (Exception e) {
                            Log.e("Exception", "" + e.getMessage());
                        }
                    }
                });
            }

        } else {

            descriptions.setVisibility(View.GONE);

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {

                    // alertDialog still points to the price list here. It is dismissed before the
                    // field is reassigned to the confirmation dialog, so later dismiss calls close
                    // only the confirmation.
                    if (alertDialog != null) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }

                    // planItem is the element from chatUsers, not a copy. Changes to isRenew on
                    // confirm are kept on that list item.
                    planItem = chatUsers.get(position);

                    // "1" means the user must see payment options. Any other value skips
                    // confirmation and buys with the plan's stored renewal setting and no
                    // payment_mode.
                    if (AppConfig.ZeroSettingTwo.equals("1")) { // if users must see payment options

                        SharedPreferences settings = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        dialogBuilder.setView(dialogLayout);
                        alertDialog = dialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();

                        TextView icon_type_description = (TextView) dialogLayout.findViewById(R.id.icon_type_description);
                        TextView name = (TextView) dialogLayout.findViewById(R.id.name);

                        icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + service.name + ".");
                        name.setText(R.string.Question1);

                        /* Show price details*/
                        TextView balance_text = (TextView) dialogLayout.findViewById(R.id.titlee);
                        TextView price = (TextView) dialogLayout.findViewById(R.id.titleee);
                        TextView description = (TextView) dialogLayout.findViewById(R.id.titleeee);
                        TextView duration = (TextView) dialogLayout.findViewById(R.id.duration);
                        TextView accessonce = (TextView) dialogLayout.findViewById(R.id.access_once);
                        accessonce.setText(getResources().getString(R.string.access_once));

                        TextView balanceword = (TextView) dialogLayout.findViewById(R.id.balance);

                        TextView warningText = (TextView) dialogLayout.findViewById(R.id.warning);

                        final RelativeLayout chargingOptionLayout = (RelativeLayout) dialogLayout.findViewById(R.id.charging_option_relativelayout);
                        chargingOptionLayout.setVisibility(View.GONE);

                        final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) dialogLayout.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) dialogLayout.findViewById(R.id.mobilemoney_checkbox);

                        //Get user preferences
                        String txt_mobilemoneyKey = settings.getString(AppConfig.MobileMoneyKey, "");

                        // Defaults are set before any listener is attached, so no callback runs.
                        // Airtime ("0") starts selected and disabled, so it cannot be unticked
                        // directly.
                        airtimeCheckBox.setChecked(true);
                        mobileMoneyCheckbox.setChecked(false);
                        paymentMode = "0";
                        airtimeCheckBox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);

                        // The mobile money option is offered only when the stored preference is
                        // "1". Otherwise the option row is hidden and airtime stays the mode.
                        if (txt_mobilemoneyKey.equals("1")) {
                            //Show two checkboxes
                            chargingOptionLayout.setVisibility(View.VISIBLE);
                            mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony, mobileMoneyNumber));
                        } else { //Show one checkbox

                            chargingOptionLayout.setVisibility(View.GONE);
                        }

                        // The two checkboxes act as a pair that always has exactly one ticked. The
                        // ticked box is disabled, so the user can only switch by ticking the other
                        // one. An untick that does not match paymentMode is undone.
                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                                if (isChecked) {
                                    paymentMode = "0";
                                    mobileMoneyCheckbox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);
                                } else {
                                    if (paymentMode.equals("0")) {
                                        airtimeCheckBox.setChecked(true);
                                    } else {
                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                    }
                                }
                            }
                        });

                        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);

                                if (isChecked) {
                                    // paymentMode must change before airtime is unticked. That
                                    // untick fires the airtime listener, which then sees "1" and
                                    // leaves airtime unticked and enabled instead of re-ticking
                                    // it.
                                    paymentMode = "1";
                                    airtimeCheckBox.setChecked(false);
                                    mobileMoneyCheckbox.setChecked(true);
                                } else {

                                    if (paymentMode.equals("1")) {
                                        mobileMoneyCheckbox.setChecked(true);
                                    } else {

                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                    }
                                }
                            }
                        });

                        final RelativeLayout autorenew_relativelayout = (RelativeLayout) dialogLayout.findViewById(R.id.autorenew_linearlayout);
                        final TextView autorenew_textView = (TextView) dialogLayout.findViewById(R.id.autorenew_label);
                        final SwitchCompat switch1 = (SwitchCompat) dialogLayout.findViewById(R.id.switch1);
                        autorenew_relativelayout.setVisibility(View.VISIBLE);

                        // A non-renewable plan hides the switch and forces it off, so confirmation
                        // always sends is_renew "0".
                        if (planItem.nonRenewable.equals("1")) {

                            switch1.setVisibility(View.GONE);
                            switch1.setChecked(false);
                            autorenew_textView.setText(getResources().getString(R.string.not_renewed));

                        } else {

                            // For renewable plans the switch starts from the plan's own isRenew
                            // value, and the user may change it.
                            if (planItem.isRenew.equals("0")) {

                                autorenew_textView.setText(getResources().getString(R.string.not_renewed));
                                autorenew_relativelayout.setVisibility(View.VISIBLE);
                                switch1.setChecked(false);

                            } else {

                                autorenew_relativelayout.setVisibility(View.VISIBLE);
                                switch1.setChecked(true);
                            }
                        }

                        if (AppConfig.hideBalanceFlag.equals("1")) {
                            balanceword.setVisibility(View.GONE);
                        } else {
                            balanceword.setVisibility(View.VISIBLE);
                        }

                        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);

                        Button confirmed = (Button) dialogLayout.findViewById(R.id.confirmed);

                        final Button recharge = (Button) dialogLayout.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);

                        // plan duration is given in hours
                        float durationFloat = Float.parseFloat(planItem.duration) / 24;
                        BigDecimal bd = new BigDecimal(durationFloat);
                        String days = String.format("%.0f", Math.floor(durationFloat));
                        float afterDecimalPointf = (float) durationFloat - (int) durationFloat;
                        // The leftover hours come from the fractional day times 24, then rounded
                        // by "%.0f". For example, a fraction of 0.25 gives 6.
                        float hours = afterDecimalPointf * 24;

                        String h = String.format("%.0f", hours);

                        balance_text.setText(getResources().getString(R.string.userbalance) + " ");
                        price.setText(planItem.price + " " + currency);

                        description.setText(" " + getResources().getString(R.string.one_time_access));
                        description.setVisibility(View.GONE);

                        // A zero duration hides the validity line completely.
                        if (durationFloat != 0) {
                            if (durationFloat < 1) {
                                duration.setText(getResources().getString(R.string.validity)
                                        + " " + h + " " + getResources().getString(R.string.hours));
                            } else if (durationFloat >= 1) {
                                if (hours > 0) {
                                    duration.setText(getResources().getString(R.string.validity)
                                            + " " + days + " " + getResources().getString(R.string.days)
                                            + " " + h + " " + getResources().getString(R.string.hours));

                                } else {

                                    duration.setText(getResources().getString(R.string.validity)
                                            + " " + days + " " + getResources().getString(R.string.days));
                                }
                            }
                        } else {
                            duration.setVisibility(View.GONE);
                        }

                        accessonce.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (alertDialog != null) {
                                    if (alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                }
                            }
                        });

                        confirmed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The mode sent is taken from the checkbox state at confirmation
                                // time, not from the last value left by the listeners.
                                if (mobileMoneyCheckbox.isChecked()) {
                                    paymentMode = "1";
                                } else {
                                    paymentMode = "0";
                                }

                                try {

                                    // The switch value is written back onto the plan item, so it
                                    // is sent as is_renew and stays on the item if the user opens
                                    // it again.
                                    if (switch1.isChecked()) {

                                        planItem.isRenew = "1";
                                    } else {

                                        planItem.isRenew = "0";
                                    }

                                    if (alertDialog != null) {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }

                                    // Arguments are key/value pairs. "balance" carries the plan
                                    // price. This path alone adds payment_mode.
                                    new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(
                                            new String[]{"service_id", serviceId},
                                            new String[]{"duration", planItem.duration},
                                            new String[]{"balance", planItem.price},
                                            new String[]{"disconnect_time", planItem.disconnectTime},
                                            new String[]{"is_renew", planItem.isRenew}
                                            , new String[]{"payment_mode", paymentMode});

                                } catch (Exception e) {

                                    Log.e("Exception", "" + e.getMessage());
                                }
                            }
                        });

                    } else {  // use default payment mode

                        // This call sends the same fields without payment_mode and uses isRenew as
                        // stored on the plan.
                        new MakeServicePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", planItem.duration},
                                new String[]{"balance", planItem.price},
                                new String[]{"disconnect_time", planItem.disconnectTime},
                                new String[]{"is_renew", planItem.isRenew});

                    }

                } catch (Exception e) {
                    Log.e("Exception", "" + e.getMessage());
                }
            }
        });
    }

}
