/*
 * Stand-in store for the Q&A API stand-in (not the real service): categories, users, questions,
 * answers and replies read once from the data folder (chiebukuro/categories.json, users.json,
 * questions.json, report_reasons.json), then kept in memory with everything that the API calls
 * change (posts, nices, favourites, blocks, notices, push settings, reports). Dates in the data are
 * given as hours before the server started.
 */
package standin;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class QaStore {
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    private static final long HOUR = 3_600_000L;
    /** Web pages of the service, for the URL fields of the replies. */
    static final String WEB = "https://qa.service.example";

    static final class Category {
        long did;
        long pid;
        String name;
        String keys;
        int rank;
        int depth;
        final List<Category> children = new ArrayList<>();
    }

    static final class User {
        String yid;
        String nickname;
        String chieName = "";
        /** The public id of the user's profile page (its "writer"). */
        String uid = "";
        String age = "";
        String sex = "";
        String job = "";
        String comment = "";
        String regDate;
        int grade = 1;
        int qaGrade = 1;
        int status;
        long coin;
        String lastLoginDay = "";
        final List<String> hobby = new ArrayList<>();
        final Set<Long> favorites = new LinkedHashSet<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final List<Notice> notices = new ArrayList<>();
        /** Push settings under the keys of the push replies, each "1" or "0". */
        final Map<String, String> push = new LinkedHashMap<>();
        String registrationId = "";
    }

    static final class Question {
        long qid;
        long did;
        long subDid;
        String yid;
        String content;
        String supplement = "";
        /** The poster's thanks given with the best answer. */
        String reward = "";
        long supplementTime;
        long posted;
        long closedAt;
        int coin;
        int views;
        int baseNice;
        /** open, closed, deleted (removed by its poster) or cancel (withdrawn by its poster). */
        String status = "open";
        boolean anonymous;
        int reqAnsType;
        int reqAnsAge;
        int reqAnsSex;
        String reqAnsNickname = "";
        long bestAid;
        final Set<String> niceBy = new LinkedHashSet<>();
        final List<Answer> answers = new ArrayList<>();

        boolean visible() {
            return !"deleted".equals(status) && !"cancel".equals(status);
        }

        boolean open() {
            return "open".equals(status);
        }

        String title() {
            String line = content.strip().split("\n", 2)[0];
            return line.length() > 40 ? line.substring(0, 40) + "…" : line;
        }

        long updated() {
            long last = Math.max(posted, closedAt);
            for (Answer a : answers) last = Math.max(last, Math.max(a.posted, a.edited));
            return last;
        }

        List<Answer> liveAnswers() {
            List<Answer> live = new ArrayList<>();
            for (Answer a : answers) if (!a.deleted) live.add(a);
            return live;
        }

        int niceCount() {
            return baseNice + niceBy.size();
        }
    }

    static final class Answer {
        long aid;
        long qid;
        String yid;
        String content;
        long posted;
        long edited;
        boolean deleted;
        int baseNice;
        final Set<String> niceBy = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();

        int niceCount() {
            return baseNice + niceBy.size();
        }
    }

    static final class Reply {
        long replyId;
        long qid;
        long aid;
        String yid;
        String content;
        long created;
        /** 0 shown, 31 deleted. */
        int status;
        /** 1 when written by the question's poster, 2 by the answer's writer. */
        int ownerType;
    }

    record Notice(String type, String target, String note, String url, long time) {
    }

    record Report(Long qid, Long aid, Long replyId, long reason, String reasonLabel, long time) {
    }

    final long started = System.currentTimeMillis();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final List<Category> roots = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Question> questions = new LinkedHashMap<>();
    final Map<Long, Answer> answers = new LinkedHashMap<>();
    final Map<Long, Reply> replies = new LinkedHashMap<>();
    final Map<String, String> reportReasons = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    private long nextQid = 1;
    private long nextAid = 1;
    private long nextReplyId = 1;

    @SuppressWarnings("unchecked")
    static QaStore load(StandInServer server) throws IOException {
        QaStore store = new QaStore();
        for (Object c : (List<Object>) Json.parse(server.dataFile("chiebukuro/categories.json"))) {
            store.addCategory((Map<String, Object>) c, null, store.roots);
        }
        for (Object o : (List<Object>) Json.parse(server.dataFile("chiebukuro/users.json"))) {
            Map<String, Object> u = (Map<String, Object>) o;
            User user = store.user(str(u, "yid"));
            user.nickname = str(u, "nickname");
            user.chieName = str(u, "chieName");
            user.uid = str(u, "uid");
            user.age = str(u, "age");
            user.sex = str(u, "sex");
            user.job = str(u, "job");
            user.comment = str(u, "comment");
            user.regDate = str(u, "regDate");
            user.grade = (int) num(u, "grade");
            user.qaGrade = (int) num(u, "qaGrade");
            user.status = (int) num(u, "status");
            user.coin = num(u, "coin");
            for (Object h : list(u, "hobby")) user.hobby.add((String) h);
            for (Object f : list(u, "favorites")) user.favorites.add((Long) f);
            for (Object b : list(u, "blacklist")) user.blacklist.add((String) b);
        }
        for (Object o : (List<Object>) Json.parse(server.dataFile("chiebukuro/questions.json"))) {
            store.addQuestion((Map<String, Object>) o);
        }
        ((Map<String, Object>) Json.parse(server.dataFile("chiebukuro/report_reasons.json")))
                .forEach((k, v) -> store.reportReasons.put(k, (String) v));
        return store;
    }

    @SuppressWarnings("unchecked")
    private void addCategory(Map<String, Object> c, Category parent, List<Category> siblings) {
        Category cat = new Category();
        cat.did = num(c, "did");
        cat.pid = parent == null ? 0 : parent.did;
        cat.name = str(c, "name");
        cat.keys = str(c, "keys");
        cat.depth = parent == null ? 1 : parent.depth + 1;
        cat.rank = siblings.size() + 1;
        siblings.add(cat);
        categories.put(cat.did, cat);
        for (Object child : list(c, "children")) addCategory((Map<String, Object>) child, cat, cat.children);
    }

    @SuppressWarnings("unchecked")
    private void addQuestion(Map<String, Object> o) {
        Question q = newQuestion(user(str(o, "yid")), num(o, "did"), str(o, "content"), started - num(o, "hoursAgo") * HOUR, num(o, "qid"));
        q.coin = (int) num(o, "coin");
        q.views = (int) num(o, "views");
        q.baseNice = (int) num(o, "nice");
        if (o.get("closedHoursAgo") != null) {
            q.status = "closed";
            q.closedAt = started - num(o, "closedHoursAgo") * HOUR;
        }
        for (Object a : list(o, "answers")) {
            Map<String, Object> m = (Map<String, Object>) a;
            Answer answer = newAnswer(q, str(m, "yid"), str(m, "content"), started - num(m, "hoursAgo") * HOUR, num(m, "aid"));
            answer.baseNice = (int) num(m, "nice");
            if (Boolean.TRUE.equals(m.get("best"))) q.bestAid = answer.aid;
            for (Object r : list(m, "replies")) {
                Map<String, Object> rm = (Map<String, Object>) r;
                Reply reply = newReply(answer, str(rm, "yid"), str(rm, "content"), started - num(rm, "hoursAgo") * HOUR, num(rm, "replyId"));
                if (num(rm, "hoursAgo") < 48 && q.open()) noticeReply(q, answer, reply);
            }
            // A fresh answer to someone else's question is still unread news for its poster.
            if (num(m, "hoursAgo") < 48 && q.open()) noticeNewAnswer(q, answer);
        }
    }

    /** The user of a yid; a yid seen for the first time gets a user of its own. */
    User user(String yid) {
        return users.computeIfAbsent(yid, k -> {
            User u = new User();
            u.yid = k;
            u.nickname = freeNickname(k.replaceAll("[^A-Za-z0-9_]", "").toLowerCase(Locale.ROOT));
            u.regDate = day(System.currentTimeMillis()).replace('/', '-');
            return u;
        });
    }

    private String freeNickname(String base) {
        String name = base.isEmpty() ? "user" : base;
        for (int i = 2; userByNickname(name) != null; i++) name = base + "_" + i;
        return name;
    }

    User userByNickname(String nickname) {
        for (User u : users.values()) if (u.nickname != null && u.nickname.equals(nickname)) return u;
        return null;
    }

    Question newQuestion(User poster, long did, String content, long posted, long qid) {
        Question q = new Question();
        q.qid = qid > 0 ? qid : nextQid;
        nextQid = Math.max(nextQid, q.qid + 1);
        q.did = did;
        q.yid = poster.yid;
        q.content = content;
        q.posted = posted;
        questions.put(q.qid, q);
        return q;
    }

    Answer newAnswer(Question q, String yid, String content, long posted, long aid) {
        Answer a = new Answer();
        a.aid = aid > 0 ? aid : nextAid;
        nextAid = Math.max(nextAid, a.aid + 1);
        a.qid = q.qid;
        a.yid = yid;
        a.content = content;
        a.posted = posted;
        user(yid);
        q.answers.add(a);
        answers.put(a.aid, a);
        return a;
    }

    Reply newReply(Answer a, String yid, String content, long created, long replyId) {
        Reply r = new Reply();
        r.replyId = replyId > 0 ? replyId : nextReplyId;
        nextReplyId = Math.max(nextReplyId, r.replyId + 1);
        r.qid = a.qid;
        r.aid = a.aid;
        r.yid = yid;
        r.content = content;
        r.created = created;
        r.ownerType = yid.equals(questions.get(a.qid).yid) ? 1 : yid.equals(a.yid) ? 2 : 0;
        a.replies.add(r);
        replies.put(r.replyId, r);
        return r;
    }

    void noticeNewAnswer(Question q, Answer a) {
        notice(q.yid, a.yid, "new_ans", String.valueOf(q.qid), "あなたの質問に回答がつきました。", questionUrl(q.qid), a.posted);
    }

    /** A reply is news for the other one of the two who talk under the answer; the notice names the answer ("rep_" and its aid). */
    void noticeReply(Question q, Answer a, Reply r) {
        notice(r.yid.equals(a.yid) ? q.yid : a.yid, r.yid, "reply", "rep_" + a.aid, "返信がつきました。",
                WEB + "/question_detail/q" + q.qid + "/a" + a.aid, r.created);
    }

    /** Adds a notice for the user of yid about something the user of fromYid did; none to oneself. */
    void notice(String yid, String fromYid, String type, String target, String note, String url, long time) {
        if (yid.equals(fromYid)) return;
        User to = user(yid);
        to.notices.add(new Notice(type, target, note, url, time));
        to.notices.sort((x, y) -> Long.compare(y.time(), x.time()));
    }

    /** A category and its ancestors, top first. */
    List<Category> path(long did) {
        List<Category> path = new ArrayList<>();
        for (Category c = categories.get(did); c != null; c = categories.get(c.pid)) path.add(0, c);
        return path;
    }

    String namePath(long did, String separator) {
        List<String> names = new ArrayList<>();
        for (Category c : path(did)) names.add(c.name);
        return String.join(separator, names);
    }

    String didPath(long did) {
        List<String> ids = new ArrayList<>();
        for (Category c : path(did)) ids.add(String.valueOf(c.did));
        return String.join("|", ids);
    }

    String categoryName(long did) {
        Category c = categories.get(did);
        return c == null ? "" : c.name;
    }

    /** Whether the category did lies in the subtree of root. */
    boolean inSubtree(long did, long root) {
        for (Category c : path(did)) if (c.did == root) return true;
        return false;
    }

    static String questionUrl(long qid) {
        return WEB + "/question_detail/q" + qid;
    }

    static String date(long millis) {
        return DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(JST).format(Instant.ofEpochMilli(millis));
    }

    static String day(long millis) {
        return DateTimeFormatter.ofPattern("yyyy/MM/dd").withZone(JST).format(Instant.ofEpochMilli(millis));
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number n ? n.longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List<?> l ? (List<Object>) l : List.of();
    }
}
