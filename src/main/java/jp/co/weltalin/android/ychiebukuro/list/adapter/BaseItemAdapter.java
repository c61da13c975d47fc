/*
 * Base RecyclerView adapter whose subclasses keep their data in the protected items list. The item
 * count is that list's size, so subclasses change items and send the change notifications
 * themselves.
 */
package jp.co.weltalin.android.ychiebukuro.list.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.list.ViewHolder;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<ViewHolder<?>> {
    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }
}
