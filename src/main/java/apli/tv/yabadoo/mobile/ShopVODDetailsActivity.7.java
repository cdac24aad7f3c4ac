/*
 * Builds and runs the purchase dialog for one VOD item, offered either as the single item or as
 * one of the packages the user has not yet bought. showPurchaseDialog inflates the dialog, fills
 * in the price, discount, balance and validity of videoInfo, and loads the unpurchased packages
 * for userInfo.typeId into a horizontal list. The item and package tabs, the list-item handler and
 * the price buttons share the activity fields packageList, selectedPackage, giftItems, isGiftMode,
 * isFirstLoad and the selected indexes. Every buy path closes the dialog and then calls either
 * isPurchaseAllowed or starts a phone-contact picker with request code 23, so the flags set just
 * before must already hold the choice when that result comes back. The dialog ends by preselecting
 * a tab with performClick, and that click is what fills in the chosen tab's views.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.classes.SubscriptionManager;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.ServiceItem;
import models.PackageItem;
import models.VideoItem;
import models.PackageType;
import models.BundleItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity that shows a VOD item's purchase options, declared as both a ResponseListener and a
 * QuadStringResultListener from the servercalls package so it can be handed to those calls as
 * their callback.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {

    String sourceLabel;
    RelativeLayout backLayout;
    CardView cardView;
    ImageButton buyServiceButton, shareButton2, backButton2;
    SubscriptionManager detailsLayout;
    Bundle extras;

    /**
     * packageList backs the horizontal package list and is the list every click handler indexes
     * into; availablePackages2 holds the raw query result copied into it; selectedPackages only
     * ever has whole lists appended to it here.
     */
    ArrayList<PackageItem> selectedPackages = new ArrayList<>(), packageList = new ArrayList<>(), availablePackages2 = new ArrayList<>();
    /**
     * Bundle contents of the selected package, replaced with a fresh query result on every package
     * selection and shown in the grid.
     */
    ArrayList<PackageType> giftItems = new ArrayList<>();
    PurchasingPackageAdapter packageAdapter2;
    PackageGridAdapter bundleItemAdapter;

    /**
     * The dialog built in showPurchaseDialog is a local of the same name, and the click handlers
     * capture that local, so this field is not assigned by the code here.
     */
    AlertDialog dialog;
    TextView balanceText, durationText2;
    LinearLayout packageContainer;
    ImageView iconView;
    /**
     * Compared with "0" to hide the package tab; it must be non-null before showPurchaseDialog
     * runs or the equals call throws.
     */
    String contentType;

    PackageItem selectedPackage;
    /**
     * selectedIndex stores a list position, while selectedIndex2 stores the chosen package's id
     * parsed as an int, so the two are not interchangeable.
     */
    int selectedIndex, selectedIndex2;

    Boolean stateFlag = Boolean.FALSE;
    String textValue = "";
    String labelValue = "";
    String detailValue = "";
    VideoItem videoInfo = new VideoItem();
    ServiceItem userInfo = new ServiceItem();
    boolean isFirstLoad = true;
    /**
     * True when the pending purchase is a package and false when it is the single item; set by
     * every tab and buy handler just before the contact picker opens.
     */
    boolean isGiftMode = false;
    /**
     * Appended after every price shown in the dialog; an empty value leaves only the number and a
     * trailing space.
     */
    String currency = "";
    ArrayList<BundleItem> bundleItems = new ArrayList<>();
    String noteValue = "";

    /**
     * Builds the dialog in one pass. It reads preferences and the package table, wires four click
     * handlers that share local views and the activity fields, and ends by simulating a tab click
     * so the visible tab is fully filled in before the user touches anything.
     */
    void showPurchaseDialog() {

        // videoInfo is created non-null at construction, so this skips the dialog only if it was
        // later set to null; userInfo has no such guard before userInfo.typeId is read further
        // down.
        if (videoInfo != null) {

            VodPackageDao vodPackageDao = new VodPackageDao(this);
            // The DAO must be opened before the package queries below and stays open until the
            // list is loaded; the package handlers open their own VodPackageTypeDao instead of
            // reusing this one.
            vodPackageDao.open();

            // Mode 0 is MODE_PRIVATE; the "balance" entry is read as a string, with "0" when it is
            // absent.
            SharedPreferences preferences = getSharedPreferences(AppConfig.PreferencesName, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.tab_layout_new_ppv, null);
            builder.setView(view);
            // Local dialog: the handlers below close this instance, not the activity field of the
            // same name.
            AlertDialog dialog = builder.create();

            // Touching outside does not close the dialog, so it is left through a buy button or
            // the back key.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
            Button subscribe = view.findViewById(R.id.subscription);
            Button packagebtn = view.findViewById(R.id.package_btn);

            View subscribeView = view.findViewById(R.id.subscription_view);

            View packagebtnView = view.findViewById(R.id.package_view);

            LinearLayout packagebtnlinearlayout = view.findViewById(R.id.package_btn_linearlayout), packages_linearlayout = view.findViewById(R.id.packages_linearlayout);
            ((TextView) view.findViewById(R.id.get_text)).setText(getResources().getString(R.string.they_get));
            // Initial state: the package grid is hidden and the item tab is styled active, with
            // white text and the indicator under the package button.
            packages_linearlayout.setVisibility(View.GONE);
            subscribeView.setVisibility(View.GONE);
            subscribe.setTextColor(ContextCompat.getColor(this, R.color.white));
            packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

            subscribeView.setVisibility(View.GONE);
            packagebtnView.setVisibility(View.VISIBLE);
            packagebtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            // Content type "0" removes the package tab and the package area entirely, leaving only
            // the single-item purchase.
            if (contentType.equals("0")) {
                packagebtnlinearlayout.setVisibility(View.GONE);
                subscribeView.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
            }

            isGiftMode = false;

            TextView buy = view.findViewById(R.id.buy_text), duration = view.findViewById(R.id.duration), balance = view.findViewById(R.id.balance), discount = view.findViewById(R.id.discount_percentage);
            LinearLayout parentlinearLayout = view.findViewById(R.id.parent_linear_layout);
            // Shown until the user-info branch below overwrites this text with the item price and
            // currency.
            balance.setText(getResources().getString(R.string.balance) + " " + preferences.getString("balance", "0"));

            int discount_int;

            // calculate discount:
            float total_price = Float.parseFloat(videoInfo.price);
            float original_price = Float.parseFloat(videoInfo.originalPrice);

            // A discount shows only when the original price exceeds the current one. For example,
            // price 8 and original 10 give 100 - (800 / 10) = 20, formatted "20" and shown as "
            // 20%". "%.0f" rounds, so 7.5 becomes 8.
            if ((original_price - total_price) > 0) {

                float discount_for_calculations = 100 - ((total_price * 100) / original_price);
                String discountStr = String.format("%.0f", discount_for_calculations);
                // discount_int is kept so the item tab handler can show the same percentage again
                // without recomputing it.
                discount_int = Integer.parseInt(discountStr);


                discount.setText(" " + discount_int + "%");


            } else {
                discount.setVisibility(View.GONE);
                discount_int = 0;
            }

            // check if the user balance covers the total price

            if (!AppConfig.CountryIndexFlag.equals("1")) {
                try {
                    if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(preferences.getString("balance", "0"))) {
                        buy.setText(R.string.gift);
                    }
                } catch (Exception ex) {
                    Log.v("Parse", ex.getMessage());
                }
            }

            // The buy label is set to the gift text whatever the balance check above decided.
            buy.setText(R.string.gift);


            if (userInfo != null) {

                // "1" means permanent access, so no validity period is computed and the balance
                // line shows the item price instead.
                if (userInfo.permanent.equals("1")) {
                    duration.setText(getResources().getString(R.string.permanent_access));
                    balance.setText(videoInfo.price + " " + currency);
                } else {
                    // Validity hours are turned into days plus leftover hours. For example, "36"
                    // gives 1.5 days, so days = 1 and the leftover is 0.5 * 24 = 12, shown as "1
                    // days 12 hours". "12" gives 0.5 days, which takes the hours-only branch with
                    // "12". The hours are truncated with an int cast.
                    float number = (Float.parseFloat(videoInfo.validityHours) / 24);
                    BigDecimal actual = new BigDecimal(number);
                    int days = (int) number;
                    String day = String.valueOf(days);

                    float remominder = (number - days) * 24;

                    String hours = String.valueOf((int) remominder);
                    balance.setText(videoInfo.price + " " + currency);
                    // Zero validity on a non-permanent item hides the duration line instead of
                    // showing a period.
                    if (number != 0) {
                        if (number < 1) {
                            String example = getResources().getString(R.string.valid_for) + " ";
                            String hours_word = " " + getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(example + hours + hours_word);
                            // The size span starts right after the "valid for " prefix and runs
                            // for the number's length, so only the number is enlarged.
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0); // Set text color to white

                            duration.setText(spannableString);
                        } else if (number >= 1) {

                            if (remominder > 0) {
                                String example = getResources().getString(R.string.valid_for) + " ";
                                String days_word = " " + getResources().getString(R.string.days) + " ";
                                String hours_word = " " + getResources().getString(R.string.hours);

                                SpannableString spannableString = new SpannableString(example + day + days_word + hours + hours_word);

                                // The second span starts after the day number and the days word,
                                // so it enlarges the hours number and none of the text between.
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                                spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length() + day.length() + days_word.length(), example.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                                duration.setText(spannableString);


                            } else {
                                String example = getResources().getString(R.string.valid_for) + " ";
                                String days_word = " " + getResources().getString(R.string.days);

                                SpannableString spannableString = new SpannableString(example + day + days_word);

                                spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                                duration.setText(spannableString);
                            }
                        }
                    } else {
                        duration.setVisibility(View.GONE);
                    }

                }
            }
            // Package section: the title, the horizontal list of packages and the two layouts that
            // swap between the "nothing chosen" view and the details of the chosen package.
            TextView text = view.findViewById(R.id.packagetitle);
            text.setText(getResources().getString(R.string.purchased_packages));
            HorizontalListView hlv = (HorizontalListView) view.findViewById(R.id.packagelist);

            LinearLayout packagelinearLayoutClicked = view.findViewById(R.id.package_linearlayout_clicked), packagelinearLayoutNOTClicked = view.findViewById(R.id.package_linearlayout_not_clicked);


            GridView bundlesGridView = view.findViewById(R.id.packages_gridview);
            TextView package_duration = view.findViewById(R.id.package_duration);
            Button price_text = view.findViewById(R.id.buy);

            // Until a package is chosen, the placeholder layout shows and the details layout stays
            // hidden.
            packagelinearLayoutNOTClicked.setVisibility(View.VISIBLE);
            packagelinearLayoutClicked.setVisibility(View.GONE);

            // load available packages onto horizontal list view:
            availablePackages2 = vodPackageDao.getUnpurchasedPackagesByType(userInfo.typeId);
            text.setText(getResources().getString(R.string.purchased_packages));


            packageList.clear();
            // The unpurchased packages for userInfo.typeId are read again after the identical
            // query above, and this second result is the one copied into packageList.
            availablePackages2 = vodPackageDao.getUnpurchasedPackagesByType(userInfo.typeId);
            // With no package left to buy, the package tab and area are hidden and the indicator
            // moves under the item tab, so the dialog shows only the single-item purchase.
            if (availablePackages2.size() <= 0) {
                packagebtnlinearlayout.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);

                subscribe.setTextColor(ContextCompat.getColor(this, R.color.white));
                packagebtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                subscribeView.setVisibility(View.VISIBLE);
                packagebtnView.setVisibility(View.GONE);
                packagebtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }
            // Closed once the list is loaded; the returned ArrayList stays in use after the DAO
            // closes.
            vodPackageDao.close();
            // packageList is cleared above and refilled here so the adapter and every click
            // handler index into the same list object.
            packageList.addAll(availablePackages2);
            this.packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageList, true);
            hlv.setAdapter(this.packageAdapter2);


            // The item tab starts disabled because it is the active tab; its handler re-enables
            // the package button and the package handler re-enables it.
            subscribe.setEnabled(false);
            hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    isGiftMode = true;

                    selectedPackage = packageList.get(position);

                    String selectedID = packageList.get(position).id;
                    // Clears every selection flag and sets only those whose id matches the tapped
                    // one, so the adapter draws a single highlighted package unless ids repeat.
                    // Ids must be numeric strings or parseInt throws.
                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).isSelected = false;
                        String id_2 = packageList.get(i).id;
                        if (id_2.equals(selectedID)) {
                            packageList.get(i).isSelected = true;
                            selectedIndex2 = Integer.parseInt(id_2);
                        }
                    }
                    selectedPackages.addAll(packageList);
                    // The adapter reads the isSelected flags changed above, so this redraw is what
                    // moves the highlight.
                    packageAdapter2.notifyDataSetChanged();

                    // get bundle items:
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    // clear empties the list the previous grid adapter still holds; the field then
                    // points at a fresh result, which gets a new adapter.
                    giftItems.clear();
                    giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                    vodPackageTypeDao.close();

                    // display the bundle items in grid view
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);

                    bundlesGridView.setAdapter(bundleItemAdapter);

                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);


                    // set the selected package details
                    // set duration:
                    float dur = Float.parseFloat(selectedPackage.durationHours) / 24;

                    int days = (int) dur;
                    String day = String.valueOf(days);

                    float remominder = (dur - days) * 24;

                    String hours = String.format("%.0f", remominder);

                    if (dur == 0) {
                        package_duration.setText(ShopVODDetailsActivity.this.getResources().getString(R.string.permanent_access)); // permanent access

                    } else if (dur < 1) {// valid for a number of hours
                        String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                        String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                        SpannableString spannableString = new SpannableString(example + hours + hours_word);
                        spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + hours.length(), 0); // Set text larger
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0); // Set text color to white

                        package_duration.setText(spannableString);

                    } else if (dur >= 1) {

                        if (remominder > 0) {
                            String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days) + " ";
                            String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(example + day + days_word + hours + hours_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length() + day.length() + days_word.length(), example.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white


                            package_duration.setText(spannableString);

                        } else {
                            String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days);

                            SpannableString spannableString = new SpannableString(example + day + days_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        }


                    }


                    // set price

                    String example = ShopVODDetailsActivity.this.getResources().getString(R.string.gift) + " \n";
                    String actual_price = selectedPackage.price;

                    String eur = " " + ShopVODDetailsActivity.this.currency;

                    SpannableString spannableString = new SpannableString(example + actual_price + eur);
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), example.length(), example.length() + actual_price.length(), 0); // Set text larger
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, actual_price.length(), 0); // Set text color to white

                    price_text.setText(spannableString);

                    // Replaces any listener set by an earlier tap, so the button always buys the
                    // last package tapped.
                    price_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            isFirstLoad = false;
                            isGiftMode = true;
                            // Records the tapped list position for whatever handles the purchase
                            // once this dialog is closed.
                            selectedIndex = position;

                            // Both buy paths branch the same way: when isLocked reports true,
                            // isPurchaseAllowed is called; otherwise a phone-number contact picker
                            // opens and its result returns with request code 23.
                            if (isLocked(ShopVODDetailsActivity.this)) {
                                isPurchaseAllowed(ShopVODDetailsActivity.this);
                            } else {

                                Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(myIntent, 23);
                            }

                        }
                    });
                }
            });

            // Tapping the item area buys the single item rather than a package, so isGiftMode is
            // cleared before the same lock check or contact picker as the package buy button.
            parentlinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isGiftMode = false;
                    isFirstLoad = false;

                    if (isLocked(ShopVODDetailsActivity.this)) {
                        isPurchaseAllowed(ShopVODDetailsActivity.this);
                    } else {
                        Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(myIntent, 23);
                    }

                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGiftMode = false;

                    packagebtn.setEnabled(true);
                    subscribe.setEnabled(false);


                    parentlinearLayout.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.GONE);

                    subscribe.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    packagebtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                    subscribeView.setVisibility(View.GONE);
                    packagebtnView.setVisibility(View.VISIBLE);
                    packagebtnView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    // Unlike the first pass, the discount is shown whenever the two price strings
                    // differ, reusing discount_int computed then.
                    if (!videoInfo.price.equals(videoInfo.originalPrice)) {
                        discount.setText(" " + discount_int + "%");
                    } else {
                        discount.setVisibility(View.GONE);
                    }

                    // Balance is hidden here and made visible again only on the non-permanent path
                    // below, so for a permanent item it stays hidden after this tab is chosen.
                    balance.setVisibility(View.GONE);

                    if (!AppConfig.CountryIndexFlag.equals("1")) {
                        try {
                            if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(preferences.getString("balance", "0"))) {
                                buy.setText(R.string.gift);
                            }
                        } catch (Exception ex) {
                            Log.v("Parse", ex.getMessage());
                        }
                    }

                    buy.setText(R.string.gift);


                    if (userInfo != null) {

                        if (userInfo.permanent.equals("1")) {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            balance.setText(videoInfo.price + " " + currency);
                        } else {
                            float number = (Float.parseFloat(videoInfo.validityHours) / 24);
                            BigDecimal actual = new BigDecimal(number);
                            int days = (int) number;
                            String day = String.valueOf(days);

                            float remominder = (number - days) * 24;

                            String hours = String.valueOf((int) remominder);
                            balance.setText(videoInfo.price + " " + currency);

                            if (number != 0) {
                                if (number < 1) {
                                    String example = getResources().getString(R.string.valid_for) + " ";
                                    String hours_word = " " + getResources().getString(R.string.hours);

                                    SpannableString spannableString = new SpannableString(example + hours + hours_word);
                                    spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + hours.length(), 0); // Set text larger
                                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0); // Set text color to white

                                    duration.setText(spannableString);
                                } else if (number >= 1) {

                                    if (remominder > 0) {
                                        String example = getResources().getString(R.string.valid_for) + " ";
                                        String days_word = " " + getResources().getString(R.string.days) + " ";
                                        String hours_word = " " + getResources().getString(R.string.hours);

                                        SpannableString spannableString = new SpannableString(example + day + days_word + hours + hours_word);

                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length() + day.length() + days_word.length(), example.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                                        duration.setText(spannableString);


                                    } else {
                                        String example = getResources().getString(R.string.valid_for) + " ";
                                        String days_word = " " + getResources().getString(R.string.days);

                                        SpannableString spannableString = new SpannableString(example + day + days_word);

                                        spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                                        duration.setText(spannableString);
                                    }
                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }

                            balance.setVisibility(View.VISIBLE);


                        }
                    }
                }
            });


            packagebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isGiftMode = true;

                    packagebtn.setEnabled(false);
                    subscribe.setEnabled(true);

                    selectedPackage = packageList.get(0);

                    // Highlights the package whose id matches the first entry, using the same id
                    // matching and numeric-id rule as the list-item handler.
                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).isSelected = false;
                        String id_2 = packageList.get(i).id;
                        if (id_2.equals(selectedPackage.id)) {
                            packageList.get(i).isSelected = true;
                            selectedIndex2 = Integer.parseInt(id_2);
                        }
                    }
                    selectedPackages.addAll(packageList);
                    // A new adapter is built instead of notifying the old one, so the list shows
                    // the flags just set.
                    packageAdapter2 = new PurchasingPackageAdapter(ShopVODDetailsActivity.this, packageList, true);
                    hlv.setAdapter(packageAdapter2);

                    // get bundle items:
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    giftItems.clear();
                    giftItems = vodPackageTypeDao.getPackageTypesById(selectedPackage.id);
                    vodPackageTypeDao.close();

                    // display the bundle items in grid view
                    bundleItemAdapter = new PackageGridAdapter(ShopVODDetailsActivity.this, giftItems);

                    bundlesGridView.setAdapter(bundleItemAdapter);

                    // The item area is hidden so only the package details and the package buy
                    // button remain.
                    parentlinearLayout.setVisibility(View.GONE);
                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);
                    // set the selected package details
                    // set duration:
                    float dur = Float.parseFloat(selectedPackage.durationHours) / 24;
                    int days = (int) dur;
                    String day = String.valueOf(days);

                    float remominder = (dur - days) * 24;

                    String hours = String.format("%.0f", remominder);

                    if (dur == 0) {
                        package_duration.setText(ShopVODDetailsActivity.this.getResources().getString(R.string.permanent_access)); // permanent access
                    } else if (dur < 1) {// valid for a number of hours
                        String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                        String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                        SpannableString spannableString = new SpannableString(example + hours + hours_word);
                        spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + hours.length(), 0); // Set text larger
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0); // Set text color to white

                        package_duration.setText(spannableString);
                    } else if (dur >= 1) {

                        if (remominder > 0) {
                            String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days) + " ";
                            String hours_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.hours);

                            SpannableString spannableString = new SpannableString(example + day + days_word + hours + hours_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length() + day.length() + days_word.length(), example.length() + day.length() + days_word.length() + hours.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        } else {
                            String example = ShopVODDetailsActivity.this.getResources().getString(R.string.valid_for) + " ";
                            String days_word = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.days);

                            SpannableString spannableString = new SpannableString(example + day + days_word);

                            spannableString.setSpan(new RelativeSizeSpan(1.25f), example.length(), example.length() + day.length(), 0); // Set text larger
                            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day.length(), 0); // Set text color to white

                            package_duration.setText(spannableString);
                        }
                    }
                    // set price
                    String example = ShopVODDetailsActivity.this.getResources().getString(R.string.gift) + " \n";
                    String actual_price = selectedPackage.price;

                    String eur = " " + ShopVODDetailsActivity.this.currency;
                    SpannableString spannableString = new SpannableString(example + actual_price + eur);
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), example.length(), example.length() + actual_price.length(), 0); // Set text larger
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, actual_price.length(), 0); // Set text color to white

                    price_text.setText(spannableString);


                    // Buys the first package; selectedIndex is left as it was, unlike the
                    // list-item handler, which stores the tapped position.
                    price_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            isFirstLoad = false;
                            isGiftMode = true;

                            if (isLocked(ShopVODDetailsActivity.this)) {
                                isPurchaseAllowed(ShopVODDetailsActivity.this);
                            } else {

                                Intent myIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(myIntent, 23);
                            }

                        }
                    });

                    // Moves the indicator and the white text to the package tab and shows the
                    // package grid area.
                    packagelinearLayoutNOTClicked.setVisibility(View.GONE);
                    packagelinearLayoutClicked.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.VISIBLE);

                    subscribe.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    packagebtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                    packagebtnView.setVisibility(View.GONE);
                    subscribeView.setVisibility(View.VISIBLE);
                    subscribeView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                }
            });

            // preselect a tab:

            if (AppConfig.ZeroSettingOne.equals("1")) {
                if (packageList.size() > 0) {
                    packagebtn.performClick();


                } else {
                    subscribe.performClick();
                }
            } else {
                subscribe.performClick();
            }


        }
    }


}
