/*
 * Wraps a feed section together with its page and position, and puts off choosing and building the
 * view bean until bind is given the fragment that will start the follow-up screens. The choice
 * depends only on the entries: isCategorySection scans them once and stops at the first entry that
 * has a question id. Both kinds of bean get the section's title, type, page and index in the same
 * way.
 */
package jp.co.weltalin.android.ychiebukuro.fragment.topfeed;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity_;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedCategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedInterestCategoryViewBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionViewBean;
import jp.co.weltalin.android.ychiebukuro.bean.TopFeedSectionViewBean;
import jp.co.weltalin.android.ychiebukuro.bean.ViewBean;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse.Feed.Response.Result.FeedSection;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse.Feed.Response.Result.FeedSection.FeedList;

/**
 * Turns one section of the recommended feed into the ViewBean that TopFeedAdapter shows. A section
 * of questions ("main", "kirakira", "que_view_count_ranking", ...) becomes a
 * TopFeedQuestionViewBean; a section whose entries carry only categories becomes a
 * TopFeedInterestCategoryViewBean. bind attaches the click handlers, which start their screens
 * from the given fragment.
 */
public class TopFeedSectionFactory {

    /**
     * @param page         the feed page the section came in (1-based)
     * @param sectionIndex the 1-based position the section takes in the feed list
     */
    public Section create(FeedSection section, int page, int sectionIndex) {
        // Nothing is examined here; the section is read only when bind runs, and each bind builds
        // a new bean.
        return new Section(section, page, sectionIndex);
    }

    /**
     * No entry names a question and at least one names a category.
     */
    private static boolean isCategorySection(FeedSection section) {
        // A missing or empty list counts as a question section, and bind then gives it no
        // questions.
        if (section.feedList == null || section.feedList.length == 0) {
            return false;
        }
        boolean hasCategory = false;
        for (FeedList entry : section.feedList) {
            // One entry with a qid settles it: for entries [category A, question 12], the first
            // sets hasCategory, but the second returns false.
            if (!TextUtils.isEmpty(entry.qid)) {
                return false;
            }
            if (!TextUtils.isEmpty(entry.categoryId)) {
                hasCategory = true;
            }
        }
        // Entries with neither id are skipped, so a list made only of them gives false.
        return hasCategory;
    }

    /**
     * One feed section, ready to be bound to the fragment that shows the feed.
     */
    public static class Section {
        private final FeedSection section;
        private final int page;
        private final int sectionIndex;

        Section(FeedSection section, int page, int sectionIndex) {
            this.section = section;
            this.page = page;
            this.sectionIndex = sectionIndex;
        }

        public ViewBean bind(Fragment fragment) {
            TopFeedSectionViewBean bean;
            // A category section always has a non-empty feedList here, which is why this loop
            // needs no null check.
            if (isCategorySection(section)) {
                TopFeedInterestCategoryViewBean categoryBean = new TopFeedInterestCategoryViewBean();
                categoryBean.setTitle(section.feedTitle);
                List<TopFeedCategoryBean> categories = new ArrayList<>();
                for (FeedList entry : section.feedList) {
                    categories.add(TopFeedCategoryBean.fromNetwork(entry));
                }
                categoryBean.setCategories(categories);
                // The listener captures the fragment; a tap opens search results for the tapped
                // category, and the position is not used.
                categoryBean.setOnClickCategoryListener((category, position) ->
                        SearchResultActivity_.intent(fragment)
                                .category(category.getCategory())
                                .start());
                bean = categoryBean;
            } else {
                TopFeedQuestionViewBean questionBean = new TopFeedQuestionViewBean();
                questionBean.setTitle(section.feedTitle);
                List<TopFeedQuestionBean> questions = new ArrayList<>();
                // A question section may have a null feedList, which leaves the question list
                // empty.
                if (section.feedList != null) {
                    for (FeedList entry : section.feedList) {
                        questions.add(TopFeedQuestionBean.fromNetwork(entry));
                    }
                }
                questionBean.setQuestionBeans(questions);
                // A tap opens the detail screen for the tapped question's qid; the position is not
                // used.
                questionBean.setOnClickQuestionListener((question, position) ->
                        QuestionDetailActivity_.intentBuilder(fragment)
                                .setQid(question.getQid())
                                .start());
                bean = questionBean;
            }
            // These are set after either branch, so every kind of bean carries type, page and
            // index.
            bean.setType(section.type);
            bean.setPage(page);
            bean.setSectionIndex(sectionIndex);
            return bean;
        }
    }
}
