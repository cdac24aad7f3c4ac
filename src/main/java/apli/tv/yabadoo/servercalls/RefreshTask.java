/*
 * Posts a form-encoded request with either device identity or the stored auth value to the
 * bootstrap endpoint, then turns the JSON reply into shared-preference values and freshly rebuilt
 * local tables for services, prices, videos, categories, events, playlist channels and VOD
 * packages. doInBackground does all network and storage work on a background thread and leaves the
 * status code and raw body in fields. onPostExecute then passes those fields to the
 * ResponseListener on the main thread. The first execute argument picks which kind of VOD service
 * is replaced and the second is the language sent to the server. A reply holding "url" stores only
 * version data and skips the content tables.
 */
package apli.tv.yabadoo.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.CategoryDao;
import apli.tv.yabadoo.database.CategoryServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import models.CategoryIdItem;
import models.CategoryItem;
import models.EventItem;
import models.FavoriteEntry;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

/**
 * The generic types mean execute takes String arguments, publishes no progress and produces no
 * result value; the outcome travels through the statusCode, responseBody and failed fields
 * instead.
 */
public class RefreshTask extends AsyncTask<String,Void,Void> {

    /**
     * Used to open preferences, to construct every DAO and database helper, and as the argument to
     * the AppDialogs helpers.
     */
    Context context;
    /**
     * Receives TAG, statusCode and responseBody in onPostExecute, on every run including failed
     * ones.
     */
    ResponseListener callback;
    /**
     * Read for auth, the API base URL, is_test, country, operator and msisdn, and written with the
     * values parsed from the reply.
     */
    SharedPreferences prefs;
    /**
     * Passed as the first callback argument so a listener shared by several tasks can tell which
     * one answered.
     */
    public static String TAG="VODPullToRefresh";
    /**
     * Stays "" when no body was read, for example when the connection itself throws, so the
     * listener then gets an empty string.
     */
    String responseBody="";
    /**
     * Stays 0 until getResponseCode returns, so 0 in the callback means no HTTP status was ever
     * received.
     */
    int   statusCode=0;
    /**
     * Set only by the outermost catch; failures inside the per-item loops are logged and skipped
     * without touching it, and it is not passed to the callback, so a listener must read it from
     * the task.
     */
    public boolean failed=false;

    /**
     * Preferences are opened here rather than in the background, so the context must be non-null
     * when the task is created.
     */
    public RefreshTask(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
        prefs = context.getSharedPreferences( AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            String packageType=params[0];
            // A LinkedHashMap keeps insertion order, so the encoded body lists the fields in the
            // order they are put, starting with is_login.
            Map<String,String> params2 = new LinkedHashMap<>();
            // An empty auth value means no session has been stored yet and selects the
            // device-identity branch below.
            String auth = prefs.getString("auth", "");
            // String concatenation turns a null versionName into the text "null", so appversion
            // itself is never null here.
            String appversion="" +  AppDialogs.getPackageInfo(context).versionName;
            String osversion= Build.VERSION.RELEASE;
            if (appversion == null){
                appversion=""+ AppDialogs.getPackageInfo(context).versionName;
            }
            Log.v("app version", ""+appversion);
            // The stored base URL and the endpoint path are joined by plain concatenation; a
            // result that is not a valid URL makes new URL throw, which the outer catch turns into
            // failed.
            String apiUrl = prefs.getString(AppConfig.ApiUrlKey, "");
            String endpointPath = AppConfig.BootstrapEndpointPath;
            URL url = new URL(apiUrl + endpointPath);
            // Every request built here sends is_login as "0", whichever branch runs afterwards.
            params2.put("is_login","0");
            if (auth.equals("")) {
                String username = "";
                // If the lookup throws, username stays "" and the empty value is still sent as
                // both username and device_id.
                try {
                    username = AppDialogs.getMacAddress("wlan0");
                } catch (Exception e) {
                    Log.v("get device id", e.getMessage());
                }
                params2.put("language", params[1]);
                Log.v("language", "" + params[1]);
                params2.put("username", username);
                // The same value is sent as both username and device_id.
                params2.put("device_id", username);
                params2.put("device_type", "Mobile");
                params2.put("device_version", appversion);
                params2.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                Log.v("username", "" + username);
                Log.v("device id", "" + username);
                Log.v("type", "Mobile");
                Log.v("version number", "" + appversion);
                Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
            } else {
                // The two auth branches differ only in the version key: with the flag "1" the
                // version goes out as device_appversion, otherwise as device_version; the same
                // flag later decides whether a balance is read from the reply.
                if (AppConfig.CountryIndexFlag.equals("1")) {
                    params2.put("language", params[1]);
                    Log.v("auth language", "" + params[1]);
                    params2.put("auth", auth);
                    params2.put("device_appversion", appversion);
                    Log.v("device version in", "" + appversion);
                    params2.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                } else {
                    params2.put("language", params[1]);
                    Log.v("auth language", "" + params[1]);
                    params2.put("auth", auth);
                    params2.put("device_version", appversion);
                    Log.v("device version", "" + appversion);
                    params2.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                    Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                }
                }
                // Builds the body as application/x-www-form-urlencoded: each key and value is
                // URL-encoded in UTF-8 and pairs are joined with '&'. For example language "en"
                // and auth "a b" give "is_login=0&language=en&auth=a+b&...", since URLEncoder
                // writes a space as '+'.
                StringBuilder postDataContent = new StringBuilder();
                for (Map.Entry<String, String> entry : params2.entrySet()) {
                    if (postDataContent.length() != 0) {
                        postDataContent.append('&');
                    }
                    postDataContent.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postDataContent.append('=');
                    postDataContent.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                byte[] p = postDataContent.toString().getBytes("UTF-8");

            urlConnection = (HttpURLConnection) url.openConnection();
            // The same interval bounds both establishing the connection and each read; a timeout
            // throws and ends in the outer catch.
            urlConnection.setConnectTimeout(AppConfig.LongIntervalMs);
            urlConnection.setReadTimeout(AppConfig.LongIntervalMs);
            urlConnection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, which is what lets the request carry
            // the encoded body as a POST.
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            os.write(p);
            urlConnection.connect();
            // Reading the response code sends the request if it has not gone out yet and blocks
            // until the status line arrives.
            statusCode = urlConnection.getResponseCode();
            StringBuffer buffer = new StringBuffer();
            InputStream responseStream =null;
            // For any status other than 200 the error stream is read instead, so the server's
            // error text still reaches the callback through responseBody.
            if(statusCode==200)
                responseStream= new BufferedInputStream(urlConnection.getInputStream());
            else
                responseStream= new BufferedInputStream(urlConnection.getErrorStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            String line ="";
            // readLine drops line breaks, so the stored body is all lines joined with no
            // separator, which JSON parsing tolerates because newlines are only whitespace there.
            while ((line=br.readLine()) != null) {
                buffer.append(line );
            }
            responseBody = buffer.toString();
            Log.v("status", "status: " + statusCode);

            // Only a 200 with a non-empty body is parsed; every other outcome skips all storage
            // and just hands status and body to the callback.
            if (statusCode==200 && !responseBody.equals("")) {
                JSONObject json = new JSONObject(responseBody);
                // The status key only has to be present and non-null; its value is never compared,
                // and a reply without it stores nothing.
                if (!json.isNull("status")) {
                // A non-null "url" marks a version reply: version and url are stored and the
                // session, service and content sections are skipped entirely.
                if (!json.isNull("url")) {
                    SharedPreferences.Editor editorprefs = prefs.edit();
                    editorprefs.putString(AppConfig.MobileVersionKey, json.getString("version"));
                    editorprefs.putString(AppConfig.MobileUrlKey, json.getString("url"));
                    editorprefs.putString("k", "k");
                    editorprefs.apply();
                } else {
                    // Each getString here throws if its key is missing; that jumps to the outer
                    // catch before editor.apply runs, so none of the pending preference edits are
                    // saved.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("auth", json.getString("auth"));
                    editor.putString("user", json.getString("user"));
                    Log.v("user", "" + json.getString("user"));
                    editor.putString("msisdn", json.getString("msisdn"));
                    Log.v("msisdn sharedpref",json.getString("msisdn"));
                    editor.putString("bundles_interval", json.getString("bundles_interval"));
                    Log.v("bundles_interval", ""+json.getString("bundles_interval"));
                    editor.putString("services_interval", json.getString("services_interval"));
                    Log.v("services_interval", ""+json.getString("services_interval"));
                    editor.putString("refresh_interval", json.getString("refresh_interval"));
                    Log.v("refresh_interval", ""+json.getString("refresh_interval"));
                    // getInt accepts a JSON number or a numeric string, and the balance is stored
                    // as its decimal text, e.g. 150 becomes "150".
                    if (!AppConfig.CountryIndexFlag.equals("1")) {
                        editor.putString("balance",String.valueOf(json.getInt("user_balance")));
                        Log.v("user_balance", ""+json.getString("user_balance"));
                    }
                    // When modules is present its first four keys are required and a missing one
                    // aborts the whole parse; the later module keys are optional and keep their
                    // earlier stored values when absent.
                    if (!json.isNull("modules")) {
                        JSONObject modules = json.getJSONObject("modules");
                        String vodPackages=modules.getString("VOD_Packages");
                        editor.putString(AppConfig.VodPackagesName,vodPackages);
                        Log.v("VOD_Packages", ""+vodPackages);
                        String multilayerServices=modules.getString("Multilayer_Services");
                        editor.putString(AppConfig.MultilayerServicesName,multilayerServices);
                        Log.v("Multilayer_Services", ""+multilayerServices);
                        String liveChannelPreview=modules.getString("Preview_Live_Channel");
                        editor.putString(AppConfig.LiveChannelPreviewName,liveChannelPreview);
                        Log.v("Preview_Live_Channel", ""+liveChannelPreview);
                        String vodPreview=modules.getString("Preview_Vod");
                        editor.putString(AppConfig.VodPreviewName,vodPreview);
                        Log.v("Preview_Vod", ""+vodPreview);
                        if (!modules.isNull("Login_Streak")) {
                            editor.putString(AppConfig.LoyaltyStreakModuleKey, modules.getString("Login_Streak"));
                            Log.v("LoginStreakModule", "" + modules.getString("Login_Streak"));
                            }
                        if (!modules.isNull("Mobile_Money")) {
                            editor.putString(AppConfig.MobileMoneyKey, modules.getString("Mobile_Money"));
                            Log.v("MobileMoney", "" + modules.getString("Mobile_Money"));
                            }
                        if (!modules.isNull("Async_Charging_Flow")) {
                            editor.putString(AppConfig.AsyncChargingFlowKey, modules.getString("Async_Charging_Flow"));
                            Log.v("AsyncChargingFlow", "" + modules.getString("Async_Charging_Flow"));
                            }
                        if (!modules.isNull("Prediction")) {
                            editor.putString(AppConfig.PredictionKey, modules.getString("Prediction"));
                            Log.v("Prediction", "" + modules.getString("Prediction"));
                        }
                        if(!modules.isNull("Go_Live"))
                        {
                            editor.putString(AppConfig.GoLiveModuleKey,modules.getString("Go_Live"));
                            Log.v("PrefGoLiveModule",""+modules.getString("Go_Live"));
                        }
                    }
                    // login_counter and is_test keep their previously stored values when missing,
                    // unlike the keys further down that are reset to a default.
                    if (!json.isNull("login_counter")) {
                        editor.putString(AppConfig.LoginCounterKey, json.getString("login_counter"));
                        Log.v("login_counter", "" + json.getString("login_counter"));
                        }
                    if (!json.isNull("is_test")) {
                        editor.putString(AppConfig.IsTestKey, json.getString("is_test"));
                        Log.v("MediaAppIsTest", "" + json.getString("is_test"));
                        }
                    // The msisdn passed here is read from prefs, whose edits are not applied yet,
                    // so it is the value stored before this refresh rather than the one just
                    // parsed.
                    if (!json.isNull("is_trial_flag") && json.getBoolean("is_trial_flag")==true){
                      String currencyName=AppDialogs.getCurrencyName(context,prefs.getString(AppConfig.CountryNameKey,""),prefs.getString(AppConfig.OperatorNameKey,""));
                      AppDialogs.logFreeTrialEvent(context,"",currencyName,prefs.getString("msisdn",""));
                    }
                    // From here each missing key overwrites its preference with a default instead
                    // of keeping the old one: "" for referral code, followers, nickname and
                    // description, the Play Store URL for the store link and "10" for items
                    // interval.
                    if (!json.isNull("referral_code")) {
                        editor.putString("referral_code", json.getString("referral_code"));
                        Log.v("RF Pref", json.getString("referral_code"));
                    }
                    else
                        { editor.putString("referral_code", ""); }
                    if (!json.isNull("followers")) {
                        editor.putString(AppConfig.FollowersCountKey, json.getString("followers"));
                        Log.v("followers sharedpref", json.getString("followers"));
                        }
                    else
                        { editor.putString(AppConfig.FollowersCountKey, ""); }
                    if (!json.isNull("nickname")) {
                        editor.putString(AppConfig.CustomerNameKey, json.getString("nickname"));
                        Log.v("nickname sharedpref", json.getString("nickname"));
                        }
                    else
                        { editor.putString(AppConfig.CustomerNameKey, ""); }
                    if (!json.isNull("description")) {
                        editor.putString(AppConfig.CustomerDescriptionKey, json.getString("description"));
                        Log.v("description sharedpref", json.getString("description"));
                        }
                    else
                        { editor.putString(AppConfig.CustomerDescriptionKey, ""); }
                    if (!json.isNull("store_link")) {
                        editor.putString(AppConfig.StoreLinkKey, json.getString("store_link"));
                        Log.v("StoreLinkPref", ""+json.getString("store_link"));
                        }
                    else
                        { editor.putString(AppConfig.StoreLinkKey, AppConfig.PlayStoreUrl);  }
                    if (!json.isNull("items_interval")) {
                        editor.putString(AppConfig.ItemsIntervalKey, json.getString("items_interval"));
                        Log.v("arraySize", ""+json.getString("items_interval"));
                        }
                    else
                        { editor.putString(AppConfig.ItemsIntervalKey, "10"); }

                    // The go_live_object section is read only when modules exists, its Go_Live
                    // value is exactly "1" and the object itself is non-null; permission falls
                    // back to "0", while a missing URL leaves the old one stored.
                    if (!json.isNull("modules") && !json.getJSONObject("modules").isNull("Go_Live") && json.getJSONObject("modules").getString("Go_Live").equals("1") && !json.isNull("go_live_object")) {
                        JSONObject go_live_object = json.getJSONObject("go_live_object");
                        if (!go_live_object.isNull("go_live_permission")) {
                            editor.putString(AppConfig.GoLivePermissionKey,go_live_object.getString("go_live_permission"));
                            Log.v("go_live_permission", ""+go_live_object.getString("go_live_permission"));
                            } else { editor.putString(AppConfig.GoLivePermissionKey,"0"); }
                        if (!go_live_object.isNull("go_live_url")) {
                            editor.putString(AppConfig.LiveStreamEventUrlKey, go_live_object.getString("go_live_url"));
                            Log.v("go_live_url", ""+go_live_object.getString("go_live_url"));
                            }
                        if (!go_live_object.isNull("go_live_list")) {
                            // The event table is emptied before refilling, so an empty list leaves
                            // no events; a top-level go_live_list handled further down clears and
                            // refills the same table again, so when both are present the later one
                            // is what remains.
                            JSONArray go_live_list = go_live_object.getJSONArray("go_live_list");
                            EventDao eventDao = new EventDao(context);
                            eventDao.open();
                            eventDao.deleteAll();
                            for (int index = 0; index < go_live_list.length(); index++) {
                                try
                                {
                                    EventItem newEvent = new EventItem();
                                    // id, link and logo are required and a missing one skips only
                                    // this event; name and goLiveSession fall back to "", while
                                    // description and isLive stay unset when absent.
                                    newEvent.id = go_live_list.getJSONObject(index).getString("id");
                                    if (!go_live_list.getJSONObject(index).isNull("name")) {
                                        newEvent.name = go_live_list.getJSONObject(index).getString("name");
                                        }
                                    else
                                        newEvent.name = "";
                                    if (!go_live_list.getJSONObject(index).isNull("go_live_session")) {
                                        newEvent.goLiveSession = go_live_list.getJSONObject(index).getString("go_live_session");
                                        }
                                    else
                                        newEvent.goLiveSession = "";
                                    newEvent.link = go_live_list.getJSONObject(index).getString("link");
                                    newEvent.logo = go_live_list.getJSONObject(index).getString("logo");
                                    if (!go_live_list.getJSONObject(index).isNull("description")) {
                                        newEvent.description = go_live_list.getJSONObject(index).getString("description");
                                        }
                                    if (!go_live_list.getJSONObject(index).isNull("is_live")) {
                                        newEvent.isLive = go_live_list.getJSONObject(index).getString("is_live");
                                        }
                                    eventDao.insert(newEvent);
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Event", e.getMessage());
                                }
                            }
                            eventDao.close();
                        }
                    }
                    // Types "0" to "3" each reset their own status key to "0"; any other type
                    // resets none of them.
                    if (packageType.equals("0")) {
                            editor.putString(AppConfig.ClipsStatusKey, "0");}
                    if (packageType.equals("1")) {
                            editor.putString(AppConfig.MovieStatusKey, "0");}
                    if (packageType.equals("2")) {
                            editor.putString(AppConfig.SeriesStatusKey, "0");}
                    if (packageType.equals("3")) {
                            editor.putString(AppConfig.PlaysStatusKey, "0");}
                    // All preference edits collected so far are applied here in one asynchronous
                    // write, before any table is touched, so a later failure in the table work
                    // does not undo them.
                    editor.apply();
                    // "services" is required; if it is missing the outer catch runs after the
                    // preferences were already applied and before any table is changed.
                    JSONArray services = json.getJSONArray("services");
                    ServiceDao servicedb = new ServiceDao(context);
                    PriceDatabase newpricedb = new PriceDatabase(context);
                    newpricedb.open();
                    servicedb.open();
                    // Only rows of the requested movie type are cleared, so services and prices of
                    // other types stay from earlier refreshes.
                    newpricedb.deleteVodPricesForMovie(packageType);
                    servicedb.deleteMoviesByFlag(packageType);
                    ServiceItem newService;
                    ServicePrice newPrice;
                    // Each service has its own try, so a malformed entry is logged and skipped
                    // while the loop continues; a failure after insertService leaves that service
                    // stored with only the prices inserted before the error and with its videos
                    // not refreshed.
                    for (int i = 0; i < services.length(); i++) {
                        try {
                            // For example with packageType "1", an entry with service_type "vod"
                            // and is_movie "1" is stored, while "live" or is_movie "2" is skipped.
                            String type = services.getJSONObject(i).getString("service_type");
                            String movie_type = services.getJSONObject(i).getString("is_movie");
                            // only VOD services of the requested kind are stored
                            if ( ! (type.equals("vod") && movie_type.equals(packageType)) ){
                                continue;
                            }
                            newService = new ServiceItem();
                            // These fields are required: a missing one throws before the insert,
                            // so the service is skipped without any row written.
                            newService.serviceId = services.getJSONObject(i).getString("service_id");
                            newService.name = services.getJSONObject(i).getString("service_name");
                            newService.description = services.getJSONObject(i).getString("service_description");
                            newService.type = services.getJSONObject(i).getString("service_type");
                            newService.logo = services.getJSONObject(i).getString("logo");
                            newService.isPpm = services.getJSONObject(i).getString("is_ppm");
                            newService.isPpv = services.getJSONObject(i).getString("is_ppv");
                            newService.isFree = services.getJSONObject(i).getString("is_free");
                            newService.status = services.getJSONObject(i).getString("status");
                            newService.favId = services.getJSONObject(i).getString("fav_id");
                            newService.isFav = services.getJSONObject(i).getString("is_fav");
                            newService.logoBig = services.getJSONObject(i).getString("logo_big");
                            if (!services.getJSONObject(i).isNull("service_price")) {
                                newService.servicePrice = services.getJSONObject(i).getString("service_price");
                                }
                            if (!services.getJSONObject(i).isNull("is_bookmark")) {
                                newService.isBookmark = services.getJSONObject(i).getString("is_bookmark");
                                }
                            if (!services.getJSONObject(i).isNull("radio_url")) {
                                newService.radioUrl = services.getJSONObject(i).getString("radio_url");
                                }
                            if (!services.getJSONObject(i).isNull("is_radio")) {
                                newService.isRadio = services.getJSONObject(i).getString("is_radio");
                                }
                            // The link is not taken from this response, and every stored
                            // service starts with fromSearch "0".
                            newService.link = "";
                            newService.isMovie = services.getJSONObject(i).getString("is_movie");
                            newService.isOwnership = services.getJSONObject(i).getString("is_ownership");
                            newService.fromSearch = "0";
                            newService.isHotNew = services.getJSONObject(i).getString("is_hotnew");
                            newService.isVideosParent = services.getJSONObject(i).getString("is_videos_parent");
                            newService.serviceCategory = services.getJSONObject(i).getString("service_categorie");
                            // meta_data arrives as a string holding JSON and is parsed a second
                            // time; text that is not a JSON object throws, and the service is
                            // skipped before insert.
                            if (!services.getJSONObject(i).isNull("meta_data")) {
                                newService.metaData = services.getJSONObject(i).getString("meta_data");
                                JSONObject serviceMetaData = new JSONObject(newService.metaData);
                                if (!serviceMetaData.isNull("number_of_seasons")) {
                                    newService.numberOfSeasons = serviceMetaData.getString("number_of_seasons");
                                    Log.v("number_of_seasons", ""+newService.numberOfSeasons);
                                    }
                                if (!serviceMetaData.isNull("cast")) {
                                    newService.cast = serviceMetaData.getString("cast");
                                    Log.v("cast", ""+newService.cast);
                                    }
                                if (!serviceMetaData.isNull("release_date")) {
                                    newService.releaseDate = serviceMetaData.getString("release_date");
                                    Log.v("release_date", ""+newService.releaseDate);
                                    }
                                if (!serviceMetaData.isNull("created_by")) {
                                    newService.createdBy = serviceMetaData.getString("created_by");
                                    Log.v("created_by", ""+newService.createdBy);
                                    }
                                if (!serviceMetaData.isNull("genres")) {
                                    newService.genres = serviceMetaData.getString("genres");
                                    Log.v("genres", ""+newService.genres);
                                    }
                                if (!serviceMetaData.isNull("vote_average")) {
                                    newService.voteAverage = serviceMetaData.getString("vote_average");
                                    Log.v("vote_average", ""+newService.voteAverage);
                                    }
                            }
                            servicedb.insertService(newService);
                            // "prices" is required per service; each price row is linked to its
                            // service through the serviceId copied from newService.
                            JSONArray prices = services.getJSONObject(i).getJSONArray("prices");
                            for (int j = 0; j < prices.length(); j++) {
                                newPrice = new ServicePrice();
                                newPrice.serviceId = newService.serviceId;
                                newPrice.balance = prices.getJSONObject(j).getString("balance");
                                newPrice.duration = prices.getJSONObject(j).getString("duration");
                                newPrice.disconnectTime = prices.getJSONObject(j).getString("disconnect_time");
                                newPrice.planModel = prices.getJSONObject(j).getString("plan_model");
                                newPrice.oldBalance = prices.getJSONObject(j).getString("old_balance");
                                newPrice.isRenew = prices.getJSONObject(j).getString("is_renew");
                                newPrice.oneTime = prices.getJSONObject(j).getString("one_time");
                                newPrice.id = prices.getJSONObject(j).getString("id");
                                newpricedb.insertPrice(newPrice);
                            }
                            // A video database is opened for each service and closed in the
                            // finally block even when video parsing throws.
                            VideoDatabase videodb = new VideoDatabase(context);
                            videodb.open();
                            try {
                                // Old videos of this service are deleted first, so a failure
                                // partway through the list leaves only the videos inserted before
                                // it.
                                videodb.deleteByService(newService.serviceId);
                                if (!services.getJSONObject(i).isNull("videos")) {
                                    JSONObject videoObj;
                                    VideoItem newVideo;
                                    JSONArray videos = services.getJSONObject(i).getJSONArray("videos");
                                    for (int j = 0; j < videos.length(); j++) {
                                        videoObj = videos.getJSONObject(j);
                                        newVideo = new VideoItem();
                                        newVideo.videoId = videoObj.getString("video_id");
                                        newVideo.videoName = videoObj.getString("video_name");
                                        newVideo.videoTitle = videoObj.getString("video_title");
                                        newVideo.videoDescription = videoObj.getString("video_description");
                                        newVideo.videoDuration = videoObj.getString("video_duration");
                                        newVideo.logo = videoObj.getString("logo");
                                        newVideo.price = videoObj.getString("video_price");
                                        newVideo.status = videoObj.getString("status");
                                        newVideo.videoTrailer = videoObj.getString("video_trailer");
                                        newVideo.isTrailer = videoObj.getString("is_trailer");
                                        newVideo.isHotNew = videoObj.getString("is_hotnew");
                                        newVideo.oldVideoPrice = videoObj.getString("old_video_price");
                                        // Only these five video fields are optional; the remaining
                                        // getString calls throw when their key is missing and end
                                        // this service's video import.
                                        if (!videoObj.isNull("pk_id")) {
                                            newVideo.pkId = videoObj.getString("pk_id");
                                            }
                                        if (!videoObj.isNull("is_movie")) {
                                            newVideo.isMovie = videoObj.getString("is_movie");
                                            }
                                        if (!videoObj.isNull("is_bookmark")) {
                                            newVideo.isBookmark = videoObj.getString("is_bookmark");
                                            }
                                        if (!videoObj.isNull("fav_id")) {
                                            newVideo.favId = videoObj.getString("fav_id");
                                            }
                                        if (!videoObj.isNull("is_fav")) {
                                            newVideo.isFav = videoObj.getString("is_fav");
                                            }
                                        newVideo.logoBig = videoObj.getString("logo_big");
                                        newVideo.rating = videoObj.getString("rating");
                                        newVideo.duration = videoObj.getString("duration");
                                        newVideo.serviceId = newService.serviceId;
                                        newVideo.fromSearch = "0";
                                        // As with services, video meta_data is a JSON string
                                        // parsed again, and a malformed one throws out of the loop
                                        // for this service.
                                        if (!videoObj.isNull("meta_data")) {
                                            newVideo.metaData = videoObj.getString("meta_data");
                                            JSONObject videoMetaData = new JSONObject(newVideo.metaData);
                                            if (!videoMetaData.isNull("writers")) {
                                                newVideo.writers = videoMetaData.getString("writers");
                                                Log.v("writers", ""+newVideo.writers);
                                                }
                                            if (!videoMetaData.isNull("release_date")) {
                                                newVideo.releaseDate = videoMetaData.getString("release_date");
                                                Log.v("release_date", ""+newVideo.releaseDate);
                                                }
                                            if (!videoMetaData.isNull("cast")) {
                                                newVideo.cast = videoMetaData.getString("cast");
                                                Log.v("cast", ""+newVideo.cast);
                                                }
                                            if (!videoMetaData.isNull("genres")) {
                                                newVideo.genres = videoMetaData.getString("genres");
                                                Log.v("genres", ""+newVideo.genres);
                                                }
                                            if (!videoMetaData.isNull("vote_average")) {
                                                newVideo.voteAverage = videoMetaData.getString("vote_average");
                                                Log.v("vote_average", ""+newVideo.voteAverage);
                                                }
                                            if (!videoMetaData.isNull("directors")) {
                                                newVideo.directors = videoMetaData.getString("directors");
                                                Log.v("directors", ""+newVideo.directors);
                                                }
                                        }
                                        videodb.insertVideo(newVideo);
                                    }
                                }
                            } finally {
                                videodb.close();
                            }
                        } catch (Exception e) {
                            Log.v("SQLITE INSERT SERVICES", "" + e.getMessage());
                        }
                    }
                    // Both helpers are closed only after the loop; an exception thrown outside the
                    // per-service try would skip these calls.
                    newpricedb.close();
                    servicedb.close();
                    // Without a "categories" key both category tables keep their old rows; with
                    // it, both are cleared even if the array is empty.
                    if (!json.isNull("categories")) {
                        JSONArray categories = json.getJSONArray("categories");
                        CategoryDao categorydb = new CategoryDao(context);
                        CategoryServiceDao categoryserviceDB = new CategoryServiceDao(context);
                        categorydb.open();
                        categoryserviceDB.open();
                        categorydb.clearAll();
                        categoryserviceDB.clearAll();
                        // The link table is closed right after clearing and reopened for each
                        // category that has ids.
                        categoryserviceDB.close();
                        ArrayList<CategoryItem> categorylist = new ArrayList<>();
                        for (int i = 0; i < categories.length(); i++) {
                            try {
                                JSONObject categoryObject = categories.getJSONObject(i);
                                CategoryItem newcategory = new CategoryItem();
                                newcategory.categoryId = categoryObject.getString("categorie_id");
                                newcategory.categoryName = categoryObject.getString("categorie_name");
                                // The category is queued before its ids are parsed, so a failing
                                // ids array still keeps the category while none of its links are
                                // inserted, because insertAll runs only after the loop finishes.
                                categorylist.add(newcategory);
                                if (categoryObject.has("ids")) {
                                    JSONObject idObject;
                                    CategoryIdItem newcategoryserviceitem;
                                    JSONArray ids = categoryObject.getJSONArray("ids");
                                    for (int j = 0; j < ids.length(); j++) {
                                        idObject = ids.getJSONObject(j);
                                        newcategoryserviceitem = new CategoryIdItem();
                                        newcategoryserviceitem.categoryId = newcategory.categoryId;
                                        // Each ids element is an object whose own "ids" field
                                        // holds one linked id.
                                        newcategoryserviceitem.id =  idObject.getString("ids");
                                        newcategory.ids.add(newcategoryserviceitem);
                                    }
                                    categoryserviceDB.open();
                                    categoryserviceDB.insertAll(newcategory.ids);
                                    categoryserviceDB.close();
                                }
                            } catch (Exception e) {
                                Log.v("INSERT Categorie", "" + e.getMessage());
                            }
                        }
                        // All collected categories are written in a single call after the loop.
                        categorydb.insertAll(categorylist);
                        categorydb.close();
                    }
                    // This top-level list uses different keys from the go_live_object list:
                    // service_id, service_name and url fill id, name and link.
                    if (!json.isNull("go_live_list")) {
                        JSONArray go_live_list = json.getJSONArray("go_live_list");
                        EventDao eventDao = new EventDao(context);
                        eventDao.open();
                        eventDao.deleteAll();
                        for (int index = 0; index < go_live_list.length(); index++) {
                            try
                            {
                                EventItem newEvent = new EventItem();
                                newEvent.id = go_live_list.getJSONObject(index).getString("service_id");
                                newEvent.name = go_live_list.getJSONObject(index).getString("service_name");
                                newEvent.link = go_live_list.getJSONObject(index).getString("url");
                                newEvent.logo = go_live_list.getJSONObject(index).getString("logo");
                                if (!go_live_list.getJSONObject(index).isNull("description")) {
                                    newEvent.description = go_live_list.getJSONObject(index).getString("description");
                                    }
                                if (!go_live_list.getJSONObject(index).isNull("is_live")) {
                                    newEvent.isLive = go_live_list.getJSONObject(index).getString("is_live");
                                    }
                                eventDao.insert(newEvent);
                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Event", e.getMessage());
                            }
                        }
                        eventDao.close();
                    }
                    // "playlist" is required; if missing, the outer catch runs after services and
                    // categories have already been rewritten.
                    JSONArray playlist = json.getJSONArray("playlist");
                    ChannelDatabase channelDB = new ChannelDatabase(context);
                    channelDB.open();
                    // The channel table is cleared and refilled, and a malformed entry is logged
                    // and skipped.
                    channelDB.deleteAll();
                    for (int i = 0; i < playlist.length(); i++)
                    {
                        try
                        {
                            PlaylistItem channelItem = new PlaylistItem();
                            channelItem.id = playlist.getJSONObject(i).getString("service_id");
                            channelItem.name = playlist.getJSONObject(i).getString("service_name");
                            channelItem.url = playlist.getJSONObject(i).getString("url");
                            channelItem.logo = playlist.getJSONObject(i).getString("logo");
                            if (!playlist.getJSONObject(i).isNull("radio_url")) {
                                channelItem.radioUrl = playlist.getJSONObject(i).getString("radio_url");
                                }
                            if (!playlist.getJSONObject(i).isNull("is_radio")) {
                                channelItem.isRadio = playlist.getJSONObject(i).getString("is_radio");
                                }
                            channelDB.insertPlaylistItem(channelItem);
                        } catch (Exception e) {
                            Log.v("SQLITE INSERT Playlist", ""+e.getMessage());
                        }
                    }
                    channelDB.close();
                    // All three package tables are cleared together before either list is read, so
                    // a reply with neither list leaves them empty.
                    VodPackageDao pckdb = new VodPackageDao(context);
                    VodPackageTypeDao typedb = new VodPackageTypeDao(context);
                    ChannelDatabase2 packageVideoDb = new ChannelDatabase2(context);
                    pckdb.open();
                    typedb.open();
                    packageVideoDb.open();
                    pckdb.deleteAllPackages();
                    typedb.deleteAllPackageTypes();
                    packageVideoDb.deleteAll();
                    ArrayList<PackageItem> packageList = new ArrayList<>();
                    // Available packages are stored with isPurchased "0", an empty user id and
                    // purchase date, and oneTime "0" when absent; name is set only when a label is
                    // present.
                    if (!json.isNull("vod_packages")) {
                        JSONArray packages = json.getJSONArray("vod_packages");
                        for (int i = 0; i < packages.length(); i++) {
                            try {
                                JSONObject packageJsonObject = packages.getJSONObject(i);
                                PackageItem newPackageItem = new PackageItem();
                                newPackageItem.id = packageJsonObject.getString("pkg_id");
                                newPackageItem.packageUserId = "";
                                newPackageItem.price = packageJsonObject.getString("pkg_price");
                                if (!packageJsonObject.isNull("pkg_label"))
                                    newPackageItem.name = packageJsonObject.getString("pkg_label");
                                newPackageItem.isPurchased = "0";
                                newPackageItem.purchaseDate = "";
                                newPackageItem.duration = packageJsonObject.getString("pkg_duration");
                                newPackageItem.isRenew = packageJsonObject.getString("is_renew");
                                if (!packageJsonObject.isNull("one_time"))
                                    newPackageItem.oneTime = packageJsonObject.getString("one_time");
                                else
                                    newPackageItem.oneTime = "0";
                                pckdb.insertPackage(newPackageItem);

                                JSONObject packageTypeObject;
                                PackageType newPackageTypeItem;
                                // "types" is required; if it fails, the package row inserted just
                                // above stays stored with only the types written before the error.
                                JSONArray packageTypes = packageJsonObject.getJSONArray("types");
                                for (int j = 0; j < packageTypes.length(); j++) {
                                    packageTypeObject = packageTypes.getJSONObject(j);
                                    newPackageTypeItem = new PackageType();
                                    newPackageTypeItem.packageId = newPackageItem.id;
                                    newPackageTypeItem.type = packageTypeObject.getString("video_type_id");
                                    // Types of an available package have no remaining count, so
                                    // remaining is stored as "".
                                    newPackageTypeItem.remaining = "";
                                    newPackageTypeItem.quantity = packageTypeObject.getString("pkg_quantity");
                                    typedb.insertPackageType(newPackageTypeItem);
                                }
                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Packages", e.getMessage());
                            }
                        }
                    }
                    // Purchased packages take their id from pkg_id_fk and are marked isPurchased
                    // "1"; they carry packageUserId, which also tags their type rows and their
                    // video links.
                    if (!json.isNull("vod_purchased_packages")) {
                        JSONArray packages = json.getJSONArray("vod_purchased_packages");
                        for (int i = 0; i < packages.length(); i++)
                        {
                            try
                            {
                                JSONObject packageJsonObject = packages.getJSONObject(i);
                                PackageItem newPackageItem = new PackageItem();
                                newPackageItem.id = packageJsonObject.getString("pkg_id_fk");
                                newPackageItem.packageUserId = packageJsonObject.getString("pkg_usr_id");
                                newPackageItem.price = packageJsonObject.getString("pkg_usr_price");
                                newPackageItem.isPurchased = "1";
                                if (!packageJsonObject.isNull("pkg_usr_created"))
                                    newPackageItem.purchaseDate = packageJsonObject.getString("pkg_usr_created");
                                newPackageItem.duration = packageJsonObject.getString("pkg_usr_duration");
                                newPackageItem.isRenew = packageJsonObject.getString("is_renew");
                                if (!packageJsonObject.isNull("one_time"))
                                    newPackageItem.oneTime = packageJsonObject.getString("one_time");
                                else
                                    newPackageItem.oneTime = "0";
                                pckdb.insertPackage(newPackageItem);
                                JSONObject packageTypeObject;
                                PackageType newPackageTypeItem;
                                JSONArray types = packageJsonObject.getJSONArray("types");
                                for (int j = 0; j < types.length(); j++)
                                {
                                    packageTypeObject = types.getJSONObject(j);
                                    newPackageTypeItem = new PackageType();
                                    newPackageTypeItem.packageId = newPackageItem.id;
                                    newPackageTypeItem.packageUserId = newPackageItem.packageUserId;
                                    newPackageTypeItem.type = packageTypeObject.getString("usr_video_type_id");
                                    newPackageTypeItem.remaining = packageTypeObject.getString("usr_type_remaining");
                                    newPackageTypeItem.quantity = packageTypeObject.getString("usr_type_quantity");
                                    typedb.insertPackageType(newPackageTypeItem);
                                }
                                // has is true even for an explicit null, in which case
                                // getJSONArray throws and the catch below logs it after the
                                // package and its types are already stored.
                                if (packageJsonObject.has("VOD"))
                                {
                                    JSONObject videoJsonObject;
                                    JSONArray videosJson = packageJsonObject.getJSONArray("VOD");
                                    for (int j = 0; j < videosJson.length(); j++)
                                    {
                                        videoJsonObject = videosJson.getJSONObject(j);
                                        FavoriteEntry newPackageVideo = new FavoriteEntry();
                                        newPackageVideo.packageUserId = newPackageItem.packageUserId;
                                        newPackageVideo.videoId = videoJsonObject.getString("video_id_fk");
                                        // Each entry links a purchase, through packageUserId, to
                                        // one video id.
                                        packageVideoDb.insertPackageVideo(newPackageVideo);
                                    }
                                }
                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Packages", e.getMessage());
                            }
                        } }
                    packageVideoDb.close();
                    typedb.close();
                    pckdb.close();
                    // Reached only when every step above finished without an exception escaping to
                    // the outer catch.
                    AppDialogs.notifyContentRefreshed(context);
                }}}}
        catch (Exception e)
        {
            // Any uncaught failure lands here, including parse errors in required keys; storage
            // already done before the failure is kept.
            failed=true;
            Log.v("RefreshService Async", ""+e.getMessage());
        }
        finally
        {
            // The connection is released on every path, success or failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onResponse(TAG,statusCode,responseBody);
        Log.v("onPostExecute","onPostExecute");
    }

}
