/*
 * Runs the app's bootstrap call off the UI thread: it posts the stored auth token, the language
 * and device details as a form to the API base URL held in SharedPreferences plus the bootstrap
 * path, then rebuilds local state from the JSON reply. On HTTP 200 with a non-empty body whose
 * "status" is set, it writes account data, intervals and module flags into SharedPreferences
 * through one editor. It then calls each DAO's delete or clear methods and inserts the parsed
 * bundles, prices, services, videos, categories, links, playlist, menu, VOD packages and, when
 * enabled, Go Live events. A reply carrying an update "url" only records the update details and
 * stops. When doInBackground returns, onPostExecute hands the status code and raw body to the
 * ResponseListener; a socket timeout becomes code 105 and any other exception sets the static
 * refreshFailed flag.
 */
package apli.tv.yabadoo.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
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
import apli.tv.yabadoo.database.MenuDao;
import apli.tv.yabadoo.database.PriceDatabase;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.database.VodPackageTypeDao;
import models.BundleItem;
import models.BundlePrice;
import models.BundleService;
import models.CategoryIdItem;
import models.CategoryItem;
import models.EventItem;
import models.FavoriteEntry;
import models.MenuItem2;
import models.PackageItem;
import models.PackageType;
import models.PlaylistItem;
import models.ServiceItem;
import models.ServicePrice;
import models.VideoItem;

/**
 * The String parameter is the language code read as params[0]; the progress and result types are
 * unused, so everything the listener needs travels through the statusCode and response fields, set
 * on the background thread and read in onPostExecute on the main thread. As an AsyncTask, an
 * instance can be executed only once, so each bootstrap needs a new InitializeAppTask.
 */
public class InitializeAppTask extends AsyncTask<String, Void, Void> {
    /**
     * Set to true by the generic catch in doInBackground when any exception other than a socket
     * timeout interrupts the request or the parsing; it is static, so all instances share it, and
     * this class never sets it back to false.
     */
    public static boolean refreshFailed = false;
    /**
     * Passed as the first argument of ResponseListener.onResponse so that a listener serving
     * several tasks can tell which one answered.
     */
    public static String taskName = "InitializeApp";
    ResponseListener callback;
    SharedPreferences prefs;
    Context context;
    /**
     * Both fields keep their initial values "" and 0 if the request fails before a reply is read,
     * so the listener then receives status 0 and an empty body; a socket timeout overwrites
     * statusCode with 105.
     */
    String response = "";
    int statusCode = 0;
    /**
     * Filled from preferences after registerFirebaseToken has been called, and sent to the server
     * only when AppConfig.OperatorFlag is "1".
     */
    String pushToken = "";

    /**
     * Keeps the context and listener for later use and opens the app's private preferences file
     * once; every preference read and write in doInBackground goes through this prefs object.
     */
    public InitializeAppTask(Context context, ResponseListener listener) {
        this.context = context;
        this.callback = listener;
        prefs = context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Declared outside the try so the finally block can disconnect it whether the call
        // succeeds, times out or fails; it stays null if the failure comes before openConnection.
        HttpURLConnection urlConnection = null;
        int timeoutMs;
        try {
            // Start time for the request timing logged once the body has been read; the same
            // variable is restarted below to time the JSON-to-preferences step.
            long currentCdt = System.currentTimeMillis();

            // The token saved by the previous successful bootstrap (see the "auth" write further
            // down); on the first run it is empty and is sent as an empty value.
            String auth = prefs.getString("auth", "");
            // Registration is requested before the token is read on the next line; the token sent
            // is whatever value the preferences hold at that moment, which is empty when none has
            // been stored yet.
            AppDialogs.registerFirebaseToken(context);
            pushToken = prefs.getString(AppConfig.FirebaseTokenKey, "");
            String versionName = "" + AppDialogs.getPackageInfo(context).versionName;
            String androidVersion = Build.VERSION.RELEASE;
            String versionNumber = versionName;
            if (versionNumber == null) {
                versionNumber = "" + AppDialogs.getPackageInfo(context).versionName;
            }
            Log.v("app version", versionNumber);

            AppDialogs.saveOperatorParams(context);

            // With no stored base URL the string is only AppConfig.BootstrapEndpointPath; if that
            // has no protocol, new URL throws MalformedURLException, which the generic catch
            // handles by setting refreshFailed.
            String initializePath = prefs.getString(AppConfig.ApiUrlKey, "") + AppConfig.BootstrapEndpointPath;
            URL url = new URL(initializePath);

            // A LinkedHashMap keeps insertion order, so the form fields go out in the order they
            // are put: is_login first, then language and auth, then the fields of the chosen
            // branch.
            Map<String, Object> initializeParams = new LinkedHashMap<>();

            initializeParams.put("is_login", "1");

            // The two branches differ in the fields they send: with OperatorFlag "1" the push
            // token, device_appversion and an is_test value seeded with a default go out;
            // otherwise device_version and is_test as stored, which may be empty.
            if (AppConfig.OperatorFlag.equals("1")) {
                // params[0] must be supplied to execute(); running the task with no arguments
                // throws ArrayIndexOutOfBoundsException here, which the generic catch turns into
                // refreshFailed = true.
                initializeParams.put("language", params[0]);
                Log.v("language", params[0]);

                initializeParams.put("auth", auth);
                Log.v("auth initialize", "<redacted>");

                initializeParams.put("device_pushtoken", pushToken);
                Log.v("device_pushtoken", "" + pushToken);

                initializeParams.put("device_appversion", versionNumber);
                Log.v("device version in", versionNumber);

                // Seeds the test-mode flag only when nothing is stored, so an earlier value,
                // including one returned by the server in "is_test", is kept. apply() updates the
                // in-memory preferences at once, so the read a few lines down already sees the
                // default.
                if (prefs.getString(AppConfig.IsTestKey, "").equals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.IsTestKey, AppConfig.DefaultTestMode);
                    editor.apply();
                }

                initializeParams.put("is_test", ""
                        + prefs.getString(AppConfig.IsTestKey, ""));
            } else {
                initializeParams.put("language", params[0]);
                Log.v("language", params[0]);

                initializeParams.put("auth", auth);
                Log.v("auth", "<redacted>");

                initializeParams.put("device_version", versionName);
                Log.v("device version", versionName);

                // This branch seeds no default, so an empty is_test value is sent when the key has
                // never been stored.
                initializeParams.put("is_test", ""
                        + prefs.getString(AppConfig.IsTestKey, ""));
                Log.v("is_test", "" + prefs.getString(AppConfig.IsTestKey, ""));
            }

            // Builds an application/x-www-form-urlencoded body. URLEncoder turns spaces into '+'
            // and reserved characters into %XX escapes, so a language value "pt BR" is sent as
            // language=pt+BR; every value goes through String.valueOf and is sent as text.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : initializeParams.entrySet()) {
                // The separator is written before each pair after the first, giving a body such as
                // is_login=1&language=en&auth=...
                if (postData.length() != 0 && postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // URLEncoder output is plain ASCII, so the UTF-8 byte count equals the character count
            // of the form.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");


            // The cast holds for http and https base URLs; any other scheme makes it throw
            // ClassCastException, which ends in the generic catch.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // The same AppConfig.LongIntervalMs value bounds both opening the connection and each
            // wait for data while reading; exceeding either throws SocketTimeoutException,
            // reported to the listener as status 105.
            timeoutMs = AppConfig.LongIntervalMs;
            urlConnection.setConnectTimeout(timeoutMs);
            urlConnection.setReadTimeout(timeoutMs);
            // Requesting the output stream opens the connection, so the later connect() call has
            // no further effect; method and doOutput are set before this point, which
            // HttpURLConnection requires.
            urlConnection.getOutputStream().write(postDataBytes);


            urlConnection.connect();
            try {
                statusCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                statusCode = urlConnection.getResponseCode();
            }

            StringBuffer sb = new StringBuffer();
            BufferedInputStream in;
            // Only an exact 200 reads the success stream; any other code, including other 2xx
            // codes, reads getErrorStream. getErrorStream returns null when the server sent no
            // error body, and reading from it then throws, which the generic catch handles.
            if (statusCode == 200) {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }

            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // readLine drops line terminators, so a multi-line body is joined without separators;
            // JSON stays valid because newlines between tokens are only whitespace.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            // The raw body is kept for error codes as well, so the listener can read an error
            // message the server sends with a non-200 status.
            response = sb.toString();
            Log.v("timeee Playlist", "" + String.valueOf(System.currentTimeMillis() - currentCdt));
            Log.v("status", "status: " + statusCode);
            Log.v("InitializeAppResponse", "length: " + response.length());
            // Parsing and all local writes happen only for status 200 with a non-empty body; any
            // other code leaves preferences and tables untouched and only the code and body reach
            // the listener.
            if (statusCode == 200) {
                long parsingDuration = System.currentTimeMillis();

                if (!response.equals("")) {
                    // Restarted here so that the later timing log covers only the JSON parsing and
                    // the preference work, not the network time.
                    currentCdt = System.currentTimeMillis();
                    // A body that is not a JSON object throws JSONException here, which reaches
                    // the generic catch with refreshFailed set and nothing stored.
                    JSONObject initializeObject = new JSONObject(response);
                    // A reply whose "status" is missing or null is ignored entirely: nothing is
                    // stored and onInitializeFinished is not called, though the listener still
                    // receives status 200 and the body.
                    if (!initializeObject.isNull("status")) {
                        // the server asks for an app update
                        if (!initializeObject.isNull("url")) {
                            // The update branch returns before any other key is read, so account
                            // data and all tables keep their previous contents; "version" must be
                            // present too, or getString throws and the update details are not
                            // saved. onPostExecute still runs afterwards with status 200.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.MobileVersionKey, initializeObject.getString("version"));
                            editor.putString(AppConfig.MobileUrlKey, initializeObject.getString("url"));
                            editor.putString("k", "k");
                            editor.apply();
                            return null;
                        }

                        // All preference writes of a successful reply go into this one editor and
                        // are applied together further down, after the Go Live block; an exception
                        // from a required key before that point discards every change made through
                        // it.
                        SharedPreferences.Editor ed = prefs.edit();
                        // "auth", "user", "msisdn", the three intervals, "link_code" and
                        // "is_update" are required: getString throws JSONException when a key is
                        // missing. Numbers and booleans are converted to text, so an interval of
                        // 30 is stored as "30".
                        ed.putString("auth", initializeObject.getString("auth"));
                        Log.v("auth initialize", "<redacted>");
                        String user = initializeObject.getString("user");
                        String msisdn = initializeObject.getString("msisdn");

                        ed.putString("user", user);
                        Log.v("user", "" + user);

                        ed.putString("msisdn", msisdn);
                        Log.v("msisdn sharedpref", msisdn);

                        ed.putString("device_appversion", versionName);
                        Log.v("device_appversion", "" + versionName);

                        ed.putString("bundles_interval", initializeObject.getString("bundles_interval"));
                        Log.v("bundles_interval", "" + initializeObject.getString("bundles_interval"));

                        ed.putString("services_interval", initializeObject.getString("services_interval"));
                        Log.v("services_interval", "" + initializeObject.getString("services_interval"));

                        ed.putString("refresh_interval", initializeObject.getString("refresh_interval"));
                        Log.v("refresh_interval", "" + initializeObject.getString("refresh_interval"));

                        ed.putString("link_code", initializeObject.getString("link_code"));
                        Log.v("link_device sharedpref", "" + initializeObject.getString("link_code"));

                        // Optional keys follow one pattern: isNull is true both for a missing key
                        // and for JSON null, and the else branch writes "" so that a value from an
                        // earlier session is cleared rather than kept.
                        if (!initializeObject.isNull("referral_code")) {
                            ed.putString("referral_code", initializeObject.getString("referral_code"));
                            Log.v("RF Pref", initializeObject.getString("referral_code"));
                        } else {
                            ed.putString("referral_code", "");
                        }

                        if (!initializeObject.isNull("followers")) {
                            ed.putString(AppConfig.FollowersCountKey, initializeObject.getString("followers"));
                            Log.v("followers sharedpref", initializeObject.getString("followers"));
                        } else {
                            ed.putString(AppConfig.FollowersCountKey, "");
                        }

                        if (!initializeObject.isNull("nickname")) {
                            ed.putString(AppConfig.CustomerNameKey, initializeObject.getString("nickname"));
                            Log.v("nickname sharedpref", initializeObject.getString("nickname"));
                        } else {
                            ed.putString(AppConfig.CustomerNameKey, "");
                        }

                        if (!initializeObject.isNull("description")) {
                            ed.putString(AppConfig.CustomerDescriptionKey, initializeObject.getString("description"));
                            Log.v("description sharedpref", initializeObject.getString("description"));
                        } else {
                            ed.putString(AppConfig.CustomerDescriptionKey, "");
                        }

                        if (!initializeObject.isNull("login_counter")) {
                            ed.putString(AppConfig.LoginCounterKey, initializeObject.getString("login_counter"));
                            Log.v("login_counter", "" + initializeObject.getString("login_counter"));
                        } else {
                            ed.putString(AppConfig.LoginCounterKey, "");
                        }

                        ed.putString("is_update", initializeObject.getString("is_update"));
                        Log.v("is_update sharedpref", "" + initializeObject.getString("is_update"));


                        // Only the non-operator branch stores a balance. getInt accepts a number
                        // or a numeric string and truncates toward zero, so 12.7 is stored as "12"
                        // while the log below prints the unconverted value; a non-numeric balance
                        // throws and aborts the whole parse.
                        if (!AppConfig.OperatorFlag.equals("1")) {
                            ed.putString("balance", String.valueOf(initializeObject.getInt("user_balance")));
                            Log.v("user_balance", "" + initializeObject.getString("user_balance"));
                        }

                        // When "modules" is present, the four keys read first are required and a
                        // missing one aborts the parse. The optional modules below are written
                        // only when present, so, unlike the profile fields above, an absent one
                        // keeps the value an earlier reply stored; without "modules" none of these
                        // keys change.
                        if (!initializeObject.isNull("modules")) {
                            JSONObject jsonObject = initializeObject.getJSONObject("modules");
                            String vodPackagesString = jsonObject.getString("VOD_Packages");
                            ed.putString(AppConfig.VodPackagesName, vodPackagesString);
                            Log.v("VOD_Packages", "" + vodPackagesString);

                            String servicesParametersString = jsonObject.getString("Multilayer_Services");
                            ed.putString(AppConfig.MultilayerServicesName,
                                    servicesParametersString);
                            Log.v("Multilayer_Services", "" + servicesParametersString);

                            String previewLiveString = jsonObject.getString("Preview_Live_Channel");
                            ed.putString(AppConfig.LiveChannelPreviewName,
                                    previewLiveString);
                            Log.v("Preview_Live_Channel", "" + previewLiveString);

                            String previewVodString = jsonObject.getString("Preview_Vod");
                            ed.putString(AppConfig.VodPreviewName,
                                    previewVodString);
                            Log.v("Preview_Vod", "" + previewVodString);

                            if (!jsonObject.isNull("Login_Streak")) {
                                String loginStreakModule = jsonObject.getString("Login_Streak");
                                ed.putString(AppConfig.LoyaltyStreakModuleKey, loginStreakModule);
                                Log.v("LoginStreakModule", "" + loginStreakModule);
                            }

                            if (!jsonObject.isNull("Mobile_Money")) {
                                ed.putString(AppConfig.MobileMoneyKey, jsonObject.getString("Mobile_Money"));
                                Log.v("MobileMoney", "" + jsonObject.getString("Mobile_Money"));
                            }

                            if (!jsonObject.isNull("Async_Charging_Flow")) {
                                ed.putString(AppConfig.AsyncChargingFlowKey, jsonObject.getString("Async_Charging_Flow"));
                                Log.v("AsyncChargingFlow", "" + jsonObject.getString("Async_Charging_Flow"));
                            }

                            if (!jsonObject.isNull("Prediction")) {
                                ed.putString(AppConfig.PredictionKey, jsonObject.getString("Prediction"));
                                Log.v("Prediction", "" + jsonObject.getString("Prediction"));
                            }

                            if (!jsonObject.isNull("Go_Live")) {
                                ed.putString(AppConfig.GoLiveModuleKey, jsonObject.getString("Go_Live"));
                                Log.v("PrefGoLiveModule", "" + jsonObject.getString("Go_Live"));
                            }
                        }

                        // Overwrites the value seeded and sent in the request, so the next
                        // bootstrap sends what the server returned; an absent key leaves the
                        // stored value as it is.
                        if (!initializeObject.isNull("is_test")) {
                            ed.putString(AppConfig.IsTestKey, initializeObject.getString("is_test"));
                            Log.v("NuvexaIsTest", "" + initializeObject.getString("is_test"));
                        }

                        // getBoolean accepts true/false or the strings "true"/"false" in any case
                        // and throws on anything else, aborting the parse before ed.apply. The
                        // event reads "msisdn" through prefs rather than ed, so it gets the value
                        // committed before this reply (empty on the first run), not the one put
                        // above.
                        if (!initializeObject.isNull("is_trial_flag")) {
                            if (initializeObject.getBoolean("is_trial_flag")) {
                                String countryName = AppDialogs.getCurrencyName(context,
                                        prefs.getString(AppConfig.CountryNameKey, ""),
                                        prefs.getString(AppConfig.OperatorNameKey, ""));
                                AppDialogs.logFreeTrialEvent(context, "",
                                        countryName,
                                        prefs.getString("msisdn", ""));
                            }
                        }

                        // Falls back to AppConfig.PlayStoreUrl instead of "" when the reply has no
                        // store link.
                        if (!initializeObject.isNull("store_link")) {
                            ed.putString(AppConfig.StoreLinkKey, initializeObject.getString("store_link"));
                            Log.v("StoreLinkPref", "" + initializeObject.getString("store_link"));
                        } else {
                            ed.putString(AppConfig.StoreLinkKey, AppConfig.PlayStoreUrl);
                        }

                        // A missing "items_interval" resets the key to "10" rather than keeping an
                        // older value.
                        if (!initializeObject.isNull("items_interval")) {
                            ed.putString(AppConfig.ItemsIntervalKey, initializeObject.getString("items_interval"));
                            Log.v("arraySize", "" + initializeObject.getString("items_interval"));
                        } else {
                            ed.putString(AppConfig.ItemsIntervalKey, "10");
                        }

                        // Go Live events
                        if (!initializeObject.isNull("modules") && !initializeObject.getJSONObject("modules").isNull("Go_Live")) {
                            // Event data is touched only when modules.Go_Live reads as the string
                            // "1" (a numeric 1 also reads as "1" through getString) and
                            // go_live_object is present; otherwise the event table, the permission
                            // and the Go Live URL keep their previous values.
                            if (initializeObject.getJSONObject("modules").getString("Go_Live").equals("1")) {
                                if (!initializeObject.isNull("go_live_object")) {
                                    JSONObject goLiveObject = initializeObject.getJSONObject("go_live_object");
                                    // go_live_permission falls back to "0" when absent, whereas
                                    // go_live_url is left unchanged when absent.
                                    if (!goLiveObject.isNull("go_live_permission")) {
                                        ed.putString(AppConfig.GoLivePermissionKey, goLiveObject.getString("go_live_permission"));
                                        Log.v("go_live_permission", "" + goLiveObject.getString("go_live_permission"));
                                    } else {
                                        ed.putString(AppConfig.GoLivePermissionKey, "0");
                                    }
                                    if (!goLiveObject.isNull("go_live_url")) {
                                        ed.putString(AppConfig.LiveStreamEventUrlKey, goLiveObject.getString("go_live_url"));
                                        Log.v("go_live_url", "" + goLiveObject.getString("go_live_url"));
                                    }
                                    // The event table is cleared only when a go_live_list arrives,
                                    // so an empty array empties it but a missing list leaves the
                                    // old events in place.
                                    if (!goLiveObject.isNull("go_live_list")) {
                                        JSONArray goLiveJsonArray = goLiveObject.getJSONArray("go_live_list");
                                        EventItem goLiveList;
                                        EventDao eventDao = new EventDao(context);
                                        eventDao.open();
                                        eventDao.deleteAll();
                                        for (int i = 0; i < goLiveJsonArray.length(); i++) {
                                            // Each event is parsed and inserted inside its own
                                            // try, so an item missing "id", "link" or "logo" is
                                            // skipped and the loop goes on with the next one.
                                            try {
                                                goLiveList = new EventItem();
                                                goLiveList.id = goLiveJsonArray.getJSONObject(i).getString("id");
                                                if (!goLiveJsonArray.getJSONObject(i).isNull("name")) {
                                                    goLiveList.name =
                                                            goLiveJsonArray.getJSONObject(i).getString("name");
                                                } else {
                                                    goLiveList.name = "";
                                                }
                                                if (!goLiveJsonArray.getJSONObject(i).isNull("go_live_session")) {
                                                    goLiveList.goLiveSession =
                                                            goLiveJsonArray.getJSONObject(i).getString("go_live_session");
                                                } else {
                                                    goLiveList.goLiveSession = "";
                                                }
                                                goLiveList.link =
                                                        goLiveJsonArray.getJSONObject(i).getString("link");
                                                goLiveList.logo =
                                                        goLiveJsonArray.getJSONObject(i).getString("logo");
                                                // description and is_live keep the EventItem
                                                // defaults when absent, whereas name and
                                                // go_live_session are set to "".
                                                if (!goLiveJsonArray.getJSONObject(i).isNull("description")) {
                                                    goLiveList.description =
                                                            goLiveJsonArray.getJSONObject(i).getString("description");
                                                }
                                                if (!goLiveJsonArray.getJSONObject(i).isNull("is_live")) {
                                                    goLiveList.isLive =
                                                            goLiveJsonArray.getJSONObject(i).getString("is_live");
                                                }
                                                eventDao.insert(goLiveList);
                                            } catch (Exception e) {
                                                Log.v("SQLITE INSERT Event", e.getMessage());
                                            }
                                        }
                                        eventDao.close();
                                    }
                                }
                            }
                        }


                        // Resets six per-section status flags to "0"; they are written through the
                        // same editor, so they change only when parsing has reached this point.
                        ed.putString(AppConfig.ChannelsStatusKey, "0");
                        ed.putString(AppConfig.BundlesStatusKey, "0");
                        ed.putString(AppConfig.MovieStatusKey, "0");
                        ed.putString(AppConfig.SeriesStatusKey, "0");
                        ed.putString(AppConfig.ClipsStatusKey, "0");
                        ed.putString(AppConfig.PlaysStatusKey, "0");
                        // Publishes every preference change of this reply to memory at once and
                        // writes it to disk in the background. From here on, a missing required
                        // array (bundles, services, bundle_services, playlist, menu) still aborts
                        // the run, but the preferences above stay saved and onInitializeFinished
                        // is not called.
                        ed.apply();
                        Log.v("timeee Jason Time", String.valueOf(System.currentTimeMillis() - currentCdt));

                        // Bundles and their prices
                        long bundleCurrentCdt = System.currentTimeMillis();
                        // Required: a missing "bundles" array throws before either bundle store is
                        // cleared. Both stores are cleared before the loop, and each bundle is
                        // then saved as soon as its own fields parse.
                        JSONArray bundlesJsonArray = initializeObject.getJSONArray("bundles");
                        BundleItem bundle;
                        BundleDao bundleDao = new BundleDao(context);
                        BundlePriceDao priceDao = new BundlePriceDao(context);
                        bundleDao.open();
                        priceDao.open();
                        bundleDao.deleteAll();
                        priceDao.clearAll();
                        // Each bundle is saved before its prices are read, so a malformed price
                        // keeps the bundle and the prices already inserted and drops the rest of
                        // that bundle's prices; a bundle missing one of its own fields is skipped
                        // whole because saveBundle has not run yet.
                        for (int i = 0; i < bundlesJsonArray.length(); i++) {
                            bundle = new BundleItem();
                            try {
                                bundle.bundleId = bundlesJsonArray.getJSONObject(i).getString("bundle_id");
                                bundle.name = bundlesJsonArray.getJSONObject(i).getString("bundle_name");
                                bundle.description = bundlesJsonArray.getJSONObject(i).getString("bundle_description");
                                bundle.logo = bundlesJsonArray.getJSONObject(i).getString("logo");
                                bundle.status = bundlesJsonArray.getJSONObject(i).getString("status");
                                // Bundles of this list are stored with fromSearch "0".
                                bundle.fromSearch = "0";
                                bundle.isHotNew = bundlesJsonArray.getJSONObject(i).getString("is_hotnew");
                                bundle.logoBig = bundlesJsonArray.getJSONObject(i).getString("logo_big");
                                bundle.isApproved = bundlesJsonArray.getJSONObject(i).getString("is_approved");

                                bundleDao.saveBundle(bundle);
                                // A bundle without a "prices" array fails here, after saveBundle,
                                // so it is stored with no prices.
                                JSONArray bundlePricesJsonArray = bundlesJsonArray.getJSONObject(i).getJSONArray("prices");
                                priceDao.deleteByBundle(bundle.bundleId);
                                for (int p = 0; p < bundlePricesJsonArray.length(); p++) {
                                    BundlePrice bundlePrice = new BundlePrice();
                                    bundlePrice.balance = bundlePricesJsonArray.getJSONObject(p).getString("balance");
                                    bundlePrice.duration = bundlePricesJsonArray.getJSONObject(p).getString("duration");
                                    bundlePrice.disconnectTime = bundlePricesJsonArray.getJSONObject(p).getString("disconnect_time");
                                    bundlePrice.planModel = bundlePricesJsonArray.getJSONObject(p).getString("plan_model");
                                    bundlePrice.oldBalance = bundlePricesJsonArray.getJSONObject(p).getString("old_balance");
                                    bundlePrice.isRenew = bundlePricesJsonArray.getJSONObject(p).getString("is_renew");
                                    bundlePrice.oneTime = bundlePricesJsonArray.getJSONObject(p).getString("one_time");
                                    bundlePrice.id = bundlePricesJsonArray.getJSONObject(p).getString("id");
                                    // double_play is optional and keeps the BundlePrice default
                                    // when absent.
                                    if (!bundlePricesJsonArray.getJSONObject(p).isNull("double_play")) {
                                        bundlePrice.doublePlay = bundlePricesJsonArray.getJSONObject(p).getString("double_play");
                                    }
                                    bundlePrice.bundleId = bundle.bundleId;
                                    priceDao.insert(bundlePrice);
                                }
                            } catch (Exception e) {
                                Log.v("SQLITE INSERT BUNDLES", e.getMessage() + "");
                            }
                        }
                        priceDao.close();
                        bundleDao.close();
                        Log.v("timeee bndl", String.valueOf(System.currentTimeMillis() - bundleCurrentCdt));

                        // Services, their videos and prices
                        long serviceCurrentCdt = System.currentTimeMillis();
                        // Required. Services, videos and prices are gathered into three lists and
                        // written by bulk inserts after the loop, whereas bundles above are
                        // inserted one at a time.
                        JSONArray servicesJsonArray = initializeObject.getJSONArray("services");
                        ServiceDao serviceDao = new ServiceDao(context);
                        PriceDatabase priceDatabase = new PriceDatabase(context);
                        priceDatabase.open();
                        serviceDao.open();
                        serviceDao.deleteAllServices();
                        priceDatabase.deleteAll();
                        VideoDatabase videoDatabase = new VideoDatabase(context);
                        videoDatabase.open();
                        videoDatabase.clearVideos();
                        ArrayList<ServiceItem> servicesList = new ArrayList<>();
                        ArrayList<VideoItem> videosList = new ArrayList<>();
                        ArrayList<ServicePrice> pricesList = new ArrayList<>();

                        ServiceItem serviceItem;
                        for (int i = 0; i < servicesJsonArray.length(); i++) {
                            // The try covers one whole service. Because servicesList.add runs
                            // before videos and prices are read, a service whose videos or prices
                            // fail to parse is still stored, together with whatever videos and
                            // prices were added before the failing item.
                            try {
                                serviceItem = new ServiceItem();
                                serviceItem.serviceId = servicesJsonArray.getJSONObject(i).getString("service_id");
                                serviceItem.name = servicesJsonArray.getJSONObject(i).getString("service_name");
                                serviceItem.description = servicesJsonArray.getJSONObject(i).getString("service_description");
                                serviceItem.type = servicesJsonArray.getJSONObject(i).getString("service_type");
                                serviceItem.logo = servicesJsonArray.getJSONObject(i).getString("logo");
                                serviceItem.isPpm = servicesJsonArray.getJSONObject(i).getString("is_ppm");
                                serviceItem.isPpv = servicesJsonArray.getJSONObject(i).getString("is_ppv");
                                serviceItem.isFree = servicesJsonArray.getJSONObject(i).getString("is_free");
                                serviceItem.status = servicesJsonArray.getJSONObject(i).getString("status");
                                serviceItem.favId = servicesJsonArray.getJSONObject(i).getString("fav_id");
                                serviceItem.isFav = servicesJsonArray.getJSONObject(i).getString("is_fav");
                                serviceItem.logoBig = servicesJsonArray.getJSONObject(i).getString("logo_big");
                                if (!servicesJsonArray.getJSONObject(i).isNull("service_price")) {
                                    serviceItem.servicePrice = servicesJsonArray.getJSONObject(i).getString("service_price");
                                }
                                if (!servicesJsonArray.getJSONObject(i).isNull("is_bookmark")) {
                                    serviceItem.isBookmark = servicesJsonArray.getJSONObject(i).getString("is_bookmark");
                                }
                                if (!servicesJsonArray.getJSONObject(i).isNull("radio_url")) {
                                    serviceItem.radioUrl = servicesJsonArray.getJSONObject(i).getString("radio_url");
                                }
                                if (!servicesJsonArray.getJSONObject(i).isNull("is_radio")) {
                                    serviceItem.isRadio = servicesJsonArray.getJSONObject(i).getString("is_radio");
                                }
                                serviceItem.link = "";
                                serviceItem.isMovie = servicesJsonArray.getJSONObject(i).getString("is_movie");
                                serviceItem.isOwnership = servicesJsonArray.getJSONObject(i).getString("is_ownership");
                                serviceItem.fromSearch = "0";
                                serviceItem.isHotNew = servicesJsonArray.getJSONObject(i).getString("is_hotnew");
                                serviceItem.isVideosParent = servicesJsonArray.getJSONObject(i).getString("is_videos_parent");
                                // The key is read with the spelling "service_categorie"; a missing
                                // key throws and skips the whole service.
                                serviceItem.serviceCategory = servicesJsonArray.getJSONObject(i).getString("service_categorie");

                                // meta data of the service
                                if (!servicesJsonArray.getJSONObject(i).isNull("meta_data")) {
                                    serviceItem.metaData = servicesJsonArray.getJSONObject(i).getString("meta_data");
                                    // "meta_data" is read as a string and parsed again, so it may
                                    // hold either a nested object or a string containing JSON. If
                                    // it does not parse, the exception is thrown before
                                    // servicesList.add, and the whole service is skipped.
                                    JSONObject jsonObject = new JSONObject(serviceItem.metaData);
                                    // Each metadata field is optional and keeps the ServiceItem
                                    // default when absent; getString turns an array such as
                                    // "cast": ["A","B"] into its JSON text, so list values are
                                    // stored serialized.
                                    if (!jsonObject.isNull("number_of_seasons")) {
                                        serviceItem.numberOfSeasons = jsonObject.getString("number_of_seasons");
                                        Log.v("number_of_seasons", "" + serviceItem.numberOfSeasons);
                                    }
                                    if (!jsonObject.isNull("cast")) {
                                        serviceItem.cast = jsonObject.getString("cast");
                                        Log.v("cast", "" + serviceItem.cast);
                                    }
                                    if (!jsonObject.isNull("release_date")) {
                                        serviceItem.releaseDate = jsonObject.getString("release_date");
                                        Log.v("release_date", "" + serviceItem.releaseDate);
                                    }
                                    if (!jsonObject.isNull("created_by")) {
                                        serviceItem.createdBy = jsonObject.getString("created_by");
                                        Log.v("created_by", "" + serviceItem.createdBy);
                                    }
                                    if (!jsonObject.isNull("genres")) {
                                        serviceItem.genres = jsonObject.getString("genres");
                                        Log.v("genres", "" + serviceItem.genres);
                                    }
                                    if (!jsonObject.isNull("vote_average")) {
                                        serviceItem.voteAverage = jsonObject.getString("vote_average");
                                        Log.v("vote_average", "" + serviceItem.voteAverage);
                                    }
                                }
                                servicesList.add(serviceItem);


                                // videos is optional per service; each video takes serviceId from
                                // its parent, so the same video_id under two services yields two
                                // entries in videosList.
                                if (!servicesJsonArray.getJSONObject(i).isNull("videos")) {
                                    JSONArray videoJsonArray = servicesJsonArray.getJSONObject(i).getJSONArray("videos");
                                    for (int x = 0; x < videoJsonArray.length(); x++) {
                                        JSONObject videoJsonItem = videoJsonArray.getJSONObject(x);
                                        if (serviceItem.serviceId.equals(AppConfig.FixedIdentifier)) {
                                            Log.v("334", "1111");
                                        }
                                        VideoItem videoItem = new VideoItem();
                                        // The fields through old_video_price, plus logo_big,
                                        // rating and duration, are required; a missing one throws
                                        // out of the service's try, dropping this video, the
                                        // service's later videos and all of its prices while the
                                        // service stays in servicesList.
                                        videoItem.videoId = videoJsonItem.getString("video_id");
                                        videoItem.videoName = videoJsonItem.getString("video_name");
                                        videoItem.videoTitle = videoJsonItem.getString("video_title");
                                        videoItem.videoDescription = videoJsonItem.getString("video_description");
                                        videoItem.videoDuration = videoJsonItem.getString("video_duration");
                                        videoItem.logo = videoJsonItem.getString("logo");
                                        videoItem.price = videoJsonItem.getString("video_price");
                                        videoItem.status = videoJsonItem.getString("status");
                                        videoItem.videoTrailer = videoJsonItem.getString("video_trailer");
                                        videoItem.isTrailer = videoJsonItem.getString("is_trailer");
                                        videoItem.isHotNew = videoJsonItem.getString("is_hotnew");
                                        videoItem.oldVideoPrice = videoJsonItem.getString("old_video_price");
                                        if (!videoJsonItem.isNull("pk_id")) {
                                            videoItem.pkId = videoJsonItem.getString("pk_id");
                                        }
                                        if (!videoJsonItem.isNull("is_movie")) {
                                            videoItem.isMovie = videoJsonItem.getString("is_movie");
                                        }
                                        if (!videoJsonItem.isNull("is_bookmark")) {
                                            videoItem.isBookmark = videoJsonItem.getString("is_bookmark");
                                        }
                                        if (!videoJsonItem.isNull("fav_id")) {
                                            videoItem.favId = videoJsonItem.getString("fav_id");
                                        }
                                        if (!videoJsonItem.isNull("is_fav")) {
                                            videoItem.isFav = videoJsonItem.getString("is_fav");
                                        }
                                        videoItem.logoBig = videoJsonItem.getString("logo_big");
                                        videoItem.rating = videoJsonItem.getString("rating");
                                        videoItem.duration = videoJsonItem.getString("duration");
                                        videoItem.serviceId = serviceItem.serviceId;
                                        videoItem.fromSearch = "0";
                                        if (!videoJsonItem.isNull("meta_data")) {
                                            videoItem.metaData = videoJsonItem.getString("meta_data");
                                            // A video meta_data value that fails to parse throws
                                            // before videosList.add, with the same effect as a
                                            // missing required video field.
                                            JSONObject videoMetaJson = new JSONObject(videoItem.metaData);
                                            if (!videoMetaJson.isNull("writers")) {
                                                videoItem.writers = videoMetaJson.getString("writers");
                                                Log.v("writers", "" + videoItem.writers);
                                            }
                                            if (!videoMetaJson.isNull("release_date")) {
                                                videoItem.releaseDate = videoMetaJson.getString("release_date");
                                                Log.v("release_date", "" + videoItem.releaseDate);
                                            }
                                            if (!videoMetaJson.isNull("cast")) {
                                                videoItem.cast = videoMetaJson.getString("cast");
                                                Log.v("cast", "" + videoItem.cast);
                                            }
                                            if (!videoMetaJson.isNull("genres")) {
                                                videoItem.genres = videoMetaJson.getString("genres");
                                                Log.v("genres", "" + videoItem.genres);
                                            }
                                            if (!videoMetaJson.isNull("vote_average")) {
                                                videoItem.voteAverage = videoMetaJson.getString("vote_average");
                                                Log.v("vote_average", "" + videoItem.voteAverage);
                                            }
                                            if (!videoMetaJson.isNull("directors")) {
                                                videoItem.directors = videoMetaJson.getString("directors");
                                                Log.v("directors", "" + videoItem.directors);
                                            }
                                        }
                                        videosList.add(videoItem);
                                        // The key combines video and service ids, so video 77 of
                                        // service 12 gives "77_12"; the collected list is written
                                        // later by insertVideos.
                                        videoDatabase.deleteVideoById(videoItem.videoId + "_" + videoItem.serviceId);
                                    }
                                }


                                // prices is required for each service; a service without it is
                                // kept in servicesList, with its videos, but gets no price rows.
                                JSONArray pricesJsonArray = servicesJsonArray.getJSONObject(i).getJSONArray("prices");
                                for (int x = 0; x < pricesJsonArray.length(); x++) {
                                    ServicePrice price = new ServicePrice();
                                    price.serviceId = serviceItem.serviceId;
                                    price.balance = pricesJsonArray.getJSONObject(x).getString("balance");
                                    price.duration = pricesJsonArray.getJSONObject(x).getString("duration");
                                    price.disconnectTime = pricesJsonArray.getJSONObject(x).getString("disconnect_time");
                                    price.planModel = pricesJsonArray.getJSONObject(x).getString("plan_model");
                                    price.oldBalance = pricesJsonArray.getJSONObject(x).getString("old_balance");
                                    price.isRenew = pricesJsonArray.getJSONObject(x).getString("is_renew");
                                    price.oneTime = pricesJsonArray.getJSONObject(x).getString("one_time");
                                    price.id = pricesJsonArray.getJSONObject(x).getString("id");
                                    pricesList.add(price);
                                }

                            } catch (Exception e) {
                                Log.v("Sql swrvice Ex", e.getMessage() + "");
                            }
                        }


                        // The three bulk writes run after the loop, so a service that failed to
                        // parse never stops the others from being written; the stores are closed
                        // only after all three calls.
                        serviceDao.insertServices(servicesList);
                        videoDatabase.insertVideos(videosList);
                        priceDatabase.insertPrices(pricesList);
                        videoDatabase.close();
                        priceDatabase.close();
                        serviceDao.close();
                        Log.v("timeee servicevidTime", "" + String.valueOf(System.currentTimeMillis() - serviceCurrentCdt));

                        // Categories
                        long categoryCurrentCdt = System.currentTimeMillis();
                        // Categories are optional as a whole: when absent, neither category store
                        // is cleared and the data from an earlier bootstrap remains.
                        if (!initializeObject.isNull("categories")) {
                            JSONArray categoriesJsonArray = initializeObject.getJSONArray("categories");
                            CategoryDao categoryDao = new CategoryDao(context);
                            CategoryServiceDao categoryServiceDao = new CategoryServiceDao(context);
                            categoryDao.open();
                            categoryServiceDao.open();
                            // categoryServiceDao is closed right after clearing and reopened
                            // around each category's insert, while categoryDao stays open for the
                            // whole loop and receives all categories in one insertAll afterwards.
                            categoryDao.clearAll();
                            categoryServiceDao.clearAll();
                            categoryServiceDao.close();
                            ArrayList<CategoryItem> listCategory = new ArrayList<>();
                            for (int counter = 0; counter < categoriesJsonArray.length(); counter++) {
                                try {
                                    JSONObject categoryJsonItem = categoriesJsonArray.getJSONObject(counter);
                                    CategoryItem categoryItem = new CategoryItem();
                                    categoryItem.categoryId = categoryJsonItem.getString("categorie_id");
                                    categoryItem.categoryName = categoryJsonItem.getString("categorie_name");
                                    listCategory.add(categoryItem);
                                    // has() is also true for a key set to JSON null, and
                                    // getJSONArray then throws after the category was added to
                                    // listCategory. Each "ids" entry is an object with its own
                                    // "ids" field, e.g.
                                    // {"categorie_id":"5","ids":[{"ids":"12"},{"ids":"40"}]} gives
                                    // the pairs 5-12 and 5-40.
                                    if (categoryJsonItem.has("ids")) {
                                        JSONArray categoryServicesJsonArray = categoryJsonItem.getJSONArray("ids");
                                        for (int i1 = 0; i1 < categoryServicesJsonArray.length(); i1++) {
                                            JSONObject recordCategoryServices = categoryServicesJsonArray.getJSONObject(i1);
                                            CategoryIdItem categoryServiceItem = new CategoryIdItem();
                                            categoryServiceItem.categoryId = categoryItem.categoryId;
                                            categoryServiceItem.id = recordCategoryServices.getString("ids");
                                            categoryItem.ids.add(categoryServiceItem);
                                        }
                                        // A malformed entry in ids throws before this insert, so
                                        // none of that category's links are stored while the
                                        // category itself still is.
                                        categoryServiceDao.open();
                                        categoryServiceDao.insertAll(categoryItem.ids);
                                        categoryServiceDao.close();
                                    }
                                } catch (Exception e) {
                                    Log.v("INSERT Categorie", "" + e.getMessage());
                                }
                            }
                            categoryDao.insertAll(listCategory);
                            categoryDao.close();
                        }

                        // Bundles-services links
                        JSONArray bundlesservicesJsonArray = initializeObject.getJSONArray("bundle_services");
                        // bundle_services is required; the links are gathered in a list and
                        // written with a single insertAll after the loop, and an entry missing
                        // bundle_id or service_id is skipped on its own.
                        BundleService record;
                        BundleServiceDao bundleServiceDao = new BundleServiceDao(context);
                        bundleServiceDao.open();
                        bundleServiceDao.clearAll();
                        ArrayList<BundleService> bundleServiceArrayList = new ArrayList<>();
                        for (int i = 0; i < bundlesservicesJsonArray.length(); i++) {
                            try {
                                record = new BundleService();
                                record.bundleId = bundlesservicesJsonArray.getJSONObject(i).getString("bundle_id");
                                record.serviceId = bundlesservicesJsonArray.getJSONObject(i).getString("service_id");
                                bundleServiceArrayList.add(record);
                            } catch (Exception e) {
                                Log.v("INSERT BUNDLES SERVICES", "" + e.getMessage());
                            }
                        }
                        bundleServiceDao.insertAll(bundleServiceArrayList);
                        bundleServiceDao.close();
                        // The logged time starts at categoryCurrentCdt, so it covers both the
                        // categories and the bundle-service links.
                        Log.v("timeee BundlesServices", "" + String.valueOf(System.currentTimeMillis() - categoryCurrentCdt));

                        // Playlist
                        long playListCurrentCdt = System.currentTimeMillis();
                        // Required. Each channel is inserted as soon as it parses, with service_id
                        // as its id; name, url and logo are required per item, while radio_url and
                        // is_radio are optional.
                        JSONArray playListJsonArray = initializeObject.getJSONArray("playlist");
                        PlaylistItem playlist;
                        ChannelDatabase playlistDao = new ChannelDatabase(context);
                        playlistDao.open();
                        playlistDao.deleteAll();
                        for (int i = 0; i < playListJsonArray.length(); i++) {
                            try {
                                playlist = new PlaylistItem();
                                playlist.id = playListJsonArray.getJSONObject(i).getString("service_id");
                                playlist.name = playListJsonArray.getJSONObject(i).getString("service_name");
                                playlist.url = playListJsonArray.getJSONObject(i).getString("url");
                                playlist.logo = playListJsonArray.getJSONObject(i).getString("logo");
                                if (!playListJsonArray.getJSONObject(i).isNull("radio_url")) {
                                    playlist.radioUrl = playListJsonArray.getJSONObject(i).getString("radio_url");
                                }
                                if (!playListJsonArray.getJSONObject(i).isNull("is_radio")) {
                                    playlist.isRadio = playListJsonArray.getJSONObject(i).getString("is_radio");
                                }

                                playlistDao.insertPlaylistItem(playlist);

                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Playlist", "" + e.getMessage());
                            }
                        }
                        playlistDao.close();
                        Log.v("timeee Playlist", "" + String.valueOf(System.currentTimeMillis() - playListCurrentCdt));

                        // Menu
                        JSONArray menuJsonArray = initializeObject.getJSONArray("menu");
                        MenuDao menuDao = new MenuDao(context);
                        menuDao.open();
                        menuDao.deleteAll();
                        MenuItem2 menuItem;
                        for (int i = 0; i < menuJsonArray.length(); i++) {
                            try {
                                menuItem = new MenuItem2();
                                // The entry's "id" goes into type and "order" into ordernb, both
                                // as text; nothing here sorts by order, so rows are inserted in
                                // array order.
                                menuItem.type = menuJsonArray.getJSONObject(i).getString("id");
                                menuItem.name = menuJsonArray.getJSONObject(i).getString("name");
                                menuItem.logo = menuJsonArray.getJSONObject(i).getString("logo");
                                menuItem.ordernb = menuJsonArray.getJSONObject(i).getString("order");
                                menuItem.mobileLogo = menuJsonArray.getJSONObject(i).getString("mobile_logo");
                                menuItem.mobileColor = menuJsonArray.getJSONObject(i).getString("mobile_color");
                                menuDao.insert(menuItem);
                                Log.v("Initialize ", menuItem.ordernb + " " + menuItem.name + "            " + menuItem.mobileLogo + " " + menuItem.mobileColor + " ");
                            } catch (Exception e) {
                                Log.v("SQLITE INSERT MENU", "" + e.getMessage());
                            }
                        }
                        menuDao.close();

                        // VOD packages
                        long vod = System.currentTimeMillis();
                        // All three VOD stores are cleared even when the reply has neither
                        // vod_packages nor vod_purchased_packages, so their absence leaves these
                        // stores empty.
                        VodPackageDao packageDao = new VodPackageDao(context);
                        VodPackageTypeDao typeDao = new VodPackageTypeDao(context);
                        ChannelDatabase2 channelDatabase2 = new ChannelDatabase2(context);
                        packageDao.open();
                        typeDao.open();
                        channelDatabase2.open();
                        packageDao.deleteAllPackages();
                        typeDao.deleteAllPackageTypes();
                        channelDatabase2.deleteAll();
                        new ArrayList<>();
                        // Packages on offer are stored with isPurchased "0", an empty
                        // packageUserId and purchaseDate, and type rows whose remaining value is
                        // "".
                        if (!initializeObject.isNull("vod_packages")) {
                            JSONArray packagesJsonArray = initializeObject.getJSONArray("vod_packages");
                            for (int i = 0; i < packagesJsonArray.length(); i++) {
                                try {
                                    JSONObject packageJsonItem = packagesJsonArray.getJSONObject(i);
                                    PackageItem packageItem = new PackageItem();

                                    packageItem.id = packageJsonItem.getString("pkg_id");
                                    packageItem.packageUserId = "";
                                    packageItem.price = packageJsonItem.getString("pkg_price");
                                    if (!packageJsonItem.isNull("pkg_label")) {
                                        packageItem.name = packageJsonItem.getString("pkg_label");
                                    }
                                    packageItem.isPurchased = "0";
                                    packageItem.purchaseDate = "";
                                    packageItem.duration = packageJsonItem.getString("pkg_duration");
                                    packageItem.isRenew = packageJsonItem.getString("is_renew");
                                    // one_time falls back to "0" when absent; pkg_label is
                                    // optional and leaves name at the PackageItem default.
                                    if (!packageJsonItem.isNull("one_time")) {
                                        packageItem.oneTime = packageJsonItem.getString("one_time");
                                    } else {
                                        packageItem.oneTime = "0";
                                    }
                                    // The package row is written before its types are read, so a
                                    // malformed type entry keeps the package and the types already
                                    // inserted and skips the rest.
                                    packageDao.insertPackage(packageItem);
                                    JSONArray packageTypes = packageJsonItem.getJSONArray("types");
                                    for (int a = 0; a < packageTypes.length(); a++) {
                                        JSONObject packageTypeJsonItem = packageTypes.getJSONObject(a);
                                        PackageType packageType = new PackageType();
                                        packageType.packageId = packageItem.id;
                                        packageType.type = packageTypeJsonItem.getString("video_type_id");
                                        packageType.remaining = "";
                                        packageType.quantity = packageTypeJsonItem.getString("pkg_quantity");
                                        typeDao.insertPackageType(packageType);
                                    }
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Packages", e.getMessage());
                                }
                            }
                        }

                        // Purchased packages reuse the catalogue id from pkg_id_fk and add the
                        // user-specific pkg_usr_id, so one package id can appear twice, once with
                        // isPurchased "0" and once with "1"; their type rows carry packageUserId
                        // and the server's remaining quantity.
                        if (!initializeObject.isNull("vod_purchased_packages")) {
                            JSONArray purchasedPackagesJsonArray = initializeObject.getJSONArray("vod_purchased_packages");
                            for (int i = 0; i < purchasedPackagesJsonArray.length(); i++) {
                                try {
                                    JSONObject packageJsonItem = purchasedPackagesJsonArray.getJSONObject(i);
                                    PackageItem packageItem = new PackageItem();
                                    packageItem.id = packageJsonItem.getString("pkg_id_fk");
                                    packageItem.packageUserId = packageJsonItem.getString("pkg_usr_id");
                                    packageItem.price = packageJsonItem.getString("pkg_usr_price");
                                    packageItem.isPurchased = "1";
                                    if (!packageJsonItem.isNull("pkg_usr_created")) {
                                        packageItem.purchaseDate = packageJsonItem.getString("pkg_usr_created");
                                    }
                                    packageItem.duration = packageJsonItem.getString("pkg_usr_duration");
                                    packageItem.isRenew = packageJsonItem.getString("is_renew");
                                    if (!packageJsonItem.isNull("one_time")) {
                                        packageItem.oneTime = packageJsonItem.getString("one_time");
                                    } else {
                                        packageItem.oneTime = "0";
                                    }
                                    packageDao.insertPackage(packageItem);
                                    JSONArray packageTypes = packageJsonItem.getJSONArray("types");
                                    for (int a = 0; a < packageTypes.length(); a++) {
                                        JSONObject packageTypeJsonItem = packageTypes.getJSONObject(a);
                                        PackageType packageType = new PackageType();
                                        packageType.packageId = packageItem.id;
                                        packageType.packageUserId = packageItem.packageUserId;
                                        packageType.type = packageTypeJsonItem.getString("usr_video_type_id");
                                        packageType.remaining = packageTypeJsonItem.getString("usr_type_remaining");
                                        packageType.quantity = packageTypeJsonItem.getString("usr_type_quantity");
                                        typeDao.insertPackageType(packageType);
                                    }

                                    // The optional VOD array links each video_id_fk to this
                                    // purchase's packageUserId in ChannelDatabase2; a malformed
                                    // entry stops the remaining links of this package only.
                                    if (packageJsonItem.has("VOD")) {
                                        JSONArray arrayFavorites = packageJsonItem.getJSONArray("VOD");
                                        for (int a = 0; a < arrayFavorites.length(); a++) {
                                            JSONObject favoriteId = arrayFavorites.getJSONObject(a);
                                            FavoriteEntry vodBookmarkItem = new FavoriteEntry();
                                            vodBookmarkItem.packageUserId = packageItem.packageUserId;
                                            vodBookmarkItem.videoId = favoriteId.getString("video_id_fk");
                                            channelDatabase2.insertPackageVideo(vodBookmarkItem);
                                        }
                                    }

                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Packages", e.getMessage());
                                }
                            }
                        }

                        channelDatabase2.close();
                        typeDao.close();
                        packageDao.close();
                        // Reached only when every required array above parsed; if any step threw,
                        // this call is skipped although the earlier tables and preferences were
                        // already rewritten.
                        AppDialogs.onInitializeFinished(context);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // timeout status reported to the listener
            statusCode = 105;
            // refreshFailed stays unchanged here, and response is still "" because the body is
            // assigned only after it has been read completely.
            Log.v("Ex Timeout", e.getMessage() + " status: " + statusCode);
        } catch (Exception e) {
            // Any other exception ends here, including a JSONException from a missing required key
            // after some tables were already rewritten; data written before the failure stays as
            // it is.
            refreshFailed = true;
            Log.v("RefreshService Async", e.getMessage() + "");
        } finally {
            // Runs on every exit path, including the early return of the update branch.
            if (urlConnection != null) urlConnection.disconnect();
        }
        // The Void result is unused; onPostExecute reads the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground. The listener receives taskName, the HTTP
        // code (105 on timeout, 0 when no reply was read) and the raw body, and has to judge the
        // outcome from these alone, since refreshFailed is not passed.
        callback.onResponse(taskName, statusCode, response);
        Log.v("onPostExecute", "onPostExecute");
    }

}
