/*
 * Runs the search screen: the typed query, and sometimes a JSON list of selected tags, goes to
 * SearchServicesAndBundlesTask, and the reply comes back through onResponse. onResponse turns the
 * reply's labelled result groups into CategoryItem2 rows for CategoryAdapter. On the way it stores
 * videos, services and bundles it has not seen before in the local databases, marked fromSearch
 * "1", and replaces their price rows. A search without tags also replaces the tag list, which
 * renderTags draws as toggle buttons; a tap sets tagFilterActive and writes tagsJson through
 * saveTagsJson before it searches again. A "Failed" status hides the header and tags and lists the
 * locally stored services instead. The fields searchQuery, tags, tagsJson, tagFilterActive and
 * lastStatus carry state between these steps.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.mobile.home.adapters.CategoryAdapter;
import apli.tv.yabadoo.servercalls.BehaviorStatisticsTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SearchServicesAndBundlesTask;

import models.BundleItem;
import models.BundlePrice;
import models.CategoryItem2;
import models.SearchTag;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;
import models.ResultItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the ResponseListener to both background tasks it starts, so their
 * replies arrive in onResponse, where they are told apart by the action string.
 */
public class SearchNewActivity extends AppCompatActivity implements ResponseListener {
    EditText searchEditText;
    Button searchButton;
    RelativeLayout ivyLayout;
    LinearLayout tagsRowLayout, searchLayout, searchHeaderLayout;
    HorizontalScrollView tagsScrollView;
    TextView nameText, subtitleText;
    LinearLayout tagsContainer;
    ImageView ivyImage, welcomeImage;
    /**
     * country and operatorName are read from preferences in onCreate. searchQuery is rewritten
     * from the edit text before each search. tagsJson holds the latest output of saveTagsJson and
     * is sent only when tagFilterActive is true.
     */
    String country, searchQuery, operatorName, tagsJson;
    RecyclerView resultsRecycler;
    CategoryAdapter resultsAdapter;
    LinearLayoutManager layoutManager;
    /**
     * This exact list instance is handed to CategoryAdapter in onCreate, and onResponse and
     * showProposals clear and refill it in place. Reassigning the field to a new list would leave
     * the adapter showing the old one.
     */
    ArrayList<CategoryItem2> resultGroups = new ArrayList<>();
    /**
     * Tags parsed from the last search made without tags. The index of each tag in this list is
     * also the id and the tag of its button in renderTags. isClicked holds the string "0" or "1"
     * and is flipped in place when a button is tapped.
     */
    ArrayList<SearchTag> tags = new ArrayList<>();
    /**
     * The ids (which equal the tag indices) of the tags switched on by taps. An id is added when a
     * tag goes to "1" and removed when it goes back to "0".
     */
    final ArrayList<Integer> selectedTagIds = new ArrayList<Integer>();
    /**
     * Id of the tag button tapped last. It is compared against the loop index in the click handler
     * to find which tag to toggle.
     */
    int selectedTagId;
    SharedPreferences preferences;
    /**
     * Starts empty, so the first reply that carries a "msg" object always fills the header. After
     * that the header is redrawn only when the status differs from the previous reply.
     */
    String lastStatus = "";
    /**
     * True from a tag tap until the Success reply for that search is handled. While it is true,
     * performSearch sends tagsJson and onResponse keeps the current tags rather than replacing
     * them. The search button, the keyboard search action and a detail result of 200 all set it
     * back to false.
     */
    boolean tagFilterActive = false;
    TextView mayAlsoLikeTitle;
    LinearLayout mayAlsoLikeLayout;
    /**
     * URL of the welcome picture, read from preferences in onCreate and loaded into welcomeImage.
     */
    String ivyImageUrl = "";
    /**
     * One array per stored service, holding serviceId, name, logo, status and isHotNew in that
     * order, rebuilt by showProposals.
     */
    ArrayList<String[]> proposalRows = new ArrayList<>();
    /**
     * Filled from the local ServiceDao by showProposals. The proposal click listeners look up
     * their item by index in this field at the moment of the tap.
     */
    ArrayList<ServiceItem> proposals = new ArrayList<>();
    ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Shown by showProposals after a Failed reply, and hidden again when a Success reply shows the
     * results list or when a detail screen returns result 200.
     */
    RelativeLayout noContentLayout;

    /**
     * Replaces the results with every service in the local ServiceDao. Each service becomes one
     * inflated may_also_like_channels card, with a lock icon and a badge, and a tap opens that
     * service's detail screen with request code 2210. It is called only from the Failed branch of
     * onResponse, and it always ends with the results list emptied and the no-content layout
     * shown.
     */
    private void showProposals() {
        try {
            mayAlsoLikeTitle.setText(getResources().getString(R.string.proposals_for_you));
            // Cleared first so that repeated Failed replies do not add the same rows again.
            proposalRows.clear();
            ServiceDao proposalsDB = new ServiceDao(this);
            // The DAO is opened before the read and closed right after the services are copied
            // into rows. The cards below use only the in-memory proposals list.
            proposalsDB.open();
            proposals = proposalsDB.getAllServices();
            for (int i = 0; i < proposals.size(); i++) {
                ServiceItem item = proposals.get(i);
                proposalRows.add(new String[]{item.serviceId, item.name, item.logo, item.status, item.isHotNew});
            }
            proposalsDB.close();
            // Removes the cards from the previous call before new ones are added, so each service
            // appears once.
            mayAlsoLikeLayout.removeAllViewsInLayout();
            for (int i = 0; i < proposals.size(); i++) {
                View customView = getLayoutInflater().inflate(R.layout.may_also_like_channels, null);
                TextView service_id = customView.findViewById(R.id.serviceid);
                service_id.setText(proposals.get(i).serviceId);
                TextView service_name = customView.findViewById(R.id.service_name);
                service_name.setText(proposals.get(i).name);
                ImageView service_image = customView.findViewById(R.id.serviceimage);
                MainActivity.imageLoader.displayImage(proposals.get(i).logo, service_image, MainActivity.imageOptions);
                ImageView locked_image = customView.findViewById(R.id.lockedimage);
                ImageView new_image = customView.findViewById(R.id.new_service);
                View view = customView.findViewById(R.id.view);
                // A "locked" status shows the lock icon. The overlay view and the lock are brought
                // to the front so they draw above the logo. Both branches leave the overlay
                // background transparent.
                if (proposals.get(i).status.equals("locked")) {
                    locked_image.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    locked_image.bringToFront();
                    view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                } else {
                    locked_image.setVisibility(View.GONE);
                    view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                }
                // Badge choice: "0" hides the badge, "1" shows newservice, "2" shows hot and "3"
                // shows free. Any other value leaves the badge as the layout inflated it.
                if (proposals.get(i).isHotNew.equals("0")) {
                    new_image.setVisibility(View.GONE);
                } else if (proposals.get(i).isHotNew.equals("1")) {
                    new_image.setVisibility(View.VISIBLE);
                    new_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
                } else if (proposals.get(i).isHotNew.equals("2")) {
                    new_image.setVisibility(View.VISIBLE);
                    new_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
                } else if (proposals.get(i).isHotNew.equals("3")) {
                    new_image.setVisibility(View.VISIBLE);
                    new_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
                }
                mayAlsoLikeLayout.addView(customView);
                // A final copy of the loop index is captured by the listener. The tap then reads
                // proposals.get(index) from whatever list the field holds at that moment.
                final int index = i;
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String serviceId = proposals.get(index).serviceId;
                        // Services whose type is "vod" open DisplayVODServiceDetails; every other
                        // type opens ShopServicesDetailsActivity. Both use SINGLE_TOP and request
                        // 2210, so the return is handled in onActivityResult.
                        if (proposals.get(index).type.equals("vod")) {
                            Intent intent = new Intent(SearchNewActivity.this, DisplayVODServiceDetails.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", serviceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            startActivityForResult(intent, 2210);
                        } else {
                            Intent intent = new Intent(SearchNewActivity.this, ShopServicesDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("serviceid", serviceId);
                            intent.putExtra("from_favorite", "from_favorite");
                            startActivityForResult(intent, 2210);
                        }
                    }
                });
            }
            // Both views are hidden first and shown again only when at least one service was
            // found. For example, an empty database leaves the title and the cards hidden.
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeTitle.setVisibility(View.GONE);
            if (proposals.size() == 0) {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeTitle.setVisibility(View.GONE);
            } else {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeTitle.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.v("Exception", "" + e.getMessage());
        }
        // The result groups are emptied and the recycler is hidden in the same step, so the
        // no-content layout takes the place of the list.
        resultGroups.clear();
        resultsRecycler.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends one search when the device is online; when offline it only shows the Wi-Fi dialog.
     * Callers must set searchQuery from the edit text first, and must call saveTagsJson first if
     * tagFilterActive is true. Every caller shown does this.
     */
    public void performSearch() {
        boolean isOnline = AppDialogs.isNetworkAvailable(this);
        if (isOnline) {
            // A behaviour statistic is sent alongside each search, with first parameter "5" and
            // the raw edit-text contents.
            BehaviorStatisticsTask bstask = new BehaviorStatisticsTask(this, this, BehaviorStatisticsTask.BEHAVIOR_LOGOUT_NAME);
            bstask.execute(new String[]{"5", "" + searchEditText.getText().toString()});
            // The task gets a second parameter only for tag-filtered searches: the serialized tag
            // list, with each tag's is_clicked state.
            if (tagFilterActive) {
                new SearchServicesAndBundlesTask(this, this).execute(new String[]{searchQuery, tagsJson});
            } else {
                new SearchServicesAndBundlesTask(this, this).execute(new String[]{searchQuery});
            }
        } else {
            AppDialogs.showWifiConnectionDialog(this);
        }
    }

    /**
     * Rebuilds one button per tag, highlighted when isClicked is "1". A tap toggles that tag,
     * reserializes all tags and searches again with the tag filter. Taps do nothing but grey the
     * search button while the query is one or two characters long.
     */
    public void renderTags() {
        try {
            // Clearing first lets this method run after every untagged Success reply without
            // doubling the buttons.
            tagsContainer.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                // The MyTags style is applied both through a theme wrapper and as the default
                // style argument.
                Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyTags);
                Button button = new Button(contextThemeWrapper, null, R.style.MyTags);
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setPadding and setMargins take raw pixels, so the spacing is 10 px on every side
                // whatever the screen density.
                button.setPadding(10, 10, 10, 10);
                btnParams.setMargins(10, 10, 10, 10);
                button.setLayoutParams(btnParams);
                // The id and the view tag are both set to the list index. The click handler relies
                // on getId() being equal to the tag's position in tags.
                button.setId(i);
                button.setTag(i);
                button.setText(tags.get(i).label);
                // Only "1" draws the selected background; any other isClicked value draws the
                // plain one.
                if (tags.get(i).isClicked.equals("1")) {
                    button.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_clicked_search));
                } else {
                    button.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_search));
                }
                tagsContainer.addView(button);
                // The search button's look is recomputed from the current text for every button,
                // with the same result each time. The button is active when the text is empty or
                // has 3 or more characters. For example, "ab" gives grey. Only colours change
                // here; setEnabled is left as updateSearchButtonState set it.
                searchQuery = searchEditText.getText().toString();
                boolean enableSearchButton = searchQuery.length() >= 3 || searchQuery.equals("");
                if (enableSearchButton) {
                    searchButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    searchButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_search));
                } else {
                    searchButton.setTextColor(ContextCompat.getColor(this, R.color.grey));
                    searchButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_search_disabled));
                }
                button.setSoundEffectsEnabled(false);
                // Captured index of this button's tag; it equals button.getId() because both come
                // from i.
                final int tagIndex = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read again at tap time, so the tag search uses whatever is
                        // typed now rather than the text present when the buttons were built.
                        searchQuery = searchEditText.getText().toString();
                        boolean enableSearchButton = (searchQuery.length() >= 3 || searchQuery.equals(""));
                        if (enableSearchButton) {
                            searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.white));
                            searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search));
                            // The loop matches only when i equals the tapped id, so exactly one
                            // toggle happens. For example, with 3 tags and button 1 tapped, only i
                            // == 1 runs the toggle body.
                            selectedTagId = button.getId();
                            for (int i = 0; i < tags.size(); i++) {
                                if (selectedTagId == i) {
                                    // A tag at "0" becomes "1" and its id is added. Any other
                                    // value becomes "0" and its id is removed. Integer.valueOf
                                    // makes remove take an Object, so the list removes that id
                                    // instead of the element at that position.
                                    if (tags.get(tagIndex).isClicked.equals("0")) {
                                        selectedTagIds.add(button.getId());
                                        button.setSelected(true);
                                        button.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_clicked_search));
                                        tags.get(tagIndex).isClicked = "1";
                                    } else {
                                        selectedTagIds.remove(Integer.valueOf(button.getId()));
                                        button.setSelected(false);
                                        tags.get(tagIndex).isClicked = "0";
                                        button.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search));
                                    }
                                    // The tags are serialized again right after the toggle, so the
                                    // tagsJson that performSearch sends holds the new state.
                                    saveTagsJson();
                                }
                            }
                            // Set before performSearch so the request includes tagsJson, and so
                            // that the reply keeps the user's tag selection instead of replacing
                            // the list.
                            tagFilterActive = true;
                            performSearch();
                        } else {
                            searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.grey));
                            searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search_disabled));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.v("addTags", "" + e.getMessage());
        }
    }

    /**
     * Lowercases the stored language code and sets it as the locale of this activity's resources.
     * It uses setLocale on API 17 and later and the locale field before that. Only lookups done
     * after the call use the new locale.
     */
    public void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Sets the search button's enabled state and its look from the current text, and collapses
     * double spaces in the field. The button is enabled when the text is empty or has 3 or more
     * characters; one or two characters disable it. For example, "a  b" becomes "a b", which has 3
     * characters, so the button is enabled.
     */
    public void updateSearchButtonState() {
        searchQuery = searchEditText.getText().toString();
        if (searchQuery.contains("  ")) {
            // replaceAll makes a single pass without overlaps, so three spaces become two. For
            // example, "a   b" becomes "a  b". The setText below fires the TextWatcher, which
            // calls this method again until no double space is left.
            searchQuery = searchQuery.replaceAll("  ", " ");
            searchEditText.setText(searchQuery);
            // setText puts the cursor back at the start, so it is moved to the end to let the user
            // keep typing.
            searchEditText.setSelection(searchEditText.getText().length());
        }
        boolean enableSearchButton = searchQuery.length() >= 3 || searchQuery.equals("");
        // The empty query counts as enabled, but the button's click handler ignores an empty
        // query, so a tap then does nothing.
        searchButton.setEnabled(enableSearchButton);
        if (!enableSearchButton) {
            searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.grey));
            searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search_disabled));
        } else {
            searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.white));
            searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search));
        }
    }

    /**
     * Writes every tag as {tag_id, label, is_clicked}, the same keys onResponse reads, and stores
     * the array text in tagsJson. An empty tags list gives "[]". If put fails on one tag, the
     * partly filled object is still added, so the array keeps one entry per tag.
     */
    public void saveTagsJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < tags.size(); i++) {
            SearchTag tag = tags.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tag_id", tag.tagId);
                jsonObject.put("label", tag.label);
                jsonObject.put("is_clicked", tag.isClicked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        tagsJson = jsonArray.toString();
    }

    @Override
    public void onResponse(String action, int responseCode, String responseString) {
        if (action.equals(SearchServicesAndBundlesTask.searchServicesAndBundlesAction)) {
            try {
                if (responseCode == 200) {
                    // Cleared before the early returns, so a 200 reply with an empty body or
                    // without a status also empties the group list.
                    resultGroups.clear();
                    if (responseString.equals("")) {
                        return;
                    }
                    JSONObject responseObject = new JSONObject(responseString);
                    if (responseObject.isNull("status")) {
                        return;
                    }
                    String status = responseObject.getString("status");
                    // The header text and logo change only when the status differs from the
                    // previous reply and a "msg" object is present. For example, Success followed
                    // by Success keeps the first header.
                    if (!status.equals(lastStatus) && !responseObject.isNull("msg")) {
                        JSONObject msgObject = responseObject.getJSONObject("msg");
                        String name = msgObject.getString("name");
                        String subtitle = msgObject.getString("subtitle");
                        String logo = msgObject.getString("logo");
                        nameText.setText(name);
                        subtitleText.setText(subtitle);
                        MainActivity.imageLoader.displayImage(logo, ivyImage, MainActivity.imageOptions);
                    }
                    lastStatus = status;
                    // Only a search made without tags replaces the tag list. A tag-filtered reply
                    // leaves tags and their isClicked values as the user set them, even if the
                    // reply carries a tags array.
                    if (tagFilterActive == false) {
                        tags.clear();
                        if (!responseObject.isNull("tags")) {
                            JSONArray tagsArray = responseObject.getJSONArray("tags");
                            for (int i = 0; i < tagsArray.length(); i++) {
                                SearchTag tag = new SearchTag();
                                JSONObject tagObject = tagsArray.getJSONObject(i);
                                tag.tagId = tagObject.getString("tag_id");
                                tag.label = tagObject.getString("label");
                                tag.isClicked = tagObject.getString("is_clicked");
                                tags.add(tag);
                            }
                            tags.size();
                        }
                    }
                    // Each entry of "result" becomes one CategoryItem2 named by its label.
                    // "Movies", "Bundles" and "Live"/"Clips"/"Series"/"Plays" have their results
                    // parsed. An entry with any other label is still added, with only its label
                    // set here.
                    if (!responseObject.isNull("result")) {
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            Log.v("result.length", "" + i);
                            String label = resultArray.getJSONObject(i).getString("label");
                            CategoryItem2 category = new CategoryItem2();
                            category.category = label;
                            if (label.equals("Movies") && resultArray.length() > 0) {
                                JSONArray moviesArray = resultArray.getJSONObject(i).getJSONArray("results");
                                if (moviesArray != null && moviesArray.length() > 0) {
                                    // The three stores are opened once for the whole Movies group
                                    // and closed after its last movie.
                                    VideoDatabase videoDB = new VideoDatabase(this);
                                    ServiceDao serviceDao = new ServiceDao(this);
                                    PriceDatabase priceDB = new PriceDatabase(this);
                                    priceDB.open();
                                    serviceDao.open();
                                    videoDB.open();
                                    for (int j = 0; j < moviesArray.length(); j++) {
                                        JSONObject videoObject = moviesArray.getJSONObject(j);
                                        VideoItem videoItem = new VideoItem();
                                        // Keys read with getString are required: a missing one
                                        // throws JSONException. The movie loop has no per-item
                                        // catch, so such a throw ends handling of the whole reply
                                        // in the outer catch.
                                        videoItem.videoId = videoObject.getString("video_id");
                                        videoItem.videoName = videoObject.getString("video_name");
                                        videoItem.videoTitle = videoObject.getString("video_title");
                                        videoItem.videoDescription = videoObject.getString("video_description");
                                        videoItem.videoDuration = videoObject.getString("video_duration");
                                        videoItem.logo = videoObject.getString("logo");
                                        videoItem.price = videoObject.getString("video_price");
                                        videoItem.videoTrailer = videoObject.getString("video_trailer");
                                        videoItem.serviceId = videoObject.getString("service_id");
                                        videoItem.isTrailer = videoObject.getString("is_trailer");
                                        videoItem.status = videoObject.getString("status");
                                        videoItem.isHotNew = videoObject.getString("is_hotnew");
                                        videoItem.oldVideoPrice = videoObject.getString("old_video_price");
                                        videoItem.favId = videoObject.getString("fav_id");
                                        videoItem.isFav = videoObject.getString("is_fav");
                                        videoItem.logoBig = videoObject.getString("logo_big");
                                        videoItem.rating = videoObject.getString("rating");
                                        videoItem.duration = videoObject.getString("duration");
                                        // Optional keys are checked with isNull first, so when a
                                        // key is absent the field keeps its default.
                                        if (!videoObject.isNull("pk_id")) {
                                            videoItem.pkId = videoObject.getString("pk_id");
                                        }
                                        if (!videoObject.isNull("is_movie")) {
                                            videoItem.isMovie = videoObject.getString("is_movie");
                                        }
                                        if (!videoObject.isNull("is_bookmark")) {
                                            videoItem.isBookmark = videoObject.getString("is_bookmark");
                                        }
                                        if (!videoObject.isNull("meta_data")) {
                                            // meta_data arrives as a string that holds its own
                                            // JSON object. It is stored as is and also parsed to
                                            // fill the separate metadata fields.
                                            videoItem.metaData = videoObject.getString("meta_data");
                                            JSONObject metaJson = new JSONObject(videoItem.metaData);
                                            if (!metaJson.isNull("writers")) {
                                                videoItem.writers = metaJson.getString("writers");
                                                Log.v("writers", "" + videoItem.writers);
                                            }
                                            if (!metaJson.isNull("release_date")) {
                                                videoItem.releaseDate = metaJson.getString("release_date");
                                                Log.v("release_date", "" + videoItem.releaseDate);
                                            }
                                            if (!metaJson.isNull("cast")) {
                                                videoItem.cast = metaJson.getString("cast");
                                                Log.v("cast", "" + videoItem.cast);
                                            }
                                            if (!metaJson.isNull("genres")) {
                                                videoItem.genres = metaJson.getString("genres");
                                                Log.v("genres", "" + videoItem.genres);
                                            }
                                            if (!metaJson.isNull("vote_average")) {
                                                videoItem.voteAverage = metaJson.getString("vote_average");
                                                Log.v("vote_average", "" + videoItem.voteAverage);
                                            }
                                            if (!metaJson.isNull("directors")) {
                                                videoItem.directors = metaJson.getString("directors");
                                                Log.v("directors", "" + videoItem.directors);
                                            }
                                        }
                                        // Videos are keyed by videoId + "_" + serviceId; for
                                        // example, video "12" of service "7" looks up "12_7". A
                                        // video is inserted, marked fromSearch "1", only when that
                                        // key is absent. Existing rows are not updated.
                                        if (videoDB.getVideoById(videoItem.videoId + "_" + videoItem.serviceId) == null) {
                                            videoItem.fromSearch = "1";
                                            videoDB.insertVideo(videoItem);
                                        }
                                        // The required "info" object describes the service that
                                        // owns the movie. It is cached and priced in the same way
                                        // as the services in the Live/Clips/Series/Plays groups.
                                        JSONObject serviceObject = videoObject.getJSONObject("info");
                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceObject.getString("service_id");
                                        serviceItem.name = serviceObject.getString("service_name");
                                        serviceItem.description = serviceObject.getString("service_description");
                                        serviceItem.type = serviceObject.getString("service_type");
                                        serviceItem.logo = serviceObject.getString("logo");
                                        serviceItem.isPpm = serviceObject.getString("is_ppm");
                                        serviceItem.isPpv = serviceObject.getString("is_ppv");
                                        serviceItem.isFree = serviceObject.getString("is_free");
                                        serviceItem.status = serviceObject.getString("status");
                                        serviceItem.favId = serviceObject.getString("fav_id");
                                        serviceItem.isFav = serviceObject.getString("is_fav");
                                        serviceItem.logoBig = serviceObject.getString("logo_big");
                                        if (!serviceObject.isNull("service_price")) {
                                            serviceItem.servicePrice = serviceObject.getString("service_price");
                                        }
                                        if (!serviceObject.isNull("is_bookmark")) {
                                            serviceItem.isBookmark = serviceObject.getString("is_bookmark");
                                        }
                                        if (!serviceObject.isNull("radio_url")) {
                                            serviceItem.radioUrl = serviceObject.getString("radio_url");
                                        }
                                        if (!serviceObject.isNull("is_radio")) {
                                            serviceItem.isRadio = serviceObject.getString("is_radio");
                                        }
                                        serviceItem.link = "";
                                        serviceItem.isMovie = serviceObject.getString("is_movie");
                                        serviceItem.isOwnership = serviceObject.getString("is_ownership");
                                        serviceItem.isHotNew = serviceObject.getString("is_hotnew");
                                        serviceItem.isVideosParent = serviceObject.getString("is_videos_parent");
                                        serviceItem.serviceCategory = serviceObject.getString("service_categorie");
                                        if (!serviceObject.isNull("meta_data")) {
                                            serviceItem.metaData = serviceObject.getString("meta_data");
                                            JSONObject metaJson = new JSONObject(serviceItem.metaData);
                                            if (!metaJson.isNull("number_of_seasons")) {
                                                serviceItem.numberOfSeasons = metaJson.getString("number_of_seasons");
                                                Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                            }
                                            if (!metaJson.isNull("cast")) {
                                                serviceItem.cast = metaJson.getString("cast");
                                                Log.v("cast", "" + serviceItem.cast);
                                            }
                                            if (!metaJson.isNull("release_date")) {
                                                serviceItem.releaseDate = metaJson.getString("release_date");
                                                Log.v("release_date", "" + serviceItem.releaseDate);
                                            }
                                            if (!metaJson.isNull("created_by")) {
                                                serviceItem.createdBy = metaJson.getString("created_by");
                                                Log.v("created_by", "" + serviceItem.createdBy);
                                            }
                                            if (!metaJson.isNull("genres")) {
                                                serviceItem.genres = metaJson.getString("genres");
                                                Log.v("genres", "" + serviceItem.genres);
                                            }
                                            if (!metaJson.isNull("vote_average")) {
                                                serviceItem.voteAverage = metaJson.getString("vote_average");
                                                Log.v("vote_average", "" + serviceItem.voteAverage);
                                            }
                                        }
                                        // The service is inserted only when its id is unknown. A
                                        // stored service keeps its existing row and fromSearch
                                        // value.
                                        if (serviceDao.getServiceById(serviceItem.serviceId) == null) {
                                            serviceItem.fromSearch = "1";
                                            serviceDao.insertService(serviceItem);
                                            Log.v("From_Search profile video service live ", "if " + serviceItem.fromSearch);
                                        }
                                        // Prices are always replaced: all rows for the service are
                                        // deleted, then every price in the reply is inserted. For
                                        // example, 3 stored prices and 2 in the reply leave 2.
                                        JSONArray priceArray = serviceObject.getJSONArray("prices");
                                        priceDB.deletePricesForService(serviceItem.serviceId);
                                        for (int k = 0; k < priceArray.length(); k++) {
                                            JSONObject priceObject = priceArray.getJSONObject(k);
                                            ServicePrice priceItem = new ServicePrice();
                                            priceItem.serviceId = serviceItem.serviceId;
                                            priceItem.balance = priceObject.getString("balance");
                                            priceItem.duration = priceObject.getString("duration");
                                            priceItem.disconnectTime = priceObject.getString("disconnect_time");
                                            priceItem.planModel = priceObject.getString("plan_model");
                                            priceItem.oldBalance = priceObject.getString("old_balance");
                                            priceItem.isRenew = priceObject.getString("is_renew");
                                            priceItem.oneTime = priceObject.getString("one_time");
                                            priceItem.id = priceObject.getString("id");
                                            priceDB.insertPrice(priceItem);
                                        }
                                        // The trailer object is optional. When present it is
                                        // parsed like the movie and cached under the same key
                                        // rule, but it is never added to the result list.
                                        if (!videoObject.isNull("trailer")) {
                                            JSONObject trailerObject = videoObject.getJSONObject("trailer");
                                            VideoItem trailerItem = new VideoItem();
                                            trailerItem.videoId = trailerObject.getString("video_id");
                                            trailerItem.videoName = trailerObject.getString("video_name");
                                            trailerItem.videoTitle = trailerObject.getString("video_title");
                                            trailerItem.videoDescription = trailerObject.getString("video_description");
                                            trailerItem.videoDuration = trailerObject.getString("video_duration");
                                            trailerItem.logo = trailerObject.getString("logo");
                                            trailerItem.price = trailerObject.getString("video_price");
                                            trailerItem.videoTrailer = trailerObject.getString("video_trailer");
                                            trailerItem.isTrailer = trailerObject.getString("is_trailer");
                                            trailerItem.status = trailerObject.getString("status");
                                            trailerItem.isHotNew = trailerObject.getString("is_hotnew");
                                            trailerItem.oldVideoPrice = trailerObject.getString("old_video_price");
                                            trailerItem.favId = trailerObject.getString("fav_id");
                                            trailerItem.isFav = trailerObject.getString("is_fav");
                                            trailerItem.logoBig = trailerObject.getString("logo_big");
                                            trailerItem.rating = trailerObject.getString("rating");
                                            trailerItem.duration = trailerObject.getString("duration");
                                            if (!trailerObject.isNull("pk_id")) {
                                                trailerItem.pkId = trailerObject.getString("pk_id");
                                            }
                                            if (!trailerObject.isNull("is_movie")) {
                                                trailerItem.isMovie = trailerObject.getString("is_movie");
                                            }
                                            if (!trailerObject.isNull("is_bookmark")) {
                                                trailerItem.isBookmark = trailerObject.getString("is_bookmark");
                                            }
                                            Log.v("vid.logo_big search", "" + videoItem.logoBig);
                                            if (!trailerObject.isNull("meta_data")) {
                                                trailerItem.metaData = trailerObject.getString("meta_data");
                                                JSONObject metaJson = new JSONObject(trailerItem.metaData);
                                                if (!metaJson.isNull("writers")) {
                                                    trailerItem.writers = metaJson.getString("writers");
                                                    Log.v("writers", "" + trailerItem.writers);
                                                }
                                                if (!metaJson.isNull("release_date")) {
                                                    trailerItem.releaseDate = metaJson.getString("release_date");
                                                    Log.v("release_date", "" + trailerItem.releaseDate);
                                                }
                                                if (!metaJson.isNull("cast")) {
                                                    trailerItem.cast = metaJson.getString("cast");
                                                    Log.v("cast", "" + trailerItem.cast);
                                                }
                                                if (!metaJson.isNull("genres")) {
                                                    trailerItem.genres = metaJson.getString("genres");
                                                    Log.v("genres", "" + trailerItem.genres);
                                                }
                                                if (!metaJson.isNull("vote_average")) {
                                                    trailerItem.voteAverage = metaJson.getString("vote_average");
                                                    Log.v("vote_average", "" + trailerItem.voteAverage);
                                                }
                                                if (!metaJson.isNull("directors")) {
                                                    trailerItem.directors = metaJson.getString("directors");
                                                    Log.v("directors", "" + trailerItem.directors);
                                                }
                                            }
                                            if (videoDB.getVideoById(trailerItem.videoId + "_" + trailerItem.serviceId) == null) {
                                                trailerItem.fromSearch = "1";
                                                videoDB.insertVideo(trailerItem);
                                            }
                                        }
                                        // Every movie is cached, but only entries whose is_trailer
                                        // is "0" appear in the Movies group. For example, an entry
                                        // with is_trailer "1" is stored but not listed.
                                        ResultItem result = new ResultItem();
                                        result.videoId = videoItem.videoId;
                                        result.title = videoItem.videoTitle;
                                        result.logo = videoItem.logo;
                                        result.status = videoItem.status;
                                        result.isHotNew = videoItem.isHotNew;
                                        result.serviceId = videoItem.serviceId;
                                        result.duration = videoItem.videoDuration;
                                        result.category = label;
                                        if (videoItem.isTrailer.equals("0")) {
                                            category.results.add(result);
                                        }
                                    }
                                    priceDB.close();
                                    serviceDao.close();
                                    videoDB.close();
                                }
                            } else if (label.equals("Bundles") && resultArray.length() > 0) {
                                JSONArray bundlesArray = resultArray.getJSONObject(i).getJSONArray("results");
                                if (bundlesArray != null && bundlesArray.length() > 0) {
                                    BundleDao bundleDb = new BundleDao(this);
                                    BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
                                    bundleDb.open();
                                    bundlePriceDao.open();
                                    for (int j = 0; j < bundlesArray.length(); j++) {
                                        try {
                                            BundleItem item = new BundleItem();
                                            item.bundleId = bundlesArray.getJSONObject(j).getString("bundle_id");
                                            item.name = bundlesArray.getJSONObject(j).getString("bundle_name");
                                            item.description = bundlesArray.getJSONObject(j).getString("bundle_description");
                                            item.logo = bundlesArray.getJSONObject(j).getString("logo");
                                            item.status = bundlesArray.getJSONObject(j).getString("status");
                                            item.isHotNew = bundlesArray.getJSONObject(j).getString("is_hotnew");
                                            item.logoBig = bundlesArray.getJSONObject(j).getString("logo_big");
                                            item.isApproved = bundlesArray.getJSONObject(j).getString("is_approved");
                                            // A bundle is saved, marked fromSearch "1", only when
                                            // its id is not stored yet.
                                            BundleItem existingItem = bundleDb.getBundleById(item.bundleId);
                                            if (existingItem == null) {
                                                item.fromSearch = "1";
                                                bundleDb.saveBundle(item);
                                            }
                                            ResultItem result = new ResultItem();
                                            result.bundleId = item.bundleId;
                                            result.title = item.name;
                                            result.logo = item.logo;
                                            result.status = item.status;
                                            result.isHotNew = item.isHotNew;
                                            result.category = label;
                                            // The result is added before the prices are parsed, so
                                            // a failure while reading the prices still leaves the
                                            // bundle listed.
                                            category.results.add(result);
                                            JSONArray priceArray = bundlesArray.getJSONObject(j).getJSONArray("prices");
                                            // Bundle prices are replaced rather than merged.
                                            // double_play is optional and is copied only when
                                            // present.
                                            bundlePriceDao.deleteByBundle(item.bundleId);
                                            for (int k = 0; k < priceArray.length(); k++) {
                                                BundlePrice bItem = new BundlePrice();
                                                bItem.balance = priceArray.getJSONObject(k).getString("balance");
                                                bItem.duration = priceArray.getJSONObject(k).getString("duration");
                                                bItem.disconnectTime = priceArray.getJSONObject(k).getString("disconnect_time");
                                                bItem.planModel = priceArray.getJSONObject(k).getString("plan_model");
                                                bItem.oldBalance = priceArray.getJSONObject(k).getString("old_balance");
                                                bItem.isRenew = priceArray.getJSONObject(k).getString("is_renew");
                                                bItem.oneTime = priceArray.getJSONObject(k).getString("one_time");
                                                bItem.id = priceArray.getJSONObject(k).getString("id");
                                                if (!priceArray.getJSONObject(k).isNull("double_play")) {
                                                    bItem.doublePlay = priceArray.getJSONObject(k).getString("double_play");
                                                }
                                                bItem.bundleId = item.bundleId;
                                                bundlePriceDao.insert(bItem);
                                            }
                                        } catch (Exception e) {
                                            Log.v("SearchAvailableBundles onTask", e.getMessage());
                                        }
                                    }
                                    bundlePriceDao.close();
                                    bundleDb.close();
                                }
                            } else if (label.equals("Live") || label.equals("Clips") || label.equals("Series") || label.equals("Plays")) {
                                // these categories carry lists of live and vod services
                                ServiceDao serviceDao = new ServiceDao(this);
                                // These stores are opened even when the results array is empty,
                                // and closed after the loop.
                                PriceDatabase priceDB = new PriceDatabase(this);
                                priceDB.open();
                                serviceDao.open();
                                JSONArray servicesArray = resultArray.getJSONObject(i).getJSONArray("results");
                                if (servicesArray != null && servicesArray.length() > 0) {
                                    for (int j = 0; j < servicesArray.length(); j++) {
                                        try {
                                            JSONObject serviceObject = servicesArray.getJSONObject(j);
                                            // Only service types "live" and "vod" are handled.
                                            // Both branches read the same fields, and any other
                                            // type is skipped without adding a result.
                                            String serviceType = serviceObject.getString("service_type");
                                            if (serviceType.equals("live")) {
                                                ServiceItem item = new ServiceItem();
                                                item.serviceId = serviceObject.getString("service_id");
                                                item.name = serviceObject.getString("service_name");
                                                item.description = serviceObject.getString("service_description");
                                                item.type = serviceObject.getString("service_type");
                                                item.logo = serviceObject.getString("logo");
                                                item.isPpm = serviceObject.getString("is_ppm");
                                                item.isPpv = serviceObject.getString("is_ppv");
                                                item.isFree = serviceObject.getString("is_free");
                                                item.status = serviceObject.getString("status");
                                                item.favId = serviceObject.getString("fav_id");
                                                item.isFav = serviceObject.getString("is_fav");
                                                item.logoBig = serviceObject.getString("logo_big");
                                                if (!serviceObject.isNull("service_price")) {
                                                    item.servicePrice = serviceObject.getString("service_price");
                                                }
                                                if (!serviceObject.isNull("is_bookmark")) {
                                                    item.isBookmark = serviceObject.getString("is_bookmark");
                                                }
                                                if (!serviceObject.isNull("radio_url")) {
                                                    item.radioUrl = serviceObject.getString("radio_url");
                                                }
                                                if (!serviceObject.isNull("is_radio")) {
                                                    item.isRadio = serviceObject.getString("is_radio");
                                                }
                                                item.link = "";
                                                item.isMovie = serviceObject.getString("is_movie");
                                                item.isOwnership = serviceObject.getString("is_ownership");
                                                item.isHotNew = serviceObject.getString("is_hotnew");
                                                item.isVideosParent = serviceObject.getString("is_videos_parent");
                                                item.serviceCategory = serviceObject.getString("service_categorie");
                                                if (!serviceObject.isNull("meta_data")) {
                                                    item.metaData = serviceObject.getString("meta_data");
                                                    JSONObject metaJson = new JSONObject(item.metaData);
                                                    if (!metaJson.isNull("number_of_seasons")) {
                                                        item.numberOfSeasons = metaJson.getString("number_of_seasons");
                                                        Log.v("number_of_seasons", "" + item.numberOfSeasons);
                                                    }
                                                    if (!metaJson.isNull("cast")) {
                                                        item.cast = metaJson.getString("cast");
                                                        Log.v("cast", "" + item.cast);
                                                    }
                                                    if (!metaJson.isNull("release_date")) {
                                                        item.releaseDate = metaJson.getString("release_date");
                                                        Log.v("release_date", "" + item.releaseDate);
                                                    }
                                                    if (!metaJson.isNull("created_by")) {
                                                        item.createdBy = metaJson.getString("created_by");
                                                        Log.v("created_by", "" + item.createdBy);
                                                    }
                                                    if (!metaJson.isNull("genres")) {
                                                        item.genres = metaJson.getString("genres");
                                                        Log.v("genres", "" + item.genres);
                                                    }
                                                    if (!metaJson.isNull("vote_average")) {
                                                        item.voteAverage = metaJson.getString("vote_average");
                                                        Log.v("vote_average", "" + item.voteAverage);
                                                    }
                                                }
                                                // The service is inserted only when its id is
                                                // unknown; a service already stored is left as it
                                                // is.
                                                ServiceItem dbItem = serviceDao.getServiceById(item.serviceId);
                                                if (dbItem == null) {
                                                    item.fromSearch = "1";
                                                    serviceDao.insertService(item);
                                                }
                                                ResultItem result = new ResultItem();
                                                result.serviceId = item.serviceId;
                                                result.title = item.name;
                                                result.logo = item.logo;
                                                result.status = item.status;
                                                result.isHotNew = item.isHotNew;
                                                result.category = label;
                                                // detailsType takes the service's is_videos_parent
                                                // value, for CategoryAdapter to use.
                                                result.detailsType = item.isVideosParent;
                                                category.results.add(result);
                                                JSONArray priceArray = serviceObject.getJSONArray("prices");
                                                // Prices for this service are deleted and then
                                                // rewritten from the reply, so they match the latest
                                                // search.
                                                priceDB.deletePricesForService(item.serviceId);
                                                for (int k = 0; k < priceArray.length(); k++) {
                                                    JSONObject priceObject = priceArray.getJSONObject(k);
                                                    ServicePrice priceItem = new ServicePrice();
                                                    priceItem.serviceId = item.serviceId;
                                                    priceItem.balance = priceObject.getString("balance");
                                                    priceItem.duration = priceObject.getString("duration");
                                                    priceItem.disconnectTime = priceObject.getString("disconnect_time");
                                                    priceItem.planModel = priceObject.getString("plan_model");
                                                    priceItem.oldBalance = priceObject.getString("old_balance");
                                                    priceItem.isRenew = priceObject.getString("is_renew");
                                                    priceItem.oneTime = priceObject.getString("one_time");
                                                    priceItem.id = priceObject.getString("id");
                                                    priceDB.insertPrice(priceItem);
                                                }
                                            } else if (serviceObject.getString("service_type").equals("vod")) {
                                                ServiceItem item = new ServiceItem();
                                                item.serviceId = serviceObject.getString("service_id");
                                                item.name = serviceObject.getString("service_name");
                                                item.description = serviceObject.getString("service_description");
                                                item.type = serviceObject.getString("service_type");
                                                item.logo = serviceObject.getString("logo");
                                                item.isPpm = serviceObject.getString("is_ppm");
                                                item.isPpv = serviceObject.getString("is_ppv");
                                                item.isFree = serviceObject.getString("is_free");
                                                item.status = serviceObject.getString("status");
                                                item.favId = serviceObject.getString("fav_id");
                                                item.isFav = serviceObject.getString("is_fav");
                                                item.logoBig = serviceObject.getString("logo_big");
                                                if (!serviceObject.isNull("service_price")) {
                                                    item.servicePrice = serviceObject.getString("service_price");
                                                }
                                                if (!serviceObject.isNull("is_bookmark")) {
                                                    item.isBookmark = serviceObject.getString("is_bookmark");
                                                }
                                                if (!serviceObject.isNull("radio_url")) {
                                                    item.radioUrl = serviceObject.getString("radio_url");
                                                }
                                                if (!serviceObject.isNull("is_radio")) {
                                                    item.isRadio = serviceObject.getString("is_radio");
                                                }
                                                item.link = "";
                                                item.isMovie = serviceObject.getString("is_movie");
                                                item.isOwnership = serviceObject.getString("is_ownership");
                                                item.isHotNew = serviceObject.getString("is_hotnew");
                                                item.isVideosParent = serviceObject.getString("is_videos_parent");
                                                item.serviceCategory = serviceObject.getString("service_categorie");
                                                if (!serviceObject.isNull("meta_data")) {
                                                    item.metaData = serviceObject.getString("meta_data");
                                                    JSONObject metaJson = new JSONObject(item.metaData);
                                                    if (!metaJson.isNull("number_of_seasons")) {
                                                        item.numberOfSeasons = metaJson.getString("number_of_seasons");
                                                        Log.v("number_of_seasons", "" + item.numberOfSeasons);
                                                    }
                                                    if (!metaJson.isNull("cast")) {
                                                        item.cast = metaJson.getString("cast");
                                                        Log.v("cast", "" + item.cast);
                                                    }
                                                    if (!metaJson.isNull("release_date")) {
                                                        item.releaseDate = metaJson.getString("release_date");
                                                        Log.v("release_date", "" + item.releaseDate);
                                                    }
                                                    if (!metaJson.isNull("created_by")) {
                                                        item.createdBy = metaJson.getString("created_by");
                                                        Log.v("created_by", "" + item.createdBy);
                                                    }
                                                    if (!metaJson.isNull("genres")) {
                                                        item.genres = metaJson.getString("genres");
                                                        Log.v("genres", "" + item.genres);
                                                    }
                                                    if (!metaJson.isNull("vote_average")) {
                                                        item.voteAverage = metaJson.getString("vote_average");
                                                        Log.v("vote_average", "" + item.voteAverage);
                                                    }
                                                }
                                                // Same rule as for live services: insert with
                                                // fromSearch "1" only when the id is not stored.
                                                ServiceItem dbItem = serviceDao.getServiceById(item.serviceId);
                                                if (dbItem == null) {
                                                    item.fromSearch = "1";
                                                    serviceDao.insertService(item);
                                                }
                                                ResultItem result = new ResultItem();
                                                result.serviceId = item.serviceId;
                                                result.title = item.name;
                                                result.logo = item.logo;
                                                result.status = item.status;
                                                result.isHotNew = item.isHotNew;
                                                result.category = label;
                                                result.detailsType = item.isVideosParent;
                                                category.results.add(result);
                                                // The result row is already added, so a price
                                                // parsing failure is logged but leaves the service
                                                // listed.
                                                JSONArray priceArray = serviceObject.getJSONArray("prices");
                                                priceDB.deletePricesForService(item.serviceId);
                                                for (int k = 0; k < priceArray.length(); k++) {
                                                    JSONObject priceObject = priceArray.getJSONObject(k);
                                                    ServicePrice priceItem = new ServicePrice();
                                                    priceItem.serviceId = item.serviceId;
                                                    priceItem.balance = priceObject.getString("balance");
                                                    priceItem.duration = priceObject.getString("duration");
                                                    priceItem.disconnectTime = priceObject.getString("disconnect_time");
                                                    priceItem.planModel = priceObject.getString("plan_model");
                                                    priceItem.oldBalance = priceObject.getString("old_balance");
                                                    priceItem.isRenew = priceObject.getString("is_renew");
                                                    priceItem.oneTime = priceObject.getString("one_time");
                                                    priceItem.id = priceObject.getString("id");
                                                    priceDB.insertPrice(priceItem);
                                                }
                                            }
                                        } catch (Exception err_db) {
                                            Log.v("SQLITE INSERT SERVICES", err_db.getMessage());
                                        }
                                    }
                                }
                                priceDB.close();
                                serviceDao.close();
                            }
                            // The group is added even when it has no results, for example a Movies
                            // entry with an empty results array.
                            resultGroups.add(category);
                        }
                    }
                    // slideUpAnim holds the fade_out animation and slideDownAnim holds fade_in.
                    try {
                        Animation slideUpAnim = AnimationUtils.loadAnimation(SearchNewActivity.this, R.anim.fade_out);
                        Animation slideDownAnim = AnimationUtils.loadAnimation(SearchNewActivity.this, R.anim.fade_in);
                        // Only "Success" and "Failed" change the screen. Any other status leaves
                        // groups parsed but not shown, and the adapter is not notified.
                        if (status.equals("Success")) {
                            // The welcome picture is hidden only on the first reply that finds it
                            // visible. Later replies skip this step.
                            if (welcomeImage.getVisibility() == View.VISIBLE) {
                                welcomeImage.setVisibility(View.GONE);
                                welcomeImage.startAnimation(slideUpAnim);
                            }
                            // For an untagged search the header and the tag row come back, the tag
                            // strip scrolls to its start, and the freshly parsed tags are
                            // serialized and drawn before the adapter refreshes.
                            if (!tagFilterActive) {
                                // a Failed search hid the header and the tag row
                                ivyLayout.setVisibility(View.VISIBLE);
                                tagsRowLayout.setVisibility(View.VISIBLE);
                                tagsScrollView.scrollTo(0, 0);
                                ivyLayout.startAnimation(slideDownAnim);
                                tagsRowLayout.startAnimation(slideDownAnim);
                                searchHeaderLayout.startAnimation(slideDownAnim);
                                searchLayout.startAnimation(slideDownAnim);
                                // tagsJson is rebuilt from the new tags so the next tag tap starts
                                // from this reply's selection states.
                                saveTagsJson();
                                renderTags();
                                resultsAdapter.notifyDataSetChanged();
                            } else {
                                searchLayout.startAnimation(slideDownAnim);
                                resultsAdapter.notifyDataSetChanged();
                                // Reset so that the next reply, unless another tag is tapped
                                // first, is treated as a new search and may replace the tags.
                                tagFilterActive = false;
                            }
                            resultsRecycler.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                        }
                        // A Failed reply hides the tag row and the header, then lists local
                        // services through showProposals, which also hides the results.
                        if (status.equals("Failed")) {
                            if (welcomeImage.getVisibility() == View.VISIBLE) {
                                welcomeImage.setVisibility(View.GONE);
                                welcomeImage.startAnimation(slideUpAnim);
                            }
                            tagsRowLayout.setVisibility(View.GONE);
                            ivyLayout.setVisibility(View.GONE);
                            showProposals();
                        }
                    } catch (Exception e) {
                        Log.v("Exception", e.getMessage());
                    }
                } else if (responseCode == 204) {
                    Log.v("Error", "204");
                } else if (responseCode == 401) {
                    // 401 shows the logout dialog, 400 and 500 show the server-issue dialog, and
                    // any other code shows the generic error dialog.
                    AppDialogs.showLogoutDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 400 || responseCode == 500) {
                    AppDialogs.showErrorDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showGenericErrorDialog(this);
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2210) {
            updateSearchButtonState();
            if (resultCode == 200) {
                tagFilterActive = false;
                resultsRecycler.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);
                Log.v("onActivityResult Search", "1");
                performSearch();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_new_activity);
        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        String countryName = preferences.getString(AppConfig.CountryNameKey, "");
        // country holds the stored country name, with an empty string when none is saved.
        country = countryName;
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        ivyImageUrl = preferences.getString(AppConfig.IvyUrlKey, "");
        String languages = preferences.getString(AppConfig.LanguagesKey, "");
        setLocale(languages);
        setTitle(getResources().getString(R.string.search));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, 2131231061));
        // The toolbar arrow goes back. If onBackPressed throws, the activity is finished instead.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    finish();
                    Log.v("Toolbar EX", "" + e.getMessage());
                }
            }
        });
        searchEditText = findViewById(R.id.search_editText);
        searchButton = findViewById(R.id.search_button);
        ivyLayout = findViewById(R.id.relative_ivy);
        tagsRowLayout = findViewById(R.id.horizontalscrolview_linearlayout);
        searchLayout = findViewById(R.id.search_linearlayoutd);
        searchHeaderLayout = findViewById(R.id.search_linearlayout);
        tagsScrollView = findViewById(R.id.horizontalscrollview);
        tagsContainer = findViewById(R.id.gallery);
        nameText = findViewById(R.id.name);
        subtitleText = findViewById(R.id.subtitle);
        welcomeImage = findViewById(R.id.ivy_welcome_image);
        Log.v("IvyImage", "" + ivyImageUrl);
        // The welcome picture loads from the URL saved in preferences. It stays visible until the
        // first Success or Failed reply hides it.
        MainActivity.imageLoader.displayImage(ivyImageUrl, welcomeImage, MainActivity.imageOptions);
        ivyImage = findViewById(R.id.ivy_image);
        resultsRecycler = findViewById(R.id.expandableListView);
        mayAlsoLikeTitle = findViewById(R.id.may_also_like_text);
        mayAlsoLikeLayout = findViewById(R.id.may_also_like);
        noContentLayout = findViewById(R.id.no_content_linear_layout);
        // Hidden at start, so neither the no-content layout nor any results show before the first
        // search.
        noContentLayout.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(layoutManager);
        // The adapter gets the resultGroups list itself, so onResponse only needs
        // notifyDataSetChanged after refilling it.
        resultsAdapter = new CategoryAdapter(resultGroups, this);
        resultsRecycler.setAdapter(resultsAdapter);
        // With the field still empty this leaves the button enabled, so the first click does
        // nothing until text is typed.
        updateSearchButtonState();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text that starts with a space clears the whole field. For example, a first
                // typed " " becomes "". A pasted " abc" is also cleared in full.
                if (s.toString().startsWith(" ")) {
                    searchEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the edits made by setText, so the double-space
                // cleanup and the button state keep up with the field.
                updateSearchButtonState();
            }
        });
        searchEditText.requestFocus();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored for empty text. For one or two characters the button is
                // disabled by updateSearchButtonState, so such a query cannot reach here.
                tagFilterActive = false;
                searchQuery = searchEditText.getText().toString();
                if (!searchQuery.equals("")) {
                    performSearch();
                }
            }
        });
        searchEditText.setSoundEffectsEnabled(false);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enableSearchButton;
                // The keyboard search key applies the same rule of empty text or 3 or more
                // characters, returning true to consume the action. Other actions return false so
                // the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchQuery = searchEditText.getText().toString();
                    enableSearchButton = searchQuery.length() >= 3 || searchQuery.equals("");
                    if (!enableSearchButton) {
                        searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.grey));
                        searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search_disabled));
                    } else {
                        searchButton.setTextColor(ContextCompat.getColor(SearchNewActivity.this, R.color.white));
                        searchButton.setBackground(ContextCompat.getDrawable(SearchNewActivity.this, R.drawable.rounded_button_search));
                    }
                    tagFilterActive = false;
                    // A search runs only for non-empty text of at least 3 characters. For example,
                    // "ab" only greys the button.
                    if (!searchQuery.equals("") && enableSearchButton) {
                        performSearch();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        String languages = preferences.getString(AppConfig.LanguagesKey, "");
        setLocale(languages);
    }
}
