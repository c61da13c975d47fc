package jp.co.weltalin.android.ychiebukuro.common.util.feed

import io.reactivex.Single
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel

class HurryQuestionsSource : PagedSource<SearchResultBean> {
    override fun load(
        model: QuestionListModel,
        offset: Long,
        page: Long,
        query: String
    ): Single<SearchResultBean> {
        // Only offset reaches fetchRecentQuestions, so page and query have no effect on what this source
        // loads.
        return model.fetchRecentQuestions(offset)
    }

    override fun getSource(): String {
        return "hqalst"
    }

    override fun getSection(): String {
        return "hlnk"
    }

    override fun getType(): Int {
        return 16
    }
}
