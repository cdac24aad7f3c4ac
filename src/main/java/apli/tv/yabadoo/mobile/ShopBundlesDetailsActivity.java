/*
 * Shows one bundle's detail screen. A header holds the bundle's name, large logo, badge and a
 * collapsible description, and a grid below it lists the bundle's services, loaded page by page
 * from the server. Each server task gets this activity as its listener, and onResponse dispatches
 * each answer on its origin tag. The handler writes bundle, price, service, video and playlist
 * rows to local stores, then refreshes the grid and header from those stores. The purchase and
 * gift flows open plan dialogs filled from the stored bundle prices: a purchase goes to
 * MakeBundlePurchaseTask, while a gift passes through the contact picker and onActivityResult to
 * SendServiceGiftTask. Mutable fields such as bundleId, services, selectedServiceId, playFirst,
 * openPlayerFlag, loading and offset carry state from a click to the request it starts and on to
 * the handler that finishes it, so onCreate must first read them and wire every view the handlers
 * touch.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ServicesListAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PriceDurationAdapter;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ContentInfoTask2;
import apli.tv.yabadoo.servercalls.MakeBundlePurchaseTask;
import apli.tv.yabadoo.servercalls.SendServiceGiftTask;
import apli.tv.yabadoo.servercalls.BundleServicesTask;
import apli.tv.yabadoo.servercalls.ShopBundlesTask;
import apli.tv.yabadoo.servercalls.ChannelPreviewTask;
import apli.tv.yabadoo.servercalls.ContentInfoTask;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.NotificationDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DurationPriceAdapter;
import models.BundleItem;
import models.BundlePrice;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import models.NotificationRecord;
import models.PlaylistItem;
import helpers.ActivityHelper;

import com.google.android.exoplayer2.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopBundlesDetailsActivity extends AppCompatActivity implements ResponseListener,AbsListView.OnScrollListener{

    /**
     * Request code for every contact-picker launch, matched again in onActivityResult. It must
     * stay different from 2000, which marks the preview player's return, and from 150, the
     * contacts permission request code.
     */
    private static final int PICK_CONTACT_REQUEST = 22;
    TextView descriptionText;
    TextView bundleNameText;
    ImageView hotNewBadge;
    /**
     * Grid adapter over the shared services list. Its lockState is copied from a bundle status
     * after each page load, refresh, purchase or unlocking answer, so the cells render as locked
     * or unlocked.
     */
    ServicesListAdapter adapter;
    /**
     * Number of locally stored services in the bundle, recomputed each time a plan dialog opens.
     * The purchase dialog puts it in its title, so with 5 stored services the title reads the
     * access text, then 5, then the channels word.
     */
    int channelCount;
    /**
     * Local bundle row for bundleId, reread by bindBundleHeader and by the contact-picker result.
     * It stays null until BundleDao holds a row for bundleId; grid taps check for that before
     * reading its status.
     */
    BundleItem bundle;
    LinearLayout buttonLayout;
    Button sendAsGiftButton;
    /**
     * Number read from the gift dialog's input when Send is tapped; it must match phoneRegex
     * before the gift request is sent.
     */
    String giftPhone;
    /**
     * Intent extras captured in onCreate. The bundle-services answer handler also reads them to
     * stay silent about error codes when the screen was opened from a notification.
     */
    Bundle extras;
    /**
     * Handle to the app's preferences file; several handlers reassign it to the same file before
     * reading the preview, mobile money or msisdn keys.
     */
    SharedPreferences prefs;
    String lineUp;
    private Locale locale;
    /**
     * Position tapped in the gift plan dialog. It outlives the contact picker round trip and
     * indexes into plans again when Send is tapped, so plans must not be refilled in between.
     */
    int selectedIndex;
    EditText phoneInput;
    PriceDurationAdapter listAdapter;
    /**
     * Adapter of the plan dialog opened last, rebuilt every time either plan dialog opens.
     */
    DurationPriceAdapter priceAdapter;
    SwipeRefreshLayout refreshLayout;
    TextView toolbarTitle;
    /**
     * Holds whichever plan dialog opened last, purchase or gift; the bundle-services answer
     * handler dismisses it if it is still showing.
     */
    AlertDialog subscriptionDialog;
    /**
     * Holds the purchase confirmation or the gift send dialog, whichever opened last; the buttons
     * of both dialogs dismiss through this field.
     */
    AlertDialog giftDialog;
    TextView readMoreText;
    LinearLayout readMoreLayout;
    ImageView readMoreArrow;
    /**
     * Plan chosen in the purchase or gift flow. The confirmation dialog writes its isRenew from
     * the renewal switch, and the purchase and gift success handlers read its balance to track the
     * sale.
     */
    BundlePrice selectedPlan;
    ArrayList<String> pendingIds;
    String operatorName;
    ArrayList<String> selectedIds;
    String countryName;
    MenuItem menuFirst;
    ImageView loadingIndicator;
    MenuItem menuSecond;
    /**
     * Same preferences file as prefs, read here for the page size and the gift phone pattern.
     */
    SharedPreferences defaultPrefs;
    /**
     * Page size kept as text and parsed on every page request; a value that does not parse keeps
     * the offset where it is and is only logged.
     */
    String pageSize;
    /**
     * Grid of services, with the bundle header added as its first, non-selectable row.
     */
    GridViewWithHeaderAndFooter listView;
    ImageView headerImage;
    /**
     * Service id of the most recently selected or tapped cell; when playFirst is false, the
     * purchase and preview handlers act on this service.
     */
    String selectedServiceId;
    /**
     * Half the display width in pixels, measured in onCreate.
     */
    int screenWidth;
    Button rechargeButton;
    /**
     * Cell width passed to the services adapter, 1.3 times screenWidth; a 1080 px wide display
     * gives 540, then 702.
     */
    int itemWidth;
    Button watchAllButton;
    View dividerView;
    Boolean isRadio=false;
    /**
     * Bundle id from the "bundleid" extra; every page, refresh, info, purchase and gift request
     * sends it.
     */
    String bundleId="";
    /**
     * Service to play after a purchase when playFirst is true, taken from the "service_id" extra.
     * Grid taps, the gift, watch-all and recharge buttons and a refresh answer clear it, so later
     * first-service playback falls back to the first loaded service.
     */
    String serviceId="";
    /**
     * Last top edge of the grid's visible rectangle; onScroll moves the grid only when this value
     * changes.
     */
    private int scrollY = 0;
    /**
     * Services shown in the grid. The adapter holds this same list instance, so handlers change it
     * in place and then call notifyDataSetChanged. Paged answers append to it, while a refresh
     * answer replaces its content.
     */
    ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
    boolean contentLoaded=false;
    /**
     * Set once a purchase, an owned answer or an unlocked bundle info answer has been applied.
     * finish then returns result 200, and the opensubscriptiondialog extra no longer opens the
     * plan dialog.
     */
    boolean purchaseDone=false;
    /**
     * Value of the "bundle_notificationbackground" extra; when non-empty, onDestroy opens another
     * screen, and a 401 on the bundle info request clears it.
     */
    String notificationBackground="";
    /**
     * Id of the notification that opened this screen, sent to ContentInfoTask and then marked read
     * locally once that request succeeds.
     */
    String notifyId="";
    /**
     * Read flag of that notification from NotificationDao; the server request to mark it is made
     * only when this flag is "0".
     */
    String notificationStatus="";
    /**
     * Plans of the plan dialog opened last, cleared and refilled from BundlePriceDao each time a
     * dialog opens. The list click position indexes into it, as does selectedIndex in the gift
     * flow.
     */
    ArrayList<BundlePrice> plans=new ArrayList<BundlePrice>();
    /**
     * Which load answered last: 1 for the paged bundle-services request, 2 for the refresh
     * request, 0 before either has answered. The retry button of the connection failure dialog
     * repeats that kind of request.
     */
    int loadType=0;
    /**
     * Chooses the service used after a purchase, preview or resumed info request. True uses
     * serviceId or the first loaded service, false uses selectedServiceId. A grid tap sets it
     * false, while recharge and the opensubscriptiondialog extra set it true.
     */
    boolean playFirst=true;
    int lineCount=0;
    /**
     * Videos of the first service, read when recharge starts its direct preview flow or when
     * bundle info resumes a first-service flow.
     */
    ArrayList<VideoItem> pendingEntries=new ArrayList<VideoItem>();
    /**
     * Time of the last accepted tap, shared by grid cells and the gift, watch-all and recharge
     * buttons, so a tap within 1000 ms of any accepted tap on these is ignored.
     */
    private long lastClickTime = 0;
    /**
     * True while a page or refresh request is in flight, which stops onScroll from asking for
     * more. A 204 answer also sets it, so paging stops once the server reports no more services.
     */
    boolean loading=false;
    /**
     * Item offset sent with each page request. Paging adds pageSize, while a refresh or a preview
     * return with result 200 resets it to 0.
     */
    int offset=0;
    /**
     * Currency name for the operator, shown next to plan prices and passed to purchase tracking.
     */
    String currency="";
    /**
     * Set by the "opensubscriptiondialog" extra. The first successful bundle-services answer
     * consumes it and opens the purchase plan dialog once.
     */
    String openSubscriptionFlag="";
    /**
     * Set by the "opengiftdialog" extra. The first successful bundle-services answer consumes it
     * and clicks the gift button once.
     */
    String openGiftFlag="";
    /**
     * service_id_fk of the last service in an answer that carried one, passed as "ParentServiceID"
     * to the series player.
     */
    String parentServiceId="";
    /**
     * True from the start of a pull-to-refresh or a refresh retry until its answer is handled;
     * back and toolbar navigation are ignored meanwhile.
     */
    boolean refreshing=false;
    /**
     * Pattern that a gift number, country code included, must match.
     */
    String phoneRegex="";
    /**
     * Number of trailing characters kept from a picked contact number, stored as text and parsed
     * when a contact is picked.
     */
    String phoneLength="";
    /**
     * Country code placed before a picked contact number in the gift dialog's input.
     */
    String phonePrefix="";
    /**
     * "0" for airtime, "1" for mobile money. The checkbox listeners keep it in step with the two
     * boxes, and the purchase and gift requests send it as payment_mode.
     */
    String paymentMode="";
    /**
     * Mobile money name for the country and operator, used in checkbox text and in the pending and
     * failed transaction messages.
     */
    String mobileMoneyLabel="";
    /**
     * Mobile money code for the country and operator, shown in the pending mobile money message.
     */
    String mobileMoneyHint="";
    /**
     * Set to "1" when a grid tap or recharge starts a bundle info request. The bundle info handler
     * resumes play or preview only when it sees "1", then clears it.
     */
    String openPlayerFlag="";
    /**
     * When "1", taps on locked content fetch bundle info first instead of applying the preview
     * rules directly; a mobileMoneyFlag of "1" has the same effect.
     */
    String asyncChargingFlow="";
    String mobileMoneyFlag="";

    /**
     * Asks for contacts access when it is missing and returns true in that case. Request code 150
     * is matched in onRequestPermissionsResult, which opens the contact picker once access is
     * granted.
     */
    @TargetApi(23)
    private boolean requestContactsPermission() {
        if (needsContactsPermission()) {
            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 150);
            return true;
        }

        return false;
    }
    @TargetApi(23)
    private boolean needsContactsPermission() {
        // Runtime permissions exist from Android 6.0 (M). Below it this returns false, and the
        // gift flow opens the picker directly.
        return Util.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Shows a retry dialog after a connection failure (code 105). Its confirm button closes the
     * given activity, and retry repeats the kind of load recorded in loadType.
     */
    @SuppressLint("InflateParams")
    public void showConnectionFailureDialog(Activity context){
        {
            // custom dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            @SuppressLint("InflateParams") final View dialogView = context.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView icon_type_description_textview=(TextView) dialogView.findViewById(R.id.icon_type_description);
            TextView name_textview=(TextView) dialogView.findViewById(R.id.name);
            // Operator name comes from the shared preferences file and fills both texts of the
            // dialog.
            SharedPreferences prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            String operatorName=prefs.getString(AppConfig.OperatorNameKey,"");
            String countryName=prefs.getString(AppConfig.CountryNameKey,"");
            icon_type_description_textview.setText(""+getResources().getString(R.string.Connection_failure_title,operatorName));
            name_textview.setText(""+getResources().getString(R.string.Connection_failure_subtitle, operatorName));
            Button confirmed = (Button) dialogView.findViewById(R.id.confirmed);
            confirmed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the passed activity, which for both callers in this class is this
                    // screen.
                    context.finish();
                    dialog.dismiss();
                }
            });
            Button retry = (Button) dialogView.findViewById(R.id.retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry clears the loaded services and marks a request in flight, then picks
                    // the request from loadType; with loadType 0 no request is sent.
                    dialog.dismiss();
                    loading=true;
                    services.clear();
                    // loadType 1 asks again for the page at the current offset. Since the list was
                    // just cleared, only that page is shown once the answer appends it.
                    if(loadType==1) {
                        BundleServicesTask task=new BundleServicesTask(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                        task.execute(bundleId,String.valueOf(offset));
                    }else  if(loadType==2) {
                        // loadType 2 restarts a full refresh from offset 0, with refreshing set so
                        // back stays blocked until its answer.
                        offset=0;
                        refreshing=true;
                        ShopBundlesTask task=new ShopBundlesTask(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                        task.execute(bundleId,String.valueOf(offset));
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // move the grid by half of its scrolled offset
        Rect rect = new Rect();
        listView.getLocalVisibleRect(rect);
        // Only repositions when the visible top changed since the last callback; a top of 120 px
        // sets the grid's y to 60.
        if (scrollY != rect.top) {
            scrollY = rect.top;
            listView.setY((float) (rect.top / 2.0));
        }
        // The end of the grid is visible when the first visible position plus the visible count
        // equals the total. For example 8 + 4 of 12 items asks for the next page, while 8 + 4 of
        // 13 does not.
        if(firstVisibleItem+visibleItemCount==totalItemCount && !loading)
        {
            try {
                // The offset grows by one page before the request, so with pageSize "20" requests
                // go out with 20, then 40 and so on. A page size that does not parse throws before
                // loading is set, so nothing is sent, and the next scroll callback tries again.
                offset += Integer.parseInt(pageSize);
                loading = true;
                BundleServicesTask task=new BundleServicesTask(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                task.execute(bundleId,String.valueOf(offset));
            } catch (NumberFormatException ex) {
                Log.e("NumberFormatException", "" + ex);
            }
        }
    }
    /**
     * Binds the shared services list to the grid and wires cell selection and taps. onCreate calls
     * it before bindBundleHeader, which writes the adapter's lockState.
     */
    void setupList(){
        try {
            adapter = new ServicesListAdapter(services, this,itemWidth);
            listView.setAdapter(adapter);
            listView.requestFocus();
            listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                               try {
                                   // Each cell carries its service id in a text view with id
                                   // serviceid, which both listeners read back.
                                   TextView serviceIdView=(TextView) selectedItemView.findViewById(R.id.serviceid);
                                   String serviceid=serviceIdView.getText().toString();
                                   selectedServiceId=serviceid;
                               }catch (Exception ex){
                                   Log.v("onItemclick",""+ex.getMessage());
                               }
                           }

                           @Override
                           public void onNothingSelected(AdapterView<?> parentView) {

                           }

                       }
            );
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
                    try {
                        // Clearing serviceId means a later first-service flow uses the first
                        // loaded service rather than the service from the launch extra.
                        serviceId="";
                        // Taps within 1000 ms of the previous accepted tap on a cell or on one of
                        // the shared buttons are dropped.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // After a tap, later purchase or preview handlers act on this cell's
                        // service rather than on the first one.
                        playFirst=false;
                        // Marks that a bundle info answer should resume playing or previewing the
                        // tapped service.
                        openPlayerFlag="1";
                        TextView serviceIdView=(TextView) selectedView.findViewById(R.id.serviceid);
                        String service_id=serviceIdView.getText().toString();
                        selectedServiceId=service_id;
                        // Unlocked bundles play directly; locked ones go through the preview rules
                        // or the plan dialog.
                        if(bundle!=null) {
                            if (bundle.status.equals("unlocked")) {
                                ServiceDao db=new ServiceDao(ShopBundlesDetailsActivity.this);
                                db.open();
                                ServiceItem item = db.getServiceById(selectedServiceId);
                                // Live services start through AppDialogs.playLiveService with the
                                // stored radio flag. Vod services open the categories screen when
                                // isVideosParent is "0" and the VOD details screen otherwise.
                                if (item.type.equals("live")) {
                                    AppDialogs.playLiveService(ShopBundlesDetailsActivity.this,selectedServiceId,true,item.isRadio);
                                } else if (item.type.equals("vod")) {
                                    if (item.isVideosParent.equals("0")) {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", selectedServiceId);
                                        i.putExtras(b);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayVODServiceDetails.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", selectedServiceId);
                                        i.putExtras(b);
                                        startActivity(i);

                                    }

                                }
                                db.close();
                            }else if(bundle.status.equals("locked")){
                                // For a locked bundle with asyncChargingFlow or mobileMoneyFlag set to "1",
                                // the bundle info is fetched first. The ContentInfoTask2 handler
                                // then resumes the flow because openPlayerFlag is "1".
                                if(asyncChargingFlow.equals("1") || mobileMoneyFlag.equals("1")) {
                                    ContentInfoTask2 task = new ContentInfoTask2(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                                    task.execute(new String[]{"Bundle",bundleId});
                                }else {
                                    // Direct preview rules: a live, non-radio service asks for a
                                    // preview when live preview is enabled, and a vod service that
                                    // is a videos parent asks for one when vod preview is enabled.
                                    // The other live and vod cases show the purchase plan dialog.
                                    // The preview answer arrives in onResponse under
                                    // ChannelPreviewTask.
                                    ServiceDao db = new ServiceDao(ShopBundlesDetailsActivity.this);
                                    db.open();
                                    ServiceItem item = db.getServiceById(selectedServiceId);
                                    rechargeButton.setSoundEffectsEnabled(false);
                                    prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                    String preview_liveservice = prefs.getString(AppConfig.LiveChannelPreviewName, "");
                                    String preview_vodservice = prefs.getString(AppConfig.VodPreviewName, "");
                                    if (item.type.equals("live")) {
                                        if(preview_liveservice.equals("1")) {
                                            if (!item.isRadio.equals("1")) {
                                                ChannelPreviewTask task=new ChannelPreviewTask(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                                                task.execute(item.serviceId);
                                            } else
                                                showSubscriptionDialog();
                                        }else{
                                            showSubscriptionDialog();
                                        }
                                    } else if (item.type.equals("vod")) {
                                        VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                                        videoDatabase.open();
                                        videoDatabase.getVideosByService(selectedServiceId);
                                        videoDatabase.close();
                                        if(preview_vodservice.equals("1")) {
                                            if (item.isVideosParent.equals("0")) {
                                                showSubscriptionDialog();
                                            } else {
                                                ChannelPreviewTask task=new ChannelPreviewTask(ShopBundlesDetailsActivity.this,ShopBundlesDetailsActivity.this);
                                                task.execute(item.serviceId);
                                            }
                                        }else{
                                            showSubscriptionDialog();
                                        }
                                    }

                                    db.close();
                                }
                            }
                        }
                    }catch (Exception ex){
                        // Any failure while handling a tap, such as no stored row for the service
                        // id, is only logged.
                        Log.v("onItemclick",""+ex.getMessage());
                    }
                }
            });
        }catch (Exception ex){
            Log.v("InitializeList Ex",""+ex.getMessage());
        }
    }

    /*************************************
     * Bundles Methods
     *************************************/
    void bindBundleHeader(){
        // Fills the header texts, badge, logo and action buttons from the locally stored bundle
        // row.
        try {
            BundleDao db = new BundleDao(ShopBundlesDetailsActivity.this);
            db.open();

            bundle= db.getBundleById(bundleId);
            if(bundle!=null) {
                String bundleName = bundle.name;
                String description = bundle.description;
                String logoBIG = bundle.logoBig;
                String statusOption = bundle.isHotNew;
                Log.v("bundle logo big", "" + logoBIG);
                // The adapter must already exist. setupList creates it, and if it were missing,
                // the exception is logged and the header keeps its old content.
                adapter.lockState = bundle.status;
                // An unlocked bundle shows Watch all, a locked one shows the recharge button;
                // other status values leave both buttons as they were.
                if (adapter.lockState.equals("unlocked")) {
                    rechargeButton.setVisibility(View.GONE);
                    watchAllButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else if (adapter.lockState.equals("locked")) {
                    watchAllButton.setVisibility(View.GONE);
                    rechargeButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
                bundleNameText.setText(bundleName);


                // isHotNew codes: "0" hides the badge, "1" shows the new drawable, "2" hot, "3"
                // free. Other values leave the badge as it was.
                if(statusOption.equals("0")){
                    hotNewBadge.setVisibility(View.GONE);
                }else if(statusOption.equals("1")){
                    hotNewBadge.setVisibility(View.VISIBLE);
                    hotNewBadge.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.newservice));
                }else if(statusOption.equals("2")){
                    hotNewBadge.setVisibility(View.VISIBLE);
                    hotNewBadge.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.hot));
                }
                else if(statusOption.equals("3")){
                    hotNewBadge.setVisibility(View.VISIBLE);
                    hotNewBadge.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.free));
                }
                descriptionText.setText(description);
                // The large logo loads through the main activity's shared image loader and
                // options.
                MainActivity.imageLoader.displayImage(logoBIG, headerImage, MainActivity.imageOptions);

                // An isApproved value of "6" hides the gift button; any other value shows it.
                if(bundle.isApproved.equals("6")){
                    sendAsGiftButton.setVisibility(View.GONE);
                }else{
                    sendAsGiftButton.setVisibility(View.VISIBLE);
                }
            }

            db.close();
        }catch (Exception ex){
            Log.v("db bundle exception",""+ex.getMessage());
        }
    }

    /**
     * Switches this activity's resources to the given language code, lowercased first, so "FR" and
     * "fr" give the same locale.
     */
    public void setAppLocale(String localeCode){
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // API 17 and later use setLocale; older versions assign the configuration's locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        }else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        // updateConfiguration applies the change to this activity's resources. onCreate calls this
        // before setContentView so the layout inflates in that language, and onStart calls it
        // again.
        res.updateConfiguration(conf, dm);
    }
    /**
     * Opens the purchase plan dialog: a gallery of the bundle's services above a list of its
     * stored price plans. Picking a plan either opens a confirmation dialog or buys at once,
     * depending on AppConfig.ZeroSettingTwo.
     */
    public void showSubscriptionDialog(){
        // Without a network, only the no-internet dialog is shown.
        if(AppDialogs.isNetworkAvailable(ShopBundlesDetailsActivity.this)) {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ShopBundlesDetailsActivity.this);
            final View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            dialogBuilder.setView(dialogView);
            subscriptionDialog = dialogBuilder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);
            subscriptionDialog.show();
            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
            serviceDao.open();
            // Both the services and the plans come from local storage, so the dialog reflects the
            // last bundle-services, refresh or bundle info answer.
            ArrayList<ServiceItem> BundleServices = serviceDao.getServicesByBundleId(bundleId);
            channelCount = BundleServices.size();
            Button subscription_button = (Button) dialogView.findViewById(R.id.subscription);
            Button packages_button = (Button) dialogView.findViewById(R.id.package_btn);
            // Only the subscription tab of the shared layout is shown; the packages button, its
            // indicator and its panel are hidden.
            packages_button.setVisibility(View.GONE);
            View subscription_view = dialogView.findViewById(R.id.subscription_view);
            View package_view = dialogView.findViewById(R.id.package_view);
            View linear_layout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            View btnLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
            View packagesLayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);
            TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);
            get_text.setText(getResources().getString(R.string.you_get));
            packagesLayout.setVisibility(View.GONE);
            linear_layout.setVisibility(View.GONE);
            btnLayout.setVisibility(View.VISIBLE);
            subscription_button.setTextColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.white));
            packages_button.setTextColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.grey));
            subscription_view.setVisibility(View.VISIBLE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.background_primary));
            TextView dialogHeader = (TextView) dialogView.findViewById(R.id.dialogtitle);
            dialogHeader.setText(getResources().getString(R.string.subscribe_to_access) + " " + channelCount + " " + getResources().getString(R.string.channels));
            serviceDao.close();

            TextView labelBuyInBunble = (TextView) dialogView.findViewById(R.id.buyinbundle);
            labelBuyInBunble.setVisibility(View.GONE);
            final ListView listview = (ListView) dialogView.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            ViewGroup galleryLayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
            // The gallery is emptied first so it holds one tile per stored service.
            galleryLayout.removeAllViewsInLayout();
            try {
                // Each tile shows a service's id, name and logo. A failing tile ends the loop, and
                // the tiles added so far remain.
                for (int i = 0; i < BundleServices.size(); i++) {
                    final View item = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleid = (TextView) item.findViewById(R.id.bundleid);
                    bundleid.setText(BundleServices.get(i).serviceId);
                    TextView bundlename = (TextView) item.findViewById(R.id.bundlename);
                    bundlename.setText(BundleServices.get(i).name);
                    String title = BundleServices.get(i).name;
                    Log.v("services.get(i).name", "" + BundleServices.get(i).name);
                    ImageView imageView = (ImageView) item.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage(BundleServices.get(i).logo, imageView, MainActivity.imageOptions);
                    galleryLayout.addView(item);
                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            BundlePriceDao bundlePriceDao = new BundlePriceDao(ShopBundlesDetailsActivity.this);
            bundlePriceDao.open();
            ArrayList<BundlePrice> BundlePricesFromDB = bundlePriceDao.getPrices(bundleId);
            // plans is cleared and refilled in place, so the position passed to the click listener
            // indexes the same rows the adapter shows.
            plans.clear();
            plans.addAll(BundlePricesFromDB);

            bundlePriceDao.close();
            // The false flag selects the purchase variant of the price adapter; the gift dialog
            // passes true.
            priceAdapter  = new DurationPriceAdapter(ShopBundlesDetailsActivity.this, plans,false);
            listview.setAdapter(priceAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    try {
                        // The plan dialog closes before the chosen plan is acted on.
                        subscriptionDialog.dismiss();
                        selectedPlan = plans.get(position);

                        // With ZeroSettingTwo "1", a confirmation dialog shows the plan's price,
                        // duration, payment choice and renewal switch before buying. Otherwise the
                        // purchase goes out at once with the plan's stored renewal flag and no
                        // payment mode.
                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                            final SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ShopBundlesDetailsActivity.this);
                            final View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            dialogBuilder.setView(dialogView);
                            giftDialog = dialogBuilder.create();
                            giftDialog.setCanceledOnTouchOutside(true);
                            giftDialog.show();
                            TextView icon_type_description_textview = (TextView) dialogView.findViewById(R.id.icon_type_description);
                            TextView name_textview = (TextView) dialogView.findViewById(R.id.name);
                            // The bundle name fills the service-name line, followed by the
                            // confirmation question.
                            icon_type_description_textview.setText(getResources().getString(R.string.ServiceName) + " " + bundle.name + ".");
                            name_textview.setText(R.string.Question1);
                            TextView balanceLabel = (TextView) dialogView.findViewById(R.id.titlee);
                            TextView userBalance = (TextView) dialogView.findViewById(R.id.titleee);
                            TextView oneTimeText = (TextView) dialogView.findViewById(R.id.titleeee);
                            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                            TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
                            access_once.setText(getResources().getString(R.string.access_once));
                            TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);
                            final AppCompatCheckBox checkBoxAirtime = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
                            final AppCompatCheckBox checkBoxMobileMoney = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);
                            String mobileMoneyAvailable = prefs.getString(AppConfig.MobileMoneyKey, "");
                            // Airtime starts checked and disabled, so the user can leave it only
                            // by checking mobile money; paymentMode starts at "0" to match.
                            checkBoxAirtime.setChecked(true);
                            checkBoxMobileMoney.setChecked(false);
                            paymentMode = "0";
                            checkBoxAirtime.setEnabled(false);
                            checkBoxMobileMoney.setEnabled(true);
                            // The payment choice row appears only when the stored mobile money
                            // preference is "1"; otherwise airtime stays the silent default.
                            if (mobileMoneyAvailable.equals("1")) {
                                charging_option_relativelayout.setVisibility(View.VISIBLE);
                                checkBoxMobileMoney.setText(getResources().getString(R.string.frommobilemony, mobileMoneyLabel));
                            } else {
                                charging_option_relativelayout.setVisibility(View.GONE);
                            }
                            // The two checkbox listeners call setChecked on each other, and
                            // paymentMode decides how those nested calls settle. Checking mobile
                            // money sets "1" and unchecks airtime. The airtime listener then sees
                            // an unchecked box with mode "1", so it enables airtime and disables
                            // mobile money. Mobile money ends checked and locked, while airtime
                            // can be tapped to switch back.
                            checkBoxAirtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    checkBoxAirtime.setEnabled(false);
                                    checkBoxMobileMoney.setEnabled(true);
                                    // Checking airtime makes it the mode and clears mobile money.
                                    if (isChecked) {
                                        paymentMode = "0";
                                        checkBoxMobileMoney.setChecked(false);
                                        checkBoxAirtime.setChecked(true);
                                    } else {
                                        // An uncheck while the mode is still airtime re-checks the
                                        // box, so airtime cannot be cleared on its own.
                                        if (paymentMode.equals("0")) {
                                            checkBoxAirtime.setChecked(true);
                                        } else {
                                            checkBoxAirtime.setEnabled(true);
                                            checkBoxMobileMoney.setEnabled(false);
                                        }
                                    }
                                }
                            });
                            // Mirrors the airtime listener with the roles swapped and mode "1".
                            checkBoxMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    checkBoxAirtime.setEnabled(true);
                                    checkBoxMobileMoney.setEnabled(false);
                                    if (isChecked) {
                                        paymentMode = "1";
                                        checkBoxAirtime.setChecked(false);
                                        checkBoxMobileMoney.setChecked(true);
                                    } else {
                                        // An uncheck while the mode is still mobile money
                                        // re-checks it, so that box cannot be cleared on its own
                                        // either.
                                        if (paymentMode.equals("1")) {
                                            checkBoxMobileMoney.setChecked(true);
                                        } else {
                                            checkBoxAirtime.setEnabled(false);
                                            checkBoxMobileMoney.setEnabled(true);
                                        }
                                    }
                                }
                            });
                            RelativeLayout autorenewlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            TextView switchLabel = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            final SwitchCompat switchValue = (SwitchCompat) dialogView.findViewById(R.id.switch1);
                            autorenewlayout.setVisibility(View.VISIBLE);

                            // One-time plans hide the renewal switch, turn it off and show the
                            // not-renewed label. Other plans start the switch from isRenew: off
                            // with the not-renewed label for "0", on for any other value.
                            if (selectedPlan.oneTime.equals("1")) {
                                switchValue.setVisibility(View.GONE);
                                switchValue.setChecked(false);
                                switchLabel.setText(getResources().getString(R.string.not_renewed));
                            } else {
                                if (selectedPlan.isRenew.equals("0")) {
                                    switchLabel.setText(getResources().getString(R.string.not_renewed));
                                    autorenewlayout.setVisibility(View.VISIBLE);
                                    switchValue.setChecked(false);
                                } else {
                                    autorenewlayout.setVisibility(View.VISIBLE);
                                    switchValue.setChecked(true);
                                }
                            }
                            // HideBalanceFlag "1" hides the balance row.
                            if (AppConfig.HideBalanceFlag.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }
                            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                            final Button confirmed = (Button) dialogView.findViewById(R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            // The recharge button of this shared layout stays hidden in this
                            // dialog.
                            recharge.setVisibility(View.GONE);


                            // Plan durations are stored in hours and shown as days plus leftover
                            // hours. "48" gives 2 days with no leftover hours, shown as 2 days;
                            // "12" gives 0.5 days, which is below 1, so it is shown as 12 hours. A
                            // duration of "0" hides the row.
                            float durationHours = Float.parseFloat(selectedPlan.duration);
                            float durationDays = durationHours / 24;

                            BigDecimal durationDecimal = new BigDecimal(durationDays);
                            String ProductDuration = String.format("%.0f", durationDays);

                            // Leftover hours are the fractional part of the day count times 24,
                            // formatted without decimals.
                            float hoursDifference = ((durationDays - (int) durationDays) * 24);
                            String hoursF = String.format("%.0f", hoursDifference);

                            balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                            // The balance line shows the plan's price with the operator currency.
                            userBalance.setText(selectedPlan.balance + " " + currency);
                            oneTimeText.setText(" " + getResources().getString(R.string.one_time_access));
                            oneTimeText.setVisibility(View.GONE);
                            String doublePlay = "";
                            // A non-blank doublePlay value is appended to whichever duration text
                            // is shown.
                            if (!selectedPlan.doublePlay.trim().isEmpty()) {
                                doublePlay = selectedPlan.doublePlay;
                            }

                            if (durationDays != 0) {
                                if (durationDays < 1) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + hoursF + " " + getResources().getString(R.string.hours) + " " + doublePlay);
                                } else if (durationDays >= 1) {
                                    // Durations of one day or more add the hours part only when
                                    // there are leftover hours.
                                    if (hoursDifference > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + ProductDuration + " " + getResources().getString(R.string.days) + " " + hoursF + " " + getResources().getString(R.string.hours) + " " + doublePlay);
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + ProductDuration + " " + getResources().getString(R.string.days) + " " + doublePlay);
                                    }
                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }
                            access_once.setVisibility(View.GONE);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    giftDialog.dismiss();
                                }
                            });
                            // Confirm reads the payment choice from the checkbox itself and copies
                            // the renewal switch into selectedPlan.isRenew. The plan object inside
                            // plans keeps that value for later reads.
                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (checkBoxMobileMoney.isChecked())
                                        paymentMode = "1";
                                    else paymentMode = "0";
                                    if (switchValue.isChecked()) {
                                        selectedPlan.isRenew = "1";
                                    } else {
                                        selectedPlan.isRenew = "0";
                                    }
                                    giftDialog.dismiss();
                                    // The purchase task takes key and value pairs; its answer
                                    // comes back to onResponse under
                                    // MakeBundlePurchaseTask.requestName.
                                    MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                    task.execute(new String[]{"bundle_id", bundleId},
                                            new String[]{"balance", selectedPlan.balance},
                                            new String[]{"duration", selectedPlan.duration},
                                            new String[]{"disconnect_time", selectedPlan.disconnectTime},
                                            new String[]{"is_renew", selectedPlan.isRenew},
                                            new String[]{"payment_mode", paymentMode});
                                }
                            });

                        } else {
                            // Without the confirmation step, the request carries no payment_mode
                            // pair and uses the plan's stored isRenew.
                            MakeBundlePurchaseTask task = new MakeBundlePurchaseTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                            task.execute(new String[]{"bundle_id", bundleId},
                                    new String[]{"balance", selectedPlan.balance},
                                    new String[]{"duration", selectedPlan.duration},
                                    new String[]{"disconnect_time", selectedPlan.disconnectTime},
                                    new String[]{"is_renew", selectedPlan.isRenew});
                        }
                    } catch (Exception ex) {
                        // A failure while building the confirmation dialog, such as a duration
                        // that does not parse as a number, is only logged.
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }

            });
        }else{
            AppDialogs.showNoInternetDialog(ShopBundlesDetailsActivity.this);
        }
    }
    /**
     * Opens the user profile screen with "fromshop" set to "shopbundle".
     */
    void openUserProfile(){
        Intent i=new Intent(ShopBundlesDetailsActivity.this,UserProfile.class);
        Bundle b=new Bundle();
        b.putString("fromshop","shopbundle");
        i.putExtras(b);
        startActivity(i);

    }
    /**
     * Replaces the grid content with the bundle's locally stored services, giving each one the
     * stored bundle's status before display.
     */
    void reloadServices(){
        services.clear();
        ServiceDao db = new ServiceDao(this);
        BundleDao bundleDao = new BundleDao(this);
        db.open();
        bundleDao.open();
        ArrayList<ServiceItem> servicesList = db.getServicesByBundleId(bundleId);
        BundleItem item = bundleDao.getBundleById(bundleId);
        for (int i = 0; i < servicesList.size(); i++) {
            servicesList.get(i).status = item.status;
        }
        services.addAll(servicesList);
        db.close();
        bundleDao.close();
        // The adapter's lock state comes from the bundle field, not from the row read just above.
        adapter.lockState=bundle.status;
        adapter.notifyDataSetChanged();
        bundleDao.close();
    }

    /**
     * Opens the gift plan dialog with the same layout and service gallery as the purchase dialog.
     * A tap only records the plan index and starts the contact picker; the gift itself is sent
     * from the dialog that onActivityResult builds.
     */
    public void showGiftPlansDialog(){
        if(AppDialogs.isNetworkAvailable(ShopBundlesDetailsActivity.this)) {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ShopBundlesDetailsActivity.this);
            final View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            dialogBuilder.setView(dialogView);
            subscriptionDialog = dialogBuilder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);
            subscriptionDialog.show();
            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
            serviceDao.open();
            ArrayList<ServiceItem> BundleServices = serviceDao.getServicesByBundleId(bundleId);
            channelCount = BundleServices.size();
            Button subscription_button = (Button) dialogView.findViewById(R.id.subscription);
            Button packages_button = (Button) dialogView.findViewById(R.id.package_btn);
            packages_button.setVisibility(View.GONE);
            View subscription_view = dialogView.findViewById(R.id.subscription_view);
            View package_view = dialogView.findViewById(R.id.package_view);
            View linear_layout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            View btnLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
            View packagesLayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);
            TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);
            // The gallery caption and the dialog title use the gift wording instead of the
            // purchase wording.
            get_text.setText(getResources().getString(R.string.they_get));
            packagesLayout.setVisibility(View.GONE);
            linear_layout.setVisibility(View.GONE);
            btnLayout.setVisibility(View.VISIBLE);
            subscription_button.setTextColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.white));
            packages_button.setTextColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.grey));
            subscription_view.setVisibility(View.VISIBLE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(ShopBundlesDetailsActivity.this, R.color.background_primary));
            TextView dialogHeader = (TextView) dialogView.findViewById(R.id.dialogtitle);
            dialogHeader.setText(getResources().getString(R.string.send_gift_dialogtitle));
            serviceDao.close();

            TextView labelBuyInBunble = (TextView) dialogView.findViewById(R.id.buyinbundle);
            labelBuyInBunble.setVisibility(View.GONE);
            final ListView listview = (ListView) dialogView.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            ViewGroup galleryLayout = (LinearLayout) dialogView.findViewById(R.id.gallery);
            galleryLayout.removeAllViewsInLayout();
            try {
                for (int i = 0; i < BundleServices.size(); i++) {
                    final View item = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleid = (TextView) item.findViewById(R.id.bundleid);
                    bundleid.setText(BundleServices.get(i).serviceId);
                    TextView bundlename = (TextView) item.findViewById(R.id.bundlename);
                    bundlename.setText(BundleServices.get(i).name);
                    String title = BundleServices.get(i).name;
                    Log.v("services.get(i).name", "" + BundleServices.get(i).name);
                    ImageView imageView = (ImageView) item.findViewById(R.id.bundlebutton);

                    MainActivity.imageLoader.displayImage(BundleServices.get(i).logo, imageView, MainActivity.imageOptions);
                    galleryLayout.addView(item);
                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            BundlePriceDao bundlePriceDao = new BundlePriceDao(ShopBundlesDetailsActivity.this);
            bundlePriceDao.open();
            ArrayList<BundlePrice> BundlePricesFromDB = bundlePriceDao.getPrices(bundleId);
            plans.clear();
            plans.addAll(BundlePricesFromDB);

            bundlePriceDao.close();
            // The true flag selects the gift variant of the price adapter.
            priceAdapter  = new DurationPriceAdapter(ShopBundlesDetailsActivity.this, plans,true);
            listview.setAdapter(priceAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    try {
                        subscriptionDialog.dismiss();
                        // The index is kept because the chosen plan is looked up again only when
                        // Send is tapped in the gift dialog.
                        selectedIndex = position;
                        // If contacts access is missing, it is requested, and
                        // onRequestPermissionsResult opens the picker once it is granted;
                        // otherwise the picker opens now.
                        if(needsContactsPermission())
                            requestContactsPermission();
                        else {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(intent, PICK_CONTACT_REQUEST);
                        }
                    } catch (Exception ex) {
                        // The plan dialog is closed here too, so a failure does not leave it open.
                        subscriptionDialog.dismiss();
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }

            });
        }else{
            AppDialogs.showNoInternetDialog(ShopBundlesDetailsActivity.this);
        }
    }
    /**************************************/
    /**************************************/
    //onBackPressed
    @Override
    public void onBackPressed() {
        // Back is ignored while a pull-to-refresh or a refresh retry is running.
        if(!refreshing){
            super.onBackPressed();
        }
    }
    @Override
    public void finish() {
        // After a purchase, the caller gets result 200 with the launching intent; otherwise any
        // earlier result, such as 1 from a preview answer, stands.
        if(purchaseDone==true){
            setResult(200,getIntent());
        }
        super.finish();
    }
    @Override
    public void onResponse(String origin,int responseCode, String response) {
        // Purchase answer: a 200 whose body has a status is either "Failed", shown with its
        // message, or a success. Other codes map to fixed dialogs.
        if(origin.equals(MakeBundlePurchaseTask.requestName)){
            try {
                if(responseCode==200){
                    // An empty 200 body, or one without a status, shows nothing.
                    if(!response.equals("")){
                        JSONObject json=new JSONObject(response);
                        if(!json.isNull("status")) {
                            String status=json.getString("status");
                            if(status.equals("Failed")) {
                                String message = json.getString("msg");
                                AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.failed),message);
                            }else{
                                //Success
                                BundleDao bundleDao = new BundleDao(this);
                                bundleDao.open();
                                bundleDao.unlock(bundleId);
                                bundleDao.close();
                                ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                                serviceDao.open();
                                VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                                videoDatabase.open();
                                VideoItem vEntry = new VideoItem();
                                serviceDao.unlockBundleServices(bundleId);
                                // A failure while unlocking videos is logged, and the rest of the
                                // success path still runs.
                                try {
                                    ArrayList<ServiceItem> servicesList = serviceDao.getServicesByBundleId(bundleId);
                                    for (int i = 0; i < servicesList.size(); i++) {
                                        ServiceItem srvItem = servicesList.get(i);
                                        if (srvItem.type.equals("vod")) {
                                            ArrayList<VideoItem> videoItems = serviceDao.getVideosByServiceId(srvItem.serviceId);
                                            for (int j = 0; j < videoItems.size(); j++) {
                                                vEntry = videoItems.get(j);
                                                vEntry.status = "unlocked";
                                                videoDatabase.updateVideoStatus(vEntry);
                                            }
                                            videoDatabase.updateVideoStatus(vEntry);
                                        }
                                    }

                                } catch (Exception exc) {
                                    Log.v("Exc", "" + exc.getMessage());
                                }

                                videoDatabase.close();
                                serviceDao.close();
                                // On success, msg holds the new playlist as an array, unlike the
                                // failure case, where it is a text message.
                                JSONArray serviceArray = json.getJSONArray("msg");
                                ChannelDatabase channelDatabase = new ChannelDatabase(ShopBundlesDetailsActivity.this);
                                channelDatabase.open();
                                // The channel table is emptied first, so it ends up holding
                                // exactly the returned services, each at position 0.
                                channelDatabase.deleteAll();
                                for (int i = 0; i < serviceArray.length(); i++) {
                                    JSONObject obj = serviceArray.getJSONObject(i);
                                    PlaylistItem item = new PlaylistItem();
                                    item.id = obj.getString("service_id");
                                    item.name = obj.getString("service_name");
                                    item.url = obj.getString("url");
                                    item.logo = obj.getString("logo");
                                    // radio_url and is_radio are optional; when they are missing,
                                    // the item keeps its defaults.
                                    if(!obj.isNull("radio_url"))
                                        item.radioUrl = obj.getString("radio_url");
                                    if(!obj.isNull("is_radio"))
                                    item.isRadio = obj.getString("is_radio");
                                    item.position = 0;
                                    channelDatabase.insertPlaylistItem(item);
                                }
                                channelDatabase.close();

                                SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).edit();
                                // Balance is stored only when balances are shown, and the expiry
                                // date only when the answer carries it.
                                if (!AppConfig.HideBalanceFlag.equals("1")) {
                                    editor.putString("balance", json.getString("balance"));
                                }
                                if(!json.isNull("expires"))
                                    editor.putString("expirydate",json.getString("expires"));
                                editor.apply();

                                // bundle still holds the row read before the unlock;
                                // bindBundleHeader rereads it and sets lockState again from the
                                // new status.
                                adapter.lockState=bundle.status;
                                contentLoaded=true;
                                purchaseDone=true;
                                adapter.notifyDataSetChanged();
                                bindBundleHeader();

                                // The sale is tracked with the bundle id and name, the currency,
                                // the stored msisdn and the chosen plan's price.
                                AppDialogs.trackPurchase(ShopBundlesDetailsActivity.this,bundleId,bundle.name,currency,"",prefs.getString("msisdn",""),selectedPlan.balance);

                                ServiceDao playbackServiceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                                playbackServiceDao.open();
                                // When playFirst is set, the service from the "service_id" extra
                                // plays, or else the first loaded service, which also becomes
                                // selectedServiceId. With an empty services list this throws, so
                                // nothing plays and the error is logged.
                                if(playFirst){
                                    String playId;
                                    if(!serviceId.equals("")){
                                        playId=serviceId;
                                    }else{
                                        playId=services.get(0).serviceId;
                                        selectedServiceId=playId;
                                    }
                                    ServiceItem item = playbackServiceDao.getServiceById(playId);
                                    // The first-service path opens the series player for a vod
                                    // service that is a videos parent, passing the bundle and
                                    // parent ids. The tapped-service path below opens the VOD
                                    // details screen instead.
                                    if (item.type.equals("live")) {
                                        AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, playId, true,item.isRadio);
                                    } else if (item.type.equals("vod")) {
                                        if (item.isVideosParent.equals("0")) {
                                            Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                            Bundle b = new Bundle();
                                            b.putString("serviceid", playId);
                                            i.putExtras(b);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                                            Bundle b = new Bundle();
                                            b.putString("serviceid", playId);
                                            b.putString("bundleid", bundleId);
                                            i.putExtra("WatchLastChannelIndex","WatchLastChannelIndex");
                                            i.putExtra("ParentServiceID",parentServiceId);
                                            i.putExtras(b);
                                            startActivity(i);
                                        }

                                    }
                                }else{
                                    // After a tap-initiated purchase, the service in
                                    // selectedServiceId is played.
                                    ServiceItem item = playbackServiceDao.getServiceById(selectedServiceId);
                                    if (item.type.equals("live")) {
                                        AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, selectedServiceId, true,item.isRadio);
                                    } else if (item.type.equals("vod")) {
                                        if (item.isVideosParent.equals("0")) {
                                            Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                            Bundle b = new Bundle();
                                            b.putString("serviceid", selectedServiceId);
                                            i.putExtras(b);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayVODServiceDetails.class);
                                            Bundle b = new Bundle();
                                            b.putString("serviceid", selectedServiceId);
                                            i.putExtras(b);
                                            startActivity(i);
                                        }
                                    }
                                }

                                playbackServiceDao.close();
                            }
                        }
                    }
                }else if(responseCode==401){
                    // 401 shows the unauthorized dialog, 400 or 500 the server issue dialog, and
                    // 408 the message that an active subscription already exists.
                    AppDialogs.showUnauthorizedDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }else if(responseCode==400 || responseCode==500)
                    AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                else if(responseCode==408)
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.already_have_active_subsciption),getResources().getString(R.string.already_have_active_subsciption_subtitle));
                else if(responseCode==202){
                    //Already Pending
                    if(!response.equals("")){
                        // 202, 410 and 405 bodies carry payment_mode: "1" picks the mobile money
                        // message, and any other value the airtime one.
                        JSONObject json=new JSONObject(response);
                        String mode=json.getString("payment_mode");
                        if(mode.equals("1")){
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.pending_mobile_money_transaction,mobileMoneyLabel,mobileMoneyHint),
                                    "",false);
                        }else{
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.pending_airtime_transaction),
                                    "",false);
                        }
                    }
                }else if(responseCode==410){
                    //Failure Pending
                    if(!response.equals("")){
                        JSONObject json=new JSONObject(response);
                        String mode=json.getString("payment_mode");
                        if(mode.equals("1")){
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.failure_mobile_money_transaction,mobileMoneyLabel),
                                    "",false);
                        }else{
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.failure_airtime_transaction),
                                    "",false);
                        }
                    }
                }else if(responseCode==405){
                    //Already Pending
                    if(!response.equals("")){
                        JSONObject json=new JSONObject(response);
                        String mode=json.getString("payment_mode");
                        if(mode.equals("1")){
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.already_pending_mobile_money_transaction,mobileMoneyLabel),
                                    "",false);
                        }else{
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.already_pending_airtime_transaction),
                                    "",false);
                        }
                    }
                }
                else if (responseCode == 403) {
                    // 403 rereads the operator and country from prefs to build the no-balance
                    // message.
                    operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                    countryName = prefs.getString(AppConfig.CountryNameKey, "");
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(ShopBundlesDetailsActivity.this, countryName, operatorName));
                }
                else if(responseCode==409){
                    // already owned: apply the unlocked content, then tell the user
                    if (!response.equals("")) {
                        // When the owned answer's body has a status, it applies the same local
                        // updates and playback as a success. The owned message follows in either
                        // case unless that update throws.
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("status")) {
                            //Success
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            bundleDao.unlock(bundleId);
                            bundleDao.close();
                            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            serviceDao.open();
                            VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                            videoDatabase.open();
                            VideoItem vEntry = new VideoItem();
                            serviceDao.unlockBundleServices(bundleId);
                            try {
                                ArrayList<ServiceItem> servicesList = serviceDao.getServicesByBundleId(bundleId);
                                for (int i = 0; i < servicesList.size(); i++) {
                                    ServiceItem srvItem = servicesList.get(i);
                                    if (srvItem.type.equals("vod")) {
                                        ArrayList<VideoItem> videoItems = serviceDao.getVideosByServiceId(srvItem.serviceId);
                                        for (int j = 0; j < videoItems.size(); j++) {
                                            vEntry = videoItems.get(j);
                                            vEntry.status = "unlocked";
                                            videoDatabase.updateVideoStatus(vEntry);
                                        }
                                        videoDatabase.updateVideoStatus(vEntry);
                                    }
                                }

                            } catch (Exception exc) {
                                Log.v("Exc", "" + exc.getMessage());
                            }

                            videoDatabase.close();
                            serviceDao.close();
                            JSONArray serviceArray = json.getJSONArray("msg");
                            ChannelDatabase channelDatabase = new ChannelDatabase(ShopBundlesDetailsActivity.this);
                            channelDatabase.open();
                            channelDatabase.deleteAll();
                            for (int i = 0; i < serviceArray.length(); i++) {
                                JSONObject obj = serviceArray.getJSONObject(i);
                                PlaylistItem item = new PlaylistItem();
                                item.id = obj.getString("service_id");
                                item.name = obj.getString("service_name");
                                item.url = obj.getString("url");
                                item.logo = obj.getString("logo");
                                if(!obj.isNull("radio_url"))
                                    item.radioUrl = obj.getString("radio_url");
                                if(!obj.isNull("is_radio"))
                                    item.isRadio = obj.getString("is_radio");
                                item.position = 0;
                                channelDatabase.insertPlaylistItem(item);
                            }
                            channelDatabase.close();

                            SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).edit();
                            if (!AppConfig.HideBalanceFlag.equals("1")) {
                                editor.putString("balance", json.getString("balance"));
                            }
                            if(!json.isNull("expires"))
                                editor.putString("expirydate",json.getString("expires"));
                            editor.apply();

                            adapter.lockState=bundle.status;
                            contentLoaded=true;
                            purchaseDone=true;
                            adapter.notifyDataSetChanged();
                            bindBundleHeader();

                            AppDialogs.trackPurchase(ShopBundlesDetailsActivity.this,bundleId,bundle.name,currency,"",prefs.getString("msisdn",""),selectedPlan.balance);

                            ServiceDao playbackServiceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            playbackServiceDao.open();
                            if(playFirst){
                                String playId;
                                if(!serviceId.equals("")){
                                    playId=serviceId;
                                }else{
                                    playId=services.get(0).serviceId;
                                    selectedServiceId=playId;
                                }
                                ServiceItem item = playbackServiceDao.getServiceById(playId);
                                if (item.type.equals("live")) {
                                    AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, playId, true,item.isRadio);
                                } else if (item.type.equals("vod")) {
                                    if (item.isVideosParent.equals("0")) {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", playId);
                                        i.putExtras(b);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", playId);
                                        b.putString("bundleid", bundleId);
                                        i.putExtra("WatchLastChannelIndex","WatchLastChannelIndex");
                                        i.putExtra("ParentServiceID",parentServiceId);
                                        i.putExtras(b);
                                        startActivity(i);
                                    }

                                }
                            }else{
                                ServiceItem item = playbackServiceDao.getServiceById(selectedServiceId);
                                if (item.type.equals("live")) {
                                    AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, selectedServiceId, true,item.isRadio);
                                } else if (item.type.equals("vod")) {
                                    if (item.isVideosParent.equals("0")) {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", selectedServiceId);
                                        i.putExtras(b);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayVODServiceDetails.class);
                                        Bundle b = new Bundle();
                                        b.putString("serviceid", selectedServiceId);
                                        i.putExtras(b);
                                        startActivity(i);
                                    }
                                }
                            }

                            playbackServiceDao.close();

                        }
                    }
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this,getResources().getString(R.string.owened_content_title),getResources().getString(R.string.owened_content_subtitle));
                }
                else {
                    // Any purchase code not handled above shows the generic error dialog.
                    AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                }
            }catch(Exception ex){
                Log.v("Exception",""+ex.getMessage());
            }
        }
        else if (origin.equals(BundleServicesTask.requestTag)) {
            try {
                // Records the paged load for the retry dialog and hides the loading spinner,
                // whatever the code.
                loadType = 1;
                loadingIndicator.setVisibility(View.GONE);
                if (responseCode != 200) {
                    // When the screen was opened from a notification, error codes show nothing and
                    // leave loading as it is; ContentInfoTask2 also runs in that case.
                    if (!extras.containsKey("bundle_notificationbackground")) {
                        if (responseCode == 401) {
                            AppDialogs.showUnauthorizedDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        } else if (responseCode == 105) {
                            // 105 offers the retry dialog, which repeats this page request at the
                            // current offset.
                            showConnectionFailureDialog(ShopBundlesDetailsActivity.this);
                        } else if (responseCode == 204) {
                            // 204 means the server has no services for this offset. loading stays
                            // true so scrolling asks for nothing more, and if nothing was ever
                            // loaded, all four action buttons are hidden.
                            loading = true;
                            if (services.size() == 0) {
                                services.clear();
                                rechargeButton.setVisibility(View.GONE);
                                watchAllButton.setVisibility(View.GONE);
                                dividerView.setVisibility(View.GONE);
                                sendAsGiftButton.setVisibility(View.GONE);
                            }
                            Log.v("No Content", "");
                        } else if (responseCode != 400 && responseCode != 500) {
                            AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                        } else {
                            AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        }
                    }
                    return;
                }
                if (response.equals("")) {
                    return;
                }
                // Only a body with a status field is processed; empty bodies and bodies without a
                // status return quietly.
                JSONObject json = new JSONObject(response);
                if (json.isNull("status")) {
                    return;
                }
                ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                PriceDatabase priceDatabase = new PriceDatabase(ShopBundlesDetailsActivity.this);
                priceDatabase.open();
                serviceDao.open();
                BundleDao bundleDao = new BundleDao(ShopBundlesDetailsActivity.this);
                BundlePriceDao bundlePriceDao = new BundlePriceDao(ShopBundlesDetailsActivity.this);
                bundleDao.open();
                bundlePriceDao.open();
                // The bundle row is inserted only when it is missing, marked fromSearch "1". An
                // existing row keeps its fields except the status, which is updated after the
                // services loop.
                JSONObject info = json.getJSONObject("info");
                BundleItem bundleItem = new BundleItem();
                bundleItem.bundleId = info.getString("bundle_id");
                bundleItem.name = info.getString("bundle_name");
                bundleItem.description = info.getString("bundle_description");
                bundleItem.logo = info.getString("logo");
                bundleItem.status = info.getString("status");
                bundleItem.isHotNew = info.getString("is_hotnew");
                bundleItem.logoBig = info.getString("logo_big");
                bundleItem.isApproved = info.getString("is_approved");
                if (bundleDao.getBundleById(bundleItem.bundleId) == null) {
                    bundleItem.fromSearch = "1";
                    bundleDao.saveBundle(bundleItem);
                }
                JSONArray bundlePrices = info.getJSONArray("prices");
                // The stored plans for the bundle are deleted and replaced by this answer's list.
                bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                // Each plan copies balance, duration, disconnect time, plan model, old balance,
                // renewal, one-time flag and id. All of these are required, and a missing one
                // throws and ends this branch before any service is stored.
                for (int i = 0; i < bundlePrices.length(); i++) {
                    JSONObject priceJson = bundlePrices.getJSONObject(i);
                    BundlePrice price = new BundlePrice();
                    price.balance = priceJson.getString("balance");
                    price.duration = priceJson.getString("duration");
                    price.disconnectTime = priceJson.getString("disconnect_time");
                    price.planModel = priceJson.getString("plan_model");
                    price.oldBalance = priceJson.getString("old_balance");
                    price.isRenew = priceJson.getString("is_renew");
                    price.oneTime = priceJson.getString("one_time");
                    price.id = priceJson.getString("id");
                    // double_play is the only optional plan field.
                    if (!priceJson.isNull("double_play")) {
                        price.doublePlay = priceJson.getString("double_play");
                    }
                    price.bundleId = bundleItem.bundleId;
                    bundlePriceDao.insert(price);
                }
                JSONArray jsonArray = json.getJSONArray("services");
                // Each service is parsed in its own try, so one malformed entry is logged and
                // skipped while the rest of the page is kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject serviceJson = jsonArray.getJSONObject(i);
                        ServiceItem item = new ServiceItem();
                        item.serviceId = serviceJson.getString("service_id");
                        item.name = serviceJson.getString("service_name");
                        item.description = serviceJson.getString("service_description");
                        item.type = serviceJson.getString("service_type");
                        item.logo = serviceJson.getString("logo");
                        item.isPpm = serviceJson.getString("is_ppm");
                        item.isPpv = serviceJson.getString("is_ppv");
                        item.isFree = serviceJson.getString("is_free");
                        item.status = serviceJson.getString("status");
                        item.favId = serviceJson.getString("fav_id");
                        item.isFav = serviceJson.getString("is_fav");
                        item.logoBig = serviceJson.getString("logo_big");
                        if (!serviceJson.isNull("service_price")) {
                            item.servicePrice = serviceJson.getString("service_price");
                        }
                        if (!serviceJson.isNull("is_bookmark")) {
                            item.isBookmark = serviceJson.getString("is_bookmark");
                        }
                        if (!serviceJson.isNull("radio_url")) {
                            item.radioUrl = serviceJson.getString("radio_url");
                        }
                        if (!serviceJson.isNull("is_radio")) {
                            item.isRadio = serviceJson.getString("is_radio");
                        }
                        item.link = "";
                        item.isMovie = serviceJson.getString("is_movie");
                        item.isOwnership = serviceJson.getString("is_ownership");
                        item.isHotNew = serviceJson.getString("is_hotnew");
                        item.isVideosParent = serviceJson.getString("is_videos_parent");
                        item.serviceCategory = serviceJson.getString("service_categorie");
                        if (!serviceJson.isNull("service_id_fk")) {
                            // Sets the item's parent id and parentServiceId together, so
                            // parentServiceId ends as the last non-null value on this page.
                            parentServiceId = item.serviceIdFk = serviceJson.getString("service_id_fk");
                        }
                        // meta_data arrives as JSON text. It is stored as is and parsed again for
                        // the optional detail fields.
                        if (!serviceJson.isNull("meta_data")) {
                            item.metaData = serviceJson.getString("meta_data");
                            JSONObject metaData = new JSONObject(item.metaData);
                            if (!metaData.isNull("number_of_seasons")) {
                                item.numberOfSeasons = metaData.getString("number_of_seasons");
                                Log.v("number_of_seasons", "" + item.numberOfSeasons);
                            }
                            if (!metaData.isNull("cast")) {
                                item.cast = metaData.getString("cast");
                                Log.v("cast", "" + item.cast);
                            }
                            if (!metaData.isNull("release_date")) {
                                item.releaseDate = metaData.getString("release_date");
                                Log.v("release_date", "" + item.releaseDate);
                            }
                            if (!metaData.isNull("created_by")) {
                                item.createdBy = metaData.getString("created_by");
                                Log.v("created_by", "" + item.createdBy);
                            }
                            if (!metaData.isNull("genres")) {
                                item.genres = metaData.getString("genres");
                                Log.v("genres", "" + item.genres);
                            }
                            if (!metaData.isNull("vote_average")) {
                                item.voteAverage = metaData.getString("vote_average");
                                Log.v("vote_average", "" + item.voteAverage);
                            }
                        }
                        // Only unknown services are inserted, marked fromSearch "1". Existing rows
                        // are not updated from this answer, but the item still joins the grid.
                        if (serviceDao.getServiceById(item.serviceId) == null) {
                            item.fromSearch = "1";
                            serviceDao.insertService(item);
                        }
                        // Appending means pages accumulate in request order. A service whose price
                        // list then fails to parse stays in the grid with only the prices stored
                        // before the failure.
                        services.add(item);
                        JSONArray servicePrices = serviceJson.getJSONArray("prices");
                        // The stored prices of each service are replaced by the ones in this
                        // answer.
                        priceDatabase.deletePricesForService(item.serviceId);
                        for (int j = 0; j < servicePrices.length(); j++) {
                            JSONObject priceJson = servicePrices.getJSONObject(j);
                            ServicePrice price = new ServicePrice();
                            price.serviceId = item.serviceId;
                            price.balance = priceJson.getString("balance");
                            price.duration = priceJson.getString("duration");
                            price.disconnectTime = priceJson.getString("disconnect_time");
                            price.planModel = priceJson.getString("plan_model");
                            price.oldBalance = priceJson.getString("old_balance");
                            price.isRenew = priceJson.getString("is_renew");
                            price.oneTime = priceJson.getString("one_time");
                            price.id = priceJson.getString("id");
                            priceDatabase.insertPrice(price);
                        }
                    } catch (Exception ex) {
                        Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                    }
                }
                // Brings the stored bundle status in line with the server, then rereads the row
                // for the adapter's lock state.
                bundleDao.updateStatus(bundleItem.bundleId, bundleItem.status);
                BundleItem savedBundle = bundleDao.getBundleById(bundleId);
                priceDatabase.close();
                serviceDao.close();
                bundleDao.close();
                bundlePriceDao.close();
                // Clearing loading lets onScroll request the next page.
                loading = false;
                adapter.lockState = savedBundle.status;
                bindBundleHeader();
                adapter.notifyDataSetChanged();
                contentLoaded = false;
                // A plan dialog that is still open is closed.
                if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
                    subscriptionDialog.dismiss();
                }
                // The opensubscriptiondialog extra opens the purchase plan dialog once, after the
                // first page, unless a purchase is already done. playFirst makes a resulting
                // purchase play the extra's service or the first loaded one.
                if (openSubscriptionFlag.equals("1") && !purchaseDone) {
                    openSubscriptionFlag = "";
                    playFirst = true;
                    showSubscriptionDialog();
                }
                // The opengiftdialog extra clicks the gift button once; that click still passes
                // through the shared 1000 ms debounce.
                if (openGiftFlag.equals("1")) {
                    openGiftFlag = "";
                    sendAsGiftButton.performClick();
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        }
        else if (origin.equals(ShopBundlesTask.requestTag)) {
            try {
                // Each error branch below stops the swipe spinner before showing its dialog.
                loadType = 2;
                if (responseCode != 200) {
                    if (responseCode == 401) {
                        refreshLayout.setRefreshing(false);
                        AppDialogs.showUnauthorizedDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (responseCode == 105) {
                        refreshLayout.setRefreshing(false);
                        showConnectionFailureDialog(ShopBundlesDetailsActivity.this);
                    } else if (responseCode == 204) {
                        loading = true;
                        if (services.size() == 0) {
                            services.clear();
                            rechargeButton.setVisibility(View.GONE);
                            watchAllButton.setVisibility(View.GONE);
                            dividerView.setVisibility(View.GONE);
                            sendAsGiftButton.setVisibility(View.GONE);
                        }
                        refreshLayout.setRefreshing(false);
                        Log.v("No Content", "");
                    } else if (responseCode != 400 && responseCode != 500) {
                        refreshLayout.setRefreshing(false);
                        AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                    } else {
                        refreshLayout.setRefreshing(false);
                        AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    }
                } else {
                    // A refresh drops the launch "service_id", so later first-service playback
                    // uses the first loaded service.
                    serviceId = "";
                    refreshLayout.setRefreshing(true);
                    if (!response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("status")) {
                            // Services are cleared only once the answer has a status, so a refresh
                            // without one keeps the old grid.
                            services.clear();
                            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            PriceDatabase priceDatabase = new PriceDatabase(ShopBundlesDetailsActivity.this);
                            priceDatabase.open();
                            serviceDao.open();
                            BundleDao bundleDao = new BundleDao(ShopBundlesDetailsActivity.this);
                            BundlePriceDao bundlePriceDao = new BundlePriceDao(ShopBundlesDetailsActivity.this);
                            bundleDao.open();
                            bundlePriceDao.open();
                            JSONObject info = json.getJSONObject("info");
                            BundleItem bundleItem = new BundleItem();
                            bundleItem.bundleId = info.getString("bundle_id");
                            bundleItem.name = info.getString("bundle_name");
                            bundleItem.description = info.getString("bundle_description");
                            bundleItem.logo = info.getString("logo");
                            bundleItem.status = info.getString("status");
                            bundleItem.isHotNew = info.getString("is_hotnew");
                            bundleItem.logoBig = info.getString("logo_big");
                            bundleItem.isApproved = info.getString("is_approved");
                            if (bundleDao.getBundleById(bundleItem.bundleId) == null) {
                                bundleItem.fromSearch = "1";
                                bundleDao.saveBundle(bundleItem);
                            }
                            JSONArray bundlePrices = info.getJSONArray("prices");
                            bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                            for (int i = 0; i < bundlePrices.length(); i++) {
                                JSONObject priceJson = bundlePrices.getJSONObject(i);
                                BundlePrice price = new BundlePrice();
                                price.balance = priceJson.getString("balance");
                                price.duration = priceJson.getString("duration");
                                price.disconnectTime = priceJson.getString("disconnect_time");
                                price.planModel = priceJson.getString("plan_model");
                                price.oldBalance = priceJson.getString("old_balance");
                                price.isRenew = priceJson.getString("is_renew");
                                price.oneTime = priceJson.getString("one_time");
                                price.id = priceJson.getString("id");
                                if (!priceJson.isNull("double_play")) {
                                    price.doublePlay = priceJson.getString("double_play");
                                }
                                price.bundleId = bundleItem.bundleId;
                                bundlePriceDao.insert(price);
                            }
                            JSONArray jsonArray = json.getJSONArray("services");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject serviceJson = jsonArray.getJSONObject(i);
                                    ServiceItem item = new ServiceItem();
                                    item.serviceId = serviceJson.getString("service_id");
                                    item.name = serviceJson.getString("service_name");
                                    item.description = serviceJson.getString("service_description");
                                    item.type = serviceJson.getString("service_type");
                                    item.logo = serviceJson.getString("logo");
                                    item.isPpm = serviceJson.getString("is_ppm");
                                    item.isPpv = serviceJson.getString("is_ppv");
                                    item.isFree = serviceJson.getString("is_free");
                                    item.status = serviceJson.getString("status");
                                    item.favId = serviceJson.getString("fav_id");
                                    item.isFav = serviceJson.getString("is_fav");
                                    item.logoBig = serviceJson.getString("logo_big");
                                    if (!serviceJson.isNull("service_price")) {
                                        item.servicePrice = serviceJson.getString("service_price");
                                    }
                                    if (!serviceJson.isNull("is_bookmark")) {
                                        item.isBookmark = serviceJson.getString("is_bookmark");
                                    }
                                    if (!serviceJson.isNull("radio_url")) {
                                        item.radioUrl = serviceJson.getString("radio_url");
                                    }
                                    if (!serviceJson.isNull("is_radio")) {
                                        item.isRadio = serviceJson.getString("is_radio");
                                    }
                                    item.link = "";
                                    item.isMovie = serviceJson.getString("is_movie");
                                    item.isOwnership = serviceJson.getString("is_ownership");
                                    item.isHotNew = serviceJson.getString("is_hotnew");
                                    item.isVideosParent = serviceJson.getString("is_videos_parent");
                                    item.serviceCategory = serviceJson.getString("service_categorie");
                                    if (!serviceJson.isNull("service_id_fk")) {
                                        parentServiceId = item.serviceIdFk = serviceJson.getString("service_id_fk");
                                    }
                                    if (!serviceJson.isNull("meta_data")) {
                                        item.metaData = serviceJson.getString("meta_data");
                                        JSONObject metaData = new JSONObject(item.metaData);
                                        if (!metaData.isNull("number_of_seasons")) {
                                            item.numberOfSeasons = metaData.getString("number_of_seasons");
                                            Log.v("number_of_seasons", "" + item.numberOfSeasons);
                                        }
                                        if (!metaData.isNull("cast")) {
                                            item.cast = metaData.getString("cast");
                                            Log.v("cast", "" + item.cast);
                                        }
                                        if (!metaData.isNull("release_date")) {
                                            item.releaseDate = metaData.getString("release_date");
                                            Log.v("release_date", "" + item.releaseDate);
                                        }
                                        if (!metaData.isNull("created_by")) {
                                            item.createdBy = metaData.getString("created_by");
                                            Log.v("created_by", "" + item.createdBy);
                                        }
                                        if (!metaData.isNull("genres")) {
                                            item.genres = metaData.getString("genres");
                                            Log.v("genres", "" + item.genres);
                                        }
                                        if (!metaData.isNull("vote_average")) {
                                            item.voteAverage = metaData.getString("vote_average");
                                            Log.v("vote_average", "" + item.voteAverage);
                                        }
                                    }
                                    if (serviceDao.getServiceById(item.serviceId) == null) {
                                        item.fromSearch = "1";
                                        serviceDao.insertService(item);
                                    }
                                    services.add(item);
                                    JSONArray servicePrices = serviceJson.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(item.serviceId);
                                    for (int j = 0; j < servicePrices.length(); j++) {
                                        JSONObject priceJson = servicePrices.getJSONObject(j);
                                        ServicePrice price = new ServicePrice();
                                        price.serviceId = item.serviceId;
                                        price.balance = priceJson.getString("balance");
                                        price.duration = priceJson.getString("duration");
                                        price.disconnectTime = priceJson.getString("disconnect_time");
                                        price.planModel = priceJson.getString("plan_model");
                                        price.oldBalance = priceJson.getString("old_balance");
                                        price.isRenew = priceJson.getString("is_renew");
                                        price.oneTime = priceJson.getString("one_time");
                                        price.id = priceJson.getString("id");
                                        priceDatabase.insertPrice(price);
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                                }
                            }
                            bundleDao.updateStatus(bundleItem.bundleId, bundleItem.status);
                            loading = false;
                            // Here the adapter's lock state comes straight from the answer rather
                            // than from a reread row.
                            adapter.lockState = bundleItem.status;
                            priceDatabase.close();
                            serviceDao.close();
                            bundleDao.close();
                            bundlePriceDao.close();
                            // A refresh collapses the description to three lines, with the
                            // read-more label and the down arrow.
                            descriptionText.setMaxLines(3);
                            readMoreText.setText(getResources().getString(R.string.read_more));
                            readMoreArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_downn));
                            adapter.notifyDataSetChanged();
                            bindBundleHeader();
                            contentLoaded = false;
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
                // Ends the refresh state so back works again; this also runs after each error
                // branch above.
                refreshing = false;
                refreshLayout.setRefreshing(false);
            } catch (Exception ex) {
                // An exception stops the spinner and is logged.
                refreshLayout.setRefreshing(false);
                Log.v("Exception", "" + ex.getMessage());
            }
        }
        else if (origin.equals(SendServiceGiftTask.requestName)) {
            try {
                // Gift answer: handles the same codes as the purchase answer, plus 406, but writes
                // no local data. A success tracks the gift and confirms it.
                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("status")) {
                            if (json.getString("status").equals("Failed")) {
                                AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                            } else {
                                // The gift is tracked with the same values as a purchase,
                                // including the chosen plan's price.
                                AppDialogs.trackPurchase(ShopBundlesDetailsActivity.this, bundleId, bundle.name, currency, "", prefs.getString("msisdn", ""), selectedPlan.balance);
                                AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.gift_sent_successfully_title), getResources().getString(R.string.gift_sent_successfully));
                            }
                        }
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showUnauthorizedDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 408) {
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.already_have_active_subsciption), getResources().getString(R.string.already_have_active_subsciption_subtitle));
                } else if (responseCode == 202) {
                    if (!response.equals("")) {
                        if (new JSONObject(response).getString("payment_mode").equals("1")) {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.pending_mobile_money_transaction, mobileMoneyLabel, mobileMoneyHint), "", false);
                        } else {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.pending_airtime_transaction), "", false);
                        }
                    }
                } else if (responseCode == 410) {
                    if (!response.equals("")) {
                        if (new JSONObject(response).getString("payment_mode").equals("1")) {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failure_mobile_money_transaction, mobileMoneyLabel), "", false);
                        } else {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failure_airtime_transaction), "", false);
                        }
                    }
                } else if (responseCode == 405) {
                    if (!response.equals("")) {
                        if (new JSONObject(response).getString("payment_mode").equals("1")) {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.already_pending_mobile_money_transaction, mobileMoneyLabel), "", false);
                        } else {
                            AppDialogs.showTransactionDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.already_pending_airtime_transaction), "", false);
                        }
                    }
                } else if (responseCode == 403) {
                    operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
                    countryName = prefs.getString(AppConfig.CountryNameKey, "");
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.no_balance_title), AppDialogs.getNoBalanceMessage(ShopBundlesDetailsActivity.this, countryName, operatorName));
                } else if (responseCode == 409) {
                    // 409 shows the already-owned gift message, and 406 the invalid number dialog.
                    AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.gift_already_owened_title), getResources().getString(R.string.gift_already_owened));
                } else if (responseCode == 406) {
                    AppDialogs.showInvalidNumberDialog(ShopBundlesDetailsActivity.this);
                } else {
                    AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        }
        else if (origin.equals(ContentInfoTask2.requestName)) {
            try {
                // Bundle info answer, requested on a notification launch or before a locked tap
                // under async charging or mobile money. It stores the bundle and plans, applies an
                // unlocked status, and resumes a waiting play or preview.
                if (responseCode == 200) {
                    if (response.equals("")) {
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    if (json.isNull("status")) {
                        return;
                    }
                    // A "Failed" status shows its message and stops.
                    if (json.getString("status").equals("Failed")) {
                        AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), json.getString("msg"));
                        return;
                    }
                    // Here msg is an object holding the bundle fields, its prices and, when
                    // unlocked, the playlist.
                    JSONObject info = json.getJSONObject("msg");
                    BundleDao bundleDao = new BundleDao(ShopBundlesDetailsActivity.this);
                    BundlePriceDao bundlePriceDao = new BundlePriceDao(ShopBundlesDetailsActivity.this);
                    bundleDao.open();
                    bundlePriceDao.open();
                    try {
                        // An answer without bundle_id closes the screen.
                        if (info.isNull("bundle_id")) {
                            finish();
                            return;
                        }
                        BundleItem bundleItem = new BundleItem();
                        bundleItem.bundleId = info.getString("bundle_id");
                        bundleItem.name = info.getString("bundle_name");
                        bundleItem.description = info.getString("bundle_description");
                        bundleItem.logo = info.getString("logo");
                        bundleItem.status = info.getString("status");
                        bundleItem.isHotNew = info.getString("is_hotnew");
                        bundleItem.logoBig = info.getString("logo_big");
                        bundleItem.isApproved = info.getString("is_approved");
                        if (bundleDao.getBundleById(bundleItem.bundleId) == null) {
                            bundleItem.fromSearch = "1";
                            bundleDao.saveBundle(bundleItem);
                        }
                        // bundle is the row loaded earlier; when it was already unlocked, the
                        // stored row is set unlocked again.
                        if (bundle.status.equals("unlocked")) {
                            bundleDao.unlock(bundleId);
                        }
                        JSONArray bundlePrices = info.getJSONArray("prices");
                        bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                        for (int i = 0; i < bundlePrices.length(); i++) {
                            JSONObject priceJson = bundlePrices.getJSONObject(i);
                            BundlePrice price = new BundlePrice();
                            price.balance = priceJson.getString("balance");
                            price.duration = priceJson.getString("duration");
                            price.disconnectTime = priceJson.getString("disconnect_time");
                            price.planModel = priceJson.getString("plan_model");
                            price.oldBalance = priceJson.getString("old_balance");
                            price.isRenew = priceJson.getString("is_renew");
                            price.oneTime = priceJson.getString("one_time");
                            price.id = priceJson.getString("id");
                            if (!priceJson.isNull("double_play")) {
                                price.doublePlay = priceJson.getString("double_play");
                            }
                            price.bundleId = bundleItem.bundleId;
                            bundlePriceDao.insert(price);
                        }
                        // An unlocked answer sets the status of the bundle and its services,
                        // replaces the channel playlist, refreshes the header and grid, and sets
                        // purchaseDone so finish returns 200.
                        if (bundleItem.status.equals("unlocked")) {
                            bundleDao.updateStatus(bundleId, bundleItem.status);
                            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            serviceDao.open();
                            serviceDao.setBundleServicesStatus(bundleId, bundleItem.status);
                            serviceDao.close();
                            JSONArray playlist = info.getJSONArray("playlist");
                            ChannelDatabase channelDatabase = new ChannelDatabase(ShopBundlesDetailsActivity.this);
                            channelDatabase.open();
                            channelDatabase.deleteAll();
                            for (int i = 0; i < playlist.length(); i++) {
                                JSONObject obj = playlist.getJSONObject(i);
                                PlaylistItem item = new PlaylistItem();
                                item.id = obj.getString("service_id");
                                item.name = obj.getString("service_name");
                                item.url = obj.getString("url");
                                item.logo = obj.getString("logo");
                                if (!obj.isNull("radio_url")) {
                                    item.radioUrl = obj.getString("radio_url");
                                }
                                if (!obj.isNull("is_radio")) {
                                    item.isRadio = obj.getString("is_radio");
                                }
                                item.position = 0;
                                channelDatabase.insertPlaylistItem(item);
                            }
                            channelDatabase.close();
                            // bindBundleHeader runs first, so the adapter takes its lock state
                            // from the reread bundle.
                            bindBundleHeader();
                            adapter.lockState = bundle.status;
                            adapter.notifyDataSetChanged();
                            contentLoaded = true;
                            purchaseDone = true;
                        }
                        // continue the play/preview flow that was waiting for the bundle info
                        if ((asyncChargingFlow.equals("1") || mobileMoneyFlag.equals("1")) && openPlayerFlag.equals("1")) {
                            // The flag is cleared before acting, so each info request resumes the
                            // flow once.
                            openPlayerFlag = "";
                            ServiceItem item = new ServiceItem();
                            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            serviceDao.open();
                            VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                            videoDatabase.open();
                            // playFirst resumes with the first loaded service and takes its radio
                            // flag from the list; otherwise the tapped service is used. serviceId
                            // is set to the chosen id for the play calls below.
                            if (playFirst) {
                                pendingEntries = videoDatabase.getVideosByService(services.get(0).serviceId);
                                item = serviceDao.getServiceById(services.get(0).serviceId);
                                serviceId = services.get(0).serviceId;
                                item.isRadio = services.get(0).isRadio;
                            } else {
                                rechargeButton.setSoundEffectsEnabled(false);
                                videoDatabase.getVideosByService(selectedServiceId);
                                item = serviceDao.getServiceById(selectedServiceId);
                                serviceId = selectedServiceId;
                            }
                            videoDatabase.close();
                            serviceDao.close();
                            prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                            String preview_liveservice = prefs.getString(AppConfig.LiveChannelPreviewName, "");
                            String preview_vodservice = prefs.getString(AppConfig.VodPreviewName, "");
                            // Unlocked content plays at once: live through playLiveService, vod
                            // through the categories screen for isVideosParent "0" and the VOD
                            // details screen otherwise.
                            if (bundle.status.equals("unlocked")) {
                                if (item.type.equals("live")) {
                                    AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, serviceId, true, item.isRadio);
                                } else if (item.type.equals("vod")) {
                                    Intent i;
                                    if (item.isVideosParent.equals("0")) {
                                        i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                    } else {
                                        i = new Intent(ShopBundlesDetailsActivity.this, DisplayVODServiceDetails.class);
                                    }
                                    Bundle b = new Bundle();
                                    b.putString("serviceid", serviceId);
                                    i.putExtras(b);
                                    startActivity(i);
                                }
                            } else if (item.type.equals("live")) {
                                if (preview_liveservice.equals("1")) {
                                    if (!item.isRadio.equals("1")) {
                                        ChannelPreviewTask task = new ChannelPreviewTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                        task.execute(item.serviceId);
                                    } else {
                                        showSubscriptionDialog();
                                    }
                                } else {
                                    showSubscriptionDialog();
                                }
                            } else if (item.type.equals("vod")) {
                                if (preview_vodservice.equals("1")) {
                                    if (item.isVideosParent.equals("0")) {
                                        showSubscriptionDialog();
                                    } else {
                                        ChannelPreviewTask task = new ChannelPreviewTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                        task.execute(services.get(0).serviceId);
                                    }
                                } else {
                                    showSubscriptionDialog();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("Ex GetContentInfo", "Error!", ex);
                    }
                    // Both bundle stores are closed once the inner try ends, normally or by an
                    // exception.
                    bundlePriceDao.close();
                    bundleDao.close();
                } else if (responseCode == 401) {
                    // 401 clears notificationBackground, so destroying this screen opens nothing
                    // else, and shows the install-app dialog.
                    notificationBackground = "";
                    AppDialogs.showPushAppDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if (responseCode != 400 && responseCode != 500) {
                    AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                } else {
                    AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
            } catch (Exception ex) {
                Log.e("Exception", "Error!", ex);
            }
        }
        else if (origin.equals(ContentInfoTask.CONTENT_INFO_NAME)) {
            try {
                // Notification read answer: marks the notification read locally, resets the stored
                // notification count to "0" and refreshes the badge.
                if (responseCode == 200) {
                    if (!response.equals("") && !new JSONObject(response).isNull("status")) {
                        Log.v("Success", "200");
                        NotificationDao notificationDao = new NotificationDao(ShopBundlesDetailsActivity.this);
                        notificationDao.open();
                        notificationDao.markReadById(notifyId);
                        notificationDao.getAllNotifications();
                        notificationDao.close();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AppConfig.NotificationCountKey, "0");
                        editor.apply();
                        ActivityHelper.updateNotificationBadge(ShopBundlesDetailsActivity.this);
                    }
                } else if (responseCode == 401) {
                    AppDialogs.showUnauthorizedDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode != 400 && responseCode != 500) {
                    AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                } else {
                    AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
            } catch (Exception ex) {
                Log.v("notificationActivity Ex", "" + ex.getMessage());
            }
        }
        else if (origin.equals(ChannelPreviewTask.operationName)) {
            try {
                // Preview answer: msg is the preview URL, alongside can_preview and a duration. A
                // previewable service opens a player for a result; otherwise the service plays
                // when the bundle is unlocked, or the plan dialog opens.
                if (responseCode == 200) {
                    if (!response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("status")) {
                            String previewUrl = json.getString("msg");
                            String canPreview = json.getString("can_preview");
                            String previewDuration = json.getString("duration");
                            ServiceDao serviceDao = new ServiceDao(ShopBundlesDetailsActivity.this);
                            serviceDao.open();
                            VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                            videoDatabase.open();
                            // Result 1 is set for the caller; finish replaces it with 200 once a
                            // purchase is done.
                            setResult(1, getIntent());
                            Intent intent = null;
                            String previewServiceId;
                            // Previews use the same service choice as purchases: the first loaded
                            // service when playFirst, otherwise the tapped one.
                            if (playFirst) {
                                previewServiceId = services.get(0).serviceId;
                            } else {
                                previewServiceId = selectedServiceId;
                            }
                            ServiceItem item = serviceDao.getServiceById(previewServiceId);
                            videoDatabase.getVideosByService(previewServiceId);
                            serviceDao.close();
                            videoDatabase.close();
                            // Live previews open the watch-now player, and vod previews open
                            // categories for isVideosParent "0" or the series player otherwise.
                            // Request code 2000 lets onActivityResult reload the bundle when the
                            // player returns 200.
                            if (canPreview.equals("1")) {
                                if (item.type.equals("live")) {
                                    intent = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchNow.class);
                                } else if (item.type.equals("vod")) {
                                    if (item.isVideosParent.equals("0")) {
                                        intent = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                    } else {
                                        intent = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                                    }
                                }
                                intent.putExtra("preview_url", previewUrl);
                                intent.putExtra("serviceid", previewServiceId);
                                intent.putExtra("bundleid", bundleId);
                                intent.putExtra("preview_duration", previewDuration);
                                intent.putExtra("WatchLastChannelIndex", "WatchLastChannelIndex");
                                intent.putExtra("ParentServiceID", parentServiceId);
                                intent.putExtra("from_bundle", "from_bundle");
                                startActivityForResult(intent, 2000);
                                return;
                            }
                            // Without a preview, an unlocked bundle plays through playLiveService,
                            // with the first service's id and radio flag when playFirst.
                            if (bundle.status.equals("unlocked")) {
                                if (playFirst) {
                                    AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, services.get(0).serviceId, true, services.get(0).isRadio);
                                    return;
                                }
                                AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, selectedServiceId, true, item.isRadio);
                                return;
                            }
                            // A locked bundle without a preview offers the purchase plans instead.
                            showSubscriptionDialog();
                        }
                    }
                } else if (responseCode == 401) {
                    // 401 shows the install-app dialog, as the bundle info handler does.
                    AppDialogs.showPushAppDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if (responseCode != 400 && responseCode != 500) {
                    AppDialogs.showErrorDialog(ShopBundlesDetailsActivity.this);
                } else {
                    AppDialogs.showServerIssueDialog(ShopBundlesDetailsActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
            } catch (Exception ex) {
                Log.e("Exception", "Error!", ex);
            }
        }
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Handles two returns: a picked contact, which opens the gift send dialog, and the preview
        // player returning 200 under request code 2000, which reloads the bundle as purchased.
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK under any other request code does nothing here.
            if (reqCode == PICK_CONTACT_REQUEST) {
                String contactName = null;
                String phoneNumber = null;
                try {
                    Uri contactUri = data.getData();
                    Cursor cursor = getContentResolver()
                            .query(contactUri, null, null, null, null);
                    // The picked phone entry is read from the first row of the query; the number
                    // and the display name come from that same row.
                    cursor.moveToFirst();

                    int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    phoneNumber = cursor.getString(numberColumn);
                    contactName = cursor.getString(nameColumn);
                    cursor.close();
                    if (phoneNumber != null) {
                        // strip formatting and keep only the last digits of the local number
                        phoneNumber = phoneNumber.replace(" ", "");
                        phoneNumber = phoneNumber.replace("-", "");
                        phoneNumber = phoneNumber.replace("(", "");
                        phoneNumber = phoneNumber.replace(")", "");
                        // Keeps only the last phoneLength characters and drops whatever precedes
                        // them. With phoneLength "9", "+15551234567" becomes "551234567". A number
                        // shorter than phoneLength, or a non-numeric phoneLength, throws here. The
                        // catch then keeps the stripped number.
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - Integer.parseInt(phoneLength));
                    }
                    Log.v("phoneNo", "" + phoneNumber);
                } catch (Exception ex) {
                    // A failure here leaves whatever number was read so far, which is null if the
                    // query itself failed.
                    Log.v("Ex onActivityResult", "" + ex.getMessage());
                }
                // The bundle is reread so the dialog shows its current name.
                BundleDao bundleDao = new BundleDao(this);
                bundleDao.open();
                bundle = bundleDao.getBundleById(bundleId);
                bundleDao.close();
                String bundleName = bundle.name;
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ShopBundlesDetailsActivity.this);
                final View dialogView = getLayoutInflater().inflate(R.layout.send_gift_layout, null);
                dialogBuilder.setView(dialogView);
                giftDialog = dialogBuilder.create();
                giftDialog.setCanceledOnTouchOutside(true);
                giftDialog.show();
                Button pickContactButton = (Button) dialogView.findViewById(R.id.pick_contact);
                Button sendButton = (Button) dialogView.findViewById(R.id.send);
                Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
                TextView sendGiftText = (TextView) dialogView.findViewById(R.id.sendgift);
                TextView headerText = (TextView) dialogView.findViewById(R.id.textview1);
                // The header names the bundle and the picked contact.
                headerText.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + bundleName
                        + " " + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);
                RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                charging_option_relativelayout.setVisibility(View.GONE);
                final AppCompatCheckBox checkBoxAirtime = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
                final AppCompatCheckBox checkBoxMobileMoney = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);
                // Same payment choice pair as the purchase confirmation: airtime starts checked
                // and locked, and the two listeners keep one box selected through paymentMode.
                String mobileMoneyAvailable = prefs.getString(AppConfig.MobileMoneyKey, "");
                checkBoxAirtime.setChecked(true);
                checkBoxMobileMoney.setChecked(false);
                paymentMode = "0";
                checkBoxAirtime.setEnabled(false);
                checkBoxMobileMoney.setEnabled(true);
                if (mobileMoneyAvailable.equals("1")) {
                    charging_option_relativelayout.setVisibility(View.VISIBLE);
                    checkBoxMobileMoney.setText(getResources().getString(R.string.frommobilemony, mobileMoneyLabel));
                } else {
                    charging_option_relativelayout.setVisibility(View.GONE);
                }
                checkBoxAirtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkBoxAirtime.setEnabled(false);
                        checkBoxMobileMoney.setEnabled(true);
                        if (isChecked) {
                            paymentMode = "0";
                            checkBoxMobileMoney.setChecked(false);
                            checkBoxAirtime.setChecked(true);
                        } else if (paymentMode.equals("0")) {
                            checkBoxAirtime.setChecked(true);
                        } else {
                            checkBoxAirtime.setEnabled(true);
                            checkBoxMobileMoney.setEnabled(false);
                        }
                    }
                });
                checkBoxMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkBoxAirtime.setEnabled(true);
                        checkBoxMobileMoney.setEnabled(false);
                        if (isChecked) {
                            paymentMode = "1";
                            checkBoxAirtime.setChecked(false);
                            checkBoxMobileMoney.setChecked(true);
                        } else if (paymentMode.equals("1")) {
                            checkBoxMobileMoney.setChecked(true);
                        } else {
                            checkBoxAirtime.setEnabled(false);
                            checkBoxMobileMoney.setEnabled(true);
                        }
                    }
                });
                phoneInput = (EditText) dialogView.findViewById(R.id.phonenumber);
                // The input is filled with the country code followed by the number without its
                // leading zeros; the pattern keeps a lone "0". With prefix "44" and a picked
                // "00123", the input shows "44123".
                phoneInput.setText(phonePrefix + phoneNumber.replaceFirst("^0+(?!$)", ""));
                // Picking again relaunches the picker, and its result opens a fresh send dialog.
                pickContactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(intent, PICK_CONTACT_REQUEST);
                        } catch (Exception ex) {
                            Log.v("Ex pick_contact", "" + ex.getMessage());
                        }
                    }
                });
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The number is read at send time, so any edits in the input are used.
                            giftPhone = phoneInput.getText().toString();
                            Log.v("GiftPhoneNum", "" + giftPhone);
                            if (AppDialogs.isNetworkAvailable(ShopBundlesDetailsActivity.this)) {
                                // The whole input, country code included, must match phoneRegex; a
                                // mismatch closes the dialog and shows the invalid number dialog.
                                if (giftPhone.matches(phoneRegex)) {
                                    if (checkBoxMobileMoney.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }
                                    // The plan is looked up from the index kept when the gift plan
                                    // was tapped.
                                    selectedPlan = plans.get(selectedIndex);
                                    // The gift request carries the recipient as gift_to, plus the
                                    // plan fields and payment mode; the answer arrives under
                                    // SendServiceGiftTask.requestName.
                                    SendServiceGiftTask task = new SendServiceGiftTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                    task.execute(new String[]{"bundle_id", bundleId},
                                            new String[]{"balance", selectedPlan.balance},
                                            new String[]{"duration", selectedPlan.duration},
                                            new String[]{"disconnect_time", selectedPlan.disconnectTime},
                                            new String[]{"gift_to", giftPhone},
                                            new String[]{"is_renew", selectedPlan.isRenew},
                                            new String[]{"payment_mode", paymentMode});
                                    // The dialog closes on every branch of Send, including no
                                    // network.
                                    giftDialog.dismiss();
                                } else {
                                    giftDialog.dismiss();
                                    AppDialogs.showInvalidNumberDialog(ShopBundlesDetailsActivity.this);
                                }
                            } else {
                                giftDialog.dismiss();
                                AppDialogs.showNoInternetDialog(ShopBundlesDetailsActivity.this);
                            }
                        } catch (Exception ex) {
                            Log.v("Ex pick_contact", "" + ex.getMessage());
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        giftDialog.dismiss();
                    }
                });
            }
        } else if (resultCode == 200) {
            // The preview player returned 200. The purchase is recorded, the grid is emptied and
            // the bundle is reloaded from offset 0, so the new status shows.
            if (reqCode == 2000) {
                try {
                    purchaseDone = true;
                    services.clear();
                    offset = 0;
                    BundleServicesTask task = new BundleServicesTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                    task.execute(bundleId, String.valueOf(offset));
                } catch (Exception ex) {
                    Log.v("Exception", ex.getMessage());
                }
            }
        } else {
            // Other result codes, including a cancelled picker, are only logged.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads preferences, applies the language before inflating, reads the launch extras, wires
        // the header, grid and buttons, starts the first page load and binds the stored header, in
        // that order.
        super.onCreate(savedInstanceState);
        defaultPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // The page size is kept as text and parsed on every page request.
        pageSize = defaultPrefs.getString(AppConfig.ItemsIntervalKey, "");
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // The locale is applied before setContentView so the layout inflates in the stored
        // language.
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        setContentView(R.layout.shop_bundles_details_new);
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        phoneRegex = defaultPrefs.getString(AppConfig.PhoneRegexKey, "");
        phoneLength = prefs.getString(AppConfig.GiftPhoneLengthKey, "");
        phonePrefix = prefs.getString(AppConfig.CountryCodeKey, "");
        asyncChargingFlow = prefs.getString(AppConfig.AsyncChargingFlowKey, "");
        mobileMoneyFlag = prefs.getString(AppConfig.MobileMoneyKey, "");
        Log.v("AsyncChargingFlow", "" + asyncChargingFlow);
        // The mobile money label, code and currency are looked up once per country and operator.
        mobileMoneyLabel = AppDialogs.getMobileMoneyName(this, countryName, operatorName);
        mobileMoneyHint = AppDialogs.getMobileMoneyCode(this, countryName, operatorName);
        AppDialogs.initialize(this);
        currency = AppDialogs.getCurrency(this, countryName, operatorName);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels / 2;
        itemWidth = (int) (screenWidth * 1.3);
        try {
            extras = getIntent().getExtras();
            if (extras != null) {
                // bundleid drives every request; the other extras only set flags or the service to
                // play.
                bundleId = extras.getString("bundleid");
                if (extras != null && extras.containsKey("opensubscriptiondialog")) {
                    openSubscriptionFlag = "1";
                }
                if (extras != null && extras.containsKey("service_id")) {
                    serviceId = extras.getString("service_id");
                }
                if (extras != null && extras.containsKey("opengiftdialog")) {
                    openGiftFlag = "1";
                }
                // A notification launch stores its id and asks the server to mark it read only if
                // it is stored as unread. It then fetches bundle info and cancels this app's shown
                // notifications.
                if (extras.containsKey("bundle_notificationbackground")) {
                    notifyId = extras.getString("notify_id", "");
                    NotificationDao notificationDao = new NotificationDao(this);
                    notificationDao.open();
                    NotificationRecord record = notificationDao.getNotificationById(notifyId);
                    if (record != null) {
                        notificationStatus = record.isRead;
                    }
                    notificationDao.close();
                    // A notification id missing from NotificationDao leaves the status empty, so
                    // no read request is sent.
                    if (notificationStatus.equals("0")) {
                        if (notifyId != null && !notifyId.equals("")) {
                            new ContentInfoTask(this, this).execute(new String[]{notifyId});
                        }
                    }
                    // Any non-empty value makes onDestroy open another screen later.
                    notificationBackground = extras.getString("bundle_notificationbackground", "");
                    new ContentInfoTask2(this, this).execute(new String[]{"Bundle", bundleId});
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, 2131231061));
            // Toolbar navigation applies the same refresh guard as back; if onBackPressed throws,
            // the screen is finished directly.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!refreshing) {
                            onBackPressed();
                        }
                    } catch (Exception ex) {
                        finish();
                        Log.v("Toolbar EX", "" + ex.getMessage());
                    }
                }
            });
            buttonLayout = (LinearLayout) findViewById(R.id.button_linearlayout);
            rechargeButton = (Button) findViewById(R.id.rechargebutton);
            watchAllButton = (Button) findViewById(R.id.watchall);
            listView = (GridViewWithHeaderAndFooter) findViewById(R.id.listView1);
            // The header is inflated with the grid as its layout parent, then added as a
            // non-selectable header row.
            ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_shopbundle_header, listView, false);
            listView.addHeaderView(header, null, false);
            headerImage = (ImageView) header.findViewById(R.id.listHeaderImage);
            descriptionText = (TextView) header.findViewById(R.id.description);
            bundleNameText = (TextView) header.findViewById(R.id.bundle_name);
            hotNewBadge = (ImageView) header.findViewById(R.id.hot_new);
            readMoreLayout = (LinearLayout) header.findViewById(R.id.readmore_linearLayout);
            readMoreArrow = (ImageView) header.findViewById(R.id.readmore_arrow);
            readMoreText = (TextView) header.findViewById(R.id.txtShowmore);
            loadingIndicator = (ImageView) findViewById(R.id.executing);
            // The spinner runs until the first bundle-services answer hides it.
            AppDialogs.showLoadingAnimation(this, loadingIndicator);
            // The first page is requested at offset 0 with loading set, which blocks onScroll
            // until the answer arrives.
            if (AppDialogs.isNetworkAvailable(this)) {
                loading = true;
                services.clear();
                new BundleServicesTask(this, this).execute(bundleId, String.valueOf(offset));
            } else {
                AppDialogs.showNoInternetDialog(this);
            }
            // Line count is known only after layout, so it is read in a posted runnable, which
            // measures the description that bindBundleHeader sets later in onCreate. More than
            // three lines collapses the text behind a read-more toggle, while three or fewer shows
            // it in full and hides the toggle.
            descriptionText.post(new Runnable() {
                @Override
                public void run() {
                    lineCount = descriptionText.getLineCount();
                    if (lineCount > 3) {
                        descriptionText.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopBundlesDetailsActivity.this, R.drawable.arrow_downn));
                    } else if (lineCount <= 3) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setVisibility(View.GONE);
                        readMoreLayout.setVisibility(View.GONE);
                        readMoreText.setText("");
                    } else {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setText(getResources().getString(R.string.read_less));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopBundlesDetailsActivity.this, R.drawable.arrow_upp));
                    }
                }
            });
            readMoreArrow.setSoundEffectsEnabled(false);
            readMoreLayout.setSoundEffectsEnabled(false);
            readMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle's state lives in the label text, compared ignoring case with the
                    // localized read-more and read-less strings.
                    if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setText(getResources().getString(R.string.read_less));
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopBundlesDetailsActivity.this, R.drawable.arrow_upp));
                    } else if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                        descriptionText.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopBundlesDetailsActivity.this, R.drawable.arrow_downn));
                        // Collapsing scrolls the grid back to its first row, the header.
                        listView.smoothScrollToPosition(0);
                    }
                    // The grid is told to redraw after the header's height changes.
                    adapter.notifyDataSetChanged();
                }
            });
            readMoreArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow forwards its tap to the layout, so both share one toggle.
                    readMoreLayout.performClick();
                }
            });
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
            // Pull-to-refresh asks for the bundle again from offset 0; loading and refreshing stay
            // set until the refresh answer.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        if (AppDialogs.isNetworkAvailable(ShopBundlesDetailsActivity.this)) {
                            loading = true;
                            offset = 0;
                            refreshing = true;
                            ShopBundlesTask task = new ShopBundlesTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                            task.execute(bundleId, String.valueOf(offset));
                        } else {
                            refreshLayout.setRefreshing(false);
                            AppDialogs.showNoInternetDialog(ShopBundlesDetailsActivity.this);
                        }
                    } catch (Exception ex) {
                        Log.v("setOnUpdateTask", ex.getMessage());
                    }
                }
            });
            // The grid reports scrolling to onScroll, which pages and repositions it.
            listView.setOnScrollListener(this);
            dividerView = findViewById(R.id.view);
            sendAsGiftButton = (Button) findViewById(R.id.send_as_gift_subscription);
            sendAsGiftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Gift entry: clears serviceId, applies the shared 1000 ms debounce, then
                    // opens the gift plan dialog.
                    serviceId = "";
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    showGiftPlansDialog();
                }
            });
            watchAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Watch all opens the first loaded service: live through playLiveService, vod
                    // through categories for isVideosParent "0", or else the series player with
                    // the bundle and parent ids. With no services loaded, this throws and is
                    // logged.
                    try {
                        serviceId = "";
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        if (AppDialogs.isNetworkAvailable(ShopBundlesDetailsActivity.this)) {
                            if (services.get(0).type.equals("live")) {
                                AppDialogs.playLiveService(ShopBundlesDetailsActivity.this, services.get(0).serviceId, true, services.get(0).isRadio);
                            } else if (services.get(0).type.equals("vod")) {
                                ServiceDao db = new ServiceDao(ShopBundlesDetailsActivity.this);
                                db.open();
                                ServiceItem item = db.getServiceById(services.get(0).serviceId);
                                db.close();
                                if (item.isVideosParent.equals("0")) {
                                    Intent i = new Intent(ShopBundlesDetailsActivity.this, DisplayServicesCategories.class);
                                    Bundle b = new Bundle();
                                    b.putString("serviceid", services.get(0).serviceId);
                                    i.putExtras(b);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(ShopBundlesDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                                    Bundle b = new Bundle();
                                    b.putString("serviceid", services.get(0).serviceId);
                                    b.putString("bundleid", bundleId);
                                    i.putExtra("WatchLastChannelIndex", "WatchLastChannelIndex");
                                    i.putExtra("ParentServiceID", parentServiceId);
                                    i.putExtras(b);
                                    startActivity(i);
                                }
                            }
                        } else {
                            // Without a network, a no-playlist message is shown instead.
                            AppDialogs.showMessageDialog(ShopBundlesDetailsActivity.this,
                                    getResources().getText(R.string.no_playlist_title).toString(),
                                    getResources().getText(R.string.no_playlist_message).toString());
                        }
                    } catch (Exception ex) {
                        Log.v("Watch all Ex", "" + ex.getMessage());
                    }
                }
            });
            rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recharge acts on the first loaded service and sets playFirst, so the
                    // purchase and preview handlers use that service.
                    try {
                        serviceId = "";
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        playFirst = true;
                        // Without asyncChargingFlow or mobileMoneyFlag, the preview rules from the list
                        // click apply directly. Otherwise the bundle info is fetched first, and
                        // its handler resumes the flow.
                        if (!asyncChargingFlow.equals("1") && !mobileMoneyFlag.equals("1")) {
                            // The first service's videos are read into pendingEntries, then its
                            // stored row chooses between a preview request and the purchase plan
                            // dialog by the same rules as a grid tap.
                            VideoDatabase videoDatabase = new VideoDatabase(ShopBundlesDetailsActivity.this);
                            videoDatabase.open();
                            pendingEntries = videoDatabase.getVideosByService(services.get(0).serviceId);
                            videoDatabase.close();
                            prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                            String preview_liveservice = prefs.getString(AppConfig.LiveChannelPreviewName, "");
                            String preview_vodservice = prefs.getString(AppConfig.VodPreviewName, "");
                            ServiceDao db = new ServiceDao(ShopBundlesDetailsActivity.this);
                            db.open();
                            ServiceItem item = db.getServiceById(services.get(0).serviceId);
                            db.close();
                            if (item.type.equals("live")) {
                                if (preview_liveservice.equals("1")) {
                                    if (!item.isRadio.equals("1")) {
                                        ChannelPreviewTask task = new ChannelPreviewTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                        task.execute(item.serviceId);
                                    } else {
                                        showSubscriptionDialog();
                                    }
                                } else {
                                    showSubscriptionDialog();
                                }
                            } else if (item.type.equals("vod")) {
                                if (preview_vodservice.equals("1")) {
                                    if (item.isVideosParent.equals("0")) {
                                        showSubscriptionDialog();
                                    } else {
                                        ChannelPreviewTask task = new ChannelPreviewTask(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                                        task.execute(services.get(0).serviceId);
                                    }
                                } else {
                                    showSubscriptionDialog();
                                }
                            }
                        } else {
                            // Marks that the bundle info answer should resume this flow.
                            openPlayerFlag = "1";
                            ContentInfoTask2 task = new ContentInfoTask2(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this);
                            task.execute(new String[]{"Bundle", bundleId});
                        }
                    } catch (Exception ex) {
                        Log.v("index 0 ex", "" + ex.getMessage());
                    }
                }
            });
            setupList();
            bindBundleHeader();
        } catch (Exception ex) {
            Log.v("ShopBundle Ex", "" + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy for a configuration change is followed by a new instance of this screen, so
        // nothing is started.
        if (isChangingConfigurations()) return;
        // notificationBackground "1" opens the splash screen; any other non-empty value opens the
        // main screen with the continue-watching dialog disabled.
        if (!notificationBackground.equals("")) {
            if (notificationBackground.equals("1")) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("disableContinueWatchingDialog", "disableContinueWatchingDialog");
                startActivity(intent);
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 150) {
            try {
                for (String permission : permissions) {
                    // A granted permission opens the contact picker. A denial that still allows a
                    // rationale shows the permission dialog with TRUE, and a denial marked never
                    // ask again shows it with FALSE.
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT_REQUEST);
                        Log.e("allowed", permission);
                    } else if (shouldShowRequestPermissionRationale(permission)) {
                        AppDialogs.showPermissionDialog(this, Boolean.TRUE);
                    } else {
                        Log.e("set to never ask again", permission);
                        AppDialogs.showPermissionDialog(this, Boolean.FALSE);
                    }
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
            }
        }
    }

    @Override
    protected void onStart() {
        // Reapplies the stored language each time the screen becomes visible.
        super.onStart();
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
