/*
 * Shows one parent service as a header (logo, name, description, badge) above a grid of its child
 * services, pages those children in from the server and copies them into the local service and
 * price tables. onCreate reads the parent id from the intent, fills the header from the local
 * ServiceDao and sends GetServiceOfParentTask with pageOffset 0. onResponse parses each reply,
 * rewrites the cached rows and notifies ServicesAdapter2, which shares the services list with this
 * activity. Scrolling to the end of the grid adds the stored page size to pageOffset and requests
 * the next page, and the loadingMore flag stops scrolling from starting another request while one
 * is pending. Swipe-to-refresh uses the refresh task, with the refreshing flag holding back
 * navigation until its reply; the favorite menu item toggles the parent's favorite state through
 * add and remove tasks whose replies update the cached row.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.ServicesAdapter2;
import apli.tv.yabadoo.servercalls.AddFavoriteTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.GetServiceOfParentTask;
import apli.tv.yabadoo.servercalls.GetServiceOfParentRefreshTask;

import models.ServiceItem;
import models.ServicePrice;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayServicesCategories extends AppCompatActivity implements ResponseListener,
        AbsListView.OnScrollListener {
    /**
     * Id of the parent service, taken from the "serviceid" extra; it keys the header lookup, every
     * page request and the cache deletes in onResponse.
     */
    String serviceId = "";
    ImageView listHeaderImage;
    TextView descriptionView,bundleNameView,readMoreText;
    /**
     * Cached row of the parent service; it is reloaded after each favorite reply so the favorite
     * toggle in onOptionsItemSelected reads the current isFav and favId.
     */
    ServiceItem service;
    GridViewWithHeaderAndFooter gridView;
    ServicesAdapter2 adapter;
    TextView titleView;
    /**
     * The same list object is handed to the adapter, so replies change it in place and then call
     * notifyDataSetChanged; replacing the reference would detach the grid from it.
     */
    ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
    ImageView executingView,hotNewView,readMoreArrow;
    private boolean initialLoad = true;
    LinearLayoutManager layoutManager;
    SharedPreferences prefs;
    String languageCode;
    /**
     * Last top of the grid's visible rectangle, kept so onScroll moves the grid only when that top
     * actually changes.
     */
    private int scrollOffset =0;
    int tempIndex,tempLimit,tempCount, lineCount=0;
    /**
     * True while a page request is pending, or after the server answered 204 for a page; onScroll
     * asks for a new page only while it is false.
     */
    boolean loadingMore = false;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * pageOffset is the item offset sent to the server; onScroll raises it by pageSize,
     * restorePaging lowers it again, and a refresh or reload resets it to 0. pageSize is kept as
     * the raw preference string and parsed at each use.
     */
    String selectedServiceId = "";String pageSize;int pageOffset = 0;
    LinearLayout readMoreLayout,ddLayout;
    Bundle extras;
    SearchView searchView;
    MenuItem favoriteMenuItem;
    /**
     * Shared by two debounces: grid taps within 1 second of the last recorded time are ignored,
     * and favorite taps within 2 seconds are ignored.
     */
    private long mLastItemClickTime = 0;
    /**
     * Set when a swipe refresh starts and cleared at the end of its reply, whatever the status;
     * back navigation is ignored while it is set.
     */
    boolean refreshing = false;
    /**
     * Fills the header views from the locally cached parent row, not from the network. The
     * isHotNew code picks the badge: "0" hides it, "1", "2" and "3" show one of three drawables,
     * and any other value leaves the badge as it was. A missing row leaves every header view
     * untouched, and any exception is only logged.
     */
    void loadServiceHeader() {
        try {
            ServiceDao serviceDao = new ServiceDao(this);
            serviceDao.open();
            service = serviceDao.getServiceById(serviceId);
            if (service != null) {
                String name = service.name;
                String description = service.description;
                String image = service.logoBig;
                bundleNameView.setText(name);
                descriptionView.setText(description);
                if (service.isHotNew.equals("0")) {
                    hotNewView.setVisibility(View.GONE);
                } else if (service.isHotNew.equals("1")) {
                    hotNewView.setVisibility(View.VISIBLE);
                    hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
                } else if (service.isHotNew.equals("2")) {
                    hotNewView.setVisibility(View.VISIBLE);
                    hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
                } else if (service.isHotNew.equals("3")) {
                    hotNewView.setVisibility(View.VISIBLE);
                    hotNewView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
                }
                MainActivity.imageLoader.displayImage(image, listHeaderImage, MainActivity.imageOptions);
            }
            serviceDao.close();
        } catch (Exception e) {
            Log.e("Exception", "Error!", e);
        }
    }

    /**
     * Static accessors let the anonymous grid click listener read and write the debounce time
     * through the activity instance.
     */
    static long getLastItemClickTime(DisplayServicesCategories activity) {
        return activity.mLastItemClickTime;
    }



    static void setLastItemClickTime(DisplayServicesCategories activity, long lastItemClickTime) {
        activity.mLastItemClickTime = lastItemClickTime;
    }




    /**
     * Uses the number of items already in the list as the offset, whereas the other request sites
     * send pageOffset.
     */
    public void loadServices() {
        if (AppDialogs.isNetworkAvailable(this)) {
            new GetServiceOfParentTask(this,this).execute(serviceId,String.valueOf(services.size()));
        } else {
            AppDialogs.showWifiConnectionDialog(this);
        }
    }

    /**
     * Lower-cases the stored language code and applies it to this activity's resources; API 17 and
     * newer go through setLocale, older ones assign the locale field directly.
     */
    public void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(conf, dm);
    }

    /**
     * When this screen was opened from the favorites list, it hands back result code 200 with its
     * own intent, the same code this activity treats as a reload signal in onActivityResult.
     */
    @Override
    public void finish() {
        if (extras.containsKey("from_favorite")) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    /**
     * Replies from four different tasks arrive here and are told apart by their request name; the
     * two listing branches share the same parsing but differ in when they clear old data.
     */
    @Override
    public void onResponse(String name, int statusCode, String response) {
        if (name.equals(GetServiceOfParentTask.requestName)) {

            try {
                // The loading animation started in onCreate is hidden on every page reply,
                // whatever its status.
                executingView.setVisibility(View.GONE);
                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    // A 200 reply must have a non-empty body with a non-null "status" key;
                    // anything else changes no data and leaves loadingMore as it was.
                    if (!response.equals("")) {
                        JSONObject jsonroot = new JSONObject(response);
                        if (!jsonroot.isNull("status")) {
                            // Offset 0 means a first page, so the list and the cached children of
                            // this parent are wiped before parsing; later pages are appended to
                            // both.
                            if(pageOffset==0) {
                                services.clear();
                                ServiceDao sd = new ServiceDao(DisplayServicesCategories.this);
                                sd.open();
                                sd.deleteByServiceIdFk(serviceId);
                                sd.close();
                            }
                            Log.v("GetServiceOfParent", statusCode+" "+response);
                            ServiceDao serviceDao = new ServiceDao(DisplayServicesCategories.this);
                            PriceDatabase priceDao = new PriceDatabase(DisplayServicesCategories.this);
                            priceDao.open();
                            serviceDao.open();
                            JSONArray servicearray = jsonroot.getJSONArray("services");
                            // Each item is parsed inside its own try, so an item missing a
                            // required key is logged and skipped while the rest still load. An
                            // item that fails only after insertService stays in both the table and
                            // the list and loses just its remaining prices.
                            for (int i = 0; i < servicearray.length(); i++) {
                                try {
                                    JSONObject serviceobject = servicearray.getJSONObject(i);
                                    ServiceItem service = new ServiceItem();
                                    // Fields read with getString are required and throw when
                                    // absent; the fields guarded by isNull are optional and keep
                                    // the ServiceItem defaults when missing.
                                    service.serviceId = serviceobject.getString("service_id");
                                    service.name = serviceobject.getString("service_name");
                                    service.description = serviceobject.getString("service_description");
                                    service.type = serviceobject.getString("service_type");
                                    service.logo = serviceobject.getString("logo");
                                    service.isPpm = serviceobject.getString("is_ppm");
                                    service.isPpv = serviceobject.getString("is_ppv");
                                    service.isFree = serviceobject.getString("is_free");
                                    service.status = serviceobject.getString("status");
                                    service.favId = serviceobject.getString("fav_id");
                                    service.isFav = serviceobject.getString("is_fav");
                                    service.logoBig = serviceobject.getString("logo_big");
                                    if (!serviceobject.isNull("service_price")) {
                                        service.servicePrice = serviceobject.getString("service_price");
                                    }
                                    if (!serviceobject.isNull("is_bookmark")) {
                                        service.isBookmark = serviceobject.getString("is_bookmark");
                                    }
                                    if (!serviceobject.isNull("radio_url")) {
                                        service.radioUrl = serviceobject.getString("radio_url");
                                    }
                                    if (!serviceobject.isNull("is_radio")) {
                                        service.isRadio = serviceobject.getString("is_radio");
                                    }
                                    service.link ="";
                                    service.isMovie = serviceobject.getString("is_movie");
                                    service.isOwnership = serviceobject.getString("is_ownership");
                                    service.isHotNew = serviceobject.getString("is_hotnew");
                                    service.serviceCategory = serviceobject.getString("service_categorie");
                                    service.isVideosParent = serviceobject.getString("is_videos_parent");
                                    service.serviceIdFk = serviceobject.getString("service_id_fk");
                                    service.fromSearch = "1";
                                    // meta_data arrives as a JSON string inside the item, so it is
                                    // stored raw and parsed a second time to lift out the optional
                                    // details.
                                    if (!serviceobject.isNull("meta_data")) {
                                        service.metaData = serviceobject.getString("meta_data");
                                        JSONObject metaData = new JSONObject(service.metaData);
                                        if(!metaData.isNull("number_of_seasons")){
                                            service.numberOfSeasons  = metaData.getString("number_of_seasons");
                                            Log.v("number_of_seasons", ""+service.numberOfSeasons);
                                        }
                                        if(!metaData.isNull("cast")){
                                            service.cast  = metaData.getString("cast");
                                            Log.v("cast", ""+service.cast);
                                        }
                                        if(!metaData.isNull("release_date")){
                                            service.releaseDate  = metaData.getString("release_date");
                                            Log.v("release_date", ""+service.releaseDate);
                                        }
                                        if(!metaData.isNull("created_by")){
                                            service.createdBy  = metaData.getString("created_by");
                                            Log.v("created_by", ""+service.createdBy);
                                        }
                                        if(!metaData.isNull("genres")){
                                            service.genres  = metaData.getString("genres");
                                            Log.v("genres", ""+service.genres);
                                        }
                                        if(!metaData.isNull("vote_average")){
                                            service.voteAverage  = metaData.getString("vote_average");
                                            Log.v("vote_average", ""+service.voteAverage);
                                        }
                                    }
                                    serviceDao.insertService(service);
                                    services.add(service);
                                    // Items flagged as video parents must carry a "prices" array;
                                    // their old price rows are deleted first so that loading the
                                    // same item again does not duplicate them.
                                    if(service.isVideosParent.equals("1")){
                                        JSONArray jsonArray = serviceobject.getJSONArray("prices");

                                        priceDao.deletePricesForService(service.serviceId);
                                        for(int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject priceobject = jsonArray.getJSONObject(j);
                                            ServicePrice sp = new ServicePrice();
                                            sp.serviceId = service.serviceId;
                                            sp.balance = priceobject.getString("balance");
                                            sp.duration = priceobject.getString("duration");
                                            sp.disconnectTime = priceobject.getString("disconnect_time");
                                            sp.planModel = priceobject.getString("plan_model");
                                            sp.oldBalance = priceobject.getString("old_balance");
                                            sp.isRenew = priceobject.getString("is_renew");
                                            sp.oneTime = priceobject.getString("one_time");
                                            sp.id = priceobject.getString("id");
                                            priceDao.insertPrice(sp);
                                        }
                                    }
                                }catch (Exception ex){
                                    Log.v("SQLITE INSERT SERVICES", ex.getMessage());
                                }
                            }
                            // After the loop the adapter is notified once for the whole page, and
                            // clearing loadingMore allows the next end-of-grid scroll to request
                            // more.
                            int serviceCount = services.size();
                            Log.v("arraysize", ""+serviceCount);
                            adapter.notifyDataSetChanged();
                            priceDao.close();
                            serviceDao.close();
                            loadingMore = false;
                        }
                    }
                } else if (statusCode == HttpsURLConnection.HTTP_NO_CONTENT) {
                    loadingMore = true;
                    adapter.notifyDataSetChanged();
                    Log.v("LoadMoreServices VOD", "" + statusCode);
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    restorePaging();
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    restorePaging();
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                    restorePaging();

                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
                restorePaging();
            }
        }else if (name.equals(GetServiceOfParentRefreshTask.requestName)) {
            initialLoad = true; // Set to true for refresh

            try {
                if (statusCode == HttpsURLConnection.HTTP_OK){
                    if (statusCode == HttpsURLConnection.HTTP_OK) {
                        services.clear();
                        if (!response.equals("")) {
                            JSONObject jsonroot = new JSONObject(response);
                            if (!jsonroot.isNull("status")) {

                                Log.v("GetServiceOfParent", ""+statusCode);
                                Log.v("GetServiceOfParent", ""+response);
                                ServiceDao serviceDao = new ServiceDao(DisplayServicesCategories.this);
                                PriceDatabase priceDao = new PriceDatabase(DisplayServicesCategories.this);
                                priceDao.open();
                                serviceDao.open();
                                serviceDao.deleteByServiceIdFk(serviceId);
                                JSONArray servicearray = jsonroot.getJSONArray("services");
                                for (int i = 0; i < servicearray.length(); i++) {
                                    try {
                                        JSONObject serviceobject = servicearray.getJSONObject(i);
                                        ServiceItem service = new ServiceItem();
                                        service.serviceId = serviceobject.getString("service_id");
                                        service.name = serviceobject.getString("service_name");
                                        service.description = serviceobject.getString("service_description");
                                        service.type = serviceobject.getString("service_type");
                                        service.logo = serviceobject.getString("logo");
                                        service.isPpm = serviceobject.getString("is_ppm");
                                        service.isPpv = serviceobject.getString("is_ppv");
                                        service.isFree = serviceobject.getString("is_free");
                                        service.status = serviceobject.getString("status");
                                        service.favId = serviceobject.getString("fav_id");
                                        service.isFav = serviceobject.getString("is_fav");
                                        service.logoBig = serviceobject.getString("logo_big");
                                        if (!serviceobject.isNull("service_price")) {
                                            service.servicePrice = serviceobject.getString("service_price");
                                        }
                                        if (!serviceobject.isNull("is_bookmark")) {
                                            service.isBookmark = serviceobject.getString("is_bookmark");
                                        }
                                        if (!serviceobject.isNull("radio_url")) {
                                            service.radioUrl = serviceobject.getString("radio_url");
                                        }
                                        if (!serviceobject.isNull("is_radio")) {
                                            service.isRadio = serviceobject.getString("is_radio");
                                        }
                                        service.link ="";
                                        service.isMovie = serviceobject.getString("is_movie");
                                        service.isOwnership = serviceobject.getString("is_ownership");
                                        service.isHotNew = serviceobject.getString("is_hotnew");
                                        service.serviceCategory = serviceobject.getString("service_categorie");
                                        service.isVideosParent = serviceobject.getString("is_videos_parent");
                                        service.serviceIdFk = serviceobject.getString("service_id_fk");
                                        service.fromSearch = "1";
                                        if (!serviceobject.isNull("meta_data")) {
                                            service.metaData = serviceobject.getString("meta_data");
                                            JSONObject metaData = new JSONObject(service.metaData);
                                            if(!metaData.isNull("number_of_seasons")){
                                                service.numberOfSeasons  = metaData.getString("number_of_seasons");
                                                Log.v("number_of_seasons", ""+service.numberOfSeasons);
                                            }
                                            if(!metaData.isNull("cast")){
                                                service.cast  = metaData.getString("cast");
                                                Log.v("cast", ""+service.cast);
                                            }
                                            if(!metaData.isNull("release_date")){
                                                service.releaseDate  = metaData.getString("release_date");
                                                Log.v("release_date", ""+service.releaseDate);
                                            }
                                            if(!metaData.isNull("created_by")){
                                                service.createdBy  = metaData.getString("created_by");
                                                Log.v("created_by", ""+service.createdBy);
                                            }
                                            if(!metaData.isNull("genres")){
                                                service.genres  = metaData.getString("genres");
                                                Log.v("genres", ""+service.genres);
                                            }
                                            if(!metaData.isNull("vote_average")){
                                                service.voteAverage  = metaData.getString("vote_average");
                                                Log.v("vote_average", ""+service.voteAverage);
                                            }
                                        }
                                        serviceDao.insertService(service);
                                        services.add(service);
                                        if (service.isVideosParent.equals("1")) {
                                            JSONArray jsonArray = serviceobject.getJSONArray("prices");

                                            priceDao.deletePricesForService(service.serviceId);
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject priceobject = jsonArray.getJSONObject(j);
                                                ServicePrice sp = new ServicePrice();
                                                sp.serviceId = service.serviceId;
                                                sp.balance = priceobject.getString("balance");
                                                sp.duration = priceobject.getString("duration");
                                                sp.disconnectTime = priceobject.getString("disconnect_time");
                                                sp.planModel = priceobject.getString("plan_model");
                                                sp.oldBalance = priceobject.getString("old_balance");
                                                sp.isRenew = priceobject.getString("is_renew");
                                                sp.oneTime = priceobject.getString("one_time");
                                                sp.id = priceobject.getString("id");
                                                priceDao.insertPrice(sp);
                                            }
                                        }
                                    }catch (Exception ex){
                                        Log.v("SQLITE INSERT SERVICES", ex.getMessage());
                                    }
                                }
                                int arr = services.size();
                                // The swipe spinner is stopped here on success and again after the
                                // branch ends, so it stops on every outcome.
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                priceDao.close();
                                serviceDao.close();
                                loadingMore = false;
                            }
                        }
                    }
                    Log.v("onTaskCompleted VOD", statusCode + "");
                } else if (statusCode == HttpsURLConnection.HTTP_NO_CONTENT) {
                    // A 204 refresh reply leaves the list as it was and stops further scroll
                    // paging.
                    loadingMore = true;
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    Log.v("LoadMoreServices VOD", statusCode + "");
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    restorePaging();
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    restorePaging();
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                    restorePaging();
                }
            }catch (Exception e){
                Log.v("Exception", e.getMessage());
                restorePaging();
            }
            // Clearing refreshing here, after every outcome including exceptions, lets the back
            // button and toolbar work again.
            refreshing = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        // Favorite replies are matched separately from the listing replies above.
        if(name.equals(AddFavoriteTask.ADD_FAVORITES_TAG)) {
            try {
                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    if (!response.equals("")) {
                        JSONObject jsonroot = new JSONObject(response);
                        if (!jsonroot.isNull("status")) {
                            ServiceDao serviceDao = new ServiceDao(DisplayServicesCategories.this);
                            serviceDao.open();
                            ServiceItem serviceItem = new ServiceItem();
                            // The server returns the new favorite record id in "msg"; it is saved
                            // so a later removal can send it, since the remove task is given
                            // service.favId.
                            serviceItem.favId = jsonroot.getString("msg");
                            serviceItem.serviceId = serviceId;
                            serviceItem.isFav = "1";
                            serviceDao.updateFavorite(serviceItem);
                            // The parent row is read back so the next toggle sees isFav "1" and
                            // the new favId.
                            service = serviceDao.getServiceById(serviceId);
                            serviceDao.close();
                        }
                    }
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }else if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            }catch (Exception e){
                Log.v("Exception", e.getMessage());
            }
        } else if (name.equals(RemoveUserFavoritesTask.requestName)) {
            try {
                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    if (!response.equals("")) {
                        JSONObject jsonroot = new JSONObject(response);
                        if (!jsonroot.isNull("status")) {
                            ServiceDao serviceDao = new ServiceDao(DisplayServicesCategories.this);
                            serviceDao.open();
                            ServiceItem serviceItem = new ServiceItem();
                            serviceItem.serviceId = serviceId;
                            serviceItem.isFav = "0";
                            serviceDao.updateFavorite(serviceItem);
                            service = serviceDao.getServiceById(serviceId);
                            serviceDao.close();
                        }
                    }
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }else if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(this);
                }
            }catch (Exception e){
                Log.v("Exception", e.getMessage());
            }
        }
    }

    /**
     * Request code 4000 is used for every child detail screen opened from the grid; result 200
     * reloads from the first page. Because pageOffset is 0, the reply also wipes the cached
     * children, and loadingMore blocks scroll paging until it arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 4000 && resultCode == 200) {
            if (AppDialogs.isNetworkAvailable(this)) {
                services.clear();
                pageOffset = 0;
                loadingMore = true;
                new GetServiceOfParentTask(DisplayServicesCategories.this, this).execute(serviceId,String.valueOf(pageOffset));
            } else {
                AppDialogs.showWifiConnectionDialog(this);
            }


        }
    }

    /**
     * Back is ignored while a swipe refresh is pending, so the activity is not left before the
     * refresh reply updates the list and the cache.
     */
    @Override
    public void onBackPressed() {
        if(!refreshing) {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the header, grid, refresh and click handling and sends the first page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PreferencesName,
                Context.MODE_PRIVATE);
        languageCode = prefs.getString(AppConfig.LanguagesKey, "");
        // Stored as text; wherever it is used, a non-numeric value makes parseInt fail, so scroll
        // paging never advances.
        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
        setContentView(R.layout.vod_services_categorie_layout);
        setAppLocale(prefs.getString(AppConfig.LanguagesKey, ""));
        extras = getIntent().getExtras();
        // Without a "serviceid" extra, serviceId keeps its initial value.
        if (extras != null) {
            if (extras.containsKey("serviceid")) {
                serviceId = extras.getString("serviceid");
                Log.v("serviceid",""+serviceId);
            }
        }
        // This DAO stays open until the first request has been sent. The parent row must already
        // be cached locally, because service.isMovie is read for the adapter without a null check.
        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        service = serviceDao.getServiceById(serviceId);
        gridView = (GridViewWithHeaderAndFooter)findViewById(R.id.recyclerview);
        executingView = (ImageView) findViewById(R.id.executing);
        // The animation runs until the first GetServiceOfParentTask reply hides executingView.
        AppDialogs.startLoadingAnimation(this,executingView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon is set from a raw drawable resource id.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,2131231061));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar button collapses an expanded search, and otherwise goes back.
                if(searchView!=null && !searchView.isIconified()){
                    searchView.onActionViewCollapsed();
                }else {
                    try {
                        // The toolbar's back path obeys the same refresh lock as the hardware back
                        // button; if onBackPressed throws, the activity is finished directly.
                        if (!refreshing){
                            onBackPressed();
                        }
                    }catch (Exception ex){
                        finish();
                        Log.v("Toolbar EX", ""+ex.getMessage());
                    }
                }
            }
        });

        // The header is inflated with the grid as parent only for layout parameters and is then
        // added as a non-selectable header, so taps on it do not reach the item click listener.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_services_categories_header, gridView, false);
        listHeaderImage = (ImageView)headerView.findViewById(R.id.listHeaderImage);
        descriptionView = (TextView)headerView.findViewById(R.id.description);
        bundleNameView = (TextView)headerView.findViewById(R.id.bundle_name);
        hotNewView = (ImageView) headerView.findViewById(R.id.hot_new);
        readMoreLayout = (LinearLayout) headerView.findViewById(R.id.readmore_linearLayout);
        ddLayout = (LinearLayout) headerView.findViewById(R.id.dd);
        readMoreArrow = (ImageView) headerView.findViewById(R.id.readmore_arrow);
        readMoreText = (TextView) headerView.findViewById(R.id.txtShowmore);
        gridView.addHeaderView(headerView, null, false);

        // Posted so that it runs after the first layout, when getLineCount reflects the wrapped
        // description; loadServiceHeader has set the text by then, because it runs later in
        // onCreate. Descriptions longer than three lines start collapsed with the read-more
        // control; shorter ones hide that control.
        descriptionView.post(new Runnable() {
            @Override
            public void run() {
                lineCount=descriptionView.getLineCount();
                if(lineCount>3) {
                    descriptionView.setMaxLines(3);
                    readMoreText.setText(getResources().getString(R.string.read_more));
                    readMoreLayout.setVisibility(View.VISIBLE);
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_downn));
                }else if(lineCount<=3){
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    readMoreText.setVisibility(View.GONE);
                    readMoreLayout.setVisibility(View.GONE);
                    readMoreText.setText("");
                }else {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    readMoreText.setText(getResources().getString(R.string.read_less));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_upp));
                    readMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        readMoreArrow.setSoundEffectsEnabled(false);
        readMoreLayout.setSoundEffectsEnabled(false);
        // The current label decides the action, compared case-insensitively with the localized
        // strings: "read more" expands to all lines, "read less" collapses to three and scrolls
        // the grid back to the top. The adapter is notified so the grid lays out again around the
        // new header height.
        readMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))){
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    readMoreText.setText(getResources().getString(R.string.read_less));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_upp));
                }else if(readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                    descriptionView.setMaxLines(3);
                    readMoreText.setText(getResources().getString(R.string.read_more));
                    gridView.smoothScrollToPosition(0);
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_downn));
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Tapping the arrow behaves exactly like tapping the read-more row.
        readMoreArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readMoreLayout.performClick();
            }
        });
        loadServiceHeader();
        // The adapter receives the shared list and the parent's isMovie flag.
        adapter = new ServicesAdapter2(services,this,service.isMovie);
        gridView.setAdapter(adapter);
        // loadingMore is set before the request because an empty grid already passes the
        // end-of-list test in onScroll, which would otherwise send a second request for the next
        // offset.
        if (AppDialogs.isNetworkAvailable(this)) {
            loadingMore = true;
            new GetServiceOfParentTask(DisplayServicesCategories.this,this).execute(serviceId,String.valueOf(pageOffset));
        } else {
            AppDialogs.showWifiConnectionDialog(this);
        }
        serviceDao.close();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Preventing multiple clicks, using threshold of 1 second
                    if (SystemClock.elapsedRealtime() - getLastItemClickTime(DisplayServicesCategories.this) < 1000) {
                        return;
                    }
                    setLastItemClickTime(DisplayServicesCategories.this,SystemClock.elapsedRealtime());
                    // The tapped child's id is read from a TextView inside the item view, and its
                    // full row is then read from the local table filled by onResponse.
                    TextView textView = (TextView) view.findViewById(R.id.serviceid);
                    selectedServiceId = textView.getText().toString();

                    ServiceDao serviceDao = new ServiceDao(DisplayServicesCategories.this);
                    serviceDao.open();
                    // The tapped child is read into a local, so the `service` field keeps the
                    // header parent.
                    ServiceItem service = serviceDao.getServiceById(selectedServiceId);
                    serviceDao.close();
                    if (AppDialogs.isNetworkAvailable(DisplayServicesCategories.this)) {
                        // Children that are not video parents open the shop details screen; video
                        // parents open the VOD details screen when their type is "vod" and the
                        // shop details screen otherwise. Every path uses request code 4000, so a
                        // 200 result reloads this list.
                        if(service.isVideosParent.equals("0")) {
                            Intent i = new Intent(DisplayServicesCategories.this, ShopServicesDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", selectedServiceId);
                            i.putExtras(bundle);
                            startActivityForResult(i, 4000);
                        }else {
                            Intent i;
                            if(service.type.equals("vod")){
                                i = new Intent(DisplayServicesCategories.this, DisplayVODServiceDetails.class);
                            }else {
                                i = new Intent(DisplayServicesCategories.this, ShopServicesDetailsActivity.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", selectedServiceId);
                            i.putExtras(bundle);
                            startActivityForResult(i, 4000);
                        }
                    } else {
                        AppDialogs.showWifiConnectionDialog(DisplayServicesCategories.this);
                    }
                }catch (Exception ex){
                    Log.v("gridview ex", ""+ex.getMessage());
                }
            }
        });
        // This activity is the scroll listener, which both moves the grid and triggers paging.
        gridView.setOnScrollListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    if (AppDialogs.isNetworkAvailable(DisplayServicesCategories.this)) {
                        if (AppDialogs.isNetworkAvailable(DisplayServicesCategories.this)) {
                            // A refresh restarts from offset 0 and sets refreshing, which blocks
                            // back navigation until onResponse clears it.
                            pageOffset = 0;
                            loadingMore = true;
                            refreshing = true;
                            new GetServiceOfParentRefreshTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(serviceId, String.valueOf(pageOffset));
                        }else {
                            AppDialogs.showWifiConnectionDialog(DisplayServicesCategories.this);
                        }
                    } else {
                        // Without a network the spinner is stopped at once, since no reply will
                        // arrive to stop it.
                        swipeRefreshLayout.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(DisplayServicesCategories.this);
                    }
                }catch (Exception e){
                    Log.v("setOnUpdateTask", e.getMessage());
                }
            }
        });
    }


    /**
     * The favorite icon mirrors the cached parent row: isFav "1" selects one raw drawable id and
     * any other value selects the other. onOptionsItemSelected swaps the same two ids when the
     * item is tapped.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vod_menu, menu);
        MenuItem menuSearchItem = menu.findItem(R.id.searchvod);
        searchView = (SearchView)menuSearchItem.getActionView();
        favoriteMenuItem = menu.findItem(R.id.fav);
        favoriteMenuItem.setVisible(true);
        if(service!=null){
            if(service.isFav.equals("1")){
                favoriteMenuItem.setIcon(2131231034);
            }else {
                favoriteMenuItem.setIcon(2131231037);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "VOD onDestroy");
    }

    /**
     * Takes back one page step after a failed page. Example: with pageSize "20", two scrolls bring
     * pageOffset to 40; a 500 reply sets it back to 20 and clears loadingMore, so the next scroll
     * to the end asks for 40 again. A non-numeric pageSize leaves the offset unchanged.
     */
    private void restorePaging() {
        try {
            pageOffset = pageOffset - Integer.parseInt(pageSize);
        } catch (NumberFormatException ex) {
            Log.e("NumberFormatException", ""+ex);
        }
        loadingMore = false;
    }

    /**
     * Any item other than favorite or search goes to the default handling; search finishes this
     * screen and then opens the search screen with request code 5000.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.fav) {
            if (itemId != R.id.searchvod) {
                return super.onOptionsItemSelected(item);
            }
            finish();
            startActivityForResult(new Intent(DisplayServicesCategories.this, SearchNewActivity.class), 5000);
            return true;
        }
        // Favorite taps are debounced by 2 seconds using the same timestamp as grid taps. The icon
        // is switched before the server answers; removal sends the stored favId, and adding sends
        // "service" with the parent id. onResponse then updates the cached row.
        if (SystemClock.elapsedRealtime() - mLastItemClickTime  > 2000) {
            mLastItemClickTime = SystemClock.elapsedRealtime();
            if (service != null) {
                if (service.isFav.equals("1")) {
                    favoriteMenuItem.setIcon(2131231037);
                    new RemoveUserFavoritesTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(service.favId);
                } else {
                    favoriteMenuItem.setIcon(2131231034);
                    new AddFavoriteTask(DisplayServicesCategories.this, this).execute("service", serviceId);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Log.v("onPause","onPause");
        super.onPause();
    }

    /**
     * First moves the grid down by half the top of its visible rectangle, for example a top of 200
     * gives a Y of 100; the rectangle is rechecked on every scroll callback, but the grid moves
     * only when that top changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        Rect rect = new Rect();
        gridView.getLocalVisibleRect(rect);
        if (scrollOffset != rect.top) {
            scrollOffset = rect.top;

            gridView.setY((float) ((double) scrollOffset / 2.0));
        }

        // The end of the grid is reached when the last visible position equals the item count.
        // Example: with pageSize "20" and pageOffset 0, the next page asks for offset 20, and
        // loadingMore then blocks further requests until the reply.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
            try {
                // parseInt runs before pageOffset and loadingMore change, so a non-numeric page
                // size leaves both as they were and sends no request.
                pageOffset = pageOffset + Integer.parseInt(pageSize);
                loadingMore = true;
                new GetServiceOfParentTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(serviceId, String.valueOf(pageOffset));
            }catch (NumberFormatException ex){
                Log.e("NumberFormatException", ""+ex);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The stored language is applied again each time the activity starts, so the in-app language
     * is restored after returning from another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences prefs = getSharedPreferences(
                AppConfig.PreferencesName, MODE_PRIVATE);
        setAppLocale(prefs.getString(AppConfig.LanguagesKey,""));

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
