/*
 * ArrayAdapter that draws mixed suggestion entries with a single SearchHistoryRowView type. For
 * each FeedItemBean it chooses whether the row is a separator, a text suggestion, a category or a
 * history entry. isEnabled makes invisible items non-selectable, so separators cannot be picked.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.FeedItemBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchHistoryRowView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchHistoryRowView_;

public class SearchSuggestAdapter extends ArrayAdapter<FeedItemBean> {

    public SearchSuggestAdapter(Context context, List<FeedItemBean> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryRowView view;
        if (convertView == null) {
            view = SearchHistoryRowView_.build(getContext());
        } else {
            view = (SearchHistoryRowView) convertView;
        }

        FeedItemBean item = getItem(position);

        // A null item returns the row unchanged.
        if (item == null) return view;

        // Order matters: an invisible item with a description becomes a separator even if it has a
        // title. Otherwise a non-empty title wins over a category, and a category wins over an
        // author. An item that matches none leaves the row as it was.
        if (!item.isVisible() && !TextUtils.isEmpty(item.getDescription())) {
            // 区切り用のビューを表示
            view.setSeparate(item.getDescription());
        } else if (!TextUtils.isEmpty(item.getTitle())) {
            // サジェストビューを表示
            view.setSuggest(item.getTitle());
        } else if (item.getCategory() != null) {
            // カテゴリビューを表示
            view.setCategory(item.getCategory());
        } else if (item.getAuthor() != null) {
            // 履歴ビューを表示
            view.setSearchHistory(item.getAuthor());
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        FeedItemBean item = getItem(position);
        // An item whose isVisible is false is not selectable; a null item falls back to
        // ArrayAdapter's default of enabled.
        return item == null ? super.isEnabled(position) : item.isVisible();
    }
}
