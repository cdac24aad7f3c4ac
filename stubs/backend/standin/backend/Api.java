// Stand-in for the app's API endpoints: each answer is computed from the request and the in-memory state seeded from catalogue.json.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import apli.tv.yabadoo.classes.AppConfig;

/**
 * The endpoints, keyed by AppConfig's *EndpointPath values. Conventions of the replies (as the app
 * reads them): a JSON object with "status" ("Success" or "Failed") and "msg"; every scalar a string;
 * 401 for an empty or unknown auth; 204 (no body) when a paged list has nothing from the index on;
 * 403 for every charge while {@link Backend#paid} is false, but 400 for a renewal or a prepaid card, as
 * the app reads their refusal. All calls run under this object's lock.
 */
final class Api {

    interface Route {
        Backend.Reply run(Req r) throws Exception;
    }

    /** An answer other than 200, with {status:"Failed", msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Session {
        String msisdn;
        String deviceId;

        Session(String msisdn, String deviceId) {
            this.msisdn = msisdn;
            this.deviceId = deviceId;
        }
    }

    /** A registration waiting for its verification code. */
    static final class Pending {
        String msisdn;
        JSONObject device;
        int fails;
    }

    static final class Req {
        Map<String, String> form;
        Map<String, byte[]> files;
        String auth;
        Session session;
        JSONObject user;

        boolean has(String key) {
            return form.containsKey(key);
        }

        String opt(String key, String fallback) {
            String value = form.get(key);
            return value == null ? fallback : value;
        }

        /** A required field: missing gives 400. */
        String p(String key) {
            String value = form.get(key);
            if (value == null) throw new Fail(400, "Missing " + key);
            return value;
        }
    }

    final Backend backend;
    final JSONObject data;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, JSONObject> services = new LinkedHashMap<>();
    final Map<String, JSONObject> bundles = new LinkedHashMap<>();
    final Map<String, JSONObject> events = new LinkedHashMap<>();
    final JSONArray feedback = new JSONArray();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Route> open = new HashMap<>();
    int nextId = 1000;

    Api(Backend backend, JSONObject data) throws JSONException {
        this.backend = backend;
        this.data = data;
        for (JSONObject s : list(data.getJSONArray("services"))) services.put(s.getString("service_id"), s);
        for (JSONObject b : list(data.getJSONArray("bundles"))) bundles.put(b.getString("bundle_id"), b);
        for (JSONObject e : list(data.getJSONArray("live_events"))) events.put(e.getString("id"), e);
        for (JSONObject u : list(data.getJSONArray("users"))) {
            addUser(u);
            String device = u.getJSONArray("devices").length() > 0
                    ? u.getJSONArray("devices").getJSONObject(0).getString("device_id") : "";
            if (!u.optString("auth").isEmpty()) sessions.put(u.getString("auth"), new Session(u.getString("msisdn"), device));
        }
        routes();
    }

    JSONObject addUser(JSONObject u) throws JSONException {
        for (String key : new String[]{"favorites", "orders", "packages", "package_videos", "reports", "previews",
                "followers", "following", "devices", "notifications", "go_live_requests"}) {
            if (u.isNull(key)) u.put(key, new JSONArray());
        }
        for (String key : new String[]{"bookmarks", "votes"}) {
            if (u.isNull(key)) u.put(key, new JSONObject());
        }
        users.put(u.getString("msisdn"), u);
        return u;
    }

    // ------------------------------------------------------------------ dispatch

    Backend.Reply call(String endpoint, Map<String, String> form, Map<String, byte[]> files) throws JSONException {
        Req r = new Req();
        r.form = form;
        r.files = files;
        r.auth = r.opt("auth", "");
        try {
            Route route = open.get(endpoint);
            if (route == null) {
                route = routes.get(endpoint);
                if (route == null) return failed(404, "Unknown endpoint " + endpoint);
                r.session = sessions.get(r.auth);
                r.user = r.session == null ? null : users.get(r.session.msisdn);
                if (r.user == null) return failed(401, "Unauthorized access");
            }
            return route.run(r);
        } catch (Fail f) {
            return failed(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return failed(500, String.valueOf(e));
        }
    }

    static Backend.Reply failed(int code, String msg) throws JSONException {
        return new Backend.Reply(code, new JSONObject().put("status", "Failed").put("msg", msg));
    }

    static Backend.Reply ok(Object msg) throws JSONException {
        return new Backend.Reply(200, success().put("msg", msg));
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "Success");
    }

    /** Refuses a charge while unpaid: 403, no balance. */
    Backend.Reply unpaid(Req r) throws JSONException {
        JSONObject body = new JSONObject().put("status", "Failed").put("msg", "No balance")
                .put("balance", String.valueOf(r.user.optInt("balance")));
        if (r.has("payment_mode")) body.put("payment_mode", r.form.get("payment_mode"));
        return new Backend.Reply(403, body);
    }

    void routes() throws JSONException {
        open.put(AppConfig.BootstrapEndpointPath, this::bootstrap);
        open.put(AppConfig.UserInfoEndpointPath, this::userInfo);
        open.put(AppConfig.FeedbackEndpointPath, this::feedback);
        routes.put(AppConfig.UserProfileEndpointPath, this::userProfile);
        routes.put(AppConfig.ContentLinkEndpointPath, this::contentLink);
        routes.put(AppConfig.NewOrderEndpointPath, this::newOrder);
        routes.put(AppConfig.WatchVodEndpointPath, this::watchVod);
        routes.put(AppConfig.ToggleOrderRenewEndpointPath, this::toggleRenew);
        routes.put(AppConfig.PrepaidCardEndpointPath, this::prepaidCard);
        routes.put(AppConfig.TransactionLogsEndpointPath, r -> page(r, history(r.user), "msg"));
        routes.put(AppConfig.ServiceVideosEndpointPath, this::videosOfService);
        routes.put(AppConfig.ServiceVideosAltEndpointPath, r -> page(r, videos(r.user, service(r.p("service_id"))), "msg"));
        routes.put(AppConfig.SeriesPlaylistEndpointPath, this::seriesPlaylist);
        routes.put(AppConfig.ChannelEpgEndpointPath, this::epg);
        routes.put(AppConfig.ReleaseDeviceEndpointPath, this::releaseDevice);
        routes.put(AppConfig.SaveBookmarkEndpointPath, this::saveBookmark);
        routes.put(AppConfig.LinkDeviceEndpointPath, this::linkDevice);
        routes.put(AppConfig.UserSettingsEndpointPath, this::settings);
        routes.put(AppConfig.ConnectedDevicesEndpointPath, this::connectedDevices);
        routes.put(AppConfig.LoadMoreBundlesEndpointPath, this::loadMoreBundles);
        routes.put(AppConfig.BundleServicesEndpointPath, this::bundleServices);
        routes.put(AppConfig.LoadMoreServicesEndpointPath, this::loadMoreServices);
        routes.put(AppConfig.SearchVideosEndpointPath, this::searchVideos);
        routes.put(AppConfig.ContentInfoEndpointPath, this::contentInfo);
        routes.put(AppConfig.AddFavoritesEndpointPath, this::addFavorite);
        routes.put(AppConfig.RemoveFavoritesEndpointPath, this::removeFavorite);
        routes.put(AppConfig.UserFavoritesEndpointPath, r -> page(r, favorites(r.user), "msg"));
        routes.put(AppConfig.StoreProfilePictureEndpointPath, this::storePicture);
        routes.put(AppConfig.NotificationClicksEndpointPath, this::notificationClick);
        routes.put(AppConfig.UserNotificationsEndpointPath, r -> page(r, r.user.getJSONArray("notifications"), "notifications"));
        routes.put(AppConfig.ClearNotificationEndpointPath, this::clearNotification);
        routes.put(AppConfig.ParentServicesEndpointPath, this::servicesOfParent);
        routes.put(AppConfig.ContentPreviewEndpointPath, this::preview);
        routes.put(AppConfig.IvySearchEndpointPath, this::search);
        routes.put(AppConfig.ContinueWatchingEndpointPath, this::continueWatching);
        routes.put(AppConfig.SaveNickNameEndpointPath, this::saveNickName);
        routes.put(AppConfig.NickNameEndpointPath, this::nickName);
        routes.put(AppConfig.BehaviorStatisticsEndpointPath, this::behaviour);
        routes.put(AppConfig.PredictionEndpointPath, this::prediction);
        routes.put(AppConfig.AddPredictionEndpointPath, this::addPrediction);
        routes.put(AppConfig.GoLiveEndpointPath, this::goLive);
        routes.put(AppConfig.GoLivePermissionEndpointPath, this::goLivePermission);
        routes.put(AppConfig.LiveViewerCountEndpointPath, this::viewers); // = LiveViewerCountAltEndpointPath
        routes.put(AppConfig.FollowChannelEndpointPath, this::follow);
        routes.put(AppConfig.FollowStatusEndpointPath,
                r -> ok(contains(r.user.getJSONArray("following"), owner(r.p("service_id"))) ? "1" : "0"));
        routes.put(AppConfig.SessionReportOptionsEndpointPath,
                r -> new Backend.Reply(200, success().put("options", data.getJSONArray("report_options"))));
        routes.put(AppConfig.ReportLiveSessionEndpointPath, this::report);
        routes.put(AppConfig.FollowersEndpointPath, this::followers);
    }

    // ------------------------------------------------------------------ registration, start-up

    /**
     * is_login=0 with device_os: registration of a number, answered with a pending auth (and the
     * code when the number came from the user-info enrichment of this device). is_login=1 with
     * verification_code: the code check (400 wrong, 415 after three wrong). Otherwise the start-up
     * or refresh reply for a known auth, 401 for an empty or unknown one.
     */
    Backend.Reply bootstrap(Req r) throws JSONException {
        String auth = r.auth;
        if ("1".equals(r.form.get("is_login")) && r.has("verification_code")) {
            Pending p = pending.get(auth);
            if (p == null) return failed(401, "Unauthorized access");
            if (p.fails >= 3) return failed(415, "Temporarily locked");
            if (!data.getString("verification_code").equals(r.form.get("verification_code"))) {
                p.fails++;
                return failed(400, "Wrong verification code");
            }
            pending.remove(auth);
            JSONObject user = users.get(p.msisdn);
            if (user == null) {
                user = addUser(new JSONObject().put("msisdn", p.msisdn).put("user", p.msisdn).put("nickname", "")
                        .put("description", "").put("referral_code", referralCode(p.msisdn)).put("link_code", code4()).put("balance", 0)
                        .put("language", r.opt("language", "en")).put("notification_flag", "1")
                        .put("max_devices", 3).put("go_live_permission", "0"));
            }
            addDevice(user, p.device);
            sessions.put(auth, new Session(p.msisdn, p.device.getString("device_id")));
            return new Backend.Reply(200, startReply(user, auth, r));
        }
        if ("0".equals(r.form.get("is_login")) && r.has("device_os")) {
            String number = r.opt("username", "");
            if (number.isEmpty()) return failed(417, "Registration failed");
            Pending p = new Pending();
            p.msisdn = number;
            p.device = new JSONObject().put("device_id", r.opt("device_id", "")).put("device_type", r.opt("device_type", "Mobile"))
                    .put("device_os", r.opt("device_os", "")).put("device_osversion", r.opt("device_osversion", ""))
                    .put("device_appversion", r.opt("device_appversion", "")).put("active_device", "1");
            p.device.put("device_pushtoken", r.opt("device_pushtoken", "")); // where the server's pushes go
            String token = "auth-" + UUID.randomUUID();
            pending.put(token, p);
            JSONObject body = success().put("auth", token).put("msg", "Verification code sent");
            String enriched = data.getJSONObject("enriched_devices").optString(r.opt("device_id", ""), null);
            if (enriched != null && number.endsWith(enriched)) body.put("code", data.getString("verification_code"));
            return new Backend.Reply(200, body);
        }
        Session session = sessions.get(auth);
        if (session == null || users.get(session.msisdn) == null) return failed(401, "Unauthorized access");
        if (backend.startDelayMs > 0) {
            try {
                wait(backend.startDelayMs); // lets other calls in meanwhile
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (backend.startStatus != 0) return failed(backend.startStatus, backend.startStatus == 401 ? "Unauthorized access" : "Server issue");
        return new Backend.Reply(200, startReply(users.get(session.msisdn), auth, r));
    }

    JSONObject startReply(JSONObject u, String auth, Req r) throws JSONException {
        JSONObject intervals = data.getJSONObject("intervals");
        JSONObject reply = success().put("auth", auth).put("user", u.getString("user")).put("msisdn", u.getString("msisdn"));
        for (Iterator<String> it = intervals.keys(); it.hasNext(); ) {
            String key = it.next();
            reply.put(key, intervals.getString(key));
        }
        u.put("login_counter", u.optInt("login_counter") + 1);
        reply.put("link_code", u.getString("link_code")).put("is_update", backend.isUpdate != null ? backend.isUpdate : data.getString("is_update"))
                .put("user_balance", u.optInt("balance")).put("referral_code", u.optString("referral_code"))
                .put("followers", String.valueOf(u.getJSONArray("followers").length()))
                .put("nickname", u.optString("nickname")).put("description", u.optString("description"))
                .put("login_counter", String.valueOf(u.getInt("login_counter")))
                .put("modules", data.getJSONObject("modules")).put("is_test", r.opt("is_test", "0"))
                .put("store_link", data.getString("store_link"));
        JSONArray events = new JSONArray();
        JSONArray eventServices = new JSONArray();
        for (JSONObject e : this.events.values()) {
            events.put(new JSONObject().put("id", e.getString("id")).put("name", e.getString("name"))
                    .put("go_live_session", e.getString("go_live_session")).put("link", e.getString("link"))
                    .put("logo", e.getString("logo")).put("description", e.getString("description")).put("is_live", e.getString("is_live")));
            eventServices.put(new JSONObject().put("service_id", e.getString("id")).put("service_name", e.getString("name"))
                    .put("url", e.getString("link")).put("logo", e.getString("logo"))
                    .put("description", e.getString("description")).put("is_live", e.getString("is_live")));
        }
        reply.put("go_live_object", new JSONObject().put("go_live_permission", u.optString("go_live_permission", "0"))
                .put("go_live_url", data.getString("go_live_url")).put("go_live_list", events));
        reply.put("go_live_list", eventServices);
        JSONArray bundleList = new JSONArray();
        JSONArray bundleServices = new JSONArray();
        for (JSONObject b : bundles.values()) {
            if (bundleList.length() < pageSize()) bundleList.put(bundle(u, b)); // the first page; the app pages on from there
            for (int i = 0; i < b.getJSONArray("services").length(); i++) {
                bundleServices.put(new JSONObject().put("bundle_id", b.getString("bundle_id"))
                        .put("service_id", b.getJSONArray("services").getString(i)));
            }
        }
        JSONArray serviceList = new JSONArray();
        JSONArray watched = new JSONArray(); // the continue-watching row: a service of the videos this user has bookmarks in
        for (Iterator<String> it = u.getJSONObject("bookmarks").keys(); it.hasNext(); ) {
            String[] key = it.next().split("/", -1);
            JSONObject s = services.get(key[0]);
            JSONObject v = s == null ? null : video(s, key[1]);
            if (v != null) watched.put(video(u, s, v));
        }
        if (watched.length() > 0) {
            serviceList.put(new JSONObject().put("service_id", AppConfig.FixedIdentifier).put("service_name", "Continue watching")
                    .put("service_description", "").put("service_type", "vod").put("logo", "").put("logo_big", "").put("is_ppm", "0")
                    .put("is_ppv", "0").put("is_free", "0").put("status", "unlocked").put("fav_id", "0").put("is_fav", "0").put("is_movie", "1")
                    .put("is_ownership", "0").put("is_hotnew", "0").put("is_videos_parent", "1").put("service_categorie", "0")
                    .put("prices", new JSONArray()).put("videos", watched));
        }
        Map<String, Integer> firstPage = new HashMap<>(); // the first page of each tab (live, or VOD of one is_movie); a parent's services come with it
        for (JSONObject s : services.values()) {
            String tab = "live".equals(s.getString("service_type")) ? "live" : s.getString("is_movie");
            if (s.optString("service_id_fk").isEmpty() && firstPage.merge(tab, 1, Integer::sum) <= pageSize()) serviceList.put(service(u, s, true));
        }
        reply.put("bundles", bundleList).put("services", serviceList).put("categories", data.getJSONArray("categories"))
                .put("bundle_services", bundleServices).put("playlist", playlist(u, null)).put("menu", data.getJSONArray("menu"))
                .put("vod_packages", data.getJSONArray("vod_packages")).put("vod_purchased_packages", u.getJSONArray("packages"));
        return reply;
    }

    /** The number of the device (as an operator's enrichment knows it), AES-encrypted as the app decrypts it. */
    Backend.Reply userInfo(Req r) throws Exception {
        String number = data.getJSONObject("enriched_devices").optString(r.opt("device_id", ""), null);
        if (number == null) return failed(404, "Unknown device");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppConfig.TestKeyOne.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AppConfig.TestKeyTwo.getBytes(StandardCharsets.UTF_8), 0, 16));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(number.getBytes(StandardCharsets.UTF_8)));
        return new Backend.Reply(200, success().put("msisdn", encrypted));
    }

    // ------------------------------------------------------------------ catalogue

    JSONObject service(String id) throws JSONException {
        JSONObject s = services.get(id);
        if (s == null) throw new Fail(400, "Unknown service " + id);
        return s;
    }

    JSONObject video(JSONObject s, String idOrName) throws JSONException {
        for (JSONObject v : list(s.optJSONArray("videos"))) {
            if (v.getString("video_id").equals(idOrName) || v.getString("video_name").equals(idOrName)) return v;
        }
        return null;
    }

    /** SERVICE as the app reads it, with this user's status, favourite and bookmark. */
    JSONObject service(JSONObject u, JSONObject s, boolean withVideos) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = s.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("videos") && !key.equals("url")) out.put(key, s.get(key));
        }
        String id = s.getString("service_id");
        String fav = favoriteId(u, "service", id);
        out.put("status", ownsService(u, id) ? "unlocked" : "locked").put("fav_id", fav == null ? "0" : fav)
                .put("is_fav", fav == null ? "0" : "1").put("is_bookmark", hasBookmark(u, id, null) ? "1" : "0")
                .put("service_id_fk", s.optString("service_id_fk", ""));
        if (withVideos && s.has("videos")) out.put("videos", videos(u, s));
        return out;
    }

    JSONArray videos(JSONObject u, JSONObject s) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : list(s.optJSONArray("videos"))) out.put(video(u, s, v));
        return out;
    }

    JSONObject video(JSONObject u, JSONObject s, JSONObject v) throws JSONException {
        JSONObject out = new JSONObject(v.toString());
        String sid = s.getString("service_id");
        String vid = v.getString("video_id");
        String fav = favoriteId(u, "video", vid);
        return out.put("service_id", sid).put("status", ownsVideo(u, sid, vid) ? "unlocked" : "locked")
                .put("fav_id", fav == null ? "0" : fav).put("is_fav", fav == null ? "0" : "1")
                .put("is_bookmark", hasBookmark(u, sid, vid) ? "1" : "0");
    }

    JSONObject bundle(JSONObject u, JSONObject b) throws JSONException {
        JSONObject out = new JSONObject(b.toString());
        out.remove("services");
        return out.put("status", ownsBundle(u, b.getString("bundle_id")) ? "unlocked" : "locked");
    }

    String streamUrl(JSONObject s, JSONObject v) throws JSONException {
        if (v != null) return backend.baseUrl() + "stream/vod/" + v.getString("video_id") + ".m3u8";
        if (s.has("url")) return s.getString("url");
        JSONObject first = list(s.optJSONArray("videos")).length > 0 ? list(s.getJSONArray("videos"))[0] : null;
        return first == null ? "" : streamUrl(s, first);
    }

    /**
     * The HLS playlists under /stream/ that the players load. /stream/{vod,trailer,live}/ID.m3u8 is a
     * master playlist: two qualities (with muxed audio) and, for a video, English and French
     * subtitles. Its media playlists ID/240.m3u8 and ID/720.m3u8 last the video's video_duration
     * (a trailer 6 s) and end; a live channel's never end. /stream/radio/ID.m3u8 is a radio station's:
     * two audio-only bitrates, whose media playlists never end. Any other playlist is empty and ended.
     */
    synchronized String hls(String path) throws JSONException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/stream/(vod|trailer|live|event|radio)/(\\w+)(/\\w+)?\\.m3u8").matcher(path);
        if (!m.matches()) return "#EXTM3U\n#EXT-X-ENDLIST\n";
        String kind = m.group(1), id = m.group(2);
        StringBuilder out = new StringBuilder("#EXTM3U\n");
        if (m.group(3) == null && kind.equals("radio")) { // a station: audio only, at two bitrates
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\"\n").append(id).append("/128.m3u8\n");
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\n").append(id).append("/64.m3u8\n");
            return out.toString();
        }
        if (m.group(3) == null) {
            if (kind.equals("vod")) {
                out.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"eng\",URI=\"").append(id).append("/eng.m3u8\"\n");
                out.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Francais\",LANGUAGE=\"fra\",URI=\"").append(id).append("/fra.m3u8\"\n");
            }
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=426x240,CODECS=\"avc1.42c015,mp4a.40.2\"\n").append(id).append("/240.m3u8\n");
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"\n").append(id).append("/720.m3u8\n");
            return out.toString();
        }
        if (kind.equals("live") || kind.equals("event") || kind.equals("radio")) { // a live event streams as a channel does; a station never ends
            return out.append("#EXT-X-TARGETDURATION:6\n#EXTINF:6,\nsegment1.ts\n#EXTINF:6,\nsegment2.ts\n").toString();
        }
        long seconds = 6;
        for (JSONObject s : services.values()) {
            for (JSONObject v : list(s.optJSONArray("videos"))) {
                if (kind.equals("vod") && v.getString("video_id").equals(id)) seconds = parseLong(v.getString("video_duration"));
            }
        }
        return out.append("#EXT-X-TARGETDURATION:").append(seconds).append("\n#EXTINF:").append(seconds)
                .append(",\nsegment1.ts\n#EXT-X-ENDLIST\n").toString();
    }

    /** The channels this user may play (all of them, or those of one bundle). */
    JSONArray playlist(JSONObject u, JSONObject bundle) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : services.values()) {
            String id = s.getString("service_id");
            if (!"live".equals(s.getString("service_type")) || !ownsService(u, id)) continue;
            if (bundle != null && !contains(bundle.getJSONArray("services"), id)) continue;
            JSONObject item = new JSONObject().put("service_id", id).put("service_name", s.getString("service_name"))
                    .put("url", s.getString("url")).put("logo", s.getString("logo")).put("is_radio", s.optString("is_radio", "0"));
            if (s.has("radio_url")) item.put("radio_url", s.getString("radio_url"));
            out.put(item);
        }
        return out;
    }

    Backend.Reply videosOfService(Req r) throws JSONException {
        JSONObject s = services.get(r.p("service_id"));
        if (s == null) return new Backend.Reply(400, new JSONObject().put("result", "Failed").put("message", "Unknown service"));
        return ok(videos(r.user, s));
    }

    Backend.Reply seriesPlaylist(Req r) throws JSONException {
        JSONObject s = service(r.p("service_id"));
        JSONArray playlist = new JSONArray();
        for (JSONObject v : list(s.optJSONArray("videos"))) {
            String vid = v.getString("video_id");
            if (!ownsVideo(r.user, s.getString("service_id"), vid)) continue;
            JSONObject item = new JSONObject().put("video_id", vid).put("video_name", v.getString("video_name")).put("url", streamUrl(s, v));
            Long mark = bookmark(r.user, s.getString("service_id"), vid);
            if (mark != null) item.put("bookmark", mark);
            playlist.put(item);
        }
        return new Backend.Reply(200, success().put("playlist", playlist));
    }

    Backend.Reply epg(Req r) throws JSONException {
        String id = r.p("service_id");
        JSONArray guide = data.getJSONObject("epg").optJSONArray(id);
        if (guide == null) return failed(400, "EPG inactive");
        JSONArray out = new JSONArray();
        for (JSONObject item : list(guide)) {
            out.put(new JSONObject(item.toString()).put("link", streamUrl(service(id), null)));
        }
        return ok(out);
    }

    Backend.Reply loadMoreBundles(Req r) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject b : bundles.values()) all.put(bundle(r.user, b));
        return page(r, all, "bundles");
    }

    Backend.Reply bundleServices(Req r) throws JSONException {
        JSONObject b = bundles.get(r.p("bundle_id"));
        if (b == null) return failed(400, "Unknown bundle");
        JSONArray all = new JSONArray();
        for (int i = 0; i < b.getJSONArray("services").length(); i++) {
            all.put(service(r.user, service(b.getJSONArray("services").getString(i)), false));
        }
        int from = index(r);
        if (from >= all.length()) return new Backend.Reply(204, null);
        return new Backend.Reply(200, success().put("info", bundle(r.user, b)).put("services", slice(all, from)));
    }

    /** Live services, or the VOD services of one type (is_movie), from an index. */
    Backend.Reply loadMoreServices(Req r) throws JSONException {
        String type = r.opt("is_movie", null);
        JSONArray all = new JSONArray();
        for (JSONObject s : services.values()) {
            boolean live = "live".equals(s.getString("service_type"));
            if (s.optString("service_id_fk").isEmpty() && (type == null ? live : !live && type.equals(s.getString("is_movie")))) all.put(service(r.user, s, true));
        }
        int from = index(r);
        if (from >= all.length()) return new Backend.Reply(204, null);
        return new Backend.Reply(200, success().put("services", slice(all, from)).put("categories", data.getJSONArray("categories")));
    }

    Backend.Reply servicesOfParent(Req r) throws JSONException {
        String parent = r.p("service_id");
        JSONArray all = new JSONArray();
        for (JSONObject s : services.values()) {
            if (parent.equals(s.optString("service_id_fk"))) all.put(service(r.user, s, true));
        }
        return page(r, all, "services");
    }

    Backend.Reply searchVideos(Req r) throws JSONException {
        String query = r.opt("search_query", "").toLowerCase(Locale.ROOT);
        JSONObject s = service(r.p("service_id"));
        JSONArray out = new JSONArray();
        for (JSONObject v : list(s.optJSONArray("videos"))) {
            if (v.getString("video_title").toLowerCase(Locale.ROOT).contains(query)) out.put(video(r.user, s, v));
        }
        return out.length() == 0 ? new Backend.Reply(204, null) : ok(out);
    }

    /** content_type Service: SERVICE; Bundle: BUNDLE with its playlist; Video: {service, video} (content_id = video id or name). */
    Backend.Reply contentInfo(Req r) throws JSONException {
        String type = r.p("content_type");
        String id = r.p("content_id");
        if (type.equalsIgnoreCase("Bundle")) {
            JSONObject b = bundles.get(id);
            if (b == null) return failed(200, "Content not found");
            return ok(bundle(r.user, b).put("playlist", playlist(r.user, b)));
        }
        if (type.equalsIgnoreCase("Video")) {
            JSONObject s = services.get(r.opt("service_id", ""));
            JSONObject v = s == null ? null : video(s, id);
            if (v == null) return failed(200, "Content not found");
            return ok(new JSONObject().put("service", service(r.user, s, false)).put("video", video(r.user, s, v)));
        }
        JSONObject s = services.get(id);
        if (s == null) return failed(200, "Content not found");
        return ok(service(r.user, s, true));
    }

    /** The preview link; a user may preview each service (or video) once. */
    Backend.Reply preview(Req r) throws JSONException {
        JSONObject s = service(r.p("service_id"));
        JSONObject v = r.has("video_id") ? video(s, r.form.get("video_id")) : null;
        String key = s.getString("service_id") + "/" + (v == null ? "" : v.getString("video_id"));
        boolean first = !contains(r.user.getJSONArray("previews"), key);
        r.user.getJSONArray("previews").put(key);
        String trailer = v == null ? "0" : v.optString("video_trailer", "0"); // "0": no trailer, as the app reads it
        String url = trailer.equals("0") ? streamUrl(s, v) : trailer;
        return new Backend.Reply(200, success().put("msg", url).put("can_preview", first ? "1" : "0")
                .put("duration", data.getString("preview_duration")));
    }

    /** The service and the video to go on with: the card's video (continue-watching row), else the last bookmarked video of the service, else its first. */
    Backend.Reply continueWatching(Req r) throws JSONException {
        if (AppConfig.FixedIdentifier.equals(r.p("service_id"))) { // a card of the continue-watching row: series_id is its video
            for (JSONObject s : services.values()) {
                JSONObject v = video(s, r.p("series_id"));
                if (v != null) return ok(new JSONObject().put("service", service(r.user, s, false)).put("video", video(r.user, s, v)));
            }
            throw new Fail(400, "Unknown video");
        }
        JSONObject s = service(r.has("series_id") ? r.form.get("series_id") : r.p("service_id"));
        if (!services.containsKey(r.p("service_id"))) throw new Fail(400, "Unknown service");
        JSONObject chosen = null;
        long latest = -1;
        for (JSONObject v : list(s.optJSONArray("videos"))) {
            JSONObject mark = r.user.getJSONObject("bookmarks").optJSONObject(s.getString("service_id") + "/" + v.getString("video_id"));
            if (chosen == null) chosen = v;
            if (mark != null && mark.getLong("at") > latest) {
                latest = mark.getLong("at");
                chosen = v;
            }
        }
        if (chosen == null) return failed(400, "Nothing to watch");
        return ok(new JSONObject().put("service", service(r.user, s, false)).put("video", video(r.user, s, chosen)));
    }

    /** Search over films (Movies), series, clips, live channels and bundles; clicked tags narrow the groups. */
    Backend.Reply search(Req r) throws JSONException {
        String query = r.opt("search_query", "").trim().toLowerCase(Locale.ROOT);
        JSONObject config = data.getJSONObject("search");
        JSONArray tags = new JSONArray();
        java.util.Set<String> clicked = new java.util.HashSet<>();
        if (r.has("tags")) {
            for (JSONObject t : list(new JSONArray(r.form.get("tags")))) {
                if ("1".equals(t.optString("is_clicked"))) clicked.add(t.getString("label"));
            }
        }
        for (JSONObject t : list(config.getJSONArray("tags"))) {
            tags.put(new JSONObject(t.toString()).put("is_clicked", clicked.contains(t.getString("label")) ? "1" : "0"));
        }
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (String label : new String[]{"Movies", "Series", "Clips", "Live", "Bundles"}) groups.put(label, new JSONArray());
        for (JSONObject s : services.values()) {
            String label = "live".equals(s.getString("service_type")) ? "Live"
                    : "1".equals(s.getString("is_movie")) ? "Movies" : "2".equals(s.getString("is_movie")) ? "Series" : "Clips";
            if (label.equals("Movies")) {
                for (JSONObject v : list(s.optJSONArray("videos"))) {
                    if (matches(query, v.getString("video_title"), v.getString("video_description"), s.getString("service_name"))) {
                        groups.get(label).put(video(r.user, s, v).put("info", service(r.user, s, false)));
                    }
                }
            } else if (matches(query, s.getString("service_name"), s.getString("service_description"))) {
                groups.get(label).put(service(r.user, s, false));
            }
        }
        for (JSONObject b : bundles.values()) {
            if (matches(query, b.getString("bundle_name"), b.getString("bundle_description"))) groups.get("Bundles").put(bundle(r.user, b));
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            if (group.getValue().length() == 0 || (!clicked.isEmpty() && !clicked.contains(group.getKey()))) continue;
            result.put(new JSONObject().put("label", group.getKey()).put("results", group.getValue()));
        }
        JSONObject msg = new JSONObject().put("name", config.getString("name")).put("subtitle", config.getString("subtitle"))
                .put("logo", config.getString("logo"));
        return new Backend.Reply(200, new JSONObject().put("status", result.length() > 0 ? "Success" : "Failed")
                .put("msg", msg).put("tags", tags).put("result", result));
    }

    static boolean matches(String query, String... texts) throws JSONException {
        if (query.isEmpty()) return true;
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(query)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ ownership, billing

    boolean ownsBundle(JSONObject u, String bundleId) throws JSONException {
        for (JSONObject o : list(u.getJSONArray("orders"))) {
            if ("1".equals(o.getString("is_paid")) && "bundle".equals(o.getString("type")) && bundleId.equals(o.getString("bundle_id"))) return true;
        }
        return false;
    }

    boolean ownsService(JSONObject u, String serviceId) throws JSONException {
        JSONObject s = services.get(serviceId);
        if (s != null && "1".equals(s.optString("is_free"))) return true;
        for (JSONObject o : list(u.getJSONArray("orders"))) {
            if (!"1".equals(o.getString("is_paid"))) continue;
            if ("service".equals(o.getString("type")) && serviceId.equals(o.getString("service_id"))) return true;
            if ("bundle".equals(o.getString("type"))) {
                JSONObject b = bundles.get(o.getString("bundle_id"));
                if (b != null && contains(b.getJSONArray("services"), serviceId)) return true;
            }
        }
        return false;
    }

    boolean ownsVideo(JSONObject u, String serviceId, String videoId) throws JSONException {
        if (ownsService(u, serviceId) || contains(u.getJSONArray("package_videos"), videoId)) return true;
        for (JSONObject o : list(u.getJSONArray("orders"))) {
            if (!"1".equals(o.getString("is_paid")) || !"video".equals(o.getString("type"))) continue;
            JSONObject bought = services.containsKey(serviceId) ? video(services.get(serviceId), o.getString("object_name")) : null; // the app names the video (video_name)
            if (videoId.equals(o.getString("object_name")) || bought != null && videoId.equals(bought.getString("video_id"))) return true;
        }
        return false;
    }

    /**
     * Purchases and gifts. Every call is logged in the user's transaction history; while unpaid it is
     * refused with 403 (no balance) and unlocks nothing. When paid: 409 if already owned (with the
     * success body), else the order is owned and the reply carries what the screens read.
     */
    Backend.Reply newOrder(Req r) throws JSONException {
        String type = r.has("pkg_id") ? "package" : r.has("bundle_id") ? "bundle" : r.has("object_name") ? "video" : "service";
        JSONObject order = new JSONObject().put("orderid", String.valueOf(++nextId)).put("username", r.user.getString("msisdn"))
                .put("type", type).put("bundle_id", r.opt("bundle_id", "")).put("service_id", r.opt("service_id", ""))
                .put("pkg_id_fk", r.opt("pkg_id", "")).put("object_name", r.opt("object_name", ""))
                .put("balance", r.opt("balance", r.opt("pkg_price", ""))).put("duration", r.opt("duration", r.opt("pkg_duration", "")))
                .put("disconnect_time", r.opt("disconnect_time", "")).put("is_renew", r.opt("is_renew", "0"))
                .put("payment_mode", r.opt("payment_mode", "0")).put("created", now(0)).put("paid_on", "")
                .put("is_paid", "0").put("is_disconnect", "0").put("one_time", "0").put("expires", "");
        if (r.has("gift_to")) order.put("gift_to", r.form.get("gift_to"));
        if (type.equals("bundle") && !bundles.containsKey(order.getString("bundle_id"))) return failed(400, "Unknown bundle");
        if (type.equals("package") && find(data.getJSONArray("vod_packages"), "pkg_id", order.getString("pkg_id_fk")) == null) {
            return failed(400, "Unknown package");
        }
        if ((type.equals("service") || type.equals("video")) && !services.containsKey(order.getString("service_id"))) {
            return failed(400, "Unknown service");
        }
        r.user.getJSONArray("orders").put(order);
        if (backend.chargeStatus != 0) {
            return new Backend.Reply(backend.chargeStatus, new JSONObject().put("status", "Failed")
                    .put("msg", "Charge not made").put("payment_mode", r.opt("payment_mode", "0")));
        }
        if (!backend.paid) return unpaid(r);
        JSONObject owner = r.user;
        if (r.has("gift_to")) {
            owner = users.get(r.form.get("gift_to"));
            if (owner == null) return failed(406, "Not an operator number");
        }
        boolean owned = type.equals("bundle") ? ownsBundle(owner, order.getString("bundle_id"))
                : type.equals("service") ? ownsService(owner, order.getString("service_id"))
                : type.equals("video") && ownsVideo(owner, order.getString("service_id"), order.getString("object_name"));
        int hours = parseInt(order.getString("duration"), 24);
        order.put("is_paid", "1").put("paid_on", now(0)).put("expires", now(hours));
        if (owner != r.user) {
            r.user.getJSONArray("orders").remove(r.user.getJSONArray("orders").length() - 1);
            owner.getJSONArray("orders").put(order);
            return owned ? failed(409, "Recipient already owns it") : ok("Gift sent");
        }
        JSONObject body = success().put("orderid", order.getString("orderid"))
                .put("balance", String.valueOf(r.user.optInt("balance"))).put("expires", order.getString("expires"));
        switch (type) {
            case "bundle":
                body.put("msg", playlist(r.user, bundles.get(order.getString("bundle_id"))));
                break;
            case "package": {
                JSONObject pkg = find(data.getJSONArray("vod_packages"), "pkg_id", order.getString("pkg_id_fk"));
                JSONArray types = new JSONArray();
                for (JSONObject t : list(pkg.getJSONArray("types"))) {
                    types.put(new JSONObject().put("usr_video_type_id", t.getString("video_type_id"))
                            .put("usr_type_remaining", t.getString("pkg_quantity")).put("usr_type_quantity", t.getString("pkg_quantity")));
                }
                r.user.getJSONArray("packages").put(new JSONObject().put("pkg_id_fk", pkg.getString("pkg_id"))
                        .put("pkg_usr_id", String.valueOf(++nextId)).put("pkg_usr_price", pkg.getString("pkg_price"))
                        .put("pkg_usr_created", now(0)).put("pkg_usr_duration", pkg.getString("pkg_duration"))
                        .put("is_renew", order.getString("is_renew")).put("one_time", pkg.optString("one_time", "0"))
                        .put("types", types).put("VOD", new JSONArray()).put("orderid_fk", order.getString("orderid")));
                body.put("msg", r.user.getJSONArray("packages"));
                break;
            }
            default: {
                JSONObject s = service(order.getString("service_id"));
                body.put("msg", streamUrl(s, type.equals("video") ? video(s, order.getString("object_name")) : null));
                if (s.has("radio_url")) body.put("radio_url", s.getString("radio_url"));
            }
        }
        if (owned) {
            r.user.getJSONArray("orders").remove(r.user.getJSONArray("orders").length() - 1);
            return new Backend.Reply(409, body);
        }
        return new Backend.Reply(200, body);
    }

    /** Watching a video from a bought package uses one view of it (403 while unpaid). */
    Backend.Reply watchVod(Req r) throws JSONException {
        if (!backend.paid) return unpaid(r);
        JSONObject pkg = find(r.user.getJSONArray("packages"), "pkg_usr_id", r.p("pkg_usr_id_fk"));
        if (pkg == null) return failed(400, "Unknown package");
        String videoId = r.p("video_id");
        if (!contains(r.user.getJSONArray("package_videos"), videoId)) {
            JSONObject left = null;
            for (JSONObject t : list(pkg.getJSONArray("types"))) {
                if (parseInt(t.getString("usr_type_remaining"), 0) > 0) left = t;
            }
            if (left == null) return failed(400, "No views left in this package");
            left.put("usr_type_remaining", String.valueOf(parseInt(left.getString("usr_type_remaining"), 0) - 1));
            pkg.getJSONArray("VOD").put(new JSONObject().put("video_id_fk", videoId));
            r.user.getJSONArray("package_videos").put(videoId);
        }
        return ok(r.user.getJSONArray("packages"));
    }

    /** Auto-renew of one order (order_id) or of several (a JSON array of {order_id}); 400 while unpaid, as the app reads a refusal. */
    Backend.Reply toggleRenew(Req r) throws JSONException {
        if (!backend.paid) return failed(400, "Renewal not paid: no balance");
        String ids = r.p("order_id");
        String renew = r.p("is_renew");
        boolean many = ids.trim().startsWith("[");
        JSONArray changed = new JSONArray();
        for (String id : many ? orderIds(new JSONArray(ids)) : new String[]{ids}) {
            JSONObject order = find(r.user.getJSONArray("orders"), "orderid", id);
            if (order == null || !"1".equals(order.getString("is_paid"))) return failed(400, "Unknown order");
            order.put("is_renew", renew);
            changed.put(id);
        }
        return new Backend.Reply(200, success().put("orderid", many ? changed : (Object) ids).put("is_renew", renew));
    }

    static String[] orderIds(JSONArray array) throws JSONException {
        String[] ids = new String[array.length()];
        for (int i = 0; i < ids.length; i++) {
            Object item = array.opt(i);
            ids[i] = item instanceof JSONObject ? ((JSONObject) item).optString("order_id") : String.valueOf(item);
        }
        return ids;
    }

    /** A prepaid card credits the balance once; 400 while unpaid (status, msg), as the app reads a refusal. */
    Backend.Reply prepaidCard(Req r) throws JSONException {
        if (!backend.paid) return failed(400, "This card brings no balance");
        JSONObject cards = data.getJSONObject("prepaid_cards");
        String code = r.p("code");
        if (!cards.has(code)) return failed(400, "Invalid card");
        r.user.put("balance", r.user.optInt("balance") + cards.getInt(code));
        cards.remove(code);
        return ok("Your balance is now " + r.user.getInt("balance"));
    }

    // ------------------------------------------------------------------ the user's own data

    Backend.Reply userProfile(Req r) throws JSONException {
        JSONObject u = r.user;
        JSONArray owned = new JSONArray();
        String expires = "";
        for (JSONObject o : list(u.getJSONArray("orders"))) {
            if (!"1".equals(o.getString("is_paid"))) continue;
            // the owned content's disconnect_time is the time left, in seconds (as the app reads it)
            owned.put(new JSONObject(o.toString()).put("info", orderInfo(u, o)).put("disconnect_time", secondsLeft(o.getString("expires"))));
            if (o.getString("expires").compareTo(expires) > 0) expires = o.getString("expires");
        }
        JSONObject msg = new JSONObject()
                .put("user_account", new JSONObject().put("balance", String.valueOf(u.optInt("balance"))).put("expires", expires))
                .put("owned_devices", u.getJSONArray("devices")).put("current_datetime", now(0))
                .put("user", u.getString("user")).put("msisdn", u.getString("msisdn")).put("owned_content", owned);
        return ok(msg);
    }

    JSONObject orderInfo(JSONObject u, JSONObject o) throws JSONException {
        switch (o.getString("type")) {
            case "bundle": {
                JSONObject b = bundles.get(o.getString("bundle_id"));
                return b == null ? new JSONObject() : bundle(u, b);
            }
            case "package": {
                JSONObject p = find(u.getJSONArray("packages"), "orderid_fk", o.getString("orderid"));
                JSONObject pkg = find(data.getJSONArray("vod_packages"), "pkg_id", o.getString("pkg_id_fk"));
                if (p == null || pkg == null) return new JSONObject();
                return new JSONObject().put("pkg_id", pkg.getString("pkg_id")).put("pkg_usr_id", p.getString("pkg_usr_id"))
                        .put("pkg_price", pkg.getString("pkg_price")).put("pkg_label", pkg.optString("pkg_label"))
                        .put("pkg_purchase_date", p.getString("pkg_usr_created")).put("pkg_duration", pkg.getString("pkg_duration"))
                        .put("orderid_fk", o.getString("orderid")).put("is_renew", p.getString("is_renew"))
                        .put("one_time", p.getString("one_time")).put("package_types", p.getJSONArray("types"));
            }
            default: {
                JSONObject s = services.get(o.getString("service_id"));
                if (s == null) return new JSONObject();
                if (!o.getString("type").equals("video")) return service(u, s, false);
                JSONObject v = video(s, o.getString("object_name"));
                return new JSONObject().put("service", service(u, s, false)).put("video", v == null ? new JSONObject() : video(u, s, v));
            }
        }
    }

    JSONArray history(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray orders = u.getJSONArray("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            JSONObject item = new JSONObject(o.toString()).put("info", orderInfo(u, o));
            for (String key : new String[]{"bundle_id", "service_id", "pkg_id_fk", "object_name"}) {
                if (item.getString(key).isEmpty()) item.put(key, JSONObject.NULL); // the log sends null for what an order lacks
            }
            out.put(item);
        }
        return out;
    }

    String favoriteId(JSONObject u, String type, String contentId) throws JSONException {
        for (JSONObject f : list(u.getJSONArray("favorites"))) {
            if (f.getString("content_type").equals(type) && f.getString("content_id").equals(contentId)) return f.getString("id");
        }
        return null;
    }

    Backend.Reply addFavorite(Req r) throws JSONException {
        String type = r.p("content_type");
        String id = r.p("content_id");
        String serviceId = r.opt("service_id", type.equals("service") ? id : "");
        JSONObject s = services.get(serviceId);
        if (s == null || (type.equals("video") && video(s, id) == null)) return failed(400, "Unknown content");
        String fav = favoriteId(r.user, type, id);
        if (fav == null) {
            fav = String.valueOf(++nextId);
            r.user.getJSONArray("favorites").put(new JSONObject().put("id", fav).put("username", r.user.getString("msisdn"))
                    .put("content_id", id).put("service_id", serviceId).put("content_type", type).put("created", now(0)));
        }
        return ok(fav);
    }

    /** Removes the favourite with this id (or, failing that, the favourites of this content id). */
    Backend.Reply removeFavorite(Req r) throws JSONException {
        String id = r.p("fav_id");
        JSONArray favorites = r.user.getJSONArray("favorites");
        int before = favorites.length();
        removeWhere(favorites, "id", id);
        if (favorites.length() == before) removeWhere(favorites, "content_id", id);
        if (favorites.length() == before) return failed(400, "Not a favorite");
        return new Backend.Reply(200, success());
    }

    JSONArray favorites(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : list(u.getJSONArray("favorites"))) {
            JSONObject s = services.get(f.getString("service_id"));
            if (s == null) continue;
            JSONObject info;
            if (f.getString("content_type").equals("video")) {
                JSONObject v = video(s, f.getString("content_id"));
                info = new JSONObject().put("service", service(u, s, false)).put("video", v == null ? new JSONObject() : video(u, s, v));
            } else {
                info = service(u, s, true);
            }
            out.put(new JSONObject(f.toString()).put("info", info));
        }
        return out;
    }

    Backend.Reply notificationClick(Req r) throws JSONException {
        JSONObject n = find(r.user.getJSONArray("notifications"), "id", r.p("id"));
        if (n == null) return failed(400, "Unknown notification");
        n.put("is_read", "1").put("clicks", n.optInt("clicks") + 1);
        return new Backend.Reply(200, success());
    }

    /** notification_id "-1" clears them all. */
    Backend.Reply clearNotification(Req r) throws JSONException {
        String id = r.p("notification_id");
        JSONArray notifications = r.user.getJSONArray("notifications");
        int before = notifications.length();
        if (id.equals("-1")) r.user.put("notifications", new JSONArray());
        else removeWhere(notifications, "id", id);
        if (!id.equals("-1") && notifications.length() == before) return failed(400, "Unknown notification");
        return new Backend.Reply(200, success());
    }

    void addDevice(JSONObject u, JSONObject device) throws JSONException {
        removeWhere(u.getJSONArray("devices"), "device_id", device.getString("device_id"));
        u.getJSONArray("devices").put(device);
    }

    /** Removes a device of the user (with verification_code, only if it is right) and ends its sessions. */
    Backend.Reply releaseDevice(Req r) throws JSONException {
        String id = r.p("device_id");
        if (r.has("verification_code") && !data.getString("verification_code").equals(r.form.get("verification_code"))) {
            return failed(400, "Wrong verification code");
        }
        if (!r.has("verification_code") && !id.equals(r.session.deviceId)) {
            // another device is released only with the code sent by SMS (the app's code step)
            return failed(200, "Verification code sent");
        }
        JSONArray devices = r.user.getJSONArray("devices");
        int before = devices.length();
        removeWhere(devices, "device_id", id);
        if (devices.length() == before) return failed(400, "Unknown device");
        String msisdn = r.user.getString("msisdn");
        sessions.values().removeIf(s -> s.msisdn.equals(msisdn) && s.deviceId.equals(id));
        return ok("Device released");
    }

    /** The user's devices; active_device "1" marks the one asking (the app shows it as this device). */
    Backend.Reply connectedDevices(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject device : list(r.user.getJSONArray("devices"))) {
            String self = device.getString("device_id").equals(r.session.deviceId) ? "1" : "0";
            out.put(new JSONObject(device.toString()).put("active_device", self));
        }
        return ok(new JSONObject().put("owned_devices", out));
    }

    /** Joins this device to the account whose link code is given (400 wrong code, 406 device limit). */
    Backend.Reply linkDevice(Req r) throws JSONException {
        String code = r.p("link_code");
        JSONObject target = null;
        for (JSONObject u : users.values()) {
            if (code.equals(u.optString("link_code"))) target = u;
        }
        if (target == null) return failed(400, "Wrong code");
        JSONObject device = find(r.user.getJSONArray("devices"), "device_id", r.session.deviceId);
        if (device == null) device = new JSONObject().put("device_id", r.session.deviceId).put("device_type", "Mobile")
                .put("device_os", "Android").put("device_osversion", "").put("device_appversion", "").put("active_device", "1");
        if (target != r.user) {
            if (target.getJSONArray("devices").length() >= target.optInt("max_devices", 3)) return failed(406, "Device limit exceeded");
            removeWhere(r.user.getJSONArray("devices"), "device_id", r.session.deviceId);
            addDevice(target, device);
            r.session.msisdn = target.getString("msisdn");
        }
        return ok("Device linked");
    }

    Backend.Reply settings(Req r) throws JSONException {
        if (r.has("flag")) r.user.put("notification_flag", r.form.get("flag"));
        if (r.has("language")) r.user.put("language", r.form.get("language"));
        return new Backend.Reply(200, success().put("language", r.user.optString("language", "en"))
                .put("notification_flag", r.user.optString("notification_flag", "1")));
    }

    Backend.Reply storePicture(Req r) throws JSONException {
        byte[] picture = r.files.get("profile");
        if (picture == null || picture.length == 0) return failed(400, "No picture");
        r.user.put("picture", Base64.getEncoder().encodeToString(picture));
        return ok(backend.baseUrl() + "media/profiles/" + r.user.getString("msisdn") + ".jpg");
    }

    /** An uploaded profile picture (media/profiles/<msisdn>.jpg), or null for the one-colour PNG of the path. */
    byte[] picture(String path) throws JSONException {
        if (!path.startsWith("/media/profiles/")) return null;
        synchronized (this) {
            JSONObject u = users.get(path.substring("/media/profiles/".length()).replace(".jpg", ""));
            return u == null || u.isNull("picture") ? null : Base64.getDecoder().decode(u.getString("picture"));
        }
    }

    Backend.Reply saveNickName(Req r) throws JSONException {
        r.user.put("nickname", r.p("nickname")).put("description", r.opt("description", ""));
        return ok("Saved");
    }

    Backend.Reply saveBookmark(Req r) throws JSONException {
        String key = r.p("service_id") + "/" + r.opt("video_id", "");
        String position = r.p("bookmark");
        if (position.equals("-1")) r.user.getJSONObject("bookmarks").remove(key);
        else r.user.getJSONObject("bookmarks").put(key, new JSONObject().put("bookmark", parseLong(position)).put("at", System.nanoTime()));
        return new Backend.Reply(200, success());
    }

    boolean hasBookmark(JSONObject u, String serviceId, String videoId) throws JSONException {
        for (Iterator<String> it = u.getJSONObject("bookmarks").keys(); it.hasNext(); ) {
            String key = it.next();
            if (videoId == null ? key.startsWith(serviceId + "/") : key.equals(serviceId + "/" + videoId)) return true;
        }
        return false;
    }

    Long bookmark(JSONObject u, String serviceId, String videoId) throws JSONException {
        JSONObject mark = u.getJSONObject("bookmarks").optJSONObject(serviceId + "/" + videoId);
        return mark == null ? null : mark.getLong("bookmark");
    }

    /** The stream of an owned content (400 when not owned); for a live event with a session, its link or "-1" once ended. */
    Backend.Reply contentLink(Req r) throws JSONException {
        String id = r.p("service_id");
        JSONObject event = events.get(id);
        if (event != null) {
            String session = r.opt("go_live_session", "");
            boolean live = "1".equals(event.getString("is_live"))
                    && (session.isEmpty() || session.equals(event.getString("go_live_session")));
            return ok(live ? event.getString("link") : "-1");
        }
        JSONObject s = service(id);
        String videoId = r.opt("video_id", r.opt("object_name", ""));
        JSONObject v = videoId.isEmpty() ? null : video(s, videoId);
        if (v == null && !videoId.isEmpty()) return failed(400, "Unknown video");
        boolean entitled = v == null ? ownsService(r.user, id) : ownsVideo(r.user, id, v.getString("video_id"));
        if (!entitled) return failed(400, "No active subscription");
        JSONObject body = success().put("msg", streamUrl(s, v));
        Long mark = bookmark(r.user, id, v == null ? "" : v.getString("video_id"));
        if (mark != null) body.put("bookmark", mark);
        if (s.has("radio_url")) body.put("radio_url", s.getString("radio_url"));
        return new Backend.Reply(200, body);
    }

    /** One more feedback (rating, feedback). */
    Backend.Reply feedback(Req r) throws JSONException {
        Session session = sessions.get(r.auth);
        if (session == null) return failed(401, "Unauthorized access");
        feedback.put(new JSONObject().put("username", session.msisdn).put("rating", r.p("rating"))
                .put("feedback", r.opt("feedback", "")).put("created", now(0)));
        return ok("Thank you");
    }

    Backend.Reply behaviour(Req r) throws JSONException {
        String action = r.p("action");
        JSONArray log = r.user.optJSONArray("behaviour");
        if (log == null) r.user.put("behaviour", log = new JSONArray());
        log.put(new JSONObject().put("action", action).put("description", r.opt("description", "")).put("created", now(0)));
        if (action.equals("6") && events.containsKey(r.opt("description", ""))) {
            JSONArray viewers = events.get(r.form.get("description")).getJSONArray("viewers");
            if (!contains(viewers, r.user.getString("msisdn"))) viewers.put(r.user.getString("msisdn"));
        }
        if (action.equals("2")) sessions.remove(r.auth); // logout
        return new Backend.Reply(200, success());
    }

    /** The question of a channel, with the share of each answer in percent; 404 when there is none. */
    Backend.Reply prediction(Req r) throws JSONException {
        JSONObject p = data.getJSONObject("predictions").optJSONObject(r.p("service_id"));
        if (p == null) return failed(404, "No prediction");
        Map<String, Integer> counts = new HashMap<>();
        int total = 0;
        String mine = null;
        for (JSONObject u : users.values()) {
            String answer = u.getJSONObject("votes").optString(p.getString("prediction_id"), null);
            if (answer == null) continue;
            counts.merge(answer, 1, Integer::sum);
            total++;
            if (u == r.user) mine = answer;
        }
        JSONArray answers = new JSONArray();
        for (JSONObject a : list(p.getJSONArray("answers"))) {
            int count = counts.getOrDefault(a.getString("answer_id"), 0);
            answers.put(new JSONObject(a.toString()).put("total_answers", total == 0 ? 0 : count * 100 / total));
        }
        return new Backend.Reply(200, success().put("prediction", new JSONObject().put("is_predicit", mine == null ? "0" : "1")
                .put("prediction_question", p.getString("prediction_question")).put("prediction_id", p.getString("prediction_id"))
                .put("answers", answers)));
    }

    Backend.Reply addPrediction(Req r) throws JSONException {
        r.user.getJSONObject("votes").put(r.p("prediction_id"), r.p("answer_id"));
        return new Backend.Reply(200, success());
    }

    // ------------------------------------------------------------------ live events, followers

    /** go_live "1" starts the user's event with a new session (if permitted), "0" ends it. */
    Backend.Reply goLive(Req r) throws JSONException {
        if (!"1".equals(r.user.optString("go_live_permission"))) return failed(400, "No permission to go live");
        JSONObject event = event(r.user.getString("msisdn"));
        if (event == null) {
            String id = String.valueOf(++nextId);
            event = new JSONObject().put("id", id).put("msisdn", r.user.getString("msisdn")).put("name", r.user.optString("nickname"))
                    .put("description", r.user.optString("description")).put("link", backend.baseUrl() + "stream/event/" + id + ".m3u8")
                    .put("logo", backend.baseUrl() + "media/event/" + id + ".png").put("viewers", new JSONArray());
            events.put(id, event);
        }
        boolean start = "1".equals(r.p("go_live"));
        event.put("is_live", start ? "1" : "0");
        if (start) event.put("go_live_session", "s-" + event.getString("id") + "-" + (++nextId)).put("viewers", new JSONArray());
        return ok(new JSONObject().put("id", event.getString("id")).put("go_live_session", event.getString("go_live_session")));
    }

    Backend.Reply goLivePermission(Req r) throws JSONException {
        r.user.getJSONArray("go_live_requests").put(new JSONObject().put("msisdn", r.p("msisdn")).put("created", now(0)));
        return ok("Request sent");
    }

    /** The event of this id, or of the user with this number; null if none. */
    JSONObject event(String id) throws JSONException {
        JSONObject event = events.get(id);
        for (JSONObject e : events.values()) {
            if (event == null && e.getString("msisdn").equals(id)) event = e;
        }
        return event;
    }

    /** The number of a user, given the number or the id of the user's event. */
    String owner(String id) throws JSONException {
        JSONObject event = events.get(id);
        return event != null ? event.getString("msisdn") : id;
    }

    /** The viewers of an event (by event id or its owner's number): their count, or with detailed_response the list. */
    Backend.Reply viewers(Req r) throws JSONException {
        JSONObject event = event(r.p("service_id"));
        JSONArray viewers = event == null ? new JSONArray() : event.getJSONArray("viewers");
        if (!"true".equals(r.opt("detailed_response", ""))) return ok(String.valueOf(viewers.length()));
        JSONArray out = new JSONArray();
        for (int i = 0; i < viewers.length(); i++) {
            JSONObject u = users.get(viewers.getString(i));
            if (u == null) continue;
            out.put(new JSONObject().put("viewerid", u.getString("msisdn")).put("name", u.optString("nickname"))
                    .put("username", u.getString("msisdn")).put("followers", String.valueOf(u.getJSONArray("followers").length()))
                    .put("logo", backend.baseUrl() + "media/profiles/" + u.getString("msisdn") + ".jpg")
                    .put("is_follow", new JSONObject().put("msg", contains(r.user.getJSONArray("following"), u.getString("msisdn")) ? "1" : "0")));
        }
        return ok(out);
    }

    /** service_id is the number (or event id) followed; is_follow "1" follows, "0" unfollows. */
    Backend.Reply follow(Req r) throws JSONException {
        String target = owner(r.p("service_id"));
        String me = r.user.getString("msisdn");
        JSONObject other = users.get(target);
        if (other == null || other == r.user) return failed(400, "Unknown user");
        if ("1".equals(r.p("is_follow"))) {
            if (!contains(r.user.getJSONArray("following"), target)) r.user.getJSONArray("following").put(target);
            if (!contains(other.getJSONArray("followers"), me)) other.getJSONArray("followers").put(me);
        } else {
            removeValue(r.user.getJSONArray("following"), target);
            removeValue(other.getJSONArray("followers"), me);
        }
        return new Backend.Reply(200, success());
    }

    /** is_follower "1": the users who follow this user; "0": the users this user follows. */
    Backend.Reply followers(Req r) throws JSONException {
        JSONArray numbers = r.user.getJSONArray("1".equals(r.opt("is_follower", "1")) ? "followers" : "following");
        JSONArray out = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject u = users.get(numbers.getString(i));
            if (u == null) continue;
            String follows = contains(r.user.getJSONArray("following"), u.getString("msisdn")) ? "1" : "0";
            boolean live = false;
            for (JSONObject e : events.values()) {
                live |= e.getString("msisdn").equals(u.getString("msisdn")) && "1".equals(e.getString("is_live"));
            }
            out.put(new JSONObject().put("msisdn", u.getString("msisdn"))
                    .put("info", new JSONObject().put("status", live ? "1" : "0").put("nickname", u.optString("nickname"))
                            .put("description", u.optString("description")).put("followers", String.valueOf(u.getJSONArray("followers").length()))
                            .put("logo", backend.baseUrl() + "media/profiles/" + u.getString("msisdn") + ".jpg").put("is_follow", follows))
                    .put("is_follow", new JSONObject().put("msg", follows)));
        }
        return new Backend.Reply(200, success()
                .put("profile", new JSONObject().put("followers", String.valueOf(r.user.getJSONArray("followers").length())))
                .put("users", out));
    }

    Backend.Reply nickName(Req r) throws JSONException {
        JSONObject u = users.get(owner(r.p("msisdn")));
        if (u == null) return failed(400, "Unknown user");
        return new Backend.Reply(200, success().put("nickname", u.optString("nickname")).put("description", u.optString("description"))
                .put("followers", String.valueOf(u.getJSONArray("followers").length())));
    }

    /** One report per user and event: a second one is 406. */
    Backend.Reply report(Req r) throws JSONException {
        String id = r.p("service_id");
        if (contains(r.user.getJSONArray("reports"), id)) return failed(406, "Already reported");
        r.user.getJSONArray("reports").put(id);
        JSONObject event = events.get(id);
        if (event != null) event.put("reports", event.optJSONArray("reports") == null ? new JSONArray() : event.getJSONArray("reports"));
        if (event != null) event.getJSONArray("reports").put(new JSONObject().put("by", r.user.getString("msisdn")).put("report", r.opt("report", "")));
        return ok("Reported");
    }

    // ------------------------------------------------------------------ helpers

    int pageSize() throws JSONException {
        return parseInt(data.getJSONObject("intervals").optString("items_interval", "10"), 10);
    }

    static int index(Req r) throws JSONException {
        return Math.max(0, parseInt(r.opt("index", "0"), 0));
    }

    JSONArray slice(JSONArray all, int from) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + pageSize()); i++) out.put(all.get(i));
        return out;
    }

    /** A page of a list from the request's index; 204 once nothing is left. */
    Backend.Reply page(Req r, JSONArray all, String key) throws JSONException {
        int from = index(r);
        if (from >= all.length()) return new Backend.Reply(204, null);
        return new Backend.Reply(200, success().put(key, slice(all, from)));
    }

    static JSONObject[] list(JSONArray array) throws JSONException {
        if (array == null) return new JSONObject[0];
        JSONObject[] out = new JSONObject[array.length()];
        for (int i = 0; i < out.length; i++) out[i] = array.getJSONObject(i);
        return out;
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : list(array)) {
            if (value.equals(item.optString(key))) return item;
        }
        return null;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    static void removeWhere(JSONArray array, String key, String value) throws JSONException {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.getJSONObject(i).optString(key))) array.remove(i);
        }
    }

    static void removeValue(JSONArray array, String value) throws JSONException {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.optString(i))) array.remove(i);
        }
    }

    static int parseInt(String text, int fallback) throws JSONException {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long parseLong(String text) throws JSONException {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now(int plusHours) throws JSONException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() + plusHours * 3600_000L));
    }

    static String secondsLeft(String expires) {
        try {
            long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(expires).getTime() - System.currentTimeMillis();
            return String.valueOf(Math.max(0, left / 1000));
        } catch (java.text.ParseException e) {
            return "0";
        }
    }

    /** The referral code the operator gives a new user: its number in base 36, upper case (one per number). */
    static String referralCode(String msisdn) {
        return new BigInteger("1" + msisdn.replaceAll("[^0-9]", "")).toString(36).toUpperCase(Locale.ROOT);
    }

    static String code4() throws JSONException {
        return String.format(Locale.ROOT, "%04d", (int) (Math.random() * 10000));
    }
}
