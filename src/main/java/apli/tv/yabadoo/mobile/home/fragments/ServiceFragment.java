/*
 * Shows a two-column grid of live services read from a local database, with an optional horizontal
 * strip of live events above it, and fetches more services from the server as the user scrolls.
 * Server tasks report back through onResponse, which branches on the task name. A full refresh
 * reloads the grid and the strip from the database. A page reply is parsed into service and price
 * rows, which are stored and appended to the shared services list. A failed go-live permission
 * request shows a dialog. The canLoadMore flag gates paging, receivers registered in onResume
 * drive search and strip reloads, and an event bus subscription held between onStart and onStop
 * forwards activity results.
 */
package apli.tv.yabadoo.mobile.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ActivityResultEvent;
import apli.tv.yabadoo.classes.BusProvider;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.home.adapters.LiveEventAdapter;
import apli.tv.yabadoo.mobile.home.adapters.ShopServicesAdapter;
import apli.tv.yabadoo.servercalls.GoLivePermissionRequest;
import apli.tv.yabadoo.servercalls.LoadMoreServicesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.StringCallback;
import apli.tv.yabadoo.servercalls.ServerRefreshTask;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.squareup.otto.Subscribe;

import models.ServiceItem;
import models.ServicePrice;
import models.EventItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements ResponseListener, StringCallback {

    /**
     * True while the grid shows search matches; the scroll listener does not request pages while
     * it is set, and refreshList clears it.
     */
    boolean searching = false;
    /**
     * refreshList does nothing while this is false; onPause clears it, and onResume sets it again
     * just before calling refreshList.
     */
    boolean resumed = true;

    /**
     * Wraps ShopServicesAdapter in a two-column RecyclerViewMaterialAdapter; it is notified after
     * every change to services.
     */
    private RecyclerView.Adapter adapter;
    RecyclerView.Adapter liveAdapter;
    private RecyclerView liveRecyclerView;
    /**
     * Kept so initLiveEvents can remove the previous listener before adding a new one, which stops
     * repeated rebuilds from stacking listeners on the strip.
     */
    private RecyclerView.OnItemTouchListener liveTouchListener;
    private RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager liveLinearLayoutManager;
    RecyclerView.LayoutManager liveLayoutManager;

    /**
     * Snapshot of the grid layout, refreshed before each end-of-list check in refreshList and the
     * scroll listener.
     */
    int visibleCount;
    int totalItemCount;
    int firstVisibleItem;

    SharedPreferences prefs;

    View placeholderView;
    /**
     * Backs the grid: first assigned in onViewCreated, then cleared and refilled in place rather
     * than reassigned, since the grid adapter was built from this list object.
     */
    ArrayList<ServiceItem> services;
    ArrayList<EventItem> liveEvents=new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;

    /**
     * Cleared just before each page request so scrolling cannot start a second one; set again when
     * a page or a refresh reply arrives, and left false after a 204 reply.
     */
    private boolean canLoadMore=true;

    AsyncTask loadTask;

    /**
     * Offset sent to LoadMoreServicesTask: 0 on swipe refresh, the items interval in refreshList,
     * and the stored count plus the interval while scrolling.
     */
    int pageOffset = 0;
    /**
     * Mirrors the ChannelsStatusKey preference, which holds the offset of the last page loaded;
     * with stored "20" and an interval of "20", the next scroll request uses offset 40.
     */
    String storedPageCount = "0";
    String pageIncrementParam;

    String countryName="";
    String language;

    String operatorName="";

    /**
     * Adapter position of the last live event touched, or -1 for none; used to restore the strip's
     * scroll after it is rebuilt.
     */
    int touchedPosition = -1,pendingCount;

    /**
     * lastQuery holds the service id last passed to onResult; goLivePermission is re-read from
     * preferences on each strip rebuild.
     */
    String goLivePermission="",lastQuery="";

    /**
     * Callback for all three server tasks; the task name picks the branch, and the status code
     * picks between parsing and one of the error dialogs.
     */
    @Override
    public void onResponse(String taskname, int status, String response) {
        if (taskname.equals(ServerRefreshTask.TAG)) {
            canLoadMore=true;
            if (status == 200) {
                try {
                    // A refresh reloads everything from the database, so a page request still in
                    // flight is cancelled.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    refreshList();
                    initLiveEvents();
                    swipeRefresh.setRefreshing(false);
                    // Reports a scroll of 0 to the material pager animator, if one exists for this
                    // activity, once the list has been rebuilt.
                    if(MaterialViewPagerHelper.getAnimator(getActivity())!=null) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);
                    }
                }
                catch (Exception e){
                    Log.e("Ex onTaskCompleted",""+e.getMessage());
                }
            } else {
                try {
                    // 401 offers logout, 400 or 500 reports a server problem, and any other code
                    // is treated as no connection.
                    if (status == 401) {
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (status == 400 || status == 500) {
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                    } else {
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                }
                catch (Exception e){
                    Log.e("Ex onTaskCompleted",""+e.getMessage());
                }
            }
            // Stopped again here so the spinner ends even when an exception was caught before the
            // earlier calls ran.
            swipeRefresh.setRefreshing(false);
        }else if(taskname.equals(LoadMoreServicesTask.taskName)){
            if(status==200) {
                try {
                    // An empty body or a missing or null "status" key skips parsing, and
                    // canLoadMore stays false.
                    if (!response.equals("")) {
                        JSONObject serviceJson = new JSONObject(response);
                        if (!serviceJson.isNull("status")) {
                            ServiceDao db = new ServiceDao(getActivity());
                            PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                            priceDatabase.open();
                            db.open();
                            ArrayList<ServicePrice> prices = new ArrayList<>();
                            JSONArray servicesArray = serviceJson.getJSONArray("services");

                            // Only entries whose service_type is "live" are kept. An entry that
                            // throws is logged and skipped, and the loop goes on with the rest.
                            for (int i = 0; i < servicesArray.length(); i++) {
                                try {
                                    JSONObject service = servicesArray.getJSONObject(i);
                                    String serviceType=service.getString("service_type");
                                    if(serviceType.equals("live")) {
                                        ServiceItem item = new ServiceItem();
                                        item.serviceId = service.getString("service_id");
                                        item.name = service.getString("service_name");
                                        item.description = service.getString("service_description");
                                        item.type = service.getString("service_type");
                                        item.logo = service.getString("logo");
                                        item.isPpm = service.getString("is_ppm");
                                        item.isPpv = service.getString("is_ppv");
                                        item.isFree = service.getString("is_free");
                                        item.status = service.getString("status");
                                        item.favId = service.getString("fav_id");
                                        item.isFav = service.getString("is_fav");
                                        item.logoBig = service.getString("logo_big");
                                        // Optional keys are checked with isNull; the required keys
                                        // use getString, which throws when the key is missing and
                                        // drops that entry.
                                        if (!service.isNull("service_price"))
                                            item.servicePrice = service.getString("service_price");
                                        if (!service.isNull("is_bookmark"))
                                            item.isBookmark = service.getString("is_bookmark");
                                        if(!service.isNull("radio_url")){
                                            item.radioUrl = service.getString("radio_url");
                                        }
                                        if(!service.isNull("is_radio")){
                                            item.isRadio = service.getString("is_radio");
                                        }
                                        item.link = "";
                                        item.isMovie = service.getString("is_movie");
                                        item.isOwnership = service.getString("is_ownership");
                                        item.isHotNew = service.getString("is_hotnew");
                                        item.isVideosParent = service.getString("is_videos_parent");
                                        item.serviceCategory = service.getString("service_categorie");
                                        item.fromSearch = "0";
                                        // meta_data arrives as a string holding a nested JSON
                                        // object, and each known key is copied only when it is
                                        // present and not null.
                                        if(!service.isNull("meta_data")){
                                            item.metaData = service.getString("meta_data");
                                            JSONObject meta_data = new JSONObject(item.metaData);

                                            if(!meta_data.isNull("number_of_seasons")){
                                                item.numberOfSeasons = meta_data.getString("number_of_seasons");
                                                Log.v("number_of_seasons",""+item.numberOfSeasons);
                                            }

                                            if(!meta_data.isNull("cast")){
                                                item.cast = meta_data.getString("cast");
                                                Log.v("cast",""+item.cast);
                                            }

                                            if(!meta_data.isNull("release_date")){
                                                item.releaseDate = meta_data.getString("release_date");
                                                Log.v("release_date",""+item.releaseDate);
                                            }

                                            if(!meta_data.isNull("created_by")){
                                                item.createdBy = meta_data.getString("created_by");
                                                Log.v("created_by",""+item.createdBy);
                                            }

                                            if(!meta_data.isNull("genres")){
                                                item.genres = meta_data.getString("genres");
                                                Log.v("genres",""+item.genres);
                                            }

                                            if(!meta_data.isNull("vote_average")){
                                                item.voteAverage = meta_data.getString("vote_average");
                                                Log.v("vote_average",""+item.voteAverage);
                                            }

                                        }

                                        // The item is added before its prices are read, so an
                                        // entry missing "prices" keeps the service but contributes
                                        // no price rows.
                                        services.add(item);

                                        JSONArray pricesArray = service.getJSONArray("prices");
                                        // Stored prices for this service are deleted before the
                                        // new ones are queued; all queued prices are inserted in
                                        // one call after the loop.
                                        priceDatabase.deletePricesForService(item.serviceId);

                                        for (int j = 0; j < pricesArray.length(); j++) {
                                            JSONObject price = pricesArray.getJSONObject(j);
                                            ServicePrice price1 = new ServicePrice();
                                            price1.serviceId = item.serviceId;
                                            price1.balance = price.getString("balance");
                                            price1.duration = price.getString("duration");
                                            price1.disconnectTime = price.getString("disconnect_time");
                                            price1.planModel = price.getString("plan_model");
                                            price1.oldBalance = price.getString("old_balance");
                                            price1.isRenew = price.getString("is_renew");
                                            price1.oneTime = price.getString("one_time");
                                            price1.id = price.getString("id");
                                            prices.add(price1);
                                        }
                                    }
                                }catch (Exception ex){
                                    Log.e("SQLITE INSERT SERVICES",""+ex.getMessage());
                                }
                            }

                            // Passes the whole services list, including items loaded before this
                            // page, to the database.
                            db.insertServices(services);

                            priceDatabase.insertPrices(prices);

                            priceDatabase.close();
                            db.close();
                            canLoadMore = true;
                            adapter.notifyDataSetChanged();
                            // Records the offset just loaded and writes it to ChannelsStatusKey,
                            // so the next scroll computes its offset from it.
                            storedPageCount = String.valueOf(pageOffset);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.ChannelsStatusKey, storedPageCount);
                            editor.apply();
                            storedPageCount = prefs.getString(AppConfig.ChannelsStatusKey, "");
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", "" + e.getMessage());
                }
            }else{
                try {
                    // 204 means there are no more pages; canLoadMore stays false, so scrolling
                    // makes no further requests until a refresh reply sets it again.
                    if(status==204){
                        canLoadMore=false;
                        adapter.notifyDataSetChanged();
                        Log.e("Error","204");
                    }else if(status==401){
                        AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    }else if(status==400 || status==500)
                    {
                        AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppDialogs.showNotConnectedDialog(getActivity());
                    }
                } catch (Exception e) {
                    Log.e("Exception", "" + e.getMessage());
                }
            }
        }else if(taskname.equals(GoLivePermissionRequest.requestName) && status!=200){
            try
            {
                if(status==401){
                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }else if(status==500){
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }else if(status==400){
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else
                {
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            }catch (Exception ex){
                Log.v("Exception",ex.getMessage());
            }

        }
    }

    /**
     * Rebuilds the events strip only when GoLiveModuleKey is "1". It reads every event from
     * EventDao and reverses their order. On API levels above 22 it puts a "go live" entry first,
     * whose logo is the ProfileImageKey value followed by the msisdn. It then attaches a fresh
     * adapter and a horizontal layout.
     */
    public void initLiveEvents(){
        if(prefs.getString(AppConfig.GoLiveModuleKey,"").equals("1")){
            try {

                liveLayoutManager =new LinearLayoutManager(getActivity());
                liveRecyclerView.setLayoutManager(liveLayoutManager);

                liveEvents.clear();

                EventDao eventDao = new EventDao(getActivity());
                eventDao.open();
                liveEvents = eventDao.getAll();
                eventDao.close();

                Collections.reverse(liveEvents);

                // goLivePermission is refreshed here, but nothing in this file reads it
                // afterwards.
                goLivePermission=prefs.getString(AppConfig.GoLivePermissionKey,"");

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    EventItem eventItem = new EventItem();
                    eventItem.msisdn = prefs.getString("msisdn","");
                    eventItem.name = getActivity().getResources().getString(R.string.go_live);
                    eventItem.description = "";
                    eventItem.time = "";
                    eventItem.logo = prefs.getString(AppConfig.ProfileImageKey,"") + prefs.getString("msisdn","");
                    Log.v("Logooo",""+eventItem.logo);

                    liveEvents.add(0, eventItem);
                }

                liveAdapter=new LiveEventAdapter(liveEvents,this,getActivity());

                liveLinearLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);

                liveRecyclerView.setLayoutManager(liveLinearLayoutManager);
                liveRecyclerView.setHasFixedSize(true);

                // The old listener must be removed first, or each rebuild would add one more.
                if (liveTouchListener != null) {
                    liveRecyclerView.removeOnItemTouchListener(liveTouchListener);
                }
                liveTouchListener = new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                        // Records the position on both down and up; returning false lets the touch
                        // still reach the item views.
                        if (view != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            touchedPosition = recyclerView.getChildAdapterPosition(view);
                        }
                        else if(view != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            touchedPosition = recyclerView.getChildAdapterPosition(view);
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean b) {

                    }
                };
                liveRecyclerView.addOnItemTouchListener(liveTouchListener);

                liveRecyclerView.setAdapter(liveAdapter);
                // The adapter was just replaced, so the strip is scrolled back to the last touched
                // entry.
                if(touchedPosition!=-1){
                    liveRecyclerView.scrollToPosition(touchedPosition);
                }

                // On API levels above 22 the prepended go-live entry keeps the list non-empty, so
                // the strip is always shown there.
                if(liveEvents.size()>0){
                    liveRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    liveRecyclerView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.v("LiveEventInit Ex",""+e.getMessage());
            }
        }else{
            liveRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the grid from the database. If paging is allowed and the end of the grid is visible,
     * it requests the first page past the local data. For example, 6 visible items starting at
     * position 0, with 6 items in total, gives 6 >= 6, so a request goes out with the items
     * interval as its offset.
     */
    public void refreshList(){
        if(resumed){
            try {
                searching = false;
                services.clear();
                ServiceDao serviceDao = new ServiceDao(getActivity());
                serviceDao.open();
                ArrayList<ServiceItem> localItems = serviceDao.getLiveServicesPage("","");
                services.addAll(localItems);
                serviceDao.close();

                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);

                visibleCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (canLoadMore && (visibleCount + firstVisibleItem >= totalItemCount)) {
                    pageIncrementParam=prefs.getString(AppConfig.ItemsIntervalKey, "");
                    // An empty or non-numeric interval makes parseInt throw; the catch below
                    // swallows it, no request is made, and canLoadMore stays true.
                    pageOffset = Integer.parseInt(pageIncrementParam);
                    canLoadMore = false;
                    loadNextPage();
                }
            }catch (Exception e){
                Log.v("Exception RefreshList",""+e.getMessage());
            }
        }
    }

    /**
     * Starts the page task at pageOffset, and the reply arrives in onResponse; with no network,
     * canLoadMore stays false and paging resumes only after the next refresh or page reply.
     */
    public void loadNextPage() {
        if (AppDialogs.isNetworkAvailable(getActivity())) {
            loadTask=new LoadMoreServicesTask(getActivity(), this).execute(String.valueOf(pageOffset));
        } else {
            AppDialogs.showWifiConnectionDialog(getActivity());
        }
    }

    /**
     * Receives a service id from the events adapter, remembers it, and asks the server for go-live
     * permission; the reply comes back through onResponse.
     */
    @Override
    public void onResult(String serviceId) {

        lastQuery=serviceId;
        new GoLivePermissionRequest(getActivity(), this).execute(serviceId);

    }

    /**
     * Runs on framework results and on results forwarded by busSubscriber; only request code 8000
     * with result code 200 reloads the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==8000){
            if(resultCode == 200){
                refreshList();
            }
        }
    }

    /**
     * Otto subscriber that turns bus events into onActivityResult calls; it is registered in
     * onStart and unregistered in onStop.
     */
    private Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Registered in onResume for "Event_Action_Notification"; each broadcast rebuilds the events
     * strip from the database.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initLiveEvents();
        }
    };

    /**
     * Reads the "searchquery" extra. An empty query restores the normal list through refreshList,
     * while any other query replaces services with the database's name matches. Either way the
     * grid is registered again with the material pager afterwards.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if(b.containsKey("searchquery")){
                String query = b.getString("searchquery");
                if(query.equals("")){
                    searching = false;
                    refreshList();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
                }else{
                    searching=true;
                    services.clear();
                    ServiceDao serviceDao = new ServiceDao(getActivity());
                    serviceDao.open();
                    ArrayList<ServiceItem> localItems = serviceDao.searchLiveByName(query);
                    for (int i = 0; i < localItems.size(); i++) {
                        services.add(localItems.get(i));
                    }
                    serviceDao.close();

                    adapter.notifyDataSetChanged();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
                }
            }
        }
    };

    /**
     * Takes no arguments; all state comes from preferences and the database once the view exists.
     */
    public static ServiceFragment newInstance() {
        ServiceFragment shopCategoryFragment = new ServiceFragment();
        return shopCategoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // prefs must be set here, since onViewCreated, the scroll listener and onResume all read
        // it.
        View view = inflater.inflate(R.layout.service_fragment_recyclerview, container, false);

        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName,Context.MODE_PRIVATE);

        language = prefs.getString(AppConfig.LanguagesKey, "");
        operatorName=prefs.getString(AppConfig.OperatorNameKey,"");
        countryName=prefs.getString(AppConfig.CountryNameKey, "");
        pageIncrementParam=prefs.getString(AppConfig.ItemsIntervalKey, "");
        storedPageCount=prefs.getString(AppConfig.ChannelsStatusKey, "");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes the two registrations from onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two must stay paired.
     */
    @Override
    public void onPause() {
        //Unregister broadcast receivers.
        getActivity().unregisterReceiver(searchReceiver);
        getActivity().unregisterReceiver(notificationReceiver);
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Both receivers use CATEGORY_DEFAULT, so matching broadcasts must carry that category.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Event_Action_Notification");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(notificationReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.searchFragmentTag);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, intentFilter);

        initLiveEvents();

        // Set before refreshList, which returns early while resumed is false.
        resumed = true;

        refreshList();

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so bus events reach the fragment only while it is
        // started.
        BusProvider.getInstance().register(busSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(busSubscriber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // A pull to refresh resets pageOffset to 0 and runs ServerRefreshTask with the stored
        // language; the result is handled in onResponse.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (AppDialogs.isNetworkAvailable(getActivity())) {
                        pageOffset = 0;
                        new ServerRefreshTask(getActivity(), ServiceFragment.this).execute(language);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }
                }catch(Exception ex){
                    Log.e("setOnUpdateTask",""+ex.getMessage());
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        liveRecyclerView = (RecyclerView) view.findViewById(R.id.eventrecyclerview);
        // Hidden until initLiveEvents decides whether the strip has anything to show.
        liveRecyclerView.setVisibility(View.GONE);

        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        ServiceDao serviceDao = new ServiceDao(getActivity());
        serviceDao.open();
        // The initial grid comes straight from the database; later refills reuse this same list
        // object.
        services = serviceDao.getLiveServicesPage("","");
        serviceDao.close();

        // The material adapter wraps the services adapter and is given 2 as its column count,
        // matching the grid's two spans.
        adapter = new com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter(new ShopServicesAdapter(services,getActivity()),2);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // Re-read on each scroll because onResponse updates the stored count after every
                // page.
                storedPageCount=prefs.getString(AppConfig.ChannelsStatusKey, "");

                // Load the next page once the end of the grid is visible.
                if (!searching && canLoadMore && (visibleCount + firstVisibleItem >= totalItemCount)) {
                    try {
                        // Stored "20" plus interval "20" gives offset 40; a non-numeric value
                        // throws before canLoadMore is cleared, so nothing is requested.
                        pageOffset = Integer.parseInt(storedPageCount)+Integer.parseInt(pageIncrementParam);
                        canLoadMore = false;
                        loadNextPage();
                    } catch (NumberFormatException e) {
                        Log.v("NumberFormatException", "" + e);
                    }
                }
            }
        });

        // Registers the grid with the material pager so its scrolling drives the header.
        com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * When the page becomes visible with fewer than 14 services, it reports a scroll of 0 to the
     * material pager animator, if one exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(services!=null) {
            if (services.size() < 14 && isVisibleToUser && MaterialViewPagerHelper.getAnimator(getActivity()) != null) {
                MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);
            }
        }
    }
}
