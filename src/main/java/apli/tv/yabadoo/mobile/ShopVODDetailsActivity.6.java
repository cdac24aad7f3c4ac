/*
 * Builds and drives the pay-per-view purchase dialog for the video held in videoInfo. It offers
 * either a one-off purchase of that video or a VOD package. showPurchaseDialog reads package rows
 * through VodPackageDao, owned ones first and purchasable ones otherwise, and fills shared fields
 * such as packageList, selectedPackage and giftItems. It then wires click listeners that may lead
 * through a confirmation dialog. A chosen purchase starts MakeVodPurchaseTask, PackagePurchaseTask
 * or UsePackageTask, each constructed with this activity for both arguments, and the activity
 * implements PurchaseCallback and PackageCallback. videoInfo, userInfo, extras, contentType and
 * currency must be set before the dialog is shown.
 */
package apli.tv.yabadoo.mobile;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.DetailsHelper;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.database.BundleItemDao;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.BundleItemAdapter;
import apli.tv.yabadoo.mobile.home.adapters.EpisodesAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageAdapter;
import apli.tv.yabadoo.servercalls.MakeVodPurchaseTask;
import apli.tv.yabadoo.servercalls.PackageCallback;
import apli.tv.yabadoo.servercalls.PackagePurchaseTask;
import apli.tv.yabadoo.servercalls.PurchaseCallback;
import apli.tv.yabadoo.servercalls.UsePackageTask;

import models.BundleItem;
import models.UserInfo;
import models.VideoInfo;
import models.VodPackage;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds the purchase state shared between the dialog's nested anonymous listeners. Those listeners
 * read and rewrite the fields below when they run, so the values at click time, not at dialog
 * build time, decide what is bought or used.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements PurchaseCallback, PackageCallback {


    /**
     * Packages listed in the dialog. It is cleared and refilled from availablePackages each time
     * showPurchaseDialog runs, and the item click handler indexes it by list position, so its
     * order must match what the adapter shows.
     */
    ArrayList<VodPackage> packageList = new ArrayList<>();
    /**
     * Result of the latest DAO query: owned packages when any exist, otherwise purchasable ones.
     * Each query reassigns the field rather than appending to it.
     */
    ArrayList<VodPackage> availablePackages = new ArrayList<>();
    /**
     * Active packages fetched through a second DAO when owned packages exist. Its size decides
     * whether onActivePackagesFound or onNoActivePackages is called.
     */
    ArrayList<VodPackage> availablePackages2 = new ArrayList<>();
    /**
     * Adapter over packageList for the horizontal list. It is rebuilt whenever the packages tab
     * opens and notified after the selection flags change.
     */
    PackageAdapter packageAdapter2;
    /**
     * Receives the chosen package's id parsed with Integer.parseInt, so package ids must be
     * numeric strings or a NumberFormatException is thrown inside the click handler.
     */
    int selectedIndex2;

    Boolean hasPurchase =false;
    /**
     * packageUserId is copied from the chosen owned package just before UsePackageTask runs.
     * serviceId is sent with both single-video purchases and package use.
     */
    String serviceId ="", videoId="", packageUserId="", description="";
    DetailsHelper detailsLayout;
    Bundle extras;
    LinearLayout packages_container;
    RelativeLayout contentLayout;
    RelativeLayout backLayout;
    ImageButton shareButton2;
    CardView cardView, seriesPosterCard;
    VideoInfo videoInfo= new VideoInfo();
    UserInfo userInfo= new UserInfo();
    BundleItemAdapter bundleItemAdapter;
    String contentType;
    String ref;
    EpisodesAdapter episodesAdapter;
    /**
     * isLoading is read right after onOwnedPackagesFound; when it is true it is reset to false and
     * the rest of the dialog setup is skipped.
     */
    boolean isLoading=false, isFirstLoad=true;
    ImageView logoView, iconView, coverImage;
    TextView durationText2, balanceText;
    /**
     * Bundle items of the currently selected package. The BundleItemDao result replaces it each
     * time a package is selected, and it feeds the dialog's grid adapter.
     */
    ArrayList<BundleItem> giftItems = new ArrayList<>();
    /**
     * Package targeted by the buy and use actions. Both the list click and the packages tab set
     * it, and the confirmation switch overwrites its isRenew before the purchase request is sent.
     */
    VodPackage selectedPackage;
    ArrayList<VodPackage>  selectedPackages = new ArrayList<>();
    /**
     * Appended after a space to every displayed price, so a price of "5" shows as "5" followed by
     * a space and this value.
     */
    String currency="";
    boolean isFavorite = false;
    AlertDialog dialog;
    /**
     * autoShare is forced to "0" when the launching extras contain the key "continueWatching".
     */
    String autoShare="", pendingBalance="";

    // Shows the pay-per-view dialog offering a single purchase or a package.
    void showPurchaseDialog(boolean is_renew) {
        // Nothing happens when videoInfo is null. Inside this block, extras, contentType and
        // userInfo.packageIds are dereferenced without checks, so they must be non-null whenever
        // the dialog is requested.
        if(videoInfo!=null){
            if(extras.containsKey("continueWatching"))
            {

                autoShare="0";
            }
            // The DAO has to stay open from here until close() runs after the owned and
            // purchasable queries. Every query on this instance runs before that close.
            VodPackageDao vodPackageDao = new VodPackageDao(this);

            vodPackageDao.open();
            vodPackageDao.prepare();

            SharedPreferences settings;

            // These preferences supply the cached "balance" string, which defaults to "0" when it
            // is absent. The same settings object is read again later inside the subscription tab
            // listener.
            settings = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            View dialogView = (View) getLayoutInflater().inflate(R.layout.tab_layout_new_ppv, null);
            dialogBuilder.setView(dialogView);
            // Outside taps do not close this dialog. It closes through dismiss() on the purchase
            // paths, or through the default back-key cancel.
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            // The dialog is shown before its views are filled. All later text, visibility and
            // listener changes apply to the live dialog.
            alertDialog.show();

            Button subscription = (Button) dialogView.findViewById(R.id.subscription);

            Button package_btn = (Button) dialogView.findViewById(R.id.package_btn);
            View subscription_view = (View) dialogView.findViewById(R.id.subscription_view);
            View package_view = (View) dialogView.findViewById(R.id.package_view);
            LinearLayout package_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);

            LinearLayout packages_linearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

            ((TextView) dialogView.findViewById(R.id.get_text)).setText(getResources().getString(R.string.you_get));

            // Starts in the single-purchase tab state: the packages area is hidden, the
            // subscription label is white, the package label is grey, and package_view is visible
            // with the primary background.
            packages_linearlayout.setVisibility(View.GONE);
            subscription_view.setVisibility(View.GONE);

            subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.VISIBLE);

            package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // A contentType of "0" hides the whole package tab row, which leaves only the single
            // purchase available. A null contentType throws here.
            if(contentType.equals("0"))
            {
                package_btn_linearlayout.setVisibility(View.GONE);
                subscription_view.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }
            TextView buy_text = (TextView) dialogView.findViewById(R.id.buy_text);
            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
            View discount_percentage = dialogView.findViewById(R.id.discount_percentage);

            // Despite the names, videoDuration holds the current price and balance holds the
            // original price, both parsed as floats. A non-numeric value throws
            // NumberFormatException after the dialog is already on screen.
            float videoDuration = Float.parseFloat(videoInfo.price);
            float balance = Float.parseFloat(videoInfo.originalPrice);
            int discount;


            // The discount is shown only when the original price exceeds the current one. Example:
            // price 7.5 and original 10 give 100 - 750/10 = 25, which "%.0f" formats to "25" and
            // the label shows as " 25%". discount is assigned exactly once on each branch, which
            // keeps it effectively final so the subscription listener can read it.
            if((balance-videoDuration)>0) {
                discount =  Integer.parseInt(String.format("%.0f", 100-((videoDuration * 100) / balance)));

                ((TextView) discount_percentage).setText(" " + discount + "%");

            }
            else
            {
                ((TextView) discount_percentage).setVisibility(View.GONE);
                // A zero discount goes with a hidden percentage label. The subscription listener
                // decides visibility again later by comparing the two price strings.
                discount = 0;

            }


            LinearLayout parent_linear_layout = (LinearLayout) dialogView.findViewById(R.id.parent_linear_layout);


            // The balance label starts with the cached balance. It is overwritten with the video
            // price and currency when userInfo is non-null.
            View balance_text = (TextView) dialogView.findViewById(R.id.balance);
            ((TextView) balance_text).setText(getResources().getString(R.string.balance) + " " + settings.getString("balance", "0"));
            ((TextView) balance_text).setVisibility(View.GONE);

            // A hideBalance value of "1" keeps the label hidden; any other value shows it.
            if (AppConfig.hideBalance.equals("1")) {
                ((TextView) balance_text).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) balance_text).setVisibility(View.VISIBLE);

            }

            // Integer.valueOf rejects decimals such as "2.5". The exception is caught and logged,
            // so a non-integer price or balance cannot stop the dialog here.
            if (!AppConfig.hideBalance.equals("1")) {
                try {
                    if (Integer.valueOf(videoInfo.price) <=
                            Integer.valueOf(settings.getString("balance", "0"))) {

                        buy_text.setText(R.string.gift);
                    }
                }
                catch (Exception ex){
                    Log.v("Parse",ex.getMessage());

                }
            }

            buy_text.setText(R.string.buy);


            // When permanentAccess is "1", the permanent access string replaces the validity text.
            // Otherwise validity is derived from videoInfo.duration. permanentAccess must be
            // non-null because equals is called on it.
            if (userInfo != null) {

                if(userInfo.permanentAccess.equals("1"))
                {

                    duration.setText(getResources().getString(R.string.permanent_access));

                    ((TextView) balance_text).setText(videoInfo.price+" "+currency);
                }
                else {
                    // The duration is held in hours and split into days and hours. Example: "30"
                    // gives 1.25 days, which is 1 day plus (1.25 - 1) * 24 = 6 hours. "12" gives
                    // 0.5, which shows as 12 hours. "48" gives 2 days with no hour part. The (int)
                    // casts truncate toward zero.
                    float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                    BigDecimal duration2 = new BigDecimal(duration1);
                    int duration_in_days = (int) duration1;
                    String duration_str = String.valueOf(duration_in_days);
                    float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                    int duration_in_hours = (int) duration_in_hours_float;
                    String duration_in_hours_str = String.valueOf(duration_in_hours);


                    ((TextView) balance_text).setText(videoInfo.price+" "+currency);
                    // A duration of 0 hides the validity line entirely instead of showing zero
                    // hours.
                    if (duration1 != 0) {

                        if (duration1 < 1) {
                            String durationText = getResources().getString(R.string.valid_for) + " ";
                            String durationTextUnit = " " + getResources().getString(R.string.hours);
                            SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                            // Span offsets are computed from the lengths of the concatenated
                            // pieces. The number starts right after durationText and is enlarged
                            // 1.25x, so changing the prefix or unit strings moves the spans with
                            // them.
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_in_hours_str.length(), 0);
                            duration.setText(spannableString);
                        } else if (duration1 >= 1) {
                            if (duration_in_hours_float > 0) {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                // The second enlarged span covers the hour number. Its offset
                                // skips the day number and the padded days unit, so for 1 day 6
                                // hours both "1" and "6" are enlarged.
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                        durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                duration.setText(spannableString);
                            } else {

                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.days);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                duration.setText(spannableString);
                            }
                        }
                    } else {

                        // Zero validity removes the line from the layout with GONE, so nothing is
                        // left in its place.
                        duration.setVisibility(View.GONE);

                    }
                    ((TextView) balance_text).setVisibility(View.VISIBLE);

                }
            }


            // The title defaults to purchased_packages and becomes owenedpackages when owned
            // packages are found.
            TextView packagetitle = (TextView) dialogView.findViewById(R.id.packagetitle);
            packagetitle.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView packages_list_view = (HorizontalListView) dialogView.findViewById(R.id.packagelist);

            // The package area has two states. not_clicked applies before a package is chosen;
            // clicked applies once a single package's details, gift grid and buy button are shown.
            LinearLayout package_linearlayout_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);
            LinearLayout package_linearlayout_not_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);

            GridView packages_gridview = (GridView) dialogView.findViewById(R.id.packages_gridview);
            TextView package_duration = (TextView) dialogView.findViewById(R.id.package_duration);
            Button buy = (Button) dialogView.findViewById(R.id.buy);


            
            boolean is_purchased;
            package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
            package_linearlayout_clicked.setVisibility(View.GONE);
            // Owned packages are looked up by the user's packageIds. A non-empty result switches
            // the dialog into owned mode; otherwise purchasable packages are listed.
            availablePackages = vodPackageDao.getOwnedPackages(userInfo.packageIds);

            if (availablePackages.size()>0) {
                packagetitle.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();
                availablePackages = vodPackageDao.getOwnedPackages(userInfo.packageIds);
                // is_purchased is false in owned mode and true in purchasable mode. It is assigned
                // once per branch, so it stays effectively final for the packages tab listener,
                // which passes it to PackageAdapter.
                is_purchased=false;

            }
            else {
                packagetitle.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();
                availablePackages = vodPackageDao.getPurchasablePackages(userInfo.packageIds);
                is_purchased=true;

            }

            // When there are no packages of either kind, the package tab row and packages area are
            // hidden, and subscription_view is shown in place of package_view.
            if(availablePackages.size()<=0)
            {
                packages_linearlayout.setVisibility(View.GONE);
                package_btn_linearlayout.setVisibility(View.GONE);

                subscription.setTextColor(ContextCompat.getColor(this, R.color.white));
                package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                subscription_view.setVisibility(View.VISIBLE);
                package_view.setVisibility(View.GONE);

                package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }

            // Closes the DAO after its last query. packageList is filled afterwards from the
            // in-memory result.
            vodPackageDao.close();
            packageList.addAll(availablePackages);

            // In purchasable mode the list gets an adapter immediately. In owned mode an adapter
            // is only created once the packages tab listener runs.
            if(is_purchased) {
                packageAdapter2 = new PackageAdapter(this, packageList, is_purchased);
                packages_list_view.setAdapter(packageAdapter2);

            }

            else {

                // Packages are already owned: close the dialog and continue with them
                alertDialog.dismiss();

                // Owned mode closes the purchase dialog and hands control to onOwnedPackagesFound.
                // If isLoading is true afterwards, setup returns before the listeners and the
                // initial tab click below are attached.
                onOwnedPackagesFound();
                if(isLoading)
                {
                    isLoading=false;
                    return;
                }

                // With owned packages present, a second DAO fetches the active ones among
                // packageIds. Any result leads to onActivePackagesFound and an empty result to
                // onNoActivePackages. Listener setup then continues on the views of the dismissed
                // dialog.
                if(packageList.size()>0)
                {

                    VodPackageDao vodPackageDao3 = new VodPackageDao(this);

                    vodPackageDao3.open();

                    availablePackages2.clear();

                    availablePackages2 = vodPackageDao3.getActivePackages(userInfo.packageIds);
                    vodPackageDao3.close();

                    if(availablePackages2.size()>0) {

                        onActivePackagesFound();
                    }
                    else {
                        onNoActivePackages();
                    }
                }

            }

            // The single purchase tab starts as the selected one, so its button stays disabled
            // until the package tab is chosen.
            subscription.setEnabled(false);

            packages_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int pos, long id) {

                    // The click position indexes packageList directly, so the adapter must present
                    // packageList in the same order.
                    selectedPackage = packageList.get(pos);

                    // A package marked purchased "1" is used for this video through UsePackageTask
                    // instead of being bought. The request carries the package-user id, price,
                    // duration, video id and service id.
                    if (selectedPackage.purchased.equals("1")) {

                        packageUserId = selectedPackage.packageUserId;

                                new UsePackageTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                        .execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"video_id", videoInfo.id},
                                                new String[]{"service_id", serviceId});

                        Log.v("packageId", packageUserId+ "packageId.package_user_id "+selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.objectName+" "+serviceId);


                    } else {

                        // Only entries whose id equals the clicked package's id keep selected =
                        // true and all others are cleared, so the adapter highlights the chosen
                        // package. selectedIndex2 ends as that id parsed to an int.
                        String id2 = packageList.get(pos).id;

                        for (int i = 0; i < packageList.size(); i++) {

                            packageList.get(i).selected = false;
                            String currentId = packageList.get(i).id;


                            if (currentId.equals(id2)) {

                                packageList.get(i).selected = true;
                                selectedIndex2 = Integer.parseInt(currentId);

                            }
                        }

                        selectedPackages.addAll(packageList);
                        // Redraws the list so the new selection flags become visible.
                        packageAdapter2.notifyDataSetChanged();

                        // The chosen package's gift items are read by package id through a
                        // short-lived DAO. They replace giftItems before a fresh BundleItemAdapter
                        // is set on the grid.
                        BundleItemDao typeDao = new BundleItemDao(ShopVODDetailsActivity.this);
                        typeDao.open();

                        giftItems.clear();
                        giftItems = typeDao.getItems(selectedPackage.id);

                        typeDao.close();
                        bundleItemAdapter = new BundleItemAdapter(ShopVODDetailsActivity.this, giftItems);
                        packages_gridview.setAdapter(bundleItemAdapter);
                        {


                            // Switches the package area to its clicked state so the details, gift
                            // grid and buy button are visible.
                            package_linearlayout_not_clicked.setVisibility(View.GONE);
                            package_linearlayout_clicked.setVisibility(View.VISIBLE);

                            // Uses the same hours-to-days split as the video, but the hour
                            // remainder is formatted with "%.0f", which rounds to the nearest
                            // hour. Here a duration of 0 shows the permanent access text instead
                            // of hiding the line.
                            float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;

                            String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                            if (duration1 == 0) {

                                package_duration.setText(getResources().getString(R.string.permanent_access));
                            } else if (duration1 < 1) {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_in_hours_str.length(), 0);
                                package_duration.setText(spannableString);
                            } else if (duration1 >= 1) {
                                if (duration_in_hours_float > 0) {

                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                    String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                    SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                            durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                    package_duration.setText(spannableString);
                                } else {
                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit = " " + getResources().getString(R.string.days);
                                    SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                    package_duration.setText(spannableString);

                                }

                            }

                            // The buy label puts the price on a second line and enlarges it 1.5x.
                            // The text is the buy string, " \n", the price, a space and the
                            // currency, and the enlarged span starts right after the buy text.
                            String buyText = getResources().getString(R.string.buy) + " \n";
                            String numberText = selectedPackage.price;
                            String currencyText = " " + currency;
                            SpannableString spannableString = new SpannableString(buyText + numberText + currencyText);
                            spannableString.setSpan(new RelativeSizeSpan(1.5f), buyText.length(), buyText.length() + numberText.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberText.length(), 0);
                            buy.setText(spannableString);

                            buy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {

                                    // Buy closes the package dialog first. When confirmPurchase is
                                    // "1" the purchase continues through a confirmation dialog;
                                    // otherwise the request is sent straight away.
                                    alertDialog.dismiss();

                                    if (AppConfig.confirmPurchase.equals("1")) {

                                        SharedPreferences settings;
                                        settings = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                        View dialogView = (View) getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                        dialogBuilder.setView(dialogView);
                                        AlertDialog alertDialog2 = dialogBuilder.create();
                                        // The confirmation can be closed by an outside tap, which
                                        // cancels without sending anything.
                                        alertDialog2.setCanceledOnTouchOutside(true);
                                        alertDialog2.show();
                                        TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                        TextView name1 = (TextView) dialogView.findViewById(R.id.name);
                                        icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                        name1.setText(R.string.Question1);
                                        TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                                        TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                                        TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                                        TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                                        TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                                        access_once.setText(getResources().getString(R.string.access_once));

                                        View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                                        TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                        // Charging options and recharge are hidden, leaving the
                                        // package name, price, validity and auto-renew row.
                                        RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                                        charging_option_relativelayout.setVisibility(View.GONE);

                                        RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                        TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                                        SwitchCompat switchh = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                                        autorenew_linearlayout.setVisibility(View.VISIBLE);

                                        // Auto-renew precedence: noRenew "1" hides the switch,
                                        // forces it off and shows not_renewed. Otherwise isRenew
                                        // "0" starts the switch off, and any other isRenew starts
                                        // it on. The switch only affects isRenew when confirm is
                                        // pressed.
                                        if (selectedPackage.noRenew.equals("1")) {
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            switchh.setVisibility(View.GONE);
                                            switchh.setChecked(false);
                                            autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                        } else if (selectedPackage.isRenew.equals("0")) {

                                            autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            switchh.setChecked(false);
                                        } else {
                                            autorenew_linearlayout.setVisibility(View.VISIBLE);
                                            switchh.setChecked(true);
                                        }

                                        if (AppConfig.hideBalance.equals("1")) {
                                            ((TextView) balance_text).setVisibility(View.GONE);
                                        } else {
                                            ((TextView) balance_text).setVisibility(View.VISIBLE);
                                        }
                                        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                        Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                                        Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                                        recharge.setVisibility(View.GONE);

                                        // Validity text for the confirmation. Example: duration
                                        // "36" gives 1.5 days, which shows as 1 day and 12 hours.
                                        // "0" hides validity and shows access_once instead.
                                        float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                                        int duration_in_days = (int) duration1;
                                        String duration_str = String.valueOf(duration_in_days);
                                        BigDecimal duration2 = new BigDecimal(duration1);
                                        float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                                        String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                                        titlee.setText(getResources().getString(R.string.userbalance) + " ");

                                        // titleee shows the package price with the currency.
                                        // titleeee is given the one_time_access text but then
                                        // hidden.
                                        titleee.setText(selectedPackage.price + " " + currency);


                                        titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                                        titleeee.setVisibility(View.GONE);
                                        if (duration1 != 0) {

                                            if (duration1 < 1) {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                            } else if (duration1 >= 1) {
                                                if (duration_in_hours_float > 0) {
                                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                                } else {
                                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                                }
                                            }
                                            access_once.setVisibility(View.GONE);
                                        } else {
                                            duration.setVisibility(View.GONE);
                                            access_once.setVisibility(View.VISIBLE);
                                        }

                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view3) {
                                                alertDialog2.dismiss();
                                            }
                                        });

                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view3) {

                                                // The switch writes "1" or "0" into
                                                // selectedPackage.isRenew before that value is sent
                                                // as is_renew. The value stays on the package object
                                                // for any later dialog.
                                                if (switchh.isChecked()) {
                                                    selectedPackage.isRenew = "1";

                                                } else {
                                                    selectedPackage.isRenew = "0";
                                                }

                                                alertDialog2.dismiss();

                                                // The request carries the package id, the price, the
                                                // duration in hours and is_renew, with this activity
                                                // passed for both constructor arguments.
                                                new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                        new String[]{"pkg_price", selectedPackage.price},
                                                        new String[]{"pkg_duration", selectedPackage.duration},
                                                        new String[]{"is_renew", selectedPackage.isRenew});
                                            }
                                        });
                                    } else {

                                        // Without confirmation, the stored isRenew is sent
                                        // unchanged because no switch is shown to alter it.
                                        new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", selectedPackage.isRenew});
                                    }
                                }

                            });

                        }

                    }
                }
            });

            // Listener for the single-video purchase, attached to parent_linear_layout. It always
            // closes the pay-per-view dialog before anything else.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                           alertDialog.dismiss();

                        if (AppConfig.confirmPurchase.equals("1")) {

                            SharedPreferences settings;
                            settings = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                            View dialogView = (View) getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            dialogBuilder.setView(dialogView);
                            AlertDialog alertDialog2 = dialogBuilder.create();
                            alertDialog2.setCanceledOnTouchOutside(true);
                            alertDialog2.show();
                            TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                            TextView name1 = (TextView) dialogView.findViewById(R.id.name);
                            // This confirmation names the video rather than a package.
                            icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + videoInfo.name + ".");
                            name1.setText(R.string.Question1);
                            TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                            TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                            TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                            TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                            TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                            access_once.setText(getResources().getString(R.string.access_once));

                            View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);

                            RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                            SwitchCompat switchh = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                            // Auto-renew is not offered for a single purchase, so the row is
                            // hidden and the switch is left off.
                            autorenew_linearlayout.setVisibility(View.GONE);
                            switchh.setChecked(false);

                            if (AppConfig.hideBalance.equals("1")) {
                                ((TextView) balance_text).setVisibility(View.GONE);
                            } else {
                                ((TextView) balance_text).setVisibility(View.VISIBLE);
                            }
                            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                            Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                            Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // Validity comes from videoInfo.duration, with the same rounding and
                            // zero rules as the package confirmation.
                            float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            BigDecimal duration2 = new BigDecimal(duration1);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                            String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                            titlee.setText(getResources().getString(R.string.userbalance) + " ");

                            // The single-purchase confirmation shows videoInfo.price with the
                            // currency.
                            titleee.setText(videoInfo.price + " " + currency);


                            titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                            titleeee.setVisibility(View.GONE);
                            if (duration1 != 0) {

                                if (duration1 < 1) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                } else if (duration1 >= 1) {
                                    if (duration_in_hours_float > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                    }
                                }
                                access_once.setVisibility(View.GONE);
                            } else {
                                duration.setVisibility(View.GONE);
                                access_once.setVisibility(View.VISIBLE);
                            }

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog2.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view3) {
                                    alertDialog2.dismiss();
                                    // Sends the service id, the duration, the price under the key
                                    // "balance", and objectName. The confirm path and the direct
                                    // path send identical requests.
                                    new MakeVodPurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id", serviceId},
                                            new String[]{"duration", videoInfo.duration},
                                            new String[]{"balance", videoInfo.price},
                                            new String[]{"object_name", videoInfo.objectName});
                                }
                            });
                        } else {

                            new MakeVodPurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", videoInfo.duration},
                                    new String[]{"balance", videoInfo.price},
                                    new String[]{"object_name", videoInfo.objectName});
                        }
                }
            };

            parent_linear_layout.setOnClickListener(onClickListener);

            // Switches to the single purchase tab. It re-enables the package button, shows the
            // single purchase area and repeats the discount, balance and validity rendering from
            // dialog setup, so the two copies must be changed together.
            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    package_btn.setEnabled(true);
                    subscription.setEnabled(false);
                    parent_linear_layout.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.GONE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                    subscription_view.setVisibility(View.GONE);
                    package_view.setVisibility(View.VISIBLE);

                    package_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    // Visibility is decided here by comparing the price and original price
                    // strings, and the label reuses the discount number computed during setup.
                    if(!videoInfo.price.equals(videoInfo.originalPrice)) {

                        ((TextView) discount_percentage).setText(" " + discount + "%");

                    }
                    else
                    {
                        ((TextView) discount_percentage).setVisibility(View.GONE);
                    }
                    ((TextView) balance_text).setVisibility(View.GONE);

                    if (AppConfig.hideBalance.equals("1")) {
                        ((TextView) balance_text).setVisibility(View.GONE);
                    }
                    else
                    {
                        ((TextView) balance_text).setVisibility(View.VISIBLE);

                    }

                    if (!AppConfig.hideBalance.equals("1")) {
                        try {
                            // As during setup, a decimal price or balance throws inside
                            // Integer.valueOf; the exception is caught and logged.
                            if (Integer.valueOf(videoInfo.price) <=
                                    Integer.valueOf(settings.getString("balance", "0"))) {

                                buy_text.setText(R.string.gift);
                            }
                        }
                        catch (Exception ex){
                            Log.v("Parse",ex.getMessage());

                        }
                    }

                    buy_text.setText(R.string.buy);


                    if (userInfo != null) {

                        if(userInfo.permanentAccess.equals("1"))
                        {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            ((TextView) balance_text).setText(videoInfo.price+" "+currency);

                        }
                        else {
                            // Uses the same days and truncated hours split as during setup.
                            // Example: "30" shows as 1 day 6 hours.
                            float duration1 = Float.parseFloat(videoInfo.duration) / 24;
                            BigDecimal duration2 = new BigDecimal(duration1);
                            int duration_in_days = (int) duration1;
                            String duration_str = String.valueOf(duration_in_days);
                            float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                            int duration_in_hours = (int) duration_in_hours_float;
                            String duration_in_hours_str = String.valueOf(duration_in_hours);

                            ((TextView) balance_text).setText(videoInfo.price+" "+currency);

                            if (duration1 != 0) {

                                if (duration1 < 1) {
                                    String durationText = getResources().getString(R.string.valid_for) + " ";
                                    String durationTextUnit = " " + getResources().getString(R.string.hours);
                                    SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_in_hours_str.length(), 0);
                                    duration.setText(spannableString);
                                } else if (duration1 >= 1) {
                                    if (duration_in_hours_float > 0) {
                                        String durationText = getResources().getString(R.string.valid_for) + " ";
                                        String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                        String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                        SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                                durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                        duration.setText(spannableString);
                                    } else {

                                        String durationText = getResources().getString(R.string.valid_for) + " ";
                                        String durationTextUnit = " " + getResources().getString(R.string.days);
                                        SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                        duration.setText(spannableString);
                                    }
                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }
                            ((TextView) balance_text).setVisibility(View.VISIBLE);

                        }
                    }
                }
            });

            View.OnClickListener onClickListener1;

            // Packages tab: the button disables itself and enables the single tab, then selects
            // the first package. It rebuilds the adapter with is_purchased and renders that
            // package's gift items, validity and buy button. packageList must be non-empty because
            // get(0) runs unconditionally; the row holding this button is hidden when no packages
            // exist.
            package_btn.setOnClickListener(onClickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    package_btn.setEnabled(false);

                    subscription.setEnabled(true);

                    // The first package is the default selection, and the loop marks every entry
                    // that shares its id.
                    selectedPackage = packageList.get(0);

                    for( int i = 0; i < packageList.size();i++){

                        packageList.get(i).selected=false;
                        String currentId = packageList.get(i).id;


                        if(currentId.equals(packageList.get(0).id)){

                            packageList.get(i).selected=true;
                            selectedIndex2=Integer.parseInt(currentId);

                        }
                    }

                    selectedPackages.addAll(packageList);
                    // The adapter is rebuilt on every tab open, so in owned mode this is the first
                    // adapter the list receives.
                    packageAdapter2 = new PackageAdapter(ShopVODDetailsActivity.this, packageList,is_purchased);
                    packages_list_view.setAdapter(packageAdapter2);

                    BundleItemDao typeDao = new BundleItemDao(ShopVODDetailsActivity.this);
                    typeDao.open();

                    giftItems.clear();
                    giftItems = typeDao.getItems(selectedPackage.id);

                    typeDao.close();

                    bundleItemAdapter = new BundleItemAdapter(ShopVODDetailsActivity.this, giftItems);
                    packages_gridview.setAdapter(bundleItemAdapter);
                    {

                        // Hides the single purchase area while package details are shown.
                        parent_linear_layout.setVisibility(View.GONE);

                        package_linearlayout_not_clicked.setVisibility(View.GONE);
                        package_linearlayout_clicked.setVisibility(View.VISIBLE);

                        // Same rounding split as in the list click handler. Example: "6" gives
                        // 0.25 days and shows as 6 hours; "0" shows permanent access.
                        float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                        int duration_in_days = (int) duration1;
                        String duration_str = String.valueOf(duration_in_days);
                        float duration_in_hours_float = (duration1 - duration_in_days) * 24;

                        String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                        if (duration1 == 0) {

                            package_duration.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration1 < 1) {
                            String durationText = getResources().getString(R.string.valid_for) + " ";
                            String durationTextUnit = " " + getResources().getString(R.string.hours);
                            SpannableString spannableString = new SpannableString(durationText + duration_in_hours_str + durationTextUnit);
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_in_hours_str.length(), 0);
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_in_hours_str.length(), 0);
                            package_duration.setText(spannableString);
                        } else if (duration1 >= 1) {
                            if (duration_in_hours_float > 0) {

                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit_days = " " + getResources().getString(R.string.days) + " ";
                                String durationTextUnit_hours = " " + getResources().getString(R.string.hours);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit_days + duration_in_hours_str + durationTextUnit_hours);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length() + duration_str.length() + durationTextUnit_days.length(),
                                        durationText.length() + duration_str.length() + durationTextUnit_days.length() + duration_in_hours_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                package_duration.setText(spannableString);
                            } else {
                                String durationText = getResources().getString(R.string.valid_for) + " ";
                                String durationTextUnit = " " + getResources().getString(R.string.days);
                                SpannableString spannableString = new SpannableString(durationText + duration_str + durationTextUnit);
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), durationText.length(), durationText.length() + duration_str.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, duration_str.length(), 0);
                                package_duration.setText(spannableString);

                            }

                        }

                        String buyText = getResources().getString(R.string.buy) + " \n";
                        String numberText = selectedPackage.price;
                        String currencyText = " "+currency;
                        SpannableString spannableString = new SpannableString(buyText + numberText + currencyText);
                        spannableString.setSpan(new RelativeSizeSpan(1.5f), buyText.length(), buyText.length() + numberText.length(), 0);
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberText.length(), 0);
                        buy.setText(spannableString);

                        // Repeats the buy flow of the list click handler, including confirmation
                        // and auto-renew handling, so the two must stay identical.
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {

                                alertDialog.dismiss();

                                if (AppConfig.confirmPurchase.equals("1")) {

                                    SharedPreferences settings;
                                    settings = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    View dialogView = (View) getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    dialogBuilder.setView(dialogView);
                                    AlertDialog alertDialog2 = dialogBuilder.create();
                                    alertDialog2.setCanceledOnTouchOutside(true);
                                    alertDialog2.show();
                                    TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                    TextView name1 = (TextView) dialogView.findViewById(R.id.name);
                                    icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                    name1.setText(R.string.Question1);
                                    TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                                    TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                                    TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                                    TextView duration = (TextView) dialogView.findViewById(R.id.duration);
                                    TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);

                                    access_once.setText(getResources().getString(R.string.access_once));

                                    View balance_text = (TextView) dialogView.findViewById(R.id.balance);
                                    TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                    RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                                    charging_option_relativelayout.setVisibility(View.GONE);

                                    RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                    TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
                                    SwitchCompat switchh = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                                    autorenew_linearlayout.setVisibility(View.VISIBLE);

                                    // Same auto-renew precedence as the list-click confirmation:
                                    // noRenew first, then isRenew "0", then on.
                                    if (selectedPackage.noRenew.equals("1")) {
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        switchh.setVisibility(View.GONE);
                                        switchh.setChecked(false);
                                        autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                    } else if (selectedPackage.isRenew.equals("0")) {

                                        autorenew_label.setText(getResources().getString(R.string.not_renewed));
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        switchh.setChecked(false);
                                    } else {
                                        autorenew_linearlayout.setVisibility(View.VISIBLE);
                                        switchh.setChecked(true);
                                    }

                                    if (AppConfig.hideBalance.equals("1")) {
                                        ((TextView) balance_text).setVisibility(View.GONE);
                                    } else {
                                        ((TextView) balance_text).setVisibility(View.VISIBLE);
                                    }
                                    Button cancel = (Button) dialogView.findViewById(R.id.cancel);
                                    Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
                                    Button recharge = (Button) dialogView.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);

                                    float duration1 = Float.parseFloat(selectedPackage.duration) / 24;
                                    int duration_in_days = (int) duration1;
                                    String duration_str = String.valueOf(duration_in_days);
                                    BigDecimal duration2 = new BigDecimal(duration1);
                                    float duration_in_hours_float = (duration1 - duration_in_days) * 24;
                                    String duration_in_hours_str = String.format("%.0f", duration_in_hours_float);

                                    titlee.setText(getResources().getString(R.string.userbalance) + " ");

                                    titleee.setText(selectedPackage.price+" "+currency);


                                    titleeee.setText(" "+getResources().getString(R.string.one_time_access));
                                    titleeee.setVisibility(View.GONE);
                                    if (duration1 != 0) {

                                        if (duration1 < 1) {
                                            duration.setText(getResources().getString(R.string.validity) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                        } else if (duration1 >= 1) {
                                            if (duration_in_hours_float > 0) {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days) + " " + duration_in_hours_str + " " + getResources().getString(R.string.hours));
                                            } else {
                                                duration.setText(getResources().getString(R.string.validity) + " " + duration_str + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        access_once.setVisibility(View.GONE);
                                    } else {
                                        duration.setVisibility(View.GONE);
                                        access_once.setVisibility(View.VISIBLE);
                                    }

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog2.dismiss();
                                        }
                                    });

                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view3) {
                                            alertDialog2.dismiss();

                                            // The switch state is stored on selectedPackage before
                                            // PackagePurchaseTask reads isRenew.
                                            if (switchh.isChecked()) {
                                                selectedPackage.isRenew = "1";

                                            } else {
                                                selectedPackage.isRenew = "0";
                                            }

                                            new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                                    new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", selectedPackage.isRenew});
                                        }
                                    });
                                } else {

                                    new PackagePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id", selectedPackage.id},
                                            new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration},
                                            new String[]{"is_renew", selectedPackage.isRenew});
                                }
                            }
                        });

                        // Tab visuals: the packages area becomes visible, the package label turns
                        // white and the single label grey, and subscription_view replaces
                        // package_view.
                        package_linearlayout_not_clicked.setVisibility(View.GONE);
                        package_linearlayout_clicked.setVisibility(View.VISIBLE);
                        packages_linearlayout.setVisibility(View.VISIBLE);

                        subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                        package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                        package_view.setVisibility(View.GONE);
                        subscription_view.setVisibility(View.VISIBLE);

                        subscription_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                    }
                }
            });

            // Open the packages tab first when configured and packages exist
            if(AppConfig.showPackagesFirst.equals("1")) {

                // When showPackagesFirst is "1", the packages tab opens only if there is something
                // to list. performClick runs the listener immediately, so this block must stay
                // after every listener is attached.
                if (packageList.size() > 0) {

                    package_btn.performClick();

                } else {

                    // The default path runs the subscription listener, which renders price,
                    // discount, balance and validity for the single purchase.
                    subscription.performClick();

                }
            }
            else
                subscription.performClick();

        }

    }


}
