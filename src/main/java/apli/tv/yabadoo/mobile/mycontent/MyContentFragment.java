/*
 * Shows the signed-in user's owned content as an expandable list, grouped into bundles, live
 * channels, VOD services, videos and packages. On creation, and on each swipe refresh,
 * ProfileSyncTask posts the stored auth value to the profile endpoint in the background. Back on
 * the UI thread it rewrites the local device, owned-content, service, price, bundle, video and
 * package tables from the JSON reply, then calls reloadContent. reloadContent reads those tables
 * back into the shared groups list and contentMap and hands them to MyContentAdapter. Renewal
 * changes go through onResult or submitOrderIds, which run SubscriptionRenewTask and, on success,
 * update the stored renewal flag before reloading locally or syncing again.
 */
package apli.tv.yabadoo.mobile.mycontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.OwnedContentDao;
import apli.tv.yabadoo.database.DeviceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.servercalls.SubscriptionRenewTask;
import apli.tv.yabadoo.servercalls.ResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.BundleItem;
import models.BundlePrice;
import models.Device;
import models.GroupItem;
import models.OwnedContent;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener passed to MyContentAdapter and as the ResponseListener for the
 * SubscriptionRenewTask that onResult starts, so renewal results from that path come back through
 * onResponse below.
 */
public class MyContentFragment extends Fragment  implements ResponseListener, ResultListener {

    /**
     * Its animation starts in onCreateView, and it is hidden at the start of every onPostExecute,
     * whatever the response code; if no sync task runs, this code does not hide it.
     */
    ImageView loadingImage;
    /**
     * Set true by each onPostExecute and reset to false by onResponse; reloadContent expands every
     * group only while it is true, so a reload triggered from onResponse leaves the groups
     * collapsed.
     */
    boolean dataLoaded = false;
    ExpandableListView expandableListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Keyed by group type code "0" to "4", each value being the rows a DAO returned for that
     * category; a key is present only when its category had at least one row, so its keys always
     * match the types in groups.
     */
    HashMap<String, ArrayList<Object[]>> contentMap = new HashMap<String, ArrayList<Object[]>>();
    /**
     * Built in fixed category order; the index of an entry here is the group position the
     * ExpandableListView reports, which the child click handler uses to look up the group's type.
     */
    ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
    /**
     * Created in onCreateView; onResponse and reloadContent both call into it, so neither may run
     * before the view has been created.
     */
    MyContentAdapter adapter;
    /**
     * Loaded in onCreateView and written by submitOrderIds; ProfileSyncTask keeps its own
     * preferences field, which hides this one inside the task.
     */
    SharedPreferences preferences;
    /**
     * Set by the swipe listener before a sync starts; each response-code branch of onPostExecute
     * clears it and stops the swipe spinner, so a sync started in any other way leaves the spinner
     * alone.
     */
    boolean isRefreshing = false;
    /**
     * Filled from the clicked row's service_id TextView; openChannel reads this field rather than
     * taking a parameter, so it must be set before openChannel is called.
     */
    String selectedServiceId = "";


    /**
     * Static, so all instances share it; each successful sync sets it from msg.current_datetime
     * before the owned-content loop, where package expiry is compared against it using the pattern
     * yyyy-MM-dd HH:mm:ss.
     */
    public static String currentDatetime = "";

    /**
     * Made visible by onPostExecute when the server's owned_content array is empty.
     */
    LinearLayout noContentLayout;


    /**
     * Holds SystemClock.elapsedRealtime milliseconds of the last accepted child click; for
     * example, after a click at 5000, one at 5600 (600 apart) is ignored and one at 6100 (1100
     * apart) is accepted.
     */
    private long lastClickTime = 0;//use to prevent double click

    String selectedValue;
    @Override
    public void onResult(String serviceid,String serviceName, String selected) {
        selectedValue = selected;
        new SubscriptionRenewTask(getActivity(),this).execute(serviceid,serviceName);
        Log.v("OnSwitchSelected","2");
    }


    /**
     * Acts only on replies tagged SUBSCRIPTION_RENEW_TAG. On 200 it reads orderid as a single
     * string, stores the new is_renew through updateRenewal, and rebuilds the list from the local
     * tables without another server call. A 401, 500 or 400 redraws the list from its unchanged
     * data and then shows the matching dialog. Any other code does nothing beyond resetting
     * dataLoaded.
     */
    @Override
    public void onResponse(String tag, int responseCode, String response) {
        if(tag.equals(SubscriptionRenewTask.SUBSCRIPTION_RENEW_TAG)){
            try {
                // Reset before any branch so that the reloadContent call on 200 does not expand
                // the groups.
                dataLoaded = false;
                Log.v("Ontaskcomp","ontaskcompleted");
                if(responseCode == 200) {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.v("Status 200", "Status 200");
                    Log.v("Status 200", "Status 200");
                    // getString throws a JSONException when orderid or is_renew is missing; the
                    // catch below only logs it, so neither the update nor the reload happens.
                    String orderid = jsonResponse.getString("orderid");
                    // Only orderId and isRenew are filled in; updateRenewal receives nothing else
                    // from this object.
                    OwnedContent ownedContent = new OwnedContent();
                    ownedContent.orderId = orderid;
                    ownedContent.isRenew = jsonResponse.getString("is_renew");
                    OwnedContentDao ownedContentDao = new OwnedContentDao(getActivity());
                    ownedContentDao.open();
                    ownedContentDao.updateRenewal(ownedContent);
                    // reloadContent clears both collections again itself, so these calls only
                    // empty them a little earlier.
                    contentMap.clear();
                    groups.clear();
                    reloadContent();
                    // The DAO stays open while reloadContent runs and is closed only afterwards.
                    ownedContentDao.close();
                } else if (responseCode == 401) {
                    // Redraws rows from the unchanged groups and contentMap, so the list again
                    // shows the stored renewal state before the dialog appears.
                    adapter.notifyDataSetChanged();
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }else if (responseCode == 500) {
                    adapter.notifyDataSetChanged();
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 400) {
                    adapter.notifyDataSetChanged();
                    AppDialogs.showConfirmationDialog(getActivity(),getResources().getString(R.string.autorenew_title_error),
                            getResources().getString(R.string.autorenew_subtitle_error));
                }
            }
            catch (Exception er) {
                Log.e("profile Async", "Error!", er);
            }
        }
    }

    /**
     * Rebuilds groups and contentMap from the local tables. A group is added only when its query
     * returns rows, in the fixed order bundles "0", live services "1", VOD services "2", videos
     * "3", packages "4". For example, with only channels and videos owned, groups holds types "1"
     * and "3" at positions 0 and 1, and contentMap holds the keys "1" and "3". The result is
     * pushed to the adapter, and the groups are expanded when dataLoaded is true.
     */
    void reloadContent(){

        BundleDao bundleDao = new BundleDao(getActivity());
        ServiceDao serviceDao = new ServiceDao(getActivity());
        VideoDatabase videoDatabase = new VideoDatabase(getActivity());
        VodPackageDao vodPackageDao = new VodPackageDao(getActivity());

        // All four stores are opened before the first query and closed together after the last
        // one.
        serviceDao.open();
        bundleDao.open();
        videoDatabase.open();
        vodPackageDao.open();

        // Clearing here makes the method produce the same result whatever the collections held
        // before, even though some callers also clear them.
        groups.clear();
        contentMap.clear();

        ArrayList<Object[]> bundleItems = bundleDao.getOwnedBundles();
        // An empty category adds no group, so group positions shift; this is why the click handler
        // finds a group's type through groups.get(position).type rather than from the position
        // itself.
        if (bundleItems.size() > 0) {
            GroupItem groupItem = new GroupItem();
            // Type codes are strings and are compared with equals in the child click handler, so
            // these literals must stay in step with those checks.
            groupItem.type = "0";
            groupItem.title = getResources().getString(R.string.bundles);
            groups.add(groupItem);
            Log.v("Bundles Size)", " " + bundleItems.size());
            contentMap.put(groupItem.type, bundleItems);
        }

        // Live and VOD services both come from ServiceDao but through separate queries; the click
        // handler treats groups "1" and "2" alike and branches on the service's own type field
        // instead.
        ArrayList<Object[]> services = serviceDao.getLiveOwnedContent();

        if (services.size() > 0) {
            GroupItem groupItem = new GroupItem();
            groupItem.type = "1";
            groupItem.title = getResources().getString(R.string.channel);
            groups.add(groupItem);
            Log.v("Channels Size)", " " + services.size());
            contentMap.put(groupItem.type, services);
        }

        ArrayList<Object[]> services_vod = serviceDao.getOwnedVods();

        if (services_vod.size() > 0) {
            GroupItem groupItem = new GroupItem();
            groupItem.type = "2";
            groupItem.title = getResources().getString(R.string.vod);
            groups.add(groupItem);
            Log.v("services_vod.size()", "services_vod.size(): " + services_vod.size());
            contentMap.put(groupItem.type, services_vod);
        }



        // Group "3" rows are looked up again by child position in the click handler, which relies
        // on this query returning the same order each time.
        ArrayList<Object[]> videos = videoDatabase.getOwnedVideos();
        Log.v("",""+videos.size());
        if (videos.size() > 0) {
            GroupItem groupItem = new GroupItem();
            groupItem.type = "3";
            groupItem.title = getResources().getString(R.string.videos);
            groups.add(groupItem);
            Log.v("videos.size()", "videos.size(): " + videos.size());
            contentMap.put(groupItem.type, videos);
        }

        // Group "4" rows come from the package table, which every successful sync empties and
        // refills.
        ArrayList<Object[]> packages = vodPackageDao.getPackagesWithOwnedContent();
        if (packages.size() > 0) {
            GroupItem groupItem = new GroupItem();
            groupItem.type = "4";
            groupItem.title = getResources().getString(R.string.packages);
            groups.add(groupItem);
            Log.v("packages Size)", " " + packages.size());
            contentMap.put(groupItem.type, packages);
        }

        // The stores are closed before the adapter update; by this point the rows are already held
        // in the lists.
        vodPackageDao.close();
        serviceDao.close();
        bundleDao.close();
        videoDatabase.close();
        // Passes this fragment again as the adapter's listener, along with the rebuilt
        // collections.
        adapter.updateData(groups,contentMap,this);
        // The loop bound is read from the adapter's group count on each pass; with three groups,
        // positions 0, 1 and 2 are expanded.
        if(dataLoaded) {
            for (int i =0; i< expandableListView.getExpandableListAdapter().getGroupCount(); i++){
                expandableListView.expandGroup(i);
            }
        }
    }

    /**
     * Overwritten for each id in the renewal reply processed by submitOrderIds, so afterwards it
     * holds the last id in that array.
     */
    String orderId;
    /**
     * Sends every locally stored order id, together with the service id, through
     * SubscriptionRenewTask using its own anonymous listener, not onResponse. On 200 it stores the
     * returned is_renew for each returned order id and in preferences, then runs a full
     * ProfileSyncTask so the server's state rewrites the local tables. Any exception while
     * building the request is swallowed by the outer catch, so no request is sent and nothing is
     * shown.
     */
    public  void submitOrderIds(String serviceid){
        Log.v("OnSwitchSelected","1");
        try {
            OwnedContentDao ownedContentDao = new OwnedContentDao(getActivity());
            ownedContentDao.open();
            // The DAO is read and closed before the request is built, so it is not held open
            // across the network call.
            ArrayList<OwnedContent> ownedContents = ownedContentDao.getAll();
            ownedContentDao.close();
            JSONArray jsonArray = new JSONArray();
            // For example, two stored rows with order ids A and B produce
            // [{"order_id":"A"},{"order_id":"B"}]; with no stored rows the array is [].
            for (int i = 0; i < ownedContents.size(); i++) {
                OwnedContent orders = ownedContents.get(i);
                JSONObject objOrder = new JSONObject();
                objOrder.put("order_id", orders.orderId);
                Log.v("orderid","orderid "+orders.orderId);
                jsonArray.put(objOrder);
            }
            // This listener does not check the tag, unlike the fragment's own onResponse.
            new SubscriptionRenewTask(getActivity(),new ResponseListener(){
                @Override
                public void onResponse(String tag, int responseCode, String response) {
                    try {
                        Log.v("Ontaskcomp","OnSwitchSelectedHeader");

                        // The body is parsed only for status 200, so an empty or non-JSON body
                        // on another status still reaches the dialog below.
                        if(responseCode == 200) {
                            JSONObject jsonResponse = new JSONObject(response);
                            // One OwnedContent instance is reused for every returned id; only
                            // orderId changes per pass, and every row gets the same top-level
                            // is_renew value.
                            OwnedContent ownedContent = new OwnedContent();
                            ownedContent.isRenew = jsonResponse.getString("is_renew");
                            // Here orderid must be a JSON array; in onResponse the same key is
                            // read as a single string.
                            JSONArray arraySubs = jsonResponse.getJSONArray("orderid");
                            for (int j=0;j<arraySubs.length();j++) {
                                orderId = arraySubs.getString(j);
                                ownedContent.orderId = orderId;
                                Log.v("OrderID", ""+ownedContent.orderId);
                                // A separate DAO is opened and closed for each returned order id.
                                OwnedContentDao ownedContentDao = new OwnedContentDao(getActivity());
                                ownedContentDao.open();
                                ownedContentDao.updateRenewal(ownedContent);
                                ownedContentDao.close();
                            }

                            // Stores the top-level is_renew under the same key in the app's shared
                            // preferences file.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("is_renew",jsonResponse.getString("is_renew"));
                            editor.apply();

                            // Emptied before the sync starts; onPostExecute clears them again on
                            // 200 and then refills them through reloadContent.
                            contentMap.clear();
                            groups.clear();

                            // isRefreshing is left unchanged here, so this sync stops the swipe
                            // spinner only if a swipe had already set the flag.
                            ProfileSyncTask profileSyncTask = new ProfileSyncTask();
                            profileSyncTask.execute();
                        }
                        else if (responseCode == 204 || responseCode == 400 || responseCode == 401 || responseCode == 500){
                            Log.v("Status","Status: "+responseCode);
                            AppDialogs.showConfirmationDialog(getActivity(),getResources().getString(R.string.autorenew_title_error),
                                    getResources().getString(R.string.autorenew_subtitle_error));
                        }

                    }
                    catch (Exception er) {
                        Log.e("profile Async", "Error!", er);
                    }
                }
            }).execute(serviceid,jsonArray.toString());
            Log.v("123",""+jsonArray.toString());
        }catch (Exception ignored){}

    }

    /**
     * Casts the host to MainActivity to set up the toolbar, so this fragment can only be hosted by
     * that activity. It then loads preferences, binds the views, starts the loading animation,
     * sets the refresh and click listeners, creates the adapter over the still-empty collections,
     * and starts the first sync when a network is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mycontent_fragment, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.textView1));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        // Must be set before any path that uses this field, such as submitOrderIds storing
        // is_renew.
        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName,
                Context.MODE_PRIVATE);


        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView1);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_linear_layout);
        loadingImage =(ImageView) view.findViewById(R.id.executing);
        // The animation keeps running until onPostExecute hides loadingImage.
        AppDialogs.startLoadingAnimation(getActivity(), loadingImage);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Marks isRefreshing before starting the task so that onPostExecute knows to stop the
        // spinner. When offline it stops the spinner at once and shows the not-connected dialog
        // instead.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            isRefreshing = true;
                            if (AppDialogs.isNetworkAvailable(getActivity())) {
                                    ProfileSyncTask profileSyncTask = new ProfileSyncTask();
                                    profileSyncTask.execute();
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                AppDialogs.showNotConnectedDialog(getActivity());
                            }

                        } catch (Exception er) {
                            // Log.v is given the exception message, which may be null.
                            Log.v("setOnUpdateTask", er.getMessage());
                        }
                    }
                }
        );

        // The adapter starts with the groups and contentMap fields while they are empty;
        // reloadContent later passes it the refilled data through updateData.
        adapter = new MyContentAdapter(getActivity(), groups, contentMap,this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // A click counts only when more than 1000 ms have passed since the last accepted
                // one; rejected clicks do not update lastClickTime, so repeated taps cannot push
                // the window forward.
                if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Every child row must contain a TextView with id service_id holding the
                    // item's own id: a bundle id, a service id or a video id, depending on the
                    // group.
                    TextView serviceTextView = (TextView) view.findViewById(R.id.service_id);
                    selectedServiceId = serviceTextView.getText().toString();
                    // Bundles open ShopBundlesDetailsActivity with the stored bundle's id; the
                    // local lookup must find the bundle for the intent to be built.
                    if (groups.get(groupPosition).type.equals("0")) {
                        BundleDao bundleDao = new BundleDao(getActivity());
                        bundleDao.open();
                        BundleItem bundleItem = bundleDao.getBundleById(selectedServiceId);
                        bundleDao.close();
                        Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("bundleid", bundleItem.bundleId);
                        intent.putExtras(b);
                        startActivity(intent);
                    }


                    // Groups "1" and "2" are handled alike: the stored service's type decides
                    // whether a live channel is played through openChannel or a VOD service opens
                    // DisplayVODServiceDetails. When no service is found, the click does nothing.
                    if (groups.get(groupPosition).type.equals("1") || groups.get(groupPosition).type.equals("2")) {
                        ServiceDao serviceDao = new ServiceDao(getActivity());
                        serviceDao.open();
                        ServiceItem serviceItem = serviceDao.getServiceById(selectedServiceId);
                        if (serviceItem != null) {
                            if (serviceItem.type.equals("live")) {
                                openChannel();
                            } else if (serviceItem.type.equals("vod")) {
                                Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid", serviceItem.serviceId);
                                intent.putExtras(b);
                                startActivity(intent);
                            }

                        }
                        serviceDao.close();
                    }


                    // Videos are fetched again and the row at childPosition supplies the service
                    // id, while the clicked TextView supplies the video id; this pairing is
                    // correct only if getOwnedVideos returns rows in the order the list shows
                    // them.
                    if (groups.get(groupPosition).type.equals("3")) {
                        try {
                            VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                            videoDatabase.open();
                            ArrayList<Object[]> ownedVideos = videoDatabase.getOwnedVideos();

                            // The first element of each owned-video row is expected to be a
                            // VideoItem; a different type or a short list throws, and the
                            // exception is logged below.
                            models.VideoItem videoItem = (models.VideoItem) ownedVideos.get(childPosition)[0];

                            Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                            Bundle b = new Bundle();
                            b.putString("serviceid", videoItem.serviceId);
                            b.putString("videoid", selectedServiceId);
                            intent.putExtras(b);
                            startActivity(intent);
                            videoDatabase.close();
                        }catch (Exception er){
                            Log.v("Exception",""+er.getMessage());
                        }
                    }

                    // Package rows only log; they open nothing.
                    if (groups.get(groupPosition).type.equals("4")) {
                        Log.v("Packages","Packages");
                    }

                }
                // Returning false reports the click as not consumed to ExpandableListView,
                // including throttled clicks.
                return false;
            }
        });
        // The first sync runs only when a network is reported; otherwise the dialog appears and no
        // task is started.
        if (AppDialogs.isNetworkAvailable(getActivity())) {
            ProfileSyncTask profileSyncTask = new ProfileSyncTask();
            profileSyncTask.execute();
        } else {
            AppDialogs.showNotConnectedDialog(getActivity());
        }
        return view;
    }

    /**
     * Looks up the service again by selectedServiceId and passes its isRadio value to
     * AppDialogs.openPlayerForServiceType; the lookup has to succeed because isRadio is read from
     * the result.
     */
    void openChannel() {
        ServiceDao serviceDao = new ServiceDao(getActivity());
        serviceDao.open();
        ServiceItem serviceItem = serviceDao.getServiceById(selectedServiceId);
        serviceDao.close();
        AppDialogs.openPlayerForServiceType(getActivity(), selectedServiceId, false, serviceItem.isRadio);
    }


    /**
     * A non-static inner task, so onPostExecute works directly on the fragment's groups,
     * contentMap, views and adapter. doInBackground makes only the HTTP request, while
     * onPostExecute does all the parsing and database writes on the UI thread. Execute arguments
     * are not read.
     */
    class ProfileSyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays "" when the request fails before the body is read; responseCode stays 0 when it
         * fails before a status arrives, which sends onPostExecute to its final not-connected
         * branch.
         */
        String responseBody = "";
        Activity activity;
        SharedPreferences preferences;
        int responseCode = 0;
        String extraOne ="", extraTwo="";

        public ProfileSyncTask() {
        }

        /**
         * Keeps the two extra strings; the flag argument is not stored.
         */
        public ProfileSyncTask(boolean flag, String extraOne, String extraTwo) {
            this.extraOne = extraOne;
            this.extraTwo = extraTwo;
        }

        /**
         * Posts a form body to the URL built from the stored API base plus
         * AppConfig.UserProfileEndpointPath and captures the status code and body text for
         * onPostExecute. The body holds auth=<value> when an auth value is stored and is empty
         * otherwise. Every exception is only logged, leaving whatever responseCode and
         * responseBody had been set before the failure.
         */
        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                String authentication = preferences.getString("auth", "");
                // With no stored base URL the string has no scheme, so new URL throws
                // MalformedURLException, which is caught, and responseCode stays 0.
                String apiURL = preferences.getString(AppConfig.ApiUrlKey, "") +
                        AppConfig.UserProfileEndpointPath;

                URL url = new URL(apiURL);
                Map<String, Object> newParams = new LinkedHashMap<>();
                // An empty stored auth value leaves the map empty, so an empty body is posted.
                if(!authentication.equals("")) {
                    newParams.put("auth", authentication);
                }

                StringBuilder postData = new StringBuilder();
                // Pairs are URL-encoded as UTF-8 and joined with '&'; for example, an auth value
                // of "a b" becomes auth=a+b because URLEncoder turns spaces into '+'.
                for (Map.Entry<String, Object> param : newParams.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");

                connection = (HttpURLConnection) url.openConnection();
                // The same AppConfig.LongIntervalMs limit applies to connecting and to each read;
                // a timeout throws into the catch below.
                connection.setConnectTimeout(AppConfig.LongIntervalMs);
                connection.setReadTimeout(AppConfig.LongIntervalMs);
                connection.setRequestMethod("POST");
                // Output has to be enabled before getOutputStream is called, and obtaining that
                // stream already opens the connection, so the later connect call changes nothing.
                connection.setDoOutput(true);
                connection.getOutputStream().write(postDataBytes);

                connection.connect();

                // Reading the code completes the exchange; from here responseCode is set even if
                // reading the body fails.
                responseCode = connection.getResponseCode();
                StringBuffer sb = new StringBuffer();
                BufferedInputStream in = null;


                // A 200 response is read from the input stream and any other status from the error
                // stream; if the error stream is null, reading throws, the body stays "", and the
                // code set above still drives onPostExecute.
                if (responseCode == HttpURLConnection.HTTP_OK ) {
                    in = new BufferedInputStream(connection.getInputStream());
                } else {
                    in = new BufferedInputStream(connection.getErrorStream());
                }


                BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so the body is joined onto one line; JSON parsing is
                // not affected.
                while ((line = bf.readLine()) != null) {
                    sb.append(line);
                }
                responseBody = sb.toString();
                Log.v("profile Response",responseBody);

            } catch (Exception er) {
                Log.e("profile Async", "Error!", er);

            } finally {
                // Runs whether or not the request succeeded.
                if (connection != null) connection.disconnect();
            }
            return null;
        }


        /**
         * Runs on the UI thread after the request. On 200 it clears the lists, stops the spinner,
         * and requires a non-empty body with a non-null status. It then replaces the device,
         * owned-content and package tables, refreshes prices, inserts services, videos and bundles
         * that are not yet stored, and rebuilds the list. 401, 400/500 and every other code,
         * including 0 from a failed request, each stop the spinner and show their own dialog.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // Set before any branch, so the next reloadContent expands the groups even after
                // an error response.
                dataLoaded = true;
                loadingImage.setVisibility(View.GONE);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    contentMap.clear();
                    groups.clear();
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // An empty body or a null status returns here with groups and contentMap
                    // already emptied and without calling reloadContent.
                    if (responseBody.equals(""))
                        return;
                    JSONObject jsonObj = new JSONObject(responseBody);
                    // isNull is true both when status is missing and when it is JSON null.
                    if (jsonObj.isNull("status"))
                        return;



                    // When CarrierBillingFlag is "1", balance and expiry are not stored; otherwise
                    // msg.user_account must hold both keys, or the outer catch ends the whole sync
                    // here.
                    if(!AppConfig.CarrierBillingFlag.equals("1")){
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("balance", jsonObj.getJSONObject("msg").getJSONObject("user_account").getString("balance"));
                        editor.putString("expirydate",jsonObj.getJSONObject("msg").getJSONObject("user_account").getString("expires"));
                        editor.apply();
                    }
                    // The device table is replaced only when owned_devices is present and not
                    // null; deleteAll runs first, so afterwards the table holds exactly the
                    // devices listed in the reply.
                    if(!jsonObj.getJSONObject("msg").isNull("owned_devices")) {
                        JSONArray jsonArray = jsonObj.getJSONObject("msg").getJSONArray("owned_devices");
                        DeviceDatabase deviceDatabase = new DeviceDatabase(getActivity());
                        deviceDatabase.open();
                        deviceDatabase.deleteAll();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_devices = jsonArray.getJSONObject(i);
                            Device device = new Device();
                            // Each of the six device keys is required; a missing one throws to the
                            // outer catch and ends the rest of the sync.
                            device.deviceId = jsonObject_devices.getString("device_id");
                            device.deviceType = jsonObject_devices.getString("device_type");
                            device.platform = jsonObject_devices.getString("device_os");
                            device.deviceOsVersion = jsonObject_devices.getString("device_osversion");
                            device.appVersion = jsonObject_devices.getString("device_appversion");
                            device.activeDevice = jsonObject_devices.getString("active_device");
                            deviceDatabase.insertDevice(device);
                        }
                        deviceDatabase.close();
                    }
                    // Must be set before the owned-content loop, because the package branch parses
                    // it for every package entry.
                    currentDatetime = jsonObj.getJSONObject("msg").getString("current_datetime");
                    currentDatetime = currentDatetime.toString();

                    Log.v("date",""+currentDatetime);
                    // owned_content is required; without it getJSONArray throws to the outer catch
                    // before any local table is cleared.
                    JSONArray jsonArray = jsonObj.getJSONObject("msg").getJSONArray("owned_content");
                    OwnedContentDao ownedContentDao = new OwnedContentDao(getActivity());
                    ownedContentDao.open();
                    // The table is emptied before the loop and each entry is inserted again only
                    // at the end of its own iteration, so an entry whose parsing throws disappears
                    // from the table.
                    ownedContentDao.deleteAll();

                    VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                    ServiceDao serviceDao = new ServiceDao(getActivity());
                    PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                    VodPackageDao vodPackageDao = new VodPackageDao(getActivity());
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(getActivity());

                    // All stores used in the loop are opened here and closed together after the
                    // vod_packages section.
                    priceDatabase.open();
                    serviceDao.open();
                    videoDatabase.open();
                    vodPackageDao.open();
                    vodPackageTypeDao.open();


                    BundleDao bundleDao = new BundleDao(getActivity());
                    BundlePriceDao bundlePriceDao = new BundlePriceDao(getActivity());
                    bundleDao.open();
                    bundlePriceDao.open();

                    // Package and package-type tables are fully rebuilt from this reply, whereas
                    // services, videos and bundles are only added when missing and are never
                    // deleted here.
                    vodPackageTypeDao.deleteAllPackageTypes();
                    vodPackageDao.deleteAllPackages();
                    // The size is computed and discarded.
                    vodPackageDao.getAllPackages().size();

                    // Each entry has its own try, so a bad entry is logged and skipped while the
                    // rest still load.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            OwnedContent ownedContent = new OwnedContent();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every entry must carry bundle_id, service_id, object_name, expires,
                            // type, is_renew, orderid, disconnect_time, is_disconnect and info; a
                            // missing one skips the entry.
                            ownedContent.bundleId = jsonObject.getString("bundle_id");
                            ownedContent.serviceId = jsonObject.getString("service_id");

                            if(!jsonObject.isNull("pkg_id_fk"))
                                ownedContent.packageId = jsonObject.getString("pkg_id_fk");

                            // A missing or null one_time is stored as "0".
                            if(jsonObject.isNull("one_time"))
                                ownedContent.oneTime = "0";
                            else
                                ownedContent.oneTime = jsonObject.getString("one_time");

                            ownedContent.objectName = jsonObject.getString("object_name");
                            ownedContent.expires = jsonObject.getString("expires");
                            ownedContent.type = jsonObject.getString("type");
                            ownedContent.isRenew = jsonObject.getString("is_renew");
                            ownedContent.orderId = jsonObject.getString("orderid");
                            ownedContent.disconnectTime = jsonObject.getString("disconnect_time");
                            ownedContent.isDisconnect = jsonObject.getString("is_disconnect");
                            // customData is always stored as an empty string from this response.
                            ownedContent.customData = "";


                            String service_id = jsonObject.getString("service_id");
                            JSONObject jsonObject_info = jsonObject.getJSONObject("info");

                            // Branches on the entry type: video, service, bundle or package; any
                            // other type only gets its ownedContent row.
                            if (ownedContent.type.equals("video")) {
                                JSONObject jsonObj_video = jsonObject_info.getJSONObject("video");
                                VideoItem videoItem = new VideoItem();
                                videoItem.videoId = jsonObj_video.getString("video_id");
                                videoItem.videoName = jsonObj_video.getString("video_name");
                                videoItem.videoTitle = jsonObj_video.getString("video_title");
                                videoItem.videoDescription = jsonObj_video.getString("video_description");
                                videoItem.videoDuration = jsonObj_video.getString("video_duration");
                                videoItem.logo = jsonObj_video.getString("logo");
                                videoItem.serviceId = service_id;
                                videoItem.price = jsonObj_video.getString("video_price");
                                videoItem.videoTrailer = jsonObj_video.getString("video_trailer");
                                videoItem.isTrailer = jsonObj_video.getString("is_trailer");
                                videoItem.status = jsonObj_video.getString("status");
                                videoItem.isHotNew = jsonObj_video.getString("is_hotnew");
                                videoItem.oldVideoPrice = jsonObj_video.getString("old_video_price");
                                videoItem.favId = jsonObj_video.getString("fav_id");
                                videoItem.isFav = jsonObj_video.getString("is_fav");
                                videoItem.logoBig = jsonObj_video.getString("logo_big");
                                videoItem.rating = jsonObj_video.getString("rating");
                                videoItem.duration = jsonObj_video.getString("duration");

                                if(!jsonObj_video.isNull("is_bookmark"))
                                    videoItem.isBookmark = jsonObj_video.getString("is_bookmark");

                                if(!jsonObj_video.isNull("is_movie"))
                                    videoItem.isMovie = jsonObj_video.getString("is_movie");

                                if(!jsonObj_video.isNull("pk_id"))
                                    videoItem.pkId = jsonObj_video.getString("pk_id");


                                // meta_data holds JSON as a string, so it is parsed a second time;
                                // each of its keys is optional.
                                if(!jsonObj_video.isNull("meta_data")){
                                    videoItem.metaData = jsonObj_video.getString("meta_data");
                                    JSONObject obj_metadata = new JSONObject(videoItem.metaData);
                                    if(!obj_metadata.isNull("writers")) {
                                        videoItem.writers = obj_metadata.getString("writers");
                                        Log.v("writers",""+videoItem.writers);
                                    }
                                    if(!obj_metadata.isNull("release_date")) {
                                        videoItem.releaseDate = obj_metadata.getString("release_date");
                                        Log.v("release_date",""+videoItem.releaseDate);
                                    }

                                    if(!obj_metadata.isNull("cast")) {
                                        videoItem.cast = obj_metadata.getString("cast");
                                        Log.v("cast",""+videoItem.cast);
                                    }


                                    if(!obj_metadata.isNull("genres")) {
                                        videoItem.genres = obj_metadata.getString("genres");
                                        Log.v("genres",""+videoItem.genres);
                                    }

                                    if(!obj_metadata.isNull("vote_average")) {
                                        videoItem.voteAverage = obj_metadata.getString("vote_average");
                                        Log.v("vote_average",""+videoItem.voteAverage);
                                    }

                                    if(!obj_metadata.isNull("directors")) {
                                        videoItem.directors = obj_metadata.getString("directors");
                                        Log.v("directors",""+videoItem.directors);
                                    }


                                }



                                // Videos are keyed by video id and service id joined with "_";
                                // video 12 in service 7 gives "12_7". An existing row is not
                                // updated; only a missing one is inserted, with fromSearch set to
                                // "1".
                                VideoItem existingVideo = videoDatabase.getVideoById(videoItem.videoId+"_"+videoItem.serviceId);
                                if (existingVideo == null) {
                                    videoItem.fromSearch = "1";
                                    videoDatabase.insertVideo(videoItem);
                                }


                                // Video entries must contain info.service; the parent service is
                                // stored only when its service_id is present and not null.
                                JSONObject jsonObj_service = jsonObject_info.getJSONObject("service");
                                if (!jsonObj_service.isNull("service_id")) {
                                    ServiceItem serviceItem = new ServiceItem();
                                    serviceItem.serviceId = jsonObj_service.getString("service_id");
                                    serviceItem.name = jsonObj_service.getString("service_name");
                                    serviceItem.description = jsonObj_service.getString("service_description");
                                    serviceItem.type = jsonObj_service.getString("service_type");
                                    serviceItem.logo = jsonObj_service.getString("logo");
                                    serviceItem.isPpm = jsonObj_service.getString("is_ppm");
                                    serviceItem.isPpv = jsonObj_service.getString("is_ppv");
                                    serviceItem.isFree = jsonObj_service.getString("is_free");
                                    serviceItem.status = jsonObj_service.getString("status");
                                    serviceItem.favId = jsonObj_service.getString("fav_id");
                                    serviceItem.isFav = jsonObj_service.getString("is_fav");
                                    serviceItem.logoBig = jsonObj_service.getString("logo_big");
                                    if(!jsonObj_service.isNull("service_price"))
                                    serviceItem.servicePrice = jsonObj_service.getString("service_price");
                                    if(!jsonObj_service.isNull("is_bookmark"))
                                        serviceItem.isBookmark = jsonObj_service.getString("is_bookmark");
                                    if(!jsonObj_service.isNull("radio_url"))
                                        serviceItem.radioUrl = jsonObj_service.getString("radio_url");
                                    if(!jsonObj_service.isNull("is_radio"))
                                        serviceItem.isRadio = jsonObj_service.getString("is_radio");
                                    // link is always stored empty from this response.
                                    serviceItem.link = "";
                                    serviceItem.isMovie = jsonObj_service.getString("is_movie");
                                    serviceItem.isOwnership = jsonObj_service.getString("is_ownership");
                                    serviceItem.isHotNew = jsonObj_service.getString("is_hotnew");
                                    serviceItem.isVideosParent = jsonObj_service.getString("is_videos_parent");
                                    serviceItem.serviceCategory = jsonObj_service.getString("service_categorie");


                                    if(!jsonObj_service.isNull("meta_data")){
                                        serviceItem.metaData = jsonObj_service.getString("meta_data");
                                        JSONObject obj_metadata = new JSONObject(serviceItem.metaData);
                                        if(!obj_metadata.isNull("number_of_seasons")) {
                                            serviceItem.numberOfSeasons = obj_metadata.getString("number_of_seasons");
                                            Log.v("number_of_seasons",""+serviceItem.numberOfSeasons);
                                        }

                                        if(!obj_metadata.isNull("cast")) {
                                            serviceItem.cast = obj_metadata.getString("cast");
                                            Log.v("cast",""+serviceItem.cast);
                                        }

                                        if(!obj_metadata.isNull("release_date")) {
                                            serviceItem.releaseDate = obj_metadata.getString("release_date");
                                            Log.v("release_date",""+serviceItem.releaseDate);
                                        }

                                        if(!obj_metadata.isNull("created_by")) {
                                            serviceItem.createdBy = obj_metadata.getString("created_by");
                                            Log.v("created_by",""+serviceItem.createdBy);
                                        }

                                        if(!obj_metadata.isNull("genres")) {
                                            serviceItem.genres = obj_metadata.getString("genres");
                                            Log.v("genres",""+serviceItem.genres);
                                        }

                                        if(!obj_metadata.isNull("vote_average")) {
                                            serviceItem.voteAverage = obj_metadata.getString("vote_average");
                                            Log.v("vote_average",""+serviceItem.voteAverage);
                                        }

                                    }


                                    // The service row is inserted only when absent, so an existing
                                    // row keeps its stored fields.
                                    if (serviceDao.getServiceById(serviceItem.serviceId) == null) {
                                        serviceItem.fromSearch = "1";
                                        serviceDao.insertService(serviceItem);
                                    }
                                    // prices is required whenever service_id is present; the
                                    // stored prices for that service are deleted and rewritten
                                    // from this array, so they track the reply even when the
                                    // service row already existed.
                                    JSONArray jsonArray2 = jsonObj_service.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(serviceItem.serviceId);
                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                        JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                                        ServicePrice servicePrice = new ServicePrice();
                                        servicePrice.serviceId = serviceItem.serviceId;
                                        servicePrice.balance = jsonObject1.getString("balance");
                                        servicePrice.duration = jsonObject1.getString("duration");
                                        servicePrice.disconnectTime = jsonObject1.getString("disconnect_time");
                                        servicePrice.planModel = jsonObject1.getString("plan_model");
                                        servicePrice.oldBalance = jsonObject1.getString("old_balance");
                                        servicePrice.isRenew = jsonObject1.getString("is_renew");
                                        servicePrice.oneTime = jsonObject1.getString("one_time");
                                        servicePrice.id = jsonObject1.getString("id");
                                        priceDatabase.insertPrice(servicePrice);

                                    }
                                }
                            } else if (ownedContent.type.equals("service")) {
                                // Service entries keep their fields directly in info; the live and
                                // vod branches read the same keys, and any other service_type
                                // stores nothing beyond the ownedContent row.
                                if (jsonObject_info.getString("service_type").equals("live")) {
                                    ServiceItem serviceItem = new ServiceItem();
                                    serviceItem.serviceId = jsonObject_info.getString("service_id");
                                    serviceItem.name = jsonObject_info.getString("service_name");
                                    serviceItem.description = jsonObject_info.getString("service_description");
                                    serviceItem.type = jsonObject_info.getString("service_type");
                                    serviceItem.logo = jsonObject_info.getString("logo");
                                    serviceItem.isPpm = jsonObject_info.getString("is_ppm");
                                    serviceItem.isPpv = jsonObject_info.getString("is_ppv");
                                    serviceItem.isFree = jsonObject_info.getString("is_free");
                                    serviceItem.status = jsonObject_info.getString("status");
                                    serviceItem.favId = jsonObject_info.getString("fav_id");
                                    serviceItem.isFav = jsonObject_info.getString("is_fav");
                                    serviceItem.logoBig = jsonObject_info.getString("logo_big");
                                    if(!jsonObject_info.isNull("service_price"))
                                        serviceItem.servicePrice = jsonObject_info.getString("service_price");
                                    if(!jsonObject_info.isNull("is_bookmark"))
                                        serviceItem.isBookmark = jsonObject_info.getString("is_bookmark");
                                    if(!jsonObject_info.isNull("radio_url"))
                                        serviceItem.radioUrl = jsonObject_info.getString("radio_url");
                                    if(!jsonObject_info.isNull("is_radio"))
                                        serviceItem.isRadio = jsonObject_info.getString("is_radio");
                                    serviceItem.link = "";
                                    serviceItem.isMovie = jsonObject_info.getString("is_movie");
                                    serviceItem.isOwnership = jsonObject_info.getString("is_ownership");
                                    serviceItem.isHotNew = jsonObject_info.getString("is_hotnew");
                                    serviceItem.isVideosParent = jsonObject_info.getString("is_videos_parent");
                                    serviceItem.serviceCategory = jsonObject_info.getString("service_categorie");


                                    if(!jsonObject_info.isNull("meta_data")){
                                        serviceItem.metaData = jsonObject_info.getString("meta_data");
                                        JSONObject obj_metadata = new JSONObject(serviceItem.metaData);
                                        if(!obj_metadata.isNull("number_of_seasons")) {
                                            serviceItem.numberOfSeasons = obj_metadata.getString("number_of_seasons");
                                            Log.v("number_of_seasons",""+serviceItem.numberOfSeasons);
                                        }

                                        if(!obj_metadata.isNull("cast")) {
                                            serviceItem.cast = obj_metadata.getString("cast");
                                            Log.v("cast",""+serviceItem.cast);
                                        }

                                        if(!obj_metadata.isNull("release_date")) {
                                            serviceItem.releaseDate = obj_metadata.getString("release_date");
                                            Log.v("release_date",""+serviceItem.releaseDate);
                                        }

                                        if(!obj_metadata.isNull("created_by")) {
                                            serviceItem.createdBy = obj_metadata.getString("created_by");
                                            Log.v("created_by",""+serviceItem.createdBy);
                                        }

                                        if(!obj_metadata.isNull("genres")) {
                                            serviceItem.genres = obj_metadata.getString("genres");
                                            Log.v("genres",""+serviceItem.genres);
                                        }

                                        if(!obj_metadata.isNull("vote_average")) {
                                            serviceItem.voteAverage = obj_metadata.getString("vote_average");
                                            Log.v("vote_average",""+serviceItem.voteAverage);
                                        }


                                    }
                                    // As in the video branch, a service already stored is left
                                    // unchanged, while its prices below are always replaced.
                                    if (serviceDao.getServiceById(serviceItem.serviceId) == null) {
                                        serviceItem.fromSearch = "1";
                                        serviceDao.insertService(serviceItem);
                                    }
                                    JSONArray jsonArray2 = jsonObject_info.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(serviceItem.serviceId);
                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                        JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                                        ServicePrice servicePrice = new ServicePrice();
                                        servicePrice.serviceId = serviceItem.serviceId;
                                        servicePrice.balance = jsonObject1.getString("balance");
                                        servicePrice.duration = jsonObject1.getString("duration");
                                        servicePrice.disconnectTime = jsonObject1.getString("disconnect_time");
                                        servicePrice.planModel = jsonObject1.getString("plan_model");
                                        servicePrice.oldBalance = jsonObject1.getString("old_balance");
                                        servicePrice.isRenew = jsonObject1.getString("is_renew");
                                        servicePrice.oneTime = jsonObject1.getString("one_time");
                                        servicePrice.id = jsonObject1.getString("id");
                                        priceDatabase.insertPrice(servicePrice);

                                    }
                                } else if (jsonObject_info.getString("service_type").equals("vod")) {
                                    ServiceItem serviceItem = new ServiceItem();
                                    serviceItem.serviceId = jsonObject_info.getString("service_id");
                                    serviceItem.name = jsonObject_info.getString("service_name");
                                    serviceItem.description = jsonObject_info.getString("service_description");
                                    serviceItem.type = jsonObject_info.getString("service_type");
                                    serviceItem.logo = jsonObject_info.getString("logo");
                                    serviceItem.isPpm = jsonObject_info.getString("is_ppm");
                                    serviceItem.isPpv = jsonObject_info.getString("is_ppv");
                                    serviceItem.isFree = jsonObject_info.getString("is_free");
                                    serviceItem.status = jsonObject_info.getString("status");
                                    serviceItem.favId = jsonObject_info.getString("fav_id");
                                    serviceItem.isFav = jsonObject_info.getString("is_fav");
                                    serviceItem.logoBig = jsonObject_info.getString("logo_big");
                                    if(!jsonObject_info.isNull("service_price"))
                                        serviceItem.servicePrice = jsonObject_info.getString("service_price");
                                    if(!jsonObject_info.isNull("is_bookmark"))
                                        serviceItem.isBookmark = jsonObject_info.getString("is_bookmark");
                                    if(!jsonObject_info.isNull("radio_url"))
                                        serviceItem.radioUrl = jsonObject_info.getString("radio_url");
                                    if(!jsonObject_info.isNull("is_radio"))
                                        serviceItem.isRadio = jsonObject_info.getString("is_radio");
                                    serviceItem.link = "";
                                    serviceItem.isMovie = jsonObject_info.getString("is_movie");
                                    serviceItem.isOwnership = jsonObject_info.getString("is_ownership");
                                    serviceItem.isHotNew = jsonObject_info.getString("is_hotnew");
                                    serviceItem.isVideosParent = jsonObject_info.getString("is_videos_parent");
                                    serviceItem.serviceCategory = jsonObject_info.getString("service_categorie");


                                    if(!jsonObject_info.isNull("meta_data")){
                                        serviceItem.metaData = jsonObject_info.getString("meta_data");
                                        JSONObject obj_metadata = new JSONObject(serviceItem.metaData);
                                        if(!obj_metadata.isNull("number_of_seasons")) {
                                            serviceItem.numberOfSeasons = obj_metadata.getString("number_of_seasons");
                                            Log.v("number_of_seasons",""+serviceItem.numberOfSeasons);
                                        }

                                        if(!obj_metadata.isNull("cast")) {
                                            serviceItem.cast = obj_metadata.getString("cast");
                                            Log.v("cast",""+serviceItem.cast);
                                        }

                                        if(!obj_metadata.isNull("release_date")) {
                                            serviceItem.releaseDate = obj_metadata.getString("release_date");
                                            Log.v("release_date",""+serviceItem.releaseDate);
                                        }

                                        if(!obj_metadata.isNull("created_by")) {
                                            serviceItem.createdBy = obj_metadata.getString("created_by");
                                            Log.v("created_by",""+serviceItem.createdBy);
                                        }

                                        if(!obj_metadata.isNull("genres")) {
                                            serviceItem.genres = obj_metadata.getString("genres");
                                            Log.v("genres",""+serviceItem.genres);
                                        }

                                        if(!obj_metadata.isNull("vote_average")) {
                                            serviceItem.voteAverage = obj_metadata.getString("vote_average");
                                            Log.v("vote_average",""+serviceItem.voteAverage);
                                        }


                                    }
                                    if (serviceDao.getServiceById(serviceItem.serviceId) == null) {
                                        serviceItem.fromSearch = "1";
                                        serviceDao.insertService(serviceItem);
                                    }
                                    JSONArray jsonArray2 = jsonObject_info.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(serviceItem.serviceId);
                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                        JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                                        ServicePrice servicePrice = new ServicePrice();
                                        servicePrice.serviceId = serviceItem.serviceId;
                                        servicePrice.balance = jsonObject1.getString("balance");
                                        servicePrice.duration = jsonObject1.getString("duration");
                                        servicePrice.disconnectTime = jsonObject1.getString("disconnect_time");
                                        servicePrice.planModel = jsonObject1.getString("plan_model");
                                        servicePrice.oldBalance = jsonObject1.getString("old_balance");
                                        servicePrice.isRenew = jsonObject1.getString("is_renew");
                                        servicePrice.oneTime = jsonObject1.getString("one_time");
                                        servicePrice.id = jsonObject1.getString("id");
                                        priceDatabase.insertPrice(servicePrice);

                                    }
                                }
                            }else if (ownedContent.type.equals("bundle")) {
                                // Every bundle key read here is required; a missing one skips the
                                // entry, including its ownedContent row.
                                BundleItem bundleItem = new BundleItem();
                                bundleItem.bundleId = jsonObject_info.getString("bundle_id");
                                bundleItem.name = jsonObject_info.getString("bundle_name");
                                bundleItem.description = jsonObject_info.getString("bundle_description");
                                bundleItem.logo = jsonObject_info.getString("logo");
                                bundleItem.status = jsonObject_info.getString("status");
                                bundleItem.isHotNew = jsonObject_info.getString("is_hotnew");
                                bundleItem.logoBig = jsonObject_info.getString("logo_big");
                                bundleItem.isApproved = jsonObject_info.getString("is_approved");

                                // Existing bundles are not overwritten; only a missing one is
                                // saved, with fromSearch set to "1".
                                if (bundleDao.getBundleById(bundleItem.bundleId) == null) {
                                    bundleItem.fromSearch = "1";
                                    bundleDao.saveBundle(bundleItem);
                                }
                                JSONArray jsonArray2 = jsonObject_info.getJSONArray("prices");
                                // The bundle's prices are deleted and rewritten from the reply;
                                // double_play is copied only when present and not null.
                                bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    BundlePrice bundlePrice = new BundlePrice();
                                    bundlePrice.balance = jsonArray2.getJSONObject(k).getString("balance");
                                    bundlePrice.duration = jsonArray2.getJSONObject(k).getString("duration");
                                    bundlePrice.disconnectTime = jsonArray2.getJSONObject(k).getString("disconnect_time");
                                    bundlePrice.planModel = jsonArray2.getJSONObject(k).getString("plan_model");
                                    bundlePrice.oldBalance = jsonArray2.getJSONObject(k).getString("old_balance");
                                    bundlePrice.isRenew = jsonArray2.getJSONObject(k).getString("is_renew");
                                    bundlePrice.oneTime = jsonArray2.getJSONObject(k).getString("one_time");
                                    bundlePrice.id = jsonArray2.getJSONObject(k).getString("id");
                                    if(!jsonArray2.getJSONObject(k).isNull("double_play"))
                                        bundlePrice.doublePlay = jsonArray2.getJSONObject(k).getString("double_play");
                                    bundlePrice.bundleId = bundleItem.bundleId;
                                    bundlePriceDao.insert(bundlePrice);

                                }

                            } else if (ownedContent.type.equals("package")) {
                                // pkg_id, pkg_usr_id and pkg_price are required; pkg_label is
                                // optional.
                                PackageItem packageItem = new PackageItem();
                                packageItem.id = jsonObject_info.getString("pkg_id");
                                packageItem.packageUserId = jsonObject_info.getString("pkg_usr_id");
                                packageItem.price = jsonObject_info.getString("pkg_price");
                                if(!jsonObject_info.isNull("pkg_label"))
                                packageItem.name = jsonObject_info.getString("pkg_label");

                                // active while the expiry date has not passed the server's current time
                                if((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ownedContent.expires).before((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDatetime))))){
                                    // Only an expiry strictly before the current server time gives
                                    // "0", so equal times count as purchased. If either string
                                    // does not fit the pattern, a ParseException skips this entry,
                                    // including its package and ownedContent rows.
                                    packageItem.isPurchased = "0";
                                }else{
                                    packageItem.isPurchased = "1";
                                }

                                packageItem.purchaseDate = jsonObject_info.getString("pkg_purchase_date");
                                packageItem.duration = jsonObject_info.getString("pkg_duration");
                                packageItem.orderId = jsonObject_info.getString("orderid_fk");
                                packageItem.isRenew = jsonObject_info.getString("is_renew");

                                // A missing or null one_time becomes "0", matching the
                                // ownedContent default above.
                                if(jsonObject_info.isNull("one_time"))
                                    packageItem.oneTime = "0";
                                else
                                    packageItem.oneTime = jsonObject_info.getString("one_time");

                                // The package row is written before its type rows; each type row
                                // carries both the package id and the user's package id.
                                vodPackageDao.insertPackage(packageItem);
                                JSONArray jsonArray2 = jsonObject_info.getJSONArray("package_types");
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                                    PackageType packageType = new PackageType();
                                    packageType.packageId = packageItem.id;
                                    packageType.packageUserId = packageItem.packageUserId;
                                    packageType.type = jsonObject1.getString("usr_video_type_id");
                                    packageType.remaining = jsonObject1.getString("usr_type_remaining");
                                    packageType.quantity = jsonObject1.getString("usr_type_quantity");
                                    vodPackageTypeDao.insertPackageType(packageType);

                                }
                            }


                            // Written last, so an exception anywhere earlier in the iteration
                            // leaves this entry out of the owned-content table.
                            ownedContentDao.insert(ownedContent);


                        } catch (Exception er) {
                            Log.e("profile Async", "Error!", er);
                        }
                    }


                    // Adds the catalogue from msg.vod_packages with isPurchased "0", an empty user
                    // package id and purchase date, and empty remaining counts. Each package has
                    // its own try, so one bad package is skipped without stopping the others or
                    // the sync.
                    try {
                        if (jsonObj.getJSONObject("msg").has("vod_packages")) {
                                JSONArray jsonArray2 = jsonObj.getJSONObject("msg").getJSONArray("vod_packages");
                            if(jsonArray2!=null) {
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    try {
                                        JSONObject jsonObject1 = jsonArray2.getJSONObject(k);
                                        PackageItem packageItem = new PackageItem();
                                        packageItem.id = jsonObject1.getString("pkg_id");
                                        packageItem.packageUserId = "";
                                        packageItem.price = jsonObject1.getString("pkg_price");
                                        if (!jsonObject1.isNull("pkg_label"))
                                            packageItem.name = jsonObject1.getString("pkg_label");

                                        packageItem.isPurchased = "0";
                                        packageItem.purchaseDate = "";
                                        packageItem.duration = jsonObject1.getString("pkg_duration");
                                        packageItem.isRenew = jsonObject1.getString("is_renew");

                                        if (jsonObject1.isNull("one_time"))
                                            packageItem.oneTime = "0";
                                        else
                                            packageItem.oneTime = jsonObject1.getString("one_time");

                                        vodPackageDao.insertPackage(packageItem);
                                        // Catalogue packages list their types under types with
                                        // video_type_id and pkg_quantity, unlike owned packages,
                                        // which use package_types and usr_ prefixed keys.
                                        JSONArray json_package = jsonObject1.getJSONArray("types");
                                        for (int j = 0; j < json_package.length(); j++) {
                                            JSONObject jsonObjectPackage = json_package.getJSONObject(j);
                                            PackageType packageType = new PackageType();
                                            packageType.packageId = packageItem.id;
                                            packageType.type = jsonObjectPackage.getString("video_type_id");
                                            packageType.remaining = "";
                                            packageType.quantity = jsonObjectPackage.getString("pkg_quantity");
                                            vodPackageTypeDao.insertPackageType(packageType);
                                        }
                                    }catch (Exception e){
                                        // Log.v is given the exception message, which may be null.
                                        Log.v("SQLITE INSERT Packages",e.getMessage());
                                    }
                                }

                            }

                        }

                    }catch (Exception e){
                        Log.v("package my content ex",""+e.getMessage());
                    }

                    // Closed only after both the owned-content loop and the catalogue section have
                    // finished.
                    vodPackageDao.close();
                    vodPackageTypeDao.close();
                    videoDatabase.close();
                    priceDatabase.close();
                    serviceDao.close();
                    bundleDao.close();
                    bundlePriceDao.close();
                    ownedContentDao.close();
                    // Both branches rebuild the list from the tables; only the empty case also
                    // shows noContentLayout and makes the list visible.
                    if (jsonArray.length() > 0) {
                        reloadContent();
                    } else{
                        noContentLayout.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.VISIBLE);
                        reloadContent();
                    }

                }
                else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                }
                else if (responseCode == 400 || responseCode == 500) {
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }


                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));

                }else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    AppDialogs.showNotConnectedDialog(getActivity());

                }
            } catch (Exception er) {
                Log.e("profile Async", "Error!", er);
            }
        }


        /**
         * Runs on the UI thread before doInBackground, so the task's preferences field is set
         * before the background read of auth; the fragment must still be attached for getActivity
         * to return the activity.
         */
        @Override
        protected void onPreExecute() {
            preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName,
                    Context.MODE_PRIVATE);
            Log.v("OnPre","2");
        }
    }
}
