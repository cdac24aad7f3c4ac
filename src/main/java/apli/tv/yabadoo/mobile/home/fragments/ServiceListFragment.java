/*
 * Lists service categories kept in a local database and keeps them in step with a server. A
 * swipe-to-refresh starts ServerRefreshTask, and a 200 reply makes onResponse call refreshList.
 * refreshList reloads the categories from CategoryDao and, if the end of the list is on screen,
 * requests a page through loadNextPage. Scrolling to the end also calls loadNextPage, with an
 * offset built from values in SharedPreferences. Each page reply is parsed into services, prices,
 * categories and category ids, which are written to their DAOs, and the reached offset is saved
 * back to preferences. The canLoadMore flag is cleared before each page request and set again by
 * replies, so repeated scroll events do not start duplicate requests.
 */
package apli.tv.yabadoo.mobile.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ActivityResultEvent;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.BusProvider;
import apli.tv.yabadoo.database.CategoryDao;
import apli.tv.yabadoo.database.CategoryServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.home.adapters.ServicesAdapter;
import apli.tv.yabadoo.servercalls.LoadMoreServicesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ServerRefreshTask;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.squareup.otto.Subscribe;

import models.CategoryIdItem;
import models.CategoryItem;
import models.ServiceItem;
import models.ServicePrice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceListFragment extends Fragment implements ResponseListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Read by refreshList and by the scroll listener to tell whether the last row is on screen.
     */
    LinearLayoutManager layoutManager;
    boolean loading = false;
    /**
     * The list handed to ServicesAdapter in onViewCreated; refreshList clears and refills this
     * same instance rather than replacing it.
     */
    ArrayList<CategoryItem> categories;
    SwipeRefreshLayout refreshLayout;
    /**
     * The page task last started by loadNextPage, kept so that a successful full refresh can
     * cancel it.
     */
    AsyncTask loadTask;
    /**
     * refreshList does nothing while this is false; onPause clears it and onResume sets it again.
     */
    boolean resumed = true;
    /**
     * Cleared before each page request, set again by a 200 page reply or by any refresh reply, and
     * left false after a 204 reply.
     */
    private boolean canLoadMore = true;
    String language;
    SharedPreferences prefs;
    /**
     * pageNumber is the offset sent with the next page request; the other three hold the layout
     * manager's last snapshot of visible rows, first visible position and item count.
     */
    int pageNumber = 0, firstVisibleItem, visibleCount, totalCount;
    /**
     * Page step as a string from preferences under ItemsIntervalKey; it is parsed as an int
     * whenever an offset is computed.
     */
    String pageSize;
    /**
     * savedPage mirrors the offset stored under ChannelsStatusKey after the last page reply that
     * was stored.
     */
    String savedPage = "0", countryName = "", operatorName = "";
    public static ServiceListFragment newInstance(){
        return new ServiceListFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles replies from both server tasks, told apart by tag. A 200 refresh reply reloads the
     * list, a 200 page reply is parsed and stored, and 204 on a page marks the end of the data.
     * 401 shows the logout dialog, 400 and 500 show the server error dialog, and any other status
     * shows a generic error.
     */
    @Override
    public void onResponse(String tag, int status, String response) {
        if(tag.equals(ServerRefreshTask.TAG)) {
            // Set first so that the refreshList call below is allowed to request a page.
            canLoadMore = true;
            try {
                if (status == 200) {
                    // A page load still in flight is cancelled before the list is rebuilt from the
                    // refreshed data.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    // refreshList may start a new page request here, at the offset read from
                    // ItemsIntervalKey.
                    refreshList();
                    refreshLayout.setRefreshing(false);
                    // Scrolling by zero resets the pager header to its unscrolled state; this is
                    // skipped when the activity has no animator.
                    if (MaterialViewPagerHelper.getAnimator(getActivity()) != null)
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);

                } else if (status == 401) {
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showServerErrorDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    refreshLayout.setRefreshing(false);
                    AppDialogs.showGenericError(getActivity());
                }
            } catch (Exception e) {
                Log.e("Ex onTaskCompleted", "" + e.getMessage());
            }
            // Runs after the try as well, so the spinner stops even when an exception skipped the
            // calls inside the branches.
            refreshLayout.setRefreshing(false);
        }else if (tag.equals(LoadMoreServicesTask.taskName)) {
            try {
                if (status == 200) {
                    try {
                        // Returning here for an empty body or a missing status leaves canLoadMore
                        // false, so scrolling will not request another page until a refresh reply
                        // sets it again.
                        if(response.equals(""))
                            return;
                        JSONObject ObjectData = new JSONObject(response);
                        if(ObjectData.isNull("status"))
                            return;
                        // Both DAOs are opened before parsing and closed in the finally block, so
                        // an error thrown by getJSONArray below still closes them.
                        ServiceDao serviceDatabase = new ServiceDao(getActivity());
                        PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                        priceDatabase.open();
                        serviceDatabase.open();
                        try {

                        ArrayList<ServiceItem> services = new ArrayList<>();
                        ArrayList<ServicePrice> prices = new ArrayList<>();

                        JSONArray jsonServices = ObjectData.getJSONArray("services");

                        // Only entries whose service_type is live are kept. Each entry is parsed
                        // in its own try, so a malformed one is logged and skipped while the
                        // others are still stored. A failure inside the price loop keeps the
                        // service and any prices already read.
                        for (int i = 0; i < jsonServices.length(); i++) {
                            try {
                                JSONObject jsonService = jsonServices.getJSONObject(i);
                                if(jsonService.getString("service_type").equals("live")){
                                    ServiceItem service = new ServiceItem();
                                    service.serviceId = jsonService.getString("service_id");
                                    service.name = jsonService.getString("service_name");
                                    service.description = jsonService.getString("service_description");
                                    service.type = jsonService.getString("service_type");
                                    service.logo = jsonService.getString("logo");
                                    service.isPpm = jsonService.getString("is_ppm");
                                    service.isPpv = jsonService.getString("is_ppv");
                                    service.isFree = jsonService.getString("is_free");
                                    service.status = jsonService.getString("status");
                                    service.favId = jsonService.getString("fav_id");
                                    service.isFav = jsonService.getString("is_fav");
                                    service.logoBig = jsonService.getString("logo_big");
                                    // These four fields are set only when present and non-null;
                                    // every other field is read with getString, which throws when
                                    // the key is absent and so skips the whole entry.
                                    if(!jsonService.isNull("service_price"))
                                        service.servicePrice = jsonService.getString("service_price");
                                    if(!jsonService.isNull("is_bookmark"))
                                        service.isBookmark = jsonService.getString("is_bookmark");
                                    if(!jsonService.isNull("radio_url"))
                                        service.radioUrl = jsonService.getString("radio_url");
                                    if(!jsonService.isNull("is_radio"))
                                        service.isRadio = jsonService.getString("is_radio");
                                    // link is always empty and fromSearch is always "0" for
                                    // services that come from a page.
                                    service.link = "";
                                    service.isMovie = jsonService.getString("is_movie");
                                    service.isOwnership = jsonService.getString("is_ownership");
                                    service.isHotNew = jsonService.getString("is_hotnew");
                                    service.isVideosParent = jsonService.getString("is_videos_parent");
                                    service.serviceCategory = jsonService.getString("service_categorie");
                                    service.fromSearch = "0";
                                    // meta_data comes as a JSON string, which is parsed a second
                                    // time to read its optional fields one by one.
                                    if(!jsonService.isNull("meta_data")){
                                        service.metaData = jsonService.getString("meta_data");
                                        JSONObject metaData = new JSONObject(service.metaData);
                                        if (!metaData.isNull("number_of_seasons")) {
                                            service.numberOfSeasons = metaData.getString("number_of_seasons");
                                            Log.v("number_of_seasons", "" + service.numberOfSeasons);
                                        }
                                        if (!metaData.isNull("cast")) {
                                            service.cast = metaData.getString("cast");
                                            Log.v("cast", "" + service.cast);
                                        }
                                        if (!metaData.isNull("release_date")) {
                                            service.releaseDate = metaData.getString("release_date");
                                            Log.v("release_date", "" + service.releaseDate);
                                        }
                                        if (!metaData.isNull("created_by")) {
                                            service.createdBy = metaData.getString("created_by");
                                            Log.v("created_by", "" + service.createdBy);
                                        }
                                        if (!metaData.isNull("genres")) {
                                            service.genres = metaData.getString("genres");
                                            Log.v("genres", "" + service.genres);
                                        }
                                        if (!metaData.isNull("vote_average")) {
                                            service.voteAverage = metaData.getString("vote_average");
                                            Log.v("vote_average", "" + service.voteAverage);
                                        }
                                    }
                                    services.add(service);

                                    JSONArray values = jsonService.getJSONArray("prices");
                                    // delete the stored prices of this service
                                    priceDatabase.deletePricesForService(service.serviceId);
                                    for (int y = 0; y < values.length(); y++) {
                                        JSONObject price = values.getJSONObject(y);
                                        ServicePrice servicePrice = new ServicePrice();
                                        servicePrice.serviceId = service.serviceId;
                                        servicePrice.balance = price.getString("balance");
                                        servicePrice.duration = price.getString("duration");
                                        servicePrice.disconnectTime = price.getString("disconnect_time");
                                        servicePrice.planModel = price.getString("plan_model");
                                        servicePrice.oldBalance = price.getString("old_balance");
                                        servicePrice.isRenew = price.getString("is_renew");
                                        servicePrice.oneTime = price.getString("one_time");
                                        servicePrice.id = price.getString("id");

                                        prices.add(servicePrice);
                                    }
                                }
                            } catch (Exception jSonError) {
                                // wrong format
                                Log.e("SQLITE INSERT SERVICES", "" + jSonError.getMessage());
                            }
                        }
                        //insert to database
                        serviceDatabase.insertServices(services);
                        // Services and prices are each written in one batch after every entry has
                        // been read.
                        priceDatabase.insertPrices(prices);
                        } finally {
                        priceDatabase.close();
                        serviceDatabase.close();
                        }

                        // Both category tables are cleared before parsing, so the reply's
                        // categories replace all stored ones. The id table is closed here and then
                        // reopened around each category's insert below.
                        if(!ObjectData.isNull("categories")){
                            JSONArray categoryJsonArray = ObjectData.getJSONArray("categories");

                            CategoryDao categoryDatabase = new CategoryDao(getActivity());
                            CategoryServiceDao categoryServiceDatabase = new CategoryServiceDao(getActivity());
                            categoryDatabase.open();
                            categoryServiceDatabase.open();
                            categoryDatabase.clearAll();
                            categoryServiceDatabase.clearAll();
                            categoryServiceDatabase.close();

                            ArrayList<CategoryItem> categoryArray = new ArrayList<>();

                            for(int i = 0; i < categoryJsonArray.length(); i++){
                                try {
                                    JSONObject categoryJson = categoryJsonArray.getJSONObject(i);

                                    CategoryItem categoryItem = new CategoryItem();
                                    categoryItem.categoryId = categoryJson.getString("categorie_id");
                                    categoryItem.categoryName = categoryJson.getString("categorie_name");
                                    categoryArray.add(categoryItem);

                                    // ids is optional, and each id row is tagged with its parent's
                                    // categoryId.
                                    if (categoryJson.has("ids")) {
                                        JSONArray idsArray = categoryJson.getJSONArray("ids");
                                        for (int c = 0; c < idsArray.length(); c++) {
                                            JSONObject categoryIdJson = idsArray.getJSONObject(c);

                                            CategoryIdItem categoryId = new CategoryIdItem();
                                            categoryId.categoryId = categoryItem.categoryId;
                                            categoryId.id = categoryIdJson.getString("ids");

                                            categoryItem.ids.add(categoryId);
                                        }
                                        // store the ids of this category
                                        categoryServiceDatabase.open();
                                        categoryServiceDatabase.insertAll(categoryItem.ids);
                                        categoryServiceDatabase.close();
                                    }
                                }catch (Exception e){
                                    Log.v("INSERT Categorie", "" + e.getMessage());
                                }
                            }
                            categoryDatabase.insertAll(categoryArray);
                            categoryDatabase.close();
                        }
                        // Re-enables paging. The offset just loaded is saved, so with pageNumber
                        // 20 the string "20" is stored, and the next scroll asks for 20 plus the
                        // page size.
                        canLoadMore = true;
                        adapter.notifyDataSetChanged();
                        savedPage = String.valueOf(pageNumber);
                        SharedPreferences.Editor channelsPagePreference = prefs.edit();
                        channelsPagePreference.putString(AppConfig.ChannelsStatusKey, savedPage);
                        channelsPagePreference.apply();
                        savedPage = prefs.getString(AppConfig.ChannelsStatusKey, "");
                    } catch (Exception e) {
                        Log.e("Exception", "" + e.getMessage());
                    }
                }else if(status == 204) {
                    // 204 means no more pages: with canLoadMore left false, the scroll listener
                    // stops requesting.
                    canLoadMore = false;
                    adapter.notifyDataSetChanged();
                    Log.e("Error", "204");
                }else if(status == 401){
                    // These error branches leave canLoadMore false, so paging stays stopped until
                    // a refresh reply.
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }else if(status == 400 || status == 500){
                    AppDialogs.showServerErrorDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }else{
                    AppDialogs.showGenericError(getActivity());
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Reloads categories from the database into the shared list, only while resumed. If paging is
     * allowed and the last row is visible, it requests the page at offset pageSize. For example, 5
     * visible rows from position 0 with 5 items gives 5 >= 5, and a pageSize of "20" makes
     * pageNumber 20. If pageSize is empty, parseInt throws before canLoadMore is cleared; the
     * exception is logged.
     */
    public void refreshList(){
        if(resumed) {
            try {
                loading = false;
                categories.clear();
                CategoryDao categoryDatabase = new CategoryDao(getActivity());
                categoryDatabase.open();
                categories.addAll(categoryDatabase.getAll());
                categoryDatabase.close();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore) {
                    if (visibleCount + firstVisibleItem >= totalCount) {
                        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
                        pageNumber = Integer.parseInt(pageSize);
                        canLoadMore = false;
                        loadNextPage();
                    }
                }
            } catch (Exception e) {
                Log.v("Exception RefreshList", "" + e.getMessage());
            }
        }
    }

    /**
     * Starts LoadMoreServicesTask with the offset as a string; the reply comes back to onResponse
     * under LoadMoreServicesTask.taskName. When offline only a dialog is shown, and canLoadMore
     * keeps the false value the callers set.
     */
    public void loadNextPage(){
        if (AppDialogs.isNetworkAvailable(getActivity())) {
            loadTask = new LoadMoreServicesTask(getActivity(), this).execute(String.valueOf(pageNumber));
        }else{
            AppDialogs.showNoConnectionDialog(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 8000 with result 200 reloads the list; every other pair is ignored.
        if(requestCode == 8000 && resultCode == 200){
            refreshList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_recyclerview, container, false);
        // prefs must be set here, because onViewCreated's scroll listener and refreshList both
        // read it later.
        prefs = getActivity().getSharedPreferences(apli.tv.yabadoo.classes.AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // language is passed to ServerRefreshTask when the user swipes to refresh.
        language = prefs.getString(apli.tv.yabadoo.classes.AppConfig.LanguagesKey, "");
        operatorName = prefs.getString(apli.tv.yabadoo.classes.AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(apli.tv.yabadoo.classes.AppConfig.CountryNameKey, "");
        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
        savedPage = prefs.getString(AppConfig.ChannelsStatusKey, "");
        return v;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is set before refreshList, which would otherwise return without reloading.
        resumed = true;
        refreshList();
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is on the bus only between onStart and onStop, so events posted while the
        // fragment is stopped do not reach it.
        BusProvider.getInstance().register(eventSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(eventSubscriber);
    }

    /**
     * Otto subscriber that passes activity results posted on the bus to onActivityResult, so they
     * reach this fragment.
     */
    private Object eventSubscriber = new Object(){
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event){
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            if (AppDialogs.isNetworkAvailable(getActivity())) {
                                pageNumber = 0;
                                // A refresh restarts paging from offset 0; the reply is handled in
                                // onResponse under ServerRefreshTask.TAG.
                                new ServerRefreshTask(getActivity(), ServiceListFragment.this).execute(language);
                            } else {
                                refreshLayout.setRefreshing(false);
                                AppDialogs.showNoConnectionDialog(getActivity());
                            }
                        } catch (Exception e) {
                            Log.e("setOnUpdateTask", "" + e.getMessage());
                        }
                    }
                }
        );

        //build adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The first rows come straight from the database, before any server reply.
        CategoryDao categoryDatabase = new CategoryDao(getActivity());
        categoryDatabase.open();
        categories = categoryDatabase.getAll();
        categoryDatabase.close();

        adapter = new RecyclerViewMaterialAdapter(new ServicesAdapter(categories, getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 // Snapshots the layout on each scroll and rereads
                                                 // the saved offset, so a page reply stored since the
                                                 // last scroll is taken into account.
                                                 visibleCount = layoutManager.getChildCount();
                                                 totalCount = layoutManager.getItemCount();
                                                 firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                                 savedPage = prefs.getString(AppConfig.ChannelsStatusKey, "");

                                                 if (canLoadMore) {
                                                     if ((visibleCount + firstVisibleItem) >= totalCount) {
                                                         try {
                                                             // The next offset is the saved offset plus the page
                                                             // size: "20" and "20" give 40. An empty or
                                                             // non-numeric string throws before canLoadMore is
                                                             // cleared, so the next scroll tries again.
                                                             pageNumber = Integer.parseInt(savedPage) + Integer.parseInt(pageSize);

                                                             canLoadMore = false;
                                                             loadNextPage();
                                                         } catch (NumberFormatException e) {
                                                             Log.v("NumberFormatException", "" + e);
                                                         }
                                                     }
                                                 }
                                             }
                                         }
        );
        // Registered after the adapter is set, so scrolling this list moves the shared pager
        // header.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when fewer than 14 categories are loaded does the page reset the header on becoming
        // visible; before onViewCreated categories is null and this is skipped.
        if(categories != null && categories.size() < 14) {
            if (isVisibleToUser) {
                MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);
            }
        }
    }
}
