/*
 * Shows stored bundles in a grid and pages more from the server into the local database as the
 * user scrolls. onViewCreated loads the stored rows and sets up the scroll and pull-to-refresh
 * listeners. onResume registers the search receiver and calls reloadBundles, which refills the
 * list from the database and asks for a page when the grid's end is on screen. moreAvailable is
 * cleared before each fetch and set again only when a refresh answers or a page is stored, so
 * repeated scroll events start one request at a time. The offset of the last stored page is kept
 * in shared preferences, and the scroll listener adds the page size to it to pick the next page.
 * While a search is shown, paging by scroll is off.
 */
package apli.tv.yabadoo.mobile.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ActivityResultEvent;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.BusProvider;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.home.adapters.BundlesAdapter;
import apli.tv.yabadoo.servercalls.BundleRefreshTask;
import apli.tv.yabadoo.servercalls.BundlesLoadMoreTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import models.BundleItem;
import models.BundlePrice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bundles in a two-column grid backed by the local database. The refresh and page-load tasks both
 * report to onResponse, told apart by requestName. Every page received is stored in the database and
 * appended to the list.
 */
public class BundlesFragment extends Fragment implements ResponseListener {
    private RecyclerView recyclerView;
    private RecyclerViewMaterialAdapter adapter;
    GridLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * True means another page may be requested. It is false while a request is pending, after a
     * 204, and after any failed or empty load-more response, until a pull refresh sets it again.
     */
    private boolean moreAvailable = true;
    /**
     * Refreshed from the layout manager on each scroll and reload to test whether the last item is
     * on screen.
     */
    int firstVisiblePosition,visibleCount,totalCount;
    /**
     * Page length as a string from ItemsIntervalKey; it is parsed each time it is used, so a
     * non-numeric value only makes that one step fail.
     */
    String pageSize;
    String language = "";
    String countryName = "";
    String operatorName = "";
    /**
     * Offset sent with the next load-more request; a pull refresh resets it to 0.
     */
    int pageOffset = 0;
    /**
     * Offset of the last page stored, mirrored in preferences under BundlesStatusKey; it is ""
     * until a page has been stored.
     */
    String savedOffset = "0";
    boolean searching = false;
    /**
     * Last load-more task started; a successful refresh cancels it so its page cannot be appended
     * after the list is rebuilt.
     */
    AsyncTask currentTask;
    /**
     * True between onResume and onPause; reloadBundles does nothing while it is false.
     */
    boolean visible = true;
    SharedPreferences prefs;
    /**
     * The same list object the BundlesAdapter shows. It is filled and cleared in place and
     * followed by notifyDataSetChanged, and it is assigned only once, in onViewCreated.
     */
    ArrayList<BundleItem> bundles;

    public BundlesFragment() {
    }

    public static BundlesFragment newInstance(){
        BundlesFragment fragment = new BundlesFragment();
        return fragment;
    }

    @Override
    public void onResponse(String requestName, int responseCode, String responseBody) {
        // Refresh answers re-enable paging first, whatever the code, so the reload below or a
        // later scroll can fetch again.
        if (requestName.equals(BundleRefreshTask.pullRefreshTag)) {
            moreAvailable = true;
            try {
                if (responseCode == 200) {
                    if (currentTask != null){
                        currentTask.cancel(true);
                    }
                    // Rebuilds the list from the database the refresh just updated; if the end of
                    // the grid is on screen, this also starts the first page fetch.
                    reloadBundles();
                    swipeRefresh.setRefreshing(false);
                    // Resets the pager header animation to scroll offset 0, since the list content
                    // was just replaced.
                    if (com.github.florent37.materialviewpager.MaterialViewPagerHelper.getAnimator(getActivity()) != null) {
                        com.github.florent37.materialviewpager.MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showNotConnectedDialog(getActivity());
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception err) {
                Log.e("Ex onTaskCompleted", "" + err.getMessage());
            }
            // Stops the spinner again here so it also stops when a branch above threw before
            // reaching its own call.
            swipeRefresh.setRefreshing(false);
        } else if(requestName.equals(BundlesLoadMoreTask.BUNDLES_LOAD_MORE_NAME)) {
            try {
                if (responseCode == 200) {
                    // An empty body, or a body with no status, changes nothing and leaves
                    // moreAvailable false, so scroll paging stays off until a pull refresh.
                    if (!responseBody.equals("")) {
                        JSONObject response = new JSONObject(responseBody);
                        // Only the presence of a status field is checked, not its value.
                        if (!response.isNull("status")) {
                            JSONArray bundlesArray = response.getJSONArray("bundles");
                            BundleDao bundleDao = new BundleDao(getActivity());
                            BundlePriceDao bundlePriceDao = new BundlePriceDao(getActivity());
                            bundleDao.open();
                            bundlePriceDao.open();
                            for (int i = 0; i < bundlesArray.length(); i++) {
                                // The try wraps each bundle, so one bundle with a missing key is
                                // logged and skipped while the rest of the page is still stored. A
                                // bundle that fails after saveBundle stays saved and listed, with
                                // only some of its prices.
                                try {
                                    BundleItem bundleItem = new BundleItem();
                                    bundleItem.bundleId = (bundlesArray.getJSONObject(i).getString("bundle_id"));
                                    bundleItem.name = (bundlesArray.getJSONObject(i).getString("bundle_name"));
                                    bundleItem.description = (bundlesArray.getJSONObject(i).getString("bundle_description"));
                                    bundleItem.logo = (bundlesArray.getJSONObject(i).getString("logo"));
                                    bundleItem.status = (bundlesArray.getJSONObject(i).getString("status"));
                                    bundleItem.fromSearch = ("0");
                                    bundleItem.isHotNew = (bundlesArray.getJSONObject(i).getString("is_hotnew"));
                                    bundleItem.logoBig = (bundlesArray.getJSONObject(i).getString("logo_big"));
                                    bundleItem.isApproved = (bundlesArray.getJSONObject(i).getString("is_approved"));
                                    // Saved to the database and appended to the shown list as the
                                    // same object, so the grid and the store match for this page.
                                    bundleDao.saveBundle(bundleItem);
                                    bundles.add(bundleItem);

                                    JSONArray priceArray = bundlesArray.getJSONObject(i).getJSONArray("prices");
                                    //Remove Prices First before adding them
                                    bundlePriceDao.deleteByBundle(bundleItem.bundleId);

                                    // Because the bundle's old prices were just deleted, fetching
                                    // a bundle again replaces its price rows instead of
                                    // duplicating them.
                                    for (int k = 0; k < priceArray.length(); k++) {
                                        BundlePrice bundlePrice = new BundlePrice();
                                        bundlePrice.balance = (priceArray.getJSONObject(k).getString("balance"));
                                        bundlePrice.duration = (priceArray.getJSONObject(k).getString("duration"));
                                        bundlePrice.disconnectTime = (priceArray.getJSONObject(k).getString("disconnect_time"));
                                        bundlePrice.planModel = (priceArray.getJSONObject(k).getString("plan_model"));
                                        bundlePrice.oldBalance = (priceArray.getJSONObject(k).getString("old_balance"));
                                        bundlePrice.isRenew = (priceArray.getJSONObject(k).getString("is_renew"));
                                        bundlePrice.oneTime = (priceArray.getJSONObject(k).getString("one_time"));
                                        bundlePrice.id = (priceArray.getJSONObject(k).getString("id"));
                                        // double_play is optional; when it is absent or null, the
                                        // price keeps its default value.
                                        if(!priceArray.getJSONObject(k).isNull("double_play")) {
                                            bundlePrice.doublePlay = (priceArray.getJSONObject(k).getString("double_play"));
                                        }
                                        bundlePrice.bundleId = (bundleItem.bundleId);
                                        bundlePriceDao.insert(bundlePrice);
                                    }
                                } catch (Exception ex) {
                                    Log.e("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                                }
                            }
                            bundlePriceDao.close();
                            bundleDao.close();
                            // Notifies the wrapping material adapter, which passes the change to
                            // the BundlesAdapter over the same list.
                            adapter.notifyDataSetChanged();
                            moreAvailable = true;
                            // The offset just loaded becomes the stored offset. For example,
                            // fetching offset 40 stores "40", and the next scroll asks for 40 plus
                            // the page size.
                            savedOffset = String.valueOf(pageOffset);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.BundlesStatusKey, savedOffset);
                            editor.apply();
                            savedOffset = prefs.getString(AppConfig.BundlesStatusKey, "");
                        }
                    }
                }
                else if (responseCode == 204) {
                    // 204 means no more pages: paging stays off until a pull refresh sets
                    // moreAvailable again.
                    moreAvailable = false;
                    adapter.notifyDataSetChanged();
                }
                else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }
                else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
                else{
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception err) {
                Log.e("Exception", "2" + err.getMessage());
            }
        }
    }


    /**
     * Refills the list from the database, then, if paging is allowed and the last item is on
     * screen, sets pageOffset to one page size and fetches. For example, with "20" stored, the
     * request uses offset 20. If parsing fails, the previous pageOffset is sent. Any exception,
     * such as the layout manager not being set yet, is only logged.
     */
    public void reloadBundles(){
        try {
            if (visible) {
                bundles.clear();
                BundleDao bundleOffline = new BundleDao(getActivity());
                bundleOffline.open();
                bundles.addAll(bundleOffline.getBundlesPage("", ""));
                bundleOffline.close();
                adapter.notifyDataSetChanged();
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (moreAvailable) {
                    // For example, with 4 children shown from position 2 and 6 items in all, 4 + 2
                    // >= 6 counts as reaching the end.
                    if ((visibleCount + firstVisiblePosition >= totalCount)) {
                        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
                        try {
                            pageOffset = Integer.parseInt(pageSize);
                        } catch (NumberFormatException ex) {
                            Log.v("Ex Bundle", "" + ex.getMessage());
                        }
                        moreAvailable = false;
                        fetchBundles();
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("Exception", "" + e.getMessage());
        }
    }


    /**
     * Sends the current pageOffset. With no network, only the dialog is shown, and moreAvailable
     * stays false as the caller left it.
     */
    public void fetchBundles() {
        if(AppDialogs.isNetworkAvailable(getActivity())) {
            BundlesLoadMoreTask loadMoreTask = new BundlesLoadMoreTask(getActivity(), this);
            currentTask = loadMoreTask.execute(String.valueOf(pageOffset));
        }
        else{
            AppDialogs.showWifiConnectionDialog(getActivity());
        }
    }

    /**
     * Handles broadcasts sent with MainActivity.searchFragmentTag. An empty query leaves search
     * mode and reloads the stored list, which may fetch a page. Any other query replaces the list
     * with database search results. In both cases the recycler is registered with the pager helper
     * again after its content changes.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(extras.containsKey("searchquery")){
                String query = extras.getString("searchquery");
                if(query.equals("")){
                    searching = false;
                    reloadBundles();
                    com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                }
                else{
                    searching = true;
                    bundles.clear();
                    BundleDao bundleDao = new BundleDao(getActivity());
                    bundleDao.open();
                    ArrayList<BundleItem> result = bundleDao.searchBundles(query);
                    for (int i = 0; i < result.size(); i++) {
                        bundles.add(result.get(i));
                    }
                    bundleDao.close();
                    adapter.notifyDataSetChanged();
                    com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                }
            }
        }
    };

    /**
     * Activity request 1500 with result 200 rebuilds the list; results also arrive here through
     * busListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1500) && (resultCode == 200)){
            reloadBundles();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bundle_fragment_recyclerview, container, false);
        // Read here so preferences are ready before onViewCreated installs the listeners that use
        // prefs, pageSize and savedOffset.
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        language = prefs.getString(AppConfig.LanguagesKey, "");
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey,"");
        pageSize = prefs.getString(AppConfig.ItemsIntervalKey, "");
        // If no page has been stored yet, this is "", and the scroll listener's parse throws, so
        // no page is fetched by scrolling until one is stored.
        savedOffset = prefs.getString(AppConfig.BundlesStatusKey, "");
        return view;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume.
        getActivity().unregisterReceiver(searchReceiver);
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter mStatusIntentFilter = new IntentFilter();
        mStatusIntentFilter.addAction(MainActivity.searchFragmentTag);
        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, mStatusIntentFilter);
        // Set before reloadBundles, because reloadBundles returns early while this flag is false.
        visible = true;
        reloadBundles();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events arrive only while the fragment is
        // started.
        BusProvider.getInstance().register(busListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(busListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Forwards ActivityResultEvents posted on the Otto bus to onActivityResult, so results for
     * activities started elsewhere still reach this fragment.
     */
    private Object busListener = new Object() {
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Resets pageOffset to 0 and starts a refresh for the saved language; its answer comes
        // back through onResponse under pullRefreshTag. With no network, the spinner is stopped
        // and the connection dialog is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                try {
                    if(AppDialogs.isNetworkAvailable(getActivity())) {
                        pageOffset = 0;
                        BundleRefreshTask pullRefresh = new BundleRefreshTask(getActivity(), BundlesFragment.this);
                        pullRefresh.execute(language);
                    }
                    else{
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }
                } catch (Exception e) {
                    Log.e("setOnUpdateTask",""+e.getMessage());
                }
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        BundleDao bundleDao = new BundleDao(getActivity());
        bundleDao.open();
        // The only assignment of bundles; every later update works on this list in place.
        bundles = bundleDao.getBundlesPage("", "");
        bundleDao.close();
        adapter = new RecyclerViewMaterialAdapter(new BundlesAdapter(bundles, getActivity()), 2);
        recyclerView.setAdapter(adapter);
        // Computes the next offset as the stored offset plus the page size. For example, "20" and
        // "20" give 40. It skips this while a request is pending, after the last page, or while
        // search results are shown, and a non-numeric stored offset or page size skips the fetch.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                savedOffset = prefs.getString(AppConfig.BundlesStatusKey, "");
                if (moreAvailable && !searching) {
                    if ((visibleCount + firstVisiblePosition >= totalCount)) {
                        try {
                            pageOffset = Integer.parseInt(savedOffset) + Integer.parseInt(pageSize);
                            moreAvailable = false;
                            fetchBundles();
                        }
                        catch (NumberFormatException ex){
                            Log.v("NumberFormatException", ""+ex);
                        }
                    }
                }
            }
        });
        // Registers the grid with the material pager helper.
        com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
    }

    /**
     * The parameter shadows the visible field, which is not changed here. When the tab becomes
     * visible with fewer than six bundles, the pager animation is reset to scroll offset 0.
     */
    @Override public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if(bundles != null){
            if(bundles.size() < 6){
                if(visible && com.github.florent37.materialviewpager.MaterialViewPagerHelper.getAnimator(getActivity()) != null){
                    com.github.florent37.materialviewpager.MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0);
                }
            }
        }
    }
}
