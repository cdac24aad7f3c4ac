/*
 * Handles the results of activities started from a VOD shop details screen. A status return either
 * reloads the screen or rechecks the service, and a picked contact opens a gift dialog. For a
 * contact pick, the phone number is read from the returned contact row, stripped of formatting,
 * trimmed to a configured digit count and prefixed with a country code. The service, video and,
 * when needed, package records are then reread from local databases, so the dialog text and Send
 * handler use current stored values. Pressing Send checks connectivity and the number, then starts
 * one of three gift tasks that report back to this activity.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.database.DatabaseHelper;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SendPackageGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceGiftTask;
import apli.tv.yabadoo.servercalls.SendServiceVodGiftTask;
import models.BundleItem;
import models.PackageItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import java.util.ArrayList;

/**
 * Acts as the callback target for the gift server tasks, which receive this activity both as their
 * context and as their listener.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener{

    TextView titleTextView;
    ImageButton backButton;
    ImageView posterImageView;
    ImageButton giftButton;
    PricesDurationAdapter pricesDurationAdapter;
    /**
     * Both start non-null so the status check can read them before any database reload replaces
     * them; after a reload they hold whatever the lookup returned.
     */
    VideoItem videoInfo = new VideoItem();
    ServiceItem userInfo = new ServiceItem();
    EditText editText;
    /**
     * Last package sent as a package gift; overwritten on each Send in package mode.
     */
    PackageItem selectedPackage;
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    /**
     * serviceId and videoId build the composite video key, e.g. videoId "42" with serviceId "7"
     * gives "42_7".
     */
    String serviceId = "";
    String videoId = "";
    boolean isPurchased = false;
    boolean isLoading;
    boolean isRenewing = false;
    boolean isFirstLoad = true;
    ArrayList<ServicePrice> bannerItems = new ArrayList<>();
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<BundleItem> bundleItems = new ArrayList<>();
    String statusMessage = "";
    /**
     * Both start empty; pendingBalance is the regular expression the whole typed number must
     * match, and countryCode is prepended to the picked number.
     */
    String pendingBalance = "", countryCode = "";
    /**
     * phoneDigits holds a decimal count of trailing digits to keep; giftPhone stores the field's
     * text at the moment Send is pressed.
     */
    String phoneDigits = "", giftPhone;
    /**
     * selectedIndex picks the entry in packageList in package gift mode, and in bannerItems for a
     * service gift from request 22.
     */
    int selectedIndex, selectedIndex2;
    /**
     * true sends a package gift; false sends an item or service gift, depending on the request
     * code.
     */
    boolean isGiftMode;
    ServicePrice selectedPlan;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,  Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("onActivityResult","1");
        Log.v("resultCode shop",""+requestCode);

        if(requestCode==2000) {
            // Result code 200 reloads the whole screen; any other result only rechecks the service
            // status, and only when the stored service status string is "1".
            if( resultCode == 200) {
                // Marks a load in progress before the reload or status task starts.
                isLoading = true;
                Log.v("Statussss", ""+videoInfo.status);
                loadDetails();
            }else {
                try{
                    isLoading = true;
                    // A null status makes equals throw; the catch below logs the message and no
                    // task starts.
                    if(userInfo != null) {
                        if (userInfo.status.equals("1"))
                            new ServiceStatusTask().execute(videoInfo.id);
                    }
                }catch (Exception ex){
                    Log.v("Exception",ex.getMessage());
                }

            }
        }else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                // Stays null if the contact row cannot be read, and the later replaceFirst then
                // throws, ending setup in the outer catch with only a log line.
                String contactNumber = null;
                String contactName = null;
                try {
                    Uri contactData = intent.getData();
                    // The contact URI returned by the picker is queried for all columns, and only
                    // the first row is read.
                    Cursor cursor = getContentResolver()
                            .query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    contactNumber = cursor.getString(column);
                    // Worked example: "(012) 345-6789" becomes "0123456789" once spaces, dashes
                    // and parentheses are removed; with phoneDigits "9", substring starts at 10 -
                    // 9 = 1, leaving "123456789". A number shorter than phoneDigits, or a
                    // non-numeric phoneDigits, throws here, leaving the stripped form in
                    // contactNumber and the name null.
                    contactNumber = contactNumber.replace(" ", "");
                    contactNumber = contactNumber.replace("-", "");
                    contactNumber = contactNumber.replace("(", "");
                    contactNumber = contactNumber.replace(")", "");
                    // keep only the configured number of trailing digits
                    contactNumber = contactNumber.substring(contactNumber.length() - Integer.parseInt(phoneDigits));
                    contactName = cursor.getString(name);
                    Log.v("phoneNo", ""+contactNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The dialog is shown first and filled in afterwards, so everything below runs
                    // while it is already visible.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView ;
                    dialogView= inflater.inflate(R.layout.send_gift_layout, null);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    // Reloads the service and video records so the dialog text and the Send
                    // handler use current stored values rather than those the screen was built
                    // with.
                    DatabaseHelper dbHelper = new DatabaseHelper(this);
                    dbHelper.open();
                    userInfo = dbHelper.getServiceById(serviceId);
                    dbHelper.close();

                    VideoDatabase videoDatabase = new VideoDatabase(this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();

                    PackageItem packageDetails = new PackageItem();
                    // In package gift mode with at least one package, the full record of the
                    // package at selectedIndex is fetched for its name; otherwise packageDetails
                    // stays an empty item.
                    if(isGiftMode) {
                        if (packageList.size() > 0) {
                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            packageDetails = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
                            vodPackageDao.close();
                        }
                    }

                    Button pick_contact = (Button)dialogView.findViewById(R.id.pick_contact);
                    Button btnSend = (Button)dialogView.findViewById(R.id.send);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
                    TextView title = (TextView) dialogView.findViewById(R.id.sendgift);
                    TextView mobileNo = (TextView) dialogView.findViewById(R.id.textview1);

                    // The message names the video's title here, or the package's name in package
                    // mode, followed by the picked contact's name.
                    if(!isGiftMode) {
                        String title_VOD = videoInfo.title;
                        mobileNo.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);
                    }else{
                        String title_VOD = packageDetails.name;
                        mobileNo.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);

                    }

                    // Hides the charging option row of the shared gift layout, since this flow
                    // offers no voucher choice.
                    RelativeLayout use_voucher_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                    use_voucher_relativelayout.setVisibility(View.GONE);

                    editText = (EditText) dialogView.findViewById(R.id.phonenumber);
                    // Prefixes the country code and strips leading zeros while keeping at least
                    // one digit: "0123" becomes "123" and "000" becomes "0"; with countryCode
                    // "33", "0612" shows as "33612".
                    editText.setText(countryCode+contactNumber.replaceFirst("^0+(?!$)", ""));

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number is read when Send is pressed, so any edit the user made
                            // to the prefilled field is what gets sent.
                            giftPhone = editText.getText().toString();
                            Log.v("GiftPhoneNum", "" + giftPhone);
                            // Hides the keyboard before any notice appears.
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if(ChannelUtils.isOnline(ShopVODDetailsActivity.this)) {
                                // matches requires the whole string to fit the pattern in
                                // pendingBalance. A failing number closes the dialog and shows the
                                // invalid number notice, while being offline leaves the dialog
                                // open so the user can retry.
                                if (giftPhone.matches(pendingBalance)) {
                                    if(isGiftMode == false) {
                                        SendServiceVodGiftTask giftTask = new SendServiceVodGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        // The item gift sends the service id with the video's
                                        // duration, balance and object name, plus the recipient,
                                        // as name/value pairs.
                                        giftTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.duration}, new String[]{"balance", videoInfo.balance}, new String[]{"object_name", videoInfo.objectName}, new String[]{"gift_to", giftPhone});
                                        Log.v("service_id", serviceId + " " + videoInfo.balance + " " + videoInfo.objectName + " " + giftPhone);

                                        dialog.dismiss();
                                    }else if(isGiftMode == true) {
                                        String[] param = {"pkg_id", "pkg_price", "pkg_duration", "gift_to", "is_renew"};

                                        // The chosen package is stored in selectedPackage, and its
                                        // id, price, duration and renew flag are sent with the
                                        // recipient number, keyed by the names in param.
                                        selectedPackage = packageList.get(selectedIndex);
                                        SendPackageGiftTask task = new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        task.execute(new String[]{param[0], selectedPackage.id}, new String[]{param[1], selectedPackage.price}, new String[]{param[2], selectedPackage.duration}, new String[]{param[3], giftPhone}, new String[]{param[4], selectedPackage.isRenew});
                                        dialog.dismiss();
                                    }
                                } else {
                                    dialog.dismiss();
                                    ChannelUtils.showInvalidPhoneNumber(ShopVODDetailsActivity.this);
                                }
                            }else{
                                ChannelUtils.showNoConnection(ShopVODDetailsActivity.this);
                            }
                        }
                    });


                    // Cancel only closes the dialog; nothing is sent and giftPhone keeps its last
                    // value.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    Log.v("OnActivityResultgift ex", "" + ex.getMessage());
                }
            }
        }else if(requestCode == 22) {
            // Uses the same contact parsing and dialog as request 23. The differences are that the
            // message names the service and that the non-package Send gifts a price plan from
            // bannerItems.
            if (resultCode == RESULT_OK) {
                String contactNumber = null;
                String contactName = null;
                try {
                    Uri contactData = intent.getData();
                    Cursor cursor = getContentResolver()
                            .query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    contactNumber = cursor.getString(column);
                    contactNumber = contactNumber.replace(" ","");
                    contactNumber = contactNumber.replace("-","");
                    contactNumber = contactNumber.replace("(","");
                    contactNumber = contactNumber.replace(")","");
                    // keep only the configured number of trailing digits
                    contactNumber = contactNumber.substring(contactNumber.length() - Integer.parseInt(phoneDigits));
                    contactName = cursor.getString(name);
                    Log.v("phoneNo", ""+contactNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView ;
                    dialogView= inflater.inflate(R.layout.send_gift_layout, null);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    DatabaseHelper dbHelper = new DatabaseHelper(this);
                    dbHelper.open();
                    // userInfo is replaced here, so a later status check for request 2000 reads
                    // this reloaded record.
                    userInfo = dbHelper.getServiceById(serviceId);
                    dbHelper.close();

                    VideoDatabase videoDatabase = new VideoDatabase(this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();

                    PackageItem packageDetails = new PackageItem();
                    if(isGiftMode) {
                        if (packageList.size() > 0) {
                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            packageDetails = vodPackageDao.getPackageById(packageList.get(selectedIndex).id);
                            vodPackageDao.close();
                        }
                    }

                    Button pick_contact = (Button)dialogView.findViewById(R.id.pick_contact);
                    Button btnSend = (Button)dialogView.findViewById(R.id.send);
                    Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
                    TextView title = (TextView) dialogView.findViewById(R.id.sendgift);
                    TextView mobileNo = (TextView) dialogView.findViewById(R.id.textview1);

                    if(!isGiftMode) {
                        // Names the service rather than the video title.
                        String title_VOD = userInfo.name;
                        mobileNo.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);
                    }else{
                        String title_VOD = packageDetails.name;
                        mobileNo.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + title_VOD + " "
                                         + getResources().getString(R.string.enter_phonenumber_gift1) + " " + contactName);

                    }

                    RelativeLayout use_voucher_relativelayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                    use_voucher_relativelayout.setVisibility(View.GONE);

                    editText = (EditText) dialogView.findViewById(R.id.phonenumber);
                    editText.setText(countryCode+contactNumber.replaceFirst("^0+(?!$)", ""));

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            giftPhone = editText.getText().toString();

                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if(ChannelUtils.isOnline(ShopVODDetailsActivity.this)) {
                                if (giftPhone.matches(pendingBalance)) {
                                    if(isGiftMode == false) {
                                        // selectedIndex here indexes bannerItems; the plan's
                                        // duration, balance, disconnect time and renew flag go to
                                        // the service gift task with the recipient.
                                        selectedPlan = bannerItems.get(selectedIndex);
                                        SendServiceGiftTask giftTask = new SendServiceGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        giftTask.execute(new String[]{"service_id", serviceId}, new String[]{"duration", selectedPlan.duration}, new String[]{"balance", selectedPlan.balance}, new String[]{"disconnect_time", selectedPlan.disconnectTime}, new String[]{"gift_to", giftPhone}, new String[]{"is_renew", selectedPlan.isRenew});
                                    }else if(isGiftMode == true) {

                                        String[] param = {"pkg_id", "pkg_price", "pkg_duration", "gift_to", "is_renew"};

                                        selectedPackage = packageList.get(selectedIndex);
                                        SendPackageGiftTask task = new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        task.execute(new String[]{param[0], selectedPackage.id}, new String[]{param[1], selectedPackage.price}, new String[]{param[2], selectedPackage.duration}, new String[]{param[3], giftPhone}, new String[]{param[4], selectedPackage.isRenew});
                                    }
                                    // Unlike request 23, the dialog is closed once here, after
                                    // whichever task was started.
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    ChannelUtils.showInvalidPhoneNumber(ShopVODDetailsActivity.this);
                                }
                            }else{
                                ChannelUtils.showNoConnection(ShopVODDetailsActivity.this);
                            }
                        }
                    });

                    // Cancel closes the dialog without starting any task.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    Log.v("OnActivityResultgift ex", "" + ex.getMessage());
                }
            }
        }
    }
}
