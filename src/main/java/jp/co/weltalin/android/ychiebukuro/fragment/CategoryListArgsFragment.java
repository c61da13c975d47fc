/*
 * Concrete category list fragment that takes its inputs from arguments. The nested builder writes
 * a question ID, a selected category ID and a hide flag into the Bundle. onCreate registers this
 * fragment as a view-change listener and reads those values before the base onCreate. After the
 * category_list layout is inflated, onViewCreated fires the notifier. onViewChanged then binds the
 * progress bar, message, list and retry button, forwards list taps to onCategorySelected and
 * starts loadCategories. onDestroyView clears the four view fields together with rootView.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.ychiebukuro.R;

public final class CategoryListArgsFragment
        extends CategoryListFragment
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener {
    
     private View rootView;
     /**
      * Private notifier for this instance; it is current only during onCreate.
      */
     private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

     public CategoryListArgsFragment() {
     }

     public static CategoryListArgsFragmentBuilder newBuilder() {
             return new CategoryListArgsFragmentBuilder();
     }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the period between onCreateView and onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    private void readArguments() {
        Bundle arguments_ = getArguments();
        if (arguments_!= null) {
            // "qid" and "did" fill questionId and selectedCategoryId, and absent keys leave 0. A
            // missing "hideCommunicateCategory" leaves false, so no categories are filtered out.
            if (arguments_.containsKey("qid")) {
                questionId= arguments_.getLong("qid");
            }
            if (arguments_.containsKey("did")) {
                selectedCategoryId= arguments_.getLong("did");
            }
            if (arguments_.containsKey("hideCommunicateCategory")) {
                hideCommunicateCategory= arguments_.getBoolean("hideCommunicateCategory");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in injectMembers land on this instance's notifier; the
        // old one is restored once super.onCreate finishes.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = 
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
        
        rootView = super.onCreateView(
            inflater, 
            container, 
            savedInstanceState);
        
        if (rootView == null) {
            // Used only when the superclass returns no view.
            rootView = inflater.inflate(
                  R.layout.category_list
                    ,container, 
                false);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        
          // These fields are set again by onViewChanged when a new view is created.
          progressBar = null;
        
          messageView = null;
        
          listView = null;
        
          retryButton = null;
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Runs after rootView is set, so the lookups in onViewChanged find the widgets.
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        
        readArguments();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
         progressBar = (android.widget.ProgressBar) finder.internalFindViewById(
              R.id.category_progress
    );
         messageView = (android.widget.TextView) finder.internalFindViewById(
              R.id.category_message
    );
         listView = (android.widget.ListView) finder.internalFindViewById(
              R.id.category_list
    );
         retryButton = (android.widget.Button) finder.internalFindViewById(
              R.id.category_retry
    );
         if (listView != null) {
             // Forwards the tapped row's position, and onCategorySelected reads the adapter at
             // that index.
             listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {  onCategorySelected(position);
                 }
             }
            );
         }
        
        // Called after all four widgets are bound, because loading changes their visibility at
        // once.
        loadCategories();
    }



     /**
      * For example, setQuestionId(7).setHideCommunicateCategory(true).build() yields questionId 7,
      * selectedCategoryId 0 and the hide flag set.
      */
     public static class CategoryListArgsFragmentBuilder
               extends org.androidannotations.api.builder.FragmentBuilder<CategoryListArgsFragmentBuilder, CategoryListFragment> {
               public CategoryListFragment build() {
                    CategoryListFragment fragment = 
                        new CategoryListArgsFragment();
                    fragment.setArguments(args);
                    return fragment;
               }
            public CategoryListArgsFragmentBuilder setQuestionId(long questionId) {
                    args.putLong("qid", (long)questionId);
                    return this;
            }
            public CategoryListArgsFragmentBuilder setCategoryId(long categoryId) {
                    // Stored under "did", the key readArguments reads into selectedCategoryId.
                    args.putLong("did", (long)categoryId);
                    return this;
            }
            public CategoryListArgsFragmentBuilder setHideCommunicateCategory(boolean hideCommunicateCategory) {
                    args.putBoolean("hideCommunicateCategory", (boolean)hideCommunicateCategory);
                    return this;
            }
     }
}
