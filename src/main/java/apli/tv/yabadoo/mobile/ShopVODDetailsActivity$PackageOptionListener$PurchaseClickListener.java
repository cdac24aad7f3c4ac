/*
 * Handles the gift button set up by PackageOptionListener: it sets gift mode and closes that
 * listener's dialog, leaving selectedIndex untouched. It then defers to the activity's purchase
 * check when the activity reports a lock, or else opens the phone contact picker, whose result
 * returns to the activity under request code 22.
 */
package apli.tv.yabadoo.mobile;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class ShopVODDetailsActivity$PackageOptionListener$PurchaseClickListener implements View.OnClickListener {
    final ShopVODDetailsActivity$PackageOptionListener listener;

        @Override
        public void onClick(View v) {
            listener.activity.isGiftMode = true;
            listener.dialog.dismiss();
            if(ShopVODDetailsActivity.isLocked(listener.activity)) {
                ShopVODDetailsActivity.isPurchaseAllowed(listener.activity);
            }else{
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                listener.activity.startActivityForResult(intent, 22);
            }
        }

    ShopVODDetailsActivity$PackageOptionListener$PurchaseClickListener(ShopVODDetailsActivity$PackageOptionListener listener) {
        this.listener = listener;
    }
}
