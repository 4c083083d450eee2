// Stand-in for the app's backend, which can't be had: the in-memory state and every ActType the app calls.
package stubserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URI;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** All state lives here; the entry points that touch it are synchronized, so requests see it one at a time. */
final class Store {
    /** Absolute base of the image URLs we answer; the proxy brings them back to us. */
    static final String UPLOADS = "http://api.school.example/uploads/";
    private static final int PAGE_SIZE = 20;
    private static final long HOUR = 3_600_000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A reply that is not a success: code != "1" and a message the app toasts. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class School {
        int id;
        String name, field;
        double lat, lng;
    }

    static final class Coach {
        int id, k2, k3, rated, good, done;
        String name, phone, sex, age, car, carno, photo, intro, remark;
        double stars, lat, lng;
        School school;
    }

    /** Enrolment at a school (a user result's second element); orgid is school.id. */
    static final class Enrolment {
        School school;
        int state, states, kme, kmeyy, kms, kmsyy, bmf, xf;
    }

    static final class User {
        int id, baseid, ye, device;
        String login, password, tel, name = "", sfno = "", pic = "", channel = "";
        Enrolment enrolment;
        final TreeSet<Integer> favourites = new TreeSet<>();
    }

    /** A coach's time slot; stored state is 0 (free) or 1 (booked), see {@link #state}. */
    static final class Slot {
        int id, state, userid, subject, pay, price, star;
        long start, end, commentAt;
        String comment = "";
        Coach coach;
    }

    /** A cancelled booking of a slot (whose coach and times never change); by 1 = the student. */
    static final class Cancel {
        Slot slot;
        int userid, subject, by;
        long at;
        String reason;
    }

    /** A coin top-up: state 0 unpaid, 2 paid (notified), 3 paid and credited. One coin per yuan. */
    static final class Order {
        int id, userid, fee, state;
        long at;
        String no;
    }

    static final class Withdrawal {
        int id, userid, amount, state;
        long at;
        String channel, account, reply = "";
    }

    static final class Message {
        int id;
        long at;
        String title, content;
    }

    private final List<School> schools = new ArrayList<>();
    private final List<Coach> coaches = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();
    private final List<Cancel> cancels = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Object> coinOptions;
    private final Map<String, Object> version;

    /** Builds the starting state from the parsed seed (stubs/server/seed.json). */
    @SuppressWarnings("unchecked")
    Store(Map<String, Object> seed) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> m : maps(seed, "schools")) {
            schools.add(fill(new School(), m));
        }
        for (Map<String, Object> m : maps(seed, "coaches")) {
            Coach c = fill(new Coach(), m);
            c.school = school(integer(m, "school"));
            coaches.add(c);
            List<Object> hours = (List<Object>) m.get("hours");
            for (int day = 0; day < 4; day++) {
                for (int h = ((Number) hours.get(0)).intValue(); h <= ((Number) hours.get(1)).intValue(); h++) {
                    slotAt(c, day, h);
                }
            }
        }
        coinOptions = (List<Object>) seed.get("coinOptions");
        version = (Map<String, Object>) seed.get("version");
        for (Map<String, Object> m : maps(seed, "messages")) {
            Message msg = fill(new Message(), m);
            msg.id = messages.size() + 1;
            msg.at = now - integer(m, "hoursAgo") * HOUR;
            messages.add(msg);
        }
        Map<String, Object> student = (Map<String, Object>) seed.get("student");
        User u = fill(newUser("", "", ""), student);
        u.enrolment = fill(new Enrolment(), student);
        u.enrolment.school = school(integer(student, "school"));
        for (Object id : (List<?>) student.get("favourites")) {
            u.favourites.add(((Number) id).intValue());
        }
        for (Map<String, Object> m : maps(student, "lessons")) {
            Slot s = fill(slotAt(coach(integer(m, "coach")), integer(m, "day"), integer(m, "hour")), m);
            s.state = 1;
            s.userid = u.id;
            s.price = s.pay == 0 ? price(s.coach, s.subject) : 0;
            s.commentAt = s.star > 0 ? s.end + HOUR : 0;
        }
        for (Map<String, Object> m : maps(student, "cancelled")) {
            Cancel c = fill(new Cancel(), m);
            c.slot = slotAt(coach(integer(m, "coach")), integer(m, "day"), integer(m, "hour"));
            c.userid = u.id;
            c.at = now - integer(m, "hoursAgo") * HOUR;
            cancels.add(c);
        }
        for (Map<String, Object> m : maps(student, "orders")) {
            fill(newOrder(u, 0, now - integer(m, "hoursAgo") * HOUR), m);
        }
        for (Map<String, Object> m : maps(student, "withdrawals")) {
            fill(newWithdrawal(u, "", "", 0, now - integer(m, "hoursAgo") * HOUR), m);
        }
    }

    /** Answers one MainInterFace.php call in its {@link #envelope}. */
    synchronized Map<String, Object> call(String act, String param) {
        return answer("ActType " + act + ", param " + param, () -> dispatch(act, param == null ? "" : param));
    }

    /** The envelope of work's result, of its Fail, or "参数错误" for any other exception (logged with what). */
    private static Map<String, Object> answer(String what, Supplier<Object> work) {
        try {
            return envelope("1", "成功", work.get());
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            System.err.println(what + ": " + e);
            return envelope("0", "参数错误", null);
        }
    }

    private Object dispatch(String act, String param) {
        switch (act == null ? "" : act) {
            case "1": return login(fields(param, 2, 1));
            case "2": return register(fields(param, 5, 1));
            case "4": return historyOrders(fields(param, 2, 1));
            case "5": return userLessons(fields(param, 4, 3));
            case "6": return changePassword(fields(param, 3, 2));
            case "8": return coachSlots(coach(number(param)));
            case "11": return favourite(fields(param, 3, 2));
            case "12": return favourites(user(number(param)));
            case "13": return comment(fields(param, 4, 2));
            case "15": return page(messages, number(param), this::messageJson);
            case "18": return setPassword(fields(param, 2, 1));
            case "19": return coachComments(fields(param, 2, 1));
            case "20": return lessonDetail(slot(number(param)));
            case "21": return isFavourite(fields(param, 2, 1));
            case "22": return book(fields(param, 4, 3));
            case "23": return cancel(fields(param, 3, 2));
            case "28": return userResult(user(number(param)));
            case "29": return search(fields(param, 4, 3));
            case "31": return List.of(coachJson(coach(number(param)), 0));
            case "32": return createOrder(fields(param, 2, 1));
            case "33": return coinOptions;
            case "34": return payResult(param.trim());
            case "35": return lookUp(param.trim());
            case "36": return List.of(Map.of("ye", user(number(param)).ye));
            case "37": return List.of(versionJson());
            case "38": return bindChannel(fields(param, 3, 1));
            case "39": return editProfile(fields(param, 3, 2));
            case "40": return cancelRecords(fields(param, 2, 1));
            case "41": return keywordSearch(fields(param, 3, 1));
            case "42": return withdraw(fields(param, 4, 2));
            case "43": return withdrawals(fields(param, 2, 1));
            default: throw new Fail("0", "未知的操作");
        }
    }

    // ---- account ----

    private Object login(String[] f) {
        User u = byLogin(f[0]);
        if (u == null || !u.password.equals(f[1])) {
            throw new Fail("0", "账号或密码错误");
        }
        return userResult(u);
    }

    private Object register(String[] f) {
        if (f[0].isEmpty()) {
            throw new Fail("0", "请输入手机号码");
        }
        if (byLogin(f[0]) != null) {
            throw new Fail("0", "该手机号码已存在");
        }
        return userResult(newUser(f[0], checkPassword(f[1]), f[2]));
    }

    private Object lookUp(String login) {
        User u = byLogin(login);
        if (u == null) {
            throw new Fail("-2", "账号不存在");
        }
        return userResult(u);
    }

    private Object setPassword(String[] f) {
        User u = byLogin(f[0]);
        if (u == null) {
            throw new Fail("0", "账号不存在");
        }
        u.password = checkPassword(f[1]);
        return List.of();
    }

    private Object changePassword(String[] f) {
        User u = user(number(f[0]));
        if (!u.password.equals(f[2])) {
            throw new Fail("0", "原密码错误");
        }
        u.password = checkPassword(f[1]);
        return List.of();
    }

    private Object editProfile(String[] f) {
        User u = user(number(f[0]));
        if (!f[1].isEmpty()) {
            u.sfno = f[1];
        }
        if (!f[2].isEmpty()) {
            u.name = f[2];
        }
        return List.of();
    }

    /** ActType 6 as multipart: the server stored the file under {@code fileName}. */
    synchronized Map<String, Object> setAvatar(String userId, String fileName) {
        return answer("ActType 6 (avatar), param " + userId, () -> {
            User u = user(number(userId));
            u.pic = UPLOADS + fileName;
            return List.of(Map.of("pic", u.pic));
        });
    }

    private Object bindChannel(String[] f) {
        User u = user(number(f[0]));
        u.channel = f[1];
        u.device = number(f[2]);
        return List.of(Map.of("result", 1));
    }

    // ---- coaches and favourites ----

    private Object search(String[] f) {
        String[] cond = f[1].split("\\|");
        int org = f[0].isBlank() ? 0 : number(f[0]);
        long at = f[2].isBlank() ? 0 : LocalDateTime.parse(f[2].trim(), STAMP).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        List<Coach> found = new ArrayList<>();
        for (Coach c : coaches) {
            boolean ok = (org == 0 || c.school.id == org)
                    && (at == 0 || find(slots, s -> s.coach == c && s.start == at && state(s) == 0) != null);
            if (cond[0].equals("1")) {
                ok &= ratings(c)[0] >= number(cond[1]);
            } else if (cond[0].equals("2")) {
                User u = find(users, x -> String.valueOf(x.id).equals(cond[1]));
                ok &= u != null && u.favourites.contains(c.id);
            }
            if (ok) {
                found.add(c);
            }
        }
        int page = number(f[3]);
        if (!cond[0].equals("3")) {
            return page(found, page, c -> coachJson(c, 0));
        }
        double lat = Double.parseDouble(cond[1]);
        double lng = Double.parseDouble(cond[2]);
        found.sort(Comparator.comparingDouble(c -> km(lat, lng, c)));
        return page(found, page, c -> coachJson(c, km(lat, lng, c)));
    }

    private Object keywordSearch(String[] f) {
        Predicate<Coach> match = f[0].equals("1") ? c -> c.phone.contains(f[1]) : c -> c.name.contains(f[1]);
        return page(sorted(coaches, match, Comparator.comparingInt(c -> c.id)), number(f[2]), c -> coachJson(c, 0));
    }

    private Object favourite(String[] f) {
        User u = user(number(f[0]));
        Coach c = coach(number(f[1]));
        if (f[2].equals("1")) {
            u.favourites.add(c.id);
        } else {
            u.favourites.remove(c.id);
        }
        return List.of();
    }

    private Object isFavourite(String[] f) {
        return user(number(f[0])).favourites.contains(number(f[1])) ? 1 : 0;
    }

    private Object favourites(User u) {
        return list(sorted(coaches, c -> u.favourites.contains(c.id), Comparator.comparingInt(c -> c.id)),
                c -> coachJson(c, 0));
    }

    // ---- lessons ----

    private Object coachSlots(Coach c) {
        long today = startOf(0, 0);
        return list(sorted(slots, s -> s.coach == c && s.start >= today, Comparator.comparingLong(s -> s.start)),
                this::slotJson);
    }

    /** 5: param = uid||state||page||flag; the flag (1 iff state is 1) adds nothing to the state filter. */
    private Object userLessons(String[] f) {
        int uid = user(number(f[0])).id;
        int state = f[1].isEmpty() ? -1 : number(f[1]);
        Comparator<Slot> order = Comparator.comparingLong(s -> s.start);
        List<Slot> mine = sorted(slots, s -> s.userid == uid && (state < 0 || state(s) == state),
                state < 0 ? order.reversed() : order);
        return page(mine, number(f[2]), this::slotJson);
    }

    private Object lessonDetail(Slot s) {
        School school = s.coach.school;
        Map<String, Object> field = obj("cdid", school.id, "fieldname", school.field,
                "gps_x", String.valueOf(school.lng), "gps_y", String.valueOf(school.lat));
        return s.star > 0 ? List.of(slotJson(s), field, commentJson(s)) : List.of(slotJson(s), field);
    }

    private Object book(String[] f) {
        User u = user(number(f[0]));
        Slot s = slot(number(f[1]));
        int pay = number(f[2]);
        int subject = number(f[3]) == 1 ? 1 : 0;
        if (state(s) != 0) {
            throw new Fail("-2", "该课时已被预约或已过期");
        }
        if (u.name.isEmpty() || u.sfno.isEmpty()) {
            return result(3);
        }
        int price = 0;
        if (pay == 1) {
            Enrolment e = u.enrolment;
            if (e == null || e.school != s.coach.school) {
                return result(4);
            }
            if ((subject == 0 ? e.kmeyy : e.kmsyy) <= 0) {
                throw new Fail("-3", "课时券不足");
            }
            if (subject == 0) {
                e.kmeyy--;
            } else {
                e.kmsyy--;
            }
        } else {
            price = price(s.coach, subject);
            if (u.ye < price) {
                return result(2);
            }
            u.ye -= price;
        }
        s.state = 1;
        s.userid = u.id;
        s.subject = subject;
        s.pay = pay == 1 ? 1 : 0;
        s.price = price;
        return result(1);
    }

    private Object cancel(String[] f) {
        Slot s = slot(number(f[0]));
        User u = user(number(f[1]));
        if (s.userid != u.id || state(s) != 1) {
            throw new Fail("0", "该课程未被您预约，不能取消");
        }
        if (s.start <= System.currentTimeMillis()) {
            throw new Fail("0", "课程已开始，不能取消");
        }
        if (s.pay == 0) {
            u.ye += s.price;
        } else if (u.enrolment != null && s.subject == 0) {
            u.enrolment.kmeyy++;
        } else if (u.enrolment != null) {
            u.enrolment.kmsyy++;
        }
        Cancel c = new Cancel();
        c.slot = s;
        c.userid = u.id;
        c.subject = s.subject;
        c.by = 1;
        c.reason = f[2];
        c.at = System.currentTimeMillis();
        cancels.add(c);
        s.state = s.userid = s.subject = s.pay = s.price = 0;
        return result(1);
    }

    private Object cancelRecords(String[] f) {
        int uid = user(number(f[0])).id;
        List<Cancel> mine = sorted(cancels, c -> c.userid == uid,
                Comparator.comparingLong((Cancel c) -> c.slot.start).reversed());
        return page(mine, number(f[1]), this::cancelJson);
    }

    private Object comment(String[] f) {
        User u = user(number(f[0]));
        Slot s = slot(number(f[1]));
        if (s.userid != u.id || state(s) != 3) {
            throw new Fail("0", "只能评价您已完成的课程");
        }
        s.star = Math.max(1, Math.min(5, number(f[3])));
        s.comment = f[2];
        s.commentAt = System.currentTimeMillis();
        return List.of();
    }

    private Object coachComments(String[] f) {
        Coach c = coach(number(f[0]));
        List<Slot> rated = sorted(slots, s -> s.coach == c && s.star > 0,
                Comparator.comparingLong((Slot s) -> s.commentAt).reversed());
        return page(rated, number(f[1]), this::commentJson);
    }

    // ---- coins ----

    private Object createOrder(String[] f) {
        User u = user(number(f[0]));
        int fee = number(f[1]);
        if (fee <= 0) {
            throw new Fail("0", "充值金额错误");
        }
        return List.of(newOrder(u, fee, System.currentTimeMillis()).no);
    }

    /** zfb.php, Alipay's server-to-server notify: marks the order paid. Answers "success" or "fail". */
    synchronized String payNotify(String no, String status, String amount) {
        Order o = find(orders, x -> x.no.equals(no));
        boolean ok = o != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                && amount != null && amount.matches("\\d+(\\.\\d+)?")
                && new BigDecimal(amount).compareTo(BigDecimal.valueOf(o.fee)) == 0;
        if (ok && o.state == 0) {
            o.state = 2;
        }
        return ok ? "success" : "fail";
    }

    /** 34: -1 unknown order, 0 not paid yet, 1 paid (its coins are credited on the first call only). */
    private Object payResult(String no) {
        Order o = find(orders, x -> x.no.equals(no));
        int results = o == null ? -1 : o.state == 0 ? 0 : 1;
        if (o != null && o.state == 2) {
            user(o.userid).ye += o.fee;
            o.state = 3;
        }
        return List.of(Map.of("results", results));
    }

    private Object historyOrders(String[] f) {
        int uid = user(number(f[0])).id;
        List<Order> mine = sorted(orders, o -> o.userid == uid, Comparator.comparingLong((Order o) -> o.at).reversed());
        return page(mine, number(f[1]),
                o -> obj("id", o.id, "ddh", o.no, "fee", o.fee, "state", o.state, "times", o.at / 1000));
    }

    /** 42: records the request (state 0); the balance stays until it is processed, but pending requests count. */
    private Object withdraw(String[] f) {
        User u = user(number(f[0]));
        int amount = number(f[3]);
        int pending = 0;
        for (Withdrawal w : withdrawals) {
            pending += w.userid == u.id && w.state == 0 ? w.amount : 0;
        }
        if (f[2].isEmpty()) {
            throw new Fail("0", "请输入取现账号");
        }
        if (amount <= 0) {
            throw new Fail("0", "金额必须大于0");
        }
        if (amount > u.ye - pending) {
            throw new Fail("0", "取现额度不能大于驾币数（含处理中的取现）");
        }
        newWithdrawal(u, f[1], f[2], amount, System.currentTimeMillis());
        return List.of();
    }

    private Object withdrawals(String[] f) {
        int uid = user(number(f[0])).id;
        List<Withdrawal> mine = sorted(withdrawals, w -> w.userid == uid,
                Comparator.comparingLong((Withdrawal w) -> w.at).reversed());
        return page(mine, number(f[1]), w -> obj("id", w.id, "ed", w.amount, "zh", w.account,
                "types", w.channel, "state", w.state, "rehf", w.reply, "addtime", stamp(w.at)));
    }

    // ---- other ----

    /** The version without the seed-only "size". */
    private Map<String, Object> versionJson() {
        Map<String, Object> m = new LinkedHashMap<>(version);
        m.remove("size");
        return m;
    }

    /** Path and length of the update file named by downUrl (the version never changes). */
    String downloadPath() {
        return URI.create(text(version, "downUrl")).getPath();
    }

    int downloadSize() {
        return integer(version, "size");
    }

    /** GET /stub/state: the user's server-side record for tests, or null. */
    synchronized Map<String, Object> state(String login) {
        User u = byLogin(login);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = userJson(u);
        m.putAll(obj("channel", u.channel, "device", u.device, "favourites", new ArrayList<>(u.favourites)));
        return m;
    }

    // ---- JSON shapes ----

    private Object userResult(User u) {
        return u.enrolment == null ? List.of(userJson(u)) : List.of(userJson(u), enrolmentJson(u.enrolment));
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "loginname", u.login, "tel", u.tel, "name", u.name, "pic", image(u.pic),
                "sfno", u.sfno, "baseid", u.baseid, "ye", u.ye);
    }

    private Map<String, Object> enrolmentJson(Enrolment e) {
        return obj("state", e.state, "states", e.states, "orgid", e.school.id, "orgname", e.school.name,
                "kme", e.kme, "kmeyy", e.kmeyy, "kms", e.kms, "kmsyy", e.kmsyy, "bmf", e.bmf, "xf", e.xf);
    }

    /** dis is the distance in km, or 0 (hidden by the app) when no position was sent. */
    private Map<String, Object> coachJson(Coach c, double dis) {
        double[] ratings = ratings(c);
        return obj("jlid", c.id, "uid", c.id, "xm", c.name, "sex", c.sex, "lxdh", c.phone,
                "jlpic", image(c.photo), "jlstar", ratings[0], "hpl", ratings[1], "k2", c.k2,
                "k3", c.k3, "sccount", favouriteCount(c), "wccount", lessonCount(c), "orgid", c.school.id,
                "orgnames", c.school.name, "age", c.age, "carno", c.carno, "cx", c.car, "zwjs", c.intro,
                "dis", round(dis, 100));
    }

    private Map<String, Object> slotJson(Slot s) {
        Coach c = s.coach;
        return obj("id", s.id, "jlid", c.id, "orgid", c.school.id, "xm", c.name, "lxdh", c.phone,
                "jlpic", image(c.photo), "jlstar", ratings(c)[0], "wccount", lessonCount(c), "carno", c.carno,
                "cdid", c.school.id, "fieldname", c.school.field, "content", c.remark, "data", date(s.start),
                "stime", time(s.start), "etime", time(s.end), "stimes", s.start / 1000, "etimes", s.end / 1000,
                "type2", c.k2, "type3", c.k3, "state", state(s), "userid", s.userid, "flag", s.subject,
                "type", s.pay, "star", s.star);
    }

    private Map<String, Object> commentJson(Slot s) {
        User u = user(s.userid);
        return obj("userid", s.userid, "jlid", s.coach.id, "star", s.star, "name", u.name, "loginname", u.login,
                "pic", image(u.pic), "content", s.comment, "times", s.commentAt / 1000, "addtime", stamp(s.commentAt));
    }

    private Map<String, Object> cancelJson(Cancel c) {
        Slot s = c.slot;
        return obj("jlid", s.coach.id, "jlpic", image(s.coach.photo), "xm", s.coach.name, "data", date(s.start),
                "stime", time(s.start), "etime", time(s.end), "userid", c.userid,
                "name", user(c.userid).name, "flag", c.subject, "state", 2, "types", c.by,
                "seasons", c.reason, "addtimes", stamp(c.at));
    }

    private Map<String, Object> messageJson(Message msg) {
        return obj("id", msg.id, "title", msg.title, "content", msg.content, "atime", msg.at / 1000);
    }

    // ---- derived values ----

    /** A booked lesson whose end has passed reads as finished (3), a free slot whose start has passed as expired (4). */
    private static int state(Slot s) {
        long now = System.currentTimeMillis();
        if (s.state == 1 && s.end <= now) {
            return 3;
        }
        return s.state == 0 && s.start <= now ? 4 : s.state;
    }

    /** {stars, good rate}: the seed's "stars" and "good" over its "rated" earlier ratings, plus those given here. */
    private double[] ratings(Coach c) {
        double sum = c.stars * c.rated;
        int good = c.good;
        int n = c.rated;
        for (Slot s : slots) {
            if (s.coach == c && s.star > 0) {
                sum += s.star;
                good += s.star >= 4 ? 1 : 0;
                n++;
            }
        }
        return n == 0 ? new double[2] : new double[] {round(sum / n, 10), round((double) good / n, 100)};
    }

    private int lessonCount(Coach c) {
        int n = c.done;
        for (Slot s : slots) {
            n += s.coach == c && state(s) == 3 ? 1 : 0;
        }
        return n;
    }

    private int favouriteCount(Coach c) {
        int n = 0;
        for (User u : users) {
            n += u.favourites.contains(c.id) ? 1 : 0;
        }
        return n;
    }

    private static int price(Coach c, int subject) {
        return subject == 1 ? c.k3 : c.k2;
    }

    /** Great-circle distance in km from (lat, lng) to the coach. */
    private static double km(double lat, double lng, Coach c) {
        double dLat = Math.toRadians(c.lat - lat);
        double dLng = Math.toRadians(c.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- creation and lookup ----

    private User newUser(String login, String password, String tel) {
        User u = new User();
        u.id = users.size() + 1;
        u.login = login;
        u.password = password;
        u.tel = tel;
        users.add(u);
        return u;
    }

    /** The coach's slot at that day offset and hour, made if missing. */
    private Slot slotAt(Coach c, int day, int hour) {
        long start = startOf(day, hour);
        Slot s = find(slots, x -> x.coach == c && x.start == start);
        if (s == null) {
            s = new Slot();
            s.id = slots.size() + 1;
            s.coach = c;
            s.start = start;
            s.end = start + HOUR;
            slots.add(s);
        }
        return s;
    }

    private Order newOrder(User u, int fee, long at) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.userid = u.id;
        o.fee = fee;
        o.at = at;
        o.no = "C12" + ORDER_NO.format(local(at)) + String.format("%04d", o.id);
        orders.add(o);
        return o;
    }

    private Withdrawal newWithdrawal(User u, String channel, String account, int amount, long at) {
        Withdrawal w = new Withdrawal();
        w.id = withdrawals.size() + 1;
        w.userid = u.id;
        w.channel = channel;
        w.account = account;
        w.amount = amount;
        w.at = at;
        withdrawals.add(w);
        return w;
    }

    private User user(int id) {
        return found(find(users, x -> x.id == id), "用户不存在，请重新登录");
    }

    /** The user with that login name, or null. */
    private User byLogin(String login) {
        return find(users, x -> x.login.equals(login));
    }

    private Coach coach(int id) {
        return found(find(coaches, x -> x.id == id), "教练不存在");
    }

    private School school(int id) {
        return find(schools, x -> x.id == id);
    }

    private Slot slot(int id) {
        return found(find(slots, x -> x.id == id), "课程不存在");
    }

    /** t, or a Fail("0", missing) when it is null. */
    private static <T> T found(T t, String missing) {
        if (t == null) {
            throw new Fail("0", missing);
        }
        return t;
    }

    // ---- helpers ----

    /** The reply to every call: code, error_des and result; a null result is left out. */
    static Map<String, Object> envelope(String code, String message, Object result) {
        return result == null ? obj("code", code, "error_des", message)
                : obj("code", code, "error_des", message, "result", result);
    }

    private static Object result(int code) {
        return List.of(Map.of("result", code));
    }

    private static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("0", "密码长度为6-20位");
        }
        return password;
    }

    /**
     * Splits param on "||" into n fields. Field {@code free} is free text: it takes any surplus
     * separators, so the fields before it are counted from the front and those after it from the back.
     */
    static String[] fields(String param, int n, int free) {
        List<String> parts = new ArrayList<>(Arrays.asList(param.split("\\|\\|", -1)));
        while (parts.size() < n) {
            parts.add("");
        }
        while (parts.size() > n) {
            parts.set(free, parts.get(free) + "||" + parts.remove(free + 1));
        }
        return parts.toArray(new String[0]);
    }

    private static int number(String s) {
        return Integer.parseInt(s.trim());
    }

    /** One 1-based page of 20; past the end it is empty. */
    private static <T> List<Object> page(List<T> items, int page, Function<T, Object> json) {
        int from = Math.min(items.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return list(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)), json);
    }

    private static <T> List<Object> list(List<T> items, Function<T, Object> json) {
        List<Object> out = new ArrayList<>();
        for (T t : items) {
            out.add(json.apply(t));
        }
        return out;
    }

    private static <T> List<T> sorted(List<T> items, Predicate<T> keep, Comparator<T> order) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        out.sort(order);
        return out;
    }

    /** A JSON object from key, value, key, value... */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static <T> T find(List<T> items, Predicate<T> match) {
        for (T t : items) {
            if (match.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static String image(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : UPLOADS + name;
    }

    private static double round(double value, int scale) {
        return Math.round(value * scale) / (double) scale;
    }

    private static long startOf(int day, int hour) {
        return LocalDate.now().plusDays(day).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDateTime local(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static String date(long millis) {
        return DATE.format(local(millis));
    }

    private static String time(long millis) {
        return TIME.format(local(millis));
    }

    private static String stamp(long millis) {
        return STAMP.format(local(millis));
    }

    // ---- seed access ----

    /** Copies the seed values whose keys name int, double or String fields of target. */
    private static <T> T fill(T target, Map<String, Object> seed) {
        try {
            for (Field f : target.getClass().getDeclaredFields()) {
                Object v = seed.get(f.getName());
                if (v == null || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                if (f.getType() == int.class) {
                    f.setInt(target, ((Number) v).intValue());
                } else if (f.getType() == double.class) {
                    f.setDouble(target, ((Number) v).doubleValue());
                } else if (f.getType() == String.class) {
                    f.set(target, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.getOrDefault(key, List.of());
    }

    private static int integer(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static String text(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }
}
