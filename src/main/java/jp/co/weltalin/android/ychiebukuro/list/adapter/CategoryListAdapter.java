/*
 * ArrayAdapter that shows categories as CategoryListView rows. Each row is bound with the
 * adapter's RadioBox mode and checked when its did equals the selected id. The list constructor
 * leaves the selection at 0 and the mode at NONE. The other constructor starts empty with a given
 * selection and mode, so its items arrive later through ArrayAdapter's add methods.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.CategoryListView;
import jp.co.weltalin.android.ychiebukuro.ui.view.CategoryListView_;

public class CategoryListAdapter extends ArrayAdapter<CategoryBean> {

    private final Context context;
    private long selectedId;
    private CategoryListView.RadioBox radioBox = CategoryListView.RadioBox.NONE;

    public CategoryListAdapter(Context context, List<CategoryBean> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    public CategoryListAdapter(Context context, long currentSelectedId, CategoryListView.RadioBox radioBox) {
        super(context, 0);
        this.context = context;
        selectedId = currentSelectedId;
        this.radioBox = radioBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryListView v;

        if (convertView == null) {
            v = CategoryListView_.create(context);
        } else {
            v = (CategoryListView) convertView;
        }

        CategoryBean category = this.getItem(position);

        // A null item leaves the row untouched, so a recycled view keeps what it showed before.
        if (category != null) {
            v.bind(category, radioBox);
            // Every bound row gets an explicit checked state. With selectedId 5, a category whose
            // did is 5 is checked and all others are unchecked, which also clears a check left on
            // a recycled row.
            v.setChecked(selectedId == category.getDid());
        }

        return v;
    }
}
