/*
 * Shows the user's order history as a paged, pull-to-refresh list and opens the matching shop
 * detail screen when a row is tapped. onCreateView empties the local history table and requests
 * the first page. Each LogHistoryTask or PullToRefreshHistoryTask reply comes back through
 * onResponse, which parses the orders, caches their videos, services, bundles and prices in local
 * databases, and appends new orders to the list the adapter shows. The loading flag and offset are
 * shared by the scroll callbacks, the refresh gesture, the shop-screen result and the reply
 * handler. Because loading stays true while a request is in flight, reaching the bottom of the
 * list asks for the next page only once.
 */
package apli.tv.yabadoo.mobile.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.HistoryDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.home.adapters.HistoryAdapter2;
import apli.tv.yabadoo.servercalls.LogHistoryTask;
import apli.tv.yabadoo.servercalls.PullToRefreshHistoryTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.BundleItem;
import models.BundlePrice;
import models.HistoryItem;
import models.PackageItem;
import models.PackageType;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for its own server tasks. It also becomes the list's scroll
 * listener once onCreateView registers it, so onScroll below drives paging.
 */
public class HistoryFragment extends Fragment implements ResponseListener, AbsListView.OnScrollListener {

    ListView listView;
    /**
     * Wraps orders by reference, so the list shows added or removed rows only after
     * notifyDataSetChanged is called on it. onCreateView and setupListView each build a fresh
     * adapter over that same orders list.
     */
    HistoryAdapter2 adapter;
    /**
     * Shown in place of the list when the server answers 204 and no orders are held.
     */
    LinearLayout noContentLayout;
    /**
     * Loading animation started in onCreateView. It is hidden as soon as a history reply arrives,
     * and by each error branch of a refresh reply.
     */
    ImageView executingImage;
    SharedPreferences prefs;
    /**
     * Page size as text from shared preferences, defaulting to an empty string when the key is
     * absent. Each scroll-triggered page request adds its parsed value to offset, and an empty or
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    String pageSize;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Rows the adapter displays, in the order that replies add them. It is emptied when the view
     * is created, on a refresh, and when a shop screen returns result 200.
     */
    ArrayList<HistoryItem> orders = new ArrayList<>();
    /**
     * Row last tapped. Which of its id fields hold real values decides which detail screen opens.
     */
    HistoryItem selectedOrder = new HistoryItem();
    String filter = "";
    /**
     * Order ids already present in orders, used to skip an order that a later page or a repeated
     * reply sends again. It has to be cleared together with orders, or the next replies would drop
     * those same orders as duplicates.
     */
    ArrayList<String> orderIds = new ArrayList<>();

    /**
     * Set to true whenever a request is sent and cleared after a handled 200 page or an empty msg
     * array. While it is true, reaching the end of the list sends nothing. A 204 reply sets it and
     * leaves it set, which stops paging after the last page.
     */
    boolean loading = false;
    /**
     * Last top edge of the list's visible rectangle seen by a scroll callback. Keeping it lets the
     * callbacks move the list only when that edge actually changes.
     */
    private int scrollY = 0;
    /**
     * Row offset sent with each page request. It starts at 0 and grows by the page size, for
     * example 0, 10 and then 20 for a page size of 10.
     */
    int offset = 0;
    /**
     * Time of the last accepted row tap on the elapsedRealtime clock. The tap handlers compare
     * against it to ignore taps that come within 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Routes each server reply by task name. LogHistoryTask replies append a page to orders, while
     * PullToRefreshHistoryTask replies replace orders entirely. Replies from any other task fall
     * through both checks and are ignored.
     */
    @Override
    public void onResponse(String taskName, int responseCode, String response) {
        if (taskName.equals(LogHistoryTask.taskName)) {
            {
                // Any exception from JSON parsing or the stores lands in the catch below, which
                // logs it and redraws the list. loading is not reset there, so after a failed page
                // the scroll listener sends no further page request.
                try {
                    // The spinner is hidden first, so it stops whatever the response code turns
                    // out to be.
                    executingImage.setVisibility(View.GONE);
                    if (responseCode == 200) {
                        // An empty 200 body returns without touching loading, so paging stays
                        // blocked.
                        if (response.equals("")) {
                            return;
                        }
                        JSONObject jresponse = new JSONObject(response);
                        // A reply whose status is missing or JSON null is dropped in the same way,
                        // with loading still set.
                        if (jresponse.isNull("status"))
                            return;

                        // This page's orders are read from the msg array. getJSONArray throws when
                        // msg is missing, which sends control to the catch below.
                        JSONArray jsonArray = jresponse.getJSONArray("msg");

                        // An empty page clears loading and stops any refresh spinner. The next
                        // time the end of the list is reached, another request is sent with offset
                        // advanced by a further page.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            return;
                        }

                        // dao receives one history row per parsed order that carries info. Every
                        // store is opened here, before the loop, and closed in the finally block
                        // below, so a JSON error midway through a page still closes them.
                        HistoryDao dao = new HistoryDao(getActivity());
                        dao.open();

                        // Caches for videos, services, service prices and packages. They are
                        // opened before the loop and closed along with the history and bundle
                        // stores.
                        VideoDatabase videoDb = new VideoDatabase(getActivity());
                        ServiceDao sDao = new ServiceDao(getActivity());
                        PriceDatabase priceDb = new PriceDatabase(getActivity());
                        VodPackageDao packagesDao = new VodPackageDao(getActivity());
                        VodPackageTypeDao packageTypesDao = new VodPackageTypeDao(getActivity());

                        priceDb.open();
                        sDao.open();
                        videoDb.open();

                        packagesDao.open();
                        packageTypesDao.open();

                        // Bundle rows and bundle prices use separate stores, and both stay open
                        // for the whole page.
                        BundleDao bundleDao = new BundleDao(getActivity());
                        BundlePriceDao bprDao = new BundlePriceDao(getActivity());
                        bundleDao.open();
                        bprDao.open();

                        packagesDao.getAllPackages().size();

                        try {
                        // Each entry of msg becomes a HistoryItem. getString throws for a missing
                        // key, so one order that lacks any of these required fields aborts the
                        // rest of the page.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            HistoryItem item = new HistoryItem();
                            item.orderId = obj.getString("orderid");
                            item.username = obj.getString("username");
                            item.bundleId = obj.getString("bundle_id");
                            item.serviceId = obj.getString("service_id");
                            item.packageId = obj.getString("pkg_id_fk");
                            item.objectName = obj.getString("object_name");
                            item.balance = obj.getString("balance");
                            // Order fields are kept as the strings sent, and a JSON null comes
                            // through getString as the text "null". The tap handlers rely on that
                            // text to tell an absent id.
                            item.isPaid = obj.getString("is_paid");
                            item.duration = obj.getString("duration");
                            item.created = obj.getString("created");
                            item.paidOn = obj.getString("paid_on");
                            // payment_mode is optional. When it is absent or null, the item keeps
                            // its default value.
                            if (!obj.isNull("payment_mode"))
                                item.paymentMode = obj.getString("payment_mode");

                            // An order without a non-null info object is neither stored nor
                            // listed, because the insert and the add to orders both sit inside
                            // this check.
                            if (obj.has("info")) {
                                if (!obj.isNull("info")) {
                                    JSONObject infoObj = obj.getJSONObject("info");
                                    {
                                        // The order's type picks which cache info updates: video,
                                        // service, bundle or package. Any other type updates no
                                        // cache, but the order is still stored and listed.
                                        if (obj.getString("type").equals("video")) {
                                            // For a video order, info carries both the video and
                                            // its parent service.
                                            JSONObject videoObj = infoObj.getJSONObject("video");

                                            // A JSON null video_id skips caching the video, but
                                            // the service part below is still processed.
                                            if (!videoObj.isNull("video_id")) {
                                                VideoItem videoItem = new VideoItem();
                                                videoItem.videoId = videoObj.getString("video_id");
                                                // The video takes its service id from the order
                                                // rather than from the video object, so the cache
                                                // key below pairs it with the order's service.
                                                videoItem.serviceId = item.serviceId;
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

                                                // pk_id, is_bookmark and is_movie are optional, so
                                                // each is read only when present and non-null.
                                                if (!videoObj.isNull("pk_id"))
                                                    videoItem.pkId = videoObj.getString("pk_id");

                                                if (!videoObj.isNull("is_bookmark"))
                                                    videoItem.isBookmark = videoObj.getString("is_bookmark");
                                                if (!videoObj.isNull("is_movie"))
                                                    videoItem.isMovie = videoObj.getString("is_movie");

                                                // Videos are keyed by video id and service id joined
                                                // with an underscore. For example, video 12 in
                                                // service 5 is looked up as 12_5.
                                                VideoItem lastVideoItem = videoDb.getVideoById(videoItem.videoId + "_" + videoItem.serviceId);
                                                // Only a video that is not yet cached is inserted,
                                                // marked fromSearch "1". An existing row is left as
                                                // it is and is not updated from this reply.
                                                if (lastVideoItem == null) {
                                                    videoItem.fromSearch = "1";
                                                    videoDb.insertVideo(videoItem);
                                                }
                                            }

                                            // getJSONObject throws if service is missing, which
                                            // ends the page through the exception path.
                                            JSONObject serviceObj = infoObj.getJSONObject("service");

                                            ServiceItem serviceItem = new ServiceItem();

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
                                                if (!serviceObj.isNull("service_price"))
                                                    serviceItem.servicePrice = serviceObj.getString("service_price");
                                                if (!serviceObj.isNull("is_bookmark")) {
                                                    serviceItem.isBookmark = serviceObj.getString("is_bookmark");
                                                }
                                                if (!serviceObj.isNull("radio_url"))
                                                    serviceItem.radioUrl = serviceObj.getString("radio_url");
                                                if (!serviceObj.isNull("is_radio"))
                                                    serviceItem.isRadio = serviceObj.getString("is_radio");
                                                // link is set to an empty string here instead of
                                                // being read from the reply.
                                                serviceItem.link = "";
                                                // is_movie, is_ownership, is_hotnew,
                                                // is_videos_parent and service_categorie are
                                                // required, and a missing one throws.
                                                serviceItem.isMovie = serviceObj.getString("is_movie");
                                                serviceItem.isOwnership = serviceObj.getString("is_ownership");
                                                serviceItem.isHotNew = serviceObj.getString("is_hotnew");
                                                serviceItem.isVideosParent = serviceObj.getString("is_videos_parent");
                                                serviceItem.serviceCategory = serviceObj.getString("service_categorie");

                                                // As with videos, a service is inserted only when no
                                                // row with its id exists, and is flagged fromSearch
                                                // "1".
                                                ServiceItem lastServiceItem = sDao.getServiceById(serviceItem.serviceId);
                                                if (lastServiceItem == null) {
                                                    serviceItem.fromSearch = "1";
                                                    sDao.insertService(serviceItem);
                                                }

                                                // prices must be an array. It is read before the old
                                                // prices are deleted, so a reply without it throws
                                                // and leaves the stored prices untouched.
                                                JSONArray pricesArray = serviceObj.getJSONArray("prices");

                                                // Unlike the service row, prices are replaced every
                                                // time: the stored ones for this service are deleted
                                                // and every entry of prices is inserted. An empty
                                                // prices array therefore leaves the service with no
                                                // stored prices.
                                                priceDb.deletePricesForService(serviceItem.serviceId);

                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    JSONObject priceObj = pricesArray.getJSONObject(j);
                                                    ServicePrice servicePrice = new ServicePrice();
                                                    servicePrice.serviceId = serviceItem.serviceId;
                                                    servicePrice.balance = priceObj.getString("balance");
                                                    servicePrice.duration = priceObj.getString("duration");
                                                    servicePrice.disconnectTime = priceObj.getString("disconnect_time");
                                                    servicePrice.planModel = priceObj.getString("plan_model");
                                                    servicePrice.oldBalance = priceObj.getString("old_balance");
                                                    servicePrice.isRenew = priceObj.getString("is_renew");
                                                    servicePrice.oneTime = priceObj.getString("one_time");
                                                    servicePrice.id = priceObj.getString("id");
                                                    priceDb.insertPrice(servicePrice);
                                                }
                                            }
                                        } else if (obj.getString("type").equals("service")) {
                                            // For a service order, the service fields sit directly
                                            // on info rather than under a nested service object.
                                            ServiceItem serviceItem = new ServiceItem();
                                            // A JSON null service_id skips the service and its
                                            // prices, but the order itself is still stored and
                                            // listed.
                                            if (!infoObj.isNull("service_id")) {
                                                serviceItem.serviceId = infoObj.getString("service_id");
                                                serviceItem.name = infoObj.getString("service_name");
                                                serviceItem.description = infoObj.getString("service_description");
                                                serviceItem.type = infoObj.getString("service_type");
                                                serviceItem.logo = infoObj.getString("logo");
                                                serviceItem.isPpm = infoObj.getString("is_ppm");
                                                serviceItem.isPpv = infoObj.getString("is_ppv");
                                                serviceItem.isFree = infoObj.getString("is_free");
                                                serviceItem.status = infoObj.getString("status");
                                                serviceItem.favId = infoObj.getString("fav_id");
                                                serviceItem.isFav = infoObj.getString("is_fav");
                                                serviceItem.logoBig = infoObj.getString("logo_big");

                                                if (!infoObj.isNull("service_price"))
                                                    serviceItem.servicePrice = infoObj.getString("service_price");
                                                if (!infoObj.isNull("is_bookmark")) {
                                                    serviceItem.isBookmark = infoObj.getString("is_bookmark");
                                                }
                                                if (!infoObj.isNull("radio_url"))
                                                    serviceItem.radioUrl = infoObj.getString("radio_url");
                                                if (!infoObj.isNull("is_radio"))
                                                    serviceItem.isRadio = infoObj.getString("is_radio");
                                                serviceItem.link = "";
                                                serviceItem.isMovie = infoObj.getString("is_movie");
                                                serviceItem.isOwnership = infoObj.getString("is_ownership");
                                                serviceItem.isHotNew = infoObj.getString("is_hotnew");
                                                serviceItem.isVideosParent = infoObj.getString("is_videos_parent");
                                                serviceItem.serviceCategory = infoObj.getString("service_categorie");


                                                ServiceItem lastServiceItem = sDao.getServiceById(serviceItem.serviceId);
                                                if (lastServiceItem == null) {
                                                    serviceItem.fromSearch = "1";
                                                    sDao.insertService(serviceItem);
                                                }

                                                // Reading prices before the delete means a reply
                                                // without a prices array throws and keeps the stored
                                                // prices.
                                                JSONArray pricesArray = infoObj.getJSONArray("prices");

                                                // This follows the same delete-then-insert rule as
                                                // video orders: the reply's price list replaces the
                                                // stored one for this service.
                                                priceDb.deletePricesForService(serviceItem.serviceId);
                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    JSONObject priceObj = pricesArray.getJSONObject(j);
                                                    ServicePrice servicePrice = new ServicePrice();
                                                    servicePrice.serviceId = serviceItem.serviceId;
                                                    servicePrice.balance = priceObj.getString("balance");
                                                    servicePrice.duration = priceObj.getString("duration");
                                                    servicePrice.disconnectTime = priceObj.getString("disconnect_time");
                                                    servicePrice.planModel = priceObj.getString("plan_model");
                                                    servicePrice.oldBalance = priceObj.getString("old_balance");
                                                    servicePrice.isRenew = priceObj.getString("is_renew");
                                                    servicePrice.oneTime = priceObj.getString("one_time");
                                                    servicePrice.id = priceObj.getString("id");
                                                    priceDb.insertPrice(servicePrice);
                                                }
                                            }

                                        } else if (obj.getString("type").equals("bundle")) {
                                            // A bundle is cached only when bundle_id is present
                                            // and non-null. Its row is written once, but its
                                            // prices are rewritten on every reply.
                                            if (!infoObj.isNull("bundle_id")) {
                                                BundleItem bundleItem = new BundleItem();
                                                bundleItem.bundleId = infoObj.getString("bundle_id");
                                                bundleItem.name = infoObj.getString("bundle_name");
                                                bundleItem.description = infoObj.getString("bundle_description");
                                                bundleItem.logo = infoObj.getString("logo");
                                                bundleItem.status = infoObj.getString("status");
                                                bundleItem.isHotNew = infoObj.getString("is_hotnew");
                                                bundleItem.logoBig = infoObj.getString("logo_big");
                                                bundleItem.isApproved = infoObj.getString("is_approved");

                                                // An existing bundle row is kept unchanged, and a
                                                // new one is saved with fromSearch "1".
                                                BundleItem lastBundleItem = bundleDao.getBundleById(bundleItem.bundleId);
                                                if (lastBundleItem == null) {
                                                    bundleItem.fromSearch = "1";
                                                    bundleDao.saveBundle(bundleItem);
                                                }

                                                // The prices array is required and is read before
                                                // the delete, so a missing one throws with the
                                                // stored bundle prices still in place.
                                                JSONArray pricesArray = infoObj.getJSONArray("prices");

                                                // All stored prices for the bundle are removed
                                                // before the reply's list is inserted, each tagged
                                                // with this bundle id.
                                                bprDao.deleteByBundle(bundleItem.bundleId);

                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    BundlePrice pr = new BundlePrice();
                                                    // Each price entry is fetched from the array by
                                                    // index for every field. All fields except
                                                    // double_play are required.
                                                    pr.balance = pricesArray.getJSONObject(j).getString("balance");
                                                    pr.duration = pricesArray.getJSONObject(j).getString("duration");
                                                    pr.disconnectTime = pricesArray.getJSONObject(j).getString("disconnect_time");
                                                    pr.planModel = pricesArray.getJSONObject(j).getString("plan_model");
                                                    pr.oldBalance = pricesArray.getJSONObject(j).getString("old_balance");
                                                    pr.isRenew = pricesArray.getJSONObject(j).getString("is_renew");
                                                    pr.oneTime = pricesArray.getJSONObject(j).getString("one_time");
                                                    pr.id = pricesArray.getJSONObject(j).getString("id");
                                                    // double_play is optional on a bundle price and
                                                    // keeps its default when absent or null.
                                                    if (!pricesArray.getJSONObject(j).isNull("double_play")) {
                                                        pr.doublePlay = pricesArray.getJSONObject(j).getString("double_play");
                                                    }
                                                    pr.bundleId = bundleItem.bundleId;
                                                    bprDao.insert(pr);
                                                }
                                            }
                                        } else if (obj.getString("type").equals("package")) {
                                            // For a package order, the package and its per-type
                                            // counters are built from info. pkg_label is optional,
                                            // and a missing or null one_time becomes "0".
                                            PackageItem packageItem = new PackageItem();
                                            // pkg_id, pkg_usr_id, pkg_price, pkg_purchase_date,
                                            // pkg_duration, orderid_fk and is_renew are required
                                            // on info.
                                            packageItem.id = infoObj.getString("pkg_id");
                                            packageItem.packageUserId = infoObj.getString("pkg_usr_id");
                                            packageItem.price = infoObj.getString("pkg_price");
                                            if (!infoObj.isNull("pkg_label"))
                                                packageItem.name = infoObj.getString("pkg_label");
                                            packageItem.isPurchased = "1";
                                            packageItem.purchaseDate = infoObj.getString("pkg_purchase_date");
                                            packageItem.duration = infoObj.getString("pkg_duration");
                                            packageItem.orderId = infoObj.getString("orderid_fk");
                                            packageItem.isRenew = infoObj.getString("is_renew");
                                            if (!infoObj.isNull("one_time"))
                                                packageItem.oneTime = infoObj.getString("one_time");
                                            else
                                                packageItem.oneTime = "0";

                                            // package_types must be present as an array, or
                                            // getJSONArray throws and the page ends through the
                                            // exception path.
                                            JSONArray pkgTypeObj = infoObj.getJSONArray("package_types");
                                            for (int j = 0; j < pkgTypeObj.length(); j++) {
                                                JSONObject packageTypeObj = pkgTypeObj.getJSONObject(j);
                                                PackageType pt = new PackageType();
                                                // Each type entry is linked back to its package by
                                                // package id and user package id.
                                                pt.packageId = packageItem.id;
                                                pt.packageUserId = packageItem.packageUserId;
                                                pt.type = packageTypeObj.getString("usr_video_type_id");
                                                pt.remaining = packageTypeObj.getString("usr_type_remaining");
                                                pt.quantity = packageTypeObj.getString("usr_type_quantity");
                                            }
                                        }
                                    }
                                    // The history row is written before the duplicate check, so
                                    // the table gets a row even for an order already listed. Only
                                    // the in-memory list is deduplicated.
                                    dao.insert(item);
                                    // Duplicates are matched on orderId alone. If a later page
                                    // repeats order 77, it is not added to orders a second time.
                                    if (!orderIds.contains(item.orderId)) {
                                        orderIds.add(item.orderId);
                                        orders.add(item);
                                    }
                                }
                            }
                        }
                        } finally {
                            packagesDao.close();
                            packageTypesDao.close();
                            videoDb.close();
                            priceDb.close();
                            sDao.close();
                            bundleDao.close();
                            bprDao.close();

                            dao.close();
                        }
                        orders.size();
                        // Clearing loading after a full page lets the next scroll to the end ask
                        // for the following page.
                        loading = false;
                        // The adapter is notified once, after the whole page has been added.
                        adapter.notifyDataSetChanged();
                    } else if (responseCode == 204) {
                        // 204 sets loading and never clears it here, so paging stops. The empty
                        // view appears only if nothing is listed, as on a first request with
                        // offset 0.
                        loading = true;
                        if (orders.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noContentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (responseCode == 401) {
                        // 401 shows the logout dialog with the unauthorized-access text.
                        executingImage.setVisibility(View.GONE);
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (responseCode == 400 || responseCode == 500) {
                        executingImage.setVisibility(View.GONE);
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else {
                        executingImage.setVisibility(View.GONE);
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                } catch (Exception ex) {
                    // Only the exception's message is logged, at verbose level.
                    Log.v("Exception", "" + ex.getMessage());
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (taskName.equals(PullToRefreshHistoryTask.requestName)) {
            {
                try {
                    // The current list is emptied before the response code is checked. A refresh
                    // that ends in 401, 400, 500, a network error or an exception therefore still
                    // leaves an empty list.
                    orders.clear();
                    // orderIds is cleared here rather than in onRefresh, so the replacement page
                    // is not filtered against the old orders.
                    orderIds.clear();
                    adapter.notifyDataSetChanged();
                    if (responseCode == 200) {
                        // An early return here leaves the refresh spinner running and loading set.
                        if (response.equals("")) return;
                        JSONObject jresponse = new JSONObject(response);
                        if (jresponse.isNull("status")) return;

                        JSONArray jsonArray = jresponse.getJSONArray("msg");

                        // An empty msg array stops the spinner and clears loading. The list stays
                        // empty, and the empty-content view is not shown on this path.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            return;
                        }

                        HistoryDao dao = new HistoryDao(getActivity());
                        dao.open();
                        // The local history table is wiped again before the new rows go in, so it
                        // ends up holding only this reply's orders.
                        dao.deleteAll();

                        VideoDatabase videoDb = new VideoDatabase(getActivity());
                        ServiceDao sDao = new ServiceDao(getActivity());
                        PriceDatabase priceDb = new PriceDatabase(getActivity());
                        VodPackageDao packagesDao = new VodPackageDao(getActivity());
                        VodPackageTypeDao packageTypesDao = new VodPackageTypeDao(getActivity());

                        priceDb.open();
                        sDao.open();
                        videoDb.open();

                        packagesDao.open();
                        packageTypesDao.open();

                        BundleDao bundleDao = new BundleDao(getActivity());
                        BundlePriceDao bprDao = new BundlePriceDao(getActivity());
                        bundleDao.open();
                        bprDao.open();

                        packagesDao.getAllPackages().size();

                        // Orders are parsed exactly as in the page handler, but there is no
                        // finally block. The close calls after the loop run only when every order
                        // parses, and any exception goes straight to the catch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            HistoryItem item = new HistoryItem();
                            // The same order keys are required here as in the page handler.
                            item.orderId = obj.getString("orderid");
                            item.username = obj.getString("username");
                            item.bundleId = obj.getString("bundle_id");
                            item.serviceId = obj.getString("service_id");
                            item.packageId = obj.getString("pkg_id_fk");
                            item.objectName = obj.getString("object_name");
                            item.balance = obj.getString("balance");
                            item.isPaid = obj.getString("is_paid");
                            item.duration = obj.getString("duration");
                            item.created = obj.getString("created");
                            item.paidOn = obj.getString("paid_on");
                            if (!obj.isNull("payment_mode"))
                                item.paymentMode = obj.getString("payment_mode");

                            if (obj.has("info")) {
                                if (!obj.isNull("info")) {
                                    JSONObject infoObj = obj.getJSONObject("info");
                                    {
                                        // The type dispatch is the same as in the page handler,
                                        // and unknown types only store and list the order.
                                        if (obj.getString("type").equals("video")) {
                                            JSONObject videoObj = infoObj.getJSONObject("video");
                                            if (!videoObj.isNull("video_id")) {
                                                VideoItem videoItem = new VideoItem();
                                                videoItem.videoId = videoObj.getString("video_id");
                                                // The cache key again pairs the video with the
                                                // order's service id, in the form videoId_serviceId.
                                                videoItem.serviceId = item.serviceId;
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

                                                if (!videoObj.isNull("pk_id"))
                                                    videoItem.pkId = videoObj.getString("pk_id");

                                                if (!videoObj.isNull("is_bookmark"))
                                                    videoItem.isBookmark = videoObj.getString("is_bookmark");
                                                if (!videoObj.isNull("is_movie"))
                                                    videoItem.isMovie = videoObj.getString("is_movie");

                                                VideoItem lastVideoItem = videoDb.getVideoById(videoItem.videoId + "_" + videoItem.serviceId);
                                                if (lastVideoItem == null) {
                                                    videoItem.fromSearch = "1";
                                                    videoDb.insertVideo(videoItem);
                                                }
                                            }

                                            JSONObject serviceObj = infoObj.getJSONObject("service");

                                            ServiceItem serviceItem = new ServiceItem();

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

                                                if (!serviceObj.isNull("service_price"))
                                                    serviceItem.servicePrice = serviceObj.getString("service_price");
                                                if (!serviceObj.isNull("is_bookmark")) {
                                                    serviceItem.isBookmark = serviceObj.getString("is_bookmark");
                                                }if (!serviceObj.isNull("radio_url"))
                                                    serviceItem.radioUrl = serviceObj.getString("radio_url");

                                                if (!serviceObj.isNull("is_radio"))
                                                    serviceItem.isRadio = serviceObj.getString("is_radio");

                                                serviceItem.link = "";

                                                serviceItem.isMovie = serviceObj.getString("is_movie");
                                                serviceItem.isOwnership = serviceObj.getString("is_ownership");
                                                serviceItem.isHotNew = serviceObj.getString("is_hotnew");
                                                serviceItem.isVideosParent = serviceObj.getString("is_videos_parent");
                                                serviceItem.serviceCategory = serviceObj.getString("service_categorie");

                                                ServiceItem lastServiceItem = sDao.getServiceById(serviceItem.serviceId);
                                                if (lastServiceItem == null) {
                                                    serviceItem.fromSearch = "1";
                                                    sDao.insertService(serviceItem);
                                                }

                                                // Reading prices before the delete keeps the stored
                                                // prices when the array is missing, and a present
                                                // array replaces them in full.
                                                JSONArray pricesArray = serviceObj.getJSONArray("prices");
                                                priceDb.deletePricesForService(serviceItem.serviceId);
                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    JSONObject priceObj = pricesArray.getJSONObject(j);
                                                    ServicePrice servicePrice = new ServicePrice();
                                                    servicePrice.serviceId = serviceItem.serviceId;
                                                    servicePrice.balance = priceObj.getString("balance");
                                                    servicePrice.duration = priceObj.getString("duration");
                                                    servicePrice.disconnectTime = priceObj.getString("disconnect_time");
                                                    servicePrice.planModel = priceObj.getString("plan_model");
                                                    servicePrice.oldBalance = priceObj.getString("old_balance");
                                                    servicePrice.isRenew = priceObj.getString("is_renew");
                                                    servicePrice.oneTime = priceObj.getString("one_time");
                                                    servicePrice.id = priceObj.getString("id");
                                                    priceDb.insertPrice(servicePrice);
                                                }
                                            }
                                        } else if (obj.getString("type").equals("service")) {
                                            ServiceItem serviceItem = new ServiceItem();
                                            // A service order with a JSON null service_id updates
                                            // no cache but still reaches the history insert below.
                                            if (!infoObj.isNull("service_id")) {
                                                serviceItem.serviceId = infoObj.getString("service_id");
                                                serviceItem.name = infoObj.getString("service_name");
                                                serviceItem.description = infoObj.getString("service_description");
                                                serviceItem.type = infoObj.getString("service_type");
                                                serviceItem.logo = infoObj.getString("logo");
                                                serviceItem.isPpm = infoObj.getString("is_ppm");
                                                serviceItem.isPpv = infoObj.getString("is_ppv");
                                                serviceItem.isFree = infoObj.getString("is_free");
                                                serviceItem.status = infoObj.getString("status");
                                                serviceItem.favId = infoObj.getString("fav_id");
                                                serviceItem.isFav = infoObj.getString("is_fav");
                                                serviceItem.logoBig = infoObj.getString("logo_big");

                                                if (!infoObj.isNull("service_price"))
                                                    serviceItem.servicePrice = infoObj.getString("service_price");
                                                if (!infoObj.isNull("is_bookmark")) {
                                                    serviceItem.isBookmark = infoObj.getString("is_bookmark");
                                                }
                                                if (!infoObj.isNull("radio_url"))
                                                    serviceItem.radioUrl = infoObj.getString("radio_url");
                                                if (!infoObj.isNull("is_radio"))
                                                    serviceItem.isRadio = infoObj.getString("is_radio");
                                                serviceItem.link = "";
                                                serviceItem.isMovie = infoObj.getString("is_movie");
                                                serviceItem.isOwnership = infoObj.getString("is_ownership");
                                                serviceItem.isHotNew = infoObj.getString("is_hotnew");
                                                serviceItem.isVideosParent = infoObj.getString("is_videos_parent");
                                                serviceItem.serviceCategory = infoObj.getString("service_categorie");

                                                ServiceItem lastServiceItem = sDao.getServiceById(serviceItem.serviceId);
                                                if (lastServiceItem == null) {
                                                    serviceItem.fromSearch = "1";
                                                    sDao.insertService(serviceItem);
                                                }
                                                JSONArray pricesArray = infoObj.getJSONArray("prices");
                                                // The stored prices for this service are replaced by
                                                // the reply's list, which may be empty.
                                                priceDb.deletePricesForService(serviceItem.serviceId);
                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    JSONObject priceObj = pricesArray.getJSONObject(j);
                                                    ServicePrice servicePrice = new ServicePrice();
                                                    servicePrice.serviceId = serviceItem.serviceId;
                                                    servicePrice.balance = priceObj.getString("balance");
                                                    servicePrice.duration = priceObj.getString("duration");
                                                    servicePrice.disconnectTime = priceObj.getString("disconnect_time");
                                                    servicePrice.planModel = priceObj.getString("plan_model");
                                                    servicePrice.oldBalance = priceObj.getString("old_balance");
                                                    servicePrice.isRenew = priceObj.getString("is_renew");
                                                    servicePrice.oneTime = priceObj.getString("one_time");
                                                    servicePrice.id = priceObj.getString("id");
                                                    priceDb.insertPrice(servicePrice);
                                                }
                                            }
                                        } else if (obj.getString("type").equals("bundle")) {
                                            // Bundles follow the page handler's rules: the row is
                                            // saved only if new, and the prices are always
                                            // rewritten.
                                            if (!infoObj.isNull("bundle_id")) {
                                                BundleItem bundleItem = new BundleItem();
                                                bundleItem.bundleId = infoObj.getString("bundle_id");
                                                bundleItem.name = infoObj.getString("bundle_name");
                                                bundleItem.description = infoObj.getString("bundle_description");
                                                bundleItem.logo = infoObj.getString("logo");
                                                bundleItem.status = infoObj.getString("status");
                                                bundleItem.isHotNew = infoObj.getString("is_hotnew");
                                                bundleItem.logoBig = infoObj.getString("logo_big");
                                                bundleItem.isApproved = infoObj.getString("is_approved");

                                                BundleItem lastBundleItem = bundleDao.getBundleById(bundleItem.bundleId);
                                                if (lastBundleItem == null) {
                                                    bundleItem.fromSearch = "1";
                                                    bundleDao.saveBundle(bundleItem);
                                                }

                                                JSONArray pricesArray = infoObj.getJSONArray("prices");
                                                // Every stored price of this bundle is removed
                                                // before the reply's entries are inserted.
                                                bprDao.deleteByBundle(bundleItem.bundleId);
                                                for (int j = 0; j < pricesArray.length(); j++) {
                                                    BundlePrice pr = new BundlePrice();
                                                    pr.balance = pricesArray.getJSONObject(j).getString("balance");
                                                    pr.duration = pricesArray.getJSONObject(j).getString("duration");
                                                    pr.disconnectTime = pricesArray.getJSONObject(j).getString("disconnect_time");
                                                    pr.planModel = pricesArray.getJSONObject(j).getString("plan_model");
                                                    pr.oldBalance = pricesArray.getJSONObject(j).getString("old_balance");
                                                    pr.isRenew = pricesArray.getJSONObject(j).getString("is_renew");
                                                    pr.oneTime = pricesArray.getJSONObject(j).getString("one_time");
                                                    pr.id = pricesArray.getJSONObject(j).getString("id");
                                                    if (!pricesArray.getJSONObject(j).isNull("double_play")) {
                                                        pr.doublePlay = pricesArray.getJSONObject(j).getString("double_play");
                                                    }
                                                    pr.bundleId = bundleItem.bundleId;
                                                    bprDao.insert(pr);
                                                }
                                            }
                                        } else if (obj.getString("type").equals("package")) {
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.id = infoObj.getString("pkg_id");
                                            packageItem.packageUserId = infoObj.getString("pkg_usr_id");
                                            packageItem.price = infoObj.getString("pkg_price");
                                            if (!infoObj.isNull("pkg_label"))
                                                packageItem.name = infoObj.getString("pkg_label");
                                            packageItem.isPurchased = "1";
                                            packageItem.purchaseDate = infoObj.getString("pkg_purchase_date");
                                            packageItem.duration = infoObj.getString("pkg_duration");
                                            packageItem.orderId = infoObj.getString("orderid_fk");
                                            packageItem.isRenew = infoObj.getString("is_renew");
                                            if (!infoObj.isNull("one_time"))
                                                packageItem.oneTime = infoObj.getString("one_time");
                                            else
                                                packageItem.oneTime = "0";

                                            // package_types is required, and each of its entries
                                            // becomes a PackageType tied to this package.
                                            JSONArray pkgTypeObj = infoObj.getJSONArray("package_types");
                                            for (int j = 0; j < pkgTypeObj.length(); j++) {
                                                JSONObject packageTypeObj = pkgTypeObj.getJSONObject(j);
                                                PackageType pt = new PackageType();
                                                pt.packageId = packageItem.id;
                                                pt.packageUserId = packageItem.packageUserId;
                                                pt.type = packageTypeObj.getString("usr_video_type_id");
                                                pt.remaining = packageTypeObj.getString("usr_type_remaining");
                                                pt.quantity = packageTypeObj.getString("usr_type_quantity");
                                            }
                                        }
                                    }
                                    // Each parsed order with info is stored in the history table.
                                    // It is also appended to orders unless its order id was
                                    // already seen in this reply.
                                    dao.insert(item);
                                    if (!orderIds.contains(item.orderId)) {
                                        orderIds.add(item.orderId);
                                        orders.add(item);
                                    }
                                }
                            }
                        }
                        orders.size();

                        packagesDao.close();
                        packageTypesDao.close();
                        videoDb.close();
                        priceDb.close();
                        sDao.close();
                        bundleDao.close();
                        bprDao.close();

                        dao.close();
                        // A successful refresh undoes the empty-content state that an earlier 204
                        // may have set.
                        listView.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // The spinner is stopped only after the list has been redrawn with the new
                        // first page.
                        swipeRefresh.setRefreshing(false);
                        // Clearing loading last re-enables paging once the new first page is in
                        // place.
                        loading = false;
                    } else if (responseCode == 204) {
                        swipeRefresh.setRefreshing(false);
                        // Because orders was cleared at the top of this branch, the size check
                        // below always passes on this path, and the empty view is shown.
                        loading = true;
                        if (orders.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noContentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (responseCode == 401) {
                        // Error codes stop the refresh spinner and then show the same dialogs as
                        // the page handler.
                        executingImage.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (responseCode == 400 || responseCode == 500) {
                        executingImage.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else {
                        executingImage.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                } catch (Exception ex) {
                    // On a parse or store error, the spinner is stopped and the now-empty list is
                    // redrawn, while loading stays set.
                    swipeRefresh.setRefreshing(false);
                    Log.v("ExceptionRefresh Call", "" + ex.getMessage());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fills orders from the locally stored history, binds a new adapter to it, and installs scroll
     * and tap handlers that follow the same rules as those onCreateView installs. The stored rows
     * are appended to whatever orders already holds, and their ids are not recorded in orderIds.
     */
    @SuppressLint("InflateParams")
    void setupListView() {
        HistoryDao dao = new HistoryDao(getActivity());
        dao.open();

        // getAll returns the rows that earlier replies stored through HistoryDao.
        ArrayList<HistoryItem> list = dao.getAll();

        orders.addAll(list);

        // The adapter shares the orders list, so later additions show after notifyDataSetChanged.
        adapter = new HistoryAdapter2(getActivity(), orders);
        listView.setAdapter(adapter);

        dao.close();

        // This listener replaces any scroll listener set on the list before, including the
        // fragment itself.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                {
                    // getLocalVisibleRect reports the part of the list that is visible, and its
                    // top is how far the list's top edge is cut off. The list is shifted down by
                    // half that amount, so a top of 200 gives a Y of 100.
                    Rect rect = new Rect();
                    listView.getLocalVisibleRect(rect);
                    if (scrollY != rect.top) {
                        scrollY = rect.top;
                        listView.setY((float) (rect.top / 2.0));
                    }
                    // The last row is visible when the first visible index plus the visible count
                    // equals the total, for example rows 40 to 49 of 50. An empty list also
                    // matches, since 0 plus 0 equals 0.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (!loading) {
                            // The page size is added before the request, so with a page size of 10
                            // the first scroll-triggered request asks for offset 10, after the
                            // initial load at offset 0.
                            offset += Integer.parseInt(pageSize);
                            // loading is set before execute, so further scroll callbacks during
                            // the request send nothing.
                            loading = true;
                            new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
                        }
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                {
                    try {
                        {
                            // Preventing multiple clicks, using threshold of 1 second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            // Without a network connection, the not-connected dialog is shown and
                            // no screen opens.
                            if (AppDialogs.isNetworkAvailable(getActivity())) {
                                // Position i indexes orders directly, which matches the rows
                                // because the adapter is built over that same list.
                                selectedOrder = orders.get(i);
                                // Id fields hold the text "null" when the server sent JSON null. A
                                // row with a service id but no object name is therefore treated as
                                // a service order.
                                if (!selectedOrder.serviceId.equals("null") && selectedOrder.objectName.equals("null")) {
                                    // The service id is read back from the row's serviceid
                                    // TextView rather than from selectedOrder.
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    String serviceid = serviceIdTV.getText().toString();

                                    ServiceDao sDao = new ServiceDao(getActivity());
                                    sDao.open();

                                    ServiceItem selectedService = sDao.getServiceById(serviceid);

                                    if (selectedService != null) {
                                        // Only live and vod services open a screen. Any other
                                        // type, or a service missing from the local cache, does
                                        // nothing.
                                        if (selectedService.type.equals("live")) {
                                            Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                                            Bundle bun = new Bundle();
                                            bun.putString("serviceid", serviceid);
                                            intent.putExtras(bun);
                                            // Request code 4200 routes the shop screen's result to
                                            // onActivityResult, which reloads the history when the
                                            // result is 200.
                                            startActivityForResult(intent, 4200);
                                        } else if (selectedService.type.equals("vod")) {
                                            Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                                            Bundle bun = new Bundle();
                                            bun.putString("serviceid", serviceid);
                                            intent.putExtras(bun);
                                            startActivityForResult(intent, 4200);

                                        }
                                    }

                                    sDao.close();
                                } else if (!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null")) {
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    serviceIdTV.getText().toString();

                                    VideoDatabase videoDao = new VideoDatabase(getActivity());
                                    VideoItem selectedVideo = new VideoItem();

                                    videoDao.open();

                                    selectedVideo = videoDao.getVideoByObjectName(selectedOrder.objectName);
                                    videoDao.close();

                                    ServiceDao sDao = new ServiceDao(getActivity());
                                    sDao.open();

                                    ServiceItem selectedService = sDao.getServiceById(selectedOrder.serviceId);
                                    sDao.close();

                                    // Both the service and the video must already be in the local
                                    // caches, which the reply handlers fill, before the VOD
                                    // details screen opens.
                                    if (selectedService != null) {
                                        if (selectedVideo != null) {
                                            Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                                            intent.putExtra("serviceid", selectedOrder.serviceId);
                                            intent.putExtra("videoid", selectedVideo.videoId);
                                            startActivityForResult(intent, 4200);
                                        }
                                    }
                                } else if (!selectedOrder.bundleId.equals("null")) {
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    String bundleid = serviceIdTV.getText().toString();

                                    Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("bundleid", bundleid);
                                    intent.putExtras(bun);
                                    startActivityForResult(intent, 4200);
                                } else if (!selectedOrder.packageId.equals("null")) {

                                    Log.v("Packages", "Packages");
                                }
                            } else {
                                AppDialogs.showNotConnectedDialog(getActivity());
                            }
                        }
                    } catch (Exception ex) {
                        Log.v("History Listview Ex", "" + ex.getMessage());
                    }
                }
            }
        });

    }

    /**
     * When a shop screen opened with request code 4200 finishes with result code 200, the history
     * is reloaded from offset 0. The stored rows and both in-memory lists are cleared, and the
     * first page is requested again. Other request or result codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        {
            if (requestCode == 4200) {
                if (resultCode == 200) {
                    try {
                        HistoryDao dao = new HistoryDao(getActivity());
                        dao.open();
                        dao.deleteAll();
                        dao.close();

                        // loading is set before the list is emptied, so a scroll callback
                        // triggered by the emptied list does not send a request of its own.
                        loading = true;
                        // Both lists are cleared together, so the first page's orders are not
                        // dropped as duplicates of the old ones.
                        orders.clear();
                        orderIds.clear();
                        adapter.notifyDataSetChanged();
                        // offset restarts at 0, so the reload begins at the first page.
                        offset = 0;

                        // The reply arrives in onResponse under LogHistoryTask's name and refills
                        // orders.
                        new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
                    } catch (Exception ex) {
                        Log.v("Exception", "" + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds the view, sets up the host's toolbar, and starts a fresh history load. The host must
     * be a MainActivity, or the casts below throw ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history_new, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.title_activity_log_history));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        // pageSize falls back to an empty string when the key is absent, which later makes scroll
        // paging fail to parse.
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");

        listView = (ListView) view.findViewById(R.id.history_listview);
        // The adapter is bound to orders before any request is sent, so replies can add rows in
        // place.
        adapter = new HistoryAdapter2(getActivity(), orders);
        listView.setAdapter(adapter);

        executingImage = (ImageView) view.findViewById(R.id.executing);
        AppDialogs.startLoadingAnimation(getActivity(), executingImage);

        // Orders left over from an earlier view of this fragment instance are dropped, so the
        // first page does not follow stale rows. offset and orderIds are reset too, so a reused
        // instance starts again from the first page.
        orders.clear();
        orderIds.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        // loading starts out set, so scroll callbacks do not send a second request before the
        // first page arrives.
        loading = true;

        // The local history table is emptied before the first page is requested, so it holds only
        // what this view fetches.
        HistoryDao dao = new HistoryDao(getActivity());
        dao.open();
        dao.deleteAll();
        dao.close();
        // offset is 0 at this point, so this request asks for the first page.
        new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));

        // Hands scroll events to the fragment's onScroll, which shifts the list and requests
        // further pages.
        listView.setOnScrollListener(HistoryFragment.this);

        noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_linear_layout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A pull asks for the first page again through PullToRefreshHistoryTask, whose reply
        // replaces the list instead of appending to it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                {
                    try {
                        if (AppDialogs.isNetworkAvailable(getActivity())) {
                            // orders is cleared here, but orderIds is cleared only when the reply
                            // arrives, where the response handler also clears orders again.
                            orders.clear();
                            offset = 0;

                            HistoryDao hdao = new HistoryDao(getActivity());
                            hdao.open();
                            // The stored history is wiped before the request and is refilled only
                            // by a 200 reply that contains orders.
                            hdao.deleteAll();
                            hdao.close();

                            // loading blocks paging until the refresh reply clears it.
                            loading = true;
                            new PullToRefreshHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
                        } else {
                            // Without a network connection, the spinner is stopped at once and the
                            // wifi dialog is shown, and the list keeps its rows.
                            swipeRefresh.setRefreshing(false);
                            AppDialogs.showWifiConnectionDialog(getActivity());
                        }
                    } catch (Exception ex) {
                        Log.v("Exception Refresh", "" + ex.getMessage());
                    }
                }
            }
        });

        // A tap is routed by which of the order's id fields hold real values, checked in this
        // order: service without object name, service with object name, bundle, then package.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                {
                    try {
                        {
                            // Preventing multiple clicks, using threshold of 1 second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            if (AppDialogs.isNetworkAvailable(getActivity())) {
                                selectedOrder = orders.get(i);
                                if (!selectedOrder.serviceId.equals("null") && selectedOrder.objectName.equals("null")) {
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    // The row's serviceid view supplies the id passed to the
                                    // detail screen.
                                    String serviceid = serviceIdTV.getText().toString();

                                    ServiceDao sDao = new ServiceDao(getActivity());
                                    sDao.open();

                                    ServiceItem selectedService = sDao.getServiceById(serviceid);

                                    if (selectedService != null) {
                                        // A live service opens the services details screen and a
                                        // vod service opens the VOD service screen, and both
                                        // receive serviceid.
                                        if (selectedService.type.equals("live")) {
                                            Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                                            Bundle bun = new Bundle();
                                            bun.putString("serviceid", serviceid);
                                            intent.putExtras(bun);
                                            startActivityForResult(intent, 4200);
                                        } else if (selectedService.type.equals("vod")) {
                                            Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                                            Bundle bun = new Bundle();
                                            bun.putString("serviceid", serviceid);
                                            intent.putExtras(bun);
                                            startActivityForResult(intent, 4200);

                                        }
                                    }

                                    sDao.close();
                                } else if (!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null")) {
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    serviceIdTV.getText().toString();

                                    VideoDatabase videoDao = new VideoDatabase(getActivity());
                                    VideoItem selectedVideo = new VideoItem();

                                    videoDao.open();

                                    // getVideoByObjectName finds the cached video through the
                                    // order's object name, and a null result means no screen
                                    // opens.
                                    selectedVideo = videoDao.getVideoByObjectName(selectedOrder.objectName);
                                    videoDao.close();

                                    ServiceDao sDao = new ServiceDao(getActivity());
                                    sDao.open();

                                    ServiceItem selectedService = sDao.getServiceById(selectedOrder.serviceId);
                                    sDao.close();

                                    if (selectedService != null) {
                                        if (selectedVideo != null) {
                                            Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                                            intent.putExtra("serviceid", selectedOrder.serviceId);
                                            intent.putExtra("videoid", selectedVideo.videoId);
                                            startActivityForResult(intent, 4200);
                                        }
                                    }
                                } else if (!selectedOrder.bundleId.equals("null")) {
                                    // The bundle id comes from the row's serviceid view and is
                                    // sent as bundleid.
                                    TextView serviceIdTV = view.findViewById(R.id.serviceid);
                                    String bundleid = serviceIdTV.getText().toString();

                                    Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("bundleid", bundleid);
                                    intent.putExtras(bun);
                                    startActivityForResult(intent, 4200);
                                } else if (!selectedOrder.packageId.equals("null")) {
                                    try {
                                        Log.v("Packages", "Packages Clicked");
                                    } catch (Exception ex) {
                                        Log.v("Packages ex", "" + ex.getMessage());
                                    }
                                }
                            } else {
                                AppDialogs.showNotConnectedDialog(getActivity());
                            }
                        }
                    } catch (Exception ex) {
                        Log.v("History Listview Ex", "" + ex.getMessage());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Runs for every scroll step once onCreateView registers the fragment. It shifts the list by
     * half its cut-off top, and it requests the next page when the last row is visible and no
     * request is in flight.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        {
            Rect rect = new Rect();
            listView.getLocalVisibleRect(rect);
            // The Y shift is applied only when the top changes. For tops of 0, 120 and 120, the
            // first leaves Y alone, the second sets Y to 60, and the third is skipped.
            if (scrollY != rect.top) {
                scrollY = rect.top;
                listView.setY((float) (rect.top / 2.0));
            }
            // An empty list matches too, since 0 plus 0 equals 0, so when loading is clear an
            // empty list asks for the next offset.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!loading) {
                    try {
                        // A page size that fails to parse is logged and nothing is requested.
                        // offset and loading keep their values because parseInt throws before
                        // either is changed.
                        offset += Integer.parseInt(pageSize);
                        loading = true;
                        // The reply comes back to onResponse as a LogHistoryTask result and is
                        // appended to orders.
                        new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
                    } catch (NumberFormatException ex) {
                        Log.e("NumberFormatException", "" + ex);
                    }
                }
            }
        }
    }

    /**
     * Required by AbsListView.OnScrollListener, and scroll state changes need no handling here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
