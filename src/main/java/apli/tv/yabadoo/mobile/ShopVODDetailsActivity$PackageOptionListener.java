/*
 * Switches the screen to the gift view when its option button is tapped. It picks the first
 * package as selected, builds a fresh package adapter for the horizontal list and loads that
 * package's bundled items into the grid. It then fills the validity line and gift button the same
 * way GridItemClickListener does, and flips panel visibility and tab colours. Results go to
 * activity fields (selectedPackage, packageAdapter2, giftItems, bundleItemAdapter), which
 * GridItemClickListener and the purchase listener then use.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.HorizontalListView;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PurchasingPackageAdapter;

/**
 * Every field is a view or the dialog passed to the constructor; the dialog is used only by the
 * purchase listener, which dismisses it.
 */
class ShopVODDetailsActivity$PackageOptionListener implements View.OnClickListener {
    final ShopVODDetailsActivity activity;
    final Button packageTab;
    final Button giftTab;
    final HorizontalListView packageListView;
    final GridView itemGrid;
    final LinearLayout listLayout;
    final LinearLayout detailLayout;
    final TextView validityText;
    final Button giftButton;
    final AlertDialog dialog;
    final LinearLayout firstPanel;
    final LinearLayout secondPanel;
    final View divider;
    final View panelBackground;

        @Override
        public void onClick(View v) {
            activity.isGiftMode = true;
            // packageTab is disabled and giftTab enabled; their text colours are swapped to match
            // at the end of onClick.
            packageTab.setEnabled(false);
            giftTab.setEnabled(true);
            // Always starts from the first package; an empty packageList makes get(0) throw
            // IndexOutOfBoundsException.
            activity.selectedPackage = activity.packageList.get(0);
            // The loop compares against the first package's own id, so that entry, and any other
            // sharing its id, becomes selected; selectedIndex2 takes the last match's parsed id,
            // which must be numeric.
            for (int i = 0; i < activity.packageList.size(); i++) {
                activity.packageList.get(i).selected = false;
                String packageId = activity.packageList.get(i).packageId;
                if (packageId.equals(activity.selectedPackage.packageId)) {
                    activity.packageList.get(i).selected = true;
                    activity.selectedIndex2 = Integer.parseInt(packageId);
                }
            }

            // Appends the full list on each tap without clearing it, so repeated taps add the same
            // packages again.
            activity.selectedPackages.addAll(activity.packageList);
            // A new adapter replaces the old one on each tap, and GridItemClickListener later
            // calls notifyDataSetChanged on this instance.
            activity.packageAdapter2 = new PurchasingPackageAdapter(activity, activity.packageList, true);
            packageListView.setAdapter(activity.packageAdapter2);

            // The DAO is opened for one query and closed straight after; giftItems is cleared
            // first, so a package whose type is not "0" leaves the grid empty.
            VodPackageTypeDao tempVodPackageTypeDao = new VodPackageTypeDao(activity);
            tempVodPackageTypeDao.open();
            activity.giftItems.clear();
            if(activity.selectedPackage.packageType.equals("0")){
                activity.giftItems = tempVodPackageTypeDao.getPackageTypesById(activity.selectedPackage.packageId);
            }
            tempVodPackageTypeDao.close();


            activity.bundleItemAdapter = new PackageGridAdapter(activity,activity.giftItems);
            itemGrid.setAdapter(activity.bundleItemAdapter);

            listLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);

            // duration is given in hours; split it into whole days and remaining hours
            float floatValue = Float.parseFloat(activity.selectedPackage.duration)/24.0f;
            int days = (int)floatValue;
            String daysValue = String.valueOf(days);
            float fractionalDays = (float)floatValue - days;
            float fractionalHours = fractionalDays*24;
            String hoursValue = String.format("%.0f", fractionalHours);
            // A duration of zero hours is shown as permanent access instead of a day or hour
            // count.
            if(floatValue == 0) {
                validityText.setText(activity.getResources().getString(R.string.permanent_access));
            } else if (floatValue < 1) {
                String msg = activity.getResources().getString(R.string.valid_for)+" ";
                String tempStr = " " + activity.getResources().getString(R.string.hours);
                String totalStr = msg + hoursValue + tempStr;

                SpannableString spanString = new SpannableString(totalStr);
                spanString.setSpan(new RelativeSizeSpan(1.25f), msg.length(), msg.length() + hoursValue.length(), 0);
                spanString.setSpan(new ForegroundColorSpan(Color.WHITE), msg.length(), msg.length() + hoursValue.length(), 0);
                validityText.setText(spanString);
            } else if (floatValue >= 1) {
                if(fractionalHours > 0) {
                    String msg = activity.getResources().getString(R.string.valid_for)+" ";
                    String tempStr1 = " " + activity.getResources().getString(R.string.days) + " ";
                    String tempStr2 = " " + activity.getResources().getString(R.string.hours);
                    String totalStr = msg + daysValue + tempStr1 + hoursValue + tempStr2;

                    SpannableString spanString = new SpannableString(totalStr);
                    spanString.setSpan(new RelativeSizeSpan(1.25f), msg.length(), msg.length() + daysValue.length(), 0);
                    // The second span starts after the day number and the days label, so it covers
                    // only the hour number.
                    spanString.setSpan(new RelativeSizeSpan(1.25f), msg.length() + daysValue.length() + tempStr1.length(), msg.length() + daysValue.length()+tempStr1.length()+hoursValue.length(), 0);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), msg.length(), msg.length() + daysValue.length(), 0);
                    validityText.setText(spanString);
                } else {
                    String msg = activity.getResources().getString(R.string.valid_for)+" ";
                    String tempStr = " " + activity.getResources().getString(R.string.days);
                    String totalStr = msg + daysValue + tempStr;

                    SpannableString spanString = new SpannableString(totalStr);
                    spanString.setSpan(new RelativeSizeSpan(1.25f), msg.length(), msg.length() + daysValue.length(), 0);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), msg.length(), msg.length() + daysValue.length(), 0);
                    validityText.setText(spanString);
                }
            }

            String msg = activity.getResources().getString(R.string.gift) + " \n";
            // The description serves as the price text, enlarged 1.5 times and white; the currency
            // follows after a space in the default style.
            String priceValue = activity.selectedPackage.description;
            String priceType = " " + activity.currency;
            String totalStr = msg + priceValue + priceType;

            SpannableString spanString = new SpannableString(totalStr);
            spanString.setSpan(new RelativeSizeSpan(1.5f), msg.length(), msg.length() + priceValue.length() , 0);
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), msg.length(), msg.length() + priceValue.length(), 0);
            giftButton.setText(spanString);
            // The purchase listener receives this instance so it can reach the activity and
            // dismiss the dialog.
            giftButton.setOnClickListener(new ShopVODDetailsActivity$PackageOptionListener$PurchaseClickListener(this));

            listLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            // Hides the first panel in favour of the second and hides the divider; the background
            // view behind them is shown in the primary background colour.
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.VISIBLE);
            // giftTab is greyed and packageTab turned white, pairing with the enabled states set
            // at the start.
            giftTab.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            packageTab.setTextColor(ContextCompat.getColor(activity, R.color.white));
            divider.setVisibility(View.GONE);
            panelBackground.setVisibility(View.VISIBLE);
            panelBackground.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_primary));
        }

    /**
     * Only stores the activity and every view that onClick touches; no work happens until a tap.
     */
    ShopVODDetailsActivity$PackageOptionListener(ShopVODDetailsActivity activity, Button packageTab, Button giftTab,
            HorizontalListView packageListView, GridView itemGrid, LinearLayout listLayout, LinearLayout detailLayout,
            TextView validityText, Button giftButton, AlertDialog dialog, LinearLayout firstPanel,
            LinearLayout secondPanel, View divider, View panelBackground) {
        this.activity = activity;
        this.packageTab = packageTab;
        this.giftTab = giftTab;
        this.packageListView = packageListView;
        this.itemGrid = itemGrid;
        this.listLayout = listLayout;
        this.detailLayout = detailLayout;
        this.validityText = validityText;
        this.giftButton = giftButton;
        this.dialog = dialog;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.divider = divider;
        this.panelBackground = panelBackground;
    }
}
