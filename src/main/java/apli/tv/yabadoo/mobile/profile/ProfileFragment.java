/*
 * Shows the signed-in user's profile screen: a list header with account details, balance, phone
 * number, auto-renew switch and profile photo, above an expandable list of owned bundles,
 * channels, VOD services and videos. ProfileLoadTask posts the stored auth token to the profile
 * endpoint and, on a 200 reply, writes balance, devices, account identity and the owned items into
 * the local DAOs before rebuilding the list through loadListData. The list data lives in the
 * shared groups list and itemsByGroup map, keyed "0" to "3"; the search receiver, the renew
 * callbacks and the load task each clear and refill them before handing them to the adapter. Photo
 * changes run camera or gallery, then crop, then save and upload, linked through request codes in
 * onActivityResult. The search receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package apli.tv.yabadoo.mobile.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.DeviceDatabase;
import apli.tv.yabadoo.database.OwnedContentDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.LogHistoryActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.NumPadActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.servercalls.ProfileImageUploadTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ResultListener;
import apli.tv.yabadoo.servercalls.SubscriptionRenewTask;

import com.cocosw.bottomsheet.BottomSheet;

import de.hdodenhof.circleimageview.CircleImageView;

import models.BundleItem;
import models.BundlePrice;
import models.Device;
import models.GroupItem;
import models.OwnedContent;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the listener for its own server tasks (ResponseListener), for
 * ResultListener callbacks, and for list scrolling, where it moves the profile photo.
 */
public class ProfileFragment extends Fragment implements ResponseListener,ResultListener, AbsListView.OnScrollListener
{

    /**
     * Starts hidden in onCreateView. Its checked state is taken from the stored IsRenewKey
     * preference, and toggling it sends the new state to the server through updateAutoRenew.
     */
    Switch autoRenewSwitch;
    TextView balanceText, expiryText, autoRenewNote , phoneNumberValue , paymentMethodLabel , paymentMethodValue , autoRenewLabel;
    TextView phoneNumberLabel, accountNumberLabel , accountNumberValue;
    Button rechargeButton, logHistoryButton;
    /**
     * msisdn is read from preferences in onCreateView and shown after the phone number label.
     */
    String msisdn,  autoRenewState;
    String  orderId;
    ExpandableListView listView;
    OwnedContentAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment. onResume starts a full reload
     * when it is true and then always resets it to false.
     */
    public static boolean refreshOnResume;
    /**
     * prefs is assigned in onCreateView and is read later by the renew callback in
     * updateAutoRenew. ProfileLoadTask keeps its own prefs field, which hides this one inside the
     * task.
     */
    SharedPreferences prefs, langPrefs;
    CircleImageView profileImage;
    /**
     * Points at the stored photo path that onCreateView checks to decide between the saved photo
     * and the default drawable.
     */
    File profileImageFile;
    /**
     * Source image handed to the crop activity; onActivityResult sets it from the camera or
     * gallery result before it calls performCrop.
     */
    Uri cropUri;
    String language;
    private Locale locale;
    SwipeRefreshLayout refreshLayout;

    /**
     * Text of the service_id view in the last tapped child row. For video rows it holds the video
     * id rather than a service id.
     */
    String selectedServiceId = "";
    /**
     * Keys "0" bundles, "1" channels, "2" VOD services and "3" videos match GroupItem.type. groups
     * holds one entry per non-empty category, in that order, so each group's type is also its key
     * in this map.
     */
    HashMap<String,ArrayList<Object[]>> itemsByGroup = new HashMap<>();
    ArrayList<GroupItem> groups = new ArrayList<>();
    /**
     * Static copy of the "current_datetime" value from the last successful profile reply; it stays
     * empty until one arrives.
     */
    public static String currentDateTime = "";

    /**
     * The third value is not used here.
     */
    @Override
    public void onResult(String s, String s1, String s2) {

        // Starts a renew request with the first two values. The reply arrives in onResponse under
        // SubscriptionRenewTask.SUBSCRIPTION_RENEW_TAG.
        SubscriptionRenewTask subscriptionRenewTask = new SubscriptionRenewTask(getActivity(), this);
        subscriptionRenewTask.execute(s,s1);

        // Logged after the renew task has been started; the task runs asynchronously, so no reply
        // has arrived yet at this point.
        Log.v("OnSwitchSelected", "2");

    }

    /**
     * Writes the bitmap as a JPEG into the AppName folder under the app's external files
     * directory, shows it in the header, and starts an upload of the profile.jpg file in that
     * folder. The crop flow passes "profile.jpg", so the file written and the file uploaded share
     * one path.
     */
    public void saveProfileImage(Bitmap bitmap, String filename)
    {
        // File(File, String) joins the child to the parent, so the leading and trailing slashes
        // still give a folder directly under the external files directory.
        File dir = new File(this.getContext().getExternalFilesDir(null), "/" + AppConfig.AppName +"/");

        File file = new File(dir, filename);

        try
        {
            FileOutputStream fOut = new FileOutputStream(file);

            // Quality 100 is the highest JPEG quality setting, which gives the largest file for
            // the upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(bitmap);

            // The upload path is built on its own and always names profile.jpg, whatever filename
            // was passed in.
            String imagePath= this.getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName +"/" + "profile.jpg";

            // The upload reply comes back to this fragment's onResponse under
            // ProfileImageUploadTask.requestName.
            ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(getActivity(),this);
            profileImageUploadTask.execute(imagePath);

            fOut.flush();
            fOut.close();
        }
        catch (Exception ex)
        {
            // Any failure is only printed, and the header may already show the new bitmap even
            // though nothing was saved or uploaded.
            ex.printStackTrace();
        }

    }

    String lastQuery = "";
    /**
     * Last top edge of the list's visible rectangle seen by onScroll; the photo is only moved when
     * this value changes.
     */
    private int scrollOffset = 0;

    /**
     * Receives search broadcasts with a "searchquery" extra. An empty query restores the full
     * owned list from loadListData; any other text runs an owned-only search over the four
     * categories and shows only those that match, with every group expanded.
     */
    BroadcastReceiver initSearchCheck = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // Broadcasts that do not carry a "searchquery" extra change nothing.
            if(  bundle.containsKey("searchquery") ){
                String searchQuery = bundle.getString("searchquery");
                if(searchQuery.equals("") ){

                    // Both collections are cleared here because loadListData only clears the map
                    // and appends to groups; skipping this step would list every group heading
                    // twice.
                    groups.clear();
                    itemsByGroup.clear();

                    Log.v("onReceive", "searchquery.equals(\"\")") ;

                    loadListData();

                }else{

                    Log.v("onReceive", "!!!!!!!!!!!!!!!! searchquery.equals(\"\")") ;

                    ArrayList<Object[]> bundles;
                    ArrayList<Object[]> channels;
                    ArrayList<Object[]> services_vod;;
                    ArrayList<Object[]> videos;

                    // The three data sources are opened together and closed only after all four
                    // searches have run.
                    BundleDao bundleDao = new BundleDao (getActivity());
                    ServiceDao serviceDao    = new ServiceDao (getActivity());
                    VideoDatabase videoDb   = new VideoDatabase(getActivity());

                    serviceDao.open();
                    bundleDao.open();
                    videoDb.open();

                    groups.clear();
                    itemsByGroup.clear();

                    // Each category gets a group only when its search returns rows, so categories
                    // with no matches have no heading. The titles here are fixed English text,
                    // while loadListData reads them from string resources.
                    bundles= bundleDao.searchOwnedBundles(searchQuery);


                    if(bundles.size()>0) {
                        Log.v("FillListViewData", "4"  );

                        GroupItem thisgroup = new GroupItem();
                        thisgroup.type = "0";
                        thisgroup.title =  "Bundles"  ;
                        groups.add(thisgroup);

                        itemsByGroup.put("0", bundles);
                    }


                    // Channels are the live services among owned content that match the query by
                    // name.
                    channels= serviceDao.searchOwnedLiveByName(searchQuery);

                    if(channels.size()>0) {
                        Log.v("FillListViewData", "5"  );

                        GroupItem thisgroup = new GroupItem();
                        thisgroup.type = "1";
                        thisgroup.title =  "Channels"  ;
                        groups.add(thisgroup);

                        itemsByGroup.put("1", channels);
                    }
                    services_vod = serviceDao.searchOwnedVodByName(searchQuery);

                    if(services_vod.size()>0) {
                        Log.v("FillListViewData", "6"  );

                        GroupItem thisgroup = new GroupItem();
                        thisgroup.type = "2";
                        thisgroup.title =  "VOD"  ;
                        groups.add(thisgroup);

                        itemsByGroup.put("2", services_vod);
                    }

                    // Videos come from the video table's search of unlocked owned videos, grouped
                    // under key "3".
                    videos = videoDb.searchUnlockedOwnedVideos(searchQuery);
                    if(videos.size()>0) {
                        Log.v("FillListViewData", "7"  );

                        GroupItem thisgroup = new GroupItem();
                        thisgroup.type = "3";
                        thisgroup.title =  "Videos"  ;
                        groups.add(thisgroup);

                        itemsByGroup.put("3", videos);
                    }

                    serviceDao.close();
                    bundleDao.close();
                    videoDb.close();

                    // The adapter is given the same list and map instances that were just
                    // refilled, along with this fragment.
                    adapter.updateData(groups,itemsByGroup, ProfileFragment.this);
                    // Every group is expanded so the matches show without further taps; for
                    // example, if only channels and videos match, groups has two entries and
                    // positions 0 and 1 are expanded.
                    for (int i =0;i<groups.size(); i++)
                    {
                        listView.expandGroup(i);
                    }

                }

            }

        }

    };

    /**
     * Rebuilds the owned-content list from the local tables that ProfileLoadTask fills, then sets
     * the visibility of the auto-renew views and pushes the result to the adapter. It appends to
     * groups without clearing it, so each caller in this class clears groups first.
     */
    void loadListData()
    {
        ArrayList<Object[]> bundles;
        ArrayList<Object[]> channels;
        ArrayList<Object[]> services_vod;;
        ArrayList<Object[]> videos;

        BundleDao bundleDao = new BundleDao (getActivity());
        ServiceDao serviceDao    = new ServiceDao (getActivity());
        VideoDatabase videoDb   = new VideoDatabase(getActivity());
        serviceDao.open();
        bundleDao.open();
        videoDb.open();

        Log.v("FillListViewData", "1") ;

        // Only the map is cleared here; clearing groups is left to the caller.
        itemsByGroup.clear();

        // Rows come from the local owned tables, so this shows whatever the last successful
        // profile load or renew update stored.
        bundles= bundleDao.getOwnedBundles ();

        if(bundles.size()>0) {
            GroupItem thisgroup = new GroupItem();
            thisgroup.type = "0";
            // Group titles here come from string resources, so they follow the app language.
            thisgroup.title = getResources().getString(R.string.bundles_profile);
            groups.add(thisgroup);

            Log.v("Bundles Size)"," "+bundles.size());
            itemsByGroup.put("0", bundles);
            Log.v("Fill Bundles", "2") ;
        }


        channels= serviceDao.getLiveOwnedContent();


        if(channels.size()>0) {
            GroupItem thisgroup = new GroupItem();
            thisgroup.type = "1";
            thisgroup.title = getResources().getString(R.string.channel);
            groups.add(thisgroup);

            Log.v("Channels Size)"," "+channels.size());
            itemsByGroup.put("1", channels);
            Log.v("Fill channels","3") ;

        }

        services_vod = serviceDao.getOwnedVods();

        if(services_vod.size()>0) {
            GroupItem thisgroup = new GroupItem();
            thisgroup.type = "2";
            thisgroup.title = getResources().getString(R.string.vod);
            groups.add(thisgroup);

            Log.v("services_vod.size()", "services_vod.size(): " + services_vod.size());
            itemsByGroup.put("2", services_vod);
            Log.v("Fill vod", "4");
        }

        videos = videoDb.getOwnedVideos();

        if(videos.size()>0) {
            GroupItem thisgroup = new GroupItem();
            thisgroup.type = "3";
            thisgroup.title = getResources().getString(R.string.videos_profile);
            groups.add(thisgroup);

            Log.v("videos.size()", "videos.size(): " + videos.size());

            itemsByGroup.put("3", videos);
        }

        serviceDao.close();
        bundleDao.close();
        videoDb.close();
        // Owning any bundle, channel or VOD service hides the switch and its label and shows the
        // note instead. For example, zero bundles, one channel and no VOD services still hides the
        // switch.
        if( bundles.size()>0 || channels.size() >0 || services_vod.size() >0)
        {
            autoRenewLabel.setVisibility(View.GONE);
            autoRenewSwitch.setVisibility(View.GONE);
            autoRenewNote.setVisibility(View.VISIBLE);
        }
        // Owning only videos shows the note but leaves the switch and label as onCreateView set
        // them, which is hidden.
        if(videos.size()>0)
        {
            autoRenewNote.setVisibility(View.VISIBLE);
        }

        // The adapter receives the rebuilt collections along with this fragment.
        adapter.updateData(groups,itemsByGroup, ProfileFragment.this);
    }

    /**
     * Handles the replies to the renew task started in onResult and to the photo upload tasks.
     * Replies to updateAutoRenew go to its own inline listener and never reach this method.
     */
    @Override
    public void onResponse(String requestName, int responseCode, String responseBody)
    {
        // Shared callback for this fragment's renew and image upload tasks, told apart by
        // requestName.
        if(requestName.equals(SubscriptionRenewTask.SUBSCRIPTION_RENEW_TAG))
        {
            try {

                Log.v("Ontaskcomp", "ontaskcompleted") ;

                // The body is parsed before the status is checked, so a reply that is not JSON
                // goes to the catch block with no dialog, whatever its code.
                JSONObject mainObject = new JSONObject(responseBody);

                if (responseCode ==  200)
                {
                    Log.v("Status 200", "Status 200") ;

                    Log.v("Status 200", "Status 200") ;

                    OwnedContent prof_owned_content  = new OwnedContent();
                    // This reply carries a single order id and its is_renew value, which
                    // updateRenewal applies to that one owned row.
                    prof_owned_content.orderId = mainObject.getString("orderid");
                    prof_owned_content.isRenew = mainObject.getString("is_renew");

                    OwnedContentDao ownedContentDao = new OwnedContentDao (getActivity());

                    ownedContentDao.open();


                    ownedContentDao.updateRenewal(prof_owned_content);

                    // Both collections are emptied because loadListData appends groups; the DAO
                    // stays open until the list has been rebuilt.
                    itemsByGroup.clear();
                    groups.clear();

                    Log.v("notify data change", "1") ;

                    loadListData();

                    ownedContentDao.close();
                }
                else   if (responseCode ==  401)
                {
                    // On the error codes the list is redrawn from its current data before the
                    // dialog appears. Status codes other than 200, 401, 500 and 400 get no dialog.
                    adapter.notifyDataSetChanged();
                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }
                else  if (responseCode ==  500)
                {
                    adapter.notifyDataSetChanged();
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                }
                else  if (responseCode ==  400)
                {
                    adapter.notifyDataSetChanged();
                    // A 400 on renew uses the auto-renew error texts in a confirmation dialog
                    // rather than the generic server-issue message.
                    AppDialogs.showConfirmationDialog(getActivity(),getResources().getString(R.string.autorenew_title_error),
                            getResources().getString(R.string.autorenew_subtitle_error));
                }

            }
            catch (Exception ex)
            {
                Log.e("profile Async", "Error!", ex);
            }
        }
        else if(requestName.equals(ProfileImageUploadTask.requestName))
        {
            try {

                // Upload results: 200 or 204 are only logged; 401 asks the user to log out; 400 or
                // 500 show the server-issue message; any other code, for example 0, shows the
                // not-connected dialog.
                if ((responseCode == 200) || (responseCode == 204)) {
                    Log.v("ProfileImageUpload stat", "" + responseCode);
                } else if (responseCode == 401) {

                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if((responseCode ==  400) || (responseCode ==  500) ) {
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));

                } else {
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            }
            catch (Exception ex)
            {
                Log.e("profile Async", "Error!", ex);
            }
        }
    }

    /**
     * Set when the camera option is chosen; onActivityResult crops this file when the camera
     * returns no data.
     */
    File cameraFile = null;
    /**
     * Request codes that route camera, gallery and crop results in onActivityResult. The log
     * history screen uses the separate literal code 4000.
     */
    int cameraRequestCode = 1, galleryRequestCode=2, cropRequestCode = 3;

    /**
     * Takes the same steps as saveProfileImage, except that an existing file at the target name is
     * deleted before the new JPEG is written.
     */
    public void replaceProfileImage(Bitmap bitmap, String filename)
    {
        File dir = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/");

        File file = new File(dir , filename);

        // Deleting first means the FileOutputStream always starts a new file.
        if(file.exists())
        {
            file.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(bitmap);

            String imagePath= this.getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName +"/" + "profile.jpg";

            ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(getActivity(),this);
            profileImageUploadTask.execute(imagePath);

            fOut.flush();
            fOut.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Set by the swipe-to-refresh listener. Each status branch of ProfileLoadTask.onPostExecute
     * resets it and stops the spinner, which keeps loads not started by a swipe from touching the
     * spinner.
     */
    boolean refreshing = false;

    /**
     * Sends the chosen auto-renew state ("1" on, "0" off) for the owned orders listed by
     * getWithoutObjectName. On a 200 reply each returned order id is marked with the new is_renew
     * value, that value is saved to preferences, and the whole profile is reloaded from the
     * server.
     */
    public void updateAutoRenew(String state)
    {
        Log.v("OnSwitchSelected", "1") ;

        try {

            OwnedContentDao ownedContentDao = new OwnedContentDao(getActivity());
            ownedContentDao.open();

            ArrayList<OwnedContent> ownedContents = ownedContentDao.getWithoutObjectName();

            // Builds one object per owned row; for example, rows with order ids 11 and 12 give
            // [{"order_id":"11"},{"order_id":"12"}].
            JSONArray jarray = new JSONArray();

            for (int i =0; i < ownedContents.size(); i++)
            {
                OwnedContent owned_content = ownedContents.get(i);

                JSONObject order_id = new JSONObject();

                order_id.put("order_id",owned_content.orderId);

                Log.v("orderid", "orderid " + owned_content.orderId) ;

                jarray.put(order_id);
            }
            // The DAO is closed before the request starts, and the callback opens its own DAO for
            // each update.
            ownedContentDao.close();

            // An inline listener is used, so this reply does not go through the fragment's
            // onResponse.
            SubscriptionRenewTask subscriptionRenewTask = new SubscriptionRenewTask(getActivity(), new ResponseListener() {

                @Override
                public void onResponse(String requestName, int responseCode, String responseBody) {
                    try {

                        Log.v("Ontaskcomp", "OnSwitchSelectedHeader") ;

                        JSONObject mainObject = new JSONObject(responseBody);

                        if (responseCode ==  200)
                        {
                            // One OwnedContent object is reused for all updates; only orderId
                            // changes between iterations, while isRenew stays the same for every
                            // order.
                            OwnedContent prof_owned_content= new OwnedContent();

                            prof_owned_content.isRenew = mainObject.getString("is_renew");

                            JSONArray JArray = mainObject.getJSONArray("orderid");

                            for (int i=0;i<JArray.length();i++)
                            {
                                // The orderId field keeps the last id in the array once the loop
                                // ends.
                                orderId = JArray.getString(i);

                                prof_owned_content.orderId= orderId;

                                Log.v("OrderID", "" +prof_owned_content.orderId);

                                // A DAO is opened and closed for each order id in the reply.
                                OwnedContentDao ownedContentDao = new OwnedContentDao (getActivity());
                                ownedContentDao.open();
                                ownedContentDao.updateRenewal(prof_owned_content);
                                ownedContentDao.close();

                            }
                            // The new state is stored under the literal key "is_renew".
                            SharedPreferences.Editor editor  = prefs.edit();
                            editor.putString("is_renew", (mainObject.getString("is_renew")));
                            editor.apply();


                            // The collections are cleared here, and the load task's 200 branch
                            // clears them again before calling loadListData.
                            itemsByGroup.clear();
                            groups.clear();

                            ProfileFragment.ProfileLoadTask profileLoadTask = new ProfileFragment.ProfileLoadTask();
                            profileLoadTask.execute();
                        }
                        else  if (responseCode == 204 || responseCode ==  401 || responseCode ==  400 || responseCode == 500)
                        {
                            Log.v("Status", "Status: " +responseCode) ;

                            AppDialogs.showConfirmationDialog(getActivity(),getResources().getString(R.string.autorenew_title_error),
                                    getResources().getString(R.string.autorenew_subtitle_error));
                        }

                    }
                    catch (Exception ex)
                    {
                        Log.e("profile Async", "Error!", ex);
                    }
                }
            });
            // The state goes first and the JSON order list second, the same order in which
            // onResult passes its values to this task.
            subscriptionRenewTask.execute(state, jarray.toString());
            Log.v("123",""+ jarray.toString());


        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Offers gallery, camera and remove options in a bottom sheet. Gallery and camera start
     * activities whose results go through onActivityResult into performCrop; remove stores and
     * uploads the default drawable at once.
     */
    public void showImagePicker()
    {
        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                .title(getResources().getString(R.string.select_pic))
                .sheet(R.menu.profile_image_menun)
                .listener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case R.id.gallery:
                                try
                                {
                                    // ACTION_PICK over the media store images; the chosen image's
                                    // URI comes back as the result data.
                                    Intent galleryOpen = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    galleryOpen.setType("image/*");
                                    startActivityForResult(galleryOpen, galleryRequestCode);
                                }
                                catch(Exception ex)
                                {
                                    Log.v("Bottomsheet Ex", "" +ex.getMessage());
                                }
                                break;

                            case R.id.camera:
                                try
                                {
                                    Intent cameraOpen = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera is told to write straight to the profile.jpg
                                    // path, the same file the header loads in onCreateView.
                                    cameraFile = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/profile.jpg");
                                    cameraOpen.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                    startActivityForResult(cameraOpen, cameraRequestCode);
                                }
                                catch (Exception ex)
                                {
                                    Log.v("Bottomsheet Ex", "" +ex.getMessage());
                                }

                                break;

                            case R.id.remove:
                                try
                                {
                                    // Remove stores the same drawable that onCreateView shows when
                                    // no photo file exists, and uploads it, so the local file and
                                    // the server copy both hold it.
                                    profileImage.setImageBitmap(null);
                                    // The cast expects a BitmapDrawable; any other drawable type
                                    // throws, which is caught and logged.
                                    BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ppppp);
                                    Bitmap bitmap = drawable.getBitmap();
                                    saveProfileImageFile(bitmap,"profile.jpg");

                                }
                                catch(Exception ex)
                                {
                                    Log.v("Bottomsheet Ex", "" +ex.getMessage());
                                }
                        }
                    }
                }).show();
    }

    /**
     * Takes the same steps as replaceProfileImage; it is the path used by the remove option.
     */
    public void saveProfileImageFile(Bitmap bitmap, String filename)
    {
        File dir = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/");

        File file = new File(dir , filename);

        if(file.exists())
        {
            file.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            profileImage.setImageBitmap(bitmap);

            String imagePath= this.getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName +"/" + "profile.jpg";

            ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(getActivity(),this);
            profileImageUploadTask.execute(imagePath);

            fOut.flush();
            fOut.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Starts the crop activity on cropUri, asking for a square 256 by 256 result returned inline
     * as the "data" extra, which onActivityResult reads. If no activity handles the action, the
     * failure is only logged and the photo stays unchanged.
     */
    public void performCrop()
    {
        try
        {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(cropUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 2);
            // Equal X and Y aspect values mean a square crop; 2:2 is the same ratio as 1:1.
            cropIntent.putExtra("aspectY", 2);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, cropRequestCode);
        }
        catch(ActivityNotFoundException anfe)
        {
            Log.v("performCrop Profile", "" +anfe.getMessage());
        }
    }

    /**
     * Opens the player for selectedServiceId using the playerData of its stored service.
     * onChildClick calls it only after finding that service non-null; a missing service would make
     * serviceItem null here.
     */
    void openLiveService()
    {
        ServiceDao serviceDao = new ServiceDao(getActivity());
        serviceDao.open();
        ServiceItem serviceItem = serviceDao.getServiceById(selectedServiceId);
        serviceDao.close();
        AppDialogs.openPlayerForServiceType(getActivity(),selectedServiceId,false, serviceItem.playerData);
    }

    /**
     * Routes the camera and gallery results into performCrop, saves the crop result, and reloads
     * the profile when the log history screen returns. Any exception is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if(requestCode == cameraRequestCode && resultCode == getActivity().RESULT_OK)
            {
                // When the camera has written to EXTRA_OUTPUT it may return no data, so the known
                // output file is used as the crop source.
                if (data == null)
                {
                    cropUri = Uri.fromFile(cameraFile);
                }
                else
                {
                    cropUri = data.getData();
                }

                performCrop();
            }
             else if (requestCode == galleryRequestCode && resultCode == getActivity().RESULT_OK && (data != null))
            {
                cropUri = data.getData();
                performCrop();
            }
            else if(requestCode == cropRequestCode && resultCode == getActivity().RESULT_OK && (data != null))
            {
                Bundle extras = data.getExtras();

                Bitmap cropedBitmap;
                if(extras != null)
                {
                    cropedBitmap  = extras.getParcelable("data");
                    profileImage.setImageBitmap(cropedBitmap);
                    // Saving under "profile.jpg" keeps the written file and the uploaded file the
                    // same.
                    saveProfileImage(cropedBitmap, "profile.jpg");
                }

            }else if(requestCode == 4000 && resultCode == 45)
            {
                ProfileFragment.ProfileLoadTask profileLoadTask = new ProfileFragment.ProfileLoadTask();
                profileLoadTask.execute();
            }
        }
        catch(Exception ex)
        {
            Log.v("onActivityresult prof", "" +ex.getMessage());
        }
    }

    /**
     * Builds the list header, fills it from cached preferences and the saved photo, wires the
     * buttons, the switch and row clicks, and starts a profile load when a network is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.profile));
        ((MainActivity)getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        // The fallback text stays when no device account name matches the email pattern. When
        // several match, the loop keeps the last one in the array.
        String mEmail = getResources().getString(R.string.gmail_not_available);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                mEmail = account.name;
            }
        }

        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);
        LayoutInflater inflater1 = getActivity().getLayoutInflater();

        ViewGroup header;
        langPrefs =  getActivity().getSharedPreferences(AppConfig.PreferencesName, android.content.Context.MODE_PRIVATE);
        language =langPrefs.getString(AppConfig.LanguagesKey , "");

        // The Arabic header layout is used when the stored language is "ar". Both layouts must
        // provide every view id looked up below.
        if (language.equals("ar"))
        {
             header = (ViewGroup) inflater1.inflate(R.layout.profile_custom_header_arabic, listView, false);
        }
        else
        {
             header = (ViewGroup) inflater1.inflate(R.layout.profile_custom_header, listView, false);
        }


        // The header is added as not selectable, so tapping it does not act as a list item click.
        listView.addHeaderView(header, null, false);

        logHistoryButton  = (Button)header.findViewById(R.id.loghistory);

        balanceText = (TextView) header.findViewById(R.id.userbalance);
        expiryText  = (TextView) header.findViewById(R.id.userexpirydate);
        autoRenewSwitch   = (Switch) header.findViewById(R.id.switch2);
        autoRenewLabel = (TextView) header.findViewById(R.id.header_auto_renew);
        autoRenewNote = (TextView) header.findViewById(R.id.textView1);
        rechargeButton = (Button)header.findViewById(R.id.rechargebutton);

        TextView gmailAccount = (TextView)header.findViewById(R.id.gmailaccount);

        gmailAccount.setText(getResources().getString(R.string.gmailaccount) + " " + mEmail);

        paymentMethodLabel   = (TextView) header.findViewById(R.id.payment_method);
        paymentMethodValue = (TextView) header.findViewById(R.id.payment_method1);

        phoneNumberLabel   = (TextView) header.findViewById(R.id.uudi);
        phoneNumberValue = (TextView) header.findViewById(R.id.uudi1);

        accountNumberLabel   = (TextView) header.findViewById(R.id.account_number);
        accountNumberValue = (TextView) header.findViewById(R.id.account_number1);



        profileImage = (CircleImageView) header.findViewById(R.id.profile_image);


        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setColorSchemeColors(android.graphics.Color.RED,
                android.graphics.Color.GREEN,
                android.graphics.Color.BLUE,
                android.graphics.Color.YELLOW);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try
                {
                    refreshing = true;

                    if(AppDialogs.isNetworkAvailable(getActivity()))
                    {
                        new ProfileLoadTask().execute();

                    }else {
                        refreshLayout.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }
                }catch(Exception ex)
                {
                    Log.v("setOnUpdateTask", ex.getMessage());
                }
            }
        });

        // Same path that the save, upload and camera flows write to.
        String imagePath = this.getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName +"/" + "profile.jpg";

        Log.v("oncreate","ImageProf: " + imagePath);

        profileImageFile = new File(imagePath);

        Log.v("oncreate","f: " + imagePath);

        if(profileImageFile.exists())
        {
            Log.v("ImageProf", "1");
            try
            {
                // The EXIF orientation decides the rotation; a missing tag defaults to
                // ORIENTATION_NORMAL, which gives 0 degrees.
                ExifInterface exif = new ExifInterface(profileImageFile.getPath());

                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                int rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    rotationAngle = 90;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    rotationAngle = 180;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    rotationAngle = 270;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each side, so a 1024x768 photo decodes at 512x384 with a
                // quarter of the pixels, and RGB_565 uses two bytes per pixel.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                FileInputStream profileStream = new FileInputStream(profileImageFile);
                profileBitmap = BitmapFactory.decodeStream(profileStream, null, options);
                profileStream.close();

                // Rotating by the matrix with filtering swaps the sides for 90 or 270 degrees, for
                // example 512x384 becomes 384x512.
                profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), matrix, true);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                profileImage.setImageBitmap(profileBitmap);

            }
            catch(Exception ex)
            {
                Log.v("Exxxxx" , ""+ex.getMessage());
            }
        }
        else
        {
            try
            {
                // With no saved photo, the default drawable is shown.
                profileImage.setImageResource(R.drawable.ppppp);
            }
            catch(Exception ex)
            {

            }
        }

        // The preference values shown below come from the last successful profile load.
        prefs= getActivity().getSharedPreferences(AppConfig.PreferencesName,android.content.Context.MODE_PRIVATE);


        // The account number row appears only when both "user" and "msisdn" are stored.
        if(prefs.contains("user"))
        {
            Log.v("equal1","equal2");
            if(prefs.contains("msisdn"))
            {
                Log.v("equal1","equal1");
                accountNumberLabel.setVisibility(View.VISIBLE);
                accountNumberValue.setVisibility(View.VISIBLE);
                String Accountnumber   = prefs.getString("user","");
                accountNumberLabel.setText(getResources().getString(R.string.account_number));
                accountNumberValue.setText(Accountnumber);

            }
        }


        if(prefs.contains("msisdn"))
        {
            msisdn   = prefs.getString("msisdn",""); //PhoneNumber
           phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
            phoneNumberValue.setText(" " +msisdn);

            Log.v("PhoneNumber", " " +msisdn);
        }

        // With phone billing mode "1" the balance, expiry, recharge and account email are hidden
        // and the phone number is shown; otherwise balance and recharge are shown and payment is
        // labelled on demand.
        if(AppConfig.PhoneBillingMode.equals("1"))
        {
            balanceText.setVisibility(View.GONE);
            expiryText.setVisibility(View.GONE);
            rechargeButton.setVisibility(View.GONE);
            phoneNumberLabel.setVisibility(View.VISIBLE);
            phoneNumberValue.setVisibility(View.VISIBLE);
            gmailAccount.setVisibility(View.GONE);

            paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
            paymentMethodValue.setText(getResources().getString(R.string.fromphonecredit));

        }
        else
        {
            balanceText.setVisibility(View.VISIBLE);
            expiryText.setVisibility(View.VISIBLE);
            rechargeButton.setVisibility(View.VISIBLE);
            gmailAccount.setVisibility(View.VISIBLE);

            paymentMethodLabel.setText(getResources().getString(R.string.paymentmethod));
            paymentMethodValue.setText(getResources().getString(R.string.on_demand));
        }

        // Before any successful load the balance shows "0" and the expiry date shows empty text.
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName,android.content.Context.MODE_PRIVATE);
        String balance = prefs.getString("balance","0");
        String expirydate = prefs.getString("expirydate","");
        balanceText.setText(getResources().getString(R.string.userbalance) + " " + balance);
        expiryText.setText(getResources().getString(R.string.userexpirydate) + " " + expirydate);


        // Recharge opens NumPadActivity only when a network is available.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppDialogs.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), NumPadActivity.class);
                    startActivity(intent);
                } else {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }

            }
        });

        // Changing the photo requires a network, since each new photo is uploaded.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!AppDialogs.isNetworkAvailable(getActivity())) {
                    AppDialogs.showNoConnectionDialog(getActivity());
                } else {
                    showImagePicker();
                }
            }
        });

        // Started for result with code 4000 so that onActivityResult can reload the profile when
        // this screen returns.
        logHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(AppDialogs.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), LogHistoryActivity.class);
                    startActivityForResult(intent, 4000);
                } else {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }
        });

        // Defaults to "1", so the switch starts checked when no value has been stored.
        autoRenewState   = getActivity().getSharedPreferences(AppConfig.PreferencesName,android.content.Context.MODE_PRIVATE).getString(AppConfig.IsRenewKey, "1");

        // All three auto-renew views start hidden; loadListData may show the note once owned
        // content is loaded.
        autoRenewNote.setVisibility(View.GONE);
        autoRenewLabel.setVisibility(View.GONE);
        autoRenewSwitch.setVisibility(View.GONE);


        // The checked state is set before the listener below is attached, so this initial value
        // does not send a renew request.
        if(autoRenewState.equals("1"))
        {
            autoRenewSwitch.setChecked(true);
        }
        else //unchecked
        {
            autoRenewSwitch.setChecked(false);
        }

        autoRenewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!AppDialogs.isNetworkAvailable(getActivity())) {
                    // Without a network the switch is put back to its previous position, so it
                    // keeps matching the unchanged server state.
                    autoRenewSwitch.setChecked(!isChecked);
                    AppDialogs.showWifiConnectionDialog(getActivity());
                } else {

                    if(isChecked)
                    {
                        Log.v("Checked", "checked") ;
                        updateAutoRenew("1");
                    }
                    else{
                        Log.v("unchecked", "unchecked") ;
                        updateAutoRenew("0");
                    }
                }
            }
        });

        // The adapter shares the same groups and itemsByGroup instances that the refresh paths
        // clear and refill.
        adapter = new OwnedContentAdapter(getActivity(), groups, itemsByGroup, this);

        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Each child row carries its id as the text of a service_id view.
                TextView serviceIdView = (TextView) v.findViewById(R.id.service_id);
                selectedServiceId = serviceIdView.getText().toString();

                // Type "0" opens bundle details, "1" and "2" open by the stored service type, and
                // "3" opens video details.
                if(groups.get(groupPosition).type.equals("0"))
                {
                    //get bundle
                    BundleDao bundleDao = new BundleDao (getActivity());
                    bundleDao.open ();

                    BundleItem bundleItem = bundleDao.getBundleById (selectedServiceId);
                    bundleDao.close();

                    Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
                    Bundle b      = new Bundle();
                    b.putString("bundleid", bundleItem.bundleId);
                    intent.putExtras(b);
                    startActivity(intent);
                }

                // Channels and VOD services are both resolved through the service table; only
                // "live" and "vod" types open anything.
                if(groups.get(groupPosition).type.equals("1") || groups.get(groupPosition).type.equals("2"))
                {
                    ServiceDao serviceDao = new ServiceDao(getActivity());
                    serviceDao.open();
                    ServiceItem service = serviceDao.getServiceById(selectedServiceId);

                    if(service != null)
                    {
                        if(service.type.equals("live"))
                        {
                            openLiveService();
                        }
                        else if(service.type.equals("vod"))
                        {
                            Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                            Bundle b      = new Bundle();
                            b.putString("serviceid", service.serviceId);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                    serviceDao.close();
                }

                if(groups.get(groupPosition).type.equals("3"))
                {

                    try
                    {
                        VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                        videoDatabase.open();

                        // childPosition indexes the video rows currently shown, held in
                        // itemsByGroup under "3".
                        Object[] temp = itemsByGroup.get("3").get(childPosition);
                        // Element 0 of each video row array is the VideoItem.
                        VideoItem videoItem = ((VideoItem) temp[0]);

                        String serviceID = videoItem.serviceId;

                        Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                        Bundle b      = new Bundle();
                        b.putString("serviceid", serviceID);
                        // For video rows selectedServiceId holds the video id, passed as "videoid"
                        // together with the parent service id.
                        b.putString("videoid",selectedServiceId);
                        intent.putExtras(b);
                        startActivity(intent);

                        videoDatabase.close();
                    } catch (Exception ex)
                    {
                        Log.v("Exception" , ""+ex.getMessage());
                    }

                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        // Without a network only cached values are shown, and a dialog asks for a connection.
        if(AppDialogs.isNetworkAvailable(getActivity())) {

            new ProfileLoadTask().execute();
        }
       else {
            AppDialogs.showWifiConnectionDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // View references are dropped here, and again in onDetach.
        super.onDestroy();
        Log.v("onDestroy", "Profile onDestroy");

        listView= null;
        adapter= null;
   }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.v("OnDetach", "Profile") ;

        listView= null;
        adapter= null;

        Log.v("OnDetach", "Profile1") ;

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("Fragment Profile","onPause");
        // Unregisters the receiver registered in onResume; the two calls must stay paired, or the
        // unregister here would throw.
        getActivity().unregisterReceiver(initSearchCheck);

    }

    /**
     * Holds the photo decoded and rotated in onCreateView.
     */
    Bitmap profileBitmap;

    @Override
    public void onResume() {

        Log.v("Profile onResume","Profile onResume");

        // One reload per request: the flag is reset whether or not it was set.
        if(refreshOnResume)
        {
            new ProfileLoadTask().execute();
        }
        refreshOnResume = false;

        // Search broadcasts are only received while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.searchFragmentTag);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(initSearchCheck, filter);
        super.onResume();

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Moves the photo by half of the list's scroll offset; for example, a visible top of 120 puts
     * the photo at y = 60.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Rect r = new Rect();
        view.getLocalVisibleRect(r);
        if(scrollOffset != r.top)
        {
            scrollOffset = r.top;
            profileImage.setY((float) ((double) scrollOffset / 2));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
            }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Posts the auth token to the user profile endpoint off the main thread, then on the main
     * thread stores the reply in preferences and the local tables, rebuilds the list, and clears
     * the refresh state. onPreExecute must run first, because it sets the prefs and progress
     * dialog the other steps use.
     */
    class ProfileLoadTask extends AsyncTask<String, Void, Void>
    {
        /**
         * responseCode stays 0 when the request fails before a status is read, which onPostExecute
         * sends to its not-connected branch.
         */
        String responseBody = "";
        int responseCode = 0;
        Dialog progressDialog;
        Activity activity;
        SharedPreferences prefs;
        String first, second;

        public ProfileLoadTask()
        {
            first = "";
            second = "";
        }

        public ProfileLoadTask(boolean callAfter, String call, String name)
        {
            first = call;
            second = name;
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection conn = null;
            try
            {
                // prefs here is the task's own field, set in onPreExecute.
                String auth = prefs.getString("auth", "");
                String apiUrl = prefs.getString(AppConfig.ApiUrlKey, "");
                String endPoint = apiUrl + AppConfig.UserProfileEndpointPath;
                URL url = new URL(endPoint);

                Map<String, String> arguments = new LinkedHashMap<>();
                // Without a stored token the request is posted with an empty body.
                if(!auth.equals(""))
                {
                    Log.v("auth" , "auth token present");
                    arguments.put("auth", auth);
                    arguments.put("is_full", "0");
                }

                // Builds a form-encoded body; for example auth "ab c" and is_full "0" give
                // "auth=ab+c&is_full=0", since URLEncoder turns a space into a plus.
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : arguments.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }

                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                // The same long interval is used for both the connect and read timeouts.
                conn.setConnectTimeout(AppConfig.LongIntervalMs);
                conn.setReadTimeout(AppConfig.LongIntervalMs);
                /** Send data **/
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().write(postDataBytes);
                conn.getOutputStream().close();
                // Getting the output stream has already opened the connection, so this connect
                // call changes nothing.
                conn.connect();

                responseCode = conn.getResponseCode();

                BufferedInputStream in;

                // Non-200 replies are read from the error stream, so their bodies are still
                // captured.
                if (responseCode == 200)
                {
                    in = new BufferedInputStream(conn.getInputStream());
                }
                else
                {
                    in = new BufferedInputStream(conn.getErrorStream());
                }

                StringBuffer sb = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String inputLine = "";
                // readLine drops line breaks, so a multi-line body is joined into one string.
                while ((inputLine = br.readLine()) != null)
                {
                    sb.append(inputLine);
                }

                br.close();

                responseBody = sb.toString();

                Log.v("profile Response" , responseBody);

                return null;
            }
            catch (Exception ex)
            {
                Log.e("profile Async", "Error!", ex);
                return null;
            }
            finally
            {
                // The connection is released on every path, including failures.
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // The loading dialog is dismissed before any branch runs.
                progressDialog.dismiss();

                if (responseCode ==  200)
                {
                    // Both collections are emptied before parsing; an empty body or a null status
                    // then returns with the list left as it was, since the adapter is not
                    // notified.
                    itemsByGroup.clear();
                    groups.clear();

                    if (refreshing)
                    {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    }

                    if (responseBody.equals(""))
                    {
                        return;
                    }
                    else
                    {

                        JSONObject mainObject = new JSONObject(responseBody);
                        // isNull is true both for a missing "status" and for a JSON null.
                        if(mainObject.isNull("status"))
                        {
                            return;
                        }else
                        {
                            // Balance and expiry are read and cached only outside phone billing
                            // mode, matching the fields onCreateView shows.
                            if( !AppConfig.PhoneBillingMode.equals("1")) {

                                SharedPreferences.Editor editor = prefs.edit();

                                String balance = mainObject.getJSONObject("msg").getJSONObject("user_account").getString("balance");
                                String expirtDate = mainObject.getJSONObject("msg").getJSONObject("user_account").getString("expires");


                                editor.putString("balance", balance);
                                editor.putString("expirydate", expirtDate);

                                balanceText.setText(getResources().getString(R.string.userbalance) + " " + balance);
                                expiryText.setText(getResources().getString(R.string.userexpirydate) + " " + expirtDate);

                                editor.apply();
                            }

                            if(!mainObject.getJSONObject("msg").isNull("owned_devices"))
                            {

                                JSONArray deviceArray = mainObject.getJSONObject("msg").getJSONArray("owned_devices");

                                Device dev;
                                DeviceDatabase devDb= new DeviceDatabase(getActivity());
                                devDb.open();
                                // The device table is replaced wholesale with the devices in this
                                // reply.
                                devDb.deleteAll();

                                for (int i=0; i<deviceArray.length(); i++)  {

                                    JSONObject tempObj =  deviceArray.getJSONObject(i);
                                    dev = new Device();

                                    dev.deviceId = tempObj.getString("device_id");
                                    dev.deviceType = tempObj.getString("device_type");
                                    dev.platform = tempObj.getString("device_os");
                                    dev.deviceOsVersion = tempObj.getString("device_osversion");
                                    dev.appVersion = tempObj.getString("device_appversion");
                                    dev.activeDevice = tempObj.getString("active_device");

                                    devDb.insertDevice(dev);
                                }

                                devDb.close();
                            }

                            currentDateTime= mainObject.getJSONObject("msg").getString("current_datetime").toString();

                            Log.v("date", ""+currentDateTime);

                            String userName          = mainObject.getJSONObject("msg").getString("user");
                            String phoneNumber          = mainObject.getJSONObject("msg").getString("msisdn");

                            // These values feed the phone and account rows the next time
                            // onCreateView runs.
                            SharedPreferences.Editor editor  = prefs.edit();
                            editor.putString("msisdn", phoneNumber);
                            Log.v("msisdn sharedpref",""+phoneNumber);
                            editor.putString("user", userName);
                            Log.v("usersss",""+userName);
                            editor.apply();

                            phoneNumberValue.setText(" " +phoneNumber);

                            accountNumberValue.setText(userName);

                            JSONArray jArray = mainObject.getJSONObject("msg").getJSONArray("owned_content");


                            OwnedContentDao ownedContentDao = new OwnedContentDao (getActivity());
                            ownedContentDao.open();
                            // Owned content is replaced wholesale; each entry is inserted only if
                            // it parses fully.
                            ownedContentDao.deleteAll();

                            for (int i=0;i<jArray.length();i++)
                            {
                                // The five catalogue sources are opened for each entry and closed
                                // in the finally block below.
                                VideoDatabase videoDb = new VideoDatabase(getActivity());
                                ServiceDao serviceDao = new ServiceDao (getActivity());
                                PriceDatabase priceDb = new PriceDatabase(getActivity());

                                priceDb.open();
                                serviceDao.open();
                                videoDb.open();

                                BundleDao bundleDao = new BundleDao (getActivity());
                                BundlePriceDao priceDao  = new BundlePriceDao (getActivity());
                                bundleDao.open();
                                priceDao.open();

                                // a broken entry is logged and skipped, the rest is still stored
                                try
                                {
                                OwnedContent prof_owned_content= new OwnedContent();

                                JSONObject obj= jArray.getJSONObject(i);

                                prof_owned_content.bundleId= obj.getString("bundle_id");
                                prof_owned_content.serviceId= obj.getString("service_id");
                                prof_owned_content.objectName= obj.getString("object_name");
                                prof_owned_content.expires= obj.getString("expires");
                                prof_owned_content.type= obj.getString("type");
                                prof_owned_content.isRenew= obj.getString("is_renew");
                                prof_owned_content.orderId = obj.getString("orderid");
                                prof_owned_content.disconnectTime = obj.getString("disconnect_time");
                                prof_owned_content.isDisconnect = obj.getString("is_disconnect");

                                // extraInfo is always set to empty text here.
                                prof_owned_content.extraInfo = "";

                                String service_id = obj.getString("service_id");
                                JSONObject infoObj= obj.getJSONObject("info");

                                // The type decides which catalogue tables are filled; an entry of
                                // any other type is still stored as owned content, with no
                                // catalogue rows.
                                if(prof_owned_content.type.equals("video"))
                                {
                                    JSONObject videoObj           = infoObj.getJSONObject("video");

                                    VideoItem videoItem= new VideoItem();

                                    videoItem.videoId= videoObj.getString("video_id");
                                    videoItem.videoName= videoObj.getString("video_name");
                                    videoItem.videoTitle= videoObj.getString("video_title");
                                    videoItem.videoDescription= videoObj.getString("video_description");
                                    videoItem.videoDuration= videoObj.getString("video_duration");
                                    videoItem.logo= videoObj.getString("logo");
                                    videoItem.serviceId= service_id;
                                    videoItem.price= videoObj.getString("video_price");
                                    videoItem.videoTrailer= videoObj.getString("video_trailer");
                                    videoItem.isTrailer= videoObj.getString("is_trailer");
                                    videoItem.status= videoObj.getString("status");
                                    videoItem.isHotNew= videoObj.getString("is_hotnew");
                                    videoItem.oldVideoPrice = videoObj.getString("old_video_price");

                                    videoItem.favId= videoObj.getString("fav_id");
                                    videoItem.isFav= videoObj.getString("is_fav");
                                    videoItem.logoBig= videoObj.getString("logo_big");

                                    videoItem.rating= videoObj.getString("rating");
                                    videoItem.duration = videoObj.getString("duration");

                                    Log.v("eeeeee","videooo11") ;

                                    // Videos are keyed as videoId + "_" + serviceId, for example
                                    // "17_5". Only missing videos are inserted and flagged
                                    // fromSearch "1"; existing rows are left as they are.
                                    if(videoDb.getVideoById(videoItem.videoId+"_"+ videoItem.serviceId) == null)
                                    {
                                        videoItem.fromSearch = "1";
                                        videoDb.insertVideo(videoItem);
                                        Log.v("From_Search", "if " +videoItem.fromSearch) ;
                                    }


                                    JSONObject servObj            = infoObj.getJSONObject("service");

                                    // The parent service is stored only when the reply gives it a
                                    // non-null service_id.
                                    if(!servObj.isNull("service_id"))
                                    {

                                        ServiceItem serviceItem = new ServiceItem();

                                        serviceItem.serviceId = servObj.getString("service_id");
                                        serviceItem.name = servObj.getString("service_name");
                                        serviceItem.description = servObj.getString("service_description");
                                        serviceItem.type = servObj.getString("service_type");
                                        serviceItem.logo = servObj.getString("logo");
                                        serviceItem.isPpm = servObj.getString("is_ppm");
                                        serviceItem.isPpv = servObj.getString("is_ppv");
                                        serviceItem.isFree = servObj.getString("is_free");
                                        serviceItem.status = servObj.getString("status");

                                        serviceItem.favId= servObj.getString("fav_id");
                                        serviceItem.isFav= servObj.getString("is_fav");
                                        serviceItem.logoBig = servObj.getString("logo_big");

                                        if(!servObj.isNull("service_price"))
                                        {
                                            serviceItem.servicePrice = servObj.getString("service_price");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = servObj.getString("is_movie");
                                        serviceItem.isOwnership = servObj.getString("is_ownership");

                                        serviceItem.isHotNew= servObj.getString("is_hotnew");

                                        serviceItem.isVideosParent = servObj.getString("is_videos_parent");
                                        serviceItem.serviceCategory = servObj.getString("service_categorie");



                                        if(serviceDao.getServiceById(serviceItem.serviceId) == null)
                                        {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                            Log.v("From_Search prof", "if " +serviceItem.fromSearch) ;
                                        }

                                        JSONArray priceArray = servObj.getJSONArray("prices");
                                        // Prices are replaced every time, even when the service
                                        // row already existed.
                                        priceDb.deletePricesForService(serviceItem.serviceId);

                                        for(int j=0; j<priceArray.length(); j++)
                                        {

                                            JSONObject price = priceArray.getJSONObject(j);

                                            ServicePrice servicePrice = new ServicePrice();
                                            servicePrice.serviceId = serviceItem.serviceId;
                                            servicePrice.balance = price.getString("balance");
                                            servicePrice.duration = price.getString("duration");
                                            servicePrice.disconnectTime = price.getString("disconnect_time");
                                            servicePrice.planModel = price.getString("plan_model");
                                            servicePrice.oldBalance = price.getString("old_balance");


                                            priceDb.insertPrice(servicePrice);
                                        }

                                    }

                                }
                                else if(prof_owned_content.type.equals("service") || prof_owned_content.type.equals("bundle"))
                                {

                                    if(prof_owned_content.type.equals("bundle"))
                                    {

                                        BundleItem bundle = new BundleItem();

                                        bundle.bundleId = infoObj.getString("bundle_id");
                                        bundle.name = infoObj.getString("bundle_name");
                                        bundle.description = infoObj.getString("bundle_description");
                                        bundle.logo = infoObj.getString("logo");
                                        bundle.status = infoObj.getString("status");
                                        bundle.isHotNew = infoObj.getString("is_hotnew");
                                        bundle.logoBig = infoObj.getString("logo_big");

                                        if(bundleDao.getBundleById(bundle.bundleId) == null)
                                        {
                                            bundle.fromSearch = "1";
                                            bundleDao.saveBundle(bundle);
                                            Log.v("From_Search profile", "if " +bundle.fromSearch) ;

                                        }


                                        // The bundle's prices are replaced on every load, even
                                        // when the bundle row already existed.
                                        JSONArray priceArray = infoObj.getJSONArray("prices");
                                        priceDao.deleteByBundle(bundle.bundleId);

                                        for(int j=0; j<priceArray.length(); j++)
                                        {
                                            BundlePrice bundlePrice= new BundlePrice();

                                            bundlePrice.balance = priceArray.getJSONObject(j).getString("balance");
                                            bundlePrice.duration= priceArray.getJSONObject(j).getString("duration");
                                            bundlePrice.disconnectTime= priceArray.getJSONObject(j).getString("disconnect_time");
                                            bundlePrice.planModel= priceArray.getJSONObject(j).getString("plan_model");
                                            bundlePrice.oldBalance= priceArray.getJSONObject(j).getString("old_balance");

                                            // double_play is optional and stays unset when missing
                                            // or null.
                                            if(!priceArray.getJSONObject(j).isNull("double_play"))
                                            {
                                                bundlePrice.doublePlay= priceArray.getJSONObject(j).getString("double_play");
                                            }

                                            bundlePrice.bundleId= bundle.bundleId;

                                            priceDao.insert(bundlePrice);
                                        }
                                    }
                                    else if(infoObj.getString("service_type").equals("live"))
                                    {
                                        Log.v("live","12") ;

                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = infoObj.getString("service_id");
                                        serviceItem.name = infoObj.getString("service_name");
                                        serviceItem.description = infoObj.getString("service_description");
                                        serviceItem.type = infoObj.getString("service_type");
                                        serviceItem.logo = infoObj.getString("logo");

                                        serviceItem.isPpm = infoObj.getString("is_ppm");
                                        serviceItem.isPpv = infoObj.getString("is_ppv");
                                        serviceItem.isFree = infoObj.getString("is_free");
                                        serviceItem.status = infoObj.getString("status");

                                        serviceItem.favId= infoObj.getString("fav_id");
                                        serviceItem.isFav= infoObj.getString("is_fav");
                                        serviceItem.logoBig = infoObj.getString("logo_big");

                                        if(!infoObj.isNull("service_price"))
                                        {
                                            serviceItem.servicePrice = infoObj.getString("service_price");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = infoObj.getString("is_movie");
                                        serviceItem.isOwnership = infoObj.getString("is_ownership");

                                        serviceItem.isHotNew= infoObj.getString("is_hotnew");

                                        serviceItem.isVideosParent = infoObj.getString("is_videos_parent");
                                        serviceItem.serviceCategory = infoObj.getString("service_categorie");

                                        if(serviceDao.getServiceById(serviceItem.serviceId) == null)
                                        {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                            Log.v("From_Search profile", "if " +serviceItem.fromSearch) ;
                                        }


                                        JSONArray priceArray = infoObj.getJSONArray("prices");
                                        priceDb.deletePricesForService(serviceItem.serviceId);

                                        for(int j=0; j<priceArray.length(); j++)
                                        {

                                            JSONObject price = priceArray.getJSONObject(j);

                                            ServicePrice servicePrice = new ServicePrice();
                                            servicePrice.serviceId = serviceItem.serviceId;
                                            servicePrice.balance = price.getString("balance");
                                            servicePrice.duration = price.getString("duration");
                                            servicePrice.disconnectTime = price.getString("disconnect_time");
                                            servicePrice.planModel = price.getString("plan_model");
                                            servicePrice.oldBalance = price.getString("old_balance");

                                            priceDb.insertPrice(servicePrice);
                                        }
                                    }
                                    else if(infoObj.getString("service_type").equals("vod"))
                                    {
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = infoObj.getString("service_id");
                                        serviceItem.name = infoObj.getString("service_name");
                                        serviceItem.description = infoObj.getString("service_description");
                                        serviceItem.type = infoObj.getString("service_type");
                                        serviceItem.logo = infoObj.getString("logo");

                                        serviceItem.isPpm = infoObj.getString("is_ppm");
                                        serviceItem.isPpv = infoObj.getString("is_ppv");
                                        serviceItem.isFree = infoObj.getString("is_free");
                                        serviceItem.status = infoObj.getString("status");

                                        serviceItem.favId= infoObj.getString("fav_id");
                                        serviceItem.isFav= infoObj.getString("is_fav");
                                        serviceItem.logoBig = infoObj.getString("logo_big");

                                        if(!infoObj.isNull("service_price"))
                                        {
                                            serviceItem.servicePrice = infoObj.getString("service_price");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = infoObj.getString("is_movie");
                                        serviceItem.isOwnership = infoObj.getString("is_ownership");

                                        serviceItem.isHotNew= infoObj.getString("is_hotnew");

                                        serviceItem.isVideosParent = infoObj.getString("is_videos_parent");
                                        serviceItem.serviceCategory = infoObj.getString("service_categorie");

                                        if(serviceDao.getServiceById(serviceItem.serviceId) == null)
                                        {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                            Log.v("From_Search profile", "if " +serviceItem.fromSearch) ;
                                        }

                                        JSONArray priceArray = infoObj.getJSONArray("prices");
                                        priceDb.deletePricesForService(serviceItem.serviceId);

                                        for(int j=0; j<priceArray.length(); j++)
                                        {

                                            JSONObject price = priceArray.getJSONObject(j);

                                            ServicePrice servicePrice = new ServicePrice();
                                            servicePrice.serviceId = serviceItem.serviceId;
                                            servicePrice.balance = price.getString("balance");
                                            servicePrice.duration = price.getString("duration");
                                            servicePrice.disconnectTime = price.getString("disconnect_time");
                                            servicePrice.planModel = price.getString("plan_model");
                                            servicePrice.oldBalance = price.getString("old_balance");

                                            priceDb.insertPrice(servicePrice);
                                        }
                                    }

                                }

                                // The owned row is inserted last, so a parse failure earlier in
                                // the entry skips it.
                                ownedContentDao.insert (prof_owned_content);
                                }
                                catch (Exception ex)
                                {
                                    Log.e("profile Async", "Error!", ex);
                                }
                                finally
                                {
                                    videoDb.close();
                                    priceDb.close();
                                    serviceDao.close();
                                    bundleDao.close();
                                    priceDao.close();
                                }

                            }

                            ownedContentDao.close();

                            // The list is rebuilt only after every entry has been stored.
                            loadListData();
                        }
                    }

                }else if (responseCode ==  401)
                {
                    //not authorized
                    if (refreshing)
                    {
                        // A 401 stops the refresh and asks the user to log out.
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    }

                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }
                else if((responseCode ==  400) || (responseCode ==  500) ) {

                    if (refreshing)
                    {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    }

                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));

                } else {

                    // Any other code, including 0 after a failed request, shows the not-connected
                    // dialog.
                    if (refreshing)
                    {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    }

                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            }
            catch (Exception ex)
            {
                Log.e("profile Async", "Error!", ex);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so prefs is ready when the background
            // work reads it.
            prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, android.content.Context.MODE_PRIVATE);
            Log.v("OnPre", "2") ;
            // The loading dialog created here is dismissed at the start of onPostExecute.
            progressDialog = AppDialogs.createSafeLoadingDialog(getActivity());


        }
    }
}
