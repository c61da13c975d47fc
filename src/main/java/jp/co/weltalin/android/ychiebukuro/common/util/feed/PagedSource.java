package jp.co.weltalin.android.ychiebukuro.common.util.feed;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.model.QuestionListModel;

/**
 * リスト用データ取得インターフェース
 */
public interface PagedSource<T> {

    /**
     * データ取得
     *
     * @param page     ページ番号
     * @param did      カテゴリID
     * @param keyword  キーワード
     */
    Single<T> load(QuestionListModel model, long page, long did, String keyword);

    /**
     * ログ送信用の source 文字列
     */
    String getSource();

    /**
     * ログ送信用の section 文字列
     */
    String getSection();

    /**
     * リスト種別
     */
    int getType();
}
