/*
 * ListView adapter that shows a list of SimpleInfo entries, one AboutAppRowView per row, each
 * filled through setMenuRowContents. setItems must run before the list asks for its count, because
 * items starts as null and getCount reads its size. setItems does not notify, so a caller that
 * swaps the list after it is shown has to call notifyDataSetChanged.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.SimpleInfo;
import jp.co.weltalin.android.ychiebukuro.ui.view.AboutAppRowView;
import jp.co.weltalin.android.ychiebukuro.ui.view.AboutAppRowView_;

public class AboutAppAdapter extends BaseAdapter {

    private List<SimpleInfo> items;
    Context context;

    public AboutAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adapterにセットするリストをセットする
     */
    public void setItems(List<SimpleInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entry's own getId rather than from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AboutAppRowView view;
        // A recycled convertView is reused and refilled; otherwise a new row is created from the
        // stored context.
        if (convertView == null) {
            view = AboutAppRowView_.create(context);
        } else {
            view = (AboutAppRowView) convertView;
        }

        view.setMenuRowContents(items.get(position));
        return view;
    }

}
