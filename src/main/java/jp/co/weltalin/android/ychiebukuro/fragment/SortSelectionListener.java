/*
 * Passes each spinner selection to the owning QuestionListFragment's onSortSelected with the
 * spinner and position; a "nothing selected" event is ignored.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.view.View;
import android.widget.AdapterView;

class SortSelectionListener implements AdapterView.OnItemSelectedListener {

    final QuestionListFragment fragment;

    SortSelectionListener(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.onSortSelected(parent, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
