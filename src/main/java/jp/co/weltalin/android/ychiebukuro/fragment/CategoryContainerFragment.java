/*
 * Keeps a stack of category lists in this fragment's child fragment manager, shown in the
 * R.id.fragment container. showRootCategory puts the first list on the stack and pushCategory adds
 * one for each chosen category, both through the back stack. popCategory walks back down that
 * stack. Subclasses fill dataId and hideCommunicateCategory before a view exists, and every child
 * built here copies hideCommunicateCategory.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

public class CategoryContainerFragment extends ChiebukuroFragment {

    long dataId;

    boolean hideCommunicateCategory;

    /**
     * Adds the root to the back stack too, so the stack then holds one entry, which is the count
     * popCategory treats as "at root". No dataId or category is passed here, unlike pushCategory.
     */
    void showRootCategory() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack((String) null);
        CategorySelectFragment.Builder categorySelectFragmentBuilder = CategorySelectFragment.newBuilder();
        categorySelectFragmentBuilder.setHideCommunicateCategory(hideCommunicateCategory);
        transaction.add(R.id.fragment, categorySelectFragmentBuilder.build());
        transaction.commit();
    }

    public boolean popCategory() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Returns false when getBackStackEntryCount() is 1, leaving the root in place so the caller handles back
        // itself.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            return false;
        }
        // popBackStack runs asynchronously, so the entry count does not drop until the manager
        // executes it.
        fragmentManager.popBackStack();
        return true;
    }

    public void pushCategory(CategoryBean category) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack((String) null);
        CategorySelectFragment.Builder categorySelectFragmentBuilder = CategorySelectFragment.newBuilder();
        categorySelectFragmentBuilder.setDataId(dataId);
        categorySelectFragmentBuilder.setCategory(category);
        categorySelectFragmentBuilder.setHideCommunicateCategory(hideCommunicateCategory);
        // replace removes the current list from the container; popping this entry later reverses
        // the replace and brings the previous list back.
        transaction.replace(R.id.fragment, categorySelectFragmentBuilder.build());
        transaction.commit();
    }
}
