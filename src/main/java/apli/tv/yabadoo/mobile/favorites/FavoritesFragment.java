/*
 * Shows the user's favorites in a paged grid: GetFavoritesTask fetches a page, and onResponse
 * parses each JSON entry into a FavoriteItem, caches its service, prices and videos in the local
 * databases, and appends it to the favorites list that FavoritesAdapter renders. A removal goes
 * through onResponse(String) and RemoveUserFavoritesTask; when it succeeds, the local favorite
 * flags are cleared and the list is refetched from offset zero. The offset and loading fields
 * control paging. Reaching the bottom requests the next page only while loading is false, and only
 * a 200 page clears it again. When the first page answers 204, suggested services from ServiceDao
 * replace the grid. Screens opened with request code 2210 trigger a full reload when they return
 * result 200. requestType remembers which request answered last, so the retry button in the
 * connection-error dialog can repeat it.
 */
package apli.tv.yabadoo.mobile.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchSeries;
import apli.tv.yabadoo.mobile.home.adapters.FavoritesAdapter;
import apli.tv.yabadoo.servercalls.GetFavoritesTask;
import apli.tv.yabadoo.servercalls.RemoveUserFavoritesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SingleStringResultListener;

import models.FavoriteItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment implements ResponseListener, SingleStringResultListener {

    /**
     * Grid bound to the adapter; it is hidden while the no-content layout and suggestions are
     * shown, and shown again by the reload in onActivityResult.
     */
    GridViewWithHeaderAndFooter favoriteListView;
    RelativeLayout noContentLayout;
    /**
     * Overwritten with the video id of each video entry as it is parsed, so after a page it holds
     * the id of the last video favorite on that page.
     */
    String lastVideoId = "";
    /**
     * Page length read from preferences as a string and parsed on every bottom-of-list scroll; if
     * the stored value is not an integer the parse throws, the offset is not advanced and no
     * request is sent.
     */
    String pageSize;
    Bundle arguments;
    /**
     * The entry tapped most recently; its video.serviceId supplies the service half of the cache
     * key when a video favorite is opened.
     */
    FavoriteItem selectedItem = new FavoriteItem();
    /**
     * Built in onCreateView over the favorites list; every change to that list is followed by
     * notifyDataSetChanged so the grid matches it.
     */
    FavoritesAdapter adapter;
    /**
     * Favorites in grid order: the item click handler indexes it with the clicked position, so
     * entries must be appended in the order the adapter shows them.
     */
    ArrayList<FavoriteItem> favorites = new ArrayList<>();
    /**
     * Which response arrived last: 0 before any, 1 after a favorites page, 2 after a removal; the
     * retry button in the connection-error dialog uses it to decide what to resend.
     */
    int requestType = 0;
    /**
     * True while a page request is outstanding and also after a 204 answer, which leaves it set so
     * that later scrolls send no more requests; only a parsed 200 page resets it to false.
     */
    boolean loading = false;
    /**
     * Start index of the next page, sent as a string to GetFavoritesTask; every full reload resets
     * it to 0 before requesting.
     */
    int offset = 0;
    /**
     * Holds the id handed to onResponse(String); the removal handler compares it with
     * FavoriteItem.id, not with a service id, and the retry button resends it.
     */
    public String serviceId;
    /**
     * Display width in pixels, captured once when the view is created.
     */
    int screenWidth;
    SharedPreferences preferences;
    ImageView loadingImage;
    int unusedCount;

    TextView mayAlsoLikeText;
    LinearLayout mayAlsoLikeLayout;
    /**
     * One row per suggestion with serviceId, name, logo, status and isHotNew in that order,
     * rebuilt from scratch on every suggestion refresh.
     */
    ArrayList<String[]> proposalRows = new ArrayList<>();
    /**
     * Suggestions currently shown; the click listeners index into this field when tapped, so each
     * row maps to whichever list the field holds at tap time.
     */
    ArrayList<ServiceItem> recommendedServices = new ArrayList<>();

    ArrayList<VideoItem> unusedVideos = new ArrayList<>();


    /**
     * Fills the suggestion strip from ServiceDao.getRandomFeaturedVods with one
     * may_also_like_movies row per service, then clears the favorites and swaps the grid for the
     * no-content layout.
     */
    private void showMovieSuggestions() {
        try {
            mayAlsoLikeText.setText(getResources().getString(R.string.proposals_for_you));

            proposalRows.clear();
            ServiceDao serviceDao = new ServiceDao(getActivity());
            serviceDao.open();
            // The DAO returns a new list and the field is replaced rather than cleared, so older
            // click listeners start reading the new list.
            recommendedServices = serviceDao.getRandomFeaturedVods();

            for (int i = 0; i < recommendedServices.size(); i++) {
                ServiceItem s = recommendedServices.get(i);
                proposalRows.add(new String[]{
                        s.serviceId,
                        s.name,
                        s.logo,
                        s.status,
                        s.isHotNew
                });
            }
            serviceDao.close();

            // Earlier suggestion rows are removed first so that repeated calls do not stack rows
            // in the strip.
            mayAlsoLikeLayout.removeAllViewsInLayout();
            for (int i = 0; i < recommendedServices.size(); i++) {
                // Inflated without a parent; the row receives the strip's layout parameters only
                // when addView attaches it.
                final View itemView = getLayoutInflater().inflate(R.layout.may_also_like_movies, null);

                ((TextView) itemView.findViewById(R.id.serviceid))
                        .setText(recommendedServices.get(i).serviceId);

                ((TextView) itemView.findViewById(R.id.service_name))
                        .setText(recommendedServices.get(i).name);

                ImageView img = (ImageView) itemView.findViewById(R.id.serviceimage);
                // The logo loads asynchronously through the shared image loader and options held
                // by MainActivity.
                MainActivity.imageLoader.displayImage(recommendedServices.get(i).logo, img, MainActivity.imageOptions);

                ImageView locked = itemView.findViewById(R.id.lockedimage);
                ImageView newtag = itemView.findViewById(R.id.new_service);
                View overlay = itemView.findViewById(R.id.view);

                // A status of "locked" shows the lock icon and raises the overlay and the icon
                // above the artwork; any other status hides the icon, and both branches leave the
                // overlay transparent.
                if (recommendedServices.get(i).status.equals("locked")) {
                    locked.setVisibility(View.VISIBLE);
                    overlay.bringToFront();
                    locked.bringToFront();
                    overlay.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                } else {
                    locked.setVisibility(View.GONE);
                    overlay.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }

                // Badge codes: "0" hides the badge, "1" shows newservice, "2" shows hot and "3"
                // shows free; any other value leaves the badge as the layout inflated it.
                if (recommendedServices.get(i).isHotNew.equals("0")) {
                    newtag.setVisibility(View.GONE);
                } else if (recommendedServices.get(i).isHotNew.equals("1")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.newservice));
                } else if (recommendedServices.get(i).isHotNew.equals("2")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hot));
                } else if (recommendedServices.get(i).isHotNew.equals("3")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.free));
                }

                // The row is attached before its listener is set; both happen in the same pass, so
                // no tap can arrive in between.
                mayAlsoLikeLayout.addView(itemView);

                // Copied into a final local so the anonymous listener can capture the row's
                // position; the service itself is looked up again at tap time.
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String selectedServiceId = recommendedServices.get(index).serviceId;
                        // A type of "vod" opens the VOD details screen and every other type opens
                        // the shop details screen; both are started for result 2210 so that a
                        // return with result 200 reloads the favorites.
                        if (recommendedServices.get(index).type.equals("vod")) {
                            Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", selectedServiceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            FavoritesFragment.this.startActivityForResult(intent, 2210);
                        } else {
                            Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", selectedServiceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            FavoritesFragment.this.startActivityForResult(intent, 2210);
                        }
                    }
                });
            }

            // Both views are hidden first and shown again only when there is at least one
            // suggestion: with 0 services the strip stays gone, with 3 it becomes visible.
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);

            if (recommendedServices.size() == 0) {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);

            } else {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // Appending "" turns a null exception message into the text "null", so the log call
            // always receives a string.
            Log.v("Exception", e.getMessage() + "");
        }

        // This runs even when building the suggestions failed, so the favorites list is emptied
        // and the no-content layout shown in every case.
        favorites.clear();
        favoriteListView.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as the movie suggestions but using ServiceDao.getRandomLockedLive and the
     * may_also_like_channels row layout; the 204 branch calls it when no favorites have been
     * loaded.
     */
    private void showChannelSuggestions() {
        try {
            mayAlsoLikeText.setText(getResources().getString(R.string.proposals_for_you));

            proposalRows.clear();
            ServiceDao serviceDao = new ServiceDao(getActivity());
            serviceDao.open();
            // The list is replaced, so listeners created on an earlier call read these services at
            // tap time.
            recommendedServices = serviceDao.getRandomLockedLive();

            for (int i = 0; i < recommendedServices.size(); i++) {
                ServiceItem s = recommendedServices.get(i);
                proposalRows.add(new String[]{
                        s.serviceId,
                        s.name,
                        s.logo,
                        s.status,
                        s.isHotNew
                });
            }
            serviceDao.close();

            // Clears rows from any earlier call before new rows are added.
            mayAlsoLikeLayout.removeAllViewsInLayout();
            for (int i = 0; i < recommendedServices.size(); i++) {
                final View itemView = getLayoutInflater().inflate(R.layout.may_also_like_channels, null);

                ((TextView) itemView.findViewById(R.id.serviceid))
                        .setText(recommendedServices.get(i).serviceId);

                ((TextView) itemView.findViewById(R.id.service_name))
                        .setText(recommendedServices.get(i).name);

                ImageView img = (ImageView) itemView.findViewById(R.id.serviceimage);
                MainActivity.imageLoader.displayImage(recommendedServices.get(i).logo, img, MainActivity.imageOptions);

                ImageView locked = itemView.findViewById(R.id.lockedimage);
                ImageView newtag = itemView.findViewById(R.id.new_service);
                View overlay = itemView.findViewById(R.id.view);

                // A status of "locked" shows the lock icon above a transparent overlay; any other
                // status hides the icon.
                if (recommendedServices.get(i).status.equals("locked")) {
                    locked.setVisibility(View.VISIBLE);
                    overlay.bringToFront();
                    locked.bringToFront();
                    overlay.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                } else {
                    locked.setVisibility(View.GONE);
                    overlay.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }

                // Same badge mapping as the movie strip: "0" hidden, "1" newservice, "2" hot, "3"
                // free; any other value is left untouched.
                if (recommendedServices.get(i).isHotNew.equals("0")) {
                    newtag.setVisibility(View.GONE);
                } else if (recommendedServices.get(i).isHotNew.equals("1")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.newservice));
                } else if (recommendedServices.get(i).isHotNew.equals("2")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hot));
                } else if (recommendedServices.get(i).isHotNew.equals("3")) {
                    newtag.setVisibility(View.VISIBLE);
                    newtag.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.free));
                }

                mayAlsoLikeLayout.addView(itemView);

                // Captured for the listener; it indexes recommendedServices when the row is
                // tapped.
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String selectedServiceId = recommendedServices.get(index).serviceId;
                        // Routes "vod" services to VOD details and all other types to shop
                        // details, both with request code 2210 so that a returning result 200
                        // refreshes the list.
                        if (recommendedServices.get(index).type.equals("vod")) {
                            Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", selectedServiceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            FavoritesFragment.this.startActivityForResult(intent, 2210);
                        } else {
                            Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", selectedServiceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            FavoritesFragment.this.startActivityForResult(intent, 2210);
                        }
                    }
                });
            }

            // Hidden first, then made visible only for a non-empty list of suggestions.
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);

            if (recommendedServices.size() == 0) {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);

            } else {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            Log.v("Exception", e.getMessage() + "");
        }

        // Runs after the try block whether or not building the suggestions succeeded, leaving the
        // no-content layout showing.
        favorites.clear();
        favoriteListView.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(String serviceId) {
        this.serviceId = serviceId;
        new RemoveUserFavoritesTask(getActivity(), this).execute(serviceId);
    }

    @Override
    public void onResponse(final String requestName, final int status, String result) {
        if (requestName.equals(GetFavoritesTask.GET_FAVORITES_TAG)) {
            try {
                // The first-load animation is hidden as soon as any favorites response arrives,
                // whatever its status.
                loadingImage.setVisibility(View.GONE);
                requestType = 1;
                if (status == 200) {
                    String resultTag = result;
                    // An empty body returns without clearing loading, so scrolling will not
                    // request another page afterwards.
                    if (resultTag.equals("")) return;

                    JSONObject jsonObject = new JSONObject(resultTag);
                    // A missing or null "status" key also returns early, leaving loading set and
                    // the adapter unrefreshed.
                    if (jsonObject.isNull("status"))
                        return;
                    // The entries of the page are the elements of the "msg" array; a missing array
                    // throws into the outer catch, which drops the whole page.
                    JSONArray array = jsonObject.getJSONArray("msg");

                    for (int i = 0; i < array.length(); i++) {
                        FavoriteItem item = new FavoriteItem();
                        JSONObject _object = array.getJSONObject(i);

                        // id identifies the favorite record and is what a removal matches on;
                        // contentId names the favorited content and is what the local service flag
                        // is cleared for.
                        item.id = _object.getString("id");
                        item.username = _object.getString("username");
                        item.contentId = _object.getString("content_id");
                        // The top-level service_id is optional, so serviceId may stay unset for an
                        // entry.
                        if (!_object.isNull("service_id"))
                            item.serviceId = _object.getString("service_id");
                        item.type = _object.getString("content_type");
                        item.created = _object.getString("created");

                        // type holds content_type; the item click handler branches
                        // on type.
                        item.type = _object.getString("content_type");
                        // Fetched outside the per-entry try, so an entry without an "info" object
                        // ends parsing of the rest of the page in the outer catch, with loading
                        // still set.
                        JSONObject contentObject = _object.getJSONObject("info");
                        // Three databases are opened for every entry and closed after it, whatever
                        // the outcome of parsing it.
                        ServiceDao serviceDao = new ServiceDao(getActivity());
                        PriceDatabase priceDatabase = new PriceDatabase(getActivity());
                        VideoDatabase videoDatabase = new VideoDatabase(getActivity());

                        serviceDao.open();
                        videoDatabase.open();
                        priceDatabase.open();

                        try {
                            // A service entry is used only when info carries a service_id; without
                            // one the entry is neither cached nor added to the list.
                            if (item.type.equals("service")) {
                                if (!contentObject.isNull("service_id")) {
                                    item.service.serviceId = contentObject.getString("service_id");
                                    item.service.name = contentObject.getString("service_name");
                                    item.service.description = contentObject.getString("service_description");
                                    item.service.type = contentObject.getString("service_type");
                                    item.service.logo = contentObject.getString("logo");

                                    item.service.isPpm = contentObject.getString("is_ppm");
                                    item.service.isPpv = contentObject.getString("is_ppv");
                                    item.service.isFree = contentObject.getString("is_free");
                                    item.service.isOwnership = contentObject.getString("is_ownership");
                                    item.service.status = contentObject.getString("status");
                                    item.service.isMovie = contentObject.getString("is_movie");
                                    item.service.isHotNew = contentObject.getString("is_hotnew");
                                    item.service.serviceCategory = contentObject.getString("service_categorie");
                                    item.service.isVideosParent = contentObject.getString("is_videos_parent");
                                    item.service.favId = contentObject.getString("fav_id");
                                    item.service.isFav = contentObject.getString("is_fav");
                                    item.service.logoBig = contentObject.getString("logo_big");
                                    if (!contentObject.isNull("is_bookmark"))
                                        item.service.isBookmark = contentObject.getString("is_bookmark");
                                    if (!contentObject.isNull("radio_url"))
                                        item.service.radioUrl = contentObject.getString("radio_url");
                                    if (!contentObject.isNull("is_radio"))
                                        item.service.isRadio = contentObject.getString("is_radio");
                                    // meta_data is itself a JSON string: it is kept raw on the
                                    // service and also parsed, and each optional detail is copied
                                    // only when present and non-null.
                                    if (!contentObject.isNull("meta_data")) {
                                        item.service.metaData = contentObject.getString("meta_data");
                                        JSONObject mdata = new JSONObject(item.service.metaData);
                                        if (!mdata.isNull("number_of_seasons")) {
                                            item.service.numberOfSeasons = mdata.getString("number_of_seasons");
                                            Log.v("number_of_seasons", "" + item.service.numberOfSeasons);
                                        }

                                        if (!mdata.isNull("cast")) {
                                            item.service.cast = mdata.getString("cast");
                                            Log.v("cast", "" + item.service.cast);
                                        }

                                        if (!mdata.isNull("release_date")) {
                                            item.service.releaseDate = mdata.getString("release_date");
                                            Log.v("release_date", "" + item.service.releaseDate);
                                        }

                                        if (!mdata.isNull("created_by")) {
                                            item.service.createdBy = mdata.getString("created_by");
                                            Log.v("created_by", "" + item.service.createdBy);
                                        }

                                        if (!mdata.isNull("genres")) {
                                            item.service.genres = mdata.getString("genres");
                                            Log.v("genres", "" + item.service.genres);
                                        }

                                        if (!mdata.isNull("vote_average")) {
                                            item.service.voteAverage = mdata.getString("vote_average");
                                            Log.v("vote_average", "" + item.service.voteAverage);
                                        }
                                    }

                                    // This is read before the insert, so a newly cached service row
                                    // includes service_price.
                                    if (!contentObject.isNull("service_price")) {
                                        item.service.servicePrice = contentObject.getString("service_price");
                                    }

                                    // A service is cached only when no row exists for it, and the
                                    // new row is marked with fromSearch "1"; an existing row keeps
                                    // its stored values and is not updated from this response.
                                    ServiceItem s = serviceDao.getServiceById(item.service.serviceId);
                                    if (s == null) {
                                        item.service.fromSearch = "1";
                                        serviceDao.insertService(item.service);
                                    }

                                    // Prices are replaced rather than merged: all stored prices of
                                    // the service are deleted, then each element of "prices" is
                                    // inserted. A missing "prices" array throws before the entry
                                    // is added.
                                    JSONArray priceArray = contentObject.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(item.service.serviceId);
                                    for (int j = 0; j < priceArray.length(); j++) {
                                        JSONObject priceObject = priceArray.getJSONObject(j);
                                        ServicePrice servicePrice = new ServicePrice();
                                        servicePrice.serviceId = item.service.serviceId;
                                        servicePrice.balance = priceObject.getString("balance");
                                        servicePrice.oldBalance = priceObject.getString("old_balance");
                                        servicePrice.duration = priceObject.getString("duration");
                                        servicePrice.disconnectTime = priceObject.getString("disconnect_time");
                                        servicePrice.planModel = priceObject.getString("plan_model");
                                        servicePrice.isRenew = priceObject.getString("is_renew");
                                        servicePrice.oneTime = priceObject.getString("one_time");
                                        servicePrice.id = priceObject.getString("id");

                                        priceDatabase.insertPrice(servicePrice);
                                    }
                                    // The entry joins the list only after its service and prices
                                    // have been cached; a failure earlier in the branch skips it.
                                    favorites.add(item);
                                }

                            } else if (item.type.equals("video")) {
                                // Video entries keep the owning service under info.service and the
                                // video itself under info.video.
                                JSONObject serviceObject = contentObject.getJSONObject("service");
                                if (!serviceObject.isNull("service_id")) {
                                    item.service.serviceId = serviceObject.getString("service_id");
                                    item.service.name = serviceObject.getString("service_name");
                                    item.service.description = serviceObject.getString("service_description");
                                    item.service.type = serviceObject.getString("service_type");
                                    item.service.logo = serviceObject.getString("logo");
                                    item.service.isPpm = serviceObject.getString("is_ppm");
                                    item.service.isPpv = serviceObject.getString("is_ppv");
                                    item.service.isFree = serviceObject.getString("is_free");
                                    item.service.status = serviceObject.getString("status");
                                    item.service.favId = serviceObject.getString("fav_id");
                                    item.service.isFav = serviceObject.getString("is_fav");
                                    item.service.logoBig = serviceObject.getString("logo_big");

                                    if (!serviceObject.isNull("is_bookmark"))
                                        item.service.isBookmark = serviceObject.getString("is_bookmark");

                                    if (!serviceObject.isNull("service_price"))
                                        item.service.servicePrice = serviceObject.getString("service_price");

                                    if (!serviceObject.isNull("radio_url"))
                                        item.service.radioUrl = serviceObject.getString("radio_url");
                                    if (!serviceObject.isNull("is_radio"))
                                        item.service.isRadio = serviceObject.getString("is_radio");

                                    // Video entries always store an empty link on their service.
                                    item.service.link = "";
                                    item.service.isMovie = serviceObject.getString("is_movie");
                                    item.service.isOwnership = serviceObject.getString("is_ownership");
                                    item.service.isHotNew = serviceObject.getString("is_hotnew");
                                    item.service.isVideosParent = serviceObject.getString("is_videos_parent");
                                    item.service.serviceCategory = serviceObject.getString("service_categorie");
                                    // For video entries the service metadata is taken from info's
                                    // own meta_data, not from the nested service object.
                                    if (!contentObject.isNull("meta_data")) {
                                        item.service.metaData = contentObject.getString("meta_data");
                                        JSONObject mdata = new JSONObject(item.service.metaData);
                                        if (!mdata.isNull("number_of_seasons")) {
                                            item.service.numberOfSeasons = mdata.getString("number_of_seasons");
                                            Log.v("number_of_seasons", "" + item.service.numberOfSeasons);
                                        }

                                        if (!mdata.isNull("cast")) {
                                            item.service.cast = mdata.getString("cast");
                                            Log.v("cast", "" + item.service.cast);
                                        }

                                        if (!mdata.isNull("release_date")) {
                                            item.service.releaseDate = mdata.getString("release_date");
                                            Log.v("release_date", "" + item.service.releaseDate);
                                        }

                                        if (!mdata.isNull("created_by")) {
                                            item.service.createdBy = mdata.getString("created_by");
                                            Log.v("created_by", "" + item.service.createdBy);
                                        }

                                        if (!mdata.isNull("genres")) {
                                            item.service.genres = mdata.getString("genres");
                                            Log.v("genres", "" + item.service.genres);
                                        }

                                        if (!mdata.isNull("vote_average")) {
                                            item.service.voteAverage = mdata.getString("vote_average");
                                            Log.v("vote_average", "" + item.service.voteAverage);
                                        }
                                    }

                                    // The owning service is inserted only if it is missing
                                    // locally, marked with fromSearch "1".
                                    ServiceItem s = serviceDao.getServiceById(item.service.serviceId);
                                    if (s == null) {
                                        item.service.fromSearch = "1";
                                        serviceDao.insertService(item.service);
                                    }

                                    // The owning service's prices are replaced in the same
                                    // delete-then-insert order as for service entries.
                                    JSONArray priceArray = serviceObject.getJSONArray("prices");
                                    priceDatabase.deletePricesForService(item.service.serviceId);
                                    for (int j = 0; j < priceArray.length(); j++) {
                                        JSONObject priceObject = priceArray.getJSONObject(j);
                                        ServicePrice servicePrice = new ServicePrice();

                                        servicePrice.serviceId = item.service.serviceId;
                                        servicePrice.balance = priceObject.getString("balance");
                                        servicePrice.oldBalance = priceObject.getString("old_balance");
                                        servicePrice.duration = priceObject.getString("duration");
                                        servicePrice.disconnectTime = priceObject.getString("disconnect_time");
                                        servicePrice.planModel = priceObject.getString("plan_model");
                                        servicePrice.isRenew = priceObject.getString("is_renew");
                                        servicePrice.oneTime = priceObject.getString("one_time");
                                        servicePrice.id = priceObject.getString("id");

                                        priceDatabase.insertPrice(servicePrice);
                                    }

                                    // The entry is kept only when the nested video carries a
                                    // video_id; otherwise the service and prices stay cached but
                                    // the favorite is not listed.
                                    JSONObject videoObject = contentObject.getJSONObject("video");
                                    if (!videoObject.isNull("video_id")) {
                                        item.video.videoId = videoObject.getString("video_id");
                                        lastVideoId = item.video.videoId;
                                        item.video.videoName = videoObject.getString("video_name");
                                        item.video.videoTitle = videoObject.getString("video_title");
                                        item.video.videoDescription = videoObject.getString("video_description");
                                        item.video.videoDuration = videoObject.getString("video_duration");
                                        item.video.logo = videoObject.getString("logo");
                                        // The video's service id comes from the nested service
                                        // object, so the cache key and later lookups use that
                                        // value.
                                        item.video.serviceId = serviceObject.getString("service_id");
                                        item.video.price = videoObject.getString("video_price");
                                        item.video.videoTrailer = videoObject.getString("video_trailer");
                                        item.video.isTrailer = videoObject.getString("is_trailer");
                                        item.video.status = videoObject.getString("status");
                                        item.video.isHotNew = videoObject.getString("is_hotnew");
                                        item.video.oldVideoPrice = videoObject.getString("old_video_price");
                                        item.video.favId = videoObject.getString("fav_id");
                                        item.video.isFav = videoObject.getString("is_fav");
                                        item.video.logoBig = videoObject.getString("logo_big");
                                        item.video.rating = videoObject.getString("rating");
                                        item.video.duration = videoObject.getString("duration");
                                        if (!videoObject.isNull("pk_id"))
                                            item.video.pkId = videoObject.getString("pk_id");
                                        if (!videoObject.isNull("pk_id"))
                                            item.video.pkId = videoObject.getString("pk_id");
                                        if (!videoObject.isNull("is_movie"))
                                            item.video.isMovie = videoObject.getString("is_movie");
                                        if (!videoObject.isNull("is_bookmark"))
                                            item.video.isBookmark = videoObject.getString("is_bookmark");
                                        // The video's meta_data is also a JSON string, parsed
                                        // separately, and its optional credits and ratings are
                                        // copied only when present.
                                        if (!videoObject.isNull("meta_data")) {
                                            item.video.metaData = videoObject.getString("meta_data");
                                            JSONObject vdata = new JSONObject(item.video.metaData);
                                            if (!vdata.isNull("writers")) {
                                                item.video.writers = vdata.getString("writers");
                                                Log.v("writers", "" + item.video.writers);
                                            }

                                            if (!vdata.isNull("release_date")) {
                                                item.video.releaseDate = vdata.getString("release_date");
                                                Log.v("release_date", "" + item.video.releaseDate);
                                            }

                                            if (!vdata.isNull("cast")) {
                                                item.video.cast = vdata.getString("cast");
                                                Log.v("cast", "" + item.video.cast);
                                            }

                                            if (!vdata.isNull("genres")) {
                                                item.video.genres = vdata.getString("genres");
                                                Log.v("genres", "" + item.video.genres);
                                            }

                                            if (!vdata.isNull("vote_average")) {
                                                item.video.voteAverage = vdata.getString("vote_average");
                                                Log.v("vote_average", "" + item.video.voteAverage);
                                            }

                                            if (!vdata.isNull("directors")) {
                                                item.video.directors = vdata.getString("directors");
                                                Log.v("directors", "" + item.video.directors);
                                            }
                                        }

                                        // Videos are keyed as videoId + "_" + serviceId; for
                                        // example video "42" of service "7" is looked up as
                                        // "42_7". This lookup uses the nested service object's
                                        // service_id. A missing row causes an insert with isNew
                                        // set to "1".
                                        VideoItem video = videoDatabase.getVideoById(item.video.videoId + "_" + item.video.serviceId);

                                        // Only a video with no cached row is inserted, marked with
                                        // fromSearch "1"; a row already cached keeps its old
                                        // values.
                                        if (video == null) {
                                            item.video.fromSearch = "1";
                                            videoDatabase.insertVideo(item.video);
                                        }

                                        // An optional "videos" array lists further videos of the
                                        // same service; each is cached under the same key scheme
                                        // if absent, but none of them is added to the favorites
                                        // list.
                                        if (!contentObject.isNull("videos")) {
                                            JSONArray videos = contentObject.getJSONArray("videos");
                                            for (int m = 0; m < videos.length(); m++) {
                                                JSONObject videoObject1 = videos.getJSONObject(m);
                                                VideoItem videoItem = new VideoItem();
                                                videoItem.videoId = videoObject1.getString("video_id");
                                                videoItem.videoName = videoObject1.getString("video_name");
                                                videoItem.videoTitle = videoObject1.getString("video_title");
                                                videoItem.videoDescription = videoObject1.getString("video_description");
                                                videoItem.videoDuration = videoObject1.getString("video_duration");
                                                videoItem.logo = videoObject1.getString("logo");
                                                videoItem.price = videoObject1.getString("video_price");
                                                videoItem.status = videoObject1.getString("status");
                                                videoItem.videoTrailer = videoObject1.getString("video_trailer");
                                                videoItem.isTrailer = videoObject1.getString("is_trailer");
                                                videoItem.isHotNew = videoObject1.getString("is_hotnew");
                                                videoItem.oldVideoPrice = videoObject1.getString("old_video_price");
                                                videoItem.favId = videoObject1.getString("fav_id");
                                                videoItem.isFav = videoObject1.getString("is_fav");
                                                videoItem.logoBig = videoObject1.getString("logo_big");
                                                videoItem.rating = videoObject1.getString("rating");
                                                videoItem.duration = videoObject1.getString("duration");
                                                if (!videoObject1.isNull("pk_id"))
                                                    videoItem.pkId = videoObject1.getString("pk_id");
                                                if (!videoObject1.isNull("is_bookmark"))
                                                    videoItem.isBookmark = videoObject1.getString("is_bookmark");
                                                if (!videoObject1.isNull("is_movie"))
                                                    videoItem.isMovie = videoObject1.getString("is_movie");

                                                // Each of these videos takes its service id from the
                                                // nested service object, so all of them are keyed
                                                // under that service.
                                                videoItem.serviceId = serviceObject.getString("service_id");

                                                if (!videoObject1.isNull("meta_data")) {
                                                    videoItem.metaData = videoObject1.getString("meta_data");
                                                    JSONObject vdata = new JSONObject(videoItem.metaData);

                                                    if (!vdata.isNull("writers")) {
                                                        videoItem.writers = vdata.getString("writers");
                                                        Log.v("writers", "" + videoItem.writers);
                                                    }

                                                    if (!vdata.isNull("release_date")) {
                                                        videoItem.releaseDate = vdata.getString("release_date");
                                                        Log.v("release_date", "" + videoItem.releaseDate);
                                                    }

                                                    if (!vdata.isNull("cast")) {
                                                        videoItem.cast = vdata.getString("cast");
                                                        Log.v("cast", "" + videoItem.cast);
                                                    }

                                                    if (!vdata.isNull("genres")) {
                                                        videoItem.genres = vdata.getString("genres");
                                                        Log.v("genres", "" + videoItem.genres);
                                                    }

                                                    if (!vdata.isNull("vote_average")) {
                                                        videoItem.voteAverage = vdata.getString("vote_average");
                                                        Log.v("vote_average", "" + videoItem.voteAverage);
                                                    }

                                                    if (!vdata.isNull("directors")) {
                                                        videoItem.directors = vdata.getString("directors");
                                                        Log.v("directors", "" + videoItem.directors);
                                                    }
                                                }

                                                // Looks up the cache with the same videoId + "_" +
                                                // serviceId key as the main video; only missing
                                                // videos are inserted.
                                                VideoItem mvideo = videoDatabase.getVideoById(videoItem.videoId + "_" + videoItem.serviceId);
                                                if (mvideo == null) {
                                                    videoItem.fromSearch = "1";
                                                    videoDatabase.insertVideo(videoItem);
                                                }
                                            }
                                        }
                                        // Added last, so a video favorite is listed only after its
                                        // service, prices, main video and any listed videos have
                                        // been cached.
                                        favorites.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // a malformed entry is skipped and the rest of the page is still parsed
                            Log.v("Exception", e.getMessage() + "");
                        }

                        // Reached for every entry, whether or not it parsed.
                        serviceDao.close();
                        videoDatabase.close();
                        priceDatabase.close();

                        // Logs the top-level service_id, which can be null; the "" prefix still
                        // yields a printable string.
                        Log.v("GetuserFavorites", item.serviceId + "");
                    }

                    // Cleared only after a 200 page is parsed, which lets the next bottom-of-list
                    // scroll request the following page; the grid refreshes once per page, not
                    // once per entry.
                    loading = false;
                    adapter.notifyDataSetChanged();
                } else if (status == 204) {
                    // A 204 keeps loading set, which ends paging. Suggestions appear only if
                    // nothing is listed yet: a 204 on the first request shows them, while a 204
                    // after 20 entries keeps those entries.
                    loading = true;
                    if (favorites.size() == 0) {
                        showChannelSuggestions();
                    }
                    Log.v("No Content", "");
                } else if (status == 401) {
                    // A 401 shows the logout dialog and leaves the list as it is.
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    // Status 105 opens the retry dialog, whose retry button repeats a full
                    // favorites reload because requestType is 1.
                    showConnectionErrorDialog(getActivity());
                } else if (status == 400 || status == 500) {
                    // Both 400 and 500 show the same server-issue message; loading stays set until
                    // another reload happens.
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    // Any other status code falls through to the not-connected dialog.
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception e) {
            }
        } else if (requestName.equals(RemoveUserFavoritesTask.requestName)) {
            try {
                // Recorded before checking the status, so the retry dialog resends the removal
                // with the stored id.
                requestType = 2;
                if (status == 200) {
                    ServiceDao serviceDao = new ServiceDao(getActivity());
                    VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                    serviceDao.open();
                    videoDatabase.open();
                    ServiceItem serviceItem = new ServiceItem();
                    VideoItem videoItem = new VideoItem();
                    Log.v("Tarrif", "1");

                    // Every favorite whose record id equals the stored id is processed; a service
                    // entry has its local favorite flag set to "0" by content id, and a video
                    // entry by video id and service id.
                    for (int i = 0; i < favorites.size(); i++) {
                        if (favorites.get(i).id.equals(this.serviceId)) {
                            if (favorites.get(i).type.equals("service")) {
                                serviceItem.serviceId = favorites.get(i).contentId;
                                Log.v("Fav2", serviceItem.serviceId + "");
                                serviceItem.isFav = "0";

                                serviceDao.updateFavorite(serviceItem);
                                serviceDao.getServiceById(favorites.get(i).serviceId);
                                Log.v("Fav 1", serviceItem.isFav + "");
                            } else if (favorites.get(i).type.equals("video")) {
                                videoItem.videoId = favorites.get(i).video.videoId;
                                videoItem.serviceId = favorites.get(i).video.serviceId;
                                videoItem.isFav = "0";
                                videoDatabase.updateFavorite(videoItem);
                                // The variable is replaced by the row read back from the cache,
                                // which the log line then reads.
                                videoItem = videoDatabase.getVideoById((videoItem.videoId + "_" + videoItem.serviceId));
                                Log.v("Fav", videoItem.isFav + "");
                            }
                        }
                    }

                    // After the flags are updated, the list is rebuilt from the server: cleared,
                    // offset reset to 0 and the first page requested again. No adapter refresh
                    // happens here, so the grid changes when that page arrives.
                    favorites.clear();
                    offset = 0;
                    loading = true;
                    new GetFavoritesTask(getActivity(), this).execute(String.valueOf(offset));

                    // The databases are closed right after the asynchronous request starts,
                    // because nothing after this point uses them.
                    serviceDao.close();
                    videoDatabase.close();
                } else if (status == 401) {
                    // A removal answered with 401 shows the logout dialog; the list is left
                    // unchanged.
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (status == 105) {
                    // Status 105 offers a retry, which resends the removal because requestType is
                    // 2.
                    showConnectionErrorDialog(getActivity());
                } else if (status == 400 || status == 500) {
                    // A removal answered with 400 or 500 shows the server-issue message and
                    // changes nothing locally.
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    // Any other status shows the not-connected dialog.
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    @SuppressLint("InflateParams")
    public void showConnectionErrorDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The back button can close the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView icon_type_description = view.findViewById(R.id.icon_type_description);
        TextView description = view.findViewById(R.id.name);
        SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        preferences.getString(AppConfig.CountryNameKey, "");

        // Both string resources take the operator name as their format argument; the "" prefix
        // makes the result a plain String for setText.
        icon_type_description.setText("" + getResources().getString(R.string.Connection_failure_title, operatorName));
        description.setText("" + getResources().getString(R.string.Connection_failure_subtitle, operatorName));

        Button confirmed = view.findViewById(R.id.confirmed);
        confirmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only; nothing is resent.
                dialog.dismiss();
            }
        });

        Button retry = view.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // requestType 1 reloads all favorites from offset 0 and requestType 2 resends the
                // removal with the stored id; with requestType 0 the button only closes the
                // dialog.
                if (requestType == 1) {
                    favorites.clear();
                    offset = 0;
                    loading = true;

                    new GetFavoritesTask(getActivity(), FavoritesFragment.this).execute(String.valueOf(offset));
                } else if (requestType == 2) {
                    new RemoveUserFavoritesTask(getActivity(), FavoritesFragment.this).execute(serviceId);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2210:
                if (resultCode == 200) {
                    favorites.clear();
                    offset = 0;
                    loading = true;
                    // The grid is shown again and the no-content layout hidden before the request,
                    // since suggestions may have replaced them earlier.
                    favoriteListView.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    new GetFavoritesTask(getActivity(), this).execute(String.valueOf(offset));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        arguments = getArguments();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.favorites));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        noContentLayout = v.findViewById(R.id.no_content_linear_layout);
        favoriteListView = v.findViewById(R.id.favorite_listview);

        mayAlsoLikeText = v.findViewById(R.id.may_also_like_text);
        mayAlsoLikeLayout = v.findViewById(R.id.may_also_like);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in physical pixels of the default display, read once.
        screenWidth = metrics.widthPixels;

        // This fragment is passed as the adapter's listener, which is how onResponse(String) can
        // receive removal ids from the grid.
        adapter = new FavoritesAdapter(getActivity(), favorites, this);

        favoriteListView.setAdapter(adapter);

        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // The page length used by the scroll listener; it defaults to an empty string when the
        // preference has never been written.
        pageSize = preferences.getString(AppConfig.ItemsIntervalKey, "");

        loadingImage = v.findViewById(R.id.executing);
        // The animation runs until the first favorites response hides the image in onResponse.
        AppDialogs.startLoadingAnimation(getActivity(), loadingImage);

        // offset is not reset here, so the request starts from the field's current value, which is
        // 0 for a newly created fragment.
        favorites.clear();
        loading = true;
        new GetFavoritesTask(getActivity(), this).execute(String.valueOf(offset));

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps less than 1000 ms after the last accepted tap are ignored: a tap at 5000 ms
                // is accepted, and one at 5400 ms returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clicked position indexes the favorites list directly, so the list order must
                // match the order the adapter shows.
                selectedItem = favorites.get(position);
                if (selectedItem.type.equals("service")) {
                    // The service id is read from the row's serviceid TextView rather than from
                    // the entry, so the adapter must write the id there.
                    String serviceId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();
                    ServiceDao ch = new ServiceDao(getActivity());
                    ch.open();

                    ServiceItem channel = ch.getServiceById(serviceId);
                    // If the service is not cached nothing opens, and the DAO is still closed
                    // below.
                    if (channel != null) {
                        // Live services open the shop when locked and the player otherwise,
                        // passing the cached isRadio flag; VOD services open categories when
                        // isVideosParent is "0" and details when it is "1", and any other value
                        // opens nothing.
                        if (channel.type.equals("live")) {
                            if (channel.status.equals("locked")) {
                                Intent intent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid", serviceId);
                                intent.putExtra("from_favorite", "from_favorite");
                                intent.putExtras(b);
                                FavoritesFragment.this.startActivityForResult(intent, 2210);
                            } else {
                                Log.v("serviceid", serviceId);
                                AppDialogs.openPlayerForServiceType(getActivity(), serviceId, true, channel.isRadio);
                            }
                        } else if (channel.type.equals("vod")) {
                            if (channel.isVideosParent.equals("0")) {
                                Intent intent = new Intent(getActivity(), DisplayServicesCategories.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid", serviceId);
                                intent.putExtra("from_favorite", "from_favorite");
                                intent.putExtras(b);
                                FavoritesFragment.this.startActivityForResult(intent, 2210);
                            } else if (channel.isVideosParent.equals("1")) {
                                Intent intent = new Intent(getActivity(), DisplayVODServiceDetails.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid", serviceId);
                                intent.putExtra("from_favorite", "from_favorite");
                                intent.putExtras(b);
                                FavoritesFragment.this.startActivityForResult(intent, 2210);
                            }
                        }
                    }
                    // Reached on every service path, including the one where no cached row was
                    // found.
                    ch.close();
                } else if (selectedItem.type.equals("video")) {
                    // For video entries the same serviceid TextView holds the video id, which
                    // becomes the first half of the cache key.
                    String videoId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();

                    VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                    videoDatabase.open();
                    // Uses the same videoId + "_" + serviceId key as the cache. The service part
                    // is the service id stored on the entry's video.
                    VideoItem myVideo = videoDatabase.getVideoById((videoId + "_" + selectedItem.video.serviceId));
                    videoDatabase.close();

                    ServiceDao serviceDao = new ServiceDao(getActivity());
                    serviceDao.open();
                    // The owning service is looked up through the cached video's service id; its
                    // isMovie value picks the player below.
                    ServiceItem s = serviceDao.getServiceById(myVideo.serviceId);
                    serviceDao.close();

                    // A locked video opens the shop with request code 2210 so that a purchase can
                    // reload the favorites. An unlocked one plays: isMovie "0" or "2" opens the
                    // series player without expecting a result, "1" opens the movie player, and
                    // any other value does nothing.
                    if (myVideo.status.equals("locked")) {
                        Intent intent = new Intent(getActivity(), ShopVODDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid", myVideo.serviceId);
                        b.putString("videoid", myVideo.videoId);
                        intent.putExtra("from_favorite", "from_favorite");
                        intent.putExtras(b);
                        FavoritesFragment.this.startActivityForResult(intent, 2210);
                    } else {
                        if (s.isMovie.equals("0") || s.isMovie.equals("2")) {
                            Intent intent = new Intent(getActivity(), VideoPlayerEXOWatchSeries.class);
                            intent.putExtra("serviceid", myVideo.serviceId);
                            intent.putExtra("videoid", myVideo.videoId);
                            intent.putExtra("from_favorite", "from_favorite");
                            FavoritesFragment.this.startActivity(intent);
                        } else if (s.isMovie.equals("1")) {
                            AppDialogs.openVideoPlayer(getActivity(), myVideo.serviceId, myVideo);
                        }
                    }
                }
            }
        });

        // Pages through the favorites by sending the next request when the last row becomes
        // visible and no request is pending.
        favoriteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the first visible row plus the visible count equals
                // the total, for example 12 + 8 == 20 with 20 rows loaded.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    if (!loading) {
                        try {
                            // The offset moves forward by one page before the request, so with a
                            // page size of "20" requests go out for 20, then 40, then 60; loading
                            // blocks further requests until a 200 page clears it.
                            offset = offset + Integer.parseInt(pageSize);
                            loading = true;
                            new GetFavoritesTask(getActivity(), FavoritesFragment.this).execute(String.valueOf(offset));
                        } catch (NumberFormatException e) {
                            Log.e("NumberFormatException", "" + e);
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Elapsed-realtime time of the last accepted grid tap, used by the 1000 ms tap filter.
     */
    private long mLastClickTime = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
