/*
 * Runs one background refresh against the configured bootstrap endpoint. doInBackground posts a
 * form-encoded request built from stored preferences, then turns a 200 JSON reply into saved
 * preferences and freshly rebuilt local tables. onPostExecute then hands the status code and raw
 * body to the ResponseListener on the main thread. With no stored auth token the request
 * identifies the device by its wlan0 MAC address, otherwise by the token. A reply carrying "url"
 * only records version and url; any other reply with a status replaces account settings, module
 * switches, services with prices and videos, categories, events, playlist and VOD packages, in
 * that order. A required key missing from the reply stops the work where it occurs and sets
 * failed, leaving tables already rebuilt in place.
 */
package apli.tv.yabadoo.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * AsyncTask with String parameters (only the first, a language code, is read), no progress type
 * and a Void result. Results reach the listener through the fields below, not through the return
 * value.
 */
public class ServerRefreshTask extends AsyncTask<String, Void, Void> {

    /**
     * Passed as the first argument to ResponseListener.onResponse, so the listener can tell which
     * request produced the reply.
     */
    public static String TAG = "ChannelsPullToRefresh";

    /**
     * Receives the outcome in onPostExecute; it is dereferenced there without a null check, so it
     * must be set.
     */
    ResponseListener callback;
    Context context;
    /**
     * Read when building the request and written with the server's settings; bound once in the
     * constructor.
     */
    SharedPreferences prefs;
    /**
     * Raw reply text, error body included. It stays empty if the request fails before the body is
     * read, so the listener then receives "" together with responseCode 0.
     */
    String responseBody = "";
    /**
     * HTTP status of the reply, or 0 when no response code was ever obtained.
     */
    int responseCode=0;
    /**
     * Set to true only by the outer catch in doInBackground, so it reports a thrown exception, not
     * a non-200 status: a 500 reply whose error body reads fine leaves it false.
     */
    public boolean failed = false;

    /**
     * Binds the task to a context that serves preferences, package info, the MAC lookup and every
     * DAO opened later. The listener is kept for onPostExecute.
     */
    public ServerRefreshTask(Context contx,ResponseListener call)
    {
        context=contx;
        callback=call;
        prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }


    @Override
    protected Void doInBackground(String... strings) {
        // Declared outside the try so the finally block can disconnect it whichever step fails; it
        // stays null if the failure happens before openConnection.
        HttpURLConnection httpClient = null;
        try {
            // An empty token selects the first-time branch below, which sends device identity
            // instead of auth.
            String auth=(prefs.getString("auth", ""));

            // Concatenating with "" turns a null versionName into the text "null" rather than a
            // null reference.
            String app_version= "" + AppDialogs.getPackageInfo(context).versionName;
            String SDK_version=""+ Build.VERSION.RELEASE;

            if(app_version==null) {
                app_version = "" + AppDialogs.getPackageInfo(context).versionName;
            }

            Log.v("app version",""+app_version);

            // Stored base API URL plus the fixed bootstrap path. An empty stored base leaves only
            // the path; if that is not a full URL, new URL throws MalformedURLException and the
            // outer catch sets failed.
            String site_url = prefs.getString(AppConfig.ApiUrlKey, "")+ AppConfig.BootstrapEndpointPath;
            URL url = new URL(site_url);
            // LinkedHashMap keeps insertion order, so the body lists fields in the order they are
            // put, starting with is_login.
            Map<String,Object> params = new LinkedHashMap<>();

            // Sent as "0" on every branch.
            params.put("is_login", "0");

            if (auth.equals("")) {
                // Stays empty if the MAC lookup throws; the request still goes out with a blank
                // username and device_id.
                String device_id="";

                try {
                    device_id= AppDialogs.getMacAddress("wlan0");
                }catch(Exception e){
                    Log.v("get device id",""+e.getMessage());
                }
                params.put("language", strings[0]);
                // The MAC address doubles as the username for a device without a token.
                params.put("username", device_id);
                params.put("device_id", device_id);
                params.put("device_type", "Mobile");
                params.put("device_version", app_version);
                // Echoes whatever was last stored under IsTestKey from an earlier reply (see the
                // is_test handling below); it is empty on a first run.
                params.put("is_test", ""+prefs.getString(AppConfig.IsTestKey, ""));

                Log.v("auth language", "" + strings[0]);
                Log.v("username", "" + device_id);
                Log.v("device id", "" + device_id);
                Log.v("type", "Mobile");
                Log.v("version number", "" + app_version);
                Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));

            } else {
                // CountryIndexFlag "1" sends the app version as device_appversion instead of
                // device_version. The same flag later decides whether user_balance is read from
                // the reply.
                if(AppConfig.CountryIndexFlag.equals("1")){
                    params.put("language", strings[0]);
                    Log.v("language", "" + strings[0]);
                    params.put("auth", auth);
                    params.put("device_appversion", app_version);
                    Log.v("device version in", "" + app_version);
                    params.put("is_test", ""+prefs.getString(AppConfig.IsTestKey, ""));

                }else {
                    params.put("language", strings[0]);
                    Log.v("auth language", "" + strings[0]);
                    params.put("auth", auth);
                    params.put("device_version", app_version);
                    Log.v("device version", "" + app_version);
                    params.put("is_test", ""+prefs.getString(AppConfig.IsTestKey, ""));
                    Log.v("is_test", ""+prefs.getString(AppConfig.IsTestKey, ""));
                }
            }
            // Builds an application/x-www-form-urlencoded body: keys and values are URL-encoded as
            // UTF-8 and joined by '&'. For token "a b" and language "fr" in the flag-"1" branch
            // this gives is_login=0&language=fr&auth=a+b&device_appversion=..., since URLEncoder
            // turns a space into '+'.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String,Object> param : params.entrySet()) {
                // Adds the separator before every pair except the first, so the body has no
                // leading or trailing '&'.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // String.valueOf turns a null value into the text "null" instead of throwing.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // URLEncoder output is plain ASCII, so the UTF-8 byte count equals the character count
            // of the body.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            httpClient = (HttpURLConnection) url.openConnection();
            // Connect and read waits both use AppConfig.LongIntervalMs; a timeout throws
            // SocketTimeoutException into the outer catch.
            httpClient.setConnectTimeout(AppConfig.LongIntervalMs);
            httpClient.setReadTimeout(AppConfig.LongIntervalMs);
            httpClient.setRequestMethod("POST");
            // setDoOutput must come before getOutputStream, which opens the connection itself; the
            // explicit connect afterwards is then ignored by HttpURLConnection.
            httpClient.setDoOutput(true);

            httpClient.getOutputStream().write(postDataBytes);
            httpClient.connect();
            // getResponseCode completes the exchange and blocks until the status line arrives.
            responseCode=httpClient.getResponseCode();

            // read response
            StringBuffer responseBuffer = new StringBuffer();
            BufferedInputStream in;

            // Only exactly 200 uses the input stream; any other status, other 2xx codes included,
            // reads the error stream.
            if(responseCode==200)
                in = new BufferedInputStream(httpClient.getInputStream());
            else
                in = new BufferedInputStream(httpClient.getErrorStream());

            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            // readLine drops line breaks, so a multi-line body is joined without separators; for
            // JSON this is harmless, because line breaks there are only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                responseBuffer.append(line);
            }
            responseBody=responseBuffer.toString();

            Log.v("status","status: "+responseCode);

            // Parsing happens only for a 200 with a non-empty body. Otherwise the method returns
            // normally with failed still false, and the listener decides what the status means.
            if (responseCode == 200 && !responseBody.equals("")) {

                // A 200 body that is not a JSON object throws JSONException here and ends in the
                // outer catch with failed set, while responseBody still holds the text.
                JSONObject responseBodyJson = new JSONObject(responseBody);

                // isNull is true both for a missing key and for an explicit JSON null, so a reply
                // without a status stores nothing and rebuilds no table.
                if(!responseBodyJson.isNull("status")) {

                    // A non-null url selects the short branch: only version and url are saved,
                    // plus the fixed "k" entry. None of the tables below are touched, and the
                    // refresh time is not saved.
                    if (!responseBodyJson.isNull("url") ){

                        SharedPreferences.Editor editor1 = prefs.edit();

                        // getString throws if version is missing; apply is then never reached, so
                        // the url is not saved either.
                        editor1.putString(AppConfig.MobileVersionKey, responseBodyJson.getString("version"));
                        editor1.putString(AppConfig.MobileUrlKey, responseBodyJson.getString("url"));
                        editor1.putString("k", "k");

                        editor1.apply();

                    } else {

                        // All preference writes of this branch are batched in editor1 and applied
                        // once after the ChannelsStatusKey entry. Any getString on a missing key
                        // before that point throws and discards every pending write, the new auth
                        // included.
                        SharedPreferences.Editor editor1 = prefs.edit();

                            // These six keys, auth through refresh_interval, are required. Values
                            // are stored as strings even when the JSON holds numbers, so
                            // refresh_interval 30 becomes "30".
                            editor1.putString("auth", responseBodyJson.getString("auth"));
                            editor1.putString("user", responseBodyJson.getString("user"));
                            Log.v("user",""+responseBodyJson.getString("user"));
                            editor1.putString("msisdn", responseBodyJson.getString("msisdn"));
                            Log.v("msisdn sharedpref",responseBodyJson.getString("msisdn") );
                            editor1.putString("bundles_interval", responseBodyJson.getString("bundles_interval"));
                            Log.v("bundles_interval",""+responseBodyJson.getString("bundles_interval"));
                            editor1.putString("services_interval", responseBodyJson.getString("services_interval"));
                            Log.v("services_interval",responseBodyJson.getString("services_interval"));
                            editor1.putString("refresh_interval", responseBodyJson.getString("refresh_interval"));
                            Log.v("refresh_interval",""+responseBodyJson.getString("refresh_interval"));
                            // Balance is read only when CountryIndexFlag is not "1". getInt
                            // accepts a number or a numeric string, so both 250 and "250" are
                            // stored as "250"; a missing user_balance aborts the branch like the
                            // keys above.
                            if (!AppConfig.CountryIndexFlag.equals("1")) {
                                editor1.putString("balance", String.valueOf( responseBodyJson.getInt("user_balance")));
                                Log.v("user_balance", ""+responseBodyJson.getString("user_balance"));
                            }
                            // When modules is present, its first four switches are required and
                            // throw if absent. The five after them are copied only when present,
                            // so an absent one keeps its previously stored value; without modules
                            // every switch keeps its old value.
                            if (!responseBodyJson.isNull("modules")) {

                                JSONObject bodyModules = responseBodyJson.getJSONObject("modules");

                                String vod_packages = bodyModules.getString("VOD_Packages");
                                editor1.putString(AppConfig.VodPackagesName, vod_packages);
                                Log.v("VOD_Packages", ""+vod_packages);
                                String multilayer_services = bodyModules.getString("Multilayer_Services");
                                editor1.putString(AppConfig.MultilayerServicesName, multilayer_services);
                                Log.v("Multilayer_Services", ""+multilayer_services);
                                String preview_liveChannel = bodyModules.getString("Preview_Live_Channel");
                                editor1.putString(AppConfig.LiveChannelPreviewName, preview_liveChannel);
                                Log.v("Preview_Live_Channel", ""+preview_liveChannel);
                                String preview_vod = bodyModules.getString("Preview_Vod");
                                editor1.putString(AppConfig.VodPreviewName, preview_vod);
                                Log.v("Preview_Vod", ""+preview_vod);

                                if(!bodyModules.isNull("Login_Streak")) {
                                    String loginStreak = bodyModules.getString("Login_Streak");
                                    editor1.putString(AppConfig.LoyaltyStreakModuleKey, loginStreak);
                                    Log.v("LoginStreakModule", ""+loginStreak);
                                }

                                if(!bodyModules.isNull("Mobile_Money")) {
                                    String mobileMoney = bodyModules.getString("Mobile_Money");
                                    editor1.putString(AppConfig.MobileMoneyKey, mobileMoney);
                                    Log.v("MobileMoney", ""+mobileMoney);
                                }

                                if(!bodyModules.isNull("Async_Charging_Flow")) {
                                    String asyncChargingFlow = bodyModules.getString("Async_Charging_Flow");
                                    editor1.putString(AppConfig.AsyncChargingFlowKey, asyncChargingFlow);
                                    Log.v("AsyncChargingFlow", ""+asyncChargingFlow);
                                }

                                if(!bodyModules.isNull("Prediction")) {
                                    String prediction = bodyModules.getString("Prediction");
                                    editor1.putString(AppConfig.PredictionKey, prediction);
                                    Log.v("Prediction", ""+prediction);
                                }

                                if(!bodyModules.isNull("Go_Live")) {
                                    String goLiveModule = bodyModules.getString("Go_Live");
                                    editor1.putString(AppConfig.GoLiveModuleKey, goLiveModule);
                                    Log.v("PrefGoLiveModule", ""+goLiveModule);
                                }
                            }

                            // login_counter and is_test keep their earlier stored values when the
                            // reply omits them. The is_test saved here is what the next request
                            // sends.
                            if (!responseBodyJson.isNull("login_counter")) {

                                String login_counter = responseBodyJson.getString("login_counter");

                                editor1.putString(AppConfig.LoginCounterKey, login_counter);
                                Log.v("login_counter",""+ login_counter);
                            }

                            if (!responseBodyJson.isNull("is_test")) {

                                String isTest = responseBodyJson.getString("is_test");

                                editor1.putString(AppConfig.IsTestKey, isTest);
                                Log.v("ExampleAppIsTest",""+ isTest);
                            }

                            // Free trial flag
                            if (!responseBodyJson.isNull("is_trial_flag")) {

                                // getBoolean accepts true or the string "true", and false skips
                                // the log. Country and operator come from preferences to pick the
                                // currency name. msisdn is read from prefs, which do not yet hold
                                // the value just put into editor1, so the one passed is from an
                                // earlier apply, or "" on a first login.
                                if(responseBodyJson.getBoolean("is_trial_flag")) {

                                    String country= prefs.getString(AppConfig.CountryNameKey, "");
                                    String operator = prefs.getString(AppConfig.OperatorNameKey, "");
                                    String currency= AppDialogs.getCurrencyName(context,country,operator);

                                    AppDialogs.logFreeTrialEvent(context,"",currency,prefs.getString("msisdn", ""));
                                }
                            }

                            // Unlike the optional keys above, referral_code, followers, nickname
                            // and description are reset to "" when absent, so values from a
                            // previous reply are cleared rather than kept.
                            if (!responseBodyJson.isNull("referral_code")) {

                                String rfCode = responseBodyJson.getString("referral_code");
                                editor1.putString("referral_code",rfCode);
                                Log.v("RF Pref", rfCode);
                            }else {
                                editor1.putString("referral_code","" );
                            }

                            if (!responseBodyJson.isNull("followers")) {

                                String followers = responseBodyJson.getString("followers");
                                editor1.putString(AppConfig.FollowersCountKey,followers);
                                Log.v("followers sharedpref",followers );
                            }else {
                                editor1.putString(AppConfig.FollowersCountKey, "");
                            }


                            if (!responseBodyJson.isNull("nickname")) {

                                String nickname = responseBodyJson.getString("nickname");
                                editor1.putString(AppConfig.CustomerNameKey,nickname);
                                Log.v("nickname sharedpref",nickname );
                            }else {
                                editor1.putString(AppConfig.CustomerNameKey, "");
                            }

                            if (!responseBodyJson.isNull("description")) {

                                String description = responseBodyJson.getString("description");
                                editor1.putString(AppConfig.CustomerDescriptionKey,description);
                                Log.v("description sharedpref",description );
                            }else {
                                editor1.putString(AppConfig.CustomerDescriptionKey, "");
                            }


                            //Store Link
                            if (!responseBodyJson.isNull("store_link")) {

                                String storeLink = responseBodyJson.getString("store_link");
                                editor1.putString(AppConfig.StoreLinkKey, storeLink);
                                Log.v("StoreLinkPref", ""+storeLink);

                            } else {
                                // Falls back to AppConfig.PlayStoreUrl when the reply gives no
                                // store_link.
                                editor1.putString(AppConfig.StoreLinkKey,AppConfig.PlayStoreUrl);
                            }

                            //Items interval
                            if (!responseBodyJson.isNull("items_interval")) {

                                String items_interval = responseBodyJson.getString("items_interval");

                                editor1.putString(AppConfig.ItemsIntervalKey, items_interval);
                                Log.v("arraySize",""+items_interval);
                            } else {
                                // Uses "10" when items_interval is absent; like the other
                                // intervals it is stored as text.
                                editor1.putString(AppConfig.ItemsIntervalKey, "10");
                            }

                            // Go-live data is read only when modules.Go_Live is the string "1";
                            // getString also renders a numeric 1 as "1", so either form enables
                            // it.
                            if (!responseBodyJson.isNull("modules") && !responseBodyJson.getJSONObject("modules").isNull("Go_Live")) {
                                if (responseBodyJson.getJSONObject("modules").getString("Go_Live").equals("1")) {

                                    if (!responseBodyJson.isNull("go_live_object")) {

                                        JSONObject go_live_obj = responseBodyJson.getJSONObject("go_live_object");

                                        if (!go_live_obj.isNull("go_live_permission")) {
                                            String go_live_permission = go_live_obj.getString("go_live_permission");
                                            editor1.putString(AppConfig.GoLivePermissionKey, go_live_permission);
                                            Log.v("go_live_permission", ""+ go_live_permission);
                                        }else {
                                            // Permission falls back to "0" when go_live_object
                                            // lacks it, while an absent go_live_url keeps its
                                            // previously stored value.
                                            editor1.putString(AppConfig.GoLivePermissionKey, "0");
                                        }

                                        if (!go_live_obj.isNull("go_live_url")) {
                                            String go_live_url = go_live_obj.getString("go_live_url");
                                            editor1.putString(AppConfig.LiveStreamEventUrlKey, go_live_url);
                                            Log.v("go_live_url", ""+go_live_url);
                                        }

                                        if (!go_live_obj.isNull("go_live_list")) {

                                            // The event table is emptied before the loop, so an
                                            // empty go_live_list leaves it empty. A bad entry is
                                            // logged and skipped without stopping the others.
                                            JSONArray go_live_array = go_live_obj.getJSONArray("go_live_list");
                                            EventDao eventDatabase = new EventDao(context);

                                            eventDatabase.open();
                                            eventDatabase.deleteAll();

                                            for (int i = 0; i < go_live_array.length(); i++) {
                                                try {
                                                    EventItem s = new EventItem();
                                                    // id, link and logo are required for each event.
                                                    // name and goLiveSession fall back to "", while
                                                    // description and isLive stay unset when absent.
                                                    s.id= go_live_array.getJSONObject(i).getString("id");

                                                    if (!go_live_array.getJSONObject(i).isNull("name")) {
                                                        s.name= go_live_array.getJSONObject(i).getString("name");
                                                    }else {
                                                        s.name="";
                                                    }

                                                    if (!go_live_array.getJSONObject(i).isNull("go_live_session")) {
                                                        s.goLiveSession= go_live_array.getJSONObject(i).getString("go_live_session");
                                                    }else {
                                                        s.goLiveSession="";
                                                    }

                                                    s.link= go_live_array.getJSONObject(i).getString("link");
                                                    s.logo= go_live_array.getJSONObject(i).getString("logo");

                                                    if (!go_live_array.getJSONObject(i).isNull("description")) {
                                                        s.description= go_live_array.getJSONObject(i).getString("description");
                                                    }

                                                    if (!go_live_array.getJSONObject(i).isNull("is_live")) {
                                                        s.isLive= go_live_array.getJSONObject(i).getString("is_live");
                                                    }
                                                    eventDatabase.insert(s);
                                                } catch (Exception e) {
                                                    Log.v("SQLITE INSERT Event", e.getMessage());
                                                }
                                            }
                                            eventDatabase.close();
                                        }
                                    }
                                }
                            }
                            //Save to shared prefs

                            editor1.putString(AppConfig.ChannelsStatusKey, "0");
                            // The only apply of the long branch: every value put into editor1
                            // becomes visible in memory here, with the disk write happening in the
                            // background.
                            editor1.apply();

                            // Required. A missing "services" array throws here, before any
                            // table is opened, and the failure ends in the outer catch.
                            JSONArray objectArray = responseBodyJson.getJSONArray("services");

                            // Prices and services are cleared before the loop and refilled only by
                            // the batch inserts after it, so a failure between those points leaves
                            // the tables empty until the next refresh.
                            ServiceDao servicesDatabase = new ServiceDao(context);
                            PriceDatabase pricesDatabase = new PriceDatabase(context);

                            //Delete Existing services and prices

                            pricesDatabase.open();
                            servicesDatabase.open();

                            pricesDatabase.deleteAll();
                            servicesDatabase.deleteAllServices();

                            VideoDatabase video_database = new VideoDatabase(context);

                            video_database.open();

                            // Rows are collected in memory and written in three batch inserts
                            // after the loop. A failing item drops only itself, without touching
                            // rows already gathered.
                            ArrayList<ServiceItem> serviceList= new ArrayList<>();
                            ArrayList<VideoItem> videoList= new ArrayList<>();
                            ArrayList<ServicePrice> priceList= new ArrayList<>();

                            for (int i = 0; i < objectArray.length(); i++) {
                                try {

                                    JSONObject jsonObject = objectArray.getJSONObject(i);
                                    String serviceType = jsonObject.getString("service_type");

                                    // Only entries whose service_type is "live" are stored; other
                                    // types are skipped without a log.
                                    if (serviceType.equals("live")) {

                                        // Every field read with getString is required: a missing
                                        // one throws before serviceList.add, so the whole service
                                        // is dropped along with its prices and videos.
                                        ServiceItem s = new ServiceItem();
                                        s.serviceId = jsonObject.getString("service_id");
                                        s.name = jsonObject.getString("service_name");
                                        s.description = jsonObject.getString("service_description");
                                        s.type = jsonObject.getString("service_type");
                                        s.logo = jsonObject.getString("logo");
                                        s.isPpm = jsonObject.getString("is_ppm");
                                        s.isPpv = jsonObject.getString("is_ppv");
                                        s.isFree = jsonObject.getString("is_free");
                                        s.status = jsonObject.getString("status");

                                        s.favId = jsonObject.getString("fav_id");
                                        s.isFav = jsonObject.getString("is_fav");
                                        s.logoBig = jsonObject.getString("logo_big");

                                        if (!jsonObject.isNull("service_price")) {
                                            s.servicePrice = jsonObject.getString("service_price");
                                        }

                                        if (!jsonObject.isNull("is_bookmark")) {
                                            s.isBookmark = jsonObject.getString("is_bookmark");
                                        }

                                        if (!jsonObject.isNull("radio_url")) {
                                            s.radioUrl = jsonObject.getString("radio_url");
                                        }

                                        if (!jsonObject.isNull("is_radio")) {
                                            s.isRadio = jsonObject.getString("is_radio");
                                        }

                                        // link is set blank for services loaded here, and
                                        // fromSearch is set to "0".
                                        s.link = "";
                                        s.isMovie = jsonObject.getString("is_movie");
                                        s.isOwnership = jsonObject.getString("is_ownership");

                                        s.fromSearch = "0";
                                        s.isHotNew = jsonObject.getString("is_hotnew");

                                        s.isVideosParent = jsonObject.getString("is_videos_parent");
                                        s.serviceCategory = jsonObject.getString("service_categorie");

                                        // meta_data is read as text (for a nested object getString
                                        // returns its JSON text) and parsed again. Text that is
                                        // not a JSON object throws and drops the service, since it
                                        // is not yet in serviceList.
                                        if (!jsonObject.isNull("meta_data")) {
                                            s.metaData= jsonObject.getString("meta_data");

                                            JSONObject json= new JSONObject(s.metaData);

                                            if(!json.isNull("number_of_seasons")) {
                                                s.numberOfSeasons = json.getString("number_of_seasons");
                                               Log.v("number_of_seasons",""+ s.numberOfSeasons);
                                            }

                                            if(!json.isNull("cast")) {
                                                s.cast = json.getString("cast");
                                                Log.v("cast",""+ s.cast);
                                            }

                                            if(!json.isNull("release_date")) {
                                                s.releaseDate = json.getString("release_date");
                                                Log.v("release_date",""+ s.releaseDate);
                                            }

                                            if(!json.isNull("created_by")) {
                                                s.createdBy = json.getString("created_by");
                                                Log.v("created_by",""+ s.createdBy);
                                            }

                                            if(!json.isNull("genres")) {
                                                s.genres = json.getString("genres");
                                                Log.v("genres",""+ s.genres);
                                            }

                                            if(!json.isNull("vote_average")) {
                                                s.voteAverage = json.getString("vote_average");
                                                Log.v("vote_average",""+ s.voteAverage);
                                            }
                                        }

                                        // Added before its prices are parsed. If prices is missing
                                        // or a price lacks a required key, the service is still
                                        // kept, prices gathered so far stay in priceList, and its
                                        // videos are not refreshed.
                                        serviceList.add(s);

                                        // Each price row carries the service id as its link back,
                                        // so a service with three prices yields three rows sharing
                                        // that serviceId.
                                        JSONArray pricesArray= jsonObject.getJSONArray("prices");
                                        for (int i2 = 0; i2 < pricesArray.length(); i2++) {

                                            JSONObject jsonObjectPrice = pricesArray.getJSONObject(i2);

                                            ServicePrice p = new ServicePrice();
                                            p.serviceId=s.serviceId;
                                            p.balance = jsonObjectPrice.getString("balance");
                                            p.duration = jsonObjectPrice.getString("duration");
                                            p.disconnectTime = jsonObjectPrice.getString("disconnect_time");
                                            p.planModel = jsonObjectPrice.getString("plan_model");
                                            p.oldBalance = jsonObjectPrice.getString("old_balance");
                                            p.isRenew = jsonObjectPrice.getString("is_renew");
                                            p.oneTime = jsonObjectPrice.getString("one_time");
                                            p.id = jsonObjectPrice.getString("id");

                                            priceList.add(p);
                                        }

                                        // Video rows are removed per live service, not for the
                                        // whole table, so videos of services absent from this
                                        // reply stay in place.
                                        video_database .deleteByService(s.serviceId);

                                        // A video missing any required key throws and, through the
                                        // same catch, skips the remaining videos of this service.
                                        // Videos already added stay in videoList.
                                        if (!jsonObject.isNull("videos")) {
                                            JSONArray videosArray= jsonObject.getJSONArray("videos");
                                            for (int i2 = 0; i2 < videosArray.length(); i2++) {

                                                JSONObject jsonObjectVideo= videosArray.getJSONObject(i2);

                                                final VideoItem videoItem = new VideoItem();
                                                videoItem.videoId = jsonObjectVideo.getString("video_id");
                                                videoItem.videoName = jsonObjectVideo.getString("video_name");
                                                videoItem.videoTitle = jsonObjectVideo.getString("video_title");
                                                videoItem.videoDescription = jsonObjectVideo.getString("video_description");
                                                videoItem.videoDuration = jsonObjectVideo.getString("video_duration");
                                                videoItem.logo = jsonObjectVideo.getString("logo");
                                                videoItem.price = jsonObjectVideo.getString("video_price");
                                                videoItem.status = jsonObjectVideo.getString("status");
                                                videoItem.videoTrailer = jsonObjectVideo.getString("video_trailer");
                                                videoItem.isTrailer = jsonObjectVideo.getString("is_trailer");
                                                videoItem.isHotNew = jsonObjectVideo.getString("is_hotnew");
                                                //Old (pre-discount) video price
                                                videoItem.oldVideoPrice = jsonObjectVideo.getString("old_video_price");

                                                if (!jsonObjectVideo.isNull("pk_id")) {
                                                    videoItem.pkId = jsonObjectVideo.getString("pk_id");
                                                }

                                                if (!jsonObjectVideo.isNull("is_movie")) {
                                                    videoItem.isMovie = jsonObjectVideo.getString("is_movie");
                                                }

                                                if (!jsonObjectVideo.isNull("is_bookmark")) {
                                                    videoItem.isBookmark = jsonObjectVideo.getString("is_bookmark");
                                                }

                                                if (!jsonObjectVideo.isNull("fav_id")) {
                                                    videoItem.favId = jsonObjectVideo.getString("fav_id");
                                                }

                                                if (!jsonObjectVideo.isNull("is_fav")) {
                                                    videoItem.isFav = jsonObjectVideo.getString("is_fav");
                                                }

                                                videoItem.logoBig = jsonObjectVideo.getString("logo_big");
                                                videoItem.rating = jsonObjectVideo.getString("rating");
                                                videoItem.duration = jsonObjectVideo.getString("duration");

                                                // fromSearch becomes "0" on both branches. meta_data
                                                // is parsed like the service one, and a parse
                                                // failure loses this video and the later videos of
                                                // the service.
                                                if(!jsonObjectVideo.isNull("meta_data")) {

                                                    videoItem.fromSearch= "0";
                                                    videoItem.metaData= jsonObjectVideo.getString("meta_data");

                                                    JSONObject videoMetaJson= new JSONObject(videoItem.metaData);

                                                    if(!videoMetaJson.isNull("writers")) {
                                                        videoItem.writers = videoMetaJson.getString("writers");
                                                       Log.v("writers",""+ videoItem.writers);
                                                    }

                                                    if(!videoMetaJson.isNull("release_date")) {
                                                        videoItem.releaseDate = videoMetaJson.getString("release_date");
                                                        Log.v("release_date",""+ videoItem.releaseDate);
                                                    }

                                                    if(!videoMetaJson.isNull("cast")) {
                                                        videoItem.cast = videoMetaJson.getString("cast");
                                                        Log.v("cast",""+ videoItem.cast);
                                                    }

                                                    if(!videoMetaJson.isNull("genres")) {
                                                        videoItem.genres = videoMetaJson.getString("genres");
                                                        Log.v("genres",""+ videoItem.genres);
                                                    }

                                                    if(!videoMetaJson.isNull("vote_average")) {
                                                        videoItem.voteAverage = videoMetaJson.getString("vote_average");
                                                        Log.v("vote_average",""+ videoItem.voteAverage);
                                                    }

                                                    if(!videoMetaJson.isNull("directors")) {
                                                        videoItem.directors = videoMetaJson.getString("directors");
                                                        Log.v("directors",""+ videoItem.directors);
                                                    }

                                                }else {
                                                    videoItem.fromSearch= "0";
                                                }

                                                videoList.add(videoItem);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT SERVICES",""+e.getMessage());
                                }
                            }

                            // The batch inserts run only after the loop has finished, and each DAO
                            // is closed once its rows are written.
                            servicesDatabase.insertServices(serviceList);
                            video_database.insertVideos(videoList);
                            pricesDatabase.insertPrices(priceList);

                            video_database.close();
                            pricesDatabase.close();
                            servicesDatabase.close();

                            // Categories array
                            if(!responseBodyJson.isNull("categories")) {

                                // When categories is absent, both category tables keep their old
                                // rows; when present, both are cleared first.
                                JSONArray objectArray2 = responseBodyJson.getJSONArray("categories");
                                CategoryDao categoryDatabase= new CategoryDao(context);
                                CategoryServiceDao categoryServicesDatabase= new CategoryServiceDao(context);

                                categoryDatabase.open();
                                categoryServicesDatabase.open();

                                categoryDatabase.clearAll();
                                categoryServicesDatabase.clearAll();

                                // The link table is closed right after clearing and reopened
                                // around each category's insert below, while categoryDatabase
                                // stays open until the final batch.
                                categoryServicesDatabase.close();
                                ArrayList<CategoryItem> categoryItemList= new ArrayList<>();

                                for (int i = 0; i < objectArray2.length(); i++) {
                                    try {

                                        JSONObject categoryJson = objectArray2.getJSONObject(i);
                                        CategoryItem categoryItem = new CategoryItem();

                                        categoryItem.categoryId=(categoryJson.getString("categorie_id"));
                                        categoryItem.categoryName=(categoryJson.getString("categorie_name"));

                                        // The category is queued before its ids are read, so a
                                        // malformed ids list still stores the category but none of
                                        // its service links.
                                        categoryItemList.add(categoryItem);

                                        // has is true for an explicit null as well; getJSONArray
                                        // then throws, and the catch skips only that category's
                                        // links.
                                        if(categoryJson.has("ids")){

                                            JSONArray categoryServiceArray= categoryJson.getJSONArray("ids");

                                            for(int i2=0; i2<categoryServiceArray.length(); i2++){

                                                JSONObject jsonObjectService= categoryServiceArray.getJSONObject(i2);

                                                CategoryIdItem c= new CategoryIdItem();
                                                c.categoryId= categoryItem.categoryId;
                                                // Each link pairs the category id with one entry's
                                                // ids value, so ids [{"ids":"7"},{"ids":"9"}] yields
                                                // two rows for the category.
                                                c.id= jsonObjectService.getString("ids");

                                                categoryItem.ids.add(c);
                                            }

                                            categoryServicesDatabase.open();
                                            categoryServicesDatabase.insertAll(categoryItem.ids);
                                            categoryServicesDatabase.close();
                                        }
                                    } catch (Exception e) {
                                        Log.v("INSERT Categorie",""+ e.getMessage());
                                    }
                                }
                                // Categories are written in one batch after all links have been
                                // inserted.
                                categoryDatabase.insertAll(categoryItemList);
                                categoryDatabase.close();
                            }

                            //Start insert go live events

                            if (!responseBodyJson.isNull("go_live_list")) {

                                // The top-level go_live_list clears the event table again and
                                // refills it from service_id, service_name and url. When both
                                // lists arrive, these events replace the ones from go_live_object.
                                JSONArray go_live_array = responseBodyJson.getJSONArray("go_live_list");
                                EventDao eventDatabase = new EventDao(context);

                                eventDatabase.open();
                                eventDatabase.deleteAll();

                                for (int i = 0; i < go_live_array.length(); i++) {
                                    try {

                                        EventItem s = new EventItem();
                                        s.id= go_live_array.getJSONObject(i).getString("service_id");
                                        s.name= go_live_array.getJSONObject(i).getString("service_name");

                                        s.link= go_live_array.getJSONObject(i).getString("url");
                                        s.logo= go_live_array.getJSONObject(i).getString("logo");

                                        if (!go_live_array.getJSONObject(i).isNull("description")) {
                                            s.description= go_live_array.getJSONObject(i).getString("description");
                                        }

                                        eventDatabase.insert(s);
                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Event",e.getMessage());
                                    }
                                }
                                eventDatabase.close();
                            }

                            // playlist is required: if absent, getJSONArray throws here, after
                            // services, categories and events were already rebuilt, and the
                            // packages and refresh time are left untouched.
                            JSONArray objectArray3 = responseBodyJson.getJSONArray("playlist");
                            ChannelDatabase playlistDatabase = new ChannelDatabase(context);
                            playlistDatabase.open();
                            // Playlist rows are written one at a time as they are parsed, unlike
                            // services; a bad entry is logged and skipped.
                            playlistDatabase.deleteAll();

                            for (int i = 0; i < objectArray3.length(); i++) {
                                try {
                                    PlaylistItem playlistItem = new PlaylistItem();
                                    playlistItem.id = (objectArray3.getJSONObject(i).getString("service_id"));
                                    playlistItem.name = (objectArray3.getJSONObject(i).getString("service_name"));
                                    playlistItem.url = (objectArray3.getJSONObject(i).getString("url"));
                                    playlistItem.logo = (objectArray3.getJSONObject(i).getString("logo"));

                                    if (!objectArray3.getJSONObject(i).isNull("radio_url")) {
                                        playlistItem.radioUrl=(objectArray3.getJSONObject(i).getString("radio_url"));
                                    }

                                    if (!objectArray3.getJSONObject(i).isNull("is_radio")) {
                                        playlistItem.isRadio=(objectArray3.getJSONObject(i).getString("is_radio"));
                                    }

                                    playlistDatabase.insertPlaylistItem(playlistItem);
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Playlist",""+ e.getMessage());
                                }
                            }

                            playlistDatabase.close();

                            // Packages, package types and package videos are cleared together. The
                            // lists below fill them with available packages first, then purchased
                            // ones.
                            VodPackageDao packagesDatabase = new VodPackageDao(context);
                            VodPackageTypeDao packageTypesDatabase = new VodPackageTypeDao(context);
                            ChannelDatabase2 packageVideosDatabase = new ChannelDatabase2(context);

                            packagesDatabase.open();
                            packageTypesDatabase.open();
                            packageVideosDatabase.open();

                            packagesDatabase.deleteAllPackages();
                            packageTypesDatabase.deleteAllPackageTypes();
                            packageVideosDatabase.deleteAll();

                            ArrayList<PackageItem> packageInterList= new ArrayList<>();

                            if(!responseBodyJson.isNull("vod_packages")) {
                                JSONArray objectArray4 = responseBodyJson.getJSONArray("vod_packages");
                                for (int i3 = 0; i3 < objectArray4.length(); i3++) {
                                    try {

                                        JSONObject packageObject = objectArray4.getJSONObject(i3);
                                        //Not bought Packages
                                        final PackageItem packageItem = new PackageItem();
                                        // An available package gets an empty packageUserId,
                                        // isPurchased "0" and an empty purchase date; oneTime
                                        // falls back to "0".
                                        packageItem.id = packageObject.getString("pkg_id");
                                        packageItem.packageUserId = "";
                                        packageItem.price = packageObject.getString("pkg_price");

                                        if(!packageObject.isNull("pkg_label")) {
                                            packageItem.name = packageObject.getString("pkg_label");
                                        }

                                        packageItem.isPurchased = "0";
                                        packageItem.purchaseDate = "";
                                        packageItem.duration = packageObject.getString("pkg_duration");

                                        packageItem.isRenew = packageObject.getString("is_renew");

                                        if(!packageObject.isNull("one_time")) {
                                            packageItem.oneTime = packageObject.getString("one_time");
                                        }else {
                                            packageItem.oneTime = "0";
                                        }

                                        // Inserted before its types, so a failure inside types
                                        // leaves the package row with only the types written so
                                        // far.
                                        packagesDatabase.insertPackage(packageItem);

                                        //package types
                                        JSONArray packageTypesArray = packageObject.getJSONArray("types");

                                        for (int i2 = 0; i2 < packageTypesArray.length(); i2++) {

                                            JSONObject packageTypeObject= packageTypesArray.getJSONObject(i2);

                                            final PackageType pt = new PackageType();
                                            // Types of an available package have an empty
                                            // remaining count and no packageUserId.
                                            pt.packageId = packageItem.id;
                                            pt.type = packageTypeObject.getString("video_type_id");
                                            pt.remaining = "";
                                            pt.quantity =packageTypeObject.getString("pkg_quantity");

                                            packageTypesDatabase.insertPackageType(pt);
                                        }
                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", e.getMessage());
                                    }
                                }
                            }

                            if(!responseBodyJson.isNull("vod_purchased_packages")) {

                                // Purchased packages share the package table with isPurchased "1".
                                // They are keyed by pkg_id_fk and carry pkg_usr_id, which ties
                                // their types and videos to this purchase.
                                JSONArray objectArray5 = responseBodyJson.getJSONArray("vod_purchased_packages");

                                for (int i2 = 0; i2 < objectArray5.length(); i2++) {
                                    try {
                                        JSONObject packageObject = objectArray5.getJSONObject(i2);

                                        PackageItem packageItem = new PackageItem();
                                        packageItem.id = packageObject.getString("pkg_id_fk");
                                        packageItem.packageUserId = packageObject.getString("pkg_usr_id");

                                        packageItem.price = packageObject.getString("pkg_usr_price");

                                        packageItem.isPurchased = "1";

                                        // purchaseDate stays unset when pkg_usr_created is absent
                                        // or null.
                                        if (!packageObject.isNull("pkg_usr_created")) {
                                            packageItem.purchaseDate = packageObject.getString("pkg_usr_created");
                                        }

                                        packageItem.duration = packageObject.getString("pkg_usr_duration");
                                        packageItem.isRenew = packageObject.getString("is_renew");

                                        if(!packageObject.isNull("one_time")) {
                                            packageItem.oneTime = packageObject.getString("one_time");
                                        }else {
                                            packageItem.oneTime = "0";
                                        }
                                        packagesDatabase.insertPackage(packageItem);

                                        //package types
                                        JSONArray packageTypesArray = packageObject.getJSONArray("types");
                                        for (int i3 = 0; i3 < packageTypesArray.length(); i3++) {
                                            JSONObject packageTypeObject = packageTypesArray.getJSONObject(i3);

                                            PackageType pt = new PackageType();
                                            pt.packageId = packageItem.id;
                                            pt.packageUserId = packageItem.packageUserId;
                                            pt.type = packageTypeObject.getString("usr_video_type_id");
                                            pt.remaining = packageTypeObject.getString("usr_type_remaining");
                                            pt.quantity = packageTypeObject.getString("usr_type_quantity");

                                            packageTypesDatabase.insertPackageType(pt);
                                        }

                                        // Each VOD entry links the purchase id to one video id in
                                        // the package-video table; without a VOD key no links are
                                        // written.
                                        if (packageObject.has("VOD")) {
                                            JSONArray vodPackageArray = packageObject.getJSONArray("VOD");

                                            for (int i4 = 0; i4 < vodPackageArray.length(); i4++) {
                                                JSONObject videoJson = vodPackageArray.getJSONObject(i4);

                                                final FavoriteEntry packageVideo = new FavoriteEntry();
                                                packageVideo.packageUserId = packageItem.packageUserId; //package bought id
                                                packageVideo.videoId = videoJson.getString("video_id_fk"); //vod video id

                                                packageVideosDatabase.insertPackageVideo(packageVideo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", e.getMessage());
                                    }
                                }
                            }

                            packageVideosDatabase.close();
                            packageTypesDatabase.close();
                            packagesDatabase.close();

                            // Reached only when every required step above succeeded, so the saved
                            // time marks a complete rebuild.
                            AppDialogs.saveRefreshTime(context);
                    }
                }
            }
            // Returns from the normal path; the finally block still disconnects.
            return null;
        } catch (Exception e) {
            // Any exception from building the request, the network, parsing or a required key
            // lands here. failed is set, while responseCode and responseBody keep whatever they
            // held before the failure.
            failed=true;
            Log.v("RefreshService Async",""+e.getMessage());
        } finally {
            // Runs on success and failure alike, releasing the connection once the body has been
            // read or abandoned.
            if (httpClient != null) httpClient.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onResponse(TAG,responseCode,responseBody);
        Log.v("onPostExecute","onPostExecute");
    }
}
