/*
 * Reacts to a tap on a package in an adapter view by marking that package as the selected one and
 * loading its bundled items from the package-type DAO into the grid. It then hides the list layout
 * in favour of the detail layout and writes a validity line and a price label on the gift button.
 * All state lives on the shared activity (packageList, giftItems, selectedPackage, adapters). Each
 * tap gives the gift button a fresh GiftClickListener carrying the tapped position, which replaces
 * the earlier one.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;

class ShopVODDetailsActivity$GridItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ShopVODDetailsActivity activity;
    final GridView gridView;
    final LinearLayout layout;
    final LinearLayout detailLayout;
    final TextView validityText;
    final Button giftButton;
    final AlertDialog dialog;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.isGiftMode = true;
            // position indexes packageList directly, so the adapter must show that list in the
            // same order; an out-of-range position throws.
            activity.selectedPackage = activity.packageList.get(position);
            String currentPkgName = activity.selectedPackage.packageId;
            String newPkgName = activity.packageList.get(position).packageId;
            // Clears every flag, then sets it on each entry whose id matches, so duplicate ids are
            // all selected and selectedIndex2 ends as the last match's id. Ids must be numeric
            // text, or parseInt throws NumberFormatException.
            for (int i = 0; i < activity.packageList.size(); i++) {
                activity.packageList.get(i).selected = false;
                String packageId = activity.packageList.get(i).packageId;
                if (packageId.equals(newPkgName)) {
                    activity.packageList.get(i).selected = true;
                    activity.selectedIndex2 = Integer.parseInt(packageId);
                }
            }

            // Appends the whole list on each tap; selectedPackages is not cleared here, so
            // repeated taps add the same entries again.
            activity.selectedPackages.addAll(activity.packageList);
            // Needs packageAdapter2 to be set already; in this code PackageOptionListener.onClick
            // assigns it.
            activity.packageAdapter2.notifyDataSetChanged();

            VodPackageTypeDao tempVodPackageTypeDao = new VodPackageTypeDao(activity);
            // The DAO is opened just for this query and closed right after, once the result list
            // is held.
            tempVodPackageTypeDao.open();
            activity.giftItems.clear();
            activity.isGiftMode = true;
            // Only packages of type "0" load items; for any other type giftItems stays the list
            // just cleared, so the grid shows no items.
            if(activity.selectedPackage.packageType.equals("0")){
                activity.giftItems = tempVodPackageTypeDao.getPackageTypesById(activity.selectedPackage.packageId);
            }
            tempVodPackageTypeDao.close();
            activity.bundleItemAdapter = new PackageGridAdapter(activity,activity.giftItems);
            gridView.setAdapter(activity.bundleItemAdapter);

            layout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);

            // duration is given in hours; split it into whole days and remaining hours
            float floatValue = Float.parseFloat(activity.selectedPackage.duration)/24.0f;
            // Example: duration "36" gives 1.5, so days = 1 and fractionalHours = 12, shown as
            // days and hours; "48" gives 2.0 with fractionalHours 0, shown as days only; "12"
            // gives 0.5, shown as 12 hours; "0" gives permanent access.
            int days = (int)floatValue;
            String daysValue = String.valueOf(days);
            float fractionalDays = (float)floatValue - days;
            float fractionalHours = fractionalDays*24;
            // %.0f rounds the remainder, so float error such as 11.9999 still prints as 12.
            String hoursValue = String.format("%.0f", fractionalHours);
            if(floatValue == 0) {
                validityText.setText(activity.getResources().getString(R.string.permanent_access));
            } else if (floatValue < 1) {
                String msg = activity.getResources().getString(R.string.valid_for)+" ";
                String tempStr = " " + activity.getResources().getString(R.string.hours);
                String totalStr = msg + hoursValue + tempStr;

                SpannableString spanString = new SpannableString(totalStr);
                // Span offsets start at msg.length(), so only the number is enlarged and whitened
                // while the label text keeps the view's style.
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
                    // The hour figure is enlarged as well, but only the day figure is coloured
                    // white.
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
            // The description field supplies the price text, followed by the activity's currency;
            // a newline separates the gift label from the price.
            String priceValue = activity.selectedPackage.description;
            String priceType = " " + activity.currency;
            String totalStr = msg + priceValue + priceType;

            SpannableString spanString = new SpannableString(totalStr);
            spanString.setSpan(new RelativeSizeSpan(1.5f), msg.length(), msg.length() + priceValue.length() , 0);
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), msg.length(), msg.length() + priceValue.length(), 0);
            giftButton.setText(spanString);
            // Passing position lets GiftClickListener store it as selectedIndex when the button is
            // tapped.
            giftButton.setOnClickListener(new ShopVODDetailsActivity$GridItemClickListener$GiftClickListener(this, position));

        }

    /**
     * Only stores the activity and the views; nothing is read until onItemClick.
     */
    ShopVODDetailsActivity$GridItemClickListener(ShopVODDetailsActivity activity, GridView gridView, LinearLayout layout,
            LinearLayout detailLayout, TextView validityText, Button giftButton, AlertDialog dialog) {
        this.activity = activity;
        this.gridView = gridView;
        this.layout = layout;
        this.detailLayout = detailLayout;
        this.validityText = validityText;
        this.giftButton = giftButton;
        this.dialog = dialog;
    }
}
