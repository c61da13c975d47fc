/*
 * RecyclerView holder that keeps its item view typed as V, so getView() returns the concrete view
 * type rather than a plain View.
 */
package jp.co.weltalin.android.ychiebukuro.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder<V extends View> extends RecyclerView.ViewHolder {
    private V view;

    public ViewHolder(V v) {
        super(v);
        this.view = v;
    }

    public V getView() {
        return view;
    }
}
