/*
 * Loads open questions ordered by update time, newest first, for a paged feed, and labels the
 * results with fixed source, section and type values.
 */
package jp.co.weltalin.android.ychiebukuro.common.util.feed

import io.reactivex.Single
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel

class RecentQuestionsSource : PagedSource<SearchResultBean> {
    override fun load(
        model: QuestionListModel,
        offset: Long,
        page: Long,
        query: String
    ): Single<SearchResultBean> {
        // All four inputs reach the model here, with a fixed limit of 50 per load.
        return model.fetchFilteredQuestionsWithLimit("updated", "desc", offset, "open", page, query, 50L)
    }

    override fun getSource(): String {
        return "qalst"
    }

    override fun getSection(): String {
        return "qa"
    }

    override fun getType(): Int {
        return 0
    }
}
