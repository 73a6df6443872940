/*
 * Stand-in for the app's server (see PalletServer): its data and the XML it answers. Content comes
 * from the seed files, whose keys are the element names sent; users, stamps, coupons, reservations,
 * timeline, favourites, read marks and images change with what the app sends, and every reply is
 * built from that state.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ServerState {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> RANKS = List.of("regular", "bronze", "silver", "gold", "platinum");
    private static final Map<String, Integer> SHEETS = Map.of("3×2", 6, "3×3", 9, "4×4", 16, "5×2", 10,
            "5×5", 25, "5×6", 30, "5×8", 40, "5×10", 50, "4×3＋1", 13);
    private static final List<String> PROFILE = List.of("name", "gender", "age", "property_param1",
            "property_param2", "card_number");

    final Map<String, String> server;
    private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private int nextStampId = 1;
    private int nextCouponId = 501;
    private int nextReserveId = 1;
    private int nextTimelineId = 1;
    private int nextImageId = 1;
    private int firstboots;

    private static final class User {
        final int id;
        final String transferCode;
        final Map<String, String> profile = new LinkedHashMap<>();
        String rank = "regular";
        String deviceToken;
        int stampAddnum;
        int completedCards;
        int invites;
        boolean invited;
        final List<Stamp> stamps = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Reserve> reserves = new ArrayList<>();
        final List<Timeline> timelines = new ArrayList<>();
        final Set<Integer> favourites = new TreeSet<>();
        final Set<Integer> readNews = new HashSet<>();
        final Set<Integer> readCoupons = new HashSet<>();
        final Set<Integer> readTimelines = new HashSet<>();
        final Map<Integer, Integer> beaconNotices = new HashMap<>();

        User(int id, String transferCode) {
            this.id = id;
            this.transferCode = transferCode;
        }
    }

    private static final class Stamp {
        int id;
        String author;
        LocalDateTime created;
        boolean used;
    }

    private static final class Coupon {
        int id;
        Map<String, String> def;
        LocalDateTime created;
        boolean scratched;
        boolean used;
    }

    private static final class Reserve {
        int id;
        LocalDate date;
        String start;
        String end;
        String content;
        LocalDateTime modified;
    }

    private static final class Timeline {
        int id;
        LocalDate date;
        String content;
        String author = "user";
        int[] images = new int[4];
    }

    ServerState(Path seedDir) throws IOException {
        try (Stream<Path> files = Files.list(seedDir)) {
            for (Path file : files.sorted().collect(Collectors.toList())) {
                if (file.toString().endsWith(".txt") && !file.endsWith("assets.txt")) {
                    read(file);
                }
            }
        }
        server = one("server");
        // every image id the seed names is served, as a placeholder
        for (List<Map<String, String>> records : seed.values()) {
            for (Map<String, String> record : records) {
                record.forEach((key, value) -> {
                    int id = key.endsWith("image_id") ? num(value, 0) : 0;
                    if (id > 0 && !images.containsKey(id)) {
                        images.put(id, Placeholder.png("image " + id, 640, 400));
                        nextImageId = Math.max(nextImageId, id + 1);
                    }
                });
            }
        }
    }

    /** Reads "[section]" records of "key=value" lines into the seed. */
    private void read(Path file) throws IOException {
        Map<String, String> record = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                record = new LinkedHashMap<>();
                seed.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>()).add(record);
            } else if (record != null && !line.startsWith("#") && line.contains("=")) {
                int eq = line.indexOf('=');
                record.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\\n", "\n"));
            }
        }
    }

    List<Map<String, String>> all(String section) {
        return seed.getOrDefault(section, List.of());
    }

    private Map<String, String> one(String section) {
        return all(section).isEmpty() ? Map.of() : all(section).get(0);
    }

    private Map<String, String> byId(String section, int id) {
        return all(section).stream().filter(r -> num(r.get("id"), -1) == id).findFirst().orElse(null);
    }

    Map<String, String> theme(int id) {
        return byId("theme", id);
    }

    static int num(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private static LocalDateTime time(String value) {
        return value == null || value.isEmpty() ? null : LocalDateTime.parse(value, DATE_TIME);
    }

    /** yyyy/M/d, yyyy-MM-dd, with or without a time after it; null if it is no date. */
    private static LocalDate date(String value) {
        try {
            String[] parts = value.trim().split(" ")[0].split("[/-]");
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** H:mm, HH:mm or HH:mm:ss as HH:mm:ss; null if it is no time. */
    private static String clock(String value) {
        try {
            String[] parts = value.trim().split(":");
            return LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    parts.length > 2 ? Integer.parseInt(parts[2]) : 0).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- XML

    /** A reply: the root document, the maintenance leaves and the result flag first, compact. */
    final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");

        Xml(String error) {
            leaf("maintenance_flg", server.getOrDefault("maintenance_flg", "0"));
            if ("1".equals(server.get("maintenance_flg"))) {
                leaf("maintenance_text", server.get("maintenance_text"));
            }
            leaf("result", error == null ? 1 : 0);
            if (error != null) {
                leaf("error_code", error).leaf("error_message", error.toLowerCase().replace('_', ' '));
            }
        }

        /** Empty values are left out: the parsers read no text from an empty element. */
        Xml leaf(String name, Object value) {
            String text = value == null ? "" : value.toString();
            if (!text.isEmpty()) {
                sb.append('<').append(name).append('>')
                        .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(name).append('>');
            }
            return this;
        }

        Xml fields(Map<String, ?> record) {
            record.forEach(this::leaf);
            return this;
        }

        /** A list: the container with one resource of fields per record; nothing when empty. */
        Xml list(String container, List<? extends Map<String, ?>> records) {
            if (!records.isEmpty()) {
                sb.append('<').append(container).append('>');
                records.forEach(record -> resource(record));
                sb.append("</").append(container).append('>');
            }
            return this;
        }

        /** A record straight under root (coupons issued, reservations, timeline). */
        Xml resource(Map<String, ?> record) {
            sb.append("<resource>");
            fields(record);
            sb.append("</resource>");
            return this;
        }

        /** A container of plain leaves, no resource (first_shop, user). */
        Xml block(String name, Map<String, ?> record) {
            sb.append('<').append(name).append('>');
            fields(record);
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml ids(String container, Stream<Integer> ids) {
            return list(container, ids.map(id -> Map.of("id", id)).collect(Collectors.toList()));
        }

        String end() {
            return sb + "</root>";
        }
    }

    private Xml ok() {
        return new Xml(null);
    }

    String fail(String error) {
        return new Xml(error).end();
    }

    /** Ordered fields of a record built here. */
    private static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            record.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return record;
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one request by its NetworkClient keyword; p holds the body's parameters. */
    synchronized String answer(String keyword, Map<String, String> p, String language, String host) {
        if (p.containsKey("apps_id") && !p.get("apps_id").equals(server.get("apps_id"))) {
            return fail("APP_NOT_FOUND");
        }
        switch (keyword) {
            case "FIRSTBOOT_REGIST":
                return ok().leaf("firstboot_id", ++firstboots).end();
            case "GET_VERSION_UPDATE":
                return version(p.getOrDefault("version", "0"));
            case "GET_TEMPLATE_ID":
            case "RETRY_DOWNLOAD":
                return theme(keyword.equals("RETRY_DOWNLOAD"), host);
            case "BASE_REQUEST":
                return ok().list("themes", all("theme")).list("buttons", all("button")).fields(one("stamp_card")).end();
            case "APPS_REQUEST":
                return apps();
            case "MENU_REQUEST":
                return menu();
            case "NEWS_FIRST_REQUEST":
                return ok().list("news", published().stream().limit(num(server.get("news_first_count"), 8))
                        .collect(Collectors.toList())).end();
            case "BEACON_REQUEST":
                return beacons();
            case "BEACON_AD_REQUEST":
                return ok().list("dialogs", all("dialog")).end();
            case "USER_REGIST":
                return regist(p, language);
            case "USER_CHECK_REQUEST":
                return users.values().stream()
                        .filter(u -> u.transferCode.equalsIgnoreCase(p.getOrDefault("transfer_code", "").trim()))
                        .findFirst().map(u -> user(ok(), u).end()).orElse(fail("TRANSFER_NOT_FOUND"));
            default:
                break;
        }
        User u = users.get(num(p.get("users_id"), -1));
        if (u == null) {
            return fail("USER_NOT_FOUND");
        }
        switch (keyword) {
            case "USER_REQUEST":
                return user(ok(), u).end();
            case "USER_UPDATE_REQUEST":
                update(u, p);
                return user(ok(), u).end();
            case "USER_INVITE_REQUEST":
                return invite(u, users.get(num(p.get("invite_code"), -1)));
            case "UPDATE_LANGUAGE":
                u.profile.put("language", p.getOrDefault("language", language));
                return ok().leaf("language", u.profile.get("language")).end();
            case "PUSH_REQUEST":
                u.deviceToken = p.getOrDefault("device_token", u.deviceToken);
                update(u, Map.of("notice", p.getOrDefault("notice", u.profile.get("notice"))));
                return ok().leaf("notice", u.profile.get("notice")).end();
            case "STAMP_REQUEST":
                return stamps(ok(), u);
            case "STAMP_ADD_REQUEST":
                return stampAdd(u, p.getOrDefault("author",
                        p.containsKey("beacons_id") ? "beacon." + p.get("beacons_id") : "shop"));
            case "STAMP_USE_REQUEST":
                return stampUse(u);
            case "RESERVE_REQUEST":
                return reserves(ok(), u);
            case "RESERVE_ADD_REQUEST":
                return reserveAdd(u, p);
            case "TIMELINE_REQUEST":
                return timelines(ok(), u);
            case "TIMELINE_ADD_REQUEST":
                return timelineAdd(u, p);
            case "NEWS_REQUEST":
                return ok().list("news", published()).end();
            case "NEWS_READ_REQUEST":
                int newsId = num(p.get("news_id"), -1);
                if (published().stream().noneMatch(n -> num(n.get("id"), 0) == newsId)) {
                    return fail("NEWS_NOT_FOUND");
                }
                u.readNews.add(newsId);
                return ok().ids("unread_news", unreadNews(u)).end();
            case "COUPON_REQUEST":
                return coupons(ok(), u);
            case "COUPON_ADD_REQUEST":
                return couponAdd(u, byId("coupon", num(p.get("coupons_id"), -1)));
            case "COUPON_USE_REQUEST":
            case "COUPON_SCRATCH_REQUEST":
                return couponChange(u, num(p.get("id"), -1), keyword.equals("COUPON_USE_REQUEST"));
            case "FAVORITE_REQUEST":
            case "FAVORITE_REGIST_REQUEST":
            case "FAVORITE_DELETE_REQUEST":
                return favourites(u, keyword, num(p.get("shops_id"), -1));
            case "BEACON_NOTICE_REQUEST":
                int beaconId = num(p.get("beacons_id"), -1);
                if (byId("beacon", beaconId) == null) {
                    return fail("BEACON_NOT_FOUND");
                }
                u.beaconNotices.merge(beaconId, 1, Integer::sum);
                return ok().leaf("notice_count", u.beaconNotices.get(beaconId)).end();
            default:
                return fail("UNKNOWN_REQUEST");
        }
    }

    // ---------------------------------------------------------------- app, theme, content

    /** update_flg 1 when the version sent is older than the store's. */
    private String version(String sent) {
        String[] mine = sent.split("\\.");
        String[] store = server.getOrDefault("version", "0").split("\\.");
        int older = 0;
        for (int i = 0; i < Math.max(mine.length, store.length) && older == 0; i++) {
            older = Integer.compare(i < mine.length ? num(mine[i], 0) : 0, i < store.length ? num(store[i], 0) : 0);
        }
        return ok().leaf("version", server.get("version")).leaf("update_flg", older < 0 ? 1 : 0)
                .leaf("store_url", server.get("store_url")).end();
    }

    private String theme(boolean retry, String host) {
        Map<String, String> theme = theme(num(one("app").get("theme_id"), 0));
        if (theme == null) {
            return fail("THEME_NOT_FOUND");
        }
        Xml x = ok().leaf("theme_id", theme.get("id")).leaf("theme_name", theme.get("name"))
                .leaf("theme_color", theme.get("color")).leaf("asset_version", server.get("asset_version"))
                .leaf("download_url", "http://" + host + "/files/assets/" + theme.get("id") + "/" + theme.get("color") + ".zip");
        if (retry) {
            x.leaf("number_retry", server.get("number_retry")).leaf("retry_message", server.get("retry_message"));
        }
        return x.end();
    }

    /** App settings, top images, shops (twice: "shops" and "shop"), categories, stamp card. */
    private String apps() {
        List<Map<String, String>> shops = new ArrayList<>();
        for (Map<String, String> shop : all("shop")) {
            Map<String, String> copy = new LinkedHashMap<>(shop);
            copy.put("shop_image_id", String.valueOf(num(shop.get("image_id"), 0)));
            shops.add(copy);
        }
        return ok().fields(one("app")).list("top_images", all("top_image")).block("first_shop", one("first_shop"))
                .list("shops", shops).list("shop", shops).list("shop_categories", all("shop_category"))
                .fields(one("stamp_card")).end();
    }

    private String menu() {
        List<Map<String, String>> categories = new ArrayList<>(all("menu_category"));
        categories.sort(Comparator.comparingInt(c -> num(c.get("sort_order"), 0)));
        List<Map<String, String>> menus = new ArrayList<>();
        for (Map<String, String> category : categories) {
            all("menu").stream().filter(m -> m.get("menu_categories_id").equals(category.get("id")))
                    .sorted(Comparator.comparingInt(m -> num(m.get("sort_order"), 0))).forEach(menus::add);
        }
        return ok().list("menu_categories", categories).list("menus", menus).end();
    }

    /** News whose reserve_date has come, newest first. */
    private List<Map<String, String>> published() {
        return all("news").stream().filter(n -> !time(n.get("reserve_date")).isAfter(now()))
                .sorted(Comparator.comparing((Map<String, String> n) -> n.get("reserve_date")).reversed())
                .collect(Collectors.toList());
    }

    private Stream<Integer> unreadNews(User u) {
        return published().stream().map(n -> num(n.get("id"), 0)).filter(id -> !u.readNews.contains(id));
    }

    /** Beacons, each with the fields of its ad (ad_id) as ad_*. */
    private String beacons() {
        List<Map<String, String>> beacons = new ArrayList<>();
        for (Map<String, String> beacon : all("beacon")) {
            Map<String, String> joined = new LinkedHashMap<>(beacon);
            Map<String, String> ad = byId("dialog", num(beacon.get("ad_id"), -1));
            if (ad != null) {
                ad.forEach((key, value) -> joined.put("ad_" + key, value));
            }
            beacons.add(joined);
        }
        return ok().list("beacons", beacons).end();
    }

    // ---------------------------------------------------------------- users

    /** Six letters or digits, unique: what a user types on another phone to take the account over. */
    private String transferCode() {
        StringBuilder code = new StringBuilder();
        random.ints(6, 0, 32).forEach(i -> code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(i)));
        String text = code.toString();
        return users.values().stream().anyMatch(u -> u.transferCode.equals(text)) ? transferCode() : text;
    }

    private String regist(Map<String, String> p, String language) {
        User u = new User(nextUserId++, transferCode());
        PROFILE.forEach(key -> u.profile.put(key, ""));
        u.profile.putAll(Map.of("birthday", "", "image_id", "0", "notice", "1"));
        u.profile.put("language", p.getOrDefault("language", language));
        u.deviceToken = p.getOrDefault("device_token", "");
        users.put(u.id, u);
        update(u, p);
        addStamp(u, "install");
        all("coupon").stream().filter(def -> "download".equals(def.get("category"))).forEach(def -> issue(u, def));
        return user(ok(), u).end();
    }

    /** The user block and the unread lists (USER_REGIST, USER_REQUEST, USER_CHECK, USER_UPDATE). */
    private Xml user(Xml x, User u) {
        distribute(u);
        Map<String, Object> block = record("id", u.id);
        PROFILE.forEach(key -> block.put(key, u.profile.get(key)));
        block.putAll(record("birthday", u.profile.get("birthday"), "image_id", u.profile.get("image_id"),
                "notice", u.profile.get("notice"), "transfer_code", u.transferCode, "stamp_rank", u.rank,
                "stamp_addnum", u.stampAddnum, "language", u.profile.get("language")));
        return x.block("user", block).ids("unread_news", unreadNews(u))
                .ids("unread_coupons", u.coupons.stream().filter(c -> !c.used && !u.readCoupons.contains(c.id))
                        .map(c -> c.id))
                .ids("unread_timelines", u.timelines.stream()
                        .filter(t -> !t.author.equals("user") && !u.readTimelines.contains(t.id)).map(t -> t.id));
    }

    private void update(User u, Map<String, String> p) {
        PROFILE.stream().filter(p::containsKey).forEach(key -> u.profile.put(key, p.get(key).trim()));
        // the birthday is set once; the screens lock it afterwards
        LocalDate birth = date(p.getOrDefault("birthday", ""));
        if (birth != null && u.profile.get("birthday").isEmpty()) {
            u.profile.put("birthday", birth.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        }
        int image = num(p.get("image_id"), -1);
        if (image == 0 || images.containsKey(image)) {
            u.profile.put("image_id", String.valueOf(image));
        }
        if (p.containsKey("notice")) {
            u.profile.put("notice", num(p.get("notice"), 1) == 0 ? "0" : "1");
        }
        if (p.containsKey("language")) {
            u.profile.put("language", p.get("language"));
        }
        if (num(p.get("stamp_addnum"), -1) >= 0) {
            u.stampAddnum = Math.min(num(p.get("stamp_addnum"), 0), active(u).size());
        }
        if (p.containsKey("read_coupon_id")) {
            u.readCoupons.add(num(p.get("read_coupon_id"), -1));
        }
        if ("1".equals(p.get("read_timeline"))) {
            u.timelines.forEach(t -> u.readTimelines.add(t.id));
        }
    }

    /** The invite code is the inviter's user id; the inviter gets an "introduce" stamp. */
    private String invite(User u, User inviter) {
        if (inviter == null || inviter == u) {
            return fail("INVALID_CODE");
        } else if (u.invited) {
            return fail("ALREADY_INVITED");
        } else if (inviter.invites >= num(server.get("invite_limit"), 10)) {
            return fail("LIMIT_REACHED");
        }
        u.invited = true;
        inviter.invites++;
        addStamp(inviter, "introduce");
        return ok().end();
    }

    // ---------------------------------------------------------------- stamps

    private void addStamp(User u, String author) {
        Stamp stamp = new Stamp();
        stamp.id = nextStampId++;
        stamp.author = author;
        stamp.created = now();
        u.stamps.add(stamp);
    }

    private List<Stamp> active(User u) {
        return u.stamps.stream().filter(s -> !s.used).collect(Collectors.toList());
    }

    /** Card settings, the user's rank and the stamps not yet used, oldest first. */
    private String stamps(Xml x, User u) {
        return x.fields(one("stamp_card")).leaf("stamp_rank", u.rank).list("stamps", active(u).stream()
                .map(s -> record("id", s.id, "author", s.author, "created", DATE_TIME.format(s.created)))
                .collect(Collectors.toList())).end();
    }

    /** A stamp from the shop, or from a stamp beacon ("beacon.<id>") up to ibeacon_stamps a day. */
    private String stampAdd(User u, String author) {
        if (author.startsWith("beacon.")) {
            Map<String, String> beacon = byId("beacon", num(author.substring(7), -1));
            if (beacon == null || !"stamp".equals(beacon.get("type"))) {
                return fail("BEACON_NOT_FOUND");
            }
            if (u.stamps.stream().filter(s -> s.author.equals(author) && s.created.toLocalDate().equals(LocalDate.now()))
                    .count() >= num(one("app").get("ibeacon_stamps"), 1)) {
                return stamps(new Xml("LIMIT_REACHED").leaf("rankup", 0), u);
            }
        } else if (!author.equals("shop")) {
            return fail("INVALID_AUTHOR");
        }
        addStamp(u, author);
        return stamps(ok().leaf("rankup", 0).leaf("rankup_count", u.completedCards), u);
    }

    /** Completes the card: uses a sheet's stamps, gives the rank's coupon, maybe ranks up. */
    private String stampUse(User u) {
        List<Stamp> active = active(u);
        String sheet = one("stamp_card").get(u.rank.equals("regular") ? "stamp" : "stamp_" + u.rank + "_seet");
        int size = SHEETS.getOrDefault(sheet, 25);
        if (active.size() < size) {
            return stamps(new Xml("CARD_NOT_FULL").leaf("rankup", 0), u);
        }
        active.subList(0, size).forEach(s -> s.used = true);
        u.completedCards++;
        u.stampAddnum = Math.max(0, u.stampAddnum - size);
        Xml x = ok();
        for (Map<String, String> def : all("coupon")) {
            if ("expiry".equals(def.get("category")) && def.getOrDefault("stamp_rank", "regular").equals(u.rank)) {
                x.leaf("issued_id", issue(u, def).id);
            }
        }
        int next = RANKS.indexOf(u.rank) + 1;
        boolean rankup = "1".equals(one("app").get("rankup_stamp_on")) && next < RANKS.size()
                && u.completedCards >= num(one("stamp_card").get("stamp_" + RANKS.get(next)), Integer.MAX_VALUE);
        if (rankup) {
            u.rank = RANKS.get(next);
        }
        return stamps(x.leaf("rankup", rankup ? 1 : 0).leaf("rankup_count", u.completedCards), u);
    }

    // ---------------------------------------------------------------- coupons

    private Coupon issue(User u, Map<String, String> def) {
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        c.def = def;
        c.created = now();
        u.coupons.add(c);
        return c;
    }

    /** Whether the user holds that coupon already (a birthday one: this year). */
    private static boolean holds(User u, Map<String, String> def) {
        return u.coupons.stream().anyMatch(c -> c.def == def
                && (!"birthday".equals(def.get("category")) || c.created.getYear() == now().getYear()));
    }

    /** Hands out what is due: normal and sales coupons once published, birthday ones in the month. */
    private void distribute(User u) {
        LocalDate birth = date(u.profile.get("birthday"));
        for (Map<String, String> def : all("coupon")) {
            String category = def.get("category");
            boolean due = category.equals("normal") || category.equals("sales")
                    ? time(def.get("reserve_date")) == null || !time(def.get("reserve_date")).isAfter(now())
                    : category.equals("birthday") && birth != null && birth.getMonth() == now().getMonth();
            if (due && !holds(u, def)) {
                issue(u, def);
            }
        }
    }

    /** Definitions, then the user's coupons not yet used, straight under root with the server's time. */
    private String coupons(Xml x, User u) {
        distribute(u);
        x.list("coupons", all("coupon"));
        for (Coupon c : u.coupons) {
            if (!c.used) {
                x.resource(record("id", c.id, "coupons_id", c.def.get("id"), "created", DATE_TIME.format(c.created),
                        "scratched_flag", c.scratched ? 1 : 0, "used_flag", 0, "current_time", DATE_TIME.format(now())));
            }
        }
        return x.end();
    }

    private String couponAdd(User u, Map<String, String> def) {
        if (def == null) {
            return fail("COUPON_NOT_FOUND");
        } else if (holds(u, def) || "expiry".equals(def.get("category"))) {
            return coupons(new Xml("NOT_ALLOWED"), u);
        }
        return coupons(ok().leaf("issued_id", issue(u, def).id), u);
    }

    private static boolean inTerm(Coupon c) {
        String term = c.def.get("expiration_term");
        if (term != null && !term.isEmpty()) {
            return now().isBefore(c.created.plusMonths(num(term, 0)));
        }
        LocalDateTime start = time(c.def.get("expiration_date_start"));
        LocalDateTime end = time(c.def.get("expiration_date_end"));
        return (start == null || !now().isBefore(start)) && (end == null || !now().isAfter(end));
    }

    /** Uses a coupon in its term (a sales one once scratched), or scratches a sales one. */
    private String couponChange(User u, int id, boolean use) {
        Coupon c = u.coupons.stream().filter(k -> k.id == id && !k.used).findFirst().orElse(null);
        if (c == null) {
            return coupons(new Xml("COUPON_NOT_FOUND"), u);
        }
        boolean sales = "sales".equals(c.def.get("category"));
        if (use ? !inTerm(c) || (sales && !c.scratched) : !sales || c.scratched) {
            return coupons(new Xml(use ? "COUPON_NOT_USABLE" : "ALREADY_SCRATCHED"), u);
        }
        c.used |= use;
        c.scratched |= !use;
        return coupons(ok(), u);
    }

    // ---------------------------------------------------------------- reservations, timeline

    /** Records straight under root, one per date, by date. */
    private String reserves(Xml x, User u) {
        u.reserves.sort(Comparator.comparing(r -> r.date));
        u.reserves.forEach(r -> x.resource(record("id", r.id, "content", r.content, "author", "user",
                "reserve_date", r.date, "reserve_time_start", r.start, "reserve_time_end", r.end,
                "modified", DATE_TIME.format(r.modified))));
        return x.end();
    }

    /** Adds or changes the reservation of a day (by id or date); an empty content deletes it. */
    private String reserveAdd(User u, Map<String, String> p) {
        int id = num(p.get("id"), -1);
        LocalDate date = date(p.getOrDefault("reserve_date", ""));
        Reserve r = u.reserves.stream().filter(k -> id > 0 ? k.id == id : k.date.equals(date)).findFirst().orElse(null);
        String content = p.getOrDefault("content", "").trim();
        String start = clock(p.getOrDefault("reserve_time_start", ""));
        if (content.isEmpty()) {
            return reserves(u.reserves.remove(r) ? ok() : new Xml("RESERVE_NOT_FOUND"), u);
        } else if (date == null || start == null) {
            return reserves(new Xml(date == null ? "INVALID_DATE" : "INVALID_TIME"), u);
        }
        if (r == null) {
            r = new Reserve();
            r.id = nextReserveId++;
            u.reserves.add(r);
        }
        Reserve kept = r;
        u.reserves.removeIf(k -> k != kept && k.date.equals(date));
        r.date = date;
        r.start = start;
        r.end = clock(p.getOrDefault("reserve_time_end", ""));
        r.content = content;
        r.modified = now();
        return reserves(ok(), u);
    }

    private String timelines(Xml x, User u) {
        u.timelines.sort(Comparator.comparing((Timeline t) -> t.date).thenComparingInt(t -> t.id));
        u.timelines.forEach(t -> x.resource(record("id", t.id, "content", t.content, "author", t.author,
                "reserve_date", t.date, "image1_id", t.images[0], "image2_id", t.images[1],
                "image3_id", t.images[2], "image4_id", t.images[3])));
        return x.end();
    }

    /** A new post, an edit (id), or a removal (image1_id -1); images only of ids stored here. */
    private String timelineAdd(User u, Map<String, String> p) {
        int id = num(p.get("id"), -1);
        Timeline t = u.timelines.stream().filter(k -> k.id == id && k.author.equals("user")).findFirst().orElse(null);
        if (id > 0 && t == null) {
            return timelines(new Xml("TIMELINE_NOT_FOUND"), u);
        } else if (num(p.get("image1_id"), 0) == -1) {
            return timelines(u.timelines.remove(t) ? ok() : new Xml("TIMELINE_NOT_FOUND"), u);
        }
        String content = p.getOrDefault("content", "").trim();
        LocalDate date = date(p.get("year") + "/" + p.get("month") + "/" + p.get("date"));
        if (date == null && t == null) {
            return timelines(new Xml("INVALID_DATE"), u);
        } else if (content.isEmpty() || content.length() > 100) {
            return timelines(new Xml("INVALID_CONTENT"), u);
        }
        if (t == null) {
            t = new Timeline();
            t.id = nextTimelineId++;
            u.timelines.add(t);
        }
        t.content = content;
        t.date = date != null ? date : t.date;
        for (int i = 0; i < 4; i++) {
            int image = num(p.get("image" + (i + 1) + "_id"), 0);
            t.images[i] = images.containsKey(image) ? image : 0;
        }
        return timelines(ok(), u);
    }

    // ---------------------------------------------------------------- favourites, images

    private String favourites(User u, String keyword, int shopId) {
        if (!keyword.equals("FAVORITE_REQUEST") && byId("shop", shopId) == null) {
            return fail("SHOP_NOT_FOUND");
        } else if (keyword.equals("FAVORITE_REGIST_REQUEST")) {
            u.favourites.add(shopId);
        } else if (keyword.equals("FAVORITE_DELETE_REQUEST")) {
            u.favourites.remove(shopId);
        }
        return ok().list("favorites", u.favourites.stream().map(id -> record("shops_id", id))
                .collect(Collectors.toList())).end();
    }

    synchronized byte[] image(int id) {
        return images.get(id);
    }

    /** Stores an uploaded JPEG or PNG under a new id; an id's image never changes. */
    synchronized String imageRegist(byte[] upload) {
        boolean png = upload.length > 8 && (upload[0] & 0xff) == 0x89 && upload[1] == 'P';
        boolean jpeg = upload.length > 2 && (upload[0] & 0xff) == 0xff && (upload[1] & 0xff) == 0xd8;
        if (!png && !jpeg) {
            return fail("INVALID_IMAGE");
        }
        images.put(nextImageId, upload);
        return ok().leaf("image_id", nextImageId++).end();
    }
}
