/*
 * Shows one catalogue of video-on-demand services, chosen by the "is_movie" argument, from the
 * local service table and keeps it in step with the server. Rows come from ServiceDao into the
 * shared services list that the adapter wraps. reloadVideos refills that list in place, and
 * reaching the end of the list starts LoadMoreServicesTask, whose reply is stored in the local
 * tables before the list is reloaded and the reached offset is saved in SharedPreferences.
 * Pull-to-refresh sends RefreshTask, and a selection reported through onDetails sends
 * ContinueWatchingTask, whose reply is stored locally and then opens a player or the shop screen;
 * all three replies come back through onResponse, told apart by request name. A search broadcast,
 * received only between onResume and onPause, swaps the list for search results, while activity
 * results arrive through a bus subscriber registered between onStart and onStop.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ActivityResultEvent;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.BusProvider;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import apli.tv.yabadoo.mobile.home.adapters.ServicesVODAdapter;
import apli.tv.yabadoo.servercalls.RefreshTask;
import apli.tv.yabadoo.servercalls.DetailsListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.ContinueWatchingTask;
import apli.tv.yabadoo.servercalls.LoadMoreServicesTask;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.squareup.otto.Subscribe;

import models.ServiceItem;
import models.ServicePrice;
import models.PackageItem;
import models.FavoriteEntry;
import models.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three tasks it starts are given this fragment as their listener, and their replies are
 * handled in onResponse. ServicesVODAdapter is also handed this fragment, and onDetails starts the
 * continue-watching request. Paging state is kept in fields because the scroll listener,
 * reloadVideos and onResponse all read and change it.
 */
public class VodListFragment extends Fragment implements ResponseListener, DetailsListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * The list handed to ServicesVODAdapter in onViewCreated. Later code clears and refills this
     * same object instead of assigning a new list, so the adapter keeps seeing the current rows.
     * It stays null until onViewCreated, and setUserVisibleHint checks for that.
     */
    ArrayList<ServiceItem> services;
    /**
     * The RecyclerViewMaterialAdapter wrapper; notifyDataSetChanged is called on it after services
     * changes.
     */
    private RecyclerView.Adapter adapter;
    /**
     * The string becomes listType. "1" is the movie list with a single-column layout, and "0", "2"
     * and "3" each keep their own saved paging offset. Any other value gets the grid layout and no
     * saved offset.
     */
    public static VodListFragment newInstance( String ismovie) {
        VodListFragment fragment = new VodListFragment();
        Bundle args = new Bundle();
        args.putString("is_movie",ismovie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty until the "is_movie" argument is read in onCreateView and again in onViewCreated. With
     * no argument it matches none of the per-type branches below.
     */
    String listType="";
    /**
     * Scroll metrics written by both the scroll listener and reloadVideos. The end of the list
     * counts as on screen when visible plus first visible position is at least the total.
     */
    int totalItemCount,firstVisiblePosition,visibleItemCount,pendingCount;
    /**
     * True while search results fill services. The scroll listener does not page while it is set,
     * and reloadVideos clears it.
     */
    boolean isSearching=false;
    public ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * firstLoad allows the one-time header registration in reloadVideos and is set again by a
     * successful refresh. isResumed is false between onPause and onResume, and reloadVideos does
     * nothing while it is false.
     */
    boolean firstLoad = true,isResumed = true;
    /**
     * Lets only one load-more request run at a time. It is cleared just before loadMoreServices is
     * called and set again by a stored page or by any refresh reply. A 204 reply leaves it false,
     * so paging stops at the end of the catalogue.
     */
    private boolean canLoadMore = true;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Cancelled, when non-null, before a successful refresh reloads the list.
     */
    AsyncTask currentTask;
    /**
     * Offset sent with LoadMoreServicesTask. After a page is stored, it is saved as the offset of
     * the current list type.
     */
    int pageOffset=0;
    SharedPreferences prefs;
    /**
     * pageStep is the page size read from ItemsIntervalKey. The offsetType strings hold the saved
     * offsets of list types 0 to 3, under ClipsStatusKey, MovieStatusKey, SeriesStatusKey and
     * PlaysStatusKey. Their initial "0" is replaced in onCreateView by the saved value, which
     * defaults to an empty string.
     */
    String pageStep,offsetType1="0",offsetType2="0",offsetType0="0",offsetType3="0";
    /**
     * The ids passed to onDetails. serviceId is compared with the service in the continue-watching
     * reply, and it is the id looked up when that service is locked.
     */
    String selectedSeriesId,serviceId="";
    ServiceItem selectedService;
    VideoItem selectedVideo;
    /**
     * operatorName fills the texts of the not-connected dialogs. packageUserId holds the purchased
     * package id found for a locked video; when it is non-empty, it is passed to the player as
     * pkg_usr_id_fk.
     */
    String language,packageUserId = "",operatorName="",countryName="";

    @Override
    public void onDetails(VideoItem video,ServiceItem service,String service_id,String series_id)
    {
        selectedVideo = video;
        selectedService = service;
        serviceId = service_id;
        selectedSeriesId = series_id;
        if (series_id.equals(""))
        {
            new ContinueWatchingTask(getActivity(),this).execute(service_id);
        }
        else
        {
            new ContinueWatchingTask(getActivity(),this).execute(service_id,series_id);
        }
    }

    @Override
    public void onResponse(String requestName, int statusCode, String response) {
        if (requestName.equals(ContinueWatchingTask.requestName))
        {
            try {
                if (statusCode == 200)
                {
                    // Any missing required key, such as "msg", "service", "video" or "prices",
                    // throws a JSONException. It lands in the catch below, which only logs it, so
                    // no screen is opened.
                    try {

                        // An empty body ends the call with no dialog and no screen change.
                        if (response.equals(""))
                        {
                            return;
                        }
                        // The reply is expected to hold a "msg" object, which contains one
                        // "service" object and one "video" object.
                        JSONObject parent = new JSONObject(response);
                        JSONObject msg = parent.getJSONObject("msg");
                        final VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                        final ServiceDao serviceDatabase = new ServiceDao(getActivity());
                        final PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                        priceDatabase.open();
                        serviceDatabase.open();
                        videoDatabase.open();
                        JSONObject service = msg.getJSONObject("service");
                        // Fields read with plain getString are required and throw when absent.
                        // Fields guarded by isNull are optional and keep the item's defaults.
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.setService_id(service.getString("service_id"));
                        serviceItem.setService_name(service.getString("service_name"));
                        serviceItem.setService_description(service.getString("service_description"));
                        serviceItem.setService_type(service.getString("service_type"));
                        serviceItem.setService_logo(service.getString("logo"));
                        serviceItem.setIs_ppm(service.getString("is_ppm"));
                        serviceItem.setIs_ppv(service.getString("is_ppv"));
                        serviceItem.setIs_free(service.getString("is_free"));
                        serviceItem.setStatus(service.getString("status"));
                        serviceItem.setIs_hotnew(service.getString("is_hotnew"));
                        if(!service.isNull("is_bookmark")) {
                            serviceItem.setIs_bookmark(service.getString("is_bookmark"));
                        }
                        if(!service.isNull("radio_url")) {
                            serviceItem.setRadio_url(service.getString("radio_url"));
                        }

                        if(!service.isNull("is_radio")) {
                            serviceItem.setIs_radio(service.getString("is_radio"));
                        }
                        if(!service.isNull("is_videos_parent")) {
                            serviceItem.setIs_videos_parent(service.getString("is_videos_parent"));
                        }
                        if(!service.isNull("is_bookmark")) {
                            serviceItem.setIs_bookmark(service.getString("is_bookmark"));
                        }
                        serviceItem.setFav_id(service.getString("fav_id"));
                        serviceItem.setService_big_logo(service.getString("logo_big"));
                        serviceItem.setIs_fav(service.getString("is_fav"));
                        if (!service.isNull("service_price")) {
                            serviceItem.setSubscription_price(service.getString("service_price"));
                        }

                        // Services built from this reply get a blank main video URL.
                        serviceItem.setService_main_video_url("");
                        serviceItem.setIs_movie(service.getString("is_movie"));
                        serviceItem.setIs_ownership(service.getString("is_ownership"));
                        // meta_data arrives as a JSON string. It is stored as is and also parsed,
                        // and only the metadata keys that are present and non-null are copied onto
                        // the item.
                        if(!service.isNull("meta_data")) {
                            serviceItem.setMeta_data(service.getString("meta_data"));
                            JSONObject metadata = new JSONObject(serviceItem.getMeta_data());
                            if(!metadata.isNull("number_of_seasons")) {
                                serviceItem.setNumber_of_seasons(metadata.getString("number_of_seasons"));
                                Log.v("number_of_seasons", serviceItem.getNumber_of_seasons() + "");
                            }

                            if(!metadata.isNull("cast")) {
                                serviceItem.setCast(metadata.getString("cast"));
                                Log.v("cast", serviceItem.getCast() + "");
                            }
                            if(!metadata.isNull("release_date")) {
                                serviceItem.setRelease_date(metadata.getString("release_date"));
                                Log.v("release_date", serviceItem.getRelease_date() + "");
                            }
                            if(!metadata.isNull("created_by")) {
                                serviceItem.setCreated_by(metadata.getString("created_by"));
                                Log.v("created_by", serviceItem.getCreated_by() + "");
                            }
                            if(!metadata.isNull("genres")) {
                                serviceItem.setGenres(metadata.getString("genres"));
                                Log.v("genres", serviceItem.getGenres() + "");
                            }
                            if(!metadata.isNull("vote_average")) {
                                serviceItem.setVote_average(metadata.getString("vote_average"));
                                Log.v("vote_average", serviceItem.getVote_average() + "");
                            }


                        }

                        // When the reply's service is the one passed to onDetails, it gets
                        // is_remote_load "0" and nothing is inserted. Otherwise it gets "1" and is
                        // inserted only if the local table has no row with that id, so an existing
                        // row is not overwritten here.
                        if (serviceId.equals(serviceItem.getService_id())) {
                            serviceItem.setIs_remote_load("0");
                        } else {
                            serviceItem.setIs_remote_load("1");
                            if (serviceDatabase.getServiceById(serviceItem.getService_id()) == null) {
                                serviceDatabase.insertService(serviceItem);
                            }
                        }
                        // Prices for the service are replaced rather than merged: all stored
                        // prices are deleted, then each entry of the "prices" array is inserted.
                        JSONArray prices = service.getJSONArray("prices");
                        priceDatabase.deletePricesForService(serviceItem.getService_id());
                        for (int i = 0; i < prices.length(); i++) {
                            JSONObject price = prices.getJSONObject(i);
                            ServicePrice servicePrice = new ServicePrice();
                            servicePrice.setService_id(serviceItem.getService_id());

                            servicePrice.setBalance(price.getString("balance"));
                            servicePrice.setDuration(price.getString("duration"));
                            servicePrice.setDisconnect_time(price.getString("disconnect_time"));
                            servicePrice.setPlan_model(price.getString("plan_model"));
                            servicePrice.setOld_balance(price.getString("old_balance"));
                            servicePrice.setIs_renew(price.getString("is_renew"));
                            servicePrice.setIs_one_time(price.getString("one_time"));
                            servicePrice.setId(price.getString("id"));

                            priceDatabase.insertPrice(servicePrice);
                        }


                        //VIDEO
                        JSONObject video = msg.getJSONObject("video");
                        // The parent id comes from the service object, so the stored video belongs
                        // to the returned service.
                        VideoItem item = new VideoItem();
                        item.setVideo_id(video.getString("video_id"));
                        item.setVideo_name(video.getString("video_name"));
                        item.setVideo_title(video.getString("video_title"));
                        item.setVideo_description(video.getString("video_description"));
                        item.setVideo_duration(video.getString("video_duration"));
                        item.setVideo_logo_url(video.getString("logo"));
                        item.setParent_id(service.getString("service_id"));
                        item.setVideo_price(video.getString("video_price"));
                        item.setVideo_trailer_url(video.getString("video_trailer"));
                        item.setIs_trailer(video.getString("is_trailer"));
                        item.setVideo_status(video.getString("status"));
                        item.setIs_hotnew(video.getString("is_hotnew"));
                        item.setOld_video_price(video.getString("old_video_price"));
                        item.setFav_id(video.getString("fav_id"));
                        item.setIs_fav(video.getString("is_fav"));
                        item.setVideo_big_logo_url(video.getString("logo_big"));
                        item.setVideo_comment_rating(video.getString("rating"));
                        item.setVideo_duration_minuts(video.getString("duration"));
                        
                        if(!video.isNull("is_bookmark")) {
                            item.setIs_bookmark(video.getString("is_bookmark"));
                        }

                        if(!video.isNull("pk_id")) {
                            item.setPk_id(video.getString("pk_id"));
                        }
                        if(!video.isNull("is_movie")) {
                            item.setIs_movie(video.getString("is_movie"));
                        }
                        if(!video.isNull("meta_data")) {
                            item.setMeta_data(video.getString("meta_data"));
                            JSONObject metadata = new JSONObject(item.getMeta_data());
                            if(!metadata.isNull("writers")) {
                                item.setWriters(metadata.getString("writers"));
                                Log.v("writers", item.getWriters() + "");
                            }

                            if(!metadata.isNull("release_date")) {
                                item.setRelease_date(metadata.getString("release_date"));
                                Log.v("release_date", item.getRelease_date() + "");
                            }

                            if(!metadata.isNull("cast")) {
                                item.setCast(metadata.getString("cast"));
                                Log.v("cast", item.getCast() + "");
                            }


                            if(!metadata.isNull("genres")) {
                                item.setGenres(metadata.getString("genres"));
                                Log.v("genres", item.getGenres() + "");
                            }
                            if(!metadata.isNull("vote_average")) {
                                item.setVote_average(metadata.getString("vote_average"));
                                Log.v("vote_average", item.getVote_average() + "");
                            }
                            if(!metadata.isNull("directors")) {
                                item.setDirectors(metadata.getString("directors"));
                                Log.v("directors", item.getDirectors() + "");
                            }

                        }

                        // Local video rows are keyed as video id, underscore, parent id; video
                        // "55" in service "12" is looked up as "55_12". The video is inserted with
                        // is_remote_load "1" only when no row with that key exists.
                        if (videoDatabase.getVideoById(item.getVideo_id() + "_" + item.getParent_id()) == null) {
                            item.setIs_remote_load("1");
                            videoDatabase.insertVideo(item);
                        }
                        // The id and name are copied out so the intents below can use them after
                        // the databases are closed.
                        String video_item_id = item.getVideo_id();
                        String video_item_name = item.getVideo_name();
                        priceDatabase.close();
                        serviceDatabase.close();
                        videoDatabase.close();

                        // Only an "unlocked" service goes straight to a player; any other status
                        // takes the package-or-shop path below.
                        if(service.getString("status").equals("unlocked"))
                        {
                            // The series player is possible only when the service is free, or is
                            // neither pay-per-view, free nor owned, and even then only when
                            // is_movie is not "1". For example, is_free "1" with is_movie "2"
                            // opens VideoPlayerEXOWatchSeries. is_ppv "1" with is_free "0" falls
                            // to the else branch and opens VideoPlayerEXOActivity.
                            if ((service.getString("is_ppv").equals("0") && service.getString("is_free").equals("0") && service.getString("is_ownership").equals("0"))||service.getString("is_free").equals("1")) {
                                Intent intent;
                                if (!service.getString("is_movie").equals("1")) {

                                    intent = new Intent(getActivity(), VideoPlayerEXOWatchSeries.class);
                                }else {
                                    intent = new Intent(getActivity(), VideoPlayerEXOActivity.class);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", service.getString("service_id"));
                                bundle.putString("videoid", video_item_id);
                                bundle.putString("videoname", video_item_name);
                                intent.putExtras(bundle);
                                // The player is started from the hosting activity with request
                                // code 4000, the code onActivityResult answers with a reload when
                                // the result code is 200.
                                getActivity().startActivityForResult(intent, 4000);

                            }else {

                                Intent intent = new Intent(getActivity(), VideoPlayerEXOActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", service.getString("service_id"));
                                bundle.putString("videoid", video_item_id);
                                bundle.putString("videoname", video_item_name);
                                intent.putExtras(bundle);
                                getActivity().startActivityForResult(intent, 4000);
                            }
                        }else {

                            // Locked service: play through a purchased package covering this video, else open the shop
                            ServiceDao db = new ServiceDao(getActivity());
                            db.open();
                            // The lookup uses the id passed to onDetails, not the id in the reply.
                            // If no local row exists, getIs_movie throws and the outer catch only
                            // logs it.
                            ServiceItem serviceDetails = db.getServiceById(serviceId);
                            db.close();
                                VodPackageDao vodPackageDao = new VodPackageDao(getActivity());
                                VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(getActivity());
                                vodPackageDao.open();
                                vodPackageTypeDao.open();
                                // Purchased packages are filtered by the service's is_movie value.
                                ArrayList<PackageItem> packages = vodPackageDao.getPurchasedPackagesByType(serviceDetails.getIs_movie());
                                vodPackageTypeDao.close();

                                // The package entries for this video are scanned only when at
                                // least one such package exists. When several entries match, the
                                // last one's package id is kept.
                                if (packages.size() > 0) {

                                    ChannelDatabase2 channelDatabase2 = new ChannelDatabase2(getActivity());
                                    channelDatabase2.open();
                                    ArrayList<FavoriteEntry> favorite = channelDatabase2.getPackagesForVideo(item.getVideo_id());
                                    for (int j = 0; j < favorite.size(); j++) {
                                        FavoriteEntry entry = favorite.get(j);
                                        if (entry.getVideo_id().equals(item.getVideo_id())) {
                                            packageUserId = entry.getVideo_vod_pack();
                                        }
                                    }
                                    channelDatabase2.close();

                                }
                                // A found package id plays the video through that package and
                                // returns, so the shop screen below is not opened.
                                if (!packageUserId.equals("")) {

                                    Intent intent = new Intent(getActivity(), VideoPlayerEXOActivity.class);
                                    intent.putExtra("serviceid", service.getString("service_id"));
                                    intent.putExtra("videoname", video_item_name);
                                    intent.putExtra("pkg_usr_id_fk", packageUserId);
                                    intent.putExtra("videoid", video_item_id);
                                    getActivity().startActivityForResult(intent, 4000);
                                    return;
                                }

                            // With no usable package, the shop details screen opens with
                            // continueWatching set to "1". It is started without a request code,
                            // so no result comes back to onActivityResult.
                            Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", service.getString("service_id"));
                            bundle.putString("continueWatching","1");
                            bundle.putString("videoid",video_item_id);
                            bundle.putString("videoname",video_item_name);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.v("Exception","Continue Watching Ex: "+e.getMessage());
                    }
                }
                else if (statusCode == 401)
                {
                    // Unauthorized: the logout dialog is shown, using the same texts as the other
                    // branches.
                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }
                else if (statusCode == 400 || statusCode == 500)
                {
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                }
                else
                {
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.not_connected,operatorName),getResources().getString(R.string.please_go_to_settings_and_connect,operatorName));
                }
            }
            catch (Exception ex)
            {
                Log.v("Exception","Continue Watching Ex: "+ex.getMessage());
            }

        }
        else if (requestName.equals(RefreshTask.TAG))
        {
            // canLoadMore is reset first, whatever the status, so paging can resume after a
            // refresh even when an earlier load-more left it false.
            canLoadMore = true;
            try {
                if (statusCode == 200) {

                    // Allows the one-time header registration in reloadVideos again for the movie
                    // list.
                    firstLoad = true;
                    if (currentTask != null) {
                        currentTask.cancel(true);
                    }
                    // Rebuilds the list from the local service table. This may also start the
                    // first load-more page when the end of the list is visible.
                    reloadVideos();
                    swipeRefresh.setRefreshing(false);
                    // Resets the material header scroll position to 0 when the activity has an
                    // animator.
                    if (MaterialViewPagerHelper.getAnimator(getActivity()) != null) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null,0);
                    }
                } else if (statusCode == 401) {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 400 || statusCode == 500) {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.not_connected,operatorName),getResources().getString(R.string.please_go_to_settings_and_connect,operatorName));
                }
            }
            catch (Exception e)
            {
                Log.v("Exception",""+e.getMessage());
            }
            // The spinner is stopped again here, so it also ends when one of the branches above
            // threw.
            swipeRefresh.setRefreshing(false);
        }
        else if (requestName.equals(LoadMoreServicesTask.taskName))
        {
            if (statusCode == 200)
            {
                try {
                    // An empty body, or one without "status", returns early with canLoadMore still
                    // false. No further page is then requested until a refresh.
                    if (response.equals(""))
                    {
                        return;
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.isNull("status"))
                    {
                        return;
                    }
                    Log.v("LoadMoreServices", "" + statusCode);
                    final ServiceDao db = new ServiceDao(getActivity());
                    final PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                    priceDatabase.open();
                    db.open();
                    final VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                    videoDatabase.open();
                    // New videos and prices are collected during the loop and written in batches
                    // after it.
                    ArrayList<VideoItem> newVideos = new ArrayList<>();
                    final ArrayList<ServicePrice> prices = new ArrayList<>();
                    JSONArray services_ = object.getJSONArray("services");
                    // Each entry is parsed in its own try block, so a malformed entry is logged
                    // and skipped without losing the others. Anything already collected from that
                    // entry before the failure stays. Entries whose service_type is not "vod" are
                    // ignored.
                    for (int a = 0; a < services_.length(); a++) {

                        try {
                            JSONObject service = services_.getJSONObject(a);
                            String type = service.getString("service_type");
                            if (type.equals("vod")) {

                                // Unlike the continue-watching parser, is_videos_parent and
                                // service_categorie are required here, and is_remote_load is
                                // always "0".
                                ServiceItem item = new ServiceItem();
                                item.setService_id(service.getString("service_id"));
                                item.setService_name(service.getString("service_name"));
                                item.setService_description(service.getString("service_description"));
                                item.setService_type(service.getString("service_type"));
                                item.setService_logo(service.getString("logo"));
                                item.setIs_ppm(service.getString("is_ppm"));
                                item.setIs_ppv(service.getString("is_ppv"));
                                item.setIs_free(service.getString("is_free"));
                                item.setStatus(service.getString("status"));
                                item.setFav_id(service.getString("fav_id"));
                                item.setIs_fav(service.getString("is_fav"));
                                item.setService_big_logo(service.getString("logo_big"));

                                if (!service.isNull("service_price")) {
                                    item.setSubscription_price(service.getString("service_price"));
                                }

                                if(!service.isNull("is_bookmark")) {
                                    item.setIs_bookmark(service.getString("is_bookmark"));
                                }

                                if(!service.isNull("radio_url")) {
                                    item.setRadio_url(service.getString("radio_url"));
                                }

                                if(!service.isNull("is_radio")) {
                                    item.setIs_radio(service.getString("is_radio"));
                                }
                                item.setService_main_video_url("");
                                item.setIs_movie(service.getString("is_movie"));
                                item.setIs_ownership(service.getString("is_ownership"));
                                item.setIs_hotnew(service.getString("is_hotnew"));
                                item.setIs_videos_parent(service.getString("is_videos_parent"));
                                item.setService_category(service.getString("service_categorie"));
                                item.setIs_remote_load("0");
                                if(!service.isNull("meta_data")) {

                                    item.setMeta_data(service.getString("meta_data"));
                                    JSONObject metadata = new JSONObject(item.getMeta_data());
                                    if(!metadata.isNull("number_of_seasons")) {
                                        item.setNumber_of_seasons(metadata.getString("number_of_seasons"));
                                        Log.v("number_of_seasons", item.getNumber_of_seasons() + "");
                                    }

                                    if(!metadata.isNull("cast")) {
                                        item.setCast(metadata.getString("cast"));
                                        Log.v("cast", item.getCast() + "");
                                    }
                                    if(!metadata.isNull("release_date")) {
                                        item.setRelease_date(metadata.getString("release_date"));
                                        Log.v("release_date", item.getRelease_date() + "");
                                    }
                                    if(!metadata.isNull("created_by")) {
                                        item.setCreated_by(metadata.getString("created_by"));
                                        Log.v("created_by", item.getCreated_by() + "");
                                    }
                                    if(!metadata.isNull("genres")) {
                                        item.setGenres(metadata.getString("genres"));
                                        Log.v("genres", item.getGenres() + "");
                                    }
                                    if(!metadata.isNull("vote_average")) {
                                        item.setVote_average(metadata.getString("vote_average"));
                                        Log.v("vote_average", item.getVote_average() + "");
                                    }


                                }
                                // The item is appended to the shared list the adapter shows,
                                // before its videos and prices are parsed.
                                services.add(item);
                                // videos is optional. Each video gets this service as its parent
                                // and is_remote_load "0", and fav_id and is_fav are optional here.
                                if (!service.isNull("videos")) {
                                    JSONArray videos = service.getJSONArray("videos");
                                    for (int i = 0; i < videos.length(); i++) {
                                        JSONObject video = videos.getJSONObject(i);
                                        VideoItem video_item = new VideoItem();

                                        video_item.setVideo_id(video.getString("video_id"));
                                        video_item.setVideo_name(video.getString("video_name"));
                                        video_item.setVideo_title(video.getString("video_title"));
                                        video_item.setVideo_description(video.getString("video_description"));
                                        video_item.setVideo_duration(video.getString("video_duration"));
                                        video_item.setVideo_logo_url(video.getString("logo"));
                                        video_item.setVideo_price(video.getString("video_price"));
                                        video_item.setVideo_status(video.getString("status"));
                                        video_item.setVideo_trailer_url(video.getString("video_trailer"));
                                        video_item.setIs_trailer(video.getString("is_trailer"));
                                        video_item.setIs_hotnew(video.getString("is_hotnew"));
                                        video_item.setOld_video_price(video.getString("old_video_price"));
                                        
                                        if(!video.isNull("is_bookmark")) {
                                            video_item.setIs_bookmark(video.getString("is_bookmark"));
                                        }
                                        if(!video.isNull("is_movie")) {
                                            video_item.setIs_movie(video.getString("is_movie"));
                                        }
                                        if(!video.isNull("fav_id")) {
                                            video_item.setFav_id(video.getString("fav_id"));
                                        }
                                        if(!video.isNull("is_fav")) {
                                            video_item.setIs_fav(video.getString("is_fav"));
                                        }
                                        video_item.setVideo_big_logo_url(video.getString("logo_big"));
                                        video_item.setVideo_comment_rating(video.getString("rating"));
                                        video_item.setVideo_duration_minuts(video.getString("duration"));
                                        video_item.setParent_id(item.getService_id());
                                        video_item.setIs_remote_load("0");
                                        if(!video.isNull("meta_data")) {

                                            video_item.setMeta_data(video.getString("meta_data"));
                                            JSONObject metadata = new JSONObject(video_item.getMeta_data());
                                            if(!metadata.isNull("writers")) {
                                                video_item.setWriters(metadata.getString("writers"));
                                                Log.v("writers", video_item.getWriters() + "");
                                            }

                                            if(!metadata.isNull("release_date")) {
                                                video_item.setRelease_date(metadata.getString("release_date"));
                                                Log.v("release_date", video_item.getRelease_date() + "");
                                            }

                                            if(!metadata.isNull("cast")) {
                                                video_item.setCast(metadata.getString("cast"));
                                                Log.v("cast", video_item.getCast() + "");
                                            }


                                            if(!metadata.isNull("genres")) {
                                                video_item.setGenres(metadata.getString("genres"));
                                                Log.v("genres", video_item.getGenres() + "");
                                            }
                                            if(!metadata.isNull("vote_average")) {
                                                video_item.setVote_average(metadata.getString("vote_average"));
                                                Log.v("vote_average", video_item.getVote_average() + "");
                                            }
                                            if(!metadata.isNull("directors")) {
                                                video_item.setDirectors(metadata.getString("directors"));
                                                Log.v("directors", video_item.getDirectors() + "");
                                            }

                                        }

                                        newVideos.add(video_item);

                                    }
                                }
                                // prices is required. If it is missing, the exception skips both
                                // the delete and the collection, so the old prices stay, although
                                // the service and its videos were already gathered. When present,
                                // the stored prices are deleted now and the new ones are inserted
                                // only after the loop.
                                JSONArray newPrices = service.getJSONArray("prices");
                                priceDatabase.deletePricesForService(item.getService_id());
                                for (int b = 0; b < newPrices.length(); b++) {
                                    JSONObject price = newPrices.getJSONObject(b);
                                    ServicePrice servicePrice = new ServicePrice();
                                    servicePrice.setService_id(item.getService_id());
                                    servicePrice.setBalance(price.getString("balance"));
                                    servicePrice.setDuration(price.getString("duration"));
                                    servicePrice.setDisconnect_time(price.getString("disconnect_time"));
                                    servicePrice.setPlan_model(price.getString("plan_model"));
                                    servicePrice.setOld_balance(price.getString("old_balance"));
                                    servicePrice.setIs_renew(price.getString("is_renew"));
                                    servicePrice.setIs_one_time(price.getString("one_time"));
                                    servicePrice.setId(price.getString("id"));
                                    prices.add(servicePrice);

                                }

                            }
                        } catch (Exception ex){
                            Log.v("SQLITE INSERT SERVICES",""+ex.getMessage());
                        }
                    }

                    // insertServices receives the whole shared list, which also holds the rows
                    // read from the local table before this page.
                    db.insertServices(services);
                    videoDatabase.insertVideos(newVideos);
                    priceDatabase.insertPrices(prices);
                    priceDatabase.close();
                    videoDatabase.close();
                    db.close();
                    // Paging is re-enabled before reloadVideos. That call rebuilds services from
                    // the local table and may start another page at once if the end is still
                    // visible.
                    canLoadMore = true;
                    reloadVideos();
                    // Remember the loaded offset for the current list type
                    SharedPreferences.Editor editor = prefs.edit();
                    if (listType.equals("0")) {
                        offsetType0 = String.valueOf(pageOffset);
                        editor.putString(AppConfig.ClipsStatusKey, offsetType0);
                    }
                    if (listType.equals("1")) {
                        offsetType1 = String.valueOf(pageOffset);
                        editor.putString(AppConfig.MovieStatusKey, offsetType1);
                    }
                    if (listType.equals("2")) {
                        offsetType2 = String.valueOf(pageOffset);
                        editor.putString(AppConfig.SeriesStatusKey, offsetType2);
                    }

                    if (listType.equals("3")) {
                        offsetType3 = String.valueOf(pageOffset);
                        editor.putString(AppConfig.PlaysStatusKey, offsetType3);
                    }
                    editor.apply();


                } catch (Exception e) {
                    Log.v("Exception",""+e.getMessage());
                }

            } else {
                try {
                    // 204 means there are no more items. Paging stays off until a refresh, and the
                    // adapter is redrawn.
                    if (statusCode == 204) {
                        canLoadMore = false;
                        adapter.notifyDataSetChanged();
                        Log.v("LoadMoreServices VOD", "" + statusCode);

                    } else if (statusCode == 401) {
                        AppDialogs.showLogoutDialog(getActivity(),getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (statusCode == 400 || statusCode == 500) {
                        AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppDialogs.showInfoMessageDialog(getActivity(),getResources().getString(R.string.not_connected,operatorName),getResources().getString(R.string.please_go_to_settings_and_connect,operatorName));
                    }
                } catch (Exception e) {
                    Log.v("Exception",""+e.getMessage());
                }
            }
        }
    }

    /**
     * Receives search queries broadcast under MainActivity.searchFragmentTag while the fragment is
     * resumed. The extras must not be null, and a broadcast without "searchquery" is ignored.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("searchquery")) {
                String query = bundle.getString("searchquery");
                // An empty query leaves search mode and restores the normal list. Any other query
                // replaces the list with local matches for the same list type, and isSearching
                // keeps the scroll listener from paging.
                if (query.equals("")) {

                    isSearching = false;
                    reloadVideos();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView,null);
                } else {
                    isSearching = true;
                    services.clear();
                    ServiceDao db = new ServiceDao(getActivity());
                    db.open();
                    ArrayList<ServiceItem> vods = db.searchVodByName(query,listType);
                    for (int i = 0; i < vods.size(); i++) {
                        ServiceItem item = vods.get(i);
                        services.add(item);
                    }
                    db.close();
                    adapter.notifyDataSetChanged();
                    // Registers the list with the header helper again after its contents change.
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView,null);
                }

            }
        }
    };
    /**
     * Rebuilds services from the first local page for this list type and, when the end of the list
     * is already on screen, starts the first server page. It does nothing while the fragment is
     * paused, and any exception is only logged.
     */
    public void reloadVideos()
    {
        if (!isResumed) {
            return;
        }

        try
        {
            // Leaving search mode here lets the scroll listener page again.
            isSearching = false;
            services.clear();
            ServiceDao db = new ServiceDao(getActivity());
            db.open();
            services.addAll(db.getVodPage("","",listType));
            db.close();

            // For the movie list, videos is taken from the service whose id equals
            // AppConfig.FixedIdentifier. When that service holds exactly one video on the first
            // load, the list is registered with the header helper once and firstLoad is cleared.
            if (listType.equals("1"))
            {
                try {
                    for (int i = 0; i < services.size(); i++) {
                        ServiceItem current_service = services.get(i);

                        if (current_service.getService_id().equals(AppConfig.FixedIdentifier)) {
                            videos = current_service.getVideos();
                            if (videos.size() == 1 && firstLoad == true) {
                                firstLoad = false;
                                MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                            }

                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.v("Refresh Ex","" + ex.getMessage());
                }
            }

            adapter.notifyDataSetChanged();
            // Runs the same end-of-list test as the scroll listener. With 6 items, 4 children on
            // screen and the first visible at position 2, 4 + 2 >= 6, so a page is requested.
            if(listType.equals("1"))
            {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
            else
            {
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            }
            if (visibleItemCount + firstVisiblePosition >= totalItemCount && canLoadMore) {
                // This first page uses the step itself as its offset, so a step of "20" requests
                // offset 20 whatever offset was saved. If the step is empty or not a number,
                // parseInt throws before canLoadMore is cleared, and the outer catch logs it
                // without sending a request.
                pageStep = prefs.getString(AppConfig.ItemsIntervalKey, "");
                pageOffset = Integer.parseInt(pageStep);
                canLoadMore = false;
                Log.v("...", "Last Item Wow !");
                loadMoreServices();
            }
        }
        catch (Exception ex)
        {
            Log.v("Refreshlist Ex", ""+ex.getMessage());
        }
    }
    public void loadMoreServices()
    {
        if (AppDialogs.isNetworkAvailable(getActivity())) {
            new LoadMoreServicesTask(getActivity(),this).execute(String.valueOf(pageOffset),listType);
        } else {
            AppDialogs.showWifiConnectionDialog(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4000:
                if (resultCode == 200)
                {
                    reloadVideos();
                }
                break;
            case 1500:
                if (resultCode == 200)
                {
                    reloadVideos();
                }
                break;

            default:
                break;
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list type must be known before inflation: "1" selects the movie layout and every
        // other value the grid layout.
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey("is_movie")){
                Log.v("ismovie","ismovie");
                listType = bundle.getString("is_movie");
            }
        }
        View v ;
        if(listType.equals("1"))
            v = inflater.inflate(R.layout.vod_movie_fragment_recyclerview,container,false);
        else
            v = inflater.inflate(R.layout.vod_fragment_recyclerview,container,false);

        // Settings and the saved offset for this list type are read here. The offset defaults to
        // an empty string when none was saved, and the scroll listener cannot parse it until a
        // page has been stored.
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        language = prefs.getString(AppConfig.LanguagesKey, "");
        pageStep = prefs.getString(AppConfig.ItemsIntervalKey, "");
        if (listType.equals("0"))
        {
            offsetType0 = prefs.getString(AppConfig.ClipsStatusKey, "");
        }
        if (listType.equals("1"))
        {
            offsetType1 = prefs.getString(AppConfig.MovieStatusKey, "");
        }
        if (listType.equals("2"))
        {
            offsetType2 = prefs.getString(AppConfig.SeriesStatusKey, "");
        }
        if (listType.equals("3"))
        {
            offsetType3 = prefs.getString(AppConfig.PlaysStatusKey, "");
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy","VOD onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("OnDetach","VOD OnDetach");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("onOptionsItemSelected","VOD");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(searchReceiver);
        Log.v("onPause","onPause");
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.searchFragmentTag);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver, filter);
        isResumed = true;
        reloadVideos();
        super.onResume();
    }
    private Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent intent = event.getData();
            onActivityResult(requestCode,resultCode,intent);
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getBus().register(busSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(busSubscriber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from offset 0 and sends RefreshTask with
                // listType and language. Without a network, the spinner stops at once and a Wi-Fi
                // dialog is shown.
                try {
                    if (AppDialogs.isNetworkAvailable(getActivity())) {
                        pageOffset = 0;
                        new RefreshTask(getActivity(), VodListFragment.this).execute(listType,language);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }
                }
                catch (Exception ex)
                {
                    Log.v("setOnUpdateTask",""+ex.getMessage());
                }
            }
        });
        // The list type is read again from the arguments, and it has to match what onCreateView
        // used for the layout.
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey("is_movie")){
                Log.v("ismovie","ismovie");
                listType = bundle.getString("is_movie");
            }
        }
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // The movie list is one column. Every other type uses a two-column grid, and the wrapping
        // adapter is given the same column count of 2.
        if(listType.equals("1"))
        {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        else
        {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        recyclerView.setHasFixedSize(true);
        ServiceDao db = new ServiceDao(getActivity());
        db.open();
        // The list created here is the one instance the adapter keeps; reloads and searches refill
        // it rather than replace it.
        services = db.getVodPage("","",listType);
        db.close();
        if(listType.equals("1"))
        {
            adapter = new RecyclerViewMaterialAdapter(new ServicesVODAdapter(services,getActivity(),listType,this));
        }
        else
        {
            adapter = new RecyclerViewMaterialAdapter(new ServicesVODAdapter(services,getActivity(),listType,this),2);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(listType.equals("1"))
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
                else
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                }
                if(listType.equals("0"))
                {
                    offsetType0 = prefs.getString(AppConfig.ClipsStatusKey, "");
                }

                if (listType.equals("1"))
                {
                    offsetType1 = prefs.getString(AppConfig.MovieStatusKey, "");
                }
                if(listType.equals("2"))
                {
                    offsetType2 = prefs.getString(AppConfig.SeriesStatusKey, "");
                }

                if (listType.equals("3"))
                {
                    offsetType3 = prefs.getString(AppConfig.PlaysStatusKey, "");;
                }
                // A new page is requested only when the end is on screen, no request is
                // outstanding and no search is shown. The offset is the saved one plus the step; a
                // saved "20" with step "20" gives 40.
                if (visibleItemCount + firstVisiblePosition >= totalItemCount && canLoadMore && !isSearching)
                {
                    try
                    {
                        // An empty or non-numeric saved offset or step throws
                        // NumberFormatException here, before canLoadMore is cleared, so no request
                        // is sent and the next scroll tries again. A list type outside "0" to "3"
                        // keeps the previous pageOffset.
                        if(listType.equals("0"))
                            pageOffset = Integer.parseInt(offsetType0) +
                                    Integer.parseInt(pageStep);
                        if(listType.equals("1"))
                            pageOffset = Integer.parseInt(offsetType1) +
                                    Integer.parseInt(pageStep);
                        if(listType.equals("2"))
                            pageOffset = Integer.parseInt(offsetType2) +
                                    Integer.parseInt(pageStep);
                        if (listType.equals("3"))
                            pageOffset = Integer.parseInt(offsetType3) +
                                    Integer.parseInt(pageStep);

                        canLoadMore = false;
                        Log.v("...", "Last Item Wow !");
                        loadMoreServices();
                    }
                    catch (NumberFormatException ex)
                    {
                        Log.v("NumberFormatException", ""+ex);
                    }

                }
            }
        });

        // Hooks the list into the material view pager header so the header follows this list's
        // scrolling.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView,null);
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.v("setMenuVisibility","menuVisible:"+menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("setUserVisibleHint","isVisibleToUser:"+isVisibleToUser);
        if(services!=null) {
            if(services.size()<8 && isVisibleToUser == true && MaterialViewPagerHelper.getAnimator(getActivity()) != null)
            {
                MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null,0);
            }
        }

    }



}
