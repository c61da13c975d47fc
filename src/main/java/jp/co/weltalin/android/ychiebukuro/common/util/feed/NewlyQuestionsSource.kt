package jp.co.weltalin.android.ychiebukuro.common.util.feed

import g.a.f_2
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean
import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel

class NewlyQuestionsSource : PagedSource<SearchResultBean> {
    override fun load(
        model: QuestionListModel,
        offset: Long,
        page: Long,
        query: String
    ): f_2<SearchResultBean> {
        // Only offset reaches getNewly, so page and query have no effect on what this source
        // loads.
        return model.getNewly(offset)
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
