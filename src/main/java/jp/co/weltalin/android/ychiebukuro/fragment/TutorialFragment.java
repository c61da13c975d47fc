/*
 * Shows a fixed set of categories as a multi-choice grid and reports each toggle to the hosting
 * TutorialActivity. initCategoryGrid rebuilds the contents list from the name-and-ID table and
 * sets an adapter over that same list, so grid positions index contents directly. onItemToggled
 * reads the grid's checked state for the tapped position and tells the activity to add or remove
 * that entry. It then notifies the selection listener captured in onAttach. gridView must be bound
 * before initCategoryGrid runs.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.TutorialActivity;
import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.TutorialCategoryView;
import jp.co.weltalin.android.ychiebukuro.ui.view.TutorialCategoryView_;

public class TutorialFragment extends ChiebukuroFragment {

    TextView titleView;
    TextView messageView;
    GridView gridView;

    /**
     * Each row holds a display name and an ID string parsed by Long.valueOf, so a non-numeric ID
     * would throw NumberFormatException when the grid is built.
     */
    private String[][] categoryData = new String[][]{
            {"芸能人","2078297558"},
            {"音楽","2078297536"},
            {"アニメ、コミック","2079048392"},
            {"ゲーム","2078297514"},
            {"政治、社会問題","2078297787"},
            {"国内旅行","2078297926"},
            {"料理、レシピ","2078297945"},
            {"恋愛、人間関係","2079526977"},
            {"生き方、人生相談","2079526980"},
            {"言葉、語学","2078297830"},
            {"サイエンス","2080401622"},
            {"数学","2080401640"},
            {"健康、病気","2078297857"},
            {"コスメ、美容","2078297855"},
            {"ファッション","2078297856"},
            {"子育て、出産","2078297879"},
            {"受験、進学","2078297880"},
            {"スマートデバイス","2080401472"},
            {"自動車","2078297760"},
            {"スポーツ","2078297757"}
    };
    private List<TutorialGridContentsBean> contents = new ArrayList<TutorialGridContentsBean>();
    private TutorialSelectionListener selectionListener;

    void initCategoryGrid() {
        // Cleared first so that calling this again, for example for a new view, does not append a
        // second copy.
        contents.clear();
        for(int i = 0; i < categoryData.length; i++){
            TutorialGridContentsBean tutorialGridContentsBean = new TutorialGridContentsBean();
            tutorialGridContentsBean.setCategoryName(categoryData[i][0]);
            tutorialGridContentsBean.setCategoryId(Long.valueOf(categoryData[i][1]).longValue());
            contents.add(tutorialGridContentsBean);
        }

        ArrayAdapter<TutorialGridContentsBean> adapter = new ArrayAdapter<TutorialGridContentsBean>(getActivity(), R.layout.tutorial_category_item, contents) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TutorialCategoryView itemView;

                // Reuses a recycled view, which this adapter is assumed to have built; otherwise
                // it creates a fresh item view.
                if (convertView == null) {
                    itemView = TutorialCategoryView_.build(getActivity());
                } else {
                    itemView = (TutorialCategoryView) convertView;
                }

                itemView.setTutorialContentsGridBean(contents.get(position));

                return itemView;
            }
        };

        gridView.setAdapter(adapter);

        // Multiple-choice mode lets the grid track each item's checked state, which onItemToggled
        // reads.
        gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    void onItemToggled(int position) {
        if (position < 0 || contents.get(position) == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Tapping an unchecked item at position 3 makes get(3) true, so the entry is added; a
        // second tap makes it false and removes it. A null array also takes the add branch.
        SparseBooleanArray previous = gridView.getCheckedItemPositions();

        // the checked state has already been toggled by the click
        if (previous != null && !previous.get(position)
                || contents.get(position) == null) {
            ((TutorialActivity) getActivity()).removeCategory(contents.get(position));
        } else {
            ((TutorialActivity) getActivity()).addCategory(contents.get(position));
        }
        selectionListener.onSelectionChanged();
    }

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Only a context that implements the interface becomes the listener; any other context
		// leaves it null.
		if(activity instanceof TutorialSelectionListener){
			selectionListener = (TutorialSelectionListener) activity;
		}
	}

    @Override
	public void onDetach() {
		super.onDetach();
	    // Dropped so the fragment keeps no reference to the activity after detaching.
	    selectionListener = null;
	}

    /**
     * Implemented by the host to learn, after each toggle, that the set of chosen categories
     * changed.
     */
    public interface TutorialSelectionListener {
        void onSelectionChanged();
    }

}
