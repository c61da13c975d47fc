/*
 * ArrayAdapter of CategoryBean that draws each entry as a RecommendCategoryListItemView. The
 * constructor's list is the backing data. Resource id 0 is passed because getView builds its rows
 * itself instead of inflating one.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.RecommendCategoryListItemView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RecommendCategoryListItemView_;

public class CategoryArrayAdapter extends ArrayAdapter<CategoryBean> {

    private final Context context;

    public CategoryArrayAdapter(Context context, List<CategoryBean> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendCategoryListItemView v;

        // A recycled row is reused, otherwise a new one is built from the stored context; either
        // way setCategory refreshes it for this position.
        if (convertView == null) {
            v = RecommendCategoryListItemView_.create(context);
        } else {
            v = (RecommendCategoryListItemView) convertView;
        }

        CategoryBean category = this.getItem(position);

        v.setCategory(category);

        return v;
    }
}
