/*
 * Shows a titled, horizontally scrolling list of related questions. setData rebuilds the layout
 * manager and adapter on each call and reuses one spacing decoration. The item click listener is
 * stored first and handed to the adapter when setData runs. titleView and recyclerView are filled
 * by RelatedQuestionView_ after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.list.adapter.RelatedQuestionAdapter;

public class RelatedQuestionView extends FrameLayout {

    private Context context;
    private LeftSpaceItemDecoration itemDecoration;

    TextView titleView;

    RecyclerView recyclerView;

    private RelatedQuestionAdapter.RelatedQuestionClickListener itemClickListener;

    public RelatedQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The decoration is built once, using the spacing dimension converted to pixels.
        itemDecoration = new LeftSpaceItemDecoration(
                context.getResources().getDimensionPixelSize(R.dimen.related_question_item_space));
    }

    public void setData(
            String title,
            List<QuestionBean> list) {
        // The given title is inserted into the related-questions format string.
        titleView.setText(context.getString(R.string.related_questions_title, title));

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final RelatedQuestionAdapter adapter = new RelatedQuestionAdapter(context, list);
        // For same instance of itemDecoration, this line is necessary
        recyclerView.removeItemDecoration(itemDecoration);
        // RecyclerView keeps a list of decorations and adds up the offsets from each one. Without
        // the removal, a second setData would register the same decoration twice and double the
        // left space.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The listener is read at this moment, so setOnClickItemListener must be called before
        // setData to reach the current adapter.
        adapter.setClickListener(itemClickListener);
    }

    public void setOnClickItemListener(RelatedQuestionAdapter.RelatedQuestionClickListener listener) {
        // This only stores the listener; it has no effect on an adapter that already exists until
        // setData runs again.
        itemClickListener = listener;
    }
}
