package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ServicesGridAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import apli.tv.yabadoo.swipe.SwipeDetector;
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
import com.google.android.gms.cast.framework.SessionManagerListener;

import entities.ServiceItem;
import entities.PackageItem;
import entities.PackageType;
import entities.VideoItem;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.util.ArrayList;

/**
 * Player activity that also builds the pay-per-view purchase dialog. The lint suppression covers
 * views that get touch listeners without overriding performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, QuadStringResultListener, SwipeListener,
        ResponseListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {
    /**
     * Static, so one cookie store is created when the class loads and every instance of this
     * activity uses it.
     */
    private static final CookieManager cookieManager = new CookieManager();
    public static boolean isSwitching;
    ImageView playButton;
    ServicesGridAdapter adapter;
    LinearLayout controlsLayout;
    ImageView logoImage;
    String savedToken;
    PurchasingPackageAdapter currentEpisodeAdapter;
    PackageGridAdapter seasonAdapter;
    PackageItem currentPurchase;
    String contentTitle;
    String sessionId;
    ArrayList<PackageItem> items = new ArrayList<>();
    TextView titleText;
    int packageId;
    SwipeDetector swipeDetector;
    Toast connectionToast;
    PowerManager powerManager;
    TextView debugText;
    Uri mediaUri;
    String streamUrl;
    ServiceItem contentItem;
    int maxRetries = 2;
    /**
     * These string fields start as "" rather than null, so the equals() calls and string
     * concatenations that read them do not throw before a real value is assigned.
     */
    String contentUrl = "";
    String serviceId = "";
    String userId = "";
    String defaultTitle = "";
    String videoId = "";
    boolean pendingRefresh = false;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    /**
     * This placeholder is replaced in showPurchaseOptions by the database lookup, which may return
     * null.
     */
    VideoItem bookmark = new VideoItem();
    ArrayList<PackageType> qualityOptions = new ArrayList<>();
    /**
     * Every price shown in the dialogs is followed by this value as its unit label, e.g. "50 " +
     * sessionToken.
     */
    String sessionToken = "";
    boolean castActive = false;
    String alternateKey = "";
    int bufferEventCount = 0;
    String amount = "";
    String phoneNumber = "";
    private boolean isPaused;

    /**
     * Builds and shows the purchase dialog for the current video. It has two tabs: b1 buys this
     * single video, b2 lists the packages of the service's package group. If the local database
     * has no row for this video, nothing is shown. The last step always auto-clicks one tab, so
     * the tab handlers, not the code above them, decide the final visible state.
     */
    void showPurchaseOptions(boolean isViewPurchasable) {
        VideoDatabase videoDb = new VideoDatabase(this);
        videoDb.open();
        // Video rows are keyed by video id and service id joined with an underscore, e.g. videoId
        // "42" and serviceId "7" give "42_7".
        bookmark = videoDb.getVideoById(videoId + "_" + serviceId);
        videoDb.close();

        // contentItem is dereferenced below without a null check, so a service row must exist for
        // serviceId whenever the video row exists.
        ServiceDao contentDb = new ServiceDao(this);
        contentDb.open();
        contentItem = contentDb.getServiceById(serviceId);
        contentDb.close();
        if (bookmark != null) {
            VodPackageDao vodDb = new VodPackageDao(this);
            vodDb.open();
            vodDb.refresh();
            // vodDb stays open until both package queries have run and is closed further down,
            // before the adapters are built.
            SharedPreferences prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

            AlertDialog.Builder purchaseDialogBuilder = new AlertDialog.Builder(this);
            View purchaseDialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_ppv, null);
            purchaseDialogBuilder.setView(purchaseDialogView);

            // The dialog is shown before its views are filled in. Every later setText or
            // setVisibility on purchaseDialogView updates it while it is already on screen.
            final AlertDialog promptDialog = purchaseDialogBuilder.create();
            // A touch outside the dialog does not close it, so the user has to act through its own
            // controls.
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.show();

            //Activating the buttons
            Button b1 = (Button) purchaseDialogView.findViewById(R.id.subscription);
            Button b2 = (Button) purchaseDialogView.findViewById(R.id.package_btn);
            View vw1 = purchaseDialogView.findViewById(R.id.subscription_view);
            View vw2 = purchaseDialogView.findViewById(R.id.package_view);
            LinearLayout package_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.package_btn_linearlayout);
            LinearLayout packages_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.packages_linearlayout);
            TextView getText = (TextView) purchaseDialogView.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));

            // The package section stays hidden until the b2 tab handler reveals it.
            packages_linearlayout.setVisibility(View.GONE);

            // Initial indicator state for the single-video tab. The final performClick applies the
            // matching state again.
            vw1.setVisibility(View.GONE);
            b1.setTextColor(ContextCompat.getColor(this, R.color.white));
            b2.setTextColor(ContextCompat.getColor(this, R.color.grey));
            vw1.setVisibility(View.GONE);
            vw2.setVisibility(View.VISIBLE);
            vw2.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // savedToken must be non-null here. When it is "0", the package button row and its
            // section are hidden.
            if (savedToken.equals("0")) {
                package_linearlayout.setVisibility(View.GONE);
                vw1.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }

            TextView buyText = (TextView) purchaseDialogView.findViewById(R.id.buy_text);
            TextView durationText = (TextView) purchaseDialogView.findViewById(R.id.duration);
            TextView balance = (TextView) purchaseDialogView.findViewById(R.id.balance);
            TextView discount = (TextView) purchaseDialogView.findViewById(R.id.discount_percentage);
            discount.setVisibility(View.GONE);
            LinearLayout parent_linearlayout = (LinearLayout) purchaseDialogView.findViewById(R.id.parent_linear_layout);
            // A missing "balance" preference is shown as "0".
            balance.setText(getResources().getString(R.string.balance) + " " + prefs.getString("balance", "0"));

            // price and originalPrice must be numeric strings. Float.parseFloat throws on anything
            // else and on null, and this method does not catch it.
            float bookmarked = Float.parseFloat(bookmark.price);
            float price = Float.parseFloat(bookmark.originalPrice);
            int discper;
            // A discount is shown only when the current price is below the original. Example:
            // price "75", original "100" gives 100 - 75*100/100 = 25, shown as " 25%". Price
            // "66.66" gives 33.34, which "%.0f" rounds to "33".
            if (price - bookmarked > 0) {
                // discper is kept because the b1 handler shows it again without recomputing it.
                discper = Integer.parseInt(String.format("%.0f", 100 - bookmarked * 100 / price));
                String s = " " + discper + "%";
                discount.setText(s);
            } else {
                discount.setVisibility(View.GONE);
                discper = 0;
            }

            balance.setVisibility(View.GONE);
            // HideBalance "1" keeps the balance line hidden. Any other value shows it.
            if (AppConfig.HideBalance.equals("1")) {
                balance.setVisibility(View.GONE);
            } else {
                balance.setVisibility(View.VISIBLE);
            }

            // This comparison only works for whole-number strings. Price "50" with balance "80"
            // passes, because 50 <= 80. A price such as "4.99" makes Integer.valueOf throw
            // NumberFormatException, which is caught and logged, and the label is left as it was.
            if (!AppConfig.HideBalance.equals("1")) {
                try {
                    Integer aInt = Integer.valueOf(bookmark.price);
                    Integer bInt = Integer.valueOf(prefs.getString("balance", "0"));
                    if (aInt <= bInt) {
                        buyText.setText(R.string.gift);
                    }
                } catch (Exception e) {
                    Log.v("Parse", e.getMessage());
                }
            }

            buyText.setText(R.string.buy);

            // For permanent-access services no validity period is computed. Only the price and its
            // unit label go into the balance view.
            if (contentItem.permanentAccess.equals("1")) {
                durationText.setText(getResources().getString(R.string.permanent_access));
                String c = bookmark.price + " " + sessionToken;
                balance.setText(c);
            } else {
                // durationHours is split into whole days and leftover hours. Example: "36" gives
                // 1.5, which is 1 day and 0.5*24 = 12 hours. "12" gives 0.5, which is 12 hours.
                // "48" gives 2.0, which is 2 days with no hours part. The hours here are truncated
                // by the int cast, while the package texts round them with "%.0f".
                float resultTemp = Float.parseFloat(bookmark.durationHours) / 24;
                new BigDecimal(resultTemp);
                int integer = (int) resultTemp;
                String normalPart = String.valueOf(integer);
                float fractionalPart = resultTemp - (int) resultTemp;
                fractionalPart = fractionalPart * 24;
                int intRes = (int) fractionalPart;
                String intResStr = String.valueOf(intRes);
                balance.setText(bookmark.price + " " + sessionToken);
                // A duration of zero hides the validity line entirely in this dialog.
                if (resultTemp != 0) {
                    if (resultTemp < 1) {
                        String string1 = getResources().getString(R.string.valid_for) + " ";
                        String hoursLabel = " " + getResources().getString(R.string.hours);
                        Spannable spannable = new SpannableString(string1 + intResStr + hoursLabel);
                        // The enlarged span starts at string1.length(), so it covers exactly the
                        // number that follows the label. Changing the label strings or their
                        // spacing moves these offsets.
                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + intResStr.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, intResStr.length(), 0);
                        durationText.setText(spannable);
                    } else if (resultTemp >= 1) {
                        if (fractionalPart > 0) {
                            String string1 = getResources().getString(R.string.valid_for) + " ";
                            String daysLabel = " " + getResources().getString(R.string.days) + " ";
                            String hoursLabel = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + intResStr + hoursLabel);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                            // The second enlarged span starts after the label, the day count and
                            // daysLabel, so it covers only the hour count.
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + intResStr.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                            durationText.setText(spannable);
                        } else {
                            String string1 = getResources().getString(R.string.valid_for) + " ";
                            String daysLabel = " " + getResources().getString(R.string.days);
                            Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                            durationText.setText(spannable);
                        }
                    }
                } else {
                    // Reached only when durationHours parses to 0.
                    durationText.setVisibility(View.GONE);
                }
                balance.setVisibility(View.VISIBLE);
            }

            //Loading packages
            final TextView text_view_packages = (TextView) purchaseDialogView.findViewById(R.id.packagetitle);
            text_view_packages.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView package_list = (HorizontalListView) purchaseDialogView.findViewById(R.id.packagelist);
            final LinearLayout package_dropdown_clicked = (LinearLayout) purchaseDialogView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout package_dropdown_not_clicked = (LinearLayout) purchaseDialogView.findViewById(R.id.package_linearlayout_not_clicked);
            GridView package_grid = (GridView) purchaseDialogView.findViewById(R.id.packages_gridview);
            TextView package_duration = (TextView) purchaseDialogView.findViewById(R.id.package_duration);
            Button buy_button_package = (Button) purchaseDialogView.findViewById(R.id.buy);
            package_dropdown_not_clicked.setVisibility(View.VISIBLE);
            package_dropdown_clicked.setVisibility(View.GONE);

            // The flag is true only when the user owns no package in this group. In that case the
            // available packages are listed for purchase instead of the owned ones.
            boolean onlyPurchasedPackages;
            // The assignment inside the condition already holds the owned list. The branch queries
            // it again and keeps that second result.
            if ((availablePackages = vodDb.getOwnedPackages(contentItem.packageGroupId)).size() > 0) {
                text_view_packages.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();
                onlyPurchasedPackages = false;
                availablePackages = vodDb.getOwnedPackages(contentItem.packageGroupId);
            } else {
                onlyPurchasedPackages = true;
                text_view_packages.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();
                availablePackages = vodDb.getAvailablePackages(contentItem.packageGroupId);
            }
            // With no packages of either kind, the package row and section are hidden and the
            // indicator is put on the single-video tab.
            if (availablePackages.size() <= 0) {
                package_linearlayout.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
                b1.setTextColor(ContextCompat.getColor(this, R.color.white));
                b2.setTextColor(ContextCompat.getColor(this, R.color.grey));
                vw1.setVisibility(View.VISIBLE);
                vw2.setVisibility(View.GONE);
                vw2.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }
            vodDb.close();
            // packageList is cleared in both branches above, so after this call it holds exactly
            // availablePackages. The list adapter and both click handlers index into this same
            // list.
            packageList.addAll(availablePackages);
            // Only the not-yet-owned case gets a list adapter here. In the owned case the adapter
            // is created by the b2 handler.
            if (onlyPurchasedPackages) {
                currentEpisodeAdapter = new PurchasingPackageAdapter(this, packageList, onlyPurchasedPackages);
                package_list.setAdapter(currentEpisodeAdapter);
            } else {
                // When the user already owns a package in this group, the purchase dialog is
                // closed and the stream is loaded instead.
                promptDialog.dismiss();
                loadChannelUrl();
                // If castActive is set after loadChannelUrl, the flag is cleared and the method
                // returns before any button listener is attached or any tab is auto-clicked.
                if (castActive) {
                    castActive = false;
                    return;
                }
                showPackageDialog();
            }

            // The tabs act as a pair: the active tab's button is disabled and the other is
            // enabled. Each handler swaps them.
            b1.setEnabled(false);
            package_list.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                            // position indexes packageList, the same list the adapter displays.
                            currentPurchase = packageList.get(position);
                            // A package the user already owns starts playback through WatchVodTask
                            // using the user-package id. Any other package is selected for
                            // purchase.
                            if (currentPurchase.purchased.equals("1")) {
                                userId = currentPurchase.userPackageId;
                                // The activity is passed both as the context and as the callback
                                // that receives the task's result.
                                WatchVodTask watchService = new WatchVodTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                watchService.execute(
                                        new String[]{"pkg_usr_id_fk", currentPurchase.userPackageId},
                                        new String[]{"pkg_price", currentPurchase.price},
                                        new String[]{"pkg_duration", currentPurchase.durationHours},
                                        new String[]{"video_id", bookmark.id},
                                        new String[]{"service_id", serviceId});
                                Log.v("packageId", currentPurchase.userPackageId + "packageId.package_user_id " + currentPurchase.userPackageId + " " + currentPurchase.durationHours + " " + bookmark.objectName + " " + serviceId);
                            } else {
                                // Every entry with the tapped id is marked selected and all others
                                // are cleared. Each id must be an integer string, or
                                // Integer.parseInt throws.
                                String packageNameID = packageList.get(position).id;
                                for (int i = 0; i < packageList.size(); i++) {
                                    packageList.get(i).selected = false;
                                    String id2 = packageList.get(i).id;
                                    if (id2.equals(packageNameID)) {
                                        packageList.get(i).selected = true;
                                        packageId = Integer.parseInt(id2);
                                    }
                                }
                                //Update the adapter
                                items.addAll(packageList);
                                // The adapter wraps packageList itself, so changing the selected
                                // flags in place and notifying is enough to redraw the list.
                                currentEpisodeAdapter.notifyDataSetChanged();

                                VodPackageTypeDao typeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                                typeDao.open();

                                //empty the previous array list of qualities
                                qualityOptions.clear();
                                // Clearing before reassigning empties the list the previous grid
                                // adapter still holds. The new grid then gets a fresh list for the
                                // tapped package.
                                qualityOptions = typeDao.getPackageTypes(currentPurchase.id);
                                typeDao.close();

                                seasonAdapter = new PackageGridAdapter(VideoPlayerEXOActivity.this, qualityOptions);
                                package_grid.setAdapter(seasonAdapter);
                                package_dropdown_not_clicked.setVisibility(View.GONE);
                                package_dropdown_clicked.setVisibility(View.VISIBLE);

                                // Package durations follow the same day and hour split as above,
                                // but the hours are rounded with "%.0f". Example: "30" gives 1.25,
                                // which is 1 day and 6 hours.
                                float resultTemp = Float.parseFloat(currentPurchase.durationHours) / 24;
                                int integer = (int) resultTemp;
                                String normalPart = String.valueOf(integer);
                                float fractionalPart = resultTemp - (int) resultTemp;
                                fractionalPart = fractionalPart * 24;
                                String fractionalStr = String.format("%.0f", fractionalPart);

                                // In the package views, zero hours means permanent access. The
                                // single-video view hides the line instead.
                                if (resultTemp == 0) {
                                    package_duration.setText(getResources().getString(R.string.permanent_access));

                                } else if (resultTemp < 1) {
                                    String string1 = getResources().getString(R.string.valid_for) + " ";
                                    String hoursLabel = " " + getResources().getString(R.string.hours);
                                    Spannable spannable = new SpannableString(string1 + fractionalStr + hoursLabel);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + fractionalStr.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fractionalStr.length(), 0);
                                    package_duration.setText(spannable);

                                } else if (resultTemp >= 1) {
                                    if (fractionalPart > 0) {
                                        String string1 = getResources().getString(R.string.valid_for) + " ";
                                        String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                        String hoursLabel = " " + getResources().getString(R.string.hours);
                                        Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + fractionalStr + hoursLabel);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + fractionalStr.length(), 0);
                                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                        package_duration.setText(spannable);
                                    } else {
                                        String string1 = getResources().getString(R.string.valid_for) + " ";
                                        String daysLabel = " " + getResources().getString(R.string.days);
                                        Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                        spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                        package_duration.setText(spannable);

                                    }
                                }

                                // The buy button shows the label, a line break, then the price
                                // enlarged 1.5 times and followed by its unit label.
                                String string1 = getResources().getString(R.string.buy) + " \n";
                                String packagePrice = currentPurchase.price;
                                String currencyLabel = " " + sessionToken;
                                Spannable spannable = new SpannableString(string1 + packagePrice + currencyLabel);
                                spannable.setSpan(new RelativeSizeSpan(1.5f), string1.length(), string1.length() + packagePrice.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, packagePrice.length(), 0);
                                buy_button_package.setText(spannable);

                                // Each tap on an item replaces this listener, so only one buy
                                // listener is active at a time. It reads the currentPurchase field
                                // when the buy button is pressed, not when the listener is set.
                                buy_button_package.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The outer purchase dialog is closed before confirming or
                                        // buying.
                                        promptDialog.dismiss();
                                        // ZeroSettingTwo "1" puts a confirmation dialog in front
                                        // of the package purchase. Any other value buys
                                        // immediately.
                                        if (AppConfig.ZeroSettingTwo.equals("1")) {
                                            getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                            View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                            promptBuilder.setView(v2);

                                            // This local shadows the outer promptDialog, so the
                                            // cancel and confirm buttons below close only the
                                            // confirmation dialog.
                                            final AlertDialog promptDialog = promptBuilder.create();

                                            promptDialog.setCanceledOnTouchOutside(true);
                                            promptDialog.show();

                                            //Set descriptive text for the user
                                            TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                                            TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                                            textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + currentPurchase.name + ".");
                                            textViewServiceName.setText(R.string.Question1);

                                            TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                                            TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                                            TextView services_details = (TextView) v2.findViewById(R.id.titleeee);
                                            TextView t2 = (TextView) v2.findViewById(R.id.duration);
                                            TextView t3 = (TextView) v2.findViewById(R.id.access_once);
                                            t3.setText(getResources().getString(R.string.access_once));
                                            TextView t5 = (TextView) v2.findViewById(R.id.balance);
                                            TextView warning = (TextView) v2.findViewById(R.id.warning);
                                            RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                                            charging_option_relativelayout.setVisibility(View.GONE);
                                            RelativeLayout package_layout_yes_no = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                                            TextView question_autorenew = (TextView) v2.findViewById(R.id.autorenew_label);
                                            SwitchCompat switchCompat = (SwitchCompat) v2.findViewById(R.id.switch1);

                                            package_layout_yes_no.setVisibility(View.VISIBLE);

                                            // When renewal is disabled, the switch is hidden and
                                            // unchecked, so confirming always sends is_renew "0".
                                            // Otherwise the switch starts from the package's
                                            // stored renew value: "0" means off, anything else
                                            // means on.
                                            if (currentPurchase.renewalDisabled.equals("1")) {
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setVisibility(View.GONE);
                                                switchCompat.setChecked(false);
                                                question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                            } else if (currentPurchase.renew.equals("0")) {
                                                question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setChecked(false);
                                            } else {
                                                package_layout_yes_no.setVisibility(View.VISIBLE);
                                                switchCompat.setChecked(true);
                                            }

                                            // HideBalance "1" hides the balance line here as well.
                                            if (AppConfig.HideBalance.equals("1")) {
                                                t5.setVisibility(View.GONE);
                                            } else {
                                                t5.setVisibility(View.VISIBLE);
                                            }
                                            Button cancel = (Button) v2.findViewById(R.id.cancel);
                                            Button confirm = (Button) v2.findViewById(R.id.confirmed);
                                            Button balanceload = (Button) v2.findViewById(R.id.recharge);
                                            balanceload.setVisibility(View.GONE);

                                            // Same day and hour split as the package view, e.g.
                                            // "36" gives 1 day and 12 hours. Here it is shown as
                                            // plain text without spans.
                                            float resultTemp = Float.parseFloat(currentPurchase.durationHours) / 24;
                                            new BigDecimal(resultTemp);
                                            int integer = (int) resultTemp;
                                            String normalPart = String.valueOf(integer);
                                            float fractionalPart = resultTemp - (int) resultTemp;
                                            fractionalPart = fractionalPart * 24;
                                            String fractionalStr = String.format("%.0f", fractionalPart);
                                            subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                                            String balance = currentPurchase.price + " " + sessionToken;
                                            userBalance.setText(balance);
                                            services_details.setText(" " + getResources().getString(R.string.one_time_access));
                                            services_details.setVisibility(View.GONE);
                                            // A zero duration shows the one-time-access line
                                            // instead of a validity line.
                                            if (resultTemp != 0) {
                                                if (resultTemp < 1) {
                                                    t2.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                } else if (resultTemp >= 1) {
                                                    if (fractionalPart > 0) {
                                                        t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                    } else {
                                                        t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                                    }
                                                }
                                                t3.setVisibility(View.GONE);
                                            } else {
                                                t2.setVisibility(View.GONE);
                                                t3.setVisibility(View.VISIBLE);
                                            }
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    promptDialog.dismiss();
                                                }
                                            });
                                            confirm.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // The switch state is written back into the
                                                    // PackageItem held in packageList, so reopening this
                                                    // package's confirmation starts from the last
                                                    // choice.
                                                    if (switchCompat.isChecked()) {
                                                        currentPurchase.renew = "1";
                                                    } else {
                                                        currentPurchase.renew = "0";
                                                    }
                                                    promptDialog.dismiss();
                                                    PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                    watchService.execute(
                                                            new String[]{"pkg_id", currentPurchase.id},
                                                            new String[]{"pkg_price", currentPurchase.price},
                                                            new String[]{"pkg_duration", currentPurchase.durationHours},
                                                            new String[]{"is_renew", currentPurchase.renew});
                                                }
                                            });
                                        } else {
                                            // Without confirmation, the package's stored renew
                                            // value is sent unchanged.
                                            PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                            watchService.execute(
                                                    new String[]{"pkg_id", currentPurchase.id},
                                                    new String[]{"pkg_price", currentPurchase.price},
                                                    new String[]{"pkg_duration", currentPurchase.durationHours},
                                                    new String[]{"is_renew", currentPurchase.renew});
                                        }
                                    }
                                });
                            }
                        }
                    }
            );

            //Setting the dialog behavior
            parent_linearlayout.setOnClickListener(new View.OnClickListener() {
                // Tapping the single-video section buys this video with MakeVodPurchaseTask, using
                // the video's own price and duration instead of a package's.
                public void onClick(View view) {
                    promptDialog.dismiss();
                    // As in the package flow, ZeroSettingTwo "1" adds a confirmation step before
                    // buying.
                    if (AppConfig.ZeroSettingTwo.equals("1")) {

                        getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                        AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        promptBuilder.setView(v2);
                        // This local shadows the outer promptDialog, so cancel and confirm close
                        // only the confirmation dialog.
                        final AlertDialog promptDialog = promptBuilder.create();
                        promptDialog.setCanceledOnTouchOutside(true);
                        promptDialog.show();

                        //Set descriptive text for the user
                        TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                        TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                        textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + bookmark.serviceName + ".");
                        textViewServiceName.setText(R.string.Question1);

                        TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                        TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                        TextView services_details = (TextView) v2.findViewById(R.id.titleeee);
                        TextView t2 = (TextView) v2.findViewById(R.id.duration);
                        TextView t3 = (TextView) v2.findViewById(R.id.access_once);
                        t3.setText(getResources().getString(R.string.access_once));
                        TextView t5 = (TextView) v2.findViewById(R.id.balance);
                        TextView warning = (TextView) v2.findViewById(R.id.warning);

                        RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                        charging_option_relativelayout.setVisibility(View.GONE);

                        RelativeLayout autorenew_linearlayout = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                        TextView autorenew_question = (TextView) v2.findViewById(R.id.autorenew_label);
                        SwitchCompat switch1 = (SwitchCompat) v2.findViewById(R.id.switch1);

                        // A single-video purchase offers no renewal. The switch is hidden and
                        // unchecked, and this path never reads it.
                        autorenew_linearlayout.setVisibility(View.GONE);
                        switch1.setChecked(false);

                        if (AppConfig.HideBalance.equals("1")) {
                            t5.setVisibility(View.GONE);

                        } else {
                            t5.setVisibility(View.VISIBLE);
                        }
                        Button cancel = (Button) v2.findViewById(R.id.cancel);
                        Button confirm = (Button) v2.findViewById(R.id.confirmed);
                        Button balanceload = (Button) v2.findViewById(R.id.recharge);
                        balanceload.setVisibility(View.GONE);
                        switch1.setChecked(false);

                        // Same day and hour split for the video's durationHours, e.g. "12" gives
                        // 12 hours.
                        float resultTemp = Float.parseFloat(bookmark.durationHours) / 24;
                        new BigDecimal(resultTemp);
                        int integer = (int) resultTemp;
                        String normalPart = String.valueOf(integer);
                        float fractionalPart = resultTemp - (int) resultTemp;
                        fractionalPart = fractionalPart * 24;
                        String fractionalStr = String.format("%.0f", fractionalPart);
                        subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                        String balance = bookmark.price + " " + sessionToken;
                        userBalance.setText(balance);
                        services_details.setText(" " + getResources().getString(R.string.one_time_access));
                        services_details.setVisibility(View.GONE);
                        // A zero duration shows the one-time-access line instead of a validity
                        // line.
                        if (resultTemp != 0) {
                            if (resultTemp < 1) {
                                t2.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                            } else if (resultTemp >= 1) {
                                if (fractionalPart > 0) {
                                    t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                } else {
                                    t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                }
                            }
                            t3.setVisibility(View.GONE);
                        } else {
                            t2.setVisibility(View.GONE);
                            t3.setVisibility(View.VISIBLE);
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                promptDialog.dismiss();
                            }
                        });

                        confirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                promptDialog.dismiss();
                                MakeVodPurchaseTask buyTask;
                                (buyTask = new MakeVodPurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this)).execute(
                                        new String[]{"service_id", serviceId},
                                        new String[]{"duration", bookmark.durationHours},
                                        new String[]{"balance", bookmark.price},
                                        new String[]{"object_name", bookmark.objectName});
                            }
                        });
                    } else {
                        // Without confirmation, the purchase is sent as soon as the section is
                        // tapped.
                        MakeVodPurchaseTask buyTask;
                        (buyTask = new MakeVodPurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this)).execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", bookmark.durationHours},
                                new String[]{"balance", bookmark.price},
                                new String[]{"object_name", bookmark.objectName});
                    }

                }
            });

            //RUNNING THE BUTTONS
            b1.setOnClickListener(new View.OnClickListener() {
                                      // Single-video tab. View.performClick runs this listener
                                      // even though b1 starts disabled, so the initial auto-click
                                      // still applies this state.
                                      @Override
                                      public void onClick(View v) {
                                          b2.setEnabled(true);
                                          b1.setEnabled(false);
                                          parent_linearlayout.setVisibility(View.VISIBLE);
                                          packages_linearlayout.setVisibility(View.GONE);
                                          b1.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.white));
                                          b2.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.grey));
                                          vw1.setVisibility(View.GONE);
                                          vw2.setVisibility(View.VISIBLE);
                                          vw2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.background_primary));
                                          // This compares the price strings, while discper came
                                          // from the parsed floats.
                                          if (bookmark.price.equals(bookmark.originalPrice)) {
                                              discount.setVisibility(View.GONE);
                                          } else {
                                              discount.setText(" " + discper + "%");
                                          }
                                          balance.setVisibility(View.GONE);
                                          if (AppConfig.HideBalance.equals("1")) {
                                              balance.setVisibility(View.GONE);
                                          } else {
                                              balance.setVisibility(View.VISIBLE);
                                          }
                                          if (!AppConfig.HideBalance.equals("1")) {
                                              try {
                                                  Integer aInt = Integer.valueOf(bookmark.price);
                                                  Integer bInt = Integer.valueOf(prefs.getString("balance", "0"));
                                                  if (aInt <= bInt) {
                                                      buyText.setText(R.string.gift);
                                                  }
                                              } catch (Exception e) {
                                                  Log.v("Parse", e.getMessage());
                                              }
                                          }
                                          buyText.setText(R.string.buy);
                                          //Sets the text value depending on the validity
                                          if (contentItem != null) {
                                              if (contentItem.permanentAccess.equals("1")) {
                                                  durationText.setText(getResources().getString(R.string.permanent_access));
                                                  String c = bookmark.price + " " + sessionToken;
                                                  balance.setText(c);
                                              } else {
                                                  // Same day and hour split as the first pass, with
                                                  // the hours truncated, e.g. "30" gives 1 day and 6
                                                  // hours.
                                                  float resultTemp = Float.parseFloat(bookmark.durationHours) / 24;
                                                  new BigDecimal(resultTemp);
                                                  int integer = (int) resultTemp;
                                                  String normalPart = String.valueOf(integer);
                                                  float fractionalPart = resultTemp - (int) resultTemp;
                                                  fractionalPart = fractionalPart * 24;
                                                  int intRes = (int) fractionalPart;
                                                  String intResStr = String.valueOf(intRes);
                                                  String c = bookmark.price + " " + sessionToken;
                                                  balance.setText(c);
                                                  if (resultTemp != 0) {
                                                      if (resultTemp < 1) {
                                                          String string1 = getResources().getString(R.string.valid_for) + " ";
                                                          String hoursLabel = " " + getResources().getString(R.string.hours);
                                                          Spannable spannable = new SpannableString(string1 + intResStr + hoursLabel);
                                                          spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + intResStr.length(), 0);
                                                          spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, intResStr.length(), 0);
                                                          durationText.setText(spannable);

                                                      } else if (resultTemp >= 1) {
                                                          if (fractionalPart > 0) {
                                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                                              String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                                              String hoursLabel = " " + getResources().getString(R.string.hours);
                                                              Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + intResStr + hoursLabel);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + intResStr.length(), 0);
                                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                                              durationText.setText(spannable);
                                                          } else {
                                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                                              String daysLabel = " " + getResources().getString(R.string.days);
                                                              Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                                              durationText.setText(spannable);
                                                          }
                                                      }
                                                  } else {
                                                      durationText.setVisibility(View.GONE);
                                                  }
                                                  balance.setVisibility(View.VISIBLE);
                                              }
                                          }
                                      }
                                  }
            );

            b2.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Packages tab. packageList must be non-empty, or get(0)
                                          // throws. The auto-click below only fires this tab when
                                          // the list has entries, and an empty list hides the
                                          // package row.
                                          b2.setEnabled(false);
                                          b1.setEnabled(true);
                                          // Opening the tab preselects the first package and marks
                                          // every entry sharing its id.
                                          currentPurchase = packageList.get(0);
                                          for (int i = 0; i < packageList.size(); i++) {
                                              packageList.get(i).selected = false;
                                              String id = packageList.get(i).id;
                                              if (id.equals(packageList.get(0).id)) {
                                                  packageList.get(i).selected = true;
                                                  packageId = Integer.parseInt(id);
                                              }
                                          }
                                          items.addAll(packageList);
                                          // A new list adapter is built each time, because in the
                                          // owned-package case none was created earlier.
                                          currentEpisodeAdapter = new PurchasingPackageAdapter(VideoPlayerEXOActivity.this, packageList, onlyPurchasedPackages);
                                          package_list.setAdapter(currentEpisodeAdapter);

                                          // The grid is refilled with the first package's types.
                                          // As in the item handler, clearing empties the list the
                                          // previous grid adapter holds.
                                          VodPackageTypeDao typeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                                          typeDao.open();
                                          //empty the previous array list of qualities
                                          qualityOptions.clear();
                                          qualityOptions = typeDao.getPackageTypes(currentPurchase.id);
                                          typeDao.close();

                                          seasonAdapter = new PackageGridAdapter(VideoPlayerEXOActivity.this, qualityOptions);
                                          package_grid.setAdapter(seasonAdapter);
                                          parent_linearlayout.setVisibility(View.GONE);
                                          package_dropdown_not_clicked.setVisibility(View.GONE);
                                          package_dropdown_clicked.setVisibility(View.VISIBLE);

                                          // Rounded day and hour split, e.g. "48" gives "2" days
                                          // with no hours part.
                                          float resultTemp = Float.parseFloat(currentPurchase.durationHours) / 24;
                                          int integer = (int) resultTemp;
                                          String normalPart = String.valueOf(integer);
                                          float fractionalPart = resultTemp - (int) resultTemp;
                                          fractionalPart = fractionalPart * 24;
                                          String fractionalStr = String.format("%.0f", fractionalPart);

                                          // Zero hours means permanent access in the package view.
                                          if (resultTemp == 0) {
                                              package_duration.setText(getResources().getString(R.string.permanent_access));
                                          } else if (resultTemp < 1) {
                                              String string1 = getResources().getString(R.string.valid_for) + " ";
                                              String hoursLabel = " " + getResources().getString(R.string.hours);
                                              Spannable spannable = new SpannableString(string1 + fractionalStr + hoursLabel);
                                              spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + fractionalStr.length(), 0);
                                              spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fractionalStr.length(), 0);
                                              package_duration.setText(spannable);
                                          } else if (resultTemp >= 1) {
                                              if (fractionalPart > 0) {
                                                  String string1 = getResources().getString(R.string.valid_for) + " ";
                                                  String daysLabel = " " + getResources().getString(R.string.days) + " ";
                                                  String hoursLabel = " " + getResources().getString(R.string.hours);
                                                  Spannable spannable = new SpannableString(string1 + normalPart + daysLabel + fractionalStr + hoursLabel);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length() + normalPart.length() + daysLabel.length(), string1.length() + normalPart.length() + daysLabel.length() + fractionalStr.length(), 0);
                                                  spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                                  package_duration.setText(spannable);
                                              } else {
                                                  String string1 = getResources().getString(R.string.valid_for) + " ";
                                                  String daysLabel = " " + getResources().getString(R.string.days);
                                                  Spannable spannable = new SpannableString(string1 + normalPart + daysLabel);
                                                  spannable.setSpan(new RelativeSizeSpan(1.25f), string1.length(), string1.length() + normalPart.length(), 0);
                                                  spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, normalPart.length(), 0);
                                                  package_duration.setText(spannable);
                                              }
                                          }
                                          String string1 = getResources().getString(R.string.buy) + " \n";
                                          String packagePrice = currentPurchase.price;
                                          String currencyLabel = " " + sessionToken;
                                          Spannable spannable = new SpannableString(string1 + packagePrice + currencyLabel);
                                          spannable.setSpan(new RelativeSizeSpan(1.5f), string1.length(), string1.length() + packagePrice.length(), 0);
                                          spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, packagePrice.length(), 0);
                                          buy_button_package.setText(spannable);

                                          // This buy flow is the same one the item-click handler
                                          // installs. Whichever handler ran last owns the button.
                                          buy_button_package.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  promptDialog.dismiss();
                                                  // ZeroSettingTwo "1" adds the confirmation dialog.
                                                  // Any other value purchases immediately with the
                                                  // stored renew value.
                                                  if (AppConfig.ZeroSettingTwo.equals("1")) {
                                                      getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                                                      AlertDialog.Builder promptBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                                      View v2 = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                                      promptBuilder.setView(v2);
                                                      final AlertDialog promptDialog = promptBuilder.create();
                                                      promptDialog.setCanceledOnTouchOutside(true);
                                                      promptDialog.show();

                                                      //Set descriptive text for the user
                                                      TextView textViewDescription = (TextView) v2.findViewById(R.id.icon_type_description);
                                                      TextView textViewServiceName = (TextView) v2.findViewById(R.id.name);
                                                      textViewDescription.setText(getResources().getString(R.string.ServiceName) + " " + currentPurchase.name + ".");
                                                      textViewServiceName.setText(R.string.Question1);

                                                      TextView subTitle = (TextView) v2.findViewById(R.id.titlee);
                                                      TextView userBalance = (TextView) v2.findViewById(R.id.titleee);
                                                      TextView services_details = (TextView) v2.findViewById(R.id.titleeee);
                                                      TextView t2 = (TextView) v2.findViewById(R.id.duration);
                                                      TextView t3 = (TextView) v2.findViewById(R.id.access_once);
                                                      t3.setText(getResources().getString(R.string.access_once));
                                                      TextView t5 = (TextView) v2.findViewById(R.id.balance);
                                                      TextView warning = (TextView) v2.findViewById(R.id.warning);
                                                      RelativeLayout charging_option_relativelayout = (RelativeLayout) v2.findViewById(R.id.charging_option_relativelayout);
                                                      charging_option_relativelayout.setVisibility(View.GONE);
                                                      RelativeLayout package_layout_yes_no = (RelativeLayout) v2.findViewById(R.id.autorenew_linearlayout);
                                                      TextView question_autorenew = (TextView) v2.findViewById(R.id.autorenew_label);
                                                      SwitchCompat switchCompat = (SwitchCompat) v2.findViewById(R.id.switch1);

                                                      package_layout_yes_no.setVisibility(View.VISIBLE);

                                                      // Same renewal rules as the item-click flow:
                                                      // disabled renewal hides the switch and forces "0".
                                                      if (currentPurchase.renewalDisabled.equals("1")) {
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setVisibility(View.GONE);
                                                          switchCompat.setChecked(false);
                                                          question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                      } else if (currentPurchase.renew.equals("0")) {
                                                          question_autorenew.setText(getResources().getString(R.string.not_renewed));
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setChecked(false);
                                                      } else {
                                                          package_layout_yes_no.setVisibility(View.VISIBLE);
                                                          switchCompat.setChecked(true);
                                                      }

                                                      if (AppConfig.HideBalance.equals("1")) {
                                                          t5.setVisibility(View.GONE);

                                                      } else {
                                                          t5.setVisibility(View.VISIBLE);

                                                      }
                                                      Button cancel = (Button) v2.findViewById(R.id.cancel);
                                                      Button confirm = (Button) v2.findViewById(R.id.confirmed);
                                                      Button balanceload = (Button) v2.findViewById(R.id.recharge);
                                                      balanceload.setVisibility(View.GONE);

                                                      float resultTemp = Float.parseFloat(currentPurchase.durationHours) / 24;
                                                      new BigDecimal(resultTemp);
                                                      int integer = (int) resultTemp;
                                                      String normalPart = String.valueOf(integer);
                                                      float fractionalPart = resultTemp - (int) resultTemp;
                                                      fractionalPart = fractionalPart * 24;
                                                      String fractionalStr = String.format("%.0f", fractionalPart);
                                                      subTitle.setText(getResources().getString(R.string.userbalance) + " ");
                                                      String balance = currentPurchase.price + " " + sessionToken;
                                                      userBalance.setText(balance);
                                                      services_details.setText(" " + getResources().getString(R.string.one_time_access));
                                                      services_details.setVisibility(View.GONE);

                                                      if (resultTemp != 0) {
                                                          if (resultTemp < 1) {
                                                              t2.setText(getResources().getString(R.string.validity) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                          } else if (resultTemp >= 1) {
                                                              if (fractionalPart > 0) {
                                                                  t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days) + " " + fractionalStr + " " + getResources().getString(R.string.hours));
                                                              } else {
                                                                  t2.setText(getResources().getString(R.string.validity) + " " + normalPart + " " + getResources().getString(R.string.days));
                                                              }
                                                          }
                                                          t3.setVisibility(View.GONE);
                                                      } else {
                                                          t2.setVisibility(View.GONE);
                                                          t3.setVisibility(View.VISIBLE);
                                                      }

                                                      cancel.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View v) {
                                                              promptDialog.dismiss();
                                                          }
                                                      });

                                                      confirm.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View v) {
                                                              // The switch state is written back into the
                                                              // PackageItem held in packageList before the
                                                              // purchase is sent.
                                                              if (switchCompat.isChecked()) {
                                                                  currentPurchase.renew = "1";
                                                              } else {
                                                                  currentPurchase.renew = "0";
                                                              }
                                                              promptDialog.dismiss();
                                                              PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                              watchService.execute(
                                                                      new String[]{"pkg_id", currentPurchase.id},
                                                                      new String[]{"pkg_price", currentPurchase.price},
                                                                      new String[]{"pkg_duration", currentPurchase.durationHours},
                                                                      new String[]{"is_renew", currentPurchase.renew});

                                                          }
                                                      });
                                                  } else {
                                                      PackagePurchaseTask watchService = new PackagePurchaseTask(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                                      watchService.execute(
                                                              new String[]{"pkg_id", currentPurchase.id},
                                                              new String[]{"pkg_price", currentPurchase.price},
                                                              new String[]{"pkg_duration", currentPurchase.durationHours},
                                                              new String[]{"is_renew", currentPurchase.renew});
                                                  }
                                              }
                                          });
                                          // Tab indicator swap: the package section and its
                                          // underline are shown, and the single-video underline is
                                          // hidden.
                                          package_dropdown_not_clicked.setVisibility(View.GONE);
                                          package_dropdown_clicked.setVisibility(View.VISIBLE);
                                          packages_linearlayout.setVisibility(View.VISIBLE);
                                          b1.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.grey));
                                          b2.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.white));
                                          vw2.setVisibility(View.GONE);
                                          vw1.setVisibility(View.VISIBLE);
                                          vw1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, R.color.background_primary));
                                      }
                                  }
            );

            // ShowPackagesFirst "1" opens the packages tab when any package exists. Otherwise, and
            // in every other case, the single-video tab opens.
            if (AppConfig.ShowPackagesFirst.equals("1")) {
                if (packageList.size() > 0) {
                    b2.performClick();
                } else {
                    b1.performClick();
                }
            } else {
                b1.performClick();
            }
        }
    }
}
