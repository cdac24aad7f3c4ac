package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.ChatAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import apli.tv.yabadoo.servercalls.ResponseListener;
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
import models.BundlePrice;
import models.ChatMessage;
import models.PlaylistItem;
import models.ServiceItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * This activity receives playback, renderer, media source, cast session, swipe, server response
 * and pairing callbacks. It also hosts channel chat rooms and the bundle subscription flow.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener,
        ResponseListener, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface , PairResultHandler{


    XMPPConnection xmppConnection;

    MultiUserChat chatRoom;

    ArrayList<PlaylistItem> channels;

    AnimationDrawable loadingAnimation;

    TextView infoText;

    private TextView bufferText;

    String liveFlag = "";

    /**
     * Index into channels. It selects the chat room and positions both lists.
     */
    int currentIndex = 0;

    LinearLayout sideLayout, channelsLayout;

    LinearLayout controlsLayout2;

    RelativeLayout overlayLayout3;

    ImageButton backButton2;

    Toast toast;

    double savedValue;

    private int displayMode = 2;

    ArrayList<String> channelNames = new ArrayList<String>();

    ChatAdapter chatAdapter;

    ListView channelList,chatList;

    ArrayList<ChatMessage> chatMessages=new ArrayList<ChatMessage>();

    String msisdn = "";

    String bundleId = "";

    boolean chatPending = false;

    String chatMessage = "";

    String lastUrl = "";

    String extraText = "";

    long delayMillis = 1000L;

    long lastTimestamp = 0L;

    ImageView avatarView,dislikeIcon;

    /**
     * Holds whichever dialog was created last, either the price list or the purchase confirmation.
     */
    AlertDialog alertDialog2;

    BundlePrice commentData;

    /**
     * Backing list for the price adapter. Click positions refer to it.
     */
    ArrayList<BundlePrice> packages = new ArrayList<BundlePrice>();

    CountDownTimer hideControlsTimer, castTimer, countDownTimer;

    DurationPriceAdapter groupAdapter;

    String currency = "";

    /**
     * "0" is airtime and "1" is mobile money.
     */
    String paymentMode = "";

    String mobileMoneyNumber = "";

    public void joinRoom() {
        try {
            // Nothing happens until a room exists. The old room is left before the new one is
            // joined, and messages are cleared so the list shows only the new room.
            if (chatRoom != null) {
                if (chatRoom.isJoined()) {
                    chatRoom.leave();
                }

                chatMessages.clear();
                // The room name is the current channel's id with chatMessage appended.
                chatRoom = new MultiUserChat(xmppConnection, channels.get(currentIndex).id + chatMessage);
                chatRoom.join(msisdn);
                chatAdapter.notifyDataSetChanged();
                overlayLayout3.setVisibility(View.GONE);
            }


        } catch (Exception ex) {

            // Join or leave failures are only logged. The overlay then stays as it was.
            Log.v("LeaveJoinRoom Ex", "" + ex.getMessage());
        }

    }

    void showChannelList() {
        sideLayout.setVisibility(View.VISIBLE);
        channelList.setSelection(currentIndex);
        channelList.smoothScrollToPosition(currentIndex);
        chatList.setFastScrollEnabled(true);

        // A list overlay is now open.
        chatPending = true;
    }

    void showRoomList() {

        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), apli.tv.yabadoo.R.anim.channels_portrait_slide_up);
        channelsLayout.startAnimation(aniSlide);

        channelsLayout.setVisibility(View.VISIBLE);
        // The chat list selection reuses the channel index.
        chatList.setSelection(currentIndex);
        chatList.smoothScrollToPosition(currentIndex);

        chatPending = true;
    }

    int attemptCounter = 0;

    public void showSubscriptionDialog() {
        // Without a network, the wifi dialog is shown instead of the subscription dialog.
        if (ChannelUtils.isNetworkAvailable(this)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            LayoutInflater inflator = this.getLayoutInflater();

            View dialogView = inflator.inflate(apli.tv.yabadoo.R.layout.tab_layout_new_subscription, null);

            alertDialog.setView(dialogView);

            alertDialog2 = alertDialog.create();
            // The price list can only be closed by picking a price, unlike the confirmation
            // dialog, which closes on an outside touch.
            alertDialog2.setCanceledOnTouchOutside(false);
            alertDialog2.show();

            //get services
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            ArrayList<ServiceItem> services = serviceDao.getServices(bundleId);

            // The number of services in the bundle is shown as the channel count in the title.
            int interval = services.size();

            Button subscriptionButton = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.subscription);
            Button packageButton = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.package_btn);
            packageButton.setVisibility(View.GONE);
            View subscriptionView = dialogView.findViewById(apli.tv.yabadoo.R.id.subscription_view);
            View packageView = dialogView.findViewById(apli.tv.yabadoo.R.id.package_view);

            LinearLayout temporaryLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.package_btn_linearlayout);
            View subscriptionLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.subscription_linearlayout);
            View packageLayout = dialogView.findViewById(apli.tv.yabadoo.R.id.packages_linearlayout);
            TextView subscriptionLabel = dialogView.findViewById(apli.tv.yabadoo.R.id.get_text);
            subscriptionLabel.setText(getResources().getString(apli.tv.yabadoo.R.string.you_get));
            packageLayout.setVisibility(View.GONE);
            temporaryLayout.setVisibility(View.GONE);
            subscriptionLayout.setVisibility(View.VISIBLE);
            subscriptionButton.setTextColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.white));
            packageButton.setTextColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.grey));
            subscriptionView.setVisibility(View.VISIBLE);
            packageView.setVisibility(View.GONE);
            packageView.setBackgroundColor(ContextCompat.getColor(this, apli.tv.yabadoo.R.color.background_primary));

            TextView dialogTitle = dialogView.findViewById(apli.tv.yabadoo.R.id.dialogtitle);
            dialogTitle.setText(getResources().getString(apli.tv.yabadoo.R.string.subscribe_to_access)+" "+ interval + " " + getResources().getString(apli.tv.yabadoo.R.string.channels));

            serviceDao.close();

            TextView buyInBundle = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.buyinbundle);

            buyInBundle.setVisibility(View.GONE);

            ListView g1;
            g1 = (ListView) dialogView.findViewById(apli.tv.yabadoo.R.id.priceslist);
            HorizontalScrollView scrollView= dialogView.findViewById(apli.tv.yabadoo.R.id.horizontalscrollview);
            scrollView.setVisibility(View.VISIBLE);
            ViewGroup gallery=dialogView.findViewById(apli.tv.yabadoo.R.id.gallery);
            gallery.removeAllViewsInLayout();

            // A failure on one service stops the remaining cards. The price list below is still
            // built.
            try {

                for (int i = 0; i < services.size(); i++) {
                    LayoutInflater inflater1 = getLayoutInflater();
                    View view = inflater1.inflate(apli.tv.yabadoo.R.layout.shopservicesbundleitemnew, null);

                    ((TextView) (view.findViewById(apli.tv.yabadoo.R.id.bundleid))).setText(services.get(i).id);
                    ((TextView) (view.findViewById(apli.tv.yabadoo.R.id.bundlename))).setText(services.get(i).name);
                    String servicename = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView bundleImage = (ImageView) (view.findViewById(apli.tv.yabadoo.R.id.bundlebutton));
                    MainActivity.imageLoader.displayImage(services.get(i).imageUrl, bundleImage, MainActivity.imageOptions);

                    gallery.addView(view);
                }

            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            //get PRICES;
            BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
            bundlePriceDao.open();
            ArrayList<BundlePrice> purchasedBundle = bundlePriceDao.getPrices(bundleId);
            // packages is refilled in place, and click positions index into it, so it must stay in
            // the adapter's order.
            packages.clear();
            packages.addAll(purchasedBundle);
            bundlePriceDao.close();

            groupAdapter = new DurationPriceAdapter(this, packages, false);
            g1.setAdapter(groupAdapter);
            g1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    try {
                        // The bundle is read only for its name in the confirmation text.
                        BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDao.open();
                        BundleItem bundle = bundleDao.getBundle(bundleId);
                        bundleDao.close();

                        // This dismisses the selection dialog while alertDialog2 still refers to
                        // it. From the reassignment below onwards, the field refers to the
                        // confirmation dialog, and that is what cancel and confirm dismiss.
                        alertDialog2.dismiss();

                        // commentData holds the chosen price. Confirm writes isRenew back onto
                        // this object before sending it.
                        commentData = packages.get(position);

                        // With this setting at "1", the user confirms, picks a payment mode and
                        // picks renewal first. Any other value purchases at once, with no
                        // payment_mode and with isRenew as stored on the price.
                        if (PreferenceKeys.ZeroSettingTwo.equals("1")) {
                            SharedPreferences pages = getSharedPreferences(
                                    PreferenceKeys.PreferencesName, Context.MODE_PRIVATE);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);

                            LayoutInflater inflater = getLayoutInflater();

                            View dialogView = inflater.inflate(apli.tv.yabadoo.R.layout.purchase_confirmation, null);

                            alertDialog.setView(dialogView);

                            alertDialog2 = alertDialog.create();
                            alertDialog2.setCanceledOnTouchOutside(true);
                            alertDialog2.show();

                            TextView iconTypeDescription = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.icon_type_description);
                            TextView nameTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.name);

                            String service_name = getResources().getString(apli.tv.yabadoo.R.string.ServiceName);
                            iconTypeDescription.setText(service_name + " " + bundle.name + ".");
                            nameTextView.setText(apli.tv.yabadoo.R.string.Question1);

                            TextView balanceTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titlee);
                            TextView balanceTextViewValue = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titleee);
                            TextView onetimeTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.titleeee);

                            TextView durationTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.duration);
                            TextView accessOnceTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.access_once);
                            accessOnceTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.access_once));

                            TextView balanceImage = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.balance);

                            final TextView warningTextView = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.warning);

                            //CHARGING OPTION
                            final RelativeLayout chargingOptionRelativeLayout = (RelativeLayout) dialogView.findViewById(apli.tv.yabadoo.R.id.charging_option_relativelayout);
                            chargingOptionRelativeLayout.setVisibility(View.GONE);
                            final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) dialogView.findViewById(apli.tv.yabadoo.R.id.airtime_checkbox);
                            final AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) dialogView.findViewById(apli.tv.yabadoo.R.id.mobilemoney_checkbox);
                            String mobilemoney_available = pages.getString(PreferenceKeys.MobileMoneyKey, "");
                            airtime_checkbox.setChecked(true);
                            mobilemoney_checkbox.setChecked(false);
                            // Airtime is the default. paymentMode keeps this default even when the
                            // mobile money option stays hidden.
                            paymentMode = "0";
                            airtime_checkbox.setEnabled(false);
                            mobilemoney_checkbox.setEnabled(true);

                            // Only a stored "1" shows the charging choice. The "" default keeps
                            // mobile money hidden.
                            if(mobilemoney_available .equals("1"))
                            {
                                chargingOptionRelativeLayout.setVisibility(View.VISIBLE);
                                mobilemoney_checkbox.setText(getResources().getString(apli.tv.yabadoo.R.string.frommobilemony,mobileMoneyNumber));

                            }
                            else {
                                chargingOptionRelativeLayout.setVisibility(View.GONE);
                            }

                            airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtime_checkbox.setEnabled(false);
                                    mobilemoney_checkbox.setEnabled(true);

                                    // The currently checked box is kept disabled, so a choice
                                    // changes only by tapping the other box. Each box's setChecked
                                    // call re-enters the other listener. paymentMode is set before
                                    // that, so the re-entered branch can tell what caused the
                                    // uncheck.
                                    if(isChecked) {
                                        paymentMode = "0";
                                        mobilemoney_checkbox.setChecked(false);
                                        airtime_checkbox.setChecked(true);
                                    } else {

                                        // paymentMode still "0" means the user tried to uncheck
                                        // airtime directly, so it is re-checked. Otherwise mobile
                                        // money has just taken over, and the enabled states are
                                        // swapped back to match it.
                                        if(paymentMode.equals("0")) {

                                            airtime_checkbox.setChecked(true);
                                        }else {
                                            airtime_checkbox.setEnabled(true);
                                            mobilemoney_checkbox.setEnabled(false);

                                        }
                                    }
                                }
                            });

                            mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtime_checkbox.setEnabled(true);
                                    mobilemoney_checkbox.setEnabled(false);

                                    if(isChecked) {
                                        paymentMode = "1";
                                        airtime_checkbox.setChecked(false);
                                        mobilemoney_checkbox.setChecked(true);
                                    } else {

                                        // paymentMode still "1" means a direct uncheck, which is
                                        // reverted. Otherwise airtime has just taken over. Without
                                        // this branch, the airtime listener's enable calls would
                                        // leave the enabled states on the wrong boxes.
                                        if(paymentMode.equals("1")) {

                                            mobilemoney_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(false);
                                            mobilemoney_checkbox.setEnabled(true);
                                        }
                                    }
                                }
                            });

                            //AUTORENEWAL OPTION
                            final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(apli.tv.yabadoo.R.id.autorenew_linearlayout);
                            final TextView autorenew_label = (TextView) dialogView.findViewById(apli.tv.yabadoo.R.id.autorenew_label);
                            final SwitchCompat autorenewSwitch = (SwitchCompat) dialogView.findViewById(apli.tv.yabadoo.R.id.switch1);

                            autorenew_linearlayout.setVisibility(View.VISIBLE);

                            // A price that forbids renewal hides the switch and forces it off,
                            // whatever isRenew holds.
                            if(commentData.renewDisabled.equals("1"))
                            {
                                autorenewSwitch.setVisibility(View.GONE);
                                autorenewSwitch.setChecked(false);
                                autorenew_label.setText(getResources().getString(apli.tv.yabadoo.R.string.not_renewed));
                            }
                            else
                            {
                                if(commentData.isRenew.equals("0"))
                                {
                                    autorenew_label.setText(getResources().getString(apli.tv.yabadoo.R.string.not_renewed));
                                    autorenew_linearlayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(false);
                                }
                                else
                                {
                                    autorenew_linearlayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(true);

                                }
                            }

                            // A flag of "1" hides the balance element. Any other value shows it.
                            if(PreferenceKeys.HideBalanceFlag.equals("1")) {
                                balanceImage.setVisibility(View.GONE);
                            }
                            else
                            {
                                balanceImage.setVisibility(View.VISIBLE);
                            }

                            Button cancel = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.cancel);
                            final Button confirmed = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(apli.tv.yabadoo.R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // duration is given in hours; split it into whole days and remaining hours
                            final float balance = (Float.parseFloat(commentData.duration)) / 24;

                            new BigDecimal (balance);

                            // Whole days come from truncation. A duration of "36" gives balance
                            // 1.5, so this prints "1".
                            String integerValuePart = String.format("%.0f", Float.valueOf((int) balance));

                            // The leftover fraction of a day is turned back into hours. For "36",
                            // (1.5 - 1) * 24 = 12, so the text reads 1 day 12 hours.
                            float fractionPart = (balance - (int) balance) * 24;

                            String fractionValuePart = String.format("%.0f", Float.valueOf(fractionPart));

                            balanceTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.userbalance) + " ");
                            balanceTextViewValue.setText(commentData.balance + " " + currency);
                            onetimeTextView.setText(" " + getResources().getString(apli.tv.yabadoo.R.string.one_time_access));
                            onetimeTextView.setVisibility(View.GONE);

                            String dayError = "";

                            // A blank validity note adds nothing after the duration text.
                            if (commentData.validityNote.trim().isEmpty()) {
                                dayError = "";
                            }
                            else {
                                dayError = commentData.validityNote;
                            }

                            // "0" hides the validity line. "6" gives 0.25, which shows "6" hours
                            // only. "48" gives 2.0 with a zero fraction, which shows "2" days
                            // only.
                            if(balance == 0f) {

                                durationTextView.setVisibility(View.GONE);

                            } else if(balance < 1f) {

                                durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + fractionValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.hours) + " " + dayError);

                            } else if (balance >= 1f) {

                                if (fractionPart <= 0f) {

                                    durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + integerValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.days) + " " + dayError);
                                } else {

                                    durationTextView.setText(getResources().getString(apli.tv.yabadoo.R.string.validity) + " " + integerValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.days) + " " + fractionValuePart + " " + getResources().getString(apli.tv.yabadoo.R.string.hours) + " " + dayError);
                                }
                            }

                            accessOnceTextView.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {

                                    alertDialog2.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View arg0) {

                                    // The mode is read again from the checkbox at confirm time, so
                                    // the value sent follows what is shown.
                                    if(mobilemoney_checkbox.isChecked()) {

                                        paymentMode = "1";
                                    } else {

                                        paymentMode = "0";
                                    }


                                    // When renewal is disabled the switch is hidden and unchecked,
                                    // so is_renew is always sent as "0".
                                    if(autorenewSwitch.isChecked()){
                                        commentData.isRenew = "1";
                                    } else {
                                        commentData.isRenew = "0";
                                    }

                                    alertDialog2.dismiss();

                                    final MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                    // Each String[] is a name/value pair. payment_mode is "0" for
                                    // airtime or "1" for mobile money.
                                    task.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", commentData.balance}, new String[]{"duration", commentData.duration}, new String[]{"disconnect_time", commentData.disconnectTime}, new String[]{"is_renew", commentData.isRenew}, new String[]{"payment_mode", paymentMode});

                                }
                            });

                        } else {
                            final MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            // This path sends no payment_mode pair, and isRenew goes as loaded
                            // from the price table.
                            task.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", commentData.balance}, new String[]{"duration", commentData.duration}, new String[]{"disconnect_time", commentData.disconnectTime}, new String[]{"is_renew", commentData.isRenew});

                        }
                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }

                }
            });

        } else {

            ChannelUtils.showWifiConnectionDialog(this);
        }

    }

}
