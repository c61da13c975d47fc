/*
 * ArrayAdapter that shows each SearchHistoryViewBean as a SearchHistoryRowView. It reuses recycled
 * rows and refills them with setSearchHistory. New rows take their context from the adapter's
 * getContext, so no separate context field is kept.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryViewBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchHistoryRowView;
import jp.co.weltalin.android.ychiebukuro.ui.view.SearchHistoryRowView_;

public class SearchHistoryAdapter extends ArrayAdapter<SearchHistoryViewBean> {
    public SearchHistoryAdapter(Context context, List<SearchHistoryViewBean> objects) {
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
        view.setSearchHistory(getItem(position));
        return view;
    }
}
