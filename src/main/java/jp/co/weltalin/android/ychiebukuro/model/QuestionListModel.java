package jp.co.weltalin.android.ychiebukuro.model;

import android.annotation.SuppressLint;

import d.b.LongSparseArray;

import g.a.f_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.feed.FeedGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.request.ranking.RankingGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.bridge.SearchRequest;
import jp.co.weltalin.android.ychiebukuro.network.streamget.StreamGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.suggest.SuggestRequest;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.ranking.RankingGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.stream.StreamGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.suggest2.SuggestResponse;

/**
 * Builds the question list requests. The keyword and did caches are only ever added to in this
 * class, so cached results are kept until this object is dropped.
 */
public class QuestionListModel extends RequestModel {

    /**
     * The from/to pair belongs to fetchOpenQuestions and the start/end pair to
     * fetchRecentQuestions. Each pair is kept across pages, so paging one list never moves the
     * other's window.
     */
    private String fromTime = "";
    private String toTime = "";
    private String startTime = "";
    private String endTime = "";
    private HashMap<String, QuestionBean[]> questionCache = new HashMap<String, QuestionBean[]>();
    private LongSparseArray<QuestionBean[]> questionListCache;

    public QuestionListModel(ModelProvider repository) {
        questionCache = new HashMap<>();
        questionListCache = new LongSparseArray<>();
    }

    public f_2<SearchResultBean> fetchQuestionsByUser(String accessToken, long chiecoin) {
        return fetchFilteredQuestions("updated", "desc", 1L, "available", chiecoin, accessToken);
    }

    public f_2<SearchResultBean> fetchOpenQuestions(long start) {
        // The window is recomputed only on the first page, so later pages query the same range. It
        // covers 24 h (60*60*24*1000 = 86,400,000 ms) and ends 5 s before now. If a later page is
        // requested first, the empty initial strings are sent.
        if (start == 1) {
            fromTime = DateUtils.formatCompact(System.currentTimeMillis() - 60 * 60 * 24 * 1000L);
            toTime = DateUtils.formatCompact(System.currentTimeMillis() - 5000);
        }
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.status("open");
        builder.sort("created");
        builder.sortOpt("desc");
        builder.start(start);
        builder.results(20L);
        builder.dateTarget("updated");
        builder.startDate(fromTime);
        builder.endDate(toTime);
        builder.exclusionDids(ExcludedCategoryFilter.IDS);
        builder.qadultMaxScore(0.5D);
        builder.qunpleasantMaxScore(0.5D);
        builder.qinsubstantialMaxScore(0.5D);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromSearchResponse(response.getFeed()));
    }

    /**
     * A second call for the same did returns the cached array without a request, even if it is
     * stale. The cache is filled only after a response has been mapped.
     */
    public f_2<QuestionBean[]> fetchCategoryQuestions(final long did) {
        if (questionListCache.a(did) != null) {
            return f_2.a(questionListCache.a(did));
        }
        return dedupRequest(StreamGetRequest.forQid(did).fetch())
                .b(response -> {
                    StreamGetResponse.Feed.Result.ListItem[] items = response.getFeed().getResult().getList();
                    QuestionBean[] questions = new QuestionBean[items.length];
                    for (int i = 0; i < items.length; i++) {
                        StreamGetResponse.Feed.Result.ListItem item = items[i];
                        // Newlines are stripped from the title before formatting. Fields the
                        // stream item does not supply get fixed defaults.
                        questions[i] = new QuestionBean(
                                0,
                                TextFormatter.format(item.getTitle().replace("\n","")),
                                "",
                                item.getPostDate(),
                                "",
                                0,
                                0L,
                                item.getImageUrl(),
                                false, 0, "", "",
                                item.getQid(),
                                0L, 0, 0, 0, "", "-1");
                        questions[i].setCategory(new CategoryBean(
                                item.getCategoryName(), item.getCategoryId(), 0, 0, 0, null, null));
                        questions[i].setAnsCount(item.getAnsNum());
                    }
                    questionListCache.c(did, questions);
                    return questions;
                });
    }

    public f_2<SearchResultBean> fetchQuestionsByPeriod(
            long chiecoin, Long startDate, Long endDate) {
        return fetchAnsweredQuestionsInPeriod("updated", "desc", 1L, chiecoin,
                DateUtils.formatCompact(startDate), DateUtils.formatCompact(endDate));
    }

    public f_2<SearchResultBean> fetchAnsweredQuestions(
            String accessToken, Long startDate, Long endDate) {
        return fetchQuestionsByQueryAndPeriod("updated", "desc", 1L, "answered",
                accessToken, DateUtils.formatCompact(startDate), DateUtils.formatCompact(endDate));
    }

    public f_2<SearchResultBean> fetchFilteredQuestions(String sort, String sortOpt, Long start,
            String status, Long did, String query) {
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.sort(sort);
        builder.sortOpt(sortOpt);
        builder.start(start);
        builder.results(20L);
        builder.status(status);
        // A null did and a did of 0 both mean no category filter.
        builder.did(did == null || did.equals(0L) ? null : did);
        builder.query(query);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    public f_2<SearchResultBean> fetchAnsweredQuestionsInPeriod(String sort, String sortOpt,
            Long start, Long did, String startDate, String endDate) {
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.sort(sort);
        builder.sortOpt(sortOpt);
        builder.start(start);
        builder.results(20L);
        builder.status("answered");
        builder.did(did == null || did.equals(0L) ? null : did);
        builder.dateTarget("updated");
        builder.startDate(startDate);
        builder.endDate(endDate);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    public f_2<SearchResultBean> fetchQuestionsByQueryAndPeriod(String sort, String sortOpt,
            Long start, String status, String query, String startDate, String endDate) {
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.sort(sort);
        builder.sortOpt(sortOpt);
        builder.start(start);
        builder.results(20L);
        builder.status(status);
        builder.query(query);
        builder.dateTarget("updated");
        builder.startDate(startDate);
        builder.endDate(endDate);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    public f_2<SearchResultBean> fetchQuestionsByNickname(String nickname, String status,
            Long start, String accessToken) {
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.nickname(nickname);
        builder.sort("created");
        builder.sortOpt("desc");
        builder.target(status);
        builder.start(start);
        builder.results(20L);
        builder.accessToken(accessToken);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    public f_2<SearchResultBean> fetchFilteredQuestionsWithLimit(String sort, String sortOpt,
            Long start, String status, Long did, String query, Long limit) {
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.sort(sort);
        builder.sortOpt(sortOpt);
        builder.start(start);
        builder.results(limit);
        builder.status(status);
        builder.did(did == null || did.equals(0L) ? null : did);
        builder.query(query);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    public f_2<String[]> fetchQuestionIds(String query) {
        // An empty query returns an empty array without a request. A null query throws at isEmpty.
        if (query.isEmpty()) {
            return f_2.a(new String[] {});
        }
        return dedupRequest(SuggestRequest.forQuery(query).fetch())
                .b(SuggestResponse::getResult);
    }

    public f_2<QuestionBean[]> fetchQuestionsByKeyword(String keyword,
            boolean forceUpdate) {
        // forceUpdate skips the cache read, but the fresh result still replaces the cached entry
        // for the keyword.
        if (!forceUpdate && questionCache.get(keyword) != null) {
            return f_2.a(questionCache.get(keyword));
        }
        RankingGetRequest.Builder builder = RankingGetRequest.createBuilder();
        builder.type(keyword);
        builder.results(50L);
        return dedupRequest(builder.build())
                .b(response -> {
                    RankingGetResponse.Feed.Entry[] entries = response.getFeed().getEntry();
                    QuestionBean[] questions = new QuestionBean[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        RankingGetResponse.Feed.Entry entry = entries[i];
                        questions[i] = new QuestionBean(
                                entry.getCount(),
                                TextFormatter.format(entry.getTitle().replace("\n","")),
                                "",
                                "",
                                "",
                                0,
                                0L,
                                entry.getImageUrl(),
                                false, 0, "", "",
                                entry.getId(),
                                0L, 0, 0, 0, "", "-1");
                    }
                    questionCache.put(keyword, questions);
                    return questions;
                });
    }

    /**
     * Same window and score limits as fetchOpenQuestions, plus a fixed query and useQhs, on its
     * own time fields.
     */
    public f_2<SearchResultBean> fetchRecentQuestions(long start) {
        if (start == 1) {
            startTime = DateUtils.formatCompact(System.currentTimeMillis() - (60 * 60 * 24 * 1000L));
            endTime = DateUtils.formatCompact(System.currentTimeMillis() - 5000);
        }
        SearchRequest.Builder builder = SearchRequest.builder();
        builder.status("open");
        builder.sort("created");
        builder.sortOpt("desc");
        builder.start(start);
        builder.results(20L);
        builder.dateTarget("updated");
        builder.startDate(startTime);
        builder.endDate(endTime);
        builder.exclusionDids(ExcludedCategoryFilter.IDS);
        builder.qadultMaxScore(0.5D);
        builder.qunpleasantMaxScore(0.5D);
        builder.qinsubstantialMaxScore(0.5D);
        builder.query("(至急 大至急 急ぎ 緊急) -急いでない -緊急事態宣言 -緊急事態 -緊急小口資金");
        builder.useQhs(true);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromSearchResponse(response.getFeed()));
    }

    public f_2<SearchResultBean> fetchQuestionsByFilter(final long did
            , boolean isExcludeSpecial, final boolean isBoxMode) {
        // 現在時刻を10分単位に切り捨てて整形する
        final long time = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat time_format =
                new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        // Integer division drops the remainder, so 12:37:45.500 becomes 12:30:00.000 before
        // formatting as yyyyMMddHHmm.
        String referenceTime = time_format.format(new Date(time / (10 * 60 * 1000) * (10 * 60 * 1000)));

        final List<Long> isExclusionDids = new ArrayList<>();

        // The exclusion list is empty unless isExcludeSpecial is set.
        if (isExcludeSpecial) {
            isExclusionDids.add(2078297353L);
        }

        // The window is three days: 3 × 86,400,000 = 259,200,000 ms, ending now. No start is sent,
        // and up to 100 results come back oldest first.
        final String startDate = DateUtils.formatCompact(System.currentTimeMillis() - (60 * 60 * 24 * 1000L * 3));
        final String endDate = DateUtils.formatCompact(System.currentTimeMillis());

        SearchRequest.Builder builder = SearchRequest.builder();
        builder.sort("created");
        builder.sortOpt("asc");
        builder.results(100L);
        // Box mode asks for "new" questions instead of "open" ones.
        builder.status(isBoxMode ? "new" : "open");
        builder.did(did == 0L ? null : did);
        builder.exclusionDids(isExclusionDids);
        builder.dateTarget("updated");
        builder.startDate(startDate);
        builder.endDate(endDate);
        return dedupRequest(builder.build())
                .b(response -> SearchResultBean.fromQuestionListResponse(response.getFeed()));
    }

    /**
     * page is widened to long for the builder.
     */
    public f_2<FeedGetResponse> fetchFeed(String accessToken,
            String rankDid, String sdate, String edate, List<Interest> interests, int page) {
        FeedGetRequest.Builder builder = FeedGetRequest.builderWithAccessToken(accessToken);
        builder.bucket("mfn_2255.bucket1");
        builder.rankDid(rankDid);
        builder.rankSdate(sdate);
        builder.rankEdate(edate);
        builder.keywordList(interests);
        builder.page((long) page);
        return dedupRequest(builder.build());
    }

    /**
     * Sends only the next parameter. Rank dates, category and interests are not repeated.
     */
    public f_2<FeedGetResponse> fetchFeedNext(String accessToken, String next) {
        FeedGetRequest.Builder builder = FeedGetRequest.builderWithAccessToken(accessToken);
        builder.nextParam(next);
        return dedupRequest(builder.build());
    }
}
