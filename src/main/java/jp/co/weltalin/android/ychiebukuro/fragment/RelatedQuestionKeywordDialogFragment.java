/*
 * Concrete related-question dialog that gets its keyword and count from arguments and its views
 * from the related_question_dialog_fragment layout. onCreate registers this fragment on its own
 * notifier and reads the "keyword" and "newlyCount" arguments before the base onCreate builds the
 * preference store. Once the view exists, onViewCreated fires the notifier. onViewChanged then
 * binds the title, count and confirm views, wires close and no-display to their handlers and calls
 * updateViews. onDestroyView drops the bound views.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.ychiebukuro.R;

public final class RelatedQuestionKeywordDialogFragment
        extends RelatedQuestionDialogFragment
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener {
    
     private View rootView;
     /**
      * Holds this fragment as its listener, and notifyViewChanged in onViewCreated reaches it.
      */
     private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

     public RelatedQuestionKeywordDialogFragment() {
     }

     /**
      * Create with newBuilder().setKeyword(...).setNewlyCount(...).build(), then call
      * setConfirmClickListener on the result before its view is created.
      */
     public static RelatedQuestionKeywordDialogFragmentBuilder newBuilder() {
             return new RelatedQuestionKeywordDialogFragmentBuilder();
     }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    private void readArguments() {
        Bundle arguments_ = getArguments();
        if (arguments_!= null) {
            // A missing "keyword" leaves keyword null, and a missing "newlyCount" leaves 0, which
            // hides the count line.
            if (arguments_.containsKey("keyword")) {
                keyword= arguments_.getString("keyword");
            }
            if (arguments_.containsKey("newlyCount")) {
                newlyCount= arguments_.getInt("newlyCount");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes injectMembers register with it; the previous notifier is
        // put back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = 
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        // Reads arguments before the base onCreate, so updateViews later sees them.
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
            // Inflated only if the superclass returns no view, and not attached, since the
            // framework adds it.
            rootView = inflater.inflate(
                  R.layout.related_question_dialog_fragment
                    ,container, 
                false);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        
          // Set again by onViewChanged for the next view; the two button locals need no clearing.
          titleView = null;
        
          countView = null;
        
          confirmButton = null;
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Fires onViewChanged now that rootView exists.
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        
        readArguments();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
         titleView = (android.widget.TextView) finder.internalFindViewById(
              R.id.related_question_dialog_title
    );
         countView = (android.widget.TextView) finder.internalFindViewById(
              R.id.related_question_dialog_count
    );
         // confirmButton is kept as a field and gets no listener here; updateViews attaches
         // confirmClickListener to it.
         confirmButton = (android.widget.Button) finder.internalFindViewById(
              R.id.related_question_dialog_confirm_button
    );
         
        
         android.view.View related_question_dialog_close_button = finder.internalFindViewById(
              R.id.related_question_dialog_close_button
    );
         
        
         android.view.View related_question_dialog_no_display_button = finder.internalFindViewById(
              R.id.related_question_dialog_no_display_button
    );
         
     
 		// Close and no-display are wired only if their IDs exist in the layout.
 		if (related_question_dialog_close_button != null) {
 		    related_question_dialog_close_button.setOnClickListener(
               new android.view.View.OnClickListener() {
 		          @Override
           		  public void onClick(android.view.View view) {
 		              onCloseClicked();
 		          }
 		    });
 		}
        
     
 		if (related_question_dialog_no_display_button != null) {
 		    related_question_dialog_no_display_button.setOnClickListener(
               new android.view.View.OnClickListener() {
 		          @Override
           		  public void onClick(android.view.View view) {
 		              onNoDisplayClicked();
 		          }
 		    });
 		}
        
        // Runs last, once all three fields are bound.
        updateViews();
    }



     /**
      * Writes "keyword" and "newlyCount" into args. For example,
      * setKeyword("k").setNewlyCount(120) builds a dialog titled with k whose count line reads
      * 100件以上.
      */
     public static class RelatedQuestionKeywordDialogFragmentBuilder
               extends org.androidannotations.api.builder.FragmentBuilder<RelatedQuestionKeywordDialogFragmentBuilder, RelatedQuestionDialogFragment> {
               public RelatedQuestionDialogFragment build() {
                    RelatedQuestionDialogFragment fragment = 
                        new RelatedQuestionKeywordDialogFragment();
                    fragment.setArguments(args);
                    return fragment;
               }
            public RelatedQuestionKeywordDialogFragmentBuilder setKeyword(String keyword) {
                    args.putString("keyword", (String)keyword);
                    return this;
            }
            public RelatedQuestionKeywordDialogFragmentBuilder setNewlyCount(int newlyCount) {
                    args.putInt("newlyCount", (int)newlyCount);
                    return this;
            }
     }
}
