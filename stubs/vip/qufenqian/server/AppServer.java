/*
 * Stand-in for the app's own server (red packets, timed awards, walk, sign-in, multiplied rewards,
 * charge reward), which can't be had here: a small HTTP server on this machine (JDK
 * com.sun.net.httpserver). It keeps each user's state in memory, keyed by the request's userId,
 * and computes every reply from that state and the request.
 * Requests: GET with a query, POST with a JSON body or form fields, carrying the fields that
 * QfqInnerEventUtil.sign adds (appId, channel, userId, timestamp, sign = lowercase hex MD5 of all
 * other fields sorted by key as k=v joined with &); the sign is checked the same way.
 * Replies: {status, message (msg for charge/*), model, ext}; status 0 is success, 1 a refusal,
 * 2 a bad parameter, 3 no userId or a bad sign; an unknown path gets HTTP 404. User/Money answers the
 * user's balance (ext). img/placeholder.png is a plain placeholder image, the banners' picture.
 * Start: AppServer.start(port) (0 = a free port) returns the port, stop() ends it; main [port]
 * runs it alone (default 18080).
 * The SDK's own calls (sdk/*, made before any login, so without a userId) are answered from the data file
 * sdk.json beside this class, read again on each start: its template, and its latest-version record against the
 * version that the app sends.
 */
package vip.qufenqian.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * All state is static and guarded by the AppServer.class lock: handle reads each request's fields
 * without holding it, then builds the reply inside it, so users, codeSeq and latestVersion change
 * one request at a time.
 */
public class AppServer {

    /**
     * This path is both the image inside each banner and a route of its own; handle checks it
     * before PATHS, so the image needs no userId or sign.
     */
    private static final String PLACEHOLDER = "img/placeholder.png";
    /**
     * Only these paths and SDK_PATHS reach reply; any other path gets a 404 with a status 2 body.
     * The switch in reply names every entry except charge/multipledo, which takes its default
     * branch.
     */
    private static final List<String> PATHS = Arrays.asList("Index", "Shake", "Redpacket/Find", "TimeAward",
            "Walk/Index", "Walk/WalkAward", "Walk/MileageAward", "Multiple", "MultipleReward",
            "GetNewUserSignIn", "SignIn", "charge/home", "charge/welcome", "charge/multipledo",
            "User/Money");

    // Timed awards by type (1 time slot, 2 video, 3 second time slot): coins, seconds between, per day.
    private static final int[] AWARD_COIN = {0, 60, 100, 80};
    /**
     * The three arrays are indexed by award type, so index 0 is never read. That is why User keeps
     * arrays of four. Example: type 2 gives 100 coins, the next one 600 seconds later, at most 10
     * a day.
     */
    private static final int[] AWARD_INTERVAL = {0, 3600, 600, 7200};
    private static final int[] AWARD_LIMIT = {0, 6, 10, 4};
    /**
     * Every code is stored with this multiple, and multiple() refuses any other value. A 30-coin
     * shake code claimed with multiple 2 therefore credits 60 more.
     */
    private static final int MULTIPLE = 2;
    private static final int SHAKE_COIN = 30;
    /**
     * In seconds, while User.shakeNext is in milliseconds, so shake multiplies by 1000.
     */
    private static final int SHAKE_COOLDOWN = 300;
    private static final int FIND_COIN = 50;
    /**
     * At most this many Redpacket/Find rewards a day; roll resets the count.
     */
    private static final int FIND_LIMIT = 20;
    private static final int BACK_COIN = 50;
    /**
     * The daily cap for MultipleReward, which gives BACK_COIN without a code.
     */
    private static final int BACK_LIMIT = 5;
    private static final int SIGN_DAYS = 7;
    /**
     * Sign-in day n pays SIGN_COIN times n: 100 on day 1 and 700 on day 7, 2800 over all seven.
     */
    private static final int SIGN_COIN = 100;
    private static final int CHARGE_COIN = 100;
    /**
     * 4500 steps with none claimed allow 225 coins (4500 / 20). They reach the 1 km goal (2000
     * steps) but not the 3 km one (6000).
     */
    private static final int STEPS_PER_COIN = 20;
    private static final int STEPS_PER_KM = 2000;
    /**
     * Must stay sorted ascending, because mileageAward looks km up with binarySearch. MILEAGE_COIN
     * is read at the same index.
     */
    private static final int[] MILEAGE = {1, 3, 5, 10};
    private static final int[] MILEAGE_COIN = {30, 60, 100, 200};
    /**
     * The base for the clock-in totalcoin; carvePool adds every known user's earnedToday to it.
     */
    private static final long CARVE_POOL = 100000;
    // The red-packet tab's middle banners and floating icons: image and page, relative to the server's address.
    private static final String[][] AD_BANNER = {{PLACEHOLDER, "game/scratchcard"}};
    /**
     * Each entry holds an image path and a page path; banners prefixes both with the request's
     * base address.
     */
    private static final String[][] AD_FLOAT = {{PLACEHOLDER, "game/turntable"}};

    /**
     * These paths are checked only for a sign: no userId is needed and no User is created.
     */
    private static final List<String> SDK_PATHS = Arrays.asList("sdk/template", "sdk/update");

    private static final Gson GSON = new Gson();
    /**
     * Filled lazily by reply on the first signed request of each userId, and emptied by start.
     */
    private static final Map<String, User> users = new HashMap<>();
    private static HttpServer server;
    /**
     * Shared by the "m" reward codes and the "c" charge codes of all users; start does not reset
     * it, so it only grows while the class is loaded.
     */
    private static int codeSeq;
    /**
     * Parsed from sdk.json on each start; sdkReply hands its template out as it is.
     */
    private static JsonObject sdkData;
    /**
     * A separate copy, so setLatestVersion replaces only this record, and the next start restores
     * it from sdkData.
     */
    private static JsonObject latestVersion;

    /**
     * The per-user state. roll clears the daily fields; coin, the sign-in fields, shakeNext, the
     * charge fields and codes carry over from day to day.
     */
    private static class User {
        /**
         * The epoch day that the other daily fields belong to.
         */
        long day;
        int coin;
        int earnedToday;
        int signDays;
        /**
         * Starts at -1 so it can't equal the epoch day of the current date, which means the user
         * has not signed today.
         */
        long lastSignDay = -1;
        int[] awardCount = new int[4];
        long[] awardNext = new long[4];
        long shakeNext;
        int findCount;
        int backCount;
        int steps;
        int stepsClaimed;
        Set<Integer> mileageClaimed = new HashSet<>();
        boolean chargeTaken;
        String chargeCode;
        /**
         * Maps code to {coin, multiple}. roll never clears it, so a code can still be claimed on a
         * later day.
         */
        Map<String, int[]> codes = new HashMap<>();

        /**
         * Called on every signed request before dispatch. On a user's first request day is 0, so
         * the daily fields are reset to values they already have.
         */
        void roll(long today) {
            if (day != today) {
                day = today;
                earnedToday = 0;
                awardCount = new int[4];
                awardNext = new long[4];
                findCount = 0;
                backCount = 0;
                steps = 0;
                stepsClaimed = 0;
                mileageClaimed.clear();
            }
        }
    }

    /** Starts the server on the loopback address with fresh state; 0 takes a free port. */
    public static int start(int port) throws IOException {
        // Stops any running server first, so a second start replaces the first one. This runs
        // before taking the lock because stop must not hold it.
        stop();
        synchronized (AppServer.class) {
            users.clear();
            // The data is loaded before the server is created, so no SDK call can arrive before
            // sdkData is set.
            loadSdkData();
            // Binds to loopback only. A backlog of 0 lets the system choose its default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // One context at the root catches every path; handle does all the routing.
            server.createContext("/", AppServer::handle);
            server.start();
            // The port actually bound, which is a free port when 0 was asked for.
            return server.getAddress().getPort();
        }
    }

    /** Stops the server outside the lock: stopping waits for the exchange in flight, which takes the lock. */
    public static void stop() {
        HttpServer old;
        synchronized (AppServer.class) {
            old = server;
            server = null;
        }
        if (old != null) {
            // A delay of 0 means the server does not wait for idle exchanges.
            old.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        // The only argument is an optional port; a value that is not a number makes parseInt throw
        // before anything starts.
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("AppServer on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        // getPath excludes the query, so "/Walk/Index?walkCount=5" becomes "Walk/Index".
        String path = ex.getRequestURI().getPath().substring(1);
        if (PLACEHOLDER.equals(path)) {
            sendPlaceholder(ex);
            return;
        }
        int code = 200;
        JsonObject reply;
        if (!PATHS.contains(path) && !SDK_PATHS.contains(path)) {
            code = 404;
            reply = fail(2, "未知的路径: " + path);
        } else {
            Map<String, String> p = new HashMap<>();
            try {
                // The body is read outside the lock, so a slow upload does not hold up other
                // requests.
                readParams(ex, p);
                synchronized (AppServer.class) {
                    // The clock is read once and passed down, so every countdown in one reply
                    // agrees.
                    reply = reply(path, p, System.currentTimeMillis());
                }
            } catch (RuntimeException e) {
                // This catches a malformed JSON body or non-object JSON from Gson, and a bad
                // percent escape from URLDecoder; both become status 2.
                reply = fail(2, "请求格式错误");
            }
            // Charge replies use msg instead of message. This works for failures too, because fail
            // and ok both set message.
            if (path.startsWith("charge/")) {
                reply.add("msg", reply.remove("message"));
            }
            // Only a successful Index reply has a model, so banners are added only then. Their
            // base comes from the Host header, so links use the address the client called.
            if ("Index".equals(path) && reply.has("model")) {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                reply.getAsJsonObject("model").add("adbanner", banners(AD_BANNER, base));
                reply.getAsJsonObject("model").add("adfloat", banners(AD_FLOAT, base));
            }
        }
        // The body is built completely before the headers are sent, so the exact length can be
        // given.
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The checks run in a fixed order: SDK paths first, then userId, then sign, and only then is a
     * User created and rolled. A rejected request therefore never adds state. Runs under the lock.
     */
    private static JsonObject reply(String path, Map<String, String> p, long now) {
        if (SDK_PATHS.contains(path)) {
            return sdkReply(path, p);
        }
        String userId = p.get("userId");
        if (userId == null || userId.isEmpty()) {
            return fail(3, "缺少userId");
        }
        // The sign is recomputed over every received field. If the request has no sign,
        // equals(null) is false and it is refused.
        if (!sign(p).equals(p.get("sign"))) {
            return fail(3, "签名错误");
        }
        User u = users.get(userId);
        if (u == null) {
            u = new User();
            users.put(userId, u);
        }
        // Uses the system default zone, the same zone that index uses for the time until midnight.
        LocalDate date = LocalDate.now();
        u.roll(date.toEpochDay());
        switch (path) {
            case "Index":
                return index(u, now, date);
            case "Shake":
                return shake(u, now);
            case "Redpacket/Find":
                return find(u);
            case "TimeAward":
                // A missing or non-numeric type becomes -1, which timeAward rejects.
                return timeAward(u, toInt(p.get("type")), now);
            case "Walk/Index":
                return walkIndex(u, toInt(p.get("walkCount")), now, date);
            case "Walk/WalkAward":
                return walkAward(u);
            case "Walk/MileageAward":
                return mileageAward(u, toInt(p.get("mileage")));
            case "Multiple":
                return multiple(u, p.get("code"), toInt(p.get("multiple")));
            case "MultipleReward":
                return backReward(u);
            case "GetNewUserSignIn":
                // A preview that changes nothing. Example: with signDays 2 and no sign-in today,
                // coin is 300 and tomorrow is 3 < 7, true. Once signed today, coin is 0.
                boolean signed = u.lastSignDay == u.day;
                int next = u.signDays + 1;
                return ok("", obj("coin", signed || next > SIGN_DAYS ? 0 : SIGN_COIN * next,
                        "tomorrow", (signed ? u.signDays : next) < SIGN_DAYS), u);
            case "SignIn":
                return signIn(u);
            case "charge/home":
                return ok("", obj("welcome", u.chargeTaken ? 0 : 1), u);
            case "charge/welcome":
                return chargeWelcome(u);
            case "User/Money":
                return ok("", ext(u), u);
            default:
                // Only charge/multipledo reaches this branch, since handle lets only the paths
                // listed above through.
                return chargeMultiple(u, p.get("code"));
        }
    }

    // ---- the SDK's calls: template and update check, from sdk.json ----

    private static void loadSdkData() throws IOException {
        // Read from the classpath, next to this class.
        try (InputStream in = AppServer.class.getResourceAsStream("sdk.json")) {
            sdkData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        latestVersion = sdkData.getAsJsonObject("latestVersion").deepCopy();
    }

    /** Replaces the latest-version record until the next start (apk: a path on this server). */
    public static synchronized void setLatestVersion(String version, String content, String apk, int must) {
        // Synchronized static, so it takes the same lock as reply. The apk stays relative here;
        // sdkReply adds the server address to a copy.
        latestVersion = obj("version", version, "content", content, "apk", apk, "must", must);
    }

    private static JsonObject sdkReply(String path, Map<String, String> p) {
        if (!sign(p).equals(p.get("sign"))) {
            return fail(3, "签名错误");
        }
        if ("sdk/template".equals(path)) {
            return obj("status", 0, "message", "", "model", sdkData.get("template"));
        }
        String version = p.get("version");
        if (version == null || version.isEmpty()) {
            return fail(2, "缺少版本号");
        }
        // If the stored version is not newer than the one the app sent, the reply carries an empty
        // model.
        if (compareVersions(latestVersion.get("version").getAsString(), version) <= 0) {
            return obj("status", 0, "message", "已是最新版本", "model", new JsonObject());
        }
        JsonObject model = latestVersion.deepCopy();
        InetSocketAddress address = server.getAddress();
        model.addProperty("apk", "http://" + address.getHostString() + ":" + address.getPort() + "/" + model.get("apk").getAsString());
        return obj("status", 0, "message", "发现新版本", "model", model);
    }

    /** Dotted versions compared part by part as numbers ("1.10" > "1.9"); a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        // Splits on a literal dot; a part that is not a number counts as -1 through toInt.
        // Example: "1.10" against "1.9" compares 10 with 9 and gives 1; "2" against "2.0" gives 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static JsonObject index(User u, long now, LocalDate date) {
        // finishsecond counts down to the next local midnight. At 23:00 that is about 3600, with
        // now rounded down to whole seconds.
        JsonObject clockin = obj("totalcoin", carvePool(), "status", 1,
                "finishsecond", date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - now / 1000,
                "time", "");
        JsonArray clockins = new JsonArray();
        clockins.add(clockin);
        // second is -1 when a shake is ready. shipin and shiduan are true only when the award can
        // be claimed now, and false while waiting or when none are left.
        return ok("", obj("shake", obj("second", now >= u.shakeNext ? -1 : seconds(u.shakeNext - now)),
                "weeksignin", obj("days", u.signDays),
                "user", obj("shipin", countdown(u, 2, now) == 0, "shiduan", countdown(u, 1, now) == 0,
                        "findhongbao", findState(u)),
                "activity", obj("t1", "今日已赚" + u.earnedToday + "金币", "t2", "金币余额" + u.coin,
                        "t3", "game/random/list"),
                "clockin", clockins), u);
    }

    private static JsonObject shake(User u, long now) {
        if (now < u.shakeNext) {
            // A shake during the cooldown is still status 0, with result false and the seconds
            // left.
            return ok("红包还在路上，稍后再摇", obj("result", false, "second", seconds(u.shakeNext - now)), u);
        }
        // The cooldown is set before the coins are credited, and the reply reports its full
        // length.
        u.shakeNext = now + SHAKE_COOLDOWN * 1000L;
        award(u, SHAKE_COIN);
        return ok("", obj("result", true, "money", SHAKE_COIN, "multiple", MULTIPLE,
                "code", newCode(u, SHAKE_COIN), "second", SHAKE_COOLDOWN, "ext", ext(u)), u);
    }

    private static JsonObject find(User u) {
        if (u.findCount >= FIND_LIMIT) {
            return ok("今日次数已达上限", obj("result", false, "multiple", 0, "findhongbao", findState(u)), u);
        }
        u.findCount++;
        award(u, FIND_COIN);
        return ok("", obj("result", true, "coin", FIND_COIN, "multiple", MULTIPLE,
                "code", newCode(u, FIND_COIN), "findhongbao", findState(u), "ext", ext(u)), u);
    }

    /**
     * Checks run in order: the type range, then the daily limit and wait through countdown. Only
     * then are the count, the next time and the balance changed.
     */
    private static JsonObject timeAward(User u, int type, long now) {
        if (type < 1 || type > 3) {
            return fail(2, "未知的奖励类型");
        }
        long second = countdown(u, type, now);
        if (second != 0) {
            // A countdown of -1 means none are left today; a positive countdown means waiting.
            return ok(second < 0 ? "明天再来" : "吉时未到", obj("result", false, "second", second), u);
        }
        u.awardCount[type]++;
        // The next slot counts from this claim, not from when the award became due.
        u.awardNext[type] = now + AWARD_INTERVAL[type] * 1000L;
        int coin = AWARD_COIN[type];
        award(u, coin);
        return ok("领取成功", obj("result", true, "coin", coin, "multiple", MULTIPLE,
                "code", newCode(u, coin), "second", countdown(u, type, now)), u);
    }

    private static JsonObject walkIndex(User u, int walkCount, long now, LocalDate date) {
        if (walkCount < 0) {
            return fail(2, "步数参数错误");
        }
        // Steps only grow within a day, so a lower count sent later does not reduce them.
        u.steps = Math.max(u.steps, walkCount);
        JsonArray mileage = new JsonArray();
        for (int i = 0; i < MILEAGE.length; i++) {
            // Status 2 means claimed, 1 claimable, 0 not yet reached.
            int status = u.mileageClaimed.contains(MILEAGE[i]) ? 2 : (u.steps >= MILEAGE[i] * STEPS_PER_KM ? 1 : 0);
            mileage.add(obj("mileage", MILEAGE[i], "status", status, "coin", MILEAGE_COIN[i]));
        }
        return ok("", obj("today", date.toString(),
                "walk", obj("count", u.steps, "changecoin", (u.steps - u.stepsClaimed) / STEPS_PER_COIN),
                "timeaward", obj("shiduantime1", countdown(u, 1, now), "videotime", countdown(u, 2, now),
                        "shiduantime2", countdown(u, 3, now)),
                "weeksignin", obj("days", u.signDays),
                "mileage", mileage), u);
    }

    private static JsonObject walkAward(User u) {
        // Pays only whole coins and keeps the leftover steps. With 4510 steps and none claimed:
        // 225 coins, stepsClaimed becomes 4500, and 10 steps carry over.
        int coin = (u.steps - u.stepsClaimed) / STEPS_PER_COIN;
        if (coin <= 0) {
            return fail(1, "步数不足，继续加油");
        }
        u.stepsClaimed += coin * STEPS_PER_COIN;
        award(u, coin);
        return ok("领取成功", obj("result", true, "coin", coin, "multiple", MULTIPLE, "code", newCode(u, coin)), u);
    }

    private static JsonObject mileageAward(User u, int km) {
        // Returns a negative index for any km not in MILEAGE, including -1 for a missing
        // parameter.
        int i = Arrays.binarySearch(MILEAGE, km);
        if (i < 0) {
            return fail(2, "未知的里程");
        }
        if (u.mileageClaimed.contains(km)) {
            return fail(1, "该奖励已领过");
        }
        // For example, km 3 needs 6000 steps.
        if (u.steps < km * STEPS_PER_KM) {
            return fail(1, "里程未达到");
        }
        u.mileageClaimed.add(km);
        award(u, MILEAGE_COIN[i]);
        return ok("领取成功", obj("result", true, "coin", MILEAGE_COIN[i], "multiple", MULTIPLE,
                "code", newCode(u, MILEAGE_COIN[i])), u);
    }

    /** Claims the multiplied reward of a code handed out with an earlier reward, once. */
    private static JsonObject multiple(User u, String code, int multiple) {
        // Codes are looked up only in this user's map, so a code issued to another user is
        // refused.
        int[] reward = code == null ? null : u.codes.get(code);
        if (reward == null) {
            return fail(2, "奖励码无效");
        }
        if (multiple != reward[1]) {
            return fail(2, "倍数不符");
        }
        // The code is removed before the credit, so a code pays only once. Example: a 50-coin find
        // code with multiple 2 pays 100.
        u.codes.remove(code);
        int money = reward[0] * multiple;
        award(u, money);
        return ok("领取成功", obj("result", true, "money", money, "coin", money, "ext", ext(u)), u);
    }

    private static JsonObject backReward(User u) {
        if (u.backCount >= BACK_LIMIT) {
            return fail(1, "今日奖励已领完");
        }
        u.backCount++;
        award(u, BACK_COIN);
        return ok("领取成功", obj("result", true, "coin", BACK_COIN), u);
    }

    /**
     * Sign-in days need not be consecutive: lastSignDay only blocks a second sign-in on the same
     * day, and signDays is never reset.
     */
    private static JsonObject signIn(User u) {
        if (u.lastSignDay == u.day) {
            return fail(1, "今天已签到");
        }
        if (u.signDays >= SIGN_DAYS) {
            return fail(1, "新人签到已结束");
        }
        u.signDays++;
        u.lastSignDay = u.day;
        int coin = SIGN_COIN * u.signDays;
        award(u, coin);
        return ok("签到成功", obj("coin", coin, "tomorrow", u.signDays < SIGN_DAYS), u);
    }

    /**
     * Once per user for good, because roll does not clear chargeTaken. The "c" prefix keeps this
     * code apart from the "m" codes in codes.
     */
    private static JsonObject chargeWelcome(User u) {
        if (u.chargeTaken) {
            return fail(1, "充电奖励已领取");
        }
        u.chargeTaken = true;
        u.chargeCode = "c" + (++codeSeq);
        award(u, CHARGE_COIN);
        return ok("", obj("title", "充电奖励", "adCode", "charge_welcome_feed", "coin", CHARGE_COIN,
                "multipleBtn", obj("multiple", MULTIPLE, "code", u.chargeCode,
                        "intent", obj("code", "charge_welcome_reward"))), u);
    }

    /**
     * Pays CHARGE_COIN × MULTIPLE, 200, without reading any multiple from the request. Clearing
     * chargeCode makes it pay only once.
     */
    private static JsonObject chargeMultiple(User u, String code) {
        if (code == null || !code.equals(u.chargeCode)) {
            return fail(2, "奖励码无效");
        }
        u.chargeCode = null;
        award(u, CHARGE_COIN * MULTIPLE);
        return ok("领取成功", obj("coin", CHARGE_COIN * MULTIPLE), u);
    }

    private static JsonArray banners(String[][] list, String base) {
        JsonArray array = new JsonArray();
        for (String[] banner : list) {
            array.add(obj("pic", base + banner[0], "url", base + banner[1]));
        }
        return array;
    }

    /** A plain placeholder image: a solid red PNG. */
    private static void sendPlaceholder(HttpExchange ex) throws IOException {
        // TYPE_INT_RGB backs the raster with a DataBufferInt of one int per pixel, so one fill
        // colours the whole 320×100 image.
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0xE53935);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Seconds until the next timed award of a type: 0 now, -1 none left today. */
    private static long countdown(User u, int type, long now) {
        // The limit is checked first, so -1 is returned even once the waiting time has passed.
        if (u.awardCount[type] >= AWARD_LIMIT[type]) {
            return -1;
        }
        // seconds rounds up, so a wait of 1 ms shows as 1 rather than 0.
        return now >= u.awardNext[type] ? 0 : seconds(u.awardNext[type] - now);
    }

    private static JsonObject findState(User u) {
        return obj("isstop", u.findCount >= FIND_LIMIT, "findhongbaocount", u.findCount);
    }

    private static long carvePool() {
        long pool = CARVE_POOL;
        for (User u : users.values()) {
            pool += u.earnedToday;
        }
        return pool;
    }

    /**
     * Every credit goes through here, so the balance and today's total always rise together.
     */
    private static void award(User u, int coin) {
        u.coin += coin;
        u.earnedToday += coin;
    }

    private static String newCode(User u, int coin) {
        String code = "m" + (++codeSeq);
        u.codes.put(code, new int[]{coin, MULTIPLE});
        return code;
    }

    private static long seconds(long ms) {
        // Ceiling division for a non-negative wait: 1 ms gives 1, 1000 gives 1, 1001 gives 2.
        return (ms + 999) / 1000;
    }

    private static JsonObject ext(User u) {
        // cash is the coin balance divided by 10000: 15000 coins give "1.50". Locale.ROOT keeps
        // the decimal point a dot.
        return obj("coin", u.coin, "cash", String.format(Locale.ROOT, "%.2f", u.coin / 10000.0));
    }

    private static JsonObject ok(String message, JsonObject model, User u) {
        // Every success reply also carries the balance.
        return obj("status", 0, "message", message, "model", model, "ext", ext(u));
    }

    private static JsonObject fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    /**
     * Takes alternating keys and values. A value that is not already a JsonElement is converted by
     * Gson, so a Boolean, a number or a String keeps its JSON type.
     */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A whole number, or -1 when missing or not a number. */
    private static int toInt(String s) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing field gives
            // -1.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Query fields, then the body: a JSON object or form fields. */
    private static void readParams(HttpExchange ex, Map<String, String> p) throws IOException {
        // Query fields come first; body fields with the same key overwrite them.
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        // Reads until the stream ends; read returns 0 only for an empty buffer, so the loop ends
        // at -1.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                // A primitive keeps its text, so the number 3 becomes "3"; objects and arrays are
                // stored as JSON text, and sign sees these same strings.
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            decodeForm(body, p);
        }
    }

    private static void decodeForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // A field without "=" gets an empty value, a repeated key keeps its last value, and
            // URLDecoder turns "+" into a space.
            p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Lowercase hex MD5 of every field but sign, sorted by key, as k=v joined with &. */
    static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String comparison. Fields with empty values still take part, as
        // "k=".
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                // Formatting a Byte as %02x gives its unsigned two-digit form, so -1 appears as
                // "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
