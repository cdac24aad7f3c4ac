/*
 * Runs a background POST that fetches the account's bootstrap payload, copies it into shared
 * preferences and local database tables, and then reports the raw reply to a listener.
 * doInBackground builds form parameters from the saved auth token, or from the device's wlan0
 * address when no token is saved, and sends them to the stored API base plus the bootstrap path.
 * It then reads the whole body. A 200 reply whose status is set and that carries a url only
 * records an update version and link. Otherwise it stores user fields and module switches, then
 * clears and refills the event, bundle, service, category, bundle-service, playlist and VOD tables
 * in that order. onPostExecute hands the tag, code and body to the callback, and the public failed
 * flag records whether an uncaught exception ended the run.
 */
package apli.tv.yabadoo.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
import apli.tv.yabadoo.database.BundleDao;
import apli.tv.yabadoo.database.BundlePriceDao;
import apli.tv.yabadoo.database.BundleServiceDao;
import apli.tv.yabadoo.database.CategoryDao;
import apli.tv.yabadoo.database.CategoryServiceDao;
import apli.tv.yabadoo.database.ChannelDatabase;
import apli.tv.yabadoo.database.ChannelDatabase2;
import apli.tv.yabadoo.database.EventDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.CategoryIdItem;
import models.CategoryItem;
import models.EventItem;
import models.FavoriteEntry;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;

/**
 * Only params[0], the request language, is used. Results are kept in fields so that onPostExecute,
 * which AsyncTask runs on the main thread after doInBackground, can pass them on.
 */
public class BundleRefreshTask extends AsyncTask<String, Void, Void> {
    /**
     * Used to open preferences, read package info and build every DAO opened during the refresh.
     */
    Context context;
    /**
     * Receives the outcome in onPostExecute, on success and on failure alike.
     */
    ResponseListener callback;
    /**
     * Opened once in the constructor and used for both reading request values and writing the
     * parsed reply.
     */
    SharedPreferences prefs;
    /**
     * Stays empty if the connection fails before a body is read, or if a non-200 reply has no
     * error stream. The listener can therefore get an empty string alongside a non-200 code.
     */
    String responseBody = "";
    /**
     * Stays 0 when an exception is thrown before getResponseCode returns, so the listener can tell
     * "no reply at all" apart from any real HTTP status.
     */
    int responseCode= 0;
    /**
     * Set only by the outer catch. Errors in single records inside the loops are logged and do not
     * set it. It is not passed to the callback, so a caller must read it from the task object.
     */
    public boolean failed = false;
    /**
     * Passed as the first callback argument so that a listener shared by several calls can tell
     * this reply apart from the others.
     */
    public static String pullRefreshTag = "BundlePullToRefresh";

    /**
     * Takes the listener that onPostExecute will call. The preferences handle is resolved here, on
     * the calling thread, before the task runs.
     */
    public BundleRefreshTask(Context _context, ResponseListener call){
        this.context = _context;
        this.callback = call;
        prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

    }


    /**
     * Builds and sends the request, then parses a successful reply. It writes preferences first
     * and then each table in a fixed order, and returns nothing because all results live in
     * fields. Any exception that escapes the per-record try blocks stops the remaining steps, so
     * tables that come later in the sequence keep their previous rows.
     */
    @Override
    protected Void doInBackground(String... params) {

        // Declared outside the try so that the finally block can disconnect it even when a later
        // step throws.
        HttpURLConnection http = null;
        try {

                URL url;
                Map<String, String> parameters;
                String api_url;
                // An empty token selects the device-id branch below instead of the token branch.
                String auth = prefs.getString("auth", "");

                String app_version = "";
                // Version name of the installed package, sent as the app version field in every
                // branch.
                app_version += AppDialogs.getPackageInfo(context).versionName;
                String device_version = Build.VERSION.RELEASE;

                if (app_version == null) {
                    app_version = "";
                    app_version += AppDialogs.getPackageInfo(context).versionName;
                }

                Log.v("app version", "" + app_version);

                // The base URL is read from preferences on every run, so a newly saved ApiUrlKey
                // takes effect on the next refresh.
                api_url = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.BootstrapEndpointPath;
                url = new URL(api_url);

                // LinkedHashMap keeps insertion order, so the body always starts with is_login=0,
                // followed by the fields in the order they are put below.
                parameters = new LinkedHashMap<String, String>();
                parameters.put("is_login", "0");

                // With a saved token, the token and language identify the user. The two
                // sub-branches differ only in the name of the version field: device_appversion
                // when the operator flag is "1", device_version otherwise.
                if(!auth.equals("")){
                    if(AppConfig.OperatorVariantFlag.equals("1")) {
                        // params[0] is read in every branch, so execute must be given at least one
                        // argument. With none, the array access throws and the outer catch marks
                        // the task failed.
                        parameters.put("language", params[0]);
                        Log.v("language", "" + params[0]);
                        parameters.put("auth", auth);
                        parameters.put("device_appversion", app_version);
                        Log.v("device version in", "" + app_version);
                        // Sends back the is_test value that an earlier reply stored further down,
                        // or an empty string before any reply has been stored.
                        parameters.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                    } else {
                        parameters.put("language", params[0]);
                        Log.v("auth language", "" + params[0]);
                        parameters.put("auth", auth);
                        parameters.put("device_version", app_version);
                        Log.v("device version", "" + app_version);
                        parameters.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                        Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                    }
                } else {
                    // If reading the wlan0 address throws, the empty string remains and is sent as
                    // both username and device_id.
                    String device_id = "";
                    try{
                        device_id = AppDialogs.getMacAddress("wlan0");
                    }catch (Exception e){
                        Log.v("get device id", e.getMessage());
                    }

                    parameters.put("language", params[0]);
                    parameters.put("username", device_id);
                    parameters.put("device_id", device_id);
                    // Without a token the device describes itself, using the same address for
                    // username and device_id and a fixed device type.
                    parameters.put("device_type", "Mobile");
                    parameters.put("device_version", app_version);
                    parameters.put("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));

                    Log.v("auth language", "" + params[0]);
                    Log.v("username", "" + device_id);
                    Log.v("device id", "" + device_id);
                    Log.v("type", "Mobile");
                    Log.v("version number", "" + app_version);
                    Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
                }


                // Builds an application/x-www-form-urlencoded body: each key and value is
                // percent-encoded as UTF-8 and pairs are joined with '&'. For example, language
                // "en" and an empty is_test give "is_login=0&language=en&...&is_test=". A space in
                // a value becomes '+' and '&' becomes %26.
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    if (builder.length() != 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    builder.append('=');
                    // String.valueOf turns a null value into the text "null" rather than throwing.
                    builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                // The bytes are ready before the connection opens, so the whole body is written in
                // one call.
                byte[] dataToSend = builder.toString().getBytes("UTF-8");

                // The same timeout applies to connecting and to each read. setDoOutput must be set
                // before getOutputStream, or the body cannot be written.
                http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(AppConfig.LongIntervalMs);
                http.setReadTimeout(AppConfig.LongIntervalMs);
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                // Getting the output stream already connects, so the later connect call finds the
                // connection open and adds nothing.
                OutputStream outputStream = http.getOutputStream();
                outputStream.write(dataToSend);
                outputStream.close();
                http.connect();

                // Blocks until the status line arrives. A timeout or network error here throws to
                // the outer catch, leaving responseCode at 0.
                responseCode = http.getResponseCode();

                StringBuffer response = new StringBuffer();
                BufferedInputStream in;

                // For a non-200 status getInputStream would throw, so the error stream is read
                // instead. When the server sends no error stream, an empty byte stream is read,
                // which yields an empty body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(http.getInputStream());
                } else {
                    InputStream err = http.getErrorStream();
                    in = new BufferedInputStream(err != null ? err : new ByteArrayInputStream(new byte[0]));
                }

                // Lines are appended without separators, so the newlines are dropped from
                // responseBody; JSON parses the same either way.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                // The connection is closed once the body has been read in full; the finally block
                // calls disconnect again on every path.
                http.disconnect();

                // Kept in the field so that onPostExecute can hand it to the listener, even when
                // it is not parsed below.
                responseBody = response.toString();

                Log.v("BundleRefresh Response", "" + responseBody);
                Log.v("status", "status: " + responseCode);

                // Only a 200 with a non-empty body is parsed. Any other status leaves preferences
                // and tables untouched while the code and body are still reported. Malformed JSON
                // throws here and sets failed.
                if (responseCode == HttpURLConnection.HTTP_OK && !responseBody.equals("")) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // The status key must be present and non-null, but its value is never
                    // inspected.
                    if (!jsonObject.isNull("status")) {

                        // A non-null url marks an update notice: only version and url are saved,
                        // and no account field or table is touched in this run. If version is
                        // missing, getString throws before apply, so nothing is saved.
                        if (!jsonObject.isNull("url")) {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.MobileVersionKey, jsonObject.getString("version"));
                            editor.putString(AppConfig.MobileUrlKey, jsonObject.getString("url"));
                            editor.putString("k", "k");
                            editor.apply();

                        } else {

                            // One editor collects all account fields. They are written by a single
                            // apply further down, just before the bundle tables are rebuilt.
                            SharedPreferences.Editor editor = prefs.edit();

                            // auth, user, msisdn and the three interval fields are required.
                            // getString throws on a missing key, which aborts the refresh before
                            // any preference or table has been written.
                            editor.putString("auth", jsonObject.getString("auth"));

                            editor.putString("user", jsonObject.getString("user"));
                            Log.v("user", "" + jsonObject.getString("user"));

                            editor.putString("msisdn", jsonObject.getString("msisdn"));
                            Log.v("msisdn sharedpref", "" + jsonObject.getString("msisdn"));

                            editor.putString("bundles_interval", jsonObject.getString("bundles_interval"));
                            Log.v("bundles_interval", "" + jsonObject.getString("bundles_interval"));

                            editor.putString("services_interval", jsonObject.getString("services_interval"));
                            Log.v("services_interval", "" + jsonObject.getString("services_interval"));

                            editor.putString("refresh_interval", jsonObject.getString("refresh_interval"));
                            Log.v("refresh_interval", "" + jsonObject.getString("refresh_interval"));


                            // Balance is stored only when the operator flag is not "1". getInt
                            // accepts a JSON number or a numeric string, so 150 and "150" both
                            // store "150". A non-numeric value throws and aborts the refresh.
                            if(!AppConfig.OperatorVariantFlag.equals("1")){
                                editor.putString("balance", String.valueOf(jsonObject.getInt("user_balance")));
                                Log.v("user_balance", "" + jsonObject.getString("user_balance"));
                            }

                            // When modules is present, its first four keys are mandatory and each
                            // throws if absent. The switches after them are optional and keep the
                            // value stored earlier when they are missing or null.
                            if (!jsonObject.isNull("modules")) {
                                String VOD_Packages = "";
                                String Multilayer_Services = "";
                                String Preview_Live_Channel = "";
                                String Preview_Vod = "";

                                JSONObject modules = jsonObject.getJSONObject("modules");

                                VOD_Packages = modules.getString("VOD_Packages");
                                editor.putString(AppConfig.VodPackagesName, VOD_Packages);
                                Log.v("VOD_Packages", "" + VOD_Packages);

                                Multilayer_Services = modules.getString("Multilayer_Services");
                                editor.putString(AppConfig.MultilayerServicesName, Multilayer_Services);
                                Log.v("Multilayer_Services", "" + Multilayer_Services);

                                Preview_Live_Channel = modules.getString("Preview_Live_Channel");
                                editor.putString(AppConfig.LiveChannelPreviewName, Preview_Live_Channel);
                                Log.v("Preview_Live_Channel", "" + Preview_Live_Channel);


                                Preview_Vod = modules.getString("Preview_Vod");
                                editor.putString(AppConfig.VodPreviewName, Preview_Vod);
                                Log.v("Preview_Vod", "" + Preview_Vod);


                                // Each optional switch is checked with isNull, which is also true
                                // for an absent key, so a reply without it leaves the stored value
                                // as it was.
                                if(!modules.isNull("Login_Streak")){
                                    editor.putString(AppConfig.LoyaltyStreakModuleKey, modules.getString("Login_Streak"));
                                    Log.v("LoginStreakModule",""+modules.getString("Login_Streak"));
                                }

                                if(!modules.isNull("Mobile_Money")){
                                    editor.putString(AppConfig.MobileMoneyKey, modules.getString("Mobile_Money"));
                                    Log.v("MobileMoney",""+modules.getString("Mobile_Money"));
                                }

                                if(!modules.isNull("Async_Charging_Flow")){
                                    editor.putString(AppConfig.AsyncChargingFlowKey, modules.getString("Async_Charging_Flow"));
                                    Log.v("AsyncChargingFlow",""+modules.getString("Async_Charging_Flow"));
                                }

                                if(!modules.isNull("Prediction")){
                                    editor.putString(AppConfig.PredictionKey, modules.getString("Prediction"));
                                    Log.v("Prediction",""+modules.getString("Prediction"));
                                }


                                // The Go_Live switch saved here is checked again below to decide
                                // whether the event table is refreshed.
                                if(!modules.isNull("Go_Live")){
                                    editor.putString(AppConfig.GoLiveModuleKey, modules.getString("Go_Live"));
                                    Log.v("PrefGoLiveModule",""+modules.getString("Go_Live"));
                                }

                            }

                            // referral_code, followers, nickname and description are reset to an
                            // empty string when null or absent. login_counter and is_test below
                            // instead keep their previous value in that case.
                            if (!jsonObject.isNull("referral_code")) {
                                editor.putString("referral_code", jsonObject.getString("referral_code"));
                                Log.v("RF Pref", jsonObject.getString("referral_code"));
                            } else {
                                editor.putString("referral_code", "");
                            }

                            if (!jsonObject.isNull("followers")) {
                                editor.putString(AppConfig.FollowersCountKey, jsonObject.getString("followers"));
                                Log.v("followers sharedpref", jsonObject.getString("followers"));
                            } else {
                                editor.putString(AppConfig.FollowersCountKey, "");
                            }
                            if (!jsonObject.isNull("nickname")) {
                                editor.putString(AppConfig.CustomerNameKey, jsonObject.getString("nickname"));
                                Log.v("nickname sharedpref", jsonObject.getString("nickname"));
                            } else {
                                editor.putString(AppConfig.CustomerNameKey, "");
                            }
                            if (!jsonObject.isNull("description")) {
                                editor.putString(AppConfig.CustomerDescriptionKey, jsonObject.getString("description"));
                                Log.v("description sharedpref", jsonObject.getString("description"));
                            } else {
                                editor.putString(AppConfig.CustomerDescriptionKey, "");
                            }

                            if (!jsonObject.isNull("login_counter")) {
                                editor.putString(AppConfig.LoginCounterKey, jsonObject.getString("login_counter"));
                                Log.v("login_counter",""+jsonObject.getString("login_counter"));
                            }

                            // The value saved here is what the next request sends back as is_test.
                            if (!jsonObject.isNull("is_test")) {
                                editor.putString(AppConfig.IsTestKey, jsonObject.getString("is_test"));
                                Log.v("StreamBoxIsTest", ""+jsonObject.getString("is_test"));
                            }

                            // getBoolean accepts true and false or the strings "true" and "false".
                            // Any other value, such as "1", throws and aborts the refresh.
                            if (!jsonObject.isNull("is_trial_flag")) {
                                if(jsonObject.getBoolean("is_trial_flag")){
                                    String currency = AppDialogs.getCurrencyName(context, prefs.getString(AppConfig.CountryNameKey, ""), prefs.getString(AppConfig.OperatorNameKey,""));
                                    // prefs is read here while this editor's values are still
                                    // pending, so the msisdn passed is the one stored by an
                                    // earlier run, not the one put above.
                                    AppDialogs.logFreeTrialEvent(context,"", currency, prefs.getString("msisdn", ""));
                                }
                            }

                            // Falls back to AppConfig.PlayStoreUrl when the reply has no store
                            // link, so the key always holds some link after a full refresh.
                            if (!jsonObject.isNull("store_link")) {
                                editor.putString(AppConfig.StoreLinkKey, jsonObject.getString("store_link"));
                                Log.v("StoreLinkPref", ""+jsonObject.getString("store_link"));
                            } else {
                                editor.putString(AppConfig.StoreLinkKey, AppConfig.PlayStoreUrl);
                            }


                            // The interval is kept as a string, defaulting to "10" when the reply
                            // omits it.
                            if (!jsonObject.isNull("items_interval")) {
                                editor.putString(AppConfig.ItemsIntervalKey, jsonObject.getString("items_interval"));
                                Log.v("arraySize",""+jsonObject.getString("items_interval"));
                            } else {
                                editor.putString(AppConfig.ItemsIntervalKey, "10");
                            }

                            // Events are refreshed only when modules.Go_Live is exactly "1" and
                            // go_live_object exists. Any other value skips this whole block and
                            // keeps the event rows from before.
                            if(!jsonObject.isNull("modules") && !jsonObject.getJSONObject("modules").isNull("Go_Live")){
                                if(jsonObject.getJSONObject("modules").getString("Go_Live").equals("1")){
                                    if(!jsonObject.isNull("go_live_object")){

                                        JSONArray go_live_list;
                                        JSONObject go_live_object;
                                        go_live_object=jsonObject.getJSONObject("go_live_object");

                                        // Permission defaults to "0" when absent, while a missing
                                        // go_live_url leaves the previously stored URL in place.
                                        if(!go_live_object.isNull("go_live_permission")){
                                            editor.putString(AppConfig.GoLivePermissionKey,go_live_object.getString("go_live_permission"));
                                            Log.v("go_live_permission",""+go_live_object.getString("go_live_permission"));
                                        } else {
                                            editor.putString(AppConfig.GoLivePermissionKey, "0");
                                        }
                                        if(!go_live_object.isNull("go_live_url")){
                                            editor.putString(AppConfig.LiveStreamEventUrlKey,go_live_object.getString("go_live_url"));
                                            Log.v("go_live_url",""+go_live_object.getString("go_live_url"));
                                        }

                                        // A missing list is kept as null, which leaves the event
                                        // table as it was rather than clearing it.
                                        if(!go_live_object.isNull("go_live_list")){
                                            go_live_list=go_live_object.getJSONArray("go_live_list");
                                        } else {
                                            go_live_list=null;
                                        }
                                        EventDao eventDao;

                                        // The table is cleared before the loop, so after this
                                        // block it holds only the events from this reply that
                                        // parsed without error.
                                        if(go_live_list!=null){
                                            eventDao = new EventDao(context);
                                            eventDao.open();
                                            eventDao.deleteAll();
                                            for(int i =0; i<go_live_list.length(); i++){
                                                // Each event needs id, link and logo; a missing one
                                                // skips only that event. name and session default to
                                                // an empty string, while description and isLive stay
                                                // unset when null.
                                                try {
                                                    EventItem eventItem = new EventItem();
                                                    eventItem.id = go_live_list.getJSONObject(i).getString("id");
                                                    if(!go_live_list.getJSONObject(i).isNull("name")){
                                                        eventItem.name = go_live_list.getJSONObject(i).getString("name");
                                                    } else {
                                                        eventItem.name = "";
                                                    }
                                                    if(!go_live_list.getJSONObject(i).isNull("go_live_session")){
                                                        eventItem.goLiveSession = go_live_list.getJSONObject(i).getString("go_live_session");
                                                    } else {
                                                        eventItem.goLiveSession = "";
                                                    }
                                                    eventItem.link = go_live_list.getJSONObject(i).getString("link");
                                                    eventItem.logo = go_live_list.getJSONObject(i).getString("logo");
                                                    if(!go_live_list.getJSONObject(i).isNull("description")){
                                                        eventItem.description = go_live_list.getJSONObject(i).getString("description");
                                                    }

                                                    if(!go_live_list.getJSONObject(i).isNull("is_live")){
                                                        eventItem.isLive = go_live_list.getJSONObject(i).getString("is_live");
                                                    }

                                                    eventDao.insert(eventItem);
                                                } catch (Exception e){
                                                    Log.v("SQLITE INSERT Event", e.getMessage());
                                                }
                                            }
                                            // Closed once all events have been tried, whether or
                                            // not single inserts failed.
                                            eventDao.close();
                                        }
                                    }
                                }
                            }


                            JSONArray bundles;
                            JSONArray services;
                            JSONArray bundle_services;
                            JSONArray categories;
                            JSONArray playlist;
                            JSONArray packages;
                            JSONArray purchased_packages;

                            // Everything gathered so far, plus BundlesStatusKey "0", is applied
                            // here, before the arrays below are read. These preferences therefore
                            // persist even if a later required array is missing.
                            editor.putString(AppConfig.BundlesStatusKey,"0");
                            editor.apply();



                            // bundles, services, bundle_services and playlist are read with
                            // getJSONArray and are required. If one is missing, the refresh stops
                            // there: tables earlier in the sequence are rebuilt and later ones
                            // keep their old rows.
                            bundles = jsonObject.getJSONArray("bundles");
                            BundleDao bundleDao = new BundleDao(context);
                            BundlePriceDao bundlePriceDao = new BundlePriceDao(context);
                            // Both stores are opened before anything is cleared, and the price
                            // table is cleared before the bundles that its rows point to.
                            bundleDao.open();
                            bundlePriceDao.open();
                            bundlePriceDao.clearAll();
                            bundleDao.deleteAll();
                            for (int i = 0; i < bundles.length(); i++) {
                                // saveBundle runs before the prices are read. If a price record
                                // throws, this bundle stays saved with the prices inserted so far,
                                // and the loop moves on to the next bundle.
                                try {
                                    BundleItem bundleItem = new BundleItem();
                                    bundleItem.bundleId = bundles.getJSONObject(i).getString("bundle_id");
                                    bundleItem.name = bundles.getJSONObject(i).getString("bundle_name");
                                    bundleItem.description = bundles.getJSONObject(i).getString("bundle_description");
                                    bundleItem.logo = bundles.getJSONObject(i).getString("logo");
                                    bundleItem.status = bundles.getJSONObject(i).getString("status");
                                    // Rows written by this refresh are marked fromSearch "0".
                                    bundleItem.fromSearch = "0";
                                    bundleItem.isHotNew = bundles.getJSONObject(i).getString("is_hotnew");
                                    bundleItem.logoBig = bundles.getJSONObject(i).getString("logo_big");
                                    bundleItem.isApproved = bundles.getJSONObject(i).getString("is_approved");
                                    bundleDao.saveBundle(bundleItem);


                                    JSONArray prices = bundles.getJSONObject(i).getJSONArray("prices");
                                    bundlePriceDao.deleteByBundle(bundleItem.bundleId);
                                    for (int p = 0; p < prices.length(); p++ ){
                                        BundlePrice item = new BundlePrice();
                                        item.balance = prices.getJSONObject(p).getString("balance");
                                        item.duration = prices.getJSONObject(p).getString("duration");
                                        item.disconnectTime = prices.getJSONObject(p).getString("disconnect_time");
                                        item.planModel = prices.getJSONObject(p).getString("plan_model");
                                        item.oldBalance = prices.getJSONObject(p).getString("old_balance");
                                        item.isRenew = prices.getJSONObject(p).getString("is_renew");
                                        item.oneTime = prices.getJSONObject(p).getString("one_time");
                                        item.id = prices.getJSONObject(p).getString("id");
                                        // double_play is the only optional price field; the other
                                        // eight throw when missing.
                                        if(!prices.getJSONObject(p).isNull("double_play")){
                                            item.doublePlay = prices.getJSONObject(p).getString("double_play");
                                        }
                                        // Each price row is tied to its bundle through bundleId,
                                        // which is copied from the saved bundle.
                                        item.bundleId = bundleItem.bundleId;
                                        bundlePriceDao.insert(item);
                                    }
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT BUNDLES", "" + e.getMessage());
                                }
                            }
                            bundlePriceDao.close();
                            bundleDao.close();

                            // Services and their prices are collected in memory and inserted in
                            // two batches after the loop, rather than one row at a time.
                            ArrayList<ServiceItem> serviceItems = new ArrayList<>();
                            ArrayList<ServicePrice> servicePrices = new ArrayList<>();

                            services = jsonObject.getJSONArray("services");

                            ServiceDao serviceDao = new ServiceDao(context);
                            // Both tables are cleared before the loop, so they end up holding only
                            // this reply's live services.
                            PriceDatabase priceDb = new PriceDatabase(context);
                            priceDb.open();
                            serviceDao.open();
                            priceDb.deleteAll();
                            serviceDao.deleteAllServices();

                            for (int s = 0; s < services.length(); s++) {
                                try {
                                    JSONObject record = services.getJSONObject(s);
                                    // Only records with service_type "live" are kept; other types
                                    // are dropped without a log entry. A record that lacks
                                    // service_type throws and is logged.
                                    if (record.getString("service_type").equals("live")) {


                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = record.getString("service_id");
                                        serviceItem.name = record.getString("service_name");
                                        serviceItem.description = record.getString("service_description");
                                        serviceItem.type = record.getString("service_type");
                                        serviceItem.logo = record.getString("logo");
                                        serviceItem.isPpm = record.getString("is_ppm");
                                        serviceItem.isPpv = record.getString("is_ppv");
                                        serviceItem.isFree = record.getString("is_free");
                                        serviceItem.status = record.getString("status");
                                        serviceItem.logoBig = record.getString("logo_big");
                                        if (!record.isNull("service_price")) {
                                            serviceItem.servicePrice = record.getString("service_price");
                                        }
                                        if (!record.isNull("is_bookmark")) {
                                            serviceItem.isBookmark = record.getString("is_bookmark");
                                        }
                                        if (!record.isNull("radio_url")) {
                                            serviceItem.radioUrl = record.getString("radio_url");
                                        }
                                        if (!record.isNull("is_radio")) {
                                            serviceItem.isRadio = record.getString("is_radio");
                                        }
                                        // link is always stored empty here, whatever the reply
                                        // holds, and fromSearch is set to "0" as for bundles.
                                        serviceItem.link = "";
                                        serviceItem.isMovie = record.getString("is_movie");
                                        serviceItem.isOwnership = record.getString("is_ownership");
                                        serviceItem.fromSearch = "0";
                                        serviceItem.isHotNew = record.getString("is_hotnew");
                                        serviceItem.isVideosParent = record.getString("is_videos_parent");
                                        serviceItem.serviceCategory = record.getString("service_categorie");
                                        serviceItem.favId = record.getString("fav_id");
                                        serviceItem.isFav =  record.getString("is_fav");
                                        // meta_data is a JSON string parsed a second time here. If
                                        // it is not valid JSON, the exception skips this service
                                        // entirely, because it has not yet been added to the list.
                                        // Each metadata field is optional.
                                        if(!record.isNull("meta_data")){
                                            serviceItem.metaData =  record.getString("meta_data");

                                            JSONObject metaData = new JSONObject(serviceItem.metaData);
                                            if(!metaData.isNull("number_of_seasons")){
                                                serviceItem.numberOfSeasons =  metaData.getString("number_of_seasons");
                                                Log.v("number_of_seasons",""+serviceItem.numberOfSeasons);
                                            }
                                            if(!metaData.isNull("cast")){
                                                serviceItem.cast =  metaData.getString("cast");
                                                Log.v("cast",""+serviceItem.cast);
                                            }
                                            if(!metaData.isNull("release_date")){
                                                serviceItem.releaseDate =  metaData.getString("release_date");
                                                Log.v("release_date",""+serviceItem.releaseDate);
                                            }
                                            if(!metaData.isNull("created_by")){
                                                serviceItem.createdBy =  metaData.getString("created_by");
                                                Log.v("created_by",""+serviceItem.createdBy);
                                            }
                                            if(!metaData.isNull("genres")){
                                                serviceItem.genres =  metaData.getString("genres");
                                                Log.v("genres",""+serviceItem.genres);
                                            }
                                            if(!metaData.isNull("vote_average")){
                                                serviceItem.voteAverage =  metaData.getString("vote_average");
                                                Log.v("vote_average",""+serviceItem.voteAverage);
                                            }
                                        }
                                        // The service is added before its prices are read. If a
                                        // price record throws, the service and the prices
                                        // collected before that record are kept, and the rest of
                                        // its prices are lost.
                                        serviceItems.add(serviceItem);
                                        JSONArray prices = record.getJSONArray("prices");
                                        for (int p = 0; p < prices.length(); p++) {
                                            JSONObject priceRecord = prices.getJSONObject(p);
                                            ServicePrice item = new ServicePrice();
                                            item.serviceId = serviceItem.serviceId; //ID Service...
                                            item.balance = priceRecord.getString("balance");
                                            item.duration = priceRecord.getString("duration");
                                            item.disconnectTime = priceRecord.getString("disconnect_time");
                                            item.planModel = priceRecord.getString("plan_model");
                                            item.oldBalance = priceRecord.getString("old_balance");
                                            item.isRenew = priceRecord.getString("is_renew");
                                            item.oneTime = priceRecord.getString("one_time");
                                            item.id = priceRecord.getString("id"); //PID
                                            servicePrices.add(item);
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT SERVICES", "" + e.getMessage());
                                }
                            }
                            // Runs even when the lists are empty, in which case the cleared tables
                            // simply stay empty.
                            serviceDao.insertServices(serviceItems);
                            priceDb.insertPrices(servicePrices);


                            priceDb.close();
                            serviceDao.close();

                            CategoryDao categoryDao;
                            CategoryServiceDao categoryServiceDao;

                            // categories is optional. When it is absent, the category tables are
                            // not cleared and keep their previous rows.
                            if (!jsonObject.isNull("categories")) {
                                categories = jsonObject.getJSONArray("categories");
                                categoryDao = new CategoryDao(context);
                                categoryServiceDao = new CategoryServiceDao(context);
                                categoryDao.open();
                                categoryServiceDao.open();
                                categoryDao.clearAll();
                                categoryServiceDao.clearAll();
                                // The link store is closed right after clearing and reopened
                                // below, once for each category that carries ids.
                                categoryServiceDao.close();

                                ArrayList<CategoryItem> categorieItems = new ArrayList<>();

                                for (int i = 0; i < categories.length(); i++) {
                                    try {
                                        JSONObject record = categories.getJSONObject(i);

                                        // The category joins the list before its ids are read. If
                                        // an id record throws, the category is still inserted but
                                        // none of its ids are, because their insertAll comes after
                                        // the id loop.
                                        CategoryItem categoryItem = new CategoryItem();
                                        categoryItem.categoryId = record.getString("categorie_id");
                                        categoryItem.categoryName = record.getString("categorie_name");
                                        categorieItems.add(categoryItem);

                                        if (record.has("ids")) {
                                            JSONArray ids = record.getJSONArray("ids");
                                            for (int x = 0; x < ids.length(); x++) {
                                                JSONObject idsRecord = ids.getJSONObject(x);
                                                CategoryIdItem item = new CategoryIdItem();
                                                item.categoryId = categoryItem.categoryId; //ID categorie...
                                                item.id = idsRecord.getString("ids");
                                                categoryItem.ids.add(item);
                                            }
                                            categoryServiceDao.open();
                                            categoryServiceDao.insertAll(categoryItem.ids);
                                            categoryServiceDao.close();
                                        }
                                    } catch (Exception e) {
                                        Log.v("INSERT Categorie", "" + e.getMessage());
                                    }

                                }

                                // Categories are inserted in one batch after the loop. categoryDao
                                // stays open for the whole loop until this point.
                                categoryDao.insertAll(categorieItems);

                                categoryDao.close();

                            }

                            // Links bundle ids to service ids. The table is cleared, the pairs are
                            // collected, and all of them are inserted in one batch. A pair missing
                            // either id is skipped.
                            bundle_services = jsonObject.getJSONArray("bundle_services");
                            BundleServiceDao bundleServiceDao = new BundleServiceDao(context);
                            bundleServiceDao.open();
                            bundleServiceDao.clearAll();

                            ArrayList<BundleService> bundle_services_array = new ArrayList<>();

                            for (int s = 0; s < bundle_services.length(); s++) {
                                try {
                                    JSONObject record = bundle_services.getJSONObject(s);


                                    BundleService bundleServiceItem = new BundleService();
                                    bundleServiceItem.bundleId = record.getString("bundle_id");
                                    bundleServiceItem.serviceId = record.getString("service_id");
                                    bundle_services_array.add(bundleServiceItem);
                                } catch (Exception e) {
                                    Log.v("INSERT BUNDLES SERVICES", "" + e.getMessage());
                                }

                            }
                            bundleServiceDao.insertAll(bundle_services_array);

                            bundleServiceDao.close();

                            // Playlist rows need service_id, service_name, url and logo, while the
                            // radio fields are optional. Each row is inserted as soon as it
                            // parses.
                            playlist = jsonObject.getJSONArray("playlist");
                            ChannelDatabase channelDb = new ChannelDatabase(context);
                            channelDb.open();
                            channelDb.deleteAll();

                            for (int i = 0; i < playlist.length(); i++) {
                                try {
                                    PlaylistItem playlistItem = new PlaylistItem();
                                    playlistItem.id = playlist.getJSONObject(i).getString("service_id");
                                    playlistItem.name = playlist.getJSONObject(i).getString("service_name");
                                    playlistItem.url = playlist.getJSONObject(i).getString("url");
                                    playlistItem.logo = playlist.getJSONObject(i).getString("logo");


                                    if (!playlist.getJSONObject(i).isNull("radio_url")) {
                                        playlistItem.radioUrl = playlist.getJSONObject(i).getString("radio_url");
                                    }

                                    if (!playlist.getJSONObject(i).isNull("is_radio")) {
                                        playlistItem.isRadio = playlist.getJSONObject(i).getString("is_radio");
                                    }

                                    channelDb.insertPlaylistItem(playlistItem);

                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Playlist", "" + e.getMessage());
                                }
                            }
                            channelDb.close();

                            PackageItem packageItem;

                            // All three stores are opened and cleared before vod_packages is
                            // checked, so a reply without package arrays leaves these tables
                            // empty.
                            VodPackageDao vodPackageDao = new VodPackageDao(context);
                            VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(context);
                            ChannelDatabase2 channelDb2 = new ChannelDatabase2(context);
                            vodPackageDao.open();
                            vodPackageTypeDao.open();
                            channelDb2.open();
                            vodPackageDao.deleteAllPackages();
                            vodPackageTypeDao.deleteAllPackageTypes();
                            channelDb2.deleteAll();



                            PackageType packageType;

                            ArrayList<PackageItem> packageItems = new ArrayList<>();

                            if (!jsonObject.isNull("vod_packages")) {
                                packages = jsonObject.getJSONArray("vod_packages");

                                for (int i = 0; i < packages.length(); i++) {
                                    try {
                                        JSONObject record = packages.getJSONObject(i);

                                        // Available packages are stored with isPurchased "0" and
                                        // an empty user id and purchase date. oneTime defaults to
                                        // "0" when it is null or absent.
                                        packageItem = new PackageItem();
                                        packageItem.id = record.getString("pkg_id");
                                        packageItem.packageUserId = "";
                                        packageItem.price = record.getString("pkg_price");
                                        if (!record.isNull("pkg_label")) {
                                            packageItem.name = record.getString("pkg_label");
                                        }

                                        packageItem.isPurchased = "0";
                                        packageItem.purchaseDate = "";
                                        packageItem.duration = record.getString("pkg_duration");
                                        packageItem.isRenew = record.getString("is_renew");
                                        if(!record.isNull("one_time")) {
                                            packageItem.oneTime = record.getString("one_time");
                                        }else{
                                            packageItem.oneTime = "0";
                                        }

                                        // The package is inserted before its types. A failing type
                                        // record keeps the package and the types already inserted,
                                        // then moves on to the next package.
                                        vodPackageDao.insertPackage(packageItem);

                                        //For each (Possible) Type of this Package, insert into table...

                                        JSONArray package_types = record.getJSONArray("types");
                                        for (int j = 0; j < package_types.length(); j++) {
                                            JSONObject type = package_types.getJSONObject(j);
                                            packageType = new PackageType();
                                            packageType.packageId = packageItem.id; //Same Foreign Id
                                            packageType.type = type.getString("video_type_id");
                                            packageType.remaining = "";//Remaining will be empty for unpurchased package
                                            packageType.quantity = type.getString("pkg_quantity");
                                            vodPackageTypeDao.insertPackageType(packageType);
                                        }

                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                                    }
                                }
                            }

                            FavoriteEntry favoriteEntry;

                            if(!jsonObject.isNull("vod_purchased_packages")){

                                purchased_packages = jsonObject.getJSONArray("vod_purchased_packages");

                                for (int i = 0; i < purchased_packages.length(); i++) {
                                    try {
                                        JSONObject record = purchased_packages.getJSONObject(i);

                                        // Purchased packages share the same table. They are told
                                        // apart by isPurchased "1" and the pkg_usr_id kept as
                                        // packageUserId, and a null creation time leaves
                                        // purchaseDate unset.
                                        packageItem = new PackageItem();
                                        packageItem.id = record.getString("pkg_id_fk");
                                        packageItem.packageUserId = record.getString("pkg_usr_id");
                                        packageItem.price = record.getString("pkg_usr_price");
                                        packageItem.isPurchased = "1"; //Purchased flag here
                                        if (!record.isNull("pkg_usr_created")) {
                                            packageItem.purchaseDate = record.getString("pkg_usr_created");
                                        }

                                        packageItem.duration = record.getString("pkg_usr_duration");
                                        packageItem.isRenew = record.getString("is_renew");
                                        if(!record.isNull("one_time")) {
                                            packageItem.oneTime = record.getString("one_time");
                                        }else{
                                            packageItem.oneTime = "0";
                                        }

                                        vodPackageDao.insertPackage(packageItem);

                                        //For each (Purchased) Type of this Package, insert into table...

                                        JSONArray package_types = record.getJSONArray("types");
                                        for (int j = 0; j < package_types.length(); j++) {
                                            JSONObject type = package_types.getJSONObject(j);
                                            packageType = new PackageType();
                                            packageType.packageId = packageItem.id; //Same Foreign Id
                                            // Purchased types also carry packageUserId and the
                                            // remaining count, which is empty for available
                                            // packages.
                                            packageType.packageUserId = packageItem.packageUserId;
                                            packageType.type = type.getString("usr_video_type_id");
                                            packageType.remaining = type.getString("usr_type_remaining");
                                            packageType.quantity = type.getString("usr_type_quantity");
                                            vodPackageTypeDao.insertPackageType(packageType);
                                        }

                                        // store the videos attached to this purchased package
                                        if(record.has("VOD")){
                                            // VOD is optional. Each video id is stored in the
                                            // second channel store under this purchase's
                                            // packageUserId, so its videos can be found by
                                            // purchase.
                                            JSONArray packageVideos = record.getJSONArray("VOD");
                                            for (int x = 0; x < packageVideos.length(); x++) {
                                                JSONObject packageVideo = packageVideos.getJSONObject(x);
                                                favoriteEntry = new FavoriteEntry();
                                                favoriteEntry.packageUserId = packageItem.packageUserId;
                                                favoriteEntry.videoId = packageVideo.getString("video_id_fk");
                                                channelDb2.insertPackageVideo(favoriteEntry);

                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                                    }
                                }
                            }

                            // The VOD stores are closed only after both package arrays have been
                            // processed, because the purchased loop writes to all three of them.
                            channelDb2.close();
                            vodPackageTypeDao.close(); //PackagesType before Packages here
                            vodPackageDao.close();

                            // Reached only when every required array has been read without an
                            // uncaught exception, so the saved refresh time marks a full rebuild.
                            AppDialogs.saveRefreshTime(context);
                        }
                    }
                }


        } catch (Exception e){
            // Any exception not caught by the per-record blocks ends here. The run is marked
            // failed, and steps after the failing one do not run.
            failed=true;
            Log.v("RefreshService Async", ""+e.getMessage());
        } finally {
            // Runs on every path, including early failures, so the connection is released whenever
            // it was opened.
            if (http != null) {
                http.disconnect();
            }
        }

        // AsyncTask requires a Void return; the results travel in the fields instead.
        return null;
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground, on success and on failure.
     * After a failed connection the listener gets code 0 and an empty body, and the failed flag is
     * not part of the call.
     */
    @Override
    protected void onPostExecute(Void result) {
        callback.onResponse(pullRefreshTag, responseCode, responseBody);
        Log.v("onPostExecute","onPostExecute");
    }
}
