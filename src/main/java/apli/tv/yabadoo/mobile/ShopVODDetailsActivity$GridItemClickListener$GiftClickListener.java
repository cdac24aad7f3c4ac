/*
 * Handles a tap on the gift button after a package was picked in the grid. It sets gift mode,
 * closes the dialog and stores the tapped position as the activity's selectedIndex. It then defers
 * to the activity's purchase check when the activity reports a lock, and otherwise opens the phone
 * contact picker.
 */
package apli.tv.yabadoo.mobile;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class ShopVODDetailsActivity$GridItemClickListener$GiftClickListener implements View.OnClickListener {
        final ShopVODDetailsActivity$GridItemClickListener listener;
        final int position;

        ShopVODDetailsActivity$GridItemClickListener$GiftClickListener(ShopVODDetailsActivity$GridItemClickListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.activity.isGiftMode = true;
            listener.dialog.dismiss();
            ShopVODDetailsActivity activity = listener.activity;
            activity.selectedIndex = position;
            if(ShopVODDetailsActivity.isLocked(activity)) {
                ShopVODDetailsActivity.isPurchaseAllowed(listener.activity);
            }else{
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The picked contact comes back to the activity's onActivityResult under request
                // code 22.
                listener.activity.startActivityForResult(intent, 22);
            }
        }
}
