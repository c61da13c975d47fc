/*
 * Stand-in for the Q&A API (not the real service). A call is /chiebukuro/<resource>/<action> (suggest:
 * /chiebukuro/suggest), GET with a query or POST with a form body; OAuth calls carry
 * "Authorization: Bearer <access token>", a token that SignInStandIn issued. Answers from QaStore,
 * so what one call writes (question, answer, reply, nice, favourite, best answer, supplement, delete,
 * block, report, notice read, push settings) the next one reads. Errors come as HTTP >= 400 with
 * {"error":{"message","detail","code":"STANDIN_<number>"}}, plus "fields" for a bad parameter.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.QaStore.Answer;
import standin.QaStore.Category;
import standin.QaStore.Question;
import standin.QaStore.Reply;
import standin.QaStore.User;

import static standin.Json.obj;
import static standin.QaStore.date;

final class ChiebukuroApiStandIn implements StandInServer.Route {

    /** Calls that need no access token (one that is sent is still read). */
    private static final Set<String> PUBLIC = Set.of("detail/get", "reply/get_by_qid", "reply/get_by_aid",
            "favorite/get_collection_list", "feed/get", "bridge/search", "bridge/category", "bridge/dcp", "stream/get",
            "ranking/get", "report/report", "user/get_profile", "user/next_grade_info", "suggest");
    /**
     * The thirteen push setting names, in the order pushReply lists them; pushUpdate matches
     * incoming keys to these ignoring case and underscores, and a setting never written reads as
     * "1".
     */
    private static final List<String> PUSH_KEYS = List.of("Ba", "Broadcast", "Supplement", "Vote", "AnsReq", "NewAns",
            "NotBa", "NewReply", "AnsEdit", "Empathy", "QueGood", "AnsGood", "RsBa");

    /** An API error: HTTP status, the code the app reads, a Japanese detail for the user. */
    static final class ApiError extends RuntimeException {
        /**
         * The HTTP status of the error reply; serve() writes code into the body as STANDIN_<code>,
         * so code 1601 appears as STANDIN_1601.
         */
        final int status;
        final int code;
        final String detail;
        /**
         * Names of the parameters at fault; serve() adds them as "fields" only when there is at
         * least one.
         */
        final List<String> fields;

        ApiError(int status, int code, String message, String detail, String... fields) {
            super(message);
            this.status = status;
            this.code = code;
            this.detail = detail;
            // List.of keeps an unmodifiable copy of the varargs and throws on a null element, so
            // every field name passed must be non-null.
            this.fields = List.of(fields);
        }
    }

    private final StandInServer server;
    private final SignInStandIn signIn;
    /**
     * Null until the first serve() or ask(); both load it while holding this object's lock, so it
     * is loaded once and then shared by every call.
     */
    private QaStore store;

    ChiebukuroApiStandIn(StandInServer server, SignInStandIn signIn) {
        this.server = server;
        this.signIn = signIn;
    }

    @Override
    public synchronized StandInServer.Reply serve(StandInServer.Hit hit) throws IOException {
        if (store == null) store = QaStore.load(server);
        // The call name is the path after the prefix with trailing slashes cut, so
        // /chiebukuro/detail/get/ becomes detail/get; a name that answer() does not know ends in a
        // 404 ApiError.
        String call = hit.path().substring("/chiebukuro/".length()).replaceAll("/+$", "");
        Map<String, String> p = SignInStandIn.form(hit.query());
        // Form fields of a POST body are merged over the query, so a body value wins over a query
        // value of the same name; a body starting with "--" is treated as multipart and not
        // parsed.
        if ("POST".equals(hit.method()) && !hit.text().startsWith("--")) p.putAll(SignInStandIn.form(hit.text()));
        String auth = hit.header("Authorization");
        // The scheme is compared without regard to case over its seven characters "Bearer "; any
        // other Authorization header counts as no token.
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        try {
            // An empty token counts as none, but a token that SignInStandIn does not know throws
            // 401 in userOf, even for a call in PUBLIC.
            User me = token == null || token.isEmpty() ? null : userOf(token);
            // From here on a handler for a call outside PUBLIC always gets a non-null me, which is
            // why those handlers dereference it without checks.
            if (me == null && !PUBLIC.contains(call)) {
                throw new ApiError(401, 1601, "access token required", "ログインしてください。");
            }
            return StandInServer.Reply.json(Json.write(answer(call, p, me)));
        } catch (ApiError e) {
            // The body is {"error":{...}} with the ApiError's message and Japanese detail; the
            // status comes from e.status, not from the code.
            Map<String, Object> error = obj("message", e.getMessage(), "detail", e.detail, "code", "STANDIN_" + e.code);
            if (!e.fields.isEmpty()) error.put("fields", e.fields);
            return new StandInServer.Reply(e.status, "application/json; charset=utf-8",
                    Json.write(obj("error", error)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Someone asks a question on the service, as users do while the app is away; its qid. */
    synchronized long ask(String yid, long did, String content) throws IOException {
        // The same lazy load as serve(), since this can run before any API hit has arrived.
        if (store == null) store = QaStore.load(server);
        // Goes through the same QaStore.newQuestion as question/do_post but sets none of the
        // fields postQuestion adds afterwards: no coins, sub-category, anonymity or answerer
        // requests.
        return store.newQuestion(store.user(yid), did, content, System.currentTimeMillis(), 0).qid;
    }

    private User userOf(String token) {
        // A token that SignInStandIn cannot map to a yid is refused with 401 and a request to sign
        // in again; a known token gets the store's user for that yid.
        String yid = signIn.yidOf(token);
        if (yid == null) throw new ApiError(401, 1601, "unknown access token", "ログインし直してください。");
        return store.user(yid);
    }

    private Object answer(String call, Map<String, String> p, User me) {
        // One case per API call name; the three question/do_delete variants and the push calls
        // share handlers, told apart by their flags and the setting lists they omit.
        switch (call) {
            case "detail/get": return detail(p, me);
            case "reply/get_by_qid": return repliesByQid(p);
            case "reply/get_by_aid": return repliesByAid(p);
            case "reply/new_reply": return newReply(p, me);
            case "reply/delete_by_id": return deleteReply(p, me);
            case "answer/do_post": return postAnswer(p, me);
            case "answer/commit_best_answer": return bestAnswer(p, me);
            case "answer/do_delete_answer": return deleteAnswer(p, me);
            case "question/do_post": return postQuestion(p, me);
            case "question/do_supplement": return supplement(p, me);
            case "question/do_delete_confirm": return deleteQuestion(p, me, false);
            case "question/do_delete": return deleteQuestion(p, me, true);
            case "question/hide_publicid": return hidePublicId(p, me);
            case "question/move_category": return moveCategory(p, me);
            case "pochi/post_nice_que": return niceQuestion(p, me);
            case "pochi/post_pochi_queans": return niceAnswer(p, me);
            case "favorite/add_collection": return addFavorite(p, me);
            case "favorite/delete_collection": return deleteFavorite(p, me);
            case "favorite/get_collection_list": return favorites(need(p, "nickname"), p);
            case "feed/get": return feed(p, me);
            case "bridge/search": return search(p, me, false);
            case "bridge/search_oauth": return search(p, me, true);
            case "bridge/category": return categories();
            case "bridge/dcp": return dcp(need(p, "body"));
            case "stream/get": return stream(p);
            case "ranking/get": return ranking(p);
            case "suggest": return suggest(p);
            case "report/report": return report(p);
            case "notice/list_for_ios_v4": return notices(me);
            case "notice/read": return readNotices(p, me);
            case "notice/all_read": return allRead(me);
            case "push/gcm_regist": return pushRegist(p, me);
            case "push/gcm_get_setting": return pushReply(me, p, List.of());
            case "push/gcm_update_setting": return pushUpdate(p, me);
            case "user/get_profile": return profile(p, me);
            case "user/login_with_apps": return loginWithApps(me);
            case "user/regist_member": return registMember(p, me);
            case "user/next_grade_info": return nextGrade(p);
            case "user/get_blacklist": return blacklist(me);
            case "user/add_blacklist": return addBlacklist(p, me);
            case "user/delete_blacklist": return deleteBlacklist(p, me);
            case "user/commit_profile": return commitProfile(p, me);
            default: throw new ApiError(404, 1000, "unknown API " + call, "ご指定のページは見つかりません。");
        }
    }

    // ---- questions and answers ----

    private Object detail(Map<String, String> p, User me) {
        // question() has already thrown 404 for an unknown or hidden qid, so q here is always a
        // shown question.
        Question q = question(p);
        // Every detail call counts as a view, reloads by the same user included; feed, search and
        // ranking sort by this count.
        q.views++;
        List<Answer> list = q.liveAnswers();
        // aid asks for that one answer (an answer's own screen), the best one too; else the others come
        long aid = optLong(p, "aid", 0);
        list.removeIf(a -> aid != 0 ? a.aid != aid : a.aid == q.bestAid);
        // Oldest first by posting time; sortopt=desc gives a reversed copy, newest first.
        list.sort(Comparator.comparingLong(a -> a.posted));
        if ("desc".equalsIgnoreCase(p.get("sortopt"))) list = reversed(list);
        // start is 1-based; slice() clamps it, so 0 or less reads from the first answer and a
        // start past the end gives an empty page.
        int start = (int) optLong(p, "start", 1);
        int results = (int) optLong(p, "results", 20);
        List<Answer> page = slice(list, start, results);
        List<Object> answers = new ArrayList<>();
        for (Answer a : page) answers.add(answerJson(q, a, me));
        // With 45 answers, start 1 and results 20: the page has 20, more is true,
        // nextFirstPosition is 21, NextPage is 0/20+2 = 2 and MaxPage is (45+19)/20 = 3; at start
        // 41 the page has 5 and more is false.
        boolean more = start - 1 + page.size() < list.size();
        // MaxPage is at least 1 even with no answers, and prevFirstPosition stays empty on the
        // first page.
        Map<String, Object> attributes = obj("maxPosition", str(list.size()), "totalResultsReturned", str(page.size()),
                "prevFirstPosition", start > 1 ? str(Math.max(1, start - results)) : "",
                "totalResultsAvailable", str(list.size()), "nextFirstPosition", more ? str(start + page.size()) : "",
                "maxItems", str(list.size()), "firstResultPosition", str(start), "NextPage", more ? str((start - 1) / results + 2) : "",
                "MaxPage", str(Math.max(1, (list.size() + results - 1) / results)));
        // The poster's record supplies nickname, grade, status and job; the nickname is blanked
        // below when the question is anonymous.
        User poster = store.user(q.yid);
        Answer mine = me == null ? null : myAnswer(q, me);
        // isPoster decides whether Yid and PostYid carry the poster's yid; other viewers get empty
        // strings.
        boolean isPoster = me != null && me.yid.equals(q.yid);
        List<Object> subCategories = new ArrayList<>();
        // A sub-category is listed only when one is set and still exists in the store's
        // categories; otherwise SubCategories is an empty list.
        if (q.subDid != 0 && store.categories.containsKey(q.subDid)) {
            subCategories.add(obj("Path", store.namePath(q.subDid, "|"), "IdPath", store.didPath(q.subDid),
                    "Name", store.categoryName(q.subDid), "Id", q.subDid));
        }
        // bestAid 0 means no best answer has been chosen.
        Answer best = q.bestAid == 0 ? null : store.answers.get(q.bestAid);
        // As the API does: an empty answer list comes as "" and empty codes as [] (the app's parser
        // rewrites both and reads again).
        boolean noCodes = q.reqAnsType == 0 && q.reqAnsAge == 0 && q.reqAnsSex == 0 && q.reqAnsNickname.isEmpty();
        // The detail's Title is the question's first line and its Content the lines after it: the app shows them joined.
        String[] lines = q.content.strip().split("\n", 2);
        // For content "Why?\nDetails\nMore" Title is "Why?" and Content "Details\nMore"; a
        // one-line question gives an empty Content. Answer is "" rather than an empty list when
        // the page has no answers.
        Map<String, Object> question = obj("Category", store.categoryName(q.did), "ViewCount", q.views, "Title", lines[0],
                "DidPath", store.didPath(q.did), "HelpCount", "0", "Content", lines.length > 1 ? lines[1] : "", "Answer", answers.isEmpty() ? "" : answers);
        // The best answer is added only while it is not marked deleted; it is rendered with
        // answerJson like the others.
        if (best != null && !best.deleted) question.put("BestAnswer", answerJson(q, best, me));
        // PC and mobile URLs are the same question URL; NickName is blank for an anonymous
        // question so the poster is not shown.
        question.putAll(obj("del_reason_code", "", "MobileQuestionURL", QaStore.questionUrl(q.qid), "ImgFlag", "0",
                "QuePostDate", date(q.posted), "NickName", q.anonymous ? "" : poster.nickname, "UserLargeImageURL", "",
                "BadRateCnt", "0", "VoteCount", "0", "Displist", "1",
                "IsFavorite", me != null && me.favorites.contains(q.qid), "GoodRateCnt", "0",
                "PCQuestionURL", QaStore.questionUrl(q.qid), "HasMovie", "0", "QueVoteDate", ""));
        // MyAnswer appears only for a signed-in viewer who has a live answer on this question.
        if (mine != null) {
            question.put("MyAnswer", obj("Content", mine.content, "Aid", str(mine.aid), "WriterNickName", me.nickname, "WriterId", ""));
        }
        // QueEndDate is seven days (7 × 86,400,000 ms) after posting; Qnum and AnsCount count live
        // answers; SupplementContent is null when no supplement exists; UserAid is the viewer's
        // own answer id or "".
        question.putAll(obj("ImageWidth", "", "Coin", q.coin, "UserAid", mine == null ? "" : str(mine.aid), "RawImageURL", "",
                "MyPageURL", q.anonymous ? "" : myPage(poster), "SubCategories", subCategories, "UserSmallImageURL", "",
                "PostNickName", q.anonymous ? "" : poster.nickname, "Did", q.did, "ImageURL", "",
                "UserQueStatus", isPoster ? 1 : 0, "UserAnsStatus", mine != null ? 1 : 0, "UserStatus", poster.status,
                "UserImageURL", "", "Code", noCodes ? List.of() : obj("game_id", "", "appid", "", "repost", "", "request_ans_type", q.reqAnsType,
                        "request_ans_age", q.reqAnsAge, "request_ans_sex", q.reqAnsSex, "request_ans_nn", q.reqAnsNickname),
                "RefURL", "", "ImageHeight", "", "Qnum", str(q.liveAnswers().size()), "QueStatus", q.status, "Agree", "",
                "IsMobile", "1", "QueFinishDate", q.closedAt > 0 ? date(q.closedAt) : "", "ReviewCount", "0",
                "SpaceidDetail", "", "QAGrade", str(poster.qaGrade), "CompanyFlag", "0", "Qid", q.qid,
                "Yid", isPoster ? q.yid : "", "Maketitle", q.title(), "QueEndDate", date(q.posted + 7 * 86_400_000L),
                "Grade", str(poster.grade), "AnsCount", q.liveAnswers().size(), "CategoryPath", store.namePath(q.did, "|"),
                "PostYid", isPoster ? q.yid : "", "SupplementContent", q.supplement.isEmpty() ? null : q.supplement, "Reward", q.reward,
                "NiceCount", q.niceCount(), "IsNice", me != null && q.niceBy.contains(me.yid) ? 1 : 0,
                "IsLowQuality", "0", "IsAdultQuality", "0", "ChieName", poster.chieName, "Job", poster.job));
        // The same Response/Status/Result envelope as bridge/category, with StatusCode "200" as
        // text.
        return obj("Response", obj("Status", obj("Error", "", "StatusCode", "200"),
                "Result", obj("@attributes", attributes, "Question", question)));
    }

    /**
     * AnsStatus is "open" while the question is open, then "ba" for the chosen answer and "notba"
     * for the rest; Yid is filled only when the viewer wrote the answer.
     */
    private Map<String, Object> answerJson(Question q, Answer a, User me) {
        User writer = store.user(a.yid);
        String status = q.open() ? "open" : a.aid == q.bestAid ? "ba" : "notba";
        return obj("Yid", me != null && me.yid.equals(a.yid) ? a.yid : "", "UserSmallImageURL", "", "MyPageURL", myPage(writer),
                "Content", a.content, "del_reason_code", "", "UserLargeImageURL", "", "AnsEditDate", a.edited > 0 ? date(a.edited) : "",
                "HasMovie", "0", "ImageWidth", "", "AnsStatus", status, "RawImageURL", "", "ImageURL", "", "IsLowQuality", "0",
                "UserStatus", writer.status, "UserImageURL", "", "RefURL", "", "ImageHeight", "", "Aid", a.aid,
                "NickName", writer.nickname, "Agree", "", "IsMobile", "1", "QAGrade", str(writer.qaGrade), "CompanyFlag", "0",
                "ImgFlag", "0", "AnsPostDate", date(a.posted), "Grade", str(writer.grade), "CampaignCoin", "0",
                "NiceCount", a.niceCount(), "IsNice", me != null && a.niceBy.contains(me.yid) ? 1 : 0,
                "ChieName", writer.chieName, "Job", writer.job);
    }

    private Object postQuestion(Map<String, String> p, User me) {
        // need() refuses a missing or empty content; the strip afterwards catches content that was
        // only whitespace.
        String content = need(p, "content").strip();
        if (content.isEmpty()) throw badParam("question", "質問を入力してください。");
        long did = optLong(p, "cateid", 0);
        // With no cateid the category comes from the text: matchCategories' best score, ties going
        // to the deeper category; a text in which no key word appears is refused.
        if (did == 0) {
            List<Category> found = matchCategories(content);
            if (found.isEmpty()) throw badParam("cateid", "カテゴリを選んでください。");
            did = found.get(0).did;
        }
        // Checked both for a cateid sent by the client and for one picked from the text.
        if (!store.categories.containsKey(did)) throw badParam("cateid", "カテゴリが見つかりません。");
        long subDid = optLong(p, "sub_cateid", 0);
        if (subDid != 0 && !store.categories.containsKey(subDid)) throw badParam("sub_cateid", "カテゴリが見つかりません。");
        long coin = optLong(p, "chiecoin", 0);
        // Coins must lie between 0 and the asker's balance; they are taken before the question is
        // stored, and bestAnswer later pays them to the chosen writer, or a withdrawal before any
        // answer refunds them.
        if (coin < 0 || coin > me.coin) throw badParam("chiecoin", "コインが足りません。");
        me.coin -= coin;
        Question q = store.newQuestion(me, did, content, System.currentTimeMillis(), 0);
        q.subDid = subDid;
        q.coin = (int) coin;
        // Only is_anonymity=1 hides the poster; any other number leaves the question public.
        q.anonymous = optLong(p, "is_anonymity", 0) == 1;
        q.reqAnsType = (int) optLong(p, "reqanstype", 0);
        q.reqAnsAge = (int) optLong(p, "reqansage", 0);
        q.reqAnsSex = (int) optLong(p, "reqanssex", 0);
        // With request_opt_nn empty and the three reqans values 0, detail sends Code as an empty
        // list instead of an object.
        q.reqAnsNickname = p.getOrDefault("request_opt_nn", "");
        return obj("feed", obj("qid", q.qid, "image_url", "", "image_url_raw", "", "image_width", "", "image_height", ""));
    }

    private Object supplement(Map<String, String> p, User me) {
        Question q = question(p);
        // Only the poster may add a supplement, and only while the question is open.
        mustBePoster(q, me);
        mustBeOpen(q);
        String text = p.getOrDefault("supplement", "").strip();
        if (text.isEmpty()) throw new ApiError(400, 3023, "empty supplement", "補足を入力してください。", "supplement");
        // Supplements accumulate one per line, so "A" then "B" reads "A\nB"; supplementTime keeps
        // only the latest one.
        q.supplement = q.supplement.isEmpty() ? text : q.supplement + "\n" + text;
        q.supplementTime = System.currentTimeMillis();
        // Each writer of a live answer gets a supplement notice, sent from the poster's yid.
        for (Answer a : q.liveAnswers()) {
            store.notice(a.yid, me.yid, "supplement", str(q.qid), "回答した質問に補足がつきました。", QaStore.questionUrl(q.qid), System.currentTimeMillis());
        }
        User poster = store.user(q.yid);
        // The entry shows the question after the change, with SupplementContent holding all
        // supplements so far.
        return obj("feed", obj("entry", obj("Category", store.categoryName(q.did), "ViewCount", str(q.views), "Title", q.title(),
                "DidPath", store.didPath(q.did), "Qnum", str(q.liveAnswers().size()), "Content", q.content,
                "QuePostDate", date(q.posted), "Life", "", "SupplementContent", q.supplement, "ErrLen", "", "ImageWidth", "",
                "Coin", str(q.coin), "Nickname", q.anonymous ? "" : poster.nickname, "ErrMsg", "", "Did", str(q.did),
                "ImageURL", "", "QuestionURL", QaStore.questionUrl(q.qid), "RefURL", "", "ImageHeight", "",
                "BlWordSupplementContent", "", "MyPageURL", myPage(poster), "QueStatus", q.status, "Agree", "", "IsMobile", "1",
                "Code", obj("xxx", ""), "QAGrade", str(poster.qaGrade), "Uid", "", "CompanyFlag", "0", "Qid", str(q.qid),
                "IsPublic", q.anonymous ? "0" : "1", "Yid", q.yid, "Maketitle", q.title(),
                "QueEndDate", date(q.posted + 7 * 86_400_000L), "Grade", str(poster.grade),
                "AnsCount", str(q.liveAnswers().size()), "CategoryPath", store.namePath(q.did, "|"))));
    }

    /** do_delete_confirm tells what a delete would do; do_delete does it (selfdelflg 1 deletes, else withdraws). */
    private Object deleteQuestion(Map<String, String> p, User me, boolean commit) {
        Question q = question(p);
        mustBePoster(q, me);
        mustBeOpen(q);
        // Coins are refunded only while no live answer exists: a 50-coin question with no answers
        // returns 50, one with any answer returns 0.
        int cancelCoin = q.liveAnswers().isEmpty() ? q.coin : 0;
        Map<String, Object> feed = obj("Category", store.categoryName(q.did), "Yid", q.yid, "Coin", str(q.coin),
                "SupplementContent", q.supplement, "Title", q.title(), "Did", str(q.did), "Qid", str(q.qid),
                "IsPublic", q.anonymous ? "0" : "1", "RefURL", "", "CancelCoin", str(cancelCoin), "Content", q.content,
                "CompanyFlag", "0");
        // do_delete_confirm runs the same path with commit false, so it reports CancelCoin without
        // touching status or coins.
        if (commit) {
            feed.put("Code", "0");
            // selfdelflg=1 sets "deleted", any other value withdraws as "cancel"; both make
            // question() refuse the qid afterwards if visible() excludes them, and profile counts
            // the two states apart.
            q.status = optLong(p, "selfdelflg", 0) == 1 ? "deleted" : "cancel";
            me.coin += cancelCoin;
        }
        // NickName here is the poster's own even for an anonymous question, as only the poster
        // reaches this point.
        feed.putAll(obj("ViewCount", str(q.views), "Created", date(q.posted), "AnsCount", str(q.liveAnswers().size()),
                "DidPath", store.didPath(q.did), "CategoryPath", store.namePath(q.did, "|"),
                "SupplementDate", q.supplementTime > 0 ? date(q.supplementTime) : "",
                "NickName", store.user(q.yid).nickname, "IsMobile", "1"));
        return obj("feed", feed);
    }

    private Object hidePublicId(Map<String, String> p, User me) {
        Question q = question(p);
        mustBePoster(q, me);
        // Only ever set to true here; detail, lists and search then blank or hide the poster's
        // identity for everyone but the poster.
        q.anonymous = true;
        return obj("feed", obj("entry", obj("Status", obj("StatusCode", 0))));
    }

    private Object moveCategory(Map<String, String> p, User me) {
        Question q = question(p);
        mustBePoster(q, me);
        // cateid defaults to the current category, so a call without it leaves the category and
        // may only change the sub-category; no open check applies, so closed questions can be
        // moved.
        long did = optLong(p, "cateid", q.did);
        if (!store.categories.containsKey(did)) throw badParam("cateid", "カテゴリが見つかりません。");
        q.did = did;
        // The sub-category changes only when set_sub_cateid is the exact string "true"; sub_cateid
        // 0 then clears it.
        if ("true".equals(p.get("set_sub_cateid"))) {
            long sub = optLong(p, "sub_cateid", 0);
            if (sub != 0 && !store.categories.containsKey(sub)) throw badParam("sub_cateid", "カテゴリが見つかりません。");
            q.subDid = sub;
        }
        return obj("feed", true);
    }

    private Object postAnswer(Map<String, String> p, User me) {
        Question q = question(p);
        // Checked before the content, so a closed question refuses even an empty answer with 1602.
        mustBeOpen(q);
        String content = p.getOrDefault("content", "").strip();
        if (content.isEmpty()) throw badParam("content", "回答を入力してください。");
        Answer a;
        long aid = optLong(p, "aid", 0);
        // A non-zero aid means an edit: answer() requires it to belong to this question and not be
        // deleted, and only its writer may change it; posted stays, edited records the time.
        if (aid != 0) {
            a = answer(q, aid);
            if (!a.yid.equals(me.yid)) throw notAllowed("この回答は編集できません。");
            a.content = content;
            a.edited = System.currentTimeMillis();
        } else {
            // A new answer: never on one's own question and at most one per user, found by
            // myAnswer among the live answers.
            if (q.yid.equals(me.yid)) throw notAllowed("自分の質問には回答できません。");
            if (myAnswer(q, me) != null) throw new ApiError(400, 2013, "already answered", "この質問にはすでに回答しています。");
            a = store.newAnswer(q, me.yid, content, System.currentTimeMillis(), 0);
            // Only new answers notify; an edit sends no notice.
            store.noticeNewAnswer(q, a);
        }
        User poster = store.user(q.yid);
        // Yid is the answerer's; NickName is the poster's, blanked when the question is anonymous.
        return obj("feed", obj("Category", store.categoryName(q.did), "Yid", me.yid, "Title", q.title(),
                "DidPath", store.didPath(q.did), "ImageUrl", "", "IsLowQuality", "0", "Content", q.content, "Closed", "0",
                "Answer", obj("Item", obj("Code", "", "Created", date(a.posted), "CompanyFlag", "0", "ImageUrl", "",
                        "ImageUrlRaw", "", "Content", a.content, "MovieURL", "", "RefURL", "", "ImageHeight", "",
                        "ImageWidth", "", "NickName", me.nickname, "IsMobile", "1")),
                "SupplementContent", q.supplement, "MovieURL", "", "ViewCount", str(q.views), "ImageWidth", "",
                "Coin", q.coin, "MovieThmbnailURL", "", "Created", date(q.posted), "Did", q.did, "RefURL", "",
                "ImageHeight", "", "Aid", a.aid, "NickName", q.anonymous ? "" : poster.nickname, "IsMobile", "1",
                "Code", obj("repost", ""), "CompanyFlag", "0", "AnsCount", str(q.liveAnswers().size()),
                "IsPublic", q.anonymous ? "0" : "1", "Maketitle", q.title(), "Qid", q.qid,
                "CategoryPath", store.namePath(q.did, "|"), "SupplementDate", q.supplementTime > 0 ? date(q.supplementTime) : ""));
    }

    private Object bestAnswer(Map<String, String> p, User me) {
        Question q = question(p);
        mustBePoster(q, me);
        mustBeOpen(q);
        // answer() refuses an aid of another question or a deleted answer; the chosen answer's
        // writer receives the question's coins and a notice, and the question is closed with
        // closedAt set to now.
        Answer a = answer(q, needLong(p, "aid"));
        q.bestAid = a.aid;
        // reward is stored as the client sent it, "" when absent, and returned by detail.
        q.reward = p.getOrDefault("reward", "");
        q.status = "closed";
        q.closedAt = System.currentTimeMillis();
        store.user(a.yid).coin += q.coin;
        store.notice(a.yid, me.yid, "ba", str(q.qid), "あなたの回答がベストアンサーに選ばれました。", QaStore.questionUrl(q.qid), System.currentTimeMillis());
        return obj("feed", true);
    }

    private Object deleteAnswer(Map<String, String> p, User me) {
        Question q = question(p);
        // Only the writer may delete and never the chosen best answer; the question need not be
        // open. The answer is only marked deleted, so profile still counts it under AnsDelete.
        Answer a = answer(q, needLong(p, "aid"));
        if (!a.yid.equals(me.yid)) throw notAllowed("この回答は削除できません。");
        if (a.aid == q.bestAid) throw new ApiError(400, 1203, "best answer", "ベストアンサーに選ばれた回答は削除できません。");
        a.deleted = true;
        return obj("feed", true);
    }

    private Object niceQuestion(Map<String, String> p, User me) {
        Question q = question(p);
        if (q.yid.equals(me.yid)) throw notAllowed("自分の質問には送れません。");
        // add returns false when this user already sent one: the count stays, status says
        // "already" and no second notice goes to the poster.
        boolean added = q.niceBy.add(me.yid);
        if (added) store.notice(q.yid, me.yid, "que_good", str(q.qid), "あなたの質問に共感が集まっています。", QaStore.questionUrl(q.qid), System.currentTimeMillis());
        return obj("feed", obj("count", q.niceCount(), "status", added ? "ok" : "already"));
    }

    private Object niceAnswer(Map<String, String> p, User me) {
        Question q = question(p);
        // The answer id arrives as anum here, not aid as in the other answer calls.
        Answer a = answer(q, needLong(p, "anum"));
        if (a.yid.equals(me.yid)) throw notAllowed("自分の回答には送れません。");
        boolean added = a.niceBy.add(me.yid);
        if (added) store.notice(a.yid, me.yid, "ans_good", str(q.qid), "あなたの回答が役に立ったと評価されました。", QaStore.questionUrl(q.qid), System.currentTimeMillis());
        return obj("feed", obj("count", a.niceCount(), "status", added ? "ok" : "already"));
    }

    // ---- replies ----

    private Map<String, Object> replyJson(Reply r, Question q) {
        User writer = store.user(r.yid);
        // A reply of owner type 1 under an anonymous question gets a blank nickname; ChieName is
        // still sent.
        boolean hidden = r.ownerType == 1 && q.anonymous;
        // Status 31 blanks the content; Created is written as yyyy-MM-dd HH:mm:ss in QaStore.JST
        // rather than through date().
        return obj("Status", r.status, "Yid", "", "Created",
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(QaStore.JST).format(java.time.Instant.ofEpochMilli(r.created)),
                "Qid", r.qid, "HasMovie", "0", "OwnerType", r.ownerType, "Content", r.status == 31 ? "" : r.content,
                "ReplyId", r.replyId, "Aid", r.aid, "Nickname", hidden ? "" : writer.nickname,
                "ChieName", writer.chieName, "Image", obj("Url", ""));
    }

    /** For each answer named that has replies: its reply count and its first reply (the rest come with get_by_aid). */
    private Object repliesByQid(Map<String, String> p) {
        Question q = question(p);
        List<Object> list = new ArrayList<>();
        // aid is a comma list such as "12, 15"; each id is trimmed, a non-number refuses the whole
        // call, and an unknown, foreign or deleted answer is skipped.
        for (String id : need(p, "aid").split(",")) {
            Answer a = store.answers.get(parseLong("aid", id.strip()));
            if (a == null || a.qid != q.qid || a.deleted) continue;
            List<Reply> shown = new ArrayList<>();
            // Replies with status 31 are neither counted nor shown here; an answer with none left
            // is omitted from the list.
            for (Reply r : a.replies) if (r.status != 31) shown.add(r);
            if (shown.isEmpty()) continue;
            list.add(obj("Aid", a.aid, "ReplyCount", shown.size(), "Reply", replyJson(shown.get(0), q)));
        }
        return obj("feed", obj("Result", obj("Answers", list)));
    }

    private Object repliesByAid(Map<String, String> p) {
        Question q = question(p);
        Answer a = answer(q, needLong(p, "aid"));
        // Unlike get_by_qid, status 31 replies stay in this list and in the totals, with their
        // content blanked by replyJson.
        List<Reply> all = new ArrayList<>(a.replies);
        if ("desc".equalsIgnoreCase(p.get("sortopt"))) all = reversed(all);
        int start = (int) optLong(p, "start", 1);
        // Pages count from 1 with 20 per page by default; sortopt=desc reverses the stored order
        // first.
        List<Reply> page = slice(all, start, (int) optLong(p, "results", 20));
        List<Object> list = new ArrayList<>();
        for (Reply r : page) list.add(obj("Reply", replyJson(r, q)));
        return obj("feed", obj(".Attribute", obj("totalResultsReturned", page.size(), "totalResultsAvailable", all.size(),
                "firstResultPosition", start), "Result", list));
    }

    /** Only the question's poster and the answer's writer talk under an answer, while the question is open. */
    private Object newReply(Map<String, String> p, User me) {
        Question q = question(p);
        Answer a = answer(q, needLong(p, "aid"));
        String body = need(p, "body").strip();
        // The body is checked before the open state, so an empty reply on a closed question gets
        // the body error rather than 1602.
        if (body.isEmpty()) throw badParam("body", "返信を入力してください。");
        mustBeOpen(q);
        // Only the question's poster and the answer's writer may reply; anyone else gets 403.
        if (!me.yid.equals(q.yid) && !me.yid.equals(a.yid)) throw notAllowed("この回答には返信できません。");
        Reply r = store.newReply(a, me.yid, body, System.currentTimeMillis(), 0);
        store.noticeReply(q, a, r);
        return obj("feed", obj("Result", replyJson(r, q)));
    }

    private Object deleteReply(Map<String, String> p, User me) {
        Question q = question(p);
        Reply r = store.replies.get(needLong(p, "reply_id"));
        // A reply of another question is answered as not found, the same as an unknown reply_id.
        if (r == null || r.qid != q.qid) throw new ApiError(404, 3102, "no such reply", "返信が見つかりません。");
        // status is read before the ownership check, so a call without it fails with 400 even on
        // someone else's reply; the value is stored as sent, and 31 hides the reply from
        // get_by_qid.
        int status = (int) needLong(p, "status");
        if (!r.yid.equals(me.yid)) throw notAllowed("この返信は削除できません。");
        r.status = status;
        return obj("feed", obj("Status", "OK"));
    }

    // ---- favourites ----

    private Object addFavorite(Map<String, String> p, User me) {
        Question q = question(p);
        // The question must be shown for question() to pass; the reply does not say whether it was
        // already a favourite.
        me.favorites.add(q.qid);
        return obj("feed", obj("entry", obj("Code", "0")));
    }

    private Object deleteFavorite(Map<String, String> p, User me) {
        long qid = needLong(p, "qid");
        // Removing a qid not in the list is a parameter error. The reply reuses favorites() for
        // the caller, so did, start and results shape entry as in get_collection_list, and only
        // totalResultsAvailable is kept from the attributes.
        if (!me.favorites.remove(qid)) throw badParam("qid", "お気に入りに登録されていません。");
        Map<String, Object> list = favorites(me.nickname, p);
        @SuppressWarnings("unchecked")
        Map<String, Object> feed = (Map<String, Object>) list.get("feed");
        @SuppressWarnings("unchecked")
        Map<String, Object> attributes = (Map<String, Object>) feed.get("@attributes");
        return obj("feed", obj("entry", feed.get("entry"),
                "@attributes", obj("totalResultsAvailable", attributes.get("totalResultsAvailable"))));
    }

    private Map<String, Object> favorites(String nickname, Map<String, String> p) {
        // Looked up by nickname, so any user's list can be read, with or without a token.
        User user = store.userByNickname(nickname);
        if (user == null) throw new ApiError(404, 1, "no such user", "ユーザーが見つかりません。", "nickname");
        long did = optLong(p, "did", 0);
        List<Question> all = new ArrayList<>();
        Map<Long, Integer> perCategory = new LinkedHashMap<>();
        for (long qid : user.favorites) {
            Question q = store.questions.get(qid);
            // Questions since deleted or hidden are skipped and counted nowhere.
            if (q == null || !q.visible()) continue;
            // Each kept favourite counts once for every category on its path whatever did filter
            // is asked, so a question in a third-level category adds one to its root, its middle
            // category and its own.
            for (Category c : store.path(q.did)) perCategory.merge(c.did, 1, Integer::sum);
            // did filters the listed items to that category's subtree; 0 lists all.
            if (did == 0 || store.inSubtree(q.did, did)) all.add(q);
        }
        // Reversed from the order the user's favourites iterate in.
        all = reversed(all);
        int start = (int) optLong(p, "start", 1);
        int results = (int) optLong(p, "results", 20);
        List<Question> page = slice(all, start, results);
        List<Object> items = new ArrayList<>();
        for (Question q : page) {
            List<Category> path = store.path(q.did);
            Map<String, Object> item = obj("Qid", q.qid, "PCQuestionURL", QaStore.questionUrl(q.qid),
                    "MobileQuestionURL", QaStore.questionUrl(q.qid), "QuestionURL", QaStore.questionUrl(q.qid), "Did", q.did,
                    "Category", store.categoryName(q.did), "Depth", path.size());
            // Did1..Did3 and Category1..Category3 follow the path from the root; a depth-2
            // question gets Did3 0 and Category3 "".
            for (int i = 1; i <= 3; i++) {
                item.put("Did" + i, path.size() >= i ? path.get(i - 1).did : 0L);
                item.put("Category" + i, path.size() >= i ? path.get(i - 1).name : "");
            }
            item.putAll(obj("Updated", date(q.updated()), "Title", q.title(), "WriterYid", "",
                    "WriterNickName", q.anonymous ? "" : store.user(q.yid).nickname, "ImgFlg", 0,
                    "RegistantNum", favouriteCount(q.qid), "Status", q.status, "AnsNum", q.liveAnswers().size(), "ViewNum", q.views));
            items.add(item);
        }
        // next is the start of the following page or 0; with start 21 and results 20, pageNo is
        // 20/20+1 = 2, and Math.max keeps results 0 from dividing by zero.
        int next = start - 1 + page.size() < all.size() ? start + page.size() : 0;
        int pageNo = (start - 1) / Math.max(1, results) + 1;
        return obj("feed", obj("@attributes", obj("totalResultsAvailable", all.size(), "totalResultsReturned", page.size(),
                        "firstResultPosition", start, "prevFirstHitNo", Math.max(0, start - results), "nextFirstHitNo", next,
                        "prevPage", pageNo > 1 ? pageNo - 1 : 0, "nextPage", next > 0 ? pageNo + 1 : 0, "maxitems", results),
                "entry", obj("CategoryList", categoryCounts(store.roots, perCategory), "FavoriteList", items,
                        "FavoriteAmountAll", countFavorites(user))));
    }

    /**
     * Walks the category tree from the roots, keeping only categories that have a count and
     * nesting their counted children under Child.
     */
    private List<Object> categoryCounts(List<Category> level, Map<Long, Integer> counts) {
        List<Object> list = new ArrayList<>();
        for (Category c : level) {
            Integer n = counts.get(c.did);
            if (n == null) continue;
            list.add(obj("Did", c.did, "Category", c.name, "Depth", c.depth, "Amount", n, "Child", categoryCounts(c.children, counts)));
        }
        return list;
    }

    /**
     * FavoriteAmountAll counts every shown favourite, ignoring the did filter and the page.
     */
    private int countFavorites(User user) {
        int n = 0;
        for (long qid : user.favorites) if (store.questions.containsKey(qid) && store.questions.get(qid).visible()) n++;
        return n;
    }

    private int favouriteCount(long qid) {
        int n = 0;
        // RegistantNum is how many users, the caller included, have the question among their
        // favourites.
        for (User u : store.users.values()) if (u.favorites.contains(qid)) n++;
        return n;
    }

    // ---- lists: feed, search, stream, ranking, suggest ----

    private Object feed(Map<String, String> p, User me) {
        // page is floored at 1; each page holds five recommended questions.
        int page = (int) Math.max(1, optLong(p, "page", 1));
        Set<Long> dids = new LinkedHashSet<>();
        // rank_did is a comma list; blank entries are skipped and a non-number refuses the call.
        for (String id : p.getOrDefault("rank_did", "").split(",")) if (!id.isBlank()) dids.add(parseLong("rank_did", id.strip()));
        List<String> keywords = new ArrayList<>();
        // Keywords are read from regist_0_keyword upward and stop at the first gap, so with 0 and
        // 2 sent only 0 is read.
        for (int i = 0; p.containsKey("regist_" + i + "_keyword"); i++) keywords.add(p.get("regist_" + i + "_keyword"));
        // A question is liked when it lies under one of the categories or its content plus
        // supplement contains one of the non-empty keywords.
        Predicate<Question> liked = q -> dids.stream().anyMatch(d -> store.inSubtree(q.did, d))
                || keywords.stream().anyMatch(k -> !k.isEmpty() && (q.content + q.supplement).contains(k));
        List<Question> candidates = new ArrayList<>();
        for (Question q : visibleQuestions(me)) if (q.open()) candidates.add(q);
        // false sorts before true, so liked questions come first, each group newest first; only
        // open questions are candidates.
        candidates.sort(Comparator.comparing((Question q) -> !liked.test(q)).thenComparing(q -> -q.posted));
        List<Object> sections = new ArrayList<>();
        // Page 2 takes candidates 6 to 10 and numbers them from 6 through the offset.
        List<Question> main = slice(candidates, (page - 1) * 5 + 1, 5);
        if (!main.isEmpty()) sections.add(section("あなたへのおすすめ", "main", main, (page - 1) * 5, false));
        // The solved and view-ranking sections are added only on the first page.
        if (page == 1) {
            List<Question> solved = new ArrayList<>();
            for (Question q : visibleQuestions(me)) if (q.bestAid != 0) solved.add(q);
            solved.sort(Comparator.comparingLong(q -> -q.closedAt));
            if (!solved.isEmpty()) sections.add(section("解決済みの注目の質問", "kirakira", slice(solved, 1, 3), 0, false));
            List<Question> popular = visibleQuestions(me);
            popular.sort(Comparator.comparingInt(q -> -q.views));
            if (!popular.isEmpty()) sections.add(section("閲覧数ランキング", "que_view_count_ranking", slice(popular, 1, 5), 0, true));
        }
        String next = "false";
        // NextParams is a query string for the next page only while page is below 4 and more
        // candidates remain, so at most four pages of main items are reachable; otherwise it is
        // the string "false".
        if (page < 4 && page * 5 < candidates.size()) {
            StringBuilder b = new StringBuilder("type=recommend_app&page=" + (page + 1));
            if (p.get("bucket") != null) b.append("&bucket=").append(p.get("bucket"));
            if (!dids.isEmpty()) b.append("&rank_did=").append(p.get("rank_did"));
            for (int i = 0; i < keywords.size(); i++) {
                // A keyword containing & or = is left out as it would break the query string; the
                // others keep their original index in the name.
                if (!keywords.get(i).matches(".*[&=].*")) b.append("&regist_").append(i).append("_keyword=").append(keywords.get(i));
            }
            next = b.toString();
        }
        return obj("feed", obj("Response", obj("Result", obj("FeedSection", sections)), "Page", str(page), "NextParams", next));
    }

    /**
     * Rank counts from offset+1 across pages; TypeRank is the place within this section for the
     * ranked section only, else 0.
     */
    private Map<String, Object> section(String title, String type, List<Question> list, int offset, boolean ranked) {
        List<Object> items = new ArrayList<>();
        int i = 0;
        for (Question q : list) {
            i++;
            Answer best = q.bestAid == 0 ? null : store.answers.get(q.bestAid);
            items.add(obj("ViewCount", q.views, "FeedType", "question", "CategoryName", store.categoryName(q.did),
                    "QuestionPostDate", date(q.posted), "Title", q.title(), "Qid", str(q.qid), "ImageUrl", "",
                    "Rank", offset + i, "TypeRank", ranked ? i : 0, "AnsCount", q.liveAnswers().size(), "QueStatus", q.status,
                    "CategoryId", str(q.did), "Algorithm", ranked ? "view_count" : "standin",
                    "BestAnswer", obj("content", best == null ? "" : best.content)));
        }
        return obj("FeedTitle", title, "Type", type, "FeedList", items);
    }

    private Object search(Map<String, String> p, User me, boolean oauth) {
        String nickname = p.get("nickname");
        // nickname restricts results to that user's posts; an unknown nickname is 404 rather than
        // an empty result.
        User owner = nickname == null ? null : store.userByNickname(nickname);
        if (nickname != null && owner == null) throw new ApiError(404, 1, "no such user", "ユーザーが見つかりません。", "nickname");
        // An owner's anonymous questions are included only when the owner asks through
        // search_oauth with their own token.
        boolean own = oauth && owner != null && owner == me;
        // Terms split on ASCII whitespace and the ideographic space; an empty query yields no
        // terms and matches every question.
        String[] terms = p.getOrDefault("query", "").strip().split("[\\s\u3000]+");
        List<String> must = new ArrayList<>();
        List<String> not = new ArrayList<>();
        List<List<String>> anyOf = new ArrayList<>();
        // "(a b) -c d" splits into "(a", "b)", "-c", "d": the group [a, b] needs one of its words,
        // c must be absent and d must be present; a lone "-" counts as an ordinary term.
        for (int i = 0; i < terms.length; i++) {
            String t = terms[i];
            if (t.isEmpty()) continue;
            if (t.startsWith("(")) {
                List<String> group = new ArrayList<>();
                for (; i < terms.length; i++) {
                    group.add(terms[i].replace("(", "").replace(")", ""));
                    if (terms[i].endsWith(")")) break;
                }
                group.removeIf(String::isEmpty);
                anyOf.add(group);
            } else if (t.startsWith("-") && t.length() > 1) {
                not.add(t.substring(1));
            } else {
                must.add(t);
            }
        }
        Set<Long> include = new LinkedHashSet<>();
        Set<Long> exclude = new LinkedHashSet<>();
        // categoryId is space-separated: "12 -34" keeps the subtree of 12 and drops that of 34; a
        // non-number refuses the call.
        for (String id : p.getOrDefault("categoryId", "").split("\\s+")) {
            if (id.startsWith("-")) exclude.add(parseLong("categoryId", id.substring(1)));
            else if (!id.isEmpty()) include.add(parseLong("categoryId", id));
        }
        String status = p.getOrDefault("status", "");
        // Dates filter by last update unless dateTarget is "created"; a missing startDate or
        // endDate leaves that side open.
        boolean byUpdate = !"created".equals(p.get("dateTarget"));
        long from = compactTime(p.get("startDate"), Long.MIN_VALUE);
        long until = compactTime(p.get("endDate"), Long.MAX_VALUE);
        Predicate<Question> matches = q -> {
            // Matching is case-insensitive over content and supplement together.
            String text = (q.content + "\n" + q.supplement).toLowerCase(Locale.ROOT);
            if (!must.stream().allMatch(t -> text.contains(t.toLowerCase(Locale.ROOT)))) return false;
            if (not.stream().anyMatch(t -> text.contains(t.toLowerCase(Locale.ROOT)))) return false;
            for (List<String> group : anyOf) {
                if (!group.isEmpty() && group.stream().noneMatch(t -> text.contains(t.toLowerCase(Locale.ROOT)))) return false;
            }
            if (!include.isEmpty() && include.stream().noneMatch(d -> store.inSubtree(q.did, d))) return false;
            if (exclude.stream().anyMatch(d -> store.inSubtree(q.did, d))) return false;
            long time = byUpdate ? q.updated() : q.posted;
            if (time < from || time > until) return false;
            // answered, solved and closed all mean status "closed"; new means open with no live
            // answer; an unknown status keeps everything.
            return switch (status) {
                case "open" -> q.open();
                case "new" -> q.open() && q.liveAnswers().isEmpty();
                case "answered", "solved", "closed" -> "closed".equals(q.status);
                case "vote" -> "vote".equals(q.status);
                default -> true;
            };
        };
        // Defaults to posting time; the sort names have two spellings each.
        Comparator<Question> order = switch (p.getOrDefault("sort", "created")) {
            case "updated" -> Comparator.comparingLong(Question::updated);
            case "answers", "answerCount" -> Comparator.comparingInt(q -> q.liveAnswers().size());
            case "views", "viewCount" -> Comparator.comparingInt(q -> q.views);
            case "coin", "point" -> Comparator.comparingInt(q -> q.coin);
            default -> Comparator.comparingLong(q -> q.posted);
        };
        // Descending unless sortOpt is "asc".
        if (!"asc".equalsIgnoreCase(p.get("sortOpt"))) order = order.reversed();
        int start = (int) Math.max(1, optLong(p, "start", 1));
        // start is floored at 1 and results capped at 100.
        int results = (int) Math.min(100, optLong(p, "results", 20));
        List<Object> items = new ArrayList<>();
        int total;
        String key;
        // target=ans with a nickname lists that user's live answers on matching shown questions,
        // newest first; the sort option is not used there.
        if (owner != null && "ans".equals(p.get("target"))) {
            List<Answer> found = new ArrayList<>();
            for (Question q : store.questions.values()) {
                if (!q.visible() || !matches.test(q)) continue;
                for (Answer a : q.liveAnswers()) if (a.yid.equals(owner.yid)) found.add(a);
            }
            found.sort(Comparator.comparingLong((Answer a) -> a.posted).reversed());
            for (Answer a : slice(found, start, results)) items.add(answerItem(a, store.questions.get(a.qid)));
            total = found.size();
            key = "answers";
        } else {
            List<Question> found = new ArrayList<>();
            // With an owner every question is scanned, so the viewer's block list does not apply;
            // without one, visibleQuestions drops questions of blocked users.
            for (Question q : owner != null ? store.questions.values() : visibleQuestions(me)) {
                if (!q.visible() || !matches.test(q)) continue;
                if (owner != null && (!q.yid.equals(owner.yid) || (q.anonymous && !own))) continue;
                found.add(q);
            }
            found.sort(order);
            for (Question q : slice(found, start, results)) items.add(questionItem(q));
            total = found.size();
            key = "questions";
        }
        // next is -1 when this page reaches the end, and prevFirstPosition 0 on the first page.
        int next = start - 1 + items.size() < total ? start + items.size() : -1;
        return obj("status", obj(), "result", obj("meta", obj("totalResultsAvailable", total,
                "totalResultsReturned", items.size(), "firstResultPosition", start, "nextFirstPosition", next,
                "prevFirstPosition", start > 1 ? Math.max(1, start - results) : 0), key, items));
    }

    private Map<String, Object> questionItem(Question q) {
        Answer best = q.bestAid == 0 ? null : store.answers.get(q.bestAid);
        // summaryContent is the first 100 characters of the content; content itself is sent whole.
        String summary = q.content.length() > 100 ? q.content.substring(0, 100) : q.content;
        return obj("category", store.categoryName(q.did), "image", 0, "point", q.coin,
                "categoryPath", store.namePath(q.did, "|"), "answerCount", q.liveAnswers().size(), "voteCount", "0",
                "categoryId", q.did, "categoryIdPath", store.didPath(q.did), "updated", date(q.updated()),
                "viewCount", q.views, "title", q.title(), "summaryContent", summary, "url", QaStore.questionUrl(q.qid),
                "questionStatus", q.status, "questionUid", "", "qid", q.qid, "closed", q.closedAt > 0 ? date(q.closedAt) : "",
                "created", date(q.posted), "score", "0", "content", q.content, "bestAnswer", best == null ? "" : best.content,
                "moveVoted", "0");
    }

    private Map<String, Object> answerItem(Answer a, Question q) {
        return obj("category", store.categoryName(q.did), "title", q.title(), "questionUrl", QaStore.questionUrl(q.qid),
                "questionStatus", q.status, "image", 0, "qid", q.qid, "questionFinishDate", q.closedAt > 0 ? date(q.closedAt) : "",
                "coins", q.coin, "categoryPath", store.namePath(q.did, "|"), "answerCount", q.liveAnswers().size(),
                "answerDeleteDate", "", "answerStatus", q.open() ? "open" : a.aid == q.bestAid ? "ba" : "notba",
                "answerPostDate", date(a.posted), "aid", a.aid, "categoryId", q.did, "questionVoteDate", "",
                "categoryIdPath", store.didPath(q.did));
    }

    /** Shown questions, newest first, without those of users the viewer blocked. */
    private List<Question> visibleQuestions(User me) {
        List<Question> list = new ArrayList<>();
        for (Question q : store.questions.values()) {
            if (!q.visible()) continue;
            // Blocks are kept by nickname, which is why registMember rewrites block lists when a
            // nickname changes.
            if (me != null && me.blacklist.contains(store.user(q.yid).nickname)) continue;
            list.add(q);
        }
        list.sort(Comparator.comparingLong(q -> -q.posted));
        return list;
    }

    /** Questions recommended under a question: the newest others of its top category. */
    private Object stream(Map<String, String> p) {
        Question asked = question(p);
        // device must be present and numeric, though its value is not used.
        needLong(p, "device");
        // The top category is the first on the question's path, so every question under the same
        // root qualifies.
        long did = store.path(asked.did).get(0).did;
        List<Object> items = new ArrayList<>();
        for (Question q : visibleQuestions(null)) {
            if (q == asked || !store.inSubtree(q.did, did)) continue;
            // The results limit, 20 by default, is checked before each item is added.
            if (items.size() >= optLong(p, "results", 20)) break;
            items.add(obj("PostDate", date(q.posted), "CategoryName", store.categoryName(q.did), "Title", q.title(),
                    "Qid", q.qid, "ImageURL", "", "LinkParam", "qid=" + q.qid, "CategoryId", q.did, "SourceType", 0,
                    "Status", q.status, "AnsNum", q.liveAnswers().size()));
        }
        return obj("feed", obj("Result", obj("@attributes", obj("totalResultsReturned", items.size()), "List", items)));
    }

    /** Questions by views; type is a keyword the questions must contain, category a subtree. */
    private Object ranking(Map<String, String> p) {
        // type is a plain, case-sensitive keyword over content and supplement, unlike search's
        // case-insensitive terms.
        String word = p.getOrDefault("type", "");
        long did = optLong(p, "category", 0);
        List<Question> list = new ArrayList<>();
        for (Question q : visibleQuestions(null)) {
            if (!word.isEmpty() && !(q.content + q.supplement).contains(word)) continue;
            if (did != 0 && !store.inSubtree(q.did, did)) continue;
            list.add(q);
        }
        list.sort(Comparator.comparingInt(q -> -q.views));
        int start = (int) Math.max(1, optLong(p, "start", 1));
        List<Object> entries = new ArrayList<>();
        // Rank numbers continue from start, so start 11 gives ranks 11, 12 and so on; prev_rank is
        // always 0.
        int rank = start;
        for (Question q : slice(list, start, (int) optLong(p, "results", 10))) {
            entries.add(obj("count", q.views, "title", q.title(), "prev_rank", 0, "imageUrl", "", "rank", rank++,
                    "id", q.qid, "quePostDate", date(q.posted)));
        }
        long now = System.currentTimeMillis();
        return obj("feed", obj("date", QaStore.day(now), "count", str(entries.size()), "updated", now / 1000,
                "time", DateTimeFormatter.ofPattern("HH:mm").withZone(QaStore.JST).format(java.time.Instant.ofEpochMilli(now)),
                "entry", entries));
    }

    /** Question titles, then words of the questions (runs of letters and digits, or of katakana), that start with the query. */
    private Object suggest(Map<String, String> p) {
        String query = need(p, "query").strip();
        String lower = query.toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        List<Question> list = visibleQuestions(null);
        // Titles come first, newest question first, matched by case-insensitive prefix; an empty
        // query matches nothing.
        for (Question q : list) if (!lower.isEmpty() && q.title().toLowerCase(Locale.ROOT).startsWith(lower)) found.add(q.title());
        for (Question q : list) {
            // Words are runs of ASCII letters and digits or of katakana with the long-vowel mark;
            // one-character words are skipped.
            Matcher words = Pattern.compile("[A-Za-z0-9]+|[ァ-ヶー]+").matcher(q.content);
            while (words.find()) {
                String w = words.group();
                if (w.length() > 1 && !lower.isEmpty() && w.toLowerCase(Locale.ROOT).startsWith(lower)) found.add(w);
            }
        }
        // The set drops repeats and keeps first-seen order, so a word that is also a title appears
        // once, in the title's place.
        List<String> all = new ArrayList<>(found);
        int start = (int) Math.max(1, optLong(p, "start", 1));
        List<String> page = slice(all, start, (int) optLong(p, "results", 10));
        return obj("@query", query, "@totalResultsReturned", page.size(), "@totalResultsAvailable", all.size(),
                "@firstResultPosition", start, "Result", page);
    }

    // ---- categories ----

    private Object categories() {
        List<Object> list = new ArrayList<>();
        for (Category c : store.categories.values()) {
            // Every stored category is listed, roots with an empty Pid.
            list.add(obj("Category", c.name, "Did", c.did, "DidPath", store.didPath(c.did), "Pid", c.pid == 0 ? "" : str(c.pid),
                    "Rank", c.rank, "Keys", c.keys, "Depth", c.depth, "CategoryPath", store.namePath(c.did, "|"), "IsLink", "0"));
        }
        return obj("Response", obj("Status", obj("Error", "", "StatusCode", "200"), "Result", obj(".Attribute",
                obj("totalResultsReturned", str(list.size()), "totalResultsAvailable", str(list.size())), "CategoryList", list)));
    }

    /** Categories for a text: each of a category's keys (and its name) found in the text scores one. */
    private Object dcp(String body) {
        List<Category> found = matchCategories(body);
        // A classifier always has candidates: with no key word found, the top categories come back.
        if (found.isEmpty()) found = store.roots;
        List<Object> items = new ArrayList<>();
        Set<String> keywords = new LinkedHashSet<>();
        int index = 0;
        for (Category c : found) {
            // At most five categories are returned, in matchCategories' order.
            if (index == 5) break;
            items.add(obj("@attributes", obj("index", index++), "category", store.namePath(c.did, "&gt;"),
                    "score", score(c, body), "dnum", c.did));
            // keywords collects each key or name word of the listed categories that occurs in the
            // body, each once; a root from the fallback can score 0.
            for (String k : (c.keys + " " + c.name).split("\\s+")) if (body.contains(k)) keywords.add(k);
        }
        return obj("feed", obj("result", obj("body", body, "returnCode", 0, "c_count", items.size(), "language", "ja",
                "q_count", 1, "catList", obj("item", items), "keywords", String.join(",", keywords))));
    }

    private List<Category> matchCategories(String text) {
        List<Category> found = new ArrayList<>();
        // A category with text "my cat and dog" and keys "cat dog" scores 2 and sorts before a
        // score-1 category; equal scores put the deeper category first.
        for (Category c : store.categories.values()) if (score(c, text) > 0) found.add(c);
        found.sort(Comparator.comparingInt((Category c) -> -score(c, text)).thenComparingInt(c -> -c.depth));
        return found;
    }

    private static int score(Category c, String text) {
        int n = 0;
        // Each key counts once however often it occurs; empty pieces from extra spaces are
        // skipped.
        for (String k : (c.keys + " " + c.name).split("\\s+")) if (!k.isEmpty() && text.contains(k)) n++;
        return n;
    }

    // ---- reports, notices, push ----

    /** commitflg 0: the reasons for reporting the target; 1: the report itself, kept. */
    private Object report(Map<String, String> p) {
        // Each id is parsed only when its parameter is present; at least one must be given.
        Long qid = p.containsKey("qid") ? needLong(p, "qid") : null;
        Long aid = p.containsKey("aid") ? needLong(p, "aid") : null;
        Long replyId = p.containsKey("reply_id") ? needLong(p, "reply_id") : null;
        if (qid == null && aid == null && replyId == null) throw badParam("qid", "通報する投稿を指定してください。");
        Reply r = replyId == null ? null : store.replies.get(replyId);
        // The answer comes from aid, or else from the reply's aid when only reply_id is given.
        Answer a = aid != null ? store.answers.get(aid) : r != null ? store.answers.get(r.aid) : null;
        if ((replyId != null && r == null) || (aid != null && a == null)) {
            throw new ApiError(404, 3102, "no such answer or reply", "投稿が見つかりません。");
        }
        // The question comes from qid when given, otherwise from the answer's qid.
        Question q = store.questions.get(qid != null ? qid : a.qid);
        if (q == null) throw new ApiError(404, 1001, "no such question", "質問が見つかりません。");
        if ("1".equals(p.get("commitflg"))) {
            String reason = need(p, "reason");
            // reason must be a key of reportReasons; the report keeps the ids given, the reason
            // and its text and the time.
            if (!store.reportReasons.containsKey(reason)) throw badParam("reason", "通報の理由を選んでください。");
            store.reports.add(new QaStore.Report(qid, aid, replyId, Long.parseLong(reason), store.reportReasons.get(reason),
                    System.currentTimeMillis()));
            return obj("feed", true);
        }
        // Without commitflg=1 nothing is stored: content and writer come from the most specific
        // target, reply before answer before question.
        String content = r != null ? r.content : a != null ? a.content : q.content;
        String writer = r != null ? r.yid : a != null ? a.yid : q.yid;
        return obj("feed", obj("Aid", aid == null ? "" : str(aid), "Clause", obj("Reason", new LinkedHashMap<>(store.reportReasons)),
                "Content", content, "Did", str(q.did), "DidPath", store.didPath(q.did),
                "Image", "", "NickName", store.user(writer).nickname, "Qid", str(q.qid),
                "QueFinishDate", q.closedAt > 0 ? date(q.closedAt) : "", "QuePostDate", date(q.posted), "QueStatus", q.status,
                "QueVoteDate", "", "Reply_id", replyId == null ? "" : str(replyId), "RetURL", QaStore.questionUrl(q.qid)));
    }

    private Object notices(User me) {
        List<Object> list = new ArrayList<>();
        for (QaStore.Notice n : me.notices) {
            // last_event_time is in seconds; the same URL is sent for PC and mobile.
            list.add(obj("last_event_time", n.time() / 1000, "target", n.target(), "note", n.note(), "url_pc", n.url(),
                    "type", n.type(), "url_mobile", n.url()));
        }
        return obj("feed", obj("entry", obj(".Attribute", obj("totalResultsReturned", list.size(), "firstResultPosition", 1),
                "NoticeList", list)));
    }

    /** Marks read the notices of the type and question given (and of any other field that a notice has). */
    private Object readNotices(Map<String, String> p, User me) {
        String type = p.get("notice_type");
        String qid = p.get("qid");
        String target = p.get("target");
        // Reading removes matching notices; a call with none of the three filters removes nothing.
        // notice_type=ba&qid=5 removes ba notices whose target is 5 or whose URL contains "/q5".
        if (type != null || qid != null || target != null) {
            me.notices.removeIf(n -> (type == null || type.equals(n.type()))
                    && (qid == null || qid.equals(n.target()) || n.url().contains("/q" + qid))
                    && (target == null || target.equals(n.target())));
        }
        return obj("feed", true);
    }

    private Object allRead(User me) {
        // All of the caller's notices are dropped, not only those shown so far.
        me.notices.clear();
        return obj("feed", obj("entry", true));
    }

    private Object pushRegist(Map<String, String> p, User me) {
        // an FCM registration token is made of letters, digits, '-', '_' and ':'; another is refused
        String registrationId = need(p, "registration_id");
        // The token is stored on the user, replacing any earlier one.
        if (!registrationId.matches("[A-Za-z0-9_:-]+")) throw badParam("registration_id", "この端末は通知に登録できません。");
        me.registrationId = registrationId;
        // The registration reply omits NotBa and AnsEdit, and puts RegistrationId ahead of the
        // settings in Result.
        Map<String, Object> reply = pushReply(me, p, List.of("NotBa", "AnsEdit"));
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) ((Map<String, Object>) reply.get("feed")).get("Result");
        Map<String, Object> withId = obj("RegistrationId", me.registrationId);
        withId.putAll(result);
        return obj("feed", obj("Result", withId));
    }

    /** setting_json: {"ba":1,"new_ans":0,...} (1/0 or true/false), keys matched to the setting names without "_". */
    private Object pushUpdate(Map<String, String> p, User me) {
        // Without setting_json nothing changes and the current settings come back.
        String json = p.get("setting_json");
        if (json != null) {
            Object parsed;
            try {
                parsed = Json.parse(json);
            } catch (RuntimeException e) {
                throw badParam("setting_json", "設定を読み取れません。");
            }
            // The JSON must be an object; an array, a number or malformed text is a parameter
            // error.
            if (!(parsed instanceof Map<?, ?> settings)) throw badParam("setting_json", "設定を読み取れません。");
            settings.forEach((k, v) -> {
                for (String key : PUSH_KEYS) {
                    // "new_ans" loses its underscore and matches NewAns ignoring case; keys that
                    // match no setting are ignored.
                    if (key.equalsIgnoreCase(String.valueOf(k).replace("_", ""))) {
                        // Only true, a number 1 or the string "1" turns a setting on; anything
                        // else, the string "true" included, stores "0".
                        boolean on = Boolean.TRUE.equals(v) || (v instanceof Number n && n.intValue() == 1) || "1".equals(v);
                        me.push.put(key, on ? "1" : "0");
                    }
                }
            });
        }
        // This reply omits AnsReq, NotBa and AnsEdit.
        return pushReply(me, p, List.of("AnsReq", "NotBa", "AnsEdit"));
    }

    private Map<String, Object> pushReply(User me, Map<String, String> p, List<String> left) {
        Map<String, Object> settings = new LinkedHashMap<>();
        // Settings never written read "1"; keys named in left are omitted from the reply.
        for (String key : PUSH_KEYS) if (!left.contains(key)) settings.put(key, me.push.getOrDefault(key, "1"));
        // PublicId only echoes the public_id parameter, "" when absent.
        return obj("feed", obj("Result", obj("PushSetting", settings, "PublicId", p.getOrDefault("public_id", ""))));
    }

    // ---- users ----

    private Object profile(Map<String, String> p, User me) {
        String nickname = p.get("nickname");
        // With no or an empty nickname the caller's own profile is shown.
        User u = nickname == null || nickname.isEmpty() ? me : store.userByNickname(nickname);
        if (nickname == null && me == null) throw badParam("nickname", "ユーザーを指定してください。");
        if (u == null) throw new ApiError(404, 1, "no such user", "ユーザーが見つかりません。", "nickname");
        // self controls what only the owner sees: coins, yid and the exact age.
        boolean self = u == me;
        int quePublication = 0, queDelete = 0, queCancel = 0, queKnowledge = 0;
        int ansPublication = 0, ansBa = 0, ansDelete = 0, ansKnowledge = 0;
        // Each post counts in one state (the app adds them up): open, best answer, closed otherwise, deleted.
        for (Question q : store.questions.values()) {
            if (q.yid.equals(u.yid)) {
                if (q.open()) quePublication++;
                if ("deleted".equals(q.status)) queDelete++;
                if ("cancel".equals(q.status)) queCancel++;
                // QueKnowledge counts the user's shown questions that have a best answer.
                if (q.visible() && q.bestAid != 0) queKnowledge++;
            }
            for (Answer a : q.answers) {
                if (!a.yid.equals(u.yid)) continue;
                // Deleted answers count under AnsDelete even on hidden questions; the other answer
                // counts need the question shown.
                if (a.deleted) {
                    ansDelete++;
                    continue;
                }
                if (!q.visible()) continue;
                if (q.open()) ansPublication++;
                if (a.aid == q.bestAid) ansBa++;
                else if ("closed".equals(q.status)) ansKnowledge++;
            }
        }
        // Coin is 0 for another user's profile; Age "37" appears as "30", an empty age as "".
        Map<String, Object> item = obj("AnsBA", ansBa, "AnsCancel", 0, "AnsDelete", ansDelete, "AnsKnowledge", ansKnowledge,
                "AnsPublication", ansPublication, "AnsVote", 0, "Blog", obj(".Attribute", obj("id", "blog"), "Item", List.of()),
                "Comment", u.comment, "CommentOver", "0", "Coin", self ? u.coin : 0L, "DraftNote", "0", "Grade", u.grade,
                "HasAvatar", "0", "Hobby", obj(".Attribute", obj("id", "hobby"), "Item", u.hobby), "ImageURL", "",
                "IsMyPage", self ? 1 : 0, "Job", u.job, "JobOver", "0", "Name", "", "NameDB", "", "NoteGrade", "0",
                "NoteStat", obj("AdviceCancel", "0", "AdviceCount", "0", "AdviceDelete", "0", "DraftCount", "0",
                        "DraftDelete", "0", "IsPostable", "1", "NoteCount", "0", "NoteDelete", "0", "NoteGrade", "0",
                        "ThankCount", "0", "ThankyouCount", "0", "UsefulCount", "0", "ViewCount", "0"),
                "ObscureYuid", "", "ProfileUrl", myPage(u), "QAGrade", u.qaGrade, "QueCancel", str(queCancel),
                "QueDelete", queDelete, "QueKnowledge", queKnowledge, "QuePublication", quePublication, "QueVote", 0,
                "Sex", u.sex, "Site", obj(".Attribute", obj("id", "site"), "Item", List.of()), "Status", u.status,
                "Theme", "", "Uid", u.uid, "UserRegDate", u.regDate, "VoteBa", "0",
                // Age: the age group (10, 20, ...) that the profile shows; YidProfile's Age: the age itself.
                "Age", u.age.isEmpty() ? "" : str(Integer.parseInt(u.age) / 10 * 10), "VoteCnt", "0", "Agree", "",
                "Yid", self ? u.yid : "", "YidProfile", obj("Age", self ? u.age : ""), "GetAnsGoodReview", "0",
                "GetAnsBadReview", "0", "GetQueGoodReview", "0", "GetQueBadReview", "0", "IsPostable", "1",
                "LastLocalePrTouchDate", "", "NickName", u.nickname, "NameOver", "0", "HobbyOver", "0", "ImageUploaded", "0",
                "ImageFlag", "0", "ChieName", u.chieName, "ClickCnt", "0");
        return obj("feed", obj("Result", obj("Item", item), "Status", obj("Error", "", "StatusCode", "200")));
    }

    /** The first sign-in of a day issues one coin. */
    private Object loginWithApps(User me) {
        // Compared by QaStore.day's string, so a second sign-in the same day issues 0 and the next
        // day's first issues 1; lastLoginDay is rewritten every time.
        String today = QaStore.day(System.currentTimeMillis());
        int issued = today.equals(me.lastLoginDay) ? 0 : 1;
        me.lastLoginDay = today;
        me.coin += issued;
        return obj("feed", obj("Result", obj("IssueCoin", issued)));
    }

    private Object registMember(Map<String, String> p, User me) {
        String nickname = p.get("nickname");
        // An absent nickname or the current one changes nothing.
        if (nickname != null && !nickname.equals(me.nickname)) {
            // 3 to 20 ASCII letters, digits or underscores; a nickname already in use is refused.
            if (!nickname.matches("[A-Za-z0-9_]{3,20}")) throw badParam("nickname", "ニックネームは3〜20文字の英数字で入力してください。");
            if (store.userByNickname(nickname) != null) throw badParam("nickname", "このニックネームはすでに使われています。");
            String old = me.nickname;
            // Every user's block list that held the old nickname now holds the new one, so blocks
            // follow the rename.
            for (User u : store.users.values()) if (u.blacklist.remove(old)) u.blacklist.add(nickname);
            me.nickname = nickname;
        }
        return obj("feed", obj("result", true));
    }

    /** What the next grade asks for: answers, best answers, best-answer rate (%). */
    private Object nextGrade(Map<String, String> p) {
        // grade 2 gives n = 3: BA_CNT 5·3·2 = 30, ANS_CNT 150, BA_RATE min(40, 25) = 25; grade 0
        // gives 0, 0 and 15.
        long n = needLong(p, "grade") + 1;
        return obj("feed", obj("GRADE", n, "BA_CNT", 5 * n * (n - 1), "ANS_CNT", 25 * n * (n - 1), "BA_RATE", Math.min(40, 10 + 5 * n)));
    }

    private Object blacklist(User me) {
        List<Object> entries = new ArrayList<>();
        // A nickname that no longer resolves to a user is still listed, with an empty ChieName.
        for (String nickname : me.blacklist) {
            User u = store.userByNickname(nickname);
            entries.add(obj("nickname", nickname, "ChieName", u == null ? "" : u.chieName));
        }
        return obj("feed", obj("status", "success", "entry", entries, "name", me.nickname, "results", str(entries.size())));
    }

    private Object addBlacklist(Map<String, String> p, User me) {
        String nickname = need(p, "blackid");
        // Unknown users and oneself cannot be blocked; blocking twice is error 1703.
        if (store.userByNickname(nickname) == null || nickname.equals(me.nickname)) {
            throw badParam("blackid", "このユーザーはブロックできません。");
        }
        if (!me.blacklist.add(nickname)) throw new ApiError(400, 1703, "already blocked", "すでにブロックしています。");
        return obj("feed", obj("status", "success", "added_user", nickname));
    }

    private Object deleteBlacklist(Map<String, String> p, User me) {
        List<String> removed = new ArrayList<>();
        // blackid is a comma list; names not blocked are skipped, and 1706 comes only when none
        // was removed.
        for (String nickname : need(p, "blackid").split(",")) if (me.blacklist.remove(nickname.strip())) removed.add(nickname.strip());
        if (removed.isEmpty()) throw new ApiError(400, 1706, "not blocked", "ブロックしていないユーザーです。");
        return obj("feed", obj("entry", removed, "delete_count", true));
    }

    private Object commitProfile(Map<String, String> p, User me) {
        // Only fields present in the call change; an empty value sets the field empty.
        if (p.containsKey("comment")) me.comment = p.get("comment");
        if (p.containsKey("job")) me.job = p.get("job");
        if (p.containsKey("age")) me.age = p.get("age");
        if (p.containsKey("sex")) me.sex = p.get("sex");
        List<String> hobby = new ArrayList<>();
        // hobby01 to hobby10 are read; blank entries are dropped and the rest trimmed.
        for (int i = 1; i <= 10; i++) {
            String h = p.get(String.format("hobby%02d", i));
            if (h != null && !h.isBlank()) hobby.add(h.strip());
        }
        // Any key starting with "hobby" replaces the list, so sending only a blank hobby01 clears
        // all hobbies.
        if (!hobby.isEmpty() || p.keySet().stream().anyMatch(k -> k.startsWith("hobby"))) {
            me.hobby.clear();
            me.hobby.addAll(hobby);
        }
        return obj("feed", obj("ImageUrl", ""));
    }

    // ---- helpers ----

    private Question question(Map<String, String> p) {
        // 1001 for a qid that was never stored, 3101 for one that exists but is no longer shown.
        Question q = store.questions.get(needLong(p, "qid"));
        if (q == null) throw new ApiError(404, 1001, "no such question", "この質問は見つかりません。");
        if (!q.visible()) throw new ApiError(404, 3101, "question deleted", "この質問は削除されました。");
        return q;
    }

    private Answer answer(Question q, long aid) {
        Answer a = store.answers.get(aid);
        // The answer must exist, belong to q and not be deleted, or the call fails with 3102.
        if (a == null || a.qid != q.qid || a.deleted) throw new ApiError(404, 3102, "no such answer", "この回答は見つかりません。");
        return a;
    }

    private Answer myAnswer(Question q, User me) {
        // The caller's first live answer on q, or null; postAnswer relies on this to allow one
        // answer per user.
        for (Answer a : q.liveAnswers()) if (a.yid.equals(me.yid)) return a;
        return null;
    }

    private static void mustBePoster(Question q, User me) {
        // Handlers call this only after serve() has ensured me is non-null.
        if (!q.yid.equals(me.yid)) throw notAllowed("質問した本人だけができる操作です。");
    }

    private static void mustBeOpen(Question q) {
        if (!q.open()) throw new ApiError(400, 1602, "question closed", "この質問は締め切られています。");
    }

    private static ApiError notAllowed(String detail) {
        // Every permission refusal shares status 403 and code 1016; only the Japanese detail
        // differs.
        return new ApiError(403, 1016, "not allowed", detail);
    }

    private static ApiError badParam(String field, String detail) {
        // Every bad parameter shares status 400 and code 1, and names the field in "fields".
        return new ApiError(400, 1, "invalid parameter: " + field, detail, field);
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        // An empty value is treated as missing.
        if (value == null || value.isEmpty()) throw new ApiError(400, 1, "missing parameter: " + name, "入力内容を確認してください。", name);
        return value;
    }

    private static long needLong(Map<String, String> p, String name) {
        return parseLong(name, need(p, name));
    }

    private static long optLong(Map<String, String> p, String name, long fallback) {
        String value = p.get(name);
        // Absent or empty gives the fallback; a non-number is refused rather than falling back.
        return value == null || value.isEmpty() ? fallback : parseLong(name, value);
    }

    private static long parseLong(String name, String value) {
        try {
            // Surrounding whitespace is stripped first; a value out of long range is refused like
            // any other non-number.
            return Long.parseLong(value.strip());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1, "not a number: " + name, "入力内容を確認してください。", name);
        }
    }

    /** A yyyyMMddHHmmss time in the server's zone (the app's own), or the fallback. */
    private static long compactTime(String value, long fallback) {
        // The value must be exactly 14 digits in yyyyMMddHHmmss; an absent bound leaves that side
        // of the range open.
        if (value == null || value.isEmpty()) return fallback;
        try {
            return LocalDateTime.parse(value, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new ApiError(400, 1, "bad date", "入力内容を確認してください。", "startDate");
        }
    }

    private static <T> List<T> slice(List<T> list, long start, long count) {
        // start is 1-based: from a list of 5, start 4 and count 5 give items 4 and 5; a start past
        // the end or a negative count gives an empty list.
        int from = (int) Math.min(list.size(), Math.max(0, start - 1));
        int to = (int) Math.min(list.size(), from + Math.max(0, count));
        // A new list is returned, so callers may sort or change it without touching the source.
        return new ArrayList<>(list.subList(from, to));
    }

    private static <T> List<T> reversed(List<T> list) {
        // A reversed copy; the list passed in keeps its order.
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static String myPage(User u) {
        // The user page URL is built from the nickname, so it changes when registMember renames
        // the user.
        return QaStore.WEB + "/user/" + u.nickname;
    }

    private static String str(long n) {
        // The API sends many counts and ids as strings; this gives their decimal text.
        return String.valueOf(n);
    }
}
