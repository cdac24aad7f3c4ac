/*
 * Builds and drives the purchase dialog for a video-on-demand service. showPurchaseDialog reads
 * the service row, its videos, its price plans and the package tables from local databases. It
 * fills one dialog with a subscription tab (plan list plus a horizontal row of bundles or videos)
 * and a packages tab (package row, types grid, duration text and a buy button). Fields carry state
 * from the dialog to its listeners: bannerItems and packageItems back the two lists, while
 * selectedPlan and selectedPackage hold the tapped entry until ServicePurchaseTask,
 * PackagePurchaseTask or WatchVodTask is started. When the user already owns packages, the dialog
 * is dismissed at once and control passes to purchaseSelectedPackage or showPurchasedPlanDialog.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingMovieAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.ServicePurchaseTask;

import models.BundleItem;
import models.ServiceItem;
import models.ServicePrice;
import models.PackageItem;
import models.PackageType;
import models.VideoItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements ResponseListener and QuadStringResultListener, and is handed to every server task
 * started from the dialog as its listener argument; the package-private fields below are shared by
 * all anonymous listeners created in showPurchaseDialog.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener{
    private  static final int DEFAULT_REQUEST_CODE = 22;
    TextView titleView;
    /**
     * Must be non-null before showPurchaseDialog runs, because it is queried for the
     * "continueWatching" key; a null Bundle throws there and setup ends in the catch block.
     */
    Bundle extras;
    ImageView coverImage;
    ImageButton backButton;
    /**
     * Compared with "0" to remove the packages tab button, so it must be non-null when the dialog
     * is built.
     */
    String packagesEnabled;
    String videoId;
    /**
     * Price plan tapped in the subscription list; read by its confirmation dialog and by the
     * ServicePurchaseTask parameters, and its isRenew is overwritten from the renewal switch.
     */
    ServicePrice selectedPlan;
    /**
     * Package shown in the packages tab: set to the first entry by the tab button and to the
     * tapped entry by the list, then read by the buy button, the confirmation dialog and
     * WatchVodTask.
     */
    PackageItem selectedPackage;
    LinearLayout mainLayout;
    MayAlsoLikeAdapter episodesAdapter;
    RelativeLayout detailsLayout;
    CardView cardView;
    PurchasingMovieAdapter adapter;
    /**
     * Rebuilt over bannerItems on every opening; the subscription tab button calls
     * notifyDataSetChanged on it.
     */
    DurationPricesAdapter pricesAdapter;
    PackageGridAdapter bundleItemAdapter;
    /**
     * Numeric form of the selected package id, parsed with Integer.parseInt, so package ids must
     * be decimal integers or the selection handlers throw NumberFormatException.
     */
    int selectedIndex2;
    /**
     * Adapter over packageItems for the package row; created in the purchasable branch and again
     * by the packages tab button, and refreshed by the list click handler after the selected flag
     * moves.
     */
    PurchasingPackageAdapter packageAdapter2;
    SubscriptionManager subscriptionManager;
    AlertDialog purchaseDialog;
    TextView descriptionView;
    ImageView logoView;
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    Boolean hasPurchase = false;
    /**
     * Key for the service, video and price lookups in showPurchaseDialog, and sent as service_id
     * to the purchase task, the watch task and the bundle screen, so it must be set before the
     * dialog opens.
     */
    String serviceId = "";
    String orderId = "";
    String description = "";
    /**
     * Its id is sent as video_id and its name logged when a purchased package is tapped; it starts
     * as a new VideoItem, so the field itself is not null when the dialog opens.
     */
    VideoItem videoInfo = new VideoItem();
    /**
     * Replaced by the stored service row each time the dialog opens; contentType selects the title
     * wording and the package queries, and name fills the plan confirmation text.
     */
    ServiceItem userInfo = new ServiceItem();
    boolean isLoading = false;
    boolean dialogShown = false;
    boolean isFirstLoad = true;
    /**
     * Price plans of serviceId, cleared and refilled from PriceDatabase on each opening; backs the
     * subscription list and decides what the gallery row and the final tab show.
     */
    ArrayList<ServicePrice> bannerItems = new ArrayList<>();
    /**
     * Backing list of the package row, indexed by list position in the click handler; cleared and
     * refilled from packageItems2 so each entry appears once per opening.
     */
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    /**
     * Active packages for the content type, fetched only in the owned-packages path to choose
     * between purchaseSelectedPackage and showPurchasedPlanDialog.
     */
    ArrayList<PackageItem> remainingPackageItems = new ArrayList<>();
    /**
     * Result of the latest VodPackageDao query: first the owned packages, then owned or available
     * ones depending on that first result.
     */
    ArrayList<PackageItem> packageItems2 = new ArrayList<>();
    /**
     * Copied from a purchased package just before WatchVodTask is started with the same value.
     */
    String packageUserId = "";
    /**
     * Package types of selectedPackage from VodPackageTypeDao, shown in the grid and reloaded on
     * every package selection.
     */
    ArrayList<PackageType> giftItems = new ArrayList<>();
    /**
     * Appended after a space to every price in the buy button and in the confirmation dialogs.
     */
    String currency = "";
    /**
     * Read right after loadFavoriteState in the owned-packages path; when true it is reset to
     * false and the rest of setup is skipped.
     */
    boolean isFavorite = false;
    /**
     * Bundles drawn as tappable items in the gallery row; when it is empty and price plans exist,
     * the row lists the service's videos instead, with no click handling.
     */
    ArrayList<BundleItem> bundleList = new ArrayList<>();
    /**
     * Set to "0" when the extras carry the "continueWatching" key.
     */
    String autoShare = "";
    String pendingKey = "";

    /**
     * Fills and shows the purchase dialog; isRtl is handed to DurationPricesAdapter for the plan
     * rows. All setup runs in one try block, so an exception during setup, including one raised
     * from the performClick calls at the end, is logged and ends the method with the dialog as far
     * as it was built. Exceptions thrown later from a user's tap run outside this try and are not
     * caught here.
     */
    private void showPurchaseDialog(boolean isRtl, boolean isPurchased) {
        // Check if network is available
        try {
            // Without a network connection only the connection dialog is shown and nothing is read
            // from the databases or built.
            if (!ChannelUtils.isNetworkAvailable(this)) {
                ChannelUtils.showWifiConnectionDialog(this);
                return;
            }
            // extras is dereferenced here, so a null Bundle throws and ends setup in the catch
            // block before any dialog exists.
            if (extras.containsKey("continueWatching")) {
                autoShare = "0";

            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            alertDialog.setView(dialogView);
            // The dialog is shown before its contents are filled, so every later view change
            // happens inside an already visible window.
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            // VideoDatabase stays open until the title has been built, because videoItems2 comes
            // from it; it is closed right after the title branches.
            VideoDatabase database = new VideoDatabase(ShopVODDetailsActivity.this);
            database.open();
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            // userInfo is replaced by the stored service row; if the lookup gives null, the
            // contentType reads below throw and setup stops in the catch block.
            userInfo = serviceDao.getServiceById(serviceId);
            serviceDao.close();
            ArrayList<VideoItem> videoItems2 = database.getVideosByService(serviceId);
            // This DAO stays open across the all-packages, owned and available queries below and
            // is closed only after the package lists are settled.
            VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
            vodPackageDao.open();
            ArrayList<PackageItem> availablePackages = vodPackageDao.getAllPackages();
            // Tab buttons, their indicator views and the two content layouts; the tab listeners
            // below always change these together.
            Button subscription = dialogView.findViewById(R.id.subscription);
            Button packages = dialogView.findViewById(R.id.package_btn);
            View subscriptionView = dialogView.findViewById(R.id.subscription_view);
            View packageTabView = dialogView.findViewById(R.id.package_view);

            LinearLayout subscriptionBtnLayout = dialogView.findViewById(R.id.subscription_btn_linearlayout);
            LinearLayout packageBtnLayout = dialogView.findViewById(R.id.package_btn_linearlayout);

            LinearLayout subscriptionLayout = dialogView.findViewById(R.id.subscription_linearlayout);
            LinearLayout packagesLayout = dialogView.findViewById(R.id.packages_linearlayout);
            TextView youGet = dialogView.findViewById(R.id.get_text);
            youGet.setText(getResources().getString(R.string.you_get));
            // Initial state is the subscription tab: packages layout hidden, subscription label
            // white and packages label grey, packageTabView shown and subscriptionView hidden; the
            // subscription button restores the same combination.
            packagesLayout.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
            packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
            subscriptionView.setVisibility(View.GONE);
            packageTabView.setVisibility(View.VISIBLE);
            packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            // A packagesEnabled of "0" removes the packages tab button, so only the subscription
            // side can be reached by tapping.
            if(packagesEnabled.equals("0")){
                packageBtnLayout.setVisibility(View.GONE);
                subscriptionView.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.GONE);
            }
            TextView dialogTitle = dialogView.findViewById(R.id.dialogtitle);
            // Title wording: when any package exists, the text begins with the "or" string,
            // offering subscription as an alternative; contentType "0", "1", "2" and "3" pick the
            // clips, movies, episodes and plays strings. Example: 12 videos and contentType "1"
            // give or, subscribe_to_access, "12" and movies joined by spaces. Any other
            // contentType leaves the layout's own title text.
            if (availablePackages.size() > 0) {
                if (userInfo.contentType.equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.clips));
                }
                if (userInfo.contentType.equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.movies));
                }
                if (userInfo.contentType.equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.episodes));
                }if (userInfo.contentType.equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.plays));
                }
            } else {

                // Same four content types without the leading "or", used when no package exists at
                // all.
                if (userInfo.contentType.equals("0")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.clips));
                }
                if (userInfo.contentType.equals("1")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.movies));
                }
                if (userInfo.contentType.equals("2")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.episodes));
                }
                if (userInfo.contentType.equals("3")) {
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + videoItems2.size() + " " + getResources().getString(R.string.plays));
                }

            }
            // Closed only after videoItems2 has been read; the list itself stays usable for the
            // gallery loop below.
            database.close();



            // Caption above the gallery row; it stays hidden unless bundles are found.
            TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView priceslist = dialogView.findViewById(R.id.priceslist);
            TextView packageTitle = dialogView.findViewById(R.id.packagetitle);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView packageList = dialogView.findViewById(R.id.packagelist);
            // packageLayoutClicked holds the details of a chosen package and packageLayout the
            // state before any choice; the code always shows exactly one of them.
            LinearLayout packageLayoutClicked = dialogView.findViewById(R.id.package_linearlayout_clicked);
            LinearLayout packageLayout = dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            GridView gridView  = dialogView.findViewById(R.id.packages_gridview);
            TextView durationText = dialogView.findViewById(R.id.duration);
            Button buy = dialogView.findViewById(R.id.buy);


            // The details panel starts collapsed and is expanded only once a package is chosen.
            packageLayout.setVisibility(View.VISIBLE);
            packageLayoutClicked.setVisibility(View.GONE);
            PriceDatabase priceDatabase = new PriceDatabase(ShopVODDetailsActivity.this);
            priceDatabase.open();
            // An empty plan list means no subscription can be bought directly; that changes the
            // gallery content, the caption and the tab finally opened.
            ArrayList<ServicePrice> seriesArrayList2 = priceDatabase.getPricesByService(serviceId);
            priceDatabase.close();
            // Cleared before refilling so reopening the dialog does not repeat plans.
            bannerItems.clear();
            bannerItems.addAll(seriesArrayList2);
            // This first owned-packages query only decides which branch below runs; both branches
            // query again.
            packageItems2 = vodPackageDao.getOwnedPackages(userInfo.contentType);
            HorizontalScrollView horizontalScrollView = dialogView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = dialogView.findViewById(R.id.gallery);
            // Emptied so items from an earlier opening do not remain in the gallery.
            linearLayout.removeAllViewsInLayout();

            // Without price plans the gallery holds only bundles, under the
            // by_vod_from_bundle_rowscrol caption; with no bundles either, the row stays empty and
            // the caption is hidden.
            if (bannerItems.size() <= 0) {
                if (bundleList.size() > 0) {
                    buyinbundle.setVisibility(View.VISIBLE);
                    buyinbundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                }else{
                    buyinbundle.setVisibility(View.GONE);
                }

                for (int k = 0; k < bundleList.size(); k++) {
                    final AlertDialog finalDialog = dialog;
                    View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                    tvId.setText(bundleList.get(k).id);
                    TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                    tvName.setText(bundleList.get(k).name);
                    ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.k(bundleList.get(k).imageUrl, ivIcon, MainActivity.imageOptions);
                    linearLayout.addView(bundlesItemView);
                    // Tapping a bundle closes this dialog and opens ShopBundlesDetailsActivity for
                    // result with request code 2000, passing the bundle id, "1" for
                    // opensubscriptiondialog and the current serviceId.
                    bundlesItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalDialog.dismiss();
                            Bundle bundle = new Bundle();
                            // The id is read back from this item's own TextView, so each listener
                            // carries its own bundle although all are created in one loop.
                            bundle.putString("bundleid",tvId.getText().toString());
                            bundle.putString("opensubscriptiondialog","1");
                            bundle.putString("service_id",serviceId);
                            Intent intent1 = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                            intent1.putExtras(bundle);
                            startActivityForResult(intent1,2000);
                        }
                    });

                }
            }else{
                // Reached with at least one price plan: bundles take the gallery under the
                // buyinbundle caption when they exist, otherwise the service's videos are listed
                // there.
                if (bannerItems.size() > 0) {
                    if (bundleList.size() > 0) {
                        buyinbundle.setVisibility(View.VISIBLE);
                        buyinbundle.setText(getResources().getString(R.string.buyinbundle));
                        for (int k = 0; k < bundleList.size(); k++) {
                            final AlertDialog finalDialog = dialog;
                            View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                            TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                            tvId.setText(bundleList.get(k).id);
                            TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                            tvName.setText(bundleList.get(k).name);
                            ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                            MainActivity.imageLoader.k(bundleList.get(k).imageUrl, ivIcon, MainActivity.imageOptions);
                            linearLayout.addView(bundlesItemView);
                            bundlesItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finalDialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundleid",tvId.getText().toString());
                                    bundle.putString("opensubscriptiondialog","1");
                                    bundle.putString("service_id",serviceId);
                                    Intent intent1 = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                    intent1.putExtras(bundle);
                                    startActivityForResult(intent1,2000);
                                }
                            });

                        }
                    }else{
                        buyinbundle.setVisibility(View.GONE);
                        // Video items reuse the bundle item layout, putting the video id in the id
                        // field and the title in the name field; no click listener is attached to
                        // them.
                        for (int k = 0; k < videoItems2.size(); k++) {
                            View bundlesItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                            TextView tvId = bundlesItemView.findViewById(R.id.bundleid);
                            tvId.setText(videoItems2.get(k).id);
                            TextView tvName = bundlesItemView.findViewById(R.id.bundlename);
                            tvName.setText(videoItems2.get(k).title);
                            ImageView ivIcon = bundlesItemView.findViewById(R.id.bundlebutton);
                            MainActivity.imageLoader.k(videoItems2.get(k).imageUrl, ivIcon, MainActivity.imageOptions);
                            linearLayout.addView(bundlesItemView);
                        }

                    }
                }
            }
            // true when the user owns no package yet, so purchasable packages are listed
            boolean showPurchasable;
            // Owned mode: when the user owns packages for this content type, the gallery, plan
            // list and title are hidden and the list is reloaded with owned packages; otherwise
            // available packages are loaded and the gallery is shown.
            if (packageItems2.size() > 0) {

                horizontalScrollView.setVisibility(View.GONE);
                packageTitle.setText(getResources().getString(R.string.owenedpackages));
                priceslist.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);
                packageItems.clear();
                packageItems2 = vodPackageDao.getOwnedPackages(userInfo.contentType);
                showPurchasable = false;

            } else {
                packageTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                packageItems.clear();
                // Available packages for the content type become the list the user can buy from.
                packageItems2 = vodPackageDao.getAvailablePackages(userInfo.contentType);
                showPurchasable = true;

            }
            // With neither owned nor available packages, the packages tab is removed and the
            // indicator views flip to subscriptionView shown and packageTabView hidden.
            if(packageItems2.size() <= 0){
                packageBtnLayout.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.GONE);
                subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                subscriptionView.setVisibility(View.VISIBLE);
                packageTabView.setVisibility(View.GONE);
                packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            }
            // Last use of this DAO; the later active-packages lookup opens a separate instance.
            vodPackageDao.close();
            // The plan adapter is created in both modes; in owned mode its list view is already
            // hidden.
            pricesAdapter = new DurationPricesAdapter(ShopVODDetailsActivity.this, bannerItems, isRtl);

            priceslist.setAdapter(pricesAdapter);
            // packageItems was cleared in both branches above, so it now holds exactly the latest
            // query result.
            packageItems.addAll(packageItems2);
            // Only purchasable packages get an adapter here; the flag tells
            // PurchasingPackageAdapter which kind of entries it shows.
            if (showPurchasable) {
                packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageItems, showPurchasable);

                packageList.setAdapter(packageAdapter2);

            } else {
                // Owned mode closes this dialog right away; what the user sees next depends on
                // loadFavoriteState and on the active packages.
                dialog.dismiss();
                loadFavoriteState();
                // when the flag is set, it is consumed once and the dialog setup stops here
                if(isFavorite){
                    isFavorite  = false;
                    return;
                }
                // Active packages decide the next step: if any remain, purchaseSelectedPackage
                // runs, otherwise showPurchasedPlanDialog.
                if(packageItems.size() > 0){
                    // A second DAO is opened because vodPackageDao has already been closed above.
                    VodPackageDao vodPackageDao2 = new VodPackageDao(ShopVODDetailsActivity.this);
                    vodPackageDao2.open();
                    remainingPackageItems.clear();
                    remainingPackageItems = vodPackageDao2.getActivePackages(userInfo.contentType);
                    vodPackageDao2.close();
                    if(remainingPackageItems.size()>0){
                        purchaseSelectedPackage();
                    }else{
                        showPurchasedPlanDialog();
                    }
                }
            }
            // The subscription button starts disabled because its tab is current; the two buttons
            // swap enabled state on every tab switch, so the active tab's button does not respond
            // to taps.
            subscription.setEnabled(false);
            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packages.setEnabled(true);
                    subscription.setEnabled(false);
                    subscriptionLayout.setVisibility(View.VISIBLE);
                    packagesLayout.setVisibility(View.GONE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                    packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                    subscriptionView.setVisibility(View.GONE);
                    packageTabView.setVisibility(View.VISIBLE);
                    packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
                    // Refreshes the plan rows when returning to this tab.
                    pricesAdapter.notifyDataSetChanged();
                }
            });
            packages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packages.setEnabled(false);
                    subscription.setEnabled(true);
                    // The packages tab always opens on the first package, so packageItems must not
                    // be empty; when the list is empty the tab button is hidden and the scripted
                    // clicks below are guarded by size checks.
                    selectedPackage = packageItems.get(0);
                    // Only entries whose id equals the first entry's id keep the selected flag;
                    // selectedIndex2 receives that id as an int.
                    for (int k = 0; k < packageItems.size(); k++) {
                        packageItems.get(k).selected = false;
                        String itemId = packageItems.get(k).id;
                        if (itemId.equals(packageItems.get(0).id)) {
                            packageItems.get(k).selected = true;
                            selectedIndex2 = Integer.parseInt(itemId);
                        }
                    }
                    selectedPackages.addAll(packageItems);
                    // A fresh adapter is installed so the selection flags just set are drawn.
                    packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageItems, showPurchasable);
                    packageList.setAdapter(packageAdapter2);
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    giftItems.clear();
                    // The types grid is rebuilt for the chosen package from VodPackageTypeDao.
                    giftItems = vodPackageTypeDao.getTypesByPackage(selectedPackage.id);
                    vodPackageTypeDao.close();
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this,giftItems);
                    gridView.setAdapter(bundleItemAdapter);
                    packageLayout.setVisibility(View.GONE);
                    packageLayoutClicked.setVisibility(View.VISIBLE);
                    // Durations are stored in hours: dividing by 24 gives days as a float, its
                    // integer part is the whole days, and the fraction times 24 is the remaining
                    // hours, printed without decimals. Example: "36" gives 1.5, so string is "1"
                    // and string2 is "12"; "12" gives 0.5 and shows only 12 hours; "48" gives 2.0
                    // with no remainder and shows days only.
                    float povTypeDuration = Float.parseFloat(selectedPackage.duration)/24;
                    int povTypeDuration2 = (int) (povTypeDuration);
                    String string = String.valueOf(povTypeDuration2);
                    float povTypeDuration3 = povTypeDuration - povTypeDuration2;
                    povTypeDuration3 = (povTypeDuration3 * 24);
                    String string2 = String.format("%.0f", povTypeDuration3);


                    // A duration of 0 hours is shown as permanent access instead of a validity
                    // period.
                    if (povTypeDuration == 0) {
                        durationText.setText(getResources().getString(R.string.permanent_access));
                    } else if ((povTypeDuration) < 1) {
                        String firstString = getResources().getString(R.string.valid_for) + " ";
                        String secondString = " " + getResources().getString(R.string.hours);
                        Spannable spannable = new SpannableString(firstString + string2 + secondString);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string2.length(), 0); // set size
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string2.length(), 0);// set color
                        durationText.setText(spannable);
                    } else if ((povTypeDuration) >= 1) {
                        // Days and hours: the second size span starts after firstString, the days
                        // number and secondString, so both numbers are enlarged while the words
                        // around them keep their size.
                        if (povTypeDuration3 > 0) {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.days) + " ";
                            String thirdString = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(firstString + string + secondString + string2 + thirdString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                            spannable.setSpan(new RelativeSizeSpan(1.25f), (firstString.length() + string.length() + secondString.length()), (firstString.length() + string.length() + secondString.length() + string2.length()), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), 0);// set color
                            durationText.setText(spannable);
                        } else {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.days);
                            Spannable spannable = new SpannableString(firstString + string + secondString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), 0);// set color
                            durationText.setText(spannable);
                        }
                    }
                    // The buy label is the buy string, a line break, the price and the currency;
                    // only the price range is enlarged 1.5 times. Example: with a firstWord 5
                    // characters long and price "4.99", characters 5 to 9 are enlarged.
                    String firstWord = getResources().getString(R.string.buy) + " \n";
                    String lastWord = selectedPackage.price;
                    String color = " " + currency;
                    Spannable spannable = new SpannableString(firstWord + lastWord + color);
                    spannable.setSpan(new RelativeSizeSpan(1.5f), firstWord.length(), firstWord.length() + lastWord.length(), 0); // set size
                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lastWord.length(), 0);// set color
                    buy.setText(spannable);
                    // Each package selection replaces this listener, so the buy button always
                    // purchases the package chosen last.
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The main dialog closes first; the confirmation, if any, is a
                            // separate dialog.
                            dialog.dismiss();
                            // PreferenceKeys.ZeroSettingTwo of "1" inserts a confirmation step;
                            // any other value starts PackagePurchaseTask at once.
                            if (PreferenceKeys.ZeroSettingTwo.equals("1")) {
                                getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                alertDialog.setView(dialogView);
                                // This local dialog shadows the outer one, so the cancel and
                                // confirm buttons below dismiss only the confirmation.
                                final android.app.AlertDialog dialog = alertDialog.create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                                final TextView message = dialogView.findViewById(R.id.icon_type_description);
                                final TextView message23 = dialogView.findViewById(R.id.name);

                                message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                message23.setText(R.string.Question1);


                                final TextView message1 = dialogView.findViewById(R.id.titlee);
                                final TextView message11 = dialogView.findViewById(R.id.titleee);
                                final TextView message2 = dialogView.findViewById(R.id.titleeee);
                                final TextView message3 = dialogView.findViewById(R.id.duration);
                                final TextView message4 = dialogView.findViewById(R.id.access_once);
                                message4.setText(getResources().getString(R.string.access_once));
                                final TextView message5 = dialogView.findViewById(R.id.balance);
                                final TextView message6 = dialogView.findViewById(R.id.warning);
                                final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                                final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                                final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                                final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                                autorenew.setVisibility(View.VISIBLE);
                                charginOption.setVisibility(View.GONE);
                                // Renewal switch: a non-renewable package hides the switch,
                                // unchecks it and shows not_renewed; otherwise the switch starts
                                // from the package's isRenew, where "0" means off and any other
                                // value means on.
                                if (selectedPackage.nonRenewable.equals("1")) {
                                    autorenew.setVisibility(View.VISIBLE);
                                    switchCompat.setVisibility(View.GONE);
                                    switchCompat.setChecked(false);
                                    autorenewText.setText(getResources().getString(R.string.not_renewed));
                                } else {
                                    if (selectedPackage.isRenew.equals("0")) {
                                        autorenewText.setText(getResources().getString(R.string.not_renewed));
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(false);
                                    } else {
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setChecked(true);
                                    }
                                }
                                // HideBalance of "1" hides the balance line; any other value shows
                                // it.
                                if (PreferenceKeys.HideBalance.equals("1")) {
                                    message5.setVisibility(View.GONE);
                                } else {
                                    message5.setVisibility(View.VISIBLE);
                                }
                                final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                                final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                                Button recharge = dialogView.findViewById(R.id.recharge);
                                recharge.setVisibility(View.GONE);
                                // Same hours-to-days split as the buy button, written as plain
                                // text: e.g. "30" hours gives 1.25 days, so validity reads 1 days
                                // 6 hours.
                                float subDuration = Float.parseFloat(selectedPackage.duration)/24;
                                int subDuration2 = (int) (subDuration);
                                String duration = String.valueOf(subDuration2);
                                BigDecimal subDuration3 = new BigDecimal(subDuration);
                                float subDuration4 = (subDuration - subDuration2);
                                subDuration4 = (subDuration4 * 24);
                                String duration2 = String.format("%.0f", subDuration4);

                                message1.setText(getResources().getString(R.string.userbalance) + " ");
                                String firstString = selectedPackage.price + " ";
                                String secondString = currency;
                                message11.setText(firstString +secondString);
                                message2.setText(" "+  getResources().getString(R.string.one_time_access));
                                message2.setVisibility(View.GONE);
                                // A zero duration replaces the validity line with the access_once
                                // text; any other duration hides access_once.
                                if (subDuration == 0) {
                                    message3.setVisibility(View.GONE);
                                    message4.setVisibility(View.VISIBLE);
                                } else {
                                    if (subDuration < 1) {
                                        message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                    } else if (subDuration >= 1) {
                                        if(subDuration4 > 0){
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                        }else{
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    message4.setVisibility(View.GONE);
                                }
                                messageCancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                messageOkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The switch state is written back into selectedPackage
                                        // before the task is built, so the is_renew sent matches
                                        // what was left on screen.
                                        if (switchCompat.isChecked()) {
                                            selectedPackage.isRenew = "1";
                                        } else {
                                            selectedPackage.isRenew = "0";
                                        }
                                        PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                        // Parameters are passed as name-value pairs, and this
                                        // activity is given as both the context and the listener
                                        // argument.
                                        packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});
                                    }
                                });

                            } else {
                                // Without the confirmation step the purchase starts immediately
                                // with the package's stored isRenew value.
                                PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                            }

                        }
                    });
                    // After filling the details the packages tab becomes the visible one: packages
                    // label white, subscription label grey, and the indicator views swapped.
                    packageLayout.setVisibility(View.GONE);
                    packageLayoutClicked.setVisibility(View.VISIBLE);
                    subscriptionLayout.setVisibility(View.GONE);
                    packagesLayout.setVisibility(View.VISIBLE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                    packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                    packageTabView.setVisibility(View.GONE);
                    subscriptionView.setVisibility(View.VISIBLE);
                    subscriptionView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
                }
            });


            // With packages but no price plans, the subscription tab stays reachable only when
            // bundles exist for its gallery, and the dialog switches to the packages tab straight
            // away.
            if(bannerItems.size() == 0 && packageItems.size() > 0){
                if(bundleList.size() > 0){
                    subscriptionBtnLayout.setVisibility(View.VISIBLE);
                    subscription.setVisibility(View.VISIBLE);

                }else{
                    subscriptionBtnLayout.setVisibility(View.GONE);
                    subscription.setVisibility(View.GONE);
                }
                packages.setEnabled(false);
                subscription.setEnabled(true);
                // performClick runs the packages listener synchronously, which selects the first
                // package and fills the details before the layout calls that follow.
                packages.performClick();
                packageLayout.setVisibility(View.GONE);
                packageLayoutClicked.setVisibility(View.VISIBLE);
                subscriptionLayout.setVisibility(View.GONE);
                packagesLayout.setVisibility(View.VISIBLE);
                subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.grey));
                packages.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                subscriptionView.setVisibility(View.GONE);
                subscriptionView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.white));
                packageTabView.setVisibility(View.VISIBLE);
                packageTabView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this,R.color.background_primary));
            }

            // Tapping a package: one already bought starts playback of this video through
            // WatchVodTask with its package-user id; any other becomes the selection and refreshes
            // the details panel and buy button the same way the packages tab does.
            packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPackage = packageItems.get(position);
                    // An isPurchased of "1" marks an owned entry; this dialog stays open while
                    // WatchVodTask runs.
                    if(selectedPackage.isPurchased.equals("1")){
                        packageUserId = selectedPackage.packageUserId;
                        WatchVodTask watchVodTask = new WatchVodTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                        watchVodTask.execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId},
                                new String[]{"pkg_price",selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", videoInfo.id},
                                new String[]{"service_id", serviceId});
                        Log.v("packageId",selectedPackage.packageUserId+"packageId.package_user_id "+selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.name+" "+serviceId);
                    }else{
                        String subscribeClicked = packageItems.get(position).id;
                        // The selected flag moves to the tapped entry and every other entry is
                        // cleared; selectedIndex2 receives its numeric id.
                        for (int i = 0; i < packageItems.size(); i++) {
                            packageItems.get(i).selected = false;
                            String itemId = packageItems.get(i).id;
                            if (itemId.equals(subscribeClicked)) {
                                packageItems.get(i).selected = true;
                                selectedIndex2 = Integer.parseInt(itemId);
                            }
                        }
                        selectedPackages.addAll(packageItems);
                        // Unlike the tab button, this reuses packageAdapter2, which must already
                        // be installed on packageList.
                        packageAdapter2.notifyDataSetChanged();
                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                        vodPackageTypeDao.open();
                        giftItems.clear();
                        giftItems = vodPackageTypeDao.getTypesByPackage(selectedPackage.id);
                        vodPackageTypeDao.close();

                        bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this,giftItems);
                        gridView.setAdapter(bundleItemAdapter);
                        packageLayout.setVisibility(View.GONE);
                        packageLayoutClicked.setVisibility(View.VISIBLE);
                        // Same hours-to-days split as before: e.g. "60" hours gives 2.5 days,
                        // shown as 2 days and 12 hours.
                        float povTypeDuration = Float.parseFloat(selectedPackage.duration)/24;
                        int povTypeDuration2 = (int) (povTypeDuration);
                        String string = String.valueOf(povTypeDuration2);
                        float povTypeDuration3 = povTypeDuration - povTypeDuration2;
                        povTypeDuration3 = (povTypeDuration3 * 24);
                        String string2 = String.format("%.0f", povTypeDuration3);


                        if (povTypeDuration == 0) {
                            durationText.setText(getResources().getString(R.string.permanent_access));
                        } else if ((povTypeDuration) < 1) {
                            String firstString = getResources().getString(R.string.valid_for) + " ";
                            String secondString = " " + getResources().getString(R.string.hours);
                            Spannable spannable = new SpannableString(firstString + string2 + secondString);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string2.length(), 0); // set size
                            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string2.length(), 0);// set color
                            durationText.setText(spannable);
                        } else if ((povTypeDuration) >= 1) {
                            if (povTypeDuration3 > 0) {
                                String firstString = getResources().getString(R.string.valid_for) + " ";
                                String secondString = " " + getResources().getString(R.string.days) + " ";
                                String thirdString = " " + getResources().getString(R.string.hours);
                                Spannable spannable = new SpannableString(firstString + string + secondString + string2 + thirdString);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                                spannable.setSpan(new RelativeSizeSpan(1.25f), (firstString.length() + string.length() + secondString.length()), (firstString.length() + string.length() + secondString.length() + string2.length()), 0); // set size
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), 0);// set color
                                durationText.setText(spannable);
                            } else {
                                String firstString = getResources().getString(R.string.valid_for) + " ";
                                String secondString = " " + getResources().getString(R.string.days);
                                Spannable spannable = new SpannableString(firstString + string + secondString);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), firstString.length(), firstString.length() + string.length(), 0); // set size
                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), 0);// set color
                                durationText.setText(spannable);
                            }
                        }
                        String firstWord = getResources().getString(R.string.buy) + " \n";
                        String lastWord = selectedPackage.price;
                        String color = " " + currency;
                        Spannable spannable = new SpannableString(firstWord + lastWord + color);
                        spannable.setSpan(new RelativeSizeSpan(1.5f), firstWord.length(), firstWord.length() + lastWord.length(), 0); // set size
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lastWord.length(), 0);// set color
                        buy.setText(spannable);
                        // Replaces any earlier buy listener, so the purchase uses the tapped
                        // package; its flow matches the tab button's buy listener.
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (PreferenceKeys.ZeroSettingTwo.equals("1")) {
                                    getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    alertDialog.setView(dialogView);
                                    // Shadows the main dialog, so the cancel and confirm buttons
                                    // close only this confirmation.
                                    final android.app.AlertDialog dialog = alertDialog.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    final TextView message = dialogView.findViewById(R.id.icon_type_description);
                                    final TextView message23 = dialogView.findViewById(R.id.name);

                                    message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                    message23.setText(R.string.Question1);


                                    final TextView message1 = dialogView.findViewById(R.id.titlee);
                                    final TextView message11 = dialogView.findViewById(R.id.titleee);
                                    final TextView message2 = dialogView.findViewById(R.id.titleeee);
                                    final TextView message3 = dialogView.findViewById(R.id.duration);
                                    final TextView message4 = dialogView.findViewById(R.id.access_once);
                                    message4.setText(getResources().getString(R.string.access_once));
                                    final TextView message5 = dialogView.findViewById(R.id.balance);
                                    final TextView message6 = dialogView.findViewById(R.id.warning);
                                    final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                                    final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                                    final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                                    final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                                    autorenew.setVisibility(View.VISIBLE);
                                    charginOption.setVisibility(View.GONE);
                                    if (selectedPackage.nonRenewable.equals("1")) {
                                        autorenew.setVisibility(View.VISIBLE);
                                        switchCompat.setVisibility(View.GONE);
                                        switchCompat.setChecked(false);
                                        autorenewText.setText(getResources().getString(R.string.not_renewed));
                                    } else {
                                        if (selectedPackage.isRenew.equals("0")) {
                                            autorenewText.setText(getResources().getString(R.string.not_renewed));
                                            autorenew.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(false);
                                        } else {
                                            autorenew.setVisibility(View.VISIBLE);
                                            switchCompat.setChecked(true);
                                        }
                                    }
                                    if (PreferenceKeys.HideBalance.equals("1")) {
                                        message5.setVisibility(View.GONE);
                                    } else {
                                        message5.setVisibility(View.VISIBLE);
                                    }
                                    final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                                    final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                                    Button recharge = dialogView.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);
                                    float subDuration = Float.parseFloat(selectedPackage.duration)/24;
                                    int subDuration2 = (int) (subDuration);
                                    String duration = String.valueOf(subDuration2);
                                    BigDecimal subDuration3 = new BigDecimal(subDuration);
                                    float subDuration4 = (subDuration - subDuration2);
                                    subDuration4 = (subDuration4 * 24);
                                    String duration2 = String.format("%.0f", subDuration4);

                                    message1.setText(getResources().getString(R.string.userbalance) + " ");
                                    String firstString = selectedPackage.price + " ";
                                    String secondString = currency;
                                    message11.setText(firstString +secondString);
                                    message2.setText(" "+  getResources().getString(R.string.one_time_access));
                                    message2.setVisibility(View.GONE);
                                    if (subDuration == 0) {
                                        message3.setVisibility(View.GONE);
                                        message4.setVisibility(View.VISIBLE);
                                    } else {
                                        if (subDuration < 1) {
                                            message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                        } else if (subDuration >= 1) {
                                            if(subDuration4 > 0){
                                                message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                            }else{
                                                message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        message4.setVisibility(View.GONE);
                                    }
                                    messageCancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageOkButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // The switch state becomes the package's isRenew and
                                            // is sent as is_renew.
                                            if (switchCompat.isChecked()) {
                                                selectedPackage.isRenew = "1";
                                            } else {
                                                selectedPackage.isRenew = "0";
                                            }
                                            PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                            packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                                        }
                                    });

                                } else {
                                    // Without confirmation the purchase starts at once with the
                                    // stored isRenew.
                                    PackagePurchaseTask packagePurchaseTask = new PackagePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                    packagePurchaseTask.execute(new String[]{"pkg_id", selectedPackage.id},new String[]{"pkg_price",selectedPackage.price},new String[]{"pkg_duration", selectedPackage.duration},new String[]{"is_renew", selectedPackage.isRenew});

                                }

                            }
                        });
                    }
                }
            });

            // Tapping a price plan closes the main dialog and buys a subscription to serviceId
            // with that plan, optionally after a confirmation dialog.
            priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The position indexes bannerItems directly, which lines up because
                    // pricesAdapter was built over the same list.
                    selectedPlan = bannerItems.get(position);
                    if (PreferenceKeys.ZeroSettingTwo.equals("1")) {
                        getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        alertDialog.setView(dialogView);
                        final AlertDialog  dialog = alertDialog.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        final TextView message = dialogView.findViewById(R.id.icon_type_description);
                        final TextView message23 = dialogView.findViewById(R.id.name);

                        // This confirmation names the service from userInfo rather than a package.
                        message.setText(getResources().getString(R.string.ServiceName) + " " + userInfo.name + ".");
                        message23.setText(R.string.Question1);


                        final TextView message1 = dialogView.findViewById(R.id.titlee);
                        final TextView message11 = dialogView.findViewById(R.id.titleee);
                        final TextView message2 = dialogView.findViewById(R.id.titleeee);
                        final TextView message3 = dialogView.findViewById(R.id.duration);
                        final TextView message4 = dialogView.findViewById(R.id.access_once);
                        message4.setText(getResources().getString(R.string.access_once));
                        final TextView message5 = dialogView.findViewById(R.id.balance);
                        final TextView message6 = dialogView.findViewById(R.id.warning);
                        final RelativeLayout charginOption = dialogView.findViewById(R.id.charging_option_relativelayout);
                        final RelativeLayout autorenew = dialogView.findViewById(R.id.autorenew_linearlayout);
                        final TextView autorenewText = dialogView.findViewById(R.id.autorenew_label);
                        final SwitchCompat switchCompat = dialogView.findViewById(R.id.switch1);
                        autorenew.setVisibility(View.VISIBLE);
                        charginOption.setVisibility(View.GONE);
                        // The switch follows the plan: non-renewable hides it and shows
                        // not_renewed, otherwise isRenew "0" leaves it off and any other value
                        // turns it on.
                        if (selectedPlan.nonRenewable.equals("1")) {
                            switchCompat.setVisibility(View.GONE);
                            switchCompat.setChecked(false);
                            autorenewText.setText(getResources().getString(R.string.not_renewed));
                        } else {
                            if (selectedPlan.isRenew.equals("0")) {
                                autorenewText.setText(getResources().getString(R.string.not_renewed));
                                autorenew.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(false);
                            } else {
                                autorenew.setVisibility(View.VISIBLE);
                                switchCompat.setChecked(true);
                            }
                        }
                        if (PreferenceKeys.HideBalance.equals("1")) {
                            message5.setVisibility(View.GONE);
                        } else {
                            message5.setVisibility(View.VISIBLE);
                        }
                        final Button messageCancelButton = dialogView.findViewById(R.id.cancel);
                        final Button messageOkButton = dialogView.findViewById(R.id.confirmed);
                        Button recharge = dialogView.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);
                        // Plan durations use the same hours-to-days split; e.g. "24" gives 1.0, so
                        // validity reads 1 days with no hours part.
                        float subDuration = Float.parseFloat(selectedPlan.duration)/24;
                        int subDuration2 = (int) (subDuration);
                        String duration = String.valueOf(subDuration2);
                        BigDecimal subDuration3 = new BigDecimal(subDuration);
                        float subDuration4 = (subDuration - subDuration2);
                        subDuration4 = (subDuration4 * 24);
                        String duration2 = String.format("%.0f", subDuration4);

                        message1.setText(getResources().getString(R.string.userbalance) + " ");
                        String firstString = selectedPlan.price + " ";
                        String secondString = currency;
                        message11.setText(firstString +secondString);
                        message2.setText(" "+ getResources().getString(R.string.one_time_access));
                        message2.setVisibility(View.GONE);
                        // A zero-hour plan only hides the validity line.
                        if (subDuration == 0) {
                            message3.setVisibility(View.GONE);
                        } else {
                            if (subDuration < 1) {
                                message3.setText(getResources().getString(R.string.validity) + " " + duration2 + " " + getResources().getString(R.string.hours));
                            } else if (subDuration >= 1) {
                                if(subDuration4 > 0){
                                    message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days) + " " + duration2 + " " + getResources().getString(R.string.hours));
                                }else{
                                    message3.setText(getResources().getString(R.string.validity) + " " + duration + " " + getResources().getString(R.string.days));
                                }
                            }
                        }
                        // The access_once line is hidden for every plan, whatever its duration.
                        message4.setVisibility(View.GONE);
                        messageCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        messageOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The switch state is stored in selectedPlan before the dialog
                                // closes and is sent as is_renew.
                                if (switchCompat.isChecked()) {
                                    selectedPlan.isRenew = "1";
                                } else {
                                    selectedPlan.isRenew = "0";
                                }
                                dialog.dismiss();
                                ServicePurchaseTask servicePurchaseTask = new ServicePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                                // Sends service_id, duration, the plan price as balance,
                                // disconnect_time and is_renew; the activity is given as context
                                // and listener.
                                servicePurchaseTask.execute(new String[]{"service_id", serviceId},new String[]{"duration",selectedPlan.duration},new String[]{"balance", selectedPlan.price},new String[]{"disconnect_time", selectedPlan.disconnectTime},new String[]{"is_renew", selectedPlan.isRenew});

                            }
                        });
                    } else {
                        // Without confirmation the plan is bought at once with its stored isRenew.
                        ServicePurchaseTask servicePurchaseTask = new ServicePurchaseTask(ShopVODDetailsActivity.this,ShopVODDetailsActivity.this);
                        servicePurchaseTask.execute(new String[]{"service_id", serviceId},new String[]{"duration",selectedPlan.duration},new String[]{"balance", selectedPlan.price},new String[]{"disconnect_time", selectedPlan.disconnectTime},new String[]{"is_renew", selectedPlan.isRenew});

                    }
                }

            });
            // Final tab: PreferenceKeys.ZeroSettingOne of "1" opens the packages tab when packages
            // exist and the subscription tab otherwise; any other value always opens the
            // subscription tab, even after the no-plans case above switched to packages.
            if(PreferenceKeys.ZeroSettingOne.equals("1")){
                if(packageItems.size() > 0){
                    packages.performClick();
                }else{
                    subscription.performClick();
                }
            }else{
                subscription.performClick();
            }
        } catch (Exception e) {
            // Only the message is logged; appending an empty string makes a null message print as
            // "null" instead of throwing.
            Log.v("Exception ", e.getMessage() + "");
        }
    }
}
