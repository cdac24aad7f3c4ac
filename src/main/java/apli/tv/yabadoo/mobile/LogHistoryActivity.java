/*
 * Shows the user's order history from a local table and keeps that table, plus cached videos,
 * services, bundles and their prices, in step with the server. onCreate starts a LogHistoryTask,
 * and a swipe starts a PullToRefreshHistoryTask. Both reply to onResponse, which tells them apart
 * by request name. On a 200 reply it wipes and rebuilds the history table, caches each entry's
 * referenced item, then calls loadHistory to rebind the list. Tapping a row opens a details screen
 * with request code 4200. When that screen returns 200, history reloads and resultChanged is set,
 * so going back reports result 45 to the caller.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.HistoryDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.HistoryAdapter;
import apli.tv.yabadoo.servercalls.LogHistoryTask;
import apli.tv.yabadoo.servercalls.PullToRefreshHistoryTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.BundleItem;
import models.BundlePrice;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import models.HistoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so both server tasks, built with this activity as listener, deliver
 * their replies to onResponse. The fields below are shared by the UI callbacks and that response
 * handler.
 */
public class LogHistoryActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Bound once in onCreate. loadHistory gives it a new adapter and new scroll and click
     * listeners on every call.
     */
    ListView historyListView;
    TextView titleView;
    /**
     * Replaced by a fresh HistoryAdapter on each loadHistory call rather than being notified of
     * changes.
     */
    HistoryAdapter adapter;
    /**
     * The one list instance handed to every adapter. The click handler indexes it by the clicked
     * position, so it must hold exactly the rows the adapter shows, in the same order.
     */
    ArrayList<HistoryItem> history = new ArrayList<>();
    /**
     * Starts as an empty HistoryItem and is overwritten by the click handler before any of its
     * fields are read.
     */
    HistoryItem selectedEntry = new HistoryItem();
    /**
     * Assigned in onCreate after the first history request has been started. The pull-to-refresh
     * branch of onResponse stops its spinner on every outcome.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Made visible on a 204 reply and hidden by loadHistory. It is looked up in onCreate after the
     * first LogHistoryTask starts, so that task's reply must not reach onResponse before onCreate
     * has finished.
     */
    LinearLayout noContentLayout;
    String filter = "";
    /**
     * Set only when a details screen opened from this list returns result 200. onBackPressed reads
     * it to decide whether to report result 45.
     */
    boolean resultChanged = false;
    /**
     * Set true before the first request in onCreate, when the list is scrolled to its end, and on
     * a 204 from LogHistoryTask. Cleared after a parsed 200 reply and on a pull-to-refresh 204. In
     * the shown code, only the scroll listener's guard reads it.
     */
    boolean loading = false;

    /**
     * Rebinds the list from the local history table. It clears the in-memory list, copies every
     * stored row into it, builds a new adapter, then registers the scroll and item-click
     * listeners. onResponse calls it right after a 200 reply has rebuilt the table, so the screen
     * shows what was just stored.
     */
    @SuppressLint("InflateParams")
    void loadHistory() {
        // Clearing first keeps rows from being appended twice when this runs again after a
        // refresh.
        history.clear();
        HistoryDao historyDao = new HistoryDao(this);
        // The DAO must be opened before getAll. It stays open until the rows have been copied and
        // the views updated, and is closed a few lines below.
        historyDao.open();
        // Rows come back in whatever order HistoryDao.getAll returns them. The adapter and the
        // click handler both rely on that same order.
        ArrayList<HistoryItem> tempHistory = historyDao.getAll();
        history.addAll(tempHistory);
        // Built on the shared history list, so position N in the ListView is history.get(N) in the
        // click handler.
        adapter = new HistoryAdapter(this, history);
        historyListView.setAdapter(adapter);
        // The list is shown whatever the row count. An empty table gives a visible but empty list
        // and a hidden no-content view; only a 204 reply brings that view back.
        historyListView.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
        // Closed only after the rows have been copied into history, so the adapter no longer
        // depends on the DAO.
        historyDao.close();
        // Each call registers a new listener that replaces the earlier one, so repeated reloads do
        // not stack listeners.
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Reports that the last row is on screen when the first visible index plus the visible
            // count equals the total. For example, first 10, visible 5 and total 15 gives 15 ==
            // 15.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount,int totalItemCount){

                // The test also holds when every row fits on screen (0 + 3 == 3) and for an empty
                // list (0 + 0 == 0). It can therefore fire without any scrolling by the user.
                if(firstVisibleItem+visibleItemCount==totalItemCount){
                    // The guard makes only the first end-of-list event flip the flag. Only the
                    // flag changes here; no request is made in this listener.
                    if(!loading){
                        loading = true;

                    }
                }
            }
        });
        // Picks a details screen from which id fields the tapped entry carries. Fields equal to
        // the text "null" count as absent: that is what getString stored when the server sent a
        // JSON null. The checks run in order: service without object name, then service with
        // object name, then bundle.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Any exception in the dispatch, such as a null field on the entry or a missing
                // view in the row, is only logged. The tap then does nothing.
                try {
                    // Every detail screen here needs the network, so connectivity is checked
                    // before the entry is even read. When offline, only the not-connected dialog
                    // is shown.
                    if(AppDialogs.isNetworkAvailable(LogHistoryActivity.this)){
                        // Valid because the adapter was built on this same list, so the clicked
                        // position matches an index in history.
                        selectedEntry = history.get(position);
                        // A service id with no object name is a whole-service entry. It opens the
                        // live or VOD service details, chosen by the cached service type.
                        if(!selectedEntry.serviceId.equals("null") && selectedEntry.objectName.equals("null")){
                            // The id is read from the row's R.id.serviceid TextView rather than
                            // from selectedEntry. The adapter must therefore fill that view with
                            // the entry's service id.
                            String serviceId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();
                            ServiceDao serviceDao = new ServiceDao(LogHistoryActivity.this);
                            serviceDao.open();
                            // The service must already be in the local ServiceDao cache, which
                            // onResponse fills while parsing history. If it is absent, the result
                            // is null and nothing opens.
                            ServiceItem serviceItem = serviceDao.getServiceById(serviceId);
                            if (serviceItem != null) {

                                // Only the types "live" and "vod" lead anywhere. A cached service
                                // with any other type value opens no screen.
                                if (serviceItem.type.equals("live")) {
                                    Intent shopServicesDetailsActivity = new Intent(LogHistoryActivity.this, ShopServicesDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("serviceid", serviceId);
                                    shopServicesDetailsActivity.putExtras(bundle);
                                    // Request code 4200 is what onActivityResult checks before
                                    // reloading the history. All three detail launches in this
                                    // handler use it.
                                    startActivityForResult(shopServicesDetailsActivity, 4200);
                                } else if (serviceItem.type.equals("vod")) {
                                    Intent videosOnDemandActivity = new Intent(LogHistoryActivity.this, DisplayVODServiceDetails.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("serviceid", serviceId);
                                    videosOnDemandActivity.putExtras(bundle);
                                    startActivityForResult(videosOnDemandActivity, 4200);
                                }

                            }
                            // Closed after both type branches, and also when the service was not
                            // found, so every open in this branch is matched.
                            serviceDao.close();
                        }
                        else if(!selectedEntry.serviceId.equals("null")&& !selectedEntry.objectName.equals("null")){
                            String serviceId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();
                            VideoDatabase videoDatabase = new VideoDatabase(LogHistoryActivity.this);
                            VideoItem videoItem = new VideoItem();
                            videoDatabase.open();
                            // The video is looked up by its name, taken from the entry's
                            // objectName, not by id. Its id for the intent comes from that cached
                            // row.
                            videoItem = videoDatabase.getVideoByName(selectedEntry.objectName);
                            // Closed straight after the lookup, before the service DAO is opened,
                            // so only one store is open at a time in this branch.
                            videoDatabase.close();
                            ServiceDao serviceDao = new ServiceDao(LogHistoryActivity.this);
                            serviceDao.open();
                            ServiceItem serviceItem = serviceDao.getServiceById(selectedEntry.serviceId);
                            serviceDao.close();
                            // Both lookups must succeed. If either the video or the service is
                            // missing from the local cache, the tap is silently ignored.
                            if (serviceItem != null && videoItem != null) {
                                Intent vodDetailsIntent = new Intent(LogHistoryActivity.this, ShopVODDetailsActivity.class);
                                vodDetailsIntent.putExtra("serviceid", selectedEntry.serviceId);
                                // The video id comes from the cached VideoItem, since the history
                                // entry itself only carries the video's name.
                                vodDetailsIntent.putExtra("videoid", videoItem.videoId);
                                startActivityForResult(vodDetailsIntent, 4200);
                            }
                        }
                        else if(!selectedEntry.bundleId.equals("null")) {
                            // The bundle id is taken from the same R.id.serviceid view used for
                            // service ids, so the adapter must fill that view with the bundle id
                            // on bundle rows.
                            String bundleId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();
                            Intent bundleDetailsIntent = new Intent(LogHistoryActivity.this, ShopBundlesDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("bundleid", bundleId);
                            bundleDetailsIntent.putExtras(bundle);
                            startActivityForResult(bundleDetailsIntent, 4200);
                        }
                    }
                    else {
                        // The dialog is the only feedback when offline. selectedEntry keeps the
                        // value from the last tap that had a connection.
                        AppDialogs.showNotConnectedDialog(LogHistoryActivity.this);
                    }
                } catch (Exception e) {
                    // Logged at verbose level with an empty-string prefix, so a null message shows
                    // as the text null rather than throwing.
                    Log.v("History Listview Ex", "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Shared callback for both history tasks, split by request name. Each branch maps status
     * codes: 200 parses and stores, 204 shows the empty view, 401 offers logout, 400 and 500 show
     * a server-issue dialog, and anything else shows not-connected. The pull-to-refresh branch
     * also stops the spinner on every path.
     */
    @Override
    public void onResponse(String requestName, int responseCode, String body) {
        // Reply to a swipe on the refresh layout. The parsing is the same as in the LogHistoryTask
        // branch below, but every outcome here also stops the refresh spinner.
        if(requestName.equals(PullToRefreshHistoryTask.requestName))
        {
            try {
                // History is cleared only on the 200 path, just before loadHistory refills it.
                if (responseCode == 200) {
                    // An empty 200 body skips all parsing and leaves the stored history untouched.
                    // The spinner is still stopped after this block.
                    if(body.equals("") == false) {
                        // A malformed body throws JSONException here, before any table is touched.
                        // The catch at the end of this branch stops the spinner and logs the
                        // error.
                        JSONObject jsonObject = new JSONObject(body);
                        // Only the presence of a non-null "status" key is tested; its value is not
                        // read. Without it, the 200 reply changes nothing.
                        if (!jsonObject.isNull("status")) {
                            // "msg" must be an array of history entries. If it is absent or of
                            // another type, an exception occurs before deleteAll, so the old
                            // history survives.
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");

                            /**
                             * For Data Storage
                             */
                            HistoryDao historyDao = new HistoryDao(this);
                            historyDao.open();
                            // The whole table is wiped before any entry is parsed. If entry 3 of 5
                            // then fails to parse, entries 1 and 2 stay stored and the rest are
                            // lost. loadHistory is not reached, so the screen keeps showing the
                            // old in-memory list.
                            historyDao.deleteAll();

                            // The finally guarantees the history DAO is closed even when an
                            // entry's parsing throws out of the loop.
                            try {
                            // Steps per entry: build the HistoryItem, open the five caches, store
                            // the entry's referenced video, service or bundle and its prices,
                            // close the caches, then insert the history row. A row is inserted
                            // only after its caching step succeeds.
                            for(int i = 0; i < jsonArray.length(); i++) {

                                // Each array element must be a JSON object. A non-object element
                                // throws and ends the loop, with the effects described at
                                // deleteAll.
                                JSONObject historyJsonObject = jsonArray.getJSONObject(i);
                                HistoryItem historyItem = new HistoryItem();
                                // Each of these ten keys must exist or getString throws. A JSON
                                // null is stored as the text "null", which the click handler tests
                                // to tell service, video and bundle entries apart.
                                historyItem.orderId = historyJsonObject.getString("orderid");
                                historyItem.username = historyJsonObject.getString("username");
                                historyItem.bundleId = historyJsonObject.getString("bundle_id");
                                historyItem.serviceId = historyJsonObject.getString("service_id");
                                historyItem.objectName = historyJsonObject.getString("object_name");
                                historyItem.balance = historyJsonObject.getString("balance");
                                historyItem.isPaid = historyJsonObject.getString("is_paid");
                                historyItem.duration = historyJsonObject.getString("duration");
                                historyItem.created = historyJsonObject.getString("created");
                                historyItem.paidOn = historyJsonObject.getString("paid_on");

                                // "info" is required for every entry. Its shape depends on "type":
                                // it holds nested video and service objects for videos, and is
                                // itself the service or bundle object otherwise.
                                JSONObject infoObject = historyJsonObject.getJSONObject("info");


                                // All five stores are opened fresh for each entry and closed in
                                // the finally below. For example, 20 entries mean 20 open and
                                // close cycles of each store.
                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                ServiceDao serviceDao = new ServiceDao(this);
                                PriceDatabase priceDatabase = new PriceDatabase(this);
                                priceDatabase.open();
                                serviceDao.open();
                                videoDatabase.open();
                                BundleDao bundleDao = new BundleDao(this);
                                BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
                                bundleDao.open();
                                bundlePriceDao.open();
                                // The try-finally closes all five stores even when this entry's
                                // parsing throws. The exception still reaches the outer handler
                                // afterwards.
                                try {
                                    /**
                                     * OPEN FOR DATABASE ENTRIES
                                     */

                                if (historyJsonObject.getString("type").equals("video")) {

                                    // A video entry must carry both "video" and "service" objects
                                    // inside info. A missing one throws and ends the whole parse.
                                    JSONObject videoObj = infoObject.getJSONObject("video");
                                    // Video caching is skipped when video_id is null, but the
                                    // service object below is still read and cached.
                                    if(!videoObj.isNull("video_id")) {
                                        VideoItem videoItem = new VideoItem();
                                        // Every key read with a bare getString in this block is
                                        // required. Only pk_id and meta_data are checked for null
                                        // first.
                                        videoItem.videoId = videoObj.getString("video_id");
                                        videoItem.videoName = videoObj.getString("video_name");
                                        videoItem.videoTitle = videoObj.getString("video_title");
                                        videoItem.videoDescription = videoObj.getString("video_description");
                                        videoItem.videoDuration = videoObj.getString("video_duration");
                                        videoItem.logo = videoObj.getString("logo");
                                        videoItem.price = videoObj.getString("video_price");
                                        videoItem.videoTrailer = videoObj.getString("video_trailer");
                                        videoItem.isTrailer = videoObj.getString("is_trailer");
                                        videoItem.status = videoObj.getString("status");
                                        videoItem.isHotNew = videoObj.getString("is_hotnew");
                                        videoItem.oldVideoPrice = videoObj.getString("old_video_price");
                                        videoItem.favId = videoObj.getString("fav_id");
                                        videoItem.isFav = videoObj.getString("is_fav");
                                        videoItem.logoBig = videoObj.getString("logo_big");
                                        videoItem.rating = videoObj.getString("rating");
                                        videoItem.duration = videoObj.getString("duration");

                                        // Optional. When null or absent, pkId keeps the VideoItem
                                        // default.
                                        if(!videoObj.isNull("pk_id")) {
                                            videoItem.pkId = videoObj.getString("pk_id");
                                        }

                                        // meta_data arrives as a string holding JSON and is parsed
                                        // a second time here. Invalid JSON in it throws and aborts
                                        // this entry and every later one.
                                        if (!videoObj.isNull("meta_data")) {
                                            videoItem.metaData = videoObj.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(videoItem.metaData);

                                            // Each metadata key is optional and copied only when
                                            // present and non-null. It is also logged at verbose
                                            // level.
                                            if (!metaDataObj.isNull("writers")) {
                                                videoItem.writers = metaDataObj.getString("writers");
                                                Log.v("writers", "" + videoItem.writers);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                videoItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + videoItem.releaseDate);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                videoItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + videoItem.cast);
                                            }

                                            if (!metaDataObj.isNull("genres")) {
                                                videoItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + videoItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                videoItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + videoItem.voteAverage);
                                            }
                                            if (!metaDataObj.isNull("directors")) {
                                                videoItem.directors = metaDataObj.getString("directors");
                                                Log.v("directors", "" + videoItem.directors);
                                            }
                                        }

                                        // The video is looked up by the key videoId + "_" +
                                        // serviceId, built from the two fields as they stand on
                                        // this new item. It is inserted only when absent: an
                                        // existing cached video is never updated from history
                                        // data. fromSearch is set to "1" only on rows inserted
                                        // here.
                                        VideoItem videoItem1 = videoDatabase.getVideoById(videoItem.videoId+"_"+videoItem.serviceId);
                                        if(videoItem1 == null) {
                                            videoItem.fromSearch = "1";
                                            videoDatabase.insertVideo(videoItem);
                                        }
                                    }
                                    // The service object is required for every video entry, even
                                    // when its video part was skipped.
                                    JSONObject serviceObj = infoObject.getJSONObject("service");
                                    // Created before the null check but used only inside it. A
                                    // null service_id skips the service and all its prices.
                                    ServiceItem serviceItem = new ServiceItem();
                                    if(!serviceObj.isNull("service_id")) {

                                        // Same field mapping as the "service" branch further down,
                                        // where info is the service object itself rather than its
                                        // parent.
                                        serviceItem.serviceId = serviceObj.getString("service_id");
                                        serviceItem.name = serviceObj.getString("service_name");
                                        serviceItem.description = serviceObj.getString("service_description");
                                        serviceItem.type = serviceObj.getString("service_type");
                                        serviceItem.logo = serviceObj.getString("logo");
                                        serviceItem.isPpm = serviceObj.getString("is_ppm");
                                        serviceItem.isPpv = serviceObj.getString("is_ppv");
                                        serviceItem.isFree = serviceObj.getString("is_free");
                                        serviceItem.status = serviceObj.getString("status");
                                        serviceItem.favId = serviceObj.getString("fav_id");
                                        serviceItem.isFav = serviceObj.getString("is_fav");
                                        serviceItem.logoBig = serviceObj.getString("logo_big");
                                        // service_price, radio_url and is_radio are optional. When
                                        // null or absent, the item keeps its defaults for them.
                                        if(!serviceObj.isNull("service_price")) {
                                            serviceItem.servicePrice = serviceObj.getString("service_price");
                                        }
                                        if(!serviceObj.isNull("radio_url")) {
                                            serviceItem.radioUrl = serviceObj.getString("radio_url");
                                        }
                                        if(!serviceObj.isNull("is_radio")) {
                                            serviceItem.isRadio = serviceObj.getString("is_radio");
                                        }
                                        // The link is forced to an empty string, since the
                                        // reply carries none.
                                        serviceItem.link = "";
                                        // These keys, including the one spelled service_categorie,
                                        // are required. A missing one throws after the optional
                                        // fields have been read.
                                        serviceItem.isMovie = serviceObj.getString("is_movie");
                                        serviceItem.isOwnership = serviceObj.getString("is_ownership");
                                        serviceItem.isHotNew = serviceObj.getString("is_hotnew");
                                        serviceItem.isVideosParent = serviceObj.getString("is_videos_parent");
                                        serviceItem.serviceCategory = serviceObj.getString("service_categorie");
                                        // Same nested-JSON handling as the video metadata, with a
                                        // different set of optional keys.
                                        if (!serviceObj.isNull("meta_data")) {
                                            serviceItem.metaData = serviceObj.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(serviceItem.metaData);

                                            if (!metaDataObj.isNull("number_of_seasons")) {
                                                serviceItem.numberOfSeasons = metaDataObj.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                serviceItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + serviceItem.cast);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                serviceItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + serviceItem.releaseDate);
                                            }

                                            if (!metaDataObj.isNull("created_by")) {
                                                serviceItem.createdBy = metaDataObj.getString("created_by");
                                                Log.v("created_by", "" + serviceItem.createdBy);
                                            }
                                            if (!metaDataObj.isNull("genres")) {
                                                serviceItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + serviceItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                serviceItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + serviceItem.voteAverage);
                                            }
                                        }

                                        // Insert-if-absent, as for videos: a service already in
                                        // ServiceDao keeps its stored fields, and fromSearch "1"
                                        // is set only on new rows.
                                        ServiceItem serviceItem1 = serviceDao.getServiceById(serviceItem.serviceId);
                                        if(serviceItem1 == null) {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                        }

                                        // Prices are required for every cached service. A missing
                                        // "prices" array throws after the service row may already
                                        // have been inserted.
                                        JSONArray priceObj = serviceObj.getJSONArray("prices");

                                        // Unlike the service row, prices are replaced wholesale.
                                        // All stored prices for the service are deleted, then this
                                        // reply's list is inserted. For example, 3 stored prices
                                        // and 2 in the reply leave exactly those 2.
                                        priceDatabase.deletePricesForService(serviceItem.serviceId);
                                        // An empty prices array leaves the service with no stored
                                        // prices after the delete above.
                                        for (int j = 0; j < priceObj.length(); j++) {
                                            JSONObject price = priceObj.getJSONObject(j);
                                            ServicePrice servicePriceItem = new ServicePrice();
                                            // Each price row is linked to its service through the
                                            // service id, since the price JSON itself carries
                                            // none.
                                            servicePriceItem.serviceId = serviceItem.serviceId;
                                            servicePriceItem.balance = price.getString("balance");
                                            servicePriceItem.duration = price.getString("duration");
                                            servicePriceItem.disconnectTime = price.getString("disconnect_time");
                                            servicePriceItem.planModel = price.getString("plan_model");
                                            servicePriceItem.oldBalance = price.getString("old_balance");

                                            // The server's own price id is stored alongside the
                                            // price values.
                                            servicePriceItem.id = price.getString("id");
                                            priceDatabase.insertPrice(servicePriceItem);
                                        }
                                    }

                                } else if (historyJsonObject.getString("type").equals("service")) {
                                    // For service entries, info is the service object itself. It
                                    // is skipped entirely when its service_id is null.
                                    if(!infoObject.isNull("service_id")) {

                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = infoObject.getString("service_id");
                                        serviceItem.name = infoObject.getString("service_name");
                                        serviceItem.description = infoObject.getString("service_description");
                                        serviceItem.type = infoObject.getString("service_type");
                                        serviceItem.logo = infoObject.getString("logo");
                                        serviceItem.isPpm = infoObject.getString("is_ppm");
                                        serviceItem.isPpv = infoObject.getString("is_ppv");
                                        serviceItem.isFree = infoObject.getString("is_free");
                                        serviceItem.status = infoObject.getString("status");
                                        serviceItem.favId = infoObject.getString("fav_id");
                                        serviceItem.isFav = infoObject.getString("is_fav");
                                        serviceItem.logoBig = infoObject.getString("logo_big");
                                        if(!infoObject.isNull("service_price")) {
                                            serviceItem.servicePrice = infoObject.getString("service_price");
                                        }
                                        if(!infoObject.isNull("radio_url")) {
                                            serviceItem.radioUrl =infoObject.getString("radio_url");
                                        }
                                        if(!infoObject.isNull("is_radio")) {
                                            serviceItem.isRadio = infoObject.getString("is_radio");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = infoObject.getString("is_movie");
                                        serviceItem.isOwnership = infoObject.getString("is_ownership");
                                        serviceItem.isHotNew = infoObject.getString("is_hotnew");
                                        serviceItem.isVideosParent = infoObject.getString("is_videos_parent");


                                        serviceItem.serviceCategory = infoObject.getString("service_categorie");
                                        if (!infoObject.isNull("meta_data")) {
                                            serviceItem.metaData = infoObject.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(serviceItem.metaData);

                                            if (!metaDataObj.isNull("number_of_seasons")) {
                                                serviceItem.numberOfSeasons = metaDataObj.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                serviceItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + serviceItem.cast);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                serviceItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + serviceItem.releaseDate);
                                            }
                                            if (!metaDataObj.isNull("created_by")) {
                                                serviceItem.createdBy = metaDataObj.getString("created_by");
                                                Log.v("created_by", "" + serviceItem.createdBy);
                                            }
                                            if (!metaDataObj.isNull("genres")) {
                                                serviceItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + serviceItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                serviceItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + serviceItem.voteAverage);
                                            }
                                        }

                                        // Insert-if-absent, the same rule as in the video branch.
                                        // An already cached service is not refreshed from this
                                        // data.
                                        ServiceItem serviceItem1 = serviceDao.getServiceById(serviceItem.serviceId);
                                        if (serviceItem1 == null) {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                        }

                                        // Required here as well. The delete-then-insert below
                                        // makes the stored prices match this reply exactly.
                                        JSONArray priceObj = infoObject.getJSONArray("prices");

                                        priceDatabase.deletePricesForService(serviceItem.serviceId);
                                        for (int j = 0; j < priceObj.length(); j++) {
                                            JSONObject price = priceObj.getJSONObject(j);
                                            ServicePrice servicePriceItem = new ServicePrice();
                                            servicePriceItem.serviceId = serviceItem.serviceId;
                                            servicePriceItem.balance = price.getString("balance");
                                            servicePriceItem.duration = price.getString("duration");
                                            servicePriceItem.disconnectTime = price.getString("disconnect_time");
                                            servicePriceItem.planModel = price.getString("plan_model");
                                            servicePriceItem.oldBalance = price.getString("old_balance");

                                            servicePriceItem.id = price.getString("id");
                                            priceDatabase.insertPrice(servicePriceItem);
                                        }
                                    }

                                } else if (historyJsonObject.getString("type").equals("bundle")) {
                                    // Bundle entries cache the bundle and its prices. A null
                                    // bundle_id skips both.
                                    if (!infoObject.isNull("bundle_id")) {

                                        BundleItem bundleItem = new BundleItem();
                                        bundleItem.bundleId = infoObject.getString("bundle_id");
                                        bundleItem.name = infoObject.getString("bundle_name");
                                        bundleItem.description = infoObject.getString("bundle_description");
                                        bundleItem.logo = infoObject.getString("logo");
                                        bundleItem.status = infoObject.getString("status");
                                        bundleItem.isHotNew = infoObject.getString("is_hotnew");
                                        bundleItem.logoBig = infoObject.getString("logo_big");

                                        // Insert-if-absent. Existing bundles keep their stored
                                        // fields, and fromSearch "1" marks only rows saved here.
                                        BundleItem bundleItem1 = bundleDao.getBundleById(bundleItem.bundleId);
                                        if (bundleItem1 == null) {
                                            bundleItem.fromSearch = "1";
                                            bundleDao.saveBundle(bundleItem);
                                        }

                                        // The bundle prices array is required. Its rows replace
                                        // every stored price for this bundle.
                                        JSONArray bundlePriceObject = infoObject.getJSONArray("prices");

                                        // Delete before insert, so prices dropped on the server
                                        // disappear locally and repeated refreshes do not pile up
                                        // duplicates.
                                        bundlePriceDao.deleteByBundle(bundleItem.bundleId);

                                        for (int j = 0; j < bundlePriceObject.length(); j++) {
                                            BundlePrice bundlePriceItem = new BundlePrice();
                                            // Each price field requires its key. getJSONObject(j)
                                            // is looked up again for every field, but it returns
                                            // the same element each time.
                                            bundlePriceItem.balance = bundlePriceObject.getJSONObject(j).getString("balance");
                                            bundlePriceItem.duration = bundlePriceObject.getJSONObject(j).getString("duration");
                                            bundlePriceItem.disconnectTime = bundlePriceObject.getJSONObject(j).getString("disconnect_time");
                                            bundlePriceItem.planModel = bundlePriceObject.getJSONObject(j).getString("plan_model");
                                            bundlePriceItem.oldBalance = bundlePriceObject.getJSONObject(j).getString("old_balance");
                                            bundlePriceItem.id = bundlePriceObject.getJSONObject(j).getString("id");
                                            // double_play is optional and left at its default when
                                            // null or absent.
                                            if (!bundlePriceObject.getJSONObject(j).isNull("double_play")) {
                                                bundlePriceItem.doublePlay = bundlePriceObject.getJSONObject(j).getString("double_play");
                                            }
                                            // Links the price to its bundle, since the price JSON
                                            // carries no bundle id.
                                            bundlePriceItem.bundleId = bundleItem.bundleId;
                                            bundlePriceDao.insert(bundlePriceItem);
                                        }
                                    }
                                }

                                } finally {
                                // Runs whether or not this entry parsed. All five stores are
                                // closed before the history row is inserted or the exception moves
                                // on.
                                videoDatabase.close();
                                priceDatabase.close();
                                serviceDao.close();
                                bundleDao.close();
                                bundlePriceDao.close();
                                }

                                // The row is inserted only after its cache step finished without
                                // throwing. An entry whose info fails to parse never reaches the
                                // history table.
                                historyDao.insert(historyItem);
                                ArrayList<HistoryItem> temp = historyDao.getAll();

                            }
                            } finally {
                            // Closed on both the normal and the exception path. On the normal path
                            // this comes before loadHistory opens its own DAO.
                            historyDao.close();
                            }
                            history.clear();
                            // Rereads the table just rebuilt, so the list shows exactly what was
                            // stored, in the DAO's order.
                            loadHistory();

                            // The spinner is stopped and the flag cleared only after the list has
                            // been rebound.
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }
                    // Reached by every 200 reply, including an empty body or a missing status, so
                    // the spinner never keeps running on a 200.
                    refreshLayout.setRefreshing(false);
                }
                else if (responseCode == 204) {
                    // 204 means no history on the server. The list is hidden and the empty view
                    // shown, but the local history table is not cleared.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    historyListView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);

                } else if (responseCode == 401) {
                    // On 401 the spinner stops before the logout dialog is shown. The stored
                    // history is left as it is.
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showLogoutDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));

                } else if (responseCode == 400 || responseCode == 500) {
                    // 400 and 500 are treated alike: a server-issue dialog with a try-later
                    // message, the list unchanged.
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));

                } else {
                    // Any other code, including failures the task reports with its own code, is
                    // presented as a connectivity problem.
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showNotConnectedDialog(this);
                }
            }
            catch (Exception e){
                // Every exception in this branch, JSON or database, ends up here. Stopping the
                // spinner keeps the refresh indicator from spinning with no reply to come.
                refreshLayout.setRefreshing(false);
                Log.v("ExceptionRefresh Call",""+e.getMessage());
            }
        }
        else if(requestName.equals(LogHistoryTask.taskName)) {

            // Reply to the first load from onCreate and to reloads after a details screen returns
            // 200. The parsing and caching match the pull-to-refresh branch above; only the
            // spinner handling differs.
            try {
                // A 200 with an empty body, or without a status key, leaves the stored history and
                // the screen unchanged.
                if (responseCode == 200) {
                    if(body.equals("") == false) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (!jsonObject.isNull("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");

                            /**
                             * For Data Storage
                             */
                            HistoryDao historyDao = new HistoryDao(this);
                            historyDao.open();
                            // Wiped before parsing, with the same partial-failure effect as the
                            // refresh branch. Entries stored before a failure stay, and the list
                            // is not rebound.
                            historyDao.deleteAll();

                            try {
                            // Same order per entry: build the history row, cache the referenced
                            // item and its prices, close the caches, then insert the row.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject historyJsonObject = jsonArray.getJSONObject(i);
                                HistoryItem historyItem = new HistoryItem();
                                historyItem.orderId = historyJsonObject.getString("orderid");
                                historyItem.username = historyJsonObject.getString("username");
                                historyItem.bundleId = historyJsonObject.getString("bundle_id");
                                historyItem.serviceId = historyJsonObject.getString("service_id");
                                historyItem.objectName = historyJsonObject.getString("object_name");
                                historyItem.balance = historyJsonObject.getString("balance");
                                historyItem.isPaid = historyJsonObject.getString("is_paid");
                                historyItem.duration = historyJsonObject.getString("duration");
                                historyItem.created = historyJsonObject.getString("created");
                                historyItem.paidOn = historyJsonObject.getString("paid_on");

                                // Required for every entry. Its structure is chosen by the "type"
                                // value read below.
                                JSONObject infoObject = historyJsonObject.getJSONObject("info");


                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                ServiceDao serviceDao = new ServiceDao(this);
                                PriceDatabase priceDatabase = new PriceDatabase(this);
                                priceDatabase.open();
                                serviceDao.open();
                                videoDatabase.open();
                                BundleDao bundleDao = new BundleDao(this);
                                BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
                                bundleDao.open();
                                bundlePriceDao.open();
                                try {
                                    /**
                                     * OPEN FOR DATABASE ENTRIES
                                     */

                                if (historyJsonObject.getString("type").equals("video")) {

                                    // Both the video and the service parts are read, as in the
                                    // refresh branch. Either one missing throws out of the loop.
                                    JSONObject videoObj = infoObject.getJSONObject("video");
                                    if (!videoObj.isNull("video_id")) {
                                        VideoItem videoItem = new VideoItem();
                                        videoItem.videoId = videoObj.getString("video_id");
                                        videoItem.videoName = videoObj.getString("video_name");
                                        videoItem.videoTitle = videoObj.getString("video_title");
                                        videoItem.videoDescription = videoObj.getString("video_description");
                                        videoItem.videoDuration = videoObj.getString("video_duration");
                                        videoItem.logo = videoObj.getString("logo");
                                        videoItem.price = videoObj.getString("video_price");
                                        videoItem.videoTrailer = videoObj.getString("video_trailer");
                                        videoItem.isTrailer = videoObj.getString("is_trailer");
                                        videoItem.status = videoObj.getString("status");
                                        videoItem.isHotNew = videoObj.getString("is_hotnew");
                                        videoItem.oldVideoPrice = videoObj.getString("old_video_price");
                                        videoItem.favId = videoObj.getString("fav_id");
                                        videoItem.isFav = videoObj.getString("is_fav");
                                        videoItem.logoBig = videoObj.getString("logo_big");
                                        videoItem.rating = videoObj.getString("rating");
                                        videoItem.duration = videoObj.getString("duration");

                                        if (!videoObj.isNull("pk_id")) {
                                            videoItem.pkId = videoObj.getString("pk_id");
                                        }

                                        // The nested metadata string must itself be valid JSON, or
                                        // the entry and every later one are lost.
                                        if (!videoObj.isNull("meta_data")) {
                                            videoItem.metaData = videoObj.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(videoItem.metaData);

                                            if (!metaDataObj.isNull("writers")) {
                                                videoItem.writers = metaDataObj.getString("writers");
                                                Log.v("writers", "" + videoItem.writers);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                videoItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + videoItem.releaseDate);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                videoItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + videoItem.cast);
                                            }

                                            if (!metaDataObj.isNull("genres")) {
                                                videoItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + videoItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                videoItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + videoItem.voteAverage);
                                            }
                                            if (!metaDataObj.isNull("directors")) {
                                                videoItem.directors = metaDataObj.getString("directors");
                                                Log.v("directors", "" + videoItem.directors);
                                            }
                                        }

                                        // Insert-if-absent under the same composite key as the
                                        // refresh branch, so both paths agree on which cached
                                        // video counts as existing.
                                        VideoItem videoItem1 = videoDatabase.getVideoById(videoItem.videoId + "_" + videoItem.serviceId);
                                        if (videoItem1 == null) {
                                            videoItem.fromSearch = "1";
                                            videoDatabase.insertVideo(videoItem);
                                        }
                                    }
                                    JSONObject serviceObj = infoObject.getJSONObject("service");
                                    ServiceItem serviceItem = new ServiceItem();
                                    // The service and its price rows are skipped when the nested
                                    // service_id is null.
                                    if (!serviceObj.isNull("service_id")) {

                                        serviceItem.serviceId = serviceObj.getString("service_id");
                                        serviceItem.name = serviceObj.getString("service_name");
                                        serviceItem.description = serviceObj.getString("service_description");
                                        serviceItem.type = serviceObj.getString("service_type");
                                        serviceItem.logo = serviceObj.getString("logo");
                                        serviceItem.isPpm = serviceObj.getString("is_ppm");
                                        serviceItem.isPpv = serviceObj.getString("is_ppv");
                                        serviceItem.isFree = serviceObj.getString("is_free");
                                        serviceItem.status = serviceObj.getString("status");
                                        serviceItem.favId = serviceObj.getString("fav_id");
                                        serviceItem.isFav = serviceObj.getString("is_fav");
                                        serviceItem.logoBig = serviceObj.getString("logo_big");
                                        if (!serviceObj.isNull("service_price")) {
                                            serviceItem.servicePrice = serviceObj.getString("service_price");
                                        }
                                        if (!serviceObj.isNull("radio_url")) {
                                            serviceItem.radioUrl = serviceObj.getString("radio_url");
                                        }
                                        if (!serviceObj.isNull("is_radio")) {
                                            serviceItem.isRadio = serviceObj.getString("is_radio");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = serviceObj.getString("is_movie");
                                        serviceItem.isOwnership = serviceObj.getString("is_ownership");
                                        serviceItem.isHotNew = serviceObj.getString("is_hotnew");
                                        serviceItem.isVideosParent = serviceObj.getString("is_videos_parent");
                                        serviceItem.serviceCategory = serviceObj.getString("service_categorie");
                                        if (!serviceObj.isNull("meta_data")) {
                                            serviceItem.metaData = serviceObj.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(serviceItem.metaData);

                                            if (!metaDataObj.isNull("number_of_seasons")) {
                                                serviceItem.numberOfSeasons = metaDataObj.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                serviceItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + serviceItem.cast);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                serviceItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + serviceItem.releaseDate);
                                            }

                                            if (!metaDataObj.isNull("created_by")) {
                                                serviceItem.createdBy = metaDataObj.getString("created_by");
                                                Log.v("created_by", "" + serviceItem.createdBy);
                                            }
                                            if (!metaDataObj.isNull("genres")) {
                                                serviceItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + serviceItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                serviceItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + serviceItem.voteAverage);
                                            }
                                        }

                                        // Same insert-if-absent rule for the service row.
                                        ServiceItem serviceItem1 = serviceDao.getServiceById(serviceItem.serviceId);
                                        if (serviceItem1 == null) {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                        }

                                        JSONArray priceObj = serviceObj.getJSONArray("prices");

                                        // Same replace-all rule for the service's prices.
                                        priceDatabase.deletePricesForService(serviceItem.serviceId);
                                        for (int j = 0; j < priceObj.length(); j++) {
                                            JSONObject price = priceObj.getJSONObject(j);
                                            ServicePrice servicePriceItem = new ServicePrice();
                                            servicePriceItem.serviceId = serviceItem.serviceId;
                                            servicePriceItem.balance = price.getString("balance");
                                            servicePriceItem.duration = price.getString("duration");
                                            servicePriceItem.disconnectTime = price.getString("disconnect_time");
                                            servicePriceItem.planModel = price.getString("plan_model");
                                            servicePriceItem.oldBalance = price.getString("old_balance");

                                            servicePriceItem.id = price.getString("id");
                                            priceDatabase.insertPrice(servicePriceItem);
                                        }
                                    }

                                } else if (historyJsonObject.getString("type").equals("service")) {
                                    // Service entry: info is the service object, mapped with the
                                    // same keys as the nested one.
                                    if (!infoObject.isNull("service_id")) {

                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = infoObject.getString("service_id");
                                        serviceItem.name = infoObject.getString("service_name");
                                        serviceItem.description = infoObject.getString("service_description");
                                        serviceItem.type = infoObject.getString("service_type");
                                        serviceItem.logo = infoObject.getString("logo");
                                        serviceItem.isPpm = infoObject.getString("is_ppm");
                                        serviceItem.isPpv = infoObject.getString("is_ppv");
                                        serviceItem.isFree = infoObject.getString("is_free");
                                        serviceItem.status = infoObject.getString("status");
                                        serviceItem.favId = infoObject.getString("fav_id");
                                        serviceItem.isFav = infoObject.getString("is_fav");
                                        serviceItem.logoBig = infoObject.getString("logo_big");
                                        if (!infoObject.isNull("service_price")) {
                                            serviceItem.servicePrice = infoObject.getString("service_price");
                                        }
                                        if (!infoObject.isNull("radio_url")) {
                                            serviceItem.radioUrl = infoObject.getString("radio_url");
                                        }
                                        if (!infoObject.isNull("is_radio")) {
                                            serviceItem.isRadio = infoObject.getString("is_radio");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = infoObject.getString("is_movie");
                                        serviceItem.isOwnership = infoObject.getString("is_ownership");
                                        serviceItem.isHotNew = infoObject.getString("is_hotnew");
                                        serviceItem.isVideosParent = infoObject.getString("is_videos_parent");


                                        serviceItem.serviceCategory = infoObject.getString("service_categorie");
                                        if (!infoObject.isNull("meta_data")) {
                                            serviceItem.metaData = infoObject.getString("meta_data");
                                            JSONObject metaDataObj = new JSONObject(serviceItem.metaData);

                                            if (!metaDataObj.isNull("number_of_seasons")) {
                                                serviceItem.numberOfSeasons = metaDataObj.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                            }
                                            if (!metaDataObj.isNull("cast")) {
                                                serviceItem.cast = metaDataObj.getString("cast");
                                                Log.v("cast", "" + serviceItem.cast);
                                            }
                                            if (!metaDataObj.isNull("release_date")) {
                                                serviceItem.releaseDate = metaDataObj.getString("release_date");
                                                Log.v("release_date", "" + serviceItem.releaseDate);
                                            }
                                            if (!metaDataObj.isNull("created_by")) {
                                                serviceItem.createdBy = metaDataObj.getString("created_by");
                                                Log.v("created_by", "" + serviceItem.createdBy);
                                            }
                                            if (!metaDataObj.isNull("genres")) {
                                                serviceItem.genres = metaDataObj.getString("genres");
                                                Log.v("genres", "" + serviceItem.genres);
                                            }
                                            if (!metaDataObj.isNull("vote_average")) {
                                                serviceItem.voteAverage = metaDataObj.getString("vote_average");
                                                Log.v("vote_average", "" + serviceItem.voteAverage);
                                            }
                                        }

                                        ServiceItem serviceItem1 = serviceDao.getServiceById(serviceItem.serviceId);
                                        if (serviceItem1 == null) {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                        }

                                        JSONArray priceObj = infoObject.getJSONArray("prices");

                                        // Stored prices for this service are replaced by the
                                        // reply's list. An empty list leaves none.
                                        priceDatabase.deletePricesForService(serviceItem.serviceId);
                                        for (int j = 0; j < priceObj.length(); j++) {
                                            JSONObject price = priceObj.getJSONObject(j);
                                            ServicePrice servicePriceItem = new ServicePrice();
                                            servicePriceItem.serviceId = serviceItem.serviceId;
                                            servicePriceItem.balance = price.getString("balance");
                                            servicePriceItem.duration = price.getString("duration");
                                            servicePriceItem.disconnectTime = price.getString("disconnect_time");
                                            servicePriceItem.planModel = price.getString("plan_model");
                                            servicePriceItem.oldBalance = price.getString("old_balance");

                                            servicePriceItem.id = price.getString("id");
                                            priceDatabase.insertPrice(servicePriceItem);
                                        }
                                    }

                                } else if (historyJsonObject.getString("type").equals("bundle")) {
                                    // Bundle entry, handled like the refresh branch:
                                    // insert-if-absent for the bundle, replace-all for its prices.
                                    if (!infoObject.isNull("bundle_id")) {

                                        BundleItem bundleItem = new BundleItem();
                                        bundleItem.bundleId = infoObject.getString("bundle_id");
                                        bundleItem.name = infoObject.getString("bundle_name");
                                        bundleItem.description = infoObject.getString("bundle_description");
                                        bundleItem.logo = infoObject.getString("logo");
                                        bundleItem.status = infoObject.getString("status");
                                        bundleItem.isHotNew = infoObject.getString("is_hotnew");
                                        bundleItem.logoBig = infoObject.getString("logo_big");

                                        BundleItem bundleItem1 = bundleDao.getBundleById(bundleItem.bundleId);
                                        if (bundleItem1 == null) {
                                            bundleItem.fromSearch = "1";
                                            bundleDao.saveBundle(bundleItem);
                                        }

                                        JSONArray bundlePriceObject = infoObject.getJSONArray("prices");

                                        // Removes every stored price of this bundle before the
                                        // reply's prices are inserted.
                                        bundlePriceDao.deleteByBundle(bundleItem.bundleId);

                                        for (int j = 0; j < bundlePriceObject.length(); j++) {
                                            BundlePrice bundlePriceItem = new BundlePrice();
                                            bundlePriceItem.balance = bundlePriceObject.getJSONObject(j).getString("balance");
                                            bundlePriceItem.duration = bundlePriceObject.getJSONObject(j).getString("duration");
                                            bundlePriceItem.disconnectTime = bundlePriceObject.getJSONObject(j).getString("disconnect_time");
                                            bundlePriceItem.planModel = bundlePriceObject.getJSONObject(j).getString("plan_model");
                                            bundlePriceItem.oldBalance = bundlePriceObject.getJSONObject(j).getString("old_balance");
                                            bundlePriceItem.id = bundlePriceObject.getJSONObject(j).getString("id");
                                            if (!bundlePriceObject.getJSONObject(j).isNull("double_play")) {
                                                bundlePriceItem.doublePlay = bundlePriceObject.getJSONObject(j).getString("double_play");
                                            }
                                            bundlePriceItem.bundleId = bundleItem.bundleId;
                                            bundlePriceDao.insert(bundlePriceItem);
                                        }
                                    }
                                }

                                } finally {
                                // Closes all five caches for this entry whether or not its parsing
                                // threw.
                                videoDatabase.close();
                                priceDatabase.close();
                                serviceDao.close();
                                bundleDao.close();
                                bundlePriceDao.close();
                                }

                                // Inserted only after the entry's cache step completes.
                                historyDao.insert(historyItem);
                                ArrayList<HistoryItem> temp = historyDao.getAll();

                            }
                            } finally {
                            // Closed on every path, before loadHistory reopens the DAO to read the
                            // rebuilt table.
                            historyDao.close();
                            }
                            // Rebinds the list from the table just rebuilt, which also hides the
                            // empty view.
                            loadHistory();
                            // Cleared only here on the success path of this branch, after the list
                            // has been rebound.
                            loading = false;
                        }
                    }
                }
                else if (responseCode == 204) {
                    // Unlike the refresh branch, a 204 here sets loading to true. The scroll
                    // listener's guard then stays closed until a later successful parse clears it.
                    loading = true;
                    historyListView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);

                } else if (responseCode == 401) {
                    // Offers logout on 401. There is no spinner to stop on this path.
                    AppDialogs.showLogoutDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));

                } else if (responseCode == 400 || responseCode == 500) {
                    // Same server-issue dialog as the refresh branch for 400 and 500.
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));

                } else {
                    // Every other code is reported as a connection problem.
                    AppDialogs.showNotConnectedDialog(this);
                }
            } catch (Exception e) {
                // Errors here are only logged. Unlike the refresh branch, there is no spinner to
                // stop.
                Log.v("Exception", "" + e.getMessage());
            }
        }

    }

    /**
     * Reloads history when a details screen opened from this list reports a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 4200 is the request code used by every details screen launched from the click handler.
        if(requestCode == 4200) {
            // Only result 200 from the details screen counts as a change. Any other result,
            // including a plain back, leaves the list as it is.
            if(resultCode == 200) {
                try {
                    // Set before the reload starts, so back navigation reports the change even if
                    // the reload later fails.
                    resultChanged = true;
                    // The reply arrives in onResponse under LogHistoryTask's name and rebuilds the
                    // table. No argument is passed, unlike the "0" used in onCreate.
                    new LogHistoryTask(this,this).execute();
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }
    }

    /**
     * Reports result 45 to the caller when a details screen changed something during this visit.
     * Otherwise the default result is left alone.
     */
    @Override
    public void onBackPressed() {
        if(resultChanged) {
            // The intent that started this activity is handed back as the result data.
            this.setResult(45,getIntent());
        }
        // Called after setResult, so the result is in place before the activity finishes.
        super.onBackPressed();
    }

    /**
     * Order matters: the toolbar is set up and the first history request starts before
     * noContentLayout and refreshLayout are looked up. The request's reply must therefore arrive
     * only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below must exist in this layout, or the cast or the later use
        // fails.
        setContentView(R.layout.activity_history);

        historyListView = (ListView) findViewById(R.id.history_listview);
        String title = getResources().getString(R.string.title_activity_log_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title lives in a custom TextView inside the toolbar rather than in the action bar's
        // own title.
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Hides the built-in title so only the custom TextView's text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(title);
        // The navigation icon is set here; its click behaviour comes from the listener below.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24dp));

        // Toolbar back goes through onBackPressed, so result 45 is reported the same way as for
        // the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If onBackPressed throws, the activity still closes through finish, but
                    // without the result that onBackPressed would have set.
                    onBackPressed();
                } catch (Exception e) {
                    // finish runs before the log call, so the screen closes even if logging has
                    // trouble.
                    finish();

                    Log.v("Toolbar EX", "" + e.getMessage());
                }

            }
        });

        // The first load runs only with a network. The in-memory list is cleared and loading set
        // before the request starts.
        if (AppDialogs.isNetworkAvailable(this)) {
            history.clear();
            loading = true;
            // "0" is passed as the task's argument. The reply goes to the LogHistoryTask branch of
            // onResponse.
            new LogHistoryTask(this, this).execute("0");
        }
        else {
            // When offline, no request is made. The list stays as the layout defines it until a
            // swipe refresh succeeds.
            AppDialogs.showWifiConnectionDialog(this);
        }

        /**
         * NO CONTENT MESSAGE VIEW
         */
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_linear_layout);

        /**
         * REFRESH LISTENER
         */
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The spinner cycles through these four colours while a refresh is running.
        refreshLayout.setColorSchemeColors(
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW
        );
        // Each swipe starts a pull-to-refresh request when online. Offline, the spinner is stopped
        // here at once, since no reply will come to stop it.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            if (AppDialogs.isNetworkAvailable(LogHistoryActivity.this)) {
                                // Also passes "0". Its reply reaches the first branch of
                                // onResponse, which stops the spinner on every outcome.
                                new PullToRefreshHistoryTask(LogHistoryActivity.this, LogHistoryActivity.this).execute("0");
                            } else {
                                // Stops the spinner before the dialog, because no request was
                                // sent.
                                refreshLayout.setRefreshing(false);
                                AppDialogs.showWifiConnectionDialog(LogHistoryActivity.this);
                            }
                        }
                        catch (Exception e){
                            // If starting the task throws, the error is only logged and the
                            // spinner keeps running.
                            Log.v("Exception Refresh","" + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Only delegates to the superclass; no history state is loaded or saved here.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only delegates to the superclass; requests already started still report to onResponse.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
