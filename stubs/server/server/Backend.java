// Stands in for the app's backend logic: server state and one handler per server path the app calls.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all server state in memory, loaded from a JSON seed, and maps each API path to one
 * handler. api() is synchronized and turns an ApiError into a failure object with its code, and
 * any other exception into code 101. A request proves its session by id and token. Most handlers
 * then resolve a profile from sub_profile_id, which also becomes the user's current profile. No
 * payment is ever taken: pay_now subscribes only to zero-amount plans, and paid states are set
 * only through the test-only methods.
 */
public final class Backend {
    static final int PAGE = 6;
    static final int DOWNLOAD_DAYS = 7;
    static final long DAY = 24L * 60 * 60 * 1000;

    interface Handler { JSONObject run(Server.Req r) throws Exception; }

    interface Fn<T> { JSONObject apply(T t) throws Exception; }

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A row of My List, history or spam: its own id and the video. */
    static final class Entry {
        final String id, videoId;

        Entry(String id, String videoId) {
            this.id = id;
            this.videoId = videoId;
        }
    }

    static final class Profile {
        String id, name, picture;
        final List<Entry> wishlist = new ArrayList<>(), history = new ArrayList<>(), spam = new ArrayList<>();
        final Map<String, String> positions = new HashMap<>();
    }

    static final class Subscription {
        JSONObject plan;
        long expiry;
        boolean cancelled;
    }

    static final class User {
        String id, name, email, mobile, password, loginBy, socialId, picture, pushStatus = "1";
        Profile current;
        final Set<String> tokens = new HashSet<>();
        final List<Profile> profiles = new ArrayList<>();
        final List<JSONObject> cards = new ArrayList<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        final Map<String, Long> downloads = new LinkedHashMap<>(), paid = new LinkedHashMap<>();
    }

    final String base;
    private final JSONObject seed;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            subCategories = new LinkedHashMap<>(), genres = new LinkedHashMap<>(), cast = new LinkedHashMap<>(),
            plans = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    Backend(File seedFile, String base) throws IOException {
        this.base = base;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            index("categories", categories);
            index("sub_categories", subCategories);
            index("genres", genres);
            index("cast", cast);
            index("videos", videos);
            index("plans", plans);
            JSONArray seedUsers = seed.getJSONArray("users");
            for (int i = 0; i < seedUsers.length(); i++) loadUser(seedUsers.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedFile, e);
        }
        String[] api = {"register", "login", "logout", "active-profiles", "edit-sub-profile", "home", "keyBasedDetails",
                "genres/videos", "categories", "categoryVideos", "searchVideo", "singleVideo", "seriesVideos",
                "castVideos", "getHistory", "addHistory", "deleteHistory", "getWishlist", "addWishlist",
                "deleteWishlist", "spam_videos", "add_spam", "remove_spam", "save/watching/video", "oncomplete/video",
                "ppv_end", "ppv_list", "settings", "deleteAccount", "userDetails", "updateProfile", "changePassword",
                "card_details", "default_card", "delete_card", "subscription_plans", "subscribedPlans", "pay_now",
                "cancel/subscription", "autorenewal/enable", "paypal", "download/video", "downloadedVideos",
                "download/deleted"};
        Handler[] handlers = {this::register, this::login, this::logout, this::activeProfiles, this::editSubProfile,
                this::home, this::keyBasedDetails, this::genreVideos, this::categories, this::categoryVideos,
                this::searchVideo, this::singleVideo, this::seriesVideos, this::castVideos, this::getHistory,
                this::addHistory, this::deleteHistory, this::getWishlist, this::addWishlist, this::deleteWishlist,
                this::spamVideos, this::addSpam, this::removeSpam, this::saveWatching, this::onComplete, this::ppvEnd,
                this::ppvList, this::settings, this::deleteAccount, this::userDetails, this::updateProfile,
                this::changePassword, this::cardDetails, this::defaultCard, this::deleteCard, this::subscriptionPlans,
                this::subscribedPlans, this::payNow, this::cancelSubscription, this::enableAutoRenewal, this::paypal,
                this::downloadVideo, this::downloadedVideos, this::downloadDeleted};
        // The path and handler arrays pair by index, so a new path needs its handler at the same
        // position in the other array.
        for (int i = 0; i < api.length; i++) routes.put("/userApi/" + api[i], handlers[i]);
        routes.put("/privacy", this::privacy);
        routes.put("/static/terms", this::terms);
    }

    private void index(String key, Map<String, JSONObject> into) throws JSONException {
        JSONArray list = seed.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) into.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
    }

    private void loadUser(JSONObject o) throws JSONException {
        User u = new User();
        u.id = o.getString("id");
        u.name = o.getString("name");
        u.email = o.getString("email");
        u.mobile = o.optString("mobile");
        u.password = o.optString("password");
        u.loginBy = o.optString("login_by", "manual");
        u.socialId = "";
        u.picture = o.optString("picture");
        JSONArray ps = o.getJSONArray("profiles");
        for (int i = 0; i < ps.length(); i++) {
            Profile p = new Profile();
            p.id = ps.getJSONObject(i).getString("id");
            p.name = ps.getJSONObject(i).getString("name");
            p.picture = ps.getJSONObject(i).optString("picture");
            u.profiles.add(p);
        }
        JSONArray cards = o.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            u.cards.add(new JSONObject().put("card_id", c.getString("id")).put("last_four", c.getString("last_four"))
                    .put("is_default", c.optString("is_default", "0")));
        }
        users.put(u.id, u);
    }

    // ---- entry points used by Server ----

    synchronized JSONObject api(String path, Server.Req r) {
        Handler h = routes.get(path);
        if (h == null) return null;
        try {
            return h.run(r);
        } catch (ApiError e) {
            return failure(e.code, e.getMessage());
        } catch (Exception e) {
            return failure(101, "Bad request: " + e.getMessage());
        }
    }

    static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("success", false).put("error_messages", message).put("error_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** A small placeholder payload for a video: an ISO-BMFF "ftyp" box and a "free" box naming the video. */
    synchronized byte[] media(String id) {
        JSONObject v = videos.get(id);
        if (v == null) return null;
        byte[] text = ("placeholder video " + id + ": " + v.optString("title")).getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(32 + text.length);
        // The ftyp box is 24 bytes: an 8-byte header, the major brand, the minor version and one
        // 8-byte run of compatible brands. The free box is 8 header bytes plus the text, so the
        // buffer is 32 plus the text length.
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isomiso2"));
        b.putInt(8 + text.length).put(ascii("free")).put(text);
        return b.array();
    }

    /** The checkout page of the billing stand-in: it never completes a payment. */
    synchronized String checkoutPage(Server.Req r) {
        JSONObject plan = plans.get(r.s("subscription_id"));
        String what = plan == null ? "your plan" : plan.optString("title") + " (" + plan.optString("currency")
                + plan.optString("amount") + ")";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Checkout</title></head><body>"
                + "<h2>Checkout</h2><p>" + what.replace("&", "&amp;").replace("<", "&lt;") + "</p>"
                + "<p>Online payment is not available here. No payment has been taken.</p></body></html>";
    }

    // ---- test-only controls (no HTTP path reaches them) ----

    /** Marks a pay-per-view video as paid by the user with this email (only tests may do this). */
    public synchronized void markPaid(String email, String adminVideoId) {
        User u = byEmail(email);
        if (u == null || !videos.containsKey(adminVideoId)) throw new IllegalArgumentException(email + " / " + adminVideoId);
        u.paid.put(adminVideoId, System.currentTimeMillis());
    }

    /** Subscribes the user with this email to a plan as if it were paid (only tests may do this). */
    public synchronized void markPlanPaid(String email, String subscriptionId) {
        User u = byEmail(email);
        JSONObject plan = plans.get(subscriptionId);
        if (u == null || plan == null) throw new IllegalArgumentException(email + " / " + subscriptionId);
        subscribe(u, plan);
    }

    // ---- shared helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject message(String text) throws JSONException {
        return ok().put("message", text);
    }

    private User auth(Server.Req r) throws ApiError {
        User u = users.get(r.s("id"));
        if (u == null || !u.tokens.contains(r.s("token"))) {
            throw new ApiError(104, "Session expired. Please log in again.");
        }
        return u;
    }

    /** The profile a request names, which becomes the current one; a request that names none acts on the current one. */
    private static Profile profile(User u, Server.Req r) throws ApiError {
        String id = r.s("sub_profile_id");
        if (id.isEmpty()) return u.current;
        for (Profile p : u.profiles) if (p.id.equals(id)) return u.current = p;
        throw new ApiError(113, "Profile not found");
    }

    private JSONObject video(String id) throws ApiError {
        JSONObject v = videos.get(id);
        if (v == null) throw new ApiError(101, "Video not found");
        return v;
    }

    private JSONObject plan(Server.Req r) throws ApiError {
        JSONObject plan = plans.get(r.s("subscription_id"));
        if (plan == null) throw new ApiError(101, "Plan not found");
        return plan;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    /** A page of PAGE items from skip: only for the lists whose screens ask for a next page, and home's previews. */
    private static <T> List<T> page(List<T> all, Server.Req r) {
        // A skip past the end gives an empty page; with 8 items, skip 6 gives items 6 and 7, and
        // skip 12 gives none.
        int from = Math.min(r.skip(), all.size());
        return all.subList(from, Math.min(from + PAGE, all.size()));
    }

    private static <T> JSONArray array(List<T> items, Fn<T> f) throws Exception {
        JSONArray a = new JSONArray();
        for (T t : items) a.put(f.apply(t));
        return a;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** Absolute URL of a seed image name, an upload path ("/uploads/..") or an outside URL. */
    private String url(String picture) {
        if (picture.startsWith("http")) return picture;
        return base + (picture.startsWith("/") ? picture : "/images/" + picture);
    }

    private String categoryName(JSONObject v) {
        JSONObject sub = subCategories.get(v.optString("sub_category_id"));
        JSONObject cat = sub == null ? null : categories.get(sub.optString("category_id"));
        return cat == null ? "" : cat.optString("name");
    }

    private List<JSONObject> videosOf(List<Entry> entries) {
        List<JSONObject> list = new ArrayList<>();
        for (Entry e : entries) list.add(videos.get(e.videoId));
        return list;
    }

    private static Entry find(List<Entry> list, String videoId) {
        for (Entry e : list) if (e.videoId.equals(videoId)) return e;
        return null;
    }

    /** status "1" clears the list, else the entry of admin_video_id goes. */
    private static void remove(List<Entry> list, Server.Req r) {
        if ("1".equals(r.s("status"))) list.clear();
        else list.removeIf(e -> e.videoId.equals(r.s("admin_video_id")));
    }

    private JSONObject summary(JSONObject v, Profile p) throws JSONException {
        Entry w = find(p.wishlist, v.optString("id"));
        return new JSONObject().put("admin_video_id", v.optString("id")).put("publish_time", v.optString("publish_time"))
                .put("watch_count", v.optString("watch_count")).put("title", v.optString("title"))
                .put("description", v.optString("description")).put("default_image", url(v.optString("image")))
                .put("category_name", categoryName(v)).put("wishlist_id", w == null ? "" : w.id);
    }

    private JSONObject entry(Entry e, String idKey) throws JSONException {
        JSONObject v = videos.get(e.videoId);
        return new JSONObject().put("admin_video_id", e.videoId).put(idKey, e.id).put("title", v.optString("title"))
                .put("category_name", categoryName(v)).put("default_image", url(v.optString("image")))
                .put("publish_time", v.optString("publish_time"));
    }

    private JSONObject brief(JSONObject v) throws JSONException {
        return new JSONObject().put("admin_video_id", v.optString("id")).put("title", v.optString("title"))
                .put("default_image", url(v.optString("image")));
    }

    private JSONObject planJson(JSONObject plan) throws JSONException {
        return new JSONObject().put("subscription_id", plan.optString("id")).put("title", plan.optString("title"))
                .put("description", plan.optString("description")).put("plan", plan.optString("months"))
                .put("amount", plan.optString("amount")).put("currency", plan.optString("currency"))
                .put("no_of_account", plan.optString("no_of_account")).put("popular_status", plan.optString("popular"));
    }

    private static Subscription active(User u) {
        // Scans from the newest subscription, so the latest one not yet expired wins, cancelled or
        // not.
        for (int i = u.subscriptions.size() - 1; i >= 0; i--) {
            if (u.subscriptions.get(i).expiry > System.currentTimeMillis()) return u.subscriptions.get(i);
        }
        return null;
    }

    /** The videos of a home key ("wishlist", "recent", "trending", "category_<id>") or "sub_category_<id>". */
    private List<JSONObject> section(String key, Profile p) {
        List<JSONObject> list = new ArrayList<>();
        if (key.equals("wishlist")) return videosOf(p.wishlist);
        if (key.equals("recent") || key.equals("trending")) {
            list.addAll(videos.values());
            if (key.equals("recent")) list.sort((a, b) -> b.optString("publish_time").compareTo(a.optString("publish_time")));
            else list.sort((a, b) -> b.optInt("watch_count") - a.optInt("watch_count"));
            return list;
        }
        for (JSONObject v : videos.values()) {
            JSONObject sub = subCategories.get(v.optString("sub_category_id"));
            if (key.equals("sub_category_" + sub.optString("id")) || key.equals("category_" + sub.optString("category_id"))) {
                list.add(v);
            }
        }
        // The offsets 9 and 13 are the lengths of "category_" and "sub_category_". An unknown key
        // gives null, which keyBasedDetails reports as an unknown section.
        boolean known = key.startsWith("category_") && categories.containsKey(key.substring(9))
                || key.startsWith("sub_category_") && subCategories.containsKey(key.substring(13));
        return known ? list : null;
    }

    private JSONObject session(User u) throws JSONException {
        // 130 random bits written in base 32 make a token of at most 26 characters. Tokens only
        // accumulate, so each login adds one more valid session.
        String token = new java.math.BigInteger(130, random).toString(32);
        u.tokens.add(token);
        u.current = u.profiles.get(0);
        return ok().put("id", u.id).put("token", token).put("name", u.name).put("picture", url(u.picture))
                .put("email", u.email).put("sub_profile_id", u.profiles.get(0).id)
                .put("user_type", active(u) == null ? "0" : "1").put("push_status", u.pushStatus);
    }

    /** Keeps an uploaded picture in memory; answers its path ("/uploads/<name>") or null when none came. */
    private String store(Server.Req r) {
        Server.Upload up = r.files.get("picture");
        if (up == null) return null;
        // Keeps the last extension of 1 to 5 letters or digits: "a.tar.gz" gives ".gz" and
        // "photo.JPEG" gives ".JPEG", which is lowercased below. A name without a short extension
        // gives "", which falls back to ".jpg".
        String ext = up.filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = "p" + id() + (ext.isEmpty() ? ".jpg" : ext.toLowerCase());
        uploads.put(name, up.bytes);
        return "/uploads/" + name;
    }

    // ---- account ----

    JSONObject register(Server.Req r) throws Exception {
        String by = r.s("login_by").isEmpty() ? "manual" : r.s("login_by");
        String email = r.s("email").trim(), name = r.s("name").trim(), social = r.s("social_unique_id");
        User u = null;
        if (by.equals("manual")) {
            if (name.isEmpty() || email.isEmpty() || r.s("password").isEmpty()) {
                throw new ApiError(101, "Name, email and password are required");
            }
            if (byEmail(email) != null) throw new ApiError(3001, "Email already registered");
        } else {
            if (social.isEmpty() && email.isEmpty()) throw new ApiError(101, "Sign-in account has no id");
            // A social sign-in first matches an existing account by social id and then by email,
            // and an existing match is simply signed in.
            for (User x : users.values()) if (!social.isEmpty() && social.equals(x.socialId)) u = x;
            if (u == null && !email.isEmpty()) u = byEmail(email);
        }
        if (u == null) {
            u = new User();
            u.id = id();
            u.name = name.isEmpty() ? email : name;
            u.email = email;
            u.mobile = r.s("mobile");
            u.password = by.equals("manual") ? r.s("password") : "";
            u.loginBy = by;
            u.socialId = social;
            String upload = store(r);
            u.picture = upload != null ? upload : r.s("picture").startsWith("http") ? r.s("picture") : "gold.png";
            Profile p = new Profile();
            p.id = id();
            p.name = u.name;
            p.picture = u.picture;
            u.profiles.add(p);
            users.put(u.id, u);
        }
        return session(u);
    }

    JSONObject login(Server.Req r) throws Exception {
        User u = byEmail(r.s("email"));
        if (u == null) throw new ApiError(105, "No account with this email");
        if (u.password.isEmpty() || !u.password.equals(r.s("password"))) throw new ApiError(105, "Incorrect password");
        return session(u);
    }

    JSONObject logout(Server.Req r) throws Exception {
        // Clearing every token ends the sessions on all devices, not just the caller's.
        auth(r).tokens.clear();
        return message("Signed out of all devices");
    }

    JSONObject userDetails(Server.Req r) throws Exception {
        User u = auth(r);
        return ok().put("name", u.name).put("email", u.email).put("mobile", u.mobile).put("picture", url(u.picture));
    }

    JSONObject updateProfile(Server.Req r) throws Exception {
        User u = auth(r);
        String email = r.s("email").trim(), name = r.s("name").trim();
        User other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != u) throw new ApiError(3001, "Email already registered");
        if (!name.isEmpty()) u.name = name;
        if (!email.isEmpty()) u.email = email;
        // The mobile number is only replaced when the field is sent, so sending it empty clears
        // it.
        if (r.p.has("mobile")) u.mobile = r.s("mobile");
        String upload = store(r);
        if (upload != null) u.picture = upload;
        return message("Profile updated");
    }

    JSONObject changePassword(Server.Req r) throws Exception {
        User u = auth(r);
        if (!u.password.equals(r.s("old_password"))) throw new ApiError(106, "Current password is incorrect");
        if (r.s("password").length() < 6) throw new ApiError(101, "The new password needs at least 6 characters");
        if (!r.s("password").equals(r.s("confirm_password"))) throw new ApiError(101, "The passwords do not match");
        u.password = r.s("password");
        return message("Password changed");
    }

    JSONObject settings(Server.Req r) throws Exception {
        User u = auth(r);
        String status = r.s("status");
        if (!status.equals("1") && !status.equals("0")) throw new ApiError(101, "Status must be 1 or 0");
        u.pushStatus = status;
        return message(status.equals("1") ? "Notifications turned on" : "Notifications turned off")
                .put("push_status", status);
    }

    JSONObject deleteAccount(Server.Req r) throws Exception {
        User u = auth(r);
        // Accounts created through social sign-in are deleted without a password check.
        if (u.loginBy.equals("manual") && !u.password.equals(r.s("password"))) throw new ApiError(106, "Wrong password");
        users.remove(u.id);
        return message("Account deleted");
    }

    JSONObject activeProfiles(Server.Req r) throws Exception {
        return ok().put("data", array(auth(r).profiles, p -> new JSONObject().put("id", p.id)
                .put("name", p.name).put("picture", url(p.picture)).put("status", 1)));
    }

    JSONObject editSubProfile(Server.Req r) throws Exception {
        User u = auth(r);
        Profile current = u.current, p = profile(u, r);
        // profile() has just made the named profile current, so the previous current profile is
        // put back.
        u.current = current; // renaming a profile does not switch to it
        if (r.s("name").trim().isEmpty()) throw new ApiError(101, "Name is required");
        p.name = r.s("name").trim();
        return message("Profile updated")
                .put("data", new JSONObject().put("id", p.id).put("name", p.name).put("picture", url(p.picture)));
    }

    JSONObject privacy(Server.Req r) throws Exception {
        auth(r);
        return ok().put("page", new JSONObject().put("content", seed.optString("privacy")));
    }

    JSONObject terms(Server.Req r) throws Exception {
        return ok().put("page", new JSONObject().put("content", seed.optString("terms")));
    }

    // ---- catalog ----

    JSONObject home(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        JSONArray banners = new JSONArray();
        JSONArray ids = seed.getJSONArray("banners");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject v = video(ids.getString(i));
            banners.put(new JSONObject().put("admin_video_id", v.optString("id")).put("default_image", url(v.optString("image"))));
        }
        List<String[]> sections = new ArrayList<>();
        sections.add(new String[]{"wishlist", "My List"});
        sections.add(new String[]{"recent", "Recently Added"});
        sections.add(new String[]{"trending", "Trending Now"});
        for (JSONObject c : categories.values()) sections.add(new String[]{"category_" + c.optString("id"), c.optString("name")});
        JSONArray data = array(sections, s -> new JSONObject().put("name", s[1]).put("key", s[0])
                .put("list", array(page(section(s[0], p), r), v -> summary(v, p))));
        return ok().put("banner", new JSONObject().put("list", banners)).put("data", data);
    }

    JSONObject keyBasedDetails(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        String key = r.s("key");
        List<JSONObject> list = section(key, p);
        if (list == null) throw new ApiError(101, "Unknown section");
        JSONArray genreList = new JSONArray();
        if (key.startsWith("sub_category_")) {
            JSONArray ids = subCategories.get(key.substring(13)).getJSONArray("genres");
            for (int i = 0; i < ids.length(); i++) {
                genreList.put(new JSONObject().put("genre_id", ids.getString(i))
                        .put("genre_name", genres.get(ids.getString(i)).optString("name")));
            }
        }
        return ok().put("data", array(page(list, r), v -> summary(v, p))).put("genres", genreList);
    }

    JSONObject genreVideos(Server.Req r) throws Exception {
        auth(r);
        String sub = r.s("sub_category_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos.values()) {
            if (v.optString("genre_id").equals(r.s("genre_id"))
                    && (!subCategories.containsKey(sub) || v.optString("sub_category_id").equals(sub))) list.add(v);
        }
        return ok().put("data", array(page(list, r), v -> new JSONObject().put("title", v.optString("title"))
                .put("description", v.optString("description")).put("ratings", v.optString("ratings"))
                .put("publish_time", v.optString("publish_time")).put("duration", v.optString("duration"))
                .put("watch_count", v.optString("watch_count")).put("default_image", url(v.optString("image")))
                .put("admin_video_id", v.optString("id"))));
    }

    JSONObject categories(Server.Req r) throws Exception {
        auth(r);
        return ok().put("categories", array(new ArrayList<>(categories.values()), c -> new JSONObject()
                .put("id", c.optString("id")).put("name", c.optString("name")).put("picture", url(c.optString("image")))));
    }

    JSONObject categoryVideos(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        if (!categories.containsKey(r.s("category_id"))) throw new ApiError(101, "Category not found");
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject s : subCategories.values()) if (s.optString("category_id").equals(r.s("category_id"))) subs.add(s);
        return ok().put("data", array(subs, s -> {
            String key = "sub_category_" + s.optString("id");
            return new JSONObject().put("sub_category_name", s.optString("name")).put("key", key)
                    .put("videos", array(page(section(key, p), r), v -> summary(v, p)
                            .put("sub_category_id", s.optString("id"))
                            .put("is_series", v.optString("series").isEmpty() ? "0" : "1")));
        }));
    }

    JSONObject searchVideo(Server.Req r) throws Exception {
        auth(r);
        String key = r.s("key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos.values()) if (v.optString("title").toLowerCase(Locale.ROOT).contains(key)) list.add(v);
        return ok().put("data", array(list, this::brief));
    }

    JSONObject singleVideo(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        JSONObject v = video(r.s("admin_video_id"));
        String id = v.optString("id"), seek = p.positions.get(id);
        JSONArray castList = v.getJSONArray("cast"), castJson = new JSONArray();
        for (int i = 0; i < castList.length(); i++) {
            castJson.put(new JSONObject().put("cast_id", castList.getString(i))
                    .put("name", cast.get(castList.getString(i)).optString("name")));
        }
        JSONObject data = summary(v, p);
        data.remove("wishlist_id");
        data.put("video", base + "/media/" + id + ".mp4").put("video_subtitle", "").put("duration", v.optString("duration"))
                .put("ratings", v.optString("ratings")).put("is_series", v.optString("series").isEmpty() ? "0" : "1")
                .put("wishlist_status", find(p.wishlist, id) == null ? "0" : "1")
                .put("seek_time", seek == null ? "0:00:00" : seek).put("cast", castJson);
        return ok().put("data", data);
    }

    JSONObject seriesVideos(Server.Req r) throws Exception {
        auth(r);
        JSONObject v = video(r.s("admin_video_id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : videos.values()) {
            if (!v.optString("series").isEmpty() && e.optString("series").equals(v.optString("series")) && e != v) list.add(e);
        }
        return ok().put("data", array(page(list, r), e -> new JSONObject().put("admin_video_id", e.optString("id"))
                .put("title", e.optString("title")).put("description", e.optString("description"))
                .put("duration", e.optString("duration")).put("default_image", url(e.optString("image")))));
    }

    JSONObject castVideos(Server.Req r) throws Exception {
        auth(r);
        String castId = r.s("cast_id");
        if (!cast.containsKey(castId)) throw new ApiError(101, "Cast member not found");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos.values()) {
            JSONArray ids = v.getJSONArray("cast");
            for (int i = 0; i < ids.length(); i++) if (ids.getString(i).equals(castId)) list.add(v);
        }
        return ok().put("data", array(list, this::brief));
    }

    // ---- per profile lists and positions ----

    JSONObject getHistory(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        return ok().put("history", array(page(p.history, r), e -> entry(e, "history_id")));
    }

    JSONObject addHistory(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        JSONObject v = video(r.s("admin_video_id"));
        p.history.removeIf(e -> e.videoId.equals(v.optString("id")));
        // Watching again moves the video to the front of the history with a new entry id, and each
        // call adds one to its watch_count.
        p.history.add(0, new Entry(id(), v.optString("id")));
        v.put("watch_count", v.optInt("watch_count") + 1);
        return message("Added to history");
    }

    JSONObject deleteHistory(Server.Req r) throws Exception {
        remove(profile(auth(r), r).history, r);
        return message("History updated");
    }

    JSONObject getWishlist(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        return ok().put("wishlist", array(page(p.wishlist, r), e -> entry(e, "wishlist_id")));
    }

    JSONObject addWishlist(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        String id = video(r.s("admin_video_id")).optString("id");
        Entry e = find(p.wishlist, id);
        if (e == null) p.wishlist.add(0, e = new Entry(id(), id));
        return message("Added to My List").put("wishlist_id", e.id);
    }

    JSONObject deleteWishlist(Server.Req r) throws Exception {
        remove(profile(auth(r), r).wishlist, r);
        return message("My List updated");
    }

    JSONObject spamVideos(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        return ok().put("data", array(p.spam, e -> entry(e, "history_id")));
    }

    JSONObject addSpam(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        String id = video(r.s("admin_video_id")).optString("id");
        if (find(p.spam, id) == null) p.spam.add(0, new Entry(id(), id));
        return message("Thanks, the video has been reported");
    }

    JSONObject removeSpam(Server.Req r) throws Exception {
        remove(profile(auth(r), r).spam, r);
        return message("Spam list updated");
    }

    JSONObject saveWatching(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        String id = video(r.s("admin_video_id")).optString("id");
        String[] parts = r.s("duration").trim().split(":");
        if (parts.length != 3) throw new ApiError(101, "Duration must be H:MM:SS");
        int h = Integer.parseInt(parts[0].trim()), m = Integer.parseInt(parts[1].trim()), s = Integer.parseInt(parts[2].trim());
        // "0:5:7" is stored as "0:05:07". A part that is not a number throws, and api() answers
        // that with code 101.
        p.positions.put(id, String.format(Locale.US, "%d:%02d:%02d", h, m, s));
        return message("Position saved");
    }

    JSONObject onComplete(Server.Req r) throws Exception {
        Profile p = profile(auth(r), r);
        p.positions.remove(video(r.s("admin_video_id")).optString("id"));
        return message("Position cleared");
    }

    // ---- billing stand-ins, plans, cards ----

    JSONObject ppvEnd(Server.Req r) throws Exception {
        auth(r);
        video(r.s("admin_video_id"));
        return message("Viewing ended");
    }

    JSONObject ppvList(Server.Req r) throws Exception {
        User u = auth(r);
        return ok().put("data", array(new ArrayList<>(u.paid.entrySet()), e -> {
            JSONObject v = videos.get(e.getKey());
            String amount = v.optString("amount", "0.00");
            return new JSONObject().put("admin_video_id", e.getKey()).put("picture", url(v.optString("image")))
                    .put("title", v.optString("title")).put("amount", amount).put("paid_date", date(e.getValue()))
                    .put("couponAmount", "0.00").put("total_amount", amount).put("video_status", "1")
                    .put("currency", "$").put("type_of_user", "Normal User").put("type_of_subscription", "One Time Payment");
        }));
    }

    JSONObject subscriptionPlans(Server.Req r) throws Exception {
        auth(r);
        return ok().put("data", array(new ArrayList<>(plans.values()), this::planJson));
    }

    JSONObject subscribedPlans(Server.Req r) throws Exception {
        User u = auth(r);
        List<Subscription> newestFirst = new ArrayList<>(u.subscriptions);
        java.util.Collections.reverse(newestFirst);
        return ok().put("data", array(newestFirst, s -> planJson(s.plan).put("expiry_date", date(s.expiry))
                .put("coupon_amount", "0.00").put("total_amount", s.plan.optString("amount"))
                .put("active_plan", s.cancelled ? "0" : "1").put("cancelled_status", s.cancelled ? "1" : "0")));
    }

    JSONObject payNow(Server.Req r) throws Exception {
        User u = auth(r);
        JSONObject plan = plan(r);
        // Only a plan whose amount parses to zero passes, such as "0.00"; any other plan gets code
        // 150.
        if (Double.parseDouble(plan.optString("amount", "0")) != 0) throw new ApiError(150, "Payment required");
        subscribe(u, plan);
        return message("You are subscribed to " + plan.optString("title"));
    }

    private static void subscribe(User u, JSONObject plan) {
        Subscription s = new Subscription();
        s.plan = plan;
        // A month counts as 30 days, so a 3-month plan runs 90 days from now. A plan without
        // months runs 30 days.
        s.expiry = System.currentTimeMillis() + plan.optInt("months", 1) * 30 * DAY;
        u.subscriptions.add(s);
    }

    JSONObject cancelSubscription(Server.Req r) throws Exception {
        Subscription s = active(auth(r));
        if (s == null) throw new ApiError(151, "No active plan");
        s.cancelled = true;
        return message("Auto-renewal cancelled");
    }

    JSONObject enableAutoRenewal(Server.Req r) throws Exception {
        Subscription s = active(auth(r));
        if (s == null) throw new ApiError(151, "No active plan");
        s.cancelled = false;
        return message("Auto-renewal enabled");
    }

    JSONObject paypal(Server.Req r) throws Exception {
        User u = auth(r);
        JSONObject plan = plan(r);
        return ok().put("data", new JSONObject()
                .put("paypal_redirect_link", base + "/paypal/checkout?subscription_id=" + plan.optString("id") + "&user_id=" + u.id)
                .put("success_message", "Payment successful").put("timeout_seconds", 300));
    }

    JSONObject cardDetails(Server.Req r) throws Exception {
        return ok().put("data", array(auth(r).cards, c -> c));
    }

    JSONObject defaultCard(Server.Req r) throws Exception {
        User u = auth(r);
        JSONObject card = card(u, r.s("card_id"));
        // Cards are compared by identity, so exactly the found card becomes "1" and every other
        // card becomes "0".
        for (JSONObject c : u.cards) c.put("is_default", c == card ? "1" : "0");
        return ok().put("message", "Default card changed").put("data", new JSONObject().put("token", r.s("token")));
    }

    JSONObject deleteCard(Server.Req r) throws Exception {
        User u = auth(r);
        JSONObject card = card(u, r.s("card_id"));
        u.cards.remove(card);
        // Deleting the default card makes the first remaining card the default.
        if (card.optString("is_default").equals("1") && !u.cards.isEmpty()) u.cards.get(0).put("is_default", "1");
        return ok().put("message", "Card deleted").put("data", new JSONObject().put("token", r.s("token")));
    }

    private static JSONObject card(User u, String id) throws ApiError {
        for (JSONObject c : u.cards) if (c.optString("card_id").equals(id)) return c;
        throw new ApiError(101, "Card not found");
    }

    // ---- downloads ----

    JSONObject downloadVideo(Server.Req r) throws Exception {
        User u = auth(r);
        profile(u, r);
        JSONObject v = video(r.s("admin_video_id"));
        u.downloads.remove(v.optString("id"));
        u.downloads.put(v.optString("id"), System.currentTimeMillis());
        return ok().put("data", new JSONObject().put("download_link", base + "/media/" + v.optString("id") + ".mp4")
                .put("title", v.optString("title")).put("no_of_days", DOWNLOAD_DAYS).put("duration", v.optString("duration")));
    }

    JSONObject downloadedVideos(Server.Req r) throws Exception {
        User u = auth(r);
        long now = System.currentTimeMillis();
        return ok().put("data", array(new ArrayList<>(u.downloads.entrySet()), e -> {
            JSONObject v = videos.get(e.getKey());
            // Whole days are counted down. A download made 7.5 days ago shows 0 days and is not
            // expired, while one made 8.5 days ago shows -1 and is expired.
            long left = DOWNLOAD_DAYS - (now - e.getValue()) / DAY;
            return new JSONObject().put("admin_video_id", e.getKey()).put("description", v.optString("description"))
                    .put("watch_count", v.optString("watch_count")).put("title", v.optString("title"))
                    .put("download_link", base + "/media/" + e.getKey() + ".mp4").put("is_expired", left < 0 ? "1" : "0")
                    .put("no_of_days", left).put("duration", v.optString("duration"));
        }));
    }

    JSONObject downloadDeleted(Server.Req r) throws Exception {
        auth(r).downloads.remove(r.s("admin_video_id"));
        return message("Download removed");
    }
}
