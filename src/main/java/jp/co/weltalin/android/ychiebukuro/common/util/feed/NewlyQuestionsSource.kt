package jp.co.weltalin.android.ychiebukuro.common.util.feed

import io.reactivex.Single
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel

class NewlyQuestionsSource : PagedSource<SearchResultBean> {
    override fun load(
        model: QuestionListModel,
        offset: Long,
        page: Long,
        query: String
    ): Single<SearchResultBean> {
        // Only offset reaches fetchOpenQuestions, so page and query have no effect on what this source
        // loads.
        return model.fetchOpenQuestions(offset)
    }

    override fun getSource(): String {
        return "newly"
    }

    override fun getSection(): String {
        return "qa"
    }

    override fun getType(): Int {
        return 3
    }
}
