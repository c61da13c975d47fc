/*
 * Loads predicted categories for a piece of question text and shows them as a single-choice list.
 * loadCategories picks the text. loadCategoriesByKey subscribes to the prediction and switches the
 * visibility of the progress bar, message, list and retry button. onCategorySelected hands the
 * tapped category to the hosting SelectCategoryActivity. The view fields and the three settings
 * fields are filled by a subclass before loadCategories runs.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.SelectCategoryActivity;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.list.adapter.CategoryArrayAdapter;

public class CategoryListFragment extends ChiebukuroFragment {

    ProgressBar progressBar;
    TextView messageView;
    ListView listView;
    Button retryButton;

    long questionId;
    long selectedCategoryId;
    boolean hideCommunicateCategory;

    /**
     * Set only when a non-empty list is shown; row positions index into it.
     */
    private CategoryArrayAdapter adapter;

    private void loadCategoriesByKey(final String key) {
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(getCategoryModel().predictCategories(key)
                .subscribe(categories -> {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);

                    ArrayList<CategoryBean> displayCategories;
                    if (hideCommunicateCategory) {
                        displayCategories = new ArrayList<>();
                        for (CategoryBean category : categories) {
                            // Filters out excluded IDs only when hideCommunicateCategory is set;
                            // otherwise the array is copied as is.
                            if (!ExcludedIds.isExcluded(category.getDid())) {
                                displayCategories.add(category);
                            }
                        }
                    } else {
                        displayCategories = new ArrayList<>(Arrays.asList(categories));
                    }

                    // With nothing to show, the list is hidden and the activity is told, and the
                    // adapter stays as it was.
                    if (displayCategories.size() == 0) {
                        messageView.setText(getResources().getString(R.string.my_question_no_category));
                        messageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        ((SelectCategoryActivity) getActivity()).onCategoryEmpty();
                    } else {
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter = new CategoryArrayAdapter(getActivity(), displayCategories);
                        listView.setAdapter(adapter);
                    }

                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    // Checks the row whose ID equals selectedCategoryId. For IDs 10, 20 and 30
                    // with selectedCategoryId 20, row 1 is checked and rows 0 and 2 are unchecked.
                    int i = 0;
                    for (CategoryBean category : displayCategories) {
                        listView.setItemChecked(i, selectedCategoryId == category.getDid());

                        i++;
                    }
                }, error -> {
                    progressBar.setVisibility(View.GONE);
                    messageView.setText(getResources().getString(R.string.fail));
                    messageView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    // Retry reruns the prediction with the same key it failed on.
                    retryButton.setOnClickListener(v -> {
                        loadCategoriesByKey(key);
                    });
                    listView.setVisibility(View.GONE);
                    showError(error);
                }));
    }

    void loadCategories() {
        // A positive questionId predicts from that question's content, taking only its first
        // emission; 0 or below falls back to the search model's current text.
        if (questionId > 0) {
            disposables.add(getQuestionRepository().observeQuestion(questionId).firstOrError()
                    .subscribe(question -> {
                        loadCategoriesByKey(question.getContent());
                    }));
        } else {
            loadCategoriesByKey(getQuestionSearchModel().getQuestionText());
        }
    }

    void onCategorySelected(int position) {
        // adapter must already hold the list the tap came from.
        CategoryBean category = adapter.getItem(position);
        ((SelectCategoryActivity) getActivity()).selectCategory(category, 0);
    }
}
