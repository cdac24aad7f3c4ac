/*
 * Builds the shop detail screen's purchase dialog for a video service and wires the screen's
 * favorite button. The dialog reads the service, its videos, its prices and its packages from
 * local databases and sorts them into two tabs: a price list and a package list. A scrolling
 * gallery above the tabs shows either bundles that lead to ShopBundlesDetailsActivity or the
 * service's related videos. A price pick either goes through the isLocked and isPurchaseAllowed
 * path or opens the contact picker. The shared fields serviceId, contentType, bundleList,
 * selectedIndex, selectedPackageIndex and isGiftMode carry this state between the dialog, its
 * listeners and the rest of the activity. The favorite button starts add or remove tasks, with a
 * two second gap enforced between taps.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.DurationPricesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.BundleItem;
import models.PackageItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.util.ArrayList;

/**
 * The favorite tasks receive this activity for both constructor arguments, so it implements the
 * two listener interfaces the server calls report back through.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {
   //region fields
   //region ui
   TextView titleView;
   ImageButton playButton, shareButton, buyServiceButton;
   ImageButton favButton, shareButton2;
   CardView cardView;
   SubscriptionManager detailsLayout;
   /**
    * Rebuilt each time the dialog opens, wrapping bannerItems; the subscription tab handler calls
    * notifyDataSetChanged on it.
    */
   DurationPricesAdapter bundleAdapter;
   PackageGridAdapter bundleItemAdapter;
   PricesDurationAdapter episodeItem;
   /**
    * Rebuilt each time the dialog opens, wrapping packageList, and set on the horizontal package
    * list.
    */
   PurchasingPackageAdapter packageAdapter2;
   AlertDialog dialog;
   //endregion
   //region data
   SharedPreferences preferences;
   Bundle extras;
   /**
    * Starts as a non-null instance, so setupFavoriteButton passes its null check even before real
    * data is loaded.
    */
   VideoItem videoInfo = new VideoItem();
   /**
    * Replaced by the ServiceDao lookup at the start of the dialog; its videoType chooses the title
    * wording and the package filter.
    */
   ServiceItem serviceInfo = new ServiceItem();
   /**
    * Holds the prices for serviceId. It is cleared and refilled in place on each dialog opening,
    * so selectedIndex always indexes into the prices currently listed.
    */
   ArrayList<ServicePrice> bannerItems = new ArrayList<>();
   /**
    * Holds the packages whose type matches serviceInfo.videoType, refilled in place like
    * bannerItems; selectedPackageIndex indexes into it.
    */
   ArrayList<PackageItem> packageList = new ArrayList<>();
   ArrayList<PackageItem> selectedPackages = new ArrayList<>();
   /**
    * The dialog reads this list to choose the gallery contents and the text above it, and to
    * decide whether the subscription tab stays visible when there are no prices.
    */
   ArrayList<BundleItem> bundleList = new ArrayList<>();
   //endregion
   //region state
   String serviceId = "";
   /**
    * Must be non-null before the dialog is built, because equals is called on it; the value "0"
    * hides the package tab completely.
    */
   String contentType;
   String pendingAction;
   /**
    * Sent as the second argument when a favorite is added.
    */
   String description = "";
   String pendingBalance = "";
   String mobileMoneyNetwork = "";
   /**
    * Position in bannerItems of the price the user tapped, recorded before the dialog closes.
    */
   int selectedIndex;
   /**
    * Position in packageList of the package the user tapped.
    */
   int selectedPackageIndex;
   Boolean hasPurchase = false;
   boolean dialogShown =false;
   boolean isFirstLoad = true;
   /**
    * Set to true only when a package is picked. It is reset to false when the dialog opens, when
    * the subscription tab is chosen and when a price is picked.
    */
   boolean isGiftMode = false;
   //endregion
//endregion
   private void showSubscriptionDialog() {
      try {
         // Without a network the dialog is never built and the Wi-Fi connection dialog is shown
         // instead.
         if (AppDialogs.isNetworkAvailable(this)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the AlertDialog, not a layout, hosts this view.
            View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            // Shown before its contents are filled; every step below changes views that are
            // already visible.
            alertDialog.show();
            LinearLayout linearLayout;
            LinearLayout packagelinearLayout;
            GridView gridView;
            TextView validDate;
            Button buyButton;
            ListView allPrices;
            Button packageButton;
            LinearLayout packageLayoutClicked, packageLayoutNotClicked;
            HorizontalListView packagelist;
            Button subscriptionButton;
            View packageView;
            View subscriptionView;
            try {
               // The service is read first because its videoType drives both the title and the
               // package filter. The service DAO is closed at once, while the video database stays
               // open until the related videos have been counted.
               VideoDatabase videoDatabase = new VideoDatabase(this);
               videoDatabase.open();
               ServiceDao servicesDatabase = new ServiceDao(this);
               servicesDatabase.open();
               serviceInfo = servicesDatabase.getServiceById(serviceId);
               servicesDatabase.close();

               ArrayList<VideoItem> relatedVideos = videoDatabase.getVideosByService(serviceId);
               VodPackageDao packagesDatabase = new VodPackageDao(this);
               packagesDatabase.open();
               ArrayList<PackageItem> allPackages;
               // Covers every package regardless of type; only its size is used, to decide whether
               // the title gets the "or" prefix.
               allPackages = packagesDatabase.getAllPackages();
               subscriptionButton = dialogView.findViewById(R.id.subscription);
               packageButton = dialogView.findViewById(R.id.package_btn);
               subscriptionView = dialogView.findViewById(R.id.subscription_view);
               packageView = dialogView.findViewById(R.id.package_view);
               LinearLayout subscriptionBtnlinearLayout = dialogView.findViewById(R.id.subscription_btn_linearlayout);
               LinearLayout packageBtnlinearLayout = dialogView.findViewById(R.id.package_btn_linearlayout);
               linearLayout = dialogView.findViewById(R.id.subscription_linearlayout);
               packagelinearLayout = dialogView.findViewById(R.id.packages_linearlayout);
               TextView getText = dialogView.findViewById(R.id.get_text);
               getText.setText(getResources().getString(R.string.they_get));
               // Initial look of the subscription tab: white subscription label, grey package
               // label, and the package indicator visible.
               packagelinearLayout.setVisibility(View.GONE);
               subscriptionView.setVisibility(View.GONE);
               subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
               packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
               subscriptionView.setVisibility(View.GONE);
               packageView.setVisibility(View.VISIBLE);
               packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               // Content type "0" removes the package tab button and the package list.
               if (contentType.equals("0")) {
                  packageBtnlinearLayout.setVisibility(View.GONE);
                  subscriptionView.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.GONE);
               }
               isGiftMode = false;
               TextView dialogTitle = dialogView.findViewById(R.id.dialogtitle);
               // videoType "0" to "3" chooses the clips, movies, episodes or plays wording, and
               // any other value leaves the layout's title as it is. For example, videoType "1"
               // with 12 related videos and at least one package in the database gives "or", then
               // subscribe_to_access, then "12", then the movies string, joined by spaces.
               if (allPackages.size() > 0) {
                  if (serviceInfo.videoType.equals("0")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.clips));
                  }
                  if (serviceInfo.videoType.equals("1")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.movies));
                  }
                  if (serviceInfo.videoType.equals("2")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.episodes));
                  }
                  if (serviceInfo.videoType.equals("3")) {
                     dialogTitle.setText(this.getResources().getString(R.string.or) + " " + this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.plays));
                  }
               } else {
                  // Same four cases without the "or" prefix, used when the package table is empty.
                  if (serviceInfo.videoType.equals("0")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.clips));
                  }
                  if (serviceInfo.videoType.equals("1")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.movies));
                  }
                  if (serviceInfo.videoType.equals("2")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.episodes));
                  }
                  if (serviceInfo.videoType.equals("3")) {
                     dialogTitle.setText(this.getResources().getString(R.string.subscribe_to_access) + " " + relatedVideos.size() + " " + this.getResources().getString(R.string.plays));
                  }
               }
               videoDatabase.close();
               // Hidden by default; only the gallery branches below show it, each with its own
               // text.
               final TextView buyinbundle = dialogView.findViewById(R.id.buyinbundle);
               buyinbundle.setVisibility(View.GONE);
               allPrices = dialogView.findViewById(R.id.priceslist);
               TextView packageTitle = dialogView.findViewById(R.id.packagetitle);
               packageTitle.setText(getResources().getString(R.string.purchased_packages));
               packagelist = dialogView.findViewById(R.id.packagelist);
               packageLayoutClicked = dialogView.findViewById(R.id.package_linearlayout_clicked);
               packageLayoutNotClicked = dialogView.findViewById(R.id.package_linearlayout_not_clicked);
               gridView = dialogView.findViewById(R.id.packages_gridview);
               validDate = dialogView.findViewById(R.id.duration);
               buyButton = dialogView.findViewById(R.id.buy);
               packageLayoutNotClicked.setVisibility(View.VISIBLE);
               packageLayoutClicked.setVisibility(View.GONE);
               final LinearLayout linearLayoutFinal = linearLayout;
               final LinearLayout packagelinearLayoutFinal = packagelinearLayout;
               final View packageViewFinal = packageView;
               final View subscriptionViewFinal = subscriptionView;
               final Button subscriptionButtonFinal = subscriptionButton;
               final Button packageButtonFinal = packageButton;
               PriceDatabase priceDatabase = new PriceDatabase(this);
               priceDatabase.open();
               // Prices are copied into the bannerItems field rather than used directly, so the
               // later price click can resolve selectedIndex against the field.
               ArrayList<ServicePrice> prices = priceDatabase.getPricesByService(serviceId);
               bannerItems.clear();
               bannerItems.addAll(prices);
               // Unlike allPackages, these packages are filtered by the service's videoType, and
               // packagesDatabase has to stay open until this call.
               ArrayList<PackageItem> allPackagesShow = packagesDatabase.getPackagesByType(serviceInfo.videoType);
               packageList.clear();
               packageList.addAll(allPackagesShow);
               HorizontalScrollView scrollView = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);
               scrollView.setVisibility(View.VISIBLE);
               LinearLayout gallery = (LinearLayout) dialogView.findViewById(R.id.gallery);
               // Cleared first so tiles from an earlier opening of the dialog do not pile up.
               gallery.removeAllViewsInLayout();
               // Three gallery cases. With no prices, the bundles are shown with the gift wording.
               // With prices and bundles, the bundles are shown with the buy-in-bundle wording.
               // With prices but no bundles, the related videos are shown without click handling.
               if (bannerItems.size() <= 0) {
                  //also show Bundles in gallery
                  if (bundleList.size() > 0) {
                     buyinbundle.setVisibility(View.VISIBLE);
                     buyinbundle.setText(this.getResources().getString(R.string.by_vod_from_bundle_rowscrol_gift));
                   } else {
                     buyinbundle.setVisibility(View.GONE);
                   }
                  for (int i = 0; i < bundleList.size(); i++) {
                     View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                     final TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                     // Each tile keeps its bundle id in its own TextView, and the click handler
                     // reads the id back from there. The loop index i cannot be captured, because
                     // it is not effectively final.
                     etBundle_id.setText(bundleList.get(i).id);
                     TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                     etBundle_title.setText(bundleList.get(i).name);
                     ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                     MainActivity.imageLoader.k((bundleList.get(i).imageUrl), imButton, MainActivity.imageOptions);
                     gallery.addView(in);
                     final AlertDialog alertDialogFinal = alertDialog;
                     in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The dialog is dismissed before the bundle screen starts, so it does
                           // not stay behind that screen.
                           alertDialogFinal.dismiss();
                           Intent intent = null;
                           Bundle dataBundle = null;
                           dataBundle = new Bundle();
                           String id = etBundle_id.getText().toString();
                           dataBundle.putString("bundleid", id);
                           // Both gallery branches send "opengiftdialog" as "1" along with the
                           // bundle id.
                           dataBundle.putString("opengiftdialog", "1");
                           intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                           intent.putExtras(dataBundle);
                           startActivity(intent);
                        }
                     });
                  }
               } else {
                  if (bannerItems.size() > 0) {
                     if (bundleList.size() > 0) {
                        buyinbundle.setVisibility(View.VISIBLE);
                        buyinbundle.setText(this.getResources().getString(R.string.buyinbundle));
                        for (int i = 0; i < bundleList.size(); i++) {
                           View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                           final TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                           etBundle_id.setText(bundleList.get(i).id);
                           TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                           etBundle_title.setText(bundleList.get(i).name);
                           ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                           MainActivity.imageLoader.k((bundleList.get(i).imageUrl), imButton, MainActivity.imageOptions);
                           gallery.addView(in);
                           final AlertDialog alertDialogFinal = alertDialog;
                           in.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                 alertDialogFinal.dismiss();
                                 Intent intent = null;
                                 Bundle dataBundle = null;
                                 dataBundle = new Bundle();
                                 String id = etBundle_id.getText().toString();
                                 dataBundle.putString("bundleid", id);
                                 dataBundle.putString("opengiftdialog", "1");
                                 intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                 intent.putExtras(dataBundle);
                                 startActivity(intent);
                              }
                           });
                        }
                     }else{
                        buyinbundle.setVisibility(View.GONE);
                        // Related-video tiles get no click listener; they only display the title
                        // and image.
                        for (int i = 0; i < relatedVideos.size(); i++) {
                           View in = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                           TextView etBundle_id = (TextView) in.findViewById(R.id.bundleid);
                           etBundle_id.setText(relatedVideos.get(i).id);
                           TextView etBundle_title = (TextView) in.findViewById(R.id.bundlename);
                           etBundle_title.setText(relatedVideos.get(i).title);
                           ImageView imButton = (ImageView) in.findViewById(R.id.bundlebutton);
                           MainActivity.imageLoader.k((relatedVideos.get(i).imageUrl), imButton, MainActivity.imageOptions);
                           gallery.addView(in);
                        }
                     }
                  }
               }
               // When no package matches the service type, the package tab button and list are
               // hidden and the subscription indicator is shown instead.
               if (allPackagesShow.size() <= 0) {
                  packageBtnlinearLayout.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.GONE);
                  subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                  packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
                  subscriptionView.setVisibility(View.VISIBLE);
                  packageView.setVisibility(View.GONE);
                  packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               }
               // Both databases close only now, because the prices and the filtered packages were
               // read above.
               priceDatabase.close();
               packagesDatabase.close();
               bundleAdapter = new DurationPricesAdapter(this, bannerItems, true);
               allPrices.setAdapter(bundleAdapter);
               packageAdapter2 = new PurchasingPackageAdapter(this, packageList, true);
               packagelist.setAdapter(packageAdapter2);
               // A disabled tab button marks the selected tab; each tab handler enables the other
               // button and disables its own.
               subscriptionButton.setEnabled(false);
               // Final copies let the anonymous listeners capture these locals.
               final GridView finalGridView = gridView;
               final LinearLayout finalPackageLayoutNotClicked = packageLayoutNotClicked;
               final LinearLayout finalPackageLayoutClicked = packageLayoutClicked;
               final Button finalButton = buyButton;
               final AlertDialog finalAlertDialog = alertDialog;
               // Switches to the price list, clears gift mode and refreshes the price adapter.
               subscriptionButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     isGiftMode = false;
                     //region click subscription
                     packageButtonFinal.setEnabled(true);
                     subscriptionButtonFinal.setEnabled(false);
                     linearLayoutFinal.setVisibility(View.VISIBLE);
                     packagelinearLayoutFinal.setVisibility(View.GONE);
                     subscriptionButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                     packageButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                     subscriptionViewFinal.setVisibility(View.GONE);
                     packageViewFinal.setVisibility(View.VISIBLE);
                     packageViewFinal.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                     bundleAdapter.notifyDataSetChanged();
                     //endregion
                  }
               });
               // Switches to the package list. Unlike the subscription handler, it leaves
               // isGiftMode unchanged.
               packageButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     subscriptionButtonFinal.setEnabled(true);
                     packageButtonFinal.setEnabled(false);
                     linearLayoutFinal.setVisibility(View.GONE);
                     packagelinearLayoutFinal.setVisibility(View.VISIBLE);
                     packageButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                     subscriptionButtonFinal.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                     subscriptionViewFinal.setVisibility(View.GONE);
                     packageViewFinal.setVisibility(View.VISIBLE);
                     packageViewFinal.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                  }
               });
               // no prices but packages available: open the packages tab
               if (bannerItems.size() == 0 && packageList.size() > 0) {
                  // With no prices, the subscription tab only has the bundle gallery to offer, so
                  // its button is kept visible only when bundles exist.
                  if (bundleList.size() > 0) {
                     subscriptionBtnlinearLayout.setVisibility(View.VISIBLE);
                     subscriptionButton.setVisibility(View.VISIBLE);
                  } else {
                     subscriptionBtnlinearLayout.setVisibility(View.GONE);
                     subscriptionButton.setVisibility(View.GONE);
                  }
                  packageButton.setEnabled(false);
                  subscriptionButton.setEnabled(true);
                  packageButton.performClick();
                  // After the package handler runs, the package area is also switched to its
                  // clicked layout and the tab colors are applied again.
                  packageLayoutNotClicked.setVisibility(View.GONE);
                  packageLayoutClicked.setVisibility(View.VISIBLE);
                  linearLayout.setVisibility(View.GONE);
                  packagelinearLayout.setVisibility(View.VISIBLE);
                  subscriptionButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
                  packageButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                  subscriptionView.setVisibility(View.GONE);
                  subscriptionView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                  packageView.setVisibility(View.VISIBLE);
                  packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
               }
               // Picking a package turns gift mode on, records the position, clears the grid's
               // adapter and swaps to the clicked layout. The buy button then only dismisses the
               // dialog.
               packagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                     isGiftMode = true;
                     selectedPackageIndex = position;
                     finalGridView.setAdapter(null);
                     finalPackageLayoutNotClicked.setVisibility(View.GONE);
                     finalPackageLayoutClicked.setVisibility(View.VISIBLE);
                     finalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           finalAlertDialog.dismiss();
                        }
                     });
                  }
               });
               // Picking a price records its position and closes the dialog. It then either calls
               // isPurchaseAllowed when isLocked returns true, or opens the phone contact picker.
               allPrices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @SuppressLint("InflateParams")
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     isGiftMode = false;
                     alertDialog.dismiss();
                     selectedIndex = position;
                     if (isLocked(ShopVODDetailsActivity.this)) {
                        isPurchaseAllowed(ShopVODDetailsActivity.this);
                     } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // The picked contact comes back through onActivityResult with request code
                        // 22.
                        startActivityForResult(intent, 22);
                     }
                  }
               });
               if (AppConfig.ZeroSettingOne.equals("1")) {
                  if (packageList.size() > 0) {
                     packageButtonFinal.performClick();
                  } else {
                     subscriptionButtonFinal.performClick();
                  }
               } else {
                  subscriptionButtonFinal.performClick();
               }
            } catch(Exception ex){
               // Appending "" turns a null exception message into the text "null", because Log.v
               // throws on a null message.
               Log.v("Exception ", ex.getMessage() + "");
            }
         } else {
            // Shown instead of the dialog when no network is available.
            AppDialogs.showWifiConnectionDialog(this);
         }
      } catch (Exception ex) {
         Log.v("Exception ", ex.getMessage() + "");
      }
   }

   /**
    * The icon follows videoInfo.favorite, and the click handler starts the matching server task.
    * favorite must be non-null here, because equals is called on it outside the click handler's
    * null check.
    */
   private void setupFavoriteButton(){
      if (videoInfo != null) {
         if (videoInfo.favorite.equals("1")) {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favorites));
         } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_favorites));
         }
         favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                  // Taps are ignored until more than 2000 ms have passed since the stored time.
                  // For example, with the last time at 10000, a tap at 11500 is dropped and a tap
                  // at 12100 goes through. The stored time is updated before the task starts, so a
                  // quick double tap cannot start two tasks.
                  if((SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this)) > 2000) {
                     setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                     // The handler never changes videoInfo.favorite or the icon itself. Which task
                     // runs on the next tap depends on whatever updates the favorite state after a
                     // task finishes.
                     if (videoInfo.favorite != null) {
                        if (videoInfo.favorite.equals("1")) {
                           RemoveUserFavoritesTask myTask = new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                           myTask.execute(videoInfo.favoriteId);
                        } else {
                           AddFavoriteTask addFavoriteTask = new AddFavoriteTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                           addFavoriteTask.execute("video", description, serviceId);
                        }
                     }
                  }
               } catch (Exception ex) {
                  // Any failure while starting a task is logged and the tap is lost, though the
                  // stored time has already moved forward.
                  Log.v("Ex itemselected", ex.getMessage() + "");
               }
            }
         });
      }
   }
}
